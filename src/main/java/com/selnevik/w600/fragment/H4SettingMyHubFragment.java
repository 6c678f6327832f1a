/*
 * Runs the hub settings screen for the hub whose gid the cache holds: the hub name, switches for
 * jamming detection, GPRS, tamper alarm, keyboard sound and unclosed-door notification, links to
 * sub-pages, test mode and deleting the hub. onCreate registers on the event bus and loads the
 * account; onCreateView builds the views and sends the read requests; onResume copies memory-cache
 * values into the fields and then the controls. onEvent(ResponseMessageEvent) updates the same
 * fields and switches as replies arrive. Leaving through onBack calls sure, which sends only
 * switches that differ from the last known value and then pops the back stack.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.base.database.Account;
import com.base.database.K1DeviceListCache;
import com.base.database.K1Sensor;
import com.base.database.SelnevikManager;
import com.base.event.DeviceListEvent;
import com.base.event.K1AssocDeviceEvent;
import com.base.event.ResponseMessageEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.SwitchButton.OnCheckedChangeListener;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.FragmentTools;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;
import com.selnevik.w600.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingMyHubFragment extends H4BaseFragment implements OnClickListener {
	/**
	 * Account for gid, reloaded in showHubSettings; logOut removes this same object from the
	 * account manager.
	 */
	private Account ac;// 账户信息
	private FragmentManager fm;
	private View view;
	private ImageView actionBack;
	private ImageButton actionRightEdit;
	private RelativeLayout mTitlt_rl;
	private RelativeLayout mNameRl;
	private RelativeLayout jammingRl;
	private RelativeLayout apnRl;
	private RelativeLayout rfidNotification_rl;
    private Dialog build;
	private RelativeLayout peallenthStateRl;
	private SwitchButton jamming_detection_switchBtn;
	private SwitchButton gprs_switchBtn;
	private SwitchButton tampering_switchBtn;
	private SwitchButton keyboard_presst_switchBtn;
	private LinearLayout unclosed_rl;
	private RelativeLayout storePhoneRl;
	private ImageView mEditImage;
	private ImageView mDeleteImage;
	private EditText mHubNameEdit;
	private Button delBtn;
	private String gid;
	/**
	 * Nickname last loaded from the account; sure uses it as the baseline to decide whether the
	 * edited name is new.
	 */
	private String mNickName;
	private String[] tone_values;
	private SwitchButton switch_unclosed;
	private TextView unclosed_text;
	private MyCountDownTimer mc;
	//用来记录是否进入测试功能
	private boolean isTestMode;
	/**
	 * Last known device values, "1" for on and anything else for off. They start empty, so sure
	 * treats every switch as changed until the cache or a reply fills them in.
	 */
	String JammingDetectEn = "";
	String gprsEn = "";
	String tamperEn = "";
	/**
	 * APN settings passed as arguments to H4SettingApnFragment; updateCache and the APN reply
	 * branch overwrite all three together.
	 */
	String apnApn = "";
	String apnName = "";
	String apnPwd = "";
	//蜂鸣器状态
	private String soundEn = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts until onDestroy, so replies are delivered to this fragment for its
		// whole life, not just while visible.
		EventBusFactory.getInstance().register(this);
		// The gid read here keys every memory-cache lookup below as gid plus a setting name, e.g.
		// gid + "GPRSEnable".
		gid = mApp.getCache().getW600Gid();
		ac = MainApplication.AccountManager.getAccount(gid);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		view = inflater.inflate(R.layout.aw1_fragment_setting_myhub, null);
		// initView must run before any reply can arrive, because the event handlers touch the
		// switches it assigns.
		initView();
		initActionTitle();
		// Requests are only sent here; onEvent(ResponseMessageEvent) picks up responses whose
		// message carries the matching keys.
		sendGetHostSiren();
		sendGetGPRS();
		sendGetApn();
		sendGetTamper();
		sendGetJamming();
		sendGetkeyboardSoundEn();
		sendGetAllDevices();
		//开关锁通知请求
		sendGetUnlockNotify();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 更新对应的数据
		updateCache();
	}

	/**
	 * 设置Title
	 */
	private void initActionTitle() {
		// The action bar belongs to the host activity, so it is looked up through getActivity
		// rather than this fragment's view.
		mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
		mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
		StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);
		actionBack =(ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		actionRightEdit=(ImageButton)getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		actionRightEdit.setOnClickListener(this);
		((TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name))
				.setVisibility(View.VISIBLE);
		((TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name))
				.setTextColor(getResources().getColor(com.module.base.R.color.white));
		((TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name))
				.setText(R.string.w120_set_myhub);
		actionBack.setImageResource(R.drawable.w020_h_back);
		actionBack.setColorFilter(getResources().getColor(com.module.base.R.color.white));
		actionRightEdit.setImageResource(R.drawable.aw1s_sure);
		// The confirm button stays hidden; saving happens through the back arrow and onBack
		// instead.
		actionRightEdit.setVisibility(View.GONE);
		actionBack.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		delBtn = (Button) view.findViewById(R.id.btn_delete);
		delBtn.setOnClickListener(this);
		mNameRl = (RelativeLayout) view.findViewById(R.id.rl_set_myhub_name);
		// Touching the row outside the field pulls focus onto the row, locks the name field and
		// shows the edit icon again. Returning false lets the touch continue to normal handling.
		mNameRl.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mNameRl.setFocusable(true);
				mNameRl.setFocusableInTouchMode(true);
				mNameRl.requestFocus();
				mHubNameEdit.setEnabled(false);
				mEditImage.setVisibility(View.VISIBLE);
				mDeleteImage.setVisibility(View.GONE);
				return false;
			}
		});
		mHubNameEdit = (EditText) view.findViewById(R.id.edit_myhub);
		// The name stays read-only until the edit icon is tapped in onClick.
		mHubNameEdit.setEnabled(false);
		ByteLimitWatcher mLimitWatcher = new ByteLimitWatcher(mHubNameEdit);
		mHubNameEdit.addTextChangedListener(mLimitWatcher);
		mHubNameEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// The Done key only hides the keyboard; returning false keeps the default editor
				// action.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				return false;
			}
		});
		mEditImage = (ImageView) view.findViewById(R.id.image_edit);
		mEditImage.setOnClickListener(this);
		mDeleteImage = (ImageView) view.findViewById(R.id.image_delete);
		mDeleteImage.setOnClickListener(this);
		jammingRl = (RelativeLayout) view.findViewById(R.id.jamming_rl);
		jammingRl.setOnClickListener(this);
		jamming_detection_switchBtn = (SwitchButton)view.findViewById(R.id.switch_jamming);
		gprs_switchBtn = (SwitchButton)view.findViewById(R.id.switch_gprs);
		tampering_switchBtn = (SwitchButton)view.findViewById(R.id.switch_tampering_alarm);
		apnRl = (RelativeLayout) view.findViewById(R.id.apn_rl);
		// Hidden until the GPRS state is known, since the row is only shown while GPRS is on.
		apnRl.setVisibility(View.GONE);
		apnRl.setOnClickListener(this);
		//警笛时间
		((RelativeLayout)view.findViewById(R.id.interal_siren_rl)).setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.speed_number_rl)).setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.phone_number_rl)).setOnClickListener(this);
		peallenthStateRl = (RelativeLayout) view.findViewById(R.id.rl_peal_length_state);
		gprs_switchBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The APN row is shown only while GPRS is on. showHubSettings applies the same rule
				// when the state comes from the device.
				if (isChecked) {
					apnRl.setVisibility(View.VISIBLE);
				}else {
					apnRl.setVisibility(View.GONE);
				}
			}
		});
		jamming_detection_switchBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
			}
		});
		keyboard_presst_switchBtn = (SwitchButton)view.findViewById(R.id.switch_keyboard_press);
		RelativeLayout test_mode_rl = (RelativeLayout)view.findViewById(R.id.test_mode_rl);
		test_mode_rl.setOnClickListener(this);
		unclosed_text = (TextView)view.findViewById(R.id.unclosed_text);
		unclosed_rl = (LinearLayout) view.findViewById(R.id.unclosed_lyt);

		switch_unclosed = (SwitchButton) view.findViewById(R.id.switch_unclosed);
		// Unlike the other switches, which are sent on leaving in sure, this one sends its setting
		// at once on every change.
		switch_unclosed.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					switch_unclosed.setChecked(true);
					sendSetUnlockNotify("1");
				} else {
					switch_unclosed.setChecked(false);
					sendSetUnlockNotify("0");
				}
			}
		});
	}

	@Override
	public boolean onBack() {
		// Saves before the base class handles the back press; sure itself already pops the back
		// stack.
		sure();
		return super.onBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			onBack();
			break;
		// Unlocks the name, puts the cursor at the end and swaps the edit icon for the clear icon.
		case R.id.image_edit:
			mHubNameEdit.setEnabled(true);
			mHubNameEdit.requestFocus();
			mHubNameEdit.setSelection(mHubNameEdit.getText().length());
			mEditImage.setVisibility(View.GONE);
			mDeleteImage.setVisibility(View.VISIBLE);
			break;
		case R.id.image_delete:
			mHubNameEdit.setText("");
			break;
		case R.id.apn_rl:
			H4SettingApnFragment fragment = new H4SettingApnFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putString("apnApn", apnApn);
			bundle2.putString("apnName", apnName);
			bundle2.putString("apnPwd", apnPwd);
			fragment.setArguments(bundle2);
			FragmentTools.startFragment(getActivity(), fragment, R.id.content_frame);
			break;
		case R.id.interal_siren_rl:
			H4InteralSirenFragment mH4InteralSirenFragment = new H4InteralSirenFragment();
			FragmentTools
					.startFragment(getActivity(), mH4InteralSirenFragment, R.id.content_frame);
			break;
		case R.id.phone_number_rl:
			FragmentTools.startFragment(getActivity(), new H4SettingPhoneFragment(), R.id.content_frame);
			break;
		case R.id.speed_number_rl:
			FragmentTools.startFragment(getActivity(), new H4SpeedNumberFragment(), R.id.content_frame);
			break;
		case R.id.test_mode_rl:
			// The test mode is turned back off with "0" in MyCountDownTimer.onFinish, after ten
			// minutes as on the others page.
			isTestMode = true;
			sendSetTestMode("1");
			// 600000 ms is ten minutes, ticking each 1000 ms; onTick does nothing, so only
			// onFinish matters.
			mc = new MyCountDownTimer(600000, 1000);
			mc.start();
			break;
		case R.id.btn_delete:
			// Only opens a confirmation dialog; the hub is deleted from its Yes button.
			logOut();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the unclosed-door row only when some associated device qualifies, and lists those
	 * devices' names in the text.
	 */
	private void UnlockNotifyAnalysis() {
		String cacheUnlockNotify = mApp.getMemoryCache().get(gid + "DoorUnlockNotifyEn");
        // The sensor manager's associated list is read fresh on each call, so the result follows
        // the latest device list.
        List<K1DeviceListCache> allList = SelnevikManager.getK1ManagerSensor(getActivity()).getK1AssocSensorlList();
        List<String> allCheckList = new ArrayList<>();
        allCheckList.clear();
        String funcType = "";
        if (allList != null && allList.size() != 0) {
            for (int i = 0; i < allList.size(); i++) {
                K1DeviceListCache device = allList.get(i);
				// Only the first node of each associated device is checked.
				K1Sensor sensor = device.getmDevNodeslist().get(0);
				funcType = sensor.getFuncType();
                // A device qualifies when its function type is "OD", its DisableSOS value is "1"
                // and its mode value parses to 1 or 17.
                if (funcType != null && funcType.equals("OD") && sensor.getDisableSOS().equals("1")){
					int modeEn = Integer.valueOf(sensor.getModeEnableList());
					if (modeEn == 1 || modeEn == 17) {
						allCheckList.add(sensor.getUserName());
					}
				}
            }
        }
        if (allCheckList.size() != 0) {
			unclosed_rl.setVisibility(View.VISIBLE);
			// The switch state comes from the cached "DoorUnlockNotifyEn" value; anything but "1",
			// including a missing entry, shows it off.
			if (cacheUnlockNotify != null && cacheUnlockNotify.equals("1")) {
				switch_unclosed.setChecked(true);
			} else {
				switch_unclosed.setChecked(false);
			}
            // Names are appended to the prefix text, comma after each, period after the last. For
            // names A and B: first pass gives prefix “A”, and the second gives prefix “A”, “B”.
            // with a trailing space.
            String nameList  = getString(R.string.h4_text_myhub_unclosed_notification1);
            for (int i = 0; i < allCheckList.size(); i++) {
				String mName = nameList + " “" + allCheckList.get(i) + "”";
				if (i == allCheckList.size()-1){
					nameList = mName + ". ";
				}else {
					nameList = mName + ",";
				}
			}
			unclosed_text.setText(nameList);
		}else {
			// With no qualifying device the whole row is hidden and the switch is left as it was.
			unclosed_rl.setVisibility(View.GONE);
		}
	}

	/**
	 * Associated-device changes re-run the list check; the work is posted to the UI thread because
	 * it changes views.
	 */
	public void onEvent(K1AssocDeviceEvent event){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnlockNotifyAnalysis();
				}
			});
	}

	/**
	 * 确认按钮
	 */
	private void sure() {
		// Name, switches and keyboard are handled in this order, and the back stack is popped
		// last, so every request is sent before the page closes.
		final String mName = mHubNameEdit.getText().toString();
		String w600Gid = getCache().getW600Gid();
		mMemoryCache.get(w600Gid + "system_info");
		try {
			// The name is sent only when it is non-empty and differs from the nickname loaded in
			// showHubSettings. While mNickName is still null, no rename is sent.
			if (mName != null && !mName.isEmpty()){
				// On rename, the new name goes to the device, to the stored account and then to a
				// DeviceListEvent so list screens refresh; all of this needs a loaded account.
				if (mNickName != null && !mNickName.equals(mName)) {
					if (ac != null) {
						SystemUtility.deviceNikeName(mName,gid);
						sendSetDeviceName(mName);
						ac.setNickName(mName);
						acMger.updateAccount(ac.getGid(), ac);
						EventBusFactory.postEvent(new DeviceListEvent());
					}
				}
			}

			// Each switch is compared with its last known value and sent only on a difference.
			// Example: JammingDetectEn still "" with the switch off gives "0" not equal to "", so
			// sendSetJamming("0") is sent.
			if (jamming_detection_switchBtn.isChecked()) {
				if (!"1".equals(JammingDetectEn)) {
					sendSetJamming("1");
				}
			}else {
				if (!"0".equals(JammingDetectEn)) {
					sendSetJamming("0");
				}
			}
			if (gprs_switchBtn.isChecked()) {
				if (!"1".equals(gprsEn)) {
					sendSetGPRS("1");
				}
			}else {
				if (!"0".equals(gprsEn)) {
					sendSetGPRS("0");
				}
			}
			if (tampering_switchBtn.isChecked()) {
				if (!"1".equals(tamperEn)) {
					sendSetTamper("1");
				}
			}else {
				if (!"0".equals(tamperEn)) {
					sendSetTamper("0");
				}
			}
			if (keyboard_presst_switchBtn.isChecked()) {
				if (!"1".equals(soundEn)) {
					sendSetkeyboardSoundEn("1");
				}
			}else {
				if (!"0".equals(soundEn)) {
					sendSetkeyboardSoundEn("0");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mHubNameEdit.getWindowToken(), 0);
		fm.popBackStack();
	}

	/**
	 * 更新缓存
	 */
	private void updateCache() {
		// Empty or missing cache entries leave the current field value untouched, so a reply
		// already stored is not wiped.
		String jamming_cache = mApp.getMemoryCache().get(gid + "JammingDetectEn");
		if(jamming_cache != null && jamming_cache.length() != 0) {
			JammingDetectEn = jamming_cache;
		}
		String gprs_cache = mApp.getMemoryCache().get(gid + "GPRSEnable");
		if(gprs_cache != null && gprs_cache.length() != 0) {
			gprsEn = gprs_cache;
		}
		String tamperCache = mApp.getMemoryCache().get(gid + "TamperDetectEn");
		if(tamperCache != null && tamperCache.length() != 0) {
			tamperEn = tamperCache;
		}
		String apnCache = mApp.getMemoryCache().get(gid + "GsmApn");
		String apnNmaeCache = mApp.getMemoryCache().get(gid + "GsmApnUseranme");
		String apnPwdCache = mApp.getMemoryCache().get(gid + "GsmApnPasswd");
		// If any of the three APN entries exists, all three are copied, so the ones missing become
		// null.
		if (apnCache != null || apnNmaeCache != null || apnPwdCache != null){
			apnApn = apnCache;
			apnName = apnNmaeCache;
			apnPwd = apnPwdCache;
		}
		// Pushes the refreshed fields into the controls.
		showHubSettings();
	}

	/**
	 * 刷新主机名称和键盘开关状态
	 */
	public void onEvent(ResponseMessageEvent event) {
		String msg = event.getMsg();
		Log.e("-------ResponseMessageEvent-------------",msg);
		// Only messages containing "message" are parsed; anything else is ignored.
		if (msg.contains("message")) {
			try {
				JSONObject json = new JSONObject(msg);
				String messageStr = json.getString("message");
				if(msg.contains("subject")){
					JSONObject messageObj = new JSONObject(messageStr);
					String subjcet = messageObj.getString("subject");
					// Alarm messages parse their item fields here, and the message is still read
					// further below as a settings response.
					if(subjcet != null && subjcet.equals("Alarm")){
						String response = new JSONObject(messageStr).getString("response");
						String itemName = new JSONObject(response).getString("itemName");
						String itemID = new JSONObject(response).getString("itemID");
					}
				}
				JSONObject response = json.getJSONObject("message").getJSONObject(
						"response");
				// Keys are checked in a fixed order and each branch returns, so a response
				// carrying several keys updates only the first one found.
				if(response.has("JammingDetectEn")) {
					JammingDetectEn = response.getString("JammingDetectEn");
					redrawSwitch(jamming_detection_switchBtn, JammingDetectEn);
					return ;
				}
				if(response.has("GPRSEnable")) {
					gprsEn = response.getString("GPRSEnable");
					redrawSwitch(gprs_switchBtn, gprsEn);
					return ;
				}
				if(response.has("TamperDetectEn")) {
					tamperEn = response.getString("TamperDetectEn");
					redrawSwitch(tampering_switchBtn, tamperEn);
					return ;
				}
				if(response.has("sound_en")) {
					soundEn = response.getString("sound_en");
					redrawSwitch(keyboard_presst_switchBtn, soundEn);
					return ;
				}
				// The value itself is not read here; UnlockNotifyAnalysis takes it from the memory
				// cache instead.
				if(response.has("DoorUnlockNotifyEn")) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							UnlockNotifyAnalysis();
						}
					});
					return ;
				}
				// getString throws when a key is absent, so a reply must carry all three APN keys;
				// otherwise the catch below leaves the later fields unchanged.
				if(response.has("GsmApn") || response.has("GsmApnUseranme") || response.has("GsmApnPasswd")) {
					apnApn = response.getString("GsmApn");
					apnName = response.getString("GsmApnUseranme");
					apnPwd = response.getString("GsmApnPasswd");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts to the UI thread because it is called from the event handler. Any value other than
	 * "1", null included, unchecks the switch; for the GPRS switch it also shows or hides the APN
	 * row.
	 */
	private void redrawSwitch(final SwitchButton btn, final String value) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				btn.setChecked("1".equals(value));
				if (btn == gprs_switchBtn) {
					apnRl.setVisibility("1".equals(value) ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	private void showHubSettings() {
		// Reloads the account so a rename made elsewhere is shown, and resets mNickName, the
		// baseline sure compares against.
		ac = MainApplication.AccountManager.getAccount(gid);
		if (ac != null) {
			mNickName = ac.getNickName();
			// An empty or missing nickname leaves the field's current text in place.
			if (mNickName != null && mNickName.length() > 0) {
				mHubNameEdit.setText(mNickName);
			}
		}
		if("1".equals(JammingDetectEn)) {
			jamming_detection_switchBtn.setChecked(true);
		}else {
			jamming_detection_switchBtn.setChecked(false);
		}
		if("1".equals(gprsEn)) {
			gprs_switchBtn.setChecked(true);
			apnRl.setVisibility(View.VISIBLE);
		}else {
			gprs_switchBtn.setChecked(false);
			apnRl.setVisibility(View.GONE);
		}
		if("1".equals(tamperEn)) {
			tampering_switchBtn.setChecked(true);
		}else {
			tampering_switchBtn.setChecked(false);
		}
		if("1".equals(soundEn)) {
			keyboard_presst_switchBtn.setChecked(true);
		}else {
			keyboard_presst_switchBtn.setChecked(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	private void logOut() {
		// This local dialog is separate from the build field that MyCountDownTimer dismisses.
		final Dialog build = new Dialog(getActivity(),R.style.dialog);
		build.show();
		Window mWindow = build.getWindow();
		mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setContentView(R.layout.selnevik_formatsd_dialog);
		((LinearLayout) build.findViewById(R.id.prv_background))
				.setVisibility(View.GONE);
		((LinearLayout) build.findViewById(R.id.dialog_back))
				.setVisibility(View.VISIBLE);
		Button mCancel = (Button) build.findViewById(R.id.dialog_cancel);
		Button mSure = (Button) build.findViewById(R.id.dialog_ok);
		TextView mTitle = ((TextView) build
				.findViewById(com.module.base.R.id.dialog_title));
		TextView content = ((TextView) build
				.findViewById(R.id.dialog_content));
		mSure.setText(R.string.YES);
		mCancel.setText(R.string.NO);
		// The red left button is No and the gray right one is Yes.
		mCancel.setBackground(getResources().getDrawable(R.drawable.w120_bt_red_selector_left));
		mCancel.setTextColor(getResources().getColor(com.module.base.R.color.white));
		mSure.setBackground(getResources().getDrawable(R.drawable.w120_bt_gray_selector_right));
		mSure.setTextColor(getResources().getColor(R.color.w120_wifi_guide_line2));
		mTitle.setText(R.string.Reminder);
		content.setText(R.string.h4_btn_myhub_delete_conent);
		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		mSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion order: remove the device for this user, stop MQTT for the gid, drop the
				// local account and send the subscription removal. After that a DeviceListEvent
				// refreshes lists and the main page replaces this one.
				build.dismiss();

				// The gid is read again from the cache rather than from the field.
				String gid = mApp.getCache().getW600Gid();
				String username = mApp.getCache().getUsername();
				delDevice(gid, username);

				NativeAgent.destroyMqtt(gid);
				// Uses the account loaded in onCreate or showHubSettings.
				MainApplication.AccountManager.removeAccount(ac);
				SystemUtility.sendPsbUserRemoveSub(gid);

				EventBusFactory.postEvent(new DeviceListEvent());
				FragmentTools.startFragment(H4SettingMyHubFragment.this.getActivity(),
						new H4MainFragment(), R.id.content_frame);
			}
		});
	}

	/**
	 * Counts down the test mode started from onClick; only the finish callback does work.
	 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
		}
		@Override
		public void onFinish() {
            // Dismisses the build field's dialog only if one was set, and then switches test mode
            // off.
            if (build != null){
                build.dismiss();
            }
			sendSetTestMode("0");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate, so no event reaches the handlers after the fragment
		// is destroyed.
		EventBusFactory.getInstance().unregister(this);
	}

}
