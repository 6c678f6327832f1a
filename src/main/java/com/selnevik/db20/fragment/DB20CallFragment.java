/*
 * Shows an incoming-call screen and turns the user's choice into native calls. Creating the view
 * hides the shared title and bottom bars. It schedules a one-second snapshot request to
 * NativeAgent and a fifteen-second timeout that finishes the host activity. Once the views exist,
 * a CallSnapEvent with a bitmap replaces the placeholder with a square crop and a connected
 * message. Declining answers the native call with 0 and finishes; accepting reports the message as
 * read to the cloud, answers with 1 and opens the live-video fragment. Pending handler messages
 * are dropped in onDestroy, and orientation changes re-run the margin logic.
 */
package com.selnevik.db20.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.CallSnapEvent;
import com.base.jninative.NativeAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20CallFragment extends DB20BaseFragment implements View.OnClickListener{
	private static final Log LOG = Log.getLog();
	private TextView call_load;
	private RelativeLayout call_rl;
	private LinearLayout call_ll;
	private FragmentManager ftm;
	private RoundedImageView db20_call_pic;
	private ImageView pic_imagv;
	private View view;
	private TextView call_con_tv;
	private Button call_decline_btn;
	private Button accept_btn;
	/**
	 * Handler message codes; SNAPSHOT and TIME_OUT are the ones scheduled in onCreateView and
	 * handled by handler.
	 */
	private final int SNAPSHOT = 0;
	private final int SNAPSHOT_PIC = 1;
	private final int TIME_OUT = 2;
	private LinearLayout settingLinearGeneral,settingLinearTimesyn,settingLinearRingtone,settingLinearVoiceMessage,settingLinearPIR,setting_notification,settingLinearNetwork, settingLinearOthers;
	/**
	 * Time stamp of the message behind this call, read from the arguments in initView and sent as
	 * a string when the call is accepted; stays 0 if no arguments were passed.
	 */
	private long timeStamp;
	@Override
	public boolean onBack() {
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_call, container, false);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		hideActionTitle();
		hideMainBottom();
		// initView must run before changeLayout, which reads call_rl and call_con_tv and would
		// fail on nulls otherwise.
		initView();
		// If nobody answers within 15 seconds, TIME_OUT finishes the whole host activity; the
		// 1-second SNAPSHOT asks the native agent for a frame once the screen is up.
		handler.sendEmptyMessageDelayed(TIME_OUT, 15 * 1000);
		handler.sendEmptyMessageDelayed(SNAPSHOT, 1 * 1000);
		changeLayout(getResources().getConfiguration());
		return view;
	}

	private void initView() {
		Bundle arguments = getArguments();
		timeStamp = 0;
		if (arguments != null) {
			// Bundle.getLong gives 0 when the key is absent, so a missing key and missing
			// arguments both leave the time stamp at 0.
			timeStamp = arguments.getLong("timeStamp");
		}
		LOG.e("timeStamp ============= " + timeStamp);
		call_rl = (RelativeLayout) view.findViewById(R.id.db20_call_rl);
		call_ll = (LinearLayout) view.findViewById(R.id.db20_call_llt);
		db20_call_pic = (RoundedImageView) view.findViewById(R.id.db20_call_pic);
		call_load = (TextView) view.findViewById(R.id.db20_call_load_tv);
		call_con_tv = (TextView) view.findViewById(R.id.db20_call_con_tv);
		call_decline_btn = (Button) view.findViewById(R.id.db20_call_decline_btn);
		accept_btn = (Button) view.findViewById(R.id.db20_call_accept_btn);
		pic_imagv = (ImageView) view.findViewById(R.id.db20_call_pic_imagv);
		call_decline_btn.setOnClickListener(this);
		accept_btn.setOnClickListener(this);
	}
	
	private void initActionTitle(){
		setActionTitle();
		// These views belong to the activity's shared title bar, so the lookup needs the activity
		// layout in place; the call screen hides both the title and the back button.
		RelativeLayout action = (RelativeLayout) getActivity().findViewById(
				R.id.db20_action_title_background);
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.db20_action_menuAndback);
		TextView titleView = (TextView) getActivity().findViewById(
				R.id.db20_action_center_title_name);
		titleView.setVisibility(View.GONE);
		actionBack.setVisibility(View.GONE);
		actionBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DB20Finish();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	/**changeLayout(横屏竖屏切换时UI变化)*/
	private void changeLayout(Configuration newConfig){
		// Landscape pulls the call area up to 5dp from the top and drops the status padding;
		// portrait uses a 100dp margin and 15dp bottom padding. Any other orientation value leaves
		// the layout unchanged.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			RelativeLayout.LayoutParams mRelativeParams = ((RelativeLayout.LayoutParams) call_rl.getLayoutParams());
			mRelativeParams.setMargins(0, SystemUtility.dip2px(mContext, 5), 0, 0);
			call_rl.setLayoutParams(mRelativeParams);
			call_con_tv.setPadding(0, 0, 0, 0);
		}else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			RelativeLayout.LayoutParams mRelativeParams = ((RelativeLayout.LayoutParams) call_rl.getLayoutParams());
			mRelativeParams.setMargins(0, SystemUtility.dip2px(mContext, 100), 0, 0);
			call_rl.setLayoutParams(mRelativeParams);
			call_con_tv.setPadding(0, 0, 0, SystemUtility.dip2px(mContext, 15));
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SNAPSHOT:
				// Requests a single snapshot; nothing here schedules another one.
				NativeAgent.getInstance().avSnapshot();
				break;

			case TIME_OUT:
				// Finishes the host activity, not just this fragment.
				getActivity().finish();
				break;
			}
		};
	};

	public void onEventMainThread(CallSnapEvent event) {
		Bitmap bmp = event.getBmp();
		// Ignores events without a bitmap and events that arrive before initView has set the image
		// view.
		if (bmp == null || db20_call_pic == null) {
			return;
		}
		int h = bmp.getHeight(); // 源图高h
		int dst_w = h;
		int dst_h = h;
		// Keeps a centred square as tall as the source: for a 640x480 frame h is 480, src_x is
		// (640 - 480) / 2 = 80, so columns 80 to 559 are kept.
		int src_x = (bmp.getWidth() - h) / 2;
		int src_y = 0;
		Bitmap bitmap = Bitmap.createBitmap(bmp, src_x, src_y, dst_w, dst_h);
		db20_call_pic.setImageBitmap(bitmap);
		// Swaps the loading text for the picture overlay and switches the status line to the
		// connected message.
		call_load.setVisibility(View.GONE);
		pic_imagv.setVisibility(View.VISIBLE);
		call_con_tv.setText(R.string.db20_call_connect_succ);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops both pending messages, so neither the timeout nor the snapshot runs after the
		// fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Lets the activity follow the device orientation again, so the call screen can rotate and
		// changeLayout adjusts the margins.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_call_decline_btn:
			// 0 declines the call in the native layer before the activity closes.
			NativeAgent.getInstance().avAnswer(0);
			getActivity().finish();
			break;

		case R.id.db20_call_accept_btn:
			// Marks the message read with item event 35 and the stored time stamp; the request is
			// asynchronous, so answering does not wait for it.
			sendSetHaveRead("35", String.valueOf(timeStamp));
			NativeAgent.getInstance().avAnswer(1);
			// The cast requires the host activity to be DB20MainActivity.
			DB20MainActivity mainActivity = (DB20MainActivity) getActivity();
			mainActivity.startFragment(DB20MainActivity.ID_DB20_LIVEVIDEO);
			break;
		}
	}
	
	/**
	 * 
	 * @param itemEvent 消息类型
	 * @param timeStamp 消息时间戳
	 */
	private void sendSetHaveRead(String itemEvent,String timeStamp) {
		String cloudSetAlarmInfoUrl = SystemUtility.getCloudSetAlarmInfoUrl();
		AsyncHttpClient client = new AsyncHttpClient();
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		client.setURLEncodingEnabled(true);
		client.setSSLSocketFactory(sf);
		
		// The fields are the token from the app's memory cache, the device id gid, and both
		// arguments as strings. A JSONException only prints a trace, and the request still goes
		// out with the fields added so far.
		JSONObject object = new JSONObject();
		try {
			object.put("token", MainApplication.getInstance().getMemoryCache().get("Cloud_token"));
			object.put("device_id", gid);
			object.put("itemEvent", itemEvent);
			object.put("timeStamp", timeStamp);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		ByteArrayEntity byteArrayEntity = null;
		try {
			byteArrayEntity = new ByteArrayEntity(object.toString()
					.getBytes("UTF-8"));
			byteArrayEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The reply is not acted on: success does nothing beyond the library default, and failure
		// only logs the body when one comes back.
		if (byteArrayEntity != null) {
			client.post(mContext, cloudSetAlarmInfoUrl, byteArrayEntity,
					"application/json", new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
						}
			
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (errorResponse != null) {
								LOG.e("onFailure---------------->>>>>>>>>>>>"
										+ errorResponse.toString());
							}
						}
			
					});
		}
		
	}

}
