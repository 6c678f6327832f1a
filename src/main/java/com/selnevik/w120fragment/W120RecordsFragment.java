/*
 * Shows a device's history records in a pull-to-refresh list, with an "all" tab and an "alarm"
 * tab, a page at a time. Each request gets a fresh random seq, and replies arrive as
 * ResponseMessageEvent on the event bus. A reply is dropped when the seq cached for the device
 * differs from it, or when its action is not the open tab. Accepted records are parsed into
 * W120RecordsInfo, dated in the record's own GMT offset and appended to recordsInfos, which
 * MyAdapter draws with a date header over the first row of each day. The calendar button picks a
 * period and hands it to W120ScreenRecordsFragment, and this screen then ignores replies until it
 * resumes.
 */
package com.selnevik.w120fragment;

import android.graphics.Color;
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
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.OnConnectCallbackDIB;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120.W120RecordsInfo;
import com.selnevik.w120.view.IMultipleCalendarCallback;
import com.selnevik.w120.view.W120MultipleCalender;
import com.selnevik.w120plus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W120RecordsFragment extends SelnevikBaseFragment implements
		View.OnClickListener, IMultipleCalendarCallback {
	/**
	 * Tag under which the search screen is looked up and added, so repeated searches reuse the
	 * same instance when it still exists.
	 */
	private static final String HISTORY_SEARCH = "history_search";
	private static final Log LOG = Log.getLog();

	private View view;
	private PullToRefreshListView recordsListView;
	public ListView mListview;
	private FragmentManager ftm;
	private FragmentTransaction ft;
	private TextView no_record;
	private MyAdapter adapter;
	/**
	 * Shared by reply parsing, the adapter and the scroll header; cleared on a tab switch, a pull
	 * down and a search hand-off.
	 */
	private List<W120RecordsInfo> recordsInfos = new ArrayList<W120RecordsInfo>();
	/**
	 * Date fields use -1 for "not chosen"; opening the calendar replaces each -1 with today's
	 * value.
	 */
	private int mBeginDay = -1;
	private int mBeginYear = -1;
	private int mEndDay = -1;
	private int mBeginMonth = -1;
	private int mEndMonth = -1;
	private int mEndYear = -1;
	private String currentGid;
	private RelativeLayout mTitlt_rl;
	private W120MultipleCalender menuW120Calender;
	private int mStartTime;
	private int mEndTime;
	/**
	 * Either "all" or "alarm"; sent as the request type and read in onCreateView to choose which
	 * tab is highlighted.
	 */
	protected String mAlarmType = "all";
	/**
	 * Page of the latest request: 1 after a reset, then raised by a pull up or by a reply saying
	 * more pages follow.
	 */
	private int mPageCount = 1;
	private TextView actionAlarm;
	private TextView actionAll;
	private ImageButton actionBack;
	private ImageButton actionRightEdit;
	protected static final int TIME_OUT = 0;
	/**
	 * Set by getDateFormat; every pattern gives 10 date characters, and initView appends
	 * "-HH:mm:ss", so the date is chars 0-9 and the time starts at char 11.
	 */
	private String dataFormat = "yyyy/MM/dd";
	private ProgressBar progressBar;
	/**
	 * Tab whose replies are accepted; a 1005 reply whose "action" differs is dropped without
	 * touching the list.
	 */
	private String mInPage = "all";
	/**
	 * Device id from the fragment arguments; only a connect event for this gid can trigger a
	 * reload.
	 */
	private String deviceIDNotif = null;

	private int index;
	private String tm_fm;
	private RelativeLayout title_rl;
	private TextView title_tv;
	/**
	 * True from onResume to onStop; while false, connect events are ignored and a final reply does
	 * not touch the views.
	 */
	private boolean isShowFemt = true;
	private SimpleDateFormat dateFormat;

	/**
	 * Runs TIME_OUT 5 s after a request: ends the refresh spinner and shows either the list or the
	 * empty text. Every reply event removes it first, so it only fires when no reply came in time.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT:
				recordsListView.onRefreshComplete();
				if (recordsInfos.size() > 0) {
					recordsListView.setVisibility(View.VISIBLE);
					no_record.setVisibility(View.GONE);
					title_rl.setVisibility(View.VISIBLE);
				} else {
					recordsListView.setVisibility(View.GONE);
					title_rl.setVisibility(View.INVISIBLE);
					no_record.setVisibility(View.VISIBLE);
				}
				progressBar.setVisibility(View.GONE);
				break;
			}
		};
	};

	/**
	 * Posted 15 s after the view is built; removed by the first reply that passes the seq check,
	 * otherwise it shows the timeout dialog.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			recordsListView.onRefreshComplete();
			SelnevikDialog.showMessageDialog(R.string.chaoshi);
		}
	};

	/**
	 * Tag of the latest request, 0 to 99, since Math.random() is below 1 and the cast truncates.
	 */
	protected int seq = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets both onEventMainThread methods receive events; it is undone in
		// onDestroy.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.w120_records_fragment, null);
		hideActionTitle();
		hideMainBottom();
		initTitleBarLayout();
		initView();
		handler.postDelayed(runnable, 15000);
		// A screen reused by tag starts from page 1 with none of its old records.
		resetListData();
		handler.sendEmptyMessageDelayed(TIME_OUT, 5000);
		// A rebuilt view for an instance still set to "alarm" keeps that tab lit and accepts only
		// its replies.
		if ("all".equals(mAlarmType)) {
			mInPage = "all";
			actionAlarm.setAlpha(0.4f);
			actionAll.setAlpha(1f);
		} else {
			mInPage = "alarm";
			actionAlarm.setAlpha(1f);
			actionAll.setAlpha(0.4f);
		}
		return view;
	}

	/**
	 * Reloads page 1 when the notified device connects, but only if nothing is listed yet, so
	 * existing rows are not duplicated.
	 */
	public void onEventMainThread(OnConnectCallbackDIB event) {
		if (!isShowFemt) {
			return;
		}

		if (deviceIDNotif != null && deviceIDNotif.equals(event.getGid())) {
			if (recordsInfos == null || recordsInfos.size() <= 0) {
				mPageCount = 1;
				getHistoryInfo(mAlarmType, mPageCount);
			}

		}
	}

	/**
	 * Sets up the activity's shared title bar, so views are found through getActivity() rather
	 * than this fragment's layout.
	 */
	protected void initTitleBarLayout() {

		initTitleBarGone();

		RelativeLayout titleBar = (RelativeLayout) getActivity()
				.findViewById(R.id.w120_titlebar);
		int titleColor = getResources().getColor(R.color.w120_title);
		titleBar.setBackgroundColor(titleColor);

		ImageButton title_left_image_back = (ImageButton) getActivity()
				.findViewById(R.id.title_left_image_back);
		title_left_image_back.setImageResource(R.drawable.w020_h_back);
		title_left_image_back.setVisibility(View.VISIBLE);
		title_left_image_back.setOnClickListener(this);

		TextView title_center_text_tile = (TextView) getActivity()
				.findViewById(R.id.title_center_text_tile);
		title_center_text_tile.setVisibility(View.GONE);

		ImageButton title_right_image = (ImageButton) getActivity()
				.findViewById(R.id.title_right_image);
		title_right_image.setImageResource(R.drawable.w120_records_calender);
		title_right_image.setVisibility(View.VISIBLE);
		title_right_image.setOnClickListener(this);

		LinearLayout title_conent1 = (LinearLayout) getActivity()
				.findViewById(com.module.cloud.R.id.title_conent1);
		title_conent1.setVisibility(View.VISIBLE);

		actionAll = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_menu_conent_Left);
		actionAll.setVisibility(View.VISIBLE);
		actionAlarm = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_menu_conent_right);
		actionAlarm.setVisibility(View.VISIBLE);

		// Default highlight; onCreateView overrides it from mAlarmType after this runs.
		actionAlarm.setAlpha(0.4f);
		actionAll.setAlpha(1f);
		actionAll.setOnClickListener(this);
		actionAlarm.setOnClickListener(this);
	}

	/**
	 * Must run after the layout is inflated, since every lookup here goes through view.
	 */
	private void initView() {
		title_rl = (RelativeLayout) view.findViewById(R.id.indexes_rl);
		title_tv = (TextView) view.findViewById(R.id.indexes_tv);
		progressBar = (ProgressBar) view.findViewById(com.module.cloud.R.id.progressBar);
		this.progressBar.setVisibility(View.VISIBLE);
		no_record = (TextView) view.findViewById(R.id.ip116_history_no_record);
		recordsListView = (PullToRefreshListView) view
				.findViewById(R.id.PullToRefresh_lv);
		mListview = recordsListView.getRefreshableView();

		ftm = getActivity().getSupportFragmentManager();
		ft = ftm.beginTransaction();
		adapter = new MyAdapter();
		mListview.setAdapter(adapter);
		currentGid = getCache().getGid();

		// The date format index is cached as a string under gid + "tm_fm"; missing or empty means
		// 0, and a non-numeric value would throw NumberFormatException.
		tm_fm = mMemoryCache.get(currentGid + "tm_fm");
		if (tm_fm == null || TextUtils.equals(tm_fm, "")) {
			index = 0;
		} else {
			index = Integer.valueOf(tm_fm).intValue();
		}
		getDateFormat(index);

		// Locale.US keeps the output in ASCII digits, so the fixed substring offsets used when
		// parsing replies stay valid.
		dateFormat = new SimpleDateFormat(dataFormat + "-HH:mm:ss", Locale.US);

		recordsListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						handler.sendEmptyMessageDelayed(TIME_OUT, 5000);
						// A pull down reloads from page 1 and a pull up asks for the next page and
						// appends.
						if (recordsListView.getRefreshType() == PullToRefreshBase.REFRESH_PULL_DOWN) {
							// Header bookkeeping is cleared with the records, so day headers are
							// worked out again for the new first page.
							buffer.delete(0, buffer.length());
							stringList.clear();
							recordsInfos.clear();
							mShowTitle.clear();
							mPageCount = 1;
							getHistoryInfo(mAlarmType, mPageCount);
							adapter.notifyDataSetChanged();
						} else if (recordsListView.getRefreshType() == PullToRefreshBase.REFRESH_PULL_UP) {
							// A pull up keeps the current rows; the reply appends its records
							// after them.
							mPageCount = mPageCount + 1;
							getHistoryInfo(mAlarmType, mPageCount);
							adapter.notifyDataSetChanged();
						}
					}
				});
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 显示第一个可见Item项的标题
				if (recordsInfos != null && recordsInfos.size() > 0) {
					// Row 0 hides the bar; any other row shows the date of the record one before
					// it, index firstVisibleItem - 1.
					if (firstVisibleItem == 0) {
						title_rl.setVisibility(View.INVISIBLE);
					} else {
						title_rl.setVisibility(View.VISIBLE);
						title_tv.setText(recordsInfos.get(firstVisibleItem - 1)
								.getTimeYear());
					}
				}

			}
		});

	}

	/**
	 * Maps 0, 1 and 2 to year-first, month-first and day-first patterns; any other value leaves
	 * dataFormat as it was.
	 */
	public void getDateFormat(int index) {
		if (index == 0) {
			dataFormat = "yyyy/MM/dd";
			index = 0;
		}
		if (index == 1) {
			dataFormat = "MM/dd/yyyy";
			index = 1;
		}
		if (index == 2) {
			dataFormat = "dd/MM/yyyy";
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing isSearching here lets replies be accepted again once the user comes back from
		// the search screen.
		isShowFemt = true;
		this.title_rl.setVisibility(View.INVISIBLE);
		isSearching = false;
	}

	/**
	 * A new seq per request means a late reply to an earlier request no longer matches and is
	 * dropped.
	 */
	protected void getHistoryInfo(String ala_type, int page) {
		seq = (int) (Math.random() * 100);
		getHistoryInfo(seq, System.currentTimeMillis(), ala_type, page);
	}

	private void getCalendarHistoryInfo(String ala_type, int start, int end) {
		JSONObject object = new JSONObject();
		try {
			// A zero-length period is moved a whole day back: start = end = X becomes X - 86400
			// for both.
			if (start == end) {
				object.put("start", end - 86400);
				object.put("end", end - 86400);
			} else {
				object.put("start", start);
				object.put("end", end);
			}

			seq = (int) (Math.random() * 100);
			getCalendarHistoryInfo(seq, System.currentTimeMillis(), "period",
					object, ala_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set when a search is handed off; while true every reply is ignored except for removing
	 * TIME_OUT.
	 */
	private boolean isSearching = false;

	public void onEventMainThread(ResponseMessageEvent messageEvent) {
		// Removed before any check, so even an ignored reply cancels the 5 s view update.
		handler.removeMessages(TIME_OUT);
		if (isSearching) {
			return;
		}

		// Only an empty cached seq or one equal to this fragment's seq lets the reply through.
		String seqStr = mApp.getMemoryCache().get(currentGid + "seq");
		if (!TextUtils.isEmpty(seqStr) && Integer.parseInt(seqStr) != seq) {
			return;
		}
		handler.removeCallbacks(runnable);
		String message = messageEvent.getMsg();
		try {
			JSONObject jsonObject = new JSONObject(message);
			int cmd = jsonObject.getInt("cmd");
			JSONObject msg = (JSONObject) jsonObject.get("msg");
			// Only command 1005 is handled; other commands end here with both timers already
			// cleared.
			if (cmd == 1005) {

				String from = msg.getString("action");
				if (!from.equals(mInPage)) {
					return;
				}

				// Each element is a JSON string that is parsed a second time into an object.
				JSONArray recordsArray = msg.getJSONArray("his_data");
				int recordsArrayLen = recordsArray.length();
				for (int i = 0; i < recordsArrayLen; i++) {
					String recordsJson = recordsArray.getString(i);
					JSONObject object = new JSONObject(recordsJson);
					Iterator<?> iterator = object.keys();
					W120RecordsInfo recordsInfo = new W120RecordsInfo();
					while (iterator.hasNext()) {
						String key = iterator.next().toString();
						// Numeric fields are read again with getInt or getLong; a non-numeric one
						// throws and ends the whole reply, keeping the records already added.
						String value = object.getString(key);
						if (key == null) {
							key = "";
						}
						if (value == null) {
							value = "";
						}
						if (key.equals("typ")) {
							recordsInfo.setTyp(object.getInt(key));
						} else if (key.equals("text")) {
							recordsInfo.setText(value);
						} else if (key.equals("text_change")) {
							recordsInfo.setTextChange(object.getInt(key));
						} else if (key.equals("trig_type")) {
							recordsInfo.setTrigType(object.getInt(key));
						} else if (key.equals("num")) {
							recordsInfo.setNum(object.getInt(key));
						} else if (key.equals("time")) {
							recordsInfo.setTime(object.getLong(key));
						} else if (key.equals("dst")) {
							recordsInfo.setDst(object.getInt(key));
						} else if (key.equals("timezone")) {
							// The offset is prefixed with "GMT" so it can be used as a TimeZone
							// id; Java falls back to GMT for an id it cannot parse.
							recordsInfo.setTimeZone("GMT" + value);
						} else if (key.equals("pid")) {
							recordsInfo.setPid(object.getInt(key));
						} else if (key.equals("a_type")) {
							recordsInfo.setAType(object.getInt(key));
						} else if (key.equals("user")) {
							recordsInfo.setNickName(value);
						}
					}

					int dst = recordsInfo.getDst();
					// Time is in seconds and is turned into milliseconds below; with dst set, 1000
					// becomes 4600 before formatting.
					Long l = recordsInfo.getTime();
					if (dst == 1) {
						// Daylight saving time adds one hour
						l += 3600;
					}
					String time = "";
					TimeZone timezone = TimeZone.getTimeZone(recordsInfo
							.getTimeZone());
					dateFormat.setTimeZone(timezone);
					time = dateFormat.format(new Date(l * 1000));
					// Splits "date-time" at the fixed offsets: chars 0-9 are the date and char 11
					// onward is HH:mm:ss.
					String yearTime = time.substring(0, 10);
					String dayTime = time.substring(11, time.length());
					recordsInfo.setTimeYear(yearTime);
					recordsInfo.setTimeDay(dayTime);
					recordsInfos.add(recordsInfo);
				}
				// A his_index of 1 chains the next page at once, so views are only updated after
				// the last page arrives.
				int his_index = msg.getInt("his_index");
				// More pages follow: request the next one
				if (his_index == 1) {
					mPageCount++;
					getHistoryInfo(mAlarmType, mPageCount);
					return;
				}
				if (!isShowFemt) {
					return;
				}
				progressBar.setVisibility(View.GONE);
				recordsListView.onRefreshComplete();
				// An empty result shows the no-record text; otherwise the sticky bar starts at the
				// first record's date.
				if (recordsInfos.size() == 0) {
					no_record.setVisibility(View.VISIBLE);
					recordsListView.setVisibility(View.GONE);
					title_rl.setVisibility(View.INVISIBLE);
				} else {
					no_record.setVisibility(View.GONE);
					recordsListView.setVisibility(View.VISIBLE);
					title_rl.setVisibility(View.VISIBLE);
					title_tv.setText(recordsInfos.get(0).getTimeYear());
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onBack() {
		// Pops this screen before the base class handles the back press.
		ftm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onStop() {
		super.onStop();
		isShowFemt = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops both the pending TIME_OUT and the timeout dialog so neither runs against a
		// destroyed view.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switching tab changes both the accepted action and the request type, then reloads from
		// page 1.
		case com.module.cloud.R.id.action_menu_conent_Left:
			mInPage = "all";
			actionAlarm.setAlpha(0.4f);
			actionAll.setAlpha(1f);
			mAlarmType = "all";
			resetListData();
			break;
		case com.module.cloud.R.id.action_menu_conent_right:
			mInPage = "alarm";
			actionAlarm.setAlpha(1f);
			actionAll.setAlpha(0.4f);
			mAlarmType = "alarm";
			resetListData();
			break;
		case R.id.title_left_image_back:
			ftm.popBackStack();
			break;
		case R.id.title_right_image:

			// The calendar opens on the chosen range, with any unset part replaced by today's date
			// from DateUtils.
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
			menuW120Calender = new W120MultipleCalender(getActivity(), this,
					mBeginDay, mBeginMonth, mBeginYear, mEndDay, mEndMonth,
					mEndYear);
			menuW120Calender.showAtLocation(
					(View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}

	}

	/**
	 * Clears all rows and header state, shows the spinner and requests page 1 of the current type.
	 */
	private void resetListData() {
		title_rl.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		buffer.delete(0, buffer.length());
		stringList.clear();
		recordsInfos.clear();
		mShowTitle.clear();
		mPageCount = 1;
		getHistoryInfo(mAlarmType, mPageCount);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * Runs when the calendar returns a range; nothing happens unless a begin day, month and year
	 * were chosen.
	 */
	@Override
	public void onBirthCallBack(int beginDay, int endDay, int beginMonth,
			int endMonth, int beginYear, int endYear) {
		if ((beginDay != -1) && (beginMonth != -1) && (beginYear != -1)) {
			String bDay = num2String(beginDay);
			String bMonth = num2String(beginMonth);
			String bYear = num2String(beginYear);
			String eDay = num2String(endDay);
			String eMonth = num2String(endMonth);
			String eYear = num2String(endYear);
			// A missing end day falls back to the begin day, so a single day gives equal labels.
			if (endDay == -1) {
				eDay = bDay;
			}

			String TimeDate = "";
			String TimeDate2;
			// The label follows the same cached format index as the list, e.g. index 1 with month
			// 3 and day 5 gives "03/05/" plus the year.
			tm_fm = mMemoryCache.get(currentGid + "tm_fm");
			if (tm_fm == null || TextUtils.equals(tm_fm, "")) {
				index = 0;
			} else {
				index = Integer.valueOf(tm_fm).intValue();
			}
			if (index == 0) {
				TimeDate = bYear + "/" + bMonth + "/" + bDay;
				TimeDate2 = eYear + "/" + eMonth + "/" + eDay;
			} else if (index == 1) {
				TimeDate = bMonth + "/" + bDay + "/" + bYear;
				TimeDate2 = eMonth + "/" + eDay + "/" + eYear;
			} else {
				TimeDate = bDay + "/" + bMonth + "/" + bYear;
				TimeDate2 = eDay + "/" + eMonth + "/" + eYear;
			}

			// The period runs from 00:00 of the begin day to 23:59 of the end day; date2Stamp must
			// return digits that fit an int.
			mStartTime = Integer.parseInt(DateUtils.date2Stamp(bYear + bMonth
					+ bDay + "0000", "yyyyMMddHHmm"));
			mEndTime = Integer.parseInt(DateUtils.date2Stamp(eYear + eMonth
					+ eDay + "2359", "yyyyMMddHHmm"));

			W120ScreenRecordsFragment screenFragment = (W120ScreenRecordsFragment) ftm
					.findFragmentByTag(HISTORY_SEARCH);
			if (screenFragment == null) {
				screenFragment = new W120ScreenRecordsFragment();
			}
			Bundle bundle = new Bundle();
			// Equal labels mean a single day, shown once instead of as "a-b".
			if (TimeDate.equals(TimeDate2)) {
				bundle.putString("TimeDate", TimeDate);
			} else {
				bundle.putString("TimeDate", TimeDate + "-" + TimeDate2);
			}
			bundle.putInt("startTime", mStartTime);
			bundle.putInt("endTime", mEndTime);
			bundle.putString("mAlarmType", mAlarmType);
			bundle.putInt("seq", seq);
			screenFragment.setArguments(bundle);

			FragmentTransaction ft = ftm.beginTransaction();
			ft.replace(R.id.content_frame, screenFragment, HISTORY_SEARCH);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			// The search screen asks for the period itself; its replies are left to it.
			isSearching = true;
			recordsInfos.clear();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Zero-pads values below 10 so dates build fixed-width strings: 7 gives "07", 12 gives "12".
	 */
	public String num2String(int number) {
		String num = "" + number;
		if (number < 10) {
			num = "0" + number;
			return num;
		}
		return num;
	}

	/**
	 * Header state: buffer joins the dates whose header has been drawn, stringList holds dates
	 * seen, and mShowTitle holds the positions, as strings, where a header belongs.
	 */
	private StringBuffer buffer = new StringBuffer();
	private List<String> stringList = new ArrayList<String>();
	private List<String> mShowTitle = new ArrayList<String>();

	/**
	 * Draws recordsInfos rows, showing a day header only on the first row of each date.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (recordsInfos == null || recordsInfos.size() == 0) {
				return 0;
			}
			return recordsInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return recordsInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Holder holder = null;
			// Rows are recycled; the Holder saved as the tag avoids new findViewById calls on
			// reuse.
			if (convertView == null) {
				holder = new Holder();
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.w120_record_list_itme, null);
				holder.records_rl = (LinearLayout) view
						.findViewById(R.id.records_rl);
				holder.indexes_rl = (RelativeLayout) view
						.findViewById(R.id.indexes_rl);
				holder.indexes_tv = (TextView) view
						.findViewById(R.id.indexes_tv);
				holder.records_name = (TextView) view
						.findViewById(R.id.alarm_name);
				holder.records_time = (TextView) view
						.findViewById(R.id.alarm_time);
				holder.records_timezone = (TextView) view
						.findViewById(R.id.w120_alarm_timezone);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}

			W120RecordsInfo recordsInfo = recordsInfos.get(position);
			String time = recordsInfo.getTimeYear();
			String dayTime = recordsInfo.getTimeDay();
			String name = recordsInfo.getAlarmName();
			String Dst_Timezone = recordsInfo.getAlarmDstTimezone();
			int type = recordsInfo.getTyp();
			// The first row seen with a new date records its position as a header position.
			if (buffer.indexOf(time) == -1) {
				stringList.add(time);
				mShowTitle.add(String.valueOf(position));
			}

			// Type 11 rows get a different name color from all other types.
			if (type == 11) {
				holder.records_name.setTextColor(Color.parseColor("#E66045"));
			} else {
				holder.records_name.setTextColor(Color.parseColor("#806560"));
			}
			// 赋值
			holder.indexes_tv.setText(time);
			holder.records_name.setText(name);
			holder.records_time.setText(dayTime);
			holder.records_timezone.setText(Dst_Timezone);
			// The first draw of a date shows its header and adds it to buffer; later draws show it
			// only at the recorded position, so scrolling back keeps the header there.
			if (stringList.contains(time) && buffer.indexOf(time) == -1) {

				buffer.append(time);
				holder.indexes_rl.setVisibility(View.VISIBLE);

			} else if (stringList.contains(time)
					&& buffer.indexOf(time) != -1
					&& mShowTitle.contains(String.valueOf(position))) {
				holder.indexes_rl.setVisibility(View.VISIBLE);
			} else {

				holder.indexes_rl.setVisibility(View.GONE);
			}
			return view;
		}

	}

	/**
	 * Caches one row's views so a recycled row can be refilled without further lookups.
	 */
	public class Holder {
		private TextView records_name;
		private TextView records_time;
		public TextView records_timezone;
		private RelativeLayout indexes_rl;
		private TextView indexes_tv;
		private LinearLayout records_rl;
	}

}
