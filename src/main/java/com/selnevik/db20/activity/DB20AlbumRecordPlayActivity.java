/*
 * Plays recorded videos one at a time from a list of album records passed in the launching intent.
 * The user can page through the list, pause and resume, seek, share the current file or delete it.
 * initView reads the list and index, derives the .mp4 path and hands it to startVideo, which
 * measures a thumbnail to get the aspect ratio and loads the path through setVideo. The prepared
 * listener then scales both seek bars and starts playback and the repeating progress runnable.
 * Completion and horizontal swipes move the index and load the neighbouring file through
 * startNextVideo, while rotations go through changeLayout, which swaps the control bars and
 * resizes the video container.
 */
package com.selnevik.db20.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.selnevik.custom.fullvideoview.FullVideoView;
import com.selnevik.custom.fullvideoview.VideoListBean;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.File;
import java.util.ArrayList;

public class DB20AlbumRecordPlayActivity extends Activity implements OnTouchListener, OnGestureListener, OnClickListener {
    private static final Log LOG = Log.getLog();
    /**
     * Message code that makes the handler reload the view from the path held in bean.
     */
    private static final int handKey = 123;
    /**
     * Portrait control bar holding img_start, mSeekBar and the time labels. The fields ending in
     * _play belong to the landscape bar, and each progress, icon and time update in this class is
     * applied to both, so whichever bar is visible after a rotation is current.
     */
    private RelativeLayout video_relative_buttom;
    private TextView txt_current_time;
    private TextView txt_max_time;
    private TextView txt_current_time_play;
    private TextView txt_max_time_play;
    private ImageButton img_start;
    private ImageButton img_start_play;
    private RelativeLayout shareanddel;
    private SeekBar mSeekBar;
    private SeekBar mSeekBar_play;
    private TextView stopTime;
    private RelativeLayout video_relative_play;

    private int Height;
    /**
     * Display width in pixels when the view was built; onScroll divides the swipe distance by it
     * before calling switchVideo.
     */
    private int width;
    private int height;
    private ImageView img_center_speed;
    /**
     * Thumbnail width divided by height. It stays 0 until a thumbnail is decoded, and
     * initVideoWindowLayout then sizes the video as a square.
     */
    private float ratio;
    private AudioManager mAudioManager;
    private int mMaxVolume;
    private int mVolume = -1;
    private float mBrightness = -1f, moveX;
    private ImageView delBtn;
    private String MAXleng;
    private RelativeLayout mWMvideoView;
    private LinearLayout linearLayoutCenterSeed;
    private TextView seekTime;
    /**
     * Index into listHash of the record being played; the title shows it one-based over the list
     * size.
     */
    private int position;
    private ArrayList<AlbumRecord> listHash;
    /**
     * Count from the "size" extra, used only for the first title; later titles use
     * listHash.size().
     */
    private int listSize;
    /**
     * Both lengths are in milliseconds as reported by the video view.
     */
    private long mVideo_current_length;
    private long mVideo_total_length;
    /**
     * True in landscape. Only then do taps toggle the landscape control bar.
     */
    private boolean isVH = true;
    private boolean isVideo = false;
    private boolean isVoice = false;
    private boolean isBright = false;
    /**
     * True while playback runs; the progress runnable reposts itself only while it is set.
     */
    private boolean isStart = false;
    private GestureDetector detector = new GestureDetector(this);
    private ImageView mVideoViewImage;
    private FullVideoView mFullVideoView;
    private String mUrl = "";
    /**
     * Seek bar maximum in the unit picked by hour_precision; 60 until the first video is prepared.
     */
    private int length = 60;
    /**
     * Thresholds in seconds: 24 hours and 240 hours.
     */
    private static int hour_length_max = 24 * 60 * 60;
    private static int day_length_max = 240 * 60 * 60;
    /**
     * Seek bar unit: 0 means seconds, 1 minutes, 2 hours.
     */
    private int hour_precision = 0;
    /**
     * Current position converted to seek bar units by the runnable.
     */
    private int progress_stride = 0;
    private RelativeLayout playTitle;
    private WindowManager wm;
    private TextView actionTitle;
    private VideoListBean bean;
    private int mVideoWidth;
    private int mVideoHeight;



