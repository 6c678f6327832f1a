/*
 * Drives the main screen for a gateway account. It shows the current scene (home, disarm, arm or
 * sos) and the alarm state on the first page of a sensor pager, and its four radio buttons send
 * scene changes. It also checks for newer gateway firmware. Device replies come in as event-bus
 * events, which update fields such as aw1Status, alarmStatus and systemInfo, then post a message
 * to the handler, and updateHomeIndex redraws from those fields. isCheck allows redraws only
 * between onResume and onStop, and isPlay, set through statPlay, holds back pager rebuilds. The
 * firmware path runs systemInfo, then getDeviceLates, then the getLatestfw HTTP query, then one of
 * the update dialogs, and finally the power reminder when AC power is not reported.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.CM;
import com.base.database.Account;
import com.base.database.K1Sensor;
import com.base.event.DeviceListEvent;
import com.base.event.PlayerEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.ResponseMessageIP116Event;
import com.base.event.VideoSizeEvent;
import com.base.event.ViewUpdatePageEvent;
import com.base.jninative.MemoryCache;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.PPCamRadioGroup;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.FragmentTools;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120plus.R;
import com.selnevik.w600.bean.H4HomeSensors;
import com.selnevik.w600.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handlers that touch views from onEvent either post to the handler or wrap the work in
 * runOnUiThread, while the onEventMainThread handlers work on views directly. Keep that split when
 * adding handlers.
 */
public class H4MainFragment extends H4BaseFragment implements View.OnClickListener {

    private static final Log LOG = Log.getLog();
    /**
     * SHOW_BUFFERING and HIDE_BUFFERING are paired by onEvent(PlayerEvent): showing is delayed and
     * can be cancelled, while hiding is immediate.
     */
    private static final int SHOW_BUFFERING = 0;
    private static final int HIDE_BUFFERING = 1;
    private static final int GET_DISPLAYMODE = 3;
    /**
     * Posted at the end of onEvent(ResponseMessageEvent) to redraw page 0 from the current fields,
     * without rebuilding the device list.
     */
    private static final int UPDATESENSORE = 4;
    /**
     * Has the same name as the method it triggers; the handler case calls updateViewHsensor(), a
     * full rebuild of the device list and sensor pages.
     */
    private static final int updateViewHsensor = 5;
    private View view;
    private ViewGroup viewPoints;
    private ImageView imageView;
    private ImageView[] imageViews;
    /**
     * These are icons in the popup menu (contxtView), not in the fragment's own layout.
     */
    private ImageView history_tv, setting_tv;
    /**
     * Index from the device's DateFormat reply, or 0 when the cache has no value. It is stored
     * through setDeviceTime as a string, so "1" is stored as "1".
     */
    private int index;
    // 局部更新
    private String aw1Status = "offline";//本地  网关状态值
    /**
     * Set from the AlarmState value of a reply or from the memory cache, so it can be null. Null
     * or anything other than "1" stops the blinking.
     */
    private String alarmStatus = "0";//0警报停，1警报
    /**
     * Created on the first tap of the menu button, sized to the fragment view as it was at that
     * moment, and reused after that.
     */
    private PopupWindow popupWindow;
    /**
     * The popup menu layout is inflated once in initView; its click listeners point at this
     * fragment.
     */
    private View contxtView;
    private ImageButton actionBack;
    private ImageButton actionRightEdit;
    private TextView titleName, menuLeftName;
    /**
     * Slot 0 always holds the gateway gid, or "" when there is no W600 gid, so later slots keep
     * their positions. After it come the P70 and DB20 gids in accountsList order. The list and its
     * size go to H4HomeSensors.
     */
    private ArrayList<String> ip116DevicesList = new ArrayList<String>();

    /**
     * Created in initView. updateViewHsensor creates it again if it is still null; otherwise it
     * only feeds it the new list.
     */
    private H4HomeSensors sensorCtl;
    // 中心阴影
    private AlphaAnimation alpha = null;

    //四个按钮事件
    private PPCamRadioGroup k1mainRadioGroup;
    /**
     * A click sends a scene id: sos "4", home "1", disarm "2", arm "3". This is the same mapping
     * that replies are decoded with.
     */
    private RadioButton k1mainsos, k1mainhome, k1maindisarm, k1mainarm;
    /**
     * Set through statPlay and cleared in onStop. While it is true, DeviceListEvent and
     * ViewUpdatePageEvent do not rebuild the pager.
     */
    private boolean isPlay = false;
    /**
     * True from onResume to onStop. While it is false, onEvent(ResponseMessageEvent) and
     * updateHomeIndex return at once, so no view work happens while the fragment is stopped.
     */
    private boolean isCheck = false;

    /**
     * JSON text from the memory cache under gid + "system_info". While it is non-empty, later
     * device_info replies are ignored.
     */
    private String systemInfo;
    private String mGid;
    /**
     * fw_version from systemInfo with "-debug" removed. It keeps its previous value when the key
     * is missing and can stay null.
     */
    private String current_Fw;
    private RelativeLayout menu_rl;
    private Dialog MsgBuild;

