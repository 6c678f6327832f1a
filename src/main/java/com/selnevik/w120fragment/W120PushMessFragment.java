/*
 * Loads, shows and saves one device's push-message settings: a notification tone picked from six
 * choices, an alarm-notification switch, an email switch, and a list of email addresses that each
 * carry an enable flag. onCreateView builds the views, reads the device id (gid) from the app
 * cache, requests the current settings and opens a waiting dialog; Response then fills the views
 * from the server entry whose deviceID equals that gid. The confirm button stores the tone index
 * and notify flag in the cache and saves in two steps: setPushSelect sends the email list, and if
 * that succeeds psbListSort2 sends tone, email and notify flags with this fragment as its
 * callback. Results reach the handler after a one-second delay, which closes the waiting dialog,
 * shows a toast and, on success, pops the back stack. Tone previews share one MediaPlayer field,
 * which is released before each new preview, when the tone list collapses and in onStop.
 */
package com.selnevik.w120fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.AsyncTask;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.selnevik.fragment.SelnevikBaseFragment;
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

/**
 * Acts as the click listener for the six tone rows, the tone header, the add-email row and both
 * title-bar buttons, and as the PushMessCallback for the second save step.
 */
@SuppressLint("InflateParams")
public class W120PushMessFragment extends SelnevikBaseFragment implements
		OnClickListener, FreshOrLoadListener,PushMessCallback {
	private static final Log LOG = Log.getLog();
	private View view;
	private mAdapter myAdapter;
	private RelativeLayout prompt_tone_rl;
	private LinearLayout prompt_tone_ly;
	/**
	 * Holds the six check marks in the order star, wave, hello, silk, warning, woof; a position
	 * here is the same tone index used in prompt_value and prompt_index.
	 */
	private List<ImageView> iv_list = new ArrayList<ImageView>();
	private ImageView star_iv;// Star
	private ImageView wave_iv;// Wave
	private ImageView hello_iv;// Hello
	private ImageView silk_iv;// Silk
	private ImageView warning_iv;// Warning
	private ImageView woof_iv;// Woof
	private TextView prompt_tone_tv;
	private RelativeLayout star_rl;
	private RelativeLayout wave_rl;
	private RelativeLayout hello_rl;
	private RelativeLayout silk_rl;
	private RelativeLayout warning_rl;
	private RelativeLayout woof_rl;
	private TextView menuLeftName;
	private RelativeLayout mTitlt_rl;
	private ImageButton actionBack;
	private SwitchButton email_swichBtn;
	private LinearLayout edit_ly;
	private RelativeLayout add_email_rl;
	private View view1;
	private FastListView email_lv;
	private LinearLayout Linear_Layout_bg;
	private SwitchButton armdisarm_swichBtn;
	/**
	 * Backs mAdapter; Response swaps this reference for the parsed bean's list, and the adapter
	 * reads the field on every call, so it follows the swap.
	 */
	private List<PushBean.PushEmail> email_list = new ArrayList<PushBean.PushEmail>();
	/**
	 * Six localized tone names filled in itinView; their order must match iv_list and sound, and
	 * the chosen name is also the tone value sent to and matched from the server.
	 */
	private String[] prompt_value;
	/**
	 * Waiting dialog shared by showBuild, Response, the 5-second timer and the handler; showBuild
	 * replaces it on each call.
	 */
	private Dialog build;
	/**
	 * Message codes for handler; both are posted one second late by the save callbacks.
	 */
	private static final int PUSH_MESS_SUCCESS = 1;
	private static final int PUSH_MESS_FAIL = 2;
	/**
	 * Set from the cache in onCreateView and used for the settings request, the save calls and
	 * email deletion.
	 */
	private String gid;
	private FragmentManager ftm;
	/**
	 * Static, so one timer reference is shared by every instance of this fragment; showBuild
	 * overwrites it each time.
	 */
	public static AsyncTask<Void, Void, Void> thread = null;
	/**
	 * Currently selected tone, 0 to 5; only showImageByPosition assigns it.
	 */
	private int prompt_index;
	private TextView w120_aram_notification_tv;//W120 Aram Notification
	/**
	 * Alarm notice dialog; showAlarmBuild dismisses the previous one before creating another.
	 */
	private Dialog buildNotifications;
	@SuppressWarnings("deprecation")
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
		// The inflater is given no parent, so the root's layout parameters come from whoever adds
		// the returned view.
		view = inflater.inflate(R.layout.aw1_fragment_set_pushmess, null);
		// Views, prompt_value and the adapter must exist before the request starts, because
		// Response writes to all of them.
		itinView();// InitView
		gid = mApp.getCache().getGid();
		ftm = getFragmentManager();
		sendGetPsbInfo();
		initTitleBarLayout();
		// Response dismisses build, so the waiting dialog has to exist by the time a server reply
		// is handled.
		showBuild();
		return view;
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
	}

	/**
	 * @Description: show connection equipment tip, closed after 5 seconds at the latest
	 */
	private void showBuild() {
		// Sleeps 5 seconds in the background, then closes whatever dialog build refers to at that
		// moment, so the waiting dialog disappears even when no reply arrives.
		thread = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPostExecute(Void result) {
				if (build.isShowing() && build.isShowing()) {
					build.dismiss();
					if (thread != null) {
						thread.cancel(true);
					}
				}
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					Thread.sleep(5000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
		// Only one waiting dialog is kept: an older one is closed and dropped before the new one
		// is shown.
		if (build != null) {
			build.dismiss();
			build = null;
		}
		build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window w = build.getWindow();
		w.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		// The content view goes on the window after show(); findViewById below searches this
		// layout.
		w.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		TextView login_wifi_others = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
		ProgressBar progressBar_step3 = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		ProgressBar progressBar_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		progressBar_step3.setVisibility(View.VISIBLE);
		progressBar_conn.setVisibility(View.GONE);
		progressBar_conn.setMax(60);
		Button build_btn_2 = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		build_btn_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; the request and the 5-second timer keep running.
				build.dismiss();
			}
		});
	}

	/**
	 * @Description: from server get all emailTypes
	 */
	private void sendGetPsbInfo() {
		String user = mApp.getCache().getUsername();
		String Pwd = mApp.getCache().getPassword();
		// The URL carries the cached user name, password and gid; the header value is derived from
		// the password by getCheckType.
		final String url = SystemUtility.getPsbInfo2(user, Pwd,gid);
		LOG.e("AM get DeviceList gid＝" + gid);
		MySSLSocketFactory mySSLSocketFactory = SystemUtility
				.getMySSLSocketFactory();
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("dcsn", SystemUtility.getCheckType(Pwd));
		client.setURLEncodingEnabled(true);
		client.setSSLSocketFactory(mySSLSocketFactory);
		// Both success and failure bodies go to Response, so a JSON status in an error body is
		// still read; a null body dismisses nothing, leaving the dialog to the timer or Cancel.
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String all_list = new String(arg2);
					LOG.e("AM DeviceList----1--->" + all_list);
					Response(all_list);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (arg2 != null) {
					String all_list = new String(arg2);
					Response(all_list);
					LOG.e("AM DeviceList----2---->" + all_list);
				}
			}
		});
	}

	/**
	 * Expects a JSON object with "status" and a "data" array of per-device objects and copies each
	 * object's known keys into a PushBean; only the entry whose deviceID equals the cached gid
	 * changes the views.
	 */
	private void Response(String all_list) {
		try {
			JSONObject obj = new JSONObject(all_list);
			// getString throws when "status" is missing; the catch below skips all parsing and
			// goes straight to the final dismiss.
			String status = obj.getString("status");
			if (status != null) {
				// Status "467" closes the waiting dialog and returns before any view is touched.
				if (status.equals("467")) {
					build.dismiss();
					return;
				}
			}
			JSONArray jsonArray = obj.getJSONArray("data");
			int length = jsonArray.length();
			// This local gid is reread from the cache and hides the field of the same name within
			// the loop.
			String gid = mApp.getCache().getGid();
			for (int i = 0; i < length; i++) {
				String array_value = jsonArray.getString(i);
				JSONObject jsonObject = new JSONObject(array_value);
				Iterator<?> keys = jsonObject.keys();
				PushBean pushBean = new PushBean();
				while (keys.hasNext()) {
					String key = keys.next().toString();
					// getString turns numbers into text as well, so "emailEn":1 and "emailEn":"1"
					// both compare equal to "1" below.
					String value = jsonObject.getString(key);
					key = key != null ? key : "";
					value = value != null ? value : "";
					if (key.equals("deviceID")) {
						pushBean.setGid(value);
					} else if (key.equals("pushEmail")) {
						pushBean.setPushEmail(value);
					} else if (key.equals("emailEn")) {
						pushBean.setEmailEn(value);
					} else if (key.equals("pushEn")) {
						pushBean.setPushEM(value);
					} else if (key.equals("notifyEn")) {
						pushBean.setNotifyEn(value);
					} else if (key.equals("tone")) {
						pushBean.setTone(value);
					} else if (key.equals("pushEmailArr")) {
						// Each array entry needs both "email" and "enable"; a missing one throws
						// and stops parsing of the whole reply.
						JSONArray emails = jsonObject.getJSONArray("pushEmailArr");
						int emails_length = emails.length();
						ArrayList<PushEmail> pushEmail_list = new ArrayList<PushEmail>();
						for (int j = 0; j < emails_length; j++) {
							JSONObject emails_object = emails.getJSONObject(j);
							PushEmail pushEmail = new PushEmail();
							pushEmail.setEmail(emails_object.getString("email"));
							pushEmail.setEnable(emails_object.getString("enable"));
							LOG.e("email ----- "+pushEmail.getEmail()+".... enable = "+pushEmail.getEnable());
							pushEmail_list.add(pushEmail);
						}
						pushBean.setList(pushEmail_list);
					}
				}
				String deviceID = pushBean.getGid();
				String emailEn = pushBean.getEmailEn();
				if (deviceID.equals(gid)) {
					// The email section also stays open when the local emailEn flag, set by the
					// email switch listener, is already true, so a switch the user turned on
					// survives the refresh in onHiddenChanged.
					if ( emailEn.equals("1") || this.emailEn){
						email_swichBtn.setChecked(true);
						add_email_rl.setVisibility(View.VISIBLE);
						edit_ly.setVisibility(View.VISIBLE);
						email_lv.setVisibility(View.VISIBLE);
					} else {
						email_swichBtn.setChecked(false);
						add_email_rl.setVisibility(View.GONE);
						edit_ly.setVisibility(View.GONE);
						email_lv.setVisibility(View.GONE);
					}
					String tone = pushBean.getTone();
					tone = tone.trim();
					// A blank tone falls back to the first name; a tone matching none of the six
					// names leaves the current selection unchanged.
					if (tone == null || tone.length() == 0) {
						tone = prompt_value[0];
					}
					if (tone.equals(prompt_value[0])) {
						showImageByPosition(0);
					} else if (tone.equals(prompt_value[1])) {
						showImageByPosition(1);
					} else if (tone.equals(prompt_value[2])) {
						showImageByPosition(2);
					} else if (tone.equals(prompt_value[3])) {
						showImageByPosition(3);
					} else if (tone.equals(prompt_value[4])) {
						showImageByPosition(4);
					} else if (tone.equals(prompt_value[5])) {
						showImageByPosition(5);
					}
					// isLoading stays true while the server value is applied, so the switch
					// listener does not open the alarm notice dialog for a change the user did not
					// make.
					isLoading = true;
					if (pushBean.getNotifyEn().equals("1")) {
						armdisarm_swichBtn.setChecked(true);
					}else {
						armdisarm_swichBtn.setChecked(false);
					}
					isLoading = false;
					

					// clear() empties the old list object, then the field is pointed at the bean's
					// list.
					email_list.clear();
					email_list = pushBean.getList();
					// An empty email list turns the email switch off and hides the section,
					// overriding the choice made above; the switch listener then also sets emailEn
					// to false.
					if (email_list.size() == 0) {
						email_swichBtn.setChecked(false);
						add_email_rl.setVisibility(View.GONE);
						edit_ly.setVisibility(View.GONE);
						email_lv.setVisibility(View.GONE);
						view1.setVisibility(View.GONE);
					} else {
						view1.setVisibility(View.VISIBLE);
						myAdapter.notifyDataSetChanged();
						// The list height is set to the sum of its rows so every address is laid
						// out at once.
						setListViewHeightBasedOnChildren(email_lv, myAdapter);
					}
					// Stores the shown tone index so itinView can preselect it the next time the
					// view is built.
					mApp.getCache().setPusMsgAW1RingtoneByID(prompt_index+"");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached for every status except "467", including after a JSON error.
		build.dismiss();
	}

	/**
	 * Measures each row with unconstrained specs and sets the list height to their sum, e.g. three
	 * rows of 48 px give 144 px; an empty adapter gives height 0 and a null one leaves the list
	 * unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(FastListView listView,
			ListAdapter listAdapter) {
		if (listAdapter == null)
			return;

		int totalHeight = 0;
		for (int i = 0, n = listAdapter.getCount(); i < n; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * The title bar belongs to the activity, so its back and confirm buttons are pointed at this
	 * fragment's onClick each time the fragment is shown.
	 */
	protected void initTitleBarLayout() {
		initTitleBarGone();
		RelativeLayout title = (RelativeLayout) getActivity().findViewById(
				R.id.w120_titlebar);
		title.setBackgroundColor(getResources().getColor(R.color.w120_title));

		ImageButton title_left_image_back;
		title_left_image_back = (ImageButton) getActivity().findViewById(
				R.id.title_left_image_back);
		title_left_image_back.setImageResource(R.drawable.w020_h_back);
		title_left_image_back.setVisibility(View.VISIBLE);
		title_left_image_back.setOnClickListener(this);

		TextView title_center_text_tile = (TextView) getActivity()
				.findViewById(R.id.title_center_text_tile);
		title_center_text_tile.setVisibility(View.VISIBLE);
		title_center_text_tile
				.setText(R.string.w120_set_push_message);

		ImageButton title_right_image;
		title_right_image = (ImageButton) getActivity().findViewById(
				R.id.title_right_image);
		title_right_image.setImageResource(R.drawable.w020_h_sure);
		title_right_image.setVisibility(View.VISIBLE);
		title_right_image.setOnClickListener(this);
	}

	private void itinView() {
		// 获取 叮当声的布局lay
		prompt_tone_rl = (RelativeLayout) view
				.findViewById(R.id.prompt_tone_rl);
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
		woof_iv = (ImageView) view.findViewById(R.id.woof_iv);
		woof_rl = (RelativeLayout) view.findViewById(R.id.woof_rl);
		// Cleared first so building the view again still leaves exactly six entries, in tone-index
		// order.
		iv_list.clear();
		iv_list.add(star_iv);
		iv_list.add(wave_iv);
		iv_list.add(hello_iv);
		iv_list.add(silk_iv);
		iv_list.add(warning_iv);
		iv_list.add(woof_iv);
		// 获取Tone的TextView;
		prompt_tone_tv = (TextView) view.findViewById(R.id.prompt_tone_tv);
		// 获取邮箱的开关按钮
		email_swichBtn = (SwitchButton) view
				.findViewById(R.id.indicatorLightSwitchBtn);
		// 编辑保存布局
		edit_ly = (LinearLayout) view.findViewById(R.id.edit_ly);
		// 添加邮箱按钮
		add_email_rl = (RelativeLayout) view.findViewById(R.id.add_email_rl);
		// 视图
		view1 = view.findViewById(R.id.view);
		// LIventListVIew
		email_lv = (FastListView) view.findViewById(R.id.email_lv);
		// 背景布局
		Linear_Layout_bg = (LinearLayout) view
				.findViewById(R.id.Linear_Layout_bg);
		//SwitchButton	
		armdisarm_swichBtn = (SwitchButton) view.findViewById(R.id.armdisarmSwitchBtn);
		w120_aram_notification_tv = (TextView)view.findViewById(R.id.w120_aram_notification_tv);
		
		// Stays hidden until Response or the email switch decides whether the section is shown.
		email_lv.setVisibility(View.GONE);
		add_email_rl.setOnClickListener(this);
		star_rl.setOnClickListener(this);
		wave_rl.setOnClickListener(this);
		hello_rl.setOnClickListener(this);
		silk_rl.setOnClickListener(this);
		prompt_tone_rl.setOnClickListener(this);
		warning_rl.setOnClickListener(this);
		woof_rl.setOnClickListener(this);
		// The tone list starts collapsed, matching isTone = false, which hidePromptList toggles.
		prompt_tone_ly.setVisibility(View.GONE);
		isTone = false;
		// 定义所有 prompt_value
		prompt_value = new String[] { getString(R.string.aw1_set_Default),
				getString(R.string.aw1_set_classic),
				getString(R.string.aw1_set_bleep),
				getString(R.string.aw1_set_flow),
				getString(R.string.aw1_set_warning),
				getString(R.string.aw1_set_woof) };
		// Keeps the email section's visibility in step with the switch and records the state in
		// emailEn, which Response reads.
		email_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					add_email_rl.setVisibility(View.GONE);
					edit_ly.setVisibility(View.GONE);
					email_lv.setVisibility(View.GONE);
					emailEn = false;
				} else {
					add_email_rl.setVisibility(View.VISIBLE);
					edit_ly.setVisibility(View.VISIBLE);
					email_lv.setVisibility(View.VISIBLE);
					emailEn = true;
				}
			}
		});
		//SwitchButton
		armdisarm_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Turning the switch on by hand shows the alarm notice; when Response sets it,
				// isLoading suppresses the notice.
				if(!isChecked){
					armdisarm_swichBtn.setChecked(false);
					
				}else{
					if (!isLoading) {
						showAlarmBuild();
					}
					armdisarm_swichBtn.setChecked(true);
				}
			}
		});
		
		myAdapter = new mAdapter();
		email_lv.setAdapter(myAdapter);
		email_lv.setFreshOrLoadListener(this);
		email_lv.setSupportMoveUpOrDown(false);
		// Any touch on the background moves focus onto it, taking focus away from other views;
		// returning false lets the touch carry on.
		Linear_Layout_bg.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Linear_Layout_bg.setFocusable(true);
				Linear_Layout_bg.setFocusableInTouchMode(true);
				Linear_Layout_bg.requestFocus();
				return false;
			}
		});
		// Preselects the tone index cached for this gid; with nothing cached the first tone (index
		// 0) is shown.
		String pusMsgAW1RingtoneByID = MainApplication.getInstance().getCache().getPusMsgAW1RingtoneByID(mApp.getCache().getGid());
		if(pusMsgAW1RingtoneByID != null && !pusMsgAW1RingtoneByID.isEmpty()){
			showImageByPosition(Integer.valueOf(pusMsgAW1RingtoneByID));
		}else{
			showImageByPosition(0);
		}
		int androidVesion = Build.VERSION.SDK_INT;
        // From API 26 (Android O) on, the whole tone row is hidden, so no tone can be picked or
        // previewed there.
        if (androidVesion >= Build.VERSION_CODES.O) {
        	prompt_tone_rl.setVisibility(View.GONE);
        }else{
        	prompt_tone_rl.setVisibility(View.VISIBLE);
        }

	}

	@Override
	public boolean onBack() {
		// Pops this fragment's transaction before the base class handles back.
		ftm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again, for example after the email verify screen is popped,
		// the title bar is set up again and the settings are fetched anew.
		if (!hidden) {
			initTitleBarLayout();
			sendGetPsbInfo();
		}

	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tone row selects its index first, because playMusic plays whatever prompt_index
		// holds.
		case R.id.star_rl:
			showImageByPosition(0);
			playMusic();
			break;
		case R.id.wave_rl:
			showImageByPosition(1);
			playMusic();
			break;
		case R.id.hello_rl:
			showImageByPosition(2);
			playMusic();
			break;
		case R.id.silk_rl:
			showImageByPosition(3);
			playMusic();
			break;
		case R.id.warning_rl:
			showImageByPosition(4);
			playMusic();
			break;
		case R.id.woof_rl:
			showImageByPosition(5);
			playMusic();
			break;
		case R.id.prompt_tone_rl:
			hidePromptList();
			break;
		case R.id.add_email_rl:
			// 添加邮箱按钮
			FragmentTransaction ft = ftm.beginTransaction();
			W120EmailVerifyFragment emailVerifyFragment = new W120EmailVerifyFragment();
			ft.hide(W120PushMessFragment.this);
			ft.replace(R.id.content_frame, emailVerifyFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;
		// 左上角的退出按钮
		case R.id.title_left_image_back:
			ftm.popBackStack();
			break;
		// 右上方得Finish按钮
		case R.id.title_right_image:
			// 这里发送网络请求处理数据
			String pushEn = "0";
			if (armdisarm_swichBtn.isChecked()) {
				pushEn = "1";
			}else {
				pushEn = "0";
			}
			mApp.getCache().setPusMsgAW1RingtoneByID(""+prompt_index);
			mApp.getCache().setDeviceNotifyEn(mApp.getCache().getGid(), pushEn);
			// Step two runs only after the email list is accepted: it sends the tone name, email
			// flag and notify flag, and its result returns through this fragment's pushMessSuccess
			// or pushMessFail.
			PushMessCallback pushMessCallback = new PushMessCallback() {
				
				@Override
				public void pushMessSuccess(int arg0, Header[] arg1, JSONObject arg2) {
					String emailEn = "0";
					if (email_swichBtn.isChecked()) {
						emailEn = "1";
					}else {
						emailEn = "0";
					}
					String notifyEn = "0";
					if (armdisarm_swichBtn.isChecked()) {
						notifyEn = "1";
					}else {
						notifyEn = "0";
					}
					// The tone is sent as the localized name at prompt_index, e.g. index 2 sends
					// the aw1_set_bleep text.
					SystemUtility.psbListSort2(prompt_value[prompt_index], gid, emailEn, notifyEn,W120PushMessFragment.this);
				}
				
				@Override
				public void pushMessFail(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
					handler.sendEmptyMessageDelayed(PUSH_MESS_FAIL, 1000);
				}
			};
			// The email list is sent with each address's current enable flag, including checkbox
			// changes made in the adapter.
			SystemUtility.setPushSelect(email_list, gid, pushMessCallback);
			// The waiting dialog is closed by the handler after a result, or by the 5-second timer
			// if none arrives.
			showBuild();
			break;
		default:
			break;
		}
	}

	/**
	 * initBeepSound only builds a player when the field is null, so the old player is stopped and
	 * released first to make room for the newly selected tone.
	 */
	private void playMusic() {
		if (mediaPlayer != null) {
			stopSoundAndVibrate();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		initBeepSound(prompt_index);
	}

	/**
	 * iv_list 中的位置与提示音序号一一对应，只显示选中的那一项。
	 * 其他项用 INVISIBLE 而不是 GONE：不显示但保留位置。
	 */
	private int showImageByPosition(int prompt_index) {
		// Indexes outside 0 to 5 throw, since prompt_value and iv_list both hold six entries.
		this.prompt_index = prompt_index;
		prompt_tone_tv.setText(prompt_value[this.prompt_index]);
		for (ImageView imageView : iv_list) {
			imageView.setVisibility(View.INVISIBLE);
		}
		iv_list.get(prompt_index).setVisibility(View.VISIBLE);
		return prompt_index;
	}

	/**
	 * True while the tone list is expanded; hidePromptList flips it on each tap of the tone
	 * header.
	 */
	private boolean isTone = false;

	/**
	 * 切换声音列表的显示和隐藏
	 */
	private void hidePromptList() {
		// Expanding shows the list and hides the label while keeping its space; collapsing
		// restores the label and stops any preview.
		if (!isTone) {
			prompt_tone_ly.setVisibility(View.VISIBLE);
			prompt_tone_tv.setVisibility(View.INVISIBLE);
		} else {
			prompt_tone_ly.setVisibility(View.GONE);
			prompt_tone_tv.setVisibility(View.VISIBLE);
			if (mediaPlayer != null) {
				stopSoundAndVibrate();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		isTone = !isTone;
	}

	/**
	 * Builds one row per entry of email_list, reusing row views through a ViewHolder stored in the
	 * view tag.
	 */
	class mAdapter extends BaseAdapter {
		class ViewHolder {
			private TextView email_ed;
			private CheckBox email_cb;
			private LinearLayout del_btn;
		}

		@Override
		public int getCount() {
			return email_list.size();
		}

		@Override
		public Object getItem(int position) {
			return email_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.aw1_push_msg_email_itme, null);
				holder = new ViewHolder();
				holder.email_ed = (TextView) convertView
						.findViewById(R.id.email_ed);// 邮箱
				holder.email_cb = (CheckBox) convertView
						.findViewById(com.module.cloud.R.id.videosCheckbox);// 选择
				holder.del_btn = (LinearLayout) convertView
						.findViewById(R.id.aw1_setaccess_del);// 删除按钮
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PushEmail pushEmail = email_list.get(position);
			final String email = pushEmail.getEmail();
			// The text "Email" is shown as a hint over an empty field rather than as an address.
			if (email != null) {
				if (email.length() == 0) {
					holder.email_ed.setText("");
				} else if ("Email".equals(email)) {
					holder.email_ed.setText("");
					holder.email_ed.setHint("Email");
				} else {
					holder.email_ed.setText(email);
				}
			}
			// Listeners are reset on every bind because rows are recycled, so the captured
			// position and address always match the row currently shown.
			holder.del_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteEmail(position, email);
				}
			});
			final String enable = pushEmail.getEnable();
			LOG.e("email ========== "+email+"...........enable ======"+enable);
			if ("1".equals(enable)) {
				holder.email_cb.setChecked(true);
			} else {
				holder.email_cb.setChecked(false);
			}
			// Flips the flag based on the value captured at bind time; the rebind after
			// notifyDataSetChanged captures the new value, so "1" becomes "0" and the next tap
			// sets "1" again. Only the local list changes until the confirm button saves.
			holder.email_cb.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					PushEmail pushEmail = email_list.get(position);
					if ("1".equals(enable)) {
						pushEmail.setEnable("0");
					} else {
						pushEmail.setEnable("1");
					}
					myAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * Both list refresh callbacks are required by FreshOrLoadListener and do nothing here.
	 */
	@Override
	public void onNeedFresh() {

	}

	@Override
	public void onNeedLoad() {

	}

	/**
	 * Left and right channel volume for previews, on MediaPlayer's 0.0 to 1.0 scale.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Tone index i from 1 to 5 plays sound[i - 1], e.g. index 3 plays flow; index 0 uses the
	 * system's default notification sound instead.
	 */
	private static Integer[] sound = { R.raw.classic, R.raw.bleep, R.raw.flow,
			R.raw.warningalarm, R.raw.woof, };
	private MediaPlayer mediaPlayer;
	/**
	 * False when the ringer is silent or on vibrate; then nothing plays and stopSoundAndVibrate
	 * does nothing.
	 */
	private boolean playBeep;
	/**
	 * Mirrors the email switch; Response uses it to keep the section open.
	 */
	private boolean emailEn;
	/**
	 * Set only while Response applies the server's notify value.
	 */
	private boolean isLoading;

	private void initBeepSound(int prompt_index) {
		playBeep = true;

		// The ringer check happens on every preview, so switching the phone to silent stops later
		// previews.
		AudioManager audioService = (AudioManager) getActivity()
				.getSystemService(getActivity().AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		if (playBeep && mediaPlayer == null) {
			// Makes the hardware volume keys control the music stream, the same stream the preview
			// plays on.
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			try {
				if (prompt_index == 0) {
					mediaPlayer.setDataSource(
							getActivity(),
							RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				} else {
					AssetFileDescriptor file = getResources()
							.openRawResourceFd(sound[prompt_index - 1]);
					mediaPlayer.setDataSource(file.getFileDescriptor(),
							file.getStartOffset(), file.getLength());
					file.close();
				}
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.setLooping(false);
				// prepare() blocks until the source is ready, so start below can follow directly.
				mediaPlayer.prepare();

			} catch (IOException e) {
				// When the data cannot be loaded, the player is released and dropped, so the start
				// call below is skipped.
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}

		// Runs only if the player was built and prepared above.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	private void stopSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Rewinds the player to the start when a preview ends.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.seekTo(0);
		}
	};

	@Override
	public void onStop() {
		// Releases the preview player when the fragment stops, so no sound keeps playing behind
		// other screens.
		if (mediaPlayer != null) {
			stopSoundAndVibrate();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onStop();
	}

	/**
	 * Both results close the waiting dialog and show a toast; only success also leaves this screen
	 * by popping the back stack.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUSH_MESS_SUCCESS:
				
				if(build!=null){
					build.dismiss();
				}
				ToastUtil.showToast(R.string.selnevik_toast_status_ok);
				ftm.popBackStack();
				break;

			case PUSH_MESS_FAIL:
				if(build!=null){
					build.dismiss();
				}
				ToastUtil.showToast(R.string.selnevik_toast_status_badrequest);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Called for step two of the save, psbListSort2; posts the success message one second later.
	 */
	@Override
	public void pushMessSuccess(int arg0, Header[] arg1, JSONObject arg2) {
		LOG.e("onsuccess...........................");
		handler.sendEmptyMessageDelayed(PUSH_MESS_SUCCESS, 1000);
		
	}

	@Override
	public void pushMessFail(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
		LOG.e("onFail...........................");
		handler.sendEmptyMessageDelayed(PUSH_MESS_FAIL, 1000);
		
	}

	/**
	 * Asks before deleting; a confirmed delete removes the row, resizes the list and sends the
	 * delete request for that address at once, without waiting for the confirm button. The local
	 * build hides the waiting dialog field.
	 */
	private void deleteEmail(final int position, final String email) {
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window w = build.getWindow();
		w.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		w.setContentView(R.layout.selnevik_dialog_logout);
		LinearLayout layout = (LinearLayout) build
				.findViewById(R.id.prv_background);
		layout.setVisibility(View.GONE);
		LinearLayout layout_one = (LinearLayout) build
				.findViewById(R.id.dialog_back);
		layout_one.setVisibility(View.VISIBLE);
		Button cancelButton;
		Button confirmButton;
		TextView tvTitle;
		TextView tvContent;
		cancelButton = (Button) build.findViewById(R.id.dialog_cancel);
		confirmButton = (Button) build.findViewById(R.id.dialog_ok);
		tvTitle = (TextView) build.findViewById(com.module.base.R.id.dialog_title);
		tvContent = (TextView) build.findViewById(R.id.dialog_content);
		confirmButton.setText(R.string.YES);
		confirmButton.setBackground(getResources().getDrawable(
				R.drawable.w120_bt_gray_selector_right));
		confirmButton.setTextColor(getResources().getColor(
				R.color.w120_text_reveive));
		cancelButton.setText(R.string.NO);
		cancelButton.setBackground(getResources().getDrawable(
				R.drawable.w120_bt_red_selector_left));
		cancelButton.setTextColor(getResources().getColor(com.module.base.R.color.white));
		// 修改成Reminder
		tvTitle.setText(R.string.Reminder);
		// 提示信息,Are you sure you want to delete this email
		tvContent.setText(getResources().getString(
				R.string.selnevik_notification_email_delete));
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// pushEmail list
				email_list.remove(position);
				myAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(email_lv, myAdapter);
				// 发送网络请求，删除邮箱
				SystemUtility.delPushEmail(gid, email);
				build.dismiss();
			}
		});

	}

	/**
	 * Shows a notice when the alarm switch is turned on by hand; it only informs and changes no
	 * setting.
	 */
	private void showAlarmBuild() {
		if (buildNotifications != null) {
			buildNotifications.dismiss();
		}
		buildNotifications = new Dialog(getActivity(), R.style.dialog);
		buildNotifications.show();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		Window w = buildNotifications.getWindow();
		// The dialog takes half the screen width in landscape and the full width in portrait, e.g.
		// 1920 px wide in landscape gives 960 px.
		if (MainApplication.getInstance().getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			w.setLayout(screenWidth / 2,
					android.view.WindowManager.LayoutParams.WRAP_CONTENT);

		} else {
			w.setLayout(screenWidth, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

		}
		w.setContentView(com.module.cloud.R.layout.selnevik_pushmsg_dialog);
		buildNotifications.setCanceledOnTouchOutside(false);
		TextView messageText = (TextView) buildNotifications.findViewById(com.module.cloud.R.id.user_login_name);
		TextView nameText = (TextView) buildNotifications.findViewById(com.module.cloud.R.id.pushmsg_name);
		TextView timeText = (TextView) buildNotifications.findViewById(com.module.cloud.R.id.pushmsg_time);
		nameText.setVisibility(View.GONE);
		timeText.setVisibility(View.GONE);
		messageText.setText(R.string.w120_aram_notification_on);
		messageText.setVisibility(View.VISIBLE);
		Button okButton = (Button) buildNotifications
				.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		// 设置Set to 为 OK
		okButton.setText(R.string.OK);
		// The button in this shared layout is relabelled OK and just closes the notice.
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buildNotifications.dismiss();
			}
		});

	}
}
