/*
 * Runs the "others" settings screen: it opens sub-screens for network, feedback and device
 * information, and drives a sensor test-mode dialog. onCreate registers on the event bus and calls
 * sendGetDeviceInfo, sendGetGSMSignal and sendGetIMEI. The replies reach onEvent, which stores the
 * IMEI and the Wi-Fi and cellular test values that the information row later passes on as
 * arguments. The test row sets isTesrMode, opens the dialog, sends test mode "1" and starts a
 * ten-minute countdown; while isTesrMode is true, onEventMainThread fills the dialog with the
 * reported sensor name and a signal icon. Quitting, or the countdown ending, sends "0" and closes
 * the dialog.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.database.K1ManagerSensor;
import com.base.database.SelnevikManager;
import com.base.event.EventMessage;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120plus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingOthersFragment extends H4BaseFragment implements View.OnClickListener {
    private FragmentManager fm;
    private FragmentTransaction ft;
    private Dialog mTestModeDialog;
    private TextView mSensorText;
    private LinearLayout mTestPreLL, mTestLL;
    private ImageView mSingleImage;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registration comes first so that replies to the calls on the next lines can reach
        // onEvent; the matching unregister is in onDestroy.
        EventBusFactory.getInstance().register(this);
        sendGetDeviceInfo();
        sendGetGSMSignal();
        sendGetIMEI();
        // k1MgerSensor is read only in onEventMainThread, to look up a device's stored signal by
        // its itemID.
        k1MgerSensor = SelnevikManager.getK1ManagerSensor(mContext);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        View view = inflater.inflate(R.layout.aw1_fragment_setting_others, null);
        initView(view);
        showActionTitle();
        initActionTitle();
        // Runs on each view creation, so coming back to this screen calls it again; a reply
        // carrying DevicesList is handled in onEventMainThread.
        sendGetAllDevices();
        return view;
	}

    /**
     * Another screen may have changed the activity's shared title views, so this screen resets the
     * title text, the white back icon and the hidden right image.
     */
    private void initActionTitle() {
        ImageButton title_menu = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton title_heat = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        TextView title_name = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        title_name.setVisibility(View.VISIBLE);
        title_name.setTextColor(getResources().getColor(R.color.white));
        title_name.setText(R.string.w120_set_others);

        title_menu.setImageResource(R.drawable.w020_h_back);
        title_menu.setColorFilter(getResources().getColor(R.color.white));
        title_heat.setVisibility(View.GONE);
        title_menu.setOnClickListener(this);

    }

    private void initView(View view) {
        ((RelativeLayout) view.findViewById(R.id.rl_test_mode)).setOnClickListener(this);
        ((RelativeLayout) view.findViewById(R.id.rl_network_dia)).setOnClickListener(this);
        ((RelativeLayout) view.findViewById(R.id.rl_feedback)).setOnClickListener(this);
        ((RelativeLayout) view.findViewById(R.id.rl_information)).setOnClickListener(this);
        currentGid = getCache().getW600Gid();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.rl_network_dia:
                Fragment network = new H4SettingNetworkFragment();
                switchFragments(network);
                break;
            case R.id.rl_feedback:
                Fragment feedback = new H4SettingFeedbackFragment();
                switchFragments(feedback);
                break;
            case R.id.rl_information:
                Fragment information = new H4SettingDeviceInformationFragment();
                // The information screen gets the values stored so far: value and gsmSignal stay 0
                // and imei stays null until onEvent has parsed the matching replies.
                Bundle bundle = new Bundle();
                bundle.putInt("value",value);
                bundle.putInt("gsmsignal",gsmSignal);
                bundle.putString("imei",imei);
                information.setArguments(bundle);
                switchFragments(information);
                break;
            case R.id.rl_test_mode:
                // isTesrMode must be true before any sensor report arrives, since
                // onEventMainThread ignores those reports while it is false.
                isTesrMode = true;
                TestModeDialog();
                sendSetTestMode("1");
                // Ten minutes (600000 ms) with one-second ticks; onFinish dismisses the
                // dialog and sends test mode "0".
                mc = new MyCountDownTimer(600000, 1000);
                mc.start();
                break;
            // The dialog buttons have their own listeners set in TestModeDialog, so these cases
            // are not the ones run by those buttons.
            case R.id.btn_one_quit:
                sendSetTestMode("0");
                isTesrMode = false;
                mTestModeDialog.dismiss();
                mc.cancel();
                break;
            case R.id.btn_quit:
                sendSetTestMode("0");
                isTesrMode = false;
                mTestModeDialog.dismiss();
                mc.cancel();
                break;
            case R.id.btn_reset:
                mTestPreLL.setVisibility(View.VISIBLE);
                mTestLL.setVisibility(View.GONE);
                sendSetTestMode("1");
                break;
            case R.id.action_menuAndback:
                fm.popBackStack();
                break;
        }
    }

    /**
     * Builds a full-screen, non-cancelable dialog that shows ll_1 while waiting and ll_2 once a
     * sensor reports; any earlier dialog is dismissed first. Both quit buttons send "0", clear
     * isTesrMode, remove pending TIME_OUT messages and cancel mc. mc is assigned in onClick right
     * after this call, before any tap can be handled. Reset goes back to the waiting layout and
     * sends "1" again.
     */
    private void TestModeDialog() {
        if (mTestModeDialog != null) {
            mTestModeDialog.dismiss();
        }
        if (mTestModeDialog != null) {
            mTestModeDialog.dismiss();
        }
        mTestModeDialog = new Dialog(getActivity(), R.style.dialog);
        mTestModeDialog.show();
        mTestModeDialog.setCancelable(false);
        Window window = mTestModeDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_test_mode);
        mTestModeDialog.setCanceledOnTouchOutside(false);
        mTestPreLL = (LinearLayout) mTestModeDialog.findViewById(R.id.ll_1);
        mTestLL = (LinearLayout) mTestModeDialog.findViewById(R.id.ll_2);
        mSensorText = (TextView) mTestModeDialog.findViewById(R.id.text_sensor_title);
        mSingleImage = (ImageView) mTestModeDialog.findViewById(R.id.image_sensor_singal);
        mSingleImage.setVisibility(View.VISIBLE);
        mTestPreLL.setVisibility(View.VISIBLE);
        mTestLL.setVisibility(View.GONE);
        Button one_QuitBtn = (Button) mTestModeDialog.findViewById(R.id.btn_one_quit);
        one_QuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSetTestMode("0");
                isTesrMode = false;
                mTestModeDialog.dismiss();
                handler.removeMessages(TIME_OUT);
                mc.cancel();
            }
        });
        Button quitBtn = (Button) mTestModeDialog.findViewById(R.id.btn_quit);
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSetTestMode("0");
                isTesrMode = false;
                mTestModeDialog.dismiss();
                handler.removeMessages(TIME_OUT);
                mc.cancel();
            }
        });
        Button resetBtn = (Button) mTestModeDialog.findViewById(R.id.btn_reset);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTestPreLL.setVisibility(View.VISIBLE);
                mTestLL.setVisibility(View.GONE);
                sendSetTestMode("1");
            }
        });
    }

    /**
     * Each switch needs a new transaction because a committed one cannot be committed again; the
     * back stack entry lets back return to this screen.
     */
    private void switchFragments(Fragment fragment) {
        ft = fm.beginTransaction();
        ft.replace(R.id.content_frame,fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * value holds the Wi-Fi test result and gsmSignal the cellular one, both parsed in onEvent;
     * both start at 0.
     */
    private int value;
    private int gsmSignal;
    private K1ManagerSensor k1MgerSensor;

    /**
     * Replies are first filtered by substring, then parsed and matched on their action field, so a
     * message that only mentions the name elsewhere is parsed but ignored. A missing key throws
     * JSONException and leaves the earlier values as they were. A non-numeric test value throws
     * NumberFormatException, which is not a JSONException and so passes out of this method.
     */
    public void onEvent(ResponseMessageEvent event) {
        String result = event.getMsg();
        if (result.contains("get_sim_card_info")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject jsonside = jsonObject.getJSONObject(
                        "message").getJSONObject("response");
                if (jsonside.getString("action").equals("get_sim_card_info")) {
                     imei = jsonside.getString("IMEI");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (result.contains("get_system_test")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject jsonside = jsonObject.getJSONObject(
                        "message").getJSONObject("response");
                if (jsonside.getString("action").equals("get_system_test")) {
                    String signal_wifi = jsonside.getString("wifi_test");
                    String signal_gsm = jsonside.getString("cellular_test");
                    // For example, wifi_test "75" and cellular_test "40" store 75 in value and 40
                    // in gsmSignal.
                    value=Integer.valueOf(signal_wifi);
                    gsmSignal = Integer.valueOf(signal_gsm);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onEvent(EventMessage event){

    }

    /**
     * Parses every response, and a message without message.response throws JSONException, which is
     * only logged. Two independent blocks follow. The test block needs deviceID, itemName and
     * isTesrMode, and reads itemID for the lookup. The DevicesList block runs whether or not test
     * mode is on.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        String result = event.getMsg();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject jsonside = jsonObject.getJSONObject(
                    "message").getJSONObject("response");
            if (jsonside.has("deviceID") && jsonside.has("itemName") && isTesrMode) {
                String mSensorName = jsonside.getString("itemName");
                String devId = jsonside.getString("itemID");
                String signal = null;
                if (devId != null) {
                    K1DeviceListCache k1DevInfo = k1MgerSensor.getAssoc(devId);
                     if (k1DevInfo != null) {
                        signal = k1DevInfo.getmSignal();
                    }
                    
                }
                // A report swaps the dialog from the waiting layout to the result layout and shows
                // the sensor's name.
                mTestPreLL.setVisibility(View.GONE);
                mTestLL.setVisibility(View.VISIBLE);
                 mSensorText.setText(mSensorName);
                // With no stored association, signal stays null and the else branch shows
                // aw1s_signal05, the icon setSignImage uses above 80.
                if (signal != null) {
                    setSignImage(signal);
                }else {
                    mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal05));
                }
            }
            if (jsonside.has("DevicesList")) {
                JSONArray DevicesList = jsonside.getJSONArray("DevicesList");
                // Each entry with a Signal object has its trimmed AttrValue cached under its
                // DevId. The dialog icon is updated once per entry, so the last entry with a
                // signal decides which icon is shown. mSingleImage is non-null once the test
                // dialog has been built, even after that dialog is dismissed.
                for (int i = 0; i < DevicesList.length(); i++) {
                    JSONObject DevicesListside = DevicesList.getJSONObject(i);
                    String DeviceId = DevicesListside.getString("DevId");
                    if (DevicesListside.has("Signal")) {
                        JSONObject SignalStrength = DevicesListside
                                .getJSONObject("Signal");
                        String SignalStrengthValue = SignalStrength.getString("AttrValue").trim();
                        mApp.getMemoryCache().set(DeviceId, SignalStrengthValue);
                        if (mSingleImage != null) {
                            setSignImage(SignalStrengthValue);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the number to five icons using strict thresholds of 80, 60, 40 and 20. For example,
     * "81" gives signal05, "75" gives signal04, and "20" or any negative value falls to signal01.
     * The string is trimmed first, and non-numeric text throws NumberFormatException.
     */
    private void setSignImage(String signal) {
        int signals = Integer.valueOf(signal.trim());
        if (signals > 80) {
            mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal05));
        } else if (signals > 60) {
            mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal04));
        } else if (signals > 40) {
            mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal03));
        } else if (signals > 20) {
            mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal02));
        } else {
            mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal01));
        }
    }

    private  Dialog build;
    private Button buildButton;
    private TextView buildtitle, buildContent;
    private View resultImage, buildProgessBer;
    private boolean isUpgrade = false;
    private Dialog mUpdateDialog;
    private TextView versionText;
    private String currentGid;
    private String current_Fw;
    /**
     * TIME_OUT is the only message code handler acts on; onStop and both quit buttons remove it.
     */
    private final int TIME_OUT = 1;
    private boolean isTesrMode = false;

    /**
     * On TIME_OUT, dismisses the test dialog and, when one exists, the update dialog as well.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_OUT) {
                mTestModeDialog.dismiss();
                if (mUpdateDialog != null) {
                    mUpdateDialog.dismiss();
                }
            }
        }
    };
    private TextView updateFlag_tv;
    private String fw_url;
    protected String latest_Fw;
    protected String latest_url;

    private String imei;

    /**
     * Starts a background task that sleeps 60 seconds, then shows a progress dialog. If that
     * dialog is still showing when the task ends, it is dismissed and the chaoshi message is
     * shown. The task is started before build is assigned; onPostExecute only reads build after
     * the sleep.
     */
    private void showBuild() {

        thread = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(60000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (build.isShowing() && build.isShowing()) {
                    build.dismiss();
                    SelnevikDialog.showMessageDialog(R.string.chaoshi);
                    if (thread != null){
                        thread.cancel(true);
                    }
                }
            }
        }.execute();


        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_progressbar);
        build.setCanceledOnTouchOutside(false);
        buildtitle = (TextView) build.findViewById(R.id.login_wifi_others);

        buildtitle.setText("Updating...");

        buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);


        resultImage = (ImageView) build.findViewById(R.id.image_result);

        buildContent = (TextView) build.findViewById(R.id.login_wifi_others_bottom);
        buildContent.setText("Updating...");

        buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);


        // At first only the progress bar and the bottom text are visible, and the close button
        // starts hidden.
        buildtitle.setVisibility(View.GONE);
        buildProgessBer.setVisibility(View.VISIBLE);
        resultImage.setVisibility(View.GONE);
        buildContent.setVisibility(View.VISIBLE);
        buildButton.setVisibility(View.GONE);

        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();

            }
        });
    }

    /**
     * Cancelling the sleeping task after the dismiss stops its onPostExecute from later showing
     * the timeout message. Nothing happens when the dialog is absent or already closed.
     */
    private void closeDialog() {

        if (build != null && build.isShowing()) {
            build.dismiss();
            if (thread != null){
                thread.cancel(true);
            }
        }
    }


	/**
	 * thread is static, so a task started by one instance of this fragment is visible to any other
	 * instance, and can be cancelled from it.
	 */
	public static AsyncTask<Void,Void,Void> thread;

    @Override
    public void onStop() {
        super.onStop();
        // Removing TIME_OUT here stops handler from dismissing dialogs after the fragment has
        // stopped.
        handler.removeMessages(TIME_OUT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Only onFinish acts; onTick is empty, so the ten-minute run shows no progress.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * Dismisses the dialog, clears isTesrMode and sends test mode "0".
         */
        @Override
        public void onFinish() {
            sendSetTestMode("0");
            isTesrMode = false;
            mTestModeDialog.dismiss();
        }
    }
    private MyCountDownTimer mc;
    private String result;
    
    @Override
    public boolean onBack() {
        // Pops this screen off the activity's back stack before the base class handles back.
        fm.popBackStack();
        return super.onBack();
    }
    


}
