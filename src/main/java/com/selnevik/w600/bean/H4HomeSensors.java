/*
 * Drives a paged home screen whose first page is a summary view filled in by the main fragment and
 * whose other pages each show live video for one camera id taken from the sensor list, with list
 * index matching page index. ViewLiveSensorEvent builds the page-indicator dots and, on first use,
 * the JazzyViewPager and its inner adapter. The adapter inflates each page and wires its play,
 * mute, hold-to-talk, snapshot, record and privacy controls to the NativeAgent player. A page
 * change tears down playback and any recording on the page being left, then applies the cached
 * privacy state of the page being entered. Playing a page can start a firmware check that reads
 * the memory cache or an HTTP endpoint and may open an update dialog. State such as mPosition,
 * deviceid, isPlay and the adapter's recording flags is held once for the whole pager, not per
 * page.
 */
package com.selnevik.w600.bean;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.database.Account;
import com.base.jninative.NativeAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.JazzyViewPager;
import com.selnevik.custom.view.OutlineContainer;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.p70.IP116sMainActivity;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;
import com.selnevik.w600.fragment.H4MainFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class H4HomeSensors {
    private static final Log LOG = Log.getLog();
    private Activity mActivity;
    private View mView;
    /**
     * Created once by setupJazziness; other methods reach a page's views through its
     * findViewFromObject(position) lookup, which instantiateItem fills through
     * setObjectForPosition.
     */
    public JazzyViewPager mJazzy;
    /**
     * Single adapter for all pages, so its recording, audio and privacy flags describe whichever
     * live page is being used, not one flag set per page.
     */
    private SensorCtrlAdapter pagerAdapter;
    /**
     * Size of the video frame on a live page, recomputed in instantiateItem before it is applied
     * to the frame's layout params.
     */
    private int mAViewWidth;
    private int mAViewHeight;
    private MainApplication mApp;
    /**
     * Camera ids by page index; entry 0 lines up with the home page and is not read for it, so
     * live page n uses entry n.
     */
    private ArrayList<String> mSensorList;
    private RelativeLayout pageLayout;
    private H4MainFragment mainFragment;

    private ViewGroup viewPoints;
    /**
     * One indicator dot per page, rebuilt only when the page count changes and re-added to
     * viewPoints on every ViewLiveSensorEvent call.
     */
    private ImageView[] imageViews;
    private ImageView imageView;
    private int wmWidth;
    private int wmHeight;
    private int mCountPage;
    private DisplayMetrics dm = new DisplayMetrics();
    private int imgCount = 0;
    /**
     * Index of the selected page; 0 is the home page, so every playback, privacy and firmware path
     * checks mPosition > 0 before it touches a camera.
     */
    protected int mPosition = 0; //page pos
    protected int mPosPressed = -1;
    protected String uid_pressed = "";

    /**
     * Set by the play button and cleared on page change, stopPlay and either update dialog's
     * cancel; showBuffing, hideBuffing and taps on the video surface act only while it is true.
     */
    boolean isPlay = false;
    protected Toast toast;
    protected Handler handler = new Handler();
    public String deviceid;
    private String recordDate;
    private int recordNum;

    /**
     * Indexed by the cached "date_format" value in setPrivMode: "0", "1" and "2" pick year-first,
     * month-first and day-first layouts.
     */
    private String[] dateFormate = new String[]{"yyyy/MM/dd HH:mm:ss",
            "MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss"};
    /**
     * Last privacy mode applied by setPrivMode; "-1" matches no real mode, so after initPrivMode
     * or stopPlay reset it the next setPrivMode call is applied again.
     */
    private String last_priv_mode = "-1";
    /**
     * Raised only around setPrivMode's own setChecked(false) so the switch listener returns at
     * once and does not answer a state change that came from the device as if the user had made
     * it.
     */
    private boolean ignorePrivChange = false;
    /**
     * Firmware info for the device being checked; getDeviceLates loads these from the memory cache
     * and getLatestfw overwrites them from the server reply.
     */
    private String latest_url = "";
    private String latestFw = "";
    private String forceUpdate = "";


    /**
     * Holds whichever firmware update dialog is open; upDateFw and ShowUpdateDevice dismiss it
     * before creating a new one, so the two never stack.
     */
    private Dialog build;

    /**
     * Fields used by ViewLiveSensorEvent (activity, view, dot container, list) are assigned before
     * it is called, because it inflates the dots and adds the pager to mView.
     */
    public H4HomeSensors(MainApplication application, Activity activity, H4MainFragment mainFragment,
                         View view, ViewGroup viewGroup, ArrayList<String> arrayList, int num) {
        mActivity = activity;
        mView = view;
        mApp = application;
        mSensorList = arrayList;
        this.mainFragment = mainFragment;
        viewPoints = viewGroup;
        mCountPage = num;
        mPosPressed = -1;
        uid_pressed = "";
        // Fills dm with the screen metrics that setupJazziness uses to size the pager.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // With a single page there is only the home page, so no dots are needed.
        if (mCountPage == 1) {
            viewPoints.setVisibility(View.GONE);
        }

        // On this first call pagerAdapter and pageLayout are still null, so the pager is created
        // and added to the layout here.
        ViewLiveSensorEvent(mSensorList, mCountPage);

        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);

        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();

        // Portrait gives a 16:9 frame the width of the screen; a 1080-pixel-wide screen gets 720 *
        // 1080 / 1280 = 607 pixels of height after integer division.
        if (wmHeight > wmWidth) {
            mAViewHeight = 720 * wmWidth / 1280;
            mAViewWidth = wmWidth;
        }

    }

    /**
     * Must run after setupJazziness, since it adds the freshly built mJazzy to the container
     * layout.
     */
    private void initSensorCtrlView() {
        pageLayout = (RelativeLayout) mView.findViewById(R.id.aw1_h_sensorctrl);
        pageLayout.addView(mJazzy);
    }


    /**
     * Builds the pager with its adapter; pages are 4/5 of the screen width and the full screen
     * height.
     */
    private void setupJazziness(JazzyViewPager.TransitionEffect effect, int count) {
        pagerAdapter = new SensorCtrlAdapter(count);
        mJazzy = new JazzyViewPager(mActivity);
        mJazzy.setTransitionEffect(effect);
        mJazzy.setAdapter(pagerAdapter);
        mJazzy.setPageMargin(5);
        // Keeping count pages on each side alive means every page stays instantiated, so
        // findViewFromObject can return the view for whichever live page was last used.
        mJazzy.setOffscreenPageLimit(count);
        // Lets neighbouring pages draw outside the pager's bounds, so parts of them show beside
        // the narrower centre page.
        mJazzy.setClipChildren(false);
        mJazzy.setLayoutParams(new WindowManager.LayoutParams(
                dm.widthPixels * 4 / 5, dm.heightPixels));
        mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Runs on every page change: refreshes the dots, shuts down playback on the page being
            // left, then prepares the page being entered.
            @Override
            public void onPageSelected(int i) {

                int pos = mJazzy.getCurrentItem();
                // Current page's dot is drawn at full opacity and all others at half; with pos 2
                // of 4 dots, dot 2 gets 1.0 and dots 0, 1 and 3 get 0.5.
                for (int m = 0; m < imageViews.length; m++) {
                    imageViews[m]
                            .setAlpha(1f);
                    if (pos != m) {
                        imageViews[m]
                                .setAlpha(0.5f);
                    }
                }
                // The fragment is told playback stopped on every page change, even when nothing
                // was playing.
                mainFragment.statPlay(false);
                View view = null;
                ImageView play_imgb = null;
                TextView rectiming_tv = null;
                LinearLayout video_page_llt = null;
                ImageView livePicImgb = null;
                RelativeLayout rec_rlt = null;
                RelativeLayout logoLayout = null;
                ProgressBar buffing_pBar = null;
                ProgressBar talk_loading = null;
                GLSurfaceView glSurfaceView = null;

                // mPosition still holds the page being left here; it is updated only after the
                // teardown below.
                if (isPlay && mPosition > 0) {
                    // Recording state lives in the adapter, so the page's timer must be cancelled
                    // and the native save stopped before the player is closed.
                    if (pagerAdapter.isStartRecord) {
                        if (pagerAdapter.timer != null) {
                            pagerAdapter.timer.cancel();
                        }
                        pagerAdapter.isStartRecord = false;
                        NativeAgent.getInstance().stopSave();
                    }
                    // Stop the stream and drop the device connection, then put the left page back
                    // into its idle look with the play button showing.
                    NativeAgent.getInstance().stopPlayer();
                    NativeAgent.getInstance().onDisConnect();
                    isPlay = false;
                    view = mJazzy.findViewFromObject(mPosition);
                    glSurfaceView = (GLSurfaceView) view
                            .findViewById(R.id.aw1_main_glsurface_gl);
                    play_imgb = (ImageView) view.findViewById(R.id.aw1_video_play_imgb);
                    buffing_pBar = (ProgressBar) view.findViewById(R.id.aw1_video_buffing_pBar);
                    logoLayout = (RelativeLayout) view.findViewById(R.id.aw1_video_logo_rlt);
                    rec_rlt = (RelativeLayout) view.findViewById(R.id.aw1_video_rec_rlt);
                    rectiming_tv = (TextView) view.findViewById(R.id.aw1_video_rectiming_tv);
                    video_page_llt = (LinearLayout) view.findViewById(R.id.ip116s_video_page_llt);
                    livePicImgb = (ImageView) view.findViewById(R.id.ip116s_live_pic_imgb);
                    talk_loading = (ProgressBar) view.findViewById(R.id.ip116s_talk_loading);
                    // All these views are looked up by id on the page being left and used without
                    // null checks, so the live page layout must contain each one.
                    talk_loading.setVisibility(View.GONE);

                    buffing_pBar.setVisibility(View.GONE);
                    play_imgb.setVisibility(View.VISIBLE);
                    video_page_llt.setVisibility(View.GONE);
                    logoLayout.setVisibility(View.GONE);
                    rec_rlt.setVisibility(View.GONE);
                    rectiming_tv.setVisibility(View.GONE);
                    ((ImageView) view.findViewById(R.id.ip116s_video_record_imgv))
                            .setImageResource(R.drawable.w020_h_video01);

                    // Asks the GL surface to redraw after playback stops.
                    glSurfaceView.requestRender();
                    // Shows the last saved frame of this camera as the page's placeholder, if one
                    // was written by hideBuffing earlier.
                    String liveScreen = SystemUtility.getSnapshotPath(
                            mSensorList.get(mPosition), "live.png");

                    File file = new File(liveScreen);
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(liveScreen);
                        livePicImgb.setBackground(new BitmapDrawable(bitmap));
                        livePicImgb.setVisibility(View.VISIBLE);
                    }


                    // An in-progress recording under 4 seconds is treated as too short, and its
                    // clip and thumbnail are deleted. Recording state flags live in the adapter
                    // and are reset above.
                    deleteShortClip();
                }
                // From here on mPosition refers to the page being entered, which setPrivMode
                // relies on when it looks up the page view.
                mPosition = pos;
                if (mPosition > 0) {
                    view = mJazzy.findViewFromObject(mPosition);
                    play_imgb = (ImageView) view.findViewById(R.id.aw1_video_play_imgb);
                    // The selected camera becomes the current device, both here and in the shared
                    // cache other screens read.
                    deviceid = mSensorList.get(pos);
                    MainApplication.mApp.getCache().setIP116DeviceId(deviceid);
                    String priv_mode = mApp.getMemoryCache().get(deviceid + "priv_mode");
                    String date_format = mApp.getMemoryCache().get(deviceid + "date_format");
                    String priv_on_sec = mApp.getMemoryCache().get(deviceid + "priv_on_sec");
                    // Applies the privacy state last cached for this camera; if last_priv_mode
                    // already equals the cached mode, setPrivMode leaves the page unchanged.
                    setPrivMode(priv_mode, date_format, priv_on_sec);
                    Account account = MainApplication.AccountManager.getAccount(deviceid);
                    // A camera with no account record is given the play icon, not the offline
                    // picture.
                    if (account == null
                            || account.getOnline() == 1) {
                        play_imgb.setImageResource(com.module.cloud.R.drawable.ip116_btn_play_nor);
                    } else {
                        play_imgb.setImageResource(R.drawable.ip116_offline_pic);
                    }
                }
            }
        });
    }

    /**
     * Informs the user that privacy mode cannot be turned on during a recording; its only button
     * closes the dialog.
     */
    private void showBuild() {
        final Dialog build;
        build = new Dialog(mActivity, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
        // Touching outside does not close the dialog; only its button does.
        build.setCanceledOnTouchOutside(false);
        TextView othersTv = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
        ProgressBar step3_pBar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar conn_pBar = (ProgressBar) build.findViewById(R.id.progressBar_conn);

        step3_pBar.setVisibility(View.GONE);
        conn_pBar.setVisibility(View.GONE);

        othersTv.setText(R.string.ip116s_live_mode);
        Button cancelBtn = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        cancelBtn.setText(R.string.OK);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

    }

    /**
     * Confirms turning privacy mode on; the switch was already moved to off by the user, so cancel
     * and back both move it back to on.
     */
    private void privacyVideo(final SwitchButton privSbtn, final TextView hintTv) {
        final Dialog build = new Dialog(mActivity, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1_h_dialog_privmode);
        Button cancel = (Button) build.findViewById(R.id.prv_dialog_cancel);
        Button ok = (Button) build.findViewById(R.id.prv_dialog_ok);
        // Declining, by the button or by back in the cancel listener below, restores the switch to
        // on without sending anything to the camera.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
                privSbtn.setChecked(true);
            }
        });
        // Confirming sends mode 1 for the current device and marks the adapter closed, which
        // blocks snapshots and makes the record button only stop and clean up.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                mainFragment.sendSetPrivMode(deviceid, 1);
                pagerAdapter.isClosed = true;
            }
        });

        build.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                privSbtn.setChecked(true);
            }
        });
    }

    /**
     * Entry point for callers when the sensor list or page count changes.
     */
    public void updateHomeSensors(ArrayList<String> sensorList, int countPage) {
        ViewLiveSensorEvent(sensorList, countPage);
    }

    /**
     * Rebuilds the dots when the page count differs from the last call, creates the pager on first
     * use, then makes the adapter redraw with the new count.
     */
    public void ViewLiveSensorEvent(ArrayList<String> list, int count1) {
        mSensorList = list;

        // imgCount starts at 0, so the first call with any positive count builds the dots; a
        // repeat call with the same count reuses the existing ones.
        if (imgCount != count1) {
            imageViews = new ImageView[count1];
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < count1; i++) {
                imageView = new ImageView(mActivity);
                imageView.setLayoutParams(params);
                imageView.setPadding(5, 0, 5, 0);
                imageViews[i] = imageView;
                // Dot 0 uses the home icon and the rest a circle; dots not on the current page
                // start dimmer, 0.8 for the home dot and 0.5 for the others.
                if (i == 0) {
                    imageViews[i].setImageDrawable(mActivity
                            .getResources()
                            .getDrawable(R.drawable.aw1_h_focushome));
                    if (mPosition != i) {
                        imageViews[i].setAlpha(0.8f);
                    }
                } else {
                    imageViews[i].setImageDrawable(mActivity
                            .getResources()
                            .getDrawable(R.drawable.aw1_h_focuscircle));
                    if (mPosition != i) {
                        imageViews[i].setAlpha(0.5f);
                    }
                }
                imageViews[i].setVisibility(View.VISIBLE);
            }
        }
        // Cleared before the dots are re-added so repeated calls do not add the same ImageViews
        // twice.
        viewPoints.removeAllViews();
        // The pager is created once; later calls only change the adapter's count, so pager
        // settings such as the offscreen limit keep their first values.
        if (pagerAdapter == null || pageLayout == null) {
            setupJazziness(JazzyViewPager.TransitionEffect.Standard, count1);
            initSensorCtrlView();
        }
        for (int i = 0; i < count1; i++) {
            viewPoints.addView(imageViews[i]);
        }
        // Hides the dots for a single page, shows them otherwise.
        if (count1 == 1) {
            viewPoints.setVisibility(View.GONE);
        } else {
            viewPoints.setVisibility(View.VISIBLE);
        }
        // Setting count before notifyDataSetChanged matters: the adapter's override copies count
        // into mChildCount, which getItemPosition uses to rebuild that many pages.
        pagerAdapter.count = count1;
        imgCount = count1;
        pagerAdapter.notifyDataSetChanged();
    }

    public void setCurrentItem(int position) {
        if (mJazzy != null) {
            mJazzy.setCurrentItem(0);
        }
    }

    /**
     * Connects to the current camera only when a live page is selected; on the home page nothing
     * happens.
     */
    public void connect() {
        if (mPosition > 0) {
            NativeAgent.getInstance().onConnect(deviceid, 0);
        }
    }

    /**
     * Resets last_priv_mode so the next setPrivMode call is applied even when the mode has not
     * changed, then shuts audio, player and connection down for a live page.
     */
    public void stopPlay() {
        last_priv_mode = "-1";
        isPlay = false;
        if (mPosition > 0) {
            NativeAgent.getInstance().onStopAudio();
            NativeAgent.getInstance().stopPlayer();
            NativeAgent.getInstance().onDisConnect();

        }
    }

    /**
     * Swaps the play button for the buffering spinner on the current page, but only while isPlay
     * is set.
     */
    public void showBuffing() {
        View view = null;
        ImageView play_imgb = null;
        ProgressBar buffing_pBar = null;
        if (isPlay) {
            view = mJazzy.findViewFromObject(mPosition);
            play_imgb = (ImageView) view.findViewById(R.id.aw1_video_play_imgb);
            buffing_pBar = (ProgressBar) view.findViewById(R.id.aw1_video_buffing_pBar);
            buffing_pBar.setVisibility(View.VISIBLE);
            play_imgb.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the play button, spinner and stored placeholder while playing, then saves the current
     * frame as live.png for the current camera.
     */
    public void hideBuffing() {
        View view = null;
        ImageView play_imgb = null;
        ProgressBar buffing_pBar = null;
        RelativeLayout logoLayout = null;
        ImageView livePicImgb = null;
        if (isPlay) {
            view = mJazzy.findViewFromObject(mPosition);
            play_imgb = (ImageView) view.findViewById(R.id.aw1_video_play_imgb);
            buffing_pBar = (ProgressBar) view.findViewById(R.id.aw1_video_buffing_pBar);
            logoLayout = (RelativeLayout) view.findViewById(R.id.aw1_video_logo_rlt);
            livePicImgb = (ImageView) view.findViewById(R.id.ip116s_live_pic_imgb);
            play_imgb.setVisibility(View.GONE);
            buffing_pBar.setVisibility(View.GONE);
            livePicImgb.setVisibility(View.GONE);
            // The saved frame uses the name "live.png", which instantiateItem and the page reset
            // paths check for and show as the placeholder.
            String liveScreen = SystemUtility.getSnapshotPath(mSensorList.get(mPosition));
            NativeAgent.getInstance().snapshot(liveScreen, "live.png");

        }
    }

    /**
     * Forces the next setPrivMode call to be applied even if the mode matches the last one.
     */
    public void initPrivMode() {
        last_priv_mode = "-1";
    }

    /**
     * Applies a privacy mode string to the current live page: "0" turns the switch on and hides
     * the hint, "1" turns it off, shows the hint and may add the time privacy began.
     */
    public void setPrivMode(String priv_mode, String date_format, String priv_on_sec) {
        if (priv_mode == null) {
            return;
        }
        // The home page has no privacy controls, and the view may not exist yet or lack the hint,
        // so each case returns without changing last_priv_mode.
        if (mPosition < 1) return;
        View view = mJazzy.findViewFromObject(mPosition);
        if (view == null) return;

        TextView hintTv = (TextView) view.findViewById(R.id.aw1_video_hint_tv);
        SwitchButton privSbtn = (SwitchButton) view.findViewById(R.id.aw1_home_priv_sbtn);
        LinearLayout video_page_llt = (LinearLayout) view.findViewById(R.id.ip116s_video_page_llt);
        if (hintTv == null) return;
        // Repeated updates with the same mode are ignored; initPrivMode and stopPlay reset
        // last_priv_mode to "-1" so the page is refreshed again.
        if (last_priv_mode.equals(priv_mode)) {
            return;
        }

        last_priv_mode = priv_mode;

        if (priv_mode.equals("0")) {
            hintTv.setVisibility(View.GONE);
            privSbtn.setChecked(true);
        } else if (priv_mode.equals("1")) {
            // Privacy on: the hint is shown and the control bar hidden, and the switch is turned
            // off under ignorePrivChange so no command is sent back.
            hintTv.setVisibility(View.VISIBLE);
            ignorePrivChange = true;
            privSbtn.setChecked(false);
            ignorePrivChange = false;
            video_page_llt.setVisibility(View.GONE);
            // priv_on_sec is seconds since the epoch; with date_format "2" and priv_on_sec "86400"
            // the hint ends with 02/01/1970 00:00:00.
            if (!date_format.isEmpty() && !priv_on_sec.isEmpty()) {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        dateFormate[Integer.valueOf(date_format)]);
                // The time is formatted in GMT+0, not the phone's zone.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                String date = sdf.format(new Date(Long.valueOf(priv_on_sec) * 1000));
                hintTv.setText(mActivity.getString(R.string.ip116s_live_camera_hint) + "\n" + date);
            }
        }
    }

    /**
     * A recording shorter than 4 timer ticks is treated as too short, and its clip and thumbnail
     * are deleted.
     */
    private void deleteShortClip() {
        // The timer writes recordNum then adds one, first at once and then every second, so a stop
        // about 2.5 s after starting leaves recordNum at 3 and deletes both files.
        if (recordDate != null && recordNum < 4) {

            // The file names rebuild the ones the record button wrote: the device's video prefix,
            // the recordDate stamp, then ".mp4" for the clip and ".png" for its thumbnail.
            if (SystemUtility.isDB20Device(deviceid)) {
                String VideoFileName = SystemUtility.DB20_VIDEO_FILE_NAME
                        + recordDate + ".mp4";
                String recordPath = SystemUtility.getDB20RecordPath(deviceid, VideoFileName);
                SystemUtility.deleteFile(new File(recordPath));

                String PIC_FileName = SystemUtility.DB20_VIDEO_FILE_NAME
                        + recordDate + ".png";
                recordPath = SystemUtility.getDB20RecordPath(deviceid, PIC_FileName);
                SystemUtility.deleteFile(new File(recordPath));
            } else {
                String VideoFileName = SystemUtility.VIDEO_FILE_NAME
                        + recordDate + ".mp4";
                String recordPath = SystemUtility.getRecordPath(deviceid, VideoFileName);
                SystemUtility.deleteFile(new File(recordPath));

                String PIC_FileName = SystemUtility.VIDEO_FILE_NAME
                        + recordDate + ".png";
                recordPath = SystemUtility.getRecordPath(deviceid, PIC_FileName);
                SystemUtility.deleteFile(new File(recordPath));
            }
        }
    }

    /**
     * Decides whether to offer a firmware update for a device, using cached version info if all of
     * it is present and otherwise asking the server.
     */
    private void getDeviceLates(String deviceId, String currentFw) {

        // Without a readable version there is nothing to compare, and getLatestfw's URL builder
        // (APIURL.AM_getNewfwInfo, a non-null Kotlin String) would throw on null.
        if (currentFw == null || currentFw.equalsIgnoreCase("FAIL") || currentFw.length() == 0) {
            return;
        }
        // "1.2.3-debug" becomes "1.2.3", so debug builds are compared by their plain version.
        currentFw = currentFw.replaceAll("-debug", "").trim();

        // The memory cache keys are the device id followed by the field name; getLatestfw writes
        // these same keys.
        this.latestFw = mApp.getMemoryCache().get(deviceId + "fwVer");
        forceUpdate = mApp.getMemoryCache().get(deviceId + "forceUpdate");
        this.latest_url = mApp.getMemoryCache().get(deviceId + "latest_url");

        // A missing or empty cached field sends the check to the server; getLatestfw repeats the
        // comparison itself once the reply arrives.
        if (this.latestFw == null || forceUpdate == null || this.latest_url == null
                || this.latestFw.length() == 0 || forceUpdate.length() == 0 || this.latest_url.length() == 0) {
            getLatestfw(deviceId, currentFw);
            return;
        }

        // versions are compared part by part as numbers
        if (this.latestFw != null && this.latestFw.contains(".")
                && SystemUtility.compareVersion(currentFw, this.latestFw) <= -1) {

            // A forced update shows the dialog whose text is the forced-update message; otherwise
            // the optional prompt appears only once per device, tracked in
            // MainApplication.mAuthDeviceUpdateList for as long as that list keeps the id.
            if (forceUpdate.equals("1")) {
                upDateFw(this.latestFw, latest_url);
            } else {
                if (!MainApplication.mAuthDeviceUpdateList
                        .contains(deviceId)) {
                    ShowUpdateDevice();
                    MainApplication.mAuthDeviceUpdateList
                            .add(deviceId);
                }
            }

        }
    }


    /**
     * Fetches firmware info for a device over HTTPS with the application's socket factory, caches
     * it and then applies the same update rules as getDeviceLates.
     */
    public void getLatestfw(final String deviceId, final String currentFw) {
        String url = SystemUtility.getfwInfo(deviceId, currentFw);
        AsyncHttpClient c = new AsyncHttpClient();
        c.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        c.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] data) {
                // The body is decoded with the platform default charset.
                String result = new String(data);

                try {
                    // The reply carries "mcuFW" as a string that itself holds JSON, so it is read
                    // as a string and parsed a second time.
                    JSONObject j = new JSONObject(result);
                    String mcuFW = j.getString("mcuFW");
                    JSONObject obj = new JSONObject(mcuFW);
                    Iterator<String> it = obj.keys();
                    // Only fwVer, forceUpdate and url are stored, each both in a field and in the
                    // memory cache; url is cached under the key "latest_url", and summary is read
                    // but not kept.
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        if (key.equals("fwVer")) {
                            latestFw = obj.getString(key);
                            mApp.getMemoryCache().set(deviceId + "fwVer", latestFw);
                        } else if (key.equals("summary")) {
                            obj.getString(key);
                        } else if (key.equals("forceUpdate")) {
                            forceUpdate = obj.getString(key);
                            mApp.getMemoryCache().set(deviceId + "forceUpdate", forceUpdate);
                        } else if (key.equals("url")) {
                            latest_url = obj.getString(key);
                            mApp.getMemoryCache().set(deviceId + "latest_url", latest_url);
                        }
                    }

                    // versions are compared part by part as numbers
                    if (latestFw != null && latestFw.contains(".")
                            && SystemUtility.compareVersion(currentFw, latestFw) <= -1) {

                        if (forceUpdate.equals("1")) {
                            upDateFw(latestFw, latest_url);
                        } else {

                            if (!MainApplication.mAuthDeviceUpdateList
                                    .contains(deviceId)) {
                                ShowUpdateDevice();
                                MainApplication.mAuthDeviceUpdateList
                                        .add(deviceId);
                            }
                        }
                    }
                } catch (JSONException e1) {

                }
            }

            // A failed request leaves the cache and fields as they were, so the next play tap asks
            // the server again if a cached field is still missing.
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
            }
        });
    }

    /**
     * Shows the forced-update dialog: cancel stops playback on the current page and returns it to
     * its idle state; update opens the device screen with the device id as "updateDeviceID".
     */
    private void upDateFw(String fwVersion, String fwUrl) {

        // Only one update dialog is kept in the build field, so an open one is closed before
        // another is created.
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(mActivity, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        // Touching outside does not close this dialog; a choice must be made.
        build.setCanceledOnTouchOutside(false);
        Button button_cancel = (Button) build
                .findViewById(R.id.custom_dialog_cancel_1);
        Button button_ok = (Button) build
                .findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);

        button_ok.setText(R.string.selnevik_device_update_now);
        button_cancel.setText(com.module.view.R.string.selnevik_cancle);
        prv_warning.setText(R.string.Reminder);
        dialog_tv.setText(R.string.selnevik_device_update_force);

        button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Declining also ends the stream: player stopped, connection dropped, isPlay
                // cleared, and the page reset the same way onPageSelected resets a page being
                // left.
                NativeAgent.getInstance().stopPlayer();
                NativeAgent.getInstance().onDisConnect();
                isPlay = false;
                View view = mJazzy.findViewFromObject(mPosition);
                GLSurfaceView glSurfaceView = (GLSurfaceView) view
                        .findViewById(R.id.aw1_main_glsurface_gl);
                ImageView play_imgb = (ImageView) view.findViewById(R.id.aw1_video_play_imgb);
                ProgressBar buffing_pBar = (ProgressBar) view.findViewById(R.id.aw1_video_buffing_pBar);
                RelativeLayout logoLayout = (RelativeLayout) view.findViewById(R.id.aw1_video_logo_rlt);
                RelativeLayout rec_rlt = (RelativeLayout) view.findViewById(R.id.aw1_video_rec_rlt);
                TextView rectiming_tv = (TextView) view.findViewById(R.id.aw1_video_rectiming_tv);
                LinearLayout video_page_llt = (LinearLayout) view.findViewById(R.id.ip116s_video_page_llt);
                ImageView livePicImgb = (ImageView) view.findViewById(R.id.ip116s_live_pic_imgb);
                ProgressBar talk_loading = (ProgressBar) view.findViewById(R.id.ip116s_talk_loading);
                talk_loading.setVisibility(View.GONE);
                buffing_pBar.setVisibility(View.GONE);
                play_imgb.setVisibility(View.VISIBLE);
                video_page_llt.setVisibility(View.GONE);
                logoLayout.setVisibility(View.GONE);
                rec_rlt.setVisibility(View.GONE);
                rectiming_tv.setVisibility(View.GONE);
                glSurfaceView.requestRender();
                // Placeholder comes from the current deviceid, which matches the page at mPosition
                // when play was started from that page.
                String liveScreen = SystemUtility.getSnapshotPath(deviceid, "live" + ".png");

                File file = new File(liveScreen);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(liveScreen);
                    livePicImgb.setBackground(new BitmapDrawable(bitmap));
                    livePicImgb.setVisibility(View.VISIBLE);
                }
                build.dismiss();
            }
        });

        button_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MainApplication.AccountManager.getAccount(deviceid);

                // Makes the device current in the shared cache before opening the device screen.
                mApp.getCache().setIP116DeviceId(deviceid);
                Intent intent = new Intent(
                        mActivity,
                        IP116sMainActivity.class);
                intent.putExtra("updateDeviceID", deviceid);
                mActivity.startActivity(intent);

                build.dismiss();
            }
        });


    }

    /**
     * Shows the optional update dialog; its buttons behave as in upDateFw, only the layout and
     * texts differ, and the same build field is reused.
     */
    private void ShowUpdateDevice() {

        // Closing a previous update dialog keeps at most one on screen.
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(mActivity, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_formatsd_device_update_dialog);
        Button button_cancel = (Button) build
                .findViewById(R.id.custom_dialog_cancel_1);
        Button button_ok = (Button) build
                .findViewById(R.id.custom_dialog_ok_1);

        button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Declining stops playback and resets the current page to its idle state, as in
                // upDateFw.
                NativeAgent.getInstance().stopPlayer();
                NativeAgent.getInstance().onDisConnect();
                isPlay = false;
                View view = mJazzy.findViewFromObject(mPosition);
                GLSurfaceView glSurfaceView = (GLSurfaceView) view
                        .findViewById(R.id.aw1_main_glsurface_gl);
                ImageView play_imgb = (ImageView) view.findViewById(R.id.aw1_video_play_imgb);
                ProgressBar buffing_pBar = (ProgressBar) view.findViewById(R.id.aw1_video_buffing_pBar);
                RelativeLayout logoLayout = (RelativeLayout) view.findViewById(R.id.aw1_video_logo_rlt);
                RelativeLayout rec_rlt = (RelativeLayout) view.findViewById(R.id.aw1_video_rec_rlt);
                TextView rectiming_tv = (TextView) view.findViewById(R.id.aw1_video_rectiming_tv);
                LinearLayout video_page_llt = (LinearLayout) view.findViewById(R.id.ip116s_video_page_llt);
                ImageView livePicImgb = (ImageView) view.findViewById(R.id.ip116s_live_pic_imgb);
                ProgressBar talk_loading = (ProgressBar) view.findViewById(R.id.ip116s_talk_loading);
                talk_loading.setVisibility(View.GONE);
                buffing_pBar.setVisibility(View.GONE);
                play_imgb.setVisibility(View.VISIBLE);
                video_page_llt.setVisibility(View.GONE);
                logoLayout.setVisibility(View.GONE);
                rec_rlt.setVisibility(View.GONE);
                rectiming_tv.setVisibility(View.GONE);
                glSurfaceView.requestRender();
                String liveScreen = SystemUtility.getSnapshotPath(deviceid, "live" + ".png");

                File file = new File(liveScreen);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(liveScreen);
                    livePicImgb.setBackground(new BitmapDrawable(bitmap));
                    livePicImgb.setVisibility(View.VISIBLE);
                }
                build.dismiss();
            }
        });

        button_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MainApplication.AccountManager.getAccount(deviceid);

                mApp.getCache().setIP116DeviceId(deviceid);
                Intent intent = new Intent(
                        mActivity,
                        IP116sMainActivity.class);
                intent.putExtra("updateDeviceID", deviceid);
                mActivity.startActivity(intent);

                build.dismiss();
            }
        });

    }

    public void setAViewRecord(int width, int height) {
    }

    /**
     * Supplies the pager's pages: position 0 is the home page from the fragment, every other
     * position a live page bound to the camera id at the same index in mSensorList.
     */
    private class SensorCtrlAdapter extends PagerAdapter {
        /**
         * Page count reported to the pager; ViewLiveSensorEvent sets it before calling
         * notifyDataSetChanged.
         */
        private int count = 0;
        private RelativeLayout view;
        /**
         * Number of getItemPosition calls still to answer with POSITION_NONE after a data change.
         */
        private int mChildCount = 0;
        protected int c_Position;
        /**
         * Ticks once a second while recording; shared by all pages, so only one recording can run
         * at a time.
         */
        protected Timer timer;
        /**
         * After setAudioMute(0) this is true and after setAudioMute(1) it is false; the audio
         * button flips it on each tap and picks its icon from it.
         */
        protected boolean audioIsClick = true;

        public SensorCtrlAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Copies the count first so the next getItemPosition calls force every page to be rebuilt.
         */
        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * A page may be wrapped in an OutlineContainer, so its first child is compared with the
         * page object; other views are compared directly.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            if (arg0 instanceof OutlineContainer) {
                return ((OutlineContainer) arg0).getChildAt(0) == arg1;
            } else {
                return arg0 == arg1;
            }
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }

        /**
         * Builds one page: the home layout for position 0, handed to the fragment, or a live
         * layout whose controls are wired to the player for the camera at this position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater flater = LayoutInflater.from(mActivity);
            if (position == 0) {
                view = (RelativeLayout) flater.inflate(
                        R.layout.aw1_main_itme_page, null);
                mainFragment.updateHomeIndex(view);
            } else {
                // Every control looked up below is final so the listeners created in this call
                // keep using this page's own views.
                view = (RelativeLayout) flater.inflate(
                        R.layout.aw1_main_live_item, null);
                final RelativeLayout fullVideoLayout = (RelativeLayout) view
                        .findViewById(R.id.aw1_video_fullvideo_rlt);
                final GLSurfaceView glSurfaceView = (GLSurfaceView) view
                        .findViewById(R.id.aw1_main_glsurface_gl);
                final RelativeLayout topLayout = (RelativeLayout) view
                        .findViewById(R.id.aw1_main_top_rlt);
                final ImageView play_imgb = (ImageView) view.findViewById(R.id.aw1_video_play_imgb);
                final ProgressBar buffing_pBar = (ProgressBar) view.findViewById(R.id.aw1_video_buffing_pBar);
                final RelativeLayout logoLayout = (RelativeLayout) view.findViewById(R.id.aw1_video_logo_rlt);
                final RelativeLayout rec_rlt = (RelativeLayout) view.findViewById(R.id.aw1_video_rec_rlt);
                final TextView hint_tv = (TextView) view.findViewById(R.id.aw1_video_hint_tv);
                final View clickback_v = view.findViewById(R.id.aw1_video_clickback_v);
                final TextView rectiming_tv = (TextView) view.findViewById(R.id.aw1_video_rectiming_tv);
                final ImageView mic_imgv = (ImageView) view.findViewById(R.id.ip116s_video_mic_imgv);
                final ImageView audio_imgv = (ImageView) view.findViewById(R.id.ip116s_video_audio_imgv);
                final ImageView snapshot_imgv = (ImageView) view.findViewById(R.id.ip116s_video_snapshot_imgv);
                final ImageView record_imgv = (ImageView) view.findViewById(R.id.ip116s_video_record_imgv);
                final ImageView rec_imgv = (ImageView) view.findViewById(R.id.aw1_video_rec_imgv);
                final LinearLayout video_page_llt = (LinearLayout) view.findViewById(R.id.ip116s_video_page_llt);
                final TextView name_tv = (TextView) view.findViewById(R.id.aw1_home_name_tv);
                final SwitchButton priv_sbtn = (SwitchButton) view.findViewById(R.id.aw1_home_priv_sbtn);
                final ImageView livePicImgb = (ImageView) view.findViewById(R.id.ip116s_live_pic_imgb);
                final ProgressBar talk_loading = (ProgressBar) view.findViewById(R.id.ip116s_talk_loading);
                final TextView hold_talk_tv = (TextView) view.findViewById(R.id.ip116_live_hold_talk_tv);
                WindowManager wm = (WindowManager) mActivity
                        .getSystemService(Context.WINDOW_SERVICE);
                // The frame size is recomputed for every live page: portrait gives a 16:9 frame as
                // wide as the screen, landscape uses the whole screen.
                wmHeight = wm.getDefaultDisplay().getHeight();
                wmWidth = wm.getDefaultDisplay().getWidth();


                if (wmHeight > wmWidth) {
                    mAViewHeight = 720 * wmWidth / 1280;
                    mAViewWidth = wmWidth;
                } else {
                    mAViewHeight = wmHeight;
                    mAViewWidth = wmWidth;
                }

                RelativeLayout.LayoutParams para;
                para = (RelativeLayout.LayoutParams) fullVideoLayout.getLayoutParams();

                para.height = mAViewHeight;
                para.width = mAViewWidth;

                fullVideoLayout.setLayoutParams(para);

                // Camera id comes from the same index as the page, so the list must have at least
                // as many entries as the adapter count.
                final String mDeviceid = H4HomeSensors.this.mSensorList.get(position);
                // Binds the camera to this page's GL surface so the native player can draw its
                // video there.
                NativeAgent.getInstance().initDevicesABView(mDeviceid, glSurfaceView);
                // Account lookup happens once when the page is built; the play listener below uses
                // this copy for the firmware check and looks the account up again for the online
                // and auth checks.
                final Account ac = MainApplication.AccountManager.getAccount(mDeviceid);

                if (ac != null && ac.getNickName() != null) {
                    name_tv.setText(ac.getNickName());
                }

                // Privacy switch is hidden when there is no account, when auth is 2, or for DB20
                // devices.
                if (ac == null || ac.getAuth() == 2 || SystemUtility.isDB20Device(mDeviceid)) {
                    priv_sbtn.setVisibility(View.GONE);
                } else {
                    priv_sbtn.setVisibility(View.VISIBLE);
                }

                // The switch shows privacy off as checked: cached mode "1" unchecks it, any other
                // cached value checks it, and no cached value leaves its default.
                String priv_mode = mApp.getMemoryCache().get(mDeviceid + "priv_mode");
                if (priv_mode != null) {
                    if (priv_mode.equals("1")) {
                        priv_sbtn.setChecked(false);
                    } else {
                        priv_sbtn.setChecked(true);
                    }
                }


                // Offline or unknown cameras get the offline picture and a switch that ignores
                // taps; online cameras get the play icon and an active switch.
                if (ac == null || ac.getOnline() == 0) {
                    play_imgb.setImageResource(R.drawable.ip116_offline_pic);
                    priv_sbtn.setClickable(false);
                } else if (ac.getOnline() == 1) {
                    play_imgb.setImageResource(com.module.cloud.R.drawable.ip116_btn_play_nor);
                    priv_sbtn.setClickable(true);
                }


                // Shows the last frame saved by hideBuffing, if any, until the stream starts.
                String liveScreen = SystemUtility.getSnapshotPath(mDeviceid, "live.png");

                File file = new File(liveScreen);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(liveScreen);
                    livePicImgb.setBackground(new BitmapDrawable(bitmap));
                    livePicImgb.setVisibility(View.VISIBLE);
                }

                // While playing, a tap on the video toggles the control bar; isShowFlags is true
                // while the bar is shown.
                glSurfaceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isPlay) {

                            String priv_mode = mApp.getMemoryCache().get(mDeviceid + "priv_mode");

                            // With privacy mode "1" cached, the flag is forced to true so the step
                            // below hides the bar; every tap then keeps it hidden.
                            if (priv_mode != null && priv_mode.equals("1")) {
                                priv_sbtn.setChecked(false);
                                isShowFlags = true;
                                hint_tv.setVisibility(View.VISIBLE);
                                video_page_llt.setVisibility(View.GONE);
                            }
                            if (isShowFlags) {
                                video_page_llt.setVisibility(View.GONE);
                            } else {
                                video_page_llt.setVisibility(View.VISIBLE);
                            }
                            isShowFlags = !isShowFlags;
                        }
                    }
                });


                // Starts live video on this page after the firmware check and the online and auth
                // checks.
                play_imgb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Firmware version comes from the memory cache; a null or "FAIL" value
                        // makes getDeviceLates return without checking.
                        String fwVersion = mApp.getMemoryCache().get(
                                mDeviceid + "fw_version");

                        if (mDeviceid != null && mDeviceid.length() != 0
                                && ac != null && ac.getAuth() != 2) {
                            getDeviceLates(mDeviceid, fwVersion);
                        }

                        // The fragment is told playback started before the checks below, so it is
                        // told even when an offline camera or an expired auth ends the tap early.
                        mainFragment.statPlay(true);
                        H4HomeSensors.this.deviceid = H4HomeSensors.this.mSensorList.get(position);
                        MainApplication.mApp.getCache().setIP116DeviceId(H4HomeSensors.this.deviceid);
                        Account account = MainApplication.AccountManager.getAccount(H4HomeSensors.this.deviceid);
                        // Only an account marked offline stops here; a camera with no account goes
                        // on to play.
                        if (account != null
                                && account.getOnline() != 1) {
                            return;
                        }

                        // Any auth value other than 0 requires DateUtils.myChecAuthDate to pass;
                        // if it fails a toast is shown and playback does not start.
                        if (null != account && account.getAuth() != 0) {
                            if (!DateUtils.myChecAuthDate(account)) {
                                ToastUtil
                                        .showToast(mActivity
                                                .getString(R.string.aw1_period));
                                return;
                            }
                        }

                        // Play state is set before the native call: snapshot, record and
                        // hold-to-talk need isPlayStatus, and isClosed is cleared for the new
                        // session.
                        isPlayStatus = true;
                        isClosed = false;
                        audioIsClick = false;
                        isPlay = true;

                        NativeAgent.getInstance().onStartYUVPlay(H4HomeSensors.this.deviceid);
                        // Playback starts with setAudioMute(1) and the sound01 icon, matching
                        // audioIsClick set to false above.
                        NativeAgent.getInstance().setAudioMute(1);
                        audio_imgv.setImageResource(R.drawable.w020_h_sound01);
                        play_imgb.setVisibility(View.GONE);
                        buffing_pBar.setVisibility(View.VISIBLE);
                        video_page_llt.setVisibility(View.VISIBLE);
                        isShowFlags = true;
                    }
                });

                // Alternates between sound01 with setAudioMute(1) and sound02 with
                // setAudioMute(0), starting from whichever audioIsClick says is current.
                audio_imgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (audioIsClick) {
                            audio_imgv.setImageResource(R.drawable.w020_h_sound01);
                            NativeAgent.getInstance().setAudioMute(1);
                        } else {
                            audio_imgv.setImageResource(R.drawable.w020_h_sound02);
                            NativeAgent.getInstance().setAudioMute(0);
                        }
                        audioIsClick = !audioIsClick;
                    }
                });
                // Hold-to-talk: pressing for 800 ms starts sending audio to the camera; releasing
                // earlier cancels the pending start.
                mic_imgv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Keeps this page's views in adapter fields so startTask, which runs later
                        // from the handler, updates the page the press came from.
                        m_audio_imgv = audio_imgv;
                        m_talk_loading = talk_loading;
                        m_hold_talk_tv = hold_talk_tv;

                        // Returning false before playback leaves the touch unconsumed, so no
                        // further events of the gesture reach this listener.
                        if (!isPlayStatus) {
                            return false;
                        }
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mic_imgv.setImageResource(R.drawable.w020_h_mic02);
                            m_hold_talk_tv.setVisibility(View.VISIBLE);
                            // twoWaySpeaker runs startTask 800 ms after the press unless release
                            // or cancel removes it first.
                            handler.postDelayed(twoWaySpeaker, 800);
                        } else if ((event.getAction() == MotionEvent.ACTION_UP) ||
                                event.getAction() == MotionEvent.ACTION_CANCEL) {
                            // Removing the callback first means a short tap never starts talking;
                            // if the long press did start, audio capture stops and camera sound is
                            // unmuted with setAudioMute(0).
                            handler.removeCallbacks(twoWaySpeaker);
                            // isLongPress is set in startTask and cleared here when the long
                            // press ends.
                            if (isLongPress) {
                                isLongPress = false;
                                NativeAgent.getInstance().onStopAudio();
                                audioIsClick = true;
                                audio_imgv.setImageResource(R.drawable.w020_h_sound02);
                                NativeAgent.getInstance().setAudioMute(0);
                                m_audio_imgv.setImageResource(R.drawable.w020_h_sound02);
                                m_talk_loading.setVisibility(View.GONE);
                                m_hold_talk_tv.setVisibility(View.GONE);
                            } else {
                                hold_talk_tv.setVisibility(View.VISIBLE);
                            }
                            // Every release resets the mic icon and hides the hint and spinner,
                            // whether talking began or not.
                            mic_imgv.setImageResource(R.drawable.w020_h_mic01);
                            hold_talk_tv.setVisibility(View.GONE);
                            m_hold_talk_tv.setVisibility(View.GONE);
                            m_talk_loading.setVisibility(View.GONE);
                        }

                        return true;
                    }
                });

                // Saves a still of the live stream on a background thread, plays a short flash on
                // this page and tells the fragment.
                snapshot_imgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No snapshot before play has started or while privacy mode is confirmed
                        // on.
                        if (!isPlayStatus || isClosed) {
                            return;
                        }
                        // The lock covers only creating and starting the thread; the snapshot
                        // itself runs outside it.
                        synchronized (lockShoot) {
                            new Thread(new Runnable() {
                                public void run() {
                                    if (SystemUtility.isDB20Device(H4HomeSensors.this.deviceid)) {
                                        // Names are the device's picture prefix plus a
                                        // yyyyMMdd_HHmmss stamp; Locale.US keeps the digits ASCII
                                        // whatever the phone's language. DB20 devices use their
                                        // own prefix and folder.
                                        SimpleDateFormat sd = new SimpleDateFormat(
                                                "yyyyMMdd_HHmmss", Locale.US);
                                        String date = sd.format(new Date());
                                        String PIC_FILE_NAME = SystemUtility.DB20_PIC_FILE_NAME
                                                + date + ".png";
                                        String db_screen = SystemUtility.getDB20HSnapshotPath(H4HomeSensors.this.deviceid);
                                        NativeAgent.getInstance().snapshot(
                                                db_screen, PIC_FILE_NAME);
                                    } else {
                                        SimpleDateFormat sd = new SimpleDateFormat(
                                                "yyyyMMdd_HHmmss", Locale.US);
                                        String date = sd.format(new Date());
                                        String PIC_FILE_NAME = SystemUtility.PIC_FILE_NAME
                                                + date + ".png";
                                        String screen = SystemUtility.getSnapshotPath(H4HomeSensors.this.deviceid);
                                        NativeAgent.getInstance().snapshot(
                                                screen, PIC_FILE_NAME);
                                    }
                                }
                            }).start();
                        }
                        // The white overlay fades from 0.3 to 0 alpha over 300 ms as visible
                        // feedback.
                        ObjectAnimator bgAnim = ObjectAnimator.ofFloat(
                                clickback_v, "alpha", 0.3f, 0f);
                        bgAnim.setDuration(300);
                        bgAnim.start();
                        mainFragment.onCapture();
                    }
                });

                // Toggles recording for the current device; while privacy is confirmed on it only
                // stops and cleans up.
                record_imgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!isPlayStatus) {
                            return;
                        }

                        // With privacy on, the short-clip check runs first, then an active
                        // recording is stopped and its indicators hidden.
                        if (isClosed) {
                            deleteShortClip();


                            if (isStartRecord) {
                                record_imgv.setImageResource(R.drawable.w020_h_video01);
                                if (timer != null) {
                                    timer.cancel();
                                }
                                rec_rlt.setVisibility(View.GONE);
                                isStartRecord = false;
                                NativeAgent.getInstance().stopSave();
                            }

                            return;
                        }
                        // Starting and stopping run under one lock, so one tap fully switches
                        // isStartRecord before another can act.
                        synchronized (lock) {
                            if (!isStartRecord) {
                                // recordDate stamps both the thumbnail and the clip, and
                                // deleteShortClip later rebuilds the same two names from it.
                                SimpleDateFormat sd = new SimpleDateFormat(
                                        "yyyyMMdd_HHmmss", Locale.US);
                                recordDate = sd.format(new Date());
                                if (SystemUtility.isDB20Device(deviceid)) {
                                    String recordPath = SystemUtility.getDB20HRecordPath(deviceid);
                                    String PIC_FILE_NAME = SystemUtility.DB20_VIDEO_FILE_NAME
                                            + recordDate + ".png";
                                    // The thumbnail is saved before recording starts, so it holds
                                    // the first frame of the clip.
                                    NativeAgent.getInstance().snapshot(recordPath, PIC_FILE_NAME);
                                    String VIDEO_FILE_NAME = SystemUtility.DB20_VIDEO_FILE_NAME
                                            + recordDate + ".mp4";
                                    NativeAgent.getInstance().startSave(recordPath, VIDEO_FILE_NAME);
                                } else {
                                    String recordPath = SystemUtility.getRecordPath(deviceid);
                                    String PIC_FILE_NAME = SystemUtility.VIDEO_FILE_NAME
                                            + recordDate + ".png";
                                    NativeAgent.getInstance().snapshot(recordPath, PIC_FILE_NAME);
                                    String VIDEO_FILE_NAME = SystemUtility.VIDEO_FILE_NAME
                                            + recordDate + ".mp4";
                                    NativeAgent.getInstance().startSave(recordPath, VIDEO_FILE_NAME);
                                }


                                // The counter restarts at zero for each recording; deleteShortClip
                                // compares it with 4.
                                recordNum = 0;
                                isStartRecord = true;
                                record_imgv.setImageResource(R.drawable.w020_h_video02);
                                // A daemon timer, so it does not keep the process alive; it must
                                // be cancelled on every stop path.
                                timer = new Timer(true);
                                // First tick at once, then every 1000 ms; each tick hops to the UI
                                // thread, where the label and counter are changed.
                                timer.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        mActivity.runOnUiThread(new Runnable() {
                                            public void run() {

                                                // Checked again on the UI thread, since a queued
                                                // tick can still run after recording has stopped.
                                                if (isStartRecord) {
                                                    String total_time = MyUtil.num2time(recordNum);
                                                    LOG.i("recording-time:" + total_time);
                                                    recordNum += 1;
                                                    rectiming_tv.setText(total_time);
                                                }
                                            }
                                        });
                                    }
                                }, 0, 1000);
                                rectiming_tv.setVisibility(View.VISIBLE);
                                rec_rlt.setVisibility(View.VISIBLE);
                            } else {
                                // Stopping hides the indicators, cancels the timer, ends the
                                // native save and then drops clips shorter than 4 ticks.
                                rectiming_tv.setVisibility(View.GONE);
                                rec_rlt.setVisibility(View.GONE);
                                record_imgv
                                        .setImageResource(R.drawable.w020_h_video01);
                                timer.cancel();
                                isStartRecord = false;
                                NativeAgent.getInstance().stopSave();
                                // When recording stops by toggle, the short-clip cleanup runs for
                                // DB20 and non-DB20 devices, as on the other paths shown (page
                                // change, privacy close).
                                deleteShortClip();
                            }
                        }
                    }
                });

                // The switch is checked when privacy is off, so unchecking asks for privacy mode
                // and checking sends mode 0.
                priv_sbtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Set only while setPrivMode moves the switch itself, so that change sends
                        // nothing.
                        if (ignorePrivChange) {
                            return;
                        }
                        // The switch's page becomes the current device before any command is sent.
                        H4HomeSensors.this.deviceid = H4HomeSensors.this.mSensorList.get(position);
                        Account account = MainApplication.AccountManager.getAccount(H4HomeSensors.this.deviceid);
                        // An account marked offline is not sent a command; the switch state is set
                        // again and the method returns.
                        if (null != account && account.getOnline() != 1) {
                            priv_sbtn.setChecked(priv_sbtn
                                    .isChecked());
                            return;
                        }

                        // Auth 2 needs a valid auth date; otherwise the change is refused with a
                        // toast.
                        if (account != null && account.getAuth() == 2) {
                            if (!DateUtils.myChecAuthDate(account)) {
                                priv_sbtn.setChecked(priv_sbtn.isChecked());
                                ToastUtil.showToast(mActivity.getString(R.string.aw1_period));
                                return;
                            }
                        }

                        // Privacy cannot start during a recording: the switch goes back on and a
                        // notice is shown. Without a recording the confirmation dialog decides.
                        if (!isChecked) {

                            if (isStartRecord) {
                                priv_sbtn.setChecked(true);
                                showBuild();
                            } else {
                                privacyVideo(priv_sbtn, hint_tv);
                            }


                        } else {
                            // Turning privacy off sends mode 0 at once, clears isClosed and hides
                            // the hint; no confirmation is asked.
                            mainFragment.sendSetPrivMode(deviceid, 0);
                            isClosed = false;
                            hint_tv.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // The page fills the pager, and its position is recorded so findViewFromObject can
            // return it later.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mJazzy.setObjectForPosition(view, position);
            return view;
        }

        /**
         * Removes the view registered for this position through setObjectForPosition, looked up by
         * position rather than by arg2.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object arg2) {
            container.removeView(mJazzy.findViewFromObject(position));
        }

        /**
         * For the first mChildCount calls after a data change every page reports POSITION_NONE, so
         * the pager drops and re-instantiates it; e.g. count 3 forces three rebuilds.
         */
        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        /**
         * isClosed is set only by the privacy dialog's OK and cleared when the switch is turned
         * back on and by play start; while true, snapshot does nothing and record only stops and
         * cleans up an active recording.
         */
        protected boolean isClosed = false;
        /**
         * True from a successful play tap on any page; snapshot, record and hold-to-talk do
         * nothing until then.
         */
        protected boolean isPlayStatus = false;

        protected boolean is_mic = false;
        /**
         * Set by startTask when the 800 ms hold elapses; the release handler uses it to tell a
         * long press from a tap.
         */
        private boolean isLongPress;
        /**
         * Views of the page whose mic was last pressed, written by the touch listener and read by
         * startTask.
         */
        private ImageView m_audio_imgv;
        private View m_talk_loading;
        private View m_hold_talk_tv;

        /**
         * Lock for starting and stopping recordings.
         */
        private byte[] lock = new byte[]{};

        /**
         * Lock held while the snapshot thread is created.
         */
        private byte[] lockShoot = new byte[100];
        /**
         * Whether a recording is running; onPageSelected, the record button and the privacy switch
         * all read it, so it must be cleared wherever the save is stopped.
         */
        protected boolean isStartRecord = false;
        /**
         * True while the control bar is shown; play start sets it and each tap on the video flips
         * it.
         */
        protected boolean isShowFlags = false;


        /**
         * Starts two-way audio: shows the talking state on the pressed page, mutes camera sound
         * with setAudioMute(1) and starts the native audio stream.
         */
        private void startTask() {
            isLongPress = true;

            // UI changes are posted to the main thread because this method runs from the handler
            // callback, not from the touch event.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    m_audio_imgv.setImageResource(R.drawable.w020_h_sound01);
                    m_talk_loading.setVisibility(View.VISIBLE);
                    m_hold_talk_tv.setVisibility(View.GONE);
                }
            });


            // Setting audioIsClick to true here matches the release path, which unmutes with
            // setAudioMute(0) and also leaves it true.
            audioIsClick = true;
            NativeAgent.getInstance().setAudioMute(1);
            NativeAgent.getInstance().onStartAudio();
        }

        /**
         * Posted 800 ms after a mic press and removed on release, so startTask runs only for a
         * long press.
         */
        private Runnable twoWaySpeaker = new Runnable() {

            @Override
            public void run() {
                startTask();
            }
        };


    }


}
