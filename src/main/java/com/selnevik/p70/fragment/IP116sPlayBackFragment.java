/*
 * Plays back a camera's SD-card recordings for one chosen day and lists that day's alarm
 * notifications in a paged pull-to-refresh list. onCreateView and the calendar callback ask
 * NativeAgent for the day's recorded segments; PlayBackEvent delivers them, and MyTask turns them
 * into a 1440-slot minute map that both TuneWheel rulers draw. Dragging a ruler schedules
 * SEEK_TIME on videoHandler, which maps the ruler minute to a device time and seeks. Alarm pages
 * come back as MediaMsgEvent JSON, are parsed into alarmInfoListTmp, and are reposted as
 * ALarmIP116Event so the main thread copies them into alarmInfoList for AccountAdapter. The flags
 * isPlay, isPausePlayback, isTimeRange, isStartRecord and isSpeed are shared by the button
 * handlers and decide which native call each click makes.
 */
package com.selnevik.p70.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.avplayer.GLRenderer;
import com.base.data.Cache;
import com.base.database.Account;
import com.base.database.AlarmManager;
import com.base.database.IP116sAlarm;
import com.base.database.IP116sSdTime;
import com.base.database.SelnevikManager;
import com.base.event.ALarmIP116Event;
import com.base.event.EventMessage;
import com.base.event.MediaMsgEvent;
import com.base.event.PlayBackEvent;
import com.base.event.PlayerEvent;
import com.base.event.PlayerPTSEvent;
import com.base.event.StartRecordEvent;
import com.base.event.VideoSizeEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.selnevik.SystemUtility;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.custom.view.TuneWheel;
import com.selnevik.p70.view.ICalenderCallback;
import com.selnevik.p70.view.P70Calender;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端历史回放页面
 * 
 */
