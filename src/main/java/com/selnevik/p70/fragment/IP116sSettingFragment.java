/*
 * A settings screen for one device, whose id comes from the cache. onResume and the
 * device-response event handler both read the same memory-cache entries, keyed by deviceId plus a
 * suffix, and turn them into row labels. Row taps either open a popup whose callback updates a
 * label and calls a sendSet..._H method, or replace the content frame with a child screen. A
 * firmware lookup started in onResume fills isUpgrade and latest_url, and the firmware row needs
 * both before its confirm dialog can appear. onBack saves an edited nickname, and the delete path
 * clears the device on the server and locally and then finishes the activity.
 */
package com.selnevik.p70.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.CGI;
import com.base.database.Account;
import com.base.event.EventMessage;
import com.base.event.GetDeviceList;
import com.base.event.ResponseMessageIP116Event;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.p70.SetVideoFlipWindow;
import com.selnevik.p70.SetVideoFrequencyWindow;
import com.selnevik.p70.SetVideoQualityWindow;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120plus.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers with the event bus in onCreate and unregisters in onDestroy, so onEventMainThread only
 * runs between those two calls.
 */
public class IP116sSettingFragment extends IP116sSettingBaseFragment {

	private View view;
	private static final Log LOG = Log.getLog();
	/**
	 * The host activity's support fragment manager, set in onCreateView; it serves the
	 * child-screen transactions and the popBackStack in onBack.
	 */
	private FragmentManager ftm;
	private FragmentTransaction ft;
	private String deviceId;
	private ImageButton actionBack;
	private TextView actionCenterTitleName;
	private RelativeLayout mNetworkConfig;//网络配置
	
	private Button delete_device_rlt;
	private RelativeLayout video_standard_rlt;
	private RelativeLayout mFireWareUpdate;
	private RelativeLayout mTimeSetting;
	private RelativeLayout mSDcard;

	private RelativeLayout video_quality_rlt;
	private RelativeLayout flip_rlt;
	private TextView video_standard_tv;
	private TextView video_quality_tv;
	private TextView video_flip_tv;
	private TextView fireware_update_version_tv;

	private SetVideoFrequencyWindow menuWindowSetVideo;
	private SetVideoQualityWindow menuWindowQuality;
	private SetVideoFlipWindow menuWindowFlip;
	private EditText name_et;
	private String pirMode_status;
	private RelativeLayout ip116s_push_message_rlt;

	private ImageView new_firmware_imgv;
	/**
	 * Download URL from the last firmware lookup; it stays empty until a url key is read, and is
	 * passed unchanged to sendSetFirmwareUpdate_H.
	 */
	private String latest_url = "";
	private String mtimeZone;
	private Dialog build;
	/**
	 * Reset to false on every onResume and set true only by getLatestfw; the firmware row does
	 * nothing while it is false.
	 */
	private boolean isUpgrade = false;
	private String current_Fw;
	/**
	 * Holds the last version reading that was non-null, non-empty and not FAIL, so a later bad
	 * reading never clears it; the version comparison uses this value.
	 */
	private String Current;
	private String video_mode;
	/**
	 * Last known mirror and flip bits; only the four 0/1 pairs map to a label, and any other pair
	 * leaves the label unchanged.
	 */
	private int mirror = 0;
	private int flip = 0;
	private ImageView editName_imgv;
	private ImageView et_del;
	/**
	 * Changed only by showEdit; it starts false, so the name field loads disabled.
	 */
	private boolean isNameEditable = false;

