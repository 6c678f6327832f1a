/*
 * Lists device records for one time range, newest first, with a date header over each day's rows.
 * The range and title come from the StartTime, EndTime and TimeDate arguments. A pull-to-refresh
 * sends the range query. Replies arrive as k1RecordsEvent pages, which onEventMainThread parses
 * into K1RecordsInfo objects, gathers in a pending list and sorts. Only the last page copies that
 * list into mAllRecordsInfos, which mAdapter binds, and switches between the list and the
 * no-records text. A scroll listener keeps a pinned date bar showing a date taken from the first
 * visible position.
 */
package com.selnevik.w600.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.CM;
import com.base.database.K1RecordsInfo;
import com.base.event.EventMessage;
import com.base.event.k1RecordsEvent;
import com.base.jninative.MemoryCache;
import com.base.utils.EventBusFactory;
import com.selnevik.SystemUtility;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;
import com.selnevik.w600.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4ScreenRecordsFragment extends H4BaseFragment implements View.OnClickListener {

    private static final Log LOG = Log.getLog();
    private View view;
    private FragmentManager ftm;
    private ImageButton actionBack;
    private TextView actionName;
    private PullToRefreshListView recordsListView;
    public ListView mListview;
    private ProgressBar record_pbar;

    //没有数据提示
    private TextView noRecords_tv;

    private RelativeLayout title_rl;
    private TextView title_tv;

    private String currentGid;
    private String tm_fm;

    private String dataFormat = "yyyy/MM/dd";
    int startTime;
    int endTime;
    private RelativeLayout mTitlt_rl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.aw1_records_fragment, null);

        initActionTitle();

        initView();
        // Without arguments both bounds stay 0. The refresh listener set in initView reads these
        // fields only when a refresh fires, so assigning them after initView still takes effect.
        if (getArguments() != null) {
            startTime = getArguments().getInt("StartTime");
            endTime = getArguments().getInt("EndTime");
        }


        return view;
    }


    private void initActionTitle() {
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
        // The status bar gets the same colour as the title bar set just above.
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);
        RelativeLayout mActionCenter = (RelativeLayout) getActivity().findViewById(R.id.action_center2);
        mActionCenter.setVisibility(View.VISIBLE);

        LinearLayout mTitle = (LinearLayout) getActivity().findViewById(R.id.title_conent1);
        mTitle.setVisibility(View.GONE);
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionBack.setImageResource(R.drawable.w020_h_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionBack.setOnClickListener(this);


        actionName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        // The title is the TimeDate string passed in the arguments.
        actionName.setText(getArguments().getString("TimeDate"));
        actionName.setVisibility(View.VISIBLE);
        actionName.setTextColor(getResources().getColor(R.color.k1_actionbar_text));
        ImageButton recordImageBtn = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        recordImageBtn.setVisibility(View.VISIBLE);
        recordImageBtn.setImageResource(R.drawable.pt180_replay_time);
        // The button is given an icon and made visible, then hidden in this step, so it ends up
        // hidden.
        recordImageBtn.setVisibility(View.GONE);

    }


    private void initView() {
        title_rl = (RelativeLayout) view.findViewById(R.id.indexes_rl);
        title_tv = (TextView) view.findViewById(R.id.indexes_tv);

        recordsListView = (PullToRefreshListView) view.findViewById(R.id.PullToRefresh_lv);

        record_pbar = (ProgressBar) view.findViewById(R.id.k1_record_pbar);

        // The adapter goes on the inner ListView that the pull-to-refresh view wraps.
        mListview = recordsListView.getRefreshableView();

        ftm = getActivity().getSupportFragmentManager();

        adapter = new mAdapter();
        mListview.setAdapter(adapter);

        noRecords_tv = (TextView) view.findViewById(R.id.no_record);

        currentGid = getCache().getW600Gid();
        // Read from the memory cache under the gid followed by "tm_fm"; for a gid "g1" the key is
        // "g1tm_fm".
        tm_fm = mMemoryCache.get(currentGid + "tm_fm");

        recordsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {

                CM.Companion.getMMemoryCache();
                // Re-sends the query for startTime to endTime with MemoryCache.recordsQueryId. The
                // answer comes back through onEventMainThread(k1RecordsEvent), whose last page
                // ends the refresh animation.
                sendGetAlarmReocrds(startTime, endTime, MemoryCache.recordsQueryId);

            }
        });

        recordsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // No pinned date is shown until records have loaded.
                if (mAllRecordsInfos == null || mAllRecordsInfos.size() <= 0) {
                    return;
                }
                // i is the first visible position. At 0 the pinned bar is hidden; otherwise it
                // shows the date of record i - 1, so a first visible position of 3 shows record
                // 2's date.
                if (i == 0) {
                    title_rl.setVisibility(View.INVISIBLE);
                } else {
                    title_rl.setVisibility(View.VISIBLE);
                    title_tv.setText(mAllRecordsInfos.get(i - 1).getTimeYMD());
                }
            }
        });
    }


    public void onEvent(EventMessage event) {


    }

    private mAdapter adapter;

    /**
     * Row views are found once per inflated row and stored with setTag, so a recycled row skips
     * the lookups.
     */
    public class Holder {
        private RelativeLayout indexes_rl;
        private TextView indexes_tv;
        private TextView records_name;
        private TextView records_time;
        public TextView records_timezone;
        private RelativeLayout records_rl;
    }


    public class mAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAllRecordsInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return mAllRecordsInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a row only when no recycled view is passed in; otherwise it reuses that view
         * and its Holder.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            Holder holder;
            View v;
            if (view == null) {
                holder = new Holder();
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.aw1_record_list_itme, null);
                holder.records_rl = (RelativeLayout) v.findViewById(R.id.records_rl);
                holder.indexes_rl = (RelativeLayout) v.findViewById(R.id.indexes_rl);

                holder.indexes_tv = (TextView) v.findViewById(R.id.indexes_tv);
                holder.records_name = (TextView) v.findViewById(R.id.alarm_name);
                holder.records_time = (TextView) v.findViewById(R.id.alarm_time);
                holder.records_timezone = (TextView) v.findViewById(R.id.aw1_alarm_timezone);
                v.setTag(holder);
            } else {
                v = view;
                holder = (Holder) v.getTag();
            }

            K1RecordsInfo info = mAllRecordsInfos.get(i);
            String mTimeYMD = info.getTimeYMD();
            String mTimeHMS = info.getTimeHMS();

            String mItemEvent = info.getItemEvent();
            String mItemName = info.getItemName();
            String mAlarmType = info.getAlarmType();


            // mItemEvent must be a decimal integer string, because Integer.valueOf throws
            // NumberFormatException otherwise.
            String alarmName = SystemUtility.getAlarmTypeString(getActivity(), Integer.valueOf(mItemEvent), mItemName);


            // Both branches set a colour, so a recycled row never keeps the colour of the record
            // it showed before.
            if (SystemUtility.isAlarm(mAlarmType)) {
                holder.records_name.setTextColor(getResources().getColor(R.color.h4_record_alarm));
            } else {
                holder.records_name.setTextColor(getResources().getColor(R.color.aw1s_setting_text));
            }
            holder.indexes_tv.setText(mTimeYMD);
            holder.records_name.setText(alarmName);
            holder.records_time.setText(mTimeHMS);


            // The first row of each date shows the header: row 0, or a row whose date differs
            // from the row above, whatever order the rows are bound in.
            boolean firstOfDate = i == 0
                    || !mTimeYMD.equals(mAllRecordsInfos.get(i - 1).getTimeYMD());
            holder.indexes_rl.setVisibility(firstOfDate ? View.VISIBLE : View.GONE);


            return v;
        }
    }

    /**
     * mAllRecordsInfos is what the adapter reads. mPendingRecordsInfos gathers the pages of a load
     * in progress, so the list keeps showing the previous result until the last page arrives.
     */
    private ArrayList<K1RecordsInfo> mAllRecordsInfos = new ArrayList<K1RecordsInfo>();
    private ArrayList<K1RecordsInfo> mPendingRecordsInfos = new ArrayList<K1RecordsInfo>();


    /**
     * Each event carries one page of records. Page 1 starts a new load by clearing the pending
     * list. Later pages add to it, and endFlag == 1 marks the last page, which moves it into the
     * list the adapter shows and refreshes the UI. It is taken on the main thread.
     */
    public void onEventMainThread(k1RecordsEvent messageEvent) throws JSONException {
        int endFlag = messageEvent.getEndFlag();
        int currentPage = messageEvent.getCurrentPage();
        JSONArray jsonArrayResult = messageEvent.getJsonArrayResult();

        // Clearing depends only on currentPage == 1. The endFlag test allows either 0 or 1.
        if ((endFlag == 1 && currentPage == 1) || (endFlag == 0 && currentPage == 1)) {
            mPendingRecordsInfos.clear();
        }
        int recordCount = jsonArrayResult.length();

        //添加数据
        for (int j = 0; j < recordCount; j++) {
            // Each array element is a JSON string that is parsed again into an object.
            String jsonObjStr = jsonArrayResult.getString(j);
            JSONObject jsonObj = new JSONObject(jsonObjStr);
            Iterator<?> keyset = jsonObj.keys();
            K1RecordsInfo k1RecordsInfo = new K1RecordsInfo(getResources().getStringArray(R.array.itemevent_list), getContext());
            // Only the five listed keys are copied, compared exactly; any other key is ignored.
            while (keyset.hasNext()) {

                String key = keyset.next().toString();
                String value = jsonObj.getString(key);
                key = (key == null) ? "" : key;
                value = (value == null) ? "" : value;
                if (key.equals("RecordId")) {
                    k1RecordsInfo.setRecordId(value);
                } else if (key.equals("timeStamp")) {
                    k1RecordsInfo.setTime(value);
                } else if (key.equals("alarmType")) {
                    k1RecordsInfo.setAlarmType(value);
                } else if (key.equals("itemName")) {
                    k1RecordsInfo.setItemName(value);
                } else if (key.equals("itemEvent")) {
                    k1RecordsInfo.setItemEvent(value);
                }
            }
            // A record is kept only if its getTimeInt string is longer than 5 characters:
            // "1234567" is kept, "12345" is dropped.
            if (k1RecordsInfo.getTimeInt().length() > 5) {
                k1RecordsInfo.setAlarmNameView();
                mPendingRecordsInfos.add(k1RecordsInfo);
            }
        }

        //需要根据时间戳进行排序
        Collections.sort(mPendingRecordsInfos, comparator);

        // The pending list is re-sorted after every page, so by the last page it is in order
        // across all pages; only that page touches the UI.
        if (endFlag == 1) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // addAll copies the references into the shown list, so clearing the pending
                    // list on a later page 1 does not empty what the adapter shows.
                    mAllRecordsInfos.clear();
                    mAllRecordsInfos.addAll(mPendingRecordsInfos);
                    //通知PullToRefreshView停止刷新
                    recordsListView.onRefreshComplete();
                    adapter.notifyDataSetChanged();

                    // An empty result hides the list and shows the no-records text; in both cases
                    // the progress bar is hidden.
                    if (mAllRecordsInfos.size() > 0) {
                        recordsListView.setVisibility(View.VISIBLE);
                        noRecords_tv.setVisibility(View.GONE);
                    } else {
                        recordsListView.setVisibility(View.GONE);
                        noRecords_tv.setVisibility(View.VISIBLE);
                    }
                    record_pbar.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Sorts newest first by comparing getTimeInt strings as text, which matches numeric order only
     * when both strings have the same length: "9" sorts ahead of "10".
     */
    Comparator<K1RecordsInfo> comparator = new Comparator<K1RecordsInfo>() {
        @Override
        public int compare(K1RecordsInfo s1, K1RecordsInfo s2) {
            //降序
            return s2.getTimeInt().compareTo(s1.getTimeInt());
        }
    };

    @Override
    public boolean onBack() {
        // Pops this fragment, then returns whatever the base class returns.
        ftm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_menuAndback:
                ftm.popBackStack();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; after this, record pages no longer reach this
        // fragment.
        EventBusFactory.getInstance().unregister(this);
    }
}
