/*
 * Runs a device time settings screen with two jobs: choosing how the device shows dates, and
 * pushing the phone's default time zone to the device. The date format is an index into three
 * year/month/day orders. It is read from the memory cache under the gid plus "tm_fm", changed
 * through a wheel popup that calls back onBirthCallBack, and sent only when the confirm icon is
 * tapped. Time zone sync goes through a YES/NO dialog, and the device's reply arrives as a
 * ResponseMessageEvent. Event delivery depends on the register call in onCreate and the unregister
 * call in onDestroy.
 */
package com.selnevik.w120fragment;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.view.DeviceTimeWheelPopupWindow;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AW1S时间设置Fragment
 *
 */
public class W120SettingTimeFragment extends SelnevikBaseFragment implements View.OnClickListener {
    /**
     * Position in dateList: 0 is year/month/day, 1 is month/day/year, 2 is day/month/year. The
     * same number goes to the popup and to sendSetDeviceTimeFormat.
     */
    private int index;
    private List<String> dateList = new ArrayList<>();
    private String dataFormat = "yyyy/MM/dd";
    private RelativeLayout mDateFormatRl;//时间格式点击
    private TextView mDateFormat;
    private FragmentManager fm;
    private RelativeLayout mSyncTimeRl;//时间设置点击
    private TextView mSyncTime;
    private RelativeLayout mTitlt_rl;
    private String currentGid;
    private DeviceTimeWheelPopupWindow DeviceWindow;//时间格式PopupWindow
    /**
     * Set only when the user confirms the sync dialog. The cmd 2002 reply handler reads it to
     * cache the zone that was sent.
     */
    private String timeZoneID;
    private String tz_name;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes onEventMainThread to bus messages until the matching unregister in onDestroy.
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so both the back arrow and the confirm icon can pop this fragment.
        fm = getActivity().getSupportFragmentManager();
        View view = inflater.inflate(R.layout.w120_fragment_setting_time, null);
        currentGid = getCache().getGid();
        // Cache keys are the gid with a suffix appended, so each device keeps its own zone name
        // and date format.
        tz_name = mMemoryCache.get(currentGid + "tz_name");
        // The title bar widgets belong to the activity layout, so they are looked up through
        // getActivity() rather than this fragment's view.
        initTitleBarLayout();
        initView(view);
        return view;
    }

    protected void initTitleBarLayout() {
        initTitleBarGone();
        RelativeLayout titlt_rl = (RelativeLayout) getActivity().findViewById(R.id.w120_titlebar);
        titlt_rl.setBackgroundColor(getResources().getColor(R.color.w120_title));
        ImageButton title_left_image_back = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
        title_left_image_back.setImageResource(R.drawable.w020_h_back);
        title_left_image_back.setVisibility(View.VISIBLE);
        title_left_image_back.setOnClickListener(this);
        TextView title_center_text_tile = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
        title_center_text_tile.setVisibility(View.VISIBLE);
        title_center_text_tile.setText(R.string.w120_set_time);
        ImageButton title_right_image = (ImageButton) getActivity().findViewById(R.id.title_right_image);
        title_right_image.setImageResource(R.drawable.w020_h_sure);
        title_right_image.setVisibility(View.VISIBLE);
        title_right_image.setOnClickListener(this);
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {
        mSyncTimeRl = (RelativeLayout) view.findViewById(R.id.rl_sync_time);
        mSyncTimeRl.setOnClickListener(this);
        mSyncTime = (TextView) view.findViewById(R.id.text_sync_time_value);
        //同步时区信息
        mSyncTime.setText(tz_name);
        mSyncTime.setVisibility(View.GONE);

        mDateFormatRl = (RelativeLayout) view.findViewById(R.id.rl_date_format);
        mDateFormatRl.setOnClickListener(this);
        mDateFormat = (TextView) view.findViewById(R.id.text_date_format_value);
        String year = getResources().getString(R.string.selnevik_year);
        String month = getResources().getString(R.string.selnevik_month);
        String day = getResources().getString(R.string.selnevik_day);
        // The add order defines the meaning of each index, so it must match the numbers stored
        // under "tm_fm" and used by the popup.
        dateList.add(year + " / " + month + " / " + day);
        dateList.add(month + " / " + day + " / " + year);
        dateList.add(day + " / " + month + " / " + year);

        String dateformat = mMemoryCache.get(currentGid + "tm_fm");
        // With nothing cached, index falls back to 0 and the label keeps whatever text the layout
        // gives it.
        if (dateformat == null || TextUtils.equals(dateformat, "")) {
            index = 0;
        } else {
            // The cached string must be a decimal number from 0 to 2. For example, "2" selects the
            // day/month/year label.
            index = Integer.valueOf(dateformat);
            mDateFormat.setText(dateList.get(index));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_date_format://时间格式
                // A new popup is built on each tap and starts at the current index. The user's
                // pick comes back through onBirthCallBack.
                DeviceWindow = new DeviceTimeWheelPopupWindow(getActivity(), this, index);
                DeviceWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.rl_sync_time://时间设置
                sendTimeZone();
                break;
            case R.id.title_left_image_back:
                fm.popBackStack();
                break;
            case R.id.title_right_image://返回并发送命令，设置时间格式
                // Only this confirm icon sends the chosen format; the back arrow leaves without
                // sending anything.
                sendSetDeviceTimeFormat(index);
                fm.popBackStack();
                break;
        }
    }


    /**
     * 确认同步时区
     */
    private void sendTimeZone() {

        // A full-screen confirmation dialog whose layout is shared with other screens. Only the
        // parts this screen needs are shown.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // 为Dialog设置layout
        window.setContentView(R.layout.aw1s_dialog_format);
        LinearLayout prv_background = (LinearLayout) dialog.findViewById(R.id.prv_background);
        prv_background.setVisibility(View.VISIBLE);
        LinearLayout dialog_back = (LinearLayout) dialog.findViewById(R.id.dialog_back);
        dialog_back.setVisibility(View.GONE);
        Button btn_left = (Button) dialog.findViewById(R.id.btn_left);
        Button btn_right = (Button) dialog.findViewById(R.id.btn_right);
        TextView text_title = (TextView) dialog.findViewById(R.id.text_title);
        TextView text_content = (TextView) dialog.findViewById(R.id.text_content);

        btn_right.setText(R.string.YES);
        btn_left.setText(R.string.NO);
        text_title.setText(R.string.Reminder);
        text_content.setText(R.string.aw1s_time_dialog_content);

        btn_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The zone is read when YES is pressed, not when the screen opens, so it matches
                // the phone's setting at that moment.
                TimeZone timeZone = TimeZone.getDefault();
                timeZoneID = timeZone.getID();
                sendGetAW1Action(1, timeZoneID);
                dialog.dismiss();
            }
        });
    }

    /**
     * 选择时间格式回调
     *
     * @param syncTimeFormat
     * @param value
     */
    public void onBirthCallBack(int syncTimeFormat, String value) {
        // syncTimeFormat is used directly as the list index and value is ignored. The label
        // updates at once, but nothing is sent until the confirm icon is tapped.
        index = syncTimeFormat;
        mDateFormat.setText(dateList.get(index));
    }

    public void onEventMainThread(ResponseMessageEvent msgEvent) {
        String msg = msgEvent.getMsg();
        try {
            JSONObject msgJson = new JSONObject(msg);
            // Expects a message shaped like {"cmd": number, "msg": {...}}. A missing key or
            // malformed text raises JSONException, which is caught below, so nothing changes.
            int code = msgJson.getInt("cmd");
            JSONObject Json = (JSONObject) msgJson.get("msg");
            String result;
            switch (code) {
                case 1001:
                    String tm_fm = Json.getString("tm_fm");
                    break;
                case 2002:
                    result = Json.getString("result");
                    // Only an exact "success" result caches the sent zone ID. Any other result
                    // shows the failure toast and leaves the cache as it was.
                    if (TextUtils.equals(result, "success")) {
                        mMemoryCache.set(currentGid + "tz_name", timeZoneID);
                        ToastUtil.showToast(R.string.ip116_time_set_success);
                    } else {
                        ToastUtil.showToast(R.string.ip116_time_set_fail);
                    }
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBack() {
        // Pops this fragment, then returns whatever the base class reports.
        getActivity().getSupportFragmentManager().popBackStack();
        return super.onBack();
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery, since this fragment's views are no longer in use.
        EventBusFactory.getInstance().unregister(this);
    }


}
