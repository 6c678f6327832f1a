/*
 * Runs the main screen after login: a sliding-menu activity with a left menu fragment and a
 * content frame that starts with the device list. When created without a "from" extra it sends the
 * launch on to LoginActivity and finishes; otherwise it starts the push-message service, sets up
 * the menu, views and event bus, and stores the notification extras in fields. Those extras let
 * startNotification, called from onCreate or onNewIntent, choose a branch by device ID and either
 * swap in a fragment or start the matching activity. Event-bus dialogs appear only while appStart
 * is true, from onResume until onStop, and onResume may ask for the device credential.
 */
package com.selnevik.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.Cache;
import com.base.database.Account;
import com.base.event.EventMessage;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.OnDeleteUserMsgEvent;
import com.base.event.OnUserMsgEvent;
import com.base.interfaces.OnDeleteUserCallBack;
import com.base.jninative.NativeAgent;
import com.base.mqttServer.PushMsgService;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.selnevik.AppManager;
import com.selnevik.MainApplication;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.SystemUtility;
import com.selnevik.controller.AlarmPushMsgEventController;
import com.selnevik.custom.SlidingMenu.OnScrollingListener;
import com.selnevik.custom.SlidingMenu.SlidingFragmentActivity;
import com.selnevik.custom.SlidingMenu.SlidingMenu;
import com.selnevik.db20.activity.DB20CallActivity;
import com.selnevik.fragment.DevicesListFragment;
import com.selnevik.fragment.LeftFragment;
import com.selnevik.p70.IP116sMainActivity;
import com.selnevik.utils.Log;
import com.selnevik.w120fragment.W120MainFragment;
import com.selnevik.w120plus.R;
import com.belrazo.activity.CallActivity;
import com.belrazo.activity.DB30MainActivity;

import java.io.File;

