/*
 * Plays one cloud-stored alarm video clip. The clip is downloaded to a local cache file, or a
 * cached copy that still yields a thumbnail is reused, and then a MediaPlayer is prepared on it
 * asynchronously. A portrait control bar and a landscape control bar are both driven from the same
 * player state. A Timer polls the position every 200 ms and posts to a Handler, which also handles
 * end of playback and hiding the landscape bar. Share hands the cached file to other apps, and
 * delete posts the alarm id to a server and pops the back stack on success. The url, thingName and
 * alarm id must be set before onCreateView, which builds the cache path from them and starts
 * loading.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.db20.inter.OnHistoryDeleteListener;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the surface callback so the player can be given its display once the surface exists,
 * and the player listeners so preparation, seeking and completion update the controls.
 */
public class DB20CloudHistoryPlayFragment extends DB20BaseFragment implements SurfaceHolder.Callback,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * The caller's list object itself, not a copy. A successful delete removes index mPos from it,
     * so the caller sees the removal.
     */
    private List<DB20HistoryCloudInterfaceBean.RowsBean> historyData;
    private int mPos;
    private SurfaceView mSurfaceView;
    /**
     * Shared by the portrait and landscape seek bars. Seek bar units are milliseconds because
     * onPrepared sets the max to the duration.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While this is set, the timer skips its updates, so a polled position never moves the
            // thumb under the user's finger.
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;
            // After onStop the player is stopped and cannot seek directly, so it is reset and
            // prepared again. The target goes into currentTime, and onPrepared seeks to it because
            // isStop is still true at that point.
            if (isStop) {
                try {
                    player.reset();
                    player.setDataSource(filePath);
                    currentTime = seekBar.getProgress();
                    player.prepareAsync();
                    play.setImageResource(R.drawable.pt180_ic_24hour_stop);
                    Log.e("cloud", "currenttime ============== " + currentTime);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (player.isPlaying()) {
                    player.seekTo(seekBar.getProgress());
                } else {
                    // A paused player is started before seeking, so dragging also resumes
                    // playback. onSeekComplete then shows the pause icon.
                    player.start();
                    player.seekTo(seekBar.getProgress());
                }
            }

        }
    };
    private boolean isSeeking;
    private TextView current_time_tv, max_time_tv;
    private TextView current_time_tv_cross, max_time_tv_cross;
    private ImageButton play;
    private ImageView play_cross;
    private SurfaceHolder holder;
    private Timer mTimer;
    private MediaPlayer player;
    private int mAViewWidth, mAViewHeight;
    private RelativeLayout bottom_rl;
    private RelativeLayout bottom_rl_cross;
    private SeekBar seekBar;
    private SeekBar seekBar_cross;
    /**
     * Clip duration in milliseconds, taken from the player once it is prepared.
     */
    private int maxTime;
    private int wmHeight, wmWidth;
    private View view;
    private FragmentManager ftm;
    private ProgressBar pb;
    private String title;
    private RelativeLayout play_rl;
    private Display currDisplay;
    private ImageView buffer_iv;
    private String thingName;
    private String url;
    /**
     * Cache location, unique per thingName and alarm id, for example a suffix of "_42.mp4" for
     * alarm id 42.
     */
    private String cachedVideoPath;
    private ImageButton share_ib, del_ib;
    private String itemEvent;
    private String SET_DELETE = "set_rm";
    private int itemAlarmId;
    /**
     * Stays null until a playable file has been handed to the player. Restarting and sharing
     * depend on it being set.
     */
    private String filePath;
    private OnHistoryDeleteListener onHistoryDeleteListener;
    /**
     * Last polled playback position in milliseconds. After a stop it is also the position that
     * onPrepared seeks back to.
     */
    private int currentTime;
    private String timeStamp;
    private RelativeLayout shareanddel;
    private View above_v;
    private View below_v;
    /**
     * Receives messages from the timer, the completion callback, configuration changes and back
     * handling, and applies the matching view changes.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:

                    break;
                case UPDATE_TIME:// 更新视屏播放时间
                    current_time_tv.setText(time2String(currentTime));
                    current_time_tv_cross.setText(time2String(currentTime));
                    break;
                // Both current-time labels are set to the full duration, so a finished clip reads,
                // for example, 01:30 / 01:30 even if the last timer tick came earlier.
                case PLAY_END:
                    play.setImageResource(R.drawable.pt180_ic_24hour_play);
                    play_cross.setImageResource(R.drawable.pt180_ic_24hour_play);
                    if (player == null) {
                        return;
                    }
                    maxTime = player.getDuration();
                    String maxTimeText = time2String(maxTime);
                    current_time_tv.setText(maxTimeText);
                    current_time_tv_cross.setText(maxTimeText);
                    break;

                // Posted 3000 ms after switching to landscape, so the landscape bar hides itself
                // unless it is tapped back into view.
                case HIDE_BOTTOM:
                    bottom_rl_cross.setVisibility(View.GONE);
                    isCrossBottomVisible = false;
                    break;
                case HIDE_IMAGE_BUFFER:
                    buffer_iv.setVisibility(View.GONE);

            }
            // CHANGE_LAYOUT arrives 2500 ms after onBack forces portrait. Releasing the
            // orientation to unspecified here lets rotation follow the device again.
            if (msg.what == CHANGE_LAYOUT || msg.what == HIDE_IMAGE_BUFFER)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    };
    /**
     * Runs on the Timer's thread every 200 ms. It returns early while the player is stopped or the
     * user is dragging.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (isStop) {
                return;
            }
            if (isSeeking) {
                return;
            }
            currentTime = player.getCurrentPosition();
            // A playing player clears the completion flag, so updates resume after a replay. After
            // completion, updates stay off, which leaves the duration text set by PLAY_END.
            if (player.isPlaying()) {
                play_complete = false;
            }
            if (!play_complete) {
                handler.sendEmptyMessage(UPDATE_TIME);
                seekBar.setProgress(currentTime);
                seekBar_cross.setProgress(currentTime);
            }
        }
    };
    /**
     * Set by onCompletion. When play() rebuilds a stopped player, this flag makes it start from 0
     * instead of the saved position.
     */
    private boolean play_complete = false;
    private Dialog build;
    private boolean isCrossBottomVisible = false;
    /**
     * True from onStop until the next onPrepared. While it is set, play() and seeking rebuild the
     * player with reset and prepareAsync.
     */
    private boolean isStop = false;
    /**
     * Guards onStop, so stop() is only called once the player has been prepared at least once.
     */
    private boolean havePrepare = false;

    private static final int TIME_OUT = 0;
    private static final int UPDATE_TIME = 1;
    private static final int PLAY_END = 3;
    private static final int HIDE_BOTTOM = 4;
    private static final int HIDE_IMAGE_BUFFER = 5;
    private static final int CHANGE_LAYOUT = 10;
    private String path;

    /**
     * Download source used by initPlay when no usable cached file exists.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores thingName, which becomes part of the cache file name.
     */
    public void setAlarmVideoPlayData(String thingName) {
        this.thingName = thingName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen stays on while watching. onDestroyView clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The cache path depends on thingName and the clip's alarm id, so each clip of a device
        // has its own cached file.
        cachedVideoPath = SystemUtility.getExternalStoragePath() + "/selnevikOne/cloud/DB20_" + thingName
                + "_" + itemAlarmId + ".mp4";
        view = inflater.inflate(R.layout.db20_cloud_history_play, null);
        ftm = getActivity().getSupportFragmentManager();
        // The order matters. initView must run first because initPlay needs the surface view and
        // onConfigurationChanged needs the control bars. The final call applies the layout for the
        // current orientation, since otherwise only later rotations would.
        initActionTitle();
        initView();
        initPlay();
        onConfigurationChanged(getResources().getConfiguration());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host's main bottom bar is hidden each time the fragment resumes, not just on
        // creation.
        hideMainBottom();
    }

    @Override
    public void onDestroyView() {
        // The activity may already be detached when the view is torn down, so the flag is only
        // cleared if it is still there.
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroyView();
    }


    /**
     * Looks up every control and wires the click and seek listeners. Seek bars and play buttons
     * start disabled, and onPrepared enables them, so nothing acts on a player that has not been
     * prepared.
     */
    private void initView() {
        above_v = view.findViewById(R.id.db20_history_play_above_v);
        below_v = view.findViewById(R.id.db20_history_play_below_v);
        shareanddel = (RelativeLayout) view.findViewById(R.id.db20_shareanddel);
        share_ib = (ImageButton) view.findViewById(R.id.db20_share_btn);
        del_ib = (ImageButton) view.findViewById(R.id.db20_del_btn1);
        // Share, delete, surface taps and both play buttons all go through onClick.
        share_ib.setOnClickListener(this);
        del_ib.setOnClickListener(this);
        mSurfaceView = (SurfaceView) view.findViewById(R.id.db20_history_play_sv);
        mSurfaceView.setOnClickListener(this);
        play_rl = (RelativeLayout) view.findViewById(R.id.history_play_rl);
        pb = view.findViewById(R.id.db20_history_play_pb);
        seekBar = (SeekBar) view.findViewById(R.id.db20_seekbar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        play = (ImageButton) view.findViewById(R.id.db20_video_start);
        current_time_tv = (TextView) view.findViewById(R.id.db20_video_txt_current_time);
        max_time_tv = (TextView) view.findViewById(R.id.db20_video_txt_max_time);
        play.setOnClickListener(this);

        bottom_rl = (RelativeLayout) view.findViewById(R.id.db20_video_relative_buttom);

        buffer_iv = (ImageView) view.findViewById(R.id.db20_his_play_buffer_iv);
        buffer_iv.setVisibility(View.GONE);
        bottom_rl_cross = view.findViewById(R.id.db20_video_relative_buttom_cross);

        seekBar_cross = view.findViewById(R.id.db20_seekbar_cross);
        play_cross = view.findViewById(R.id.db20_video_start_cross);
        current_time_tv_cross = (TextView) view.findViewById(R.id.db20_video_txt_current_time_cross);
        max_time_tv_cross = (TextView) view.findViewById(R.id.db20_video_txt_max_time_cross);
        play_cross.setOnClickListener(this);
        seekBar_cross.setOnSeekBarChangeListener(onSeekBarChangeListener);

        seekBar.setEnabled(false);
        seekBar_cross.setEnabled(false);
        play.setEnabled(false);
        play_cross.setEnabled(false);
    }

    /**
     * Sizes the video container from the screen size. In portrait the full width is used with a
     * 16:9 height, for example 1080 wide gives 1080*720/1280 = 607 (integer division). In
     * landscape it fills the screen.
     */
    private void initVideoWindowLayout() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();
        // 竖屏时按 16:9 计算高度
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
     * Writes the size into the container's existing RelativeLayout params and reapplies them.
     */
    private void setAView(int width, int height) {

        android.widget.RelativeLayout.LayoutParams layoutParams =
                (android.widget.RelativeLayout.LayoutParams) play_rl.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        play_rl.setLayoutParams(layoutParams);
    }

    /**
     * Fills the activity's title bar with the clip title and makes its back button pop this
     * fragment and lock the activity to portrait.
     */
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout action_background_rl = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        ImageButton action_menuAndBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        TextView topic_name = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
        topic_name.setText(title);
        topic_name.setVisibility(View.VISIBLE);
        action_menuAndBack.setImageResource(R.drawable.pt180_ic_left_back);
        action_menuAndBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*back*/
                ftm.popBackStack();
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * Creates the player and registers this fragment for its callbacks before any data source is
     * set. The download only starts when isCheckFileExists has not already begun preparing a
     * cached copy.
     */
    private void initPlay() {
        holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        player = new MediaPlayer();
        player.setOnSeekCompleteListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        currDisplay = getActivity().getWindowManager().getDefaultDisplay();
        if (isCheckFileExists()) return;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(true);
        File file = new File(cachedVideoPath);
        // The response body is written straight into the cache file, so a later open of the same
        // clip finds it through isCheckFileExists.
        client.get(url, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // On failure the spinner is hidden and a no-video message is shown. The controls
                // stay disabled because onPrepared never runs.
                if (throwable != null) Log.e("tag", "OnFail........................." + throwable.getMessage());
                if (pb != null) pb.setVisibility(View.GONE);
                ToastUtil.showToast(R.string.db20_no_alarm_video);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                try {
                    Log.e("tag", "success == file = " + file.getAbsolutePath());
                    // onDestroy nulls the player, so a download that finishes after the fragment
                    // is gone does nothing here.
                    if (player == null) return;
                    filePath = file.getAbsolutePath();
                    player.setDataSource(filePath);
                    player.prepareAsync();
                    // If no thumbnail can be made, only the media-scan broadcast is skipped.
                    // Preparation has already been started.
                    Bitmap bitmap = ThumbnailUtils
                            .createVideoThumbnail(cachedVideoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    if (bitmap == null) {
                        return;
                    }
                    Uri mUri = Uri.fromFile(new File(cachedVideoPath));
                    // Asks the media scanner to index the cached file so gallery apps can list it.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(mUri);
                    getActivity().sendBroadcast(mediaScanIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when preparation was started from an existing cache file. A file that exists
     * but yields no thumbnail is deleted and false is returned, so initPlay downloads it again.
     */
    private boolean isCheckFileExists() {
        File f = new File(cachedVideoPath);
        if (f.exists()) {
            Bitmap bitmap = ThumbnailUtils
                    .createVideoThumbnail(cachedVideoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                f.delete();
                return false;
            }
            try {
                player.setDataSource(cachedVideoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            filePath = cachedVideoPath;
            player.prepareAsync();
            return true;
        }
        return false;
    }

    /**
     * The display is attached when the surface is created and attached again on each surface
     * change.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * After any seek, the surface is re-attached and both buttons show the pause icon, matching
     * the start() that precedes seeks on a paused player.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        player.setDisplay(mSurfaceView.getHolder());
        play.setImageResource(R.drawable.pt180_ic_24hour_stop);
        play_cross.setImageResource(R.drawable.pt180_ic_24hour_stop);
    }

    /**
     * Called after each prepareAsync, both the first load and every rebuild after onStop. A
     * rebuild first seeks to the saved currentTime so playback resumes where it stopped.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (isStop) {
            player.seekTo(currentTime);
        }
        havePrepare = true;
        isStop = false;
        // The duration in milliseconds becomes both the max-time label and the seek bar max.
        maxTime = player.getDuration();
        String max = time2String(maxTime);
        max_time_tv.setText(max);
        max_time_tv_cross.setText(max);
        seekBar.setMax(maxTime);
        seekBar_cross.setMax(maxTime);
        play.setImageResource(R.drawable.pt180_ic_24hour_stop);
        play_cross.setImageResource(R.drawable.pt180_ic_24hour_stop);
        pb.setVisibility(View.GONE);
        player.start();
        // A TimerTask can only be scheduled once, so the timer is created on the first prepare
        // only and reused afterwards.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 0, 200);
        }
        seekBar.setEnabled(true);
        seekBar_cross.setEnabled(true);
        play.setEnabled(true);
        play_cross.setEnabled(true);
    }

    //time(毫秒)->格式化后的时间字符串
    private String time2String(int atime) {
        int seconds, minutes;
        minutes = atime / 1000 / 60;
        seconds = (atime - minutes * 60 * 1000) / 1000;
        return num2String(minutes) + ":" + num2String(seconds);

    }

    //数字->字符（ 8 -> 08 ）
    private String num2String(int anum) {
        String str = anum + "";
        if (anum < 10) {
            str = "0" + anum;
        }
        return str;
    }

    /**
     * Both play buttons share one path. Share and delete pause a running clip.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.db20_video_start_cross:
            case R.id.db20_video_start://播放或是暂停
                if (player == null) {
                    return;
                }
                play();
                break;
            case R.id.db20_share_btn:
                shareMultipleHistory();
                if (player != null && player.isPlaying()) {
                    startStopPlay();
                }
                break;
            // Surface taps only toggle the landscape bar, and only while in landscape.
            case R.id.db20_history_play_sv:
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (isCrossBottomVisible) {
                        bottom_rl_cross.setVisibility(View.GONE);
                    } else {
                        bottom_rl_cross.setVisibility(View.VISIBLE);
                    }
                    isCrossBottomVisible = !isCrossBottomVisible;
                }
                break;
            case R.id.db20_del_btn1:
                if (player != null && player.isPlaying()) {
                    startStopPlay();
                }
                delVideo();
                break;

        }
    }

    /**
     * A stopped player must be reset, given its data source and prepared again, and onPrepared
     * then starts it at currentTime. Otherwise the call simply toggles between pause and play.
     */
    private void play() {
        if (isStop) {
            try {
                player.reset();
                player.setDataSource(filePath);
                if (play_complete) {
                    currentTime = 0;
                }
                player.prepareAsync();
                play.setImageResource(R.drawable.pt180_ic_24hour_stop);
                Log.e("cloud", "currenttime ============== " + currentTime);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            startStopPlay();
        }
    }

    /**
     * Toggles between pause and start and keeps both button icons in step. Calling start() after
     * completion replays the clip from the beginning.
     */
    private void startStopPlay() {
        if (player.isPlaying()) {
            player.pause();
            play.setImageResource(R.drawable.pt180_ic_24hour_play);
            play_cross.setImageResource(R.drawable.pt180_ic_24hour_play);
        } else {
            player.start();
            play.setImageResource(R.drawable.pt180_ic_24hour_stop);
            play_cross.setImageResource(R.drawable.pt180_ic_24hour_stop);
        }
    }

    /**
     * Marks completion at once so the timer stops updating. The icon and label changes follow 300
     * ms later through PLAY_END.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        play_complete = true;
        handler.sendEmptyMessageDelayed(PLAY_END, 300);
    }

    /**
     * In landscape, the first back press only forces portrait and consumes the event. In portrait
     * it pops the fragment, locks portrait and drops pending messages so none touch views after
     * leaving.
     */
    @Override
    public boolean onBack() {
        if (getActivity() != null&&getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
            handler.sendEmptyMessageDelayed(CHANGE_LAYOUT,2500);
            return true;
        }
        ftm.popBackStack();
        if(getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        handler.removeCallbacksAndMessages(null);
        return true;
    }

    /**
     * Landscape goes full screen, hides the title and the portrait controls, and shows the
     * landscape bar for 3 s. Portrait reverses each of those. Both then resize the video container
     * for the new screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            hideActionTitle();
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(params);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            bottom_rl_cross.setVisibility(View.VISIBLE);
            isCrossBottomVisible = true;
            handler.sendEmptyMessageDelayed(HIDE_BOTTOM, 3000);
            shareanddel.setVisibility(View.GONE);
            bottom_rl.setVisibility(View.GONE);
            above_v.setVisibility(View.GONE);
            below_v.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            showActionTitle();
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            // Only the full-screen bit is cleared, and the other window flags are kept.
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(params);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            bottom_rl.setVisibility(View.VISIBLE);
            bottom_rl_cross.setVisibility(View.GONE);
            shareanddel.setVisibility(View.VISIBLE);
            above_v.setVisibility(View.VISIBLE);
            below_v.setVisibility(View.VISIBLE);
        }
        hideMainBottom();
        initVideoWindowLayout();
    }


    //播放中时截取指定时间点的视频帧
    private Bitmap getViewFrame(MediaPlayer mediaPlayer, String fileUrl, long atime0) {
        Bitmap bitmap = null;
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return null;
        }
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(fileUrl);
        long duration = Long.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        if (atime0 > 0) {
            bitmap = retr.getFrameAtTime(atime0, MediaMetadataRetriever.OPTION_CLOSEST);
        }
        return bitmap;
    }

    /**
     * A stopped MediaPlayer cannot start again without preparing. isStop therefore sends the next
     * play or seek through the reset and prepareAsync path.
     */
    @Override
    public void onStop() {
        if (player != null && havePrepare) {//开始播放后才执行
            player.stop();
            play.setImageResource(R.drawable.pt180_ic_24hour_play);
            play_cross.setImageResource(R.drawable.pt180_ic_24hour_play);
            isStop = true;
        }
        super.onStop();
    }


    /**
     * Shows a full-screen confirmation dialog. Only the OK button sends the delete request, and
     * both buttons dismiss the dialog.
     */
    @SuppressLint("ResourceAsColor")
    private void delVideo() {
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.db20_dialog_custom);
        RelativeLayout linearLayout = (RelativeLayout) build.findViewById(R.id.dialog_background);
        TextView delSure = (TextView) build.findViewById(R.id.remind_text);
        delSure.setText(R.string.db20_history_delete_this);
        TextView delDescribe = (TextView) build.findViewById(R.id.content_text);
        delDescribe.setText(R.string.db20_delete_describe);
        Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel);
        Button okDel = build.findViewById(R.id.custom_dialog_ok);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                build.dismiss();
            }
        });
        okDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delSelnevikCloudAlarm();
                build.dismiss();
            }
        });
    }

    /**
     * Pending messages are removed first so delayed PLAY_END or HIDE_BOTTOM do not run afterwards.
     * Then the timer is cancelled, and the player is released and nulled, which the download
     * callback checks.
     */
    @Override
    public void onDestroy() {

        handler.removeCallbacksAndMessages(null);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Posts a JSON body holding the cloud token and a one-element alarm_ids array with this clip's
     * id. Success is judged by the status field of the response body, not the HTTP code.
     */
    private void delSelnevikCloudAlarm() {
        SelnevikDialog.showUploading.show(1000*10);
        String url = SystemUtility.delSelnevikCloudAlarmListURL();
        AsyncHttpClient client = new AsyncHttpClient();
        JSONObject post_data = new JSONObject();
        JSONArray post_alarm = new JSONArray();
        try {
            // The token is read from the application's in-memory cache under the Cloud_token key.
            post_data.put("token", mApp.getMemoryCache().get("Cloud_token"));
            post_alarm.put(itemAlarmId);
            post_data.put("alarm_ids", post_alarm);
            ByteArrayEntity bae = null;
            try {
                bae = new ByteArrayEntity(post_data.toString().getBytes("UTF-8"));
                bae.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            client.setURLEncodingEnabled(true);
            // On success, the progress dialog is closed before the body is parsed. On failure it
            // is only closed, and the fragment stays open.
            client.post(MainApplication.mApp, url, bae, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    SelnevikDialog.showUploading.close();
                    String s = new String(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            // The size check keeps a stale or empty list from throwing when mPos
                            // is past its end.
                            if (historyData !=null&&historyData.size() > mPos){
                                historyData.remove(mPos);
                            }
                            ftm.popBackStack();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    SelnevikDialog.showUploading.close();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setItemEvent(String itemEvent) {
        this.itemEvent = itemEvent;
    }

    /**
     * The alarm id is used both in the cache file name and in the delete request, so it must be
     * set before onCreateView.
     */
    public void setItemAlarmId(int itemAlarmId) {
        this.itemAlarmId = itemAlarmId;
    }

    /**
     * Keeps the caller's list and this clip's index in it, so delete can remove the matching
     * entry.
     */
    public void setHistoryData(List<DB20HistoryCloudInterfaceBean.RowsBean> mHistoryData, int pos) {
        this.historyData = mHistoryData;
        this.mPos = pos;
    }

    public void setTimeStamp(String mTimeStamp) {
        this.timeStamp = mTimeStamp;
    }


    /**
     * Posts amToken, cmd, id and a one-element param array of {e, t}. A successful JSON response
     * notifies the delete listener and pops the fragment. Nothing is sent if building the body
     * throws, because entity stays null.
     */
    private void sendSetHistory(String cmd, String e, String t) {
        String historyURL = SystemUtility.getHistroySetAlarmInfoUrl();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(true);
        StringEntity entity = null;
        JSONObject post_data = new JSONObject();
        try {
            post_data.put("amToken", SystemUtility.AMToken);
            post_data.put("cmd", cmd);
            post_data.put("id", gid);
            JSONArray ja = new JSONArray();
            JSONObject jo = new JSONObject();
            jo.put("e", e);
            jo.put("t", t);
            ja.put(jo);
            post_data.put("param", ja);
            entity = new StringEntity(post_data.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Log.e("", "post_data = " + post_data.toString() + ",,url = " + historyURL);
        if (entity != null) {
            Log.e("", "entity = " + entity.toString());
            client.post(mContext, historyURL, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e("DB20CloudHistory", "onSuccess..........." + response.toString());
                    if (onHistoryDeleteListener != null) {
                        onHistoryDeleteListener.onSuccess();
                    }
                    ftm.popBackStack();
                }
            });
        }
    }

    /**
     * Does nothing until a file has been prepared. From API 24 onward a FileProvider content URI
     * is used, because plain file URIs cannot be passed to other apps there. After opening the
     * chooser, the file is also sent to the media scanner.
     */
    public void shareMultipleHistory() {
        if (filePath == null) {
            return;
        }
        Uri videoUri;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoUri = FileProvider.getUriForFile(getActivity(), "com.selnevik.w120plus.fileprovider", new File(cachedVideoPath));
        }else {
            videoUri = Uri.fromFile(new File(cachedVideoPath));
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        intent.setType("video/*");
        startActivity(Intent.createChooser(intent, ""));
        Uri mUri = Uri.fromFile(new File(cachedVideoPath));
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(mUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * The listener is only invoked from the success callback in sendSetHistory.
     */
    public void setOnHistoryDeleteListener(OnHistoryDeleteListener onHistoryDeleteListener) {
        this.onHistoryDeleteListener = onHistoryDeleteListener;
    }
}
