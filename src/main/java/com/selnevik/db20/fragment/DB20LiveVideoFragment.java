/*
 * Plays a device's live stream through NativeAgent into a GLSurfaceView, with speaker, microphone,
 * recording, snapshot and quality controls, and lists its newest cloud events fetched over HTTP.
 * onCreateView wires the views in initView, then either enters call mode through startCallView or
 * shows the normal bottom bar, applies the current orientation through changeLayout, and outside
 * call mode requests history. isPlay is set by play() and cleared by StopVideo(), and most
 * controls refuse to act while it is false. The Handler drives the buffering spinner and the play
 * and history timeouts. EventBus callbacks named onEventMainThread report buffering state,
 * recording ticks, device time, status changes and connect or disconnect, and touch events drive
 * tap toggling, double-tap zoom reset and panning.
 */
package com.selnevik.db20.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.avplayer.GLRenderer;
import com.base.event.EventMessage;
import com.base.event.OnConnectCallbackDIB;
import com.base.event.OnDisconnectCallbackDIB;
import com.base.event.OnHomeKeyDownEvent;
import com.base.event.PlayerEvent;
import com.base.event.PlayerTimeEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.StartRecordEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.db20.activity.FxService;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.db20.inter.OnHistoryDeleteListener;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each touch on the GL surface is passed to onTouch, which feeds the GestureDetector first, so
 * onScroll handles panning. As OnHistoryDeleteListener, the playback screen calls back into
 * onSuccess, which fetches the list again.
 */
public class DB20LiveVideoFragment extends DB20BaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener, OnHistoryDeleteListener {

    /**
     * Distance in pixels between the first two pointers, recorded in onTouch when a second finger
     * goes down.
     */
    private int zoomDis;
    /**
     * Built with this fragment as its listener. onScroll is the only callback here with any body,
     * and every callback returns false.
     */
    private GestureDetector detector = new GestureDetector(this);
    private long lastClickBackf = 0;

    /**
     * True from startSave until stopSave. Both the record listener and onStopView read it to
     * decide whether a recording must be closed and possibly deleted.
     */
    private boolean isRecode = false;
    /**
     * Set by play() and cleared by StopVideo(). It gates the speaker, microphone, record and
     * snapshot listeners, the device clock overlay, the delayed buffering spinner, and the start
     * or stop of live video on connect and disconnect callbacks.
     */
    private boolean isPlay = false;

    private String gid;
    private ImageButton actionBack;

    private ImageView db20ImageRecode;
    private ImageView db20ImageSnap;
    private ImageView db20ImageAudio;
    private ImageView db20ImageMic;
    private GLSurfaceView glSurfaceView;
    private RelativeLayout videoFullView;

    private ImageView rec_tv;
    private RelativeLayout talk_bg;
    private RelativeLayout rec_rl;
    private TextView rec_time_tv;

    private TextView db20_live_time_tv;

    private ImageView fvImageThumb, fvImageFail;
    private ImageView fvImagePlay;
    /**
     * Static, so the value outlives this instance. setCallLive sets it, and onStopView and
     * onBackCall clear it.
     */
    public static boolean isCallStatus = false;

    /**
     * Static flag that marks a call sent to the background. onStop skips onStopView only while
     * both this and isCallStatus are true. onResume and onStopView reset it.
     */
    public static boolean onHomeKeyDown = false;

    private Toast toast;

    private ProgressBar fvbuffing;

    private PowerManager pm = null;
    private PowerManager.WakeLock mWakeLock = null;

    private FragmentManager ftm;

    private static final float SCALE_MAX = 10.0f;

    /**
     * Unzoomed ratio: double tap and onStopView reset currentRatio to it, and onScroll pans only
     * while the ratio is above it.
     */
    private static final float SCALE_MID = 1.0f;

    /**
     * Time of the last ACTION_DOWN. On ACTION_UP, a press shorter than 300 ms counts as a tap that
     * toggles the landscape controls.
     */
    private long t0 = 0;
    private float currentRatio = SCALE_MID;// 当前位图的缩放比例
    private float translationY = 0.0f;
    private float translationX = 0.0f;
    /**
     * Pan limits recomputed in onScroll as currentRatio - 1. At ratio 2 the view may shift by at
     * most 1 unit each way on each axis.
     */
    private float maxTranslationY = 0;
    private float maxTranslationX = 0;
    private float startTranslationY;
    private float startTranslationX;
    /**
     * Zero-length array used only as the monitor around the record start/stop toggle.
     */
    private byte[] lock = new byte[0];
    private byte[] lockShoot = new byte[100];
    private Timer timer;
    /**
     * Recording ticks, one per second from the record timer, advanced in
     * onEventMainThread(StartRecordEvent). On stop, a recording with fewer than 4 ticks has its
     * files deleted.
     */
    private int recordNum = 0;
    private ImageView snapshot_CrossScreen;
    private ImageView record_CrossScreen;
    private RelativeLayout scaleRelayout;
    private TextView Scale_tv;
    private TextView quality_tv;
    private TextView quality_low;
    private TextView quality_medium;
    private TextView quality_high;
    private TextView[] quality_arr;
    private ImageView mic_CrossScreen;
    private ImageView audio_CrossScreen;
    private ImageView stop_Cross_screen;
    private ImageView stop_screen;
    private ImageView live_play_pic_imagv;
    private View mClick;
    private PopupWindow popupWindow;
    private View view;
    private View quality_item_view;
    private boolean zoom_picture = false;
    /**
     * True while changeLayout last saw landscape. play() and the tap toggle only show or hide
     * Cross_screen_rlt when it is set.
     */
    private boolean isCrossScreen = false;
    /**
     * Tap-toggle state for the landscape control bar. When true the next tap shows the bar, and
     * when false it hides it. Each tap flips the value.
     */
    private boolean isVisible = true;
    private boolean isSpeakerOn = false;
    /**
     * Set by the two_way_speaker runnable.
     */
    private boolean isLongPressMode = false;
    /**
     * onScroll pans only while this is true. onTouch clears it when a second pointer is present or
     * when a single pointer lifts. A true value also blocks the double-tap zoom reset.
     */
    private boolean Translate = false;
    /**
     * True after a PlayerEvent reports buffering 0 and false after buffering 1. onScroll pans only
     * while frames are flowing.
     */
    private boolean isPlaying = false;
    /**
     * Number of ACTION_UPs in the current double-tap pair. It resets to 0 after every second up.
     */
    private int count = 0;
    /**
     * Parsed from the cached date_format and handed to each history row before it formats its day
     * and time.
     */
    private int dateFormatIndex = 0;
    private long press_time;
    private MyAdapter adapter;
    private static final Log LOG = Log.getLog();

    /**
     * Call mode must be set before the view is created, because onCreateView reads it. gid is only
     * replaced when entering call mode. Otherwise onCreateView falls back to the cached device id
     * if gid is still null.
     */
    public void setCallLive(boolean isCallLive, String gid) {
        isCallStatus = isCallLive;
        if (isCallStatus) {
            this.gid = gid;
        }
    }

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the fragment. Each
     * case below works on views, so that thread must be the main one.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_BUFFERING:
                    fvbuffing.setVisibility(View.VISIBLE);
                    // Each spinner display arms a 30 s PLAY_TIME_OUT. If no HIDE_BUFFERING cancels
                    // it in that time, the stream is torn down through onStopView.
                    handler.sendEmptyMessageDelayed(PLAY_TIME_OUT, 30000);
                    break;

