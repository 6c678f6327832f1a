/*
 * Shows and changes an IP116 device's date format and timezone from a settings screen. The date
 * format is restored from the memory cache into a shared index. It is then changed through a wheel
 * popup whose choice arrives in onBirthCallBack, which caches the choice and sends it to the
 * device. Timezone sync asks for confirmation and sends the phone's default zone ID to a web
 * lookup. On any HTTP success it forwards that ID to the device. The device's reply comes back
 * over the event bus, which the fragment joins in onCreateView and leaves in onDestroy, and is
 * shown in a result dialog.
 */
package com.selnevik.p70.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageIP116Event;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.p70.IP116sTimeWheelPopupWindow;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IP116sDeviceTimeFragment extends IP116sSettingBaseFragment {
    private View view;
    private RelativeLayout dateFormat_rl;
    private TextView dateFormat_tv;
    /**
     * Display labels for the three date orders; a list position is the value kept in index, cached
     * and sent to the device, so 0 is year/month/day, 1 month/day/year and 2 day/month/year.
     */
    private List<String> dateList = new ArrayList<String>();
    private RelativeLayout timeZone;

    private IP116sTimeWheelPopupWindow DeviceWindow;
    private RelativeLayout dateTime_rl;
    /**
     * Selected date-format position, or -1 while none is known; handed to the wheel popup as its
     * starting choice.
     */
    private int index = -1;

    private FragmentManager ftm;
    private ImageButton actionBack;
    private TextView actionCenterTitleName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ip116s_frag_set_time, null);
        ftm = getActivity().getSupportFragmentManager();

        initActionTitle();
        initView();
        // Registration pairs with the unregister in onDestroy; while registered, device replies
        // reach onEventMainThread.
        EventBusFactory.getInstance().register(this);
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        // The title views belong to the host activity, not this fragment's layout, so they are
        // found through getActivity(), and the back button is routed to onClick here.
        actionBack = (ImageButton)getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionCenterTitleName = (TextView)getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(R.string.w120_set_time);
        actionBack.setImageResource(R.drawable.w020_h_back);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化各个控件
     */
    private void initView() {
        dateFormat_rl = (RelativeLayout) view.findViewById(R.id.date_format_rl);
        dateFormat_rl.setOnClickListener(this);
        timeZone = (RelativeLayout) view.findViewById(R.id.timeZone);
        timeZone.setOnClickListener(this);
        dateFormat_tv = (TextView) view.findViewById(R.id.date_format_tv);
        String year = getResources().getString(R.string.selnevik_year);
        String month = getResources().getString(R.string.selnevik_month);
        String day = getResources().getString(R.string.selnevik_day);
        // The order of these adds defines what each index means: with year, month and day labels,
        // position 1 yields "month / day / year".
        dateList.add(year + " / " + month + " / " + day);
        dateList.add(month + " / " + day + " / " + year);
        dateList.add(day + " / " + month + " / " + year);
        // The saved format is keyed by device ID plus "date_format". With nothing stored the
        // method returns here, leaving index at -1 and the label unchanged, though the list and
        // both click listeners are already set up.
        String temp = mApp.getMemoryCache().get(mApp.getCache().getIP116DeviceId()+"date_format");
        if(temp == null || temp.isEmpty()){
            return;
        }
        // The cached text must parse as an integer, or NumberFormatException is thrown. Unless it
        // is -1, it must also fall in 0..2 because it indexes dateList; for example "2" shows the
        // day/month/year label.
        index = Integer.valueOf(temp);
        if (index != -1) {
                // Mirrors the restored position into the app cache, the same store onBirthCallBack
                // writes.
                mApp.getCache().setIP116DeviceTime(""+index);
                dateFormat_tv.setText(dateList.get(index));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ip116s_title_left_imgb:
                ftm.popBackStack();
                break;
            case R.id.timeZone:
                sendTimeZone();
                break;
            case R.id.date_format_rl:
                // A new popup is built on each tap, seeded with the current index and given this
                // fragment to report a choice to; it is anchored at the bottom centre of the
                // activity's root layout.
                DeviceWindow = new IP116sTimeWheelPopupWindow(getActivity(), this, index);
                DeviceWindow.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    /**
     * Asks the user to confirm syncing the device to the phone's timezone; only YES continues, NO
     * just closes the dialog.
     */
    private void sendTimeZone() {
            final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
            dialog.show();
            Window window = dialog.getWindow();
            window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setContentView(R.layout.ip116s_formatsd_dialog);
            Button no = (Button) dialog.findViewById(R.id.custom_dialog_cancel_1);
            Button yes = (Button) dialog.findViewById(R.id.custom_dialog_ok_1);
            TextView prv_warning = (TextView) dialog.findViewById(R.id.prv_warning);
            TextView dialog_tv = (TextView) dialog.findViewById(R.id.dialog_tv);

            //Button中的Yes在右侧，所以设置蓝色背景
            yes.setText(R.string.YES);

            yes.setTextColor(getResources().getColor(R.color.white));
            yes.setBackground(getResources().getDrawable(R.drawable.w120_bt_blue_selector_right));

            //Button中的NO在左侧，所以设置灰色背景
            no.setText(R.string.NO);
            no.setTextColor(getResources().getColor(R.color.toggle_offColor));
            no.setBackground(getResources().getDrawable(R.drawable.w120_bt_gray_selector_left));

            prv_warning.setText(R.string.Reminder);

            dialog_tv.setText(R.string.ip116s_set_sync_time);


            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the phone's current default zone ID; the short standard-time name
                    // (daylight flag false) is computed alongside and passed as the second
                    // argument.
                    String timemZoneID = TimeZone.getDefault().getID();
                    String displayName = TimeZone.getTimeZone(timemZoneID).getDisplayName(false, TimeZone.SHORT);
                    sendCheckTimeZone(timemZoneID, displayName);
                    dialog.dismiss();
                }
            });
    }

    /**
     * 获取时区信息，成功后设置设备时区
     */
    public void sendCheckTimeZone(final String timeZone, String DisplayName) {
        // The lookup URL is built from the zone ID and fetched asynchronously through the SSL
        // socket factory from SystemUtility; the device is told the new zone only after this
        // request succeeds.
        String url = SystemUtility.getTimeZoneUrl(timeZone);
        MySSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(socketFactory);
        client.get(url, new AsyncHttpResponseHandler() {
            // A failed lookup ends the flow here: no dialog appears and no set command is sent.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // The response body is not read; any success status forwards the original zone ID
                // to the device, whose answer later arrives as a timezone_set event.
                sendSetTimezone_H(timeZone);
            }
        });
    }

    /**
     * 日期格式选择回调
     */
    public void onBirthCallBack(int position, String newDate_format_tv) {
        // A null label is ignored entirely, so index, cache and device stay as they were.
        if(newDate_format_tv == null){
            return;
        }
        index = position;
        dateFormat_tv.setText(newDate_format_tv);
        // The cache is written before the command is sent, so screen and cache hold the new choice
        // whatever the device does.
        mApp.getCache().setIP116DeviceTime(""+index);
        sendSetDateFormat_H(position);
    }

    public void onEventMainThread(ResponseMessageIP116Event event) {
        String ip116message = event.getMsg();
        try {
            // Expects text shaped like {"message":{"response":{"action":...,"result":...}}}; a
            // missing key or unparsable text throws JSONException, which is printed and otherwise
            // ignored.
            JSONObject messageobj = (JSONObject) ((JSONObject) (new JSONObject(ip116message).get("message")))
                    .get("response");
            String action = messageobj.getString("action");
            String result = messageobj.getString("result");

            // Only timezone_set replies are handled; other actions are dropped. Any result other
            // than exactly "OK" is reported as a failure.
            if (TextUtils.equals(action, "timezone_set")) {
                if (TextUtils.equals(result, "OK")) {
                    showSuccBuild(R.string.ip116_time_set_success);
                } else {
                    showSuccBuild(R.string.ip116_time_set_fail);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Builds a one-button notice from the same layout as the confirm dialog, with the NO button
     * hidden.
     */
    private void showSuccBuild(int message) {
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_formatsd_dialog);
        Button no = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button yes = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);

        yes.setTextColor(getResources().getColor(R.color.white));
        yes.setBackground(getResources().getDrawable(R.drawable.ip116_btn_share_yellow_selector));

        no.setVisibility(View.GONE);

        //Button中的OK在右侧，所以设置蓝色背景
        yes.setText(R.string.OK);
        // This resource replaces the background set a few lines above, so the blue selector is
        // what shows.
        yes.setBackgroundResource(R.drawable.w120_bt_blue_selector);

        prv_warning.setText(R.string.Reminder);

        dialog_tv.setText(message);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                build.dismiss();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, device replies no longer reach this fragment.
        EventBusFactory.getInstance().unregister(this);
    }
}
