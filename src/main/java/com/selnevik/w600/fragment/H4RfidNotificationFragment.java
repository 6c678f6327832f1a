/*
 * Shows two switches that turn RFID alarm notifications by SMS and by app on or off, and keeps
 * them in step with the device through the event bus. onCreate subscribes to the bus and sends one
 * get request per setting. Each reply reaches onEventMainThread, which reads message.response and
 * uses its action field to set one switch. A user toggle sends the matching set request with "1"
 * or "0". The applyingReply flag is shared between these paths: it is raised while a reply is
 * applied, so the switch listeners do not answer a reply with a set request.
 */
package com.selnevik.w600.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import org.json.JSONException;
import org.json.JSONObject;

public class H4RfidNotificationFragment extends H4BaseFragment implements View.OnClickListener {

    private static final Log LOG = Log.getLog();

    private ImageButton actionBack;
    private ImageButton actionRightEdit;
    private RelativeLayout mTitlt_rl;

    private FragmentManager fm;


    private SwitchButton smsNotification_switchBtn;

    private SwitchButton appNotification_switchBtn;

    /**
     * True only inside onEventMainThread while a reply is being applied; both switch listeners
     * return early while it is set.
     */
    private boolean applyingReply;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the two get requests means the fragment is already subscribed when
        // their replies are posted.
        EventBusFactory.getInstance().register(this);
        sendGetNosmsRfidAlarm();
        sendGetSMSRfidEn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for popping this fragment off the back stack from onBack and from the back button.
        fm = getActivity().getSupportFragmentManager();
        View view = inflater.inflate(R.layout.w600_fragment_rfid_notification, null);
        initView(view);
        initActionTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void onEventMainThread(ResponseMessageEvent eventMessage) {

        String response = eventMessage.getMsg();
        // The substring test only filters; the action field inside message.response picks the
        // switch. For example, action get_sms_rfid_alarm_en with RFID_sms_alarm_en "1" checks the
        // SMS switch, and any other value, such as "0", unchecks it.
        if (response.contains("get_sms_rfid_alarm_en") || (response.contains("get_nosms_rfid_alarm_en"))) {
            try {
                applyingReply = true;
                JSONObject jsonObject;
                jsonObject = new JSONObject(response).getJSONObject("message").getJSONObject("response");
                String action = jsonObject.getString("action");
                if (action.equals("get_sms_rfid_alarm_en")) {
                    if ("1".equals(jsonObject.getString("RFID_sms_alarm_en"))) {
                        smsNotification_switchBtn.setChecked(true);
                    } else {
                        smsNotification_switchBtn.setChecked(false);
                    }

                } else if (action.equals("get_nosms_rfid_alarm_en")) {
                    if ("1".equals(jsonObject.getString("RFID_nosms_alarm_en"))) {
                        appNotification_switchBtn.setChecked(true);
                    } else {
                        appNotification_switchBtn.setChecked(false);
                    }
                }
            } catch (JSONException e) {
                // A missing key or malformed reply leaves the switch as it was, and the finally
                // block still lowers the flag, so later user toggles are not swallowed.
                e.printStackTrace();
            } finally {
                applyingReply = false;
            }
        }
    }


    private void initActionTitle() {
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        actionRightEdit.setOnClickListener(this);


        TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setText(R.string.w600_rfid_notification_tags);
        actionBack.setImageResource(R.drawable.w020_h_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        actionRightEdit.setVisibility(View.GONE);

        actionBack.setOnClickListener(this);


    }


    private void initView(View view) {
        smsNotification_switchBtn = (SwitchButton) view.findViewById(R.id.switch_notification_sms);
        smsNotification_switchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Setting the switch to the state it already has does not normally fire this
                // listener again. Every change, except one made by onEventMainThread when a
                // reply arrives, sends a set request with the matching "1"/"0".
                if (applyingReply) {
                    return;
                }
                if (isChecked) {
                    smsNotification_switchBtn.setChecked(true);
                    sendSetSMSRfidEn("1");
                } else {
                    smsNotification_switchBtn.setChecked(false);
                    sendSetSMSRfidEn("0");
                }
            }
        });

        appNotification_switchBtn = (SwitchButton) view.findViewById(R.id.switch_notification_app);
        appNotification_switchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (applyingReply) {
                    return;
                }
                // Same pattern as the SMS switch: "1" enables and "0" disables the setting that
                // the get_nosms_rfid_alarm_en reply reads back into this switch.
                if (isChecked) {
                    appNotification_switchBtn.setChecked(true);
                    sendSetNosmsRfidAlarm("1");
                } else {
                    appNotification_switchBtn.setChecked(false);
                    sendSetNosmsRfidAlarm("0");
                }
            }
        });

    }

    @Override
    public boolean onBack() {
        // Pops this fragment, then leaves the return value to the base class.
        fm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_menuAndback:
                // The back button in the title bar is the only id handled here and pops the
                // fragment just as onBack does.
                fm.popBackStack();
                break;

        }
    }


    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so replies stop reaching this fragment once it
        // is destroyed.
        EventBusFactory.getInstance().unregister(this);
        super.onDestroy();
    }
}