    /**
     * Set by a user pause, so the next press of play only resumes instead of rereading the
     * duration and rescaling the bars.
     */
    private boolean isStop = false;
    /**
     * Static, so it is shared by every instance of this screen and must be registered before the
     * delete confirmation runs.
     */
    private static IPictureChangeListener iPictureChangeListener;
    public static String SHARE_TYPE_IMG = "image/*";
    public static String SHARE_TYPE_VODE = "video/*";
    /**
     * Target position in milliseconds, computed while a seek bar is dragged and applied on
     * release.
     */
    protected long mSeekLength = 0;
    /**
     * Whether the landscape bar is currently shown; each landscape tap flips it.
     */
    private boolean isCross_screen = true;

    /**
     * Orientation is left to the system, so rotation reaches onConfigurationChanged or recreates
     * the screen, depending on how the activity is declared.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置横竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.db20_frag_videoplay);
        // The window manager is kept so changeLayout can reread the display size on each rotation.
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        initView();

    }

    /**
     * Reads the intent extras "listHash" (a serialized ArrayList of AlbumRecord), "position" and
     * "size", both defaulting to 0. The list must be non-empty and the position in range, because
     * get(position) is called below without a check.
     */
    private void initView() {
        listHash = (ArrayList<AlbumRecord>) this.getIntent().getSerializableExtra("listHash");
        position = this.getIntent().getIntExtra("position", 0);
        listSize = this.getIntent().getIntExtra("size", 0);
        playTitle = (RelativeLayout) findViewById(R.id.play_title);
        actionTitle = (TextView) findViewById(R.id.ip116s_title_center_tv);
        actionTitle.setText((position + 1) + "/" + listSize);
        findViewById(R.id.ip116s_title_left_imgb).setOnClickListener(this);
        // The share button id comes from another module's R class.
        ImageView shareBtn = (ImageView) findViewById(com.module.cloud.R.id.db20_share_btn);
        shareBtn.setOnClickListener(this);

        img_start = (ImageButton) this.findViewById(R.id.video_start);
        video_relative_play = (RelativeLayout) this.findViewById(R.id.videorelativebuttom1);
        video_relative_play.setVisibility(View.GONE);
        img_start_play = (ImageButton) findViewById(R.id.videostart1);
        img_start_play.setOnClickListener(this);
        txt_current_time_play = (TextView) findViewById(R.id.videotxtcurrenttime1);
        txt_max_time_play = (TextView) findViewById(R.id.videotxtmaxtime1);
        mSeekBar_play = (SeekBar) findViewById(R.id.seekbar1);

        txt_current_time = (TextView) this.findViewById(R.id.video_txt_current_time);
        txt_max_time = (TextView) this.findViewById(R.id.video_txt_max_time);

        mSeekBar = (SeekBar) this.findViewById(R.id.seekbar);
        img_center_speed = (ImageView) this.findViewById(R.id.video_img_center_speed);
        video_relative_buttom = (RelativeLayout) this.findViewById(R.id.video_relative_buttom);
        shareanddel = (RelativeLayout) this.findViewById(R.id.shareanddel);
        mWMvideoView = (RelativeLayout) findViewById(R.id.mWMvideoView);
        mWMvideoView.setOnClickListener(this);
        mFullVideoView = (FullVideoView) findViewById(R.id.video_VideoView);
        mVideoViewImage = (ImageView) findViewById(R.id.video_img);
        linearLayoutCenterSeed = (LinearLayout) findViewById(R.id.linearLayout_center_speed);
        seekTime = (TextView) findViewById(R.id.seekTime);
        stopTime = (TextView) findViewById(R.id.stopTime);
        shareanddel.setVisibility(View.VISIBLE);

        // Touches on the video go to onTouch, which feeds the gesture detector used for swipes and
        // taps.
        mFullVideoView.setOnTouchListener(this);
        mFullVideoView.requestFocus();

        width = this.getWindowManager().getDefaultDisplay().getWidth();
        height = this.getWindowManager().getDefaultDisplay().getHeight();

        delBtn = (ImageView) findViewById(R.id.del_btn);
        delBtn.setOnClickListener(this);

		// The video file shares the record's path, with the last three characters swapped for "mp4"
		mUrl = listHash.get(position).getFilePath();
		// For example, a record path ending in .png gives the same name ending in .mp4. The path
		// must have at least three characters, or subSequence throws.
		mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
		bean = new VideoListBean();
		startVideo(mUrl);


		// One listener serves both bars, so dragging either one sets the same mSeekLength.
		mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		mSeekBar_play.setOnSeekBarChangeListener(onSeekBarChangeListener);
		img_start.setOnClickListener(this);

        // Applies the layout for the starting orientation. It runs after startVideo so that ratio
        // is already known when the video is sized.
        changeLayout(getResources().getConfiguration());

        // Replaces the click listener set above, so container taps toggle the landscape bar here
        // instead of reaching onClick. In portrait, where isVH is false, a tap does nothing.
        mWMvideoView.setOnClickListener(new OnClickListener() {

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

        // Runs each time a path finishes loading, including after startNextVideo, so every file
        // starts by itself and its seek scale is recomputed.
        mFullVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer player) {
                mVideo_total_length = player.getDuration();
                isStart = true;
                img_start.setImageResource(R.drawable.pt180_ic_24hour_stop);
                img_start_play.setImageResource(R.drawable.pt180_ic_24hour_stop);
                mVideoViewImage.setVisibility(View.GONE);
                mSeekBar.setClickable(true);
                mSeekBar_play.setClickable(true);

                mVideo_total_length = mFullVideoView.getDuration();
                // Scale choice: up to 24 h the bar counts seconds, above that up to 240 h it
                // counts minutes, beyond that hours. For example, a 90 s clip gives a maximum of
                // 90 in seconds, and a 30 h file (108000 s) uses minutes with a maximum of 1800.
                int lengthSeconds = (int) (mVideo_total_length / 1000);
                LOG.i("LiveVideo hour_lenth value = " + lengthSeconds);
                if (lengthSeconds > day_length_max) {
                    hour_precision = 2;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = lengthSeconds / (60 * 60);
                } else if (lengthSeconds > hour_length_max) {
                    hour_precision = 1;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = lengthSeconds / (60);
                } else {
                    hour_precision = 0;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = lengthSeconds;
                }

                // A duration under one second gives 0 seconds, so the bar falls back to a maximum
                // of 60 rather than 0.
                if (lengthSeconds > 0) {
                    mSeekBar.setMax(length);
                    mSeekBar_play.setMax(length);
                } else {
                    mSeekBar.setMax(60);
                    mSeekBar_play.setMax(60);
                }
                // Raising the total to 1000 ms makes the time text show at least 00:01, and the
                // runnable clamps the current position to this value.
                if (mVideo_total_length < 1000)
                    mVideo_total_length = 1000;
                MAXleng = length2time(mVideo_total_length);
                txt_max_time.setText(MAXleng);
                txt_max_time_play.setText(MAXleng);
                stopTime.setText(" / " + MAXleng);
                mFullVideoView.start();
                // An uptime of 0 is already past, so the runnable runs on the handler's next turn.
                handler.postAtTime(runnable, 0);
            }
        });

