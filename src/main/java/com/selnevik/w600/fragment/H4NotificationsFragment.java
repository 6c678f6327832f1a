/*
 * Shows and edits the push-notification settings of the device whose id is cached in the app, and
 * sends changes back to the server. Settings arrive by two routes: an HTTP request whose reply
 * Response copies into the shared mApp.pBean and onto the screen, and event-bus socket replies
 * that onEventMainThread applies to the offline and status-change switches. emailList and emailMap
 * hold the email recipients and their enable flags; the adapter shows them, and onBack and
 * sendPushEmailSelect upload them. The applyingReply flag stops switches that are set from a reply
 * from sending a set request back. onCreate must run before onCreateView, because the request
 * built there needs userEmail and deviceId.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for the title bar and the setting rows, and the refresh/load
 * listener for the email list.
 */
public class H4NotificationsFragment extends H4BaseFragment implements View.OnClickListener, FastListView.FreshOrLoadListener
{
    private static final Log LOG = Log.getLog();
    private View view;
    private RelativeLayout add_email_rl;
    private RelativeLayout phone_calls_rlt;
    private SwitchButton online_offline_SwitchBtn;
    private SwitchButton status_change_SwitchBtn;
    private SwitchButton email_swotchBtn;
    private FastListView email_list;
    private LinearLayout email_list_lyt;
    private TextView prompt_tone_tv;
    private RelativeLayout prompt_tone_rl;
    /**
     * Adapter that shows emailList, one row per address, with a checkbox backed by emailMap.
     */
    private mAdapter myAdapter;
    private RelativeLayout rfidNotification_rl;
    private FragmentManager ftm;
    private FragmentTransaction ft;
    /**
     * Maps each email address to its enable flag, "1" or "0". showEmailList fills it, the row
     * checkboxes change it, and sendPushEmailSelect reads it. showEmailList does not clear it, so
     * an address keeps its entry after it leaves the list.
     */
    private Map<String, String> emailMap = new HashMap<>();
    /**
     * Email addresses in row order. The adapter positions and the order of the uploaded "emails"
     * array both follow this list.
     */
    private List<String> emailList = new ArrayList<>();
    /**
     * Mirrors the email switch as "1" or "0". It starts at "0" until a reply or the switch changes
     * it.
     */
    private String emailEn = "0";
    private byte[] lock = new byte[0];
    private String userEmail;
    /**
     * Tone label as received from the server. onBack maps it to a ringtone index.
     */
    private String tone;
    /**
     * Id of the current device. Response uses it to pick this device's record out of the server
     * data.
     */
    private String deviceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before the requests go out, so replies delivered through the event bus find
        // onEventMainThread already in place.
        EventBusFactory.getInstance().register(this);
        sendGetOfflineNotification();
        sendGetStatusNotification();
        sendGetAllDevices();
        sendGetUnlockNotify();
        // userEmail and deviceId are read here, and onCreateView runs after onCreate, so both are
        // set before sendGetPsbInfo builds its URI.
        userEmail = mApp.getCache().getUsername();
        deviceId = mApp.getCache().getW600Gid();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.h4_fragment_set_pushmess, null);
        // The request is asynchronous, so its reply reaches Response after initView has found the
        // views that Response fills.
        sendGetPsbInfo();
        initView();
        initActionTitle();
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Sets up the activity's shared title bar: a white title, a back icon that routes through
     * onClick to onBack, and a hidden confirm button.
     */
    private void initActionTitle() {
        ImageButton action_menu = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        ImageButton action_rignt = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        action_rignt.setOnClickListener(this);

        TextView title = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setTextColor(getResources().getColor(com.module.base.R.color.white));
        title.setText(R.string.w120_set_push_message);
        action_menu.setImageResource(R.drawable.w020_h_back);
        action_menu.setColorFilter(getResources().getColor(com.module.base.R.color.white));
        action_rignt.setImageResource(R.drawable.aw1s_sure);
        action_rignt.setVisibility(View.GONE);
        action_menu.setOnClickListener(this);
    }

    private void initView() {
        ftm = getActivity().getSupportFragmentManager();
        // One transaction is begun here, and onClick uses it for whichever setting screen is
        // opened.
        ft = ftm.beginTransaction();
        // 提示音
        prompt_tone_rl = (RelativeLayout) view.findViewById(R.id.prompt_tone_rl);
        prompt_tone_rl.setOnClickListener(this);
        prompt_tone_tv = (TextView) view.findViewById(R.id.prompt_tone_tv);
        // 邮件获取
        email_swotchBtn = (SwitchButton) view.findViewById(R.id.emailSwitchBtn);
        // email添加
        add_email_rl = (RelativeLayout) view.findViewById(R.id.add_email_rl);
        add_email_rl.setOnClickListener(this);
        email_list_lyt = (LinearLayout) view.findViewById(R.id.email_list_lyt);
        // 短信电话
        phone_calls_rlt = (RelativeLayout) view.findViewById(R.id.phone_calls_rl);
        phone_calls_rlt.setOnClickListener(this);
        // 邮件获取开关
        email_swotchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton check, boolean isCheck) {
                // Toggling the email switch only shows or hides the recipient list and records
                // emailEn. Nothing is sent until onBack, or until the add-email row is opened.
                if (isCheck) {
                    email_list_lyt.setVisibility(View.VISIBLE);
                    emailEn = "1";
                } else {
                    email_list_lyt.setVisibility(View.GONE);
                    emailEn = "0";
                }
            }
        });
        email_list = (FastListView) view.findViewById(R.id.email_lv);
        myAdapter = new mAdapter();
        email_list.setAdapter(myAdapter);
        email_list.setFreshOrLoadListener(this);
        rfidNotification_rl = (RelativeLayout) view.findViewById(R.id.rfid_notification_rl);
        rfidNotification_rl.setOnClickListener(this);
        // 设备离线告警
        online_offline_SwitchBtn = (SwitchButton) view.findViewById(R.id.online_offline_SwitchBtn);
        online_offline_SwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener sends the new value to the device, except when onEventMainThread
                // sets the switch from a reply.
                if (applyingReply) {
                    return;
                }
                // A user toggle sends "1" for on and "0" for off.
                if (isChecked) {
                    online_offline_SwitchBtn.setChecked(true);
                    sendSetOfflineNotification("1");
                } else {
                    online_offline_SwitchBtn.setChecked(false);
                    sendSetOfflineNotification("0");
                }

            }
        });
        // 状态变更通知
        status_change_SwitchBtn = (SwitchButton) view.findViewById(R.id.status_change_SwitchBtn);
        status_change_SwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (applyingReply) {
                    return;
                }
                if (isChecked) {
                    status_change_SwitchBtn.setChecked(true);
                    sendSetStatusNotification("1");
                } else {
                    status_change_SwitchBtn.setChecked(false);
                    sendSetStatusNotification("0");
                }
            }
        });
        // On Android O and later the tone row is hidden; below that it is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prompt_tone_rl.setVisibility(View.GONE);
        } else {
            prompt_tone_rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提交所选的email以及短信电话
     */
    @Override
    public boolean onBack() {
        mApp.pBean.getEmailEn();
        String smshEnale = mApp.pBean.getSmshEn();
           // Sends the current tone, email switch and SMS flag (the SMS flag comes from pBean)
           // before the screen closes.
           sendPushEmailTone(deviceId, tone, emailEn, smshEnale);
        // The recipient selection is uploaded only when there is at least one address. An empty
        // list sends nothing.
        if (emailList.size() != 0)
            sendPushEmailSelect();
        // The stack is popped first. The tone mapping below only writes the cache.
        getFragmentManager().popBackStack();
        // Maps the localized tone label to an index from 0 to 5. For example, if tone equals the
        // classic label, Sound is 1 and "1" is cached for deviceId. A label that matches none of
        // them stays 0, the same as Default.
        if (tone != null && tone.length() != 0) {

            int Sound = 0;
            if (tone.equals(getString(R.string.aw1_set_Default))) {
                Sound = 0;
            } else if (tone.equals(getString(R.string.aw1_set_classic))) {
                Sound = 1;
            }
            else if (tone.equals(getString(R.string.aw1_set_bleep))){
                Sound = 2;
            }
            else if (tone.equals(getString(R.string.aw1_set_flow))){
                Sound = 3;
            }
            else if (tone.equals(getString(R.string.aw1_set_warning))){
                Sound = 4;
            }
            else if (tone.equals(getString(R.string.aw1_set_woof))){
                Sound = 5;
            }
            mApp.getCache().setPusMsgRingtone(deviceId, Sound + "");
            return super.onBack();
        }
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.module.cloud.R.id.action_menuAndback:
                onBack();
                break;
            case R.id.prompt_tone_rl:
                // Before the tone screen opens, emailEn is copied into pBean when pBean holds null
                // or a different value, so the switch state survives the screen change.
                String enableBean = mApp.pBean.getEmailEn();
                if (enableBean == null || !enableBean.equals(emailEn)) {
                    mApp.pBean.setEmailEn(emailEn);
                }
                H4AlertToneFragment tfragment = new H4AlertToneFragment();
                ft.replace(R.id.content_frame, tfragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.add_email_rl:
                String smshEnale = mApp.pBean.getSmshEn();
                // Sends the current settings before the add-email screen replaces this one.
                sendPushEmailTone(deviceId, tone, emailEn, smshEnale);
                H4AddEmailFragment add_email_fragment = new H4AddEmailFragment();
                ft.replace(R.id.content_frame, add_email_fragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.phone_calls_rl:
                H4SMSPhoneFragment call_fragment = new H4SMSPhoneFragment();
                ft.replace(R.id.content_frame, call_fragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.rfid_notification_rl:
                H4RfidNotificationFragment rfidNotificationFragment = new H4RfidNotificationFragment();
                ft.replace(R.id.content_frame, rfidNotificationFragment);
                ft.addToBackStack(null);
                ft.commit();
                break;

            default:
                break;
        }
    }

    /**
     * Fetches the account's push settings for all devices and passes the body to Response. A
     * failure reply with a body is parsed the same way as a success.
     */
    private void sendGetPsbInfo() {
        String uri = SystemUtility.getPsbInfo2(userEmail, "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(uri, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body is ignored.
                if (null == responseBody)
                    return;
                String str = new String(responseBody);
                Response(str);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String str = new String(responseBody);
                    Response(str);
                }
            }
        });
    }

    /**
     * Parses the push-settings reply. A JSONException from any missing key, such as "status",
     * "data" or "deviceID", ends parsing; the exception is only printed.
     */
    private void Response(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String statusStr = jsonObject.getString("status");
            // A status of "467" stops here, before the data array is read, so pBean and the views
            // keep their old values.
            if (statusStr != null && statusStr.equals("467")) {
                return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            String nullStr = "";
            int length = jsonArray.length();
            // Each element of "data" is a string that is parsed again as its own JSON object.
            for (int i = 0; i < length; i++) {

                String str = jsonArray.getString(i);
                JSONObject jo = new JSONObject(str);
                String id = jo.getString("deviceID");
                // Only records whose deviceID equals deviceId are copied into pBean. Fields of
                // other devices are skipped.
                if (id != null && id.equals(deviceId)) {
                    Iterator iterator = jo.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        String value = jo.getString(key);
                        if (key == null) {
                            key = nullStr;
                        }
                        if (value == null) {
                            value = nullStr;
                        }
                        // Each known key is stored in its pBean field. Note that "pushSms" goes to
                        // setPushEM, not to the SMS flag, which comes from "smsEn". Keys that are
                        // not listed are ignored.
                        if (key.equals("deviceID")) {

                            mApp.pBean.setGid(value);
                        }
                        else if (key.equals("pushEmailArr")) {
                            mApp.pBean.setPushEmail(value);
                        } else if (key.equals("pushSms")) {
                            mApp.pBean.setPushEM(value);
                        } else if (key.equals("emailEn")) {

                            mApp.pBean.setEmailEn(value);
                        } else if (key.equals("smsEn")) {
                            mApp.pBean.setSmshEn(value);
                        } else if (key.equals("tone")) {

                            mApp.pBean.setTone(value);
                        }

                    }
                }
            }

            // pBean is shared through mApp, so this check uses whatever device id it holds now.
            // The views are filled only when that id matches this fragment's device.
            if (mApp.pBean.getGid().equals(deviceId)) {
                tone = mApp.pBean.getTone();
                if (tone != null && tone.length() != 0) {
                    prompt_tone_tv.setText(tone);
                }
                // A value of "1" turns the email switch on. Any other non-empty value turns it off
                // and normalizes emailEn to "0". A null or empty value leaves the switch as it is.
                emailEn = mApp.pBean.getEmailEn();
                if (emailEn != null && emailEn.length() != 0) {
                    if (emailEn.equals("1")) {
                        email_swotchBtn.setChecked(true);
                        email_list_lyt.setVisibility(View.VISIBLE);
                        emailEn = "1";
                    } else {
                        email_swotchBtn.setChecked(false);
                        email_list_lyt.setVisibility(View.GONE);
                        emailEn = "0";
                    }

                }
                // pushEmailArr is stored as text, and the recipient rows are built from it only
                // when it is non-empty.
                String email = mApp.pBean.getPushEmail();
                if (email != null && email.length() != 0) {

                    // pushEmailArr holds the email list as a JSON array string, which
                    // showEmailList parses in a second pass.
                    showEmailList(email);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class mAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return emailList.size();
        }

        @Override
        public Object getItem(int position) {
            return emailList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are recycled: a new row is inflated and its views are cached in a ViewHolder
            // tag, and a reused row takes its holder from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.h4_push_msg_email_itme, null);
                holder = new ViewHolder();
                holder.email_enable = (ImageView) convertView.findViewById(R.id.email_notification);
                holder.email = (TextView) convertView.findViewById(R.id.email_name);
                holder.del_btn = (LinearLayout) convertView.findViewById(R.id.aw1_setaccess_del);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The checkbox state comes from emailMap. Only "1" shows it checked; a missing entry
            // or "0" shows it unchecked.
            final String email = emailList.get(position);
            String enable = emailMap.get(email);
            if (email != null && email.length() != 0) {
                holder.email.setText(email);
            }
            if (enable != null && enable.equals("1")) {
                holder.email_enable.setImageResource(com.module.cloud.R.drawable.selnevik_checkbox_icon_on);
                holder.isEmailCheck = true;
            } else {
                holder.isEmailCheck = false;
                holder.email_enable.setImageResource(com.module.cloud.R.drawable.selnevik_checkbox_icon_off);
            }
            // The listeners are set again on each bind because a recycled row may now show another
            // address. The captured email and position must be those of the current row.
            holder.email_enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click flips the holder's flag and icon and writes "0" or "1" into
                    // emailMap. The change stays local until sendPushEmailSelect uploads it.
                    if (holder.isEmailCheck) {
                        holder.isEmailCheck = false;
                        holder.email_enable.setImageResource(com.module.cloud.R.drawable.selnevik_checkbox_icon_off);
                        emailMap.put(email, "0");
                    } else {
                        holder.email_enable.setImageResource(com.module.cloud.R.drawable.selnevik_checkbox_icon_on);
                        holder.isEmailCheck = true;
                        emailMap.put(email, "1");
                    }
                }
            });
            // Delete asks for confirmation first; removal happens only in the dialog's OK handler.
            holder.del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteEmail(position, email);
                }
            });
            return convertView;
        }

        /**
         * Cached child views of one row, plus the checked state that the checkbox click toggles.
         */
        class ViewHolder {
            private ImageView email_enable;
            private TextView email;
            private LinearLayout del_btn;
            private boolean isEmailCheck;
        }
    }

    /**
     * Rebuilds emailList from a JSON array of strings, each holding an object such as {"email":
     * ..., "enable": ...}. An empty array clears the rows and refreshes them before returning.
     */
    private void showEmailList(String emailsJson) {
        try {
            JSONArray array = new JSONArray(emailsJson);
            int length = array.length();
            // An empty array clears the list and refreshes the rows before returning.
            if (length == 0) {
                emailList.clear();
                myAdapter.notifyDataSetChanged();
                return;
            }
            // The list is cleared, but emailMap is not. A repeated address therefore appears twice
            // in the rows, while its map entry holds the enable value that came last.
            emailList.clear();
            for (int i = 0; i < length; i++) {
                String emailStr = array.getString(i);
                JSONObject jsonObject = new JSONObject(emailStr);
                Iterator iterator = jsonObject.keys();
                String nullStr = "";
                PushEmail pushEmail = new PushEmail();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String value = jsonObject.getString(key);
                    if (key == null) {
                        key = nullStr;
                    }
                    if (value == null) {
                        value = nullStr;
                    }
                    // For the "email" key, the address is added and its "enable" is stored. If
                    // "enable" is missing, getString throws and the rest of the array is not read.
                    if (key.equals("email")) {
                        emailList.add(value);
                        emailMap.put(value, jsonObject.getString("enable"));
                    }
                }
            }
            // Refreshes the rows once, after the whole array has been read.
            myAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class PushEmail {

        private String email;

        private String enable;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEnable() {
            return enable;
        }

        public void setEnable(String enable) {
            this.enable = enable;
        }
    }


    /**
     * Handles socket replies on the main thread; only the two get actions update switches, and
     * no set request is sent for them.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        // Only replies whose text contains one of the two get actions are parsed. The exact action
        // string inside "message"/"response" then chooses the switch.
        String msg = event.getMsg();
        if (msg.contains("get_scenechange_notification_en") || msg.contains("get_offline_notification_en")) {
            try {
                // Set before any setChecked call, so the switch listeners return early instead of
                // sending a set request back to the device.
                applyingReply = true;
                JSONObject jsonObject = new JSONObject(msg);
                JSONObject msgObj = jsonObject.getJSONObject("message");
                JSONObject rsp = msgObj.getJSONObject("response");
                String action = rsp.getString("action");
                if (action.equals("get_scenechange_notification_en")) {
                    String system_arms_disarms_en = rsp.getString("system_arms_disarms_en");
                    // Only "1" turns the switch on. "0", any other value or a missing value turns
                    // it off; a missing key throws before the switch is touched.
                    if ("1".equals(system_arms_disarms_en)) {
                        status_change_SwitchBtn.setChecked(true);
                    } else {
                        status_change_SwitchBtn.setChecked(false);
                    }
                } else if (action.equals("get_offline_notification_en")) {
                    String system_offline_alert_en = rsp.getString("system_offline_alert_en");
                    if ("1".equals(system_offline_alert_en)) {
                        online_offline_SwitchBtn.setChecked(true);
                    } else {
                        online_offline_SwitchBtn.setChecked(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally, so a parse error cannot leave the switch listeners muted.
                applyingReply = false;
            }

        }

    }

    /**
     * The delete confirmation dialog that is open now, if any. It is kept so that a new request
     * can dismiss the old one first.
     */
    private Dialog build;
    /**
     * True only while onEventMainThread applies a reply to the switches.
     */
    private boolean applyingReply;

    /**
     * Shows a full-screen confirmation dialog for deleting one address. Touching outside does not
     * close it; Cancel only closes it.
     */
    private void deleteEmail(final int position, final String email) {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        final Window dialogWindow = build.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setContentView(R.layout.pt180_formatsd_dialog);
        build.setCanceledOnTouchOutside(false);
        Button canceled = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
        ok.setText(getString(R.string.OK));
        canceled.setText(getString(com.module.view.R.string.selnevik_cancle));
        prv_warning.setText(getString(R.string.selnevik_reminder));
        dialog_tv.setText(getString(R.string.selnevik_notification_email_delete));
        canceled.setTextColor(getResources().getColor(com.module.base.R.color.white));
        canceled.setBackground(getResources().getDrawable(R.drawable.w120_bt_red_selector_left));
        ok.setTextColor(getResources().getColor(R.color.w120_wifi_guide_line2));
        ok.setBackground(getResources().getDrawable(R.drawable.w120_bt_gray_selector_right));
        canceled.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On OK, the delete request is sent and the row is removed locally at once,
                // without waiting for the server. The address's emailMap entry stays.
                sendDeletEmail(position, email);
                emailList.remove(position);
                myAdapter.notifyDataSetChanged();
                build.dismiss();
            }
        });
    }

    @Override
    public void onNeedFresh() {

    }

    @Override
    public void onNeedLoad() {

    }

    /**
     * Uploads the recipient selection as JSON: deviceID, userEmail, amToken, appID and an "emails"
     * array of {email, enable} in list order. For example, a list holding A and B with only A
     * mapped to "0" sends [{A,"0"},{B,"1"}], because a missing or empty enable defaults to "1".
     */
    public void sendPushEmailSelect() {
        try {
            JSONObject info = new JSONObject();
            info.put("deviceID", deviceId);
            info.put("userEmail", userEmail);
            info.put("amToken", SystemUtility.AMToken);
            info.put("appID", "com.dreamcatcher.selnevik");
            JSONArray jsonArray = new JSONArray();
            int size = emailList.size();
            for (int i = 0; i < size; i++) {
                String mail = emailList.get(i);
                JSONObject jsonObject = new JSONObject();
                String enable = emailMap.get(mail);
                // A null or empty address anywhere in the list ends the method, and nothing is
                // posted.
                if (mail == null || mail.length() == 0) {
                    return;
                }
                if (enable == null || enable.length() == 0) {
                    enable = "1";
                }
                jsonObject.put("email", mail);
                jsonObject.put("enable", enable);
                jsonArray.put(jsonObject);
            }
            info.put("emails", jsonArray);
            // If UTF-8 encoding fails, the entity stays null and the post still goes ahead.
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(info.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = SystemUtility.SetEmailSelect();
            AsyncHttpClient client = new AsyncHttpClient();
            // Both handlers only call the base class, so the server's reply does not change any
            // state here.
            client.post(MainApplication.mApp, url, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the delete request for one address as a GET. The URI is built from the user, the
     * address and the device; both callbacks are empty.
     */
    private void sendDeletEmail(int position, String email) {
        String url = SystemUtility.pushEmailDel(userEmail, email, deviceId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
    /**
     * Sets the list's height to the sum of its rows' heights, so the list is as tall as all its
     * rows together. For example, three rows of 120 px give a height of 360. A null adapter
     * returns without changing anything.
     */
    public static void setListViewHeightBasedOnChildren(FastListView listView, ListAdapter listAdapter) {
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the bus stops delivering replies to this
        // fragment once it is destroyed.
        EventBusFactory.getInstance().unregister(this);
    }
}
