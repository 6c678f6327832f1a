/*
 * Shows which Wi-Fi network the device is on and a list of nearby networks, and lets the user move
 * the device to a listed network or to one typed in by hand. onResume reads the cached SSID and
 * RSSI, calls sendGetWiFiList_H, and sets a 20-second timer that hides the spinner. Scan results
 * arrive as events; they are parsed into mWifiLists, sorted by signal and shown through mAdapter.
 * Sending a network starts a 60-second TIME_OUT, and a later "online" message for this device
 * posts success or failure to the handler, depending on whether the cached SSID matches wifiName.
 * The Countdown flag, cleared in onStop, gates the online checks, and onStop also drops every
 * pending handler message.
 */
package com.selnevik.p70.fragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.OnMessageCallbackDIB;
import com.base.event.ResponseMessageIP116Event;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.selnevik.SystemUtility;
import com.selnevik.p70.IP116sSSIDInfoSeri;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class itself listens for clicks only for the title-bar back button; every other view gets
 * its own anonymous listener.
 */
public class IP116sChangeWiFiFragment extends IP116sSettingBaseFragment implements View.OnClickListener {

    private static final Log LOG = Log.getLog();
    private View view;
    private ImageButton actionBack;
    private TextView actionCenterTitleName;
    private FragmentManager ftm;
    private RelativeLayout other_rl;
    /**
     * Backs mAdapter and the item-click handler. updateViewDevice_H clears and refills it in
     * place, so ListView positions index straight into it.
     */
    private List<IP116sSSIDInfoSeri> mWifiLists = new ArrayList<>();
    private ListView mListView;
    private ImageView lockImgv, signalImgv;
    private TextView mwifitv;
    private ProgressBar changewifipBar;
    /**
     * The dialog currently on screen, reused for password entry, manual entry and failure prompts.
     * Each new dialog overwrites this reference, and onStop dismisses whichever one it holds.
     */
    private Dialog build;
    private String deviceId;
    /**
     * SSID the device is on now, read from the memory cache under deviceId + "ssid". It is used to
     * ignore clicks on the current network and to judge whether a switch succeeded.
     */
    private String c_ssid;
    /**
     * Latest RSSI for the current network, set by updateSignal; mAdapter shows it in the row whose
     * SSID equals c_ssid. The default of 80 falls in the strongest icon band.
     */
    private int signal = 80;
    /**
     * The "what" codes read by handler. Success and failure come from the online check, TIME_OUT
     * from the 60 s delay set on send, and HIDE_PROGRESSBAR from the 20 s delay set in onResume.
     */
    private static final int CHANGEWIFI_SUCCESS = 1;
    private static final int HIDE_PROGRESSBAR = 2;
    private static final int TIME_OUT = 3;
    private static final int CHANGEWIFI_FAIL = 4;
    /**
     * True from a sendWiFiSet call until the handler reports success, timeout or failure; an
     * online message is judged only while this is true.
     */
    private boolean isSend;
    private boolean isChangeWifi = false;
    /**
     * SSID asked for by the last send; it is compared with the cached SSID when the device reports
     * online.
     */
    private String wifiName = "";
    private String mOtherWifiName;
    private RelativeLayout mWifiRlt;

