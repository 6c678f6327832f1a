/*
 * Fragment screen for one device's push-notification settings: a switch that enables email alerts,
 * a list of push email addresses and a choice of six alert tones. onCreateView binds the views,
 * reads the device id from the app cache, sends a GET request and shows a progress dialog.
 * Response parses the JSON reply, updates the tone markers, the switch and the email list, and
 * then dismisses the dialog. Tapping a tone row sets prompt_index and plays a preview through one
 * MediaPlayer, which is released before each new preview and in onStop. The confirm button caches
 * prompt_index and passes the email list to SystemUtility.setPushSelect. When that succeeds, it
 * passes the tone name and switch state to psbListSort, and the result comes back through the
 * Handler after a one-second delay.
 */
package com.selnevik.p70.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.PushBean;
import com.base.database.PushBean.PushEmail;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.fastlistview.FastListView.FreshOrLoadListener;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.p70.PushMessCallback;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IP116sPushMessFragment extends IP116sSettingBaseFragment implements OnClickListener, FreshOrLoadListener, PushMessCallback {

	private static final Log LOG = Log.getLog();
	/**
	 * Progress dialog shared by showBuild, the Handler and Response. showBuild replaces it, and
	 * each of the others only dismisses it.
	 */
	private Dialog build;
	private RelativeLayout mTitlt_rl;
	private LinearLayout Linear_Layout_bg;
	private ImageButton actionBack;
	private ImageView star_iv,wave_iv,hello_iv,silk_iv,warning_iv,woof_iv;
	private RelativeLayout star_rl,wave_rl,hello_rl,silk_rl,prompt_tone_rl,warning_rl,woof_rl;
	private LinearLayout prompt_tone_ly,edit_ly;
	private RelativeLayout add_email_rl;
	private FastListView email_lv;
	private TextView menuLeftName;
	private mAdapter myAdapter;
	private String[] prompt_value;
	private TextView prompt_tone_tv;
	private SwitchButton email_swichBtn;
	/**
	 * isTone is true while the tone list is expanded and is flipped by hidePromptList. emailEn
	 * follows the switch listener, and Response uses it to keep the switch on.
	 */
	private boolean isTone,emailEn;
	/**
	 * Index into prompt_value, from 0 to 5. Index 0 plays the system default notification sound,
	 * and 1 to 5 play sound[index - 1].
	 */
	private int prompt_index;
	/**
	 * Recomputed on every initBeepSound call from the ringer mode. stopSoundAndVibrate only stops
	 * the player while it is true.
	 */
	private boolean playBeep;
	/**
	 * Applied to both the left and right channels of the preview player.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private MediaPlayer mediaPlayer;
	private View view;
	private FragmentManager ftm;
	private String gid ;
	/**
	 * The adapter reads this field on every call, so the list that Response puts here is shown
	 * after notifyDataSetChanged.
	 */
	private List<PushBean.PushEmail> email_list = new ArrayList<PushBean.PushEmail>();
	/**
	 * Five raw sounds for tone indexes 1 to 5. For example, prompt_index 3 plays sound[2], which
	 * is R.raw.flow.
	 */
	private static Integer[] sound = {
			R.raw.classic,
			R.raw.bleep,
			R.raw.flow,
			R.raw.warningalarm,
			R.raw.woof
	};
	/**
	 * Handler message codes. TIME_OUT is posted from onResume, and the other two are posted by the
	 * save callbacks.
	 */
	private static final int TIME_OUT = 0;
	private static final int PUSH_MESS_SUCCESS = 1;
	private static final int PUSH_MESS_FAIL = 2;
	/**
	 * Every case dismisses the current progress dialog. Only a successful save also leaves the
	 * screen.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case TIME_OUT: {
				if (build != null) {
					build.dismiss();
				}

				break;
			}

			case PUSH_MESS_SUCCESS:

				if (build != null) {
					build.dismiss();
				}

				ToastUtil.showToast(R.string.selnevik_toast_status_ok);
				// After a successful save the fragment is popped, which returns to the previous
				// screen.
				ftm.popBackStack();
				break;

			case PUSH_MESS_FAIL:

				if (build != null) {
					build.dismiss();
				}

				ToastUtil.showToast(R.string.selnevik_toast_status_badrequest);

				break;

			}

		};

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// With a null parent, the root's layout_ attributes are not applied to the inflated view.
		view = inflater.inflate(R.layout.ip116s_fragment_set_pushmess, null);

		ftm = getActivity().getSupportFragmentManager();

		// Must run before sendGetPsbInfo, because Response writes into the views bound here.
		itinView();

		// gid is used by the fetch, by the confirm button and by email deletion.
		gid = mApp.getCache().getIP116DeviceId();
		sendGetPsbInfo();
		initActionTitle();

		// The dialog stays up until Response, the TIME_OUT message or its cancel button dismisses
		// it.
		showBuild();

		return view;
	}

	@Override
	public void onResume() {
		// Each resume queues a dismissal 5000 ms later. It acts on whatever dialog build refers to
		// at that moment, including one opened afterwards by the confirm button.
		handler.sendEmptyMessageDelayed(TIME_OUT, 5000);
		super.onResume();
	}

	/**
	 * Dismisses any dialog that is already showing, then opens a new one with a spinner. Cancel
	 * only closes the dialog; the request keeps running.
	 */
	private void showBuild() {
		if (build != null) {
			build.dismiss();
			build = null;
		}

		build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		// The window size is set after show(), so the full-width layout applies to the window that
		// is now shown.
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		TextView tv = (TextView) build
				.findViewById(com.module.wdb80.R.id.login_wifi_others);
		ProgressBar step3_progressBar = (ProgressBar) build
				.findViewById(R.id.step3_progressBar);
		ProgressBar progressBar_conn = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);

		step3_progressBar.setVisibility(View.VISIBLE);
		progressBar_conn.setVisibility(View.GONE);
		progressBar_conn.setMax(60);
		Button cancelBtn = (Button) build
				.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);

		cancelBtn.setBackgroundResource(R.drawable.w120_bt_blue_selector);

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				build.dismiss();
			}
		});

	}

	/**
	 * Builds the request URL from the cached username, password and gid, adds a "dcsn" header
	 * derived from the password, and uses the custom SSL socket factory. A reply with a body goes
	 * to Response whether it succeeds or fails. A failure with no body leaves the dialog up until
	 * the timeout or cancel closes it.
	 */
	private void sendGetPsbInfo() {
		String username = mApp.getCache().getUsername();
		String password = mApp.getCache().getPassword();
		String getPsbInfobyEmail2 = SystemUtility.getPsbInfo2(username,
				password, gid);

		MySSLSocketFactory mySSLSocketFactory = SystemUtility
				.getMySSLSocketFactory();
		AsyncHttpClient client = new AsyncHttpClient();
		String client_time_stamp_base64 = SystemUtility
				.getCheckType(password);
		client.addHeader("dcsn", client_time_stamp_base64);
		client.setURLEncodingEnabled(true);
		client.setSSLSocketFactory(mySSLSocketFactory);
		client.get(getPsbInfobyEmail2, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				// An empty successful reply returns early and does not dismiss the dialog.
				if (bytes == null)
					return;
				// The bytes are decoded with the platform default charset.
				String str = new String(bytes);
				Response(str);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes,
								  Throwable throwable) {
				if (bytes != null) {
					String str = new String(bytes);
					Response(str);
				}
			}
		});
	}

	/**
	 * Parses the settings reply and applies only the entry for the cached device. Any
	 * JSONException shows the bad-request toast, and the dialog is dismissed at the end on both
	 * paths.
	 */
	private void Response(String str) {

		try {
			JSONObject jsonObject = new JSONObject(str);
			String status = jsonObject.getString("status");
			// The status is compared as a string. "467" closes the dialog and leaves every view
			// unchanged.
			if (status != null && status.equals("467")){
				build.dismiss();
				return;
			}
			// Each element is read as a string and parsed again, so an element may be a JSON
			// object or JSON text.
			JSONArray array = jsonObject.getJSONArray("data");
			int len = array.length();
			String ip116DeviceId = mApp.getCache().getIP116DeviceId();
			// Entries for other devices are parsed and then dropped. If several entries match the
			// cached id, the last one wins.
			for (int i = 0; i < len; i++) {
				String s = array.getString(i);
				JSONObject jObj = new JSONObject(s);

				@SuppressWarnings("unchecked")
				Iterator<String> it = jObj.keys();

				PushBean pb = new PushBean();
				// Keys are handled in whatever order the iterator gives and unknown keys are
				// ignored. A pushEmailArr entry without email or enable throws and aborts the
				// whole parse.
				while (it.hasNext()) {
					String keyJson = it.next().toString();
					String valueJson = jObj.getString(keyJson);
					if (keyJson == null) {
						keyJson = "";
					}
					if (valueJson == null) {
						valueJson = "";
					}
					if (keyJson.equals("deviceID")) {
						pb.setGid(valueJson);
					} else if (keyJson.equals("pushEmail")) {
						pb.setPushEmail(valueJson);
					} else if (keyJson.equals("emailEn")) {
						pb.setEmailEn(valueJson);
					}else if (keyJson.equals("pushEn")) {
						// The server's pushEn value is stored through setPushEM.
						pb.setPushEM(valueJson);
					}
					else if (keyJson.equals("tone")) {
						pb.setTone(valueJson);
					} else if (keyJson.equals("pushEmailArr")) {
						JSONArray array2 = jObj.getJSONArray("pushEmailArr");
						int len2 = array2.length();
						ArrayList<PushBean.PushEmail> list = new ArrayList<PushBean.PushEmail>();
						for (int j = 0; j < len2; j++) {
							JSONObject jsonObject2 = array2.getJSONObject(j);
							PushBean.PushEmail pushEmail = new PushBean.PushEmail();
							String email = jsonObject2.getString("email");
							String enable = jsonObject2.getString("enable");
							pushEmail.setEmail(email);
							pushEmail.setEnable(enable);
							list.add(pushEmail);
						}
						pb.setList(list);
					}
				}
				if (pb.getGid().equals(ip116DeviceId)) {//当前设备
					// The local emailEn flag keeps the switch on even when the server still
					// reports "0". For example, if the user turned the switch on and comes back
					// from adding an email, the refetch leaves the switch on.
					if(pb.getEmailEn().equals("1")||emailEn){
						email_swichBtn.setChecked(true);
						add_email_rl.setVisibility(View.VISIBLE);
						edit_ly.setVisibility(View.VISIBLE);
						email_lv.setVisibility(View.VISIBLE);
					}else{
						email_swichBtn.setChecked(false);
						add_email_rl.setVisibility(View.GONE);
						edit_ly.setVisibility(View.GONE);
						email_lv.setVisibility(View.GONE);
					}
					String tone = pb.getTone();
					tone=tone.trim();

					// A blank tone falls back to the first entry, the default sound.
					if(tone==null||tone.length()==0){
						tone = prompt_value[0];
					}

					// The server tone is matched against the display strings in prompt_value. A
					// name matching none of the six leaves prompt_index and the markers as they
					// were.
					if(tone.equals(prompt_value[0])){
						prompt_index = 0;

						prompt_tone_tv.setText(prompt_value[prompt_index]);
						star_iv.setVisibility(View.VISIBLE);
						wave_iv.setVisibility(View.INVISIBLE);
						hello_iv.setVisibility(View.INVISIBLE);
						silk_iv.setVisibility(View.INVISIBLE);
						warning_iv.setVisibility(View.INVISIBLE);
						woof_iv.setVisibility(View.INVISIBLE);
					}else if(tone.equals(prompt_value[1])){
						prompt_index = 1;
						prompt_tone_tv.setText(prompt_value[prompt_index]);
						star_iv.setVisibility(View.INVISIBLE);
						wave_iv.setVisibility(View.VISIBLE);
						hello_iv.setVisibility(View.INVISIBLE);
						silk_iv.setVisibility(View.INVISIBLE);
						warning_iv.setVisibility(View.INVISIBLE);
						woof_iv.setVisibility(View.INVISIBLE);
					}else if(tone.equals(prompt_value[2])){
						prompt_index = 2;
						prompt_tone_tv.setText(prompt_value[prompt_index]);
						star_iv.setVisibility(View.INVISIBLE);
						wave_iv.setVisibility(View.INVISIBLE);
						hello_iv.setVisibility(View.VISIBLE);
						silk_iv.setVisibility(View.INVISIBLE);
						warning_iv.setVisibility(View.INVISIBLE);
						woof_iv.setVisibility(View.INVISIBLE);
					}else if(tone.equals(prompt_value[3])){
						prompt_index = 3;
						prompt_tone_tv.setText(prompt_value[prompt_index]);
						star_iv.setVisibility(View.INVISIBLE);
						wave_iv.setVisibility(View.INVISIBLE);
						hello_iv.setVisibility(View.INVISIBLE);
						silk_iv.setVisibility(View.VISIBLE);
						warning_iv.setVisibility(View.INVISIBLE);
						woof_iv.setVisibility(View.INVISIBLE);
					}else if(tone.equals(prompt_value[4])){
						prompt_index = 4;
						prompt_tone_tv.setText(prompt_value[prompt_index]);
						star_iv.setVisibility(View.INVISIBLE);
						wave_iv.setVisibility(View.INVISIBLE);
						hello_iv.setVisibility(View.INVISIBLE);
						silk_iv.setVisibility(View.INVISIBLE);
						warning_iv.setVisibility(View.VISIBLE);
						woof_iv.setVisibility(View.INVISIBLE);
					}else if(tone.equals(prompt_value[5])){
						prompt_index = 5;
						prompt_tone_tv.setText(prompt_value[prompt_index]);
						star_iv.setVisibility(View.INVISIBLE);
						wave_iv.setVisibility(View.INVISIBLE);
						hello_iv.setVisibility(View.INVISIBLE);
						silk_iv.setVisibility(View.INVISIBLE);
						warning_iv.setVisibility(View.INVISIBLE);
						woof_iv.setVisibility(View.VISIBLE);
					}

					// The old list is emptied, and then the field is pointed at the parsed list,
					// which the adapter reads from now on.
					email_list.clear();
					email_list = pb.getList();
					myAdapter.notifyDataSetChanged();


					// An empty email list forces the switch off and hides the email section, even
					// when emailEn was "1".
					if (email_list.size() == 0) {
						email_swichBtn.setChecked(false);
						add_email_rl.setVisibility(View.GONE);
						edit_ly.setVisibility(View.GONE);
						email_lv.setVisibility(View.GONE);
					} else {
						myAdapter.notifyDataSetChanged();
						//动态计算ListView高度
						setListViewHeightBasedOnChildren(email_lv,myAdapter);
					}
					// Caches the chosen index as a string, for example "3".
					mApp.getCache().setPusMsgAW1RingtoneByID(prompt_index+"");
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showToast(R.string.selnevik_toast_status_badrequest);
		}

		// Reached both after a complete parse and after a JSONException.
		build.dismiss();

	}

	/**
	 * Sums the measured height of every row, measured with unspecified specs, and sets that total
	 * as the list's height. For example, three rows of 120 px give a height of 360. Dividers and
	 * padding are not added. A null adapter leaves the height unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(FastListView listView, ListAdapter listAdapter) {
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * The title bar belongs to the activity, so its views are bound again each time this fragment
	 * is shown. The right button is the save action handled in onClick.
	 */
	private void initActionTitle() {
		setActionTitle();

		actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		TextView tv = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		tv.setText(R.string.w120_set_push_message);//Push Message
		actionBack.setImageResource(R.drawable.w020_h_back);
		tv.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);
		tv.setOnClickListener(this);
		actionBack.setOnClickListener(this);

		ImageButton right = (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.aw1s_sure);
		right.setOnClickListener(this);

	}

	/**
	 * Binds the layout views and their listeners, builds prompt_value and restores the cached tone
	 * choice for the current device.
	 */
	private void itinView() {
		prompt_tone_rl = (RelativeLayout) view.findViewById(R.id.prompt_tone_rl);
		prompt_tone_ly = (LinearLayout) view.findViewById(R.id.prompt_tone_ly);
		star_rl = (RelativeLayout) view.findViewById(R.id.star_rl);
		star_iv = (ImageView) view.findViewById(R.id.star_iv);
		wave_rl = (RelativeLayout) view.findViewById(R.id.wave_rl);
		wave_iv = (ImageView) view.findViewById(R.id.wave_iv);
		hello_rl = (RelativeLayout) view.findViewById(R.id.hello_rl);
		hello_iv = (ImageView) view.findViewById(R.id.hello_iv);
		silk_rl = (RelativeLayout) view.findViewById(R.id.silk_rl);
		silk_iv = (ImageView) view.findViewById(R.id.silk_iv);
		warning_rl = (RelativeLayout) view.findViewById(R.id.warning_rl);
		warning_iv = (ImageView) view.findViewById(R.id.warning_iv);
		woof_rl = (RelativeLayout) view.findViewById(R.id.woof_rl);
		woof_iv = (ImageView) view.findViewById(R.id.woof_iv);
		prompt_tone_tv = (TextView) view.findViewById(R.id.prompt_tone_tv);
		email_swichBtn = (SwitchButton) view.findViewById(R.id.indicatorLightSwitchBtn);
		edit_ly = (LinearLayout) view.findViewById(R.id.edit_ly);
		add_email_rl = (RelativeLayout) view.findViewById(R.id.add_email_rl);
		email_lv = (FastListView) view.findViewById(R.id.email_lv);
		Linear_Layout_bg=(LinearLayout)view.findViewById(R.id.Linear_Layout_bg);
		// The list stays hidden until Response or the switch shows it.
		email_lv.setVisibility(View.GONE);

		add_email_rl.setOnClickListener(this);
		star_rl.setOnClickListener(this);
		wave_rl.setOnClickListener(this);
		hello_rl.setOnClickListener(this);
		silk_rl.setOnClickListener(this);
		prompt_tone_rl.setOnClickListener(this);
		warning_rl.setOnClickListener(this);
		woof_rl.setOnClickListener(this);

		prompt_tone_ly.setVisibility(View.GONE);
		isTone = false;
		// The order must match the tone indexes. Entry 0 is the default sound and entries 1 to 5
		// pair with sound[0] to sound[4].
		prompt_value = new String[] { getString(R.string.aw1_set_Default),
				getString(R.string.aw1_set_classic),
				getString(R.string.aw1_set_bleep), getString(R.string.aw1_set_flow), getString(R.string.aw1_set_warning), getString(R.string.aw1_set_woof) };

		// Turning the switch on also shows the notice dialog. emailEn mirrors the switch so that a
		// later Response keeps it on.
		email_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				if (!isChecked) {
					add_email_rl.setVisibility(View.GONE);
					edit_ly.setVisibility(View.GONE);
					email_lv.setVisibility(View.GONE);
					emailEn=false;
				} else {
					showNotifyBuild(mContext);
					add_email_rl.setVisibility(View.VISIBLE);
					edit_ly.setVisibility(View.VISIBLE);
					email_lv.setVisibility(View.VISIBLE);
					emailEn=true;
				}
			}
		});



		myAdapter = new mAdapter();
		email_lv.setAdapter(myAdapter);
		email_lv.setFreshOrLoadListener(this);
		email_lv.setSupportMoveUpOrDown(false);

		// Touching the background moves focus there, taking it from any field. Returning false
		// lets the touch continue to its normal handling.
		Linear_Layout_bg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Linear_Layout_bg.setFocusable(true);
				Linear_Layout_bg.setFocusableInTouchMode(true);
				Linear_Layout_bg.requestFocus();
				return false;
			}
		});


		// The cached tone index is read by device id. A non-numeric value makes Integer.valueOf
		// throw. A number outside 0 to 5 hides all six markers and leaves prompt_index and the
		// text unchanged.
		String strId = MainApplication.getInstance().getCache()
				.getPusMsgAW1RingtoneByID(mApp.getCache().getIP116DeviceId());
		if (strId != null && !strId.isEmpty()) {
			int id = Integer.valueOf(strId).intValue();

			star_iv.setVisibility(View.INVISIBLE);
			wave_iv.setVisibility(View.INVISIBLE);
			hello_iv.setVisibility(View.INVISIBLE);
			silk_iv.setVisibility(View.INVISIBLE);
			warning_iv.setVisibility(View.INVISIBLE);
			woof_iv.setVisibility(View.INVISIBLE);

			if (id == 0) {
				prompt_index = 0;
				prompt_tone_tv.setText(prompt_value[prompt_index]);
				star_iv.setVisibility(View.VISIBLE);
			} else if (id == 1) {
				prompt_index = 1;
				prompt_tone_tv.setText(prompt_value[prompt_index]);
				wave_iv.setVisibility(View.VISIBLE);
			} else if (id == 2) {
				prompt_index = 2;
				prompt_tone_tv.setText(prompt_value[prompt_index]);
				hello_iv.setVisibility(View.VISIBLE);
			} else if (id == 3) {
				prompt_index = 3;
				prompt_tone_tv.setText(prompt_value[prompt_index]);
				silk_iv.setVisibility(View.VISIBLE);
			} else if (id == 4) {
				prompt_index = 4;
				prompt_tone_tv.setText(prompt_value[prompt_index]);
				warning_iv.setVisibility(View.VISIBLE);
			} else if (id == 5) {
				prompt_index = 5;
				prompt_tone_tv.setText(prompt_value[prompt_index]);
				woof_iv.setVisibility(View.VISIBLE);
			}

		}

		// The tone chooser is hidden from Android O on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			prompt_tone_rl.setVisibility(View.GONE);
		}else {
			prompt_tone_rl.setVisibility(View.VISIBLE);
		}

	}



	/**
	 * 点击返回键时调用
	 */
	@Override
	public boolean onBack() {
		// Leaves the screen by popping the back stack, then returns false.
		ftm.popBackStack();
		return false;
	}



	/**
	 * Reloads the title bar and push settings when the fragment is shown again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment is shown again, the title bar is re-bound and the settings are
		// fetched again.
		if (!hidden) {
			initActionTitle();
			sendGetPsbInfo();
		}
	}

	/**
	 * All six tone rows follow one pattern: set the index, show only that row's marker, update the
	 * label, release the old player and preview the new sound.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// Opens the email verification screen in content_frame and adds it to the back stack, so
		// Back returns here.
		case R.id.add_email_rl:
			FragmentTransaction trsaction = ftm.beginTransaction();
			trsaction.hide(this);
			trsaction.replace(R.id.content_frame, new Ip116sEmailVerifyFragment());
			trsaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			trsaction.addToBackStack(null);
			trsaction.commit();
			break;
		case R.id.ip116s_title_left_imgb:
			ftm.popBackStack();
			break;
		case R.id.star_rl:
			prompt_index = 0;
			star_iv.setVisibility(View.VISIBLE);
			wave_iv.setVisibility(View.INVISIBLE);
			hello_iv.setVisibility(View.INVISIBLE);
			silk_iv.setVisibility(View.INVISIBLE);
			warning_iv.setVisibility(View.INVISIBLE);
			woof_iv.setVisibility(View.INVISIBLE);
			prompt_tone_tv.setText(prompt_value[prompt_index]);
			// initBeepSound only builds a player when mediaPlayer is null and otherwise restarts
			// the existing one. Releasing here is what lets the newly picked sound play.
			if(mediaPlayer!=null){
				stopSoundAndVibrate();
				mediaPlayer.release();
				mediaPlayer=null;
			}
			initBeepSound(prompt_index);
			break;
		case R.id.wave_rl:
			prompt_index = 1;
			star_iv.setVisibility(View.INVISIBLE);
			wave_iv.setVisibility(View.VISIBLE);
			hello_iv.setVisibility(View.INVISIBLE);
			silk_iv.setVisibility(View.INVISIBLE);
			warning_iv.setVisibility(View.INVISIBLE);
			woof_iv.setVisibility(View.INVISIBLE);
			prompt_tone_tv.setText(prompt_value[prompt_index]);
			if(mediaPlayer!=null){
				stopSoundAndVibrate();
				mediaPlayer.release();
				mediaPlayer=null;
			}
			initBeepSound(prompt_index);
			break;
		case R.id.hello_rl:
			prompt_index = 2;
			star_iv.setVisibility(View.INVISIBLE);
			wave_iv.setVisibility(View.INVISIBLE);
			hello_iv.setVisibility(View.VISIBLE);
			silk_iv.setVisibility(View.INVISIBLE);
			warning_iv.setVisibility(View.INVISIBLE);
			woof_iv.setVisibility(View.INVISIBLE);
			prompt_tone_tv.setText(prompt_value[prompt_index]);
			if(mediaPlayer!=null){
				stopSoundAndVibrate();
				mediaPlayer.release();
				mediaPlayer=null;
			}
			initBeepSound(prompt_index);
			break;
		case R.id.silk_rl:
			prompt_index = 3;
			star_iv.setVisibility(View.INVISIBLE);
			wave_iv.setVisibility(View.INVISIBLE);
			hello_iv.setVisibility(View.INVISIBLE);
			silk_iv.setVisibility(View.VISIBLE);
			warning_iv.setVisibility(View.INVISIBLE);
			woof_iv.setVisibility(View.INVISIBLE);
			prompt_tone_tv.setText(prompt_value[prompt_index]);
			if(mediaPlayer!=null){
				stopSoundAndVibrate();
				mediaPlayer.release();
				mediaPlayer=null;
			}
			initBeepSound(prompt_index);
			break;
		case R.id.warning_rl:
			prompt_index = 4;
			star_iv.setVisibility(View.INVISIBLE);
			wave_iv.setVisibility(View.INVISIBLE);
			hello_iv.setVisibility(View.INVISIBLE);
			silk_iv.setVisibility(View.INVISIBLE);
			warning_iv.setVisibility(View.VISIBLE);
			woof_iv.setVisibility(View.INVISIBLE);
			prompt_tone_tv.setText(prompt_value[prompt_index]);
			if(mediaPlayer!=null){
				stopSoundAndVibrate();
				mediaPlayer.release();
				mediaPlayer=null;
			}
			initBeepSound(prompt_index);
			break;
		case R.id.woof_rl:
			prompt_index = 5;
			star_iv.setVisibility(View.INVISIBLE);
			wave_iv.setVisibility(View.INVISIBLE);
			hello_iv.setVisibility(View.INVISIBLE);
			silk_iv.setVisibility(View.INVISIBLE);
			warning_iv.setVisibility(View.INVISIBLE);
			woof_iv.setVisibility(View.VISIBLE);
			prompt_tone_tv.setText(prompt_value[prompt_index]);
			if(mediaPlayer!=null){
				stopSoundAndVibrate();
				mediaPlayer.release();
				mediaPlayer=null;
			}
			initBeepSound(prompt_index);
			break;
		case R.id.prompt_tone_rl:
			hidePromptList();
			break;
		case R.id.ip116s_title_right_imgb:
			// The tone is cached before any request is sent, so it stays cached even if the save
			// fails.
			mApp.getCache().setPusMsgAW1RingtoneByID(prompt_index+"");
			// The two calls are chained: psbListSort runs only after setPushSelect succeeds. This
			// fragment is passed as its callback, so pushMessSuccess and pushMessFail below report
			// the result.
			SystemUtility.setPushSelect(email_list,gid,new PushMessCallback(){
				@Override
				public void pushMessSuccess(int statusCode, Header[] headers, JSONObject object) {
					// Sends the switch state as "1" or "0".
					String emailEn = email_swichBtn.isChecked()?"1":"0";
					SystemUtility.psbListSort(prompt_value[prompt_index],gid,emailEn,IP116sPushMessFragment.this);
				}

				@Override
				public void pushMessFail(int statusCode, Header[] headers, Throwable throwable, JSONObject object) {
					handler.sendEmptyMessageDelayed(PUSH_MESS_FAIL, 1000);
				}
			});
			// Shows the progress dialog, which the Handler dismisses when the save result arrives.
			showBuild();
			break;
		}
	}

	/**
	 * Toggles the tone list open or closed. Closing it also stops and releases any preview that is
	 * playing.
	 */
	private void hidePromptList() {

		if (!isTone) {
			prompt_tone_ly.setVisibility(View.VISIBLE);
			prompt_tone_tv.setVisibility(View.INVISIBLE);
		} else {
			prompt_tone_ly.setVisibility(View.GONE);
			prompt_tone_tv.setVisibility(View.VISIBLE);
			if(mediaPlayer!=null){
				stopSoundAndVibrate();
				mediaPlayer.release();
				mediaPlayer=null;
			}
		}
		isTone = !isTone;
	}

	@Override
	public void onStop() {
		// Releases the preview player so it does not keep playing after the screen stops.
		if(mediaPlayer!=null){
			stopSoundAndVibrate();
			mediaPlayer.release();
			mediaPlayer=null;
		}
		super.onStop();
	}

	/**
	 * Plays a preview only when the ringer mode is normal, so silent and vibrate modes play
	 * nothing. Index 0 uses the system default notification sound. Other indexes use a raw
	 * resource; for example, index 5 plays sound[4], R.raw.woof. prepare() runs on the calling
	 * thread.
	 */
	private void initBeepSound(int index) {
		playBeep = true;
		AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		if (playBeep && mediaPlayer == null) {
			// Play on the music stream.
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = null;
			try {
				if (index == 0) {
					Uri notification = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					mediaPlayer.setDataSource(getActivity(), notification);
				} else {
					file = getResources().openRawResourceFd(sound[index - 1]);
					mediaPlayer.setDataSource(file.getFileDescriptor(),
							file.getStartOffset(), file.getLength());
					file.close();
				}

				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.setLooping(false);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On an IOException the player is released and dropped, so the start below is
				// skipped and the pick is kept without a preview.
				mediaPlayer.release();
				mediaPlayer = null;
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
					}
				}
			}
		}
		// Because callers release the old player first, this starts a newly prepared player.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * When the beep has finished playing, rewind it.
	 */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		// Rewinds to the start so that a later start() plays the sound from the beginning.
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * A stopped player cannot be started again without being prepared, so every caller releases it
	 * right after this call.
	 */
	private void stopSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Adapter for the email rows. Every method reads the current email_list field.
	 */
	class mAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return email_list.size();
		}

		@Override
		public Object getItem(int posticion) {
			return email_list.get(posticion);
		}

		@Override
		public long getItemId(int posticion) {
			return posticion;
		}

		/**
		 * Reuses rows through a ViewHolder. The click listeners are set again on every bind,
		 * because a recycled row may now show a different position.
		 */
		@Override
		public android.view.View getView(final int position, View convertView,
										 ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.ip116_push_msg_email_itme, null);
				vh = new ViewHolder();
				vh.email_ed = (TextView) convertView.findViewById(R.id.email_ed);
				vh.email_cb = (CheckBox) convertView
						.findViewById(com.module.cloud.R.id.videosCheckbox);
				vh.del_btn = (LinearLayout) convertView
						.findViewById(R.id.aw1_setaccess_del);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			PushEmail pe = email_list.get(position);

			final String email = pe.getEmail();
			if (email != null && email.length() != 0) {
				// An entry that is exactly "Email" is shown as an empty field with an "Email"
				// hint.
				if ("Email".equals(email)) {
					vh.email_ed.setText("");
					vh.email_ed.setHint("Email");
				} else {
					vh.email_ed.setText(email);
				}
			} else {
				vh.email_ed.setText("");
			}
			vh.del_btn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					deleteEmail(position, email);

				}
			});

			// Only the value "1" checks the box; any other value, including null, leaves it
			// unchecked.
			final String enable = pe.getEnable();
			if ("1".equals(enable)) {
				vh.email_cb.setChecked(true);
			} else {
				vh.email_cb.setChecked(false);
			}

			// Flips the stored flag based on the value captured when the row was bound.
			// notifyDataSetChanged binds the row again, so the next click sees the updated value.
			vh.email_cb.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PushEmail pe = email_list.get(position);
					if ("1".equals(enable)) {
						pe.setEnable("0");
					} else {
						pe.setEnable("1");
					}
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewHolder {

			private TextView email_ed;
			private CheckBox email_cb;
			private LinearLayout del_btn;

		}

	}

	/**
	 * Result of psbListSort. One second later the Handler dismisses the dialog, shows the success
	 * toast and leaves the screen.
	 */
	@Override
	public void pushMessSuccess(int statusCode, Header[] headers, JSONObject response) {
		handler.sendEmptyMessageDelayed(PUSH_MESS_SUCCESS, 1000);
	}

	@Override
	public void pushMessFail(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		handler.sendEmptyMessageDelayed(PUSH_MESS_FAIL, 1000);

	}

	/**
	 * Notice dialog shown when email alerts are switched on. An older notice is dismissed before a
	 * new one opens.
	 */
	private Dialog notifyBuild;
	public void  showNotifyBuild(Context context) {
		if (notifyBuild != null) {
			notifyBuild.dismiss();
		}

		notifyBuild = new Dialog(context, R.style.dialog);
		notifyBuild.show();
		Window window = notifyBuild.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116_push_mess_notify);
		notifyBuild.setCanceledOnTouchOutside(false);
		TextView textView = (TextView) notifyBuild
				.findViewById(R.id.ip116_push_mess_notify_tv);
		textView.setText(R.string.ip116_push_email_notification);

		Button NOTIFY = (Button) notifyBuild
				.findViewById(R.id.ip116_push_mess_notify_bt);
		NOTIFY.setText(R.string.OK);

		NOTIFY.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				notifyBuild.dismiss();
			}
		});

	}


	/**
	 * Asks the user to confirm deletion. On Yes, the row at position is removed from the local
	 * list, the list height is recomputed and SystemUtility.delPushEmail is called with the email
	 * captured at bind time.
	 */
	private void deleteEmail(final int position, final String email) {
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_formatsd_dialog);

		Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
		Button ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView tips = (TextView) build.findViewById(R.id.prv_warning);
		TextView contentTV = (TextView) build.findViewById(R.id.dialog_tv);

		ok.setText(R.string.YES);
		cancel.setText(R.string.NO);
		tips.setText(R.string.Reminder);

		cancel.setTextColor(getResources().getColor(com.module.base.R.color.white));
		cancel.setBackground(getResources().getDrawable(R.drawable.w120_bt_blue_selector_left));

		ok.setTextColor(getResources().getColor(R.color.toggle_offColor));
		ok.setBackground(getResources().getDrawable(R.drawable.w120_bt_gray_selector_right));

		contentTV.setText(getResources().getString(R.string.selnevik_notification_email_delete));

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				build.dismiss();

			}
		});


		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Removes by index from the current list, using the position captured when the row
				// was bound.
				email_list.remove(position);
				myAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(email_lv,myAdapter);
				SystemUtility.delPushEmail(gid,email);
				build.dismiss();
			}
		});

	}

	@Override
	public void onNeedLoad() {

	}

	@Override
	public void onNeedFresh() {


	}
}
