/*
 * Shows a device's event records in two tabs, one for all records and one for alarms only, and
 * opens a date-range filter from a calendar popup. Requests go out through sendGetAllAlarmReocrds
 * with a query id kept in MemoryCache. Replies arrive on the event bus as k1RecordsEvent, are
 * parsed from JSON into two lists sorted by time string, and mRecordsInfos points at the list for
 * the current tab, which the inner adapter reads. Each resume arms a 30-second timeout dialog,
 * which a final reply page, a tab switch or onStop cancels. isShowFemt gates event handling and UI
 * updates between onResume and onStop.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.CM;
import com.base.database.K1RecordsInfo;
import com.base.event.EventMessage;
import com.base.event.OnConnectCallbackDIB;
import com.base.event.k1RecordsEvent;
import com.base.jninative.MemoryCache;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.p70.view.ICalenderCallback;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;
import com.selnevik.w600.bean.H4Calender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the shared action bar and as the calendar popup's callback,
 * which receives the chosen range.
 */
public class H4RecordsFragment extends H4BaseFragment implements View.OnClickListener, ICalenderCallback {
	private View view;
	/**
	 * The what-code of the delayed timeout message; when mHandler handles it, the timeout dialog
	 * appears.
	 */
	private static final int CONAPTIMEOUT = 1;
	private static final Log LOG = Log.getLog();

	private RelativeLayout mTitlt_rl;
	private RelativeLayout title_rl;

	private ImageButton actionBack;
	private ImageButton actionRightEdit;// 日历
	private TextView actionAlarm;// 报警
	private TextView actionAll;//全部
	private TextView title_tv;
	private TextView noRecord_tv;

	private mAdapter mRecordsadapter;// 列表数据适配器
	private ListView mRecordlist_lv;
	private ArrayList<K1RecordsInfo> mAllRecordsInfos = new ArrayList<K1RecordsInfo>();// 全部数据
	private ArrayList<K1RecordsInfo> mAlertsRecordsInfos = new ArrayList<K1RecordsInfo>();// 报警数据
	/**
	 * This holds a reference to one of the two lists above, not a copy, so clearing or filling
	 * those lists changes what the adapter shows.
	 */
	private ArrayList<K1RecordsInfo> mRecordsInfos = new ArrayList<K1RecordsInfo>();// 当前数据列表
	private ProgressBar mRecordPbar;// 等待
	/**
	 * A value of -1 means not chosen yet; the calendar click replaces each -1 with today's value,
	 * and after a pick these keep the chosen range so the next popup opens on it.
	 */
	private int mBeginDay = -1;
	private int mBeginYear = -1;
	private int mEndDay = -1;
	private int mBeginMonth = -1;
	private int mEndMonth = -1;
	private int mEndYear = -1;

	private H4Calender menuH4Calender;//日历
	private String mAlarmType = "all";
	private int mStartTime;
	private int mEndTime;

	private TextView menuLeftName;
	private PullToRefreshListView recordsListView;

	private int mPageCount = 1;
	/**
	 * The size of the shown list when a pull refresh starts; the final reply page compares against
	 * it to decide whether to show the "no more" toast.
	 */
	private int recordCount;
	private SimpleDateFormat dateFormat;
	private String dataFormat= "yyyy/MM/dd";
	private String tm_fm;
 
