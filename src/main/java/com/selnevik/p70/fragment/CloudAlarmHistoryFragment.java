/*
 * Shows the cloud alarm event history for the cached device as a pull-to-refresh list, and lets
 * the user filter it by date range, page through it, play an event, or share and delete selected
 * events. sendGetHistroy posts a cursor-based JSON query, dealResponse sorts and merges each page
 * into history_data, and refreshEnd binds that list to one P70HistoryAdapter shared by the normal
 * list and the checkbox edit list. Paging state (cur_page_index, cur_time), the date range
 * (startTime, endTime, isCheckTime) and the edit selection (flags on rows, checkNum, del_list) are
 * fields read by the network callbacks. The title bar views belong to the host activity, so
 * initActionTitle must run again each time this fragment becomes visible.
 */
package com.selnevik.p70.fragment;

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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.db20.inter.OnHistoryDeleteListener;
import com.selnevik.db20.view.DB20Calender;
import com.selnevik.db20.view.ICalenderCallback;
import com.selnevik.p70.adapter.P70HistoryAdapter;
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
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云报警-Event 列表
 */
public class CloudAlarmHistoryFragment extends IP116sBaseFragment implements ICalenderCallback, OnHistoryDeleteListener {

	private final static Log LOG = Log.getLog();

	/**
	 * Message code posted to handler after a successful server delete.
	 */
	private final static int DEL = 0;
	private Handler mHandler = new Handler();
	private AlarmManager mDreamcatcherManager;
	private ArrayList<Integer> alarmList;
	private int index;
	private View view;
	private String gid;
	private FragmentManager ftm;
    private Toast toast;
    private String email;
    private String pwd;
	private P70HistoryAdapter historyAdapter;
	private ImageButton warn_close;
	private DB20Calender menuWindow;
	
	private ImageButton actionBack,actionEdit,actionTime;
	private TextView nametitle,actionTv;
	private int AlarmCount;

	private int yearMonthIndex = 0;
	byte event = 0,status = 0;
	private boolean isPulltoRefresh = false;
	/**
	 * Index into history_data of the first row visible in the normal list, so the edit list can
	 * open at the same place.
	 */
	private int cur_position = 0;
	private int cur_AlarmCount;
	
	private boolean is_warning = false;
	/**
	 * Rows shown by both list views; the adapter is given this same list, and each row's flag
	 * marks it as checked in edit mode.
	 */
	private List<DB20HistoryCloudInterfaceBean.RowsBean> history_data = new ArrayList<>();
	/**
	 * Rows chosen for sharing or deletion, rebuilt by getChoosedList; handler removes exactly
	 * these rows from history_data after a delete.
	 */
	private List<DB20HistoryCloudInterfaceBean.RowsBean> del_list = new ArrayList<>();
	
	/**
	 * Fragment tag used to find and reuse the playback fragment in the activity's fragment
	 * manager.
	 */
	private static final String CLOUD_HISTORY = "cloud_history";
	private RelativeLayout warnin_rl,title_rl,shareanddel;
	private PullToRefreshListView refreshListView;
	private ListView mListView,edit_lv;
	private TextView no_record,title_tv;
	private ProgressBar progressBar;
    /**
     * Date filter bounds in epoch seconds; they are sent only while isCheckTime is true.
     */
    private long startTime = 0; 
    private long endTime = 0;
    
    /**
     * Zero means the next response replaces history_data; any other value makes it append.
     */
    private int cur_page_index;
    /**
     * Paging cursor sent to the server: 0 for the first page, otherwise the id of the last loaded
     * row.
     */
    private long cur_time;
	private String SET_HAVEREAD = "set_rd";
	/**
	 * Action name that makes a successful delete request also update the local list.
	 */
	private String SET_DELETE = "set_rm";
    
    /**
     * True while the right title text reads as deselect-all, i.e. every row is checked.
     */
    private boolean isSelect = false;
	/**
	 * Count of checked rows, compared with the adapter count to set the select-all label.
	 */
	private int checkNum = 0;
	
    private RelativeLayout time_rl;
    private TextView time_tv;
	private ImageView time_iv;
    private ImageButton del_ib,share_ib;
    /**
     * When true, requests carry the timeStamp range; set by a calendar pick and cleared by the
     * close icon or onResume.
     */
    private Boolean isCheckTime= false;
	
