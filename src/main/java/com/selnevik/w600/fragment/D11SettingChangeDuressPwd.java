/*
 * Gates access to a screen that sets a new code: the user types four digits and must match the
 * stored login password first. Each keystroke repaints four box views to show how many digits are
 * entered. A match builds arguments from `type` and opens `D11SettingChangeDuressPwd2`. A wrong
 * entry clears the field, shows an error and resets the boxes after 300 ms through `handler`.
 * `initActionTitle` runs before `initResView` and reads `TitleName` and `Type` from the arguments;
 * `initResView` sets up the field, its listeners and `ftm`, which the click handlers need later.
 */
package com.selnevik.w600.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevik.w120plus.R;

/**
 * @Description:D11 更改密码
 */

public class D11SettingChangeDuressPwd extends H4BaseFragment {
    private View view;
    private FragmentManager ftm;
    private FragmentTransaction ft;
    private EditText etPassWord;
    /**
     * Holds the four digit boxes, where index i shows whether digit i+1 has been entered.
     */
    private TextView[] tvList;
    private TextView worngPassword;
    /**
     * Holds the value the four typed digits must equal; it comes from app state, not from the
     * arguments.
     */
    private String password;
    private String userID;
    private LinearLayout ll_OpenKeyboard;
    private TextView tvTip;//提示语
    private TextView tvForgotPassword;// 忘记密码
    private String TitleName;//点击事件对应的TitleName
    /**
     * Selects which titles and tips are passed to the next screen; it stays 0 when no arguments
     * are given.
     */
    private int type = 0;
    private String duressPassWord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set before the views so that `TitleName` and `type` are loaded before any
        // input can reach the watcher.
        view = inflater.inflate(R.layout.d11_setting_change_duress_pwd, null);
        initActionTitle();
        initResView();
        if (getArguments() != null) {
            userID = getArguments().getString("UserID");
            duressPassWord = getArguments().getString("duressPassWord");
            // The login password is read from the application object, while the user ID and
            // current duress code come from the arguments.
            password = mApp.W600Hub_password;
            // A missing value gets a fixed non-null string, and the two stand-ins differ from each
            // other, so equals() in the text watcher and the checks on the next screen never see
            // null.
            if (duressPassWord == null) {
                //凑数,防止为null产生异常。
                duressPassWord = "1";
            }
            if (password == null) {
                password = "2";
            }

        }
        return view;
    }

    private void initResView() {
        // `ftm` is the activity's fragment manager and is used later by the back button, the
        // forgot-password link and `switchFragments`; each later commit begins a fresh
        // transaction.
        ftm = getActivity().getSupportFragmentManager();
        ft = ftm.beginTransaction();
        tvForgotPassword = (TextView) view.findViewById(R.id.tvForgotPassword);
        tvTip = (TextView) view.findViewById(R.id.tvTip);




        tvForgotPassword.setOnClickListener(this);

        // The forgot-password link is shown only when the account's auth value is 0.
        if (mApp.getAccount().getAuth() == 0) {
            tvForgotPassword.setVisibility(View.VISIBLE);
        } else {
            tvForgotPassword.setVisibility(View.GONE);
        }

        ll_OpenKeyboard = (LinearLayout) view.findViewById(R.id.ll_OpenKeyboard);
        ll_OpenKeyboard.setOnClickListener(this);
        worngPassword = (TextView) view.findViewById(R.id.worng_password);

        tvList = new TextView[] {
                (TextView) view.findViewById(R.id.tv_pass1), (TextView) view.findViewById(R.id.tv_pass2),
                (TextView) view.findViewById(R.id.tv_pass3), (TextView) view.findViewById(R.id.tv_pass4)
        };

        etPassWord = (EditText) view.findViewById(R.id.etPassWord);
        etPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lengths 0 to 3 only fill boxes; for example, typing the third digit gives length
                // 3 and fills boxes 0, 1 and 2.
                if (s.length() != 4) {
                    forSetbg(s.length());
                } else {
                    // The last box is filled before the check, so the full row shows as filled
                    // until a wrong entry's delayed reset.
                    tvList[3].setBackgroundResource(R.drawable.finsh_shape);
                    if (password.equals(s.toString() + "")) {
                        /**当密码输入正确后，进入下一个界面*/
                        Bundle bundle = new Bundle();
                        // The current back stack entry is popped before `switchFragments` pushes
                        // the next screen.
                        deleteFragment();
                        // With type 0 the tips come from string resources. The next screen
                        // compares its `Tip` with `w600_duress_password_tip1` to decide how to
                        // save, so only this case leads to the account request. Types 1 and 2 use
                        // fixed English tips.
                        switch (type) {
                            case 0:
                                bundle.putString("TitleName", "Duress Password");
                                bundle.putString("Tip", getString(R.string.w600_duress_password_tip1));
                                bundle.putString("TipTwo", getString(R.string.w600_duress_password_tip2));
                                break;
                            case 1:
                                bundle.putString("TitleName", TitleName);
                                bundle.putString("Tip", "Enter User Password");
                                bundle.putString("TipTwo", "Re-enter User Password");
                                break;
                            case 2:
                                bundle.putString("TitleName", "Change User Password");
                                bundle.putString("Tip", "Enter New User Password");
                                bundle.putString("TipTwo", "Re-enter New User Password");
                                break;
                        }
                        // Both the current duress code and the login password are passed on so
                        // that the next screen can reject a new code equal to either.
                        bundle.putString("duressPassWord", duressPassWord);
                        bundle.putString("Passwd", password);//密码
                        D11SettingChangeDuressPwd2 ChangeDuressPwd2 = new D11SettingChangeDuressPwd2();
                        ChangeDuressPwd2.setArguments(bundle);
                        switchFragments(ChangeDuressPwd2);
                    } else {
                        /**当密码输入错误后，进行重新调整到初始密码状态*/
                        etPassWord.setText("");
                        handler.sendEmptyMessageDelayed(0, 300);
                        worngPassword.setText(getString(R.string.w600_wrong_password));
                        worngPassword.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        etPassWord.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The delete key is handled here and consumed by returning true, so exactly one
                // character before the cursor is removed per key press.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int index = etPassWord.getSelectionStart();
                    // With the cursor at position 0 nothing is deleted, but the boxes are still
                    // repainted.
                    if (index > 0) {
                        etPassWord.getText().delete(index - 1, index);
                    }
                    // Boxes past the new length are cleared and the rest are repainted for the new
                    // length now.
                    for (int i = etPassWord.length(); i < 4; i++) {
                        tvList[i].setBackgroundResource(R.drawable.input_shape);
                    }
                    forSetbg(etPassWord.length());
                    return true;
                }
                return false;
            }
        });

        // The field takes focus and the soft keyboard is toggled as soon as the view is built, so
        // typing can start without a tap.
        etPassWord.setFocusable(true);
        etPassWord.setFocusableInTouchMode(true);
        etPassWord.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //删除修改密码的第一个Fragment，防止点按返回键重复进入该页面。

    private void deleteFragment() {
        //删除该Fragment
        getActivity().getSupportFragmentManager().popBackStack();
        D11SettingChangeDuressPwd d11SettingChangeDuressPwd = (D11SettingChangeDuressPwd) getActivity().getSupportFragmentManager().
                findFragmentByTag("D11SettingChangeDuressPwd");
        getActivity().getSupportFragmentManager().beginTransaction().remove(d11SettingChangeDuressPwd);
    }

    /**
     * 根据密码输入情况设置背景
     */
    private void forSetbg(int length) {
        // This only marks the first length boxes as filled and never clears any. Boxes past the
        // new length go back to empty through the handler reset or the delete key handling.
        for (int i = 0; i < length; i++) {
            tvList[i].setBackgroundResource(R.drawable.finsh_shape);
        }
    }

    /**
     * 中间标题与扩展菜单
     */
    private void initActionTitle() {
        // These views belong to the hosting activity's title bar, not to this fragment's layout,
        // so this screen sets their text, icon, colour and listeners itself.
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

        // When arguments exist, their `TitleName` replaces the title set above; a missing key
        // leaves the title text null.
        if (getArguments() != null) {
            TitleName = getArguments().getString("TitleName");
            title.setText(TitleName);
            // `getInt` returns 0 when `Type` is absent, which selects case 0 in the watcher.
            type = getArguments().getInt("Type");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_menuAndback:
                /**点按返回键时关闭键盘*/
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before leaving, since it stays open across the pop
                // otherwise.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                }
                ftm.popBackStack();
                break;
            case R.id.action_right_right_image:
                break;
            case R.id.ll_OpenKeyboard:
                OpenKeyboard();
                break;
            case R.id.tvForgotPassword:
                // 进入忘记密码页面
                D11ForgetPassword forgetPassword = new D11ForgetPassword();
                Bundle bundle = new Bundle();
                bundle.putString("UserID", userID);
                forgetPassword.setArguments(bundle);
                // A new transaction is begun because a committed `FragmentTransaction` cannot be
                // reused. `UserID` is the only argument the forgot-password screen receives from
                // here.
                ft = ftm.beginTransaction();
                ft.replace(R.id.content_frame, forgetPassword);
                ft.addToBackStack(null);
                ft.commit();
                break;
        }
    }

    /**
     * Focuses the field and asks for the keyboard; if `showSoftInput` returns false, it falls back
     * to toggling the keyboard.
     */
    private void OpenKeyboard() {
        etPassWord.setFocusable(true);
        etPassWord.setFocusableInTouchMode(true);
        etPassWord.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.showSoftInput(etPassWord, InputMethodManager.SHOW_IMPLICIT)) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Message 0 sets all four boxes back to empty. It is sent 300 ms after a wrong entry, so the
     * error state is visible briefly before the reset.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:/**重置密码框背景*/
                    for (int i = 0; i < 4; i++) {
                        tvList[i].setBackgroundResource(R.drawable.input_shape);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 私有方法:切换Fragment
     */
    private void switchFragments(Fragment to) {
        // The new screen replaces the content frame and is added to the back stack, so back
        // returns to the previous entry.
        ft = ftm.beginTransaction();
        ft.replace(R.id.content_frame, to);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public boolean onBack() {
        // Back pops this screen's entry and then lets the base class decide the return value.
        ftm.popBackStack();
        return super.onBack();
    }

}
