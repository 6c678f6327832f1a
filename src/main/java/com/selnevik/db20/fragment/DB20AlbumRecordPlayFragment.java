/*
 * Plays a list of recorded album clips one at a time in a FullVideoView, with a portrait control
 * bar and a landscape control bar that share one seek listener. The list and index come from the
 * constructor or from saved state. initView turns the current record's file path into an .mp4
 * path, and startVideo hands it to the view. onPrepared then picks seek-bar units from the
 * duration, starts playback and starts a polling runnable that mirrors the position onto both
 * bars. On completion, or when the runnable sees the end, playNext advances position once per
 * loaded clip. Rotation swaps the bars and resizes the video using the aspect ratio of a
 * thumbnail, and swipes on the video switch clips or change volume or brightness.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.fullvideoview.FullVideoView;
import com.selnevik.custom.fullvideoview.VideoListBean;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own touch, gesture and click listener. onTouch hands every event to the
 * GestureDetector, which calls back onDown and onScroll here.
 */
public class DB20AlbumRecordPlayFragment extends DB20BaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener, View.OnClickListener {

    private FragmentManager ftm;
    private View v;
    private static final Log LOG = Log.getLog();
    private DB20MainActivity main;
    private ImageButton img_start, img_start_play;
    private ImageView delBtn;
    private ImageView mVideoViewImage;
    private TextView txt_current_time, txt_max_time;
    private TextView txt_current_time_play, txt_max_time_play;
    private SeekBar mSeekBar, mSeekBar_play;
    private ImageView img_center_speed;
    private RelativeLayout video_relative_buttom, video_relative_play;
    private FullVideoView mFullVideoView;
    private RelativeLayout mWMvideoView;
    private LinearLayout linearLayoutCenterSeed;
    private TextView seekTime, stopTime;
    /**
     * Current position in milliseconds, refreshed by the runnable and clamped so it never passes
     * mVideo_total_length.
     */
    private long mVideo_current_length;
    /**
     * Clip duration in milliseconds, raised to at least 1000 once playback starts, so the end
     * labels that subtract 1000 never go negative.
     */
    private long mVideo_total_length;
    private WindowManager wm;
    /**
     * Display size, read once in initView. It scales scroll distances and marks the outer-fifth
     * zones used for volume and brightness.
     */
    private int width, height;
    private AudioManager mAudioManager;
    /**
     * mVolume is read again from AudioManager on each swipe step, so its -1 start value is never
     * used as a volume.
     */
    private int mMaxVolume, mVolume = -1;
    private float mBrightness = -1f;
    /**
     * The Old* values hold the last handled finger position. OldMoveX == 0 means no swipe has been
     * handled yet, and endGesture resets both to 0.
     */
    private float downX = 0;
    private float downY = 0;
    private float moveY = 0;
    private float moveX = 0;
    private float OldMoveX = 0;
    private float OldMoveY = 0;
    /**
     * Counts setVoiceNum calls so that only every second call changes the volume.
     */
    private int evens = 0;
    /**
     * Size of the current clip's thumbnail and its width/height ratio, which drive the video
     * view's size.
     */
    private int bHeight, bWidth;
    private float ratio;
    /**
     * Display size from the last changeLayout call, reused when a later clip is sized.
     */
    private int wmHeight, wmWidth;
    private int Height;
    private int mVideoViewWidth;
    private int mVideoViewHeight;
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean isVH = true;//true-landscape;false-portrait
    private boolean isVideo = false;//Mark whether the current touch is switching videos
    private boolean isVoice = false;//Mark whether the current touch is taking place to change volume
    private boolean isBright = false;//Mark whether the current touch is taking place to change brightness
    private boolean isStart = false;//Mark whether the video starts playing
    /**
     * Built with this fragment as the listener, so detected gestures arrive at onDown, onScroll
     * and the other callbacks below.
     */
    private GestureDetector detector = new GestureDetector(this);
    private String mUrl = "";//video file path
    /**
     * Seek-bar maximum in the units set by hour_precision. It stays 60 when the duration is under
     * one second.
     */
    private int length = 60;//default value
    /**
     * 864000 seconds, or ten days. Above this the bar counts hours, and above hour_length_max,
     * 86400 seconds or one day, it counts minutes.
     */
    private static int day_length_max = 24 * 60 * 60 * 10;
    private static int hour_length_max = 24 * 60 * 60;
    private int hour_precision = 0;//0-Step value of 1 second,1-60 seconds,2-60 minutes.
    /**
     * Current position converted into seek-bar units by the runnable.
     */
    private int progress_stride = 0;
    private long actionDown = 0;//Down The touch time of the event
    private long actionUp = 0;//Up Touch time of the event

