/*
 * Runs a two-pass entry of a new four-digit code. The first entry must differ from both the
 * current duress code and the login password passed in the arguments. The second entry must repeat
 * the first. On a match it either sends an account-modify request or stores the code in shared
 * preferences, depending on the tip text it received. It then sends a local `SetUser` broadcast,
 * closes the keyboard and pops the back stack. `initActionTitle` loads `Tip`, `TipTwo` and both
 * existing codes before `initResView` shows the first tip.
 */
package com.selnevik.w600.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.w120plus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:D11 更改密码 2
 */

public class D11SettingChangeDuressPwd2 extends H4BaseFragment {
    private View view;
    private FragmentManager ftm;
    private FragmentTransaction ft;
    private EditText etPassWord;
    private TextView[] tvList;
    /**
     * Starts false for the first entry and is set true once that entry is accepted. No shown code
     * sets it back to false, so later mismatches stay in the confirm step.
     */
    private Boolean isTwo = false;//判断是否为第二次设置密码
    private TextView tvTip;//提示语
    /**
     * Replaced by the `Tip` argument when arguments exist; its value also chooses the save path
     * once the code is confirmed.
     */
    private String Tip = "Please input the new duress password";
    private String TipTwo = "Please input the new duress password again";
    /**
     * Keeps the accepted first entry for comparison with the confirm entry.
     */
    private String PassWord;//第一次输入的新密码
    private TextView tvForgotPassword;//忘记密码
    private String duressPassWord;//胁迫密码
    private String password;//登陆密码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.d11_setting_change_duress_pwd2, null);
        initActionTitle();
        initResView();
        return view;
    }

    private void initResView() {
        ftm = getActivity().getSupportFragmentManager();
        ft = ftm.beginTransaction();
        tvTip = (TextView) view.findViewById(R.id.tvTip);
        // This works only because `initActionTitle` ran first and already replaced `Tip` with the
        // argument value.
        tvTip.setText(Tip);
        tvForgotPassword = (TextView) view.findViewById(R.id.tvForgotPassword);
        tvList = new TextView[] {
                (TextView) view.findViewById(R.id.tv_pass1), (TextView) view.findViewById(R.id.tv_pass2),
                (TextView) view.findViewById(R.id.tv_pass3), (TextView) view.findViewById(R.id.tv_pass4)
        };
        etPassWord = (EditText) view.findViewById(R.id.etPassWord2);
        etPassWord.setCursorVisible(false);//设置输入框中的光标不可见
        etPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 4) {
                    forSetbg(s.length());
                } else {
                    tvList[3].setBackgroundResource(R.drawable.finsh_shape);
                    if (!isTwo) {
                        PassWord = s.toString().trim();
                        // A first entry is accepted only if it matches neither existing code; for
                        // example, re-entering the current duress code takes the else branch and
                        // shows the first warning tip.
                        if (!PassWord.equals(duressPassWord) && !PassWord.equals(password)) {
                            tvForgotPassword.setVisibility(View.INVISIBLE);
                            isTwo = true;
                            setNewAdminPsd();
                        } else {
                            // A rejected entry clears the field and leaves `isTwo` false, so the
                            // next four digits are again treated as a first entry.
                            if (PassWord.equals(duressPassWord)) {
                                tvForgotPassword.setText(getString(R.string.w600_duress_wrong_password_tips1));
                                tvForgotPassword.setVisibility(View.VISIBLE);
                                setNewAdminPsd();
                            } else if (PassWord.equals(password)) {
                                tvForgotPassword.setText(getString(R.string.w600_duress_wrong_password_tips2));
                                tvForgotPassword.setVisibility(View.VISIBLE);
                                setNewAdminPsd();
                            }
                        }
                    } else {
                        // The confirm entry is compared with the stored first entry; the first
                        // entry was trimmed, but this one is compared as typed.
                        if (PassWord.equals(s.toString())) {
                            // `Tip` equals the duress tip resource only when the first screen ran
                            // with type 0. In that case the code goes to the account request;
                            // otherwise it is saved under `NewUserPsd` in the `UserPsd`
                            // preferences.
                            if (Tip.equals(getString(R.string.w600_duress_password_tip1))) {
                                editaddUserAccount(s.toString());
                            } else {
                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("UserPsd", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("NewUserPsd", s.toString().trim());
                                editor.commit();
                            }

                            // The broadcast is sent after either save path, so listeners are told
                            // in both cases.
                            Intent intent = new Intent("SetUser");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            //完毕后关闭输入法
                            CloseTheSoftkeyboard();
                            getFragmentManager().popBackStack();
                        } else {
                            // On a mismatch the field is cleared but `PassWord` and `isTwo` stay,
                            // so the user retries only the confirm step against the same first
                            // entry.
                            setNewAdminPsd();
                            tvForgotPassword.setText(getString(R.string.w600_wrong_password_tips3));
                            tvForgotPassword.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        etPassWord.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int index = etPassWord.getSelectionStart();
                    if (index > 0) {
                        etPassWord.getText().delete(index - 1, index);
                    }
                    // A reset is scheduled after each delete; 300 ms later the handler repaints
                    // the boxes from the field length at that time.
                    handler.sendEmptyMessageDelayed(0, 300);
                    forSetbg(etPassWord.length());
                    return true;
                }
                return false;
            }
        });

        etPassWord.setFocusable(true);
        etPassWord.setFocusableInTouchMode(true);
        etPassWord.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 设置新密码时提醒密码
     */
    private void setNewAdminPsd() {
        // Clearing fires the watcher with length 0, and the prompt shows the second tip only once
        // the first entry has been accepted.
        etPassWord.setText("");
        tvTip.setText(isTwo ? TipTwo : Tip);
        handler.sendEmptyMessageDelayed(0, 300);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:/**重置密码框背景*/
                    // All boxes are emptied and then refilled for the current length, so boxes
                    // past the length end up empty.
                    for (int i = 0; i < 4; i++) {
                        tvList[i].setBackgroundResource(R.drawable.input_shape);
                    }
                    forSetbg(etPassWord.length());
                    break;
            }
        }
    };

    /**
     * 根据密码输入情况设置背景
     */
    private void forSetbg(int num) {
        for (int i = 0; i < num; i++) {
            tvList[i].setBackgroundResource(R.drawable.finsh_shape);
        }
    }

    /**
     * 中间标题与扩展菜单
     */
    private void initActionTitle() {
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        TextView tv = (TextView) getActivity().findViewById(R.id.action_right_right_text);
        tv.setOnClickListener(this);
        TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setText(getString(R.string.w600_duress_password));
        actionBack.setImageResource(R.drawable.w020_h_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        tv.setVisibility(View.GONE);
        actionBack.setOnClickListener(this);
        // With no arguments, the default English tips stay and both existing codes remain null.
        if (getArguments() != null) {
            title.setText(getArguments().getString("TitleName"));
            Tip = getArguments().getString("Tip");
            TipTwo = getArguments().getString("TipTwo");
            duressPassWord = getArguments().getString("duressPassWord");
            password = getArguments().getString("Passwd");//密码
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_menuAndback:
                CloseTheSoftkeyboard();
                ftm.popBackStack();
                break;
            case R.id.action_right_right_image:
                break;
            // The forgot-password screen is opened here with no arguments.
            case R.id.tvForgotPassword:
                // 进入忘记密码页面
                switchFragments(new D11ForgetPassword());
                break;
        }
    }

    private void CloseTheSoftkeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Builds a one-element array for a fixed account (`UserID` "2", `UserType` "17", `NickName`
     * "Duress") with the new code. It passes the array to the base class's `addPasswdAccount` with
     * the action `modify_passwd_account`.
     */
    private void editaddUserAccount(String passwd) {
        JSONArray jsonAry_acc = new JSONArray();
        JSONObject jsJsonObject = new JSONObject();
        try {
            jsJsonObject.put("UserID", "2");
            jsJsonObject.put("UserType", "17");
            jsJsonObject.put("Passwd", passwd);
            jsJsonObject.put("NickName", "Duress");
            jsonAry_acc.put(jsJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addPasswdAccount(jsonAry_acc, "modify_passwd_account");
    }

    /**
     * 私有方法:切换Fragment
     */
    private void switchFragments(Fragment to) {
        // Each switch begins a new transaction, replaces the content frame and adds to the back
        // stack, so back returns here.
        ft = ftm.beginTransaction();
        ft.replace(R.id.content_frame, to);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public boolean onBack() {
        // Back pops the current entry and then defers to the base class for the return value.
        ftm.popBackStack();
        return super.onBack();
    }

}
