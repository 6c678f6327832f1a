/*
 * Plays an album's video clips one after another, with play/pause, seeking, swipe-to-switch, share
 * and delete. Each clip's path is its record's file path with the last three characters replaced
 * by "mp4". startVideo or startNextVideo passes that path to the FullVideoView, and onPrepared
 * scales both seek bars to the clip length and starts playback. A one-second runnable on the
 * shared handler copies the play position into the labels and seek bars, and when less than a
 * second remains it moves position to the next record and loads it. Rotation switches between a
 * portrait bar with share/delete buttons and a full-screen landscape overlay bar, and resizes the
 * video.
 */
package com.selnevik.p70.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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

import com.selnevik.custom.fullvideoview.FullVideoView;
import com.selnevik.custom.fullvideoview.VideoListBean;
import com.selnevik.p70.IP116sMainActivity;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as its own touch, gesture and click listener. The fields below are shared by the view
 * callbacks, the progress runnable and the handler.
 */
@SuppressLint("ClickableViewAccessibility")
public class IP116sAlbumVideoPlayFragment extends IP116sBaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener, View.OnClickListener {
    private final static Log LOG = Log.getLog();
    /**
     * Message code that clears isChangeVideo. switchVideo sends it 200 ms after each switch, so
     * swipes in between are ignored.
     */
    private final static int RESET_VALUE = 100;
    private final static int handKey = 123;
    /**
     * Thresholds in seconds that pick the seek bar unit. Clips longer than hour_length_max (86,400
     * s) step by minutes, clips longer than day_length_max (864,000 s) step by hours, and all
     * others step by seconds.
     */
    private static int hour_length_max = 24 * 60 * 60;
    private static int day_length_max = 10 * hour_length_max;
    private ImageView delBtn;
    private ImageButton img_start;
    private TextView txt_max_time;
    private TextView txt_current_time;
    private SeekBar mSeekBar;
    private ImageView img_center_speed;
    private RelativeLayout video_relative_buttom;
    private LinearLayout linearLayoutCenterSeed;//拖动时可见
    private TextView seekTime;//拖动进度时间
    private TextView stopTime;//停止时间
    private RelativeLayout mWMvideoView;
    private FullVideoView mFullVideoView;//视频播放控件
    private ImageView mVideoViewImage;
    /**
     * Size given to the FullVideoView itself, set in initVideoWindowLayout; mVideoViewWidth and
     * mVideoViewHeight below size its container.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private AudioManager mAudioManager;
    /**
     * Upper bound for the music stream volume, read once in onCreateView.
     */
    private int mMaxVolume;
    private int mVolume = -1;
    private float mBrightness = -1f;
    private FragmentManager ftm;
    /**
     * Thumbnail width divided by height. It stays 0 until a thumbnail is read, and it keeps the
     * previous clip's value when no thumbnail can be made.
     */
    private float ratio;

    private float downX = 0, downY = 0, moveY = 0, moveX = 0;
    private float OldMoveX = 0, OldMoveY = 0;
    private int evens = 0;
    /**
     * True in landscape. onDown and the container click toggle the overlay bar only while this is
     * set.
     */
    private boolean isVH = true;
    private boolean isVideo = false;
    private boolean isVoice = false;
    private boolean isBright = false;
    /**
     * True while playing. The runnable reschedules itself only while this is set, so pausing also
     * stops the one-second updates.
     */
    private boolean isStart = false;
    /**
     * Turns the touch events that onTouch forwards into the onDown and onScroll callbacks below.
     */
    private GestureDetector detector = new GestureDetector(this);

    private VideoListBean bean;
    private String mUrl = "";
    /**
     * Seek bar maximum in the unit chosen by hour_precision. It is 60 until a clip is prepared.
     */
    private int length = 60;
    /**
     * Seek bar unit: 0 means one step per second, 1 per minute, 2 per hour.
     */
    private int hour_precision = 0;
    /**
     * Current play position expressed in seek bar steps.
     */
    private int progress_stride = 0;
    /**
     * Landscape overlay counterparts of the portrait bar widgets. Every update writes to both
     * sets.
     */
    private SeekBar mSeekBar_play;
    private ImageButton img_start_play;
    private RelativeLayout video_relative_play;
    private TextView txt_max_time_play;
    private TextView txt_current_time_play;
    private RelativeLayout shareanddel;
    private View v;
    private WindowManager wm;
    private int wmHeight;
    private int wmWidth;