    private static final int RESET_VALUE = 100;//message that allows switching videos again
    /**
     * When this message arrives, handleMessage reloads the current bean path into the video view.
     */
    private static final int handKey = 123;

    protected long mSeekLength = 0;//Target position of the seek, ms
    private boolean isStop = false;//Marks that the current video has been paused
    /**
     * Toggled on taps in landscape to show or hide the landscape control bar.
     */
    private boolean isCross_screen = true;
    /**
     * Shared by both seek bars. Dragging turns progress into a target time in milliseconds and
     * shows it in the centre overlay; releasing the bar seeks there.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Keeps the seek target within 0 and the duration. For example, a target of 70000 on a
            // 65000 ms clip seeks to 65000.
            if (mSeekLength >= mVideo_total_length) {
                mSeekLength = mVideo_total_length;
            } else if (mSeekLength <= 0) {
                mSeekLength = 0;
            }
            mSeekBar.setClickable(true);
            mSeekBar_play.setClickable(true);
            // The runnable is restarted at once so the labels and both bars resync to the new
            // position.
            mFullVideoView.seekTo((int) mSeekLength);
            handler.postDelayed(runnable, 0);
            linearLayoutCenterSeed.setVisibility(View.GONE);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Shows the overlay and stops the runnable so it cannot overwrite progress mid-drag.
            // Setting startProgress to 0 makes the first move count as forward.
            linearLayoutCenterSeed.setVisibility(View.VISIBLE);
            handler.removeCallbacks(runnable);
            startProgress = 0;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // The runnable's own setProgress calls also land here with fromUser false, so they
            // leave mSeekLength alone.
            if (fromUser) {
                LOG.i("progress=" + progress);
                // Scales bar units to milliseconds. For example, with hour_precision 1 a progress
                // of 5 gives 5 * 60000 = 300000 ms.
                if (hour_precision == 1) {
                    mSeekLength = progress * 1000 * 60;
                } else if (hour_precision == 2) {
                    mSeekLength = progress * 1000 * 60 * 60;
                } else if (hour_precision == 0) {
                    mSeekLength = progress * 1000;
                }
                // Compares with the previous drag value to choose the forward or back icon in the
                // overlay.
                if (progress - startProgress > 0) {
                    img_center_speed.setImageResource(R.drawable.pt180_ic_replay_speed);
                } else {
                    img_center_speed.setImageResource(R.drawable.pt180_ic_repaly_retreat);
                }
                seekTime.setText(length2Htime(mSeekLength));
                startProgress = progress;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case handKey:
                    setVideo();
                    break;
                case RESET_VALUE:
                    isChangeVideo = false;
                    break;
            }
        }
    };

    private Runnable runnable = new Runnable() {//Displays the current playback duration on the progress bar and duration

        @Override
        public void run() {
            // Reads the playing position and caps it at the duration, so the labels never show
            // more than the clip length.
            mVideo_current_length = mFullVideoView.getCurrentPosition();
            if (mVideo_current_length >= mVideo_total_length) {
                mVideo_current_length = mVideo_total_length;
            }
            txt_current_time.setText(length2time(mVideo_current_length));
            txt_current_time_play.setText(length2time(mVideo_current_length));
            // Converts milliseconds to bar units. For example, 125000 ms gives 125 at precision 0
            // and 2 at precision 1.
            if (hour_precision == 0) {
                progress_stride = (int) (mVideo_current_length / 1000);
            } else if (hour_precision == 1) {
                progress_stride = (int) (mVideo_current_length / 1000 / 60);
            } else if (hour_precision == 2) {
                progress_stride = (int) (mVideo_current_length / 1000 / 60 / 60);
            }
            mSeekBar.setProgress(progress_stride);
            mSeekBar_play.setProgress(progress_stride);
            seekTime.setText(length2Htime(mVideo_current_length));
            // Reschedules only while playing, so after a pause the runnable runs just once.
            // Removing it before posting keeps a single pending copy.
            if (isStart) {
                handler.removeCallbacks(runnable);
                // The end is reached only when the position equals the capped duration. playNext's
                // isAdvanced guard keeps this from clashing with the completion listener.
                if (mVideo_total_length - mVideo_current_length == 0) {
                    playNext();
                }
                handler.postDelayed(runnable, 1000);
                mSeekBar.setClickable(true);
                mSeekBar_play.setClickable(true);
            }
        }
    };

    /**
     * Progress value from the previous drag event, used to tell forward from back.
     */
    private int startProgress;
    /**
     * Closed by switchVideo and reopened by RESET_VALUE, which allows at most one clip switch per
     * 200 ms during a swipe.
     */
    private boolean isChangeVideo = false;
    private boolean isAdvanced = false;//Marks that position has already moved past the loaded clip

