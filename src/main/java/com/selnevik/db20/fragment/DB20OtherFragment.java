/*
 * Shows the DB20 about screen: the cached firmware version, the video frequency choice and a
 * firmware update entry. findView shows the version cached under gid + "fw_version" and, when one
 * exists, getLatestfw asks the server for the newest firmware. If the server version is newer, the
 * new-firmware badge appears and isUpgrade is set. Only then does tapping the update row open the
 * confirm dialog, which starts the update when the cached power type is "AC" and otherwise shows a
 * power reminder that repeats the same check. The frequency picker reports back through
 * onBirthCallBack, and the back button sends the chosen frequency before popping the back stack.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.RecvIOCtrlRESP;
import com.base.event.ResponseMessageEvent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.db20.view.OthersHzWheel;
import com.selnevik.utils.FragmentTools;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20OtherFragment extends DB20SettingBaseFragment {

    private static final Log LOG = Log.getLog();
    private View view;
    private FragmentManager ftm;
    private RelativeLayout db20_hz;
    private RelativeLayout update;
    private TextView text_hz, firmware_version;
    private TextView currentFw, latestFw;
    /**
     * Frequency labels built in onResume; index 0 is the 50 Hz label and index 1 the 60 Hz label,
     * matching the values of frequence_state.
     */
    private String[] mArr;
    private OthersHzWheel menuWindow;
    // 判断软件更新状态
    protected String latest_url;
    /**
     * Newest version reported by the server, compared against the cached current version.
     */
    protected String fwVer;
    private ImageView update_firmware_new;
    private String fw_version;
    /**
     * Selected index into mArr, set from the cache on resume and by the picker callback, and sent
     * to the device when leaving by the back button.
     */
    private int frequence_state;
    /**
     * The dialog currently shown; connectedPword dismisses it before creating a replacement.
     */
    private Dialog build;
    private TextView current_fw, video_tv;
    // 判断是不是又更新
    private boolean isUpgrade = false;
    private String current_Fw, currentGid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.db20_frag_others, null);
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();
        initActionTitle();
        // findView needs the view inflated above, and it may start the network check before
        // onResume has built mArr.
        findView();
        hideMainBottom();

        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        ImageButton menu = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        menu.setImageResource(R.drawable.pt180_ic_left_back);
        TextView title = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
        title.setText(R.string.selnevik_main_left_about);
        title.setVisibility(View.VISIBLE);
        menu.setOnClickListener(this);
    }

    public void findView() {
        db20_hz = (RelativeLayout) view.findViewById(R.id.db20_hz);
        update = (RelativeLayout) view.findViewById(R.id.db20_update);
        text_hz = (TextView) view.findViewById(R.id.text_hz_db20);
        firmware_version = (TextView) view.findViewById(R.id.firmware_version);
        update_firmware_new = (ImageView) view.findViewById(R.id.imageView_new_firmware_db20);
        update_firmware_new.setVisibility(View.GONE);
        update.setOnClickListener(this);
        db20_hz.setOnClickListener(this);
        // 初始化固件版本信息
        String fwVersion = mMemoryCache.get(gid + "fw_version");
        // Reset each time the view is built, so only a reply to this view's own check can enable
        // the update row.
        isUpgrade = false;
        if (fwVersion != null) {
            firmware_version.setText(fwVersion);
        }

        // The server check runs only when a current version is cached, because the comparison
        // needs one.
        if (fwVersion != null) {
            getLatestfw(fwVersion);
        }
    }

    /**
     * Builds the query URL from gid and the current version and fetches it asynchronously with the
     * app's SSL socket factory; isUpgrade stays false until the reply has been handled.
     */
    public void getLatestfw(final String currentVer) {
        String facUrl = SystemUtility.getNewfwInfo(gid, currentVer);
        AsyncHttpClient mhttpClient = new AsyncHttpClient();
        mhttpClient.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());

        mhttpClient.get(facUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    return;
                String MSG = new String(response);
                LOG.e("response :" + MSG);
                try {
                    JSONObject jsonObj = new JSONObject(MSG);
                    // The text of the mcuFW value is parsed again as an object; a missing key or
                    // unreadable text throws JSONException and ends in the catch, leaving the
                    // badge hidden.
                    String data = jsonObj.getString("mcuFW");
                    JSONObject dataJson = new JSONObject(data);
                    Iterator<String> keys = dataJson.keys();
                    // Values are copied into fields, so keys absent from this reply leave values
                    // from an earlier reply in place.
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (key.equals("fwVer")) {
                            fwVer = dataJson.getString(key);
                        } else if (key.equals("summary")) {
                            dataJson.getString(key);
                        } else if (key.equals("forceUpdate")) {
                            dataJson.getString(key);
                        } else if (key.equals("url")) {
                            latest_url = dataJson.getString(key);
                        }
                    }
                    // Without a server version, a URL and a current version there is nothing to
                    // compare or download, so the badge stays as it is.
                    if (null == fwVer || null == latest_url || null == currentVer)
                        return;

                    // Only a comparison result of -1 or below counts as an available update; any
                    // other result leaves the badge hidden and isUpgrade false.
                    if (currentVer != null && SystemUtility.compareVersion(currentVer, fwVer) <= -1) {
                        update_firmware_new.setVisibility(View.VISIBLE);
                        isUpgrade = true;
                        return;
                    } else {
                        return;
                    }
                } catch (JSONException e) {
                    LOG.e("parse fw info error :" + e.getMessage());
                }
            }

            // A failed request only logs the body; the badge and isUpgrade remain unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (errorResponse != null) {
                    String msg = new String(errorResponse);
                    LOG.e("MSG ==" + msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.db20_action_menuAndback:
                // The frequency is sent only here, on the way out, so picking a value in the wheel
                // alone does not reach the device until the back button is used.
                sendSetVideoFrequence(frequence_state);
                ftm.popBackStack();
                break;
            case R.id.db20_hz:
                // The wheel opens at the current frequence_state and reports the choice through
                // onBirthCallBack.
                menuWindow = new OthersHzWheel(getActivity(), this, frequence_state);
                menuWindow
                        .showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.db20_update:
                // Without a newer server version the update row does nothing.
                if (isUpgrade) {
                    updateFirmware(0);
                }
                break;
        }
    }

    /**
     * Stores the picked index locally and shows its label; the device receives it later from the
     * back button handler.
     */
    public void onBirthCallBack(int position, String _hz) {
        text_hz.setText(_hz);
        frequence_state = position;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Built here because getString needs the attached context; getHZSwitch reads from it right
        // after.
        mArr = new String[]{getString(R.string.db20_set_frequence_50hz), getString(R.string.db20_set_frequence_60hz)};
        getHZSwitch();

    }

    /**
     * Device responses only refresh the firmware label here; the server update check is not run
     * again.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        String responseDeviceId = event.getDeviceId();
        if (TextUtils.isEmpty(responseDeviceId)) {
            return;
        }
        // Only an event from this screen's DB20 device refreshes the label from its cache entry.
        if (SystemUtility.isDB20Device(responseDeviceId) && responseDeviceId.equals(gid)) {
            String newFwVer = mMemoryCache.get(responseDeviceId + "fw_version");
            firmware_version.setText(newFwVer);
        }
    }

    /**
     * IO control responses are ignored on this screen.
     */
    @Override
    public void onEventMainThread(RecvIOCtrlRESP videorep) {
    }

    /**
     * num selects the texts, with 1 for the SD card texts and 0 for the firmware update texts; the
     * OK handler acts only on those two values, and this class calls it only with 0.
     */
    private void updateFirmware(final int num) {
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        // The dialog window fills the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        Button cancle = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView tv = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
        ok.setText(R.string.OK);
        cancle.setText(com.module.view.R.string.selnevik_cancle);

        if (num == 1) {
            tv.setText(R.string.pt180_set_other_micro_sd1);
            dialog_tv.setText(R.string.pt180_set_other_micro_sd2);
        }
        if (num == 0) {
            tv.setText(R.string.db20_set_update_warn);
            dialog_tv.setText(R.string.db20_set_update_msg);
        }

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        ok.setBackgroundResource(com.module.base.R.drawable.db20_button_blue_selector);
        ok.setTextColor(getResources().getColor(com.module.base.R.color.white));
        cancle.setBackgroundResource(R.drawable.db20_button_gray_selector);
        cancle.setTextColor(getResources().getColor(R.color.db20_gray));
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (num == 1) {

                    build.dismiss();
                }
                if (num == 0) {
                    // The power type comes from the app-wide memory cache under the app's current
                    // DB20 device id plus "power_type", not under gid.
                    String powerType = mApp.getMemoryCache().get(
                            mApp.getCache().getDB20DeviceId() + "power_type");
                    // On mains power ("AC") the update command goes out with latest_url before the
                    // progress screen opens; a missing or other value leads to the power reminder
                    // instead.
                    if (null != powerType && powerType.equals("AC")) {
                        sendSetFirmwareUpdate_H(latest_url);
                        FragmentTools.startFragment(getActivity(), new DB20FirmwareUpdateFragment(), R.id.db20_frame);
                        build.dismiss();
                    } else {
                        // connectedPword dismisses this dialog before showing its own.
                        connectedPword(latest_url);
                    }
                }
            }
        });
    }

    // 读取的频率
    private void getHZSwitch() {
        // The cached "video_freq" value must be "0" or "1"; for example "1" shows the 60 Hz label.
        // A null or empty value falls back to index 0.
        String hertzMode = mMemoryCache.get(gid + "video_freq");
        if (TextUtils.isEmpty(hertzMode)) {
            frequence_state = 0;
        } else {
            frequence_state = Integer.valueOf(hertzMode);
        }
        text_hz.setText(mArr[frequence_state]);
    }

    /**
     * Shows a reminder to connect power, which cannot be dismissed by touching outside it. Each OK
     * tap rereads the cached power type: "AC" sends the update with url and opens the progress
     * screen, and any other value calls this method again, rebuilding the dialog so the user can
     * retry after plugging in. Cancel just closes it.
     */
    private void connectedPword(final String url) {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        build.setCanceledOnTouchOutside(false);
        Button cancle = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView tv = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);

        ok.setText(getString(R.string.selnevik_connected));
        ok.setBackgroundDrawable(getResources().getDrawable(
                com.module.cloud.R.drawable.pt180_btn_share_yellow_selector));
        ok.setTextColor(getResources().getColor(R.color.K1_wifiselection_eye));

        cancle.setText(getString(com.module.view.R.string.selnevik_cancle));
        cancle.setBackgroundDrawable(getResources().getDrawable(
                com.module.cloud.R.drawable.pt180_btn_share_white_selector));
        cancle.setTextColor(getResources().getColor(R.color.toggle_offColor));

        tv.setText(getString(R.string.Reminder));
        dialog_tv.setText(getString(R.string.selnevik_main_update_power));

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String powerType = mApp.getMemoryCache().get(
                        mApp.getCache().getDB20DeviceId() + "power_type");
                if (null != powerType && powerType.equals("AC")) {
                    sendSetFirmwareUpdate_H(url);
                    FragmentTools.startFragment(getActivity(), new DB20FirmwareUpdateFragment(), R.id.db20_frame);
                    build.dismiss();
                } else {
                    connectedPword(url);
                }
            }
        });
    }
}