    private int bWidth, bHeight;
    /**
     * Screen size read once in initView. width divides the swipe distance in onScroll and is not
     * refreshed on rotation.
     */
    private int width, height;
    private long actionDown = 0;
    private long actionUp = 0;
    private int mVideoViewWidth;
    private int mVideoViewHeight;
    /**
     * Current play position and clip duration, both in milliseconds.
     */
    private long mVideo_current_length;
    private long mVideo_total_length;
    /**
     * Seek target in milliseconds, computed while a seek bar is dragged and applied on release.
     */
    protected long mSeekLength = 0;
    /**
     * Set when the user pauses, so startPlay resumes instead of redoing the seek bar setup. It is
     * cleared when a clip reaches its end.
     */
    private boolean isStop = false;
    /**
     * Whether the landscape overlay bar is shown; each tap in landscape flips it.
     */
    private boolean isCross_screen = true;

    private TextView actionTitle;
    private ImageButton actionBack;
    private RelativeLayout selnevikLogo;

    /**
     * Records to page through, the index of the clip on screen, and the count shown in the first
     * title. Swipes and auto-advance show listHash.size() instead.
     */
    private ArrayList<AlbumRecord> listHash;
    private int position;
    private int listSize;
    /**
     * position must be a valid index into list, because initView reads that record right away.
     */
    public IP116sAlbumVideoPlayFragment(ArrayList<AlbumRecord> list ,int position ,int listSize) {
        listHash = list;
        this.position = position;
        this.listSize = listSize;
    }