    private PopupWindow popupWindow;
    /**
     * Security type sent with a network entered by hand. It starts as WEP and changes only when an
     * option in the type popup is tapped.
     */
    private String securityType = "WEP";
    /**
     * Tracks whether the open password dialog shows the password in plain text; each dialog
     * builder resets it to false.
     */
    private boolean isChecked = false;
    private RotateAnimation upAnim, downAnim;
    /**
     * Set true in onCreateView, in onResume and on a manual send, and false in onStop; online
     * messages are ignored while it is false.
     */
    private boolean Countdown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ip116s_frag_network_configuration, null);
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();
        initActionTitle();
        initView();
        // No switch is pending when the view is first built.
        isSend = false;
        Countdown = true;
        return view;
    }

    /**
     * The title-bar views belong to the host activity rather than to this fragment's layout, so
     * they are found through getActivity(). The back button is routed to this fragment's onClick.
     */
    private void initActionTitle() {
        setActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(R.string.aw1s_others_wifi_selection);
        actionBack.setImageResource(R.drawable.w020_h_back);
        actionBack.setOnClickListener(this);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events keep arriving while the
        // fragment is stopped; only the online checks are gated by Countdown.
        EventBusFactory.getInstance().register(this);
        // Used both as the key prefix for memory-cache lookups and to match the deviceID field in
        // online messages.
        deviceId = getCache().getIP116DeviceId();
    }

    private void initView() {
        other_rl = (RelativeLayout) view.findViewById(R.id.ip116_other_wifi_rlt);
        mWifiRlt = (RelativeLayout) view.findViewById(R.id.ip116s_current_wifi_rlt);
        mWifiRlt.setOnClickListener(this);
        changewifipBar = (ProgressBar) view.findViewById(R.id.ip116s_changewifi_pBar);
        lockImgv = (ImageView) view.findViewById(R.id.ip116s_imgv1);
        signalImgv = (ImageView) view.findViewById(R.id.ip116s_imgv2);
        mwifitv = (TextView) view.findViewById(R.id.ip116s_wifi_tv);
        mListView = (ListView) view.findViewById(R.id.ip116s_listview_wifi);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IP116sSSIDInfoSeri ssidInfoSeri = mWifiLists.get(position);
                String wifiSsid = ssidInfoSeri.getWifiSsid();
                // Tapping the network the device is already on, or an entry with no SSID, does
                // nothing.
                if (wifiSsid != null && wifiSsid.length() != 0 && !wifiSsid.equals(c_ssid)) {
                    sendWifiConnect(ssidInfoSeri);
                }
            }
        });
        other_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBuildOthers();
            }
        });
        // upAnim turns the type arrow to 180 degrees when the popup opens, and downAnim carries it
        // on from 180 to 360 when it closes, so the arrow ends where it started. setFillAfter
        // keeps each end angle on screen.
        upAnim = rotateAnim(0, 180);
        downAnim = rotateAnim(180, 360);
    }


    private RotateAnimation rotateAnim(float fromDegrees, float toDegrees) {
        // Rotates about the view's own centre (0.5, 0.5 relative to itself) over 200 ms.
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Builds the manual-entry dialog, with an SSID field, a password field, a security type picked
     * from a popup, and an eye button that shows the password. OK sends what was typed together
     * with securityType.
     */
    private void showBuildOthers() {
        isChecked = false;
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_others);
        final EditText mWifiNameedt = (EditText) build.findViewById(R.id.login_wifi_other_name);
        final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_other_pass);
        final RelativeLayout pwd_rl = (RelativeLayout) build.findViewById(R.id.wifi_other_pwd_rl);
        final TextView type_tv = (TextView) build.findViewById(R.id.type_tv);
        RelativeLayout typeRl = (RelativeLayout) build.findViewById(R.id.ip116_wifi_set_type_rl);
        final ImageView typeBtn = (ImageView) build.findViewById(R.id.btn_type);
        Button cancelBtn = (Button) build.findViewById(R.id.wifi_other_dialog_cancel_1);
        Button okBtn = (Button) build.findViewById(R.id.wifi_other_dialog_ok_1);
        // Holds the four security options. It is inflated once per dialog and reused each time the
        // popup opens.
        final View contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_wifi_others_list, null);
        final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);
        okBtn.setTextColor(getResources().getColor(com.module.base.R.color.white));
        okBtn.setBackground(getResources().getDrawable(com.module.cloud.R.drawable.w120_bt_blue_selector_right));
        cancelBtn.setTextColor(getResources().getColor(R.color.toggle_offColor));
        cancelBtn.setBackground(getResources().getDrawable(com.module.cloud.R.drawable.w120_bt_gray_selector_left));
        typeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new focusable PopupWindow is made on each tap, as wide as the type label. Its
                // dismiss listener turns the arrow back.
                popupWindow = new PopupWindow(contxtView, type_tv.getWidth(), ActionBar.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                popupWindow.showAsDropDown(type_tv, 0, 0);
                typeBtn.startAnimation(upAnim);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        Log.e("changewifi", "onDismiss...............");
                        typeBtn.startAnimation(downAnim);
                    }
                });
            }
        });
        eyeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = mWifiPwd.getText().toString();
                // The toggle works only when the password field has text. It switches the input
                // type between hidden and visible password, swaps the eye icon, and puts the
                // cursor back at the end of the text.
                if (pwd != null && pwd.length() != 0) {
                    if (isChecked) {
                        mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_hide);
                        mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                    } else {
                        mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_show);
                        mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                    }
                    isChecked = !isChecked;
                }
            }
        });
        TextView open_tv = (TextView) contxtView.findViewById(R.id.opne_tv);
        TextView wep_tv = (TextView) contxtView.findViewById(R.id.wep_tv);
        TextView wpa2_tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
        TextView wpa_tv = (TextView) contxtView.findViewById(R.id.wpa_tv);
        // Choosing OPEN hides the password row; WEP, WPA and WPA2 show it. Each option closes the
        // popup.
        open_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                securityType = "OPEN";
                type_tv.setText(getString(R.string.wifi_none));
                pwd_rl.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        });
        wep_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                securityType = "WEP";
                type_tv.setText(getString(R.string.wifi_wep));
                pwd_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        wpa_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                securityType = "WPA";
                type_tv.setText(getString(R.string.wifi_wpa));
                pwd_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        wpa2_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                securityType = "WPA2";
                type_tv.setText(getString(R.string.wifi_wpa2));
                pwd_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOtherWifiName = mWifiNameedt.getText().toString();
                String pwd = mWifiPwd.getText().toString();
                // Countdown is set again so that online messages are checked for this send.
                Countdown = true;
                // Empty input is sent as "", and the chosen securityType is sent
                // unchanged even for an empty password.
                if (pwd == null || pwd.equals("")) {
                    pwd = "";
                }
                if (mOtherWifiName == null) {
                    mOtherWifiName = "";
                }
                String userName = mApp.getCache()
                        .getUsername();
                // Both send paths pass 1 as the first argument and the username from the app cache
                // as the last.
                NativeAgent.getInstance().sendWiFiSet(1, mOtherWifiName, pwd, securityType, userName);
                build.dismiss();
                // The uploading indicator is given the same 60000 ms as the TIME_OUT delay below;
                // handleMessage closes it on any message.
                SelnevikDialog.showUploading.showNoDialog(60000);
                isSend = true;
                isChangeWifi = true;

                // If no matching online message comes within 60 s, TIME_OUT shows the timeout
                // prompt and clears isSend.
                handler.sendEmptyMessageDelayed(TIME_OUT, 60000);
                wifiName = mOtherWifiName;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Countdown = true;
        // The current network is re-read from the memory cache every time the screen becomes
        // visible. The RSSI string is parsed with Integer.valueOf, which throws
        // NumberFormatException on a non-numeric value.
        c_ssid = mApp.getMemoryCache().get(deviceId + "ssid");
        mwifitv.setText(c_ssid);
        String rssi = mApp.getMemoryCache().get(deviceId + "rssi");
        if (rssi != null && rssi.length() > 0) {
            updateSignal(Integer.valueOf(rssi));
        }
        // If no scan result is parsed within 20 s, HIDE_PROGRESSBAR hides the spinner;
        // updateViewDevice_H removes this message once a result is parsed.
        handler.sendEmptyMessageDelayed(HIDE_PROGRESSBAR, 20 * 1000);
        sendGetWiFiList_H();
    }

    /**
     * Three icon bands: 0 to 20 gives the weakest icon, 21 to 70 the middle one, and above 70 the
     * strongest. For example, 45 picks the middle icon. A negative value is still stored in signal
     * but leaves the previous icon.
     */
    private void updateSignal(int rssi) {
        signal = rssi;
        if (rssi >= 0 && rssi <= 20) {
            signalImgv.setImageResource(R.drawable.selnevik_icon_wifi_1);
        } else if (rssi > 20 && rssi <= 70) {
            signalImgv.setImageResource(R.drawable.selnevik_icon_wifi_2);
        } else if (rssi > 70) {
            signalImgv.setImageResource(R.drawable.selnevik_icon_wifi_3);
        }
    }

    // 刷新当前wifi、扫描列表，并判断切换后设备是否上线
    public void onEventMainThread(ResponseMessageIP116Event event) {
        c_ssid = mApp.getMemoryCache().get(deviceId + "ssid");
        mwifitv.setText(c_ssid);
        String rssi = mApp.getMemoryCache().get(deviceId + "rssi");
        if (rssi != null && rssi.length() > 0) {
            updateSignal(Integer.valueOf(rssi));
        }
        String msg = event.getMsg();
        // A scan result is recognised by the substring scan_result_array anywhere in the message,
        // and it is parsed whatever the state of Countdown.
        if (msg.contains("scan_result_array")) {
            updateViewDevice_H(msg);
        }

        // An online message only counts while a send is pending and the screen has not stopped
        // (Countdown). The switch is judged successful
        // only if the cached SSID now equals the requested wifiName; otherwise the device came
        // back on a different network.
        if (Countdown && isSend && msg.contains("online")) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                String deviceid = jsonObject.getString("deviceID");
                // The message must be JSON whose deviceID equals this fragment's deviceId and
                // whose param is "1". getString throws JSONException when a key is missing, and
                // the catch below logs it.
                if (deviceId.equals(deviceid) && "1".equals(jsonObject.getString("param"))) {
                    // This path calls onConnect here, and the handler calls it again for success,
                    // failure or timeout.
                    NativeAgent.getInstance().onConnect(deviceId, 1);
                    handler.removeMessages(TIME_OUT);
                    if (TextUtils.equals(c_ssid, wifiName)) {
                        handler.sendEmptyMessage(CHANGEWIFI_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(CHANGEWIFI_FAIL);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    public void onEvent(EventMessage event) {
    }

    public void onEvent(OnMessageCallbackDIB event) {
        // Only while Countdown is true, the topic-derived id and the message body are handed to
        // parseResponseMsg.
        if (Countdown) {
            String dMac = SystemUtility.getTopicUID(event.getTopic(), 4);
            String msg = event.getMsg();
            LOG.e("response............. " + msg);
            parseResponseMsg(dMac, msg);
        }
    }

    /**
     * 切换失败或超时提示
     */
    private void showWifiFailBuild(int type) {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setContentView(com.module.cloud.R.layout.selnevik_pushmsg_dialog);
        build.setCanceledOnTouchOutside(true);
        TextView name_tv = (TextView) build.findViewById(com.module.cloud.R.id.pushmsg_name);
        TextView time_tv = (TextView) build.findViewById(com.module.cloud.R.id.pushmsg_time);
        if (type == -1) {
            name_tv.setText(getString(R.string.aw1s_others_change_fail));
        } else {
            name_tv.setText(getString(R.string.chaoshi));
        }
        time_tv.setVisibility(View.GONE);
        Button buttonOK = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        buttonOK.setText(R.string.OK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    /**
     * Opens the password dialog for a scanned network. OK sends that network's SSID with its
     * scanned auth mode, then starts the same 60 s wait as the manual path.
     */
    private void sendWifiConnect(final IP116sSSIDInfoSeri wBean) {
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        isChecked = false;
        Window window = build.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_login);
        TextView mWifiNameTextView = (TextView) build.findViewById(R.id.login_wifi_name);
        final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_pass);
        Button cancelBtn = (Button) build.findViewById(R.id.wifi_login_dialog_cancel_1);
        Button okBtn = (Button) build.findViewById(R.id.wifi_login_dialog_ok_1);
        final ImageView eyeBtn = (ImageView) build.findViewById(R.id.wifi_pass_eye);
        mWifiNameTextView.setText(wBean.getWifiSsid());
        mWifiNameTextView.setTextColor(Color.BLACK);
        okBtn.setTextColor(getResources().getColor(com.module.base.R.color.white));
        okBtn.setBackground(getResources().getDrawable(com.module.cloud.R.drawable.w120_bt_blue_selector_right));
        cancelBtn.setTextColor(getResources().getColor(R.color.toggle_offColor));
        cancelBtn.setBackground(getResources().getDrawable(com.module.cloud.R.drawable.w120_bt_gray_selector_left));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wBean != null) {
                    String pwd = mWifiPwd.getText().toString();
                    String authMode = wBean.getWifiAuthMode();
                    // An empty password forces auth mode NONE here, whereas the manual path sends
                    // securityType as it is.
                    if (pwd == null || pwd.equals("")) {
                        pwd = "";
                        authMode = "NONE";
                    }
                    String userName = mApp.getCache()
                            .getUsername();
                    NativeAgent.getInstance().sendWiFiSet(1, wBean.getWifiSsid(), pwd, authMode, userName);
                    build.dismiss();
                    SelnevikDialog.showUploading.showNoDialog(60000);
                    isSend = true;
                    isChangeWifi = true;

                    handler.sendEmptyMessageDelayed(TIME_OUT, 60000);
                    wifiName = wBean.getWifiSsid();
                }
            }
        });
        // The eye button is shown only while the password field has text.
        mWifiPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mWifiPwd.getText().toString().length() > 0) {
                    eyeBtn.setVisibility(View.VISIBLE);
                } else {
                    eyeBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        eyeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = mWifiPwd.getText().toString();
                if (pwd != null && pwd.length() != 0) {
                    if (isChecked) {
                        mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_hide);
                        mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                    } else {
                        mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_show);
                        mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                    }
                    isChecked = !isChecked;
                }
            }
        });
    }

    /**
     * 显示wifi框
     */
    private void showWifiBuild() {
        // Replaces any open dialog with a connecting view that shows step3_progressBar and hides
        // the give-up text. A touch outside does not close it; its button does.
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView giveup_tv = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
        giveup_tv.setVisibility(View.GONE);
        final ProgressBar pBar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        final ProgressBar connBar = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        pBar.setVisibility(View.VISIBLE);
        connBar.setVisibility(View.GONE);
        Button buttonOK = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    /**
     * 切换成功提示
     */
    private void showBuild() {
        if (build != null) {
            build.dismiss();
        }
        // A local dialog is used instead of build, so a later dismiss of build, in onStop or when
        // the next dialog opens, does not close this success prompt.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setContentView(com.module.cloud.R.layout.selnevik_pushmsg_dialog);
        dialog.setCanceledOnTouchOutside(true);
        TextView name_tv = (TextView) dialog.findViewById(com.module.cloud.R.id.pushmsg_name);
        TextView time_tv = (TextView) dialog.findViewById(com.module.cloud.R.id.pushmsg_time);
        name_tv.setText(R.string.aw1s_others_change_success);
        time_tv.setVisibility(View.GONE);
        Button buttonOK = (Button) dialog.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        buttonOK.setText(R.string.OK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 解析设备上线消息
     */
    public void parseResponseMsg(String deviceId, String msg) {
        // The deviceId parameter hides the field, so this.deviceId is written out for the cache
        // key and for the match. This is the same online check as in onEventMainThread, but
        // without its own onConnect call.
        c_ssid = mApp.getMemoryCache().get(this.deviceId + "ssid");
        if (isSend && msg.contains("online")) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                String deviceid = jsonObject.getString("deviceID");
                if (this.deviceId.equals(deviceid) && "1".equals(jsonObject.getString("param"))) {
                    handler.removeMessages(TIME_OUT);
                    if (TextUtils.equals(c_ssid, wifiName)) {
                        handler.sendEmptyMessage(CHANGEWIFI_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(CHANGEWIFI_FAIL);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateViewDevice_H(String msg) {
        try {
            // The message is nested JSON held as strings. The outer "message" value is parsed
            // again, its "response" is parsed again, and its "scan_result_array" is parsed as an
            // array whose elements are objects in string form.
            JSONObject jsonObject = new JSONObject(msg);
            String jsonStr = jsonObject.getString("message");
            JSONObject msgObject = new JSONObject(jsonStr);
            String response = msgObject.getString("response");
            JSONObject responseObject = new JSONObject(response);
            String array = responseObject.getString("scan_result_array");
            IP116sSSIDInfoSeri ssidInfoSeri;
            if (array != null) {
                // The list is cleared before the array is parsed. If parsing fails after this
                // point, the list keeps whatever was added so far, and the finally block still
                // redraws it.
                mWifiLists.clear();
            }
            JSONArray jsonArray = new JSONArray(array);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                String object = jsonArray.getString(i);
                JSONObject jsonObject1 = new JSONObject(object);
                Iterator iterator = jsonObject1.keys();
                ssidInfoSeri = new IP116sSSIDInfoSeri();
                while (iterator.hasNext()) {
                    String resultKey = iterator.next().toString();
                    String res = jsonObject1.getString(resultKey);
                    LOG.i("resultKey:" + resultKey);
                    // Unknown keys are ignored. An empty ssid or rssi leaves that field unset, so
                    // an entry with no SSID is dropped below. A non-numeric rssi throws
                    // NumberFormatException, which this JSONException catch does not take. For
                    // example, {"ssid":"A","rssi":"55","auth_mode":"WPA2"} becomes SSID A, signal
                    // 55, with the lock shown.
                    if (resultKey.equals("ssid")) {
                        if (res != null && res.length() != 0) {
                            ssidInfoSeri.setWifiSsid(res);
                        }
                    } else if (resultKey.equals("rssi")) {
                        if (res != null && res.length() != 0) {
                            ssidInfoSeri.setWifiSingnal(Integer.valueOf(res));
                        }
                    } else if (resultKey.equals("auth_mode")) {
                        ssidInfoSeri.setWifiAuthMode(res);
                    }
                }
                if (ssidInfoSeri.getWifiSsid() != null) {
                    mWifiLists.add(ssidInfoSeri);
                }
            }
            LOG.i("resultKey:" + mWifiLists.size());
            // When there are results, a fresh adapter is set each time, and the list is resized to
            // fit every row by measuring each one.
            if (mWifiLists.size() > 0) {
                sortAccountList(mWifiLists);
                mListView.setAdapter(new mAdapter());
                mListView.setVisibility(View.VISIBLE);
                changewifipBar.setVisibility(View.GONE);
                other_rl.setVisibility(View.VISIBLE);
                setListViewHeightBasedOnChildren(mListView);
            }
            // Any result that gets this far cancels the 20 s hide timer.
            handler.removeMessages(HIDE_PROGRESSBAR);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a parse error, so an adapter already in place redraws whatever
            // mWifiLists now holds.
            if (mListView.getAdapter() != null) {
                ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    public synchronized void sortAccountList(List<IP116sSSIDInfoSeri> mNodeList) {
        // Synchronized on the fragment; a null or empty list returns at once.
        if (mNodeList == null || mNodeList.size() <= 0) {
            return;
        }

        // Sorts strongest signal first, in descending order of getWifiSingnal(). Equal signals
        // compare as equal.
        Collections.sort(mNodeList, new Comparator<IP116sSSIDInfoSeri>() {
            public int compare(IP116sSSIDInfoSeri lhs, IP116sSSIDInfoSeri rhs) {
                if (lhs.getWifiSingnal() < rhs.getWifiSingnal()) {
                    return 1;
                } else if (lhs.getWifiSingnal() > rhs.getWifiSingnal()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Reads mWifiLists directly on each call rather than keeping its own copy, so a change to the
     * list shows after notifyDataSetChanged.
     */
    class mAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mWifiLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mWifiLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row keeps its child views in a ViewHolder tag, so a recycled row skips
            // findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ip116s_item_wifi, null);
                holder = new ViewHolder();
                holder.ssid =
                        (TextView) convertView.findViewById(R.id.ip116_wifi_ssid);
                holder.lock =
                        (ImageView) convertView.findViewById(R.id.ip116_wifi_lock);
                holder.signal =
                        (ImageView) convertView.findViewById(R.id.ip116_wifi_signal);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            IP116sSSIDInfoSeri seri = mWifiLists.get(position);
            holder.ssid.setText(seri.getWifiSsid());
            String auth_mode = seri.getWifiAuthMode();
            seri.getWifiSsid();

            int rssi = seri.getWifiSingnal();
            // The row for the current network shows the signal from updateSignal instead of its
            // scanned rssi, using the same three bands.
            if (c_ssid != null && seri.getWifiSsid() != null && seri.getWifiSsid().equals(c_ssid)) {
                rssi = signal;
            }
            if (rssi >= 0 && rssi <= 20) {
                holder.signal.setImageResource(R.drawable.selnevik_icon_wifi_1);
            } else if (rssi > 20 && rssi <= 70) {
                holder.signal.setImageResource(R.drawable.selnevik_icon_wifi_2);
            } else if (rssi > 70) {
                holder.signal.setImageResource(R.drawable.selnevik_icon_wifi_3);
            }
            // The lock is hidden only when auth_mode is exactly "NONE"; null or any other mode
            // shows it.
            if (auth_mode != null && auth_mode.equals("NONE")) {
                holder.lock.setVisibility(View.GONE);
            } else {
                holder.lock.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView ssid;
            ImageView lock;
            ImageView signal;
        }
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that creates the
     * fragment. Every message first closes the uploading indicator, HIDE_PROGRESSBAR included.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SelnevikDialog.showUploading.close();
            switch (msg.what) {
                case CHANGEWIFI_SUCCESS:
                    handler.removeMessages(TIME_OUT);
                    // Both event paths can post success for the same online message; after the
                    // first one clears isSend, the second shows nothing.
                    if (isSend) {
                        showBuild();
                        NativeAgent.getInstance().onConnect(deviceId, 1);
                        isSend = false;
                    }
                    break;
                case HIDE_PROGRESSBAR:
                    changewifipBar.setVisibility(View.GONE);
                    break;
                case TIME_OUT:
                    // Timeout and failure clear isSend, so later online messages are ignored until
                    // the next send.
                    isSend = false;
                    NativeAgent.getInstance().onConnect(deviceId, 1);
                    showWifiFailBuild(0);
                    break;

                case CHANGEWIFI_FAIL:
                    isSend = false;
                    NativeAgent.getInstance().onConnect(deviceId, 1);
                    showWifiFailBuild(-1);
                    break;
            }
        }
    };

    @Override
    public void onStop() {
        // Clearing Countdown and every handler message keeps a pending timeout or hide from acting
        // after the screen has stopped. onResume sets only the 20 s hide timer again, not
        // TIME_OUT.
        Countdown = false;
        handler.removeCallbacksAndMessages(null);
        if (build != null) {
            build.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate.
        EventBusFactory.getInstance().unregister(this);
    }

    /**
     * Sets the ListView height to the sum of its measured rows plus the dividers between them.
     * Here it is called only with a non-empty adapter. For 3 rows of 100 px and a 1 px divider,
     * the height is 300 + 1 × 2 = 302.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目

            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高

            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度

        listView.setLayoutParams(params);
    }

    /**
     * Only the title back button is handled, and it pops the fragment back stack.
     */
    @Override
    public void onClick(View v) {
        ftm.beginTransaction();
        switch (v.getId()) {
            case R.id.ip116s_title_left_imgb:
                ftm.popBackStack();
                break;
        }
    }

}
