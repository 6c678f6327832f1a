/*
 * Shows up to six timed arm/disarm schedules for a device and sends back whatever the user edits.
 * onCreate requests the schedule list and shows a blocking progress dialog. The reply arrives as a
 * ResponseMessageEvent whose nested "STMGroups" JSON is parsed into TimeGroup entries in
 * mTimeGroupList. Handler message 1 then redraws the list and closes the dialog. Switch, weekday,
 * time-wheel and mode-popup edits change those TimeGroup objects in place, using groupIndex to
 * find the row that was touched. Leaving through the back or confirm button serialises every group
 * and passes the array to sendSetSceneTimeModes.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.view.IGroupTimeCallback;
import com.selnevik.custom.view.SelectModePopupWindow;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.aw1SetGroupTimeWheelPopupWindow;
import com.selnevik.utils.Log;
import com.selnevik.utils.StringUtils;
import com.selnevik.w120plus.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IGroupTimeCallback so the time wheel popup can hand the chosen hour and minute back
 * through onBirthCallBack, which writes them into the row stored in groupIndex.
 */
public class H4TimedGroupFragment extends H4BaseFragment implements
        View.OnClickListener, IGroupTimeCallback {
    private ImageButton actionBack;
    private String[] groupList;

    /**
     * Keyed by each group's STMId string; the adapter, the send path and every edit handler look
     * rows up as "" + position, so list positions only line up with groups whose ids are "0", "1",
     * and so on.
     */
    public Map<String, TimeGroup> mTimeGroupList = new HashMap<String, TimeGroup>();
    private static final  Log LOG = Log.getLog();
    private ListView mGroup_lv;
    private View view;
    private MyAdaped myAdaped;
    private RelativeLayout mTitlt_rl;
    private TextView menuLeftName;
    private ProgressBar record_pbar;
    /**
     * Set true in onCreate and false in onStop; onEventMainThread ignores every response while it
     * is false, so replies that arrive after the screen stops do not touch the list.
     */
    private boolean isExistence;
    /**
     * Loading dialog shown while the first response is pending; both showBuild and handler message
     * 1 dismiss it and set this to null, so it is never shown twice.
     */
    private Dialog build;
    /**
     * Row position of the last row whose time, mode or weekday control was used; onBirthCallBack,
     * itemsOnClick and UpdateWeekList read it to pick which TimeGroup to change.
     */
    private int groupIndex;
    private SelectModePopupWindow selectModeWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before the request goes out so the reply can't arrive before this fragment is
        // listening; onEventMainThread is the receiving method.
        EventBusFactory.getInstance().register(this);
        sendGetSceneTime();
        isExistence = true;
        showBuild();
    }

    /**
     * Replaces any dialog already open with a full-screen dialog that shows only the spinning
     * progress bar; the dialog stays until the cancel button is pressed or handler message 1
     * arrives.
     */
    private void showBuild() {
        if (build != null) {
            build.dismiss();
            build = null;
        }
        // The dialog is built from getActivity(), so this must run after the fragment is attached,
        // as it is when called from onCreate.
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        // 点击Dialog外部不消失
        build.setCanceledOnTouchOutside(false);
        ProgressBar mp = (ProgressBar) build
                .findViewById(R.id.step3_progressBar);
        ProgressBar pb = (ProgressBar) build
                .findViewById(R.id.progressBar_conn);
        mp.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
        pb.setMax(60);
        Button button = (Button) build
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        // The cancel button only closes the dialog; the request already sent is not withdrawn, and
        // a later reply still fills the list.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                build.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here on onEventMainThread drops incoming responses.
        isExistence = false;
    }

    /**
     * Turns the STMGroups JSON text into TimeGroup entries and then posts message 1 to redraw the
     * list. Null or empty text clears the map before posting. Otherwise entries are added or
     * replaced by STMId without clearing first, so groups from an earlier reply that are missing
     * from this one stay in the map.
     */
    private void updateTimeGroup(String objInfo) {
        try {
            if (objInfo == null || objInfo.length()==0) {
                mTimeGroupList.clear();
                handler.sendEmptyMessage(1);
                return;
            }

            // A JSONException anywhere in the array stops parsing; groups already put stay in the
            // map, and message 1 is not sent, so the loading dialog stays open.
            JSONArray groups = new JSONArray(objInfo);
            int len = groups.length();
            for (int i = 0; i < len; i++) {
                // Each element is read with getString and parsed again, so an element may be a
                // nested JSON object or a string that holds one.
                String key = groups.getString(i);
                JSONObject obj = new JSONObject(key);
                Iterator<String> keys = obj.keys();
                TimeGroup group = new TimeGroup();
                while (keys.hasNext()) {
                    // Keys other than the six STM fields are ignored, and each value is stored as
                    // a string even if the JSON holds a number.
                    key = keys.next().toString();
                    String value = obj.getString(key);
                    if (key.equals("STMId")) {
                        group.setSTMId(value);
                    } else if (key.equals("STMTime")) {
                        group.setSTMTime(value);
                    } else if (key.equals("STMRepeat")) {
                        group.setSTMRepeat(value);
                    } else if (key.equals("STMEnable")) {
                        group.setSTMEnable(value);
                    } else if (key.equals("STMScene")) {
                        group.setSTMScene(value);
                    } else if (key.equals("STMName")) {
                        group.setSTMName(value);
                    }
                }
                // An entry with no STMId is stored under a null key, which the "" + position
                // lookups never reach, so it is neither shown nor sent.
                mTimeGroupList.put(group.getSTMId(), group);
            }
            // The redraw is posted through the handler instead of being done inline; message 1 is
            // the only code the handler acts on.
            handler.sendEmptyMessage(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without a parent; itinView reads views from this root, so it must be assigned
        // before itinView runs.
        view = inflater.inflate(R.layout.aw1_fragment_timedgroup, null);
        itinView();
        initActionTitle();
        return view;
    }

    /**
     * Reuses the activity's shared action bar views instead of the fragment's own layout, so the
     * title text, back icon and click listeners stay on the activity after this fragment is gone.
     */
    private void initActionTitle() {

        mTitlt_rl = (RelativeLayout) getActivity().findViewById(
                R.id.h4_actionBar_rlt);
        actionBack = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);
        TextView center = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_center_title_name);
        center.setVisibility(View.VISIBLE);

        center.setTextColor(getResources().getColor(com.module.base.R.color.white));
        center.setText(R.string.w120_set_arm);
        actionBack.setImageResource(R.drawable.w020_h_back);
        actionBack.setColorFilter(getResources().getColor(com.module.base.R.color.white));
        actionBack.setOnClickListener(this);

        ImageButton right = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        right.setImageResource(R.drawable.aw1s_sure);
        // The confirm button is hidden but still given this fragment as its listener, so making it
        // visible would send the groups and close the screen just as back does.
        right.setVisibility(View.GONE);
        right.setOnClickListener(this);
    }

    /**
     * Builds the list and its adapter. The adapter starts with whatever mTimeGroupList already
     * holds, which before the first reply is nothing.
     */
    private void itinView() {
        if (mTimeGroupList == null) {
            mTimeGroupList = new HashMap<String, TimeGroup>();
        }
        // Exactly six row labels; getView indexes this by position, and sendSetSeneTime uses it as
        // the default STMName, so rows past index 5 have no label.
        groupList = new String[6];
        groupList[0] = getString(R.string.aw1_set_timed_group1);
        groupList[1] = getString(R.string.aw1_set_timed_group2);
        groupList[2] = getString(R.string.aw1_set_timed_group3);
        groupList[3] = getString(R.string.aw1_set_timed_group4);
        groupList[4] = getString(R.string.aw1_set_timed_group5);
        groupList[5] = getString(R.string.aw1_set_timed_group6);

        myAdaped = new MyAdaped();
        mGroup_lv = (ListView) view.findViewById(R.id.list_record);
        mGroup_lv.setBackgroundColor(getResources().getColor(R.color.k1_set_bg));
        mGroup_lv.setAdapter(myAdaped);

        record_pbar = (ProgressBar) view.findViewById(R.id.k1_record_pbar);
        record_pbar.setVisibility(View.GONE);
    }

    /**
     * Digs through three layers of JSON: the event text, then its "message" string, then that
     * message's "response" string. Only then is the "STMGroups" value passed to updateTimeGroup.
     * Any missing key raises JSONException, which is printed and the event dropped.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        if (isExistence) {
            String msg = event.getMsg();
            // A plain substring test: any response text containing "STMGroups", even in another
            // field, gets the full parse.
            if (msg != null && msg.contains("STMGroups")) {
                try {
                    JSONObject jsobj = new JSONObject(msg);
                    String str = jsobj.getString("message");
                    JSONObject obj = new JSONObject(str);
                    str = obj.getString("response");
                    obj = new JSONObject(str);
                    str = obj.getString("STMGroups");
                    updateTimeGroup(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.module.cloud.R.id.action_menuAndback) {
            sendSetSeneTime();
            getFragmentManager().popBackStack();
        } else if (id == com.module.cloud.R.id.action_right_right_image) {
            sendSetSeneTime();
            getFragmentManager().popBackStack();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment. What
     * comes after the first reply relies on message 1 doing the redraw, resize and dialog close
     * together.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                myAdaped.notifyDataSetChanged();
                record_pbar.setVisibility(View.GONE);
                mGroup_lv.setVisibility(View.VISIBLE);
                // The list is sized to its full content height after each redraw, so a change in
                // row count or a row's visibility is reflected.
                setListViewHeightBasedOnChildren(mGroup_lv);
                if (build != null) {
                    build.dismiss();
                    build = null;
                }
            }
        }
    };

    /**
     * 发送修改集合数据
     */
    private void sendSetSeneTime() {
        // Builds a JSON array from the groups keyed "0" up to size minus one, then hands it to
        // sendSetSceneTimeModes. Example: with keys "0", "1" and "5", size is 3, so "0" and "1"
        // are sent and "5" is left out.
        try {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < mTimeGroupList.size(); i++) {
                JSONObject objTmp = new JSONObject();
                TimeGroup group = mTimeGroupList.get("" + i);
                if (group == null) {
                    continue;
                }
                String STMId = group.getSTMId();
                String STMTime = group.getSTMTime();
                String STMRepeat = group.getSTMRepeat();
                String STMEnable = group.getSTMEnable();
                String STMScene = group.getSTMScene();
                String STMName = group.getSTMName();
                // Missing fields are filled in so every object sent has all six keys; numeric
                // fields default to "0", the id to the row index, and the name to that row's
                // label.
                if (STMId == null) {
                    STMId = "" + i;
                }
                if (STMTime == null) {
                    STMTime = "0";
                }
                if (STMRepeat == null) {
                    STMRepeat = "0";
                }
                if (STMEnable == null) {
                    STMEnable = "0";
                }
                if (STMScene == null) {
                    STMScene = "0";
                }
                if (STMName == null) {
                    STMName = groupList[i];
                }
                objTmp.put("STMId", STMId);
                objTmp.put("STMTime", STMTime);
                objTmp.put("STMRepeat", STMRepeat);
                objTmp.put("STMEnable", STMEnable);
                objTmp.put("STMScene", STMScene);
                objTmp.put("STMName", STMName);
                arr.put(objTmp);
            }
            // Called even when the array is empty, which happens when mTimeGroupList holds no
            // group under a key from "0" to size minus one.
            sendSetSceneTimeModes(arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over mTimeGroupList by position; each row shows the enable switch, seven weekday
     * boxes, the time and the chosen mode, and writes changes straight into the shared TimeGroup
     * objects.
     */
    class MyAdaped extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the map size, not the six labels, so the list stays empty
            // until the first reply is parsed.
            return mTimeGroupList.size();
        }

        @Override
        public TimeGroup getItem(int position) {
            // Position is turned into the map key as its decimal string, and null comes back when
            // no group has that id.
            return mTimeGroupList.get("" + position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row in a fixed order: switch and section visibility, then weekday boxes from
         * STMRepeat, then the time text, then the mode icon and name. Only after that are the
         * listeners attached, each capturing this row's position, group, repeat and scene values.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and kept in a ViewHolder set as the view's
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.aw1_fragment_set_timed_group, null);
                holder.group_switvhBtn = (SwitchButton) convertView
                        .findViewById(R.id.group_switvhBtn_01);
                holder.modes_icon = (ImageView) convertView
                        .findViewById(R.id.group_mode_iv_01);
                holder.modes_name = (TextView) convertView
                        .findViewById(R.id.group_mode_name_01);
                holder.modes_time = (TextView) convertView
                        .findViewById(R.id.group_mode_time_01);
                holder.group_mode_ly = (LinearLayout) convertView
                        .findViewById(R.id.group_time_ly_01);

                holder.group_mode_rl = (RelativeLayout) convertView
                        .findViewById(R.id.group_mode_01);
                holder.modes_itme_rl = (RelativeLayout) convertView
                        .findViewById(R.id.modes_itme_rl);

                holder.sun_chBox = (CheckBox) convertView
                        .findViewById(R.id.sun_checkBox);
                holder.mon_chBox = (CheckBox) convertView
                        .findViewById(R.id.mon_checkBox);
                holder.tue_chBox = (CheckBox) convertView
                        .findViewById(R.id.tue_checkBox);
                holder.wed_chBox = (CheckBox) convertView
                        .findViewById(R.id.wed_checkBox);
                holder.thu_chBox = (CheckBox) convertView
                        .findViewById(R.id.thu_checkBox);
                holder.fri_chBox = (CheckBox) convertView
                        .findViewById(R.id.fri_checkBox);
                holder.sat_chBox = (CheckBox) convertView
                        .findViewById(R.id.sat_checkBox);

                holder.sun_tv = (TextView) convertView.findViewById(R.id.sun_tv);
                holder.mon_tv = (TextView) convertView.findViewById(R.id.mon_tv);
                holder.tue_tv = (TextView) convertView.findViewById(R.id.tue_tv);
                holder.wed_tv = (TextView) convertView.findViewById(R.id.wed_tv);
                holder.thu_tv = (TextView) convertView.findViewById(R.id.thu_tv);
                holder.fri_tv = (TextView) convertView.findViewById(R.id.fri_tv);
                holder.sat_tv = (TextView) convertView.findViewById(R.id.sat_tv);

                holder.group_name = (TextView) convertView
                        .findViewById(R.id.group);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ViewHolder h = holder;
            final TimeGroup group = mTimeGroupList.get("" + position);


            final ViewHolder holder2 = holder;
            holder.group_name.setText(groupList[position]);
            // A position with no group shows only its label with the switch off, and returns
            // before any listener is attached.
            if (group == null) {
                holder.group_switvhBtn.setChecked(false);
                holder.group_mode_ly.setVisibility(View.GONE);
                holder.group_mode_rl.setVisibility(View.GONE);
                return convertView;
            }
            holder.check = false;

            final String repeat = group.getSTMRepeat();
            String sceneEnable = group.getSTMEnable();
            String Time = group.getSTMTime();
            final String scene = group.getSTMScene();

            // Only the exact string "1" counts as enabled; any other value, including null, shows
            // the switch off and hides the time and mode section.
            if (sceneEnable != null && sceneEnable.equals("1")) {
                holder.group_switvhBtn.setChecked(true);
                holder.group_mode_ly.setVisibility(View.VISIBLE);
                holder.group_mode_rl.setVisibility(View.GONE);
            } else {
                holder.group_switvhBtn.setChecked(false);
                holder.group_mode_ly.setVisibility(View.GONE);
                holder.group_mode_rl.setVisibility(View.GONE);
            }

            // STMRepeat is passed through StringUtils.setBigIntegerToString and left-padded with
            // zeros to eight characters, while "0" skips the call and becomes "00000000". Example:
            // a result of "10" becomes "00000010", which checks only the box at index 6.
            if (repeat != null) {
                holder.Repeat = "00000000";
                if (!repeat.equals("0")) {
                    holder.Repeat = StringUtils.setBigIntegerToString(repeat);
                    if (holder.Repeat.length() < 8) {
                        int len = 8 - holder.Repeat.length();
                        for (int i = 0; i < len; i++) {
                            holder.Repeat = "0" + holder.Repeat;
                        }
                    }
                }
                // 位序: 0=周日, 1=周六 ... 6=周一
                for (int i = 0; i < holder.Repeat.length(); i++) {
                    // Each case looks at one character and only flips a box whose current state
                    // differs; character index 7 has no case and never changes a box.
                    switch (i) {
                        case 0:
                            char strRepeat = holder.Repeat.charAt(i);
                            if ("1".equals("" + strRepeat)) {
                                if (!holder.sun_chBox.isChecked()) {
                                    holder.sun_chBox.setChecked(true);
                                    holder.sun_tv
                                            .setTextColor(getResources().getColorStateList(com.module.base.R.color.white));
                                }
                            } else {
                                if (holder.sun_chBox.isChecked()) {
                                    holder.sun_chBox.setChecked(false);
                                    holder.sun_tv.setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                }
                            }
                            break;
                        case 1:
                            strRepeat = holder.Repeat.charAt(i);
                            if ("1".equals("" + strRepeat)) {
                                if (!holder.sat_chBox.isChecked()) {
                                    holder.sat_chBox.setChecked(true);
                                    holder.sat_tv
                                            .setTextColor(getResources().getColorStateList(com.module.base.R.color.white));
                                }
                            } else {
                                if (holder.sat_chBox.isChecked()) {
                                    holder.sat_chBox.setChecked(false);
                                    holder.sat_tv
                                            .setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                }
                            }
                            break;
                        case 2:
                            strRepeat = holder.Repeat.charAt(i);
                            if ("1".equals("" + strRepeat)) {
                                if (!holder.fri_chBox.isChecked()) {
                                    holder.fri_chBox.setChecked(true);
                                    holder.fri_tv
                                            .setTextColor(getResources().getColorStateList(com.module.base.R.color.white));
                                }
                            } else {
                                if (holder.fri_chBox.isChecked()) {
                                    holder.fri_chBox.setChecked(false);
                                    holder.fri_tv
                                            .setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                }
                            }
                            break;
                        case 3:
                            strRepeat = holder.Repeat.charAt(i);
                            if ("1".equals("" + strRepeat)) {
                                if (!holder.thu_chBox.isChecked()) {
                                    holder.thu_chBox.setChecked(true);
                                    holder.thu_tv
                                            .setTextColor(getResources().getColorStateList(com.module.base.R.color.white));
                                }
                            } else {
                                if (holder.thu_chBox.isChecked()) {
                                    holder.thu_chBox.setChecked(false);
                                    holder.thu_tv
                                            .setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                }
                            }

                            break;
                        case 4:
                            strRepeat = holder.Repeat.charAt(i);
                            if ("1".equals("" + strRepeat)) {
                                if (!holder.wed_chBox.isChecked()) {
                                    holder.wed_chBox.setChecked(true);
                                    holder.wed_tv
                                            .setTextColor(getResources().getColorStateList(com.module.base.R.color.white));
                                }
                            } else {
                                if (holder.wed_chBox.isChecked()) {
                                    holder.wed_chBox.setChecked(false);
                                    holder.wed_tv
                                            .setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                }
                            }

                            break;
                        case 5:
                            strRepeat = holder.Repeat.charAt(i);
                            if ("1".equals("" + strRepeat)) {
                                if (!holder.tue_chBox.isChecked()) {
                                    holder.tue_chBox.setChecked(true);
                                    holder.tue_tv
                                            .setTextColor(getResources().getColorStateList(com.module.base.R.color.white));
                                }
                            } else {
                                if (holder.tue_chBox.isChecked()) {
                                    holder.tue_chBox.setChecked(false);
                                    holder.tue_tv
                                            .setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                }
                            }

                            break;
                        case 6:
                            strRepeat = holder.Repeat.charAt(i);
                            if ("1".equals("" + strRepeat)) {
                                if (!holder.mon_chBox.isChecked()) {
                                    holder.mon_chBox.setChecked(true);
                                    holder.mon_tv
                                            .setTextColor(getResources().getColorStateList(com.module.base.R.color.white));
                                }
                            } else {
                                if (holder.mon_chBox.isChecked()) {
                                    holder.mon_chBox.setChecked(false);
                                    holder.mon_tv
                                            .setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                }
                            }

                            break;
                        default:
                            break;
                    }
                }
            }

            // Shows the time by splitting the stored string after its first two characters.
            // Example: "0830" gives hour "08" and minute "30", so "08:30" is shown. A
            // one-character hour or minute, or an out-of-range value, is replaced, so "5" shows as
            // "24:00".
            if (Time != null && Time.length() != 0) {
                String hour = Time.substring(0, Math.min(2, Time.length()));
                String minuter = Time;
                minuter = Time.substring(Math.min(2, Time.length()), Time.length());
                if (minuter.contains(":")) {
                    minuter = minuter.replaceAll(":", "0");
                }
                // The checks run left to right, so an empty hour is replaced before
                // Integer.valueOf is reached; an hour above 24 or only one digit long also becomes
                // "24".
                if (hour.length() == 0
                        || Integer.valueOf(hour) > 24
                        || hour.length() <= 1) {
                    hour = "24";
                }
                if (minuter.length() == 0
                        || Integer.valueOf(minuter) > 59
                        || minuter.length() <= 1) {
                    minuter = "00";
                }
                // The built text is kept on the holder as well as shown.
                holder.mTime = hour + ":" + minuter;
                holder.modes_time.setText(holder.mTime);
            }

            // Scene "0" or null leaves the icon and name as they were, which on a recycled row are
            // the previous row's values.
            if (scene != null && !scene.equals("0")) {
                holder.group_mode_rl.setVisibility(View.GONE);
                // A string switch with no default; values other than "1", "2" or "3" also leave
                // the icon and name unchanged.
                switch (scene) {
                    case "3":// arm
                        holder.modes_icon.setImageResource(R.drawable.aw1s_arm);
                        holder.modes_name
                                .setText(getString(R.string.aw1s_timed_group_arm));
                        break;
                    case "2":// disarm
                        holder.modes_icon
                                .setImageResource(R.drawable.aw1s_disarm);
                        holder.modes_name
                                .setText(getString(R.string.aw1s_timed_group_disarm));
                        break;
                    case "1":// stay
                        holder.modes_icon.setImageResource(R.drawable.aw1s_home);
                        holder.modes_name
                                .setText(getString(R.string.aw1s_timed_group_home_arm));
                        break;
                }
            }

            // Opens the time wheel with this row's stored time, split at two characters and
            // clamped by the same rules as the displayed time, or 00:00 when no time is stored.
            // The chosen time returns through onBirthCallBack, which writes into the row saved in
            // groupIndex.
            holder.modes_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    groupIndex = position;
                    String hour = "00", minuter = "00";
                    String time = group.getSTMTime();
                    if (time != null && time.length() != 0) {
                        hour = time.substring(0, Math.min(2, time.length()));
                        minuter = time.substring(Math.min(2, time.length()), time.length());
                        if (minuter.contains(":")) {
                            minuter = minuter.replaceAll(":", "0");
                        }
                        if (Integer.valueOf(hour) > 24 || hour.length() <= 1) {
                            hour = "24";
                        }
                        if (minuter.length() <= 1 || Integer.valueOf(minuter) > 59) {
                            minuter = "00";
                        }
                    }

                    // The popup is anchored at the bottom centre of the activity view
                    // RelativeLayout01, so that view must exist in the hosting activity.
                    holder.DeviceWindow = new aw1SetGroupTimeWheelPopupWindow(
                            getActivity(), H4TimedGroupFragment.this,
                            Integer.valueOf(hour), Integer.valueOf(minuter));
                    // 设置layout在PopupWindow中显示的位置
                    holder.DeviceWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    holder.DeviceWindow
                            .showAtLocation(
                                    (View) getActivity()
                                            .findViewById(com.module.cloud.R.id.RelativeLayout01),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });

            // Opens the mode picker with this row's scene at bind time; the picked button is
            // handled by itemsOnClick, which changes the row saved in groupIndex.
            holder.modes_itme_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    groupIndex = position;
                    selectModeWindow = new SelectModePopupWindow(
                            getActivity(), itemsOnClick, scene);
                    selectModeWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    selectModeWindow
                            .showAtLocation(
                                    (View) getActivity()
                                            .findViewById(com.module.cloud.R.id.RelativeLayout01),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });


            // Same mode picker as the row above it, reached from the other mode container.
            holder.group_mode_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    groupIndex = position;
                    selectModeWindow = new SelectModePopupWindow(
                            getActivity(), itemsOnClick, scene);
                    selectModeWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    // 显示窗口
                    selectModeWindow
                            .showAtLocation(
                                    (View) getActivity()
                                            .findViewById(com.module.cloud.R.id.RelativeLayout01),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                }
            });
            // Enabling or disabling writes STMEnable straight into this row's group and resizes
            // the list without a full redraw. Enabling a row whose bound scene is null or "0" also
            // sets the scene to "2", the disarm mode in itemsOnClick.
            holder.group_switvhBtn
                    .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (!isChecked) {
                                holder2.group_mode_ly.setVisibility(View.GONE);
                                holder2.group_mode_rl.setVisibility(View.GONE);
                                mTimeGroupList.get("" + position).setSTMEnable("0");
                            } else {
                                holder2.group_mode_ly.setVisibility(View.VISIBLE);
                                holder2.group_mode_rl.setVisibility(View.GONE);
                                mTimeGroupList.get("" + position).setSTMEnable("1");
                                if (scene == null || scene.equals("0")) {
                                    mTimeGroupList.get("" + position).setSTMScene("2");
                                }
                            }
                            // The time and mode section just changed visibility, so the row height
                            // changed and the list is measured again.
                            setListViewHeightBasedOnChildren(mGroup_lv);
                        }
                    });


            /**
             * 周期修改时候刷新界面为了用到position
             */
            h.mon_chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Recolours the day label to white when checked and to the inactive text
                    // colour otherwise.
                    if (isChecked) {
                        h.mon_chBox.setChecked(true);
                        h.mon_tv.setTextColor(getResources().getColorStateList(
                                com.module.base.R.color.white));
                    } else {
                        h.mon_chBox.setChecked(false);
                        h.mon_tv.setTextColor(getResources().getColorStateList(
                                R.color.h4_share_ac_text));
                    }
                    // Saves the row before the write, because UpdateWeekList picks its group by
                    // groupIndex and not by its own arguments.
                    groupIndex = position;
                    // Day slots are 1-based positions in the eight-character repeat string: Sunday
                    // 1, Saturday 2, Friday 3, Thursday 4, Wednesday 5, Tuesday 6, Monday 7. That
                    // puts Monday at index 6, where getView reads it.
                    UpdateWeekList(7, isChecked, repeat);
                }
            });

            h.tue_chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        h.tue_chBox.setChecked(true);
                        h.tue_tv.setTextColor(getResources().getColorStateList(
                                com.module.base.R.color.white));
                    } else {
                        h.tue_chBox.setChecked(false);
                        h.tue_tv.setTextColor(getResources().getColorStateList(
                                R.color.h4_share_ac_text));
                    }
                    groupIndex = position;
                    UpdateWeekList(6, isChecked, repeat);
                }
            });

            h.wed_chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        h.wed_chBox.setChecked(true);
                        h.wed_tv.setTextColor(getResources().getColorStateList(
                                com.module.base.R.color.white));
                    } else {
                        h.wed_chBox.setChecked(false);
                        h.wed_tv.setTextColor(getResources().getColorStateList(
                                R.color.h4_share_ac_text));
                    }
                    groupIndex = position;
                    UpdateWeekList(5, isChecked, repeat);
                }
            });

            h.thu_chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        h.thu_chBox.setChecked(true);
                        h.thu_tv.setTextColor(getResources().getColorStateList(
                                com.module.base.R.color.white));
                    } else {
                        h.thu_chBox.setChecked(false);
                        h.thu_tv.setTextColor(getResources().getColorStateList(
                                R.color.h4_share_ac_text));
                    }
                    groupIndex = position;
                    UpdateWeekList(4, isChecked, repeat);
                }
            });

            h.fri_chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        h.fri_chBox.setChecked(true);
                        h.fri_tv.setTextColor(getResources().getColorStateList(
                                com.module.base.R.color.white));
                    } else {
                        h.fri_chBox.setChecked(false);
                        h.fri_tv.setTextColor(getResources().getColorStateList(
                                R.color.h4_share_ac_text));
                    }
                    groupIndex = position;
                    UpdateWeekList(3, isChecked, repeat);
                }
            });

            h.sat_chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        h.sat_chBox.setChecked(true);
                        h.sat_tv.setTextColor(getResources().getColorStateList(
                                com.module.base.R.color.white));
                    } else {
                        h.sat_chBox.setChecked(false);
                        h.sat_tv.setTextColor(getResources().getColorStateList(
                                R.color.h4_share_ac_text));
                    }
                    groupIndex = position;
                    UpdateWeekList(2, isChecked, repeat);
                }
            });

            h.sun_chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        h.sun_chBox.setChecked(true);
                        h.sun_tv.setTextColor(getResources().getColorStateList(
                                com.module.base.R.color.white));
                    } else {
                        h.sun_chBox.setChecked(false);
                        h.sun_tv.setTextColor(getResources().getColorStateList(
                                R.color.h4_share_ac_text));
                    }
                    groupIndex = position;
                    UpdateWeekList(1, isChecked, repeat);
                }
            });
            return convertView;
        }

        /**
         * Sets or clears one slot of the repeat string and stores the result. Example: repeat "0"
         * gives "00000000"; checking Monday (slot 7) replaces index 6, giving "00000010". That
         * string goes through StringUtils.setStringToBigInteger and is saved as STMRepeat. The
         * starting value is the repeat captured when the row was bound, and the redraw rebinds the
         * row with the stored value.
         */
        private void UpdateWeekList(int position, boolean isChecked,
                                    String repeat) {
            // With a null repeat the string stays "00000000", so the change starts from all days
            // off.
            String tmp = "00000000", tmps = null;
            if (repeat != null) {
                tmp = "00000000";
                if (!repeat.equals("0")) {
                    tmp = StringUtils.setBigIntegerToString(repeat);
                }
                if (tmp.length() < 8) {
                    int len = 8 - tmp.length();
                    for (int i = 0; i < len; i++) {
                        tmp = "0" + tmp;
                    }

                }
            }
            StringBuilder sb = new StringBuilder(tmp);
            if (isChecked) {
                // The slot argument is 1-based, so slot 1 replaces index 0 and slot 7 replaces
                // index 6; slot 8 is never passed, so index 7 is never changed here.
                sb.replace(position - 1, position, "1");
            } else {
                sb.replace(position - 1, position, "0");
            }

            tmps = sb.toString();
            mTimeGroupList.get("" + groupIndex).setSTMRepeat(StringUtils.setStringToBigInteger(tmps));
            // Message 1 redraws every row, which rebinds listeners with the new repeat value, and
            // also closes the loading dialog if it is still open.
            handler.sendEmptyMessage(1);

        }

        /**
         * Cached child views for one row, plus the padded repeat string and time text from its
         * last bind and the time wheel it last opened.
         */
        class ViewHolder {
            private boolean check;
            private RelativeLayout group_mode_rl;
            private TextView group_name;
            private RelativeLayout modes_itme_rl;
            private SwitchButton group_switvhBtn;
            private ImageView modes_icon;
            private TextView modes_name;
            private TextView modes_time;
            private LinearLayout group_mode_ly;
            private String mTime;
            private aw1SetGroupTimeWheelPopupWindow DeviceWindow;

            private CheckBox sun_chBox;
            private CheckBox mon_chBox;
            private CheckBox tue_chBox;
            private CheckBox wed_chBox;
            private CheckBox thu_chBox;
            private CheckBox fri_chBox;
            private CheckBox sat_chBox;

            private TextView sun_tv;
            private TextView mon_tv;
            private TextView tue_tv;
            private TextView wed_tv;
            private TextView thu_tv;
            private TextView fri_tv;
            private TextView sat_tv;
            /**
             * The eight-character padded repeat string from the last bind; getView reads weekday
             * states from it character by character.
             */
            private String Repeat;
        }

    }

    @Override
    public boolean onBack() {
        // Pops the fragment without sending, unlike the back button in the action bar, which sends
        // the groups first.
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onBirthCallBack(String hour, String minute) {
        // Hour and minute are joined with no separator, matching the form getView splits after two
        // characters; only the adapter is refreshed here, so the list height is not measured
        // again.
        mTimeGroupList.get("" + groupIndex).setSTMTime(hour + minute);
        myAdaped.notifyDataSetChanged();
    }

    /**
     * Handles the mode picker buttons: closes the popup, then sets the scene of the row in
     * groupIndex (disarm "2", arm "3", home arm "1"). Any other id changes nothing, but the list
     * is still redrawn and resized.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            selectModeWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_disarm:
                    mTimeGroupList.get("" + groupIndex).setSTMScene("2");
                    break;
                case R.id.btn_arm:
                    mTimeGroupList.get("" + groupIndex).setSTMScene("3");
                    break;
                case R.id.btn_homearm:
                    mTimeGroupList.get("" + groupIndex).setSTMScene("1");
                    break;
                default:
                    break;
            }
            myAdaped.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(mGroup_lv);
        }
    };

    /**
     * Sets the list's height to the height of all its rows so the list does not scroll on its own.
     * Each row is built with a null convert view and measured unconstrained, adding 15 pixels per
     * row. A null list or adapter leaves the height unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight()
                    + 15;

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. Example: six rows measuring 100 pixels with
        // a 2 pixel divider give 6 × 115 + 2 × 5 = 700 pixels.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * One schedule entry holding the six STM fields as strings, exactly as parsed or edited; any
     * field may be null, and sendSetSeneTime fills in defaults when it sends.
     */
    class TimeGroup {
        private String STMId;
        private String STMTime;
        private String STMRepeat;
        private String STMEnable;
        private String STMScene;
        private String STMName;

        public String getSTMId() {
            return STMId;
        }

        public void setSTMId(String sTMId) {
            STMId = sTMId;
        }

        public String getSTMTime() {
            return STMTime;
        }

        public void setSTMTime(String sTMTime) {
            STMTime = sTMTime;
        }

        public String getSTMRepeat() {
            return STMRepeat;
        }

        public void setSTMRepeat(String sTMRepeat) {
            STMRepeat = sTMRepeat;
        }

        public String getSTMEnable() {
            return STMEnable;
        }

        public void setSTMEnable(String sTMEnable) {
            STMEnable = sTMEnable;
        }

        public String getSTMScene() {
            return STMScene;
        }

        public void setSTMScene(String sTMScene) {
            STMScene = sTMScene;
        }

        public String getSTMName() {
            return STMName;
        }

        public void setSTMName(String sTMName) {
            STMName = sTMName;
        }

        @Override
        public String toString() {
            return "TimeGroup [STMId=" + STMId + ", STMTime=" + STMTime
                    + ", STMRepeat=" + STMRepeat + ", STMEnable=" + STMEnable
                    + ", STMScene=" + STMScene + ", STMName=" + STMName + "]";
        }
    }
}
