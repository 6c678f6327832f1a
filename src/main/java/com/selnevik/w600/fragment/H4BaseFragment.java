/*
 * Turns screen actions into command messages for the device whose gid the app cache holds, and
 * parses light-bridge replies into shared beans. Nearly every send method takes one path. It reads
 * the gid and stops if it is null, then takes the stored nickname or fallbackNick(), and the
 * matching account's client id or "android". It puts an "action" plus parameters in a Bundle, has
 * BcpMessage build the message under a category ("settings", "zwave" or "hue"), and passes it to
 * doSendChat. A few methods make HTTPS calls through AsyncHttpClient instead. onCreate must run
 * first: it sets mApp, main and acMger, which the other methods read, and it prepares the sound
 * that onDestroy releases.
 */
package com.selnevik.w600.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.base.data.Cache;
import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.event.GetDeviceList;
import com.base.event.ViewUpdateShareDevice;
import com.base.jninative.MemoryCache;
import com.base.mqttServer.PushMsgService;
import com.base.utils.EventBusFactory;
import com.base.utils.StartLogin;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.module.base.R;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.activity.W600MainActivity;
import com.selnevik.utils.Log;
import com.selnevik.w600.bean.HueBean;
import com.selnevik.w600.bean.HueLightBean;
import com.selnevik.w600.bean.HueSceneBean;
import com.selnevik.w600.bean.HueWhereBean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that initSettingTitle can register this fragment as the
 * listener of the activity's back button.
 */
