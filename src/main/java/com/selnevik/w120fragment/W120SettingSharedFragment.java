/*
 * Shows the settings screen for a shared hub. It loads the push-notification flag from the server
 * when the view is built, and fills the name field from the stored account on each resume. The
 * user can rename the hub, toggle notifications, open the accessory list or remove the hub.
 * Leaving through the back arrow runs sure(), which saves a non-empty name locally and remotely
 * and writes the switch state to the cache and the server. Removal sits behind a confirmation
 * dialog that closes the device's messaging, updates the remote device map and returns to the
 * device list.
 */
package com.selnevik.w120fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import com.base.data.CGI;
import com.base.database.Account;
import com.base.event.DeviceListEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.db20.inter.PushMessCallback;
import com.selnevik.fragment.DevicesListFragment;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W120SettingSharedFragment extends SelnevikBaseFragment  implements View.OnClickListener{

    private static final Log LOG = Log.getLog();

    /**
     * Root of the inflated layout; initView and the click handlers look up child views through it.
     */
    private View view;
    private FragmentManager fm;
    private FragmentTransaction ft;

    private ImageButton actionRightEdit;
    private ImageView actionBack;

    private RelativeLayout mTitlt_rl;
    private RelativeLayout accessory_rl;
    private SwitchButton armdisarm_swichBtn;
    private ImageView mEditImage;
    private ImageView mDeleteImage;
    private RelativeLayout mNameRl;

    private EditText mHubNameEdit;
    private Button delBtn;
    /**
     * Notice shown when notifications are turned on; kept so that a second show first dismisses
     * the earlier one.
     */
    private Dialog buildNotifications;
    /**
     * True only while Response copies the server flag into the switch, so the change listener can
     * tell server updates from user taps.
     */
    private boolean mApplyingServerState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fm = getActivity().getSupportFragmentManager();
        // Order matters: initView must run before sendGetPsbInfo, because the response handler
        // writes into the switch that initView finds.
        view = inflater.inflate(R.layout.aw1_fragment_shared_setting, null);
        hideActionTitle();
        initTitleBarLayout();
        initView();
        sendGetPsbInfo();
        return view;
    }

    /**
     * Hides the shared title bar parts first, then shows only the back arrow and the centre title.
     * The back arrow is wired to onClick, which saves before leaving.
     */
    protected void initTitleBarLayout() {
        initTitleBarGone();
        RelativeLayout mTitlt_rl = (RelativeLayout)getActivity().findViewById(R.id.w120_titlebar);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.w120_title));

        actionBack = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
        actionBack.setImageResource(R.drawable.w020_h_back);
        actionBack.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);

        TextView actionTitle = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
        actionTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        showHubName();
    }

    /**
     * Runs on every resume, so it overwrites any unsaved text in the name field with the stored
     * nickname. A null account or a null nickname leaves the field as it is.
     */
    private void showHubName() {
        mApp.getCache().getGid();
        Account acc = mApp.getAccount();
        if (acc == null) {
            return;
        }
        if (acc.getNickName() != null) {
            mHubNameEdit.setText(acc.getNickName());
        }
    }

    private void initView() {
        mNameRl = (RelativeLayout) view.findViewById(R.id.rl_set_myhub_name);
        // Tapping the row around the name ends editing: focus moves to the row, the field is
        // disabled and the pencil icon returns. Returning false lets the touch continue on to the
        // views.
        mNameRl.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                mNameRl.setFocusable(true); //这三句是把焦点设置到此layout上
                mNameRl.setFocusableInTouchMode(true);
                mNameRl.requestFocus();
                mHubNameEdit.setEnabled(false);
                mEditImage.setVisibility(view.VISIBLE);
                mDeleteImage.setVisibility(view.GONE);
                return false;
            }
        });

        mHubNameEdit = (EditText) view.findViewById(R.id.edit_myhub);
        ByteLimitWatcher nameWatcher = new ByteLimitWatcher(mHubNameEdit);
        mHubNameEdit.addTextChangedListener(nameWatcher);
        // The field stays disabled until the pencil icon is tapped, which is the only place it is
        // enabled.
        mHubNameEdit.setEnabled(false);
        mHubNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Done on the keyboard ends editing like a tap on the row, and also hides the
                    // keyboard. The field itself is left enabled here.
                    case EditorInfo.IME_ACTION_DONE:
                        mNameRl.setFocusable(true); //这三句是把焦点设置到此layout上
                        mNameRl.setFocusableInTouchMode(true);
                        mNameRl.requestFocus();
                        mNameRl.findFocus();
                        mEditImage.setVisibility(view.VISIBLE);
                        mDeleteImage.setVisibility(view.GONE);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        break;
                }
                return false;
            }
        });
        mEditImage = (ImageView) view.findViewById(R.id.image_edit);
        mEditImage.setOnClickListener(this);
        mDeleteImage = (ImageView) view.findViewById(R.id.image_delete);
        mDeleteImage.setOnClickListener(this);

        accessory_rl = (RelativeLayout) view.findViewById(R.id.accessory_rl);
        armdisarm_swichBtn = (SwitchButton) view.findViewById(R.id.armdisarmSwitchBtn);

        accessory_rl.setOnClickListener(this);
        delBtn = (Button) view.findViewById(R.id.btn_delete);
        delBtn.setOnClickListener(this);

        // Turning the switch on by hand shows the notice dialog; turning it off does nothing else.
        // The value only reaches the server when the screen is left through sure().
        armdisarm_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    armdisarm_swichBtn.setChecked(false);
                }else {
                    if (!mApplyingServerState) {
                        showAlarmBuild();
                    }
                    armdisarm_swichBtn.setChecked(true);
                }
            }
        });
    }

    /**
     * Saves the screen's state and leaves. A non-empty name is sent to the server, stored on the
     * account and announced with a DeviceListEvent; an empty name is skipped, so the old nickname
     * remains. The notify flag is always written, as "1" when the switch is on and "0" otherwise,
     * both to the cache under the current gid and to the server, whose callbacks ignore the
     * result. Returns the base class's onBack, not this class's override.
     */
    public  boolean  sure(){
        InputMethodManager imm2 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        String nickname = mHubNameEdit.getText().toString();
        if (nickname != null && !nickname.isEmpty()) {
            Account acc = mApp.getAccount();
            if(acc!=null){
                try {
                    // A JSONException here is only printed; the local nickname update and the
                    // event below still go ahead.
                    SystemUtility.deviceNikeName(nickname,acc.getGid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                acc.setNickName(nickname);
                acMger.updateAccount(acc.getGid(), acc);
                EventBusFactory.postEvent(new DeviceListEvent());
            }
        }
        imm2.hideSoftInputFromWindow(mHubNameEdit.getWindowToken(), 0);
        String notifyEn = armdisarm_swichBtn.isChecked() ? "1" : "0";
        mApp.getCache().setDeviceNotifyEn(mApp.getCache().getGid(), notifyEn);
        SystemUtility.psbnotifyEn(mApp.getCache().getGid(), notifyEn, new PushMessCallback() {
            @Override
            public void pushMessSuccess(int statusCode, Header[] headers, JSONObject response) {

            }

            @Override
            public void pushMessFail(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }
        });

        return  super.onBack();
    }

    /**
     * Back runs sure() and then pops the back stack itself. The accessory row opens the accessory
     * screen with isShared set to true, and adds it to the back stack so that back returns here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.accessory_rl:
            W120SettingAccessoryFragment settingfragment = new W120SettingAccessoryFragment();
            Bundle bl = new Bundle();
            bl.putBoolean("isShared",true);
            settingfragment.setArguments(bl);
            ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, settingfragment);
            ft.addToBackStack(null);
            ft.commit();
            break;
        case R.id.btn_delete:
            logOut();
            break;
        case R.id.image_edit:
            mHubNameEdit.setEnabled(true);
            mHubNameEdit.requestFocus();
            // Puts the caret after the last character, so typing appends to the current name.
            mHubNameEdit.setSelection(mHubNameEdit.getText().length());
            mEditImage.setVisibility(view.GONE);
            mDeleteImage.setVisibility(view.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            break;
        case R.id.image_delete:
            mHubNameEdit.setText("");
            break;
        case R.id.title_left_image_back:
            sure();
            fm.popBackStack();
            break;
        case com.module.cloud.R.id.action_right_right_image:
            sure(); //修改名字
            break;
        }
    }

    /**
     * Shows a one-button notice that notifications are on. The dialog is as wide as the screen in
     * portrait and half as wide in landscape; for example, a 1920 px wide landscape display gives
     * 960 px. It cannot be closed by tapping outside, only by OK.
     */
    private void showAlarmBuild() {
        if (buildNotifications != null){
            buildNotifications.dismiss();
        }
        buildNotifications = new Dialog(getActivity(), R.style.dialog);
        buildNotifications.show();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int mWidth = wm.getDefaultDisplay().getWidth();
        Window dialogWindow = buildNotifications.getWindow();
        Configuration mConfiguration = MainApplication.getInstance().getResources().getConfiguration();
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialogWindow.setLayout(mWidth / 2, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            dialogWindow.setLayout(mWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialogWindow.setContentView(com.module.cloud.R.layout.selnevik_pushmsg_dialog);
        buildNotifications.setCanceledOnTouchOutside(false);
        TextView user_name = (TextView) buildNotifications.findViewById(com.module.cloud.R.id.user_login_name);
        TextView user_name1 = (TextView) buildNotifications.findViewById(com.module.cloud.R.id.pushmsg_name);
        TextView user_time = (TextView) buildNotifications.findViewById(com.module.cloud.R.id.pushmsg_time);
        // Only the first text view and the button of the shared dialog layout are used; the name
        // and time lines are hidden.
        user_name1.setVisibility(View.GONE);
        user_time.setVisibility(View.GONE);
        user_name.setText(R.string.w120_aram_notification_on);
        user_name.setVisibility(View.VISIBLE);
        Button dialog_btn_CANCEL = (Button) buildNotifications.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        dialog_btn_CANCEL.setText(R.string.OK);
        dialog_btn_CANCEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildNotifications.dismiss();
            }
        });
    }
    /**
     * Asks for confirmation before removing the hub; NO only closes the dialog.
     */
    private void logOut(){
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window dialogWindow = build.getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setContentView(R.layout.selnevik_formatsd_dialog);
        LinearLayout prv_background = (LinearLayout) build.findViewById(R.id.prv_background);
        prv_background.setVisibility(View.GONE);
        LinearLayout dialog_back = (LinearLayout) build.findViewById(R.id.dialog_back);
        dialog_back.setVisibility(View.VISIBLE);
        Button dialog_cancel = (Button) build.findViewById(R.id.dialog_cancel);
        Button dialog_ok = (Button) build.findViewById(R.id.dialog_ok);
        TextView dialog_title = (TextView) build.findViewById(com.module.base.R.id.dialog_title);
        TextView dialog_content = (TextView) build.findViewById(R.id.dialog_content);
        dialog_ok.setText(R.string.YES);
        dialog_cancel.setText(R.string.NO);
        dialog_title.setText(R.string.Reminder);
        dialog_content.setText(R.string.aw1s_btn_myhub_delete_conent);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        dialog_ok.setOnClickListener(new View.OnClickListener() {

            // On YES, delDevice runs with the current gid and username, the gid's MQTT session is
            // destroyed, the device map is posted without it, its push subscription removal is
            // sent, listeners get a DeviceListEvent, and the device list replaces this screen.
            // None of these steps waits for another's result.
            @Override
            public void onClick(View v) {
                build.dismiss();
                String gid = mApp.getCache().getGid();
                String username = mApp.getCache().getUsername();
                delDevice(gid, username);

                NativeAgent.destroyMqtt(gid);
                sendInterInfo(gid);
                SystemUtility.sendPsbUserRemoveSub(gid);
                EventBusFactory.postEvent(new DeviceListEvent());
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.beginTransaction();
                DevicesListFragment fragment = new DevicesListFragment();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

    }

    /**
     * Pops one entry and returns false. This path does not run sure(), so name and flag changes
     * are not saved.
     */
    @Override
    public boolean onBack() {
        fm.popBackStack();
        return false;
    }

    /**
     * Posts the device map, minus this gid, as JSON together with useremail and userpwd. Each
     * remaining key becomes an array of its strings; for example, a map {A:[x,y], B:[z]} with gid
     * A gives data {"B":["z"]}. The entry is removed from map itself, so it stays gone for later
     * calls. Results are only logged. JSON or encoding errors are printed, and the post is
     * skipped.
     */
    private void sendInterInfo(String gid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userEmail", useremail);
            jsonObject.put("password", userpwd);
            if (map.containsKey(gid)) {
                map.remove(gid);
            }
            JSONObject object = new JSONObject();
            for (String key : map.keySet()) {
                JSONArray mJSONArray = new JSONArray();
                for (String str : map.get(key)) {
                    mJSONArray.put(str);
                }
                object.put(key, mJSONArray);
            }
            jsonObject.put("data", object);
            Log.e("delete map", map.toString());
            ByteArrayEntity entityer = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            entityer.setContentType(new BasicHeader("Content-Type", "application/json"));
            AsyncHttpClient client = new AsyncHttpClient();
            client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
            client.post(MainApplication.mApp, CGI.INSTANCE.getUDF_IP() + "/uac/setUDF/",
                    entityer, "application/json", new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.e("onSuccess", "statusCode:" + statusCode);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Log.e("onFailure", "statusCode:" + statusCode);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for this hub's push settings. The request URL is built from the plain
     * password, while the dcsn header carries its URL-encoded form. If encoding fails, the plain
     * password goes into the header.
     */
    private void sendGetPsbInfo() {
        String account = mApp.getCache().getUsername();
        String psw = mApp.getCache().getPassword();
        String gId = mApp.getCache().getGid();

        String psbUrl = SystemUtility.getPsbInfo2(account, psw, gId);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        try {
            psw = URLEncoder.encode(psw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpClient.addHeader("dcsn",psw);
        httpClient.setURLEncodingEnabled(true);
        httpClient.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        // Success and failure bodies both go to Response, since an error reply can still be JSON
        // with a status. A null body is ignored.
        httpClient.get(psbUrl, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes == null) {
                    return;
                }
                String responseStr = new String(bytes);
                Response(responseStr);
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (bytes != null) {
                    String responseStr = new String(bytes);
                    Response(responseStr);
                }
            }

        });
    }

    /**
     * Applies the server's notify flag to the switch. Status "467" and an empty data array leave
     * the switch unchanged. Only the first array element is read, and it applies only when its
     * deviceID equals the current gid: "1" turns the switch on and any other value turns it off. A
     * missing key or a non-JSON body throws, which is printed and changes nothing.
     */
    private void Response(String responseStr){
        try {
            JSONObject object = new JSONObject(responseStr);
            String errStatus = object.getString("status");
            if (errStatus != null){
                if (errStatus.equals("467")){
                    return;
                }
            }

            JSONArray array = object.getJSONArray("data");
            int length= array.length();
            String did = mApp.getCache().getGid();
            if (length == 0){
                return ;
            }

            String dataInfo = array.getString(0);
            JSONObject jsonObject = new JSONObject(dataInfo);
            String notifyEn=jsonObject.getString("notifyEn");
            if (jsonObject.getString("deviceID").equals(did)){
                mApplyingServerState = true;
                if (notifyEn.equals("1")){
                    armdisarm_swichBtn.setChecked(true);
                } else {
                    armdisarm_swichBtn.setChecked(false);
                }
                mApplyingServerState = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