	private FragmentManager ftm;
	/**
	 * Set to "all" or "alarm" and kept across onResume; the reply handler uses it to choose which
	 * list mRecordsInfos points at.
	 */
	private String mInPage = "all";
	private String currentGid;
	/**
	 * Read from the "notificationDeviceID" argument; it stays null when no arguments are given.
	 */
	private String deviceIDNotif=null;//消息推送进入
	/**
	 * True from onResume until onStop. Event handlers check it because the bus registration lasts
	 * from onCreate to onDestroy, which covers stopped periods too.
	 */
	private boolean isShowFemt=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		if (getArguments() != null) {
			deviceIDNotif = getArguments().getString("notificationDeviceID");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.aw1_records_fragment, null);
		initView();
		initActionTitle();
		ftm = getActivity().getSupportFragmentManager();
		return view;
	}

	@Override
	public void onStop() {
		mHandler.removeMessages(CONAPTIMEOUT);
		isShowFemt=false;
		super.onStop();
	}

	/**
	 * Repeats the first request for 20 records when the device named by the notification reports a
	 * connection and no records have loaded yet.
	 */
	public void onEventMainThread(OnConnectCallbackDIB dib) {
		if(!isShowFemt){
			return;
		}
		if(deviceIDNotif!=null && deviceIDNotif.equals(dib.getGid())){
			if(mAllRecordsInfos==null || mAllRecordsInfos.size()<=0){
				// The return value of getMMemoryCache() is not used; recordsQueryId is read as a
				// static field of MemoryCache.
				CM.Companion.getMMemoryCache();
				sendGetAllAlarmReocrds(20, MemoryCache.recordsQueryId);
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		isShowFemt=true;
		CM.Companion.getMMemoryCache();
		// Each resume requests the first 20 records with the current query id and arms the
		// 30-second timeout. A final reply page, the 500 ms runnable after a tab switch, or onStop
		// removes the timeout.
		sendGetAllAlarmReocrds(20, MemoryCache.recordsQueryId);
		mHandler.sendEmptyMessageDelayed(CONAPTIMEOUT, 30 * 1000);
		// Only "alarm" is kept. Any other value resets to the all tab. The list itself is not
		// swapped here; the next reply handler assigns it from mInPage.
		if (mInPage.equals("alarm")) {
			actionAlarm.setAlpha(1.0f);
			actionAll.setAlpha(0.4f);
			mAlarmType = "alarm";
		} else {
			mInPage = "all";
			actionAlarm.setAlpha(0.4f);
			actionAll.setAlpha(1.0f);
			mAlarmType = "all";
		}
	}
	
	
	/**
	 * 初始化标题
	 */
	private void initActionTitle() {
		// These views belong to the activity's action bar, not to this fragment's layout, so each
		// time the view is created they are reset and given this fragment's listeners.
		mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
		((RelativeLayout)getActivity().findViewById(com.module.cloud.R.id.action_center2)).setVisibility(View.GONE);
		((LinearLayout)getActivity().findViewById(com.module.cloud.R.id.title_conent1)).setVisibility(View.VISIBLE);
		actionBack=(ImageButton)getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		actionRightEdit=(ImageButton)getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		actionBack.setImageResource(R.drawable.w020_h_back);
		actionBack.setColorFilter(getResources().getColor(com.module.base.R.color.white));
		actionRightEdit.setImageResource(R.drawable.w120_records_calender);
		actionRightEdit.setColorFilter(getResources().getColor(com.module.base.R.color.white));
		actionRightEdit.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		actionAll=(TextView)getActivity().findViewById(com.module.cloud.R.id.action_menu_conent_Left);
		actionAlarm=(TextView)getActivity().findViewById(com.module.cloud.R.id.action_menu_conent_right);
		actionAlarm.setAlpha(0.4f);
		actionAll.setAlpha(1.0f);
		actionAll.setOnClickListener(this);
		actionAlarm.setOnClickListener(this);
		actionRightEdit.setOnClickListener(this);
	}

	private void initView() {
		title_rl = (RelativeLayout) view.findViewById(R.id.indexes_rl);
		title_tv = (TextView) view.findViewById(R.id.indexes_tv);
		recordsListView = (PullToRefreshListView) view.findViewById(R.id.PullToRefresh_lv);
		mRecordlist_lv = recordsListView.getRefreshableView();
		mRecordPbar = (ProgressBar) view.findViewById(R.id.k1_record_pbar);
		mRecordsadapter = new mAdapter();
		mRecordlist_lv.setAdapter(mRecordsadapter);

		// The spinner stays up and the list stays hidden until a reply page with endFlag 1
		// arrives.
		mRecordPbar.setVisibility(View.VISIBLE);
		mRecordlist_lv.setVisibility(View.GONE);
		recordsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull down asks for 20 records and a pull up passes -1; each time a new query
				// id from getFixLenth(5) is stored first and then sent.
				if (recordsListView.getRefreshType() == PullToRefreshBase.REFRESH_PULL_DOWN) {
					CM.Companion.getMMemoryCache();
					MemoryCache.recordsQueryId = getFixLenth(5);
					CM.Companion.getMMemoryCache();
					sendGetAllAlarmReocrds(20, MemoryCache.recordsQueryId);
				} else if (recordsListView.getRefreshType() == PullToRefreshBase.REFRESH_PULL_UP) {
					CM.Companion.getMMemoryCache();
					MemoryCache.recordsQueryId = getFixLenth(5);
					CM.Companion.getMMemoryCache();
					sendGetAllAlarmReocrds(-1, MemoryCache.recordsQueryId);
				}
				// Snapshot taken after the request call, while the reply handler may not yet have
				// refilled the lists.
				recordCount = mRecordsInfos.size();
			}
		});
		mRecordlist_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The title is read from the list currently shown, so it matches the visible rows.
				if (mRecordsInfos != null && mRecordsInfos.size() > 0) {
					// Row 0 always draws its own date header, so the floating title is hidden
					// there.
					if(firstVisibleItem == 0){
						title_rl.setVisibility(View.INVISIBLE);
					}else{
						title_rl.setVisibility(View.VISIBLE);
						// Reads the entry one before the first visible position. For example, when
						// firstVisibleItem is 3, the title shows the date of mRecordsInfos entry
						// 2.
						String titleStr = mRecordsInfos.get(firstVisibleItem - 1).getTimeYMD();
						title_tv.setText(titleStr);
					}
				}
			}
		});
	}

	private Dialog build;

	/**
	 * Dismisses any earlier timeout dialog before building a new one, so at most one stays open.
	 * With outside touches disabled, only its button closes it.
	 */
	private void showDialog(){
		if(build!=null)
			build.dismiss();
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.aw1s_dialog_shared_setting);
		build.setCanceledOnTouchOutside(false);  
		TextView textView = (TextView) build.findViewById(R.id.text_content);
		textView.setText(getString(R.string.chaoshi));
		Button btn = (Button) build.findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	@Override
	public boolean onBack() {
		startDevicesListFragment();
		return super.onBack();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			startDevicesListFragment();
			break;
		case com.module.cloud.R.id.action_menu_conent_Left:// 全部
			mInPage = "all";
			actionAlarm.setAlpha(0.4f);
			actionAll.setAlpha(1.0f);
			mAlarmType = "all";
			// Switches the tab by repointing the alias and redrawing from data already held. The
			// runnable posted 500 ms later ends the refresh indicator and cancels a pending
			// timeout.
			mRecordsInfos = mAllRecordsInfos;
			mRecordsadapter.notifyDataSetChanged();
			recordsListView.setRefreshing();
			if (mRecordsInfos.size() > 0) {
				mRecordlist_lv.setSelection(0);
			}
			mHandler.postDelayed(runnable, 500);
			break;
		case com.module.cloud.R.id.action_menu_conent_right://报警
			mInPage = "alarm";
			actionAlarm.setAlpha(1.0f);
			actionAll.setAlpha(0.4f);
			mAlarmType = "alarm";
			mRecordsInfos = mAlertsRecordsInfos;
			mRecordsadapter.notifyDataSetChanged();
			recordsListView.setRefreshing();//设置刷新
			if (mRecordsInfos.size() > 0) {
				mRecordlist_lv.setSelection(0);
			}
			mHandler.postDelayed(runnable, 500);
			break;
		case com.module.cloud.R.id.action_right_right_image://日历
			// Each unset bound falls back to today, so the first popup opens on a single-day range
			// of today.
			if (mBeginDay == -1)
				mBeginDay = DateUtils.getDay();
			if (mBeginMonth == -1)
				mBeginMonth = DateUtils.getMonth();
			if (mBeginYear == -1)
				mBeginYear = DateUtils.getYear();
			if (mEndDay == -1)
				mEndDay = DateUtils.getDay();
			if (mEndMonth == -1)
				mEndMonth = DateUtils.getMonth();
			if (mEndYear == -1)
				mEndYear = DateUtils.getYear();
			menuH4Calender = new H4Calender(getActivity(),this, mBeginDay, mBeginMonth, mBeginYear, mEndDay, mEndMonth, mEndYear);
			menuH4Calender.setCanChooseLatterDay(false);
			menuH4Calender.showAtLocation((View) this.getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}

	/**
	 * 请求超时后弹出提示对话框
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == CONAPTIMEOUT) {
				showDialog();
			}
		}
	};

	/**
	 * Posted 500 ms after a tab switch; it ends the pull indicator started by setRefreshing and
	 * drops the pending timeout message.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			recordsListView.onRefreshComplete();
			mHandler.removeMessages(CONAPTIMEOUT);
		}
	};

	/**
	 * Reads mRecordsInfos on every call, so repointing that field and calling notifyDataSetChanged
	 * is enough to switch tabs.
	 */
	public class mAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRecordsInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecordsInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			Holder holder;
			// Inflates and caches the row's views on first use; recycled rows reuse the Holder
			// stored in the tag.
			if (view == null) {
				holder = new Holder();
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.h4_record_list_itme, null);
				holder.records_rl = (RelativeLayout) view.findViewById(R.id.records_rl);
				holder.indexes_rl = (RelativeLayout) view.findViewById(R.id.indexes_rl);
				holder.indexes_tv = (TextView) view.findViewById(R.id.indexes_tv);
				holder.records_name = (TextView) view.findViewById(R.id.alarm_name);
				holder.records_time = (TextView) view.findViewById(R.id.alarm_time);
				holder.records_timezone = (TextView) view.findViewById(R.id.aw1_alarm_timezone);
				holder.dviter_item = view.findViewById(R.id.dviter_item);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			K1RecordsInfo mRecordsInfo = mRecordsInfos.get(position);
			String datatime = mRecordsInfo.getTimeYMD();
			String timeHMS = mRecordsInfo.getTimeHMS();
			// itemEvent is converted with Integer.valueOf, which throws NumberFormatException if
			// the stored text is not an integer.
			String alarmName = SystemUtility.getAlarmTypeString(getActivity(), Integer.valueOf(mRecordsInfo.getItemEvent()), mRecordsInfo.getItemName());
			String alarmType = mRecordsInfo.getAlarmType();
			// Rows that SystemUtility.isAlarm accepts get the alarm text colour; all others get
			// the normal setting colour.
			if(SystemUtility.isAlarm(alarmType)){
				holder.records_name.setTextColor(getResources().getColor(R.color.h4_record_alarm));
			}else{
				holder.records_name.setTextColor(getResources().getColor(R.color.aw1s_setting_text));
			}
			holder.indexes_tv.setText(datatime);
			holder.records_name.setText(alarmName);
			holder.records_time.setText(timeHMS);
			// A row gets the date header and divider when it is the first row or its date differs
			// from the row above, whatever order the rows are bound in.
			boolean firstOfDate = position == 0
					|| !datatime.equals(mRecordsInfos.get(position - 1).getTimeYMD());
			holder.indexes_rl.setVisibility(firstOfDate ? View.VISIBLE : View.GONE);
			holder.dviter_item.setVisibility(firstOfDate ? View.VISIBLE : View.GONE);
			return view;
		}

	}

	public class Holder {
		private RelativeLayout records_rl;
		private RelativeLayout indexes_rl;
		private TextView indexes_tv;
		private TextView records_name;
		private TextView records_time;
		public TextView records_timezone;
		private View dviter_item;
	}

	@Override
	public void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMoth, int beginYear, int endYear) {
			mBeginDay = beginDay;
			mBeginMonth = beginMonth;
			mBeginYear = beginYear;
			mEndDay = endDay;
			mEndMonth = endMoth;
			mEndYear = endYear;
		// An end day of -1 means a single-day pick, so the end day copies the begin day. End month
		// and year are taken as given.
		if (mEndDay == -1)
			mEndDay = mBeginDay;
		// The label order follows getDeviceTime(): 2 gives day/month/year, 1 gives month/day/year,
		// and any other value keeps year/month/day. Parts are not zero-padded, so month 3 and day
		// 5 give "3/5" in month-first order.
		String startTimeDate = mBeginYear + "/" + mBeginMonth + "/" + mBeginDay;
		String endTimeDate = mEndYear + "/" + mEndMonth + "/" + mEndDay;
		
		 int deviceTime =MainApplication.mApp.getCache().getDeviceTime();
		if(deviceTime==2){
			startTimeDate = mBeginDay + "/" + mBeginMonth + "/" + mBeginYear;
			endTimeDate = mEndDay + "/" + mEndMonth + "/" + mEndYear;
		}else if(deviceTime==1){
			startTimeDate = mBeginMonth + "/" + mBeginDay + "/" + mBeginYear;
			endTimeDate = mEndMonth + "/" + mEndDay + "/" + mEndYear;
		}

		LOG.i("time begin=" + mBeginYear + "/" + mBeginMonth + "/" + mBeginDay);
		LOG.i("time end=" + mEndYear + "/" + mEndMonth + "/" + mEndDay);

		// The range runs from 00:00 on the begin day to 23:59 on the end day, built as
		// yyyyMMddHHmm with two-digit month and day; month 3 and day 5 become "0305". parseInt
		// throws NumberFormatException if dateToStamp's result is not an integer that fits.
		mStartTime = Integer.parseInt(DateUtils.dateToStamp(mBeginYear + String.format("%02d", mBeginMonth) + String.format("%02d", mBeginDay)+"0000", "yyyyMMddHHmm"));
		mEndTime = Integer.parseInt(DateUtils.dateToStamp(mEndYear + String.format("%02d", mEndMonth) + String.format("%02d", mEndDay)+"2359", "yyyyMMddHHmm"));
		Bundle bundle = new Bundle();
		// The label is one date when both ends format the same, otherwise "start-end".
		if (startTimeDate.equals(endTimeDate)) {
			bundle.putString("TimeDate", startTimeDate);
		} else {
			bundle.putString("TimeDate", startTimeDate + "-" + endTimeDate);
		}
		bundle.putInt("StartTime", mStartTime);
		bundle.putInt("EndTime", mEndTime);
		H4ScreenRecordsFragment mScreenRecordsFragment = new H4ScreenRecordsFragment();
		mScreenRecordsFragment.setArguments(bundle);
		// The screening fragment replaces the content and is added to the back stack, so Back
		// returns to this list.
		FragmentTransaction mTransaction = ftm.beginTransaction();
		mTransaction.replace(R.id.content_frame, mScreenRecordsFragment);
		mTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		mTransaction.addToBackStack(null);
		mTransaction.commit();
		CM.Companion.getMMemoryCache();
		// The new value goes into recordsQueryId3, but the request below sends recordsQueryId.
		MemoryCache.recordsQueryId3 = getFixLenth(5);
		CM.Companion.getMMemoryCache();
		sendGetAlarmReocrds(mStartTime, mEndTime, MemoryCache.recordsQueryId);
		// Cleared so the next calendar click builds a fresh popup from the stored bounds.
		menuH4Calender = null;
	}

	// Taken on the main thread, as the lists filled here are the ones the adapter shows.
	public void onEventMainThread(k1RecordsEvent mRecordsEvent) throws JSONException{
        int endFlag = mRecordsEvent.getEndFlag();
        int currentPage = mRecordsEvent.getCurrentPage();
        JSONArray jsonRecords = mRecordsEvent.getJsonArrayResult();
        // Page 1 clears both lists for endFlag 0 or 1, and other pages append. So a reply for page
        // 1 replaces earlier data, and later pages add to it.
        if((endFlag==1&&currentPage==1)||(endFlag==0&&currentPage==1)){
        	mAllRecordsInfos.clear();
        	mAlertsRecordsInfos.clear();
        }
        int len = jsonRecords.length();
		for (int i = 0; i < len; i++) {
			// Each array element is read as text and parsed again as its own JSON object.
			String string = jsonRecords.getString(i);
			JSONObject curJsonObject = new JSONObject(string);
			Iterator<String> mIterator = curJsonObject.keys();
			 // A new record object is built for every element, including ones the time check below
			 // drops.
			 K1RecordsInfo mInfo=new K1RecordsInfo(getResources().getStringArray(R.array.itemevent_list), getContext());
			while (mIterator.hasNext()) {
				String key = mIterator.next().toString();
				String value = curJsonObject.getString(key);
				// Turns a null key or value into an empty string so that the comparisons and
				// setters below get a string.
				if (key == null)
					key = "";
				if (value == null)
					value = "";
				// Only these five keys are copied; any other key in the object is ignored.
				if (key.equals("RecordId")) {
					mInfo.setRecordId(value);
				} else if (key.equals("timeStamp")) {
					mInfo.setTime(value);
				} else if (key.equals("alarmType")) {
					mInfo.setAlarmType(value);
				} else if (key.equals("itemName")) {
					mInfo.setItemName(value);
				} else if (key.equals("itemEvent")) {
					mInfo.setItemEvent(value);
				}
			}

			// Entries whose getTimeInt() has five or fewer characters are dropped and appear in
			// neither list.
			if (mInfo.getTimeInt().length() > 5) {
				mInfo.setAlarmNameView();
				// An alarm entry goes into both lists, so it appears in the all tab as well.
				if (SystemUtility.isAlarm(mInfo.getAlarmType()))
					mAlertsRecordsInfos.add(mInfo);
				mAllRecordsInfos.add(mInfo);
			}
		}
		// Both lists are re-sorted after every page, because appended pages are not merged in
		// order.
		Collections.sort(mAllRecordsInfos, comparator);
		Collections.sort(mAlertsRecordsInfos, comparator);
		 // Repoints the alias after refilling, because it may still reference the list of the tab
		 // shown before.
		 if(mInPage.equals("alarm")){
			mRecordsInfos = mAlertsRecordsInfos;
		}else{
			mRecordsInfos = mAllRecordsInfos;
		}
		// Only the final page (endFlag 1), while the fragment is visible, updates the UI; earlier
		// pages fill the lists silently.
		if(endFlag==1 && isShowFemt){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An unchanged count means the request added nothing. For example, 20 rows
					// before the pull and 20 after shows the "no more" toast.
					if (mRecordsInfos.size() == recordCount) {
						 ToastUtil.showToast(getString(R.string.w600_records_no_more));
					}
					mHandler.removeMessages(CONAPTIMEOUT);
					recordsListView.onRefreshComplete();
					mRecordsadapter.notifyDataSetChanged();	
					mRecordPbar.setVisibility(View.GONE);
					mRecordlist_lv.setVisibility(View.VISIBLE);
				}
			});
		}
	}; 

	
	 /**
	  * Sorts in descending order by String.compareTo on getTimeInt(), which matches numeric order
	  * only when both strings have the same length.
	  */
	 Comparator<K1RecordsInfo> comparator = new Comparator<K1RecordsInfo>() {  
	        public int compare(K1RecordsInfo s1, K1RecordsInfo s2) {    
	            return s2.getTimeInt().compareTo(s1.getTimeInt());  
	        }  
	    };

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Pairs with the register call in onCreate, so events keep arriving until the fragment
			// is destroyed.
			EventBusFactory.getInstance().unregister(this);
		}
		
/**
 * EventMessage posts reach this fragment and are ignored.
 */
public void onEvent(EventMessage logMessage)
	{}
					
}
