/*
 * Hosts the single-device screen: it shows a live-video fragment in content_frame, swaps in album,
 * alarm-history or firmware-update fragments on request, connects the native agent in onResume and
 * disconnects it in onStop. Push events are handled only while appStart is true, which is the
 * window from onResume to onStop. On a fresh start it reads the cached firmware version and asks a
 * server for the latest one. When the server reports a newer build, it shows a forced or an
 * optional dialog, and that dialog's OK button posts an update command over the event bus and
 * opens the firmware-update fragment.
 */
package com.selnevik.p70;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.Cache;
import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.event.EventMessage;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.OnUserMsgEvent;
import com.base.event.PlayerEvent;
import com.base.event.SendMessage;
import com.base.jninative.NativeAgent;
import com.base.mqttServer.PushMsgService;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AppManager;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.SystemUtility;
import com.selnevik.controller.AlarmPushMsgEventController;
import com.selnevik.p70.fragment.CloudAlarmHistoryFragment;
import com.selnevik.p70.fragment.IP116sAlbumFragment;
import com.selnevik.p70.fragment.IP116sBaseFragment;
import com.selnevik.p70.fragment.IP116sFirewareUpdateFragment;
import com.selnevik.p70.fragment.IP116sLiveVideoFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120plus.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IP116sMainActivity extends FragmentActivity implements
        View.OnClickListener {
    private static final Log LOG = Log.getLog();
    /**
     * Request code passed to startActivityForResult when the credential confirmation screen is
     * launched.
     */
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 0;
    public static final int ID_IP116_ALBUM = 1;
    public static final int ID_IP116_LIVEVIDEO = 0;

    /**
     * Filled from getApplication() in onCreate; most methods here read it, so they rely on
     * onCreate having run first.
     */
    protected MainApplication mApp;

    /**
     * Static, so it is shared by every instance of this activity; onCreate sets it to
     * ID_IP116_LIVEVIDEO on a fresh start.
     */
    protected static int currIndex;
    private IP116sLiveVideoFragment liveVide;

    private FragmentManager fragmentManager;

    private KeyguardManager mKeyManager;

    private OnFragmentBackListener mOnFragmentBackListener;

    public static IP116sBaseFragment ip116BaseFragmentCtx;

    public boolean isShow = true;
    /**
     * Holds whichever update dialog was shown last, so onStop can dismiss it.
     */
    private Dialog build;
    /**
     * True from onResume to onStop; both push-event handlers return early while it is false.
     */
    private boolean appStart = false;

    private String deviceId;
    /**
     * Device id carried by a notification intent; a usable value opens the alarm-history fragment.
     */
    private String deviceIDNotif;

    private RelativeLayout actionbar;
    private int isP2pCount = 0;

    /**
     * Static bitmap cache keyed by string; values are soft references the garbage collector may
     * clear under memory pressure, and onStop empties the whole map.
     */
    public static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Static, so it always points at the most recently created instance.
     */
    public static Context context;
    private String Current;
    /**
     * Update URL from the latest server response; kept in a field so the optional dialog's OK
     * button can read it after getLatestfw's callback has returned.
     */
    private String latest_url;
    private String current_Fw;
    private String latest_Fw;
    public static int is_EventBusCount = 0;
    private View v;

    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip116s_activity_main);

        actionbar = (RelativeLayout) findViewById(R.id.ip116s_actionBar_rlt);
        if (mApp == null) {
            mApp = (MainApplication) getApplication();
        }
        // Published in statics so other classes can reach this activity; the last created instance
        // wins.
        context = this;
        SystemUtility.context = this;

        fragmentManager = getSupportFragmentManager();
        // Only on a fresh start: after recreation the fragment manager restores the previously
        // shown fragments itself.
        if (savedInstanceState == null) {
            currIndex = ID_IP116_LIVEVIDEO;
            liveVide = new IP116sLiveVideoFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, liveVide, "LiveVideoFragmentTag")
                    .commit();
        }
        AppManager.getAppManager().addActivity(this);
        // Paired with the unregister in onDestroy; the onEvent methods below receive events only
        // while registered.
        EventBusFactory.getInstance().register(this);

        mApp.isSendGCMNotifiaction = "1";
        deviceId = mApp.getCache().getIP116DeviceId();

        // Set when the activity is launched from a notification; here an empty string is treated
        // like a missing one.
        deviceIDNotif = getIntent().getStringExtra("notificationDeviceID");
        // Runs after the live-video commit, so the alarm-history fragment replaces it, and its
        // back-stack entry lets a pop return to the live video.
        if (savedInstanceState == null && deviceIDNotif != null && deviceIDNotif.length() != 0)
            startNotificationFragment();

        // Firmware version cached under the key deviceId + "fw_version"; null, empty or "FAIL" in
        // any letter case leave Current null, so no check runs.
        current_Fw = mApp.getMemoryCache().get(deviceId + "fw_version");
        Current = null;

        if (current_Fw != null && !current_Fw.equalsIgnoreCase("FAIL")
                && current_Fw.length() != 0) {
            Current = current_Fw;
        }

        // The version must be at least two characters long, and the account must exist with an
        // auth value other than 2, before the server is asked.
        if (Current != null && Current.length() > 1) {
            Account accountCache = MainApplication.AccountManager
                    .getAccount(deviceId);
            if (accountCache != null && accountCache.getAuth() != 2) {
                // check for a newer firmware
                getLatestfw(deviceId, Current);
            }
        }
    }


    public void hideActionTitle() {
        actionbar.setVisibility(View.GONE);
    }

    public void showActionTitle() {
        actionbar.setVisibility(View.VISIBLE);
    }

    public final Cache getCache() {
        return mApp.getCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears PushMsgService's static dialog and button maps each time the screen comes back to
        // the foreground.
        PushMsgService.DialogHashMap.clear();
        PushMsgService.ButtonHashMap.clear();
        isP2pCount = 0;
        isShow = true;
        SystemUtility.activity = this;
        appStart = true;

        // Paired with onDisConnect in onStop, so the device connection is held only while the
        // activity is started.
        NativeAgent.getInstance().onConnect(deviceId, 0);
    }


    /**
     * Pushed on the back stack with a fade, so popping returns to the fragment shown before.
     */
    private void startNotificationFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame,
                new CloudAlarmHistoryFragment());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    @SuppressLint("NewApi")
    private void showAuthenticationScreen() {
        // Create the Confirm Credentials screen.
        Intent intent = mKeyManager.createConfirmDeviceCredentialIntent(
                getString(R.string.app_name),
                getString(R.string.app_name));
        // createConfirmDeviceCredentialIntent returns null when no secure lock screen is set, and
        // then nothing is started.
        if (intent != null) {
            startActivityForResult(intent,
                    REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
        }

    }

    /**
     * Lets the current fragment claim back presses; only one listener is kept, so a later call
     * replaces the earlier one.
     */
    public void setOnFragmentBackListener(
            OnFragmentBackListener mOnFragmentBackListener) {
        this.mOnFragmentBackListener = mOnFragmentBackListener;
    }


    @Override
    public void onBackPressed() {
        // A listener returning true consumes the press; otherwise the task goes to the background
        // instead of finishing, so the activity and its fragments stay alive.
        if (mOnFragmentBackListener != null && mOnFragmentBackListener.onBack()) {
            return;
        }
        moveTaskToBack(false);
    }

    View.OnClickListener actionbarLeftTitleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Drops all cached bitmaps once the screen is no longer visible.
        cache.clear();
        if (build != null) {
            build.dismiss();
        }
        // Closed unconditionally, on the assumption that SelnevikDialog.showUploading is never null.
        SelnevikDialog.showUploading.close();
        // From here on, push events are ignored until the next onResume.
        appStart = false;

        NativeAgent.getInstance().onDisConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the alarm info list held by the alarm manager from SelnevikManager.
        SelnevikManager.getAlarmManager(this).clearAlarmInfoList();
        AppManager.getAppManager().removeActivity(this);
        EventBusFactory.getInstance().unregister(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents that carry extras are handled; unlike onCreate, an empty id still opens the
        // alarm history here.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            deviceIDNotif = extras.getString("notificationDeviceID");
            if (deviceIDNotif != null)
                startNotificationFragment();
            return;
        }

    }

    @Override
    public void onClick(View v) {

    }


    /**
     * datas[0] picks the screen, and for ID_IP116_ALBUM a second value must be
     * ARCHIVE_ID_VIDEO_PAGE or ARCHIVE_ID_PIC_PAGE. For example, startFragment(ID_IP116_ALBUM,
     * ARCHIVE_ID_PIC_PAGE) opens the album at the picture page with a back-stack entry, while
     * startFragment(ID_IP116_ALBUM) alone, any other first value, or no arguments do nothing.
     */
    public void startFragment(int... datas) {
        if (datas == null || datas.length == 0) return;
        int type = datas[0];
        if (type == ID_IP116_LIVEVIDEO) {
            // Found by the tag used in onCreate; an existing fragment is reused and put back only
            // when not visible, and no back-stack entry is added.
            IP116sLiveVideoFragment liveVideo = (IP116sLiveVideoFragment) fragmentManager
                    .findFragmentByTag("LiveVideoFragmentTag");
            if (liveVideo == null) {
                IP116sLiveVideoFragment newLiveVideo = new IP116sLiveVideoFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, newLiveVideo, "LiveVideoFragmentTag")
                        .commit();
            } else {
                if (!liveVideo.isVisible())
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, liveVideo, "LiveVideoFragmentTag")
                            .commit();
            }

        } else if (type == ID_IP116_ALBUM) {
            if (datas.length > 1 && (datas[1] == IP116sAlbumFragment.ARCHIVE_ID_VIDEO_PAGE || datas[1] == IP116sAlbumFragment.ARCHIVE_ID_PIC_PAGE)) {
                IP116sAlbumFragment alblum = new IP116sAlbumFragment();
                Bundle b = new Bundle();
                b.putInt(IP116sAlbumFragment.ARCHIVE_PAGE_INDEX, datas[1]);
                alblum.setArguments(b);
                FragmentTransaction transaction = fragmentManager
                        .beginTransaction();
                transaction.replace(R.id.content_frame, alblum);
                transaction
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    /**
     * Marks the motion guide as done by storing "1" in the cache, then posts a PlayerEvent
     * carrying 1000 on the event bus.
     */
    public void skipMotion(View view) {
        mApp.getCache().setMotionGuide("1");
        EventBusFactory.postEvent(new PlayerEvent(1000));
    }


    public void onEvent(final EventMessage event) {

    }


    /**
     * Delivered on the main thread; alarm pushes that arrive while the activity is stopped are
     * dropped, not queued.
     */
    public void onEventMainThread(final OnAlarmPushMsgEvent event) {
        if (!appStart) {
            return;
        }
        new AlarmPushMsgEventController(this, event, mApp).dealAlarmPushMsgEvent();
    }


    /**
     * User messages show the PushMsgService dialog only between onResume and onStop.
     */
    public void onEventMainThread(final OnUserMsgEvent event) {
        if (appStart)
            PushMsgService.showUserBuild(this);
    }

    /**
     * Requests firmware info from the URL built by SystemUtility.getfwInfo, using SystemUtility's
     * SSL socket factory; the callbacks run later and decide whether an update dialog appears.
     */
    public void getLatestfw(final String deviceId, final String currentViersion) {
        String path = SystemUtility.getfwInfo(deviceId, currentViersion);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.get(path,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // The body is a JSON object whose "mcuFW" member is itself a JSON string,
                        // so it is parsed twice.
                        String res = new String(responseBody);
                        LOG.e("response==" + res);
                        try {
                            // Any JSONException during parsing ends the handler silently, and no
                            // dialog is shown.
                            JSONObject jsonObject_ = new JSONObject(res);
                            String mcuFW = jsonObject_.getString("mcuFW");
                            JSONObject jsonObject = new JSONObject(mcuFW);
                            String fwVer = null;
                            String summary = null;
                            // Reset before parsing so a URL from an earlier response cannot carry
                            // over into this one.
                            latest_url = null;
                            String forceUpdate = null;
                            // Picks out the four known keys and ignores the rest; a missing key
                            // leaves its variable null.
                            Iterator it = jsonObject.keys();
                            while (it.hasNext()) {
                                String key = it.next().toString();
                                if (key.equals("fwVer")) {
                                    fwVer = jsonObject.getString(key);
                                } else if (key.equals("summary")) {
                                    summary = jsonObject.getString(key);
                                } else if (key.equals("forceUpdate")) {
                                    forceUpdate = jsonObject.getString(key);
                                } else if (key.equals("url")) {
                                    latest_url = jsonObject.getString(key);
                                }
                            }

                            String current = null;
                            // Takes the text between the first "-" and the first "t": for
                            // "V-2.1.0t5", current becomes "2.1.0". A version lacking either
                            // character is compared as given.
                            if ((currentViersion != null)
                                    && (currentViersion.contains("-"))
                                    && (currentViersion.contains("t"))) {
                                current = currentViersion.substring(
                                        currentViersion.indexOf("-") + 1,
                                        currentViersion.indexOf("t"));
                            } else {
                                current = currentViersion;
                            }
                            // All four fields must be present before any comparison is made.
                            if ((fwVer != null) && (latest_url != null)
                                    && (current != null)
                                    && (forceUpdate != null)) {

                                // A compareVersion result of -1 or lower leads to a prompt.
                                // forceUpdate "1" shows the forced dialog every time; any other
                                // value shows the optional dialog once per device id, as long as
                                // mAuthDeviceUpdateList holds that id.
                                if ((current != null)
                                        && (SystemUtility.compareVersion(
                                        current, fwVer) <= -1l)) {
                                    if (forceUpdate.equals("1"))
                                        upDateFw(latest_url);
                                    else {
                                        if (!mApp.mAuthDeviceUpdateList
                                                .contains(deviceId)) {
                                            ShowUpdateDevice();
                                            mApp.mAuthDeviceUpdateList
                                                    .add(deviceId);
                                        }
                                    }
                                }
                            }

                        } catch (JSONException exception) {
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        // On failure the uploading dialog is closed only when the error response
                        // carried a body.
                        if (arg2 != null) {
                            SelnevikDialog.showUploading.close();
                        }
                    }
                });
    }

    /**
     * Forced-update dialog: NO dismisses it and finishes the activity, while YES sends the update
     * command and opens the firmware-update fragment on the back stack.
     */
    private void upDateFw(final String latest_url) {
        build = new Dialog(this, R.style.dialog);
        build.show();

        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_formatsd_dialog);
        Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);

        TextView prv_tv = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);

        ok.setText(R.string.YES);
        cancel.setText(R.string.NO);
        ok.setBackgroundResource(com.module.cloud.R.drawable.w120_bt_blue_selector_right);

        prv_tv.setText(R.string.aw1s_others_firmware_update);
        dialog_tv.setText(R.string.pt180_set_other_update_device2);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                finish();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = fragmentManager
                        .beginTransaction();
                // The update command is posted before the fragment switch is committed, both on
                // the same click.
                sendSetFirmwareUpdate_H(latest_url);
                transaction.replace(R.id.content_frame,
                        new IP116sFirewareUpdateFragment());
                transaction
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();
                build.dismiss();
            }
        });
    }

    /**
     * Optional-update dialog: cancel only dismisses it, and OK acts like the forced dialog's YES,
     * using latest_url from the last response.
     */
    private void ShowUpdateDevice() {
        build = new Dialog(this, R.style.dialog);
        build.show();

        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.selnevik_formatsd_device_update_dialog);
        Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        ok.setBackgroundResource(com.module.cloud.R.drawable.w120_bt_blue_selector_right);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = fragmentManager
                        .beginTransaction();
                sendSetFirmwareUpdate_H(latest_url);
                transaction.replace(R.id.content_frame,
                        new IP116sFirewareUpdateFragment());
                transaction
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();
                build.dismiss();
            }
        });
    }


    /**
     * Builds an "fw_up" action carrying the firmware URL through BcpMessage.buildActionMessage_H,
     * addressed with the account's client id, and hands it to doSendChat; a null cached device id
     * sends nothing.
     */
    public void sendSetFirmwareUpdate_H(String url) {
        String deviceID = getCache().getIP116DeviceId();
        if (deviceID == null) {
            return;
        }
        String msgID = mApp.AccountManager.getAccount(deviceID).getClientId();
        Bundle data = new Bundle();
        data.putString("action", "fw_up");
        data.putString("fw_url", url);
        String msg = BcpMessage.buildActionMessage_H(msgID, deviceID, data);
        doSendChat(deviceID, msg);
    }

    /**
     * Posts a SendMessage on the event bus after a 100 ms delay, leaving delivery to whichever
     * subscriber handles SendMessage.
     */
    protected void doSendChat(String deviceID, String msg) {
        // 先判断是否为空
        if (deviceID == null || msg == null)
            return;
        SendMessage sendMessage = new SendMessage(deviceID, msg);
        EventBusFactory.getInstance().postDelayed(sendMessage, 100L);
    }

}
