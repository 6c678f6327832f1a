/*
 * Plays back a recorded alarm clip from one device on a GL surface, and lets the user pinch to
 * zoom and drag to pan the picture. The alarm record supplies the offset and start time, and
 * onResume starts native playback from mTime to mTime + 30. onResume also arms a 10 s timeout and
 * a 30 s end timer on videoHandler. Buffering events from the event bus cancel or schedule the
 * spinner. A "playback_finish" message or the end timer stops the player and sets isStop, after
 * which handler messages and buffering events do nothing until the next onResume. Every touch goes
 * to a GestureDetector, whose onScroll pans, then to onTouch, which scales currentRatio and resets
 * on a double tap, all rendered through GLRenderer.zoom.
 */
package com.selnevik.p70.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.base.avplayer.GLRenderer;
import com.base.database.IP116sAlarm;
import com.base.event.EventMessage;
import com.base.event.MediaMsgEvent;
import com.base.event.PlayerEvent;
import com.base.event.VideoSizeEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

@SuppressWarnings("deprecation")
public class IP116sAlarmPlaybackFragment extends IP116sSettingBaseFragment
		implements OnTouchListener, OnGestureListener {

	private static final Log LOG = Log.getLog();
	private GLSurfaceView glSurfaceView;
	private View view;
	private RelativeLayout recordFullView;
	private WindowManager wm;
	private int wmWidth;
	private int wmHeight;
	private int mAViewWidth;
	private int mAViewHeight;
	// 放大提示文字
	private TextView Scale_tv;
	private RelativeLayout scaleRelayout;
	// 触屏坐标
	private float startTranslationX;
	private float startTranslationY;
	private RelativeLayout clase_selnevik_rl;

	/**
	 * While pinching in, the ratio only shrinks while it is at least 0.8; below that it is set
	 * straight back to 1.
	 */
	private static final float SCALE_MID = 0.8F;
	/**
	 * Zoom-in stops growing once the ratio reaches 10, so it can end just above it, e.g. 9.9 ×
	 * 1.02 = 10.098.
	 */
	public static final float SCALE_MAX = 10.0F;

	private boolean zoom_picture;
	/**
	 * Receives every touch before onTouch's own handling; onScroll is its only callback that
	 * changes state.
	 */
	private GestureDetector detector = new GestureDetector(this);
	/**
	 * 1 means unzoomed, and it also sets the pan limit in onScroll, ratio - 1.
	 */
	private float currentRatio = 1.0f;
	/**
	 * Finger distance in px from the previous two-finger event, so each pinch step compares
	 * against the last event, not the gesture start.
	 */
	private int zoomDis;
	static final float SMALLER = 0.93f;
	static final float BIGGER = 1.07f;
	/**
	 * True only while one finger is moving; it enables panning in onScroll and blocks the
	 * double-tap reset.
	 */
	private boolean Translate = false;
	/**
	 * Pan in renderer units where ±(ratio - 1) is the edge, e.g. ±1 at ratio 2.
	 */
	private float translationY = 0;
	private float translationX = 0;
	private float maxTranslationX = 0;
	private float maxTranslationY = 0;
	
	private ImageView ip116s_video_logo;
	private int recState = 0;
	private int mTime;
	/**
	 * mTime and offset feed startPlayBack; they stay 0 if no alarm was ever supplied.
	 */
	private int offset;
	private ProgressBar progressBar;
	
	/**
	 * Message codes for videoHandler; SHOW_BUFFERING and TIMEOUT are also removed by name when
	 * buffering ends.
	 */
	private static final int SHOW_BUFFERING = 0;
	private static final int HIDE_BUFFERING = 1;
	private static final int TIMEOUT = 2;
	private static final int PLAY_END = 3;
	
	//标题栏
	private ImageButton actionBack;
	private TextView actionCenterTitleName;
	
	private FragmentManager ftm;
	private IP116sAlarm alarmInfo;
	private String actionTitle;
	
	/**
	 * Must run before onResume when the no-arg constructor is used, since onResume reads mTime and
	 * offset; alarmInfo must be non-null because its getters are called at once.
	 */
	public void setAlarmInfo(IP116sAlarm alarmInfo){
		this.alarmInfo = alarmInfo;
		this.mTime = this.alarmInfo.getRecTime();
		this.recState = this.alarmInfo.getRecState();
		this.offset = this.alarmInfo.getRecOffset();
	}
	public void setTitle(String title){
		this.actionTitle = title;
	}
	/**
	 * alarmInfo must be non-null, as its getters are called immediately.
	 */
	public IP116sAlarmPlaybackFragment(IP116sAlarm alarmInfo,String title) {
		this.alarmInfo = alarmInfo;
		this.actionTitle = title;
		this.mTime = this.alarmInfo.getRecTime();
		this.recState = this.alarmInfo.getRecState();
		this.offset = this.alarmInfo.getRecOffset();
	}

	public IP116sAlarmPlaybackFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unregistered only in onDestroy, so events keep arriving across onStop/onResume cycles.
		EventBusFactory.getInstance().register(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_new_alarmplayback, null);
		// Kept for initVideoWindowLayout, which reads the display size from it.
		wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		
		ftm = getActivity().getSupportFragmentManager();
		
		// The title views belong to the activity's layout, not to this fragment's view.
		initActionTitle();
		initView();
		// Applied at creation so the first layout already matches the current orientation.
		changeLayout(getResources().getConfiguration());
		return view;
	}

	@SuppressLint("NewApi")
	private void initView() {
		recordFullView = (RelativeLayout) view.findViewById(R.id.record_FullView);
		glSurfaceView = (GLSurfaceView) view.findViewById(R.id.pt180_glSurfaceView);
		// Binds the native view to this surface before onResume starts playback into it.
		NativeAgent.getInstance().initOneABView(getCache().getIP116DeviceId(), glSurfaceView);
		
		scaleRelayout = (RelativeLayout) view.findViewById(R.id.Scale_Relayout);
		ip116s_video_logo = (ImageView) view.findViewById(R.id.ip116s_logo_rlt);
		Scale_tv = (TextView) view.findViewById(R.id.alarm_Scale_tv);
		// The id comes from a different module's R class.
		progressBar = (ProgressBar) view.findViewById(com.module.cloud.R.id.progressBar);
		clase_selnevik_rl = (RelativeLayout) view.findViewById(R.id.clase_play_rl);

		clase_selnevik_rl.setOnClickListener(this);
		LayoutParams myparam_rl2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		myparam_rl2.leftMargin = 0;
		myparam_rl2.topMargin = 0;
		glSurfaceView.setOnTouchListener(this);
		glSurfaceView.setFocusable(true);
		glSurfaceView.setClickable(true);

		// Starts double-tap counting fresh for each new view.
		count = 0;// 记录触屏+重置

	}

	private void initActionTitle() {
		setActionTitle();
		actionBack = (ImageButton)getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionCenterTitleName = (TextView)getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.action_settings);
		actionBack.setImageResource(R.drawable.w020_h_back);

		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);
		actionCenterTitleName.setOnClickListener(this);
		// Replaces the settings string set a few lines earlier.
		actionCenterTitleName.setText(actionTitle);
		// Restores the title bar before popping, since this screen hides it in landscape.
		actionBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showActionTitle();
				ftm.popBackStack();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Lets the device rotate during playback; onStop locks portrait again.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			  hideActionTitle();
		}else {
			showActionTitle();
		}
		// The spinner stays until a buffering-0 event sends HIDE_BUFFERING or a timer fires.
		progressBar.setVisibility(View.VISIBLE);
			initVideoWindowLayout();
			
				NativeAgent.getInstance().startPlayBack(
						getCache().getIP116DeviceId(), offset, mTime, mTime + 30);
				// If no buffering-0 event removes it within 10 s, TIMEOUT shows the close layout
				// in place of the spinner.
				videoHandler.sendEmptyMessageDelayed(TIMEOUT, 10000);
				// Cleared after a previous end so the handler and buffering events act again; the
				// delayed messages are queued first but cannot run before this line.
				isStop = false;
				// Ends playback after 30 s even if no finish message ever arrives.
				videoHandler.sendEmptyMessageDelayed(PLAY_END,30000);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	/**
	 * Landscape hides the title and goes fullscreen with no layout limits, portrait reverses both,
	 * and any other orientation only resizes the video area.
	 */
	private void changeLayout(Configuration config) {
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideActionTitle();
			android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(attrs);
//			无标题全屏
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);	
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showActionTitle();
			android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(attrs);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		initVideoWindowLayout();
	}

	private void initVideoWindowLayout() {
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();

		// In portrait the video area takes a 1280:720 shape, e.g. width 1080 gives height 777600 /
		// 1280 = 607 after integer division; in landscape it fills the display.
		if (wmHeight > wmWidth) {
			mAViewHeight = (wmWidth*720/1280);
			mAViewWidth = wmWidth;
		} else {
			mAViewHeight = wmHeight;
			mAViewWidth = wmWidth;
		}
		setAView(mAViewWidth, mAViewHeight);
	}

	private void setAView(int w, int h) {
		// recordFullView's layout params must be RelativeLayout params, or this cast throws.
		LayoutParams lp_dv = (LayoutParams) recordFullView.getLayoutParams();
		lp_dv.height = h;
		lp_dv.width = w;
		recordFullView.setLayoutParams(lp_dv);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ip116s_video_logo.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Logo sizes are raw pixels, with a larger set in landscape.
		if (wmHeight < wmWidth) {
			lp.topMargin = 49;	//px
			lp.rightMargin = 49;
			lp.height = 50;
			lp.width = 350;
		} else {
			lp.topMargin = 28;
			lp.rightMargin = 30;
			lp.height = 32;
			lp.width = 248;
		}
		ip116s_video_logo.setLayoutParams(lp);
	}

	public void onEventMainThread(VideoSizeEvent videoSize) {
		int video_h = videoSize.getH();
		int video_w = videoSize.getW();
		int offset_w = videoSize.getTranW();
		int offset_h = videoSize.getTranH();
	}

	/**
	 * Any message containing "playback_finish" schedules PLAY_END after 100 ms; views are changed
	 * only in videoHandler.
	 */
	public void onEvent(MediaMsgEvent mediaMsg) {
		String msg = mediaMsg.getMsg();
		if (msg.contains("playback_finish")) {
			videoHandler.sendEmptyMessageDelayed(PLAY_END,100);
		}
	}

	/**
	 * Set by PLAY_END and cleared in onResume.
	 */
	protected boolean isStop = false;
	
	public void onEvent(PlayerEvent playerEvent) {
		if(isStop) return;;
		// 0 means buffering finished and 1 means it started; other values are ignored.
		int status = playerEvent.getBuffering();
		switch (status) {
		case 0:
			videoHandler.removeMessages(SHOW_BUFFERING);
			videoHandler.removeMessages(TIMEOUT);
			videoHandler.sendEmptyMessage(HIDE_BUFFERING);
			break;

		case 1:
			// The 5 s delay means a stall that ends in time never shows the spinner, because the
			// following 0 removes the pending message.
			videoHandler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
			break;
		}
	}

	private Handler videoHandler = new Handler() {
		// Its messages are dropped in onStop and at PLAY_END.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(isStop){
				return;
			}
			switch (msg.what) {
			case SHOW_BUFFERING:
				progressBar.setVisibility(View.VISIBLE);
				clase_selnevik_rl.setVisibility(View.GONE);
				break;

			case HIDE_BUFFERING:
				progressBar.setVisibility(View.GONE);
				clase_selnevik_rl.setVisibility(View.GONE);
				ip116s_video_logo.setVisibility(View.VISIBLE);
				break;

			case TIMEOUT:
				clase_selnevik_rl.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				ip116s_video_logo.setVisibility(View.GONE);
				break;
				
			case PLAY_END:
				NativeAgent.getInstance().stopPlayer();
				isStop = true;
				// Drops any queued TIMEOUT or SHOW_BUFFERING so no later message changes the
				// end-state views.
				videoHandler.removeCallbacksAndMessages(null);
				clase_selnevik_rl.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				ip116s_video_logo.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	 @Override
	    public boolean onBack(){
	    	ftm.popBackStack();
	    	// Reports the back press as handled after popping this fragment.
	    	return true;
	    }

	/**
	 * Counts ACTION_UP events of a possible double tap; reset after every second tap.
	 */
	private int count;// 记录按下次数
	private long firClick;
	private long secClick;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The detector runs first so onScroll can pan; the rest runs when it returns false.
		if (detector.onTouchEvent(event))
			return true;
		int action = event.getAction();
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			float pX = event.getX(i);
			float pY = event.getY(i);
		}
		// Two or more pointers switch to zoom mode and cancel panning.
		if (event.getPointerCount() < 2) {
			zoom_picture = false;// 是否为双指缩放
		} else {
			zoom_picture = true;
			Translate = false;
		}

		switch (action) {

		// 双指触控时的按下
		case MotionEvent.ACTION_POINTER_2_DOWN:
			// The second finger's first position sets the baseline distance for the pinch.
			zoomDis = getDistance(event);
			break;

		// 按下
		case MotionEvent.ACTION_DOWN:
			// A drag continues from the current pan instead of jumping back to zero.
			if (event.getPointerCount() == 1) {
				startTranslationY = translationY;
				startTranslationX = translationX;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;

		// 抬起
		case MotionEvent.ACTION_UP:
			// Two lifts within 500 ms reset zoom and pan unless the second touch was a one-finger
			// drag. For example, lifts at t = 0 and t = 300 reset; at t = 700 nothing resets and
			// counting starts over.
			count++;
			if (count == 1) {
				firClick = System.currentTimeMillis();
			} else if (count == 2) {
				secClick = System.currentTimeMillis();
				if (secClick - firClick < 500) {
					if (Translate != true) {
						currentRatio = 1.0f;
						translationX = 0;
						translationY = 0;
						GLRenderer.zoom(currentRatio, translationX, translationY);
						Scale_tv.setText("1x");
						Scale_tv.setVisibility(View.GONE);
					}
				}
				count = 0;
				firClick = 0;
				secClick = 0;
			}
			// Cleared after the double-tap check, so that check still sees whether this touch
			// dragged.
			if (event.getPointerCount() == 1) {
				Translate = false;
			}
			break;

		// 第一个手指抬起
		case MotionEvent.ACTION_POINTER_1_UP:
			break;

		// 手指移动
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1) {
				Translate = true;
			} else {
				Translate = false;
			}
			if (zoom_picture) {
				int zoomResult = getDistance(event);
				int moveOffsize = zoomResult - zoomDis;
				// Changes within ±5 px are ignored. Each larger change scales by a fixed 0.98 or
				// 1.02, so zoom speed depends on how many move events arrive, not how far the
				// fingers travel.
				if (moveOffsize < -5) {
					if (currentRatio >= SCALE_MID) {// 限制缩放的大小
						currentRatio *= 0.98F;
						String ratioText = currentRatio + "";
						String ratioPrefix = ratioText.substring(0, 3);
						String ret;
						// The label is the first three characters of the ratio with a trailing
						// "." or ".0" dropped. For example, 1.0404 becomes "1.0", shown as "1", and 1.53
						// becomes "1.5".
						ret = ratioPrefix.endsWith(".") ? ratioPrefix.substring(0, 2) : ratioPrefix.substring(2, 3).equals("0") ? ratioPrefix.substring(0, 1) : ratioPrefix;
						Scale_tv.setText(ret + "x");
						Scale_tv.setVisibility(View.VISIBLE);
						
						// The pinch renders with zero pan, while translationX/Y keep their values
						// for the next drag.
						GLRenderer.zoom(currentRatio, 0, 0);
						// Shrinking never leaves the ratio below 1, e.g. 1.01 × 0.98 = 0.9898
						// snaps to 1.
						if (currentRatio < 1.0f) {
							currentRatio = 1.0f;
							Scale_tv.setText("1x");
							GLRenderer.zoom(currentRatio, 0, 0);
						}
					} else {
						currentRatio = 1.0f;// 缩放为0.8时记录为原始大小
						Scale_tv.setText("1x");
					}

				} else if (moveOffsize > 5) {
					if (currentRatio < SCALE_MAX) {// 限制缩放的大小
						currentRatio *= 1.02F;
						String ratioText = currentRatio + "";
						String ratioPrefix = ratioText.substring(0, 3);
						String ret;
						ret = ratioPrefix.endsWith(".") ? ratioPrefix.substring(0, 2) : ratioPrefix.substring(2, 3).equals("0") ? ratioPrefix.substring(0, 1) : ratioPrefix;
						GLRenderer.zoom(currentRatio, 0, 0);
						Scale_tv.setText(ret + "x");
						Scale_tv.setVisibility(View.VISIBLE);
					}
				}

				// Updated on every move, including moves inside the dead zone.
				zoomDis = zoomResult;

			}
			break;

		// 第二个手指抬起
		case MotionEvent.ACTION_POINTER_2_UP:
			break;

		default:
			LOG.w("Unknown action " + action);
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// Pans only during a one-finger drag while zoomed in.
		if (!zoom_picture && Translate && currentRatio > 1.0f) {
			// Y is measured e1 - e2, so dragging upward gives a positive value.
			float mposY = (e1.getY() - e2.getY());
			float mposX = (e2.getX() - e1.getX());

			// A drag across the whole view moves 2 units before clamping, e.g. 540 px of a 1080 px
			// width adds 1, clamped to 0.5 at ratio 1.5.
			translationY = startTranslationY + mposY / mAViewHeight * 2;
			translationX = startTranslationX + mposX / mAViewWidth * 2;
			maxTranslationX = currentRatio - 1.0f;
			maxTranslationY = currentRatio - 1.0f;

			// 限制上下左右的平移范围最大值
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
			GLRenderer.zoom(currentRatio, translationX, translationY);
		}

		// Returning false keeps the detector from consuming the event, so onTouch's own handling
		// still runs.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	// 触摸屏幕获取的距离(主点和辅助点的距离)
	private int getDistance(MotionEvent event) {
		// Distance between pointers 0 and 1, each axis truncated to int first, e.g. (0,0) and
		// (30,40) give 50; with only one pointer the lookup throws and 0 is returned.
		try {
			int x = (int) (event.getX(0) - event.getX(1));
			int y = (int) (event.getY(0) - event.getY(1));
			return (int) Math.sqrt(x * x + y * y);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the native player and drops all pending timers so none fires while stopped, then
		// locks portrait again.
		NativeAgent.getInstance().stopPlayer();
		videoHandler.removeCallbacksAndMessages(null);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		EventBusFactory.getInstance().unregister(this);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private void setAViewRecord(int w, int h) {
	}

	public void onEvent(EventMessage msgEvent) {
	}
}