public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener, OnDeleteUserCallBack {
    private final static Log LOG = Log.getLog();
    private static final String TAG = "finger_log";
    /**
     * Must match the request code checked in onActivityResult.
     */
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 0;

    private com.selnevik.custom.SlidingMenu.SlidingMenu sm;
    private View v;

    protected Dialog build;
    private Dialog pushMsgBuild;

    /**
     * Screen width in pixels, filled by initVideoWindowLayout and used to work out the range of
     * the menu's scroll.
     */
    private int wmWidth;
    /**
     * Overlay whose background alpha follows the sliding menu's scroll, darkening the content as
     * the menu opens.
     */
    private FrameLayout back_fl;


    private LeftFragment leftFragment;
    private FragmentManager fragmentManager;
    private DevicesListFragment mDevicesList;

    /**
     * Device ID from a notification; startNotification sets it back to null after most of its
     * branches, so the same notification is not handled twice.
     */
    private String deviceIDNotif;
    private String from;
    private LinearLayout add_ll;

    protected MainApplication mApp;

    private KeyguardManager mKeyManager;
    /**
     * Static so that other code can reach the activity; it is set in onCreate before
     * initSlidingMenu, which inflates the menu layout with it.
     */
    public static Context context;
    /**
     * True only between onResume and onStop; the event handlers do nothing while it is false.
     */
    private boolean appStart = false;
    public boolean isShow = true;

    private boolean isRestart = false;

    private RelativeLayout w120_titlebar;

    /**
     * Gets the first chance to handle the back key; see onBackPressed.
     */
    private OnFragmentBackListener mOnFragmentBackListener;

    private String itemEvent;
    private String timeZone;
    private String dst;

    /**
     * Notification times, read as longs that default to 0; db20PhoneTime is compared with the
     * current time in whole seconds.
     */
    private long db20TimeStamp;
    private long db20PhoneTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, so AppManager acts before this activity is registered with
        // it a few lines below.
        AppManager.getAppManager().finishNotSpecifiedActivity(LoginActivity.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_main);
        AppManager.getAppManager().addActivity(this);

        if (null == mApp) mApp = (MainApplication) getApplication();

        Intent pushMsgService = new Intent(MainActivity.this, PushMsgService.class);

        // From Android O on, a service started from here has to go through startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MainActivity.this.startForegroundService(pushMsgService);
        } else {
            MainActivity.this.startService(pushMsgService);
        }

        // Must come before initSlidingMenu, which inflates its layout with this static context.
        context = this;
        SystemUtility.context = this;

        initSlidingMenu(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        Intent it = getIntent();
        deviceIDNotif = it.getStringExtra("notificationDeviceID");
        LOG.e("deviceIDNotif===" + deviceIDNotif);
        from = it.getStringExtra("from");

        // With no "from" extra the launch is sent on to LoginActivity with the notification device
        // ID, and the activity finishes before any view, fragment or event-bus setup.
        if (TextUtils.isEmpty(from) && !isRestart) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.putExtra("notificationDeviceID", deviceIDNotif);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            isRestart = true;
            finish();
            return;
        }



        initView();
        EventBusFactory.getInstance().register(this);
        // Only on a fresh start; after recreation the fragment manager restores the content
        // fragment by itself.
        if (savedInstanceState == null) {
            mDevicesList = new DevicesListFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, mDevicesList, "DevicesListFragmentTag")
                    .commit();
        }

        mApp.isSendGCMNotifiaction = "1";

        itemEvent = it.getStringExtra("itemEvent");
        // A missing "phoneTime" gives 0, which the call-window checks in startNotification treat
        // as "no phone time".
        db20PhoneTime = it.getLongExtra("phoneTime", 0);
        timeZone = it.getStringExtra("timeZone");
        dst = it.getStringExtra("dst");
        db20TimeStamp = it.getLongExtra("timeStamp", 0);

        LOG.e("deviceIDNotif itemEvent===" + itemEvent);


        // Runs on every create; once the channel exists, its sound and importance are not changed
        // by later calls.
        checkCreateNotificationChannel();


        // Runs after the device list is committed, so a W120 fragment is placed above it on the
        // back stack.
        if (null != deviceIDNotif && deviceIDNotif.length() != 0)
            startNotification(deviceIDNotif);


        File f = new File(SystemUtility.getExternalStoragePath() + "/selnevikOne/cloud");
        if (!f.exists())
            f.mkdirs();

        // getInstance runs before the static scan so that the native agent exists first.
        NativeAgent.getInstance();
        NativeAgent.avScanLocalDevice();
    }

    private void checkCreateNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("channel_1", "channel_name_1", NotificationManager.IMPORTANCE_HIGH);
        }
    }

    /**
     * Does nothing below Android O; on O and later it builds a channel that plays the bundled raw
     * sound with media usage attributes on the music stream.
     */
    private void createNotificationChannel(String id, String name, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, importance);

            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            String soundPath = "android.resource://" + getPackageName() + "/" + R.raw.selnevik_two_way_alarm_for_db20;

            channel.setSound(Uri.parse(soundPath), new android.media.AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setFlags(256)

                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build());

            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Sends a notification's device ID to its screen: the first SystemUtility type check that
     * matches decides the branch, each matching branch stores the account and device ID, and an ID
     * that matches no type does nothing.
     */
    private void startNotification(String notificationDeviceID) {

        AppManager.getAppManager().finishNotSpecifiedActivity(MainActivity.class);


        Account account = MainApplication.AccountManager.getAccount(notificationDeviceID);
        // W120 stays in this activity: swipes on the menu are locked and the fragment goes onto
        // the back stack above the device list.
        if (SystemUtility.isW120Device(notificationDeviceID)) {
            mApp.setAccount(account);
            getCache().setGid(notificationDeviceID);

            setTouchModeAboveNone();
            W120MainFragment w120MainFragment = new W120MainFragment();

            FragmentTransaction ft = fragmentManager.beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putString("notificationDeviceID", deviceIDNotif);
            w120MainFragment.setArguments(bundle);

            ft.replace(R.id.content_frame, w120MainFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack(null);
            ft.commit();
            deviceIDNotif = null;
        } else if (SystemUtility.isW600Device(notificationDeviceID)) {
            mApp.setAccount(account);

            getCache().setW600Gid(notificationDeviceID);

            Intent mIntent = new Intent(this, W600MainActivity.class);
            mIntent.putExtra("notificationDeviceID", notificationDeviceID);
            startActivity(mIntent);
            deviceIDNotif = null;
        } else if (SystemUtility.isP70Device(notificationDeviceID)) {

            mApp.setAccount(account);
            getCache().setIP116DeviceId(notificationDeviceID);
            Intent mIntent = new Intent(this, IP116sMainActivity.class);
            mIntent.putExtra("notificationDeviceID", notificationDeviceID);
            startActivity(mIntent);

        } else if (SystemUtility.isDB20Device(notificationDeviceID)) {

            mApp.setAccount(account);
            getCache().setDB20DeviceId(notificationDeviceID);

            // Current time in seconds, the same unit as db20PhoneTime.
            long timeForCall = System.currentTimeMillis() / 1000;

            // The call screen opens only for item event "35" when the phone time is missing or
            // under 15 seconds old; for example, with phoneTime 1000 a check at 1010 gives 10 and
            // opens DB20CallActivity, while a check at 1020 gives 20 and opens DB20MainActivity.
            if (!TextUtils.isEmpty(itemEvent) && "35".equals(itemEvent) && (db20PhoneTime == 0 || timeForCall - db20PhoneTime < 15)) {
                Intent mIntent = new Intent(this, DB20CallActivity.class);
                mIntent.putExtra("gid", deviceIDNotif);
                mIntent.putExtra("timeStamp", db20TimeStamp);
                mIntent.putExtra("phoneTime", db20PhoneTime);
                startActivity(mIntent);
            } else {
                Intent mIntent = new Intent(this, DB20MainActivity.class);

                mIntent.putExtra("notificationGid", deviceIDNotif);
                mIntent.putExtra("itemEvent", itemEvent);
                mIntent.putExtra("timeStamp", db20TimeStamp);
                mIntent.putExtra("phoneTime", db20PhoneTime);
                startActivity(mIntent);
            }
            deviceIDNotif = null;
        } else if (SystemUtility.isDB30Device(notificationDeviceID)) {

            long timeForCall = System.currentTimeMillis() / 1000;

            getCache().setDB30Gid(notificationDeviceID);
            mApp.setAccount(account);

            // Same rule as DB20 but with a 39-second window, and the call screen also gets time
            // zone and DST; with phoneTime 1000, a check at 1030 gives 30 and opens CallActivity,
            // while 1040 gives 40 and opens DB30MainActivity.
            if (!TextUtils.isEmpty(itemEvent) && "35".equals(itemEvent) && (db20PhoneTime == 0 || timeForCall - db20PhoneTime < 39)) {
                Intent mIntent = new Intent(this, CallActivity.class);
                mIntent.putExtra("gid", deviceIDNotif);
                mIntent.putExtra("itemEvent", itemEvent);
                mIntent.putExtra("timeStamp", db20TimeStamp);
                mIntent.putExtra("timeZone", timeZone);
                mIntent.putExtra("dst", dst);
                startActivity(mIntent);
            } else {
                Intent mIntent = new Intent(this, DB30MainActivity.class);
                mIntent.putExtra("notificationGid", deviceIDNotif);
                mIntent.putExtra("itemEvent", itemEvent);
                mIntent.putExtra("timeStamp", db20TimeStamp);
                mIntent.putExtra("phoneTime", db20PhoneTime);
                mIntent.putExtra("timeZone", timeZone);
                mIntent.putExtra("dst", dst);
                startActivity(mIntent);
            }

            deviceIDNotif = null;
        }
    }

    /**
     * Handles a new launch sent to this running instance: it reloads the same extras as onCreate
     * and runs the dispatch again when a device ID is present, and it leaves the fields alone when
     * the intent has no extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle data = intent.getExtras();
        if (data != null) {
            deviceIDNotif = data.getString("notificationDeviceID");
            itemEvent = data.getString("itemEvent");
            db20TimeStamp = data.getLong("timeStamp",0);
            db20PhoneTime=data.getLong("phoneTime");

            timeZone = intent.getStringExtra("timeZone");
            dst = intent.getStringExtra("dst");
            if (null != deviceIDNotif)
                startNotification(deviceIDNotif);
        }
    }

    /**
     * Sets the default nickname "app" when none is stored and looks up the overlay and title bar
     * that later methods use.
     */
    private void initView() {
        fragmentManager = getSupportFragmentManager();
        if (getCache().getUserNickname() == null) {
            getCache().setUserNickname("app");
        }

        back_fl = (FrameLayout) findViewById(R.id.back_fl);

        w120_titlebar = (RelativeLayout) findViewById(R.id.w120_titlebar);


    }

    public void hideActionTitle() {
        w120_titlebar.setVisibility(View.GONE);
    }

    public void showActionTitle() {
        w120_titlebar.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the sliding menu; the View argument is not used.
     */
    public void startmenu(View view) {
        showToggle();
    }

    public void showToggle() {
        toggle();
    }

    /**
     * Turns full-screen swipe back on first, undoing the lock from setTouchModeAboveNone.
     */
    public void onlyShowToggle() {
        setTouchModeAboveFull();
        toggle();
    }

    View.OnClickListener actionbarLeftTitleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showToggle();
        }
    };

    /**
     * Works only after onCreate has set mApp.
     */
    public final Cache getCache() {
        return mApp.getCache();
    }

    public void setOnFragmentBackListener(
            OnFragmentBackListener mOnBackListener) {
        mOnFragmentBackListener = mOnBackListener;
    }

    /**
     * If the listener returns true the key is used up; otherwise the task moves to the background,
     * so the back key never pops the fragment back stack here.
     */
    @Override
    public void onBackPressed() {
        if (mOnFragmentBackListener != null && mOnFragmentBackListener.onBack()) {
            return;
        } else {
            moveTaskToBack(false);
        }
    }

    @Override
    protected void onResume() {
        // Marks the cache as "1" for exit and records this class as the current push activity.
        this.mApp.getCache().setExit("1");
        SystemUy.pushActivity = "com.selnevik.activity.MainActivity";
        back_fl.setVisibility(View.VISIBLE);
        back_fl.setBackgroundColor(getResources().getColor(R.color.black_main));
        // Alpha 5 of 255 keeps the overlay almost clear until the menu scrolls.
        back_fl.getBackground().setAlpha(5);
        isShow = true;
        appStart = true;

        if (leftFragment != null) leftFragment.findViews();


        super.onResume();
        SystemUtility.activity = this;
        // Turns full swipe back on at every resume, undoing a W120 lock.
        setTouchModeAboveFull();

        // The credential screen is shown only when the touch setting is "1", mApp.isImportance is
        // set and the keyguard is secure.
        if (mApp.getCache().getTouch() != null && mApp.getCache().getTouch().equals("1") && mApp.isImportance) {
            mKeyManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (mKeyManager.isKeyguardSecure()) {
                showAuthenticationScreen();
            }
        }
    }

    @SuppressLint("NewApi")
    private void showAuthenticationScreen() {
        // The returned intent can be null, in which case no prompt is shown.
        Intent intent = mKeyManager.createConfirmDeviceCredentialIntent(getString(R.string.app_name), getString(R.string.app_name));
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            LOG.e("------resultCode----" + resultCode);
            // Success clears isImportance so the next resume does not ask again; cancelling also
            // clears it, then clears accounts, sends a logout, empties the stored password, clears
            // the notification flag and finishes.
            if (resultCode == RESULT_OK) {
                mApp.isImportance = false;
            } else if (resultCode == RESULT_CANCELED) {
                mApp.isImportance = false;
                MainApplication.AccountManager.clear();
                mApp.sendLogout();
                mApp.getCache().setPassword("");
                mApp.isSendGCMNotifiaction = null;
                finish();
            }
        }
    }

    private void initVideoWindowLayout() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wmWidth = wm.getDefaultDisplay().getWidth();
    }

    /**
     * Places LeftFragment in the behind view and sets up a left-side menu with no shadow drawable
     * and a behind-scroll scale of 0, so the menu stays still while the content slides.
     */
    private void initSlidingMenu(Bundle savedInstanceState) {
        v = LayoutInflater.from(context).inflate(R.layout.selnevik_menu_frame_left, null);
        setBehindContentView(v);
        leftFragment = new LeftFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, leftFragment).commit();

        sm = getSlidingMenu();
        sm.setMode(SlidingMenu.LEFT);
        sm.setShadowWidthRes(com.module.view.R.dimen.shadow_width);

        sm.setShadowDrawable(null);
        sm.setBehindOffsetRes(com.module.view.R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);

        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setBehindScrollScale(0.0f);



        // Each time the menu opens, the device list replaces the content and another back-stack
        // entry is added.
        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            public void onOpened() {
                startDevicesListFragment();
            }
        });

        initVideoWindowLayout();
        // Largest scroll distance used to scale the overlay: on a 1080 px screen at density 3, 80
        // dp is 240 px, so left is 840.
        final int left = wmWidth - SystemUtility.dip2px(this, 80);
        sm.setOnScrollingListener(new OnScrollingListener() {

            @Override
            public void onScroll(float currenx) {
                com.selnevik.utils.Log.e("tag", "currenx ==== " + currenx + ".......left ==== " + left);

                // Clamps -currenx to the range [0, left]; alpha then goes up to 0.6*255, about
                // 153, and for example currenx -420 with left 840 gives scale 0.5 and alpha 76.
                if (-currenx < 0) {
                    currenx = 0;
                }
                if (-currenx > left) {
                    currenx = -left;
                }

                float mScale = -currenx / left;
                back_fl.getBackground().setAlpha((int) (0.6 * 255 * mScale));
            }


            @Override
            public void onScroll(int currenx, int scrollx, int duration) {
                // Animates from currenx to scrollx over the given duration and applies the same
                // alpha formula on each frame, without the clamping of the float overload.
                ValueAnimator anim = ValueAnimator.ofFloat(currenx, scrollx);
                anim.setTarget(back_fl);
                anim.setDuration(duration);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float currenx = (float) animation.getAnimatedValue();
                        float mScale = -currenx / left;
                        back_fl.getBackground().setAlpha((int) (0.6 * 255 * mScale));
                    }
                });
                anim.start();
            }
        });
    }

    public void setTouchModeAboveNone() {
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    public void setTouchModeAboveFull() {
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    /**
     * Replaces the content with the given fragment, puts it on the back stack, and closes the
     * menu.
     */
    public void switchConent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

        getSlidingMenu().showContent();
    }

    public void startDevicesListFragment() {
        // Committing a transaction while finishing is skipped; the single device-list instance is
        // reused.
        if (isFinishing()) {
            return;
        }
        if (mDevicesList == null) {
            mDevicesList = new DevicesListFragment();
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, mDevicesList);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
    }


    public void onEvent(EventMessage objEventmessage) {

    }

    /**
     * A new controller handles each alarm push, but only while the activity is in the foreground.
     */
    public void onEventMainThread(OnAlarmPushMsgEvent objAlarmPushMsgEvent) {
        if (!appStart)
            return;
        new AlarmPushMsgEventController(this, objAlarmPushMsgEvent, mApp).dealAlarmPushMsgEvent();
    }

    public void onEventMainThread(final OnDeleteUserMsgEvent event) {
        if (appStart) {
            PushMsgService.showDeleteUserBuild(MainActivity.this, this);
        }
    }

    /**
     * Replaces any open push dialog with a new one that fills the width and ignores touches
     * outside; OK dismisses it and onStop cancels it.
     */
    private void showBuild(String timeInfo, String message) {
        if (pushMsgBuild != null) {
            pushMsgBuild.cancel();
            pushMsgBuild = null;
        }

        pushMsgBuild = new Dialog(this, R.style.dialog);
        pushMsgBuild.show();
        Window window = pushMsgBuild.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(com.module.cloud.R.layout.selnevik_pushmsg_dialog);
        pushMsgBuild.setCanceledOnTouchOutside(false);
        TextView nameTextView = (TextView) pushMsgBuild.findViewById(com.module.cloud.R.id.pushmsg_name);
        TextView timeTextView = (TextView) pushMsgBuild.findViewById(com.module.cloud.R.id.pushmsg_time);
        nameTextView.setText(message);
        timeTextView.setText(timeInfo);

        Button btn = (Button) pushMsgBuild.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        btn.setText(R.string.OK);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pushMsgBuild.dismiss();
            }
        });
    }

    public void onEventMainThread(OnUserMsgEvent objUserMsgEvent) {
        if (appStart) {
            PushMsgService.showUserBuild(MainActivity.this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the foreground state set up in onResume, so the event handlers stop showing
        // dialogs.
        back_fl.setVisibility(View.GONE);
        appStart = false;
        if (pushMsgBuild != null) {
            pushMsgBuild.cancel();
            pushMsgBuild = null;
        }
        // When the touch setting is "1" and isShow is true, the application is told through
        // isBackground.
        if (mApp.getCache().getTouch() != null && mApp.getCache().getTouch().equals("1") && isShow) {
            mApp.isBackground(mApp);
        }
    }



    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBusFactory.getInstance().unregister(this);
    }

    /**
     * After the user is confirmed deleted, the activity closes and the login screen opens.
     */
    @Override
    public void onDeleteUserOkCallBack() {
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }

}