    /**
     * Index into listHash. playNext can raise it to listHash.size() after the last clip, so
     * readers clamp it with Math.min.
     */
    private int position;
    private ArrayList<AlbumRecord> listHash;
    private int listSize;
    private TextView actionTitle;

    /**
     * Keeps the caller's list reference. listSize is used only for the first title text.
     */
    public DB20AlbumRecordPlayFragment(ArrayList<AlbumRecord> listHash, int position, int listSize) {
        this.listHash = listHash;
        this.position = position;
        this.listSize = listSize;
    }

    /** The system recreates the page with this one; onCreate reads the list, index and size back. */
    public DB20AlbumRecordPlayFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only on recreation. A fresh instance keeps the constructor's values.
        if (savedInstanceState != null) {
            listHash = (ArrayList<AlbumRecord>) savedInstanceState.getSerializable("listHash");
            position = savedInstanceState.getInt("position");
            listSize = savedInstanceState.getInt("listSize");
        }
    }

    /** After the last clip has played, position is past the list; the last clip, still loaded, is kept. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("listHash", listHash);
        // For example, with three records and position 3 after the last clip, index 2 is saved.
        outState.putInt("position", Math.min(position, listHash.size() - 1));
        outState.putInt("listSize", listSize);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Assumes the host activity is a DB20MainActivity.
        main = (DB20MainActivity) mContext;
        ftm = getActivity().getSupportFragmentManager();
        v = inflater.inflate(R.layout.db20_frag_albumrecordplay, null);
        wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Upper bound for the volume that setVoiceNum sets.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // Get the maximum value of the music stream volume
        // Runs before initView because changeLayout, called inside it, hides the title in
        // landscape. The reverse order would show the title again over the fullscreen video.
        initActionTitle();
        initView();
        hideMainBottom();
        return v;
    }

    /*load frag*/
    private void initView() {
        // Binds both control bars. The landscape bar starts hidden until changeLayout picks the
        // bar for the current orientation.
        img_start = (ImageButton) v.findViewById(R.id.db20_video_start);
        video_relative_play = (RelativeLayout) v.findViewById(R.id.db20_videorelativebuttom1);
        video_relative_play.setVisibility(View.GONE);
        img_start_play = (ImageButton) v.findViewById(R.id.db20_videostart1);
        img_start_play.setOnClickListener(this);
        txt_current_time_play = (TextView) v.findViewById(R.id.db20_videotxtcurrenttime1);
        txt_max_time_play = (TextView) v.findViewById(R.id.db20_videotxtmaxtime1);
        mSeekBar_play = (SeekBar) v.findViewById(R.id.db20_seekbar1);
        txt_current_time = (TextView) v.findViewById(R.id.db20_video_txt_current_time);
        txt_max_time = (TextView) v.findViewById(R.id.db20_video_txt_max_time);
        mSeekBar = (SeekBar) v.findViewById(R.id.db20_seekbar);
        img_center_speed = (ImageView) v.findViewById(R.id.db20_video_img_center_speed);
        video_relative_buttom = (RelativeLayout) v.findViewById(R.id.db20_video_relative_buttom);
        shareanddel = (RelativeLayout) v.findViewById(R.id.db20_shareanddel);
        mWMvideoView = (RelativeLayout) v.findViewById(R.id.db20_mWMvideoView);
        mWMvideoView.setOnClickListener(this);
        mFullVideoView = (FullVideoView) v.findViewById(R.id.db20_video_VideoView);
        mVideoViewImage = (ImageView) v.findViewById(R.id.db20_video_img);
        linearLayoutCenterSeed = (LinearLayout) v.findViewById(R.id.db20_linearLayout_center_speed);
        seekTime = (TextView) v.findViewById(R.id.db20_seekTime);
        stopTime = (TextView) v.findViewById(R.id.db20_stopTime);
        shareanddel.setVisibility(View.VISIBLE);
        mFullVideoView.setOnTouchListener(this);
        mFullVideoView.requestFocus();

        // Captured once; changeLayout reads the display size again separately after a rotation.
        width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        selnevikLogo = (RelativeLayout) v.findViewById(R.id.db20_selnevik_logo);
        selnevikLogo.setVisibility(View.GONE);
        delBtn = (ImageView) v.findViewById(R.id.db20_del_btn);
        delBtn.setOnClickListener(this);
        delBtn.setColorFilter(getResources().getColor(R.color.textcolot));
        // Replaces the last three characters of the record's path with "mp4", so "rec.xyz" becomes
        // "rec.mp4". This assumes the path has at least three characters.
        mUrl = listHash.get(position).getFilePath();
        mUrl = mUrl.subSequence(0, (mUrl.length() - 3)) + "mp4";
        // Must exist before startVideo, which writes the path into it.
        bean = new VideoListBean();
        ImageView mShareBtn = (ImageView) v.findViewById(R.id.db20_share_btn);
        mShareBtn.setOnClickListener(this);
        // Loads the clip only if a thumbnail could be made; otherwise nothing is loaded and ratio
        // stays 0.
        startVideo(mUrl);
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mSeekBar_play.setOnSeekBarChangeListener(onSeekBarChangeListener);
        img_start.setOnClickListener(this);

        // Applies the current orientation's layout, including the video size from the ratio that
        // startVideo set.
        changeLayout(this.getResources().getConfiguration());

        // Replaces the listener set on mWMvideoView earlier, so taps there only toggle the
        // landscape bar, and only when isVH is true.
        mWMvideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isVH) {
                    return;
                }
                isCross_screen = !isCross_screen;
                if (isCross_screen) {
                    video_relative_play.setVisibility(View.VISIBLE);
                } else {
                    video_relative_play.setVisibility(View.GONE);
                }
            }
        });

        // Runs each time a clip finishes loading. It reopens playNext, picks the bar units, starts
        // playback and starts the runnable after 500 ms.
        mFullVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isAdvanced = false;
                mVideo_total_length = mp.getDuration();
                isStart = true;
                img_start.setImageResource(R.drawable.pt180_ic_24hour_stop);
                img_start_play.setImageResource(R.drawable.pt180_ic_24hour_stop);
                mVideoViewImage.setVisibility(View.GONE);
                mSeekBar.setClickable(true);
                mSeekBar_play.setClickable(true);
                mVideo_total_length = mFullVideoView.getDuration();
                int lengthSeconds = (int) (mVideo_total_length / 1000);
                LOG.i("LiveVideo hour_lenth value = " + lengthSeconds);
                // For example, a two-hour clip is 7200 s, which gives precision 0 and max 7200. A
                // two-day clip is 172800 s, which gives precision 1 and max 2880.
                if (lengthSeconds > day_length_max) {
                    hour_precision = 2;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = lengthSeconds / 60 / 60;
                } else if (lengthSeconds > hour_length_max) {
                    hour_precision = 1;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = lengthSeconds / 60;
                } else {
                    hour_precision = 0;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = lengthSeconds;
                }
                // If the whole duration is under one second, lengthSeconds is 0 and the bar falls
                // back to a range of 60.
                if (lengthSeconds > 0) {
                    mSeekBar.setMax(length);
                    mSeekBar_play.setMax(length);
                } else {
                    mSeekBar.setMax(60);
                    mSeekBar_play.setMax(60);
                }
                if (mVideo_total_length < 1000) {
                    mVideo_total_length = 1000;
                }
                // Shows the duration less one second. For example, 45600 ms shows as 00:44.
                txt_max_time.setText(length2time(mVideo_total_length - 1000));
                txt_max_time_play.setText(length2time(mVideo_total_length - 1000));
                stopTime.setText(" / " + length2Htime(mVideo_total_length - 1000));
                mFullVideoView.start();
                handler.postDelayed(runnable, 500);
            }
        });
        // Stops polling and shows the end state. isStop is cleared so a later startPlay re-reads
        // the duration instead of simply resuming.
        mFullVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(runnable);
                mSeekBar.setClickable(false);
                mSeekBar_play.setClickable(false);
                isStop = false;
                isStart = false;
                txt_current_time.setText(length2time(mVideo_total_length - 1000));
                txt_current_time_play.setText(length2time(mVideo_total_length - 1000));
                seekTime.setText(length2Htime(mVideo_total_length - 1000));
                mSeekBar.setProgress(length);
                mSeekBar_play.setProgress(length);
                linearLayoutCenterSeed.setVisibility(View.GONE);
                img_start.setImageResource(R.drawable.pt180_ic_24hour_play);
                img_start_play.setImageResource(R.drawable.pt180_ic_24hour_play);
                // Advances through the list automatically. The runnable's end check can also
                // advance position, so whichever path comes first triggers the next clip.
                playNext();
            }
        });
    }

    /**
     * Moves on to the next record once per loaded clip, whichever of the runnable's end check and
     * the completion listener comes first.
     */
    private void playNext() {
        // Lets only the first of the runnable's end check and the completion listener advance.
        // onPrepared clears the flag for the next clip.
        if (isAdvanced) {
            return;
        }
        isAdvanced = true;
        // After the last record, position ends up equal to the list size and nothing new is
        // loaded.
        position++;
        if (position < listHash.size()) {
            mUrl = listHash.get(position).getFilePath();
            mUrl = mUrl.subSequence(0, (mUrl.length() - 3)) + "mp4";
            startNextVideo(mUrl);
            actionTitle.setText((position + 1) + "/" + listHash.size());
        }
    }

    /**
     * Works like startVideo but also re-sizes the view, because the next clip's ratio can differ.
     * It uses the display size saved by the last changeLayout.
     */
    private void startNextVideo(String path) {
        Bitmap bit = null;
        bean.setVideo_name("1.mp4");
        bean.setVideo_path(path);
        // The thumbnail is only used for its width and height, to get the aspect ratio.
        bit = android.media.ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        // If no thumbnail can be made, bean already holds the new path, but the view keeps playing
        // the previous clip.
        if (bit == null) {
            return;
        }
        bWidth = bit.getWidth();
        bHeight = bit.getHeight();
        ratio = ((float) bWidth) / ((float) bHeight);
        setVideo();
        initVideoWindowLayout(wmHeight, wmWidth);
    }

    /**
     * Stores the path in bean, takes the aspect ratio from a thumbnail and loads the clip. Sizing
     * is left to the changeLayout call that follows in initView.
     */
    private void startVideo(String path) {
        Bitmap bit = null;
        bean.setVideo_name("1.mp4");
        bean.setVideo_path(path);
        bit = android.media.ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bit == null) {
            return;
        }
        bWidth = bit.getWidth();
        bHeight = bit.getHeight();
        ratio = ((float) bWidth) / ((float) bHeight);
        setVideo();
    }


    private RelativeLayout shareanddel;

    /**
     * Turns the activity's shared menu button into a back arrow handled by this fragment. The
     * title reads index/listSize, so position 0 of 5 shows "1/5"; later updates use
     * listHash.size().
     */
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout actionTitleBackground = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        ImageButton meanIb = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        meanIb.setImageResource(R.drawable.pt180_ic_left_back);
        actionTitle = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
        actionTitle.setText((position + 1) + "/" + listSize);
        actionTitle.setVisibility(View.VISIBLE);
        meanIb.setOnClickListener(this);
    }

    @Override
    public boolean onBack() {
        // Pops this fragment and then asks the activity to open the album on its video page.
        ftm.popBackStack();
        ((DB20MainActivity) mContext).startFragment(DB20MainActivity.ID_DB20_ALBUM, DB20AlbumFragment.DB20ALBUM_ID_VIDEO_PAGE);
        return true;
    }

    private VideoListBean bean;

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the back button, both play buttons, delete and share.
        switch (v.getId()) {
            case R.id.db20_action_menuAndback:
                onBack();
                break;
            case R.id.db20_videostart1:
            case R.id.db20_video_start:
                startPlay();
                break;
            case R.id.db20_del_btn:
                delVideo();
                break;
            case R.id.videostart1:
                startPlay();
                break;
            // Pauses with the same steps as startPlay's pause branch before sharing the current
            // .mp4 path.
            case R.id.db20_share_btn:
                if (mUrl == null || mUrl.length() == 0) {
                    return;
                }
                if (isStart) {
                    isStart = false;
                    isStop = true;//重置播放状态
                    mFullVideoView.pause();
                    handler.removeCallbacks(runnable);
                    img_start.setImageResource(R.drawable.pt180_ic_24hour_play);
                    img_start_play.setImageResource(R.drawable.pt180_ic_24hour_play);
                }
                shareSingleImage(mUrl, DB20BaseFragment.SHARE_TYPE_VODE);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles playback. A resume after a pause only restarts the view and the runnable. Any other
     * start re-reads the duration and rebuilds the bar scale, as onPrepared does.
     */
    private void startPlay() {
        if (isStart) {
            isStart = false;
            isStop = true;//重置播放状态
            mFullVideoView.pause();
            handler.removeCallbacks(runnable);
            img_start.setImageResource(R.drawable.pt180_ic_24hour_play);
            img_start_play.setImageResource(R.drawable.pt180_ic_24hour_play);
        } else {
            isStart = true;
            img_start.setImageResource(R.drawable.pt180_ic_24hour_stop);
            img_start_play.setImageResource(R.drawable.pt180_ic_24hour_stop);
            // isStop is false before the first start and after completion, so both cases rebuild
            // the scale and labels.
            if (!isStop) {
                mVideoViewImage.setVisibility(View.GONE);
                mSeekBar.setClickable(true);
                mSeekBar_play.setClickable(true);
                mVideo_total_length = mFullVideoView.getDuration();
                int lengthSeconds = (int) (mVideo_total_length / 1000);
                LOG.i("LiveVideo hour_lenth value = " + lengthSeconds);
                if (lengthSeconds > day_length_max) {
                    hour_precision = 2;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = lengthSeconds / 60 / 60;
                } else if (lengthSeconds > hour_length_max) {
                    hour_precision = 1;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = lengthSeconds / 60;
                } else {
                    hour_precision = 0;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = lengthSeconds;
                }
                if (lengthSeconds > 0) {
                    mSeekBar.setMax(length);
                    mSeekBar_play.setMax(length);
                } else {
                    mSeekBar.setMax(60);
                    mSeekBar_play.setMax(60);
                }
                if (mVideo_total_length < 1000) {
                    mVideo_total_length = 1000;
                }
                txt_max_time.setText(length2time(mVideo_total_length - 1000));
                txt_max_time_play.setText(length2time(mVideo_total_length - 1000));
                stopTime.setText(" / " + length2Htime(mVideo_total_length - 1000));
                mFullVideoView.start();
                handler.postDelayed(runnable, 300);

            } else {
                // Resume path: the runnable posts immediately so the labels catch up.
                handler.postDelayed(runnable, 0);
                mFullVideoView.start();
            }
        }
    }

    /**
     * Pauses playback through startPlay, then shows a full-screen confirm dialog. Cancel or back
     * resumes playback; OK deletes the clip and its .png file and leaves the page.
     */
    private void delVideo() {
        if (mFullVideoView != null && isStart) {
            startPlay();
        }
        final Dialog dialog = new Dialog(getActivity(),
                R.style.dialog);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setContentView(R.layout.db20_dialog_custom);
        RelativeLayout dialog_background = (RelativeLayout) dialog
                .findViewById(R.id.dialog_background);
        TextView remindText = (TextView) dialog
                .findViewById(R.id.remind_text);
        TextView contentText = (TextView) dialog
                .findViewById(R.id.content_text);
        contentText.setText(R.string.db20_delete_describe);
        remindText.setText(R.string.db20_video_delete_this);
        Button cancelBtn = (Button) dialog
                .findViewById(R.id.custom_dialog_cancel);
        Button okBtn = (Button) dialog
                .findViewById(R.id.custom_dialog_ok);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mFullVideoView != null) {
                    if (!isStart) {
                        startPlay();
                    }
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Derives the companion image path from the .mp4 path, so "rec.mp4" becomes
                // "rec.png".
                if (mUrl != null && mUrl.length() > 3) {
                    File mFile = new File(mUrl);
                    deleteFile(mFile);
                    String pngPath = mUrl.subSequence(0, (mUrl.length() - 3)) + "png";
                    File pngFile = new File(pngPath);
                    deleteFile(pngFile);
                }
                onBack();
                dialog.dismiss();
            }
        });
        // Runs on back or an outside touch, not on the dismiss() calls above. The !isStart check
        // means playback is started only if it is stopped.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (mFullVideoView != null) {
                    if (!isStart) {
                        startPlay();
                    }
                }
            }
        });

    }

    /**
     * Deletes the path only if it exists. File.delete also removes an empty directory, and for a
     * plain file the second call returns false because the file is already gone.
     */
    public void deleteFile(File file) {
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            }
            file.delete();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Frees rotation while the page is visible, so turning the device reaches
        // onConfigurationChanged. onStop locks portrait again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    @SuppressLint("InlinedApi")
    private void changeLayout(Configuration newConfig) {
        // Re-reads the display size after the rotation and stores it for sizing later clips.
        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();
        // Landscape hides the title and the share/delete row, shows the landscape bar and goes
        // fullscreen. Setting isVH lets taps toggle that bar.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            selnevikLogo.setPadding(0, 0, 0, 0);
            hideActionTitle();
            isVH = true;
            video_relative_buttom.setVisibility(View.GONE);
            video_relative_play.setVisibility(View.VISIBLE);
            shareanddel.setVisibility(View.GONE);

            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(params);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            selnevikLogo.setPadding(0, dip2px(mContext, 70), 0, 0);
            showActionTitle();
            isVH = false;
            video_relative_buttom.setVisibility(View.VISIBLE);
            video_relative_play.setVisibility(View.GONE);
            shareanddel.setVisibility(View.VISIBLE);

            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(params);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (mFullVideoView != null) {
            initVideoWindowLayout(wmHeight, wmWidth);
        }
    }

    /**
     * In portrait the container is a square of the screen width. For example, width 1080 with
     * ratio 1.78 gives a video height of 607. In landscape the video fills the height, so 1080 ×
     * 1.78 gives a width of 1920.
     */
    private void initVideoWindowLayout(int wmH, int wmW) {
        if (wmH > wmW) {
            mVideoViewWidth = wmW;
            mVideoViewHeight = wmW;
            mVideoWidth = wmW;
            mVideoHeight = (int) (wmW / ratio);
        } else {
            mVideoViewHeight = wmH;
            mVideoViewWidth = wmW;
            mVideoWidth = (int) (wmH * ratio);
            mVideoHeight = wmH;
        }
        setAView(mVideoViewWidth, mVideoViewHeight, mVideoWidth, mVideoHeight);
    }

    /**
     * Splits the spare height vh so the container shrinks by three quarters of it and the video
     * sits vh/4 from the top, centred horizontally. For example, 1080 and 607 give vh 473, height
     * 726 and top margin 118.
     */
    private void setAView(int wmWidth, int wmHeight, int VideoWidth, int VideoHeight) {
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) mWMvideoView.getLayoutParams();
        int vh = (wmHeight - VideoHeight);
        int margin = vh * 3 / 4;
        para.height = (wmHeight - margin);
        para.width = wmWidth;
        mWMvideoView.setLayoutParams(para);
        RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) mFullVideoView.getLayoutParams();
        para1.height = VideoHeight;
        para1.width = VideoWidth;
        para1.leftMargin = (wmWidth - VideoWidth) / 2;
        para1.topMargin = vh / 4;
        mFullVideoView.setLayoutParams(para1);
    }

    //根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds to the nearest pixel. For example, 70 dp at density 3.0 gives 210.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private RelativeLayout selnevikLogo;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Records down and up times. On release it hides the overlay and resets the swipe mode,
        // then passes every event on to the detector.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://touch the screen
                actionDown = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                actionUp = System.currentTimeMillis();
                linearLayoutCenterSeed.setVisibility(View.GONE);
                endGesture();
                break;
        }
        return detector.onTouchEvent(event);
    }

    /**
     * Fires on every touch down. In landscape it toggles the bottom bar, and returning true keeps
     * the rest of the gesture coming.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        if (isVH) {
            isCross_screen = !isCross_screen;
            if (isCross_screen) {
                video_relative_play.setVisibility(View.VISIBLE);
            } else {
                video_relative_play.setVisibility(View.GONE);
            }
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                           float arg3) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    /**
     * arg0 is the down event and arg1 the latest one. A mostly horizontal swipe while playing
     * switches clips, a swipe in the right fifth sets volume, and one in the left fifth sets
     * brightness. The flag each branch sets keeps that mode until endGesture.
     */
    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        downX = arg0.getX();
        downY = arg0.getY();
        moveX = arg1.getX();
        moveY = arg1.getY();
        // The first scroll event seeds the previous point with the down point.
        if (OldMoveX == 0) {
            OldMoveX = downX;
            OldMoveY = downY;
        }

        if ((Math.abs(moveY - downY) < Math.abs(moveX - downX))
                && isVoice == false && isBright == false && isStart) {
            handler.removeCallbacks(runnable);
            // A leftward move gives a positive value and goes to the previous clip. Repeated
            // events here are throttled by switchVideo's 200 ms gate.
            switchVideo((OldMoveX - moveX) / width);
            OldMoveX = moveX;
            isVideo = true;
        } else if (downX > width * 4 / 5 && isVideo == false
                && isBright == false) {
            setVoiceNum((OldMoveY - moveY) / height);
            OldMoveY = moveY;
            isVoice = true;
        } else if (downX < width / 5 && isVideo == false && isVoice == false) {
            onBrightnessSlide((OldMoveY - moveY) / height);
            OldMoveY = moveY;
            isBright = true;
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return true;
    }

    /**
     * Clears the swipe mode and the previous point so the next gesture is classified fresh. The
     * runnable sets the bars clickable again on its next tick while playing.
     */
    private void endGesture() {
        isVideo = false;
        isVoice = false;
        isBright = false;

        OldMoveX = 0;
        OldMoveY = 0;
        mSeekBar.setClickable(false);
        mSeekBar_play.setClickable(false);
        linearLayoutCenterSeed.setVisibility(View.GONE);
    }

    /**
     * Loads bean's path into the view. onPrepared then starts playback.
     */
    private void setVideo() {

        mFullVideoView.setVideoPath(bean.getVideo_path());
        mFullVideoView.requestFocus();
    }

    /**
     * Call volume adjustment function
     *
     * @param f vertical swipe distance relative to the screen height
     */
    private void setVoiceNum(float f) {
        // Only every second call moves the volume, by one step, in the direction of the swipe.
        evens++;
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mVolume < 0) mVolume = 0;
        if (f < 0 && evens % 2 == 0) {
            mVolume--;
        } else if (f > 0 && evens % 2 == 0) {
            mVolume++;
        }
        // Keeps the volume between 0 and the stream maximum. The flags value 0 sets it without
        // showing system UI.
        if (mVolume > mMaxVolume) {
            mVolume = mMaxVolume;
        } else if (mVolume < 0) {
            mVolume = 0;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
    }

    /**
     * Switch to the previous or next recording
     *
     * @param f horizontal swipe distance relative to the screen width
     */

    private void switchVideo(float f) {
        // Stops polling and lets only one switch through per 200 ms window. The next clip's
        // onPrepared restarts the runnable.
        handler.removeCallbacks(runnable);
        if (isChangeVideo) {
            return;
        }
        isChangeVideo = true;
        handler.sendEmptyMessageDelayed(RESET_VALUE, 200);
        if (f > 0) {
            // Math.min handles position being the list size after the last clip. For example, a
            // size of 4 and position 4 step back to index 3.
            position = Math.min(position, listHash.size()) - 1;
            if (position < 0) {
                position = 0;
            }
            if (position >= 0) {
                mUrl = listHash.get(position).getFilePath();
                mUrl = mUrl.subSequence(0, (mUrl.length() - 3)) + "mp4";
                startNextVideo(mUrl);
                actionTitle.setText((position + 1) + "/" + listHash.size());
            }

        } else if (f < 0) {
            // At the last index position stays put and the same clip is loaded again.
            position++;
            if (position >= listHash.size()) {
                position = listHash.size() - 1;
            }
            if (position < listHash.size()) {
                mUrl = listHash.get(position).getFilePath();
                mUrl = mUrl.subSequence(0, (mUrl.length() - 3)) + "mp4";
                startNextVideo(mUrl);
                actionTitle.setText((position + 1) + "/" + listHash.size());
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private String length2time(long length) {
        StringBuilder b = new StringBuilder();
        long second = length / 1000;
        long minute = second / 60;
        long hour = minute / 60;
        second = second % 60;
        minute = minute % 60;
        if (hour <= 0) {
            b.append(String.format("%02d:%02d", minute, second));
        } else {
            b.append(String.format("%02d:%02d:%02d", hour, minute, second));
        }
        return b.toString();
    }

    /**
     * Always uses hh:mm:ss, so 59000 becomes "00:00:59".
     */
    private String length2Htime(long length) {
        StringBuilder b = new StringBuilder();
        long second = length / 1000;
        long minute = second / 60;
        long hour = minute / 60;
        second = second % 60;
        minute = minute % 60;
        b.append(String.format("%02d:%02d:%02d", hour, minute, second));
        return b.toString();
    }

    /**
     * Update display brightness
     *
     * @param f vertical swipe distance relative to the screen height
     */
    private void onBrightnessSlide(float f) {
        // Adds the swipe fraction to the window's brightness and keeps the result between 0.01 and
        // 1. Starting from the window's default of -1, a small swipe lands on 0.01.
        WindowManager.LayoutParams lpa = getActivity().getWindow().getAttributes();
        mBrightness = lpa.screenBrightness;
        lpa.screenBrightness = mBrightness + f;

        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getActivity().getWindow().setAttributes(lpa);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending runnable and all queued messages before locking portrait.
        handler.removeCallbacksAndMessages(null);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        // Hides the activity's shared title that initActionTitle made visible.
        actionTitle.setVisibility(View.GONE);
        super.onDestroy();
    }
}
