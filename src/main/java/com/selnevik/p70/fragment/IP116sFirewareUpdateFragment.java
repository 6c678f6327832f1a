/*
 * Shows a firmware update progress ring driven mostly by a local timer, not by reported
 * percentages. A repeating Runnable on the fragment's Handler advances progress and polls device
 * info at slowing intervals. If it reaches 95 before install is confirmed, it finishes the
 * activity. Device replies arrive as bus events, and updateViewDevice_H reads the cached download
 * flag and percentage. When a full download is followed by an idle report while online, it
 * switches the timer into a fast install phase that fills the ring to 100. A success dialog then
 * follows, gated by isCheck.
 */
package com.selnevik.p70.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.GetDeviceList;
import com.base.event.ResponseMessageIP116Event;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.custom.view.RoundProgressBar;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

public class IP116sFirewareUpdateFragment extends IP116sSettingBaseFragment implements View.OnClickListener {
    private View view;
    private ImageView mImageView;
    private String deviceId;
    private TextView insta_tv;
    private RoundProgressBar roundProgressBar;
    /**
     * True while the fragment is started (set in onCreateView and onResume, cleared in onStop and
     * once the dialog is scheduled); it lets the success dialog open only once and only while
     * visible.
     */
    private boolean isCheck = false;
    /**
     * Latched once the device reports a 100 percent download; after that the percentage block in
     * updateViewDevice_H is skipped.
     */
    private boolean isInstall = false;
    /**
     * Ring position advanced by the timer; onResume does not reset it, so a paused update
     * continues from where it stopped.
     */
    private int progress = 0;
    private int indexMax = 0;
    /**
     * Message codes handled by handler: LEARN_Finish opens the success dialog, UPDATE_FAILED
     * finishes the activity.
     */
    private static final int LEARN_Finish = 6;
    protected static final int UPDATE_FAILED = 7;
    private String mdownloading;
    private String minstalling;
    private String current_Fw;
    private String inprogress;
    private FragmentManager ftm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the screen on for the whole update; onDestroy clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        view = View.inflate(mContext, R.layout.w120_fragment_update_progress, null);
        ftm = getActivity().getSupportFragmentManager();