                case HIDE_BUFFERING:
                    // Removes every pending PLAY_TIME_OUT, including the one armed by play(), so
                    // the first frames end the timeout.
                    handler.removeMessages(PLAY_TIME_OUT);
                    fvbuffing.setVisibility(View.GONE);
                    live_play_pic_imagv.setVisibility(View.GONE);
                    // haveOpenAudio is set once per call. startCallView resets it for the next
                    // call.
                    if (isCallStatus && !haveOpenAudio) {
                        haveOpenAudio = true;
                    }
                    break;
                case HISTORY_TIME_OUT:
                    history_pb.setVisibility(View.GONE);
                    break;
                case PLAY_TIME_OUT:
                    // Resets the call, home and zoom state, closes any recording, and stops the
                    // player, as if the screen were stopped.
                    onStopView();
                    break;
                case HIDE_HOLD_TALK:
                    break;
                // Posted 500 ms after startCallView. If nothing is playing yet, it starts the
                // stream, opens the microphone and unmutes the speaker, so a call begins with
                // two-way audio.
                case PHONECALL:
                    if (!isPlay) {
                        play();
                        startAudio();
                        unmuteSpeaker();
                    }
                    break;
            }
        }
    };
    private long up_time;
    /**
     * Message codes for the handler. Each must be distinct so its switch picks the right case.
     */
    private static final int SHOW_BUFFERING = 0;
    private static final int HIDE_BUFFERING = 1;

    private static final int HISTORY_TIME_OUT = 4;
    private static final int PLAY_TIME_OUT = 5;

    private static final int HIDE_HOLD_TALK = 10;
    private static final int PHONECALL = 8;

    private static final int GET_DISPLAYMODE = 3;
    /**
     * Fragment tag used both to look up and to add the history playback screen, so an existing
     * instance is reused rather than stacked.
     */
    private static final String CLOUD_HISTORY = "cloud_history";
    /**
     * Rows shown by MyAdapter, at most three. history_data_temp receives the parsed response
     * first, and refreshEnd copies from it.
     */
    private List<DB20HistoryCloudInterfaceBean.RowsBean> history_data = new ArrayList<DB20HistoryCloudInterfaceBean.RowsBean>();
    private List<DB20HistoryCloudInterfaceBean.RowsBean> history_data_temp = new ArrayList<DB20HistoryCloudInterfaceBean.RowsBean>();

    /**
     * Toggles the speaker while playing. When stopped it only shows the paused-state toast.
     */
    View.OnClickListener audio_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isPlay) {
                ToastUtil.showToast(getString(R.string.pt180_toast_zantingzhuangtai));
                return;
            }
            // isSpeakerOn is true while the speaker is unmuted, so a tap toggles between the two
            // states.
            if (isSpeakerOn) {
                muteSpeaker();
            } else {
                unmuteSpeaker();
            }
        }

    };

    private boolean isMicTalking = false;
    /**
     * Opens or closes the microphone. isMicTalking stays in step because only startAudio and
     * stopAudio change it.
     */
    View.OnClickListener mic_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isPlay) {
                ToastUtil.showToast(getString(R.string.pt180_toast_zantingzhuangtai));
                return;
            }
            if (isMicTalking) {
                stopAudio();
            } else {
                startAudio();
            }
        }
    };

    View.OnClickListener stopCall_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackCall();
        }
    };

    /**
     * First tap starts recording and second tap stops it. Both branches run inside the lock
     * monitor and check isRecode, so a start and a stop never overlap.
     */
    View.OnClickListener record_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isPlay) {
                ToastUtil.showToast(getString(R.string.pt180_toast_zantingzhuangtai));
                return;
            }

            synchronized (lock) {
                if (!isRecode) {
                    // recordDate is one second-resolution stamp that names both the png and the
                    // mp4. The stop path and onStopView rebuild the same two names from it to
                    // delete a short clip.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                    recordDate = simpleDateFormat.format(new Date());
                    String ph = SystemUtility.getDB20HRecordPath(gid);
                    String picName = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".png";
                    // Snapshot taken into the record folder just before saving starts, giving the
                    // clip a matching preview image.
                    NativeAgent.getInstance().snapshot(ph, picName);
                    String videoName = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".mp4";
                    recordNum = 0;

                    NativeAgent.getInstance().startSave(ph, videoName);
                    isRecode = true;
                    db20ImageRecode.setImageResource(R.drawable.db20_ic_video_record_stop);
                    record_CrossScreen.setImageResource(R.drawable.db20_ic_video_record_stop);
                    // Daemon timer that first fires at once and then every 1000 ms. Each run posts
                    // a StartRecordEvent through EventBus, so recordNum and the elapsed time label
                    // change on the main thread and not on the timer thread.
                    timer = new Timer(true);
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            EventBusFactory.getInstance().postDelayed(new StartRecordEvent(rec_time_tv), 0);

                        }
                    }, 0, 1000);
                    rec_rl.setVisibility(View.VISIBLE);
                } else {
                    rec_rl.setVisibility(View.GONE);
                    db20ImageRecode.setImageResource(R.drawable.db20_ic_video_record_default);
                    record_CrossScreen.setImageResource(R.drawable.db20_ic_video_record_default);
                    // Cancelling the timer stops further ticks. recordNum keeps its count for the
                    // length check below.
                    timer.cancel();
                    isRecode = false;
                    NativeAgent.getInstance().stopSave();
                    // The first tick comes at 0 ms, so recordNum reaches 4 about 3 seconds after
                    // start. A shorter clip has its mp4 and png deleted.
                    if (recordDate != null && recordNum < 4) {
                        String videoName = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".mp4";
                        String recordPath = SystemUtility.getDB20RecordPath(gid, videoName);
                        SystemUtility.deleteFile(new File(recordPath));
                        String picName = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".png";
                        String phPath = SystemUtility.getDB20RecordPath(gid, picName);
                        SystemUtility.deleteFile(new File(phPath));
                    }
                }
            }

        }
    };

    /**
     * Saves a still from the live stream and plays a short fade on the mClick overlay.
     */
    View.OnClickListener snapshot_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isPlay) {
                ToastUtil.showToast(getString(R.string.pt180_toast_zantingzhuangtai));
                return;
            }
            synchronized (lockShoot) {
                // The native snapshot runs on a new thread so the file write does not block the
                // UI. The monitor covers only starting that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Names the file from the picture prefix plus a yyyyMMdd_HHmmss stamp, so
                        // two snapshots in the same second share a name.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                        String imgName = SystemUtility.DB20_PIC_FILE_NAME + simpleDateFormat.format(new Date()) + ".png";
                        String imgPath = SystemUtility.getDB20HSnapshotPath(gid);
                        NativeAgent.getInstance().snapshot(imgPath, imgName);
                    }
                }).start();
            }

            // Fades mClick from 0.3 to 0 alpha over 300 ms as a capture flash.
            ObjectAnimator object = ObjectAnimator.ofFloat(mClick, "alpha", 0.3f, 0.0f);
            object.setDuration(300);
            object.start();
            Capture();
        }
    };

    /**
     * Video container size set by initVideoWindowLayout. onScroll divides drag distances by it.
     */
    private int mAViewWidth;
    private int mAViewHeight;
    private int wmWidth;
    private int wmHeight;
    private TextView no_history_tv;
    private ProgressBar history_pb;
    private boolean haveOpenAudio = false;
    /**
     * Times of the first and second ACTION_UP in a double-tap pair, in milliseconds.
     */
    private long firClick;
    private long secClick;
    private String deviceId;
    private RelativeLayout Cross_screen_rlt;

    private TextView battery_tv;
    private RelativeLayout battery_rl;

    private RelativeLayout signal_flip_rl;
    private ImageView signal_iv;

    private ListView history_lv;

    private String recordDate;
    private String deviceVersion = "";

    /**
     * position indexes history_data directly, which MyAdapter also shows, so list rows and data
     * stay aligned.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DB20HistoryCloudInterfaceBean.RowsBean data = history_data.get(position);
            String url = data.getVideoUrl();
            String itemEvent = data.getItemEvent();
            String timeStamp = data.getTimeStamp();
            int itemAlarmId = data.getId();
            String title = data.getAlarmDay() + " " + data.getAlarmTime();
            // Rows with event codes 16, 20 or 21 do nothing on tap. Other rows open playback only
            // when the row has both a video URL and an image URL.
            if (!"16".equals(itemEvent) && !"20".equals(itemEvent) && !"21".equals(itemEvent)) {
                if (data != null && url != null && data.getImgUrl() != null) {// 云录像列表，跳录像界面，
                    playHistoryVideo(url, itemEvent, data, position, itemAlarmId, title, timeStamp);
                } else {
                    // The toast is built once and reused, so repeated taps show the same toast and
                    // do not stack new ones.
                    if (toast == null) {
                        toast = Toast.makeText(getActivity(), R.string.db20_no_alarm_video, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    toast.show();
                }
            }

        }
    };

    /**********************
     * 播放历史视频
     *****************/
    private void playHistoryVideo(String url, String itemEvent, DB20HistoryCloudInterfaceBean.RowsBean data, int position,
                                  int itemAlarmId, String title, String timeStamp) {
        // Looks up the playback fragment by CLOUD_HISTORY, creating one if absent, and always
        // passes it the row's cloud day. An unread row (is_answer 0) is marked read locally and
        // reported to the cloud before opening. Only a fragment not yet added is configured and
        // shown: this fragment is hidden, and the new one goes into db20_frame on the back stack,
        // so Back pops it and onHiddenChanged(false) restores this screen.
        FragmentTransaction ft = ftm.beginTransaction();

        DB20CloudHistoryPlayFragment ihpf = (DB20CloudHistoryPlayFragment) ftm.findFragmentByTag(CLOUD_HISTORY);
        if (ihpf == null) {
            ihpf = new DB20CloudHistoryPlayFragment();
        }
        ihpf.setAlarmVideoPlayData(data.getCloudDay());
        if (data.getIs_answer() == 0) {
            // 请求已读事件
            String deviceID = data.getDeviceID();
            data.setIs_answer(1);
            sendSetHaveRead(deviceID, itemEvent, timeStamp);
        }
        if (!ihpf.isAdded()) {
            ihpf.setTitle(title);
            ihpf.setUrl(url);
            ihpf.setTimeStamp(timeStamp);
            ihpf.setItemEvent(itemEvent);
            ihpf.setItemAlarmId(itemAlarmId);
            ihpf.setHistoryData(history_data, position);
            // 执行删除当前事件的逻辑，并显示事件
            ihpf.setOnHistoryDeleteListener(DB20LiveVideoFragment.this);
            ft.hide(DB20LiveVideoFragment.this);
            ft.add(R.id.db20_frame, ihpf, CLOUD_HISTORY);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack(null);
            ft.commit();
        }
        // The GL surface is hidden while the playback screen is on top. onHiddenChanged makes it
        // visible again.
        glSurfaceView.setVisibility(View.GONE);
        // Redraws the list so a row just marked read loses its unread mark.
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts two-way talk: isSpeakerOn becomes false, the playback audio is muted with
     * setAudioMute(1), the microphone is started, and the icons change to match.
     */
    private Runnable two_way_speaker = new Runnable() {
        @Override
        public void run() // 启动双向对讲，并且禁止其他音频输出
        {
            isLongPressMode = true;
            isSpeakerOn = false;
            talk_bg.setVisibility(View.GONE);
            db20ImageMic.setImageResource(R.drawable.db20_ic_live_micro_open);
            db20ImageAudio.setImageResource(R.drawable.db20_ic_live_voice_close);
            NativeAgent.getInstance().setAudioMute(1);
            NativeAgent.getInstance().onStartAudio();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMemoryCache = mApp.getMemoryCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the screen on while this view exists. onHiddenChanged sets it again when the
        // screen returns.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (gid == null) {
            gid = getCache().getDB20DeviceId();
        }
        view = inflater.inflate(R.layout.db20_frag_live, null);
        // Lets the sensor pick the orientation. Rotations reach onConfigurationChanged and then
        // changeLayout.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Cache keys are gid plus a suffix, so each device keeps its own settings.
        String date_format = mMemoryCache.get(gid + "date_format");
        if (!TextUtils.isEmpty(date_format)) {
            // dateFormatIndex selects the date format for history rows. Only "0" to "2" match a formatter
            // in onEventMainThread(PlayerTimeEvent).
            dateFormatIndex = Integer.valueOf(date_format).intValue();
        }

        String fw_version = mMemoryCache.get(gid + "fw_version");
        if (!TextUtils.isEmpty(fw_version)) {
            deviceVersion = fw_version;
        }
        // initView must run before startCallView and changeLayout, since both use views it looks
        // up.
        initActionTitle();
        showActionTitle();
        initView();
        if (isCallStatus) {
            startCallView();
        } else {
            showMainBottom();
        }
        // Applies the orientation in effect now. Later rotations arrive through
        // onConfigurationChanged.
        changeLayout(getResources().getConfiguration());
        // In call mode the history list stays hidden and is not requested.
        if (!isCallStatus) {
            getHistory();
        }
        return this.view;
    }

    /**
     * Switches the screen to call mode: the bottom bar, back button and history are hidden, both
     * stop-call buttons are shown, and PHONECALL is posted to start the stream after 500 ms.
     */
    public void startCallView() {
        haveOpenAudio = false;
        hideMainBottom();
        handler.sendEmptyMessageDelayed(PHONECALL, 500);
        actionBack.setVisibility(View.GONE);
        if (history_lv != null) {
            history_lv.setVisibility(View.GONE);
            history_pb.setVisibility(View.GONE);
        }
        actionBack.setVisibility(View.GONE);
        stop_screen.setVisibility(View.VISIBLE);
        stop_Cross_screen.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    /**
     * Landscape hides the title and bottom bar, goes fullscreen without layout limits, hides the
     * battery and signal overlays, and dismisses the quality popup. Portrait reverses this and
     * re-reads the battery level. In both, the stop-call buttons follow isCallStatus, and the
     * video box is resized afterwards.
     */
    private void changeLayout(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideActionTitle();
            hideMainBottom();
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (isPlay) {
                // The landscape control bar appears only while playing. isVisible becomes false so
                // the next tap hides it.
                Cross_screen_rlt.setVisibility(View.VISIBLE);
                isVisible = false;
            }
            if (isCallStatus) {
                stop_screen.setVisibility(View.GONE);
                stop_Cross_screen.setVisibility(View.VISIBLE);
            } else {
                stop_screen.setVisibility(View.GONE);
                stop_Cross_screen.setVisibility(View.GONE);
            }
            isCrossScreen = true;
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            // Moves the recording indicator 20 dp down in landscape. Portrait resets the padding
            // to zero.
            rec_rl.setPadding(0, SystemUtility.dip2px(mContext, 20), 0, 0);
            battery_rl.setVisibility(View.GONE);
            signal_flip_rl.setVisibility(View.GONE);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rec_rl.setPadding(0, 0, 0, 0);
            signal_flip_rl.setVisibility(View.VISIBLE);
            setBattery();
            showActionTitle();
            if (isCallStatus) {
                hideMainBottom();
                actionBack.setVisibility(View.GONE);
                stop_screen.setVisibility(View.VISIBLE);
                stop_Cross_screen.setVisibility(View.VISIBLE);
            } else {
                showMainBottom();
                stop_screen.setVisibility(View.GONE);
                stop_Cross_screen.setVisibility(View.GONE);
            }
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            Cross_screen_rlt.setVisibility(View.GONE);
            isCrossScreen = false;
        }
        initVideoWindowLayout();
    }

    @SuppressWarnings("deprecation")
    private void initVideoWindowLayout() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();
        if (wmHeight > wmWidth) {
            // Multiplying before dividing keeps integer precision. A 1080-pixel width gives 1080 *
            // 720 / 1280 = 777600 / 1280 = 607 after truncation.
            mAViewHeight = wmWidth * 720 / 1280;
            mAViewWidth = wmWidth;
        } else {
            mAViewHeight = wmHeight;
            mAViewWidth = wmWidth;
        }

        setAView(mAViewWidth, mAViewHeight);
    }

    /**
     * Writes the size into the existing layout params. The cast requires videoFullView's parent to
     * be a RelativeLayout.
     */
    private void setAView(int w, int h) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) videoFullView.getLayoutParams();
        param.height = h;
        param.width = w;
        videoFullView.setLayoutParams(param);
    }

    /**
     * Gives the recording indicator a fixed 700 x 300 pixel box. The top margin is 90 dp in
     * landscape and 30 dp in portrait, and the landscape control bar is shown or hidden to match.
     */
    private void setAViewRecord(int w) {
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rec_rl.getLayoutParams();
            layoutParams.height = 300;
            layoutParams.width = 700;
            layoutParams.topMargin = SystemUtility.dip2px(getActivity(), 90);
            layoutParams.leftMargin = 0;
            rec_rl.setLayoutParams(layoutParams);
            Cross_screen_rlt.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rec_rl.getLayoutParams();
            layoutParams.height = 300;
            layoutParams.width = 700;
            layoutParams.topMargin = SystemUtility.dip2px(getActivity(), 30);
            layoutParams.leftMargin = 0;
            rec_rl.setLayoutParams(layoutParams);
            Cross_screen_rlt.setVisibility(View.GONE);
        }
    }

    /**
     * Works on views in the activity's layout, not this fragment's. onHiddenChanged calls it again
     * so the shared title bar is set back to this screen. The back button calls DB20Finish.
     */
    private void initActionTitle() {
        setActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);

        RelativeLayout actionLayout = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        actionBack.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DB20Finish();
            }
        });

        TextView actionTitle = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
        actionTitle.setText(R.string.db20_live);
        actionTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Unmutes the speaker: setAudioMute(0), with isSpeakerOn=true.
     */
    private void unmuteSpeaker() {
        isSpeakerOn = true;
        audio_CrossScreen.setImageResource(R.drawable.db20_ic_live_voice_open);
        db20ImageAudio.setImageResource(R.drawable.db20_ic_live_voice_open);
        NativeAgent.getInstance().setAudioMute(0);
    }

    /**
     * Updates both microphone icons before starting native capture. isMicTalking then lets the mic
     * listener and StopVideo know to stop it.
     */
    private void startAudio() {
        db20ImageMic.setImageResource(R.drawable.db20_ic_live_micro_open);
        mic_CrossScreen.setImageResource(R.drawable.db20_ic_live_micro_open);
        NativeAgent.getInstance().onStartAudio();
        isMicTalking = true;
    }

    /**
     * Mutes the speaker: setAudioMute(1), with isSpeakerOn=false.
     */
    private void muteSpeaker() {
        db20ImageAudio.setImageResource(R.drawable.db20_ic_live_voice_close);
        audio_CrossScreen.setImageResource(R.drawable.db20_ic_live_voice_close);
        NativeAgent.getInstance().setAudioMute(1);
        isSpeakerOn = false;
    }

    /**
     * Closes native capture and resets both microphone icons. StopVideo calls it while the
     * microphone is open.
     */
    private void stopAudio() {
        db20ImageMic.setImageResource(R.drawable.db20_ic_live_micro_close);
        mic_CrossScreen.setImageResource(R.drawable.db20_ic_live_micro_close);
        NativeAgent.getInstance().onStopAudio();
        isMicTalking = false;
    }

    @SuppressLint("InvalidWakeLockTag")
    private void initView() {
        no_history_tv = (TextView) view.findViewById(R.id.db20_live_no_history);
        no_history_tv.setVisibility(View.GONE);
        battery_rl = (RelativeLayout) view.findViewById(R.id.db20_battery_below_rl);
        battery_tv = (TextView) view.findViewById(R.id.db20_battery_below_tv);
        signal_flip_rl = (RelativeLayout) view.findViewById(com.module.wdb80.R.id.db20_live_signal_flip);
        signal_iv = (ImageView) view.findViewById(R.id.db20_live_signal_iv);
        quality_tv = (TextView) view.findViewById(R.id.db20_live_quality_tv);
        quality_tv.setOnClickListener(this);
        quality_item_view = LayoutInflater.from(getActivity()).inflate(R.layout.db20_live_quality_item, null);
        quality_low = (TextView) quality_item_view.findViewById(R.id.db20_quality_low_tv);
        quality_medium = (TextView) quality_item_view.findViewById(R.id.db20_quality_medium_tv);
        quality_high = (TextView) quality_item_view.findViewById(R.id.db20_quality_high_tv);
        db20_live_time_tv = (TextView) view.findViewById(R.id.db20_live_time_tv);
        quality_high.setOnClickListener(this);
        quality_low.setOnClickListener(this);
        quality_medium.setOnClickListener(this);

        // Order low, medium, high matches indexes 0 to 2 in setQuality and in the quality clicks.
        quality_arr = new TextView[]{quality_low, quality_medium, quality_high};

        history_lv = (ListView) view.findViewById(R.id.db20_live_history_lv);
        history_pb = (ProgressBar) view.findViewById(R.id.db20_live_history_pb);

        videoFullView = (RelativeLayout) view.findViewById(R.id.db20_fragVideo);
        glSurfaceView = (GLSurfaceView) view.findViewById(R.id.db20_glSurfaceView);

        db20ImageMic = (ImageView) view.findViewById(R.id.db20_mic_imageview);
        live_play_pic_imagv = (ImageView) view.findViewById(R.id.live_play_pic_imagv);
        rec_tv = (ImageView) view.findViewById(R.id.db20_REC_tv);
        rec_rl = (RelativeLayout) view.findViewById(R.id.db20_rec_rl);
        talk_bg = (RelativeLayout) view.findViewById(R.id.db20_talk_bg_imgv);
        rec_rl.setVisibility(View.GONE);
        rec_time_tv = (TextView) view.findViewById(R.id.db20_rec_timing);
        mClick = view.findViewById(R.id.click_back);
        db20ImageAudio = (ImageView) view.findViewById(R.id.db20_audio_imageview);
        db20ImageSnap = (ImageView) view.findViewById(R.id.db20_snapshot_imageview1);
        db20ImageRecode = (ImageView) view.findViewById(R.id.db20_record_imageview1);

        fvImageThumb = (ImageView) view.findViewById(R.id.fvImageThumb);
        fvImageFail = (ImageView) view.findViewById(R.id.fvImageFail);
        fvImagePlay = (ImageView) view.findViewById(R.id.fvImagePlay);
        fvbuffing = (ProgressBar) view.findViewById(R.id.fvbuffing);
        stop_Cross_screen = (ImageView) view.findViewById(R.id.db20_stop_Cross_screen);
        stop_screen = (ImageView) view.findViewById(R.id.db20_stop_screen);

        Cross_screen_rlt = (RelativeLayout) view.findViewById(R.id.db20_Cross_screen_rlt);
        mic_CrossScreen = (ImageView) view.findViewById(R.id.db20_mic_Cross_screen);
        audio_CrossScreen = (ImageView) view.findViewById(R.id.db20_audio_Cross_screen);
        snapshot_CrossScreen = (ImageView) view.findViewById(R.id.db20_snapshot_Cross_screen);

        record_CrossScreen = (ImageView) view.findViewById(R.id.db20_record_Cross_screen);
        scaleRelayout = (RelativeLayout) view.findViewById(R.id.Scale_Relayout);
        Scale_tv = (TextView) view.findViewById(R.id.Scale_tv);
        // Binds the native renderer for gid to this GL surface. gid must already be set, which
        // onCreateView ensures before calling initView.
        NativeAgent.getInstance().initOneABView(gid, glSurfaceView);

        pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");

        db20ImageMic.setOnClickListener(mic_onClickListener);
        mic_CrossScreen.setOnClickListener(mic_onClickListener);
        db20ImageAudio.setOnClickListener(audio_oClickListener);
        audio_CrossScreen.setOnClickListener(audio_oClickListener);
        db20ImageSnap.setOnClickListener(snapshot_oClickListener);
        snapshot_CrossScreen.setOnClickListener(snapshot_oClickListener);
        db20ImageRecode.setOnClickListener(record_oClickListener);
        record_CrossScreen.setOnClickListener(record_oClickListener);
        stop_Cross_screen.setOnClickListener(stopCall_oClickListener);
        stop_screen.setOnClickListener(stopCall_oClickListener);
        fvImagePlay.setOnClickListener(this);
        // The GL surface takes both clicks and raw touches. onTouch handles zoom reset, tap
        // toggling and panning.
        glSurfaceView.setOnClickListener(this);
        glSurfaceView.setOnTouchListener(this);
        glSurfaceView.setFocusable(true);
        glSurfaceView.setClickable(true);

        history_lv.setOnItemClickListener(itemClickListener);

        // Activity-level support fragment manager, used by playHistoryVideo to add the playback
        // screen.
        ftm = getActivity().getSupportFragmentManager();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The playback screen clears the keep-screen-on flag when it closes, so it is set again.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            glSurfaceView.setVisibility(View.VISIBLE);
            initActionTitle();
            showMainBottom();

            if (adapter != null) {
                // The list is emptied at once and fills again only when the new response reaches
                // refreshEnd.
                history_data.clear();
                adapter.notifyDataSetChanged();
            }
            getHistory();
        }
    }

    /**
     * Posts a JSON body with token, device_id, itemEvent and timeStamp to the cloud event-read
     * URL. A failure is logged, and a success body is not used.
     */
    private void sendSetHaveRead(String deviceID, String itemEvent, String timeStamp) {
        String url = SystemUtility.getSelnevikCloudEventReadURL();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(true);
        JSONObject object = new JSONObject();
        ByteArrayEntity entity = null;
        try {
            // The cloud token comes from the app memory cache under "Cloud_token".
            object.put("token", mApp.getMemoryCache().get("Cloud_token"));
            object.put("device_id", deviceID);
            object.put("itemEvent", itemEvent);
            object.put("timeStamp", timeStamp);
            entity = new ByteArrayEntity(object.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(MainApplication.mApp, url, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                Log.e("lhh", "------onFailure------->" + (responseBody != null ? new String(responseBody) : null));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                new String(responseBody).toString();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.db20_live_quality_tv:
                if (popupWindow == null) {
                    // The popup is created once and reused. It is focusable, and a transparent
                    // background drawable is set so a touch outside can dismiss it on older
                    // Android versions.
                    popupWindow = new PopupWindow(quality_item_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                }
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
                popupWindow.setBackgroundDrawable(drawable);
                popupWindow.showAsDropDown(v, 0, SystemUtility.dip2px(mContext, 5));
                break;
            case R.id.db20_quality_low_tv:
                sendSetVideoQuality(0);
                popupWindow.dismiss();
                break;
            case R.id.db20_quality_medium_tv:
                sendSetVideoQuality(1);
                popupWindow.dismiss();
                break;
            case R.id.db20_quality_high_tv:
                popupWindow.dismiss();

                sendSetVideoQuality(2);
                break;
            case R.id.fvImagePlay:
                play();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        onHomeKeyDown = false;
        NativeAgent.getInstance().updateGlView(gid);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (isCallStatus) {
            Intent intent = new Intent(getActivity(), FxService.class);
            getActivity().stopService(intent);
        } else {
            fvImageThumb.setImageBitmap(null);
            fvImagePlay.setVisibility(View.VISIBLE);
            fvbuffing.setVisibility(View.GONE);
        }
        setSignal();
        setQuality();
    }

    /**
     * Shows the spinner and arms a 15 s HISTORY_TIME_OUT that only hides it. refreshEnd removes
     * that timeout when data arrives.
     */
    private void getHistory() {
        history_pb.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(HISTORY_TIME_OUT, 15000);
        sendGetHistroy();
    }

    /**
     * Asks the cloud event list for this device's newest three rows: cursor 0, size 3, sorted by
     * id descending, filtered by values.device_id.
     */
    private void sendGetHistroy() {
        String url = SystemUtility.getSelnevikCloudEventListURL();
        AsyncHttpClient client = new AsyncHttpClient();
        JSONObject object = new JSONObject();
        JSONObject values_object = new JSONObject();
        JSONObject sorts_object = new JSONObject();
        try {
            object.put("token", mApp.getMemoryCache().get("Cloud_token"));
            object.put("cursor", 0);
            object.put("size", 3);
            object.put("sortName", "id");
            object.put("sortOrder", "desc");
            values_object.put("device_id", gid);
            object.put("values", values_object);

            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(object.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.e("AlarmVideoList------->Request", values_object.toString());
            client.setURLEncodingEnabled(true);
            client.post(MainApplication.mApp, url, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded with the platform default charset before Gson parses it.
                    String response = new String(responseBody).toString();
                    Log.e("AlarmVideoList------->Response", response.toString());
                    dealResponse(response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.e("lhh", "------onFailure------->" + responseBody);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A status of 200 copies the rows into history_data_temp and hands off to refreshEnd. Any
     * other status only hides the spinner and leaves the current list as it is.
     */
    private void dealResponse(String response) {
        Gson gson = new Gson();
        DB20HistoryCloudInterfaceBean bean = gson.fromJson(response, DB20HistoryCloudInterfaceBean.class);
        if (bean.getStatus() == 200) {
            List<DB20HistoryCloudInterfaceBean.RowsBean> list = bean.getRows();
            history_data_temp.clear();
            for (int i = 0; i < list.size(); i++) {
                DB20HistoryCloudInterfaceBean.RowsBean row = list.get(i);
                history_data_temp.add(row);
            }
            refreshEnd();
        } else {
            history_pb.setVisibility(View.GONE);
        }
    }


    /**
     * An empty result shows the no-history label and clears the list. Otherwise the newest row's
     * timestamp is compared with the last-read timestamp stored under gid + "history". A match
     * hides the bottom history mark, and any other value shows it. Then at most three rows are
     * copied in, and the adapter is created on the first non-empty result.
     */
    private void refreshEnd() {

        handler.removeMessages(HISTORY_TIME_OUT);
        history_pb.setVisibility(View.GONE);
        int size = history_data_temp.size();
        if (size == 0) {
            no_history_tv.setVisibility(View.VISIBLE);
            history_data.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            no_history_tv.setVisibility(View.GONE);
            DB20HistoryCloudInterfaceBean.RowsBean row = history_data_temp.get(0);
            String last_timestamp = row.getTimeStamp();
            String local_is_read_timestamp = mApp.getCache().getHistoryRecord(gid + "history");
            if (TextUtils.equals(last_timestamp, local_is_read_timestamp)) {// 最新一条就是最后读过的事件，则为已读
                hideBottomHistory();
            } else {
                showBottomHistory("");
            }

            history_data.clear();
            // Five rows copy indexes 0, 1 and 2, and two rows are copied whole.
            if (size < 3) {
                history_data.addAll(history_data_temp);
            } else {
                history_data.add(history_data_temp.get(0));
                history_data.add(history_data_temp.get(1));
                history_data.add(history_data_temp.get(2));
            }

            if (adapter == null) {
                adapter = new MyAdapter();
                history_lv.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SystemClock.sleep(200);
        // The stream is stopped in every case except a call sent to the background. Only when
        // isCallStatus and onHomeKeyDown are both true does playback continue.
        if (!isCallStatus || !onHomeKeyDown) { // 点击home键不能stopVideo和退出登录
            onStopView();
        }
    }

    /**
     * Resets call and home flags and zoom, drops a recording shorter than 4 ticks, and then stops
     * video. An active recording is ended through stopSave first.
     */
    private void onStopView() {
        isCallStatus = false;
        onHomeKeyDown = false;
        currentRatio = SCALE_MID;
        translationX = 0.0f;
        translationY = 0.0f;
        if (isRecode)

        {
            NativeAgent.getInstance().stopSave();
            // Same cutoff as the record button: a clip shorter than 4 ticks loses its mp4 and png.
            if (recordDate != null && recordNum < 4) {
                String videoName = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".mp4";
                String recordPath = SystemUtility.getDB20RecordPath(gid, videoName);
                SystemUtility.deleteFile(new File(recordPath));
                String picName = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".png";
                String phPath = SystemUtility.getDB20RecordPath(gid, picName);
                SystemUtility.deleteFile(new File(phPath));
            }
            isRecode = false;
        }
        // recordNum is reset even when nothing was recording, so the next recording counts from
        // zero.
        recordNum = 0;
        StopVideo();
    }

    /**
     * Connects to gid, then starts the player with audio muted. isSpeakerOn is left as it was, so
     * the speaker icon stays off until unmuteSpeaker. The spinner shows, and a 30 s PLAY_TIME_OUT
     * is armed that HIDE_BUFFERING cancels.
     */
    private void play() {
        NativeAgent.getInstance().onConnect(gid, 0);
        isPlay = true;
        NativeAgent.getInstance().startPlayer();
        NativeAgent.getInstance().setAudioMute(1);     //默认暂停音频
        fvImagePlay.setVisibility(View.GONE);
        fvbuffing.setVisibility(View.VISIBLE);
        if (isCrossScreen) {
            Cross_screen_rlt.setVisibility(View.VISIBLE);
            isVisible = false;
        }
        handler.sendEmptyMessageDelayed(PLAY_TIME_OUT, 30000);
    }

    /**
     * The microphone is closed and the speaker muted first, so their flags and icons reset. The
     * record timer is cancelled and overlays hidden. The orientation is locked to portrait, and
     * the native player is stopped last.
     */
    public void StopVideo() {
        if (isMicTalking) {
            stopAudio();
        }
        if (isSpeakerOn) {
            muteSpeaker();
        }
        isPlay = false;
        fvImagePlay.setVisibility(View.VISIBLE);
        db20_live_time_tv.setVisibility(View.INVISIBLE);
        fvbuffing.setVisibility(View.GONE);
        if (timer != null) {
            timer.cancel();
        }
        rec_rl.setVisibility(View.GONE);
        talk_bg.setVisibility(View.GONE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        NativeAgent.getInstance().stopPlayer();
    }

    // live stream
    public void onEventMainThread(PlayerEvent event) {
        int eventCode = event.getBuffering();
        if (eventCode == 0) {
            isPlaying = true;
            handler.removeMessages(SHOW_BUFFERING);
            handler.sendEmptyMessage(HIDE_BUFFERING);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String imgPath = SystemUtility.getDB20HSnapshotPath(gid);
                    NativeAgent.getInstance().snapshot(imgPath, "live.png");
                }
            }).start();
        } else if (eventCode == 1) {
            // Buffering 1 shows the spinner only after 1 s and only while playing. A buffering 0
            // within that second removes the pending message, so a short stall shows nothing.
            isPlaying = false;
            if (isPlay) {
                handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 1000);
            }
        }

    }

    /**
     * Runs once per timer tick on the main thread and fades the REC mark from 1.0 to 0.3 alpha
     * over 1.2 s. The label shows recordNum before the increment, so the first tick shows
     * num2time(0).
     */
    public void onEventMainThread(StartRecordEvent event) {
        TextView timer = event.getTimingView();
        ObjectAnimator rec_animator = ObjectAnimator.ofFloat(rec_tv, "alpha", 1.0f, 0.3f);
        rec_animator.setDuration(1200);
        rec_animator.start();
        if (isRecode) {
            timer.setText(MyUtil.num2time(recordNum));
            recordNum++;
        }
    }

    public void onEventMainThread(PlayerTimeEvent event) {
        if (isPlay) {
            // The overlay clock is only shown when compareVersion("1.01.01", deviceVersion) <= -1.
            // It needs a timezone name and a date_format of "0", "1" or "2".
            if (deviceVersion != null && SystemUtility.compareVersion("1.01.01", deviceVersion) <= -1) {
                // The device time is read as milliseconds and formatted in the device's cached
                // timezone. A name Java does not recognise gives GMT.
                long time = event.getTimeStamp();
                String timeZone = mApp.getMemoryCache().get(gid + "tz_name");
                if (timeZone != null && timeZone.length() > 0) {
                    TimeZone defaultTimeZone = TimeZone.getTimeZone(timeZone);
                    String text = null;
                    Date d1 = new Date(time);
                    // String.valueOf turns a missing value into "null", so the switch does not
                    // throw. text then stays null and the overlay is left as it was. For example,
                    // "1" with a 14:05:09 device time renders as MM/dd/yyyy 14:05:09.
                    switch (String.valueOf(mMemoryCache.get(gid + "date_format"))) {
                        case "0":
                            sdf1.setTimeZone(defaultTimeZone);
                            text = sdf1.format(d1);
                            break;
                        case "1":
                            sdf2.setTimeZone(defaultTimeZone);
                            text = sdf2.format(d1);
                            break;
                        case "2":
                            sdf3.setTimeZone(defaultTimeZone);
                            text = sdf3.format(d1);
                            break;
                    }
                    if (text != null) {
                        db20_live_time_tv.setVisibility(View.VISIBLE);
                        db20_live_time_tv.setText(text);
                    }
                }
            }
        }
    }

    /**
     * Ignores status for other devices. For this one, signal, quality and battery are re-read from
     * the cache.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        if (!TextUtils.equals(event.getDeviceId(), gid)) {
            return;
        }
        refreshLayout();
    }

    /**
     * On reconnect of this device, the session is opened again. Live video restarts only if the
     * user was playing.
     */
    public void onEventMainThread(OnConnectCallbackDIB event) {
        if (event.getGid().equals(gid)) {
            NativeAgent.getInstance().onConnect(gid, 0);
            if (isPlay) {
                NativeAgent.getInstance().avStartLive();
            }
        }
    }

    /**
     * Stops live video if playing, then closes the session for this device.
     */
    public void onEventMainThread(OnDisconnectCallbackDIB event) {
        if (event.getGid().equals(gid)) {
            if (isPlay) {
                NativeAgent.getInstance().avStop();
            }
            NativeAgent.getInstance().onDisConnect();
        }
    }

    private void refreshLayout() {
        setSignal();
        setQuality();
        setBattery();
    }

    /**
     * A cached power_value of 20 or less shows the low-battery banner, for example "... 15%". A
     * higher value hides it, and a missing value leaves it untouched. A non-numeric value makes
     * parseInt throw NumberFormatException.
     */
    private void setBattery() {
        String dir_battery_value = mMemoryCache.get(gid + "power_value");
        if (!TextUtils.isEmpty(dir_battery_value)) {
            int battertValue = Integer.parseInt(dir_battery_value);
            if (battertValue <= 20) {
                battery_rl.setVisibility(View.VISIBLE);
                battery_tv.setText(getResources().getString(R.string.db20_batterybelow) + " " + battertValue + "%");
            } else {
                battery_rl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats for date_format "0", "1" and "2". They are shared instances, and only the
     * main-thread PlayerTimeEvent handler sets their timezone and formats with them.
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    private SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    private SimpleDateFormat sdf3 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

    /**
     * Labels by quality index, in the same order as quality_arr.
     */
    String[] quality = new String[]{"360P", "720P", "1080P"};

    /**
     * Clamps the cached video_mode into 0 to 2, so "5" becomes 2 and "-1" becomes 0. A missing
     * value shows index 0.
     */
    private void setQuality() {
        String video_mode = mMemoryCache.get(gid + "video_mode");
        if (!TextUtils.isEmpty(video_mode)) {
            int index = Integer.parseInt(video_mode);
            if (index > 2) {
                index = 2;
            }
            if (index < 0) {
                index = 0;
            }
            setQuality(index);
        } else {
            setQuality(0);
        }
    }

    /**
     * Clears the highlight and color on all three popup items, then marks only the chosen index in
     * blue with white text.
     */
    private void setQuality(int index) {
        quality_tv.setText(quality[index]);
        for (TextView quality_tvs : quality_arr) {
            quality_tvs.setBackground(null);
            quality_tvs.setTextColor(getResources().getColor(R.color.db20_live_quality));
        }
        quality_arr[index].setBackgroundResource(com.module.base.R.color.db20_button_blue);
        quality_arr[index].setTextColor(getResources().getColor(com.module.base.R.color.white));
    }

    /**
     * Maps the cached rssi to five icons: 0–20 uses signal05, 21–40 signal04, 41–60 signal03,
     * 61–80 signal02, and above 80 signal01. A negative value leaves the current icon.
     */
    private void setSignal() {

        String rssi_value = mMemoryCache.get(gid + "rssi");
        if (!TextUtils.isEmpty(rssi_value)) {
            int rssi = Integer.parseInt(rssi_value);
            if (rssi >= 0 && rssi <= 20) {
                signal_iv.setImageResource(R.drawable.de20_live_signal05);
            } else if (rssi > 20 && rssi <= 40) {
                signal_iv.setImageResource(R.drawable.de20_live_signal04);
            } else if (rssi > 40 && rssi <= 60) {
                signal_iv.setImageResource(R.drawable.de20_live_signal03);
            } else if (rssi > 60 && rssi <= 80) {
                signal_iv.setImageResource(R.drawable.de20_live_signal02);
            } else if (rssi > 80) {
                signal_iv.setImageResource(R.drawable.de20_live_signal01);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event goes to the GestureDetector first, and its result decides whether this
        // method returns right away.
        boolean result = detector.onTouchEvent(event);
        if (result) {
            return true;
        }

        int action = event.getAction();
        int touchCount = event.getPointerCount();
        float[] x = new float[touchCount];
        float[] y = new float[touchCount];

        for (int i = 0; i < touchCount; i++) {
            x[i] = event.getX(i);
            y[i] = event.getY(i);
        }
        // Any second pointer marks the gesture as a pinch and turns off panning for it.
        if (event.getPointerCount() < 2) {

            zoom_picture = false;
        } else {
            zoom_picture = true;
            Translate = false;
        }
        // The action is not masked, so pointer-index bits stay in it. ACTION_POINTER_2_DOWN
        // matches a second finger going down at index 1.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                t0 = System.currentTimeMillis();
                if (event.getPointerCount() == 1) {
                    startTranslationY = translationY;
                    startTranslationX = translationX;
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // Move events are consumed without further handling here. Panning comes from
                // onScroll through the detector.
                return true;

            }
            case MotionEvent.ACTION_CANCEL: {
                // 不关心 ACTION_CANCEL 状态
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // 不关心 ACTION_POINTER_UP 状态
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Two ACTION_UPs less than 500 ms apart reset zoom to 1x unless panning is active.
                // Ups at 0 and 350 ms reset zoom, and ups at 0 and 700 ms do not. The counter
                // clears after every second up either way.
                count++;
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = System.currentTimeMillis();
                    if (secClick - firClick < 500) {
                        if (!Translate) {
                            currentRatio = SCALE_MID;
                            translationX = 0.0f;
                            translationY = 0.0f;
                            GLRenderer.zoom(currentRatio, translationX, translationY);
                            Scale_tv.setText("1x");
                            Scale_tv.setVisibility(View.GONE);

                        }

                    }
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }

                long t = System.currentTimeMillis() - t0;
                // A press shorter than 300 ms with one pointer counts as a tap, and in landscape
                // it flips the control bar.
                if (t < 300 && zoom_picture == false) {

                    LOG.e("isVisiable ====== " + isVisible + "....t =========" + t);
                    if (isCrossScreen) {
                        if (isVisible) {
                            Cross_screen_rlt.setVisibility(View.VISIBLE);

                        } else {
                            Cross_screen_rlt.setVisibility(View.GONE);

                        }
                        isVisible = !isVisible;
                    }
                }
                if (event.getPointerCount() == 1) {
                    Translate = false;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_2_DOWN: {

                zoomDis = getDistance(event);

                break;
            }
            case MotionEvent.ACTION_POINTER_2_UP:
                break;
            default:
                LOG.w("Unknown action " + action);
        }

        return true;
    }

    /**
     * Each component is truncated to int before squaring. dx 3.7 and dy 4.9 become 3 and 4, giving
     * 5. With fewer than two pointers getX(1) throws IllegalArgumentException, and the result is
     * 0.
     */
    private int getDistance(MotionEvent event) {
        double result = 0;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            result = Math.sqrt((int) x * (int) x + (int) y * (int) y);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
        return (int) result;
    }

    /**
     * Scales uniformly by x / width. A square source with x > y uses y / height instead. A 100x100
     * source with x 200 and y 150 gives scale 1.5 and a 150x150 result. A 200x100 source with x
     * 400 and y 300 gives scale 2 and 400x200. When a new bitmap is made the source is recycled,
     * so callers must not use bmp afterwards.
     */
    public static Bitmap bigBmp(Bitmap bmp, float x, float y) {
        if (bmp == null) {
            return null;
        }

        float pwidth = bmp.getWidth();
        float pheight = bmp.getHeight();
        float wscale = x / pwidth;
        float hscale = y / pheight;

        if (pwidth == pheight && x > y) {
            wscale = hscale;
        }

        Matrix m = new Matrix();
        m.postScale(wscale, wscale);

        Bitmap result = Bitmap.createBitmap(bmp, 0, 0, (int) pwidth,
                (int) pheight, m, true);

        if (bmp != result) {
            bmp.recycle();
        }
        return result;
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
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isPlaying) {
            if (!zoom_picture) {

                if (Translate) {

                    if (currentRatio > SCALE_MID) {

                        // Drags are scaled so the full view spans 2 units, and Y is inverted
                        // because screen Y grows downward. At width 1000, a 250-pixel drag right
                        // gives Tx 0.5.
                        final float Tx = (e2.getX() - e1.getX()) / mAViewWidth * 2;
                        final float Ty = (e1.getY() - e2.getY()) / mAViewHeight * 2;
                        // 确定位图平移的范围
                        translationX = startTranslationX + Tx;
                        translationY = startTranslationY + Ty;
                        maxTranslationY = currentRatio - 1;
                        maxTranslationX = currentRatio - 1;

                        // Clamps to plus or minus (ratio - 1). At ratio 2, an 800-pixel drag on a
                        // 1000-pixel view gives 1.6 and is held at 1.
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
                }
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

    /**
     * Adapter over history_data that reuses row views through a ViewHolder stored as each row's
     * tag.
     */
    private class MyAdapter extends BaseAdapter {
        private ViewHolder vh = null;

        @Override
        public int getCount() {
            return history_data.size();
        }

        @Override
        public Object getItem(int position) {
            return history_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.db20_adapter_item_history, null);
                vh.time = (TextView) convertView.findViewById(com.module.cloud.R.id.db20_time_text);
                vh.date_rl = (RelativeLayout) convertView.findViewById(com.module.cloud.R.id.db20_date_rlt);
                vh.date_tv = (TextView) convertView.findViewById(com.module.cloud.R.id.db20_date_tv);
                vh.divider = convertView.findViewById(com.module.cloud.R.id.db20_divider_v);
                vh.type_icon = (ImageView) convertView.findViewById(com.module.cloud.R.id.db20_history_icon);
                vh.hasRead = (ImageView) convertView.findViewById(R.id.db20_hasRead);
                vh.icon = (ImageView) convertView.findViewById(com.module.cloud.R.id.db20_history_photo);
                vh.videosCheckbox = (CheckBox) convertView.findViewById(com.module.cloud.R.id.videosCheckbox);
                vh.other_title = (TextView) convertView.findViewById(R.id.db20_history_other_title);
                vh.other_time = (TextView) convertView.findViewById(R.id.db20_history_other_time);
                vh.his_rl = (RelativeLayout) convertView.findViewById(com.module.cloud.R.id.db20_history_rl);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            DB20HistoryCloudInterfaceBean.RowsBean data = history_data.get(position);
            // The row formats its day and time with the current date format index before they are
            // read.
            data.setIndex(dateFormatIndex);
            data.updateTime();
            String date = data.getAlarmDay();
            String time = data.getAlarmTime();
            String itemEvent = data.getItemEvent();
            vh.date_tv.setText(date);
            vh.time.setText(time);
            // The date header, divider and checkbox in the shared row layout are always hidden in
            // this list.
            vh.date_rl.setVisibility(View.GONE);
            vh.divider.setVisibility(View.GONE);
            vh.videosCheckbox.setVisibility(View.GONE);
            int is_answer = data.getIs_answer();
            // The unread mark is hidden first, so only a code-35 row with is_answer 0 shows it.
            vh.hasRead.setVisibility(View.GONE);
            // Codes A0, 36 and 35 draw as video rows with a thumbnail and time. Codes 15, 16, 20
            // and 21 draw as red rows with a title, time and no thumbnail.
            if ("A0".equals(itemEvent) || "36".equals(itemEvent)) {
                vh.type_icon.setBackgroundResource(R.drawable.de20_live_motion);
                vh.other_title.setVisibility(View.GONE);
                vh.other_time.setVisibility(View.GONE);
                vh.time.setVisibility(View.VISIBLE);
                vh.icon.setVisibility(View.VISIBLE);
                // The background is cleared because a recycled view may still carry the red
                // background from a 15, 16, 20 or 21 row.
                vh.his_rl.setBackground(null);

            } else if ("35".equals(itemEvent)) {
                vh.type_icon.setBackgroundResource(R.drawable.de20_live_man);
                vh.other_title.setVisibility(View.GONE);
                vh.other_time.setVisibility(View.GONE);
                vh.time.setVisibility(View.VISIBLE);
                vh.icon.setVisibility(View.VISIBLE);
                vh.his_rl.setBackground(null);
                if (is_answer == 0) {
                    vh.hasRead.setVisibility(View.VISIBLE);
                } else {
                    vh.hasRead.setVisibility(View.GONE);
                }
            } else if ("15".equals(itemEvent)) {
                vh.type_icon.setImageResource(R.drawable.de20_history_tempering);
                vh.other_time.setText(time);
                vh.other_title.setText(R.string.db20_history_title_temp);
                vh.other_title.setVisibility(View.VISIBLE);
                vh.other_time.setVisibility(View.VISIBLE);
                vh.time.setVisibility(View.GONE);
                vh.icon.setVisibility(View.GONE);
                vh.his_rl.setBackgroundColor(Color.rgb(218, 52, 52));
            } else if ("16".equals(itemEvent)) {//low battery
                vh.type_icon.setImageResource(R.drawable.de20_history_lowbattery);
                vh.other_time.setText(time);
                vh.other_title.setText(R.string.db20_history_title_low);
                vh.other_title.setVisibility(View.VISIBLE);
                vh.other_time.setVisibility(View.VISIBLE);
                vh.time.setVisibility(View.GONE);
                vh.icon.setVisibility(View.GONE);
                vh.his_rl.setBackgroundColor(Color.rgb(218, 52, 52));
                vh.hasRead.setVisibility(View.GONE);
            } else if ("20".equals(itemEvent)) {//power off
                vh.type_icon.setImageResource(R.drawable.de20_history_poweroff);
                vh.other_time.setText(time);
                vh.other_title.setText(com.module.base.R.string.db20_itemevent_power_disconnect);
                vh.other_title.setVisibility(View.VISIBLE);
                vh.other_time.setVisibility(View.VISIBLE);
                vh.time.setVisibility(View.GONE);
                vh.icon.setVisibility(View.GONE);
                vh.his_rl.setBackgroundColor(Color.rgb(218, 52, 52));
                vh.hasRead.setVisibility(View.GONE);
            } else if ("21".equals(itemEvent)) {
                vh.type_icon.setImageResource(R.drawable.de20_history_poweron);
                vh.other_time.setText(time);
                vh.other_title.setText(com.module.base.R.string.db20_itemevent_power_connect);
                vh.other_title.setVisibility(View.VISIBLE);
                vh.other_time.setVisibility(View.VISIBLE);
                vh.time.setVisibility(View.GONE);
                vh.icon.setVisibility(View.GONE);
                vh.his_rl.setBackgroundColor(Color.rgb(218, 52, 52));
                vh.hasRead.setVisibility(View.GONE);
            }
            // The image is loaded whenever the row has a URL, even when the thumbnail view is
            // hidden. Without a URL the placeholder is set.
            String img_path = data.getImgUrl();
            if (img_path != null) {
                ImageLoader.getInstance().displayImage(img_path, vh.icon, options);
            } else {
                vh.icon.setImageResource(com.module.cloud.R.drawable.ip116_ic_notificon_pic);
            }
            return convertView;
        }

        /**
         * One placeholder serves as stub and failure image. Bitmaps decode as RGB_565 with sampled
         * downscaling and are kept in the memory cache.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(com.module.cloud.R.drawable.ip116_ic_notificon_pic)
                .showImageOnFail(com.module.cloud.R.drawable.ip116_ic_notificon_pic)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .build();

        class ViewHolder {
            TextView time;
            RelativeLayout date_rl;
            TextView date_tv, other_title, other_time;
            View divider;
            public CheckBox videosCheckbox;
            ImageView icon, type_icon, hasRead;
            RelativeLayout his_rl;
        }

    }

    /**
     * Ends the call: both call flags are cleared, avAnswer(0) is sent and the activity finished,
     * then the base class's onBack result is returned.
     */
    public boolean onBackCall() {
        isCallStatus = false;
        DB20MainActivity.isCall = false;
        NativeAgent.getInstance().avAnswer(0);
        getActivity().finish();
        return super.onBack();
    }

    @Override
    public boolean onBack() {
        if (isCallStatus) {
            onHomeKeyDown = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getActivity())) {
                    Intent intent = new Intent(getActivity(), FxService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(intent);
                    } else {
                        getActivity().startService(intent);
                    }
                }
            } else {
                Intent intent = new Intent(getActivity(), FxService.class);
                getActivity().startService(intent);
            }
            getActivity().moveTaskToBack(true);
            return true;
        } else {
            DB20Finish();
        }
        return false;
    }

    @Override
    public void onSuccess() {
        handler.sendEmptyMessageDelayed(HISTORY_TIME_OUT, 15000);
        sendGetHistroy();
    }

    @Override
    public void onEvent(EventMessage event) {

    }

    /**
     * Same call-mode handling as onBack, but it neither moves the task back nor returns a value,
     * since the home key already leaves the screen.
     */
    public void onEventMainThread(OnHomeKeyDownEvent event) {
        if (isCallStatus) {
            onHomeKeyDown = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getActivity())) {
                    Intent intent = new Intent(getActivity(), FxService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(intent);
                    } else {
                        getActivity().startService(intent);
                    }
                }
            } else {
                Intent intent = new Intent(getActivity(), FxService.class);
                getActivity().startService(intent);
            }
        }
    }
}