    private RelativeLayout mTitlt_rl;

    /**
     * Becomes "1" when the firmware server marks the update as forced. From then on, a scene tap
     * or the menu button shows the forced-update dialog instead.
     */
    String forceUpdate = "0";
    String latestFw = null;
    /**
     * The digits of current_Fw with the dots removed, used only to check that the version is
     * numeric.
     */
    private String Current;
    /**
     * One dialog slot shared by the forced-update, optional-update and power dialogs. Each of them
     * dismisses the one showing before it creates its own.
     */
    private Dialog build;
    private String latest_url;

    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * fragment. Event callbacks post here, so view updates run there in the order they were
     * posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_BUFFERING:
                    // The buffering message is only delivered if a HIDE_BUFFERING path did not
                    // remove it during its 5 s delay.
                    sensorCtl.showBuffing();
                    break;
                case HIDE_BUFFERING:
                    sensorCtl.hideBuffing();
                    break;
                case updateViewHsensor:
                    updateViewHsensor();
                    break;
                case UPDATESENSORE:
                    // Passing null makes updateHomeIndex use pager page 0.
                    updateHomeIndex(null);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so events arrive even while the fragment is stopped;
        // isCheck and isPlay decide what they do.
        EventBusFactory.getInstance().register(this);
        // These requests go out before any view exists. Replies handled while isCheck is still
        // false are dropped, and updateViewHsensor later reads the scene and alarm state from the
        // memory cache instead.
        sendGetAllDevices();
        sendGetTimeFormat();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView, initActionTitle and updateTime all depend on this layout existing, so it must
        // be inflated first.
        view = inflater.inflate(R.layout.aw1_main_fragment, null);
        initView();
        initActionTitle();
        // Called here, this can move straight to the auth or device-list fragment before the
        // screen is shown.
        updateTime();
        return view;
    }

    /**
     * Changes the host activity's shared action bar rather than this layout, so it needs the
     * activity's views to exist already. It shows the H4 title bar and hides the other title
     * content.
     */
    private void initActionTitle() {
        RelativeLayout mTitle = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_center2);
        mTitle.setVisibility(View.VISIBLE);

        LinearLayout action_center = (LinearLayout) getActivity().findViewById(com.module.cloud.R.id.title_conent1);
        action_center.setVisibility(View.GONE);

        mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        mTitlt_rl.setVisibility(View.VISIBLE);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);

        // One local variable is reused for three activity view ids.
        int id = com.module.cloud.R.id.action_menuAndback;
        actionBack = (ImageButton) getActivity().findViewById(id);

        id = com.module.cloud.R.id.action_right_right_image;
        actionRightEdit = (ImageButton) getActivity().findViewById(id);

        id = com.module.cloud.R.id.action_center_title_name;
        titleName = (TextView) getActivity().findViewById(id);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(com.module.base.R.color.white));
        titleName.setText(R.string.h4_name);

        actionBack.setImageResource(R.drawable.w020_h_back);
        actionBack.setColorFilter(getResources().getColor(com.module.base.R.color.white));
        actionRightEdit.setVisibility(View.VISIBLE);
        actionRightEdit.setImageResource(R.drawable.aw1_h_nav);
        actionRightEdit.setVisibility(View.VISIBLE);
        actionRightEdit.setColorFilter(getResources().getColor(com.module.base.R.color.white));
        actionRightEdit.setOnClickListener(this);
        actionBack.setOnClickListener(this);

        ImageButton action_right_left2_image = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_left2_image);
        action_right_left2_image.setVisibility(View.GONE);
    }

    /**
     * Acts only for an account with auth value 2. If DateUtils.myChecAuthDate fails and
     * mApp.isAW1Auth is false, it opens the auth fragment. If the check passes and isAW1Auth is
     * true, it opens the device list. A missing account or any other auth value does nothing.
     */
    private void updateTime() {
        String gid = mApp.getCache().getW600Gid();
        Account account = mApp.AccountManager.getAccount(gid);
        if (account != null) {
            if (account.getAuth() == 2) {// 已授權
                if (!DateUtils.myChecAuthDate(account)) {
                    if (!mApp.isAW1Auth) {
                        startH4AuthFragment();
                    }
                } else {
                    if (mApp.isAW1Auth) {
                        startDevicesListFragment();
                    }
                }
            }
        }
    }

    /**
     * The popup menu views are wired here but stay detached until the first
     * popupWindow.showAsDropDown.
     */
    private void initView() {
        contxtView = LayoutInflater.from(getActivity()).inflate(
                R.layout.h4_main_menu, null);
        menu_rl = (RelativeLayout) contxtView.findViewById(R.id.menu_rl);
        menu_rl.setOnClickListener(this);
        history_tv = (ImageView) contxtView.findViewById(R.id.history_tv);
        history_tv.setOnClickListener(this);
        setting_tv = (ImageView) contxtView.findViewById(R.id.setting_tv);
        setting_tv.setOnClickListener(this);
        ImageView access_tv = (ImageView) contxtView.findViewById(R.id.access_tv);
        access_tv.setOnClickListener(this);

        k1mainRadioGroup = (PPCamRadioGroup) view.findViewById(R.id.k1mainRadioGroup);
        k1mainsos = (RadioButton) view.findViewById(R.id.k1mainsos);
        k1mainhome = (RadioButton) view.findViewById(R.id.k1mainhome);
        k1maindisarm = (RadioButton) view.findViewById(R.id.k1maindisarm);
        k1mainarm = (RadioButton) view.findViewById(R.id.k1mainarm);

        viewPoints = (ViewGroup) view.findViewById(R.id.viewPoints);
        // Clearing first keeps repeated calls from adding to an old list.
        ip116DevicesList.clear();
        mGid = mApp.getCache().getW600Gid();
        // Example: a W600 gateway "A" with accounts P70 "B", other "C" and DB20 "D" gives
        // ["A","B","D"], size 3. With a non-W600 gateway it gives ["","B","D"].
        if (mGid != null) {
            if (SystemUtility.isW600Device(mGid)) {
                ip116DevicesList.add(mGid);
            } else {
                ip116DevicesList.add("");
            }
        } else {
            ip116DevicesList.add("");
        }
        for (int i = 0; i < accountsList.size(); i++) {
            String gid = accountsList.get(i).getGid();
            if (SystemUtility.isP70Device(gid)) {
                ip116DevicesList.add(accountsList.get(i).getGid());
            } else if (SystemUtility.isDB20Device(gid)) {
                ip116DevicesList.add(accountsList.get(i).getGid());
            }
        }

        k1mainRadioGroup.setOnClickListener(new PPCamRadioGroup.OnClickListener() {
            @Override
            public void onClick(View view, int checkedButtonId) {
                // A pending forced update blocks scene changes. The redraw puts the radio
                // selection back to aw1Status, and the forced dialog opens again.
                if (forceUpdate != null && forceUpdate.equals("1")) {
                    updateHomeIndex(null);
                    upDateFw(latestFw, latest_url);
                } else {
                    if (k1mainsos.getId() == checkedButtonId) {
                        sendSetSceneCurreny("4");
                    } else if (k1mainhome.getId() == checkedButtonId) {
                        sendSetSceneCurreny("1");
                    } else if (k1maindisarm.getId() == checkedButtonId) {
                        sendSetSceneCurreny("2");
                    } else if (k1mainarm.getId() == checkedButtonId) {
                        sendSetSceneCurreny("3");
                    }
                    // aw1Status changes only when the device answers with CurrentSceneId, so until
                    // then this redraw shows the old scene selected.
                    updateHomeIndex(null);
                }
            }
        });
        sensorCtl = new H4HomeSensors(mApp, getActivity(), this, view, viewPoints, ip116DevicesList,ip116DevicesList.size());
    }

    @Override
    public boolean onBack() {
        return super.onBack();
    }

    /**
     * Routes each message by a substring of its text, and the first matching branch wins. A
     * message containing both "CurrentSceneId" and "device_info" is therefore only treated as a
     * scene reply. Every path except the two early returns ends by posting UPDATESENSORE.
     */
    public void onEvent(ResponseMessageEvent e) {
        if (!isCheck) {
            return;
        }

        String statusstr = null;

        if (e.getMsg().contains("CurrentSceneId")) {
            JSONObject json;
            try {
                // The reply is {"message":{"response":"..."}}, where the response is itself a JSON
                // string and is parsed a second time. If AlarmState is missing, the JSONException
                // skips the scene mapping and aw1Status stays as it was.
                json = new JSONObject(e.getMsg());
                String interreply = json.getJSONObject("message").getString("response");
                statusstr = new JSONObject(interreply).getString("CurrentSceneId");
                alarmStatus = new JSONObject(interreply).getString("AlarmState");
                if (statusstr == null || statusstr.length() == 0) {
                } else if (statusstr != null && statusstr.length() > 0) {
                    // Example: CurrentSceneId "3" becomes "arm". Any other id becomes "" and
                    // aw1Status is not changed.
                    switch (statusstr) {
                        case "1":
                            statusstr = "home";
                            break;
                        case "2":
                            statusstr = "disarm";
                            break;
                        case "3":
                            statusstr = "arm";
                            break;
                        case "4":
                            statusstr = "sos";
                            break;
                        default:
                            statusstr = "";
                            break;
                    }
                    if (statusstr != "") {
                        aw1Status = statusstr;
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else if (e.getMsg().contains("device_info")) {
            mGid = mApp.getCache().getW600Gid();
            // Once systemInfo is known, this return also skips the redraw post at the end.
            if (systemInfo != null && systemInfo.length() != 0) {
                return;
            } else {
                systemInfo = mMemoryCache.get(mGid + "system_info");
                if (mGid != null && mGid.length() != 0) {
                    Account account = mApp.AccountManager.getAccount(mGid);
                    if (account != null) {
                        // Only accounts whose auth value is not 2 go through the firmware check.
                        // It runs on the UI thread because it can open dialogs.
                        if (account.getAuth() != 2) {// 未授權
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getDeviceLates(mGid);
                                }
                            });
                        }
                    }
                }
            }

        } else if (e.getMsg().contains("DateFormat")) {
            // This uses the stored mGid field, which is not read again in this branch.
            String DateFormat = mApp
                    .getMemoryCache().get(
                            mGid + "DateFormat");
            if (DateFormat != null && !TextUtils.equals(DateFormat,"")) {
                // Example: cached "1" gives index 1; a missing or empty value gives 0.
                index = Integer.valueOf(DateFormat);
            } else {
                index = 0;
            }
            mApp.getCache().setDeviceTime(index + "");
        } else if (e.getMsg().contains("UnlockDoorNotify")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The notice is shown only when gid + "Enable" is "1" and the shared
                    // MemoryCache.SDDevNodes list has entries. Otherwise any dialog already open
                    // is closed.
                    String status = mMemoryCache.get(mApp.getCache().getW600Gid()+"Enable");
                    if(status != null && status.equals("1")){
                        CM.Companion.getMMemoryCache();
                        List<K1Sensor> sdDevNodes = MemoryCache.SDDevNodes;
                        if(sdDevNodes!=null && sdDevNodes.size()!=0){
                            showExistenceMsgBuild(sdDevNodes);
                        }
                    }else{
                        if(MsgBuild != null){
                            MsgBuild.dismiss();
                        }
                    }
                }
            });
        } else if (e.getMsg().contains("return_bridges_info")) {
            String gid = mApp.getCache().getW600Gid();
            String bridge = mApp.getMemoryCache().get(gid + "bridge");
            if (bridge != null && bridge.length() != 0) {
                // The bridge text is handed to the inherited updateBridgeInfo only when it is
                // non-empty.
                updateBridgeInfo(bridge);
            }
        }

        // Posted rather than called, so the redraw runs on the handler's looper after this event
        // returns.
        handler.sendEmptyMessage(UPDATESENSORE);
    }

    /**
     * Reads fw_version from systemInfo and strips it. For example, "1.2.3-debug" gives current_Fw
     * "1.2.3" and Current "123". A missing, empty or "FAIL" version leaves Current as it was, and
     * the server query still runs with whatever current_Fw holds.
     */
    private void getDeviceLates(String mGid) {
        if (TextUtils.isEmpty(systemInfo)) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(systemInfo);
            current_Fw = json.getString("fw_version");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (current_Fw == null || current_Fw.equalsIgnoreCase("FAIL")
                || current_Fw.length() == 0) {
        } else {
            current_Fw = current_Fw.replaceAll("-debug", "").trim();
            Current = current_Fw.replaceAll("\\.", "").trim();

        }
        getLatestfw(mGid);
    }

    /**
     * Replaces any open list dialog. Each sensor name is wrapped in brackets, one per line, so
     * ["Door","Hall"] shows "[Door]\n[Hall]". It can be closed only with the dialog_now button:
     * outside taps do not cancel it, and the background listener takes taps without acting.
     */
    private void showExistenceMsgBuild(List<K1Sensor> sdDevNodes) {
        if(MsgBuild != null){
            MsgBuild.dismiss();
        }

        MsgBuild = new Dialog(getActivity(), R.style.dialog);
        MsgBuild.show();
        Window window = MsgBuild.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_device_existence_dialog);
        MsgBuild.setCanceledOnTouchOutside(false);
        // Views are looked up after window.setContentView, because before that call the dialog has
        // none of them.
        TextView pushmsg_device = (TextView)MsgBuild.findViewById(R.id.pushmsg_device);
        String gidName ="";
        for(int i=0;i<sdDevNodes.size();i++){
            if(i==0){
                gidName ="["+sdDevNodes.get(i).getUserName()+"]";
            }else{
                gidName +="\n["+sdDevNodes.get(i).getUserName()+"]";
            }
        }
        pushmsg_device.setText(gidName);
        LinearLayout wifi_background = (LinearLayout) MsgBuild.findViewById(com.module.base.R.id.wifi_background);
        wifi_background.setOnClickListener(new View.OnClickListener() {//空白区域
            @Override
            public void onClick(View arg0) {

            }
        });

        Button dialog_now = (Button) MsgBuild.findViewById(R.id.dialog_now);
        dialog_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MsgBuild.dismiss();
            }
        });
    }

    /**
     * Resets all four radio buttons to unchecked and clickable, then checks the one matching
     * aw1Status. With "offline" or any other value none is checked, and the mode text and
     * background icon keep what was set before. Once the scene is known, the indicator started in
     * onResume is closed. The account state is applied last, so an offline account overrides the
     * scene look.
     */
    public void updateHomeIndex(View child) {
        if (!isCheck) {
            return;
        }

        if (child == null) {
            // The child comes from the pager page at index 0, which is the gateway slot of
            // ip116DevicesList. If the pager has no such view yet, there is nothing to draw.
            child = sensorCtl.mJazzy.findViewFromObject(0);
        }

        if (child == null) {
            return;
        }

        if (alpha == null) {
            // The background fades from full to clear in 100 ms and then back, repeating until
            // cancel, which makes a 200 ms blink cycle.
            alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(100);
            alpha.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
            alpha.setRepeatMode(Animation.REVERSE); // Reverse animation at the end
        }

        TextView mode_text = (TextView) child.findViewById(R.id.dev_mode);
        TextView offline_text = (TextView) child.findViewById(R.id.dev_offline);
        ImageView bgicon = (ImageView) child.findViewById(R.id.center_icon_bg);
        ImageView icon = (ImageView) child.findViewById(R.id.center_icon);

        k1mainsos.setChecked(false);
        k1mainhome.setChecked(false);
        k1maindisarm.setChecked(false);
        k1mainarm.setChecked(false);
        k1maindisarm.setClickable(true);
        k1mainhome.setClickable(true);
        k1mainarm.setClickable(true);
        k1mainsos.setClickable(true);

        offline_text.setVisibility(View.GONE);
        mode_text.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
        bgicon.setVisibility(View.VISIBLE);

        if (aw1Status != null && aw1Status.equals("disarm")) {
            SelnevikDialog.showUploading.close();
            k1maindisarm.setChecked(true);
            mode_text.setText(getString(R.string.h4_h_disarm));
            bgicon.setImageResource(R.drawable.w600_m_hub_light_disarm_on);
        } else if (aw1Status != null && aw1Status.equals("home")) {
            SelnevikDialog.showUploading.close();
            k1mainhome.setChecked(true);
            mode_text.setText(getString(R.string.h4_h_home));
            bgicon.setImageResource(R.drawable.w600_m_hub_light_home_on);
        } else if (aw1Status != null && aw1Status.equals("arm")) {
            SelnevikDialog.showUploading.close();
            k1mainarm.setChecked(true);
            mode_text.setText(getString(R.string.h4_h_arm));
            bgicon.setImageResource(R.drawable.w600_m_hub_light_arm_on);
        } else if (aw1Status != null && aw1Status.equals("sos")) {
            SelnevikDialog.showUploading.close();
            k1mainsos.setChecked(true);
            mode_text.setText(getString(R.string.h4_h_sos));
            bgicon.setImageResource(R.drawable.w600_m_hub_light_sos_on);
        }

        if (alarmStatus != null && alarmStatus.equals("1")) {
            bgicon.setAnimation(alpha);
            alpha.start();
        } else {
            alpha.cancel();
        }

        String gid = mApp.getCache().getW600Gid();
        // The account comes from acMger, while other methods here use mApp.AccountManager.
        Account account = acMger.getAccount(gid);
        if (account != null) {
            String nickName = account.getNickName();
            if ((nickName != null) && (nickName.length() != 0)) {
                titleName.setText(account.getNickName());
            } else {
                titleName.setText(getString(R.string.h4_name));
            }

            // Any online value other than 1 counts as offline. All buttons are unchecked and
            // disabled, the offline text replaces the mode text, and the background icon is
            // hidden.
            if (account.getOnline() != 1) {// 掉线
                SelnevikDialog.showUploading.close();
                k1maindisarm.setClickable(false);
                k1mainhome.setClickable(false);
                k1mainarm.setClickable(false);
                k1mainsos.setClickable(false);
                k1mainsos.setChecked(false);
                k1mainhome.setChecked(false);
                k1maindisarm.setChecked(false);
                k1mainarm.setChecked(false);
                offline_text.setVisibility(View.VISIBLE);
                mode_text.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
                bgicon.setVisibility(View.GONE);
            }
        } else {
            // With no account for the gid, the offline string is shown in the mode text, and the
            // buttons keep the state set above.
            mode_text.setText(getString(R.string.selnevik_main_device_list_offline));
            icon.setVisibility(View.VISIBLE);
            bgicon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the device for its current scene and its info. The replies come back through
        // onEvent(ResponseMessageEvent), which accepts them now that isCheck is set below.
        sendGetScebeCurrent();
        sendGetDeviceInfo();
        // This indicator stays up until updateHomeIndex, onStop or an offline account closes it.
        SelnevikDialog.showUploading.showNoDialog(3000);

        isCheck = true;
        Account account = mApp.getAccount();
        if (account != null) {
            String nickName = account.getNickName();
            if ((nickName != null) && (nickName.length() != 0)) {
                titleName.setText(account.getNickName());
            } else {
                titleName.setText(getString(R.string.h4_name));
            }
        }
        // The pager rebuild is posted rather than run here; initPrivMode below runs first.
        handler.sendEmptyMessage(updateViewHsensor);
        if (sensorCtl != null) {
            sensorCtl.initPrivMode();
        }
    }

    /**
     * Builds ip116DevicesList again from the same sources as initView, creates or updates the
     * sensor controller, and refreshes systemInfo from the cache. It then restarts the firmware
     * check or asks for device info again. Finally it loads the scene and alarm state from the
     * memory cache and redraws page 0.
     */
    public void updateViewHsensor() {
        ip116DevicesList.clear();
        mGid = mApp.getCache().getW600Gid();
        if (mGid != null && SystemUtility.isW600Device(mGid)) {
            ip116DevicesList.add(mGid);
        } else {
            ip116DevicesList.add("");
        }
        for (int i = 0; i < accountsList.size(); i++) {
            String gid = accountsList.get(i).getGid();
            if (SystemUtility.isP70Device(gid)) {
                ip116DevicesList.add(accountsList.get(i).getGid());
            } else if (SystemUtility.isDB20Device(gid)) {
                ip116DevicesList.add(accountsList.get(i).getGid());
            }
        }

        if (sensorCtl == null) {
            sensorCtl = new H4HomeSensors(mApp, getActivity(), this, view, viewPoints, ip116DevicesList,ip116DevicesList.size());
        } else {
            sensorCtl.updateHomeSensors(ip116DevicesList, ip116DevicesList.size());
        }
        systemInfo = mMemoryCache.get(mGid + "system_info");
        // Any update or power dialog is closed on each rebuild. A forced dialog comes back only if
        // the firmware check opens it again.
        if (build != null) {
            build.dismiss();
        }
        // 升级固件
        if (systemInfo != null && systemInfo.length() != 0) {
            if (mGid != null && mGid.length() != 0) {
                // mAuthDeviceUpdateList holds devices whose optional update prompt has already
                // been shown, and no new check runs for them.
                if (!mApp.mAuthDeviceUpdateList.contains(mGid)) {
                    Account account = mApp.AccountManager.getAccount(mGid);
                    if (account != null) {
                        if (account.getAuth() != 2) {
                            getDeviceLates(mGid);
                        }
                    }
                }
            }
        } else {
            // Clearing systemInfo lets the device_info branch of onEvent(ResponseMessageEvent)
            // accept the coming reply.
            sendGetDeviceInfo();
            systemInfo = null;
        }

        String statusstr = mApp.getMemoryCache().get(
                mGid + "CurrentSceneId");
        // This read overwrites alarmStatus even with null, which updateHomeIndex treats as no
        // alarm.
        alarmStatus = mApp.getMemoryCache().get(mGid + "AlarmState");

        if (statusstr == null || statusstr.length() == 0) {
        } else if (statusstr != null && statusstr.length() > 0) {
            // The same id-to-name mapping as the CurrentSceneId reply, so the cached "2" becomes
            // "disarm".
            switch (statusstr) {
                case "1":
                    statusstr = "home";
                    break;
                case "2":
                    statusstr = "disarm";
                    break;
                case "3":
                    statusstr = "arm";
                    break;
                case "4":
                    statusstr = "sos";
                    break;
                default:
                    statusstr = "";
                    break;
            }
            if (statusstr != "") {
                aw1Status = statusstr;
            }
        }
        updateHomeIndex(null);
    }

    public void onEventMainThread(DeviceListEvent e) {
        // The auth routing runs only while the fragment is started, but the rebuild below also
        // runs while it is stopped unless playback is flagged.
        if (isCheck) {
            updateTime();
        }
        if (!isPlay) {
            handler.sendEmptyMessage(updateViewHsensor);
        }
    }

    public void onEventMainThread(ViewUpdatePageEvent e) {
        if (!isPlay) {
            handler.sendEmptyMessage(updateViewHsensor);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Buffering 1 schedules the spinner 5000 ms later, and buffering 0 cancels that and hides it.
     * So a stall shorter than 5 s never shows a spinner, and any other value does nothing.
     */
    public void onEvent(PlayerEvent e) {
        final int buffering = e.getBuffering();

        if (buffering == 0) {
            handler.removeMessages(SHOW_BUFFERING);
            handler.sendEmptyMessage(HIDE_BUFFERING);
        } else if (buffering == 1) {
            handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
        }
    }

    public void onEventMainThread(VideoSizeEvent e) {
        int h = e.getH();
        int w = e.getW();
        int tranW = e.getTranW();
        int tranH = e.getTranH();
        // Only the translated width and height go to the sensor controller.
        sensorCtl.setAViewRecord(tranW, tranH);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.module.cloud.R.id.action_menuAndback:
                getActivity().finish();
                break;
            case com.module.cloud.R.id.action_right_right_image:
                // While an update is forced, the menu button opens the forced dialog instead of
                // the menu.
                if (forceUpdate != null && forceUpdate.equals("1")) {
                    upDateFw(latestFw, latest_url);
                } else {
                    if (popupWindow == null) {
                        popupWindow = new PopupWindow(contxtView,
                                view.getWidth(), view.getHeight(), true);
                    }
                    popupWindow.setTouchable(true);
                    // The popup is anchored under the H4 title bar found in initActionTitle.
                    popupWindow.showAsDropDown(mTitlt_rl, 0, 0);
                }
                break;
            case R.id.menu_rl:
                // Tapping the popup background closes the menu.
                popupWindow.dismiss();
                break;
            case R.id.history_tv:
                FragmentTools.startFragment(getActivity(),
                        new H4RecordsFragment(), R.id.content_frame);
                popupWindow.dismiss();
                break;
            case R.id.setting_tv:
                Account account = mApp.AccountManager.getAccount(mApp.getCache().getW600Gid());
                // The shared-settings screen opens for a missing account, an account with auth
                // value 2, or one that is not online. The full settings screen opens only for an
                // online account with any other auth value.
                if (account == null || account.getAuth() == 2 || account.getOnline() != 1) {
					FragmentTools.startFragment(getActivity(),new H4SettingSharedFragment(), R.id.content_frame);
                } else {
					FragmentTools.startFragment(getActivity(),new H4SettingFragment(), R.id.content_frame);
				}
                popupWindow.dismiss();
                break;
            case R.id.access_tv:
                FragmentTools.startFragment(getActivity(), new H4SettingAccessoryFragment(), R.id.content_frame);
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the indicator and clears both flags, so later events neither redraw nor hold back
     * rebuilds. It also sends the pager back to page 0 and stops playback.
     */
    @Override
    public void onStop() {
        super.onStop();
        SelnevikDialog.showUploading.close();
        isCheck = false;
        isPlay = false;
        sensorCtl.setCurrentItem(0);
        sensorCtl.stopPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; events keep arriving until this runs.
        EventBusFactory.getInstance().unregister(this);
    }

    /**
     * Sets isPlay. While it is true, pager rebuilds from list and page events are skipped.
     */
    public void statPlay(boolean play) {
        isPlay = play;
    }


    //Privacy Mode
    public void onEvent(ResponseMessageIP116Event e) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViewDevice();

            }
        });
    }

    /**
     * Reads the privacy values from the cache under the IP116 device id, not the W600 gid. Only
     * priv_mode has to be present; date_format and priv_on_sec can reach setPrivMode as null.
     */
    private void updateViewDevice() {
        String gid = MainApplication.mApp.getCache().getIP116DeviceId();
        String priv_mode = mMemoryCache
                .get(gid + "priv_mode");
        String date_format = mMemoryCache
                .get(gid + "date_format");
        String priv_on_sec = mMemoryCache
                .get(gid + "priv_on_sec");

        if (priv_mode != null)
            if (sensorCtl
                    != null) {
                sensorCtl.setPrivMode(priv_mode, date_format, priv_on_sec);
            }
    }


    /**
     * Builds an action message with action "priv_mode" and the given state, addressed with the
     * account's client id, and sends it through the inherited doSendChat.
     */
    public void sendSetPrivMode(String gid, int state) {

        if (gid == null)
            return;
        Account account = mApp.AccountManager.getAccount(gid);
        String clientId = account.getClientId();
        String device_id = gid;
        Bundle val = new Bundle();
        val.putString("action", "priv_mode");
        val.putInt("state", state);

        String msg = BcpMessage.buildActionMessage_H(clientId, device_id, val);
        doSendChat(device_id, msg);
    }


    /**
     * Queries the firmware server with a URL built from the device id and current_Fw. The reply's
     * mcuFW value is a JSON string that is parsed a second time. Each known key overwrites its
     * field, so keys missing from a reply keep earlier values. A prompt appears only when latestFw
     * contains a dot, both digit forms parse, and compareVersion returns -1 or less. Parse errors
     * and HTTP failures do nothing.
     */
    public void getLatestfw(final String deviceId) {
        final String url = SystemUtility.getfwInfo(deviceId, current_Fw);
        // 访问网络获取升级的固件版本
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String resultat = new String(arg2);
                JSONObject json;
                try {
                    json = new JSONObject(resultat);
                    String result = json.getString("mcuFW");
                    JSONObject json2 = new JSONObject(result);
                    Iterator it = json2.keys();

                    while (it.hasNext()) {// 遍历所有固件的key
                        String next = it.next().toString();
                        if (next.equals("fwVer")) {
                            latestFw = json2.getString(next);
                        } else if (next.equals("summary")) {
                            // The summary is read here but never stored or shown.
                            String summary = json2.getString(next);
                        } else if (next.equals("forceUpdate")) {
                            forceUpdate = json2.getString(next);
                        } else if (next.equals("url")) {
                            latest_url = json2.getString(next);
                        }
                    }
                    // Stays null when latestFw has no dot, and that blocks any prompt below.
                    String Latest = null;
                    if (latestFw != null && latestFw.contains(".")) {
                        // Both versions are read as digits with the dots removed only to drop a
                        // non-numeric one; the compare below goes part by part, so "1.3.1" is
                        // newer than "1.2.10".
                        Latest = latestFw.replaceAll("\\.", "").trim();
                        Integer.parseInt(Latest);
                        // Current is set only when getDeviceLates found a usable fw_version; a
                        // non-numeric value here throws NumberFormatException, which the
                        // catch below handles without showing a prompt.
                        Integer.parseInt(Current);
                    }
                    // Example: current "1.2.3", latest "1.3.0" and forceUpdate "0". "130" and
                    // "123" both parse, compareVersion is negative, and the optional prompt opens
                    // once for this device.
                    if (Latest != null && SystemUtility.compareVersion(current_Fw, latestFw) <= -1) {
                        if (forceUpdate.equals("1")) {
                            upDateFw(latestFw, latest_url);
                        } else {
                            if (!mApp.mAuthDeviceUpdateList.contains(deviceId)) {
                                ShowUpdateDevice();
                                // Recording the device means updateViewHsensor and later checks
                                // skip this device for as long as mApp keeps the list.
                                mApp.mAuthDeviceUpdateList.add(deviceId);
                            }
                        }
                    }
                } catch (JSONException | NumberFormatException e) {

                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
            }
        });
    }

    /**
     * Shows the forced-update dialog. Cancel only closes it, and because forceUpdate stays "1",
     * the next scene or menu tap opens it again. Update treats a missing or empty
     * ac_power_connected as connected. When connected, it opens the progress screen and sends
     * latest_url2; otherwise it opens the power reminder.
     */
    private void upDateFw(String latestFw2, final String latest_url2) {
        if (build != null) {
            build.dismiss();
        }
        // Returns early when the fragment has no activity, since this can be reached from the HTTP
        // callback.
        if (getActivity() == null) {
            return;
        }

        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        build.setCanceledOnTouchOutside(false);// 禁止外部点击取消
        Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button updateButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);

        updateButton.setText(R.string.selnevik_device_update_now);
        cancelButton.setText(com.module.view.R.string.selnevik_cancle);
        prv_warning.setText(R.string.Reminder);
        dialog_tv.setText(R.string.selnevik_device_update_force);
        cancelButton.setOnClickListener(new View.OnClickListener() { // 取消

            @Override
            public void onClick(View arg0) {
                build.dismiss();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {// 升级

            @Override
            public void onClick(View v) {
                String connected = mApp.getMemoryCache().get(
                        mGid + "ac_power_connected");
                if (connected == null || connected.length() == 0) {
                    connected = "1";
                }
                if (connected != null && connected.equals("1")) {
                    FragmentTools.startFragment(getActivity(), new H4sUpdateProgressFragment(), R.id.content_frame);
                    sendUpdate(latest_url2);
                    build.dismiss();
                } else {
                    connectedPword();
                }
            }
        });
    }

    /**
     * Shows the optional update prompt. Its update button follows the same power rule as upDateFw
     * but sends the latest_url field as it stands at tap time.
     */
    private void ShowUpdateDevice() {
        if (build != null) {
            build.dismiss();
        }
        if (getActivity() == null) {
            return;
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.setCanceledOnTouchOutside(false);// 禁止外部点击取消
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_formatsd_device_update_dialog);
        Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button updateButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        cancelButton.setOnClickListener(new View.OnClickListener() { // 取消
            @Override
            public void onClick(View arg0) {
                build.dismiss();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {// 升级
            @Override
            public void onClick(View v) {
                String isConnected = mApp.getMemoryCache().get(
                        mGid + "ac_power_connected");
                if (isConnected == null || isConnected.length() == 0) {
                    isConnected = "1";
                }
                if (isConnected != null && isConnected.equals("1")) {
                    FragmentTools.startFragment(getActivity(),new H4sUpdateProgressFragment(),R.id.content_frame);
                    sendUpdate(latest_url);
                    build.dismiss();
                } else {
                    connectedPword();
                }
            }
        });
    }

    /**
     * Shows the power reminder. Here a missing ac_power_connected is not counted as connected, so
     * retrying goes ahead only when the cache holds "1"; otherwise the dialog opens again. The
     * button named ok is bound to the custom_dialog_cancel_1 view and does the retry.
     */
    private void connectedPword() {

        if (build != null) {
            build.dismiss();
        }

        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_formatsd_dialog);
        build.setCanceledOnTouchOutside(false);// 禁止外部点击取消
        Button ok = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button cancel = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);

        ok.setText(getString(R.string.selnevik_connected));
        cancel.setText(getString(com.module.view.R.string.selnevik_cancle));
        prv_warning.setText(getString(R.string.Reminder));
        dialog_tv.setText(getString(R.string.selnevik_main_update_power));
        cancel.setOnClickListener(new View.OnClickListener() { // 取消

            @Override
            public void onClick(View arg0) {
                build.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {// 升级
            @Override
            public void onClick(View v) {
                String connected = mApp.getMemoryCache().get(
                        mGid + "ac_power_connected");
                if (connected != null && connected.equals("1")) {
                    FragmentTools.startFragment(getActivity(),new H4sUpdateProgressFragment(),R.id.content_frame);
                    sendUpdate(latest_url);
                    build.dismiss();
                } else {
                    connectedPword();
                }
            }
        });

    }

    /**
     * Delegates to the inherited Capture method.
     */
    public void onCapture() {
        Capture();
    }
}
