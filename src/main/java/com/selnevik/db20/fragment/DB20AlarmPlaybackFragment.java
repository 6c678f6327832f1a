/*
 * Plays an alarm recording into a GLSurfaceView through NativeAgent, with pinch zoom, one-finger
 * panning while zoomed and double-tap reset. setAlarmInfo must run before onResume, because
 * onResume starts playback with the times read from the alarm. Buffering events and delayed
 * messages go through videoHandler, which shows or hides the progress spinner and the
 * clase_selnevik_rl overlay. A 10-second TIMEOUT and a 30-second PLAY_END are posted on each
 * resume. Once PLAY_END sets isStop, later handler messages and player events are ignored until
 * the next onResume. Orientation changes toggle fullscreen and resize the video box.
 */
package com.selnevik.db20.fragment;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.avplayer.GLRenderer;
import com.base.database.DB20Alarm;
import com.base.event.EventMessage;
import com.base.event.PlayerEvent;
import com.base.event.VideoSizeEvent;
import com.base.jninative.NativeAgent;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

/**
 * 告警录像回放
 */
public class DB20AlarmPlaybackFragment extends DB20BaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener {
    public static final float SCALE_MAX = 10.0f;
    private static final Log LOG = Log.getLog();
    /**
     * Message codes handled by videoHandler; SHOW_BUFFERING and HIDE_BUFFERING come from player
     * events, TIMEOUT and PLAY_END are posted with delays from onResume.
     */
    private static final int SHOW_BUFFERING = 0;
    private static final int HIDE_BUFFERING = 1;
    private static final int TIMEOUT = 2;
    private static final int PLAY_END = 3;
    /**
     * A pinch-in step only shrinks currentRatio while it is at least this value; otherwise the
     * ratio snaps to 1.
     */
    private static final float SCALE_MID = 0.8f;
    static final float BIGGER = 1.07f;
    static final float SMALLER = 0.93f;
    private RelativeLayout recordFullView;
    private TextView actionCenterTitleName;// 标题
    private ImageButton actionBack;// 返回按钮
    private RelativeLayout clase_selnevik_rl;
    private ProgressBar progressBar;
    private GLSurfaceView glSurfaceView;
    /**
     * Set while a single finger moves; onScroll pans only when it is set, and a double tap resets
     * zoom only when it is clear.
     */
    private boolean Translate = false;// 移动图片
    /**
     * True while two or more pointers are down; this blocks panning in onScroll.
     */
    private boolean zoom_picture = false;
    /**
     * Counts ACTION_UP events for double-tap detection; firClick and secClick hold the times of
     * the first and second up.
     */
    private int count; //双击计数
    private long firClick;
    private long secClick;
    /**
     * Zoom factor sent to GLRenderer.zoom. Pinching keeps it at 1 or more, and it can end slightly
     * above SCALE_MAX because the check runs before the 1.02 step, e.g. 9.9 * 1.02 ≈ 10.1.
     */
    private float currentRatio = 1f;
    private TextView Scale_tv;
    private RelativeLayout scaleRelayout;
    private View view;
    private FragmentManager ftm;
    private int mAViewWidth;
    private int mAViewHeight;
    private WindowManager wm;
    private int wmHeight;
    private int wmWidth;
    /**
     * Pan offsets sent to GLRenderer.zoom, each clamped in onScroll to ±(currentRatio - 1), e.g.
     * ±1 at 2x zoom.
     */
    private float translationY = 0;
    private float translationX = 0;
    private float maxTranslationX = 0;
    private float maxTranslationY = 0;
    /**
     * Pan offsets saved at ACTION_DOWN; onScroll adds the whole drag since the down event to
     * these.
     */
    private float startTranslationY;
    private float startTranslationX;
    /**
     * Set by PLAY_END and cleared in onResume; while true, videoHandler and onEvent do nothing.
     */
    protected boolean isStop = false;
    /**
     * Passed as the second startPlayBack argument; nothing in this class changes it from 0.
     */
    private int recOffset = 0;
    @SuppressLint("ValidFragment")
    public DB20AlarmPlaybackFragment() {
    }
    
    private String actionTitle;
    private int mTime;
    private DB20Alarm alarmInfo;
    private int recState = 0;