        deviceId = getCache().getIP116DeviceId();
        hideActionTitle();
        initView();
        isCheck = true;
        return view;
    }

    private void initView() {
        LinearLayout rl = (LinearLayout) view.findViewById(R.id.root_ll);
        String color = "#171C2E";
        rl.setBackgroundColor(Color.parseColor(color));
        insta_tv = (TextView) view.findViewById(R.id.textView3);
        roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
        roundProgressBar.setOnClickListener(this);
        roundProgressBar.setProgress(progress);
        roundProgressBar.setCricleProgressColor(Color.parseColor("#29bec7"));
        roundProgressBar.setTextColor(Color.parseColor("#29bec7"));
        roundProgressBar.setRoundWidth(12);
        insta_tv.setText(R.string.selnevik_device_downloading);

        TextView hint_dialog = (TextView) view.findViewById(R.id.textView1);
        hint_dialog.setText(getResources().getString(R.string.aw1s_other_update_progress));
    }

    @Override
    public void onResume() {
        super.onResume();
        isCheck = true;
        // Starts the blinking hint one second in and the progress timer two seconds in; any copy
        // left from before a pause is cleared first so only one of each loop runs.
        handler.removeCallbacks(runnableTips);
        handler.postDelayed(runnableTips, 1000);
        current_Fw = mMemoryCache.get(deviceId + "fw_version");
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 2000);
        // These strings are loaded before the timer's first run two seconds later reads them.
        mdownloading = getResources().getString(R.string.aw1s_other_update_downloading);
        minstalling = getResources().getString(R.string.aw1s_other_update_installing);
    }

    public void onEvent(EventMessage message) {
    }

    public void onEventMainThread(ResponseMessageIP116Event message) {
        updateViewDevice_H();
    }

    private void updateViewDevice_H() {
        // Re-reads the device ID on each event and uses that device's memory-cache values rather
        // than the event payload.
        deviceId = getCache().getIP116DeviceId();

        String newfw_percentage = mMemoryCache.get(deviceId + "fw_dl_percentage");
        String newfw_progress = mMemoryCache.get(deviceId + "fw_dl_inprogress");
        inprogress = newfw_progress;
        // Download phase, only while the in-progress flag is "1" and install is not latched: a
        // percentage such as "40" stores 40 in indexMax, and exactly 100 latches isInstall. The
        // percentage must be numeric or Integer.valueOf throws NumberFormatException.
        if (newfw_percentage != null && newfw_percentage.length() != 0) {
            if (newfw_progress != null && newfw_progress.equals("1")) {
                if (!isInstall) {
                    int percent = Integer.valueOf(newfw_percentage);
                    if (percent < 100) {
                        indexMax = percent;
                        isInstall = false;
                    } else if (percent == 100) {
                        indexMax = 100;
                        isInstall = true;
                    }
                }
            }
        }

        // Install counts as complete only when all hold: account online (1), in-progress flag "0",
        // download already latched, and percentage back to "0". The timer is then removed and
        // restarted one second later in install mode, so only one copy runs.
        int onlineState = MainApplication.AccountManager.getAccount(deviceId).getOnline();
        if (onlineState == 1) {
            if ("0".equals(inprogress)) {
                if (isInstall) {
                    if ("0".equals(newfw_percentage)) {
                        indexMax = 100;
                        this.installSuccess = true;
                        handler.removeCallbacks(runnable);
                        Log.e("install", "install = " + isCheck);
                        handler.postDelayed(runnable, 1000);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Fades the reminder image from opaque to clear and back over three seconds and reposts itself
     * every three seconds, so the blink repeats until its callbacks are removed.
     */
    Runnable runnableTips = new Runnable() {
        @Override
        public void run() {
            mImageView = (ImageView) view.findViewById(R.id.ip116s_remind_imgv);
            ObjectAnimator imagea = ObjectAnimator.ofFloat(mImageView, "alpha", 1f, 0f, 1f);
            imagea.setDuration(3000);
            imagea.start();
            handler.postDelayed(this, 3000);
        }
    };
    private Dialog build;
    private boolean installSuccess = false;
    /**
     * Progress at the first install-phase tick; it sets the install tick rate so the rest of the
     * ring fills in about two seconds.
     */
    private int temp_progress = 0;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message message = Message.obtain();
            // Download phase, one step per tick. Ticks below 50 repost after 1 s; 50 to 79 poll
            // device info and repost after 2 s; 80 to 94 poll and repost after 4 s. Tick 95 is not
            // reposted and finishes the activity 500 ms later. Uninterrupted from onResume,
            // failure comes 2 + 49 + 60 + 60 = 171 seconds in.
            if (!installSuccess) {
                progress++;
                if (progress < 50) {
                    handler.postDelayed(runnable, 1000);
                    insta_tv.setText(mdownloading);
                } else if (progress < 80) {
                    sendGetDeviceInfos();
                    handler.postDelayed(runnable, 2000);
                } else if (progress < 95) {
                    handler.postDelayed(runnable, 4000);
                    sendGetDeviceInfos();
                } else {
                    Log.e("tag", "progress = " + progress);
                    insta_tv.setText("failed");
                    handler.sendEmptyMessageDelayed(UPDATE_FAILED, 500);
                }

                roundProgressBar.setProgress(progress);
                message.obj = progress;
            } else {
                // For a switch at progress 60, temp_progress becomes 60 and each tick waits 2000 /
                // 40 = 50 ms, so the 40 remaining steps take about 2 s.
                if (temp_progress == 0) {
                    temp_progress = progress;
                }
                Log.e("temp", "progress = " + progress + ",,temp = " + temp_progress);
                // The next tick is posted before the checks below, which remove it once progress
                // reaches 100.
                handler.postDelayed(runnable, 2000 / (100 - temp_progress));
                insta_tv.setText(minstalling);
                progress++;

                roundProgressBar.setProgress(progress);
                message.obj = progress;

                // The success dialog shows only while the fragment is started; after onStop
                // the timer stops at 100 and onResume restarts it to show the dialog.
                if (progress >= 100) {
                    handler.removeCallbacks(runnable);
                }
                if (progress >= 100 && isCheck) {
                    handler.removeCallbacks(runnable);
                    roundProgressBar.setProgress(100);

                    message.obj = progress;
                    // Clearing isCheck makes this branch fire once, so a single LEARN_Finish is
                    // sent.
                    isCheck = false;
                    handler.sendEmptyMessageDelayed(LEARN_Finish, 200);
                }
            }

        }
    };
    /**
     * Bound to the looper of the thread that creates the fragment; both runnables and both message
     * codes run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_FAILED:
                    // Sent only by the download timeout at progress 95.
                    getActivity().finish();
                    break;
                case LEARN_Finish:
                    showBuild();
                    break;
            }
        }
    };

    private void showBuild() {
        // Any earlier success dialog is dismissed before the reference is replaced.
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
        // Outside touches do not close it; OK is the button that leaves the screen.
        build.setCanceledOnTouchOutside(false);

        TextView promptTv = (TextView) build.findViewById(R.id.login_wifi_others);
        ProgressBar step3Bar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar connPb = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        // The connecting layout is reused as a plain message dialog by hiding its two progress
        // bars.
        step3Bar.setVisibility(View.GONE);
        connPb.setVisibility(View.GONE);
        promptTv.setText(R.string.ip116_update_success);

        Button ok = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        ok.setText(R.string.OK);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重置已设置步数
                mMemoryCache.set(deviceId + "stage", "0/12");
                //刷新设备列表
                String username = mApp.getCache().getUsername();
                String password = mApp.getCache().getPassword();
                EventBusFactory.postEvent(new GetDeviceList(getActivity(), username, password));

                build.dismiss();

                // Ends the update screen after the stage reset and device-list refresh have been
                // posted.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onResume setting it back to true.
        isCheck = false;
    }

    @Override
    public void onDestroy() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        // Drops both runnables and any pending LEARN_Finish or UPDATE_FAILED message, so none runs
        // against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        EventBusFactory.getInstance().unregister(this);
    }

}
