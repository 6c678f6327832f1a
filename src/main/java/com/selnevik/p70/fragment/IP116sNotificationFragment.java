/*
 * Shows the alarm notification history of the current IP116 device as a pull-to-refresh list.
 * Pages are requested through NativeAgent.avNotificationHistory and come back as JSON in
 * MediaMsgEvent events. parseMsg turns each history_record_resp page into IP116sAlarm records and
 * gathers them in alarmInfoListTmp under a lock; refreshEnd then copies that buffer into
 * alarmInfoList on the UI thread and rebinds AccountAdapter. Loads start from page 0 in onResume,
 * on pull-down and after a range is picked in the P70Calender popup, while pull-up asks for the
 * next page. Tapping a record with video opens IP116sAlarmPlaybackFragment over this one and marks
 * the record read in the cache.
 */
package com.selnevik.p70.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.data.Cache;
import com.base.database.Account;
import com.base.database.IP116sAlarm;
import com.base.event.EventMessage;
import com.base.event.MediaMsgEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.p70.view.ICalenderCallback;
import com.selnevik.p70.view.P70Calender;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IP116sNotificationFragment extends IP116sSettingBaseFragment implements ICalenderCallback {
    private static final Log LOG = Log.getLog();
    /**
     * Handler message codes: REFRESH_TIMEOUT ends a pull that got no page within five seconds, and
     * NO_RECORD ends a pull-up that the device answered with FAIL and tells the user there is
     * nothing more.
     */
    protected static final int REFRESH_TIMEOUT = 1;
    protected static final int NO_RECORD = 2;
    private RelativeLayout title_rl, warning_prompt_rl;
    private TextView title_tv;
    private TextView actionCenterTitleName, noRecords;
    private ImageButton actionBack, actionTime, warning_prompt_btn;
    private View customView;
    private FragmentManager ftm;
    private PullToRefreshListView mPullToRefresh;
    private ProgressBar progressBar;
    private ListView mListview;
    private AccountAdapter mAccountAdapter;
    /**
     * Date range popup, built anew on each tap of the time button and seeded with the mBegin and
     * mEnd bounds.
     */
    private P70Calender menuWindow;
    private String gid;
    private Cache cache;
    private String mNickName;
    /**
     * cur_page_index is the last requested history page; pull-up advances it and stops at 19, so
     * at most pages 0 through 19 are fetched for one range.
     */
    private int AlarmCount = 0, yearMonthIndex = 0, cur_page_index = 0;
    private int mBeginDay = -1, mBeginYear = -1, mEndDay = -1, mBeginMonth = -1, mEndMonth = -1, mEndYear = -1;
    protected static final String ALARM_BACK = "alarm_back";
    /**
     * Cleared when the user closes the large-history prompt, so refreshEnd stops showing it for as
     * long as this fragment lives.
     */
    protected boolean is_warning = true;
    private int cur_AlarmCount = 0;
    /**
     * Accumulates pages as parseMsg receives them; every access in this class holds this list's
     * own monitor.
     */
    private ArrayList<IP116sAlarm> alarmInfoListTmp = new ArrayList<IP116sAlarm>();
    /**
     * UI-side snapshot of alarmInfoListTmp; the adapter holds this same list object, so refreshEnd
     * fills it in place rather than replacing it.
     */
    private ArrayList<IP116sAlarm> alarmInfoList = new ArrayList<IP116sAlarm>();
    private Toast toast;
    /**
     * isPulltoRefresh blocks a second request while one is pending and makes item taps return
     * early; isGetMoreRecord marks the pending request as a pull-up, which is what lets a FAIL
     * answer raise NO_RECORD.
     */
    private boolean isPulltoRefresh = false, isGetMoreRecord = false;
    /**
     * Date display format for the device, read in onCreate; it picks the field order of the title
     * in onBirthCallBack and is passed to every IP116sAlarm built in parseMsg.
     */
    private int index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any request is sent so that MediaMsgEvent answers reach onEvent;
        // onDestroy unregisters.
        EventBusFactory.getInstance().register(this);
        cache = getCache();
        gid = getCache().getIP116DeviceId();
        // A format string held in memory under the device id plus date_format is written to the
        // persistent cache first, so the index read below reflects it; when none is held the
        // cached value stays as it was.
        String dateStr = mApp.getMemoryCache().get(gid + "date_format");
        if (dateStr != null && !dateStr.isEmpty()) {
            mApp.getCache().setIP116DeviceTime(dateStr);
        }
        index = mApp.getCache().getIP116DeviceTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        customView = inflater.inflate(R.layout.ip116s_frag_new_notification, null);
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        showActionTitle();
        initView();
        // Falls back to the p70_name string when there is no account or it has no nickname; every
        // row shows this name.
        final Account info = acMger.getAccount(gid);
        if (info != null) {
            mNickName = info.getNickName();
        }
        if (mNickName == null) {
            mNickName = getString(R.string.p70_name);
        }
        return customView;
    }

    private void initActionTitle() {
        // The title bar views belong to the activity, not to customView, so they are looked up
        // through getActivity and shared with the playback fragment; this is why onHiddenChanged
        // runs this method again.
        setActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(R.string.action_settings);
        actionBack.setImageResource(R.drawable.w020_h_back);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setVisibility(View.VISIBLE);
        actionCenterTitleName.setOnClickListener(this);
        // Replaces the settings label set above; the history label stays until onBirthCallBack
        // shows a date range instead.
        actionCenterTitleName.setText(R.string.w120_main_history);
        actionTime = (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);
        actionTime.setImageResource(R.drawable.ip116s_replay_time);
        actionTime.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ftm.popBackStack();
            }
        });
        actionTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment is passed to the popup as its ICalenderCallback, and the popup is
                // anchored to the bottom centre of the activity's RelativeLayout01 view.
                menuWindow = new P70Calender(getActivity(), IP116sNotificationFragment.this, mBeginDay,
                        mBeginMonth, mBeginYear, mEndDay, mEndMonth, mEndYear);
                menuWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    private void initView() {
        title_rl = (RelativeLayout) customView.findViewById(com.module.cloud.R.id.ip116_title_rl);
        title_tv = (TextView) customView.findViewById(com.module.cloud.R.id.ip116_title_tv);
        // The floating day header stays hidden until records are shown; refreshEnd and the scroll
        // listener control it afterwards.
        title_rl.setVisibility(View.INVISIBLE);
        mPullToRefresh = (PullToRefreshListView) customView.findViewById(com.module.cloud.R.id.ip116_PullToRefresh_lv);
        mListview = mPullToRefresh.getRefreshableView();
        progressBar = (ProgressBar) customView.findViewById(com.module.cloud.R.id.progressBar);
        noRecords = (TextView) customView.findViewById(com.module.cloud.R.id.noRecords);
        warning_prompt_rl = (RelativeLayout) customView.findViewById(com.module.cloud.R.id.warning_prompt_rl);
        warning_prompt_btn = (ImageButton) customView.findViewById(com.module.cloud.R.id.cloes_btn);
        warning_prompt_btn.setColorFilter(getResources().getColor(com.module.base.R.color.black));
        warning_prompt_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                is_warning = false;
                warning_prompt_rl.setVisibility(View.GONE);
            }
        });

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while a load is pending and for positions past the list's size;
                // list positions run one ahead of alarmInfoList indices, so position p opens
                // record p - 1, matching the scroll listener below.
                if (isPulltoRefresh || alarmInfoList.size() < position || mListview.getCount() == 0)
                    return;
                cur_position = position;
                IP116sAlarm alarminfo = alarmInfoList.get(position - 1);
                String curAlarmDay = alarminfo.getAlarmDay();
                int rec_state = alarminfo.getRecState();
                int rec_offset = alarminfo.getRecOffset();
                // A record is playable only when both its recording offset and its state are
                // non-zero; otherwise a single reused toast reports that there is no video.
                if (rec_offset != 0 && rec_state != 0) {
                    // Reuses a playback fragment already registered under ALARM_BACK, updating its
                    // record and title, and adds it only when it is not yet attached, so repeated
                    // taps do not stack copies.
                    IP116sAlarmPlaybackFragment alarmframent = (IP116sAlarmPlaybackFragment) ftm
                            .findFragmentByTag(ALARM_BACK);
                    if (alarmframent == null) {
                        alarmframent = new IP116sAlarmPlaybackFragment(alarminfo, curAlarmDay);
                    } else {
                        alarmframent.setAlarmInfo(alarminfo);
                        alarmframent.setTitle(curAlarmDay);
                    }
                    if (!alarmframent.isAdded()) {
                        FragmentTransaction ft = ftm.beginTransaction();
                        // This fragment is hidden rather than removed and the transaction is put
                        // on the back stack, so going back returns to the same list and
                        // onHiddenChanged restores the title bar.
                        ft.hide(IP116sNotificationFragment.this).add(R.id.content_frame, alarmframent, ALARM_BACK)
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null);
                        ft.commit();
                    }
                    // The time button stays hidden during playback; initActionTitle makes it
                    // visible again when this fragment is shown.
                    actionTime.setVisibility(View.GONE);
                    int rec_Time = alarminfo.getRecTime();
                    // Marks the record read under the device id joined with its rec_time, so a
                    // device id g and rec_time 42 give key g42; getView then hides the unread dot
                    // on the redraw that follows.
                    cache.setHistoryRecord(gid + rec_Time, "history");
                    mAccountAdapter.notifyDataSetChanged();
                } else {
                    if (toast == null) {
                        toast = Toast.makeText(getActivity(), R.string.ip116_no_alarm_video, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    toast.show();
                }
            }
        });

        mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The five second timeout is queued before the busy check, so even a pull rejected
                // as a duplicate schedules one more REFRESH_TIMEOUT.
                handler.sendEmptyMessageDelayed(REFRESH_TIMEOUT, 5000L);
                if (isPulltoRefresh) {
                    return;
                }
                isPulltoRefresh = true;
                mListview.setClickable(false);
                // Pull-down restarts from page 0 of the current range and at once rebinds the
                // adapter to the list as it stands; the answer replaces that list when refreshEnd
                // runs.
                if (mPullToRefresh.getRefreshType() == PullToRefreshBase.REFRESH_PULL_DOWN) {
                    isGetMoreRecord = false;
                    cur_page_index = 0;
                    NativeAgent.avNotificationHistory(cur_page_index, startTime, endTime);
                    warning_prompt_rl.setVisibility(View.GONE);
                    if (mAccountAdapter == null) {
                        mAccountAdapter = new AccountAdapter(getActivity(), alarmInfoList);
                        mListview.setAdapter(mAccountAdapter);
                    } else {
                        mAccountAdapter.update(alarmInfoList);
                        mAccountAdapter.notifyDataSetChanged();
                    }
                } else if (mPullToRefresh.getRefreshType() == PullToRefreshBase.REFRESH_PULL_UP) {
                    isGetMoreRecord = true;
                    // Page 19 is the last one requested; a pull-up after it only ends the spinner
                    // and sends nothing, so cur_page_index stays 19.
                    if (cur_page_index == 19) {
                        isPulltoRefresh = false;
                        mPullToRefresh.onRefreshComplete();
                    } else {
                        cur_page_index += 1;
                        NativeAgent.avNotificationHistory(cur_page_index, startTime, endTime);
                    }
                }
            }
        });

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the floating header in step with the list: hidden while the first row is
                // at the top, otherwise showing the day of record firstVisibleItem - 1.
                if (alarmInfoList != null && alarmInfoList.size() > 0) {
                    if (firstVisibleItem == 0) {
                        title_rl.setVisibility(View.INVISIBLE);
                    } else {
                        title_rl.setVisibility(View.VISIBLE);
                        title_tv.setText(alarmInfoList.get(firstVisibleItem - 1).getAlarmDay());
                    }
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-applied when the fragment is shown again because the playback fragment shares the
        // activity title bar and the time button was hidden when playback opened.
        if (!hidden) {
            // 当frgment隐藏或者显示的时候，调用的函数
            initActionTitle();
        }
    }

    /**
     * Binds alarm records to rows showing the nickname, day, time, thumbnail and an unread dot; it
     * reads the list it is given directly, so in-place changes made by refreshEnd appear after
     * notifyDataSetChanged.
     */
    private class AccountAdapter extends BaseAdapter {

        private ViewHolder vh = null;
        private ArrayList<IP116sAlarm> mList = new ArrayList<IP116sAlarm>();
        private LayoutInflater mInflater;

        public AccountAdapter(Context context, ArrayList<IP116sAlarm> list) {
            this.mList = list;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Only swaps the reference; callers follow it with notifyDataSetChanged so that rows
         * redraw.
         */
        public void update(ArrayList<IP116sAlarm> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            vh = null;
            // Rows are recycled: a new row inflates the layout and caches its child views in a
            // ViewHolder tag, and a recycled row reuses that tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = mInflater.inflate(R.layout.ip116s_item_new_notification, null);
                vh.data = (TextView) convertView.findViewById(com.module.view.R.id.date_title);
                vh.time = (TextView) convertView.findViewById(R.id.time_text);
                vh.pic = (ImageView) convertView.findViewById(R.id.ip116_pic_imagv);
                vh.date_rlt = (RelativeLayout) convertView.findViewById(R.id.ip116_date_rlt);
                vh.date_tv = (TextView) convertView.findViewById(R.id.ip116_date_tv);
                vh.circle = (ImageView) convertView.findViewById(R.id.ip116_have_read_iv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            IP116sAlarm info = mList.get(position);
            String alarmDay = info.getAlarmDay();
            String alarmTime = info.getAlarmTime();
            int rec_Time = info.getRecTime();
            vh.date_tv.setText(alarmDay);
            vh.data.setText(mNickName);
            vh.time.setText(alarmTime);
            // A day heading is shown on the first row and on any row whose day differs, ignoring
            // case, from the row before; days A, A, B show headings on rows 0 and 2 only.
            if (position == 0) {
                vh.date_rlt.setVisibility(View.VISIBLE);
            } else {
                if (position > 0) {
                    String lastCurAlarmDay = mList.get(position - 1).getAlarmDay();
                    if (alarmDay.equalsIgnoreCase(lastCurAlarmDay)) {
                        vh.date_rlt.setVisibility(View.GONE);
                    } else {
                        vh.date_rlt.setVisibility(View.VISIBLE);
                    }
                }
            }
            int rec_offset = info.getRecOffset();
            int rec_state = info.getRecState();
            // Rows with video load a thumbnail keyed by rec_time and show the unread dot until the
            // read marker set on tap is in the cache; rows without video get a fixed icon and
            // never show the dot.
            if (rec_offset != 0 && rec_state != 0) {
                NativeAgent.getInstance().DisplayImage(vh.pic, rec_Time + "");
                String history = cache.getHistoryRecord(gid + rec_Time);
                if (TextUtils.isEmpty(history)) {
                    vh.circle.setVisibility(View.VISIBLE);
                } else {
                    vh.circle.setVisibility(View.GONE);
                }
            } else {
                vh.pic.setBackgroundResource(com.module.cloud.R.drawable.ip116_ic_notificon_pic);
                vh.circle.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView data;
            TextView time;
            ImageView pic;
            RelativeLayout date_rlt;
            TextView date_tv;
            ImageView circle;
        }
    }

    private int cur_position = -1;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Not cancelled when a page arrives, so it may also fire after refreshEnd, where it
            // only repeats the completion.
            case REFRESH_TIMEOUT:
                mPullToRefresh.onRefreshComplete();
                isPulltoRefresh = false;
                return;
            case NO_RECORD:
                mPullToRefresh.onRefreshComplete();
                isPulltoRefresh = false;
                isGetMoreRecord = false;
                mListview.setClickable(true);
                ToastUtil.showToast(R.string.w120_records_no_records);
                return;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        isGetMoreRecord = false;
        // History is reloaded from page 0 with the current date range (-1 for both times means
        // no range).
        cur_page_index = 0;
        NativeAgent.avNotificationHistory(cur_page_index, startTime, endTime);

    }

    /**
     * parseMsg changes views only through runOnUiThread and the handler, never directly.
     */
    public void onEvent(MediaMsgEvent event) {
        parseMsg(event.getMsg());
    }

    protected void parseMsg(String msg) {
        try {
            // The payload is nested: message.response holds a second JSON document as a string
            // that carries action, result and the page data. A missing key throws JSONException,
            // and the whole message is then dropped with a stack trace.
            JSONObject content_object = new JSONObject(msg);
            String res_str = content_object.getJSONObject("message").getString("response");
            JSONObject data = new JSONObject(res_str);
            String action = data.getString("action");
            // The FAIL test checks the raw text for both markers and matters only during a
            // pull-up, where it swaps the pending timeout for a NO_RECORD message half a second
            // later.
            if (msg.contains("result") && msg.contains("history_record_req")) {
                String result = data.getString("result");
                if (result.equalsIgnoreCase("FAIL")) {
                    if (isGetMoreRecord) {
                        handler.removeMessages(REFRESH_TIMEOUT);
                        handler.sendEmptyMessageDelayed(NO_RECORD, 500);
                    }
                }
            }
            if (action == null) {
                return;
            }
            if (action.equals("history_record_resp")) {
                // Each of these keys must be present, because getInt and getJSONArray throw when
                // one is missing.
                int page_index = data.getInt("page_index");
                final ArrayList<IP116sAlarm> pageList = new ArrayList<IP116sAlarm>();
                int content_num = data.getInt("content_num");
                int total_num = data.getInt("total_num");
                int is_end = data.getInt("final_page");
                JSONArray his_array = data.getJSONArray("his_array");
                cur_AlarmCount = his_array.length();
                for (int i = 0; i < cur_AlarmCount; i++) {
                    // Each element is re-parsed from its string form and its keys are matched one
                    // by one; unknown keys are ignored, and a missing key leaves the record's
                    // default in place.
                    String item = his_array.getString(i);
                    JSONObject itemObj = new JSONObject(item);
                    Iterator<?> it = itemObj.keys();
                    // The record is built with the date format field; the local index declared in
                    // the index branch below shadows it only inside that branch.
                    IP116sAlarm ip116sAlarm = new IP116sAlarm(index);
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        if (key.equals("index")) {
                            int index = itemObj.getInt(key);
                            ip116sAlarm.setIndex(index);
                        } else if (key.equals("zone_dst")) {
                            int zone_dst = itemObj.getInt(key);
                            ip116sAlarm.setZoneDst(zone_dst);
                        } else if (key.equals("zone_hour")) {
                            int zone_hour = itemObj.getInt(key);
                            ip116sAlarm.setZoneHour(zone_hour);
                        } else if (key.equals("zone_minute")) {
                            int zone_minute = itemObj.getInt(key);
                            ip116sAlarm.setZoneMinute(zone_minute);
                        } else if (key.equals("rec_time")) {
                            int rec_time = itemObj.getInt(key);
                            ip116sAlarm.setRecTime(rec_time);
                        } else if (key.equals("rec_state")) {
                            int rec_state = itemObj.getInt(key);
                            ip116sAlarm.setRecState(rec_state);
                        } else if (key.equals("rec_offset")) {
                            int rec_offset = itemObj.getInt(key);
                            ip116sAlarm.setRecOffset(rec_offset);
                        }
                    }
                    // updateTime runs once all keys have been applied; a record whose day text
                    // then contains 1970 is skipped and never reaches the list.
                    ip116sAlarm.updateTime();
                    if (ip116sAlarm.getAlarmDay().contains("1970")) {
                        continue;
                    }
                    pageList.add(ip116sAlarm);
                }
                // Page 0 starts a new result set and any other page is appended, so a non-zero
                // page that arrives twice shows up twice. The lock keeps refreshEnd from copying a
                // half-filled buffer.
                synchronized (alarmInfoListTmp) {
                    if (page_index == 0) {
                        alarmInfoListTmp.clear();
                    }
                    alarmInfoListTmp.addAll(pageList);
                }
                // refreshEnd copies the whole buffer, not just this page, and changes views, so it
                // runs on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshEnd();
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshEnd() {
        // The copy is taken under the same lock parseMsg uses, and before the activity check, so
        // the list data is current even when no view gets updated.
        synchronized (alarmInfoListTmp) {
            alarmInfoList.clear();
            alarmInfoList.addAll(alarmInfoListTmp);
        }
        if (getActivity() == null)
            return;
        mPullToRefresh.onRefreshComplete();
        isPulltoRefresh = false;
        mListview.setClickable(true);
        AlarmCount = alarmInfoList.size();
        // The empty view appears whenever the list as a whole is empty, even when this page only
        // held skipped items.
        if (AlarmCount == 0) {
            progressBar.setVisibility(View.GONE);
            warning_prompt_rl.setVisibility(View.GONE);
            mPullToRefresh.setVisibility(View.GONE);
            noRecords.setVisibility(View.VISIBLE);
            title_rl.setVisibility(View.INVISIBLE);
            return;
        }
        // A null adapter, as after onBack, is rebuilt here and bound to alarmInfoList.
        if (mAccountAdapter == null) {
            mAccountAdapter = new AccountAdapter(getActivity(), alarmInfoList);
            mListview.setAdapter(mAccountAdapter);
        } else {
            mAccountAdapter.update(alarmInfoList);
            mAccountAdapter.notifyDataSetChanged();
        }

        // From 200 records up the prompt is shown unless the user closed it, and below that it is
        // hidden: 200 records show it, 199 hide it.
        if (AlarmCount >= 200) {
            if (is_warning)
                warning_prompt_rl.setVisibility(View.VISIBLE);
        } else {
            warning_prompt_rl.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
        noRecords.setVisibility(View.GONE);
        mPullToRefresh.setVisibility(View.VISIBLE);
        title_rl.setVisibility(View.VISIBLE);
        // The header starts at the first record's day; the scroll listener changes it as the list
        // moves.
        title_tv.setText(alarmInfoList.get(0).getAlarmDay());
        mAccountAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBack() {
        ftm.popBackStack();
        cur_position = -1;
        isPulltoRefresh = false;
        cur_page_index = 0;
        startTime = -1;
        endTime = -1;
        mAccountAdapter = null;
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    /**
     * Set by onBirthCallBack as year-month-day numbers and put back to -1 by onBack.
     */
    private int startTime = -1, endTime = -1;

    @Override
    public void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear) {
        if (beginDay == -1 || beginMonth == -1 || beginYear == -1) {
            return;
        }
        endDay = endDay == -1 ? beginDay : endDay;
        String beginD = numberFormate(beginDay);
        String beginM = numberFormate(beginMonth);
        String endD = numberFormate(endDay);
        String endM = numberFormate(endMonth);
        String startDate = "";
        String endDate = "";
        // Index 1 gives month/day/year, 2 gives day/month/year and any other value gives
        // year/month/day; this order affects only the title, while the request uses the
        // year-month-day number.
        if (index == 1) {
            startDate = beginM + "/" + beginD + "/" + beginYear;
            endDate = endM + "/" + endD + "/" + endYear;
        } else if (index == 2) {
            startDate = beginD + "/" + beginM + "/" + beginYear;
            endDate = endD + "/" + endM + "/" + endYear;
        } else {
            startDate = beginYear + "/" + beginM + "/" + beginD;
            endDate = endYear + "/" + endM + "/" + endD;
        }
        // beginYear is an int but the month and day are strings, so + concatenates the year digits
        // with the two-digit month and day; month 5 and day 7 append 0507 before the text is
        // parsed back into one int.
        startTime = Integer.valueOf(beginYear + beginM + beginD);
        endTime = Integer.valueOf(endYear + endM + endD);
        // A single-day range shows one date in the title, and any other range shows start-end.
        if (TextUtils.equals(startDate, endDate)) {
            actionCenterTitleName.setText(startDate);
        } else {
            actionCenterTitleName.setText(startDate + "-" + endDate);
        }
        // A new range always restarts at page 0, and the list stays hidden behind the progress bar
        // until refreshEnd shows the results or the empty view.
        cur_page_index = 0;
        NativeAgent.avNotificationHistory(cur_page_index, startTime, endTime);
        warning_prompt_rl.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        noRecords.setVisibility(View.GONE);
        mPullToRefresh.setVisibility(View.GONE);
        title_rl.setVisibility(View.INVISIBLE);
    }

    /**
     * Pads values below 10 with a leading zero so that month and day take two digits: 7 gives 07,
     * and 12 stays 12.
     */
    private String numberFormate(int num) {
        String str = num + "";
        if (num < 10) {
            str = "0" + num;
            return str;
        }
        return str;
    }

    public void onBirthCallBack(String birth, int index) {
    }

    public void onEvent(EventMessage event) {
    }

}