    /**
     * Must be called before onResume. A null info throws NullPointerException at getRecTime.
     */
    public void setAlarmInfo(DB20Alarm info) {
        alarmInfo = info;
        mTime = alarmInfo.getRecTime();
        recState = alarmInfo.getRecState();
        offset = alarmInfo.getRecOffset();
    }
    
	public String getActionTitle() {
		return actionTitle;
	}
	public void setActionTitle(String title) {
		this.actionTitle = title;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout params come from the inflater
        // defaults.
        view = inflater.inflate(R.layout.db20_frag_new_alarmplayback, null);
        wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        initView();
        // Applies the current orientation once at creation, since onConfigurationChanged fires
        // only on later changes.
        changeLayout(getResources().getConfiguration());
        return view;
    }

    @SuppressLint("NewApi")
    private void initView() {
        recordFullView = (RelativeLayout) view.findViewById(R.id.record_FullView);
        glSurfaceView = (GLSurfaceView) view.findViewById(R.id.pt180_glSurfaceView);
		// Binds the GL surface to the native renderer for this fragment's gid before any playback
		// starts.
		NativeAgent.getInstance().initOneABView(gid, glSurfaceView);
        scaleRelayout = (RelativeLayout) view.findViewById(R.id.Scale_Relayout);
        Scale_tv = (TextView) view.findViewById(R.id.alarm_Scale_tv);

        progressBar = (ProgressBar) view.findViewById(com.module.cloud.R.id.progressBar);
        clase_selnevik_rl = (RelativeLayout) view.findViewById(R.id.clase_play_rl);
        clase_selnevik_rl.setOnClickListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = 0;
        params.topMargin = 0;
		glSurfaceView.setOnTouchListener(this);
		glSurfaceView.setFocusable(true);
		glSurfaceView.setClickable(true);
        // 点击次数复位
        count = 0;
    }

