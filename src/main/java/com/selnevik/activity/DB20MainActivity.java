/*
 * Hosts the DB20 device's main screen, where a bottom radio group swaps a single fragment
 * container between live video, history, album and settings. The static currIndex records which
 * tab is showing, so a tap on the tab already shown only refreshes the button states. onResume
 * connects to the device through NativeAgent and onStop disconnects, with both steps skipped while
 * a call is flagged. On resume, a cached firmware version starts an HTTPS check that can open a
 * forced or an optional update dialog. Confirming an update requires the device's cached power
 * type to be "AC"; it then posts a fw_up message on the event bus and shows the update fragment.
 */
package com.selnevik.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.Cache;
import com.base.database.Account;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.OnDeleteUserMsgEvent;
import com.base.event.SendMessage;
import com.base.interfaces.OnDeleteUserCallBack;
import com.base.jninative.NativeAgent;
import com.base.mqttServer.PushMsgService;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AppManager;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.PermissionUtils;
import com.selnevik.SystemUtility;
import com.selnevik.controller.AlarmPushMsgEventController;
import com.selnevik.custom.view.PPCamRadioGroup;
import com.selnevik.db20.activity.FxService;
import com.selnevik.db20.activity.HomeWatcherReceiver;
import com.selnevik.db20.fragment.DB20AlbumFragment;
import com.selnevik.db20.fragment.DB20FirmwareUpdateFragment;
import com.selnevik.db20.fragment.DB20HistoryFragment;
import com.selnevik.db20.fragment.DB20LiveVideoFragment;
import com.selnevik.db20.fragment.DB20SettingFragment;
import com.selnevik.db20.fragment.DB20ShareSettingFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120plus.R;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20MainActivity extends FragmentActivity implements OnClickListener, OnDeleteUserCallBack{

    private static final Log LOG = Log.getLog();
	/**
	 * The four tab buttons and the radio group are static, so they hold the views of whichever
	 * instance last ran initView.
	 */
	private static RadioButton db20livevideoBtn;//DB20livevideoBtn
	private static RadioButton db20historyBtn;//DB20historyBtn
	private static RadioButton db20albumBtn;//DB20albumBtn
	private static RadioButton db20settingBtn;//DB20settingBtn
	/**
	 * Static reference to the last created instance, which onCreate also copies into
	 * SystemUtility.context.
	 */
	public static Context context;
	private FragmentManager ftm;
	private DB20LiveVideoFragment liveVide;
	/**
	 * Holds one of the four ID constants, or ID_DB20_SETTING+1 (4) after onNewIntent puts the live
	 * fragment into call mode. The value 4 matches no tab, so the next live-video tap does not
	 * return early. Because the field is static, it keeps its value across activity recreation.
	 */
	public static int currIndex;

	public static final int ID_DB20_LIVEVIDEO = 0;
	public static final int ID_DB20_HISTORY = 1;
	public static final int ID_DB20_ALBUM = 2;
	public static final int ID_DB20_SETTING = 3;
	private static PPCamRadioGroup db20mainRadioGroup;
	private RelativeLayout actionBackground;
	private RelativeLayout history_bg;
	private Dialog build2;
	private Dialog buildFw;
	public String gid;
	protected MainApplication mApp;

	private String deviceIDNotif;
	private String itemEvent;
	/**
	 * onResume sets this to true, and onStop checks it before calling mApp.isBackground.
	 */
	public boolean isShow = true;
	private KeyguardManager mKeyManager;
	/**
	 * Request code that onActivityResult uses to recognise the result of the lock-screen
	 * credential prompt.
	 */
	private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 0;

	private long db20TimeStamp;
	private long db20PhoneTime;
	/**
	 * While this is true, both upDateFw and ShowUpdateDevice return without showing a dialog.
	 */
	public static boolean isUpdating = false;
	/**
	 * Last usable firmware version. A cache lookup that is null, empty or "FAIL" leaves the
	 * previous value in place.
	 */
	private String Current;
	private String current_Fw;

	private final static String TAG = "finger_log";
	/**
	 * True from onResume to onStop. Event handlers and the firmware response check it, so nothing
	 * is shown while the activity is stopped.
	 */
	private boolean appStart = false;
	/**
	 * Static call flag. It is read from the launch intent, set to true when an alarm reports a
	 * doorbell call, and cleared in onDestroy. While it is true, connect, disconnect and update
	 * prompts are skipped.
	 */
	public static boolean isCall = false;
	/**
	 * Matches the clicked id against each tab button's id. An id that matches none of them is
	 * ignored.
	 */
	PPCamRadioGroup.OnClickListener checkChangelisten = new PPCamRadioGroup.OnClickListener() {
		@Override
		public void onClick(View v, int checkId) {

			if (db20livevideoBtn.getId() == checkId) {
				PPCamRadioButtonLiveVideo();
			}else if (db20historyBtn.getId() == checkId) {
				PPCamRadioButtonHistory();
			}else if (db20albumBtn.getId() == checkId) {
				PPCamRadioButtonAlbum();
			}else if (db20settingBtn.getId() == checkId) {
				PPCamRadioButtonSetting();
			}
		}
	};

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db20_activity_main);
		// Paired with unregister in onDestroy. The onEventMainThread methods below are the
		// subscribers.
		EventBusFactory.getInstance().register(this);
		registerHomeKeyReceiver(this);
		if (mApp == null)
			mApp = (MainApplication) getApplication();
		Intent intent = getIntent();
		context = this;
		SystemUtility.context = context;
        ftm = getSupportFragmentManager();
		mApp.isSendGCMNotifiaction = "1";
		deviceIDNotif = intent.getStringExtra("notificationGid");
		
		itemEvent = intent.getStringExtra("itemEvent");
		db20TimeStamp = intent.getLongExtra("timeStamp",0);
		isCall = intent.getBooleanExtra("isCall",false);
		db20PhoneTime = intent.getLongExtra("phoneTime",0);
		long timeStamp = System.currentTimeMillis()/1000;

		// A fresh launch creates the live fragment here. On recreation the fragment manager
		// restores the fragment instead, liveVide stays null, and currIndex keeps its static
		// value.
		if (savedInstanceState == null) {
            currIndex = ID_DB20_LIVEVIDEO;
			liveVide = new DB20LiveVideoFragment();
			String intentGid = intent.getStringExtra("gid");
			// Call mode and the intent's gid are handed to the fragment before the replace
			// transaction is committed.
			liveVide.setCallLive(isCall,intentGid);
			ftm.beginTransaction().replace(R.id.db20_frame, liveVide, "DB20LiveVideoFragmentTag").commit();
		}
		// gid defaults to the cached DB20 device id. A non-empty notificationGid overrides it
		// below, so an empty string keeps the cached id.
		gid = mApp.getCache().getDB20DeviceId();
		initView();
		
		AppManager.getAppManager().addActivity(this);
		// Clears the push service's shared dialog and button maps when this screen starts.
		// onDestroy clears them again.
		PushMsgService.DialogHashMap.clear();
		PushMsgService.ButtonHashMap.clear();

		
		if (deviceIDNotif != null) {
			if (deviceIDNotif.length() != 0) {
				gid = deviceIDNotif;
			}
		}
		// On API 23 and later this may open the overlay-permission dialog.
		checkPermission();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Unlike onCreate, this replaces gid with any non-null notificationGid, including an empty
		// one.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			deviceIDNotif = bundle.getString("notificationGid");
			if (deviceIDNotif != null) {
				gid = deviceIDNotif;
				intent.getStringExtra("itemEvent");
				db20TimeStamp = bundle.getLong("timeStamp");
				db20PhoneTime = bundle.getLong("phoneTime", 0);
				long timeStamp = System.currentTimeMillis() / 1000;
			}

		}
		// isCall here is the static flag as it already stands; it is not re-read from this intent.
		// An existing liveVide is restarted with startCallView, otherwise a new one is created.
		// Because commit runs asynchronously, setCallLive is called on the instance before it is
		// attached.
		if (isCall){
			currIndex = ID_DB20_SETTING+1;
			if (liveVide==null){
				liveVide = new DB20LiveVideoFragment();
			}else {
				liveVide.startCallView();
			}
			ftm.beginTransaction().replace(R.id.db20_frame, liveVide, "DB20LiveVideoFragmentTag").commit();
			liveVide.setCallLive(true,deviceIDNotif);

		}
	}

	private void initView() {

		// The chained assignment keeps the title bar in actionBackground for hideActionTitle and
		// showActionTitle.
		RelativeLayout actionTitle = actionBackground = (RelativeLayout) findViewById(R.id.db20_action_title_background);
		actionTitle.setBackgroundResource(R.color.db20_title_back);
		ftm = getSupportFragmentManager();
		db20livevideoBtn = ((RadioButton)findViewById(R.id.db20livevideo));
		db20historyBtn = ((RadioButton)findViewById(R.id.db20history));
		db20albumBtn = ((RadioButton)findViewById(R.id.db20album));
		db20settingBtn = ((RadioButton)findViewById(R.id.db20setting));

		db20mainRadioGroup = (PPCamRadioGroup) findViewById(R.id.db20mainRadioGroup);
		db20mainRadioGroup.setOnClickListener(checkChangelisten);
		db20mainRadioGroup.setVisibility(View.VISIBLE);

		// Stores "app" as the nickname when none is cached.
		if (getCache().getUserNickname() == null) {
			getCache().setUserNickname("app");
		}
		history_bg = (RelativeLayout) findViewById(R.id.bottom_history_bg);
	}
	/**
	 * These helpers use GONE, so the hidden region takes no layout space.
	 */
	public void hideBottomHistory() {
		history_bg.setVisibility(View.GONE);
	}
	public void showBottomHistory(String MMM) {
		history_bg.setVisibility(View.VISIBLE);
	}
	public void hideActionTitle() {
		actionBackground.setVisibility(View.GONE);
	}

	public void showActionTitle() {
		actionBackground.setVisibility(View.VISIBLE);
	}
	
	public void hideMainBottom() {
		db20mainRadioGroup.setVisibility(View.GONE);
	}

	public void showMainBotton() {
		db20mainRadioGroup.setVisibility(View.VISIBLE);
	}

	/**
	 * Delegates to the application's cache. mApp must already be set, which onCreate does first.
	 */
	public final Cache getCache() {
		return mApp.getCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
        isShow = true;
		appStart = true;
		SystemUtility.activity = this;
		
		// Connects unless isCall is set or both of the live fragment's static flags are true. For
		// example, with isCall false and only onHomeKeyDown true, onConnect(gid, 0) still runs.
		if ((!DB20LiveVideoFragment.onHomeKeyDown || !DB20LiveVideoFragment.isCallStatus) && !isCall) {
			NativeAgent.getInstance().onConnect(gid, 0);
		}

		// The lock-screen prompt appears only when touch is "1", mApp.isImportance is set and the
		// keyguard is secure.
		if (mApp.getCache().getTouch() != null) {
			if (mApp.getCache().getTouch().equals("1")) {
				if (mApp.isImportance) {
					mKeyManager = ((KeyguardManager) this.getSystemService("keyguard"));
					boolean keyguardSecure = mKeyManager.isKeyguardSecure();
					if (keyguardSecure) {
						showAuthenticationScreen();
					}
				}
			}
		}

		// The cache key is the device id followed by "fw_version".
		current_Fw = mApp.getMemoryCache().get(gid + "fw_version");
		if (current_Fw != null && !current_Fw.equalsIgnoreCase("FAIL") && current_Fw.length() != 0){
			Current = current_Fw;
		}

		// A version longer than one character, for a device with a known account, triggers the
		// update check.
		if (Current != null && Current.length() > 1) {
			if (mApp.AccountManager.getAccount(gid) != null) {
				getLatestfw(Current);
			}
		}
	}

	@SuppressLint("NewApi")
	private void showAuthenticationScreen() {
		// Returns null when no secure lock is set, which the null check handles.
		Intent intent = mKeyManager.createConfirmDeviceCredentialIntent(getString(R.string.app_name),
				getString(R.string.app_name));
		if (intent != null) {
			startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
			// Cancelling the credential prompt logs out, clears the saved password and opens the
			// login screen.
			if (resultCode == RESULT_OK) {
				// Clearing isImportance stops the next onResume from asking again.
				mApp.isImportance = false;

			} else if (resultCode == RESULT_CANCELED) {
				mApp.isImportance = false;
				mApp.sendLogout();
				mApp.getCache().setPassword("");
				Intent it = new Intent(this,LoginActivity.class);
				startActivity(it);
			}
		}
	}

	/**
	 * The button states are set before the early return, so a repeated tap still shows the right
	 * selection.
	 */
	public void PPCamRadioButtonLiveVideo() {
		db20livevideoBtn.setChecked(true);
		db20historyBtn.setChecked(false);
		db20albumBtn.setChecked(false);
		db20settingBtn.setChecked(false);


		if (currIndex == ID_DB20_LIVEVIDEO) {
			return;
		}
		// Reuses the tagged fragment and replaces the container only when that fragment is not
		// visible, so its state is kept.
		DB20LiveVideoFragment liveVideoFragment = (DB20LiveVideoFragment) ftm.findFragmentByTag("DB20LiveVideoFragmentTag");
		if (liveVideoFragment==null){
			liveVideoFragment = new DB20LiveVideoFragment();
			ftm.beginTransaction().replace(R.id.db20_frame, liveVideoFragment, "DB20LiveVideoFragmentTag").commit();

		}else if (!liveVideoFragment.isVisible()){
			ftm.beginTransaction().replace(R.id.db20_frame, liveVideoFragment, "DB20LiveVideoFragmentTag").commit();

		}
		// coming back from a doorbell call
		if (currIndex == ID_DB20_SETTING+1){
			// The gid comes from the original launch intent, because onNewIntent never calls
			// setIntent.
			String intentGid = getIntent().getStringExtra("gid");
			liveVideoFragment.setCallLive(true,intentGid);
		}

		currIndex = ID_DB20_LIVEVIDEO;
	}

	private void PPCamRadioButtonHistory() {
		db20livevideoBtn.setChecked(false);
		db20historyBtn.setChecked(true);
		db20albumBtn.setChecked(false);
		db20settingBtn.setChecked(false);

		if (currIndex == ID_DB20_HISTORY) {
			return;
		}
		// Same lookup, reuse and replace pattern as the live tab, under its own tag.
		DB20HistoryFragment historyFragment = (DB20HistoryFragment) ftm.findFragmentByTag("DB20HistoryFragmentTag");
		if (historyFragment==null){
			historyFragment= new DB20HistoryFragment();
			ftm.beginTransaction().replace(R.id.db20_frame, historyFragment, "DB20HistoryFragmentTag").commit();

		}else if (!historyFragment.isVisible()){
			ftm.beginTransaction().replace(R.id.db20_frame, historyFragment, "DB20HistoryFragmentTag").commit();

		}

		currIndex = ID_DB20_HISTORY;
	}

	private void PPCamRadioButtonAlbum() {
		db20livevideoBtn.setChecked(false);
		db20historyBtn.setChecked(false);
		db20albumBtn.setChecked(true);
		db20settingBtn.setChecked(false);
		if (currIndex == ID_DB20_ALBUM) {
			return;
		}
		// Looks up the album tab's tag. Album fragments added through startFragment use another
		// tag, so they are not found here.
		DB20AlbumFragment albumFragment = (DB20AlbumFragment) ftm.findFragmentByTag("DB20AlbumFragmentTag");
		if (albumFragment==null){
			albumFragment= new DB20AlbumFragment();
			ftm.beginTransaction().replace(R.id.db20_frame, albumFragment, "DB20AlbumFragmentTag").commit();

		}else if (!albumFragment.isVisible()){
			ftm.beginTransaction().replace(R.id.db20_frame, albumFragment, "DB20AlbumFragmentTag").commit();

		}
		currIndex = ID_DB20_ALBUM;
	}

	private void PPCamRadioButtonSetting() {
		db20livevideoBtn.setChecked(false);
		db20historyBtn.setChecked(false);
		db20albumBtn.setChecked(false);
		db20settingBtn.setChecked(true);
		if (currIndex == ID_DB20_SETTING) {
			return;
		}
		// With no account, the settings button stays checked but currIndex and the container stay
		// unchanged.
		Account account = mApp.getAccount();
		if (account == null) {
			return;
		}
		// shared users get the restricted settings page
		if (account.getAuth() == 2) {
			// Both settings fragments share one tag, so only one of them occupies that slot at a
			// time.
			DB20ShareSettingFragment shareSettingFragment = (DB20ShareSettingFragment) ftm.findFragmentByTag("DB20SettingFragmentTag");
			if (shareSettingFragment==null){
				shareSettingFragment= new DB20ShareSettingFragment();
				ftm.beginTransaction().replace(R.id.db20_frame, shareSettingFragment, "DB20SettingFragmentTag").commit();

			}else if (!shareSettingFragment.isVisible()){
				ftm.beginTransaction().replace(R.id.db20_frame, shareSettingFragment, "DB20SettingFragmentTag").commit();

			}
		} else {
			DB20SettingFragment settingFragment = (DB20SettingFragment) ftm.findFragmentByTag("DB20SettingFragmentTag");
			if (settingFragment==null){
				settingFragment= new DB20SettingFragment();
				ftm.beginTransaction().replace(R.id.db20_frame, settingFragment, "DB20SettingFragmentTag").commit();

			}else if (!settingFragment.isVisible()){
				ftm.beginTransaction().replace(R.id.db20_frame, settingFragment, "DB20SettingFragmentTag").commit();

			}
		}
		currIndex = ID_DB20_SETTING;
	}


	/**
	 * args[0] selects the tab. Empty or null args do nothing, and an index outside 0 to 3 is
	 * ignored.
	 */
	public void startFragment(int... args) {
		if (args==null||args.length==0){
			return;
		}
        int tabIndex=args[0];
		if (tabIndex == ID_DB20_LIVEVIDEO) {
			PPCamRadioButtonLiveVideo();
		} else if (tabIndex == ID_DB20_HISTORY) {
			PPCamRadioButtonHistory();
		} else if (tabIndex == ID_DB20_ALBUM) {

			DB20AlbumFragment albumFragment = (DB20AlbumFragment) ftm.findFragmentByTag("DB20AlbumFragmentTag");
			if (args.length>1){
				// A second argument of 0 or 1 always gives a fresh album fragment with that value
				// in its arguments. For example, startFragment(2, 1) removes any tagged album
				// fragment and adds a new one. startFragment(2, 5) or startFragment(2) reuses the
				// existing one.
				if (args[1] == 0||args[1] == 1){
					if (albumFragment!=null){
						FragmentTransaction beginTransaction = ftm.beginTransaction();
						beginTransaction.remove(albumFragment);
						beginTransaction.commit();
					}
					albumFragment= new DB20AlbumFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("",args[1]);
					albumFragment.setArguments(bundle);
					// Album fragments opened from here use a different tag than the album tab.
					ftm.beginTransaction().replace(R.id.db20_frame, albumFragment, "RecordFragmentTag").commit();
				}else{
					if (albumFragment==null){
						albumFragment= new DB20AlbumFragment();
						ftm.beginTransaction().replace(R.id.db20_frame, albumFragment, "RecordFragmentTag").commit();

					}else if (!albumFragment.isVisible()){
						ftm.beginTransaction().replace(R.id.db20_frame, albumFragment, "RecordFragmentTag").commit();

					}
				}
			}else {
				if (albumFragment==null){
					albumFragment= new DB20AlbumFragment();
					ftm.beginTransaction().replace(R.id.db20_frame, albumFragment, "RecordFragmentTag").commit();

				}else if (!albumFragment.isVisible()){
					ftm.beginTransaction().replace(R.id.db20_frame, albumFragment, "RecordFragmentTag").commit();

				}
			}



			// Set so that a later album-tab tap returns early.
			currIndex = ID_DB20_ALBUM;
		} else if (tabIndex == ID_DB20_SETTING) {
			PPCamRadioButtonSetting();
		}
	}

	/**
	 * Only one listener is held; each call to the setter replaces the previous one.
	 */
	private OnFragmentBackListener mOnFragmentBackListener;

	public void setOnFragmentBackListener(OnFragmentBackListener listener) {
		mOnFragmentBackListener = listener;
	}

	@Override
	public void onBackPressed() {
		if (mOnFragmentBackListener != null) {
			// A listener that returns true consumes the back press. Otherwise the task is moved to
			// the back, and the activity is not finished.
			boolean back = mOnFragmentBackListener.onBack();
			if (back)
				return;
		}
		moveTaskToBack(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Mirrors the connect condition in onResume.
		if ((!DB20LiveVideoFragment.isCallStatus || !DB20LiveVideoFragment.onHomeKeyDown) && !isCall) {
			NativeAgent.getInstance().onDisConnect();
		}
		// Closes the shared uploading dialog so it does not outlive the visible screen.
		SelnevikDialog.showUploading.close();
		if (mApp.getCache().getTouch() != null) {
			if (mApp.getCache().getTouch().equals("1")) {
				if (isShow) {
					// Runs only when touch is "1" and isShow is true.
					mApp.isBackground(mApp);
				}
			}
		}
		appStart = false;
		// Closes any dialog the push service has open.
		PushMsgService.closePushBuild();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the static call flag, undoes every registration made in onCreate and stops
		// FxService.
		isCall = false;
		AppManager.getAppManager().removeActivity(this);
		EventBusFactory.getInstance().unregister(this);
		unregisterHomeKeyReceiver(this);
		PushMsgService.DialogHashMap.clear();
		PushMsgService.ButtonHashMap.clear();
		Intent intent = new Intent(DB20MainActivity.this, FxService.class);
		stopService(intent);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Events that arrive while stopped are dropped. isCall is set before finish so that the onStop
	 * that follows skips the NativeAgent disconnect.
	 */
	public void onEventMainThread(OnAlarmPushMsgEvent event) {
		if (appStart) {
			AlarmPushMsgEventController.AlarmType alarmType = new AlarmPushMsgEventController(DB20MainActivity.this, event, mApp)
					.dealAlarmPushMsgEvent();
			if (alarmType == AlarmPushMsgEventController.AlarmType.ALARM_DB20_CALL_DOOR_BELL) {
				isCall = true;
				finish();
			}
		}

	}
	public void onEventMainThread(OnDeleteUserMsgEvent event) {
		if (appStart){
			// Passes this activity as the callback, so confirming leads to onDeleteUserOkCallBack.
			PushMsgService.showDeleteUserBuild(DB20MainActivity.this, this);
		}
	}

	/**
	 * Builds the URL from gid and the current version and sends an HTTPS GET with the socket
	 * factory from SystemUtility. The handler runs after the request completes, so appStart is
	 * checked again inside it.
	 */
	public void getLatestfw(final String currentViersion) {
		String url = SystemUtility.getNewfwInfo(gid, currentViersion);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the body with the platform default charset.
				String response = new String(responseBody);
				 try {
					String webMcuFW = new JSONObject(response).getString("mcuFW");
					String webSummary = "summary";
					String mWeb_forceUpdate = "forceUpdate";
					String mWeb_url = "url";

					String webfwVer = null;
					String forceUpdate = null;
					String latest_url = null;
					// The "mcuFW" field holds a string that is itself JSON, so it is parsed a
					// second time. Its keys are scanned for fwVer, forceUpdate and url.
					JSONObject jsonObject = new JSONObject(webMcuFW);

					@SuppressWarnings("unchecked")
					Iterator<String> iterator = jsonObject.keys();
					while (iterator.hasNext()) {
						String key = iterator.next().toString();
						if (key.equals("fwVer")) {
							webfwVer = jsonObject.getString(key);
						} else if (key.equals(webSummary)) {
							jsonObject.getString(key);
						} else if (key.equals(mWeb_forceUpdate)) {
							forceUpdate = jsonObject.getString(key);
						} else if (key.equals(mWeb_url)) {
							latest_url = jsonObject.getString(key);
						}
					}
					String current_Fw = currentViersion;
					// If any of these fields is missing, or the activity has stopped, nothing is
					// shown.
					if (webfwVer == null || !appStart || latest_url == null || current_Fw == null || forceUpdate == null) {
						return;
					}
					if (current_Fw != null) {
						// A result of -1 or less leads to a prompt; 0 or more ends here.
						// forceUpdate "1" gives the forced dialog, and any other value gives the
						// optional one.
						if (SystemUtility.compareVersion(current_Fw, webfwVer) <= -1) {
							if (isCall){
								return;
							}
							if (forceUpdate.equals("1")) {
								upDateFw(webfwVer, latest_url);
							} else {
								// optional updates are offered only once per device
								if (!mApp.mAuthDeviceUpdateList.contains(gid)) {
									mApp.mAuthDeviceUpdateList.add(gid);
									ShowUpdateDevice(webfwVer, latest_url);
								}
							}
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					String response = new String(responseBody);
				}
			}
		});
	}

	/**
	 * Forced-update dialog. Cancelling it finishes the activity, so the user cannot stay on this
	 * screen without updating.
	 */
	private void upDateFw(String version, final String latest_url) {
		if (isUpdating) {
			return;
		}
		// Dismisses any earlier update dialog, so buildFw refers to at most one showing dialog.
		if (buildFw != null) {
			buildFw.dismiss();
		}
		final Dialog builder = new Dialog(this, R.style.dialog);
		buildFw = builder;
		builder.show();
		Window window = builder.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_formatsd_dialog);
		builder.setCanceledOnTouchOutside(false);

		Button btn_cancel = (Button) builder.findViewById(R.id.custom_dialog_cancel_1);
		Button btn_ok = (Button) builder.findViewById(R.id.custom_dialog_ok_1);

		TextView textView_content = (TextView) builder.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) builder.findViewById(R.id.dialog_tv);

		btn_ok.setText(R.string.selnevik_device_update_now);
		btn_cancel.setText(com.module.view.R.string.selnevik_cancle);
		textView_content.setText(R.string.Reminder);
		dialog_tv.setText(R.string.selnevik_device_update_force);
		
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
				finish();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A missing power type, or any value other than "AC", opens the power reminder
				// instead of updating.
				String powerType = mApp.getMemoryCache().get(gid + "power_type");
				if (powerType == null ||!powerType.equals("AC")) {
					connectedPword(latest_url);
					return;
				}

				FragmentTransaction beginTransaction = ftm.beginTransaction();
				sendSetFirmwareUpdate_H(latest_url);
				beginTransaction.replace(R.id.db20_frame, new DB20FirmwareUpdateFragment());
				beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				// Adding to the back stack means a back press leaves the update fragment for the
				// previous tab.
				beginTransaction.addToBackStack(null);
				beginTransaction.commit();
				builder.dismiss();
			}
		});
		
	}
	
	/**
	 * Optional-update dialog. Cancel only dismisses it, so the user stays on the screen.
	 */
	private void ShowUpdateDevice(String version,final String latest_url) {
		if (isUpdating) {
			return;
		}
		if (buildFw != null) {
			buildFw.dismiss();
		}
		final Dialog builder = new Dialog(this, R.style.dialog);
		buildFw = builder;
		builder.show();
		Window window = builder.getWindow();
		builder.setCanceledOnTouchOutside(false);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_formatsd_dialog);

		Button btn_cancel = (Button) builder.findViewById(R.id.custom_dialog_cancel_1);
		Button btn_ok = (Button) builder.findViewById(R.id.custom_dialog_ok_1);


		TextView dialog_tv = (TextView) builder.findViewById(R.id.dialog_tv);

		dialog_tv.setText(R.string.selnevik_device_update_toast);
		btn_ok.setText(R.string.selnevik_device_update_now);
		btn_cancel.setText(R.string.selnevik_device_update_later);

		btn_ok.setBackgroundResource(com.module.base.R.drawable.db20_button_blue_selector);
		btn_ok.setTextColor(getResources().getColor(com.module.base.R.color.white));
		btn_cancel.setBackgroundResource(com.selnevik.w120plus.R.drawable.db20_button_gray_selector);
		btn_cancel.setTextColor(this.getResources().getColor(com.selnevik.w120plus.R.color.db20_gray));
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		btn_ok.setBackgroundResource(com.module.base.R.drawable.db20_button_blue_selector);
		btn_ok.setTextColor(getResources().getColor(com.module.base.R.color.white));
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String powerType = mApp.getMemoryCache().get(gid + "power_type");

				if (powerType == null ||!powerType.equals("AC")) {
					connectedPword(latest_url);
					return;
				}

				FragmentTransaction beginTransaction = ftm.beginTransaction();
				sendSetFirmwareUpdate_H(latest_url);
				beginTransaction.replace(R.id.db20_frame, new DB20FirmwareUpdateFragment());
				beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				beginTransaction.addToBackStack(null);
				beginTransaction.commit();
				builder.dismiss();
			}
		});
		
	}

	/**
	 * Returns when gid is null. Otherwise it sends fw_up with the firmware URL, using the client
	 * id of the device's account as the sender.
	 */
	public void sendSetFirmwareUpdate_H(String latest_url) {
		if (gid == null) {
			return;
		}
		String from = mApp.AccountManager.getAccount(gid).getClientId();
		Bundle payload = new Bundle();
		payload.putString("action", "fw_up");
		payload.putString("fw_url", latest_url);
		String message_H = BcpMessage.buildActionMessage_H(from, gid, payload);

		LOG.i("--message+" + message_H.toString());
		doSendChat(gid, message_H);
	}

	/**
	 * Posts on the event bus with a delay value of 100 instead of sending directly. A null id or
	 * message sends nothing.
	 */
	protected void doSendChat(String clientId, String message) {
		if (clientId == null || message == null) {
			return;
		}
		SendMessage sendMessage = new SendMessage(clientId, message);
		EventBusFactory.getInstance().postDelayed(sendMessage, 100);
	}

	/**
	 * Power reminder. Confirming while the power type is still not "AC" calls this method again,
	 * which dismisses the current dialog through buildFw and shows a new one until the power reads
	 * "AC".
	 */
	private void connectedPword(final String latest_url) {

		if (buildFw != null) {
			buildFw.dismiss();
		}
		final Dialog builder = new Dialog(this, R.style.dialog);
		buildFw = builder;
		builder.show();
		Window window = builder.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_formatsd_dialog);
		builder.setCanceledOnTouchOutside(false);

		Button btn_cancel = (Button) builder.findViewById(R.id.custom_dialog_cancel_1);
		Button btn_ok = (Button) builder.findViewById(R.id.custom_dialog_ok_1);

		TextView textView_content = (TextView) builder.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) builder.findViewById(R.id.dialog_tv);
		btn_ok.setText(getString(R.string.selnevik_connected));
		btn_ok.setBackgroundDrawable(getResources()
				.getDrawable(com.module.cloud.R.drawable.pt180_btn_share_yellow_selector));
		btn_ok.setTextColor(getResources().getColor(R.color.K1_wifiselection_eye));
		btn_cancel.setText(getString(com.module.view.R.string.selnevik_cancle));
		btn_cancel.setBackgroundDrawable(getResources()
				.getDrawable(com.module.cloud.R.drawable.pt180_btn_share_white_selector));
		btn_cancel.setTextColor(getResources().getColor(R.color.toggle_offColor));
		textView_content.setText(getString(R.string.Reminder));
		dialog_tv.setText(getString(R.string.selnevik_main_update_power));
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String powerType = mApp.getMemoryCache().get(gid + "power_type");
				if (powerType == null || !powerType.equals("AC")) {
					connectedPword(latest_url);
					return;
				}

				FragmentTransaction beginTransaction = ftm.beginTransaction();
				sendSetFirmwareUpdate_H(latest_url);
				beginTransaction.replace(R.id.db20_frame, new DB20FirmwareUpdateFragment());
				beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				beginTransaction.addToBackStack(null);
				beginTransaction.commit();
				builder.dismiss();
			}
		});
	}

	/**
	 * Below API 23 there is no runtime overlay check.
	 */
	public void checkPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				permissionDialog();
			}
		}
	}

	private void permissionDialog() {
		final Dialog builder = new Dialog(this, R.style.dialog);
		builder.show();
		Window window = builder.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_dialog_custom);
		RelativeLayout dialogBackground = (RelativeLayout) builder.findViewById(com.module.view.R.id.dialog_background);

		TextView remindText = builder.findViewById(R.id.remind_text);
		remindText.setText(R.string.selnevik_open_permission);

		TextView content_text = builder.findViewById(R.id.content_text);
		content_text.setVisibility(View.GONE);

		Button cancel = builder.findViewById(R.id.custom_dialog_cancel);
		Button ok = builder.findViewById(R.id.custom_dialog_ok);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system overlay-permission settings for this package.
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, PermissionUtils.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
				builder.dismiss();
			}
		});
	}

	/**
	 * Static receiver for ACTION_CLOSE_SYSTEM_DIALOGS, which the system broadcasts when the home
	 * or recents key closes dialogs. The instance flag mReceiveTag stops a second register or
	 * unregister.
	 */
	private static HomeWatcherReceiver mHomeKeyReceiver = null;

	private boolean mReceiveTag = false;
	private void registerHomeKeyReceiver(Context context) {
		if (mReceiveTag == false) {
			mReceiveTag = true;
			Log.e("db20MainActivity", "registerHomeKeyReceiver");

			mHomeKeyReceiver = new HomeWatcherReceiver();
			final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(mHomeKeyReceiver, homeFilter);
		}

	}

	private void unregisterHomeKeyReceiver(Context context) {
		if (mReceiveTag == true) {
			mReceiveTag = false;
			Log.i("db20MainActivity", "unregisterHomeKeyReceiver");
			if (null != mHomeKeyReceiver) {
				unregisterReceiver(mHomeKeyReceiver);
				mHomeKeyReceiver = null;
			}
		}
	}

	@Override
	public void onDeleteUserOkCallBack() {
		finish();
		Intent it = new Intent(this,LoginActivity.class);
		startActivity(it);
	}
}