	private Account account;
	 private SwitchButton motion_SwitchBtn;
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Registering here, before the view exists, means events are accepted from creation
		 // onward.
		 EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_setting, null);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		showActionTitle();
		initView();
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		// The title views belong to the host activity's layout, not to this fragment's view, so
		// they are found through getActivity().
		actionBack = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		actionCenterTitleName = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.action_settings);
		actionBack.setImageResource(R.drawable.w020_h_back);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);
		// Both title views go to this fragment's onClick, but only the back button has a case
		// there, so a tap on the title only locks the name field.
		actionCenterTitleName.setOnClickListener(this);
		actionBack.setOnClickListener(this);
	}

	private void initView() {

		
		et_del = (ImageView) view.findViewById(R.id.ip116_set_editName_del);
		mNetworkConfig = (RelativeLayout) view
				.findViewById(R.id.ip116s_network_config_rlt);
		video_standard_rlt = (RelativeLayout) view
				.findViewById(R.id.ip116s_video_standard_rlt);
		mFireWareUpdate = (RelativeLayout) view
				.findViewById(R.id.ip116s_fireware_update_rlt);
		mTimeSetting = (RelativeLayout) view
				.findViewById(R.id.ip116s_time_setting_rlt);
		mSDcard = (RelativeLayout) view.findViewById(R.id.ip116s_sd_card_rlt);

		video_standard_tv = (TextView) view
				.findViewById(R.id.ip116s_video_standard_tv);
		video_quality_rlt = (RelativeLayout) view
				.findViewById(R.id.ip116s_video_quality_rlt);
		flip_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_video_flip_rlt);
		video_flip_tv = (TextView) view.findViewById(R.id.ip116s_video_flip_tv);
		video_quality_tv = (TextView) view
				.findViewById(R.id.ip116s_video_quality_tv);
		fireware_update_version_tv = (TextView) view
				.findViewById(R.id.ip116s_fireware_update_version_tv);
		name_et = (EditText) view.findViewById(R.id.ip116s_home_et);
		new_firmware_imgv = (ImageView) view
				.findViewById(R.id.ip116s_new_firmware_imgv);
		editName_imgv = (ImageView)view.findViewById(R.id.ip116_set_editName_imgv);
		delete_device_rlt = (Button) view
				.findViewById(R.id.ip116s_delete_device_rlt);
		motion_SwitchBtn=(SwitchButton)view.findViewById(R.id.ip116_motion_SwitchBtn);
		ip116s_push_message_rlt=(RelativeLayout)view.findViewById(R.id.ip116s_push_message_rlt);
		RelativeLayout motionRlt=(RelativeLayout)view.findViewById(R.id.ip116_motion_rlt);
		editName_imgv.setColorFilter(getResources().getColor(com.module.base.R.color.white));
 		motionRlt.setOnClickListener(this);
		mNetworkConfig.setOnClickListener(this);
		ip116s_push_message_rlt.setOnClickListener(this);
		video_standard_rlt.setOnClickListener(this);
		mTimeSetting.setOnClickListener(this);
		mFireWareUpdate.setOnClickListener(this);
		mSDcard.setOnClickListener(this);
		video_quality_rlt.setOnClickListener(this);
		delete_device_rlt.setOnClickListener(this);
		flip_rlt.setOnClickListener(this);
		// deviceId must be set before any cache read, because every memory-cache key is deviceId
		// followed by a suffix.
		deviceId = getCache().getIP116DeviceId();
		account = acMger.getAccount(deviceId);
		String nickName = account.getNickName();
		// A null nickname falls back to the default product name string, while an empty nickname
		// is shown as empty.
		if (nickName != null) {
			name_et.setText(nickName);
		} else {
			name_et.setText(R.string.p70_name);
		}
		name_et.setEnabled(isNameEditable);

		editName_imgv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard on, then unlocks the field through showEdit.
				inputManager.toggleSoftInputFromWindow(
						view.getWindowToken(), 0,
						0);
				showEdit(true);
			}
		});

		et_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears only the field; nothing is saved until onBack.
				name_et.setText("");
			}

		});

		// Done on the keyboard ends editing, but the text stays in the field and is only sent to
		// the server in onBack.
		name_et.setOnEditorActionListener(userNameActionListener);
		name_et.addTextChangedListener(watcher);

	}


	TextView.OnEditorActionListener userNameActionListener = new TextView.OnEditorActionListener() 
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		{
			if (actionId == EditorInfo.IME_ACTION_DONE) 
			{
				InputMethodManager localInputMethodManager = (InputMethodManager) getActivity()
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				if (localInputMethodManager.isActive()) {
					localInputMethodManager.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}
				showEdit(false);
			}
			// Returning false leaves the action unconsumed, so default IME handling still runs.
			return false;
		}
	};

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs on every change, so any length rule is applied while typing rather than at save
			// time.
			SystemUtility.limitEditTextSize(name_et);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	/**
	 * Switches the name field between locked and editing, showing either the pencil icon or the
	 * clear icon; it is also called from onClick and onStop, so any other tap or leaving the
	 * screen locks the field.
	 */
	private void showEdit(boolean isEdit){
		if (isEdit){
			isNameEditable = true;
			name_et.setEnabled(true);
			name_et.requestFocus();
			name_et.findFocus();
			// Puts the cursor after the last character.
			name_et.setSelection(name_et.getText().length());
			editName_imgv.setVisibility(View.GONE);
			et_del.setVisibility(View.VISIBLE);
		}else{
			editName_imgv.setVisibility(View.VISIBLE);
			et_del.setVisibility(View.GONE);
			isNameEditable = false;
			name_et.setEnabled(false);
		}
	}
	@Override
	public void onResume() {
		 super.onResume();
		mtimeZone = getMemoryCache().get(deviceId + "timezone");
		current_Fw = mMemoryCache.get(deviceId + "fw_version");
		fireware_update_version_tv.setText(current_Fw);
 		 // A FAIL or empty reading is still shown in the label but does not replace Current; for
 		 // example, fw_version FAIL displays FAIL while keeping the previous good version for the
 		 // lookup.
 		 if(current_Fw!=null&&!current_Fw.equalsIgnoreCase("FAIL" )&& current_Fw.length()!=0){
			 Current=current_Fw;
		}
		isUpgrade =  false;
		String videoFreq = mMemoryCache.get(deviceId+"video_freq");
		// Only "0" gives 50 Hz; any other non-empty value, such as "1" or "2", is shown as 60 Hz.
		if (videoFreq != null && videoFreq.length() != 0) {
			if (videoFreq.equals("0")) {
				video_standard_tv.setText(R.string.ip116_frequency_50hz);
			} else {
				video_standard_tv.setText(R.string.ip116_frequency_60hz);
			}
		}

		video_mode = mMemoryCache.get(deviceId+"video_mode");
		if (video_mode!=null && !video_mode.isEmpty()) {
			// Integer.valueOf throws NumberFormatException on non-numeric text; a number other
			// than 0, 1 or 2 leaves the label as it was.
			int mode=Integer.valueOf(video_mode);
			if(mode==2){
				video_quality_tv.setText(R.string.high);
			}else if(mode==1){
				video_quality_tv.setText(R.string.medium);
			}else if(mode==0){
				video_quality_tv.setText(R.string.low);
			}
		}
		String mirror_state = mMemoryCache.get(deviceId+"mirror_state");
		String flip_state = mMemoryCache.get(deviceId+"flip_state");
		// An absent key keeps the field's previous value, so the label shows the last state that
		// was known.
		if (mirror_state != null && !mirror_state.isEmpty()) {
			mirror = Integer.valueOf(mirror_state);
		}
		if (flip_state != null && !flip_state.isEmpty()) {
			flip = Integer.valueOf(flip_state);
		}

		// Example: mirror 1 and flip 0 give the mirror label, while mirror 2 matches no branch and
		// leaves the label unchanged.
		if (mirror == 0&&flip==0) {
			video_flip_tv.setText(R.string.ip116_flip_tv_normal);
		}else if (mirror == 1 && flip == 0) {
			video_flip_tv.setText(R.string.ip116_flip_tv_mirror);
		} else if (mirror == 0 && flip == 1){
			video_flip_tv.setText(R.string.ip116_flip_tv_flip);
		} else if (mirror == 1 && flip == 1) {
			video_flip_tv.setText(R.string.ip116_flip_tv_flip_mirror);
		}
		
		pirMode_status = mMemoryCache.get(deviceId+"pir_sn_mode");
		// Only "0" and "1" move the switch; no listener is attached to it here, so it only mirrors
		// the cached state.
		if(pirMode_status!=null)
		{	
			if(pirMode_status.equals("0"))
				motion_SwitchBtn.setChecked(false);
			else if(pirMode_status.equals("1"))
				motion_SwitchBtn.setChecked(true);
		}

			// A length above 1 rules out one-character versions; accounts with auth 2 skip the
			// lookup, so for them isUpgrade stays false and the firmware row does nothing.
			if (Current != null && Current.length()>1) 
			{
				Account acc;
				acc = MainApplication.AccountManager.getAccount(deviceId);
				if (acc != null && acc.getAuth() != 2) 
				{
					getLatestfw(deviceId,Current );
				}
			}
 
	}

	
	
	@Override
	public void onClick(View v) {
		// A transaction is begun on every click, but it has no effect unless a case commits it.
		FragmentTransaction ft = ftm.beginTransaction();
		// Any row tap locks the name field first.
		showEdit(false);
		switch (v.getId()) 
		{
		case R.id.ip116s_video_standard_rlt:

			// The cached value goes to the popup, and its button taps come back through
			// itemsOnClick.
			String videoFreq = mMemoryCache.get(deviceId+"video_freq");
					
			menuWindowSetVideo = new SetVideoFrequencyWindow(getActivity(), itemsOnClick,videoFreq);
			// The popup is anchored at the bottom center of a view looked up in the activity by
			// id.
			menuWindowSetVideo.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ip116s_video_quality_rlt:
					video_mode = mMemoryCache.get(deviceId+"video_mode");
			menuWindowQuality = new SetVideoQualityWindow(getActivity(), itemsQualityOnClick,video_mode);
			menuWindowQuality.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.ip116s_video_flip_rlt:
						String mirror_state = mMemoryCache.get(deviceId+"mirror_state");
						String flip_state = mMemoryCache.get(deviceId+"flip_state");
			menuWindowFlip = new SetVideoFlipWindow(getActivity(), itemsFlipOnClick,mirror_state,flip_state);
			menuWindowFlip.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ip116s_title_left_imgb:
			this.onBack();
			break;

		case R.id.ip116s_network_config_rlt:
			// Each child screen replaces the content frame and goes on the back stack, so back
			// returns here and onResume reads the cache again.
			ft.replace(R.id.content_frame, new IP116sChangeWiFiFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.ip116_motion_rlt:
			ft.replace(R.id.content_frame, new IP116sMotionSeneorFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.ip116s_time_setting_rlt:
			ft.replace(R.id.content_frame, new IP116sDeviceTimeFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.ip116s_push_message_rlt:
			ft.replace(R.id.content_frame, new IP116sPushMessFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.ip116s_sd_card_rlt:
			ft.replace(R.id.content_frame, new IP116sSdCardManageFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();

			break;
		case R.id.ip116s_fireware_update_rlt:
			// Does nothing until getLatestfw has found a newer version since the last resume.
			if(isUpgrade){
				update(0);
			}
			break;
		case R.id.ip116s_delete_device_rlt:
			// Deleting always goes through the confirm dialog first.
			update(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one confirm dialog for two actions: btnType 0 asks about a firmware update and
	 * btnType 1 about deleting the device. Any other value keeps the default texts, and its OK tap
	 * only dismisses.
	 */
	private void update(final int btnType) {
		build = new Dialog(getActivity(), R.style.dialog);
		// The dialog is shown before its window is sized and given content, and the buttons are
		// looked up after setContentView because they come from that layout.
		build.show();
		Window window = build.getWindow();

		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_formatsd_dialog);
		Button cancel_btn = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
		Button ok_btn = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView titleTv = (TextView) build.findViewById(R.id.prv_warning);
		TextView contentTv = (TextView) build.findViewById(R.id.dialog_tv);
		ok_btn.setText(R.string.YES);
		cancel_btn.setText(com.module.view.R.string.selnevik_cancle);
		ok_btn.setBackgroundResource(com.module.cloud.R.drawable.w120_bt_blue_selector_right);
		if (btnType == 0) {
			titleTv.setText(R.string.aw1s_others_firmware_update);
			contentTv.setText(R.string.pt180_set_other_update_device2);
			ok_btn.setText(R.string.YES);
			cancel_btn.setText(R.string.NO);
		} else if(btnType == 1){
			titleTv.setText(R.string.Reminder);
			contentTv.setText(R.string.ip116s_set_del_device2);
			cancel_btn.setText(R.string.NO);
			// For delete, cancel is styled red and OK gray, the reverse of the default blue OK.
			cancel_btn.setBackground(getResources().getDrawable(R.drawable.w120_bt_red_selector_left));
			cancel_btn.setTextColor(getResources().getColor(com.module.base.R.color.white));
			ok_btn.setBackground(getResources().getDrawable(R.drawable.w120_bt_gray_selector_right));
			ok_btn.setTextColor(getResources().getColor(R.color.w120_wifi_guide_line2));
		}
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				build.dismiss();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnType == 0) {
					FragmentTransaction ft = ftm.beginTransaction();
					// Sends the update command with whatever latest_url currently holds, then
					// opens the update progress screen on the back stack.
					sendSetFirmwareUpdate_H(latest_url);
					ft.replace(R.id.content_frame, new IP116sFirewareUpdateFragment());
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
					build.dismiss();
				}else if(btnType == 1){
					// The server delete, MQTT teardown, push cleanup and subscription removal all
					// use deviceId and start before the cached id and the local account are
					// cleared; finish then closes the whole activity, not just this screen.
					String email = mApp.getCache().getUsername();
					delDevice(deviceId,email);
					NativeAgent.destroyMqtt(deviceId);
					sendInterInfo(deviceId);
					SystemUtility.sendPsbUserRemoveSub(deviceId);
					getCache().setIP116DeviceId("");
					acMger.removeAccount(account);
					getActivity().finish();
				}
				build.dismiss();
			}
		});

	}

	/**
	 * Removes devid from every set in the map shared through SelnevikBaseFragment, changing that
	 * map in place, then posts the remaining sets with the user's email and password. Sets that
	 * end up empty are left out of data; for example, {a:[d1,d2], b:[d1]} with devid d1 sends data
	 * {a:[d2]}.
	 */
	private void sendInterInfo(String devid){

		String email = mApp.getCache().getUsername();
		String pwd = mApp.getCache().getPassword();
		//  删除devid，传给网络注销掉推送信息
		HashMap<String,HashSet<String>> map = SelnevikBaseFragment.map;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userEmail", email);
			jsonObject.put("password", pwd);

			System.out.println("map:"+ map.toString());
			JSONObject object = new JSONObject();
			for(String s : map.keySet()){
				System.out.println("before"+map.get(s).toString());
				// Removing first means a key whose only entry was devid drops out of the payload
				// below.
				if(map.get(s).contains(devid)){
					map.get(s).remove(devid);
				}
				if(map.get(s).size()!=0){

					JSONArray array = new JSONArray();
					for (String ss : map.get(s)){
						array.put(ss);
					}
					object.put(s, array);
				}
			}
			jsonObject.put("data",object);
			Log.e("delete map",map.toString());
			Log.e("json",object.toString());
			// The body is UTF-8 bytes with an explicit JSON content type; the outcome is only
			// logged, so a failed post changes nothing else.
			ByteArrayEntity entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));

			AsyncHttpClient client = new AsyncHttpClient();
			client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
			// Posted to the /uac/setUDF/ path on the host given by CGI.
			client.post(MainApplication.mApp, CGI.INSTANCE.getUDF_IP() + "/uac/setUDF/", entity, "application/json", new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.e("onSuccess", "statusCode:"+String.valueOf(statusCode));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.e("onFailure","statusCode:"+String.valueOf(statusCode));

				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public boolean onBack() {
		String nickName = name_et.getText().toString();
		if ((nickName != null && !nickName.isEmpty()) && account != null) {
			try {
				// A JSONException here is only printed, and the local account is still updated
				// below.
				SystemUtility.deviceNikeName(nickName, deviceId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			account.setNickName(nickName);
		}

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(name_et.getWindowToken(), 0);
		ftm.popBackStack();
		return true;
	}

	/**
	 * Dismisses the popup first; button two means 50 Hz (0) and button three 60 Hz (1), the same
	 * 0/else rule onResume uses. The label changes before the device answers.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindowSetVideo.dismiss();
			switch (v.getId()) {
			case R.id.ip116s_popwind_two_btn:
				video_standard_tv.setText(R.string.ip116_frequency_50hz);
				sendSetVideoFrep_H(0);
				break;
			case R.id.ip116s_popwind_three_btn:

				video_standard_tv.setText(R.string.ip116_frequency_60hz);
				sendSetVideoFrep_H(1);
				break;
			}
		} 
		
	};

	/**
	 * Button one sends 0,0 directly without updating the mirror and flip fields; the other buttons
	 * set both fields before sending.
	 */
	private View.OnClickListener itemsFlipOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindowFlip.dismiss();
			switch (v.getId()) {
			case R.id.ip116s_popwind_one_btn:
				video_flip_tv.setText(R.string.ip116_flip_tv_normal);
				sendSetMirrorFlip_H(0,0);
				break;

			case R.id.ip116s_popwind_two_btn:
				video_flip_tv.setText(R.string.ip116_flip_tv_mirror);
				mirror = 1;
				flip = 0;
				sendSetMirrorFlip_H(mirror,flip);
				break;
			case R.id.ip116s_popwind_three_btn:
				video_flip_tv.setText(R.string.ip116_flip_tv_flip);
				flip = 1;
				mirror = 0;
				sendSetMirrorFlip_H(mirror,flip);
				break;
			case R.id.ip116s_popwind_four_btn:
				video_flip_tv.setText(R.string.ip116_flip_tv_flip_mirror);
				flip = 1;
				mirror = 1;
				sendSetMirrorFlip_H(mirror,flip);
				break;
			}
		}
	};



	/**
	 * Button three is low (0), two is medium (1) and one is high (2), the same numbers that
	 * onResume maps back to labels.
	 */
	private View.OnClickListener itemsQualityOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindowQuality.dismiss();
			switch (v.getId()) {
			case R.id.ip116s_popwind_three_btn:
				video_quality_tv.setText(R.string.low);
				sendSetVideoMode_H(0);
				
				break;
			case R.id.ip116s_popwind_two_btn:
				video_quality_tv.setText(R.string.medium);
				sendSetVideoMode_H(1);
				break;
			case R.id.ip116s_popwind_one_btn:
				video_quality_tv.setText(R.string.high);
				sendSetVideoMode_H(2);
				break;
			}

		}

	};

	@Override
	public void onStop() {
		super.onStop();
		// Locks the name field whenever the screen stops, so it reopens read-only.
		showEdit(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate.
		EventBusFactory.getInstance().unregister(this);
	}
	
 
	
	public void onEvent(EventMessage response) {

	}
	
	//收到IP116S消息
		 public void onEventMainThread(ResponseMessageIP116Event event) {
			// Repeats onResume's mapping from cache to labels each time a device response arrives,
			// but it neither resets isUpgrade nor starts a firmware lookup.
			current_Fw = mMemoryCache.get(deviceId + "fw_version");
			fireware_update_version_tv.setText(current_Fw);
			 if(current_Fw!=null&&!current_Fw.equalsIgnoreCase("FAIL" )&& current_Fw.length()!=0){
				 Current=current_Fw;
			 }
				String videoFreq = mMemoryCache.get(deviceId+"video_freq");
				if (videoFreq != null && videoFreq.length() != 0) {
					if (videoFreq.equals("0")) {
						video_standard_tv.setText(R.string.ip116_frequency_50hz);
					} else {
						video_standard_tv.setText(R.string.ip116_frequency_60hz);
					}
				}

				video_mode = mMemoryCache.get(deviceId+"video_mode");
				if (video_mode!=null && !video_mode.isEmpty()) {
					int mode=Integer.valueOf(video_mode);
					if(mode==2){
						video_quality_tv.setText(R.string.high);
					}else if(mode==1){
						video_quality_tv.setText(R.string.medium);
					}else if(mode==0){
						video_quality_tv.setText(R.string.low);
					}
				}
				String mirror_state = mMemoryCache.get(deviceId+"mirror_state");
				String flip_state = mMemoryCache.get(deviceId+"flip_state");
				if (mirror_state != null && !mirror_state.isEmpty()) {
					mirror = Integer.valueOf(mirror_state);
				}
				if (flip_state != null && !flip_state.isEmpty()) {
					flip = Integer.valueOf(flip_state);
				}

				if (mirror == 0&&flip==0) {
					video_flip_tv.setText(R.string.ip116_flip_tv_normal);
				}else if (mirror == 1 && flip == 0) {
					video_flip_tv.setText(R.string.ip116_flip_tv_mirror);
				} else if (mirror == 0 && flip == 1){
					video_flip_tv.setText(R.string.ip116_flip_tv_flip);
				} else if (mirror == 1 && flip == 1) {
					video_flip_tv.setText(R.string.ip116_flip_tv_flip_mirror);
				}
				
	 
				pirMode_status = mMemoryCache.get(deviceId+"pir_sn_mode");
				if(pirMode_status!=null)
				{	
					if(pirMode_status.equals("0"))
						motion_SwitchBtn.setChecked(false);
					else if(pirMode_status.equals("1"))
						motion_SwitchBtn.setChecked(true);
				}
 
	}
	
	/**
	 * Both are written only by getLatestfw's response callback.
	 */
	private String latestFw = null;
	private String forceUpdate = null;
	/**
	 * Sends a GET to the URL built from the device id and version. The response needs an mcuFW key
	 * whose value is itself a JSON string, which is parsed a second time. The keys of that object
	 * are scanned in any order: fwVer may show the new-firmware badge and set isUpgrade, and url
	 * fills latest_url.
	 */
	public void getLatestfw(final String devId, final String Current) {
 		String url = SystemUtility.getfwInfo(devId,Current);

		AsyncHttpClient client1 = new AsyncHttpClient();
		client1.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client1.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				// The upload dialog is closed on every success, but on failure only when a body
				// came back.
				SelnevikDialog.showUploading.close();
				// A JSONException ends the scan silently, keeping any keys that were already read.
				try {
 					JSONObject json = new JSONObject(result);
					String mcufw = json.getString("mcuFW");
					JSONObject j = new JSONObject(mcufw);
					Iterator iter = j.keys();
					String key = null;

					while (iter.hasNext()) {
						key = iter.next().toString();
						if (key.equals("fwVer")) {
							latestFw = j.getString(key);
							// The comparison uses the field Current, not the parameter of the same
							// name; a result of -1 or lower counts as a newer version.
							if (!TextUtils.isEmpty(latestFw) && SystemUtility.compareVersion(IP116sSettingFragment.this.Current,latestFw) <= -1 ) {
 								new_firmware_imgv.setVisibility(View.VISIBLE);
 								isUpgrade =  true;
							}
						}else if (key.equals("summary")){
							String summary = j.getString(key);

						}else if(key.equals("forceUpdate")){
							forceUpdate = j.getString(key);

						}else if(key.equals("url")){
							latest_url = j.getString(key);

						}
					}

				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					SelnevikDialog.showUploading.close();
				}
			}
		});
	}

	@Override
	public void delDevice(String devId, final String email) {

		String url = SystemUtility.delteDevice2(email, devId);

		AsyncHttpClient client1 = new AsyncHttpClient();
		client1.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client1.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				// A success with no body does nothing, so no GetDeviceList event is posted.
				if (responseBody == null) {
					return;
				}
				String result = new String(responseBody);
				LOG.i("dle Device request" + result);
				String password = mApp.getCache().getPassword();
				EventBusFactory.postEvent(new GetDeviceList(getActivity(), email, password));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});

	}
	
}
