/*
 * Base fragment that most screens extend. It loads the application, its caches and the stored
 * login on create. It turns screen actions into device messages and a few HTTP calls. Most send
 * methods build a Bundle of shared header fields (model, seq, uuid, usr, nickname) for the device
 * whose gid is in the cache, pass it with a numeric action code to BcpMessage, and hand the text
 * to doSendChat, which posts a SendMessage event. The delete, share and alias requests go through
 * AsyncHttpClient instead. onCreate must run first, because the senders read mApp, useremail and
 * userNickname, and the UI helpers forward to the host MainActivity held in main.
 */
package com.selnevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.Cache;
import com.base.database.AccesssoryBean;
import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.event.EventMessage;
import com.base.event.GetDeviceList;
import com.base.event.SendMessage;
import com.base.event.ViewUpdateShareDevice;
import com.base.jninative.MemoryCache;
import com.base.utils.EventBusFactory;
import com.base.utils.StartLogin;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also listens for clicks. onClick is empty here, so each subclass decides what a click does.
 */
public class SelnevikBaseFragment extends SelnevikFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();

    /**
     * Set to the host activity in onCreate. It falls back to the static MainActivity.context when
     * the fragment has no activity yet.
     */
    public Context mContext;
    protected MainApplication mApp;
    protected String useremail;
    protected String userpwd;
    protected boolean isBound;
    public AccountManager acMger;
    static boolean isLogin = true;
    public static HashMap<String, HashSet<String>> map = new HashMap<String, HashSet<String>>();

    public ArrayList<Account> accountsList = new ArrayList<Account>();
    public MemoryCache mMemoryCache;
    /**
     * Holds the prepared shutter sound. It stays null if the activity was missing or loading
     * failed, and Capture then plays nothing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Host activity that the UI helpers forward to. Several helpers call it without a null check,
     * so they rely on onCreate having set it.
     */
    public MainActivity main;
    /*
     * account cache
     */
    private String userNickname;

    public String setInfoUrl = "https://203.0.113.57/uac/setUDF/";
    /**
     * Shared StartLogin instance. onStartLogin hands accounts to it.
     */
    private StartLogin startLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps an application reference that was already set. getActivity must be
        // non-null here, or the cast throws.
        if (mApp == null) {
            mApp = (MainApplication) getActivity().getApplication();
        }
        mContext = getActivity();
        if (mContext == null) {
            mContext = MainActivity.context;
        }

        // Assumes the host is a MainActivity. Any other context type makes this cast throw
        // ClassCastException.
        main = (MainActivity) mContext;

        mMemoryCache = mApp.getMemoryCache();
        userNickname = mApp.getCache().getUserNickname();
        useremail = mApp.getCache().getUsername();
        userpwd = mApp.getCache().getPassword();

        // When no nickname is cached, it is taken from the email: the text before the first '@'.
        // For example "kim@host" gives "kim". With a null email or one without '@', the nickname
        // becomes "app".
        if (userNickname == null || userNickname.length() == 0) {
            if (useremail != null && useremail.contains("@")) {
                userNickname = useremail.substring(0, useremail.indexOf("@"));
            } else {
                userNickname = "app";
            }
        }

        acMger = MainApplication.AccountManager;
        mMemoryCache = mApp.getMemoryCache();
        startLogin = StartLogin.getInstance();
        // Runs last, so the sound is loaded only after the activity checks above. initSnapSound
        // returns early if there is no activity.
        initSnapSound();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    public final MemoryCache getMemoryCache() {
        return mApp.getMemoryCache();
    }

    public void setMainModeAboveNone() {
        main.setTouchModeAboveNone();
    }

    public void setMainModeAboveFull() {
        main.setTouchModeAboveFull();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on each resume, so accounts added or removed while the fragment was paused show
        // up.
        accountsList = MainApplication.AccountManager.getAccountList();
    }

    @Override
    public void onClick(View v) {
    }

    public final Cache getCache() {
        return mApp.getCache();
    }

    public void onStartLogin(Account ac) {
        startLogin.onStartLogin(ac);
    }

    public void initTitleBarGone() {
        // Every lookup goes through the host activity. Any id missing from its layout returns
        // null, and the call on it then throws.
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.w120_titlebar);

        // The bar container itself is shown with the title color, while each child view below is
        // hidden. Only the empty colored bar stays visible.
        layout.setBackgroundColor(getResources().getColor(R.color.w120_title));
        layout.setVisibility(View.VISIBLE);

        ImageButton back = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);

        back.setVisibility(View.GONE);

        TextView tv = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
        tv.setTextColor(Color.WHITE);
        tv.setVisibility(View.GONE);

        TextView tv2 = (TextView) getActivity().findViewById(R.id.title_right_text_integration);
        tv2.setTextColor(Color.WHITE);
        tv2.setVisibility(View.GONE);
        ImageButton right = (ImageButton) getActivity().findViewById(R.id.title_right_image);

        right.setVisibility(View.GONE);

        // These two ids come from the cloud module's R class, not the app's own R class.
        LinearLayout right1 = (LinearLayout) getActivity()
                .findViewById(com.module.cloud.R.id.title_conent1);
        right1.setVisibility(View.GONE);
        TextView tv5 = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menu_conent_Left);
        tv5.setVisibility(View.GONE);
        TextView tv6 = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menu_conent_right);
        tv6.setVisibility(View.GONE);
    }

    public void hideActionTitle() {
        // Fills main from the activity on demand, so this helper works even if onCreate left main
        // unset.
        if (main == null) {
            main = (MainActivity) getActivity();
        }
        main.hideActionTitle();
    }

    public void showActionTitle() {
        // Does nothing when main is null, so calling it on a detached fragment does not throw.
        if (main != null)
            main.showActionTitle();
    }

    public void showToggle() {
        main.showToggle();
    }

    public void setTouchModeAboveNone() {
        main.setTouchModeAboveNone();
    }

    public void setTouchModeAboveFull() {
        // Falls back to the static MainActivity.context, the same fallback onCreate uses for
        // mContext.
        if (main == null) {
            main = (MainActivity) MainActivity.context;
        }
        main.setTouchModeAboveFull();
    }

    public void startDevicesListFragment() {
        main.startDevicesListFragment();
    }

    public void onlyShowToggle() {
        main.onlyShowToggle();
    }

    public void hideMainBottom() {
    }

    public void showMainBottom() {
    }

    public void onEvent(EventMessage event) {
    }

    /** Send chat message. */
    protected void doSendChat(String gid, String text) {

        // A null gid or text drops the message without notice, so senders that skip their own gid
        // check still never post one.
        if (gid == null) {
            return;
        }
        if (text == null) {
            return;
        }

        // The message goes out as a SendMessage event on the shared bus with a delay argument of
        // 100. The code that sends the text to the device handles that event.
        EventBusFactory.getInstance().postDelayed(new SendMessage(gid, text), 100);
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
                .getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs the window token of the focused view. Without a focused
        // view there is nothing to hide, so the call is skipped.
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // *********AW1*********

    // 2003 Add Accessory
    public void sendSetAW1AddAccessory() {

        String gid;
        int seq;
        gid = getCache().getGid();

        // The sequence number is cached as a string under the gid followed by "seq", for example
        // "G1seq". A missing or empty entry gives 0, and "7" gives 7. Text that is not a number
        // makes Integer.valueOf throw NumberFormatException. Every sender below that reads seq
        // uses this same lookup.
        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {

            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        info.putLong("time", System.currentTimeMillis());

        // Action 2003 carries only the common header fields; no accessory details are added.
        String text = BcpMessage.buildActionMessageAw1(2003, info);

        doSendChat(gid, text);
    }

    // 2004 Del Accessory
    public void sendSetAW1DelAccessory(final int pid) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {

            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        // Marks the removal as a selection. The single pid goes into a "parts_id" array built from
        // the partsId bundle.
        info.putString("part_remove", "select");
        info.putLong("time", System.currentTimeMillis());

        Bundle partsId = new Bundle();
        partsId.putInt("pid", pid);

        String text = BcpMessage.buildActionMessageAw1Array(2004, info, "parts_id", partsId);
        doSendChat(gid, text);

    }

    // 2005 A Alter Accessory
    public void sendSetAW1AlterAccessory(List<AccesssoryBean> beansList, boolean pb, int type) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {

            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        // The seq put here is the fixed 23, not the cached value read above. Page and parts_num
        // are fixed at 1.
        info.putInt("seq", 23);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        info.putInt("page", 1);
        info.putInt("parts_num", 1);
        info.putLong("time", System.currentTimeMillis());

        // Builds the "parts_data" array from beansList. The caller's type and pb flag go through
        // to the builder unchanged.
        String text = BcpMessage.buildActionMessageAw1Arrays(2005, info, beansList, type,
                "parts_data", pb);
        doSendChat(gid, text);

    }

    // 1004 Device List
    public void sendGetAW1AccessorySensor(int page) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {

            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        // Same 1004 request as sendGetAW1AccessoryControl, except dev_type is "sensor" instead of
        // "remote". The caller picks which page to fetch.
        info.putString("dev_type", "sensor");
        info.putInt("page", page);
        info.putLong("time", System.currentTimeMillis());

        String text = BcpMessage.buildActionMessageAw1(1004, info);

        doSendChat(gid, text);
    }

    // 1004 Device List
    public void sendGetAW1AccessoryControl(int page) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {

            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        // Asks for remote-type accessories. Apart from that, it is the same paged 1004 request as
        // the sensor list.
        info.putString("dev_type", "remote");
        info.putInt("page", page);
        info.putLong("time", System.currentTimeMillis());

        String text = BcpMessage.buildActionMessageAw1(1004, info);

        doSendChat(gid, text);
    }

    // 1008 Wifi
    public void sendGetAW1Wifi() {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {

            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        info.putLong("time", System.currentTimeMillis());

        // A 1008 request carries only the header and a timestamp.
        String text = BcpMessage.buildActionMessageAw1(1008, info);

        doSendChat(gid, text);
    }

    // 2002 SET WIFI
    public void sendSetAW1Wifi(String ssid, String pwd) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {

            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        // The network settings go into a nested "ap_set" object holding ssid and key. This
        // request, unlike most, adds no "time" field.
        Bundle ap_set = new Bundle();
        ap_set.putString("ssid", ssid);
        ap_set.putString("key", pwd);
        String text = BcpMessage.buildActionMessageAw1(2002, info, "ap_set", ap_set);

        doSendChat(gid, text);
    }

    // 2002 SET SOS
    public void sendSetSos(int sos) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {

            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        // The SOS setting is a flat int in the top-level info object. The wifi and upgrade
        // variants of 2002 put their data in nested objects instead.
        info.putInt("sos_alarm", sos);
        info.putLong("time", System.currentTimeMillis());

        String text = BcpMessage.buildActionMessageAw1(2002, info);

        doSendChat(gid, text);
    }

    // 2002 SET OTHER WIFI
    public void sendSetAW1WifiOther(String ssid, String auth_mode, String pwd) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {

            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        // Same as sendSetAW1Wifi, plus an auth_mode entry inside "ap_set".
        Bundle ap_set = new Bundle();
        ap_set.putString("ssid", ssid);
        ap_set.putString("auth_mode", auth_mode);
        ap_set.putString("key", pwd);
        String text = BcpMessage.buildActionMessageAw1(2002, info, "ap_set", ap_set);

        doSendChat(gid, text);
    }

    // 2002 TEST MOD
    public void sendSetAW1Testmod(int testmod) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {

            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        // Sends only the testmod flag with the header. No timestamp is added.
        info.putInt("testmod", testmod);
        String text = BcpMessage.buildActionMessageAw1(2002, info);

        doSendChat(gid, text);
    }

    // 2002 UPDATA
    public void sendGetAW1fw_up(int fw_up, String fw_url) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {

            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);

        // testmod and sos_alarm are sent as 0 next to the upgrade request. The firmware flag and
        // URL go in a nested "upgrade" object.
        info.putInt("testmod", 0);
        info.putInt("sos_alarm", 0);
        info.putLong("time", System.currentTimeMillis());

        Bundle upgrade = new Bundle();
        upgrade.putInt("fw_up", fw_up);
        upgrade.putString("fw_url", fw_url);

        String text = BcpMessage.buildActionMessageAw1(2002, info, "upgrade", upgrade);

        doSendChat(gid, text);
    }

    // 2002 ACTION
    public void sendGetAW1Action(int tz_up, String tz_name) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {

            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);

        info.putInt("testmod", 0);
        info.putInt("sos_alarm", 0);
        info.putLong("time", System.currentTimeMillis());

        // Uses the same "upgrade" object as sendGetAW1fw_up, with fw_up fixed at 0 and a fixed
        // fw_url. tz_up and tz_name carry the caller's values.
        Bundle upgrade = new Bundle();
        upgrade.putInt("fw_up", 0);
        upgrade.putString("fw_url", "http:");
        upgrade.putInt("tz_up", tz_up);
        upgrade.putString("tz_name", tz_name);

        String text = BcpMessage.buildActionMessageAw1(2002, info, "upgrade", upgrade);

        doSendChat(gid, text);
    }

    // 1004
    public void sendGetAccesslist(int value) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {

            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        info.putString("dev_type", "sensor");
        info.putInt("page", 1);
        // Here "time" holds the caller's int, not the millisecond timestamp most other requests
        // send. dev_type and page are fixed to sensor and page 1.
        info.putInt("time", value);

        String text = BcpMessage.buildActionMessageAw1(1004, info);

        doSendChat(gid, text);
    }

    // 2000
    public void sendSetDeviceTimeFormat(int value) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {
            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        // Sends only the tm_fm value with the header, under action 2000.
        info.putInt("tm_fm", value);

        String text = BcpMessage.buildActionMessageAw1(2000, info);

        doSendChat(gid, text);
    }

    public void sendSetDeviceDetection(int value) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {
            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        // The caller's value is sent as rf_cmd under action 2000.
        info.putInt("rf_cmd", value);

        String text = BcpMessage.buildActionMessageAw1(2000, info);

        doSendChat(gid, text);
    }

    // 2000 DOOR OPEN DETECTION
    public void sendSetDoorDetection(int value) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {
            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        // The caller's value is sent as the door_det_sw switch.
        info.putInt("door_det_sw", value);

        String text = BcpMessage.buildActionMessageAw1(2000, info);

        doSendChat(gid, text);
    }

    // 2000 device
    public void sendSetDevice(String mode, int tz_up, String tz_name) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {
            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        if (gid == null) {
            return;
        }

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        info.putString("mode", mode);
        info.putInt("tm_fm", 1);
        // Removes every "GMT" from the zone name, so "GMT+08:00" becomes "+08:00". tz_up goes in
        // as the int "time" and tm_fm is fixed at 1. A null tz_name throws here.
        info.putString("time_zone", tz_name.replaceAll("GMT", ""));
        info.putInt("time", tz_up);

        String text = BcpMessage.buildActionMessageAw1(2000, info);

        doSendChat(gid, text);

    }

    // 2000 device
    public void sendSet(int tz_up, String tzName, String mode, JSONObject data) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {
            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        // This method has no gid null check, so a null gid is still built into the message and
        // then dropped by doSendChat. A null tzName throws at replaceAll.
        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        info.putInt("tm_fm", 1);
        info.putString("time_zone", tzName.replaceAll("GMT", ""));
        info.putInt("time", tz_up);

        // Same header as sendSetDevice. The caller's JSON object and mode go to the builder, which
        // adds them to the message.
        String text = BcpMessage.buildActionMessageAw1(2000, info, data, mode);

        doSendChat(gid, text);
    }

    // 1005
    public void getHistoryInfo(int seq, Long time, String action, int his_index) {
        String gid = getCache().getGid();

        Bundle info = null;

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        info.putInt("his_index", his_index);
        info.putString("action", action);
        info.putLong("time", time);

        String text = BcpMessage.buildActionMessageAw1(1005, info);
        System.out.println("历史记录msg：" + text);
        doSendChat(gid, text);
    }

    // 1005
    public void getCalendarHistoryInfo(int seq, Long time, String action, JSONObject data, String type) {
        String gid = getCache().getGid();

        Bundle info = null;

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        // The "action" field takes the type argument. The action argument goes to the builder
        // together with data.
        info.putString("action", type);
        info.putLong("time", time);
        // his_index is fixed at 1. The overload below takes it as a parameter and is otherwise the
        // same.
        info.putInt("his_index", 1);

        String text = BcpMessage.buildActionMessageAw1(1005, info, data, action);
        System.out.println("选择历史 msg：" + text);
        Log.e("msg","msgBody = "+text);
        doSendChat(gid, text);
    }

    // 1005
    public void getCalendarHistoryInfo(int seq, Long time, String action, JSONObject data, String type, int his_index) {
        String gid = getCache().getGid();

        Bundle info = null;

        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        info.putString("action", type);
        info.putLong("time", time);
        // Takes his_index from the caller. Otherwise it is the same as the five-argument version.
        info.putInt("his_index", his_index);

        String text = BcpMessage.buildActionMessageAw1(1005, info, data, action);
        System.out.println("选择历史 msg：" + text);
        Log.e("msg","msgBody = "+text);
        doSendChat(gid, text);
    }

    // 2000 timed
    public void sendSetTimed(int tz_up, String tzName, String mode, JSONArray data) {

        String gid;
        int seq;
        gid = getCache().getGid();

        String temp = mApp.getMemoryCache().get(gid + "seq");
        if (temp == null || temp.isEmpty()) {
            seq = 0;
        } else {
            seq = Integer.valueOf(temp);
        }

        Bundle info = null;

        // Like sendSet, this builds the message even when gid is null, and doSendChat then
        // discards it. A null tzName throws at replaceAll.
        info = new Bundle();
        info.putString("model", "W120");
        info.putInt("seq", seq);
        info.putString("uuid", gid);
        info.putString("usr", useremail);
        info.putString("nickname", userNickname);
        info.putInt("tm_fm", 1);
        info.putString("time_zone", tzName.replaceAll("GMT", ""));
        info.putInt("time", tz_up);

        // Same as sendSet, except the payload is a JSON array and not an object.
        String text = BcpMessage.buildActionMessageAw1(2000, info, data, mode);

        doSendChat(gid, text);
    }

    // **delete device**
    public void delDevice(final String gid, final String email) {

        // Builds the delete URL from the email and gid. The request uses the app's own SSL socket
        // factory.
        String url = SystemUtility.delteDevice2(email, gid);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                // An empty body skips the refresh, and the failure callback is empty. In both
                // cases the device list is left as it was.
                if (arg2 == null) {
                    return;
                }

                String response = new String(arg2);
                LOG.i("dle Device request" + response);
                String pw = mApp.getCache().getPassword();
                // Asks for a fresh device list with the current email and the cached password, so
                // screens that listen for the list show the deletion.
                EventBusFactory.postEvent(new GetDeviceList(getActivity(), email, pw));

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

            }
        });
    }

    // **add share device**
    public void addDevice(final String gid, final String auth,
                          final String email, final String shareAlias, final String time, final String week, final String ip) {

        // The same auth value fills two parameters, and an empty string is passed in the third
        // position.
        String url = SystemUtility.addDevice2(email, gid, "", auth, auth, time, week, ip); // 分享

        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                String response = new String(arg2);

                // The alias request runs only after the add succeeds, so the alias is never set on
                // a device that was not added. The argument order is switched here: shareAlias
                // becomes the alias name and email stays the account.
                setShareAlias(gid, shareAlias, email);

                // Posts ViewUpdateShareDevice right away, without waiting for the alias request,
                // which runs on its own.
                EventBusFactory.getInstance().post(new ViewUpdateShareDevice());

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

            }
        });
    }

    // set alias
    public void setShareAlias(final String gid, final String name, final String email) {

        // Both callbacks are empty, so callers are never told whether the alias was stored.
        String url = SystemUtility.setShareAlias2(email, gid, name);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(false); // setShareAlias2 has encoded the alias
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

            }

        });
    }

    public void Capture() {
        // Plays nothing if initSnapSound could not prepare the player.
        if (mediaPlayer != null) {
            mediaPlayer.start(); // 开始播放
        }
    }

    public void initSnapSound() {
        if (getActivity() == null) {
            return;
        }

        AudioManager amanager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        amanager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        // The player is built only once. A second call keeps the existing one until releaseMedia
        // clears it.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor afd;
            // A raw resource is stored inside the package, so the player reads it through the
            // descriptor's start offset and length and not from the whole file.
            afd = getActivity().getResources().openRawResourceFd(com.module.base.R.raw.camera);

            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                // The descriptor can be closed once setDataSource has taken the data source.
                afd.close();
                // Sets the left channel volume to 0 and the right channel to 0.6.
                mediaPlayer.setVolume(0.0f, 0.6f);
                // prepare blocks until the sound is ready, so a later Capture can start it at
                // once.
                mediaPlayer.prepare();
            } catch (IOException e) {
                try {
                    afd.close();
                } catch (IOException ignored) {
                }
                // On failure the player is released and set to null, so Capture plays nothing and
                // does not touch a broken player.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public void releaseMedia() {
        if (mediaPlayer != null) {
            // Setting the field to null makes repeat calls do nothing and lets initSnapSound build
            // a new player later.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the media player when the fragment is destroyed.
        releaseMedia();
    }

}
