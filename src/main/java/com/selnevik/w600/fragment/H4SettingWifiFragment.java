/*
 * A fragment that lists the wireless networks a device reports and lets the user switch it to a
 * listed network or to one typed in by hand. Events from the event bus arrive in
 * onEventMainThread: site-list messages are parsed by updateViewDevice into wifiBeanList, which
 * mAdapter draws, and status messages go to parseResponseMsg. Choosing a network opens a password
 * dialog, sets ssid and switchPending, calls sendSetWireless and shows a connecting dialog. A
 * later status report that names that network posts message 1 to the handler, and one that names a
 * different network posts message 2. The handler turns either message into a result dialog. Every
 * dialog is held in the one build field, so each new dialog replaces the last.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingWifiFragment extends H4BaseFragment implements OnClickListener {

    private static final Log LOG = Log.getLog();
    private View view;
    /**
     * The adapter reads wifiBeanList directly and is attached to the list only once the first site
     * list has been parsed.
     */
    private mAdapter myAdapter;
    /**
     * updateViewDevice writes this list, and the adapter and the item-click handler read it. It is
     * cleared and refilled on every site-list message.
     */
    private List<wifiBean> wifiBeanList = new ArrayList<wifiBean>();
    /**
     * This one Dialog field holds the password, manual-entry, connecting and result dialogs in
     * turn, so only the most recently created one can be dismissed through it.
     */
    private Dialog build;
    private ListView mListView;
    private View footview;
    private RelativeLayout otherRl;
    private FragmentTransaction ft;
    private FragmentManager ftm;
    /**
     * Holds the network the device last reported as current. updateWifiList loads it from the
     * memory cache, and parseResponseMsg overwrites it on every status event, including "default",
     * before that value is skipped.
     */
    private String mSSID;
    private TextView currentSsidText;
    /**
     * Password-visibility toggle shared by both dialogs: true means the next eye tap reveals the
     * text. serWifiConnect resets it to true, but showBuildOthers does not, so the manual dialog
     * starts from whatever state the last dialog left.
     */
    private boolean isChecked;

    /**
     * Set true when the view is created and when a manual network is submitted, and set false in
     * onStop and by the connecting dialog's cancel handler.
     */
    private boolean Countdown;
    private String deviceID;
    /**
     * Name of the network the user last submitted. parseResponseMsg compares each reported name
     * against it to decide between success and failure.
     */
    private String ssid;
    /**
     * Encryption type sent for a manually entered network, changed by the options in the type
     * popup.
     */
    private String securityType = "WEP";
    /**
     * True from the moment credentials are sent until a matching report arrives or the user
     * confirms a result dialog.
     */
    private boolean switchPending = false;
    /**
     * A new popup is built on every tap of the type row, and the option handlers dismiss whichever
     * popup was built last.
     */
    private PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregister call in onDestroy, so status and list
        // events reach this fragment for its whole lifetime.
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.h4plus_fragment_setting_wifi,null);
        ftm = getFragmentManager();
        // deviceID must be read before updateWifiList runs, because it forms part of that method's
        // cache key.
        deviceID = mApp.getCache().getW600Gid();
        Countdown = true;
        initActionTitle();
        // initView must run before updateWifiList, because updateWifiList writes to
        // currentSsidText and initView is what assigns it.
        initView();
        updateWifiList();
        return view;
    }

    private void initActionTitle() {
        // The title-bar views belong to the host activity's layout, not to this fragment's view,
        // so they are looked up through getActivity().
        RelativeLayout action_title_background = (RelativeLayout) getActivity().findViewById(
                com.module.cloud.R.id.action_title_background);
        ImageButton action_menuAndback = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);
        ImageButton action_right_right_image = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        TextView action_center_title_name = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_center_title_name);
        action_center_title_name.setVisibility(View.VISIBLE);
        action_center_title_name.setTextColor(getResources().getColor(com.module.base.R.color.white));
        action_center_title_name.setText(R.string.aw1s_others_wifi_selection);
        action_menuAndback.setImageResource(R.drawable.w020_h_back);
        action_menuAndback.setColorFilter(getResources().getColor(com.module.base.R.color.white));
        action_right_right_image.setVisibility(View.GONE);

        // The back button's taps go to this fragment's onClick, which pops the back stack.
        action_menuAndback.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Runs on every return to the foreground. On first display it follows onCreateView, so the
        // label is refreshed twice then.
        sendGetWirelessList();
        updateWifiList();
        super.onResume();
    }

    private void updateWifiList() {
        // The cache key is the device id with "network_status" appended; for example, the id "abc"
        // gives the key "abcnetwork_status". The stored value is expected to be a JSON object with
        // an "ssid" field.
        String networkStatus = mApp.getMemoryCache().get(deviceID + "network_status");
        try {
            JSONObject json_status = new JSONObject(networkStatus);
            mSSID = json_status.getString("ssid");
            currentSsidText.setText(mSSID);
        } catch (JSONException e) {
            // If the cached text fails to parse, mSSID and the label keep their previous values.
            e.printStackTrace();
        }

    }

    private void initView() {

        // 展示正在加载中对话框
        SelnevikDialog.showUploading.show(40000);

        currentSsidText = (TextView) view.findViewById(R.id.text_curren_wifi);
        currentSsidText.setText(mSSID);

        mListView = (ListView) view.findViewById(R.id.list_wifilist);

        myAdapter = new mAdapter();

        footview = LayoutInflater.from(getActivity()).inflate(R.layout.w120_setting_wifi_footview, null);
        otherRl = (RelativeLayout) footview.findViewById(R.id.foot_rl_others);
        otherRl.setOnClickListener(this);
        // Passing isSelectable false keeps the footer from reaching the item-click listener. This
        // matters because the footer's position equals wifiBeanList.size(), which is past the end
        // of the list. Taps on the footer go through otherRl to onClick instead.
        mListView.addFooterView(footview, null, false);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so the click position indexes wifiBeanList
                // directly.
                wifiBean bean = wifiBeanList.get(position);
                String mssid = bean.getWifiSsid();
                // Tapping an entry with no name, or the network that is already current, does
                // nothing.
                if (mssid == null || mssid.length() == 0 || mssid.equals(mSSID))
                    return;
                serWifiConnect(mssid, bean.getWifitype());
            }
        });

    }

    @Override
    public void onStop() {
        Countdown = false;
        super.onStop();
    }

    /**
     * Opens the password dialog for a listed network. The encryption type from the list entry is
     * passed to sendSetWireless unchanged, so the user is never asked to choose one.
     */
    private void serWifiConnect(String mssid, String encryptType) {
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_login);
        final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);
        eyeBtn.setColorFilter(getResources().getColor(R.color.K1_wifiselection_eye));
        final TextView wifiNameText = (TextView) build.findViewById(R.id.login_wifi_name);
        final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_pass);
        Button cancelButton = (Button) build.findViewById(R.id.wifi_login_dialog_cancel_1);
        Button okButton = (Button) build.findViewById(R.id.wifi_login_dialog_ok_1);
        wifiNameText.setText(mssid);
        // Resetting the toggle means the first tap on the eye reveals the password.
        isChecked = true;
        wifiNameText.setTextColor(Color.BLACK);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        // 确定更换
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mssid == null || mssid.length() == 0)
                    return;
                String pwd = mWifiPwd.getText().toString();
                // Setting switchPending and ssid before sending lets parseResponseMsg tell which
                // network the next status report should match.
                switchPending = true;
                ssid = mssid;
                // sendSetWireless runs only after switchPending and ssid are set, so a fast status
                // reply is still matched against this request.
                sendSetWireless(mssid, pwd, encryptType);
                build.dismiss();
                // showBuild dismisses build again before replacing it with the connecting dialog.
                showBuild();

            }
        });

        eyeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String pwd = mWifiPwd.getText().toString();
                // Taps on the eye are ignored while the password field is empty.
                if (pwd == null || pwd.length() == 0)
                    return;
                if (isChecked) {

                    mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
                    Editable etext = mWifiPwd.getText();
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the text.
                    Selection.setSelection(etext, mWifiPwd.getText().toString().length());
                } else {
                    mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
                    Editable etext = mWifiPwd.getText();
                    Selection.setSelection(etext, mWifiPwd.getText().toString().length());
                }
                isChecked = !isChecked;

            }

        });
    }

    /**
     * Shows the waiting state with step3Bar visible and no visible button. Touches outside the
     * dialog do not close it, and it stays on screen until showBuild2 replaces it.
     */
    private void showBuild() {
        build.dismiss();
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView login_wifi_others = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
        login_wifi_others.setVisibility(View.GONE);
        ProgressBar step3Bar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar connBar = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        step3Bar.setVisibility(View.VISIBLE);
        connBar.setVisibility(View.GONE);
        Button wifi_other_dialog_CANCEL_1 = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        wifi_other_dialog_CANCEL_1.setVisibility(View.GONE);
        wifi_other_dialog_CANCEL_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Countdown = false;
                build.dismiss();
            }
        });
    }

    /**
     * parseResponseMsg posts what 1 for a successful switch and what 2 for a failure. Both cases
     * go through showBuild2 and differ only in the message text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showBuild2(getString(R.string.selnevik_toast_wangluoqiehuangchenggong));
                    break;
                case 2:
                    showBuild2(getString(R.string.aw1s_others_change_fail));
                    break;
            }
        }
    };

    /**
     * Reuses the connecting layout for the result: both progress bars are hidden, the message text
     * is shown, and the button is relabelled OK.
     */
    private void showBuild2(String content) {

        // The null check covers a result that arrives before any dialog has been created.
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView login_wifi_others = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
        ProgressBar step3Bar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar connBar = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        step3Bar.setVisibility(View.GONE);
        connBar.setVisibility(View.GONE);
        Button wifi_other_dialog_CANCEL_1 = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        login_wifi_others.setVisibility(View.VISIBLE);
        // mSSID may have changed with this report, so the rows are redrawn.
        myAdapter.notifyDataSetChanged();
        wifi_other_dialog_CANCEL_1.setText(getString(R.string.OK));
        login_wifi_others.setText(content);
        wifi_other_dialog_CANCEL_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the result clears switchPending, so later status reports update only the
                // label.
                switchPending = false;
                build.dismiss();

            }
        });

    }

    /**
     * Unwraps three nested layers: the "message" object, then its "response" field, which is a
     * string holding JSON, then that JSON's "network_status" field, another JSON string, which
     * holds "ssid". Any missing field or parse failure ends the method in the catch block with no
     * dialog.
     */
    public void parseResponseMsg(String message) {
        mApp.getCache().getW600Gid();
        try {
            JSONObject json = new JSONObject(message);
            JSONObject message_json = json.getJSONObject("message");
            String response = message_json.getString("response");
            JSONObject json_response = new JSONObject(response);
            String network_status = json_response.getString("network_status");
            JSONObject json_status = new JSONObject(network_status);
            mSSID = json_status.getString("ssid");
            // A report of "default" is skipped entirely, although mSSID has already been set to
            // it.
            if (mSSID != null && mSSID.equals("default")) {
                return;
            }
            // Example: with a switch pending to "Home", a report of "Home" updates the label,
            // clears the flag and posts message 1. A report of "Office" posts message 2 and leaves
            // the flag set, so a later "Home" still produces a success dialog.
            if (mSSID != null && mSSID.equals(ssid)) {
                mSSID = ssid;
                currentSsidText.setText(mSSID);
                // switchPending is set only when a dialog submits credentials, so status reports that
                // arrive without a pending switch update the label silently and show no result
                // dialog.
                if (!switchPending) {
                    return;
                }
                // Clearing switchPending before posting message 1 means a second matching report for
                // the same switch cannot open a second success dialog.
                switchPending = false;
                handler.sendEmptyMessage(1);// 切换WIFI成功
            } else {
                // With no switch pending, a report naming a different network returns here without
                // even updating the label.
                if (!switchPending) {
                    return;
                }
                // A failure does not clear switchPending; the flag is cleared only when the user
                // taps OK on the result dialog.
                handler.sendEmptyMessage(2);// 切换WIFI失败
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages are routed by substring. The site-list check comes first, so a message containing
     * both strings is treated as a list.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        // 接收Event并使用
        String msg = event.getMsg();
        if (msg != null && msg.contains("notify_wireless_sitelist")) {
            updateViewDevice(msg);
        } else if (msg != null && msg.contains("network_status")) {
            parseResponseMsg(msg);

        }

    }

    // 解析WiFi列表并刷新列表
    private void updateViewDevice(String devicejson) {
        try {
            // The list is cleared before parsing begins. If parsing fails partway, the entries
            // parsed before the failure remain, and the adapter is still attached and the loading
            // dialog still closed.
            wifiBeanList.clear();
            JSONObject json = new JSONObject(devicejson);
            String message = json.getString("message");

            JSONObject message_json = new JSONObject(message);
            String response = message_json.getString("response");

            JSONObject response_json = new JSONObject(response);
            // For example, aplist could hold the text
            // [{"ssid":"Home","signal":"55","encrypt_type":"WPA2"}], which yields one entry with
            // signal 55.
            String aplist = response_json.getString("aplist");

            JSONArray jsonarray = new JSONArray(aplist);
            int stringLength = jsonarray.length();
            for (int i = 0; i < stringLength; i++) {
                // Each array element is read as a string and parsed again into an object.
                String list = jsonarray.getString(i);
                JSONObject listjson = new JSONObject(list);

                @SuppressWarnings("rawtypes")
                Iterator keyiterator = listjson.keys();
                wifiBean bean = new wifiBean();
                while (keyiterator.hasNext()) {

                    String key = keyiterator.next().toString();

                    // getString also converts numeric values to text, so a signal given as the
                    // number 55 becomes "55", and Integer.valueOf turns it back into 55.
                    String value = listjson.getString(key);

                    if (key.equals("ssid")) {
                        if (value != null && value.length() != 0) {
                            bean.setWifiSsid(value);
                        }
                    }

                    if (key.equals("signal")) {
                        if (value != null && value.length() != 0) {
                            bean.setWifiSingnal(Integer.valueOf(value));
                        }
                    }
                    if (key.equals("encrypt_type")) {
                        if (value != null && value.length() != 0) {
                            bean.setWifitype(value);
                        }
                    }
                }
                // Entries without a name are dropped. In an entry that is kept, a missing signal
                // stays 0 and a missing encryption type stays null.
                if (null != bean.getWifiSsid() && bean.wifiSsid.length() != 0)
                    wifiBeanList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Attaching the adapter again makes the list re-read wifiBeanList after every parse.
        mListView.setAdapter(myAdapter);
        // 关闭正在加载中对话框
        SelnevikDialog.showUploading.close();
    }

    /**
     * Holds one access point: its name, its signal value and its encryption type string. toString
     * leaves out the type.
     */
    public class wifiBean {

        public wifiBean() {
            super();
        }

        public wifiBean(String wifiSsid, int wifiSingnal, String wifitype) {
            super();
            this.wifiSsid = wifiSsid;
            this.wifiSingnal = wifiSingnal;
            this.wifitype = wifitype;
        }

        private String wifiSsid;
        private String wifitype;

        public String getWifitype() {
            return wifitype;
        }

        public void setWifitype(String wifitype) {
            this.wifitype = wifitype;
        }

        private int wifiSingnal;

        public String getWifiSsid() {
            return wifiSsid;
        }

        public void setWifiSsid(String wifiSsid) {
            this.wifiSsid = wifiSsid;
        }

        public int getWifiSingnal() {
            return wifiSingnal;
        }

        public void setWifiSingnal(int wifiSingnal) {
            this.wifiSingnal = wifiSingnal;
        }

        @Override
        public String toString() {
            return "wifiBean [wifiSsid=" + wifiSsid + ", wifiSingnal=" + wifiSingnal + "]";
        }

    }

    /**
     * Draws rows straight from wifiBeanList and uses a ViewHolder kept in each row's tag, so
     * recycled rows skip the view lookups.
     */
    class mAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wifiBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return wifiBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.h4_time_list_item, null);
                holder = new ViewHolder();
                holder.list_itme_rl = (LinearLayout) convertView.findViewById(R.id.list_itme_rl);
                holder.tv_nick = (TextView) convertView.findViewById(R.id.city_tv);
                holder.wifiIv = (ImageView) convertView.findViewById(R.id.wifi);
                holder.connected_tv = (TextView) convertView.findViewById(R.id.connected_tv);

                holder.connected_tv.setVisibility(View.GONE);
                holder.wifiLock = (ImageView) convertView.findViewById(R.id.wifi_lock);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            wifiBean bean = wifiBeanList.get(position);
            holder.wifiIv.setVisibility(View.VISIBLE);
            holder.tv_nick.setText(bean.getWifiSsid());
            holder.tv_nick.setTextColor(getResources().getColor(R.color.aw1s_setting_text));
            holder.list_itme_rl.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.aw1_set_onclick_selector));
            // The lock icon is hidden only for the exact type "NONE"; a null type still shows the
            // lock.
            if (bean.getWifitype() != null && bean.getWifitype().equals("NONE")) {
                holder.wifiLock.setVisibility(View.GONE);
            } else {
                holder.wifiLock.setVisibility(View.VISIBLE);
            }
            // Signal buckets: 0 to 20 shows wifi03, 21 to 70 shows wifi02, and above 70 shows
            // wifi01. For example, 55 shows wifi02. A negative value sets no image, so a recycled
            // row keeps the image it had before.
            int i = bean.getWifiSingnal();
            if (i >= 0 && i <= 20) {
                holder.wifiIv.setImageResource(R.drawable.h4plus_c_wifi03);
            } else if (i > 20 && i <= 70) {
                holder.wifiIv.setImageResource(R.drawable.h4plus_c_wifi02);
            } else if (i > 70) {
                holder.wifiIv.setImageResource(R.drawable.h4plus_c_wifi01);
            }
            // getWifiSsid is never null here, because updateViewDevice adds only entries that have
            // a name.
            if (!bean.getWifiSsid().equals(mSSID)) {
                holder.connected_tv.setVisibility(View.GONE);
            }
            // Entries whose name ends in "Others..." are drawn in bold with no signal icon. The
            // icon is made visible again at the top of getView for other rows.
            if (bean.getWifiSsid().endsWith("Others...")) {
                holder.tv_nick.getPaint().setFakeBoldText(true);
                holder.wifiIv.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            LinearLayout list_itme_rl;
            TextView tv_nick;
            TextView connected_tv;
            ImageView wifiIv;
            ImageView wifiLock;
        }
    }

    @Override
    public void onClick(View v) {
        // This handler serves both the title-bar back button and the "others" footer row.
        int id = v.getId();
        if (id == com.module.cloud.R.id.action_menuAndback) {
            ftm.popBackStack();
        } else if (id == R.id.foot_rl_others) {
            showBuildOthers();
        }
    }

    /**
     * Opens the dialog for a network typed in by hand. Each time it opens, securityType goes back
     * to "WEP" and the password row is shown.
     */
    private void showBuildOthers() {

        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_others);
        final EditText wifiNameEdit = (EditText) build.findViewById(R.id.login_wifi_other_name);
        final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_other_pass);
        final TextView type_tv = (TextView) build.findViewById(R.id.type_tv);
        final RelativeLayout type_rlt = (RelativeLayout) build.findViewById(R.id.type_rlt);

        Button cancelButton = (Button) build.findViewById(R.id.wifi_other_dialog_cancel_1);
        Button okButton = (Button) build.findViewById(R.id.wifi_other_dialog_ok_1);
        // The popup content is inflated once per dialog and reused by every popup built at the
        // type row, so the option handlers below are attached only once.
        final View contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_wifi_others_list, null);

        final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);
        final RelativeLayout others_editPassword_rl = (RelativeLayout) build.findViewById(R.id.others_password_rl);
        others_editPassword_rl.setVisibility(View.VISIBLE);
        securityType = "WEP";
        eyeBtn.setColorFilter(getResources().getColor(R.color.K1_wifiselection_eye));
        eyeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String pwd = mWifiPwd.getText().toString();
                if (pwd == null || pwd.length() == 0)
                    return;
                if (isChecked) {

                    mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
                    Editable etext = mWifiPwd.getText();
                    Selection.setSelection(etext, mWifiPwd.getText().toString().length());
                } else {
                    mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
                    Editable etext = mWifiPwd.getText();
                    Selection.setSelection(etext, mWifiPwd.getText().toString().length());
                }
                isChecked = !isChecked;

            }

        });
        type_rlt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is as wide as the type row. Because it is created focusable, a touch
                // outside it dismisses it.
                popupWindow = new PopupWindow(contxtView, type_rlt.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                popupWindow.showAsDropDown(type_rlt, 0, 0);

            }
        });
        final TextView opne_tv = (TextView) contxtView.findViewById(R.id.opne_tv);
        final TextView wep_tv = (TextView) contxtView.findViewById(R.id.wep_tv);
        final TextView wpa2_tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
        final TextView wpa_tv = (TextView) contxtView.findViewById(R.id.wpa_tv);
        opne_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // securityType holds the encryption type sent for a manual network; each dialog
                // starts it at "WEP", with the password row shown, while the label starts from the
                // layout.
                securityType = "OPEN";
                type_tv.setText(getString(R.string.wifi_none));
                others_editPassword_rl.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        });
        wep_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                securityType = "WEP";
                type_tv.setText(getString(R.string.wifi_wep));
                others_editPassword_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        wpa_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                securityType = "WPA";
                type_tv.setText(getString(R.string.wifi_wpa));
                others_editPassword_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        wpa2_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                securityType = "WPA2";
                type_tv.setText(getString(R.string.wifi_wpa2));
                others_editPassword_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        // 确定更换
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String mssid = wifiNameEdit.getText().toString();
                String pwd = mWifiPwd.getText().toString();
                // Only an empty name blocks the request; the password may be empty, as it is for
                // an open network.
                if (mssid == null || mssid.length() == 0)
                    return;

                switchPending = true;
                ssid = mssid;
                Countdown = true;
                sendSetWireless(mssid, pwd, securityType);
                build.dismiss();
                showBuild();

            }
        });

        // The timer fires once, after 300 ms, on its own thread and toggles the soft keyboard so
        // that it appears with the dialog. Calling cancel then ends the timer's thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mWifiPwd.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }

        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here ends event delivery, matching the register call in onCreate.
        EventBusFactory.getInstance().unregister(this);
    }

    @Override
    public boolean onBack() {
        // The back stack is popped here, and the base class's result is then returned to the
        // caller.
        ftm.popBackStack();
        return super.onBack();
    }
}