public class H4BaseFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Player for the raw camera sound. It is null until initSnapSound prepares it, stays null if
	 * preparing fails, and becomes null again after releaseMedia.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * The host activity, or MainActivity.context when getActivity() is null during onCreate.
	 */
	public Context mContext;
	/**
	 * Captured once in onCreate. cachedValue reads values from it under gid-prefixed keys.
	 */
	public MemoryCache mMemoryCache;
	/**
	 * Replaced by the AccountManager's list on every onResume, so the initial empty list only
	 * lasts until the first resume.
	 */
	public ArrayList<Account> accountsList = new ArrayList<Account>();
	/**
	 * The host activity cast to W600MainActivity. The title and navigation helpers delegate to it,
	 * so they need onCreate to have run.
	 */
	private W600MainActivity main;
	/**
	 * The stored nickname, or fallbackNick() when the stored one is null or empty at onCreate
	 * time.
	 */
	private String userNickname;
	public String useremail;
	protected boolean isBound;
	protected MainApplication mApp;
	/**
	 * Set in onCreate from the static MainApplication.AccountManager. The senders look up the
	 * gid's account through either reference, and both point to the same manager.
	 */
	public AccountManager acMger;
	private static final Log LOG = Log.getLog();
	static boolean isLogin = true;
	/**
	 * StartLogin singleton taken in onCreate. onStartLogin hands accounts to it.
	 */
	private StartLogin startLogin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mApp == null) {
			// The application object is cast to MainApplication, so the host activity must run
			// inside that application class.
			mApp = (MainApplication) getActivity().getApplication();
		}
		mContext = getActivity();
		// The static fallback covers a null getActivity(). The next line casts whichever context
		// results to W600MainActivity, so any other activity type throws ClassCastException.
		if(mContext==null)
			mContext=MainActivity.context;
		main = (W600MainActivity) mContext;
		mMemoryCache = mApp.getMemoryCache();
		// The nickname is read through getCache() and the email through mApp.getCache().
		// getCache() simply returns mApp.getCache(), so both read from the application's cache.
		userNickname = getCache().getUserNickname();
		useremail = mApp.getCache().getUsername();
		if (userNickname == null || userNickname.length() == 0) {
			userNickname = fallbackNick();
		}
		acMger = MainApplication.AccountManager;
		startLogin = StartLogin.getInstance();
		// Runs last, after mApp and mContext are set. It returns early when there is no activity
		// and leaves mediaPlayer null, in which case Capture plays nothing.
		initSnapSound();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	

	/**
	 * Reads through mApp on each call, while the mMemoryCache field keeps the value captured in
	 * onCreate.
	 */
	public final MemoryCache getMemoryCache() {
		return mApp.getMemoryCache();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is re-read on every resume, not kept from creation, so callers see the
		// manager's current list after each return to the foreground.
		accountsList = MainApplication.AccountManager.getAccountList();
	}
	
	public final Cache getCache() {
		return mApp.getCache();
	}

	/**
	 * An account with no model is ignored, and model "B20" is never passed on. Every other model
	 * starts a login through the shared StartLogin instance.
	 */
	public void onStartLogin(Account Account) {
		String model = Account.getModel();
		if(model==null)return;
		if(!model.equals("B20")) {
			startLogin.onStartLogin(Account);
		}
    }
	
	/**
	 * These helpers delegate to the activity stored in main. Calling them before onCreate throws
	 * NullPointerException because main is still null.
	 */
	public void hideActionTitle() {
		main.hideActionTitle();
	}

	public void showActionTitle() {
		main.showActionTitle();
	}

	/**
	 * Navigation is also left to the host activity, which decides how the fragments are swapped.
	 */
	public void startDevicesListFragment() {
		main.startDevicesListFragment();
	}
	
	public void startH4AuthFragment() {
		main.startH4AuthFragment();
	}

	/**
	 * Title bar of a settings page added here: the back arrow (clicks go to this fragment), the
	 * title and no right button.
	 */
	protected void initSettingTitle(int title) {
		// These views belong to the activity's shared title bar, not to this fragment's layout, so
		// they are found through getActivity(). A missing view makes the calls below throw
		// NullPointerException.
		ImageButton actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		getActivity().findViewById(com.module.cloud.R.id.action_right_right_image).setVisibility(View.GONE);
		TextView titleView = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		titleView.setVisibility(View.VISIBLE);
		titleView.setTextColor(getResources().getColor(com.module.base.R.color.white));
		titleView.setText(title);
		actionBack.setImageResource(com.selnevik.w120plus.R.drawable.w020_h_back);
		actionBack.setColorFilter(getResources().getColor(com.module.base.R.color.white));
		actionBack.setOnClickListener(this);
	}

	/** The hub's last answer for the key, as PushMsgService keeps it, or the fallback. */
	protected String cachedValue(String key, String fallback) {
		// The lookup key is the gid followed directly by the key, with no separator. For example,
		// gid "G1" and key "Lang" read the entry "G1Lang". Both null and empty values return the
		// fallback.
		String value = mMemoryCache.get(getCache().getW600Gid() + key);
		return value == null || value.length() == 0 ? fallback : value;
	}
	
	protected void doSendChat(String gid, String msg) {
		// A null gid or message is dropped silently, with no error reported to the caller, so
		// PushMsgService is never handed a missing target or body.
		if (gid == null || msg == null) {
			return;
		}
		PushMsgService.SendMessage(gid, msg);
	}
	
	public void hideSoftKeyboard() { 
		 // If no view has focus, or the focused view has no window token, the keyboard is left as
		 // it is.
		 InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
         if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) { 
        	 inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
         }
    }
	
	/**
	 * The nick used when no nickname is stored: the username up to "@", or "app" when the
	 * username is missing or has no "@". onCreate uses it for userNickname too.
	 */
	protected String fallbackNick() {
		// indexOf finds the first "@", so "a@b@c" gives "a". A username that starts with "@" gives
		// an empty nick, not "app".
		String username = mApp.getCache().getUsername();
		return username != null && username.contains("@")
				? username.substring(0, username.indexOf("@")) : "app";
	}

	/**
	 * Sends action device_do_fwupdate with fwUri under url. Each later sender repeats this body's
	 * shape and differs only in its action, parameters, category or builder.
	 */
	public void sendUpdate(String fwUri)
	{
		String gid = getCache().getW600Gid();
		
		// A null gid ends the call before any account lookup, so nothing is sent and the caller
		// gets no signal.
		if (gid == null) {
			return;
		}
		// This fallback takes the username up to "@", or "app" when the username has no "@".
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		// The client id defaults to "android" when no stored account matches the gid. A matching
		// account's id replaces it, even when that id is null.
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		
		// Despite its name, json is an Android Bundle of string entries. BcpMessage builds the
		// outgoing message from it together with nick, cid, gid and the category.
		Bundle json = new Bundle();
		json.putString("action", "device_do_fwupdate");
		json.putString("url", fwUri);
		
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",
				json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Sends get_host_siren_parms with no parameters. The method returns nothing, so any answer has
	 * to be handled elsewhere.
	 */
	public void sendGetHostSiren() {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_host_siren_parms");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",
				json);
		doSendChat(gid, msg);
	}
	
	/**
	 * The three strings go out unchanged under HostSirenVolumn, HostSirenTime and
	 * HostSirenIndicate. No range or format check is made here.
	 */
	public void sendSetHostSiren(String volume, String time, String indicator) {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "set_host_siren_parms");
		json.putString("HostSirenVolumn", volume);
		json.putString("HostSirenTime", time);
		json.putString("HostSirenIndicate", indicator);
		
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",
				json);
		// The full built message is logged at error level before it is sent.
		LOG.e("-------------sendSetHostSiren------------"+msg);
		doSendChat(gid, msg);
	}
	
	/**
	 * The nick falls back to fallbackNick(), e.g. "user@host" gives "user".
	 */
	public void sendGetkeyboardSoundEn() {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();
		Bundle json = new Bundle();
		json.putString("action", "get_keyboard_sound_en");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",
				json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Same nick and client-id rules as sendGetkeyboardSoundEn.
	 */
	public void sendSetkeyboardSoundEn(String enabled) {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();
		Bundle json = new Bundle();
		json.putString("action", "set_keyboard_sound_en");
		json.putString("sound_en", enabled);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",
				json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Queries the jamming-detect flag. sendSetJamming writes it back under JammingDetectEn.
	 */
	public void sendGetJamming(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_jamming_detect_en");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	/**
	 * Requests password accounts under the "zwave" category.
	 */
	public void sendGetUserAccountInfo(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();

		Bundle json = new Bundle();
		json.putString("action", "get_user_account_info");
		// sendGetAllRFID sends the same get_user_account_info action with RFID_ACCOUNT. Only
		// account_type tells the two requests apart.
		json.putString("account_type", "PASSWD_ACCOUNT");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * enabled is sent as text, exactly as given; nothing here parses or checks it.
	 */
	public void sendSetJamming(String enabled){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "set_jamming_detect_en");
		json.putString("JammingDetectEn", enabled);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Queries the GPRS enable flag. The built message is logged before it is sent.
	 */
	public void sendGetGPRS(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_gprs_en");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		LOG.e("-------------sendGetGPRS------------"+msg);
		doSendChat(gid, msg);
	}
	
	/**
	 * Sets GPRSEnable to the given text in the settings category.
	 */
	public void sendSetGPRS(String enabled){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "set_gprs_en");
		json.putString("GPRSEnable", enabled);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	/**
	 * Sends get_sim_card_info with no parameters.
	 */
	public void sendGetIMEI(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_sim_card_info");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Sends get_system_test in the settings category with no parameters.
	 */
	public void sendGetGSMSignal(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_system_test");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * APN query. The built message is logged before it is sent.
	 */
	public void sendGetApn(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_apninfo");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		LOG.e("-------------sendGetGPRS------------"+msg);
		doSendChat(gid, msg);
	}
	
	/**
	 * All three APN values, including the password, go out as plain strings in the message under
	 * the keys below.
	 */
	public void sendSetApn(String gsmApn,String gsmApnName,String gsmApnPswd){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "set_apninfo");
		json.putString("GsmApn", gsmApn);
		json.putString("GsmApnUseranme", gsmApnName);
		json.putString("GsmApnPasswd", gsmApnPswd);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Queries the tamper-detect flag. sendSetTamper writes it under TamperDetectEn.
	 */
	public void sendGetTamper(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_tamper_detect_en");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	public void sendSetTamper(String enabled){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "set_tamper_detect_en");
		json.putString("TamperDetectEn", enabled);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Targets one device by DevId in the zwave category. It carries rfType eseRF, as sendAddDevice
	 * and sendExitLearnDevice do. The message is logged before it is sent.
	 */
	public void sendDeleteDevice(String id){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "del_device");
		json.putString("rfType","eseRF");
		json.putString("DevId",id);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		LOG.e("-------------sendDeleteDevice------------"+msg);
		doSendChat(gid, msg);
	}
	
	public void sendDeleteRFIDCard(JSONArray array){
		String gid = getCache().getW600Gid();

		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "delete_rfid_cards");
		
		// buildActionMessagek1 (lowercase k) takes the Bundle before the category and puts the
		// array under the given key, here RFIDCardsList. Its argument order differs from
		// buildActionMessageK1.
		String msg = BcpMessage.buildActionMessagek1(nick, cid, gid,json,"zwave","RFIDCardsList",array);
		doSendChat(gid, msg);
	}

	/**
	 * Uses the same builder and RFIDCardsList key as sendDeleteRFIDCard. Only the action,
	 * modify_rfid_cards, differs.
	 */
	public void sendSetRFIDCardName(JSONArray array){
		String gid = getCache().getW600Gid();

		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "modify_rfid_cards");
		
		String msg = BcpMessage.buildActionMessagek1(nick, cid, gid,json,"zwave","RFIDCardsList",array);
		doSendChat(gid, msg);
	}
	
	/**
	 * Builds exactly the same get_gsm_phone_numbers request as sendGetGSMPhoneNumber.
	 */
	public void sendGetPhoneNum() {
		String gid = getCache().getW600Gid();

		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_gsm_phone_numbers");
		
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	public void sendSetPhoneNum(JSONArray array){
		String gid = getCache().getW600Gid();

		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "set_gsm_phone_numbers");
		// This overload of buildActionMessagePhone takes no key name. sendSetUpdateNumberList
		// sends the same action through buildActionMessagek1 under GsmPhoneNumberList.
		String msg = BcpMessage.buildActionMessagePhone(nick, cid, gid,"settings",json,array);
		doSendChat(gid, msg);
	}
	
	/**
	 * The action name is passed in by the caller, and the array goes under "PasswdUserList".
	 */
	public void addPasswdAccount(JSONArray array,String event){
		String gid = getCache().getW600Gid();

		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();

		Bundle json = new Bundle();
		json.putString("action", event);
		// This buildActionMessagePhone overload takes the key name last and uses the zwave
		// category.
		String msg = BcpMessage.buildActionMessagePhone(nick, cid, gid,"zwave",json,array,"PasswdUserList");
		LOG.e("-------------addPasswdAccount------------");
		doSendChat(gid, msg);
	}
	/**
	 * Arm delay query. Unlike most getters it goes to the zwave category, not settings.
	 */
	public void sendGetArmDelayCurreny() {
		String gid = getCache().getW600Gid();

		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_arm_delay");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * time and tone travel as the strings ArmDelayTime and ArmDelayTone. sendSetAlarmDelayCurreny
	 * sends the alarm-delay pair the same way.
	 */
	public void sendSetArmDelayCurreny(String time,String tone) {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "set_arm_delay");
		json.putString("ArmDelayTime", time);
		json.putString("ArmDelayTone", tone);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Alarm delay query, also in the zwave category.
	 */
	public void sendGetAlarmDelayCurreny() {
		String gid = getCache().getW600Gid();

		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_alarm_delay");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Sends add_device with rfType eseRF. sendExitLearnDevice later sends exit_learn_mode with the
	 * same rfType.
	 */
	public void sendAddDevice(){
		String gid = getCache().getW600Gid();

		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "add_device");
		json.putString("rfType", "eseRF");

		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * reader_id is fixed at "0" here, while sendExitAddRFIDCard sends "259". This method also logs
	 * the built message.
	 */
	public void sendAddRFIDCard(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "add_rfid_card");
		json.putString("reader_id", "0");

		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		LOG.e("-------------sendAddRFIDCard------------"+msg);
		doSendChat(gid, msg);
	}
	
	public void sendExitLearnDevice(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "exit_learn_mode");
		json.putString("rfType", "eseRF");
		
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		doSendChat(gid, msg);
	}
	
	public void sendExitAddRFIDCard(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "exit_add_rfid_card");
		json.putString("reader_id", "259");
		
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * The node array goes under NodesList through buildActionMessagek1, and the message is logged
	 * before it is sent.
	 */
	public void sendSetUpdateNodes(JSONArray array){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "update_nodes_setting"); 
		String msg = BcpMessage.buildActionMessagek1(nick, cid, gid, json,"zwave","NodesList",array);
		LOG.e("------------sendSetUpdateNodes-------"+msg);
		doSendChat(gid, msg);
	}
	
	public void sendSetDevName(String devID,String name){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		
		Bundle json = new Bundle();
		json.putString("action", "update_device_setting");
		
		Bundle jsonData = new Bundle();
		jsonData.putString("DevId", devID);
		jsonData.putString("DevName", name);
		
		
		// buildActionMessagek2 takes a second Bundle, here holding DevId and DevName, and places
		// it under the Device key.
		String msg = BcpMessage.buildActionMessagek2(nick, cid, gid, json,"zwave","Device",jsonData);
		doSendChat(gid, msg);
	}
	
	/**
	 * The alarm-delay counterpart of sendSetArmDelayCurreny, with keys AlarmDelayTime and
	 * AlarmDelayTone.
	 */
	public void sendSetAlarmDelayCurreny(String time,String tone) {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "set_alarm_delay");
		json.putString("AlarmDelayTime", time);
		json.putString("AlarmDelayTone", tone);
		
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Queries the current scene in the zwave category. sendSetSceneCurreny sets it through
	 * NewSceneId.
	 */
	public void sendGetScebeCurrent()
	{
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_scene_current");
		
		
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Queries the all-siren indicate flag. sendSetSiren writes AllSirenIndicateEn.
	 */
	public void sendGetSiren(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_all_siren_indicate");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}

	/**
	 * Queries the scene time modes. sendSetSceneTimeModes sends the groups back under STMGroups.
	 */
	public void sendGetSceneTime(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_scene_time_modes");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave", json);
		doSendChat(gid, msg);
	}
	
	public void sendSetSiren(String enabled){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "set_all_siren_indicate");
		json.putString("AllSirenIndicateEn", enabled);
		
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	public void sendSetSceneCurreny(String id){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		// The cached username is read here and sent under Mail along with the new scene id. A null
		// username puts null into the Bundle.
		String mailString= mApp.getCache().getUsername();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		
		Bundle json = new Bundle();
		json.putString("action", "set_scene_current");
		json.putString("NewSceneId", id);
		json.putString("Mail", mailString);
		
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Device info request with no parameters in the settings category.
	 */
	public void sendGetDeviceInfo()
	{
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "device_info");
		
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	public void sendGetGSMPhoneNumber(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();
		
		Bundle json = new Bundle();
		json.putString("action", "get_gsm_phone_numbers");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings", json);
		doSendChat(gid, msg);
	}
	
	public void sendAddNumber(JSONObject phoneNumber)
	{
		String gid = getCache().getW600Gid();

		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "add_gsm_phone_numbers");
		// This buildActionMessageK1 overload takes a key and a JSONObject, so the single number
		// goes under GsmPhoneNumber beside the action.
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid,"settings",json, "GsmPhoneNumber",phoneNumber);
		doSendChat(gid, msg);
	}
	
	/**
	 * Sends the full number list under "GsmPhoneNumberList".
	 */
	public void sendSetUpdateNumberList(JSONArray array)
	{
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();
		Bundle json = new Bundle();
		json.putString("action", "set_gsm_phone_numbers");
		String msg = BcpMessage.buildActionMessagek1(nick, cid, gid, json,"settings","GsmPhoneNumberList",array);
		doSendChat(gid, msg);
	}
	/**
	 * Requests the system language.
	 */
	public void sendGetLanguage() {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();
		
		Bundle json = new Bundle();
		json.putString("action", "get_sys_language");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	/**
	 * Sends the language text as given.
	 */
	public void sendSetLanguage(String language) {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();
		
		Bundle json = new Bundle();
		json.putString("action", "set_sys_language");
		json.putString("language", language);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings" ,json);
		doSendChat(gid, msg);
	}
	/**
	 * timezone goes under location and timestamp under timestamp, both as text; neither is checked
	 * here.
	 */
	public void sendSetTimezone(String timezone, String timestamp) {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "set_timeinfo");
		json.putString("location", timezone);
		json.putString("timestamp", timestamp);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * enable is forwarded as text under the same key name.
	 */
	public void sendSetTestMode(String enable) {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "set_test_mode");
		json.putString("enable", enable);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	public void sendSetDeviceName(String name) {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "set_device_name");
		json.putString("device_name", name);

		String msg = BcpMessage.buildActionMessageK1(name, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	/**
	 * Sends get_date_format. sendSetTimeFormat writes the value back under DateFormat.
	 */
	public void sendGetTimeFormat() {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_date_format");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	public void sendSetTimeFormat(String format) {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}

		Bundle json = new Bundle();
		json.putString("action", "set_date_format");
		json.putString("DateFormat", format);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}

	/**
	 * Sends get_wireless_sitelist with no parameters. Any list comes back outside this method.
	 */
	public void sendGetWirelessList() {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_wireless_sitelist");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings", json);
		doSendChat(gid, msg);
	}
	
	/**
	 * The two-argument form sends SSID and Password through buildActionMessageK1.
	 */
	public void sendSetWireless(String ssid, String passwd) {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}

		Bundle json = new Bundle();
		json.putString("action", "set_wireless_profile");
		json.putString("SSID", ssid);
		json.putString("Password", passwd);
		
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * This form adds Encrypt and builds the message with buildActionMessage rather than
	 * buildActionMessageK1, unlike the two-argument overload.
	 */
	public void sendSetWireless(String ssid, String passwd, String encrypt) {
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}

		Bundle json = new Bundle();
		json.putString("action", "set_wireless_profile");
		json.putString("SSID", ssid);
		json.putString("Password", passwd);
		json.putString("Encrypt", encrypt);
		
		String msg = BcpMessage.buildActionMessage(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	public void sendGetAllAlarmReocrds(int num,int id)
	{
		
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_last_N_reocrds");
		// Num and QueryId are stored with putInt, so they go in as ints, unlike the string values
		// most other senders use.
		json.putInt("Num", num);
		json.putInt("QueryId", id);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		doSendChat(gid, msg);
	}
	
	public void sendGetAlarmReocrds(int startime,int endtime,int id)
	{
		
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_alarm_reocrds");
		// StartTime, EndTime and QueryId are ints. The built message is logged under the tag
		// jssssss before it is sent.
		json.putInt("StartTime", startime);
		json.putInt("EndTime", endtime);
		json.putInt("QueryId", id);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		Log.e("jssssss", msg);
		
		doSendChat(gid, msg);
	}
	
	public void sendGetAllDevices()
	{
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		// The account is looked up through MainApplication.AccountManager directly, the same
		// manager acMger holds after onCreate. This request also carries status ok.
		Account account = MainApplication.AccountManager.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_all_devices");
		json.putString("status", "ok");

		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		doSendChat(gid, msg);
	}
	
	public void sendGetAllRFID()
	{
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = MainApplication.AccountManager.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_user_account_info");
		// Asks for accounts of type RFID_ACCOUNT under the zwave category.
		json.putString("account_type", "RFID_ACCOUNT");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "zwave",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Queries the unlock-notify flag. sendSetUnlockNotify writes DoorUnlockNotifyEn.
	 */
	public void sendGetUnlockNotify()
	{
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = MainApplication.AccountManager.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_unlock_notify_en");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	public void sendSetUnlockNotify(String Enabled){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		
		Bundle json = new Bundle();
		json.putString("action", "set_unlock_notify_en");
		json.putString("DoorUnlockNotifyEn", Enabled);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	/**
	 * Queries the no-SMS RFID alarm flag. Its setter writes RFID_nosms_alarm_en.
	 */
	public void sendGetNosmsRfidAlarm()
	{
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = MainApplication.AccountManager.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_nosms_rfid_alarm_en");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	public void sendSetNosmsRfidAlarm(String Enabled){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		
		Bundle json = new Bundle();
		json.putString("action", "set_nosms_rfid_alarm_en");
		json.putString("RFID_nosms_alarm_en", Enabled);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Queries the home-mode password flag. Its setter writes home_mode_passwd_en.
	 */
	public void sendGetHomeModePasswd(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = MainApplication.AccountManager.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_homemode_passwd_en");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	public void sendSetHomeModePasswd(String enabled){
		
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		
		Bundle json = new Bundle();
		json.putString("action", "set_homemode_passwd_en");
		json.putString("home_mode_passwd_en", enabled);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Queries the SMS RFID alarm flag. Its setter writes RFID_sms_alarm_en.
	 */
	public void sendGetSMSRfidEn(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = MainApplication.AccountManager.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_sms_rfid_alarm_en");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings", json);
		doSendChat(gid, msg);
	}
	
	public void sendSetSMSRfidEn(String Enabled){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		
		Bundle json = new Bundle();
		json.putString("action", "set_sms_rfid_alarm_en");
		json.putString("RFID_sms_alarm_en", Enabled);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings", json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Queries the offline notification flag. Its setter writes system_offline_alert_en.
	 */
	public void sendGetOfflineNotification()
	{
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = MainApplication.AccountManager.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_offline_notification_en");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	public void sendSetOfflineNotification(String enabled){
		
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		
		Bundle json = new Bundle();
		json.putString("action", "set_offline_notification_en");
		json.putString("system_offline_alert_en", enabled);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Queries the scene-change notification flag. Its setter uses the key system_arms_disarms_en,
	 * which does not follow the action's name.
	 */
	public void sendGetStatusNotification()
	{
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = MainApplication.AccountManager.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_scenechange_notification_en");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	
	public void sendSetStatusNotification(String enabled){
		
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		
		Bundle json = new Bundle();
		json.putString("action", "set_scenechange_notification_en");
		json.putString("system_arms_disarms_en", enabled);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	/**
	 * Sends OneTouchPhone as given. sendGetOnetouchPhone reads it back.
	 */
	public void sendSetOnetouchPhone(String enabled){
		
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		
		Bundle json = new Bundle();
		json.putString("action", "set_onetouch_phone");
		json.putString("OneTouchPhone", enabled);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	public void sendGetOnetouchPhone()
	{
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = MainApplication.AccountManager.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_onetouch_phone");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	/**
	 * Sends SmsNoalarmPhone as given. sendGetSMSNoalarmPhone reads it back.
	 */
	public void sendSetSMSNoalarmPhone(String enabled){
		
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		
		Bundle json = new Bundle();
		json.putString("action", "set_sms_noalarm_phone");
		json.putString("SmsNoalarmPhone", enabled);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	public void sendGetSMSNoalarmPhone()
	{
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = MainApplication.AccountManager.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "get_sms_noalarm_phone");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "settings",json);
		doSendChat(gid, msg);
	}
	public void sendSetSceneTimeModes(JSONArray array)
	{
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = "android";
		if (account != null) {
			cid = account.getClientId();
		}
		Bundle json = new Bundle();
		json.putString("action", "set_scene_time_modes");
		// The action Bundle carries a fixed usernick of TEST_ACCOUNT, separate from the nick
		// passed to the builder. The groups array goes under STMGroups in the zwave category.
		json.putString("usernick", "TEST_ACCOUNT");
		String msg = BcpMessage.buildActionMessagek1(nick, cid, gid,json,"zwave","STMGroups",array);
		doSendChat(gid, msg);
	}
	
	/**
	 * Unlike the senders above, this posts JSON over HTTPS to the URL from
	 * SystemUtility.SetPsbInfo2. The body holds the username, SystemUtility's AM token, a fixed
	 * app id and the device settings.
	 */
	public void sendPushEmailTone(String deviceID, String tone,String emailEn,String smsEn) {

		try {
			JSONObject body = new JSONObject();
			body.put("userEmail", MainApplication.mApp.getCache().getUsername());
			body.put("amToken", SystemUtility.AMToken);
			body.put("appID", "com.dreamcatcher.selnevik");

			
			JSONObject json = new JSONObject();
			json.put("deviceID", deviceID);
			json.put("tone", tone);
			json.put("emailEn", emailEn);
			json.put("smsEn", smsEn);
			// devices is an array, but this method always fills it with exactly one entry built
			// from the arguments.
			JSONArray array = new JSONArray();
			array.put(json);
			body.put("devices", array);
			ByteArrayEntity entity = null;
			try {
				// The body is sent as UTF-8 bytes with a JSON content type set on the entity.
				entity = new ByteArrayEntity(body.toString().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = SystemUtility.SetPsbInfo2();
			AsyncHttpClient client = new AsyncHttpClient();
			// Each call creates a new client and gives it the socket factory from
			// SystemUtility.getMySSLSocketFactory.
			client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
			// post is asynchronous, so the method returns before any answer arrives. Both
			// callbacks only log the response.
			client.post(MainApplication.mApp,url,entity,
					"application/json", new JsonHttpResponseHandler() {


						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							LOG.e("sendPushEmailTone=onSuccess----->"+response);
						}


						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							LOG.e("sendPushEmailTone=--onFailure---->"+errorResponse);
						}
					});
		} catch (JSONException e) {
			// A JSONException while building the body ends the call before any request is made.
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests the URL from SystemUtility.delteDevice2. A reply with a body posts GetDeviceList
	 * with the email and the stored password; failures are ignored.
	 */
	public void delDevice(final String gw, final String email) {
		
		final String url = SystemUtility.delteDevice2(email, gw);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body ends the success path without posting the event.
				if (responseBody == null) {
					return;
				}
				String ok = new String(responseBody);
				String devPwd = mApp.getCache().getPassword();
				// The activity and password are read when the reply arrives, not when the request
				// was made.
				EventBusFactory.postEvent(new GetDeviceList(getActivity(),
						email,
						devPwd));
			}
		});
	}
	
	/**
	 * Requests the URL built by SystemUtility.addDevice2, passing "903" as given. On success it
	 * chains setShareAlias and then posts ViewUpdateShareDevice.
	 */
	public void addDeviceaa(final String gw, final String DevName,
			final String email, final String shareName, final String pid,
			final String extra, final String pass) {

		final String url = SystemUtility.addDevice2(email, gw, "903",
				DevName, pid, extra, pass);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {

			// A failed add sets no alias and posts no event.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String ok = responseBody == null ? "" : new String(responseBody);
				// setShareAlias only starts another async request. ViewUpdateShareDevice is
				// therefore posted before that request finishes and can reach listeners before the
				// alias is stored.
				setShareAlias(gw, shareName, email);

				EventBusFactory.getInstance().post(
						new ViewUpdateShareDevice()); 
			}
		});
	}
	
	/**
	 * The outcome of the alias request is ignored in both callbacks.
	 */
	public void setShareAlias(final String gw, final String alias,
			final String email) {

		final String url = SystemUtility.setShareAlias2(email, gw, alias);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(false); // setShareAlias2 has encoded the alias
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}
		});
	}
	
	/**
	 * 获得固定长度的随机数
	 */
	public static int getFixLenth(int length){
		// Builds a number with exactly `length` digits whose first digit is always 1. The value (d
		// + 1) * 10^length, with d in [0, 1), lies in [10^length, 2 * 10^length). Its first
		// `length` characters are then parsed. For example, length 4 with d = 0.2345 gives
		// 12345, so the text "12345" is cut to "1234".
		Random ran = new Random();

		String s = String.valueOf((long) ((ran.nextDouble() + 1) * Math.pow(10,length)));
		// For length 1, d = 0.7 gives 17, which is cut to "1". Because the first digit is fixed,
		// length 1 always returns 1.
		return Integer.valueOf(s.substring(0, length));
	}
	
	/**
	 * Plays the prepared sound. It does nothing when preparing failed or after releaseMedia.
	 */
	public void Capture() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}
	public void initSnapSound() {
		// Without an activity there are no resources to load, so the player stays null.
		if (getActivity() == null) {
			return;
		}

		AudioManager mgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		mgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		// The player is created only once, so later calls keep the existing one.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			AssetFileDescriptor afd = getActivity().getResources().openRawResourceFd(
					R.raw.camera);
			try {
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
				// MediaPlayer allows the descriptor to be closed as soon as setDataSource returns.
				afd.close();
				// setVolume takes the left volume, then the right, so the left channel is muted
				// and the right plays at 0.6.
				mediaPlayer.setVolume(0, 0.6f);
				// prepare() runs synchronously, so onCreate waits for it.
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On an IOException the descriptor is closed, with any error ignored. The player
				// is then released and set to null, so Capture skips playback.
				try {
					afd.close();
				} catch (IOException ignored) {
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	
	/**
	 * Empty here, so the back arrow set up by initSettingTitle does nothing unless a subclass
	 * overrides this method.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	 /**
	  * Stops and releases the player, then sets the field to null, so a second call or a later
	  * Capture does nothing. A new initSnapSound call would create a fresh player.
	  */
	 public void releaseMedia() {
	        if (mediaPlayer != null) {
	            mediaPlayer.stop();
	            mediaPlayer.release();
	            mediaPlayer = null;
	        }
	    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releasing after super.onDestroy ties the player's lifetime to the fragment's.
		releaseMedia();
	}
	
	/**
	 * Starts binding a bridge under the "hue" category.
	 */
	public void sendSetBindBridhe(){
		String gid = getCache().getW600Gid();

		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();

		Bundle json = new Bundle();
		json.putString("action", "bind_bridge");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "hue",json);
		doSendChat(gid, msg);
	}
	/**
	 * Requests the bridge username.
	 */
	public void sendGetBindBrideName(){
		String gid = getCache().getW600Gid();

		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();

		Bundle json = new Bundle();
		json.putString("action", "get_bridge_username");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "hue",json);
		doSendChat(gid, msg);
	}
	/**
	 * Cancels a pending bridge bind.
	 */
	public void sendSetCanaelBindBride(){
		String gid = getCache().getW600Gid();

		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();

		Bundle json = new Bundle();
		json.putString("action", "cancel_bind_bridge");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "hue",json);
		doSendChat(gid, msg);
	}
	/**
	 * Forces a bridge add.
	 */
	public void sendForceAddBridge(){
		String gid = getCache().getW600Gid();

		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();

		Bundle json = new Bundle();
		json.putString("action", "force_add_bridge");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "hue",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Sends the bridges to delete under "bridge".
	 */
	public void sendDeleteBride(JSONArray array){
		String gid = getCache().getW600Gid();

		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();

		Bundle json = new Bundle();
		json.putString("action", "delete_bridge");
		String msg = BcpMessage.buildActionMessagek1(nick, cid, gid,json,"hue","bridge",array);
		doSendChat(gid, msg);
	}
	
	/**
	 * Sends the object under "submit" with action "get_settings".
	 */
	public void sendGstBrideSetting(JSONObject object){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();
		
		Bundle json = new Bundle();
		json.putString("action", "get_settings");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "hue",json,"submit",object);
		doSendChat(gid, msg);
	}
	
	/**
	 * Sends get_all_bridges_info in the hue category with no parameters.
	 */
	public void sendGetAllBride(){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();
		
		Bundle json = new Bundle();
		json.putString("action", "get_all_bridges_info");
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "hue", json);
		doSendChat(gid, msg);
	}
	
	/**
	 * ID goes in as the int bridgeid. sendGetSceneInfo and sendGetLightsInfo use the same key.
	 */
	public void sendGetRoomsInfo(int ID){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();
		
		Bundle json = new Bundle();
		json.putString("action", "get_rooms_info");
		json.putInt("bridgeid", ID);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "hue",json);
		doSendChat(gid, msg);
	}
	
	public void sendHueSystemSetting(JSONObject deviceObj,JSONObject sceneObj){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();
		Bundle json = new Bundle();
		json.putString("action", "update_settings");
		// buildActionMessageHUE takes two key and object pairs: deviceObj under submit and
		// sceneObj under settings.
		String msg = BcpMessage.buildActionMessageHUE(nick, cid, gid, "hue",json,"submit",deviceObj,"settings",sceneObj);
		doSendChat(gid, msg);
	}
	
	public void sendGetSceneInfo(int bridgeId){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();
		
		Bundle json = new Bundle();
		json.putString("action", "get_scenes_info");
		json.putInt("bridgeid", bridgeId);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "hue",json);
		doSendChat(gid, msg);
	}
	
	public void sendGetLightsInfo(int bridgeid){
		String gid = getCache().getW600Gid();
		if (gid == null) {
			return;
		}
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			nick = fallbackNick();
		}
		Account account = acMger.getAccount(gid);
		String cid = account == null ? "android" : account.getClientId();
		
		Bundle json = new Bundle();
		json.putString("action", "get_lights_info");
		json.putInt("bridgeid", bridgeid);
		String msg = BcpMessage.buildActionMessageK1(nick, cid, gid, "hue",json);
		doSendChat(gid, msg);
	}
	
	/**
	 * Fills the shared mApp.K1HueBean from the first element of a JSON array text. Later elements
	 * are ignored, as are keys other than id, ip, uniqueid, username and nickname.
	 */
	public void updateBridgeInfo(String json){
		try {
			JSONArray jsonArray=new JSONArray(json);
			// An empty array replaces K1HueBean with a new HueBean. getString(0) then throws a
			// JSONException, which the catch prints, so the bean is left new and unfilled.
			if(jsonArray.length()==0)
				mApp.K1HueBean =new HueBean();
			
			JSONObject object;
			String value;
			String key;
			// The element is read as text and parsed again, so an element that is a JSON object is
			// handled through its string form.
			String string = jsonArray.getString(0);
			object= new JSONObject(string);
			Iterator<String> objectKeys = object.keys();
				while(objectKeys.hasNext()){
					key = objectKeys.next().toString();
					// getString turns non-string values into text, so a numeric id 2 arrives as
					// "2" before Integer.valueOf parses it back to 2.
					value=object.getString(key);
					if (key == null) {
						key = "";
					}
					if (value == null) {
						value = "";
					}
				// When the array is not empty the bean is not replaced, so any field missing from
				// this reply keeps its earlier value.
				if(key.equals("id"))
					mApp.K1HueBean.setHueID(Integer.valueOf(value));
				else if(key.equals("ip"))
					mApp.K1HueBean.setHueIP(value);
				else if(key.equals("uniqueid"))
					mApp.K1HueBean.setHueunqueID(value);
				else if(key.equals("username"))
					mApp.K1HueBean.setHueUserName(value);
				else if(key.equals("nickname"))
					mApp.K1HueBean.setHueNickName(value);
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds one HueWhereBean per array element to mApp.k1HueWhereMap, keyed by its id. The map is
	 * not cleared first, so earlier entries stay unless a new element has the same id.
	 */
	public void updateBridgeWhere(String json){
		try {
			JSONArray jsonArray=new JSONArray(json);
			int length = jsonArray.length();
			JSONObject object;
			String value;
			String key;
			for (int i = 0; i < length; i++) {
				String string = jsonArray.getString(i);
				object= new JSONObject(string);
				Iterator<String> objectKeys = object.keys();
				HueWhereBean hueWhereBean = new HueWhereBean();
				while(objectKeys.hasNext()){
					key = objectKeys.next().toString();
					value=object.getString(key);
					if (key == null) {
						key = "";
					}
					if (value == null) {
						value = "";
					}
					if(key.equals("id"))
						hueWhereBean.setHueWhereID(value);
					else if(key.equals("name"))
						hueWhereBean.setHueWhereName(value);
					else if(key.equals("class"))
						hueWhereBean.setHueWhereClass(value);
					else if(key.equals("lights")){
						// The lights value is text that is parsed again as an array. Duplicates
						// are dropped and first-seen order kept, so [3, 5, 3] becomes ["3", "5"].
						JSONArray array=new JSONArray(value);
						List<String> list=new ArrayList<String>();
						for(int j=0;j<array.length();j++){
						 Object lightid = array.get(j);
						 // Ids are compared as strings, so the number 3 and the text "3" count as
						 // the same light.
						 if (!list.contains("" + lightid)){
							list.add("" + lightid);
						 }
						}
						hueWhereBean.setHueWhereLightMap(list);
					}
						
				}
				// The put happens after every key is read, so the id set inside the loop decides
				// the map key.
				mApp.k1HueWhereMap.put(hueWhereBean.getHueWhereID(), hueWhereBean);
			}
			
		} catch (JSONException e) {
			// A JSONException stops the loop, and beans stored before the bad element stay in the
			// map.
			e.printStackTrace();
		}
	}
	
	/**
	 * Puts one HueLightBean per element into mApp.k1HueLightMap, keyed by light id. A bean with
	 * the same id replaces the older one, and entries from earlier calls remain.
	 */
	public void updateBridgeLights(String json){
		try {
			JSONArray jsonArray=new JSONArray(json);
			int length = jsonArray.length();
			JSONObject object;
			String value;
			String key;
			for (int i = 0; i < length; i++) {
				String string = jsonArray.getString(i);
				object= new JSONObject(string);
				Iterator<String> objectKeys = object.keys();
				HueLightBean hueLightBean = new HueLightBean();
				while(objectKeys.hasNext()){
					key = objectKeys.next().toString();
					value=object.getString(key);
					if (key == null) {
						key = "";
					}
					if (value == null) {
						value = "";
					}
					if(key.equals("id"))
						hueLightBean.setHueLightID(value);
					else if(key.equals("name"))
						hueLightBean.setHueLightName(value);
					else if(key.equals("type"))
						hueLightBean.setHueLightType(value);
					else if(key.equals("modelid"))
						hueLightBean.setHueLightModelid(value);
				}
				mApp.k1HueLightMap.put(hueLightBean.getHueLightID(), hueLightBean);
			}
			
		} catch (JSONException e) {
			// A JSONException stops parsing, and lights stored before the bad element remain in
			// the map.
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends one HueSceneBean per element to mApp.k1HueSceneList. Nothing is cleared or
	 * deduplicated, so parsing the same reply twice lists each scene twice.
	 */
	public void updateBridgeScenes(String json){
		try {
			JSONArray jsonArray=new JSONArray(json);
			int length = jsonArray.length();
			JSONObject object;
			String value;
			String key;
			HueSceneBean hueSceneBean = null;
			for (int i = 0; i < length; i++) {
				String string = jsonArray.getString(i);
				object= new JSONObject(string);
				Iterator<String> objectKeys = object.keys();
				// A new bean is made on each pass, so the list never holds the same object twice
				// even though the variable is declared outside the loop.
				hueSceneBean = new HueSceneBean();
				while(objectKeys.hasNext()){
					key = objectKeys.next().toString();
					value=object.getString(key);
					if (key == null) {
						key = "";
					}
					if (value == null) {
						value = "";
					}
					
					// seq_id is parsed to an int, so "4" becomes 4; id and name stay as text.
					if(key.equals("seq_id"))
						hueSceneBean.setSceneSepID(Integer.valueOf(value));
					else if(key.equals("id"))
						hueSceneBean.setSceneID(value);
					else if(key.equals("name"))
						hueSceneBean.setSceneName(value);
					
				}
				mApp.k1HueSceneList.add(hueSceneBean);
			}
			
		} catch (JSONException e) {
			// A JSONException stops the loop, and scenes added before the bad element stay in the
			// list.
			e.printStackTrace();
		}
	}
}
