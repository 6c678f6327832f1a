/*
 * Downloads one cloud alarm clip into a per-device, per-alarm cache file, or reuses that file when
 * a thumbnail can be taken from it, then plays it with a MediaPlayer on a SurfaceView. The user
 * can share the file or delete the alarm on the server. onCreateView builds the cache path, binds
 * the views with play and seek disabled, and starts either the cached playback or the download;
 * onPrepared enables the controls, starts playback and a 200 ms timer that feeds the seek bars
 * and, through the handler, the time labels. After onStop the player is stopped, so play and seek
 * re-prepare it from filePath and onPrepared resumes at currentTime.
 */
package com.selnevik.p70.fragment;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own surface callback and MediaPlayer listener, so the surface, prepare, seek and
 * completion events all land in this class and share its fields.
 */
public class Pt180CloudHistoryPlayFragment extends IP116sSettingBaseFragment implements SurfaceHolder.Callback,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * Posted by onBack 2.5 s after forcing portrait; the handler then hands orientation back to
     * the sensor.
     */
    private static final int CHANGE_LAYOUT = 10;
    private View above_v, below_v;
    private RelativeLayout play_rl, bottom_rl_cross;
    private ImageButton play, del_ib, share_ib;
    private ImageView buffer_iv, play_cross;
    private SurfaceHolder holder;
    private SurfaceView mSurfaceView;
    private Display currDisplay;
    private TextView current_time_tv, max_time_tv, current_time_tv_cross, max_time_tv_cross;
    private RelativeLayout bottom_rl;
    private SeekBar seekBar, seekBar_cross;
    private RelativeLayout shareanddel;
    private FragmentManager ftm;
    private String url;
    private String title;
    private String thingName;
    private String gid;
    private View view;
    /**
     * True while a seek bar is being dragged; the timer skips its update so it does not move the
     * thumb under the finger.
     */
    private boolean isSeeking;
    private ProgressBar pb;
    /**
     * Stays null until a file is ready to play, either the cached file or the finished download;
     * share returns early while it is null, and every re-prepare reads it.
     */
    private String filePath;
    /**
     * Cache file for this clip, built in onCreateView from thingName and itemAlarmId.
     */
    private String PackagePath;
    /**
     * Posted 3 s after switching to landscape to hide the landscape control bar again.
     */
    private static final int HIDE_BOTTOM = 0x04;
    /**
     * Hides the buffer image, then falls through to CHANGE_LAYOUT in the handler.
     */
    private static final int HIDE_IMAGE_BUFFER = 0x05;
    private int mAViewWidth;
    private int mAViewHeight;
    private int wmWidth;
    private int wmHeight;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private static final int PLAY_END = 0x3;
    /**
     * Has a handler case that does nothing.
     */
    private static final int TIME_OUT = 0;
    private static final int UPDATE_TIME = 1;
    /**
     * Set by onCompletion and cleared by the timer once the player is playing again; while set,
     * the timer stops updating, and play() restarts from 0 instead of the saved position.
     */
    private boolean play_complete = false;
    private boolean isCrossBottomVisible = false;
    /**
     * Last playback position in ms read by the timer; after a stop it is also the position
     * onPrepared seeks to.
     */
    private int currentTime;
    /**
     * Clip duration in ms, used as the max of both seek bars.
     */
    private int maxTime;
    private String itemEvent;
    private int itemAlarmId;
    /**
     * List owned by the caller; after a successful server delete the entry at mPos is removed from
     * it.
     */
    private List<DB20HistoryCloudInterfaceBean.RowsBean> historyData;
    private int mPos;
    private String timeStamp;
    private Dialog build;
    private OnHistoryDeleteListener onHistoryDeleteListener;
    private MediaPlayer player;
    /**
     * Set in onStop after player.stop(); a stopped MediaPlayer cannot simply start again, so while
     * this is true play and seek reset and re-prepare it, and the timer stays idle.
     */
    private boolean isStop = false;
    /**
     * Lets onStop call stop() only once a prepare has completed at least once.
     */
    private boolean havePrepare = false;
    private String path;
    private String SET_DELETE = "set_rm";

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * thingName becomes part of the cache file name, so it must be set before the view is created.
     */
    public void setAlarmVideoPlayData(String thingName) {
        this.thingName = thingName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the screen on during playback; onDestroyView clears the flag again.
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Unspecified orientation lets the sensor rotate the screen, which reaches
        // onConfigurationChanged.
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The cache path depends on thingName and the clip's alarm id, so setAlarmVideoPlayData and
        // setItemAlarmId must be called before the view is created. Each clip has its own file.
        PackagePath = SystemUtility.getExternalStoragePath()
                + "/selnevikOne/cloud/P70_" + thingName + "_" + itemAlarmId + ".mp4";
        view = inflater.inflate(R.layout.pt180_history_play,
                null);
        // Device id, sent as "id" by sendSetHistory.
        gid = mApp.getCache().getIP116DeviceId();
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        // initView must run before initPlay and onConfigurationChanged, because both touch the
        // views it binds.
        initView();
        initPlay();
        // Called by hand so the layout for the starting orientation is applied at once; the system
        // calls it only on later rotations.
        onConfigurationChanged(getResources().getConfiguration());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the portrait controls and the landscape ("_cross") copies to the same click and seek
     * listeners, so either set drives the one player.
     */
    private void initView() {
        above_v = view.findViewById(com.module.cloud.R.id.db20_history_play_above_v);
        below_v = view.findViewById(com.module.cloud.R.id.db20_history_play_below_v);
        shareanddel = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_shareanddel);
        share_ib = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_share_btn);
        del_ib = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_del_btn1);
        share_ib.setOnClickListener(this);
        del_ib.setOnClickListener(this);

        mSurfaceView = (SurfaceView) view
                .findViewById(com.module.cloud.R.id.db20_history_play_sv);
        mSurfaceView.setOnClickListener(this);
        play_rl = (RelativeLayout) view.findViewById(com.module.cloud.R.id.history_play_rl);
        pb = (ProgressBar) view.findViewById(com.module.cloud.R.id.db20_history_play_pb);
        seekBar = (SeekBar) view.findViewById(com.module.cloud.R.id.db20_seekbar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        play = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_video_start);
        current_time_tv = (TextView) view
                .findViewById(com.module.cloud.R.id.db20_video_txt_current_time);
        max_time_tv = (TextView) view
                .findViewById(com.module.cloud.R.id.db20_video_txt_max_time);
        play.setOnClickListener(this);

        bottom_rl = (RelativeLayout) view
                .findViewById(com.module.cloud.R.id.db20_video_relative_buttom);
        buffer_iv = (ImageView) view.findViewById(com.module.cloud.R.id.db20_his_play_buffer_iv);

        buffer_iv.setVisibility(View.GONE);

        bottom_rl_cross = (RelativeLayout) view
                .findViewById(com.module.cloud.R.id.db20_video_relative_buttom_cross);
        seekBar_cross = (SeekBar) view.findViewById(com.module.cloud.R.id.db20_seekbar_cross);
        play_cross = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_video_start_cross);
        current_time_tv_cross = (TextView) view
                .findViewById(com.module.cloud.R.id.db20_video_txt_current_time_cross);
        max_time_tv_cross = (TextView) view
                .findViewById(com.module.cloud.R.id.db20_video_txt_max_time_cross);
        play_cross.setOnClickListener(this);
        seekBar_cross.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Play and seek stay disabled until onPrepared, so neither can act on a player that has no
        // prepared source.
        seekBar.setEnabled(false);
        seekBar_cross.setEnabled(false);
        play.setEnabled(false);
        play_cross.setEnabled(false);
    }

    /**
     * Sizes the video area from the screen. In portrait the height is scaled to 720/1280 of the
     * width: for a 1080x1920 screen, 1080*720/1280 = 607, so the area is 1080x607. In landscape it
     * fills the whole screen.
     */
    private void initVideoWindowLayout() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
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
     * Resizes the play_rl container that holds the surface.
     */
    private void setAView(int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) play_rl
                .getLayoutParams();
        params.height = height;
        params.width = width;
        play_rl.setLayoutParams(params);
    }

    /**
     * Shows the clip title; the back arrow pops this fragment and locks the activity to portrait.
     */
    private void initActionTitle() {
        setActionTitle();
        ImageButton ib = ((ImageButton) getActivity().findViewById(
                R.id.ip116s_title_left_imgb));
        TextView title_tv = ((TextView) getActivity().findViewById(
                R.id.ip116s_title_center_tv));
        title_tv.setText(title);
        title_tv.setVisibility(View.VISIBLE);
        ib.setImageResource(R.drawable.pt180_ic_left_back);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ftm.popBackStack();
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * The player and its listeners are created before the cache check, because isCheckFileExists
     * already sets its data source. A usable cached file skips the network; otherwise the clip is
     * downloaded straight into PackagePath.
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
        boolean check = isCheckFileExists();
        if(check){
            return;
        }
        final AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(true);
        final File file = new File(PackagePath);
        // Creates the cloud cache directory when the file is not there yet.
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            parentFile.mkdir();
        }
        // With no url nothing is downloaded, onPrepared never runs, and the controls stay
        // disabled.
        if (url == null) {
            return;
        }
        client.get(url,
                new FileAsyncHttpResponseHandler(file) {
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, File file) {
                        try {
                            Log.e("tag", "success == file = " + file.getAbsolutePath());
                            // The player is null if onDestroy ran before the download finished;
                            // the file is then kept but not played.
                            if (player != null) {
                                filePath = file.getAbsolutePath();
                                player.setDataSource(filePath);
                                player.prepareAsync();
                                // A thumbnail that cannot be made means the file is not readable
                                // as video; the media-scanner broadcast is then skipped, but
                                // prepareAsync has already been called.
                                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(
                                        PackagePath, MediaStore.Images.Thumbnails.MINI_KIND);
                                if (thumbnail == null) {
                                    return;
                                }
                                Uri uri = Uri.fromFile(new File(PackagePath));
                                Intent scannerIntent = new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                scannerIntent.setData(uri);
                                // Asks the media scanner to index the clip so other apps can see
                                // it.
                                getActivity().sendBroadcast(scannerIntent);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int retCode, Header[] header, Throwable e, File file) {
                        if (pb != null) pb.setVisibility(View.GONE);
                        ToastUtil.showToast(R.string.db20_no_alarm_video);
                    }
                }
        );
    }

    /**
     * Returns true only when the cache file exists and yields a thumbnail, after starting an async
     * prepare on it. A file that yields no thumbnail is deleted and false is returned, so initPlay
     * downloads it again.
     */
    private boolean isCheckFileExists() {
        File file = new File(PackagePath);
        if(file.exists()){
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(
                    PackagePath, MediaStore.Images.Thumbnails.MINI_KIND);
            if(thumbnail == null){
                file.delete();
                return false;
            }
            try {
                player.setDataSource(PackagePath);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            filePath = PackagePath;
            player.prepareAsync();
            return true;
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is attached on create and change, so whichever comes first, prepare or
        // surface, the video ends up on the surface.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        player.setDisplay(mSurfaceView.getHolder());
        play.setImageResource(R.drawable.pt180_ic_24hour_stop);
        play_cross.setImageResource(R.drawable.pt180_ic_24hour_stop);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (isStop) {
            // Resumes at the position saved before the stop, or at 0 when play() reset it after
            // completion.
            player.seekTo(currentTime);
        }
        havePrepare = true;
        isStop = false;
        maxTime = player.getDuration();
        String max_time = time2String(maxTime);
        max_time_tv.setText(max_time);
        max_time_tv_cross.setText(max_time);
        seekBar.setMax(maxTime);
        seekBar_cross.setMax(maxTime);
        play.setImageResource(R.drawable.pt180_ic_24hour_stop);
        play_cross.setImageResource(R.drawable.pt180_ic_24hour_stop);
        pb.setVisibility(View.GONE);
        player.start();
        // Only the first prepare creates the timer; later re-prepares reuse it, and onDestroy
        // cancels it.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (isStop) {
                        return;
                    }
                    if (isSeeking) {
                        return;
                    }
                    // The label text goes through the handler, while the seek bars are set from
                    // here directly.
                    currentTime = player.getCurrentPosition();
                    if (player.isPlaying()) {
                        play_complete = false;
                    }
                    // After completion the timer stops updating, so the label keeps the full
                    // duration set by PLAY_END until playback runs again.
                    if (!play_complete) {
                        handler.sendEmptyMessage(UPDATE_TIME);
                        seekBar.setProgress(currentTime);
                        seekBar_cross.setProgress(currentTime);
                    }
                }
            };
            // Starts at once and repeats every 200 ms.
            mTimer.schedule(mTimerTask, 0, 200);
        }
        seekBar.setEnabled(true);
        seekBar_cross.setEnabled(true);
        play.setEnabled(true);
        play_cross.setEnabled(true);

    }

    /**
     * Formats ms as mm:ss. For 125000: minutes = 2, remainder 5000, seconds = 5, giving "02:05".
     * Minutes are not wrapped into hours.
     */
    private String time2String(int time) {
        int minutes = time / 1000 / 60;
        time = time - minutes * 60 * 1000;
        int seconds = time / 1000;
        return num2String(minutes) + ":" + num2String(seconds);
    }

    /**
     * Pads values below 10 with one zero: 7 gives "07"; 100 stays "100".
     */
    private String num2String(int minutes) {
        String s = minutes + "";
        if (minutes < 10) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Shared by the portrait and landscape seek bars.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;
            if (isStop) {
                try {
                    player.reset();
                    player.setDataSource(filePath);
                    currentTime = seekBar.getProgress();
                    player.prepareAsync();
                    play.setImageResource(R.drawable.pt180_ic_24hour_stop);
                    Log.e("cloud","currenttime ============== "+currentTime);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }
            if (player.isPlaying()) {
                player.seekTo(seekBar.getProgress());
            } else {
                player.start();
                player.seekTo(seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.module.cloud.R.id.db20_video_start:
            case com.module.cloud.R.id.db20_video_start_cross:
                if (player == null) {
                    return;
                }
                play();
                break;
            case com.module.cloud.R.id.db20_del_btn1:
                // Pauses playing video before the delete confirmation appears.
                if (player != null && player.isPlaying()) {
                    startStopPlay();
                }
                delVideo();
                break;
            case com.module.cloud.R.id.db20_share_btn:
                shareMultipleHistory();
                // Pauses playback after the share chooser has been started.
                if (player != null && player.isPlaying()) {
                    startStopPlay();
                }
                break;
            case com.module.cloud.R.id.db20_history_play_sv:
                int orientation = getActivity().getResources().getConfiguration().orientation;
                // Tapping the video toggles the landscape control bar only; in portrait the bar is
                // always shown.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (isCrossBottomVisible) {
                        bottom_rl_cross.setVisibility(View.GONE);
                    } else {
                        bottom_rl_cross.setVisibility(View.VISIBLE);
                    }
                    isCrossBottomVisible = !isCrossBottomVisible;
                }
                break;
        }
    }

    /**
     * After onStop only a reset and re-prepare can play again, and onPrepared then resumes at
     * currentTime, or at 0 once the clip had completed. Otherwise this toggles pause and play.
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
                Log.e("cloud","currenttime ============== "+currentTime);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            startStopPlay();
        }
    }

    /**
     * Toggles between pause and start and swaps both play icons; "_play" marks paused, "_stop"
     * marks playing.
     */
    private void startStopPlay() {
        if (player.isPlaying()) {
            player.pause();
            play.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
            play_cross.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
        } else {

            player.start();
            play.setImageResource(R.drawable.pt180_ic_24hour_stop);
            play_cross.setImageResource(R.drawable.pt180_ic_24hour_stop);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        play_complete = true;
        handler.sendEmptyMessageDelayed(PLAY_END, 300);
    }

    /**
     * Applies the UI changes posted by the timer, by completion, by orientation changes and by
     * onBack.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY_END:
                    play.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
                    play_cross.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
                    if (player == null) {
                        return;
                    }
                    // For a 125000 ms clip both current-time labels show "02:05", the same as the
                    // max label.
                    maxTime = player.getDuration();
                    String max_time = time2String(maxTime);
                    current_time_tv.setText(max_time);
                    current_time_tv_cross.setText(max_time);
                    break;
                case TIME_OUT:
                    break;
                case UPDATE_TIME:
                    String cur_time = time2String(currentTime);
                    current_time_tv.setText(cur_time);
                    current_time_tv_cross.setText(cur_time);
                    break;
                case HIDE_BOTTOM:
                    bottom_rl_cross.setVisibility(View.GONE);
                    isCrossBottomVisible = false;
                    break;
                case HIDE_IMAGE_BUFFER:
                    buffer_iv.setVisibility(View.GONE);
                    // falls through: also restores the free orientation
                case CHANGE_LAYOUT:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
            }
        }
    };

    @Override
    public boolean onBack() {
        if (getActivity() != null) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                handler.sendEmptyMessageDelayed(CHANGE_LAYOUT, 2500);
                return true;
            }
        }
        ftm.popBackStack();
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        handler.removeCallbacksAndMessages(null);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideActionTitle();
            WindowManager.LayoutParams p = getActivity().getWindow()
                    .getAttributes();
            p.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(p);
            getActivity()
                    .getWindow()
                    .addFlags(
                            android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            bottom_rl_cross.setVisibility(View.VISIBLE);
            isCrossBottomVisible = true;
            // Each switch to landscape posts a new hide; a tap on the video toggles the bar after
            // that.
            handler.sendEmptyMessageDelayed(HIDE_BOTTOM, 3000);

            shareanddel.setVisibility(View.GONE);
            bottom_rl.setVisibility(View.GONE);
            above_v.setVisibility(View.GONE);
            below_v.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showActionTitle();
            WindowManager.LayoutParams p = getActivity().getWindow()
                    .getAttributes();
            p.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(p);
            getActivity()
                    .getWindow()
                    .clearFlags(
                            android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            bottom_rl.setVisibility(View.VISIBLE);
            bottom_rl_cross.setVisibility(View.GONE);
            shareanddel.setVisibility(View.VISIBLE);
            above_v.setVisibility(View.VISIBLE);
            below_v.setVisibility(View.VISIBLE);
        }
        initVideoWindowLayout();
    }

    private Bitmap getViewFrame(MediaPlayer player, String path, long time) {
        if (player == null || !player.isPlaying()) {
            return null;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        Long.parseLong(mmr
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        Bitmap bitmap = null;
        if (time > 0) {
            bitmap = mmr.getFrameAtTime(time,
                    MediaMetadataRetriever.OPTION_CLOSEST);
        }
        return bitmap;

    }

    @Override
    public void onStop() {
        if (player != null && havePrepare) {
            player.stop();
            play.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
            play_cross.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
            isStop = true;
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroyView();
    }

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

    @SuppressLint("ResourceAsColor")
    private void delVideo() {
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                android.view.WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        Button button_cancle = (Button) build
                .findViewById(R.id.custom_dialog_cancel_1);
        Button button_ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView db20_title_tv = (TextView) build.findViewById(R.id.dialog_tv);
        db20_title_tv.setText(R.string.db20_delete_describe);
        prv_warning.setText(R.string.db20_history_delete_this);
        button_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                build.dismiss();
            }
        });
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                delSelnevikCloudAlarm();
                build.dismiss();
            }
        });
    }

    /**
     * Posts {"token": ..., "alarm_ids": [itemAlarmId]} as JSON. On status 200 it pops this
     * fragment and removes the entry from the caller's list.
     */
    private void delSelnevikCloudAlarm() {
        // The progress dialog closes when the request succeeds or fails.
        SelnevikDialog.showUploading.show(10000);
        String url = SystemUtility.delSelnevikCloudAlarmListURL();
        AsyncHttpClient client = new AsyncHttpClient();
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            json.put("token", mApp.getMemoryCache().get("Cloud_token"));
            array.put(itemAlarmId);
            json.put("alarm_ids", array);
            ByteArrayEntity entity = null;
            try {
                // Sent as UTF-8 bytes with a JSON content type.
                entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                        "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            client.setURLEncodingEnabled(true);
            client.post(MainApplication.mApp, url, entity,
                    "application/json", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int arg0, Header[] arg1,
                                              byte[] arg2) {
                            SelnevikDialog.showUploading.close();
                            String json = new String(arg2);
                            try {
                                JSONObject obj = new JSONObject(json);
                                // Any status other than 200 keeps this screen open and the entry
                                // in the shared list.
                                if (obj.getInt("status") == 200) {
                                    ftm.popBackStack();
                                    // Changes the list passed in through setHistoryData, so the
                                    // caller sees the entry gone.
                                    historyData.remove(mPos);
                                    ToastUtil
                                            .showToast(getString(R.string.cloud_delete_video_success));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int arg0, Header[] arg1,
                                              byte[] arg2, Throwable arg3) {
                            SelnevikDialog.showUploading.close();
                        }
                    });
        } catch (JSONException e1) {
            e1.printStackTrace();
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
     * Keeps the caller's list and this clip's index in it, for removal after a delete.
     */
    public void setHistoryData(List<DB20HistoryCloudInterfaceBean.RowsBean> history, int mPos) {
        this.historyData = history;
        this.mPos = mPos;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /***
     * 设置历史记录数据
     */
    private void sendSetHistory(String url, String post_data, String time) {
        String histroySetAlarmInfoUrl = SystemUtility.getHistroySetAlarmInfoUrl();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(true);
        JSONObject json = new JSONObject();
        StringEntity entity = null;
        try {
            json.put("amToken", SystemUtility.AMToken);
            json.put("cmd", url);
            json.put("id", gid);
            JSONArray array = new JSONArray();
            JSONObject jobj = new JSONObject();
            jobj.put("e", post_data);
            jobj.put("t", time);
            array.put(jobj);
            json.put("param", array);
            post_data = json.toString();
            entity = new StringEntity(post_data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("", "post_data = " + json.toString() + ",,url = " + histroySetAlarmInfoUrl);
        if (entity != null) {
            Log.e("", "entity = " + entity.toString());
            client.post(mContext, histroySetAlarmInfoUrl, entity,
                    "application/json", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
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

    public void shareMultipleHistory() {
        if (filePath == null) {
            return;
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getActivity(), "com.selnevik.w120plus.fileprovider", new File(PackagePath));
        } else {
            uri = Uri.fromFile(new File(PackagePath));
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("video/*");
        // The chooser opens only once the download has finished.
        startActivity(Intent.createChooser(shareIntent, ""));
        // Rescans the shared file so it shows up in the media library.
        Uri uriScanner = Uri.fromFile(new File(PackagePath));
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(uriScanner);
        getActivity().sendBroadcast(scannerIntent);
    }

    public void setOnHistoryDeleteListener(OnHistoryDeleteListener onHistoryDeleteListener) {
        this.onHistoryDeleteListener = onHistoryDeleteListener;
    }

}
