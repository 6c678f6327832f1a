/*
 * Adds a GSM device whose id comes in the arguments, then waits for it to come online. The next
 * button posts the add-device request and starts a three-minute timer. The first
 * ResponseMessageEvent that finds the account online cancels the timer, sends the phone's time
 * zone and opens the success screen. If the request fails or the timer runs out, a dialog offers a
 * retry, APN setup in H4APGSMAPNFragment, or the AP guide. The fields mc and mOnlineHandled tie
 * the button, the HTTP callbacks, the dialog and the event handler together.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.event.GetDeviceList;
import com.base.event.ResponseMessageEvent;
import com.base.event.SendMessage;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.H4NetConfActivity;
import com.selnevik.w120plus.R;

import java.io.UnsupportedEncodingException;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class H4APGSMAddFragment extends Fragment {
    private LinearLayout bottom_btn;
    private ProgressBar pb_loading;
    private ImageView title_back;
    /**
     * The current wait timer; null before the first tap and again after onDestroy, which the
     * failure handler checks before opening its dialog.
     */
    private MyCountDownTimer mc;
    /**
     * Guards the online handling so only the first matching event sends the time zone and changes
     * screen; each new wait clears it.
     */
    private boolean mOnlineHandled;
    private H4NetConfActivity main;
    private String mGid;
    private AccountManager acMger;
    private MainApplication mApp;
    private FragmentManager fm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBusFactory.getInstance().register(this);
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h4_gsm_add_device, null);
        // Read when the view is created; the arguments must hold the id under GSMUID, or
        // getArguments() returns null and this line throws.
        mGid = getArguments().getString("GSMUID");
        main = (H4NetConfActivity)getActivity();
        if ( mApp == null){
            mApp = (MainApplication)getActivity().getApplication();
        }
        fm = getActivity().getSupportFragmentManager();
        acMger=MainApplication.AccountManager;
        // These views live in the hosting activity's layout; hiding them leaves the frame to this
        // screen's own back arrow and buttons.
        ImageView add_close = (ImageView)getActivity().findViewById(R.id.image_aw1_delete_close);//右上角关闭按钮
        TextView mTitle = (TextView)getActivity().findViewById(R.id.text_aw1_netconf_title);
        RelativeLayout rl=(RelativeLayout)getActivity().findViewById(R.id.rl_title);
        rl.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        add_close.setVisibility(View.GONE);
        bottom_btn=(LinearLayout)view.findViewById(R.id.bottom_btn);
        // The buttons start visible and the progress bar hidden; the timer's constructor and its
        // onFinish swap these two.
        bottom_btn.setVisibility(View.VISIBLE);
        pb_loading=(ProgressBar)view.findViewById(R.id.pb_loading);
        pb_loading.setVisibility(View.GONE);
        title_back=(ImageView)view.findViewById(R.id.title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        Button ap_next_btn=(Button) view.findViewById(R.id.ap_next_btn);
        ap_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is posted first, then the flag is cleared and the 180000 ms
                // (3*60*1000) wait starts at once, without waiting for the HTTP reply.
                GSMaddDevice(mGid);
                mOnlineHandled = false;
                mc = new MyCountDownTimer(3*60*1000, 1000);
                mc.start();
            }
        });
        Button apn_setting_btn=(Button) view.findViewById(R.id.apn_setting_btn);
        apn_setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.beginTransaction();
                // Opens APN setup for the same device, passing its id under GSMUID, which
                // H4APGSMAPNFragment reads in onCreate; the back stack entry lets back return
                // here.
                H4APGSMAPNFragment df=new H4APGSMAPNFragment();
                Bundle bDe=new Bundle();
                bDe.putString("GSMUID", mGid);
                df.setArguments(bDe);
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.frame_root_net_config,df);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        return view;
    }

    /**
     * Posts deviceID, userEmail and token as UTF-8 JSON to the add-device URL over the app's SSL
     * socket factory; the reply comes back on the handler below.
     */
    private void GSMaddDevice(String mDid){
        try {
            String requestUrl = SystemUtility.UIDaddDevice();
            JSONObject obj = new JSONObject();
            obj.put("deviceID",mDid);
            obj.put("userEmail", MainApplication.mApp.getCache().getUsername());
            obj.put("token", SystemUtility.AMToken);
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            AsyncHttpClient client = new AsyncHttpClient();
            client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
            client.post(MainApplication.mApp, requestUrl, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
                    super.onSuccess(arg0, arg1, arg2);
                    // On success the id is cached as the W600 gid and a device list reload is
                    // requested with the cached credentials; the switch to the success screen
                    // happens only in onEventMainThread.
                    mApp.getCache().setW600Gid(mGid);
                    String userPassword = mApp.getCache().getPassword();
                    EventBusFactory.postEvent(new GetDeviceList(getActivity(),MainApplication.mApp.getCache().getUsername(),userPassword));
                }
                @Override
                public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
                    super.onFailure(arg0, arg1, arg2, arg3);
                    // Unlike the APN screen, a failure here also opens the choice dialog, but only
                    // while mc is set, so no dialog appears before the first tap or after
                    // onDestroy.
                    if(mc != null){
                        mc.cancel();
                        bottom_btn.setVisibility(View.VISIBLE);
                        pb_loading.setVisibility(View.GONE);
                        showBuild();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen dialog from the gsm dialog layout that a touch outside does not close;
     * each button dismisses it before acting.
     */
    private void showBuild() {
        final Dialog build=new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_gsm_dialog);
        build.setCanceledOnTouchOutside(false);
        (build.findViewById(R.id.gsm_retry_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                // The add request is sent again, as the next button sends it. Unlike the APN
                // screen, the old timer is not cancelled here; the failure path has already
                // cancelled it, and a timeout has already finished.
                GSMaddDevice(mGid);
                mOnlineHandled = false;
                // The retry wait is 30000 ms, shorter than the first three-minute wait.
                mc = new MyCountDownTimer(30000,1000);
                mc.start();
            }
        });
        (build.findViewById(R.id.gsm_apn_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                // Same move to APN setup as the APN button on the screen, carrying the device id
                // under GSMUID.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.beginTransaction();
                H4APGSMAPNFragment df=new H4APGSMAPNFragment();
                Bundle bDe=new Bundle();
                bDe.putString("GSMUID", mGid);
                df.setArguments(bDe);
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.frame_root_net_config, df);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        (build.findViewById(R.id.gsm_ap_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                H4APGuideFragment df=new H4APGuideFragment();
                // Replaces the frame with the AP guide and adds no back stack entry, so back does
                // not return to this screen.
                fm.beginTransaction().replace(R.id.frame_root_net_config,df,"DevicesListFragmentTag").commit();
            }
        });
    }

    /**
     * Runs for each ResponseMessageEvent from the bus joined in onCreate, ignoring its content; it
     * reads the stored account for mGid and acts once that account's online flag is 1.
     */
    public void onEventMainThread(ResponseMessageEvent evt){
        if(mGid == null || mGid.length() == 0){
            return;
        }else {
            Account account=MainApplication.AccountManager.getAccount(mGid);
            if(account!=null&&account.getOnline()==1&&!mOnlineHandled){
                // Set first so any further event, even one arriving before the transaction runs,
                // is ignored.
                mOnlineHandled = true;
                if(mc != null){
                    mc.cancel();
                }
                // The timestamp is whole seconds: System.currentTimeMillis() of 5500 gives "5".
                sendSetTimezone(TimeZone.getDefault().getID(),System.currentTimeMillis()/1000+"", mGid);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                H4APSuccFragment df=new H4APSuccFragment();
                FragmentTransaction transaction1 = fm.beginTransaction();
                // The success screen replaces the frame with a back stack entry, so back returns
                // to this screen.
                transaction1.replace(R.id.frame_root_net_config, df);
                transaction1.addToBackStack(null);
                transaction1.commit();
            }
        }
    }

    /**
     * Sends a settings action set_timeinfo with the zone id and seconds timestamp to the device.
     * Only a null id returns early; getAccount(mDid) must not be null, which the online check in
     * the caller ensures.
     */
    public void sendSetTimezone(String timezone, String timestamp, String mDid) {
        if(mDid == null){
            return;
        }
        String username = mApp.getCache().getUserNickname();
        if(username == null || username.length() == 0){
            String name = mApp.getCache().getUsername();
            // With no nickname, the user name up to the first @ is used: "ab@cd" gives "ab", while
            // "@cd" has @ at index 0 and stays whole.
            username = name.indexOf("@") > 0 ? name.substring(0, name.indexOf("@")) : name;
        }
        String cid = acMger.getAccount(mDid).getClientId();
        Bundle data = new Bundle();
        data.putString("action", "set_timeinfo");
        data.putString("location", timezone);
        data.putString("timestamp", timestamp);
        String json = BcpMessage.buildActionMessageK1(username, cid, mDid, "settings", data);
        doSendChat(mDid, json);
    }

    /**
     * Wraps the message in a SendMessage and posts it on the bus with postDelayed and 100 rather
     * than sending it here; a null id or message is dropped.
     */
    protected void doSendChat(String mDid, String message) {
        if (mDid == null || message == null)
            return;
        SendMessage sendMessage = new SendMessage(mDid, message);
        EventBusFactory.getInstance().postDelayed(sendMessage,100);
    }

    /**
     * Its constructor, not start(), hides the buttons and shows the progress bar; onTick does
     * nothing, so only the end matters.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            bottom_btn.setVisibility(View.GONE);
            pb_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            bottom_btn.setVisibility(View.VISIBLE);
            pb_loading.setVisibility(View.GONE);
            showBuild();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a finished timer, and dropping it stops a late failure of the add
        // request, from opening a dialog after the fragment is gone.
        if(mc != null){
            mc.cancel();
            mc = null;
        }
        EventBusFactory.getInstance().unregister(this);
        super.onDestroy();
    }
}