    private boolean startThread;
	/**
	 * Date format index as a string from the memory cache, keyed by device id; it chooses the
	 * order in getTitleTime and the adapter.
	 */
	private String date;
    private long startdate;
    private long enddate;
    private Dialog build;
    /**
     * True while the checkbox edit list is shown; the back button then leaves edit mode instead of
     * leaving the fragment.
     */
    private boolean isEdit = false;
    /**
     * Handler built without a looper, so messages run on the thread that constructs the fragment.
     */
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == DEL){
				// Removal must come before hideActionTitle, because hideActionTitle clears
				// del_list.
				history_data.removeAll(del_list);
				hideActionTitle();
				historyAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Device id that scopes the event query, the cached date format and the stored newest
		// timestamp.
		gid = mApp.getCache().getIP116DeviceId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.pt180_frag_history, null);
		ftm = getActivity().getSupportFragmentManager();
		email = mApp.getCache().getUsername();
		pwd = mApp.getCache().getPassword();
		initActionTitle();
		initView();
		initTime();
		// Views and the time window are set up first because the response callbacks write to those
		// views and fields.
		sendGetHistroy();
		return view;
	}
	
	/** 初始化时间 */
	private void initTime() {
		// Unfiltered window: from zero to the current time in seconds, with the cursor reset to
		// the first page.
		startTime = 0;
		endTime = Calendar.getInstance().getTimeInMillis()/1000;
		cur_time = 0;
	}
	/** 过滤好的时间 */
	private String getTitleTime(int beginYear, int beginMonth, int beginDay) {
		// Pads month and day, e.g. month 3 and day 7 become "03" and "07".
		String month = num2String(beginMonth);
		String day = num2String(beginDay);
		String time = beginYear + "/" + month + "/" + day;
		List<String> timeFormat = new ArrayList<String>();
		timeFormat.add(beginYear + "/" + month + "/" + day);
		timeFormat.add(month + "/" + day + "/" + beginYear);
		timeFormat.add(day + "/" + month + "/" + beginYear);
		// Index 0 gives year/month/day, 1 month/day/year, 2 day/month/year; e.g. index 1 yields
		// "03/07/" followed by the year, and -1 keeps the first form.
		if(date != null && !date.isEmpty()){
			int index = Integer.valueOf(date);
			if (index != -1) {
				time = timeFormat.get(index);
			}
		}
		return time;
	}
	/**
	 * Adds a leading zero below ten, so 7 becomes "07" and 12 stays "12".
	 */
	private String num2String(int num) {
		String s = "";
		s += num;
		if (num < 10) {
			s = "0" + num;
		}
		return s;
	}

	private void initActionTitle() {
		// Reread on each call so a format changed elsewhere is seen when this fragment is shown
		// again.
		date = mApp.getMemoryCache().get(gid + "date_format");
		setActionTitle();
		// Without an attached activity the title views cannot be found, so only the date is
		// refreshed.
		if(getActivity() == null){
			return;
		}
		actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionTime = (ImageButton) getActivity().findViewById(R.id.ip116s_right_left_image);
		nametitle = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		
		nametitle.setText(R.string.db20_history);
		nametitle.setVisibility(View.VISIBLE);
		
		actionTime.setImageResource(R.drawable.de20_history_calender);
		actionTime.setVisibility(View.VISIBLE);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		actionTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the calendar popup at the bottom of the screen, seeded with the stored
				// range fields, and receives the choice through onBirthCallBack.
				menuWindow = new DB20Calender(getActivity(), CloudAlarmHistoryFragment.this,mBeginDay,mBeginMonth,mBeginYear,mEndDay,mEndMonth,mEndYear);
				menuWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), 
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		actionBack.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// In edit mode back closes the selection instead of popping the fragment.
				if(isEdit){
					hideActionTitle();
				}else{
					onBack();
				}
			}
		});
		
		actionEdit = (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);
		actionEdit.setImageResource(R.drawable.de20_history_edit);
		actionTv = (TextView) getActivity().findViewById(R.id.ip116s_title_right_tv);
		
		actionEdit.setVisibility(View.VISIBLE);
		actionTv.setVisibility(View.GONE);
		
		actionEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolls the edit list to the row the normal list shows first, before the edit
				// list is made visible.
				edit_lv.setSelection(cur_position);
				showActionTitle();
			}
		});
		
		actionTv.setTextColor(getResources().getColor(R.color.db20_live_quality));
		actionTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionRightText();
			}
		});
	}
	
	/**
	 * Toggles select-all: deselect clears every flag and zeroes checkNum; select sets every flag
	 * and counts only the rows that were unchecked, so checkNum reaches the row count.
	 */
	public void ActionRightText() {
		if(history_data == null || history_data.size() == 0){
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
				// Counting only the newly set flags keeps checkNum correct when some rows were
				// already checked.
				if (history_data.get(i).getFlag() == false) {
					history_data.get(i).setFlag(true);
					checkNum++;
				}
			}
		}
		if(historyAdapter != null){
			historyAdapter.notifyDataSetChanged();
		}
	}
			
	@Override
	public void hideActionTitle() {
		if(isEdit){
			if(historyAdapter != null){
				historyAdapter.hideCheckbox();
				historyAdapter.notifyDataSetChanged();
			}
			isEdit = false;	
		}
		// Cleared even when not in edit mode, so a stale selection never reaches the next share or
		// delete.
		del_list.clear();
		hideEditListview();
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		actionTime.setVisibility(View.VISIBLE);
		actionEdit.setVisibility(View.VISIBLE);
		actionTv.setVisibility(View.GONE);
		shareanddel.setVisibility(View.GONE);
	}
	
	/**
	 * Swaps the pull-to-refresh list for the plain edit list, which uses the same adapter with
	 * checkboxes shown.
	 */
	private void showEditListView(){
		edit_lv.setVisibility(View.VISIBLE);
		refreshListView.setVisibility(View.GONE);
		if(historyAdapter != null){
			historyAdapter.showCheckbox();
		}
	}
	
	private void hideEditListview(){
		edit_lv.setVisibility(View.GONE);
		refreshListView.setVisibility(View.VISIBLE);		
		if(historyAdapter != null){
			historyAdapter.hideCheckbox();
		}
	}
	
	@Override
	public void showActionTitle() {
		// With no rows there is nothing to select, so edit mode is not entered.
		if(history_data == null || history_data.size() == 0){
			return;
		}
		// Flips the mode and clears every flag so the edit list starts with no rows checked.
		isEdit = !isEdit;
		checkNum = 0;
		isSelect = false;
		for (int i = 0; i < history_data.size(); i++) {
			if (history_data.get(i).getFlag() == true) {
				history_data.get(i).setFlag(false);
			}
		}
		if(historyAdapter != null){
			historyAdapter.notifyDataSetChanged();
		}
		showEditListView();
		actionBack.setImageResource(R.drawable.de20_history_close);
		actionTime.setVisibility(View.GONE);
		actionEdit.setVisibility(View.GONE);
		actionTv.setVisibility(View.VISIBLE);
		actionTv.setText(R.string.pt180_archive_album_select);
		// The share and delete bar is shown only when the toggle has just turned edit mode on.
		if(isEdit){
			shareanddel.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView() {
        time_rl = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_history_search_time_rl);
		time_tv = (TextView) view.findViewById(com.module.cloud.R.id.db20_history_search_time_tv);
		time_iv = (ImageView) view.findViewById(com.module.cloud.R.id.db20_history_search_time_iv);
        time_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the date filter and reloads the first unfiltered page, showing the
                // progress bar meanwhile.
                time_rl.setVisibility(View.GONE);
                isCheckTime = false;
                cur_page_index = 0;
                initTime();
                refreshView();
                sendGetHistroy();
            }
        });
		
		edit_lv = (ListView) view.findViewById(com.module.cloud.R.id.db20_history_lv);
		
		shareanddel = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_shareanddel);
		share_ib = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_share_btn);
		del_ib = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_del_btn1);
		share_ib.setOnClickListener(this);
		del_ib.setOnClickListener(this);
		
		no_record = (TextView) view.findViewById(com.module.cloud.R.id.db20_history_no_record);

		title_rl = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_title_rl);
		title_tv = (TextView) view.findViewById(com.module.cloud.R.id.db20_title_tv);
		title_rl.setVisibility(View.INVISIBLE);
		
		progressBar = (ProgressBar) view.findViewById(com.module.cloud.R.id.db20_progressBar);

		refreshListView = (PullToRefreshListView) view.findViewById(com.module.cloud.R.id.db20_PullToRefresh_lv);
		refreshListView.setVisibility(View.GONE);

		warnin_rl = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_warning_prompt_rl);
		warn_close = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_cloes_btn);
		warn_close.setColorFilter(getResources().getColor(com.module.base.R.color.black));
		warn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				is_warning = false;
				warnin_rl.setVisibility(View.GONE);
			}
		});

		mListView = refreshListView.getRefreshableView();
		// Rows are not clickable until refreshEnd, so taps during a load are ignored.
		mListView.setClickable(false);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		// 点击进入
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the pull-to-refresh header, so data rows start at 1 and
						// map to history_data index position-1.
						if(position == 0 || position > history_data.size()){
							return;
						}
				        DB20HistoryCloudInterfaceBean.RowsBean bean = history_data.get(position-1);

						final String videoUrl = bean.getVideoUrl();
						final String itemEvent = bean.getItemEvent();
						final String timeStamp = bean.getTimeStamp();
						final String title =  bean.getAlarmDay() + " "+ bean.getAlarmTime();
						final int alarmId = bean.getId();

						// Events 16, 20 and 21 have no playback page, so taps on them do nothing.
						if("16".equals(itemEvent) || "20".equals(itemEvent) || "21".equals(itemEvent)){
							// 这些事件不打开播放页
						}else{
							// Without a video or image URL the row cannot be played, so one reused
							// toast is shown instead.
							if(bean == null || videoUrl == null || bean.getImgUrl() == null){
								if(toast==null){
									toast = Toast.makeText(getActivity(), R.string.db20_no_alarm_video, Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
								}
								toast.show();

								return;
							}

                           FragmentTransaction ftt = ftm.beginTransaction();
                           // Reuses the playback fragment if it is already registered under the
                           // tag, so only one instance is added.
                           Pt180CloudHistoryPlayFragment playFrag = (Pt180CloudHistoryPlayFragment)ftm.findFragmentByTag(CLOUD_HISTORY);
                           if(playFrag == null){
                               playFrag = new Pt180CloudHistoryPlayFragment();
                           }
                           playFrag.setAlarmVideoPlayData(bean.getCloudDay());
                           // The fragment is configured and added only when not yet attached; an
                           // attached one only gets the cloud day set.
                           if(!playFrag.isAdded()){
                      			playFrag.setTitle(title);
      							playFrag.setUrl(videoUrl);
      							playFrag.setTimeStamp(timeStamp);
      							playFrag.setItemEvent(itemEvent);
      							playFrag.setItemAlarmId(alarmId);
      							playFrag.setHistoryData(history_data,position-1);
      							playFrag.setOnHistoryDeleteListener(CloudAlarmHistoryFragment.this);
                              // Hiding rather than replacing keeps this fragment's list and scroll
                              // state; onHiddenChanged restores the title when it returns.
                              ftt.hide(CloudAlarmHistoryFragment.this);
                              ftt.add(R.id.content_frame,playFrag,CLOUD_HISTORY);
                              ftt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                              ftt.addToBackStack(null);
                              ftt.commit();
                           }  
						}
					}
				});

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Ignores a new pull while a load is running; refreshEnd clears the flag.
						if(isPulltoRefresh){
							return;
						}
						isPulltoRefresh = true;
						mListView.setClickable(false);
						// Pull down restarts from the first page with cursor 0; the reply will
						// replace the list.
						if (refreshListView.getRefreshType() == PullToRefreshBase.REFRESH_PULL_DOWN) {							
							cur_page_index = 0;
							cur_time = 0;
							sendGetHistroy();
							warnin_rl.setVisibility(View.GONE);
							// Rebinds the current rows right away, before the new page arrives, so
							// both list views use the same adapter.
							if(historyAdapter == null){
								historyAdapter = new P70HistoryAdapter(getActivity(), history_data);
								mListView.setAdapter(historyAdapter);
								edit_lv.setAdapter(historyAdapter);
							}else{
								historyAdapter.update(history_data);
								historyAdapter.notifyDataSetChanged();
							}
							if(!TextUtils.isEmpty(date)){
								historyAdapter.setIndex(Integer.valueOf(date));
							}
						} else if (refreshListView.getRefreshType() == PullToRefreshBase.REFRESH_PULL_UP) {
							// Pull up with an empty list or a last row without timestamp has
							// nothing to page from, so the spinner is just stopped.
							if(history_data.size()<=0){
								refreshListView.onRefreshComplete();
								isPulltoRefresh = false;
								return;
							}
					        DB20HistoryCloudInterfaceBean.RowsBean bean = history_data.get(history_data.size()-1);
					        String timeStamp = bean.getTimeStamp();
					        if(TextUtils.isEmpty(timeStamp)){
					        	refreshListView.onRefreshComplete();
					        	isPulltoRefresh = false;
					        	return;
					        }
					        // The next page starts after the id of the last loaded row, matching
					        // the request's descending id order.
					        cur_time = history_data.get(history_data.size()-1).getId();						
							// Loading stops at 200 rows; refreshEnd shows the warning banner at
							// that size.
							if(history_data.size() >= 200){
								refreshListView.onRefreshComplete();
								isPulltoRefresh = false;
							}else{
								sendGetHistroy();
							}
							// The request is asynchronous, so this increment happens before its
							// reply and makes dealResponse append instead of replace.
							cur_page_index++;
						}
					}
				});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(history_data == null || history_data.size() <= 0){
					return;
				}
				// First visible item 0 is the header, so the floating day title is hidden;
				// otherwise it shows the day of row firstVisibleItem-1.
				if(firstVisibleItem == 0){
					title_rl.setVisibility(View.INVISIBLE);
				}else{
					title_rl.setVisibility(View.VISIBLE);
					title_tv.setText(history_data.get(firstVisibleItem-1).getAlarmDay());
					cur_position = firstVisibleItem-1;
				}
			}
			
		});
		
		edit_lv.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(history_data == null || history_data.size() <= 0){
					return;
				}
				title_rl.setVisibility(View.VISIBLE);
				// The edit list has no header, so the first visible item is used as the index
				// directly.
				title_tv.setText(history_data.get(firstVisibleItem).getAlarmDay());
			}

		});
		
		edit_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter stores its ViewHolder as the row view's tag; toggling its checkbox
				// also sets the row flag and adjusts checkNum by one.
				P70HistoryAdapter.ViewHolder holder = (P70HistoryAdapter.ViewHolder) view.getTag();
				holder.videosCheckbox.toggle();
				if(holder.videosCheckbox.isChecked()){
					history_data.get(position).setFlag(true);
					checkNum++;
					holder.videosCheckbox.setAlpha(1.0f);
				}else{
					history_data.get(position).setFlag(false);
					checkNum--;
					holder.videosCheckbox.setAlpha(0.0f);
				}
				checkSelectPicure();
				historyAdapter.notifyDataSetChanged();
			}
		});
		
	}

	/**
	 * When every row in the adapter is checked the label switches to deselect-all; any other count
	 * shows select-all.
	 */
	public void checkSelectPicure(){
		if(historyAdapter != null){
			if(checkNum == historyAdapter.getCount()){
				isSelect = true;
				actionTv.setText(R.string.pt180_archive_album_deselect);
			}else{
				isSelect = false;
				actionTv.setText(R.string.pt180_archive_album_select);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both buttons act on the currently checked rows and do nothing when none are checked.
		if (id == com.module.cloud.R.id.db20_del_btn1) {
			getChoosedList();
			if(del_list.size() == 0){
				return;
			}
			delVideo();
		} else if (id == com.module.cloud.R.id.db20_share_btn) {
			getChoosedList();
			if(del_list.size() == 0){
				return;
			}
			shareMultipleHistory(del_list,SHARE_TYPE_VODE);
		}
	}
	
	public void shareMultipleHistory(List<DB20HistoryCloudInterfaceBean.RowsBean> del_list,String string){
		// Joins the video URLs of the chosen rows, one per line, skipping rows without a URL, and
		// sends them as plain text through the system chooser.
		int count = del_list.size();
		StringBuffer urlString = new StringBuffer();
		for(int i = 0;i<count;i++){
			DB20HistoryCloudInterfaceBean.RowsBean set = del_list.get(i);
			if(set.getVideoUrl() != null){
				urlString.append(set.getVideoUrl()+"\n");	
			}
		}
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, urlString.toString());
		startActivity(Intent.createChooser(shareIntent, ""));
	}
	
	/**
	 * Rebuilds del_list from the rows whose flag is set, in list order.
	 */
	private void getChoosedList() {
		del_list.clear();
		if(history_data == null || history_data.size() == 0){
			return;
		}
		int size = history_data.size();
		for (int i = 0; i < size; i++) {
			DB20HistoryCloudInterfaceBean.RowsBean bean = history_data.get(i);
			if (bean.getFlag()) {
				del_list.add(bean);
			}
		}
	}
	/**
	 * 设置云报警Event已读 
	 */
	private void sendSetHaveRead(String device_id,String item_event,String time_stamp){

		// Posts a JSON body with the cloud token, device id, event code and event timestamp to the
		// read-marking endpoint.
		String url = SystemUtility.getSelnevikCloudEventReadURL();
		AsyncHttpClient client = new AsyncHttpClient();

		MySSLSocketFactory mySSLSocketFactory = SystemUtility.getMySSLSocketFactory();
		client.setURLEncodingEnabled(true);
		client.setSSLSocketFactory(mySSLSocketFactory);

		JSONObject jsonParams = new JSONObject();		

		ByteArrayEntity entity = null;
		try {

			jsonParams.put("token", mApp.getMemoryCache().get("Cloud_token"));		
			jsonParams.put("device_id", device_id);
			jsonParams.put("itemEvent", item_event);
			jsonParams.put("timeStamp", time_stamp);
			entity = new ByteArrayEntity(jsonParams.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type","application/json"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The callbacks only turn the body into a string; the list is not changed.
		client.post(MainApplication.mApp,url, entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] arg2) {
				String response = new String(arg2);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] arg2, Throwable arg3) {
				String response = new String(arg2);
			}
		});	
	}
	/**
	 * 批量删除Event
	 */
	private void delSelnevikCloudAlarm(final String setaction,List<DB20HistoryCloudInterfaceBean.RowsBean> del_list) {
		// Shows the uploading dialog, then posts the token and the ids of the chosen rows as the
		// alarm_ids array.
		SelnevikDialog.showUploading.show(10000);
		String url = SystemUtility.delSelnevikCloudAlarmListURL();
		AsyncHttpClient client = new AsyncHttpClient();

		JSONObject json_para = new JSONObject();
		JSONArray json_array = new JSONArray();

		try{

			json_para.put("token", mApp.getMemoryCache().get("Cloud_token"));
            for(int i = 0; i<del_list.size(); i++) {
                json_array.put(del_list.get(i).getId());
            }
            json_para.put("alarm_ids", json_array);
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(json_para.toString().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type","application/json"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} 
			MySSLSocketFactory mySSLSocketFactory = SystemUtility.getMySSLSocketFactory();
			client.setURLEncodingEnabled(true);
			client.setSSLSocketFactory(mySSLSocketFactory);
			client.post(MainApplication.mApp, url, entity, "application/json", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1,byte[] arg2) {
					SelnevikDialog.showUploading.close();
					String response = new String(arg2);
					// The local list is changed only after the server confirms, via a message
					// delayed by 200 ms to handler.
					if(SET_DELETE.equals(setaction)){
						handler.sendEmptyMessageDelayed(DEL, 200);
					} 
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					// On failure the dialog closes and edit mode ends, and history_data keeps
					// every row.
					SelnevikDialog.showUploading.close();
					hideActionTitle();
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string in the default zone to epoch milliseconds and keeps
	 * the first ten digits, e.g. 1234567890123 becomes "1234567890", the whole seconds for
	 * 13-digit values; returns null when parsing fails.
	 */
	public static String getTime(String user_time) { 
		String re_time = null; 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );

		try { 
			re_time = String.valueOf(sdf.parse(user_time).getTime()).substring(0, 10); 
		} catch (ParseException e) { 
			e.printStackTrace(); 
		} 
		return re_time; 
	} 

	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			initActionTitle();
			if(historyAdapter != null){
				historyAdapter.update(history_data);
				historyAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Ends a load: clears the refresh guard, enables clicks, and either shows the empty state or
	 * binds the rows and shows the list.
	 */
	private void refreshEnd(){
		if(getActivity() == null){
			return;
		}
		isPulltoRefresh = false;
		mListView.setClickable(true);
		refreshListView.onRefreshComplete();
		int rowCount = history_data.size();
		// An empty list, after success or failure, shows the no-record view instead of the list.
		if(rowCount == 0){
			showNoRecord();
			return;
		}
		// Stores the timestamp of the first, i.e. newest, row under the device id plus "history".
		String time_stamp = history_data.get(0).getTimeStamp();
		mApp.getCache().setHistoryRecord(gid+"history", time_stamp);
		// A null adapter, on first load or after refreshView, gets a new adapter set on both list
		// views; otherwise the rows are handed to the existing one.
		if(historyAdapter == null){
			historyAdapter = new P70HistoryAdapter(getActivity(), history_data);
	        mListView.setAdapter(historyAdapter);
			edit_lv.setAdapter(historyAdapter);
		}else{
			historyAdapter.update(history_data);
		}
		if(!TextUtils.isEmpty(date)){
			historyAdapter.setIndex(Integer.valueOf(date));
		}
		
		title_rl.setVisibility(View.VISIBLE);
		title_tv.setText(history_data.get(0).getAlarmDay());
		// At 200 or more rows the banner appears, matching the limit where pull up stops loading.
		if(rowCount >= 200){
			warnin_rl.setVisibility(View.VISIBLE);
		}else{
			warnin_rl.setVisibility(View.GONE);
		}
		no_record.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		refreshListView.setVisibility(View.VISIBLE);
		historyAdapter.notifyDataSetChanged();
	}
	
	public void onEvent(EventMessage event) {

	}

	@Override
	public void onResume() {
		super.onResume();
		isPulltoRefresh = false;
		isCheckTime = false;
	}

	/**
	 * 获取云报警列表
	 */
	private void sendGetHistroy(){
		// Builds the query from the paging and filter fields: ten rows after the cursor, ordered
		// by id descending, for the cached device.
		String url = SystemUtility.getSelnevikCloudEventListURL();
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject jsonParams = new JSONObject();
		JSONObject values = new JSONObject();
		JSONObject range = new JSONObject();
		try {
			jsonParams.put("token", mApp.getMemoryCache().get("Cloud_token"));
			// Cursor 0 asks for the newest rows; a row id asks for the rows after it.
			jsonParams.put("cursor", cur_time);
			jsonParams.put("size", 10);
			jsonParams.put("sortName", "id");
			jsonParams.put("sortOrder", "desc");
			// The range limits results by timeStamp between startTime and endTime, both in
			// seconds.
			if(isCheckTime){
				range.put("key", "timeStamp");
				range.put("begin", startTime);
				range.put("end", endTime);
				jsonParams.put("range", range);
			}
			values.put("device_id", gid);
			jsonParams.put("values", values);
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(jsonParams.toString().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MySSLSocketFactory mySSLSocketFactory = SystemUtility.getMySSLSocketFactory();
			client.setURLEncodingEnabled(true);
			client.setSSLSocketFactory(mySSLSocketFactory);
			// Success parses and merges the page; failure still calls refreshEnd so the spinner
			// stops and the current rows or empty state are shown.
			client.post(MainApplication.mApp, url, entity, "application/json", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1,byte[] arg2) {
					String response = new String(arg2);
					dealResponse(response);
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
					refreshEnd();
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void dealResponse(String response) {
		Gson gson = new Gson();
		// The body is parsed with Gson into the history bean; status 200 means the rows are valid.
		DB20HistoryCloudInterfaceBean bean = gson.fromJson(response, DB20HistoryCloudInterfaceBean.class);
		if (bean.getStatus() == 200) {
			// On the first page old rows are dropped before the new ones are added.
			if(cur_page_index == 0){
				history_data.clear();
			}
			List<DB20HistoryCloudInterfaceBean.RowsBean> list = bean.getRows();
			// Each page is sorted by itself before being appended, so order across pages comes
			// from the server's id order.
			sortHistoryRows(list);
			history_data.addAll(list);
			refreshEnd();
		}else{
			showNoRecord();
		}
	}
	
	/**
	 * Hides the list, banner, spinner and day title and shows the no-record text.
	 */
	private void showNoRecord(){
		progressBar.setVisibility(View.GONE);
		warnin_rl.setVisibility(View.GONE);
		refreshListView.onRefreshComplete();
		refreshListView.setVisibility(View.GONE);
		title_rl.setVisibility(View.INVISIBLE);
		no_record.setVisibility(View.VISIBLE);
	}
	
	/** 时间排序,按时间降序排序,阻塞调用 */
	public synchronized void sortHistoryRows(List<DB20HistoryCloudInterfaceBean.RowsBean> mList) {
		if (mList != null && mList.size() > 0) {
			Collections.sort(mList, new Comparator<DB20HistoryCloudInterfaceBean.RowsBean>() {
				@Override
				public int compare(DB20HistoryCloudInterfaceBean.RowsBean lhs,
						DB20HistoryCloudInterfaceBean.RowsBean rhs) {
					String lTime = lhs.getTimeStamp();
					String rTime = rhs.getTimeStamp();
					if (lTime == null || rTime == null) {
						// A null timestamp sorts after any non-null one, and two nulls are equal.
						return lTime == null ? (rTime == null ? 0 : 1) : -1;
					}
					return Long.valueOf(rTime).compareTo(Long.valueOf(lTime));
				}
			});
		}
	}

	/**
	 * Range passed to the calendar popup; -1 marks a value as unset.
	 */
	private int mBeginDay = -1, mBeginYear = -1, mEndDay = -1,
			mBeginMonth = -1, mEndMonth = -1, mEndYear = -1;

	/**
	 * Receives the calendar choice, converts it to a range in local-time seconds, shows it in the
	 * filter bar and reloads the first filtered page.
	 */
	@Override
	public void onBirthCallBack(int beginDay, int endDay, int beginMonth,
			int endMonth, int beginYear, int endYear) {
		// Without a complete begin date nothing changes.
		if (beginDay == -1 || beginMonth == -1 || beginYear == -1){
			return;
		}
		Calendar calendar = Calendar.getInstance();
		// A single-day pick has no end day, so the range covers only the begin day.
		if (endDay == -1) {
			endDay = beginDay;
		}
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.clear();
		// Calendar months are zero-based, hence the minus one; after clear the time is midnight.
		calendar.set(beginYear, beginMonth-1, beginDay);
		startTime = calendar.getTimeInMillis() / 1000;
		calendar.clear();
		// The day after the end day at midnight, minus one second below, gives the last second of
		// the end day; a lenient Calendar rolls day 31 plus one into the next month.
		calendar.set(endYear, endMonth-1, endDay + 1);
		String current_time = endYear + "-" + endMonth + "-" + endDay;

		try {
			// When the end day is today the range ends at the current time instead of midnight.
			if (DateUtils.IsToday(current_time)) {
				endTime = System.currentTimeMillis() / 1000;
			} else {
				endTime = calendar.getTimeInMillis() / 1000 - 1;// 结束时间
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// These local strings hide the fields of the same name; they only build the filter label,
		// which shows one date when both ends match.
		String startTime = getTitleTime(beginYear,  beginMonth, beginDay);
		String endTime = getTitleTime(endYear,  endMonth, endDay);

		time_rl.setVisibility(View.VISIBLE);
		if(TextUtils.equals(startTime, endTime)){
			time_tv.setText(startTime);
		}else{
			time_tv.setText(startTime + "-" + endTime);
		}
		// The filtered query starts again at the first page with cursor 0.
		cur_page_index = 0;
		cur_time = 0;
		isCheckTime = true;
		sendGetHistroy();
		refreshView();
	}
	/**
	 * Shows the spinner during a new query and nulls the adapter so refreshEnd binds a fresh one
	 * to both lists.
	 */
	private void refreshView(){
		warnin_rl.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		refreshListView.setVisibility(View.GONE);
		title_rl.setVisibility(View.INVISIBLE);
		historyAdapter = null;
		no_record.setVisibility(View.GONE);
	}
	
	/**
	 * Same padding as num2String: 5 gives "05", 15 gives "15".
	 */
	private String numberFormate(int num) {
		String s = "";
		s += num;
		if (num < 10) {
			s = "0" + num;
		}
		return s;
	}
	
	@SuppressLint("ResourceAsColor")
	private void delVideo() {
		if(del_list == null || del_list.size() == 0){
			return;
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_formatsd_dialog);
		Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
		Button ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView warn = (TextView) build.findViewById(R.id.prv_warning);
		TextView under_warn = (TextView) build.findViewById(R.id.dialog_tv);
		under_warn.setText(R.string.db20_delete_describe);
		if(del_list.size() == 1){
			warn.setText(R.string.db20_history_delete_this);	
		}else{
			warn.setText(R.string.db20_video_delete_title_history);	
		}

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				delSelnevikCloudAlarm(SET_DELETE,del_list);
				build.dismiss();
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		hideActionTitle();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBack() {
		ftm.popBackStack();
		return true;
	}

	@Override
	public void onSuccess() {
		cur_page_index = 0;
		cur_time = 0;
		sendGetHistroy();
	}
}