        // Stops the progress loop, parks both bars at their maximum, shows the play icons and
        // advances to the next record. isStop is cleared so that a later play press takes the full
        // restart path of startPlay.
        mFullVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                handler.removeCallbacks(runnable);
                mSeekBar.setClickable(false);
                mSeekBar_play.setClickable(false);
                isStop = false;
                isStart = false;
                // Shows the total as the current time, so the bar and labels read as finished.
                txt_current_time.setText(length2time(mVideo_total_length));
                txt_current_time_play.setText(length2time(mVideo_total_length));
                seekTime.setText(length2Htime(mVideo_total_length));

                mSeekBar.setProgress(length);
                mSeekBar_play.setProgress(length);
                linearLayoutCenterSeed.setVisibility(View.GONE);
                img_start.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
                img_start_play.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
                // With 3 records at index 2, position becomes 3, which is not below 3, so it is
                // set back to 2 and playback stays stopped on the last file.
                position = position + 1;
                if (position < listHash.size()) {
                    mUrl = listHash.get(position).getFilePath();
                    mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
                    startNextVideo(mUrl);
                    actionTitle.setText((position + 1) + "/" + listHash.size());
                } else {
                    position = listHash.size() - 1;
                }
            }
        });

    }

	/**
	 * Loads another file into the same view. It records the path in bean, decodes a mini thumbnail
	 * to get the new ratio, loads the path and resizes the container with the display size last
	 * read by changeLayout.
	 */
	private void startNextVideo(String file_path){
		bean.setVideo_name("1.mp4");
		bean.setVideo_path(file_path);
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file_path, MediaStore.Video.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			return;
		}
		bWidth = bitmap.getWidth();
		bHeight = bitmap.getHeight();
		// Multiplying by 1.0f makes the division floating point; a 320x240 thumbnail gives about
		// 1.333.
		ratio = 1.0f * bWidth / bHeight;
		setVideo();
		initVideoWindowLayout(wmHeight, wmWidth);
	}
    /**
     * Loads the first video. Without a thumbnail it still loads, leaving ratio unchanged (0 on the
     * first call). It does not resize, because initView calls changeLayout right afterwards.
     */
    private void startVideo(String file_path) {
        bean.setVideo_name("1.mp4");
        bean.setVideo_path(file_path);
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file_path, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            setVideo();
            return;
        }
        bWidth = bitmap.getWidth();
        bHeight = bitmap.getHeight();
        ratio = bWidth * 1.0f / bHeight;
        setVideo();
    }

    /**
     * Pixel size of the last decoded thumbnail.
     */
    private int bWidth, bHeight;

    public void shareSingleImage(String imagePath, String shareType) {
        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(DB20AlbumRecordPlayActivity.this, "com.selnevik.w120plus.fileprovider", new File(imagePath));
        } else {
            imageUri = Uri.fromFile(new File(imagePath));
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType(shareType);
        // The chooser is shown with an empty title.
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    /**
     * Both play buttons toggle through startPlay.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_start:
                startPlay();
                break;
            case R.id.ip116s_title_left_imgb:
                finish();
                break;
            case R.id.videostart1:
                startPlay();
                break;
            case R.id.del_btn:
                delVideo();
                break;
            // Sharing pauses first, in the same way as the pause branch of startPlay. After the
            // chooser, the video is left paused and play resumes from the same point because
            // isStop is set.
            case com.module.cloud.R.id.db20_share_btn:

                if (mUrl != null && mUrl.length() != 0) {
                    if (isStart) {
                        isStart = false;
                        isStop = true;
                        mFullVideoView.pause();
                        handler.removeCallbacks(runnable);
                        img_start.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
                        img_start_play.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
                    }
                    shareSingleImage(mUrl, SHARE_TYPE_VODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Toggles between play and pause. Pausing sets isStop, so the next press only restarts the
     * view and the progress loop. When isStop is false (nothing has been paused, or playback
     * completed), the press rereads the duration, rescales both bars and starts the view.
     */
    private void startPlay() {
        if (isStart) {
            isStart = false;
            isStop = true;
            mFullVideoView.pause();
            handler.removeCallbacks(runnable);
            img_start.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
            img_start_play.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
        } else {
            isStart = true;
            img_start.setImageResource(R.drawable.pt180_ic_24hour_stop);
            img_start_play.setImageResource(R.drawable.pt180_ic_24hour_stop);
            if (isStop) {
                mFullVideoView.start();
                // A delay of 0 runs the progress update on the next handler turn, after start has
                // been requested.
                handler.postDelayed(runnable, 0);
            } else {
                mVideoViewImage.setVisibility(View.GONE);
                mSeekBar.setClickable(true);
                mSeekBar_play.setClickable(true);

                // The same scaling as in onPrepared, but the duration is read from the view.
                mVideo_total_length = mFullVideoView.getDuration();
                int lengthSeconds = (int) (mVideo_total_length / 1000);
                LOG.i("LiveVideo hour_lenth value = " + lengthSeconds);
                if (lengthSeconds > day_length_max) {
                    hour_precision = 2;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = lengthSeconds / (60 * 60);
                } else if (lengthSeconds > hour_length_max) {
                    hour_precision = 1;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = lengthSeconds / (60);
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
                if (mVideo_total_length < 1000)
                    mVideo_total_length = 1000;
                txt_max_time.setText(length2time(mVideo_total_length));
                txt_max_time_play.setText(length2time(mVideo_total_length));
                stopTime.setText(" / " + length2Htime(mVideo_total_length));
                mFullVideoView.start();
                handler.postAtTime(runnable, 0);
            }
        }
    }

    /**
     * Pauses playback if it is running and shows a full-screen confirmation. Confirming deletes
     * the video and its same-named .png sibling, notifies the static listener and closes the
     * screen. Cancelling, by button or back, resumes only if playback had been running.
     */
    private void delVideo() {

        // Captured before pausing, because startPlay flips isStart.
        final boolean wasPlaying = isStart;
        if (mFullVideoView != null) {
            // With isStart true, startPlay takes its pause branch.
            if (isStart) {
                startPlay();
            }
        }

        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.db20_dialog_custom);
        RelativeLayout dialog_background = (RelativeLayout) dialog.findViewById(com.module.view.R.id.dialog_background);
        TextView remind_text = (TextView) dialog.findViewById(R.id.remind_text);
        TextView content_text = (TextView) dialog.findViewById(R.id.content_text);
        content_text.setText(R.string.db20_delete_describe);
        remind_text.setText(R.string.db20_video_delete_this);
        Button cancelBtn = (Button) dialog.findViewById(R.id.custom_dialog_cancel);
        Button okBtn = (Button) dialog.findViewById(R.id.custom_dialog_ok);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mFullVideoView != null) {
                    // The check on !isStart keeps the toggle from pausing again if playback was
                    // restarted while the dialog was open.
                    if (wasPlaying && !isStart) {
                        startPlay();
                    }
                }

            }
        });

        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A length above 3 keeps the subSequence end positive. For example, .../a.mp4
                // removes a.mp4 and then a.png.
                if (mUrl != null && mUrl.length() > 3) {
                    File del = new File(mUrl);
                    deleteFile(del);
                    String urlstr = mUrl.subSequence(0, mUrl.length() - 3) + "png";
                    del = new File(urlstr);
                    deleteFile(del);
                }
                // Called after the delete attempt whatever its outcome, so the listener should
                // re-read storage rather than assume success.
                if (iPictureChangeListener != null) {
                    iPictureChangeListener.onPictureChange();
                }
                dialog.dismiss();
                DB20AlbumRecordPlayActivity.this.finish();

            }
        });
        // A back press or outside touch cancels the dialog, with the same resume rule as the
        // cancel button.
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mFullVideoView != null) {
                    if (wasPlaying && !isStart) {
                        startPlay();
                    }
                }

            }
        });
    }

    /**
     * 删除单个文件
     */
    public void deleteFile(File del) {
        // The results of delete are ignored, so a file that cannot be removed reports nothing to
        // the caller.
        if (del.exists()) { // 判断文件是否存在
            if (del.isFile()) { // 判断是否是文件
                del.delete(); // 删除文件
            }
            del.delete();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Handles a rotation in place, so the video view and its position survive and only the layout
     * changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    /**
     * Display size read on each changeLayout; startNextVideo reuses it to size each new video.
     */
    private int wmHeight, wmWidth;

    /**
     * In landscape it hides the title, the portrait bar and the share/delete row, shows the
     * landscape bar and goes full screen with layout-no-limits so the video can extend under the
     * system bars. Portrait reverses each of these. Any other orientation value only resizes the
     * video.
     */
    private void changeLayout(Configuration newConfig) {
        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {/* 横屏 */
            playTitle.setVisibility(View.GONE);
            isVH = true;
            video_relative_buttom.setVisibility(View.GONE);
            video_relative_play.setVisibility(View.VISIBLE);
            shareanddel.setVisibility(View.GONE);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {/* 竖屏 */
            playTitle.setVisibility(View.VISIBLE);
            isVH = false;
            video_relative_buttom.setVisibility(View.VISIBLE);
            video_relative_play.setVisibility(View.GONE);
            shareanddel.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (mFullVideoView != null)
            initVideoWindowLayout(wmHeight, wmWidth);

    }

    private int mVideoViewHeight, mVideoViewWidth;

    /**
     * When the screen is taller than wide, the container is a square of the screen width and the
     * video fills the width with its height from ratio. For example, 1080 wide with a ratio of 4/3
     * gives 810 high, and a ratio of 0 gives a 1080 square. Otherwise the video fills the whole
     * display.
     */
    private void initVideoWindowLayout(int wmHeight, int wmWidth) {

        if (wmHeight > wmWidth) {
            mVideoViewHeight = wmWidth;
            mVideoViewWidth = wmWidth;
            mVideoWidth = wmWidth;
            mVideoHeight = ratio > 0 ? (int) (wmWidth / ratio) : wmWidth;
        } else {
            mVideoViewHeight = wmHeight;
            mVideoViewWidth = wmWidth;
            mVideoWidth = wmWidth;
            mVideoHeight = wmHeight;
        }
        setAView(mVideoViewWidth, mVideoViewHeight, mVideoWidth, mVideoHeight);

    }

    /**
     * top_margin is a quarter of the spare vertical space. A parent of 1080 and a video of 810
     * give (1080-810)/4 = 67, so the container becomes 877 high and the video sits 67 px below its
     * top, centred by half the spare width. Both views must be children of a RelativeLayout for
     * the casts to hold.
     */
    private void setAView(int parentViewWidth, int parentViewHeight, int videoWidth, int videoHeight) {
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mWMvideoView.getLayoutParams();
        int top_margin = (parentViewHeight - videoHeight) / 4;
        linearParams.height = videoHeight + top_margin;
        linearParams.width = parentViewWidth;
        mWMvideoView.setLayoutParams(linearParams);

        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) mFullVideoView.getLayoutParams();
        videoParams.height = videoHeight;
        videoParams.width = videoWidth;
        videoParams.leftMargin = (parentViewWidth - videoWidth) / 2;
        videoParams.topMargin = top_margin;
        mFullVideoView.setLayoutParams(videoParams);
    }

    private float downX = 0;
    private float downY = 0;
    private float moveY = 0;

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel; 10 dp at density 2.75 gives 27.5 +
     * 0.5 = 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Records press and release times and hides the seek overlay on release. Each event then goes
     * to the gesture detector, and its true result from onDown tells the view to keep sending the
     * rest of the gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDown = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                actionUp = System.currentTimeMillis();
                linearLayoutCenterSeed.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return detector.onTouchEvent(event);
    }

    /**
     * Clears the gesture mode flags and the remembered swipe origin, disables both seek bars and
     * hides the overlay.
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
     * Swipe origin used by onScroll to measure horizontal travel.
     */
    private float OldMoveX = 0;
    private float OldMoveY = 0;
    private int evens = 0;

    private int startProgress = 0;
    /**
     * Times of the last press and release, from System.currentTimeMillis.
     */
    private long actionDown = 0;
    private long actionUp = 0;
    /**
     * Handler message that puts the orientation back to unspecified.
     */
    private static final int CHANGE_LAYOUT = 10;
    private static final int RESET_VALUE = 100;

    /**
     * RESET_VALUE ends the 200 ms lock that switchVideo sets.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // The handler was built with no looper argument, so it runs on the thread that created the
        // activity, the main thread. That is why the progress runnable and delayed messages may
        // touch views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_LAYOUT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                case handKey:
                    setVideo();
                    break;
                case RESET_VALUE:
                    isChangeVideo = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Preparation of the path is asynchronous and ends in onPrepared, which starts playback.
     */
    private void setVideo() {
        mFullVideoView.setVideoPath(bean.getVideo_path());
        mFullVideoView.requestFocus();

    }

    /**
     * A positive delta moves to the previous record and a negative one to the next, with the index
     * clamped to the list bounds. isChangeVideo blocks further switches for 200 ms, because
     * onScroll fires many times during one drag and each call past the threshold would otherwise
     * advance again.
     */
    private void switchVideo(float detla) {
        handler.removeCallbacks(runnable);
        if (isChangeVideo) {
            // While locked, only the progress loop is rescheduled.
            handler.postDelayed(runnable, 500);
            return;
        }
        isChangeVideo = true;
        handler.sendEmptyMessageDelayed(RESET_VALUE, 200);
        if (detla > 0) {
            position = position - 1;
            if (position < 0) {
                position = 0;
            }
            if (position >= 0) {
                mUrl = listHash.get(position).getFilePath();
                mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
                startNextVideo(mUrl);
                actionTitle.setText((position + 1) + "/" + listHash.size());
            }
        } else if (detla < 0) {

            position = position + 1;
            if (position >= listHash.size()) {
                position = listHash.size() - 1;
            }
            if (position < listHash.size()) {
                mUrl = listHash.get(position).getFilePath();
                mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
                startNextVideo(mUrl);
                actionTitle.setText((position + 1) + "/" + listHash.size());
            }
        }

        // The progress loop resumes after 500 ms, once the new file has had time to load.
        handler.postDelayed(runnable, 500);
        mSeekBar.setClickable(true);
        mSeekBar_play.setClickable(true);
    }

    private boolean isChangeVideo = false;

    /**
     * Progress loop. It reads the view's position, clamps it to the total, updates both time
     * labels and the overlay, converts to seek bar units and repeats every 500 ms while isStart is
     * true. For example, 95000 ms in minute mode gives a bar value of 1 and the label 01:35.
     */
    private Runnable runnable = new Runnable() {
        public void run() {

            mVideo_current_length = mFullVideoView.getCurrentPosition();
            if (mVideo_current_length >= mVideo_total_length) {
                mVideo_current_length = mVideo_total_length;
            }
            String text = length2time(mVideo_current_length);
            txt_current_time.setText(text);
            txt_current_time_play.setText(text);
            seekTime.setText(length2Htime(mVideo_current_length));
            if (hour_precision == 0) {
                progress_stride = (int) (mVideo_current_length / 1000);
            } else if (hour_precision == 1) {
                progress_stride = (int) (mVideo_current_length / 1000 / 60);
            } else if (hour_precision == 2) {
                progress_stride = (int) (mVideo_current_length / 1000 / 60 / 60);
            }
            LOG.e("mVideo_total_length ==== " + mVideo_total_length + "..mVideo_current_length === " + mVideo_current_length);
            mSeekBar.setProgress(progress_stride);
            mSeekBar_play.setProgress(progress_stride);
            if (isStart) {
                // Removing before posting keeps a single pending copy even when the loop was also
                // posted from elsewhere.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 500);
                mSeekBar.setClickable(true);
                mSeekBar_play.setClickable(true);
            }
        }
    };

    /**
     * Gives mm:ss under an hour and hh:mm:ss from one hour on. Minutes and seconds wrap at 60 and
     * hours do not; 3725000 ms gives 01:02:05 and 59999 ms gives 00:59.
     */
    @SuppressLint("DefaultLocale")
    private String length2time(long l) {
        long seconds = l / 1000;
        long minute = seconds / 60;
        long hour = minute / 60;
        seconds = seconds % 60;
        minute = minute % 60;

        if (hour <= 0) {
            return String.format("%02d:%02d", minute, seconds);
        } else {
            return String.format("%02d:%02d:%02d", hour, minute, seconds);
        }

    }

    /**
     * Always three fields; 95000 ms gives 00:01:35.
     */
    private String length2Htime(long l) {
        long seconds = l / 1000;
        long minute = seconds / 60;
        long hour = minute / 60;
        seconds = seconds % 60;
        minute = minute % 60;

        return String.format("%02d:%02d:%02d", hour, minute, seconds);

    }

    /**
     * Dragging only computes the target and updates the centre overlay. Releasing clamps the
     * target to between 0 and the total, sends it to the view and restarts the progress loop.
     */
    private OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            if (mSeekLength >= mVideo_total_length) {
                mSeekLength = mVideo_total_length;
            } else if (mSeekLength <= 0) {
                mSeekLength = 0;
            }
            mSeekBar.setClickable(true);
            mSeekBar_play.setClickable(true);

            // seekTo takes milliseconds as an int.
            mFullVideoView.seekTo((int) mSeekLength);
            // Runs even when paused, giving one refresh; the loop reposts itself only while
            // isStart is true.
            handler.postDelayed(runnable, 0);
            linearLayoutCenterSeed.setVisibility(View.GONE);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            linearLayoutCenterSeed.setVisibility(View.VISIBLE);
            handler.removeCallbacks(runnable);
            // Starting from 0, the first move of a drag to any positive value shows the forward
            // icon.
            startProgress = 0;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                LOG.i("progress=" + progress);
                if (hour_precision == 1) {
                    // Converts bar units back to milliseconds; progress 90 in minute mode gives
                    // 5400000 ms.
                    mSeekLength = progress * 1000 * 60;
                } else if (hour_precision == 2) {
                    mSeekLength = progress * 1000 * 60 * 60;
                } else if (hour_precision == 0) {
                    mSeekLength = progress * 1000;
                }

                // A positive change shows the forward icon; no change or a negative one shows the
                // rewind icon.
                if ((progress - startProgress) > 0) {
                    img_center_speed.setImageResource(R.drawable.pt180_ic_replay_speed);
                } else {
                    img_center_speed.setImageResource(R.drawable.pt180_ic_repaly_retreat);
                }

                seekTime.setText(length2Htime(mSeekLength));
                startProgress = progress;
            }
        }
    };

    /**
     * In landscape each touch-down toggles the landscape bar, including the one that starts a
     * swipe. Returning true lets the detector follow the rest of the gesture.
     */
    public boolean onDown(MotionEvent e) {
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

    /**
     * Flings are consumed without action.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return true;
    }

    public void onLongPress(MotionEvent e) {
    }

    /**
     * e1 is the down event of the drag and e2 the latest move, so travel is measured from where
     * the finger landed, not from the previous step. A swipe only acts while playing, and the
     * progress loop is paused during it.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        downX = e1.getX();
        downY = e1.getY();
        moveX = e2.getX();
        moveY = e2.getY();

        OldMoveX = downX;
        if (OldMoveX == 0) {
            OldMoveY = downY;
        }

        // A mostly horizontal swipe of more than 150px switches to the previous or next video
        if (Math.abs(moveY - downY) < Math.abs(moveX - downX)) {
            if (!isVoice && !isBright) {
                if (isStart) {
                    handler.removeCallbacks(runnable);
                    if (Math.abs(OldMoveX - moveX) > 150) {

                        LOG.e("oldMOvex == " + OldMoveX + "...moveX = " + moveX);
                        // The delta is normalised by screen width. Moving from 900 to 600 on a
                        // 1080-wide screen gives about -0.28, which selects the next record.
                        switchVideo((moveX - OldMoveX) / width);
                    } else {
                        handler.postDelayed(runnable, 500);
                    }
                    isVideo = true;
                }

            }

        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Removes every pending runnable and message from the handler, including the 500 ms progress
     * loop and RESET_VALUE, so none of them runs against destroyed views.
     */
    @Override
    public void onDestroy() {
        actionTitle.setVisibility(View.GONE);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    /**
     * Stores the listener in a static field shared by every instance; it stays in place until
     * another call replaces it.
     */
    public static void setOnPictureChangeListener(IPictureChangeListener listener) {
        iPictureChangeListener = listener;
    }

}