@TargetApi(17)
public class IP116sPlayBackFragment extends IP116sSettingBaseFragment implements
		OnTouchListener, OnGestureListener,ICalenderCallback {
	private static final Log LOG = Log.getLog();
	private FragmentManager ftm;
	private View view;
	private LinearLayout noSD, haveSD;
	private WindowManager wm;
	private LinearLayout ctrl_down_llt, ctrl_seekHor_llt;
	private RelativeLayout scale_rlt;
	private RelativeLayout fullview_rlt;
	private RelativeLayout rec_rlt;
	private RelativeLayout full_edit_rl;
	private RelativeLayout title_rl;
	private ImageView speed_down_imgv;
	private ImageView snapshot_down_imgv;
	private TextView speed_cross_tv;
	private ImageView record_down_imgv;
	private ImageView snapshotCross_imgv;
	private ImageView speedCross_imgv;
	private ImageView recordCross_imgv;
	private ImageView rec_imgv;
	private ImageView playCross_imgv;
	private ImageButton warning_prompt_btn;
	private ImageView play_down_imgv;
	private ImageView play_imgb;
	private TextView actionTime;
	private ProgressBar buffer_pbar;
	private TextView scale_tv;
	private GLSurfaceView glSurfaceView;
	private ImageView logo_rlt;
	private TextView rectiming_tv;
	private TextView time_down_tv;
	private TuneWheel seekbar_down_twh_c;
	private TextView timeHor_tv;
	private TuneWheel seekBarHor_twh_c;
	private View shootback_v;
	private TextView playback_speed_tv;
	private String gid;
	private String deviceId;
	private ArrayList<IP116sSdTime> sdTimeList = new ArrayList<IP116sSdTime>();// 接收返回的历史时间列表
	private ArrayList<String> sdList = new ArrayList<String>();// 发送给seekbar的回放的list
	private ImageButton actionBack, gettime_imgb;
	/**
	 * Upper bound for currentRatio; a pinch-out grows the ratio only while it is below this value.
	 */
	public final static float SCALE_MAX = 10.0f;// 放大最大值
	/**
	 * A pinch-in shrinks the ratio only while it is at least this value; below it the ratio is
	 * reset to 1.
	 */
	private final static float SCALE_MID = 0.8f;
	/**
	 * Message codes handled by videoHandler; REFRESH_TIMEOUT and NO_RECORD go to the separate
	 * handler, so equal values there do not collide with these.
	 */
	private final static int SHOW_BUFFERING = 0;
	private final static int HIDE_BUFFERING = 1;
	private final static int SEEK_TIME = 2;
	private final static int SHOW_PTS = 3;
	private final static int PLAYWAIT = 4;
	private final static int START_CLICK = 6;
	private final static int STOP_CLICK = 7;
	private boolean isStartRecord = false;// 是否在录像
	private boolean isPausePlayback = false;// 音视频是否pause
	/**
	 * True while the segment list for the selected day has not arrived; a play click then
	 * re-requests the range instead of starting playback.
	 */
	private boolean isTimeRange = false;
	private int position;// 进度条的位置
	private int seektime;// 要seek到的时间
	private int count;// 每小时个数
	private boolean isPlay;// 是否处于播放状态
	private boolean zoom_picture = false;// 是否双指缩放
	private boolean isShowSeekbar = false;// 是否显示进度条
	/**
	 * Set on the first value change of a drag, so a pending SEEK_TIME is removed only once per
	 * drag; cleared when the drag finishes or play is clicked.
	 */
	private boolean isSeeking = false;
	/**
	 * Built with this fragment as listener; onTouch feeds every event to it first, and its
	 * onScroll callback does the panning.
	 */
	private GestureDetector detector = new GestureDetector(this);
	/**
	 * Monitor held while the record button toggles between start and stop.
	 */
	private byte[] lock = new byte[0];
	private byte[] lockShoot = new byte[100];// 抓拍时轮询锁
	/**
	 * Created for each recording; it posts a StartRecordEvent every second and is cancelled by
	 * stopRecord, the pause branch of play and onStop.
	 */
	private Timer timer=null;
	
	private float currentRatio = 1.0f;// 当前放大比例
	private float translationY = 0;// 缩放时Y轴方向上的位移
	private float translationX = 0;// 缩放时X轴方向上的位移
	/**
	 * Pan limits, recomputed in onScroll as currentRatio - 1 on both axes.
	 */
	private float maxTranslationX = 0;
	private float maxTranslationY = 0;
	private int recordNum = 0;// 录像时间
	private int currentYear = -1;// 当前年
	private int currentMonth = -1;// 当前月
	private int currentDay = -1;// 当前日
	private int yearMonthIndex = 0;// 顺序标识
	private int cur_page_index = 0;// 当前页数
	/**
	 * Cleared when the user closes the 200-or-more warning, after which alarm events no longer
	 * show the banner again.
	 */
	protected boolean is_warning = true;
	private int cur_AlarmCount = 0;// 当前加载的通知数量
	/**
	 * Filled on the event thread by parseMsg and copied into alarmInfoList on the main thread;
	 * access on both sides is under its own monitor.
	 */
	private ArrayList<IP116sAlarm> alarmInfoListTmp = new ArrayList<IP116sAlarm>();
	/**
	 * SD card state read from the memory cache under deviceId + "sd_card_state"; null or "0"
	 * selects the no-card layout.
	 */
	private String sdEnable = null;
	private AccountAdapter mAccountAdapter;
	private ArrayList<IP116sAlarm> alarmInfoList = new ArrayList<IP116sAlarm>(); // 通知信息的所有集合
	/**
	 * True while the notification list is expanded; onResume then restores the expanded state and
	 * locks portrait.
	 */
	private boolean isAlarmFlags = false;
	private P70Calender menuWindow;
	private String titleDay;// 回放title
	private String day;
	private String month;
	private String recordDate;
	private Cache cache;
	/**
	 * Date format index as text from the memory cache; getTitleTime uses it to choose one of three
	 * date orders.
	 */
	private String date;
	private LinearLayout notification_hine, notification_show,
			notification_llt;
	/**
	 * Keeps the alarm list across fragment recreation; onResume reads from it and onBack clears
	 * it.
	 */
	private AlarmManager mDreamcatcherManager;
	private PullToRefreshListView mPullToRefresh;
	protected final static int NO_RECORD = 2;
	protected final static String ALARM_BACK = "alarm_back";
	private int AlarmCount = 0;
	/**
	 * Ruler minute that each PTS value is added to in the PTS event handler.
	 */
	protected int onStartTime;// 开始播放时间
	/**
	 * Storage type passed unchanged to every startPlayBack call.
	 */
	private int sd_Type = -1;// 历史记录存储类型
	private float startTranslationX;
	private float startTranslationY;
	private int zoomDis;// 相差的距离
	private int mAViewWidth;
	private Calendar calendar;

	private int wmHeight;
	private int wmWidth;

	private TextView actionCenterTitleName;
	private String mNickName;
	private ListView mListview;
	private TextView title_tv;
	private ProgressBar progressBar;
	private TextView noRecords;
	private RelativeLayout warning_prompt_rl;
	protected static final int REFRESH_TIMEOUT = 1;
	/**
	 * True from the start of a refresh until a response, NO_RECORD or REFRESH_TIMEOUT ends it;
	 * while true, new refreshes and item clicks are ignored.
	 */
	private boolean isPulltoRefresh = false;
	/**
	 * True only for a pull-up, so a FAIL result from the device is read as "no further pages".
	 */
	private boolean isGetMoreRecord = false;
	/**
	 * Device time format index read from the cache in onCreate and handed to each IP116sAlarm
	 * built in parseMsg.
	 */
	private int index = 0;
	/**
	 * Last clicked list position, restored with setSelection in onResume.
	 */
	private int cur_position = -1;
	/**
	 * Current playback speed factor, cycling 1, 2, 4; recording and snapshots are allowed only at
	 * 1.
	 */
	private int isSpeed = 1;
	private View customView;
	/**
	 * Initial day, month and year handed to P70Calender when it opens.
	 */
	private int mBeginDay = -1;
	private int mBeginYear = -1;
	private int mEndDay = -1;
	private int mBeginMonth = -1;
	private int mEndMonth = -1;
	private int mEndYear = -1;
	/**
	 * Date range as yyyymmdd integers for avNotificationHistory; -1 until onResume or the calendar
	 * sets a day.
	 */
	private int startTime = -1;
	private int endTime = -1;
	/**
	 * Set by a touch on either ruler, so onValueChange can tell a user drag from a programmatic
	 * setPosition; cleared after each value change.
	 */
	private boolean isTouch = false;
	private Toast toast;
	private int mAViewHeight;
	/**
	 * Background task rebuilding the minute map; any running instance is cancelled before a new
	 * one starts and again in onStop.
	 */
	private AsyncTask<Void, Void, ArrayList<String>> onStartTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with unregister in onDestroy, so the onEvent handlers
		// receive bus posts for the whole fragment lifetime.
		EventBusFactory.getInstance().register(this);
		calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added; the day and month are then zero-padded, for
		// example month 3 becomes "03".
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentDay = calendar.get(Calendar.DATE);
		if (currentMonth < 10) {
			month = "0" + currentMonth;
		} else {
			month = "" + currentMonth;
		}
		if (currentDay < 10) {
			day = "0" + currentDay;
		} else {
			day = "" + currentDay;
		}
		titleDay = currentYear + "/" + month + "/" + day;
		cache = getCache();
		gid = getCache().getIP116DeviceId();
		// The device's date format index is looked up by gid; when present it is stored in the
		// cache first, so the index read on the next line reflects the latest value.
		date = mApp.getMemoryCache().get(gid + "date_format");
		if (date != null && !date.isEmpty()) {
			mApp.getCache().setIP116DeviceTime(date);
		}
		index = mApp.getCache().getIP116DeviceTime();
	}

	/*******************************************加载布局文件********************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's own root parameters are not applied against a
		// container.
		view = inflater.inflate(R.layout.ip116s_frag_playback, null);
		wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		ftm = getActivity().getSupportFragmentManager();
		deviceId = getCache().getIP116DeviceId();
		// Preloads 1440 zero slots, one per minute of the day, so the rulers have a full empty day
		// before any segments arrive.
		for (int i = 0; i < 1440; i++) {
			sdList.add("" + 0);
		}
		initActionTitle();
		initView();
		Account account = acMger.getAccount(gid);
		mNickName = this.getString(R.string.selnevik_cloud_alarm_sensor);
		// Applies the portrait or landscape arrangement for the current orientation before any
		// data arrives.
		changeLayout(getResources().getConfiguration());
		isTimeRange = true;
		sdEnable = mMemoryCache.get(deviceId + "sd_card_state");
		LOG.i("sdEnable==" + sdEnable);
		// With a card present, a PLAYWAIT fallback is scheduled 10 s ahead and today's range is
		// requested as yyyymmdd, so year*10000 + month*100 + day gives, for month 7 and day 4, a
		// number ending in 0704.
		if (sdEnable != null && !sdEnable.equals("0")) {
			noSD.setVisibility(View.GONE);
			haveSD.setVisibility(View.VISIBLE);
			videoHandler.sendEmptyMessageDelayed(PLAYWAIT, 10000);
			NativeAgent.avGetPlaybackTimeRange(currentYear * 10000
					+ currentMonth * 100 + currentDay);
		} else {
			noSD.setVisibility(View.VISIBLE);
			haveSD.setVisibility(View.GONE);
			// Without a card the calendar button is left unclickable, so no other day can be
			// chosen.
			gettime_imgb.setClickable(false);
		}
		return view;
	}

	/*******************************************加载布局文件 end********************************************************/

	/**
	 * 初始化标题栏
	 */
	private void initActionTitle() {
		// The title bar views belong to the activity layout, so they are found through
		// getActivity() rather than the fragment view; their clicks go to onClick.
		setActionTitle();
		actionBack = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		gettime_imgb = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_right_imgb);
		actionTime = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		actionBack.setImageResource(R.drawable.w020_h_back);
		gettime_imgb.setImageResource(R.drawable.ip116s_replay_time);
		actionTime.setText(getTitleTime(currentYear, currentMonth, currentDay));
		actionBack.setOnClickListener(this);
		gettime_imgb.setOnClickListener(this);
		actionBack.setVisibility(View.VISIBLE);
		actionTime.setVisibility(View.VISIBLE);
		gettime_imgb.setVisibility(View.VISIBLE);
	}

	/**
	 * 根据参数得到相应格式的时间
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	private String getTitleTime(int year, int month, int day) {
		// Builds three zero-padded orders, year/month/day, month/day/year and day/month/year, and
		// picks one by the stored format index, which must parse to -1 or 0..2. With no format, or
		// -1, it returns the unpadded year/month/day form, for example year/3/5; with format "1"
		// the same day gives "03/05/" followed by the year.
		String current = null;
		String monthTmp = "";
		String dayTmp = "";
		List<String> mTitleTimeList = new ArrayList<String>();
		current = year + "/" + month + "/" + day;
		monthTmp = "" + month;
		dayTmp = "" + day;
		if (month < 10) {
			monthTmp = "0" + month;
		}
		if (day < 10) {
			dayTmp = "0" + day;
		}
		String year_month_day = year + "/" + monthTmp + "/" + dayTmp;
		String month_day_year = monthTmp + "/" + dayTmp + "/" + year;
		String day_month_year = dayTmp + "/" + monthTmp + "/" + year;
		mTitleTimeList.add(year_month_day);
		mTitleTimeList.add(month_day_year);
		mTitleTimeList.add(day_month_year);
		if (date != null && !date.isEmpty()) {
			int DateFormat = Integer.valueOf(date);
			if (DateFormat != -1) {
				current = mTitleTimeList.get(DateFormat);
			}
		}
		return current;
	}

	/**
	 * 初始化页面内的控件
	 */
	@SuppressLint("NewApi")
	private void initView() {
		// Both the portrait controls (down) and landscape controls (Cross, Hor) are bound to the
		// same listeners, so either set drives the same playback state.
		noSD = (LinearLayout) view.findViewById(R.id.noSD);
		haveSD = (LinearLayout) view.findViewById(R.id.haveSD);
		fullview_rlt = (RelativeLayout) view
				.findViewById(R.id.ip116s_playback_fullview_rlt);
		glSurfaceView = (GLSurfaceView) view
				.findViewById(R.id.ip116s_playback_gl);
		logo_rlt = (ImageView) view.findViewById(R.id.ip116s_playback_logo_rlt);
		rec_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_playback_rec_rlt);
		rectiming_tv = (TextView) view.findViewById(R.id.ip116s_playback_rectiming_tv);
		playback_speed_tv = (TextView) view.findViewById(R.id.ip116_playback_speed_tv);
		shootback_v = view.findViewById(R.id.ip116s_playback_shootback_v);
		scale_tv = (TextView) view.findViewById(R.id.ip116s_playback_scale_tv);
		rec_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_rec_imgv);
		scale_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_playback_scale_rlt);
		ctrl_down_llt = (LinearLayout) view.findViewById(R.id.ip116s_playback_ctrl_down_llt);
		ctrl_seekHor_llt = (LinearLayout) view.findViewById(R.id.ip116s_playback_seekHor_llt);
		full_edit_rl = (RelativeLayout) view.findViewById(R.id.ip116_full_play_edit_rl);
		snapshotCross_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_snapshotCross_imgv);
		speed_down_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_speed_down_imgv);
		speedCross_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_speedCross_imgv);
		recordCross_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_recordCross_imgv);
		playCross_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_playCross_imgv);
		play_down_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_play_down_imgv);
		play_imgb = (ImageView) view.findViewById(R.id.ip116s_playback_play_imgb);
		buffer_pbar = (ProgressBar) view.findViewById(R.id.ip116s_playback_buffer_pbar);
		snapshot_down_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_snapshot_down_imgv);
		record_down_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_record_down_imgv);
		time_down_tv = (TextView) view.findViewById(R.id.ip116s_playback_time_down_tv);
		seekbar_down_twh_c = (TuneWheel) view.findViewById(R.id.ip116s_playback_seekbar_down_twh_c);
		timeHor_tv = (TextView) view.findViewById(R.id.ip116s_playback_timeHor_tv);
		seekBarHor_twh_c = (TuneWheel) view.findViewById(R.id.ip116s_playback_seekBarHor_twh_c);
		speed_cross_tv = (TextView) view.findViewById(R.id.speed_cross_tv);
		// Sharing one change listener and one finish listener keeps the two rulers' behaviour
		// identical in either orientation.
		seekbar_down_twh_c.setValueChangeListener(onValueChangeListener);
		seekBarHor_twh_c.setValueChangeListener(onValueChangeListener);
		seekbar_down_twh_c.setValueFinishChangeListener(onValueFinishChangeListener);
		seekBarHor_twh_c.setValueFinishChangeListener(onValueFinishChangeListener);
		snapshot_down_imgv.setOnClickListener(snapshot_oClickListener);
		snapshotCross_imgv.setOnClickListener(snapshot_oClickListener);
		speed_down_imgv.setOnClickListener(speed_oClickListener);
		speedCross_imgv.setOnClickListener(speed_oClickListener);
		record_down_imgv.setOnClickListener(record_oClickListener);
		recordCross_imgv.setOnClickListener(record_oClickListener);
		play_down_imgv.setOnClickListener(play_oClickListener);
		play_imgb.setOnClickListener(play_oClickListener);
		playCross_imgv.setOnClickListener(play_oClickListener);
		glSurfaceView.setOnTouchListener(this);
		fullview_rlt.setOnClickListener(this);
		glSurfaceView.setFocusable(true);
		glSurfaceView.setClickable(true);
		rec_rlt.setVisibility(View.GONE);
		// Binds the native renderer for this device to the GL surface before any playback starts.
		NativeAgent.getInstance().initOneABView(gid, glSurfaceView);
		// These listeners only mark the next value change as user-driven; returning false lets the
		// ruler still handle the touch itself.
		seekBarHor_twh_c.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isTouch = true;
				return false;
			}
		});
		seekbar_down_twh_c.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isTouch = true;
				return false;
			}
		});
		notification_show = (LinearLayout) view
				.findViewById(R.id.notification_show);
		notification_hine = (LinearLayout) view
				.findViewById(R.id.notification_hine);
		notification_llt = (LinearLayout) view
				.findViewById(R.id.notification_llt);
		initViewAlarm();
		// Expanding the notification list hides the playback area and locks portrait until the
		// list is collapsed.
		notification_show.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notification_llt.setVisibility(View.VISIBLE);
				notification_show.setVisibility(View.GONE);
				mPullToRefresh.setVisibility(View.VISIBLE);
				haveSD.setVisibility(View.GONE);
				isAlarmFlags = true;
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});
		// Collapsing restores either the playback area or the no-card layout using the same
		// sdEnable test as onCreateView, then frees the orientation again.
		notification_hine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notification_llt.setVisibility(View.GONE);
				notification_show.setVisibility(View.VISIBLE);
				haveSD.setVisibility(View.VISIBLE);
				mPullToRefresh.setVisibility(View.GONE);
				isAlarmFlags = false;
				if (sdEnable != null && !sdEnable.equals("0")) {
					noSD.setVisibility(View.GONE);
					haveSD.setVisibility(View.VISIBLE);
				} else {
					noSD.setVisibility(View.VISIBLE);
					haveSD.setVisibility(View.GONE);
				}
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
	}

	private void initViewAlarm() {
		title_rl = (RelativeLayout) view.findViewById(R.id.ip116_title_rl);
		title_tv = (TextView) view.findViewById(R.id.ip116_title_tv);
		title_rl.setVisibility(View.INVISIBLE);
		mPullToRefresh = (PullToRefreshListView) view
				.findViewById(R.id.ip116_PullToRefresh_lv);
		// The refreshable ListView adds a header row at position 0, which is why item positions
		// are shifted by one below.
		mListview = mPullToRefresh.getRefreshableView();
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		noRecords = (TextView) view.findViewById(R.id.noRecords);
		warning_prompt_rl = (RelativeLayout) view
				.findViewById(R.id.warning_prompt_rl);
		warning_prompt_btn = (ImageButton) view.findViewById(R.id.cloes_btn);
		warning_prompt_btn.setColorFilter(getResources().getColor(
				R.color.black));
		warning_prompt_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				is_warning = false;
				warning_prompt_rl.setVisibility(View.GONE);
			}
		});
		// Item clicks are ignored during a refresh; otherwise position - 1 maps past the header
		// row, so position 1 is alarmInfoList.get(0).
		mListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isPulltoRefresh) {
					return;
				}
				if (position <= alarmInfoList.size()
						&& mListview.getCount() != 0) {
					cur_position = position;
					IP116sAlarm alarm = alarmInfoList.get(position - 1);
					String alarmDay = alarm.getAlarmDay();
					int recState = alarm.getRecState();
					int recOffset = alarm.getRecOffset();
					// An alarm without a recorded clip (offset or state 0) only shows a toast; the
					// toast is created once and reused so repeated taps do not stack new ones.
					if (recOffset == 0 || recState == 0) {
						if (toast == null) {
							toast = Toast.makeText(getActivity(),
									R.string.ip116_no_alarm_video,
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
						}
						toast.show();
						return;
					}
					// Opens the clip for this alarm in place of the content frame and adds it to
					// the back stack, so back returns here.
					FragmentTransaction ft = ftm.beginTransaction();
					ft.replace(R.id.content_frame, new IP116sAlarmPlaybackFragment(alarm, alarmDay));
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
				}

			}
		});
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && view != null) {
					scrolledX = mListview.getScrollX();
					scrolledY = mListview.getScrollY();
				}
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (alarmInfoList != null && alarmInfoList.size() > 0) {
					if (firstVisibleItem == 0) {
						title_rl.setVisibility(View.INVISIBLE);
					} else {
						title_rl.setVisibility(View.VISIBLE);
						title_tv.setText(alarmInfoList
								.get(firstVisibleItem - 1).getAlarmDay());
					}
				}
			}
		});
		mListview.setDivider(null);
		mListview.setDividerHeight(0);
		mPullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					// REFRESH_TIMEOUT is posted on every refresh, so any refresh spinner ends
					// within 5 s even without a response.
					@Override
					public void onRefresh() {
						handler.sendEmptyMessageDelayed(REFRESH_TIMEOUT, 5000);
						if (isPulltoRefresh) {
							return;
						}
						isPulltoRefresh = true;
						mListview.setClickable(false);
						// 1：下拉刷新；2：上拉加载更多
						if (mPullToRefresh.getRefreshType() == PullToRefreshBase.REFRESH_PULL_DOWN) {
							isGetMoreRecord = false;
							cur_page_index = 0;
							NativeAgent.avNotificationHistory(cur_page_index,
									startTime, endTime);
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
							if (cur_page_index == 19) {
								isPulltoRefresh = false;
								mPullToRefresh.onRefreshComplete();
								return;
							}
							cur_page_index = cur_page_index + 1;
							NativeAgent.avNotificationHistory(cur_page_index,
									startTime, endTime);
						}
					}
				});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_TIMEOUT:
				mPullToRefresh.onRefreshComplete();
				isPulltoRefresh = false;
				break;
			case NO_RECORD:
				mPullToRefresh.onRefreshComplete();
				isPulltoRefresh = false;
				isGetMoreRecord = false;
				mListview.setClickable(true);
				ToastUtil.showToast(R.string.w120_records_no_records);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every media message from the device arrives here on the posting thread and is handed to
	 * parseMsg.
	 */
	public void onEvent(MediaMsgEvent event) {
		parseMsg(event.getMsg());
	}

	/**
	 * The payload is nested: message.response holds a JSON string that is parsed a second time to
	 * reach action and the other fields.
	 */
	protected void parseMsg(String msg) {
		try {
			JSONObject jobj = new JSONObject(msg);
			JSONObject message = jobj.getJSONObject("message");
			String response = message.getString("response");

			JSONObject object = new JSONObject(response);
			String action = object.getString("action");
			// 翻页过程中解析到result字段且为FAIL，表明已是最后一页
			if (msg.contains("result")) {
				if (msg.contains("history_record_req")) {
					String result = object.getString("result");
					if (result.equalsIgnoreCase("FAIL")) {
						if (isGetMoreRecord) {
							handler.removeMessages(REFRESH_TIMEOUT);
							handler.sendEmptyMessageDelayed(NO_RECORD, 500);
						}
					}
				}
			}

			// content_num, total_num and final_page are read only to require their presence; if
			// any is missing getInt throws and the whole page is dropped by the catch.
			if (action != null && action.equals("history_record_resp")) {
				int page_index = object.getInt("page_index");
				ArrayList<IP116sAlarm> pageList = new ArrayList<IP116sAlarm>();
				int content_num = object.getInt("content_num");
				int total_num = object.getInt("total_num");
				int final_page = object.getInt("final_page");
				JSONArray array = object.getJSONArray("his_array");
				int length = array.length();
				cur_AlarmCount = length;
				for (int i = 0; i < length; i++) {
					// Each his_array element is itself a JSON string; its known keys are copied
					// into a new IP116sAlarm and any other key is ignored.
					String item = array.getString(i);
					JSONObject object2 = new JSONObject(item);
					Iterator iterator = object2.keys();
					IP116sAlarm alarm = new IP116sAlarm(index);
					while (iterator.hasNext()) {
						String key = iterator.next().toString();
						if (key.equals("index")) {
							alarm.setIndex(object2.getInt(key));
						} else if (key.equals("zone_dst")) {
							alarm.setZoneDst(object2.getInt(key));
						} else if (key.equals("zone_hour")) {
							alarm.setZoneHour(object2.getInt(key));
						} else if (key.equals("zone_minute")) {
							alarm.setZoneMinute(object2.getInt(key));
						} else if (key.equals("rec_time")) {
							alarm.setRecTime(object2.getInt(key));
						} else if (key.equals("rec_state")) {
							alarm.setRecState(object2.getInt(key));
						} else if (key.equals("rec_offset")) {
							alarm.setRecOffset(object2.getInt(key));
						}
					}
					// updateTime derives the day and time text from the copied fields; any entry
					// whose day text contains "1970" is left out of the page.
					alarm.updateTime();
					if (!alarm.getAlarmDay().contains("1970")) {
						pageList.add(alarm);
					}
				}
				// The UI thread copies this list, so it is changed only under its lock.
				synchronized (alarmInfoListTmp) {
					// Page 0 replaces the collected rows and later pages are appended; the whole
					// set is re-sorted after each page so order does not depend on arrival.
					if (page_index == 0) {
						alarmInfoListTmp.clear();
					}
					alarmInfoListTmp.addAll(pageList);
					sortHistoryRows(alarmInfoListTmp);
				}
				// The shared list itself is posted after 700 ms; the main-thread handler copies it
				// under the same lock.
				EventBusFactory.getInstance().postDelayed(
						new ALarmIP116Event(alarmInfoListTmp), 700);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts newest first by recTime; equal times compare as equal.
	 */
	public synchronized void sortHistoryRows(ArrayList<IP116sAlarm> accountList) {
		// Null or empty lists are left untouched; for recTime 200 and 100 the comparator returns
		// -1 for (200, 100), so 200 comes first.
		if (accountList != null && accountList.size() > 0) {
			Collections.sort(accountList, new Comparator<IP116sAlarm>() {
				@Override
				public int compare(IP116sAlarm lhs, IP116sAlarm rhs) {
					if (lhs.getRecTime() < rhs.getRecTime()) {
						return 1;
					} else if (lhs.getRecTime() > rhs.getRecTime()) {
						return -1;
					} else {
						return 0;
					}
				}
			});
		}
	}

	/**
	 * The copy happens before the attachment check, so alarmInfoList is current even if the views
	 * are no longer shown.
	 */
	public void onEventMainThread(ALarmIP116Event event) {
		synchronized (alarmInfoListTmp) {
			alarmInfoList.clear();
			alarmInfoList.addAll(alarmInfoListTmp);
		}
		if (getActivity() == null) {
			return;
		}
		mPullToRefresh.onRefreshComplete();
		isPulltoRefresh = false;
		mListview.setClickable(true);
		AlarmCount = alarmInfoList.size();
		// With no alarms, the list and warning are hidden and the "no records" text is shown
		// instead.
		if (AlarmCount == 0) {
			progressBar.setVisibility(View.GONE);
			warning_prompt_rl.setVisibility(View.GONE);
			mPullToRefresh.setVisibility(View.GONE);
			noRecords.setVisibility(View.VISIBLE);
			title_rl.setVisibility(View.INVISIBLE);
			return;
		}
		if (mAccountAdapter == null) {
			mAccountAdapter = new AccountAdapter(getActivity(), alarmInfoList);
			mListview.setAdapter(mAccountAdapter);
		} else {
			mAccountAdapter.update(alarmInfoList);
			mAccountAdapter.notifyDataSetChanged();
		}
		// At 200 or more alarms the warning banner appears, unless the user has already closed it.
		if (AlarmCount >= 200) {
			if (is_warning) {
				warning_prompt_rl.setVisibility(View.VISIBLE);
			}
		} else {
			warning_prompt_rl.setVisibility(View.GONE);
		}
		progressBar.setVisibility(View.GONE);
		noRecords.setVisibility(View.GONE);
		mPullToRefresh.setVisibility(View.VISIBLE);
		title_rl.setVisibility(View.VISIBLE);
		// The header starts with the newest alarm's day, since the list is sorted newest first.
		String alarmTime = alarmInfoList.get(0).getAlarmDay();
		title_tv.setText(alarmTime);
		mAccountAdapter.notifyDataSetChanged();
	}

	/*******************************************退出页面 回调********************************************************/
	@Override
	public boolean onBack() {
		// Resets paging, the date range and the adapter, and clears the stored list, so the next
		// visit requests today's history afresh.
		ftm.popBackStack();
		cur_position = -1;
		isPulltoRefresh = false;
		cur_page_index = 0;
		startTime = -1;
		endTime = -1;
		mAccountAdapter = null;
		mDreamcatcherManager.clearAlarmInfoList();
		return true;
	}

	/*******************************************退出页面 end********************************************************/

	/*******************************************控件监听事件********************************************************/

	private void stopRecord() {
		// Called only while isStartRecord is true, which the record button sets together with
		// creating timer.
		rectiming_tv.setVisibility(View.GONE);
		rec_rlt.setVisibility(View.GONE);
		record_down_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
		recordCross_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
		timer.cancel();
		isStartRecord = false;
		NativeAgent.getInstance().stopSave();
	}
	
	@Override
	public void onClick(View v) {
		// Opening the calendar stops an active recording first, since choosing a day stops the
		// player.
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			ftm.popBackStack();
			break;
		case R.id.ip116s_title_right_imgb:
			if (isStartRecord) {
				stopRecord();
			}
			menuWindow = new P70Calender(getActivity(),this,mBeginDay,mBeginMonth,mBeginYear);
			menuWindow.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		zoom_picture = false;
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideActionTitle();
			ctrl_down_llt.setVisibility(View.GONE);
			ctrl_seekHor_llt.setVisibility(View.VISIBLE);
			full_edit_rl.setVisibility(View.VISIBLE);
			isShowSeekbar = true;
		} else {
			showActionTitle();
			full_edit_rl.setVisibility(View.GONE);
			ctrl_seekHor_llt.setVisibility(View.GONE);
			ctrl_down_llt.setVisibility(View.VISIBLE);
			isShowSeekbar = false;

		}
		isShowSeekbar = false;
		play_imgb.setVisibility(View.VISIBLE);
		play_down_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
		playCross_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
		isSpeed = 1;
		playback_speed_tv.setText("");
		speed_cross_tv.setText("");
		speed_down_imgv
				.setImageResource(R.drawable.ip116s_ic_speed_nor);
		speedCross_imgv
				.setImageResource(R.drawable.ip116s_ic_speed_nor);
		buffer_pbar.setVisibility(View.GONE);
		initVideoWindowLayout();
		// Alarms kept by the manager are reused with their saved page index and scroll position;
		// only when it holds none is today's first page requested.
		mDreamcatcherManager = SelnevikManager.getAlarmManager(getActivity());
		alarmInfoList = mDreamcatcherManager.getAlarmInfoList();
		AlarmCount = mDreamcatcherManager.getCount();
		if (alarmInfoList.size() > 0) {
			cur_page_index = mDreamcatcherManager.getStartIndex();
			if (mAccountAdapter == null) {
				mAccountAdapter = new AccountAdapter(getActivity(), alarmInfoList);
				mListview.setAdapter(mAccountAdapter);
			} else {
				mListview.invalidate();
				mAccountAdapter.update(alarmInfoList);
				mListview.setAdapter(mAccountAdapter);
				mListview.setSelection(cur_position);
				mListview.scrollTo(scrolledX, scrolledY);
			}
			// Here the 200-or-more warning is shown regardless of is_warning.
			if (AlarmCount >= 200) {
				warning_prompt_rl.setVisibility(View.VISIBLE);
			} else {
				warning_prompt_rl.setVisibility(View.GONE);
			}
			progressBar.setVisibility(View.GONE);
		} else {
			startTime = currentYear * 10000 + currentMonth * 100 + currentDay;
			endTime = startTime;
			NativeAgent.avNotificationHistory(cur_page_index, startTime,
					endTime);
		}
		if (isAlarmFlags) {
			notification_llt.setVisibility(View.VISIBLE);
			notification_show.setVisibility(View.GONE);
			haveSD.setVisibility(View.GONE);
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	/**
	 * Landscape goes full screen without the title, shows the overlay controls, hides the
	 * notification toggle and dismisses an open calendar; portrait reverses each step, and both
	 * then resize the video area.
	 */
	private void changeLayout(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideActionTitle();
			ctrl_down_llt.setVisibility(View.GONE);
			ctrl_seekHor_llt.setVisibility(View.VISIBLE);
			full_edit_rl.setVisibility(View.VISIBLE);
			notification_show.setVisibility(View.GONE);
			WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(attrs);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			isShowSeekbar = true;
			if (menuWindow != null) {
				menuWindow.dismiss();
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showActionTitle();
			full_edit_rl.setVisibility(View.GONE);
			ctrl_seekHor_llt.setVisibility(View.GONE);
			ctrl_down_llt.setVisibility(View.VISIBLE);
			WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setAttributes(attrs);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			if (!isAlarmFlags) {
				notification_show.setVisibility(View.VISIBLE);
			}
			isShowSeekbar = false;
		}
		initVideoWindowLayout();
	}

	/**
	 * 初始化视频控件相关参数
	 */
	private void initVideoWindowLayout() {
		// In portrait the video keeps a 1280x720 aspect at full width, for example width 1080
		// gives height 1080*720/1280 = 607; in landscape it fills the screen.
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();
		if (wmHeight > wmWidth) {
			mAViewHeight = wmWidth * 720 / 1280;
			mAViewWidth = wmWidth;
		} else {
			mAViewHeight = wmHeight;
			mAViewWidth = wmWidth;
		}
		setAView(mAViewWidth, mAViewHeight);
	}

	/**
	 * 设置视频显示区域大小以及位置
	 */
	private void setAView(int width, int height) {
		// The logo and REC label use fixed pixel margins and sizes, larger when the screen is
		// wider than tall.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) fullview_rlt
				.getLayoutParams();
		param.height = height;
		param.width = width;
		fullview_rlt.setLayoutParams(param);
		RelativeLayout.LayoutParams param_rec = (RelativeLayout.LayoutParams) rec_rlt
				.getLayoutParams();
		RelativeLayout.LayoutParams lp_logo = (RelativeLayout.LayoutParams) logo_rlt
				.getLayoutParams();
		lp_logo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (wmHeight < wmWidth) {
			lp_logo.topMargin = 49;
			lp_logo.rightMargin = 49;
			lp_logo.height = 50;
			lp_logo.width = 350;
			param_rec.topMargin = 90;
			param_rec.leftMargin = 40;
		}else{
			lp_logo.topMargin = 28;
			lp_logo.rightMargin = 30;
			lp_logo.height = 32;
			lp_logo.width = 248;
			param_rec.topMargin = 45;
			param_rec.leftMargin = 20;
		}
		logo_rlt.setLayoutParams(lp_logo);
		rec_rlt.setLayoutParams(param_rec);
	}

	/**
	 * The timer posts this once per second, so recordNum counts seconds of recording and is shown
	 * through num2time.
	 */
	public void onEventMainThread(StartRecordEvent event) {
		if (isStartRecord) {
			String time = MyUtil.num2time(recordNum);
			rectiming_tv.setText(time);
			rectiming_tv.setVisibility(View.VISIBLE);
			recordNum++;
		}
	}

	private int scrolledX;
	private int scrolledY;

	/**
	 * 接受到map的buffering时间 0，缓存结束；1，开始缓存；2，seek结束
	 * 
	 * @param event
	 */
	public void onEvent(PlayerEvent event) {
		// SHOW_BUFFERING is delayed 2 s and cancelled when buffering ends, so short stalls never
		// show the spinner; buffering messages are acted on only while isPlay is true.
		int buffering = event.getBuffering();
		if (buffering == 0) {
			if (isPlay) {
				// 如果buffering结束，要移除2s后显示播放的消息
				videoHandler.removeMessages(SHOW_BUFFERING);

				videoHandler.sendEmptyMessage(HIDE_BUFFERING);
			}
		} else if (buffering == 1) {
			if (isPlay) {
				// 开始缓存，延迟2s导致播放在不卡时看不到buffering
				videoHandler.sendEmptyMessageDelayed(SHOW_BUFFERING, 2000);
			}
		} else if (buffering == 2) {
			videoHandler.sendEmptyMessageDelayed(SHOW_PTS, 0);
		}
	}

	/**
	 * 接受到map的pts时间
	 * 
	 * @param event
	 */
	public void onEventMainThread(PlayerPTSEvent event) {
		// The ruler follows playback by adding each PTS to onStartTime and moving both rulers to
		// the sum.
		int pts = event.getPTS();
		position = onStartTime + pts;
		seekbar_down_twh_c.setPosition(position);
		seekBarHor_twh_c.setPosition(position);
	}

	/*******************************************控件监听事件 end********************************************************/

	/*******************************************摄像头回调********************************************************/
	public void onEventMainThread(PlayBackEvent event) {
		// 摄像头返回回放时间列表
		sdTimeList = event.getSDTime();
		count = event.getCount();
		seektime = 0;
		isTimeRange = false;
		if (sdTimeList.size() > 0) {
			position = sdTimeList.get(0).getStartPosition();
			seekbar_down_twh_c.setPosition(position);
			seekBarHor_twh_c.setPosition(position);
			// Cancels the pending 10 s PLAYWAIT fallback since the answer arrived.
			videoHandler.removeMessages(PLAYWAIT);
			// A play click made before the list arrived leaves isPlay true, so playback starts now
			// from the first segment to the last segment's time plus 59, which covers that
			// segment's last minute.
			if (isPlay) {
				int start = sdTimeList.get(0).getTime();
				int end = sdTimeList.get(sdTimeList.size() - 1).getTime();
				NativeAgent.getInstance().startPlayBack(gid, sd_Type, start,
						end + 59);
			} else {
				play_imgb.setVisibility(View.VISIBLE);
				buffer_pbar.setVisibility(View.GONE);
				play_down_imgv
						.setImageResource(R.drawable.ip116_btn_play_nor);
				playCross_imgv
						.setImageResource(R.drawable.ip116_btn_play_nor);
			}
			// The first segment's ruler minute, clamped at 0, becomes both onStartTime and the
			// ruler position.
			int recordedHourPosition = sdTimeList.get(0).getStartPosition();
			if (recordedHourPosition < 0) {
				recordedHourPosition = 0;
			}
			onStartTime = recordedHourPosition;
			position = recordedHourPosition;
			seekBarHor_twh_c.setPosition(position);
			seekbar_down_twh_c.setPosition(position);
		} else {
			// With no segments the ruler returns to 0 and the play button resets; the "no records"
			// dialog appears only when the card state is exactly "1".
			onStartTime = 0;
			position = 0;
			play_imgb.setVisibility(View.VISIBLE);
			play_down_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
			playCross_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
			buffer_pbar.setVisibility(View.GONE);
			if (sdEnable != null && sdEnable.equals("1"))
				showBuild();
		}
		isTimeRange = false;
		// Any running map build is cancelled so an older segment list cannot overwrite the new
		// one.
		if (onStartTask != null && onStartTask.getStatus() != AsyncTask.Status.FINISHED) {
			onStartTask.cancel(true);
		}
		onStartTask = new MyTask().execute();
	}

	/*******************************************摄像头回调 end********************************************************/

	/**************************************** onTouchEvent控制手指拖动 ****************************************/

	private boolean Translate = false;// 是否处于拖动状态
	private long firClick;
	private long secClick;
	private int tapCount = 0;

	private long touchDownTime = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only when the gesture detector reports the event consumed does onTouch stop early;
		// otherwise the event also goes through the zoom and tap logic below.
		if (detector.onTouchEvent(event)) {
			return true;
		}
		int action = event.getAction();
		for (int i = 0; i < event.getPointerCount(); i++) {
			float x = event.getX(i);
			float y = event.getY(i);
		}
		// Two or more fingers switch to pinch mode and stop panning.
		if (event.getPointerCount() < 2) {
			zoom_picture = false;

		} else {
			zoom_picture = true;
			Translate = false;

		}
		switch (action) {
		// Panning in onScroll is measured from the translation saved here at the first finger
		// down.
		case MotionEvent.ACTION_DOWN:// 此动作为第一根手指按下
			touchDownTime = System.currentTimeMillis();
			if (event.getPointerCount() == 1) {
				// 只有一根手指操作时记录偏移开始点
				startTranslationY = translationY;
				startTranslationX = translationX;
			}
			break;
		case MotionEvent.ACTION_POINTER_1_UP:// 说明有多个手指处于触屏状态，此动作为第一根手指抬起
		case MotionEvent.ACTION_POINTER_2_UP:// 说明有多个手指处于触屏状态，此动作为第二根手指抬起
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			// Baseline distance for the pinch, updated again on every move.
			zoomDis = getDistance(event);
			break;
		case MotionEvent.ACTION_UP:// 此动作为最后一根手指抬起
			// A separate tap counter is used here, apart from the per-hour "count" field set by
			// PlayBackEvent.
			tapCount++;
			// Two lifts within 500 ms with no pan in between count as a double tap and reset the
			// zoom to 1x; for example lifts 300 ms apart reset it, 600 ms apart only restart the
			// count.
			if(tapCount == 1){  
			   firClick = System.currentTimeMillis();  
			   }else if(tapCount == 2){  
				   secClick = System.currentTimeMillis();  
			     if(secClick - firClick < 500 && !Translate){ 
			    	 currentRatio = 1.0f;
						translationX = 0.0f;
						translationY = 0.0f;
			    	 GLRenderer.zoom(this.currentRatio, 0.0f, 0.0f); 
			    	 scale_tv.setText("1x");
			 		scale_tv.setVisibility(View.GONE);
			         }
			     tapCount = 0;  
			     firClick = 0;  
			     secClick = 0;               
			      } 
			// A lift within 100 ms of the press, with one finger in landscape, toggles the overlay
			// controls.
			if (System.currentTimeMillis() - touchDownTime < 100
					&& !zoom_picture
					&& mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (isShowSeekbar) {
					ctrl_seekHor_llt.setVisibility(View.GONE);
					full_edit_rl.setVisibility(View.GONE);
				} else {
					ctrl_seekHor_llt.setVisibility(View.VISIBLE);
					full_edit_rl.setVisibility(View.VISIBLE);
				}
				isShowSeekbar = !isShowSeekbar;
			}
			if (event.getPointerCount() == 1) {
				Translate = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:// 由于不放手指移动需要一直刷新
			if (event.getPointerCount() == 1) {
				Translate = true;
			} else
				Translate = false;
			// Each move whose distance changed by more than 5 px scales the ratio by 0.98 or 1.02,
			// so the zoom step is per event rather than proportional to the finger travel.
			if (zoom_picture) {
				int Dis = getDistance(event);
				if (Dis - zoomDis < -5) { // 缩小
					if (currentRatio >= SCALE_MID) {
						currentRatio = currentRatio * 0.98f;// 该因子大小可调整
						String mid = "" + currentRatio;

						// The label keeps the first three characters of the float text, and drops
						// "." or ".0". Example: 1.0404 gives "1.0" and then "1"; 2.5 gives "2.5";
						// 10.04 gives "10." and then "10".
						String temp = mid.substring(0, 3);
						if (temp.endsWith(".")) {
							temp = temp.substring(0, 2);
						} else if (temp.substring(2, 3).equals("0")) {
							temp = temp.substring(0, 1);
						}
						scale_tv.setText(temp + "x");
						scale_tv.setVisibility(View.VISIBLE);
						GLRenderer.zoom(this.currentRatio, 0.0f, 0.0f);
						// The shrink step may first render a ratio below 1, for example 1.0 * 0.98
						// = 0.98, and is then set back to 1.0 and rendered again.
						if (this.currentRatio < 1.0f) {
							this.currentRatio = 1.0f;
							scale_tv.setText("1x");// 缩放比例不小于1

							GLRenderer.zoom(this.currentRatio, 0.0f, 0.0f);
						}
					} else {
						this.currentRatio = 1.0f;
						scale_tv.setText("1x");
					}

				} else if (Dis - zoomDis > 5) { // 放大
					if (this.currentRatio < SCALE_MAX) {
						this.currentRatio = this.currentRatio * 1.02f;// 该因子大小可调整
						String mid = "" + currentRatio;
						String temp = mid.substring(0, 3);
						if (temp.endsWith(".")) {
							temp = temp.substring(0, 2);
						} else if (temp.substring(2, 3).equals("0")) {
							temp = temp.substring(0, 1);
						}
						GLRenderer.zoom(this.currentRatio, 0.0f, 0.0f);
						scale_tv.setText(temp + "x");
						scale_tv.setVisibility(View.VISIBLE);

					}
				}
				// The new distance becomes the baseline, so the next move is measured from this
				// event.
				zoomDis = Dis;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			LOG.w("Unknown action " + action);
			break;
		}
		return true;
	}

	// 计算两点之间的距离
	private int getDistance(MotionEvent event) {
		// Coordinates are truncated to int before squaring, so dx 3.7 and dy 4.9 become 3 and 4
		// and give 5; a missing second pointer throws and yields 0.
		double distance = 0.000;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			int mx = (int) x;
			int my = (int) y;
			distance = Math.sqrt(mx * mx + my * my);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return 0;
		}

		return (int) distance;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Panning applies only when zoomed in with one finger; the drag is scaled so a drag across
		// the whole view width changes the translation by 2.
		if (!zoom_picture)
			if (Translate) {
				if (currentRatio > 1) {
					float endY = e1.getY() - e2.getY();
					float endX = e2.getX() - e1.getX();
					// Y uses start minus end, so the vertical sign is the reverse of X; for ratio
					// 2 and width 1000, a 500 px drag adds 1.0, which the clamp below caps at 2 -
					// 1 = 1.
					translationY = startTranslationY + endY / mAViewHeight * 2;
					translationX = startTranslationX + endX / mAViewWidth * 2;
					maxTranslationX = currentRatio - 1;
					maxTranslationY = currentRatio - 1;
					if (translationX > maxTranslationX) {
						translationX = maxTranslationX;
					}
					if (translationX < -maxTranslationX) {
						translationX = -maxTranslationX;
					}

					if (translationY > maxTranslationY) {
						translationY = maxTranslationY;
					}
					if (translationY < -maxTranslationY) {
						translationY = -maxTranslationY;
					}
					GLRenderer.zoom(this.currentRatio, this.translationX,
							this.translationY);
				}

			}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**************************************** onTouchEvent控制手指拖动 end ****************************************/

	/***************************************** 控件监听事件 *************************************************************/

	/**
	 * 录像
	 */
	View.OnClickListener record_oClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Recording needs active playback at 1x speed; the speed button in turn refuses while
			// recording, so the two exclude each other.
			if (!isPlay) {
				return;
			}
			if(isSpeed != 1){
				ToastUtil.showToast(getString(R.string.ip116_speed_zhangtingzhuangtai));
				return;
			}
			synchronized (lock) {
				if (!isStartRecord) {
					// One yyyyMMdd_HHmmss stamp names both the thumbnail snapshot and the mp4, so
					// onStop can find both files from recordDate.
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyyMMdd_HHmmss", Locale.US);
					recordDate = sDateFormat.format(new java.util.Date());
					String temp = SystemUtility.getRecordPath(deviceId);
					String snapshotName = SystemUtility.VIDEO_FILE_NAME + recordDate + ".png";
					NativeAgent.getInstance().snapshot(temp, snapshotName);
					String videoName = SystemUtility.VIDEO_FILE_NAME + recordDate + ".mp4";
					recordNum = 0;
					NativeAgent.getInstance().startSave(temp, videoName);
					isStartRecord = true;
					// The record buttons are disabled at once and re-enabled after 3 s, so a
					// recording cannot be stopped in its first 3 seconds by these buttons.
					videoHandler.sendEmptyMessage(STOP_CLICK);
					videoHandler.sendEmptyMessageDelayed(START_CLICK, 3000);
					record_down_imgv
							.setImageResource(R.drawable.ip116_btn_video_pre);
					recordCross_imgv
							.setImageResource(R.drawable.ip116_btn_video_pre);
					// A daemon timer with no delay and a 1000 ms period posts the event that
					// advances the on-screen recording time.
					timer =new Timer(true);
					timer.schedule(new TimerTask(){

						@Override
						public void run() {
							EventBusFactory.getInstance().postDelayed(
									new StartRecordEvent(rectiming_tv), 0);
							
						}
						
					}, 0, 1000);
					
					rec_rlt.setVisibility(View.VISIBLE);
				} else {
					stopRecord();
				}
			}
		}
	};

	/**
	 * 抓拍
	 */
	View.OnClickListener snapshot_oClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The button flashes for 200 ms, the capture runs on its own thread, and a white
			// overlay fades from 0.3 to 0 over 300 ms.
			if (!isPlay) {
				return;
			}
			if(isSpeed != 1){
				ToastUtil.showToast(getString(R.string.ip116_speed_zhangtingzhuangtai));
				return;
			}
			snapshot_down_imgv.setImageResource(R.drawable.ip116_btn_snap_click);
			snapshotCross_imgv.setImageResource(R.drawable.ip116_btn_snap_click);
			videoHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					snapshot_down_imgv.setImageResource(R.drawable.ip116_btn_snap_default);
					snapshotCross_imgv.setImageResource(R.drawable.ip116_btn_snap_default);
				}
			}, 200);
			synchronized (lockShoot) {
				Thread selnevikShoot = new Thread(new Runnable() {
					@Override
					public void run() {
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
						String time = format.format(new Date());
						String fileName = SystemUtility.PIC_FILE_NAME + time + ".png";
						String spath = SystemUtility.getSnapshotPath(deviceId);
						NativeAgent.getInstance().snapshot(spath, fileName);
					}
				});
				selnevikShoot.start();
			}
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(shootback_v, "alpha", 0.3F, 0.0f);
			objectAnimator.setDuration(300);
			objectAnimator.start();
			Capture();
		}
	};

	/**
	 * 快放
	 */
	OnClickListener speed_oClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each click steps the speed 1, 2, 4 and back to 1, updating both labels and icons and
			// telling the device the new factor.
			if(!isPlay){
				return;
			}
			if (isStartRecord) {
				ToastUtil.showToast(getString(R.string.ip116_live_zhangtingzhuangtai));
				return;
			}
			if (isSpeed == 1) {
				isSpeed = 2;
				playback_speed_tv.setText("x2");
				speed_cross_tv.setText("x2");
				speed_down_imgv
						.setImageResource(R.drawable.ip116s_ic_speed_pre);
				speedCross_imgv
						.setImageResource(R.drawable.ip116s_ic_speed_pre);
				NativeAgent.avPlaybackQuick(2);
			} else if (isSpeed == 2) {
				isSpeed = 4;
				playback_speed_tv.setText("x4");
				speed_cross_tv.setText("x4");
				speed_down_imgv
						.setImageResource(R.drawable.ip116s_ic_speed_pre);
				speedCross_imgv
						.setImageResource(R.drawable.ip116s_ic_speed_pre);
				NativeAgent.avPlaybackQuick(4);
			} else if (isSpeed == 4) {
				isSpeed = 1;
				playback_speed_tv.setText("");
				speed_cross_tv.setText("");
				speed_down_imgv
						.setImageResource(R.drawable.ip116s_ic_speed_nor);
				speedCross_imgv
						.setImageResource(R.drawable.ip116s_ic_speed_nor);
				NativeAgent.avPlaybackQuick(1);
			}

		}
	};
	TuneWheel.OnValueChangeListener onValueChangeListener = new TuneWheel.OnValueChangeListener() {
		@Override
		public void onValueChange(float value) {
			// A user drag stops any recording and drops the speed back to 1x; isTouch is then
			// cleared so later programmatic position changes do not repeat this.
			if (isStartRecord && isTouch) {
				stopRecord();
			}
			if (isSpeed != 1 && isTouch) {
				isSpeed = 1;
				playback_speed_tv.setText("");
				speed_cross_tv.setText("");
				speed_down_imgv
						.setImageResource(R.drawable.ip116s_ic_speed_nor);
				speedCross_imgv
						.setImageResource(R.drawable.ip116s_ic_speed_nor);
				NativeAgent.avPlaybackQuick(1);
			}
			isTouch = false;
			String time;
			String hour;
			String sec;
			// The ruler value counts minutes; for example 605 gives "10:05" on both time labels.
			int i = (int) value;
			hour = i / 60 + "";
			sec = i % 60 + "";
			if (i % 60 < 10) {
				sec = "0" + sec;
			}
			if (i / 60 < 10) {
				hour = "0" + hour;
			}
			time = hour + ":" + sec;
			time_down_tv.setText(time);
			timeHor_tv.setText(time);
			if (!isSeeking) {
				videoHandler.removeMessages(SEEK_TIME);
				isSeeking = true;
			}
			Log.e("---", "---isTouch-------" + isTouch);
		}
	};
	TuneWheel.OnValueFinishChangeListener onValueFinishChangeListener = new TuneWheel.OnValueFinishChangeListener() {
		@Override
		public void onValueFinishChange(float value) {
			// Resetting SEEK_TIME to 1 s after each finished drag means only the last of several
			// quick drags triggers a seek.
			String tempSec;
			String tempHour;
			int i = (int) value;
			int tempR = i / 60;
			int tempS = i % 60;
			if ((i % 60) < 10) {
				tempSec = "";
				tempSec = "0" + tempS;
			} else {
				tempSec = "";
				tempSec = "" + tempS;
			}
			if ((i / 60) < 10) {
				tempHour = "";
				tempHour = "0" + tempR;
			} else {
				tempHour = "";
				tempHour = "" + tempR;
			}
			// For a non-negative value this equals the integer ruler value itself, for example 605
			// gives 10*60 + 5.
			position = tempR * 60 + tempS;
			videoHandler.removeMessages(SEEK_TIME);
			videoHandler.sendEmptyMessageDelayed(SEEK_TIME, 1000);
			isSeeking = false;
		}
	};
	View.OnClickListener play_oClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Play is ignored until some segments are known for the day.
			if (sdTimeList.size() < 1) {
				return;
			}
			isSeeking = false;
			if (!isPlay) {
				isPlay = true;
				play_imgb.setVisibility(View.GONE);
				play_down_imgv
						.setImageResource(R.drawable.ip116s_ic_stop);
				playCross_imgv
						.setImageResource(R.drawable.ip116s_ic_stop);
				buffer_pbar.setVisibility(View.VISIBLE);
				// While the range is pending, a fresh request is sent with the PLAYWAIT fallback;
				// because isPlay is already true, PlayBackEvent starts playback when it arrives.
				if (isTimeRange) {
					sdTimeList.clear();
					NativeAgent.avGetPlaybackTimeRange(currentYear * 10000
							+ currentMonth * 100 + currentDay);
					videoHandler.sendEmptyMessageDelayed(PLAYWAIT, 10000);
				} else {
					isPlay = true;
					// A paused stream is resumed; otherwise playback starts from seektime when it
					// is above 1000000, and from the first segment when it is not, as after a new
					// range resets it to 0.
					if (isPausePlayback) {
						
						NativeAgent.avResumePlayback();
						
					} else {
						int start = sdTimeList.get(0).getTime();
						int end = sdTimeList.get(sdTimeList.size() - 1)
								.getTime();
						if (seektime > 1000000) {
							onStartTime = position + 1;
							NativeAgent.getInstance().startPlayBack(gid,
									sd_Type, seektime, end + 59);
						} else {
							onStartTime = sdTimeList.get(0).getStartPosition() + 1;
							NativeAgent.getInstance().startPlayBack(gid, sd_Type,
									start, end + 59);
						}
					}
				}
			} else {
				// Pausing also ends any recording and cancels the pending buffering messages, so
				// the spinner cannot reappear while paused.
				isPlay = false;
				play_imgb.setVisibility(View.VISIBLE);
				videoHandler.removeMessages(SHOW_BUFFERING);
				videoHandler.removeMessages(HIDE_BUFFERING);
				playCross_imgv
						.setImageResource(R.drawable.ip116_btn_play_nor);
				play_down_imgv
						.setImageResource(R.drawable.ip116_btn_play_nor);
				buffer_pbar.setVisibility(View.GONE);
				if (isStartRecord) {
					record_down_imgv
							.setImageResource(R.drawable.ip116_btn_video_nor);
					recordCross_imgv
							.setImageResource(R.drawable.ip116_btn_video_nor);
					rec_rlt.setVisibility(View.GONE);
					isStartRecord = false;
					if(timer!=null){
						timer.cancel();
					}
					NativeAgent.getInstance().stopSave();
				}
				isPausePlayback = true;
				NativeAgent.avPausePlayback();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so no bus events reach this fragment after it
		// is destroyed.
		EventBusFactory.getInstance().unregister(this);
	}

	public void onEvent(EventMessage message) {
	}

	private Handler videoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_BUFFERING:
				// The end of buffering hides the spinner and shows the logo over the video.
				play_imgb.setVisibility(View.GONE);
				buffer_pbar.setVisibility(View.GONE);
				logo_rlt.setVisibility(View.VISIBLE);
				break;
			case SHOW_BUFFERING:
				play_imgb.setVisibility(View.GONE);
				buffer_pbar.setVisibility(View.VISIBLE);
				break;
			case START_CLICK:
				recordCross_imgv.setClickable(true);
				record_down_imgv.setClickable(true);
				break;
			case STOP_CLICK:
				recordCross_imgv.setClickable(false);
				record_down_imgv.setClickable(false);
				break;
			case SEEK_TIME:
				// Maps the ruler minute to a device time: seektime = first segment time +
				// (position - first start minute) * 60; for example 36000 + (630 - 600) * 60 =
				// 37800.
				int size = sdTimeList.size();
				if (size > 0) {
					if (isPlay) {
						// 如果正在播放隐藏播放图标
						play_imgb.setVisibility(View.GONE);
					}
					int sdStart = sdTimeList.get(0).getTime();
					int positionStart = sdTimeList.get(0).getStartPosition();
					seektime = sdStart
							+ (position - positionStart)
							* 60;// 设置要seek的时间
					int sdEnd = sdTimeList.get(size - 1).getTime();
					// Comparisons are in whole minutes; a position before the first segment snaps
					// back to the first segment.
					if (sdStart / 60 > seektime
							/ 60) {
						// seekbar划到最早录像之前，回到第一段录像的时间点
						seektime = sdStart;
						position = positionStart;
					} else if (sdEnd / 60 > seektime
							/ 60) {
						// seek时间在录像范围内，取其所在的录像段起点
						for (int i = 1; i < sdTimeList.size(); i++) {
							IP116sSdTime sdTime = sdTimeList.get(i);
							IP116sSdTime sdTimeOl = sdTimeList.get(i - 1);
							if (sdTime.getTime() > seektime) {
								seektime = sdTimeOl.getTime();
								position = sdTimeOl.getStartPosition();
								break;
							}
						}
						// After a seek past the end, isSeekMax makes the next in-range seek
						// restart playback with startPlayBack instead of a plain seek.
						if (!isSeekMax) {
							NativeAgent.avSeekPlayback(deviceId, seektime);
						} else {
							NativeAgent.getInstance().startPlayBack(gid,
									sd_Type, seektime, sdEnd + 59);
						}
						isSeekMax = false;
					} else {
						// Past the last segment the seek snaps to that segment and sets isSeekMax.
						sdStart = sdTimeList.get(size - 1).getTime();
						seektime = sdStart;
						position = sdTimeList.get(size - 1).getStartPosition();
						if (!isSeekMax) {
							NativeAgent.avSeekPlayback(deviceId, seektime);
						} else {
							NativeAgent.getInstance().startPlayBack(gid,
									sd_Type, seektime, sdEnd + 59);
						}
						isSeekMax = true;
					}
					// Both rulers jump to the chosen segment start, and a seek to the final
					// seektime is sent in every branch.
					seekbar_down_twh_c.setPosition(position);
					seekBarHor_twh_c.setPosition(position);
					NativeAgent.avSeekPlayback(deviceId, seektime);
					position = position - 1;// 传递进去要减一

				}
				break;
			case PLAYWAIT:
				// Ten seconds after a range request with still no segments, the play controls
				// return to the stopped state.
				if (sdTimeList.size() < 1) {
					play_imgb.setVisibility(View.VISIBLE);
					playCross_imgv
							.setImageResource(R.drawable.ip116_btn_play_nor);
					play_down_imgv
							.setImageResource(R.drawable.ip116_btn_play_nor);
					buffer_pbar.setVisibility(View.GONE);
					isPlay = false;
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 设置录像图标
	 * 
	 */
	private void setAViewRecord(int xx, int yy) {
		// Places the REC label, logo and zoom label with fixed pixel sizes, offset by the given x
		// and y margins.
		RelativeLayout.LayoutParams param_rec = (RelativeLayout.LayoutParams) rec_rlt
				.getLayoutParams();
		param_rec.height = 300;
		param_rec.width = 700;
		param_rec.topMargin = yy + 30;
		param_rec.leftMargin = xx + 10;
		rec_rlt.setLayoutParams(param_rec);

		RelativeLayout.LayoutParams lp_logo = (RelativeLayout.LayoutParams) logo_rlt
				.getLayoutParams();
		lp_logo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp_logo.height = 300;
		lp_logo.width = 700;
		lp_logo.topMargin = yy + 5;
		lp_logo.rightMargin = xx + 10;
		logo_rlt.setLayoutParams(lp_logo);

		RelativeLayout.LayoutParams lp_scale = (RelativeLayout.LayoutParams) scale_rlt
				.getLayoutParams();
		lp_scale.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp_scale.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp_scale.height = 200;
		lp_scale.width = 300;
		lp_scale.bottomMargin = yy + 5;
		lp_scale.rightMargin = xx + 10;
		scale_rlt.setLayoutParams(lp_scale);

	}

	@Override
	public void onStop() {
		super.onStop();
		// All pending videoHandler messages are dropped first so none run against a stopped
		// player.
		videoHandler.removeCallbacksAndMessages(null);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 录像时间过短时删除录像文件及其缩略图
		if (recordDate != null && recordNum < 4) {
			String videoName = SystemUtility.VIDEO_FILE_NAME + recordDate + ".mp4";
			String temp = SystemUtility.getRecordPath(deviceId, videoName);
			SystemUtility.deleteFile(new File(temp));
			String snapshotName = SystemUtility.VIDEO_FILE_NAME + recordDate + ".png";
			String imageTemp = SystemUtility.getRecordPath(deviceId, snapshotName);
			SystemUtility.deleteFile(new File(imageTemp));
		}
		isPlay = false;
		isPausePlayback = false;
		videoHandler.removeCallbacksAndMessages(SHOW_BUFFERING);
		videoHandler.removeCallbacksAndMessages(HIDE_BUFFERING);
		if (isStartRecord) {
			record_down_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
			recordCross_imgv
					.setImageResource(R.drawable.ip116_btn_video_nor);
			rec_rlt.setVisibility(View.GONE);
			isStartRecord = false;
			if(timer!=null){
				timer.cancel();
			}
			NativeAgent.getInstance().stopSave();
		}
		// The player is stopped on every stop, and the map task cancelled, so a later resume
		// starts from a stopped state at 1x.
		NativeAgent.getInstance().stopPlayer();
		showActionTitle();
		if(onStartTask!=null && onStartTask.getStatus() != AsyncTask.Status.FINISHED){
			onStartTask.cancel(true);
		}
		isSpeed = 1;
	}

	/**
	 * Set after a seek past the last segment, consumed by the next in-range seek.
	 */
	private boolean isSeekMax = false;

	private void showBuild() {
		// Shows the "no records" message in a full-width dialog that closes on its button or an
		// outside tap.
		final Dialog build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_tips);
		build.setCanceledOnTouchOutside(true);
		TextView message = (TextView) build.findViewById(R.id.tips_tv);
		message.setText(R.string.selnevik_toast_meiyoujilu);
		Button btn = (Button) build.findViewById(R.id.selnevik_tips_btn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	/**
	 * Builds the ruler's minute map off the main thread: 1440 "0" slots, then slot startPosition -
	 * 1 becomes "1" for type "01" or "2" for type "02"; for example start 61 of type "01" sets
	 * slot 60 to "1". Start positions below 1 and other types leave their slot at "0".
	 */
	class MyTask extends AsyncTask<Void, Void, ArrayList<String>>{
		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			sdList.clear();
			for (int i = 0; i < 1440; i++) {
				sdList.add("" + 0);// 存储1440个新的数据
			}
			for (int j = 0; j < sdTimeList.size(); j++) {
				IP116sSdTime st = sdTimeList.get(j);
				String state = st.getRecdType();
				int time = st.getStartPosition();
				if (time < 1) {
					continue;
				}
				if (state.equals("01")) {
					sdList.set(time-1, "" + 1);
					continue;
				}
				if (state.equals("02")) {
					sdList.set(time-1, "" + 2);
				}
			}
			return sdList;
		}
		
		/**
		 * Runs on the main thread and hands the same list to both rulers; an empty result leaves
		 * them unchanged.
		 */
		protected void onPostExecute(ArrayList<String> result) {
			if (seekbar_down_twh_c != null) {
				if (result != null && result.size() > 0) {
					seekbar_down_twh_c.setRecordIndex(result);
				}
			}
			
			if (seekBarHor_twh_c != null) {
				if (result != null && result.size() > 0) {
					seekBarHor_twh_c.setRecordIndex(result);
				}
			}
		}
	}

	public void onEventMainThread(VideoSizeEvent event) {
		event.getH();
		event.getW();
		event.getTranW();
		event.getTranH();
	}

	@Override
	public void onBirthCallBack(int beginDay, int endDay, int beginMonth,
			int endMonth, int beginYear, int endYear) {
		// Acts only when a full begin date is chosen: stops the player, clears segments and
		// pending alarms, rebuilds an all-zero map and moves the rulers to 0.
		if(beginDay!=-1 && beginMonth!=-1 && beginYear!=-1){
			NativeAgent.getInstance().stopPlayer();
			sdTimeList.clear();
			alarmInfoListTmp.clear();
			if(onStartTask!=null && onStartTask.getStatus() != AsyncTask.Status.FINISHED){
				onStartTask.cancel(true);
			}
			onStartTask = new MyTask().execute();
			position = 0;
			seekBarHor_twh_c.setPosition(position);
			seekbar_down_twh_c.setPosition(position);
			currentYear = beginYear;
			currentMonth = beginMonth;
			currentDay = beginDay;
			actionTime.setText(getTitleTime(currentYear,currentMonth,currentDay));
			// The new day starts in the range-pending state with seektime 0, so play waits for the
			// new segments and later starts from the first one.
			isTimeRange = true;
			isPausePlayback = false;
			seektime = 0;
			videoHandler.sendEmptyMessageDelayed(PLAYWAIT, 10000);
			NativeAgent.avGetPlaybackTimeRange(currentYear * 10000
					+ currentMonth * 100 + currentDay);
			// Alarm history is limited to the chosen day alone and reloaded from page 0, with the
			// spinner shown until the answer arrives.
			startTime = currentYear * 10000
					+ currentMonth * 100 + currentDay;
			endTime = startTime;
			cur_page_index = 0;
			NativeAgent.avNotificationHistory(cur_page_index, startTime, endTime);
			warning_prompt_rl.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Adapter over the alarm list; it keeps the list passed in rather than its own copy, and
	 * update only swaps that reference, so callers notify afterwards.
	 */
	public class AccountAdapter extends BaseAdapter {
		private ArrayList<IP116sAlarm> mList = new ArrayList<IP116sAlarm>();
		private LayoutInflater mInflater;
		private ViewHolder vh = null;

		public AccountAdapter(Context context,
				ArrayList<IP116sAlarm> accountList) {
			mList = accountList;
			mInflater = LayoutInflater.from(context);
		}

		public void update(ArrayList<IP116sAlarm> accountList) {
			mList = accountList;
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
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// Rows are recycled through a ViewHolder stored in the view's tag, so the child
			// lookups run only when a row is first inflated.
			vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.ip116s_item_new_notification, null);
				vh.data = (TextView) convertView.findViewById(R.id.date_title);
				vh.time = (TextView) convertView.findViewById(R.id.time_text);
				vh.pic = (ImageView) convertView.findViewById(R.id.ip116_pic_imagv);
				vh.date_rlt = (RelativeLayout) convertView
						.findViewById(R.id.ip116_date_rlt);
				vh.date_tv = (TextView) convertView.findViewById(R.id.ip116_date_tv);
				vh.circle = (ImageView) convertView.findViewById(R.id.ip116_have_read_iv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			IP116sAlarm alarm = mList.get(position);
			String mAlarmDay = alarm.getAlarmDay();
			String mAlarmTime = alarm.getAlarmTime();
			int mRecTime = alarm.getRecTime();
			vh.date_tv.setText(mAlarmDay);
			vh.data.setText(mNickName);
			vh.time.setText(mAlarmTime);
			// Because the list is sorted newest first, a date header is shown only on the first
			// row of each day.
			if ((position == 0)
					|| ((position > 0) && !mAlarmDay
							.equalsIgnoreCase(mList.get(position - 1)
									.getAlarmDay()))) {
				vh.date_rlt.setVisibility(View.VISIBLE);
			} else {
				vh.date_rlt.setVisibility(View.GONE);
			}
			int mRecoffset = alarm.getRecOffset();
			int recState = alarm.getRecState();
			// Rows with a clip load a thumbnail keyed by recTime and show an unread dot until the
			// cache holds a history record for gid + recTime; rows without a clip show a fixed
			// icon and no dot.
			if (mRecoffset != 0 && recState!=0) {
				NativeAgent.getInstance().DisplayImage(vh.pic, mRecTime+"");
				String value = cache.getHistoryRecord(gid + mRecTime);
				if (!TextUtils.isEmpty(value)) {
					vh.circle.setVisibility(View.GONE);
				} else {
					vh.circle.setVisibility(View.VISIBLE);
				}
			} else {
				vh.pic.setBackgroundResource(R.drawable.ip116_ic_notificon_pic);
				vh.circle.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView pic;
			TextView data;
			TextView time;
			RelativeLayout date_rlt;
			TextView date_tv;
			ImageView circle;
		}
	}

}
