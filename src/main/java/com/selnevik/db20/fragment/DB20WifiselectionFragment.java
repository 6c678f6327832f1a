/*
 * Shows the Wi‑Fi networks a device reports, lets the user pick one or type in another network,
 * sends the new settings and reports whether the device came back on that network. onResume shows
 * the progress bar while the list is empty and refreshes the current network. Each incoming event
 * refreshes the current network; events carrying scan_result_array are parsed into wifiList,
 * sorted by signal and shown. A dialog's OK sends the settings, shows the connecting dialog, sets
 * startConnect and schedules an 80 s timeout. Later "online" events for this device post success
 * or failure to the handler. The field build holds whichever dialog is open, and wifiList is
 * shared by the adapter and the click handlers.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.jninative.NativeAgent;
import com.selnevik.db20.bean.DB20WifiBean;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20WifiselectionFragment extends DB20SettingBaseFragment
{

    private boolean startThread= false;
    private ProgressBar progressbar;
    private static final Log LOG=Log.getLog();
    private ListView mListView;
    private MyAdapter myAdapter;
    private TextView current_tv;
    private ImageView current_sign;
    private String mWifiName;
    private String mOtherWifiName;
    /**
     * The one dialog reference reused by the password, manual‑entry and connecting dialogs; each
     * new dialog overwrites it, so dismissing build only closes the latest of them.
     */
    private Dialog build;
    /**
     * Backing list for every MyAdapter instance and for row clicks; it is cleared and refilled on
     * each scan result, so positions always index this list directly.
     */
    private List<DB20WifiBean> wifiList = new LinkedList<DB20WifiBean>();
    private View view;
    private static final int HIDE_PROGRESSBAR = 1;
    private MyAdapter adapter;
    /**
     * Set once a success dialog has been shown, so repeated WIFI_SUCCESS posts for the same
     * attempt are ignored; showWifiBuild clears it for each new attempt.
     */
    private boolean changeWifiSuccess = false;
    private String c_ssid;
    /**
     * Message codes posted to handler: WIFI_SUCCESS and WIFI_FAILED come from checkWifi, TIME_OUT
     * from the delayed post made when a connect starts.
     */
    private static final int WIFI_SUCCESS = 0;
    private static final int TIME_OUT = 2;
    private static final int WIFI_FAILED = 3;

    /**
     * True from the moment a connect is sent until a matching online report arrives; only while
     * true are incoming events passed to checkWifi.
     */
    private boolean startConnect = false;
    /**
     * Security type picked in the manual‑entry popup; reset to WEP each time that dialog opens,
     * and only the value OPEN changes what is sent.
     */
    private String securityType = "WEP";
    private FragmentManager ftm;
    /**
     * Password visibility state for the eye button; starts false (masked) when either password
     * dialog opens.
     */
    private boolean isChecked =false;
    /**
     * Last signal value given to updateSignal.
     */
    private int signal;

    /**
     * 处理wifi切换结果
     */
    private Handler handler = new Handler()
    {
        // Handles the three result codes on the thread that created this Handler. Success shows
        // its dialog only once per attempt; timeout closes the connecting dialog and shows a
        // toast; failure shows the failure dialog, which also closes the connecting dialog.
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case WIFI_SUCCESS:
                if(changeWifiSuccess)
                {
                    return;
                }
                showBuild(R.string.selnevik_toast_net_swch_success);
                startConnect = false;
                changeWifiSuccess=true;
                break;

            case TIME_OUT:
                // On timeout build is normally the connecting dialog opened by showWifiBuild.
                if(build!=null)
                {
                    build.dismiss();
                }
                ToastUtil.showToast(R.string.db20_set_wifi_timeout);
                break;
            case WIFI_FAILED:
                showBuild(R.string.selnevik_toast_net_swch_fail);
                break;
            }
        };
    };
    /**
     * Recreated each time the security‑type row is clicked; the option handlers dismiss whichever
     * popup is current.
     */
    private PopupWindow popupWindow;
    /**
     * Arrow rotations for the type popup: 0 to 180 degrees when it opens and 180 to 360 when it
     * closes, so the arrow ends up back at its starting angle.
     */
    private RotateAnimation upAnim;
    private RotateAnimation downAnim;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent; the fragment keeps the root in view so initView can find its
        // children.
        view = inflater.inflate(R.layout.db20_frag_wifiselection, null);
        // Kept so the back button in onClick can pop this fragment off the back stack.
        ftm=getFragmentManager();
        initActionTitle();
        hideMainBottom();
        initView();
        return view;
    }

    /**
     * The title bar views belong to the host activity, not to this fragment's layout, so they are
     * looked up on getActivity().
     */
    private void initActionTitle()
    {
        setActionTitle();
        ImageButton mActionTitle = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        RelativeLayout root=(RelativeLayout)getActivity().findViewById(R.id.db20_action_title_background);
        mActionTitle.setImageResource(R.drawable.pt180_ic_left_back);
        TextView tv=(TextView)getActivity().findViewById(R.id.db20_action_center_title_name);
        tv.setText(R.string.db20_wifiselection);
        tv.setVisibility(View.VISIBLE);
        // Clicks on the back button go to this fragment's onClick, which pops the back stack.
        mActionTitle.setOnClickListener(this);
    }

    private void initView()
    {
        current_tv=(TextView)view.findViewById(R.id.ap_current_name_tv);
        current_sign=(ImageView)view.findViewById(R.id.ap_current_sign_img);
        mListView=(ListView)view.findViewById(R.id.listview_time);
        myAdapter = new MyAdapter(getActivity());
        // Starting adapter over the still‑empty wifiList; updateViewDevice_H replaces it once
        // results arrive.
        mListView.setAdapter(myAdapter);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.Others_rl);
        progressbar = (ProgressBar) view.findViewById(R.id.db20_progressbar);
        // The Others row also goes through onClick, which opens the manual‑entry dialog.
        linearLayout.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                DB20WifiBean bean = wifiList.get(position);
                String name = bean.getWifiSsid();
                // Rows with no name, and the network the device already uses (c_ssid), do nothing
                // when tapped.
                if(name == null || name.length() == 0 || name.equals(c_ssid)){
                    return ;
                }
                sendWifiConnect(bean);
            }
        });
        upAnim = rotateAnim(0, 180);
        downAnim = rotateAnim(180, 360);
    }

    /**
     * Rotates about the view's centre (0.5 of its width and height) over 200 ms; setFillAfter
     * keeps the end angle so the arrow stays turned after the animation.
     */
    private RotateAnimation rotateAnim(float fromDegrees,float toDegrees){
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees,toDegrees,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        return rotateAnimation;
    }


    @Override
    public void onResume()
    {
        // The progress bar is shown only while no networks are listed; the list refills only when
        // an event containing scan_result_array arrives.
        super.onResume();
        if(wifiList.size()>0)
        {
            progressbar.setVisibility(View.GONE);
        }else{
            progressbar.setVisibility(View.VISIBLE);
        }

        sendGetWiFiList_H();
        updateCurrentWifi();
    }

    /**
     * Reads the current network name and signal from the memory cache under keys prefixed with
     * gid, so each device has its own entries; an empty or missing rssi leaves the signal icon as
     * it is.
     */
    private void updateCurrentWifi() {
        c_ssid = mApp.getMemoryCache().get(gid+"ssid");
        current_tv.setText(c_ssid);
        String s_sinal = mApp.getMemoryCache().get(gid+"rssi");
        if(s_sinal != null && s_sinal.length() > 0){
            updateSignal(Integer.valueOf(s_sinal));//更新ssid 信号
        }

    }

    /**
     * Maps signal to one of three icons: 0 to 20 gives icon 1, 21 to 70 gives icon 2, above 70
     * gives icon 3; for example 45 gives icon 2. Negative values leave the icon unchanged.
     */
    private void updateSignal(int signal) {
        this.signal = signal;
        if (signal >= 0 && signal <= 20) {
            current_sign.setImageResource(R.drawable.selnevik_icon_wifi_1);
        } else if (signal > 20 && signal <= 70) {
            current_sign.setImageResource(R.drawable.selnevik_icon_wifi_2);
        } else if (signal > 70) {
            current_sign.setImageResource(R.drawable.selnevik_icon_wifi_3);
        }
    }

    /**
     * Every event first refreshes the current network, so the screen follows the cache even for
     * unrelated messages. A scan result is found by a plain substring test, and while a connect is
     * pending the same message is also checked for an online report.
     */
    public void onEventMainThread(ResponseMessageEvent event){
        updateCurrentWifi();
        String msg = event.getMsg();
        if(msg.contains("scan_result_array"))
        {
            updateViewDevice_H(msg);
        }
        if(startConnect){
            checkWifi(msg);
        }
    }

    /**
     * Acts only on messages that contain "online", whose deviceID equals gid and whose param is
     * "1". It then ends the attempt, cancels the timeout and compares the cached network with
     * mWifiName: if the user chose "Home" and the cache now reads "Home", success is posted; if it
     * reads anything else, failure is posted. A message that fails to parse is logged and
     * startConnect stays true.
     */
    private void checkWifi(String msg) {
        if(msg == null){
            return ;
        }
        if(msg.contains("online")){
            try {
                JSONObject jsonObject = new JSONObject(msg);
                String gidd = jsonObject.getString("deviceID");
                if(gid == null){
                    return ;
                }
                if(gid.equals(gidd)){
                    if("1".equals(jsonObject.getString("param"))){
                        NativeAgent.getInstance().onConnect(gid, 1);
                        startConnect = false;
                        // Removing the pending timeout stops the timeout toast from following a
                        // result already shown.
                        handler.removeMessages(TIME_OUT);
                        c_ssid = mApp.getMemoryCache().get(gid+"ssid");
                        if(TextUtils.equals(c_ssid, mWifiName)){
                            handler.sendEmptyMessage(WIFI_SUCCESS);
                        }else{
                            handler.sendEmptyMessage(WIFI_FAILED);
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析wifi扫描结果并刷新列表
     *
     * @param msgString
     */
    private void updateViewDevice_H(String msgString)
    {
        try
        {
            JSONObject mMessage = new JSONObject(msgString);
            String keyString = mMessage.getString("message");
            JSONObject mMessage2 = new JSONObject(keyString);
            String keyString2 = mMessage2.getString("response");
            JSONObject mMessage3 = new JSONObject(keyString2);
            String listString = mMessage3.getString("scan_result_array");
            String cValue = "";
            String mValue="";
            if (null != listString)
            {
                // The old entries are cleared before refilling, so networks missing from the new
                // scan disappear from the list.
                wifiList.clear();
            }
            JSONArray jsonArray = new JSONArray(listString);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++)
            {
                cValue = jsonArray.getString(i);
                JSONObject wifiEntry = new JSONObject(cValue);
                // 得到一个包含所有的key的对象。
                @SuppressWarnings("unchecked")
                Iterator<String> it = wifiEntry.keys();
                DB20WifiBean bean = new DB20WifiBean();
                while (it.hasNext())
                {
                    // key
                    String key = it.next();
                    // value,得到了key以后，通过JSONObject的getString方法即可得到value值。
                    String value = wifiEntry.getString(key);
                    mValue=value;
                    if (key.equals("ssid"))
                    {
                        // An empty ssid is left unset, so the check after the loop drops that
                        // entry.
                        if(mValue != null && mValue.length() != 0)
                        {
                            bean.setWifiSsid(mValue);
                        }
                    } else if (key.equals("rssi"))
                    {
                        if(mValue != null && mValue.length() != 0)
                        {
                            bean.setWifiSingnal(Integer.valueOf(mValue));
                        }

                    } else if (key.equals("auth_mode"))
                    {
                        bean.setWifiAuthMode(mValue);
                    }
                }
                // Entries without a name never enter wifiList, so later code can call getWifiSsid
                // on any listed bean without a null check.
                if(bean.getWifiSsid()!=null){
                    wifiList.add(bean);
                }
            }
            // An empty array leaves wifiList cleared and the progress bar unchanged; the finally
            // block still refreshes whichever adapter is attached.
            if(wifiList.size()>0)
            {
                sortWifiList(wifiList);
                // A new adapter over the same wifiList is attached and the ListView is resized to
                // fit every row.
                adapter = new MyAdapter(mContext);
                mListView.setAdapter(adapter);
                mListView.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                setListViewHeightBasedOnChildren(mListView);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        } finally
        {
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
    }
    /**
     * Sorts strongest signal first; for example signals 30, 80 and 55 become 80, 55, 30.
     * Collections.sort is stable, so equal signals keep their scan order.
     */
    public synchronized void sortWifiList(List<DB20WifiBean> wifis ) {
        if (wifis != null && wifis.size() > 0) {
            //按信号强度从强到弱排序
            Collections.sort(wifis, new Comparator<DB20WifiBean>() {
                @Override
                public int compare(DB20WifiBean lhs, DB20WifiBean rhs) {
                    if (lhs.getWifiSingnal() < rhs.getWifiSingnal()) {
                        return 1;
                    } else if (lhs.getWifiSingnal() > rhs.getWifiSingnal()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

        }
    }

    /**
     * 显示提示对话框
     *
     * @param text
     */
    private void showBuild(int text)
    {
        if (build != null)
        {
            build.dismiss();
        }
        final Dialog resultDialog = new Dialog(getActivity(), R.style.dialog);
        resultDialog.show();
        Window window = resultDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(com.module.cloud.R.layout.selnevik_pushmsg_dialog);
        resultDialog.setCanceledOnTouchOutside(true);
        TextView msg_name = (TextView) resultDialog.findViewById(com.module.cloud.R.id.pushmsg_name);
        TextView time = (TextView) resultDialog.findViewById(com.module.cloud.R.id.pushmsg_time);
        msg_name.setText(text);
        time.setVisibility(View.GONE);
        Button cancel = (Button) resultDialog.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        cancel.setText(R.string.OK);
        cancel.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                resultDialog.dismiss();
            }
        });
    }

    /**
     * 设置Wifi
     */
    private void sendWifiConnect(final DB20WifiBean wBean)
    {

        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_login);
        // Each password dialog starts masked, so the visibility flag is reset here.
        isChecked = false;
        final TextView name_et = (TextView) build.findViewById(R.id.login_wifi_name);
        final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_pass);
        Button cancel = (Button) build.findViewById(R.id.wifi_login_dialog_cancel_1);
        Button okButton = (Button) build.findViewById(R.id.wifi_login_dialog_ok_1);
        final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);

        final String ssid = wBean.getWifiSsid();
        name_et.setText(ssid);
        name_et.setTextColor(Color.BLACK);
        cancel.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                build.dismiss();
            }
        });

        okButton.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(ssid == null || ssid.length() == 0){
                    return;
                }
                mWifiName = wBean.getWifiSsid();
                String mPass = mWifiPwd.getText().toString();
                String authMode = wBean.getWifiAuthMode();
                if (mPass == null || mPass.equals(""))
                {
                    mPass = "";
                }
                sendSetWifi(ssid, mPass, authMode);
                build.dismiss();
                showWifiBuild();
                startConnect = true;
                handler.sendEmptyMessageDelayed(TIME_OUT, 80 * 1000);
            }
        });
        eyeBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String pwd = mWifiPwd.getText().toString();
                if(pwd == null || pwd.length() == 0){
                    return;
                }
                // isChecked is one field shared by both password dialogs; it is reset when either
                // dialog opens, so each dialog starts with the password masked.
                if(isChecked){
                    // The cursor is moved to the end because changing the input type resets the
                    // selection.
                    mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_hide);
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                }else{
                    mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_show);
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                }
                isChecked = !isChecked;
            }
        });
    }
    /**
     * Shows the progress dialog for a pending connect. It resets changeWifiSuccess so this
     * attempt's success can be shown, and closes the previous dialog first. Outside touches are
     * ignored and its cancel button is hidden, so it closes only through a result, the timeout or
     * onStop.
     */
    private void showWifiBuild()
    {
        changeWifiSuccess = false ;
        if (build != null)
        {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.db20_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView connet_to = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
        connet_to.setText(R.string.db20_set_wifi_config_conn);
        ProgressBar pError = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar pSuccess = (ProgressBar) build.findViewById(R.id.progressBar_conn);

        pError.setVisibility(View.VISIBLE);
        pSuccess.setVisibility(View.GONE);
        Button cancel = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                build.dismiss();
            }
        });
        cancel.setVisibility(View.GONE);
    }
    /**
     * Opens the manual‑entry dialog for a network typed by name. A popup below the type label
     * offers open, WEP, WPA and WPA2; choosing open hides the password row. OK sends the settings
     * and starts the same connect and timeout flow as a scanned network.
     */
    private void showBuildOthers()
    {

        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.db20_wifi_dialog_others);
        isChecked = false;
        securityType = "WEP";
        final EditText mWifiNameedt = (EditText) build.findViewById(R.id.login_wifi_other_name);
        final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_other_pass);
        final TextView type_tv = (TextView) build.findViewById(R.id.db20_type_tv);
        RelativeLayout rl = (RelativeLayout) build.findViewById(R.id.ip116_wifi_set_type_rl);
        final ImageView typeBtn = (ImageView) build.findViewById(R.id.btn_type);
        Button cancel = (Button) build.findViewById(R.id.wifi_other_dialog_cancel_1);
        Button okButton = (Button) build.findViewById(R.id.wifi_other_dialog_ok_1);
        // The popup's content view is inflated once per dialog and reused by every popup opened
        // from it, so the option listeners set below stay attached.
        final View contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.db20_wifi_others_list, null);
        final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);
        final RelativeLayout pwd_rl = (RelativeLayout) build.findViewById(R.id.ip116_wifi_set_pwd_rl);
        rl.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The popup is as wide as the type label and is focusable; its dismiss listener
                // turns the arrow back.
                popupWindow = new PopupWindow(contxtView,type_tv.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,true);
                popupWindow.setTouchable(true);
                popupWindow.showAsDropDown(type_tv, 0, 0);
                typeBtn.startAnimation(upAnim);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        typeBtn.startAnimation(downAnim);
                    }
                });
            }
        });
        eyeBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String pwd = mWifiPwd.getText().toString();
                if(pwd == null || pwd.length() == 0){
                    return;
                }
                if(isChecked){
                    mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_hide);
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                }else{
                    mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_show);
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                }
                isChecked = !isChecked;
            }
        });
        TextView opneTv = (TextView) contxtView.findViewById(R.id.opne_tv);
        TextView wepTv = (TextView) contxtView.findViewById(R.id.wep_tv);
        TextView wpa2Tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
        TextView wpaTv = (TextView) contxtView.findViewById(R.id.wpa_tv);
        // Each option sets securityType and the label, shows or hides the password row, and closes
        // the popup.
        opneTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                securityType="OPEN";
                type_tv.setText(getString(R.string.wifi_none));
                pwd_rl.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        });
        wepTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                securityType="WEP";
                type_tv.setText(getString(R.string.wifi_wep));
                pwd_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        wpaTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                securityType="WPA";
                type_tv.setText(getString(R.string.wifi_wpa));
                pwd_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        wpa2Tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                securityType="WPA2";
                type_tv.setText(getString(R.string.wifi_wpa2));
                pwd_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });

        cancel.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                build.dismiss();
            }
        });

        okButton.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // For example, a typed name "Guest" with an empty password is sent as OPEN with an
                // empty password even if WPA2 was chosen.
                mOtherWifiName = mWifiNameedt.getText().toString();
                String mPass = mWifiPwd.getText().toString();
                if (mOtherWifiName == null)
                {
                    mOtherWifiName = "";
                }
                String authMode;
                // A network picked as open in the popup (securityType), or given no password, is
                // sent as OPEN with no password; otherwise as the combined WPA/WPA2 PSK string.
                if (mPass == null || mPass.equals("") || securityType.equals("OPEN"))
                {
                    mPass = "";
                    authMode = "OPEN";
                }else{
                    authMode ="WPA1PSKWPA2PSK";
                }
                sendSetWifi(mOtherWifiName, mPass, authMode);
                build.dismiss();
                showWifiBuild();
                startConnect = true;
                // mWifiName is set to the typed name so that checkWifi compares the device's
                // reported network against it.
                mWifiName = mOtherWifiName;
                handler.sendEmptyMessageDelayed(TIME_OUT, 80 * 1000);
            }
        });

    }
    /**
     * Row adapter that reads wifiList directly, so every instance shows the current contents and
     * needs notifyDataSetChanged after the list changes.
     */
    private class MyAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        public MyAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return wifiList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return wifiList != null ? wifiList.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled: a new row inflates the layout and caches its children in a
            // ViewHolder tag, and a reused row takes the cached holder back.
            ViewHolder holder = null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_ap_wifi, null);
                holder.apLinear = (LinearLayout) convertView.findViewById(R.id.apLinear);
                holder.apTextName = (TextView) convertView.findViewById(R.id.apTextName);
                holder.apImageLock = (ImageView) convertView.findViewById(R.id.apImageLock);
                holder.apImageLock.setTag(position);
                holder.apImageWifi = (ImageView) convertView.findViewById(R.id.apImageWifi);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            DB20WifiBean bean = wifiList.get(position);
            holder.apTextName.setText(bean.getWifiSsid());
            String auth = bean.getWifiAuthMode();
            String name = bean.getWifiSsid();
            int signal = bean.getWifiSingnal();

            // Same signal bands as updateSignal: 0 to 20, 21 to 70 and above 70.
            if ( signal >= 0 && signal <= 20) {
                holder.apImageWifi.setImageResource(R.drawable.selnevik_icon_wifi_1);
            } else if (signal > 20
                    && signal <= 70) {
                holder.apImageWifi.setImageResource(R.drawable.selnevik_icon_wifi_2);

            } else if (signal > 70) {
                holder.apImageWifi.setImageResource(R.drawable.selnevik_icon_wifi_3);
            }

            // Only the exact auth mode OPEN hides the lock icon; a missing mode or any other value
            // shows it.
            if (auth != null)
            {
                if (auth.equals("OPEN"))
                {
                    holder.apImageLock.setVisibility(View.GONE);
                } else
                {
                    holder.apImageLock.setVisibility(View.VISIBLE);
                }
            } else
            {
                holder.apImageLock.setVisibility(View.VISIBLE);
            }
            // Rows whose name ends with "Others..." keep their icons but hide the name text; other
            // rows make it visible again, because recycled rows may carry the hidden state.
            if(bean.getWifiSsid().endsWith("Others...")){
                holder.apTextName.getPaint().setFakeBoldText(true);
                holder.apTextName.setVisibility(View.GONE);
            }else{
                holder.apTextName.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
    /**
     * Caches one row's child views so getView does not look them up again for recycled rows.
     */
    class ViewHolder
    {
        LinearLayout apLinear;
        TextView apTextName;
        ImageView apImageLock;
        ImageView apImageWifi;
    }

    /**
     * Handles the two views that use this fragment as their click listener: the Others row opens
     * manual entry and the title back button pops the back stack.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.Others_rl)
        {
            showBuildOthers();
        }
        else if (id == R.id.db20_action_menuAndback)
        {
            ftm.popBackStack();
        }
    }



    /**
     * Closes the open dialog and drops every queued handler message, including a pending TIME_OUT,
     * so no result dialog or toast appears once the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(build!=null)
        {
            build.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 动态设置listview高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        if(listView==null)return;
        ListAdapter listAdapter=listView.getAdapter();
        if(listAdapter==null)
        {
            return;
        }
        int totalHeight=0;
        for(int i=0;i<listAdapter.getCount();i++)
        {
            View listItem=listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight +=listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params=listView.getLayoutParams();
        params.height=totalHeight+(listView.getDividerHeight()*(listAdapter.getCount()-1));
        listView.setLayoutParams(params);
    }


}