	private void initActionTitle() {
        setActionTitle();
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(
                R.id.db20_action_title_background);
        ImageButton actionBack = (ImageButton) getActivity().findViewById(
                R.id.db20_action_menuAndback);
        TextView actionCenterTitleName = (TextView) getActivity().findViewById(
                R.id.db20_action_center_title_name);
        actionCenterTitleName.setText(actionTitle);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        actionBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DB20Finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the screen rotate freely while this fragment is visible; onStop locks portrait
        // again.
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            hideActionTitle();
        } else {
            showActionTitle();
        }
		// The spinner stays visible until HIDE_BUFFERING, TIMEOUT or PLAY_END hides it.
		progressBar.setVisibility(View.VISIBLE);
		initVideoWindowLayout();
		// Plays from mTime to mTime + offset, both taken from the alarm in setAlarmInfo.
		NativeAgent.getInstance().startPlayBack(gid, recOffset, mTime, mTime + offset);
		// If no "buffering finished" event arrives within 10 seconds, TIMEOUT hides the spinner
		// and shows clase_selnevik_rl; onEvent removes this message when buffering reaches 0.
		videoHandler.sendEmptyMessageDelayed(TIMEOUT, 1000 * 10);
		// Cleared after posting so the delayed messages and later player events are handled again
		// after an earlier PLAY_END.
		isStop = false;
		// Ends playback 30 seconds after resume, however far the recording has played.
		videoHandler.sendEmptyMessageDelayed(PLAY_END, 30 * 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    /**
     * Landscape hides the title bar and sets fullscreen with no layout limits; portrait undoes
     * both. Each case ends by resizing the video box.
     */
    private void changeLayout(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            hideActionTitle();
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            showActionTitle();
            WindowManager.LayoutParams attrs = getActivity()
                    .getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        initVideoWindowLayout();
    }

    /**
     * In portrait the box is full width with a 16:9 height, e.g. width 1080 gives 1080 * 720 /
     * 1280 = 607. In landscape it fills the display.
     */
    private void initVideoWindowLayout() {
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
     * Assumes recordFullView sits in a RelativeLayout; otherwise the cast throws
     * ClassCastException.
     */
    private void setAView(int w, int h) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordFullView
                .getLayoutParams();
        params.height = h;
        params.width = w;
        recordFullView.setLayoutParams(params);
    }

    /**
     * Only the translation values are used, to place the zoom label box; the h and w values read
     * here go unused.
     */
    public void onEventMainThread(VideoSizeEvent videoSizeEvent) {
        int h = videoSizeEvent.getH();
        int w = videoSizeEvent.getW();
        int tranW = videoSizeEvent.getTranW();
        int tranH = videoSizeEvent.getTranH();
        setAViewRecord(tranW, tranH);
    }

    /**
     * Anchors a 300x200 px box to the bottom-right, 10 px inside the given offsets, e.g. tranW 40
     * gives rightMargin 50.
     */
    private void setAViewRecord(int tranW, int tranH) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scaleRelayout
                .getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.height = 200;
        params.width = 300;
        params.bottomMargin = tranH + 10;
        params.rightMargin = tranW + 10;
        scaleRelayout.setLayoutParams(params);
    }

	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the fragment, and
	 * its view changes run there.
	 */
	private Handler videoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// After PLAY_END, any message still queued or sent later is ignored.
			if (isStop) {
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
				break;
			case TIMEOUT:
				clase_selnevik_rl.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				break;

			// Stops the native player and clears every pending message, so no queued
			// SHOW_BUFFERING or TIMEOUT can change the views afterwards.
			case PLAY_END:
				NativeAgent.getInstance().stopPlayer();
				isStop = true;
				videoHandler.removeCallbacksAndMessages(null);
				clase_selnevik_rl.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

    /**
     * Touches views only through videoHandler, so buffering changes are applied on the handler's
     * thread.
     */
    public void onEvent(PlayerEvent event) {
        if (isStop) {
            return;
        }
        int buffering = event.getBuffering();
        // Buffering finished: cancels a pending spinner and the pending timeout, then hides the
        // spinner at once.
        if (buffering == 0) {// 清除
            videoHandler.removeMessages(SHOW_BUFFERING);
            videoHandler.removeMessages(TIMEOUT);
            videoHandler.sendEmptyMessage(HIDE_BUFFERING);
        }
        // The spinner appears only after 5 s, and a later buffering == 0 removes it, so shorter
        // stalls never show it. Values other than 0 and 1 are ignored.
        if (buffering == 1) {// 正在加载
            videoHandler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
        }

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Its onScroll callback does the panning. Every callback in this class returns false, so
     * onTouch normally goes on past the detector to its own switch.
     */
    private GestureDetector detector = new GestureDetector(this);

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }


	/**
	 * Feeds each event to the detector first, so panning can happen in onScroll, then updates
	 * pinch and tap state. Returning true keeps the MOVE and UP events of the gesture coming to
	 * this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        if (detector.onTouchEvent(event)) {// 滑动
            return true;
        }

        int action = event.getAction();
        int touchCount = event.getPointerCount();
        for (int i = 0; i < touchCount; i++) {
            float x = event.getX(i);
            float y = event.getY(i);
            if (y < 0 || x < 0) {
                break;
            }
        }

        if (event.getPointerCount() < 2) {// 一只手指
            zoom_picture = false;//缩放
        } else {// 两只手指
            zoom_picture = true;
            Translate = false;
        }
        switch (action) {
            // A second finger went down: records the starting pinch distance for the MOVE steps.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                zoomDis = getDistance(event);
                break;
            // Snapshot taken so a new drag continues from the current pan instead of jumping back.
            case MotionEvent.ACTION_DOWN:// 平移图片
                if (event.getPointerCount() == 1) {
                    startTranslationY = translationY;
                    startTranslationX = translationX;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_1_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                break;
            // Two ups within 500 ms, with no single-finger drag, reset zoom and pan. E.g. ups at
            // 1000 and 1300 ms reset; at 1000 and 1700 ms they don't, and count is still cleared
            // so the next tap starts a new pair.
            case MotionEvent.ACTION_UP://双击复位
                count++;
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = System.currentTimeMillis();
                    if (secClick - firClick < 500 && !Translate) {
                        currentRatio = 1f;
                        translationX = 0;
                        translationY = 0;
                        GLRenderer.zoom(currentRatio, 0, 0);
                        Scale_tv.setText(1 + "x");
                        Scale_tv.setVisibility(View.GONE);
                    }
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }
                // A single-finger lift ends the drag state, so the next tap can count toward a
                // double tap.
                if (event.getPointerCount() == 1) {
                    Translate = false;
                }
                break;
            case MotionEvent.ACTION_MOVE://放大缩小
                if (event.getPointerCount() == 1) {
                    Translate = true;
                } else {
                    Translate = false;
                }
                // Each MOVE with a distance change over 5 px scales the ratio by a fixed 0.98 or
                // 1.02, not in proportion to the change. E.g. 1.5 becomes 1.53 on a 6 px spread.
                if (zoom_picture) { // 判断手势
                    int distance = getDistance(event);
                    if ((distance - zoomDis) < -5) {// 缩小
                        if (currentRatio >= SCALE_MID) {
                            currentRatio *= 0.98f;
                            // The label keeps one digit after the point, so 1.2345 shows "1.2"
                            // and 2.0 shows "2"; a ratio of 10 or more shows "10.0".
                            String currentRatio_str = "" + currentRatio;
                            currentRatio_str = currentRatio_str.substring(0, currentRatio_str.indexOf('.') + 2);
                            if (currentRatio_str.substring(2, 3).equals("0")) {
                                currentRatio_str = currentRatio_str.substring(0,
                                        1);
                            }
                            Scale_tv.setText(currentRatio_str + "x");
                            Scale_tv.setVisibility(View.VISIBLE);
                            GLRenderer.zoom(currentRatio, 0, 0);
                            // A pinch-in step below 1 is sent to the renderer once, then at once
                            // clamped back to 1.
                            if (currentRatio < 1) {
                                currentRatio = 1f;
                                Scale_tv.setText(1 + "x");
                                GLRenderer.zoom(currentRatio, 0, 0);
                            }
                        } else {
                            currentRatio = 1f;
                            Scale_tv.setText(1 + "x");
                        }
                    } else if ((distance - zoomDis) > 5) {// 放大
                        // Zooms in only while below SCALE_MAX, so the last step can go slightly
                        // past 10.
                        if (currentRatio < SCALE_MAX) {
                            currentRatio *= 1.02f;
                            String currentRatio_str = "" + currentRatio;
                            currentRatio_str = currentRatio_str.substring(0, currentRatio_str.indexOf('.') + 2);
                            if (currentRatio_str.substring(2, 3).equals("0")) {
                                currentRatio_str = currentRatio_str.substring(0,
                                        1);
                            }
                            GLRenderer.zoom(currentRatio, 0, 0);
                            Scale_tv.setText(currentRatio_str + "x");
                            Scale_tv.setVisibility(View.VISIBLE);
                        }
                    }
                    // Updated after every pinch MOVE, so the next step compares against the latest
                    // distance, not the start.
                    zoomDis = distance;
                }
                break;
            default:
                // All other actions, such as further pointers going down, are only logged.
                LOG.w("Unknown action " + action);
                break;
        }
		return true;
	}

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Pans only during a one-finger drag with zoom above 1. e1 is the gesture's down event, so the
     * delta is the whole drag; it maps to 2 units per view size. E.g. a 270 px drag right on a
     * 1080 px view adds 0.5, clamped to 0.5 at 1.5x.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        if (!zoom_picture && Translate) { // 移动图片
            if (currentRatio <= 1) {
                return false;
            }

            // An upward drag gives a positive y, since e1 is the earlier, lower point.
            float y = e1.getY() - e2.getY();// 上正下负
            float x = e2.getX() - e1.getX(); // 左正右负

            translationY = startTranslationY + (y / mAViewHeight) * 2;
            translationX = startTranslationX + (x / mAViewWidth) * 2;

            maxTranslationX = (currentRatio - 1);
            maxTranslationY = (currentRatio - 1);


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
			GLRenderer.zoom(currentRatio, translationX,
					translationY);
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

    private int zoomDis;

    /**
     * Distance in px between pointers 0 and 1, with each component cut to an int first, e.g. dx 30
     * and dy 40 give 50. Returns 0 when reading pointer 1 throws IllegalArgumentException.
     */
    private int getDistance(MotionEvent event) {
        int result = 0;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            int dx = (int) x;
            int dy = (int) y;
            result = (int) Math.sqrt(dx * dx + dy * dy);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onEvent(EventMessage msg) {

    }

    /**
     * Duration added to mTime for the playback end; set in setAlarmInfo.
     */
    private int offset;
    /**
     * Stops the player and drops pending TIMEOUT and PLAY_END messages so they don't fire on a
     * hidden fragment, then locks portrait again.
     */
    @Override
    public void onStop() {
        super.onStop();
		NativeAgent.getInstance().stopPlayer();
        videoHandler.removeCallbacksAndMessages(null);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
