/*
 * Settings screen for one device, whose id comes from the app cache, where the user can rename it
 * or remove it from this account. On each resume the device's nickname is loaded from the account
 * manager into a text field that stays disabled until the edit icon is pressed. Back and confirm
 * both run sure(), which saves a non-empty nickname to the device, the local account and the
 * device list, then leaves. The delete button opens a yes/no dialog; yes removes the device, stops
 * its MQTT session, notifies the list and replaces the content with H4MainFragment.
 */
package com.selnevik.w600.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.DeviceListEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;
import com.selnevik.w600.util.StatusBarUtils;

import org.json.JSONException;

/**
 * 基本界面
 */
public class H4SettingSharedFragment extends H4BaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    private View view;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private ImageButton actionRightEdit;
    private ImageView actionBack;
    private Button delBtn;
    private ImageView mDeleteImage;
    private ImageView mEditImage;
    private EditText mHubNameEdit;
    private RelativeLayout mNameRl;
    private RelativeLayout mTitlt_rl;

    /**
     * Device id read from the app cache; showHubName and sure use the latest value, while logOut
     * reads the cache again itself.
     */
    private String gid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fm = getActivity().getSupportFragmentManager();
        view = inflater.inflate(R.layout.aw1_fragment_shared_setting, null);
        // gid is read before initView, although showHubName and logOut read the cache again later.
        gid = mApp.getCache().getW600Gid();
        initView();
        initActionTitle();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The name is reloaded on every resume, so it shows the account's current nickname after
        // returning from another screen.
        showHubName();
    }


    private void showHubName() {
        gid = mApp.getCache().getW600Gid();
        Account account = MainApplication.AccountManager.getAccount(gid);
        // If the account or its nickname is missing or empty, the field keeps whatever text it
        // already has.
        if (account != null && account.getNickName() != null && account.getNickName().length() > 0) {
            mHubNameEdit.setText(account.getNickName());
        }
    }

    private void initActionTitle() {
        // These change the activity-wide action bar and status bar colors, not this fragment's
        // layout.
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);

        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);

        TextView actionname = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        actionname.setVisibility(View.VISIBLE);
        actionname.setTextColor(getResources().getColor(com.module.base.R.color.white));
        actionname.setText(R.string.action_settings);

        actionBack.setImageResource(R.drawable.w020_h_back);
        actionBack.setColorFilter(getResources().getColor(com.module.base.R.color.white));
        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        // The confirm image is hidden, so back is the visible way out, and back also saves.
        actionRightEdit.setVisibility(View.GONE);

        actionBack.setOnClickListener(this);

    }

    private void initView() {
        mNameRl = (RelativeLayout) view.findViewById(R.id.rl_set_myhub_name);
        // Touching the name row pulls focus away from the text field, disables it and brings back
        // the edit icon; returning false lets the touch go on to normal handling.
        mNameRl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mNameRl.setFocusable(true);
                mNameRl.setFocusableInTouchMode(true);
                mNameRl.requestFocus();
                mHubNameEdit.setEnabled(false);
                mEditImage.setVisibility(view.VISIBLE);
                mDeleteImage.setVisibility(view.GONE);
                return false;
            }
        });

        mHubNameEdit = (EditText) view.findViewById(R.id.edit_myhub);
        // The field is disabled until the edit icon is pressed, which enables it and puts the
        // cursor at the end.
        mHubNameEdit.setEnabled(false);
        // The watcher is attached before any text is set, so both the text loaded in showHubName
        // and typed text pass through it.
        ByteLimitWatcher watcher = new ByteLimitWatcher(mHubNameEdit);
        mHubNameEdit.addTextChangedListener(watcher);

        mHubNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 按了完成之后关闭软键盘
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((InputMethodManager) getActivity().
                            getSystemService(Activity.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(
                                    view.getWindowToken(), 0
                            );
                }
                // Returning false lets the default handling of the editor action go ahead after
                // the keyboard is hidden.
                return false;
            }
        });

        mEditImage = (ImageView) view.findViewById(R.id.image_edit);
        mEditImage.setOnClickListener(this);

        mDeleteImage = (ImageView) view.findViewById(R.id.image_delete);
        mDeleteImage.setOnClickListener(this);

        delBtn = (Button) view.findViewById(R.id.btn_delete);
        delBtn.setOnClickListener(this);

    }


    /**
     * Saves only a non-empty nickname and only if an account exists for gid. The order is the
     * remote rename, then the local account update, then DeviceListEvent so lists reload. A
     * JSONException from the remote call is printed and the local update still happens. The screen
     * is left in every case.
     */
    public boolean sure() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        String nickname = mHubNameEdit.getText().toString();
        if (nickname != null && !nickname.isEmpty()) {

            Account account = MainApplication.AccountManager.getAccount(gid);
            if (account != null) {
                try {
                    SystemUtility.deviceNikeName(nickname, gid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                account.setNickName(nickname);
                acMger.updateAccount(account.getGid(), account);
                EventBusFactory.postEvent(new DeviceListEvent());

            }
        }
        // The keyboard is hidden through the text field's window token before the screen is left.
        inputMethodManager.hideSoftInputFromWindow(mHubNameEdit.getWindowToken(), 0);
        fm.popBackStack();
        return super.onBack();//调用onBack()方法
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.module.cloud.R.id.action_menuAndback: //返回
                // Back saves too, so leaving the screen by back never drops a typed nickname.
                sure();
                break;
            case com.module.cloud.R.id.action_right_right_image://完成
                sure();
                break;

            case R.id.image_edit:
                // 编辑名称
                mHubNameEdit.setEnabled(true);
                mHubNameEdit.requestFocus();
                mHubNameEdit.setSelection(mHubNameEdit.getText().length());
                mEditImage.setVisibility(view.GONE);
                mDeleteImage.setVisibility(view.VISIBLE);
                break;
            case R.id.image_delete:
                mHubNameEdit.setText("");
                break;

            case R.id.btn_delete:
                logOut();
                break;
        }
    }

    /**
     * 已被分享用户移除不可用设备  --  退出当前登录
     */
    private void logOut() {
        // A shared dialog layout: one section is hidden and another is shown, and the texts are
        // filled in for a yes/no removal prompt.
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window alertWindow = build.getWindow();
        alertWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        alertWindow.setContentView(R.layout.selnevik_formatsd_dialog);
        LinearLayout prv = (LinearLayout) build.findViewById(R.id.prv_background);
        prv.setVisibility(View.GONE);
        LinearLayout dialog_back = (LinearLayout) build.findViewById(R.id.dialog_back);
        dialog_back.setVisibility(View.VISIBLE);

        final Button cancel = (Button) build.findViewById(R.id.dialog_cancel);
        final Button ok = (Button) build.findViewById(R.id.dialog_ok);
        TextView title = (TextView) build.findViewById(com.module.base.R.id.dialog_title);
        TextView content = (TextView) build.findViewById(R.id.dialog_content);
        ok.setText(R.string.YES);
        cancel.setText(R.string.NO);
        title.setText(R.string.Reminder);
        content.setText(R.string.h4_btn_myhub_delete_conent);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                // The device id and user name are read from the cache again when yes is pressed,
                // not taken from the field.
                String gid = mApp.getCache().getW600Gid();
                String username = mApp.getCache().getUsername();
                // After the device is removed, its MQTT session is stopped, a removal message is
                // sent and the device list is told to refresh, before navigating away.
                delDevice(gid, username);
                NativeAgent.destroyMqtt(gid);
                SystemUtility.sendPsbUserRemoveSub(gid);
                EventBusFactory.postEvent(new DeviceListEvent());
                // This local fm hides the field of the same name. The main fragment replaces
                // content_frame and is added to the back stack.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                H4MainFragment mainFragment = new H4MainFragment();
                FragmentTransaction ft2 = fm.beginTransaction();
                ft2.replace(R.id.content_frame, mainFragment);
                ft2.addToBackStack(null);
                ft2.commit();
            }
        });
    }

}
