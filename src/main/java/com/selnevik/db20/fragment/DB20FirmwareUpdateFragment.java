/*
 * Runs the on-screen firmware update: while the screen is kept on, an image blinks and a round
 * progress bar climbs on a timer until the device reports a new firmware version or the bar runs
 * out. progressRunnable advances the bar in a slow mode, polling the device list as it goes.
 * Device events call updateViewDevice, which compares the cached firmware version with the one
 * captured in onCreate and, once it changes on an online device, switches progressRunnable to a
 * quick finish. Both outcomes end through handler messages in a dialog whose OK button closes the
 * activity.
 */
package com.selnevik.db20.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.res.Resources;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.GetDeviceList;
import com.base.event.ResponseMessageEvent;
import com.base.event.ViewUpdatePageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.view.RoundProgressBar;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

public class DB20FirmwareUpdateFragment extends DB20SettingBaseFragment {
    private static final Log LOG = Log.getLog();

    private View view;
    private FragmentManager ftm;
    private RoundProgressBar roundProgressBar;
    private ImageButton actionok;


    private int progress = 0;

    private TextView insta_tv;

    private String inprogress;

    private boolean isInstall = false;
    private boolean isOnline = false;

    /**
     * Fades the image out and back in, then reposts itself; the 3000 ms animation equals the
     * repost delay, so the fades run back to back until onDestroy clears the handler.
     */
    Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            mImageView = (ImageView) view.findViewById(R.id.imageView1);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mImageView, "alpha", 1f,
                    0, 1f);
            objectAnimator.setDuration(3000);
            objectAnimator.start();
            //循环闪烁
            handler.postDelayed(this, 3000);
        }
    };
    private ImageView mImageView;
    private RelativeLayout group;
    private TextView menu_tv;
    private String currentGid;
    private String old_Fw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the display on for the whole update; onDestroy clears this flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        view = inflater.inflate(R.layout.db20_frag_firmwareupdate, null);
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        hideMainBottom();
        initView();
        DB20MainActivity.isUpdating = true;
        return view;
    }

    private void initActionTitle() {
        hideActionTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs from onCreateView after onCreate, so currentGid is read here for this key.
        currentGid = getCache().getDB20DeviceId();
        old_Fw = mMemoryCache.get(currentGid + "fw_version");
    }

    private String mdownloading;
    private String minstalling;

    @Override
    public void onResume() {
        super.onResume();
        // Blinking starts 1 s after each resume.
        handler.postDelayed(blinkRunnable, 1000);
        Resources resource = getResources();
        // The labels are loaded before the first progress tick, which runs 500 ms later and writes
        // them into insta_tv.
        mdownloading = resource.getString(R.string.aw1s_other_update_downloading);
        minstalling = resource.getString(R.string.aw1s_other_update_installing);
        Account account = MainApplication.AccountManager.getAccount(currentGid);
        String fw_version = mMemoryCache.get(currentGid + "fw_version");
        if (fw_version != null && old_Fw != null && !fw_version.equals(old_Fw)&&account.getOnline()==1 && isInstall) {
           isOnline = true;

        }
        // A pending progressRunnable is removed first so only one chain runs.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 500);
        // Opens the event handlers to device checks; only the finishing step at progress 100
        // closes them again.
        isCheck = true;
    }


    /**
     * Any response event, whatever its content, triggers a check while checking is open.
     */
    public void onEventMainThread(ResponseMessageEvent responseEvent) {
        if (isCheck) {
            updateViewDevice();
        }
    }

    public void onEventMainThread(ViewUpdatePageEvent viewUpdatePageEvent) {
        Account account = viewUpdatePageEvent.getAccount();
        // Only events for the device being updated count.
        if (account.getGid().equals(currentGid) && account.getOnline() == 1 && isInstall) {
            isOnline = true;
        }
        if (isCheck) {
            updateViewDevice();
        }

    }

    /**
     * Reads the account by gid, not currentGid; when it is online and reports another firmware
     * version than before the update, progress is switched to the fast finishing mode and
     * restarted after an 8 s pause.
     */
    private void updateViewDevice() {
        Account account = MainApplication.AccountManager.getAccount(gid);
        String fw_version = mMemoryCache.get(currentGid + "fw_version");
        // If no version was cached when onCreate ran, old_Fw is null and any non-null version
        // counts as changed.
        if (account.getOnline() == 1 && fw_version != null && !fw_version.equals(old_Fw)) {
            indexMax = 100;
            installSuccess = true;
            // Each qualifying event removes and reposts the tick, so a burst of events keeps
            // pushing it out; the fast mode starts 8 s after the last one.
            handler.removeCallbacks(progressRunnable);
            handler.postDelayed(progressRunnable, 8000);
        }
    }

    private void initView() {
        insta_tv = (TextView) view.findViewById(com.module.wdb80.R.id.textView3);

        roundProgressBar = (RoundProgressBar) view
                .findViewById(com.module.wdb80.R.id.roundProgressBar);
        roundProgressBar.setOnClickListener(this);
        roundProgressBar.setProgress(progress);
        // Placeholder text until the first progress tick replaces it with the downloading or
        // installing label.
        insta_tv.setText("Connecting...");

        currentGid = getCache().getDB20DeviceId();
    }

    private void sendGetDeviceInfo() {
        String username = mApp.getCache().getUsername();
        String password = mApp.getCache().getPassword();

        // Requests a device list with the cached credentials; nothing here reads the reply, and
        // the progress ticks send it as their periodic poll.
        EventBusFactory.postEvent(new GetDeviceList(getActivity(), username, password));

    }

    /**
     * Shows a full-screen reminder dialog with message s; its OK button closes the activity after
     * 500 ms, first requesting a fresh device list when succeeded is set.
     */
    private void showBuild(String s, boolean succeeded) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_connecting);
        // Touches outside do not dismiss it, so the OK button is the way forward.
        dialog.setCanceledOnTouchOutside(false);
        ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.step3_progressBar);
        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar_conn);
        pb.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        TextView title_T = (TextView) dialog.findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView connecting = (TextView) dialog.findViewById(com.module.wdb80.R.id.login_center);
        title_T.setText(R.string.Reminder);
        connecting.setVisibility(View.VISIBLE);
        connecting.setText(s);
        Button button = (Button) dialog.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        button.setText(R.string.OK);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // On success the device list is refreshed before the activity closes 500 ms later.
                if (succeeded) {

                    sendGetDeviceInfo();

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            LOG.e("update success...............................");
                            getActivity().finish();
                        }
                    }, 500);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LOG.e("update fail...............................");
                            getActivity().finish();

                        }
                    }, 500);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops the blink chain, the progress chain and any pending finish or failure message, so
        // none of them run after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * 升级的进度条
     */
    private int temp_progress = 0;
    private boolean isCheck;
    private int indexMax ;
    private boolean installSuccess = false;
    Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {

            // Slow mode: progress 1–49 tick every 1 s, 50–79 every 2.5 s and 80–98 every 5 s, the
            // last two also polling the device; traced from the first tick at 0.5 s, progress 99
            // arrives at 0.5 + 49 + 75 + 95 = 219.5 s.
            if (!installSuccess) {
                progress++;
                if (progress < 50) {
                    handler.postDelayed(progressRunnable, 1000);
                } else if (progress < 80) {
                    sendGetDeviceInfo();
                    handler.postDelayed(progressRunnable, 2500);
                } else if (progress < 99) {
                    handler.postDelayed(progressRunnable, 5000);
                    sendGetDeviceInfo();
                } else {
                    // This branch posts no further tick, so the chain stops and the failure dialog
                    // follows 500 ms later.
                    insta_tv.setText("failed");
                    handler.sendEmptyMessageDelayed(UPDATE_FAILED, 500);
                }
                // This label is written after the branch above, except on the failing step, which
                // keeps the "failed" text set just before.
                if (progress < 99 && isInstall) {
                    insta_tv.setText(minstalling + "...");
                } else if (progress < 99) {
                    insta_tv.setText(mdownloading + "...");
                }
                roundProgressBar.setProgress(progress);
            } else {
                // The progress at the first fast tick fixes the step delay for the rest of the
                // fast mode.
                if (temp_progress == 0) {
                    temp_progress = progress;
                }
                // The remaining steps share about 3 s; from progress 60 each tick waits 3000 / 40
                // = 75 ms, for 40 steps. The delay uses integer division.
                handler.postDelayed(progressRunnable, 3000 / (100 - temp_progress));
                progress++;
                roundProgressBar.setProgress(progress);
                if (progress == 100) {
                    if (isCheck) {
                        // Removes the tick queued just above, so the chain ends at 100; clearing
                        // isCheck also stops later events from restarting it.
                        handler.removeCallbacks(progressRunnable);
                        roundProgressBar.setProgress(100);
                        isCheck = false;
                        handler.sendEmptyMessageDelayed(LEARN_Finish, 200);
                    }
                }
            }
        }
    };

    /**
     * Delivers the two outcomes from progressRunnable to the same handler that schedules the ticks
     * and the blink.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LEARN_Finish:
                    // Resets the counter before the success dialog appears.
                    progress = 0;
                    showBuild(getString(R.string.ip116_update_success), true);
                    break;
                case UPDATE_FAILED:
                    showBuild(getString(R.string.db20_set_wifi_timeout), false);
                    break;
            }
        }
    };

    /**
     * Message codes used only between progressRunnable and the handler.
     */
    private static final int LEARN_Finish = 0X06;
    private static final int UPDATE_FAILED = 0X0a;
}
