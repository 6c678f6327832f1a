/*
 * Sends APN settings to a GSM device by SMS and then waits for that device to come online. Tapping
 * OK packs the APN, user name and password into Base64 JSON, opens the messaging app addressed to
 * the typed number, posts an add-device request for the id from the arguments, and starts a
 * three-minute timer. The fields mc and mOnlineHandled are shared between these steps, the HTTP
 * callbacks and the event handler. The first ResponseMessageEvent that finds the account online
 * cancels the timer, sends the phone's time zone and opens the success screen. If the timer runs
 * out first, a dialog offers to wait again, stay here, or go to the AP guide.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.selnevik.w120plus.R;

import java.io.UnsupportedEncodingException;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class H4APGSMAPNFragment extends Fragment implements View.OnClickListener{
    private View view;
    private EditText apn_et,userName_et,password_et,phoneNumber_et;
    private Button okBtn;
    private ImageView back_iv;
    private static final String KEY_PHONENUM = "phone_num";
    private static final String SENT_SMS_ACTION = "demo_sms_send_action";
    /**
     * The running wait timer, or null before the first OK tap; every path that stops waiting
     * cancels it through this field.
     */
    private MyCountDownTimer mc;
    private AccountManager acMger;
    private ProgressBar lodingProgress;
    private String mGid;
    private Dialog build;
    private MainApplication mApp;
    private FragmentManager fm;
    /**
     * Set once the device is seen online so later events do not repeat the time zone send and the
     * screen change; cleared each time a new wait starts.
     */
    private boolean mOnlineHandled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBusFactory.getInstance().register(this);
        // Requires arguments holding the device id under GSMUID, as H4APGSMAddFragment supplies;
        // without arguments getArguments() returns null and this line throws.
        mGid = getArguments().getString("GSMUID");
        super.onCreate(savedInstanceState);
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.h4_ap_gsm_apn, null);
        if ( mApp == null){
            mApp = (MainApplication)getActivity().getApplication();
        }
        fm = getActivity().getSupportFragmentManager();
        acMger=MainApplication.AccountManager;
        initView();
        return view;
    }

    private void initView(){
        // These three views belong to the hosting activity's layout, not to this fragment's, so
        // they must exist when the view is created; hiding them leaves the frame to this screen's
        // own title and back arrow.
        ImageView add_close = (ImageView)getActivity().findViewById(R.id.image_aw1_delete_close);//右上角关闭按钮
        TextView mTitle = (TextView)getActivity().findViewById(R.id.text_aw1_netconf_title);
        RelativeLayout rl=(RelativeLayout)getActivity().findViewById(R.id.rl_title);
        rl.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        add_close.setVisibility(View.GONE);
        apn_et = (EditText) view.findViewById(R.id.apn_edit);
        userName_et = (EditText) view.findViewById(R.id.user_name_edit);
        password_et = (EditText) view.findViewById(R.id.pwd_edit);
        phoneNumber_et = (EditText) view.findViewById(R.id.phone_edit);
        back_iv=(ImageView)view.findViewById(R.id.title_back_iv);
        okBtn=(Button)view.findViewById(R.id.ok_btn);
        lodingProgress=(ProgressBar)view.findViewById(R.id.pb_loading);

        back_iv.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ok_btn:
                sendAPN();
                break;
            case R.id.title_back_iv:
                // Pops this screen off the activity's back stack, returning to the screen that
                // opened it, such as the add screen.
                getFragmentManager().popBackStack();
                break;
        }
    }

    private void sendAPN(){
        String apn = apn_et.getText().toString().trim();
        String username = userName_et.getText().toString();
        String password = password_et.getText().toString();
        String phone = phoneNumber_et.getText().toString().trim();
        // Nothing happens when the trimmed APN is empty, and likewise below when the phone number
        // is empty; a blank user name or password is allowed and is sent as an empty string.
        if(!(apn == null || apn.length() == 0)){
            if(username == null || username.length() == 0){
                username = "";
            }
            if(password == null || password.length() == 0){
                password = "";
            }
            if(phone == null || phone.length() == 0){
            } else {
                try {
                    JSONObject object = new JSONObject();
                    object.put("cmd", "set_apn");
                    object.put("apn", apn);
                    object.put("usr", username);
                    object.put("pwd", password);
                    // The JSON carries the keys cmd, apn, usr and pwd; NO_WRAP keeps the Base64
                    // text on one line so it fits an SMS body without line breaks.
                    sendSMS(phone,Base64.encodeToString(object.toString().getBytes(), Base64.NO_WRAP));
                    // The SMS is only handed to the messaging app, so the add request and the
                    // timer start at once, whether or not the user actually sends it.
                    GSMaddDevice(mGid);
                    mOnlineHandled = false;
                    // 3*60*1000 is 180000 ms, three minutes, with one-second ticks that do
                    // nothing; the timer's constructor already swaps the OK button for the
                    // progress bar.
                    mc = new MyCountDownTimer(3*60*1000, 1000);
                    mc.start();
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the messaging app through an smsto: URI with the body prefilled under sms_body; the
     * user still has to press send there.
     */
    public void sendSMS(String phone, String message) {
        Intent sentIntent = new Intent("");
        sentIntent.putExtra("", phone);
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(getActivity(), 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    /**
     * Registers device mDid to the signed-in user by posting JSON with deviceID, userEmail and
     * token to the add-device URL, using the app's SSL socket factory; the reply arrives later on
     * the handler below.
     */
    private void GSMaddDevice(String mDid){
        try {
            String requestUrl = SystemUtility.UIDaddDevice();
            JSONObject obj = new JSONObject();
            obj.put("deviceID",mDid);
            obj.put("userEmail", MainApplication.mApp.getCache().getUsername());
            obj.put("token", SystemUtility.AMToken);
            ByteArrayEntity entity = null;
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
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
                    mApp.getCache().setW600Gid(mGid);
                    String userPassword = mApp.getCache().getPassword();
                    EventBusFactory.postEvent(new GetDeviceList(getActivity(),MainApplication.mApp.getCache().getUsername(),userPassword));
                }
                @Override
                public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
                    super.onFailure(arg0, arg1, arg2, arg3);
                    // Failure stops the wait and restores the OK button only when a timer exists;
                    // on this screen no dialog is shown.
                    if(mc != null){
                        mc.cancel();
                        okBtn.setVisibility(View.VISIBLE);
                        lodingProgress.setVisibility(View.GONE);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for each ResponseMessageEvent from the bus joined in onCreate, whatever the event
     * holds; it only reads the stored account for mGid and acts once its online flag is 1.
     */
    public void onEventMainThread(ResponseMessageEvent evt){
        if(mGid == null || mGid.length() == 0){
            return;
        }else {
            Account account=MainApplication.AccountManager.getAccount(mGid);
            if(account!=null&&account.getOnline()==1&&!mOnlineHandled){
                // Set before anything else so a second online event, arriving before the screen
                // changes, does nothing.
                mOnlineHandled = true;
                if(mc != null){
                    mc.cancel();
                }
                // The timestamp is whole seconds since the epoch as a string: 5500 ms gives "5".
                sendSetTimezone(TimeZone.getDefault().getID(),System.currentTimeMillis()/1000+"", mGid);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                H4APSuccFragment df=new H4APSuccFragment();
                FragmentTransaction transaction1 = fm.beginTransaction();
                // Replaces the network setup frame with the success screen and records a back
                // stack entry, so back returns here.
                transaction1.replace(R.id.frame_root_net_config, df);
                transaction1.addToBackStack(null);
                transaction1.commit();
            }
        }
    }

    /**
     * Builds a settings message whose action is set_timeinfo, carrying the zone id and seconds
     * timestamp, and sends it to the device. It returns early only for a null id; the account for
     * mDid must exist, which the online check in the caller ensures.
     */
    public void sendSetTimezone(String timezone, String timestamp, String mDid) {
        if(mDid == null){
            return;
        }
        String username = mApp.getCache().getUserNickname();
        // Without a nickname, the part of the user name before the first @ is used: "ab@cd" gives
        // "ab", while "@cd" has @ at index 0 and is kept whole.
        if(username == null || username.length() == 0){
            String name = mApp.getCache().getUsername();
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
     * Wraps the message for mDid in a SendMessage and posts it through the bus with postDelayed
     * and 100 instead of sending it here; a null id or message is dropped.
     */
    protected void doSendChat(String mDid, String message) {
        if (mDid == null || message == null)
            return;
        SendMessage sendMessage = new SendMessage(mDid, message);
        EventBusFactory.getInstance().postDelayed(sendMessage,100);
    }


    /**
     * Wait timer whose constructor, not start(), switches the OK button to the progress bar; only
     * the end matters, as onTick is empty.
     */
    class MyCountDownTimer extends CountDownTimer {


        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            okBtn.setVisibility(View.GONE);
            lodingProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            okBtn.setVisibility(View.VISIBLE);
            lodingProgress.setVisibility(View.GONE);
            showBuild();
        }
    }

    /**
     * Shows a full-screen dialog from the gsm dialog layout that a touch outside does not close;
     * each of its three buttons dismisses it first.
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
                // Retry only restarts the wait, now 30000 ms, and does not send the SMS or the add
                // request again.
                build.dismiss();
                if(mc != null){
                    mc.cancel();
                }
                mc = new MyCountDownTimer(30000,1000);
                mc.start();
            }
        });
        (build.findViewById(R.id.gsm_apn_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The APN button just closes the dialog, leaving the user on this APN screen to
                // edit and send again.
                build.dismiss();
            }
        });
        (build.findViewById(R.id.gsm_ap_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                H4APGuideFragment df=new H4APGuideFragment();
                // Replaces the frame with the AP guide without a back stack entry, so back does
                // not return to this screen.
                fm.beginTransaction().replace(R.id.frame_root_net_config,df,"DevicesListFragmentTag").commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps the timer from reaching onFinish and opening a dialog after the
        // fragment is gone; unregistering stops further events from reaching it.
        if(mc != null){
            mc.cancel();
        }
        EventBusFactory.getInstance().unregister(this);
        super.onDestroy();
    }
}
