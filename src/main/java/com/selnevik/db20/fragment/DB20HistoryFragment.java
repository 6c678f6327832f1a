/*
 * Shows the cloud alarm history of the current device (gid) as a pull-to-refresh list, fetched in
 * pages of 10 from a cloud event-list endpoint, with an edit mode for sharing or deleting several
 * rows and a calendar popup that narrows the list to a date range. history_data is the single list
 * behind both the normal list and the multi-select list, which share one HistoryAdapter. Paging is
 * driven by cur_page_index and cursorId: sendGetHistroy posts the request and dealResponse either
 * replaces the list (page 0) or appends to it, then refreshEnd updates the views. Tapping a row
 * opens a playback fragment, which reports deletions back through onSuccess so the list reloads
 * from the first page.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.database.AlarmManager;
import com.base.event.EventMessage;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.db20.adapter.HistoryAdapter;
import com.selnevik.db20.adapter.HistoryAdapter.ViewHolder;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean.RowsBean;
import com.selnevik.db20.inter.OnHistoryDeleteListener;
import com.selnevik.db20.view.DB20Calender;
import com.selnevik.db20.view.ICalenderCallback;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120plus.R;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20HistoryFragment extends DB20BaseFragment implements
		ICalenderCallback,OnHistoryDeleteListener {

	private static final Log LOG = Log.getLog();
	private static final String CLOUD_HISTORY = "cloud_history";
	private static final int DEL = 0;
	private View view;
	private AlarmManager mDreamcatcherManager;
	/**
	 * cur_page_index is 0 for a fresh load, which makes dealResponse clear history_data; any other
	 * value makes it append.
	 */
	private int index, cur_page_index, yearMonthIndex = 0;
	private FragmentManager ftm;
	/** 选择时间界面 **/
	private DB20Calender menuWindow;
	private ListView mListView;
	private TextView no_record, title_tv, nametitle, time_tv;
	private ImageView time_iv;
	private RelativeLayout warnin_rl, title_rl, time_rl;
	private ProgressBar progressBar;
	private HistoryAdapter historyAdapter;
	/**
	 * cursorId is sent as the paging cursor: 0 asks for the newest rows, and a row id asks for the
	 * rows after it in id-descending order.
	 */
	private long startdate, enddate, cursorId;
	private String email, pwd,dateFormatIndex;
	private PullToRefreshListView refreshListView;
	private Handler mHandler = new Handler();
	private boolean startThread;
	byte event = 0, status = 0;
	private boolean isPulltoRefresh = false;
	private int cur_position = 0;
	private boolean is_warning = false;
	/**
	 * Initial selection handed to the calendar popup each time it opens; -1 means nothing is
	 * selected.
	 */
	private int mBeginDay = -1, mBeginYear = -1, mEndDay = -1, mBeginMonth = -1;
	private int mEndMonth = -1, mEndYear = -1;
	/**
	 * Bounds of the date filter in epoch seconds, sent only while isCheckTime is true.
	 */
	private long startTime = 0,endTime = 0;
	private int AlarmCount, cur_AlarmCount;
	private ArrayList<Integer> alarmList;
	/**
	 * Passing SET_DELETE to delSelnevikCloudAlarm is what makes a successful request also remove
	 * the rows locally.
	 */
	private String SET_HAVEREAD = "set_rd";
	private String SET_DELETE = "set_rm";

	// 多选相关
	private boolean isSelect = false;
	/**
	 * Number of rows currently flagged in edit mode; checkSelectPicure compares it with the
	 * adapter count to choose the Select or Deselect label.
	 */
	private int checkNum = 0;

	private ImageButton share_ib, del_ib, warn_close;
	private Dialog build;
	private TextView actionTv;
	private ImageButton actionEdit, actionBack, actionTime;

	/**
	 * True while the multi-select list and the share/delete bar are shown.
	 */
	private boolean isEdit = false;

	private Toast toast;
	// 多选的listview
	private ListView edit_lv;
	// 多选的布局
	private RelativeLayout shareanddel;
	/**
	 * When true, sendGetHistroy adds a timeStamp range to the request; set by the calendar
	 * callback and cleared by the reset icon and onResume.
	 */
	private Boolean isCheckTime =false;

	/**
	 * Removes the deleted rows from history_data and leaves edit mode; delSelnevikCloudAlarm
	 * queues the DEL message 200 ms after a delete succeeds, so the list changes without a new
	 * fetch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DEL) {
				history_data.removeAll(del_list);
				hideActionTitle();
				historyAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: initActionTitle binds the action bar views that hideActionTitle and
		// the click handlers use, and initView must run before initTime and sendGetHistroy because
		// the response handlers touch the list views. showActionTitle returns at once here because
		// history_data is still empty.
		view = inflater.inflate(R.layout.db20_frag_history, null);
		ftm = getActivity().getSupportFragmentManager();
		email = mApp.getCache().getUsername();
		pwd = mApp.getCache().getPassword();
		showActionTitle();
		showMainBottom();
		initActionTitle();
		initView();
		hideBottomHistory();
		initTime();
		sendGetHistroy();
		return view;
	}

	private void initTime() {
		startTime = 0;
		// Upper bound of the default range is now, in seconds; startTime 0 leaves the lower end
		// open.
		endTime = Calendar.getInstance().getTimeInMillis() / 1000;
		cursorId = 0;
	}

	/**
	 * 
	 * @param beginDay
	 * @param beginMonth
	 * @param beginYear
	 * @return 根据设置格式的不同，返回指定的时间
	 */
	private String getTitleTime(int beginYear, int beginMonth, int beginDay) {
		// Builds the date label in the order chosen by dateFormatIndex: 0 gives Y/MM/DD, 1 gives
		// MM/DD/Y and 2 gives DD/MM/Y. For example, month 3 and day 7 with index 1 give "03/07/Y".
		// An empty index or -1 keeps the year-first form; any other value must be 0 to 2.
		String month = num2String(beginMonth);
		String day = num2String(beginDay);
		String result = beginYear + "/" + month + "/" + day;
		List<String> list = new ArrayList<String>();
		list.add(beginYear + "/" + month + "/" + day);
		list.add(month + "/" + day + "/" + beginYear);
		list.add(day + "/" + month + "/" + beginYear);
		if (dateFormatIndex != null && !dateFormatIndex.isEmpty()) {
			int formate = Integer.valueOf(dateFormatIndex);
			if (formate != -1) {
				result = list.get(formate);
			}
		}

		return result;
	}

	/**
	 * Pads single-digit values to two characters, so 7 becomes "07" and 12 stays "12".
	 */
	private String num2String(int value) {
		String month = value + "";
		if (value < 10) {
			month = "0" + value;
		}
		return month;
	}

	/** 初始化title **/
	private void initActionTitle() {
		// The date format is cached per device under gid plus "date_format", and is read again
		// each time the title is set up.
		dateFormatIndex = mApp.getMemoryCache().get(gid + "date_format");
		setActionTitle();
		RelativeLayout background = (RelativeLayout) getActivity()
				.findViewById(R.id.db20_action_title_background);
		actionBack = (ImageButton) getActivity().findViewById(
				R.id.db20_action_menuAndback);
		actionTime = (ImageButton) getActivity().findViewById(
				R.id.db20_action_right_left_image);
		nametitle = (TextView) getActivity().findViewById(
				R.id.db20_action_center_title_name);
		nametitle.setText(R.string.db20_history);
		nametitle.setVisibility(View.VISIBLE);
		actionTime.setImageResource(R.drawable.de20_history_calender);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);

		// Opens the calendar popup pre-filled with the last selection; the chosen range comes back
		// through onBirthCallBack.
		actionTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 单机弹出时间选择对话框
				menuWindow = new DB20Calender(getActivity(),
						DB20HistoryFragment.this, mBeginDay, mBeginMonth,
						mBeginYear, mEndDay, mEndMonth, mEndYear);
				menuWindow.showAtLocation(
						(View) getActivity().findViewById(R.id.db20mainRelayout),
						Gravity.CENTER | Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置

			}
		});

		actionBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In edit mode the back button acts as a close button and only leaves edit mode;
				// otherwise it finishes the screen.
				if (isEdit) {
					hideActionTitle();
				} else {
					DB20Finish();
				}
			}
		});

		actionEdit = (ImageButton) getActivity().findViewById(
				R.id.db20_action_right_right_image);
		actionEdit.setImageResource(R.drawable.de20_history_edit);

		actionTv = (TextView) getActivity().findViewById(
				R.id.db20_action_right_right_text);
		actionEdit.setVisibility(View.VISIBLE);
		actionTv.setVisibility(View.GONE);

		actionEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls the multi-select list to the row last shown at the top of the normal
				// list, so switching modes keeps the same place.
				edit_lv.setSelection(cur_position);
				showActionTitle();
			}
		});
		actionTv.setTextColor(getResources().getColor(
				R.color.db20_live_quality));
		actionTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionRightText();
			}
		});

}

	/**
	 * RightText文字单击事件
	 */
	public void ActionRightText() {
		// Toggles select-all. Deselect clears every flag and zeroes checkNum. Select only counts
		// rows that were not yet flagged, so with 3 of 5 rows checked checkNum goes from 3 to 5
		// and again equals the list size.
		if (history_data == null || history_data.size() == 0) {
			return;
		}
		isSelect = !isSelect;
		if (!isSelect) {
			actionTv.setText(R.string.pt180_archive_album_select);
			for (int i = 0; i < history_data.size(); i++) {
				if (history_data.get(i).getFlag()) {
					history_data.get(i).setFlag(false);
				}
			}
			checkNum = 0;
		} else {
			actionTv.setText(R.string.pt180_archive_album_deselect);
			for (int i = 0; i < history_data.size(); i++) {
				if (!history_data.get(i).getFlag()) {
					history_data.get(i).setFlag(true);
					checkNum++;
				}
			}
		}
		if (historyAdapter != null) {
			historyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 隐藏actionbar中间按钮
	 */
	@Override
	public void hideActionTitle() {
		// Leaves edit mode and forgets the pending selection; it is also called from onStop and
		// after a delete, and repeating it is harmless.
		if (isEdit) {
			if (historyAdapter != null) {
				historyAdapter.hideCheckbox();// 图标不显示
			}
			isEdit = false;
		}
		del_list.clear();
		showMainBottom();
		hideEditListview();
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		actionTime.setVisibility(View.VISIBLE);
		actionEdit.setVisibility(View.VISIBLE);
		actionTv.setVisibility(View.GONE);
		shareanddel.setVisibility(View.GONE);
	}

	/*
	 * 显示编辑listview
	 */
	private void showEditListView() {
		// Both lists use the same adapter, so showing its checkboxes affects only how rows are
		// drawn, not the data.
		edit_lv.setVisibility(View.VISIBLE);
		refreshListView.setVisibility(View.GONE);
		if (historyAdapter != null) {
			historyAdapter.showCheckbox();// 图标显示
		}
	}

	/*
	 * 隐藏编辑listview
	 */
	private void hideEditListview() {
		edit_lv.setVisibility(View.GONE);
		refreshListView.setVisibility(View.VISIBLE);
		if (historyAdapter != null) {
			historyAdapter.hideCheckbox();// 图标不显示
		}
	}

	/**
	 * 显示actionbar中间按钮
	 */
	@Override
	public void showActionTitle() {
		// Does nothing on an empty list. Otherwise it flips isEdit, clears every row flag and
		// resets checkNum and isSelect, so each edit session starts with nothing selected. The
		// share/delete bar appears only when isEdit has just become true.
		if (history_data == null || history_data.size() == 0) {
			return;
		} else {
			isEdit = !isEdit;
			checkNum = 0;
			isSelect = false;
			// 编辑前判断checkBox状态
			for (int i = 0; i < history_data.size(); i++) {
				if (history_data.get(i).getFlag()) {
					history_data.get(i).setFlag(false);
				}
			}
			if (historyAdapter != null) {
				historyAdapter.notifyDataSetChanged();
			}
			showEditListView();
			actionBack.setImageResource(R.drawable.de20_history_close);
			actionTime.setVisibility(View.GONE);
			actionEdit.setVisibility(View.GONE);
			actionTv.setVisibility(View.VISIBLE);
			actionTv.setText(R.string.pt180_archive_album_select);
			if (isEdit) {
				shareanddel.setVisibility(View.VISIBLE);
				hideMainBottom();
			}
		}

	}

	/**
	 * 初始化view控件
	 */
	private void initView() {
		time_rl = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_history_search_time_rl);
		time_tv = (TextView) view.findViewById(com.module.cloud.R.id.db20_history_search_time_tv);
		time_iv = (ImageView) view.findViewById(com.module.cloud.R.id.db20_history_search_time_iv);
		// The clear icon on the range bar drops the date filter: it leaves edit mode, resets
		// paging and the time bounds, shows the spinner, and reloads the first page without a
		// range.
		time_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isEdit) {
					if (historyAdapter != null) {
						historyAdapter.hideCheckbox();// 图标不显示
					}
					isEdit = false;
				}
				del_list.clear();
				showMainBottom();
				hideEditListview();
				actionBack.setImageResource(R.drawable.pt180_ic_left_back);
				actionTime.setVisibility(View.VISIBLE);
				actionEdit.setVisibility(View.VISIBLE);
				actionTv.setVisibility(View.GONE);
				shareanddel.setVisibility(View.GONE);
				time_rl.setVisibility(View.GONE);
				isCheckTime = false;
				cur_page_index = 0;
				initTime();
				refreshView();
				sendGetHistroy();
			}
		});
		// 显示多选时的界面
		edit_lv = (ListView) view.findViewById(com.module.cloud.R.id.db20_history_lv);
		shareanddel = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_shareanddel);
		share_ib = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_share_btn);
		del_ib = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_del_btn1);
		share_ib.setOnClickListener(this);
		del_ib.setOnClickListener(this);
		// 显示正常模式的相关布局
		no_record = (TextView) view.findViewById(com.module.cloud.R.id.db20_history_no_record);
		title_rl = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_title_rl);
		title_tv = (TextView) view.findViewById(com.module.cloud.R.id.db20_title_tv);
		title_rl.setVisibility(View.INVISIBLE);
		progressBar = (ProgressBar) view.findViewById(com.module.cloud.R.id.db20_progressBar);
		refreshListView = (PullToRefreshListView) view
				.findViewById(com.module.cloud.R.id.db20_PullToRefresh_lv);
		refreshListView.setVisibility(View.GONE);
		warnin_rl = (RelativeLayout) view
				.findViewById(com.module.cloud.R.id.db20_warning_prompt_rl);
		warn_close = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_cloes_btn);
		warn_close.setColorFilter(getResources().getColor(com.module.base.R.color.black));
		warn_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				is_warning = false;
				warnin_rl.setVisibility(View.GONE);
			}
		});
		// The pull-to-refresh list adds a header row at position 0, so list positions are one more
		// than history_data indexes.
		mListView = refreshListView.getRefreshableView();

		mListView.setClickable(false);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Skips the header and any position past the data, then reads the row at position
				// minus one.
				if (position == 0 || position > history_data.size())
					return;
				RowsBean rowsBean = history_data.get(position - 1);
				String url = rowsBean.getVideoUrl();
				String itemEvent = rowsBean.getItemEvent();
				String timestamp = rowsBean.getTimeStamp();
				String alarmDay = rowsBean.getAlarmDay();
				String alarmTime = rowsBean.getAlarmTime();
				String time =  alarmDay + " " + alarmTime;
				int itemAlarmId = rowsBean.getId();

				// Rows with these event codes do not open the player.
				if ("16".equals(itemEvent)
						|| "20".equals(itemEvent)
						|| "21".equals(itemEvent)) {
					return;
				}

				// A row needs both a video URL and an image URL to be played; otherwise a single
				// reused Toast is shown, so repeated taps do not stack messages.
				if (rowsBean == null || url == null
						|| rowsBean.getImgUrl() == null) {
					if (toast == null) {
						toast = Toast.makeText(getActivity(),
								R.string.db20_no_alarm_video, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
					}
					toast.show();
					return;
				}

				FragmentTransaction transaction = ftm.beginTransaction();
				// The player fragment is looked up by tag so an existing instance is reused. Its
				// data is set again only while it is not added, and then this fragment is hidden
				// and the player is added to the back stack, so Back returns here and triggers
				// onHiddenChanged.
				DB20CloudHistoryPlayFragment cloudHistoryFragment = (DB20CloudHistoryPlayFragment) ftm
						.findFragmentByTag(CLOUD_HISTORY);
				if (cloudHistoryFragment == null) {
					cloudHistoryFragment = new DB20CloudHistoryPlayFragment();
					cloudHistoryFragment.setTitle(time);
					cloudHistoryFragment.setUrl(url);
					cloudHistoryFragment.setTimeStamp(timestamp);
					cloudHistoryFragment.setItemEvent(itemEvent);
					cloudHistoryFragment.setItemAlarmId(itemAlarmId);
					cloudHistoryFragment.setHistoryData(history_data, position - 1);
				}
				cloudHistoryFragment.setAlarmVideoPlayData(rowsBean.getCloudDay());
				if (!cloudHistoryFragment.isAdded()) {
					cloudHistoryFragment.setTitle(time);
					cloudHistoryFragment.setUrl(url);
					cloudHistoryFragment.setTimeStamp(timestamp);
					cloudHistoryFragment.setItemEvent(itemEvent);
					cloudHistoryFragment.setItemAlarmId(itemAlarmId);
					cloudHistoryFragment.setHistoryData(history_data, position - 1);
					cloudHistoryFragment.setOnHistoryDeleteListener(DB20HistoryFragment.this);
					transaction.hide(DB20HistoryFragment.this);
					transaction.add(R.id.db20_frame, cloudHistoryFragment,
							CLOUD_HISTORY);
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					transaction.addToBackStack(null);
					transaction.commit();
				}
			}
		});

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// isPulltoRefresh blocks a second request while one is running; every
						// response path and refreshEnd clear it.
						if (isPulltoRefresh)
							return;
						isPulltoRefresh = true;
						mListView.setClickable(false);
						if (refreshListView.getRefreshType() == PullToRefreshBase.REFRESH_PULL_DOWN) {
							// Pull-down resets to page 0 and cursor 0, so dealResponse will
							// replace the list rather than append to it. The adapter is bound to
							// the current data now, before the response arrives.
							cur_page_index = 0;
							cursorId = 0;
							sendGetHistroy();
							warnin_rl.setVisibility(View.GONE);
							if (historyAdapter == null) {
								historyAdapter = new HistoryAdapter(
										getActivity(), history_data);
								mListView.setAdapter(historyAdapter);
								edit_lv.setAdapter(historyAdapter);
							} else {
								historyAdapter.update(history_data);
								historyAdapter.notifyDataSetChanged();
							}
							if (!TextUtils.isEmpty(dateFormatIndex)) {
								 // 回显
								historyAdapter.setIndex((Integer.valueOf(dateFormatIndex)));
							}
						} else if (refreshListView.getRefreshType() == PullToRefreshBase.REFRESH_PULL_UP) {
							int count = history_data.size();
							// An empty list, or a last row with no timestamp, ends the gesture
							// without a request.
							if (count <= 0 || TextUtils.isEmpty(history_data.get(count - 1).getTimeStamp())) {
								refreshListView.onRefreshComplete();
								isPulltoRefresh = false;
								mListView.setClickable(true);
								return;
							}

							// The next page starts after the id of the last loaded row. Loading
							// stops at 200 rows, for example at 200 rows the gesture just
							// completes, while cur_page_index still moves past 0 so any later
							// response appends.
							cursorId = history_data.get(
									history_data.size() - 1).getId();
							if (history_data.size() < 200) {
								sendGetHistroy();
							} else {
								refreshListView.onRefreshComplete();
								isPulltoRefresh = false;
							}
							cur_page_index++;
						}
					}
				});

		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (history_data == null || history_data.size() <= 0)
					return;
				// Item 0 is the header, so the sticky day title is hidden there; otherwise it
				// shows the day of the first visible row, and that index is saved for entering
				// edit mode.
				if (firstVisibleItem == 0) {
					title_rl.setVisibility(View.INVISIBLE);
				} else {
					title_rl.setVisibility(View.VISIBLE);
					title_tv.setText(history_data.get(firstVisibleItem - 1).getAlarmDay());
					cur_position = firstVisibleItem - 1;
				}
			}
		});

		edit_lv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (history_data == null || history_data.size() <= 0)
					return;
				title_rl.setVisibility(View.VISIBLE);
				// The multi-select list has no header, so firstVisibleItem maps directly to
				// history_data.
				String alarmDay = history_data.get(firstVisibleItem)
						.getAlarmDay();
				title_tv.setText(alarmDay);
			}
		});

		edit_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's checkbox is toggled through its ViewHolder, and the row flag
				// and checkNum follow it. An unchecked box is made fully transparent, so only
				// selected rows show a mark.
				ViewHolder viewHolder = (ViewHolder) view.getTag(); // 取得ViewHolder对象，这样就省去了通过层层的findViewById去实例化我们需要的cb实例的步骤
				viewHolder.videosCheckbox.toggle(); // 改变CheckBox的状态
				if (viewHolder.videosCheckbox.isChecked()) {
					history_data.get(position).setFlag(true);
					checkNum++;
					viewHolder.videosCheckbox.setAlpha(1.0f);
				} else {
					history_data.get(position).setFlag(false);
					checkNum--;
					viewHolder.videosCheckbox.setAlpha(0.0f);
				}
				checkSelectPicure();
				historyAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 判断图片是否全部选中
	 */
	public void checkSelectPicure() {
		// When every row is checked the label switches to Deselect, so the next tap on it clears
		// all rows.
		if (historyAdapter != null) {
			if (checkNum == historyAdapter.getCount()) {
				isSelect = true;
				actionTv.setText(R.string.pt180_archive_album_deselect);
			} else {
				isSelect = false;
				actionTv.setText(R.string.pt180_archive_album_select);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.module.cloud.R.id.db20_share_btn) {
			// Share and delete both rebuild del_list from the row flags first and do nothing if no
			// row is flagged.
			getChoosedList();
			int size = del_list.size();
			if (size == 0) {
				return;
			}
			shareMultipleHistory(del_list, SHARE_TYPE_VODE);
		} else if (id == com.module.cloud.R.id.db20_del_btn1) {
			getChoosedList();
			if (del_list.size() == 0) {
				return;
			}

			delVideo();
		}
	}

	public void shareMultipleHistory(List<RowsBean> shareList, String type) {
		// Joins the video URLs of the chosen rows, one per line and skipping rows without one,
		// into a plain-text share intent shown through a system chooser.
		int size = shareList.size();
		StringBuffer urlBuffer = new StringBuffer();
		for (int i = 0; i < size; i++) {
			RowsBean bean = shareList.get(i);
			if (bean.getVideoUrl() != null) {
				urlBuffer.append(bean.getVideoUrl() + "\n");
			}
		}
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, urlBuffer.toString());
		startActivity(Intent.createChooser(share, ""));
	}

	/**
	 * 获取选择中的列表
	 */
	private void getChoosedList() {
		// del_list is rebuilt from scratch each time so it matches the flags exactly; the same
		// list is later used to remove the rows from history_data.
		del_list.clear();
		if (history_data == null || history_data.size() == 0) {
			return;
		}
		int size = history_data.size();
		for (int i = 0; i < size; i++) {
			RowsBean roswBean = history_data.get(i);
			boolean check = roswBean.getFlag();
			if (check)
				del_list.add(roswBean);
		}
	}

	/**
	 * Posts a JSON body with the cloud token, device id, event code and timestamp to the
	 * event-read endpoint, using the app's SSL socket factory.
	 */
	private void sendSetHaveRead(String gid, String itemEvent, String timestamp) {
		String url = SystemUtility.getSelnevikCloudEventReadURL();
		AsyncHttpClient client = new AsyncHttpClient();
		MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
		ByteArrayEntity entity = null;
		client.setURLEncodingEnabled(true);
		client.setSSLSocketFactory(sf);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", mApp.getMemoryCache().get(
					"Cloud_token"));
			jsonObject.put("device_id", gid);
			jsonObject.put("itemEvent", itemEvent);
			jsonObject.put("timeStamp", timestamp);
			entity = new ByteArrayEntity(jsonObject.toString().getBytes(
					"UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.post(MainApplication.mApp, url, entity, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						String info = new String(bytes);
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						String info = new String(bytes);
					}
				});

	}


	/**
	 * Rows shown by both lists, newest first within each fetched page; the playback fragment also
	 * receives this list.
	 */
	private List<RowsBean> history_data = new ArrayList<RowsBean>();
	/**
	 * Rows chosen in edit mode, used for sharing and deleting and removed from history_data after
	 * a successful delete.
	 */
	private List<RowsBean> del_list = new ArrayList<RowsBean>();

	/**
	 * 删除云警报.
	 */
	private void delSelnevikCloudAlarm(final String type,
			List<RowsBean> delList) {
		// 删除之前弹出dialog
		SelnevikDialog.showUploading.show(10000);
		// Sends the ids of the given rows as alarm_ids together with the cloud token. On success
		// the progress dialog closes and, for SET_DELETE, the DEL message removes the rows
		// locally; on failure a message built from the status code is shown if the fragment is
		// still attached.
		String url = SystemUtility.delSelnevikCloudAlarmListURL();
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject jsonObject = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			jsonObject.put("token", mApp.getMemoryCache().get(
					"Cloud_token"));
			for (int i = 0; i < delList.size(); i++) {
				RowsBean rowsBean = delList.get(i);
				int id = rowsBean.getId();
				array.put(id);
			}
			jsonObject.put("alarm_ids", array);
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(jsonObject.toString().getBytes(
						"UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type",
						"application/json"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MySSLSocketFactory mySSLSocketFactory = SystemUtility
					.getMySSLSocketFactory();
			client.setURLEncodingEnabled(true);
			client.setSSLSocketFactory(mySSLSocketFactory);
			client.post(MainApplication.mApp, url, entity, "application/json",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							SelnevikDialog.showUploading.close();
							String info = new String(responseBody);
							if (SET_DELETE.equals(type)) {
								handler.sendEmptyMessageDelayed(DEL, 200);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							SelnevikDialog.showUploading.close();
							if (getActivity() != null) {
								Toast.makeText(getActivity(), SystemUtility.getFailType(String.valueOf(statusCode)),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}



	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and keeps the first 10 digits of the
	 * millisecond value, which for a 13-digit value such as 1500000000000 gives seconds,
	 * "1500000000". Returns null if the text cannot be parsed.
	 */
	public static String getTime(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			String str = String.valueOf(l);
			re_time = str.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again, the shared action bar is set up again and the adapter
		// is refreshed from history_data.
		if (hidden == false) {
			initActionTitle();
			showMainBottom();
			if (historyAdapter != null) {
				historyAdapter.update(history_data);
				historyAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * 全部刷新结束
	 */
	private void refreshEnd() {
		// The response can arrive after the fragment is detached, so without an activity nothing
		// is touched.
		if (getActivity() == null) {// 防止Activity销毁了，dialog还不消失
			return;
		}
		isPulltoRefresh = false;
		mListView.setClickable(true);
		refreshListView.onRefreshComplete();
		int count = history_data.size();
		if (count == 0) {
			showNoRecord();
			return;// 没有历史记录，之后的都不执行
		}
		// 刷新开始时间戳
		String timestamp = history_data.get(0).getTimeStamp();
		mApp.getCache().setHistoryRecord(gid + "history", timestamp);

		if (historyAdapter == null) {
			historyAdapter = new HistoryAdapter(getActivity(), history_data);
			mListView.setAdapter(historyAdapter);
			edit_lv.setAdapter(historyAdapter);
		} else {
			historyAdapter.update(history_data);
		}
		if (!TextUtils.isEmpty(dateFormatIndex)) {
			historyAdapter.setIndex((Integer.valueOf(dateFormatIndex))); // 回显
		}
		title_rl.setVisibility(View.VISIBLE);
		title_tv.setText(history_data.get(0).getAlarmDay());
		// At 200 or more rows a warning banner is shown; this is the same count at which pull-up
		// loading stops.
		if (count >= 200) {
			warnin_rl.setVisibility(View.VISIBLE);
		} else {
			warnin_rl.setVisibility(View.GONE);
		}
		no_record.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		refreshListView.setVisibility(View.VISIBLE);
		historyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		isPulltoRefresh =false;
		isCheckTime =false;
	}

	/**
	 * 获取历史记录
	 */
	private void sendGetHistroy() {
		// Requests 10 rows sorted by id in descending order after cursorId, filtered to the device
		// in values.device_id and, while isCheckTime is true, to timeStamp between startTime and
		// endTime. Success goes to dealResponse; failure only ends the refresh state and hides the
		// spinner.
		String url = SystemUtility.getSelnevikCloudEventListURL();
		AsyncHttpClient client = new AsyncHttpClient();
		MySSLSocketFactory mySSLSocketFactory = SystemUtility
				.getMySSLSocketFactory();
		client.setURLEncodingEnabled(true);
		client.setSSLSocketFactory(mySSLSocketFactory);
		JSONObject jsonObject = new JSONObject();
		JSONObject valuesObject = new JSONObject();
		JSONObject sort = new JSONObject();
		try {
			jsonObject.put("token",
					mApp.getMemoryCache().get("Cloud_token"));
			jsonObject.put("cursor", cursorId);
			jsonObject.put("size", 10);
			jsonObject.put("sortName", "id");
			jsonObject.put("sortOrder", "desc");
			if (isCheckTime) {
				JSONObject timeStamp = new JSONObject();
				timeStamp.put("key", "timeStamp");
				timeStamp.put("begin", startTime);
				timeStamp.put("end", endTime);
				jsonObject.put("range", timeStamp);
			}

			valuesObject.put("device_id", gid);
			jsonObject.put("values", valuesObject);
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(jsonObject.toString().getBytes(
						"UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type",
						"application/json"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			client.post(MainApplication.mApp, url, entity, "application/json",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String info = new String(responseBody);
							dealResponse(info);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							isPulltoRefresh = false;
							mListView.setClickable(true);
							progressBar.setVisibility(View.GONE);
							refreshListView.onRefreshComplete();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void dealResponse(String info) {
		// On status 200, page 0 replaces history_data and later pages are appended. Each page is
		// sorted by itself before it is added, so order across pages follows the server's id
		// order. Any other status shows the empty view but keeps the current rows.
		DB20HistoryCloudInterfaceBean bean = new Gson().fromJson(info, DB20HistoryCloudInterfaceBean.class);
		int status = bean.getStatus();
		if (status == 200) {
			if (cur_page_index == 0) {
				history_data.clear();
			}
			List<RowsBean> cloudHistory = bean.getRows();
			sortHistoryRows(cloudHistory);
			history_data.addAll(cloudHistory);
			refreshEnd();
		} else {
			showNoRecord();
		}
	}

	/**
	 * 显示没有录像
	 */
	private void showNoRecord() {
		// Shows the empty-state text and hides the list, the spinner, the warning banner and the
		// day title.
		progressBar.setVisibility(View.GONE);
		warnin_rl.setVisibility(View.GONE);
		refreshListView.onRefreshComplete();
		refreshListView.setVisibility(View.GONE);
		title_rl.setVisibility(View.INVISIBLE);
		no_record.setVisibility(View.VISIBLE);
	}

	/**
	 * 对获取到的sensor列表按时间排序
	 * 
	 * @param rows
	 */
	public synchronized void sortHistoryRows(List<RowsBean> rows) {
		// Sorts by timestamp parsed as a number, largest first, so "200" comes before "100". A row
		// without a timestamp is placed after any row that has one. The timestamps must be numeric
		// for Long.valueOf to parse them.
		if (rows == null || rows.size() <= 0)
			return;
		Collections.sort(rows, new Comparator<RowsBean>() {
			@Override
			public int compare(RowsBean lhs, RowsBean rhs) {
				String mLhs = lhs.getTimeStamp();
				String mRhs = rhs.getTimeStamp();
				if (null != mLhs && null != mRhs) {
					return Long.valueOf(mRhs).compareTo(Long.valueOf(mLhs));
				} else {
					return mLhs == null ? (mRhs == null ? 0 : 1) : -1;
				}
			}
		});
	}

	@Override
	public void onBirthCallBack(int beginDay, int endDay, int beginMonth,
			int endMonth, int beginYear, int endYear) {
		// Calendar callback: an incomplete start date is ignored, and a missing end day means a
		// one-day range ending on the start day.
		if (beginDay == -1 || beginMonth == -1 || beginYear == -1)
			return;
		Calendar mCalendar = Calendar.getInstance();
		if (endDay == -1) {
			endDay = beginDay;
		}
		mCalendar.setTimeZone(TimeZone.getDefault());
		mCalendar.clear();
		// Month is zero-based in Calendar, hence minus one; clear() zeroes the time, so startTime
		// is local midnight at the start of the begin day.
		mCalendar.set(beginYear, beginMonth - 1, beginDay);
		startTime = mCalendar.getTimeInMillis() / 1000;

		mCalendar.clear();
		// Midnight of the day after the end day minus one second gives the last second of the end
		// day; the lenient Calendar carries day 31 plus one into the next month. If the end day is
		// today, the current time is used instead.
		mCalendar.set(endYear, endMonth - 1, endDay + 1);
		String endTimeString = (endYear) + "-" + (endMonth) + "-" + endDay;
		try {
			if (DateUtils.IsToday(endTimeString)) {
				endTime =(System.currentTimeMillis() / 1000);
			} else {
				endTime = (mCalendar.getTimeInMillis() / 1000) - 1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String startTimeText = getTitleTime(beginYear, beginMonth, beginDay);
		String endTimeText = getTitleTime(endYear, endMonth, endDay);
		time_rl.setVisibility(View.VISIBLE);
		// A one-day range shows one date, otherwise "start-end".
		if (TextUtils.equals(startTimeText, endTimeText)) {
			time_tv.setText(startTimeText);
		} else {
			time_tv.setText(startTimeText + "-" + endTimeText);
		}
		// Resets paging and turns on the range filter before fetching. refreshView then shows the
		// spinner and drops the adapter, so refreshEnd builds a new one for the filtered rows.
		cur_page_index = 0;
		cursorId = 0;
		isCheckTime = true;
		sendGetHistroy();
		refreshView();
	}

	/** 布局初始化 **/
	private void refreshView() {
		warnin_rl.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		refreshListView.setVisibility(View.GONE);
		title_rl.setVisibility(View.INVISIBLE);
		// Dropping the adapter makes refreshEnd create and bind a new one to both lists.
		historyAdapter = null;
		no_record.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @param number
	 * @return 格式年月日
	 */
	private String numberFormate(int number) {
		// Same two-digit padding as num2String: 5 gives "05".
		String mNumber = number + "";
		if (number < 10) {
			mNumber = "0" + number;
		}
		return mNumber;
	}

	@SuppressLint("ResourceAsColor")
	private void delVideo() {
		// Shows a full-screen confirmation dialog whose title depends on whether one row or
		// several are chosen; confirming sends the delete request for del_list.
		if (del_list == null || del_list.size() == 0) {
			return;
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_dialog_custom);
		RelativeLayout dialogBackground = (RelativeLayout) build
				.findViewById(com.module.view.R.id.dialog_background);
		TextView remind_text = (TextView) build.findViewById(R.id.remind_text);
		TextView content_text = (TextView) build
				.findViewById(R.id.content_text);
		content_text.setText(R.string.db20_delete_describe);
		if (del_list.size() == 1) {
			remind_text.setText(R.string.db20_history_delete_this);
		} else {
			remind_text.setText(R.string.db20_video_delete_title_history);
		}
		Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel);
		Button sure = (Button) build.findViewById(R.id.custom_dialog_ok);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 此处发送删除请求
				delSelnevikCloudAlarm(SET_DELETE, del_list);
				build.dismiss();
			}
		});
	}

	@Override
	public void onEvent(EventMessage event) {
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen always ends edit mode, so a return starts in the normal list.
		hideActionTitle();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBack() {
		((DB20MainActivity) this.getActivity())
		.startFragment(DB20MainActivity.ID_DB20_LIVEVIDEO);
		return true;
	}

	@Override
	public void onSuccess() {
		// Called by the playback fragment after it deletes a row; reloads from the first page so
		// history_data matches the cloud.
		cur_page_index = 0;
		cursorId = 0;
		sendGetHistroy();
	}
}
