/*
 * Hosts the W600 screens in one content frame and swaps the main, auth and records fragments into
 * it. On first creation it shows H4MainFragment, then opens H4RecordsFragment for the device named
 * in the launching intent; onNewIntent does the same for an intent that arrives later. It
 * registers with the event bus in onCreate and unregisters in onDestroy, and its push-message
 * handlers act only between onResume and onStop, as tracked by appStart. A back press goes first
 * to a registered fragment listener.
 */
package com.selnevik.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.base.data.Cache;
import com.base.database.Account;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.OnDeleteUserMsgEvent;
import com.base.event.OnUserMsgEvent;
import com.base.interfaces.OnDeleteUserCallBack;
import com.base.mqttServer.PushMsgService;
import com.base.utils.EventBusFactory;
import com.selnevik.AppManager;
import com.selnevik.MainApplication;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.SystemUtility;
import com.selnevik.controller.AlarmPushMsgEventController;
import com.selnevik.utils.FragmentTags;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;
import com.selnevik.w600.fragment.H4AuthFragment;
import com.selnevik.w600.fragment.H4MainFragment;
import com.selnevik.w600.fragment.H4RecordsFragment;

import java.util.ArrayList;

public class W600MainActivity extends FragmentActivity implements View.OnClickListener, OnDeleteUserCallBack {
    /**
     * Static and shared; created in onCreate on first start and reused by
     * startDevicesListFragment.
     */
    public static H4MainFragment aw1MainFragment = null;
    /**
     * Created on the first call to startH4AuthFragment and reused by later calls.
     */
    public static H4AuthFragment h4AuthFragment = null;
    private RelativeLayout action_title;
    private FragmentManager fragmentManager;
    private View v;
    public ArrayList<Account> accountsList = new ArrayList<Account>();
    private String deviceIDNotif;
    /**
     * True from onResume until onStop; the onEventMainThread handlers do nothing while it is
     * false.
     */
    private boolean appStart = false;
    public static Context context;
    protected Dialog build;
    private static final Log LOG = Log.getLog();
    private OnFragmentBackListener mOnFragmentBackListener;
    /**
     * Taken from the "phoneTime" extra, 0 when the extra is absent.
     */
    private long db20PhoneTime;
    protected MainApplication mApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w600_activity_main);
        if(mApp == null){
            mApp = (MainApplication)getApplication();
        }
        W600MainActivity.context = this;
        SystemUtility.context = this;
        action_title = (RelativeLayout) findViewById(R.id.h4_actionBar_rlt);
        fragmentManager = getSupportFragmentManager();
        // Only on first creation; after recreation the fragment manager restores its own
        // fragments, and replacing here would discard them.
        if (savedInstanceState == null) {
            mApp.isAW1Auth = false;
            aw1MainFragment = new H4MainFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, aw1MainFragment, FragmentTags.W600_Main_SECURITY).commit();
        }

        initView();
        mApp.isSendGCMNotifiaction = "1";
        AppManager.getAppManager().addActivity(this);
        // Lets the onEventMainThread methods below receive events; paired with unregister in
        // onDestroy.
        EventBusFactory.getInstance().register(this);
        // On recreation the fragment manager restores the records screen opened for the
        // notification, so it is not opened again.
        if (savedInstanceState == null) {
            getNotification();
        }
    }

    private void getNotification() {
        Intent intent = getIntent();
        deviceIDNotif = intent.getStringExtra("notificationDeviceID");
        db20PhoneTime = intent.getLongExtra("phoneTime", 0);
        // A missing or empty id leaves the main fragment showing.
        if (deviceIDNotif != null && deviceIDNotif.length() != 0) {
            startNotification(deviceIDNotif);
        }

    }

    private void initView() {
        fragmentManager = getSupportFragmentManager();
        // A null nickname is replaced by "", so later reads from the cache get a non-null value.
        if (getCache().getUserNickname() == null) {
            getCache().setUserNickname("");
        }
    }

    public void hideActionTitle() {
        action_title.setVisibility(View.GONE);
    }

    public void showActionTitle() {
        action_title.setVisibility(View.VISIBLE);
    }

    public final Cache getCache() {
        return mApp.getCache();
    }

    public void setOnFragmentBackListener(OnFragmentBackListener listener) {
        mOnFragmentBackListener = listener;
    }

    @Override
    public void onBackPressed() {
        // A listener that returns true consumes the press; otherwise the task goes to the
        // background instead of the activity finishing.
        if (mOnFragmentBackListener != null && mOnFragmentBackListener.onBack()) {
            return;
        }
        moveTaskToBack(false);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUtility.activity = this;
        // The push-message dialog and button maps are emptied each time the screen returns to the
        // foreground.
        PushMsgService.DialogHashMap.clear();
        PushMsgService.ButtonHashMap.clear();
        appStart = true;
    }

    /**
     * Selects the device's account, stores its id as the W600 gid, and pushes the records fragment
     * onto the back stack so Back returns to the previous fragment. The bundle reads the
     * deviceIDNotif field, which both callers set to the argument just before the call.
     */
    private void startNotification(final String notificationDeviceID) {
        AppManager.getAppManager().finishNotSpecifiedActivity(W600MainActivity.class);
        Account account = MainApplication.AccountManager.getAccount(notificationDeviceID);
        mApp.setAccount(account);
        mApp.getCache().setW600Gid(notificationDeviceID);
        Bundle bundle = new Bundle();
        bundle.putString("notificationDeviceID", deviceIDNotif);
        H4RecordsFragment fragment = new H4RecordsFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
        // Cleared so the id just handled does not linger in the field.
        deviceIDNotif = null;
    }

    public void startDevicesListFragment() {
        // No fragment transaction is started once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // isAW1Auth is false while the main list shows and true while the auth fragment shows.
        mApp.isAW1Auth = false;
        if (aw1MainFragment == null) {
            aw1MainFragment = new H4MainFragment();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, aw1MainFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    public void startH4AuthFragment() {
        if (isFinishing()) {
            return;
        }
        mApp.isAW1Auth = true;
        if (h4AuthFragment == null) {
            h4AuthFragment = new H4AuthFragment();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, h4AuthFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void onEventMainThread(OnDeleteUserMsgEvent e) {
        if (appStart) {
            PushMsgService.showDeleteUserBuild(this, this);
        }
    }

    public void onEventMainThread(final OnAlarmPushMsgEvent e) {
        if (!appStart) {
            return;
        }
        final AlarmPushMsgEventController fpec = new AlarmPushMsgEventController(this, e, mApp);
        fpec.dealAlarmPushMsgEvent();
    }

    public void onEventMainThread(OnUserMsgEvent e) {
        if (appStart) {
            PushMsgService.showUserBuild(this);
        }
    }

    @Override
    // 应用在后台，接收通知点击时，若被暂停则会执行这个方法
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // getExtras is null for an intent with no extras, so nothing is opened.
        if (bundle != null) {
            deviceIDNotif = bundle.getString("notificationDeviceID");
            // Only null is excluded here, so an empty id still opens the records screen, unlike in
            // getNotification.
            if (deviceIDNotif != null) {
                startNotification(deviceIDNotif);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Events that arrive while stopped are ignored until the next onResume.
        appStart = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    @Override
    public void onDeleteUserOkCallBack() {
        finish();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