    /** The system recreates the page with this one; onCreate reads the list, index and size back. */
    public IP116sAlbumVideoPlayFragment() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the list and index that onSaveInstanceState stored, so initView can load the
        // same clip after recreation.
        if (savedInstanceState != null) {
            listHash = (ArrayList<AlbumRecord>) savedInstanceState.getSerializable("listHash");
            position = savedInstanceState.getInt("position");
            listSize = savedInstanceState.getInt("listSize");
        }
    }

    /** After the last clip has played, position is one past the list; the last clip, still loaded, is kept. */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("listHash", listHash);
        outState.putInt("position", Math.min(position, listHash.size() - 1));
        outState.putInt("listSize", listSize);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ftm = getActivity().getSupportFragmentManager();
        // The layout is inflated without a parent and returned as this fragment's view.
        v = inflater.inflate(R.layout.ip116s_frag_videoplay, null);
        wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Cached here as the upper bound for the music stream volume.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        initActionTitle();
        // initView loads the first clip and then calls changeLayout, which shows or hides the
        // title bar for the current orientation.
        initView();

        return v;
    }

    /**
     * Binds both control bars, loads the clip at position, and installs the seek, click and
     * prepare listeners.
     */
    private void initView() {
        ((ImageView) v.findViewById(R.id.playshare_btn)).setOnClickListener(this);
        img_start = (ImageButton) v.findViewById(R.id.video_start);

        video_relative_play = (RelativeLayout) v.findViewById(R.id.videorelativebuttom1);
        // The overlay bar starts hidden; changeLayout below shows it in landscape.
        video_relative_play.setVisibility(View.GONE);
        img_start_play = (ImageButton) v.findViewById(R.id.videostart1);
        img_start_play.setOnClickListener(this);
        txt_current_time_play = (TextView) v.findViewById(R.id.videotxtcurrenttime1);
        txt_max_time_play = (TextView) v.findViewById(R.id.videotxtmaxtime1);
        mSeekBar_play = (SeekBar) v.findViewById(R.id.seekbar1);

        txt_current_time = (TextView) v.findViewById(R.id.video_txt_current_time);
        txt_max_time = (TextView) v.findViewById(R.id.video_txt_max_time);
        mSeekBar = (SeekBar) v.findViewById(R.id.seekbar);
        img_center_speed = (ImageView) v.findViewById(R.id.video_img_center_speed);

        video_relative_buttom = (RelativeLayout) v.findViewById(R.id.video_relative_buttom);
        shareanddel = (RelativeLayout) v.findViewById(R.id.shareanddel);
        mWMvideoView = (RelativeLayout) v.findViewById(R.id.mWMvideoView);
        mWMvideoView.setOnClickListener(this);
        mFullVideoView = (FullVideoView) v.findViewById(R.id.video_VideoView);
        mVideoViewImage = (ImageView) v.findViewById(R.id.video_img);
        linearLayoutCenterSeed = (LinearLayout) v.findViewById(R.id.linearLayout_center_speed);
        seekTime = (TextView) v.findViewById(R.id.seekTime);
        stopTime = (TextView) v.findViewById(R.id.stopTime);
        shareanddel.setVisibility(View.VISIBLE);

        // Touches on the video go to onTouch, which feeds the gesture detector.
        mFullVideoView.setOnTouchListener(this);//重写手势
        mFullVideoView.requestFocus();

        width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        selnevikLogo = (RelativeLayout) v.findViewById(R.id.selnevik_logo);
        delBtn = (ImageView) v.findViewById(R.id.del_btn);
        delBtn.setOnClickListener(this);
        delBtn.setColorFilter(getResources().getColor(R.color.textcolot));

        // Builds the video path by swapping the last three characters for "mp4", for example
        // ".../a.jpg" becomes ".../a.mp4". The path needs at least three characters, or
        // subSequence throws.
        mUrl = listHash.get(position).getFilePath();
        //换成视频文件后缀
        mUrl = mUrl.subSequence(0  , mUrl.length() - 3) + "mp4";

        // The bean must exist before startVideo, which writes the name and path into it.
        bean = new VideoListBean();
        startVideo(mUrl);

        // Both bars share one listener, so dragging either one drives the same seek and hint.
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mSeekBar_play.setOnSeekBarChangeListener(onSeekBarChangeListener);
        img_start.setOnClickListener(this);
        // Runs after startVideo so the thumbnail ratio is already known when the video is sized.
        changeLayout(getResources().getConfiguration());

        // Replaces the fragment listener set on this container earlier. It only flips the overlay
        // bar, and only in landscape.
        mWMvideoView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (isVH == false) {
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

        // Runs once the clip is loaded. It scales the seek bars to the clip length, fills the
        // duration labels and starts playback.
        mFullVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mp) {

                mVideo_total_length = mp.getDuration();
                isStart = true;
                img_start.setImageResource(R.drawable.ip116s_ic_24hour_stop);
                img_start_play.setImageResource(R.drawable.ip116s_ic_24hour_stop);
                mVideoViewImage.setVisibility(View.GONE);
                mSeekBar.setClickable(true);
                mSeekBar_play.setClickable(true);
                mVideo_total_length = mFullVideoView.getDuration();
                // Duration in whole seconds picks the scale. A 90-minute clip (5,400 s) steps by
                // seconds with max 5,400. A 2-day clip (172,800 s) exceeds 86,400, so it steps by
                // minutes with max 2,880.
                int hour_lenth = (int) (mVideo_total_length / 1000);
                    LOG.i("LiveVideo hour_lenth value = " + hour_lenth);
                    if (hour_lenth > day_length_max) {
                        hour_precision = 2;
                        mSeekBar.setProgress(0);
                        mSeekBar_play.setProgress(0);
                        length = hour_lenth / 3600;

                    } else if (hour_lenth > hour_length_max) {
                        hour_precision = 1;
                        mSeekBar.setProgress(0);
                        mSeekBar_play.setProgress(0);
                        length = hour_lenth / 60;
                    } else {
                        hour_precision = 0;
                        mSeekBar.setProgress(0);
                        mSeekBar_play.setProgress(0);
                        length = hour_lenth;
                    }

                // A clip under one second gives hour_lenth 0, so the bars fall back to max 60
                // while length stays 0.
                if (hour_lenth > 0) {
                    mSeekBar.setMax(length);//设置进度条的最大长度
                    mSeekBar_play.setMax(length);
                } else {
                    mSeekBar.setMax(60);//设置进度条的最大长度
                    mSeekBar_play.setMax(60);
                }
                // Duration is clamped to at least one second so the labels below never go
                // negative. The end time shown is one second short of the duration, for example
                // 10,500 ms shows "00:09".
                if (mVideo_total_length < 1*1000) {
                    mVideo_total_length = 1*1000;
                }
                txt_max_time.setText(length2time(mVideo_total_length - 1*1000));
                txt_max_time_play.setText(length2time(mVideo_total_length - 1*1000));
                stopTime.setText(" / " + length2Htime(mVideo_total_length - 1*1000));

                mFullVideoView.start();
                // An uptime of 0 is already past, so the first progress update runs as soon as the
                // main queue allows, then repeats every second.
                handler.postAtTime(runnable, 0);
            }

        });
    }

    /**
     * Loads a clip during swipes or auto-advance. It differs from startVideo by resizing the view
     * at once with the new clip's ratio.
     */
    private void startNextVideo(String url){
        bean.setVideo_name("1.mp4");
        bean.setVideo_path(url);
        // A MINI_KIND thumbnail is decoded only to learn the clip's aspect ratio.
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(bean.getVideo_path(), MediaStore.Video.Thumbnails.MINI_KIND);
        //拿到Bitmap宽高,确定视频的宽高比
        if (bmp == null) {//防止某些视频文件获取不到bitmap导致崩溃
            setVideo();
            return;
        }
        bWidth = bmp.getWidth();
        bHeight = bmp.getHeight();
        // For example a 1280x720 thumbnail gives a ratio of about 1.78.
        ratio = (float) bWidth / (float) bHeight;

        setVideo();
        // The first clip is sized by changeLayout in initView; later clips are resized here using
        // the last measured screen size.
        initVideoWindowLayout(wmHeight, wmWidth);
    }

    /**
     * Loads the first clip. Sizing is left to the changeLayout call that follows in initView.
     */
    private void startVideo(String url){
        bean.setVideo_name("1.mp4");
        bean.setVideo_path(url);
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(bean.getVideo_path(), MediaStore.Video.Thumbnails.MINI_KIND);
        //拿到Bitmap宽高,确定视频的宽高比
        if (bmp == null) {//防止某些视频文件获取不到bitmap导致崩溃
            setVideo();
            return;
        }
        bWidth = bmp.getWidth();
        bHeight = bmp.getHeight();
        ratio = (float) bWidth / (float) bHeight;

        setVideo();
    }

    private void initActionTitle() {
        setActionTitle();

        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionBack.setImageResource(R.drawable.w020_h_back);

        actionTitle = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        // Shows the one-based index over listSize, for example position 0 of 5 gives "1/5".
        actionTitle.setText((position + 1) + "/" + listSize);
        actionTitle.setVisibility(View.VISIBLE);

        actionBack.setOnClickListener(this);
    }

    /**
     * Dispatches the buttons of both bars, share, delete and the activity's back button.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videostart1:
                    startPlay();
                break;
            case R.id.playshare_btn:
                // Sharing first pauses a playing clip the same way startPlay does, so the
                // one-second updates stop while sharing.
                if(mUrl != null && mUrl.length() != 0){
                    if (isStart == true) {
                        isStart = false;
                        isStop = true;
                        mFullVideoView.pause();
                        handler.removeCallbacks(runnable);
                        img_start.setImageResource(R.drawable.ip116s_ic_24hour_play);
                        img_start_play.setImageResource(R.drawable.ip116s_ic_24hour_play);
                    }
                    shareSingleImage(mUrl,SHARE_TYPE_VODE);
                }

                break;
            case R.id.ip116s_title_left_imgb:
                    onBack();
                break;
            case R.id.video_start:
                    startPlay();
                break;
            case R.id.del_btn:
                    delVideo();
                break;
        }
    }

    /**
     * Toggles play and pause for both play buttons, keeping their icons in step.
     */
    private void startPlay(){
        if (isStart == true) {
            isStart = false;
            isStop = true;
            mFullVideoView.pause();
            handler.removeCallbacks(runnable);
            img_start.setImageResource(R.drawable.ip116s_ic_24hour_play);
            img_start_play.setImageResource(R.drawable.ip116s_ic_24hour_play);
        } else {
            isStart = true;
            img_start.setImageResource(R.drawable.ip116s_ic_24hour_stop);
            img_start_play.setImageResource(R.drawable.ip116s_ic_24hour_stop);
            // Paused by the user: resumes from the current spot and restarts the progress updates.
            if (isStop == true) {
                handler.postDelayed(runnable, 0);
                mFullVideoView.start();
            } else {
                // Not paused by the user, as in a replay after a clip ended. It repeats the
                // onPrepared setup and resets both bars to 0 before starting.
                mVideoViewImage.setVisibility(View.GONE);
                mSeekBar.setClickable(true);
                mSeekBar_play.setClickable(true);
                mVideo_total_length = mFullVideoView.getDuration();
                int hour_lenth = (int) (mVideo_total_length / 1000);
                    LOG.i("LiveVideo hour_lenth value = " + hour_lenth);
                    if (hour_lenth > day_length_max) {
                        hour_precision = 2;
                        mSeekBar.setProgress(0);
                        mSeekBar_play.setProgress(0);
                        length = hour_lenth / 3600;
                    } else if (hour_lenth > hour_length_max) {
                        hour_precision = 1;
                        mSeekBar.setProgress(0);
                        mSeekBar_play.setProgress(0);
                        length = hour_lenth / 60;
                    } else {
                        hour_precision = 0;
                        mSeekBar.setProgress(0);
                        mSeekBar_play.setProgress(0);
                        length = hour_lenth;
                    }

                if (hour_lenth > 0) {
                    mSeekBar.setMax(length);//设置进度条的最大长度
                    mSeekBar_play.setMax(length);
                } else {
                    mSeekBar.setMax(60);//设置进度条的最大长度
                    mSeekBar_play.setMax(60);
                }
                if (mVideo_total_length < 1*1000) {
                    mVideo_total_length = 1*1000;
                }
                txt_max_time.setText(length2time(mVideo_total_length - 1*1000));
                txt_max_time_play.setText(length2time(mVideo_total_length - 1*1000));
                stopTime.setText(" / " + length2Htime(mVideo_total_length - 1*1000));
                mFullVideoView.start();
                handler.postDelayed(runnable, 0);
            }
        }
    }

    /**
     * Asks for confirmation in a custom dialog, then deletes the clip and returns to the album
     * page.
     */
    private void delVideo(){
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116_dialog_custom);
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(com.module.view.R.id.dialog_background);
        TextView mTitle = (TextView) dialog.findViewById(R.id.remind_text);
        TextView mText = (TextView) dialog.findViewById(R.id.content_text);
        String content = getResources().getString(R.string.ip116s_archive_album_delete1);
        mText.setText(content);
        String title = getResources().getString(R.string.db20_video_delete_this);
        mTitle.setText(title);
        layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ip116_replay_dialog));
        Button custom_dialog_cancel = (Button) dialog.findViewById(R.id.custom_dialog_cancel);
        Button custom_dialog_ok = (Button) dialog.findViewById(R.id.custom_dialog_ok);
        custom_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        custom_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                // Removes the mp4 file and the same path ending in "png". The length check keeps
                // subSequence in range.
                if(mUrl != null && mUrl.length() > 3){
                    File jpgfile = new File(mUrl);
                    deleteFile(jpgfile);

                    String delString = mUrl.subSequence(0 , mUrl.length() - 3) + "png";
                    File file = new File(delString);
                    deleteFile(file);
                }
                // Leaves for the album page after deleting, since this screen's clip no longer
                // exists.
                onBack();
                dialog.dismiss();

            }
        });
    }

    /**
     * Deletes a file at the given path. A directory reaches only the second delete, which
     * File.delete completes only when the directory is empty.
     */
    public void deleteFile(File file) {
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            }
            file.delete();
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Lets the screen rotate freely while this page is visible; onStop locks portrait again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the bar layout and video size for the new orientation.
        changeLayout(newConfig);
    }

    /**
     * Switches between the portrait and landscape layouts and then resizes the video using the
     * current display size.
     */
    private void changeLayout(Configuration newConfig) {

        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();
        // Landscape hides the title and bottom bar, shows the overlay bar and goes full screen
        // over the status bar.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.hideActionTitle();
            isVH = true;
            video_relative_buttom.setVisibility(View.GONE);
            video_relative_play.setVisibility(View.VISIBLE);
            shareanddel.setVisibility(View.GONE);
            //横屏的时候把状态栏隐藏掉
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  //全屏的代码
            getActivity().getWindow().setAttributes(lp);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.showActionTitle();
            isVH = false;
            video_relative_buttom.setVisibility(View.VISIBLE);
            video_relative_play.setVisibility(View.GONE);
            shareanddel.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
            lp1.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);//非全屏代码
            getActivity().getWindow().setAttributes(lp1);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (mFullVideoView != null) {
            initVideoWindowLayout(wmHeight, wmWidth);
        }
    }

    /**
     * 重新定义播放器的宽高
     */
    private void initVideoWindowLayout(int wmHeight, int wmWidth) {
        // In portrait the container is a square as wide as the screen, and the video fills the
        // width with its height taken from ratio. For example, a width of 1080 and ratio 1.78 give
        // a video height of 607; with ratio 0 the video is square. In landscape both fill the
        // screen.
        if (wmHeight > wmWidth) {
            mVideoViewWidth = wmWidth;
            mVideoViewHeight = mVideoViewWidth;
            mVideoWidth = wmWidth;
            mVideoHeight = ratio > 0 ? (int) (mVideoWidth / ratio) : mVideoViewHeight;
        } else {
            mVideoViewHeight = wmHeight;
            mVideoViewWidth = wmWidth;
            mVideoWidth = wmWidth;
            mVideoHeight = mVideoViewHeight;
        }

        setAView(mVideoViewWidth, mVideoViewHeight, mVideoWidth, mVideoHeight);
    }

    /**
     * Sizes the container, the video and the logo. Both callers pass videoWidth equal to width, so
     * x is 0.
     */
    private void setAView(int width, int height, int videoWidth, int videoHight) {
        RelativeLayout.LayoutParams mWMVideoViewParam = (RelativeLayout.LayoutParams) mWMvideoView.getLayoutParams();
        // A quarter of the spare height becomes the video's top margin and is added to the
        // container. For example, height 1080 and video 607 give y = 118 and a container 725 tall.
        // In landscape y is 0.
        int y = (height - videoHight) / 4;
        mWMVideoViewParam.height = videoHight + y; //结果是 mVideoHeight + y
        mWMVideoViewParam.width = width;
        mWMvideoView.setLayoutParams(mWMVideoViewParam);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFullVideoView.getLayoutParams();
        lp.height = videoHight;
        lp.width = videoWidth;
        int x = (width - videoWidth) / 2;
        lp.leftMargin = x;
        lp.topMargin = y;
        mFullVideoView.setLayoutParams(lp);

        RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) selnevikLogo.getLayoutParams();
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The logo uses a fixed 700x300 pixel box, aligned to the video's top right corner.
        logoParams.height = 300;
        logoParams.width = 700;
        logoParams.topMargin = y;
        logoParams.rightMargin = x;
        selnevikLogo.setLayoutParams(logoParams);
        selnevikLogo.setVisibility(View.VISIBLE);

    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. For example, at density 1.5, 5 dp
     * gives 7.5 + 0.5 = 8.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Seek bar value at the previous drag step; onProgressChanged compares against it to choose
     * the forward or back icon.
     */
    private int startProgress;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {

        // Handles touches on the video view by timing press and release, then passes every event
        // to the gesture detector.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDown = System.currentTimeMillis();
                // Each new touch allows one more swipe switch in onScroll.
                isSwipeDone = false;
                break;
            case MotionEvent.ACTION_UP:
                actionUp = System.currentTimeMillis();
                // 手指离开屏幕时隐藏拖动提示
                linearLayoutCenterSeed.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // The detector returns onDown's true on press, so the view keeps receiving the rest of the
        // gesture.
        return detector.onTouchEvent(event);
    }


    private void endGesture() {
        isVideo = false;
        isVoice = false;
        isBright = false;
        this.OldMoveX = 0;
        OldMoveY = 0;
        mSeekBar.setClickable(false);
        mSeekBar_play.setClickable(false);
        linearLayoutCenterSeed.setVisibility(View.GONE);
    }

    /**
     * Hands the bean's path to the player; playback starts later in onPrepared.
     */
    private void setVideo() {
        mFullVideoView.setVideoPath(bean.getVideo_path());
        mFullVideoView.requestFocus();
    }

    private void setVoiceNum(float f) {
        // 调节声音大小
        evens++;
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mVolume < 0) {
            mVolume = 0;
        }
        if (f < 0 && evens % 2 == 0) {
            mVolume--;
        } else if (f > 0 && evens % 2 == 0) {
            mVolume++;
        }

        if (mVolume > mMaxVolume) {
            mVolume = mMaxVolume;
        } else if (mVolume < 0) {
            mVolume = 0;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
    }

    /**
     * isChangeVideo blocks switches until RESET_VALUE arrives; isSwipeDone allows one switch per
     * touch.
     */
    private boolean isChangeVideo = false;
    private boolean isSwipeDone = false;
    /**
     * Moves position by one clip in the sign of f: positive means next and negative means
     * previous.
     */
    private void switchVideo(float f) {
        // 滑动切换上一个/下一个视频
        // Debounce. Only one switch is allowed until the RESET_VALUE message, posted 200 ms later,
        // clears the flag.
        if (isChangeVideo){
            return;
        }
        isChangeVideo = true;
        handler.removeCallbacks(runnable);
        handler.sendEmptyMessageDelayed(RESET_VALUE,200);
        if (f > 0) {
            position = position + 1;
            // At either end position is clamped, so the same clip is passed to startNextVideo
            // again. For example, with 3 records at index 2, a next swipe stays at 2.
            if (position >= listHash.size() ){
                position = listHash.size() - 1;
            }

            if(position < 0){
            }else{
                mUrl = listHash.get(position).getFilePath();
                mUrl = mUrl.subSequence(0  , mUrl.length() - 3) + "mp4";
                startNextVideo(mUrl);
                actionTitle.setText((position + 1) + "/" + listHash.size());
            }
        } else if (f < 0) {
            position = position - 1;
            if (position < 0 ){
                position = 0;
            }


            if( position >= listHash.size()){
            }else{
                mUrl = listHash.get(position).getFilePath();
                mUrl = mUrl.subSequence(0  , mUrl.length() - 3) + "mp4";
                startNextVideo(mUrl);
                actionTitle.setText((position + 1) + "/" + listHash.size());
            }
        }
        // Progress updates resume a second later, after the new clip has had time to load.
        handler.postDelayed(runnable, 1000);
        mSeekBar.setClickable(true);
        mSeekBar_play.setClickable(true);
    }

    /**
     * Handles the RESET_VALUE message by clearing isChangeVideo, which allows the next swipe to
     * switch clips.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_VALUE:
                    isChangeVideo = false;
                    break;
                case handKey:
                    setVideo();
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // On release, mSeekLength is clamped to 0 to duration, the player seeks there, and
        // progress updates restart.
        public void onStopTrackingTouch(SeekBar seekBar) {
            // 停止拖动的时候
            if (mSeekLength >= mVideo_total_length) {
                mSeekLength = mVideo_total_length;
            } else if (mSeekLength <= 0) {
                mSeekLength = 0;
            }
            mSeekBar.setClickable(true);
            mSeekBar_play.setClickable(true);
            mFullVideoView.seekTo((int) mSeekLength);
            handler.postDelayed(runnable, 0);
            linearLayoutCenterSeed.setVisibility(View.GONE);
        }

        // Progress updates stop during a drag so the runnable does not overwrite the thumb being
        // moved.
        public void onStartTrackingTouch(SeekBar seekBar) {
            // 开始拖动的时候
            linearLayoutCenterSeed.setVisibility(View.VISIBLE);
            handler.removeCallbacks(runnable);
            startProgress = 0;
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // 正在拖动的时候
                LOG.i("progress=" + progress);

                // Converts steps to milliseconds using the unit from onPrepared. For example, in
                // minutes mode, progress 30 gives 1,800,000 ms, shown as "00:30:00".
                if (hour_precision == 1) {
                    mSeekLength = progress * 1000 * 60;
                } else if (hour_precision == 2) {
                    mSeekLength = progress * 1000 * 60 * 60;
                } else if (hour_precision == 0) {
                    mSeekLength = progress * 1000;
                }
                // The icon shows forward when the value rose since the last step and back
                // otherwise.
                if (progress - startProgress > 0) {
                    img_center_speed.setImageResource(R.drawable.ip116_ic_replay_speed);
                } else {
                    img_center_speed.setImageResource(R.drawable.ip116_ic_repaly_retreat);
                }
                seekTime.setText(length2Htime(mSeekLength));
                startProgress = progress;
            }
        }
    };

    private Runnable runnable = new Runnable() {
        // Runs once a second while playing. It reads the player position, updates both bars and
        // the labels, and handles the end of a clip.
        public void run() {
            //得到视频的当前位置
            mVideo_current_length = mFullVideoView.getCurrentPosition();
            //设置目前播放的时间
            if (mVideo_current_length >= mVideo_total_length) {
                mVideo_current_length = mVideo_total_length;
            }
            txt_current_time.setText(length2time(mVideo_current_length));
            txt_current_time_play.setText(length2time(mVideo_current_length));
            seekTime.setText(length2Htime(mVideo_current_length));
            // Converts the position into seek steps. For example, 125,000 ms in seconds mode gives
            // step 125 and the label "02:05".
            if (hour_precision == 0) {
                progress_stride = (int) (mVideo_current_length / 1000);
            } else if (hour_precision == 1) {
                progress_stride = (int) (mVideo_current_length / 1000 / 60);
            } else if (hour_precision == 2) {
                progress_stride = (int) (mVideo_current_length / 1000 / 60 / 60);
            }
            mSeekBar.setProgress(progress_stride);
            mSeekBar_play.setProgress(progress_stride);
            if (isStart) {
                // Less than a second left counts as the end. Updates stop, the end labels are
                // shown, and the bars are set to length.
                if(mVideo_total_length - mVideo_current_length < 1*1000){

                    handler.removeCallbacks(runnable);
                    mSeekBar.setClickable(false);
                    mSeekBar_play.setClickable(false);
                    // Clearing isStop sends the next press of play through startPlay's full setup
                    // branch.
                    isStop = false;
                    isStart = false;

                    txt_current_time.setText(length2time(mVideo_total_length - 1*1000));
                    txt_current_time_play.setText(length2time(mVideo_total_length - 1*1000));
                    seekTime.setText(length2Htime(mVideo_total_length - 1*1000));
                    mSeekBar.setProgress(length);
                    mSeekBar_play.setProgress(length);
                    linearLayoutCenterSeed.setVisibility(View.GONE);
                    img_start.setImageResource(R.drawable.ip116s_ic_24hour_play);
                    img_start_play.setImageResource(R.drawable.ip116s_ic_24hour_play);

                    //判断是否还有下一个文件，如果有播放下一个
                    position =  position + 1;
                    // Moves to the next record if there is one. After the last one, position is
                    // left one past the end and the last clip stays loaded.
                    if(position >= listHash.size() ){
                    }else{
                        mUrl = listHash.get(position).getFilePath();
                        mUrl = mUrl.subSequence(0  , mUrl.length() - 3) + "mp4";

                        startNextVideo(mUrl);
                        actionTitle.setText((position + + 1) + "/" + listHash.size());
                    }
                }else{
                    // Still playing, so the runnable reschedules itself one second later.
                    handler.postDelayed(runnable, 1000);
                    mSeekBar.setClickable(true);
                    mSeekBar_play.setClickable(true);
                }
            }
        }
    };

    /**
     * Formats milliseconds as mm:ss below one hour and hh:mm:ss from one hour on. For example,
     * 3,725,000 ms gives "01:02:05" and 59,999 ms gives "00:59".
     */
    @SuppressLint("DefaultLocale")
    private String length2time(long length) {
        long totalSeconds = length / 1000;
        long totalMinutes = totalSeconds / 60;
        long totalHours = totalMinutes / 60;
        long seconds = totalSeconds % 60;
        long minutes = totalMinutes % 60;
        if (totalHours <= 0) {
            return String.format("%02d:%02d", minutes, seconds);
        } else {
            return String.format("%02d:%02d:%02d", totalHours, minutes, seconds);
        }
    }

    /**
     * Always formats as hh:mm:ss, for example 125,000 ms gives "00:02:05". Hours are not wrapped,
     * so 100 hours gives "100:00:00".
     */
    private String length2Htime(long length) {
        long totalSeconds = length / 1000;
        long totalMinutes = totalSeconds / 60;
        long totalHours = totalMinutes / 60;
        long seconds = totalSeconds % 60;
        long minutes = totalMinutes % 60;
        return String.format("%02d:%02d:%02d", totalHours, minutes, seconds);
    }

    private void onBrightnessSlide(float f) {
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

    /**
     * In landscape every touch-down flips the overlay bar. Returning true keeps the detector
     * delivering the scroll events of the gesture.
     */
    @Override public boolean onDown(MotionEvent e) {
        if (isVH == false) {
            return true;
        }
        isCross_screen = !isCross_screen;
        if (isCross_screen) {
            video_relative_play.setVisibility(View.VISIBLE);
        } else {
            video_relative_play.setVisibility(View.GONE);
        }

        return true;
    }

    @Override public void onShowPress(MotionEvent e) {

    }

    @Override public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }


    /**
     * Detects a horizontal swipe while a clip plays and switches clips once per touch.
     */
    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        downX = e1.getX();
        downY = e1.getY();
        moveX = e2.getX();
        moveY = e2.getY();

        // Reset to the press point on every call, so the distance is measured from where the
        // finger went down.
        OldMoveX = downX;
        if (OldMoveX == 0){
            OldMoveY = downY;
        }

        // A horizontal swipe counts only when the horizontal travel beats the vertical travel, a
        // clip is playing and no volume or brightness gesture is active.
        if (Math.abs(moveY - downY) < Math.abs(moveX - downX) && isVoice == false
                && isBright == false && isStart ==  true) {

            // The finger must travel more than 150 pixels from the press point. For example,
            // moving from x 800 to 600 gives 200, and f = 200 / width is positive, so the next
            // clip plays.
            if (!isSwipeDone && Math.abs(OldMoveX - moveX) > 150){
                isSwipeDone = true;
                switchVideo((OldMoveX - moveX)/width);
            }

            OldMoveX = moveX;
            isVideo = true;
        }
        return true;
    }

    @Override public void onLongPress(MotionEvent e) {

    }

    /**
     * Flings are consumed without any action; swipes are handled in onScroll.
     */
    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override public void onStop() {
        super.onStop();
        // Locks portrait when this page leaves the screen, undoing the free rotation set in
        // onResume.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @Override public void onDestroyView() {
        // Back keeps this screen on the back stack without destroying it, so the progress
        // updater is stopped with the views it updates.
        handler.removeCallbacks(runnable);
        super.onDestroyView();
    }
    @Override public void onDestroy() {
        // Hides the activity title view that initActionTitle made visible.
        actionTitle.setVisibility(View.GONE);
        super.onDestroy();
    }

    /**
     * Returns to the album page's video tab. Returning true marks the back press as handled.
     */
    @Override public boolean onBack() {
        ((IP116sMainActivity) mContext).startFragment(IP116sMainActivity.ID_IP116_ALBUM, IP116sAlbumFragment.ARCHIVE_ID_VIDEO_PAGE);
        return true;
    }
}
