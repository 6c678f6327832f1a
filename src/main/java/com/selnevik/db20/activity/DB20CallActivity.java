/*
 * Shows an incoming-call screen for the device named by the "gid" extra, connecting to it through
 * NativeAgent and scheduling a snapshot request after 1.2 s and a timeout after 15 s on the shared
 * handler. Accept stays disabled until a P2P status of 20 for this device arrives while the
 * activity is resumed, or a snapshot bitmap arrives and is cropped to a centered square. Accepting
 * marks the event read on the cloud, answers with 1, sets DB20MainActivity.isCall and opens
 * DB20MainActivity. Declining or timing out disconnects unless the live-view fragment is in its
 * call and home-key state or a call is already active.
 */
package com.selnevik.db20.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.CallSnapEvent;
import com.base.event.P2PstatusEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.db20.fragment.DB20LiveVideoFragment;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20CallActivity extends Activity implements View.OnClickListener {
	private static final Log LOG = Log.getLog();
	private LinearLayout call_ll;
	private TextView call_con_tv;
	private TextView call_load;
	private RoundedImageView db20_call_pic;
	private Button call_decline_btn;
	private Button accept_btn;
	private RelativeLayout call_rl;
	private ImageView pic_imagv;
	private FragmentManager ftm;
	private LinearLayout settingLinearPIR;
	private LinearLayout settingLinearTimesyn;
	private LinearLayout settingLinearNetwork;
	private LinearLayout settingLinearVoiceMessage;
	private LinearLayout settingLinearOthers;
	private LinearLayout settingLinearGeneral;
	private LinearLayout settingLinearRingtone;
	private LinearLayout setting_notification;
	/**
	 * Message codes for the handler: SNAPSHOT requests a device snapshot and TIME_OUT closes the
	 * call screen.
	 */
	private final int SNAPSHOT = 0;
	private final int SNAPSHOT_PIC = 1;
	private final int TIME_OUT = 2;
	/**
	 * Event time read from the "timeStamp" extra (0 if absent) and sent to the cloud when the call
	 * is accepted.
	 */
	private long timeStamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		setContentView(R.layout.db20_frag_call);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		this.initView();
		// Both delayed messages are removed in onDestroy, so an accept or decline that finishes
		// the activity early also cancels them.
		handler.sendEmptyMessageDelayed(TIME_OUT, 15 * 1000);
		handler.sendEmptyMessageDelayed(SNAPSHOT, 1200);
		Configuration currentConfig = getResources().getConfiguration();
		// Applies the orientation-specific layout at once, because onConfigurationChanged only
		// reports later changes.
		changeLayout(currentConfig);
	}

	/**
	 * True between onResume and onStop; P2P status events are ignored outside that span.
	 */
	private boolean isActyStart = false;
	private String mGid = "";

	private void initView() {
		Intent intent = getIntent();
		timeStamp = intent.getLongExtra("timeStamp", 0);
		mGid = intent.getStringExtra("gid");
		// A connection is started here, and onResume may start it again when no call is active.
		NativeAgent.getInstance().onConnect(mGid, 0);
		call_rl = (RelativeLayout) this.findViewById(R.id.db20_call_rl);
		call_ll = (LinearLayout) this.findViewById(R.id.db20_call_llt);

		db20_call_pic = (RoundedImageView) this.findViewById(R.id.db20_call_pic);
		call_load = (TextView) this.findViewById(R.id.db20_call_load_tv);
		call_con_tv = (TextView) this.findViewById(R.id.db20_call_con_tv);
		call_decline_btn = (Button) this.findViewById(R.id.db20_call_decline_btn);
		accept_btn = (Button) this.findViewById(R.id.db20_call_accept_btn);
		pic_imagv = (ImageView) this.findViewById(R.id.db20_call_pic_imagv);
		call_decline_btn.setOnClickListener(this);
		accept_btn.setOnClickListener(this);
		// Accept starts unclickable and gray until a matching status or a snapshot enables it.
		accept_btn.setClickable(false);
		accept_btn.setBackgroundResource(R.drawable.gray_shape_nor);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	private void changeLayout(Configuration newConfig) {
		// Landscape gets a 5 dp top margin and no padding, portrait gets a 100 dp top margin and
		// 15 dp bottom padding under the status text, and other orientations leave the layout as
		// it is.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) call_rl
				.getLayoutParams();
			params.setMargins(0, SystemUtility.dip2px(DB20CallActivity.this, 5), 0, 0);
			call_rl.setLayoutParams(params);
			call_con_tv.setPadding(0, 0, 0, 0);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) call_rl
				.getLayoutParams();
			params.setMargins(0, SystemUtility.dip2px(DB20CallActivity.this, 100), 0, 0);
			call_rl.setLayoutParams(params);
			call_con_tv.setPadding(0, 0, 0, SystemUtility.dip2px(DB20CallActivity.this, 15));
		}

	}

	public void onEventMainThread(P2PstatusEvent event) {
		if (!isActyStart) return;
		String gid = event.getGid();
		int status = event.getStatus();
		if (gid.equals(mGid)) {
			// Only status 20 for this same device enables accept; other statuses and other
			// devices' events change nothing.
			if (status == 20) {
				accept_btn.setClickable(true);
				accept_btn.setBackgroundResource(R.drawable.green_shape_sel);
			}
		}
	}

	public void onEventMainThread(CallSnapEvent event) {
			Bitmap bmp = event.getBmp();
			if ((bmp != null)&&(db20_call_pic!=null)) {
				int bmpHeight = bmp.getHeight();
				// Crops a centered square whose side is the height, e.g. a 1280x720 frame gives
				// subPosition 280 and keeps columns 280 to 999.
				int subPosition = (bmp.getWidth() - bmpHeight) / 2;
				Bitmap b1 = Bitmap
					.createBitmap(bmp, subPosition, 0, bmpHeight, bmpHeight);
				db20_call_pic.setImageBitmap(b1);
				call_load.setVisibility(View.GONE);
				pic_imagv.setVisibility(View.VISIBLE);
				accept_btn.setClickable(true);
				accept_btn.setBackgroundResource(R.drawable.green_shape_sel);
				call_con_tv.setText(R.string.db20_call_connect_succ);
				call_con_tv.setVisibility(View.GONE);
		}

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// 抓拍
				case SNAPSHOT:
					NativeAgent.getInstance().avSnapshot();
					break;
				case TIME_OUT:
					// If the live-view fragment reports both call status and home-key state, the
					// connection is kept; otherwise it is dropped unless DB20MainActivity already
					// marks a call as active. The activity finishes in either case.
					if (DB20LiveVideoFragment.isCallStatus
						&& DB20LiveVideoFragment.onHomeKeyDown) {

					} else {
						if (DB20MainActivity.isCall != true) {
							NativeAgent.getInstance().onDisConnect();
							DB20MainActivity.isCall = false;
						}
					}
					finish();
					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending snapshot and timeout messages so they cannot act after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		EventBusFactory.getInstance().unregister(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		isActyStart = true;
		if (DB20LiveVideoFragment.isCallStatus
			&& DB20LiveVideoFragment.onHomeKeyDown) {

		} else {
			if (DB20MainActivity.isCall != true) {
				// Reconnects on each resume unless the live view holds the call or a call is
				// already marked active.
				NativeAgent.getInstance().onConnect(mGid, 0);
			}
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onStop() {
		super.onStop();
		isActyStart = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.db20_call_accept_btn:
				// Marks the event as read on the cloud with item "35" and this call's timestamp
				// before answering.
				sendSetHaveRead("35", String.valueOf(timeStamp));
				NativeAgent.getInstance().avAnswer(1);
				Intent intent = new Intent(this, DB20MainActivity.class);
				// Static flag set before the new activity starts; the disconnect checks in this
				// class skip onDisConnect while it is true.
				DB20MainActivity.isCall = true;
				intent.putExtra("gid", mGid);
				intent.putExtra("isCall", true);
				finish();
				startActivity(intent);
				break;
			case R.id.db20_call_decline_btn:
				NativeAgent.getInstance().avAnswer(0);
				if (DB20LiveVideoFragment.isCallStatus
					&& DB20LiveVideoFragment.onHomeKeyDown) {

				} else {
					if (DB20MainActivity.isCall != true) {
						NativeAgent.getInstance().onDisConnect();
					}
				}
				// Cleared after a decline whether or not a disconnect was sent.
				DB20MainActivity.isCall = false;
				finish();
				break;
		}
	}

	private void sendSetHaveRead(String eventId, String time) {
		// Builds a JSON body from the cached cloud token, device id, event id and timestamp, and
		// posts it asynchronously; the response handlers only call their default implementations.
		String url = SystemUtility.getCloudSetAlarmInfoUrl();
		AsyncHttpClient client = new AsyncHttpClient();
		SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
		client.setURLEncodingEnabled(true);
		client.setSSLSocketFactory(factory);
		JSONObject entity = new JSONObject();
		try {
			// If the cache holds no token, JSONObject.put with null leaves the key out of the
			// body.
			entity.put("token", MainApplication.getInstance().getMemoryCache().get("Cloud_token"));
			entity.put("device_id", mGid);
			entity.put("itemEvent", eventId);
			entity.put("timeStamp", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ByteArrayEntity byteArrayEntity = null;
		try {
			byteArrayEntity = new ByteArrayEntity(entity.toString().getBytes("UTF-8"));
			byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If encoding threw, the entity stays null and no request is sent.
		if (null != byteArrayEntity) {
			client.post(this, url,
					byteArrayEntity, "application/json",
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorMsg) {
							super.onFailure(statusCode, headers, throwable,
								errorMsg);
						}
					});
		}
    }
}
