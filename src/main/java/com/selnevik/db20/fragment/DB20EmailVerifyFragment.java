/*
 * Lets the user add an email address for push notifications by verifying it with a code. Tapping
 * send checks the address, starts a 60-second countdown that disables the send button, and asks
 * the server to mail a code; the address is stored in email at that moment. Tapping verify sends
 * that stored address and the typed code to the server and shows a full-screen progress dialog. A
 * success reply whose body contains 200 closes the dialog, stops the timer and pops the screen.
 * The timer mc, the counter number and the dialog build are shared between the click handlers, the
 * HTTP callbacks and onBack.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import org.apache.http.Header;

public class DB20EmailVerifyFragment extends DB20SettingBaseFragment {

    private FragmentManager ftm;
    private View view;
    private EditText verify_email;
    private ImageButton actionBack;
    private EditText verify_code;
    private ImageView verify_del;
    private ImageView code_del;
    private Button verify_send;
    private MyCountDownTimer mc;
    /**
     * Seconds shown on the resend label; set to 60 at creation and in onFinish, and lowered by one
     * on each tick.
     */
    private int number;
    private boolean isSend = false;
    private Dialog build;
    /**
     * Address the last code was requested for. Verify uses this value, not the current text of the
     * field, so edits made after sending are ignored.
     */
    private String email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.ip116s_email_verify, null);
        ftm = getFragmentManager();
        initActionTitle();
        initView();
        // Setting this after initView is enough, because the timer can only start from a later
        // click.
        number = 60;
        return view;
    }

    private void initView() {
        verify_email = (EditText) view.findViewById(R.id.ip116s_email_verify_email);
        verify_code = (EditText) view.findViewById(R.id.ip116_email_verify_code);
        verify_del = (ImageView) view.findViewById(R.id.ip116_email_verify_del);
        verify_send = (Button) view.findViewById(R.id.ip116_email_verify_send);
        Button verify_bt = (Button) view.findViewById(R.id.ip116s_email_verify_bt);
        code_del = (ImageView) view.findViewById(R.id.ip116_verify_code_del);
        verify_send.setOnClickListener(this);
        verify_bt.setOnClickListener(this);
        setTextDelete(verify_email, verify_del);
        setTextDelete(verify_code, code_del);
    }

    /**
     * Keeps the clear icon visible only while the field has focus and holds text; text changes
     * while the field is unfocused leave the icon alone. Clearing through the icon fires
     * onTextChanged, which hides the icon again while the field keeps focus.
     */
    private void setTextDelete(final EditText et, final ImageView del) {
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    del.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(et.getText().toString())){
                        del.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = et.getText().toString();
                if (et.isFocused()) {
                    if (TextUtils.isEmpty(content)) {
                        del.setVisibility(View.GONE);
                    } else {
                        del.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et.setText("");
            }
        });
    }

    private void initActionTitle() {
        setActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        TextView titleView = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
        titleView.setText(R.string.ip116_push_add_email);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        titleView.setVisibility(View.VISIBLE);
        actionBack.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);
    }

    @Override
    public boolean onBack() {
        // Cancelling before leaving stops onTick and onFinish from updating verify_send after the
        // screen is gone. Returns false after popping the back stack itself.
        if (mc != null) {
            mc.cancel();
            mc = null;
        }
        ftm.popBackStack();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same exit path as onBack: stop and drop the timer, then pop.
            case R.id.db20_action_menuAndback:
                if (mc != null) {
                    mc.cancel();
                    mc = null;
                }
                ftm.popBackStack();
                break;

            case R.id.ip116_email_verify_send:
                email = verify_email.getText().toString();
                // Empty and malformed addresses each show their own message and start neither the
                // timer nor a request.
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showToast(R.string.selnevik_toast_enter_email_address);
                    return;
                } else if (!SystemUtility.isCheckEmail(email)) {
                    ToastUtil.showToast(R.string.selnevik_toast_zhanghaoweizhuce);
                    return;
                }
                // One timer is reused across sends. The send button is disabled while the timer
                // runs, so this click cannot restart a running timer.
                if (mc == null) {
                    mc = new MyCountDownTimer(60000, 1000);
                }
                mc.start();

                // The timer starts before the request, so the button stays locked even if the
                // request fails.
                getEmailCode(gid, email);
                break;

            case R.id.ip116s_email_verify_bt:
                String checkCode = verify_code.getText().toString();
                // Verify does nothing, with no message, when there is no code or before any code
                // was requested.
                if (TextUtils.isEmpty(checkCode)) {
                    return;
                }
                if (TextUtils.isEmpty(email)) {
                    return;
                }

                addPushEmail(gid, email, checkCode);
                // AsyncHttpClient posts callbacks to the calling thread's looper, so the dialog
                // exists before any reply can try to dismiss it.
                showBuild();

                break;
        }
    }

    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onFinish() {
            // Resets the counter and re-enables send in blue, so a new code can be requested.
            number = 60;
            verify_send.setText(R.string.selnevik_email_sinup_send);
            isSend = true;
            verify_send.setBackgroundResource(com.module.base.R.drawable.db20_button_blue_selector);
            verify_send.setTextColor(getResources().getColor(com.module.base.R.color.white));
            verify_send.setEnabled(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.i("MainActivity", "" + millisUntilFinished);
            // The first onTick runs as soon as start is called, so 60 becomes 59 straight away and
            // the label reads resend(59).
            number--;

            verify_send.setEnabled(false);
            verify_send.setBackgroundResource(R.drawable.db20_email_bt_gray);
            verify_send.setText(getString(R.string.ip116_push_email_resend)+"("+number+")");
            verify_send.setTextColor(getResources().getColor(R.color.textwrite_80));
        }
    }

    private void addPushEmail(String deviceId, String addEmail, String addEmailCode) {
        String url = SystemUtility.addPushEmail(deviceId, addEmail, addEmailCode);
        Log.e("addEmail", "addEmail ======================= " + url);
        AsyncHttpClient client = new AsyncHttpClient();
        MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(sf);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset.
                String result = new String(bytes);
                Log.e("onsuccess", "success.............. + " + result);
                // Success is judged by the body containing the text 200 anywhere, not by the HTTP
                // status i; a body of {"code":200} passes, for example. Any other body leaves the
                // dialog open until the user cancels it.
                if (!TextUtils.isEmpty(result) && result.contains("200")) {
                    if (build != null) {
                        build.dismiss();
                    }
                    // mc is only null if the back button was pressed first, so a reply arriving
                    // after leaving the screen has no timer to cancel.
                    if (mc != null) {
                        mc.cancel();
                    }
                    // Leaves the screen once the address is verified.
                    ftm.popBackStack();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Any failure, with or without a body, closes the progress dialog and shows a message.
                if (bytes != null) {
                    Log.e("onFailure", "onFailure.............. + " + new String(bytes));
                }
                if (build != null) {
                    build.dismiss();
                }
                ToastUtil.showToast(R.string.selnevik_email_code_wrong);
            }
        });
    }

    private void getEmailCode(String deviceId, String email) {
        String url = SystemUtility.getEmailVerifyCode(deviceId, email);
        Log.e("emailcode", "url ======================= " + url);
        AsyncHttpClient client = new AsyncHttpClient();
        MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(sf);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Log.e("onsuccess", "success.............. + " + result);
                // Only confirms with a toast; the countdown keeps running whatever the reply.
                if (!TextUtils.isEmpty(result) && result.contains("200")) {
                    ToastUtil.showToast(R.string.selnevik_toast_codesendok);

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failure is only logged: the user sees no message, and the send button stays
                // locked until the countdown ends.
                if (bytes != null) {
                    Log.e("onFailure", "onFailure.............. + " + new String(bytes));
                }
            }
        });
    }

    private void showBuild() {
        // Dismisses any earlier dialog first, so repeated verify taps never stack dialogs.
        if (build != null) {
            build.dismiss();
            build = null;
        }
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Stretches the dialog window to fill the screen; the content view is set on that window
        // after show.
        window.setLayout(width, height);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        // The shared connecting layout carries extra views. The text and the second progress bar
        // are hidden, which leaves only the spinner.
        TextView titleView = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
        titleView.setVisibility(View.GONE);
        ProgressBar progressbar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar prosgressbar_conn = (ProgressBar) build
                .findViewById(R.id.progressBar_conn);
        progressbar.setVisibility(View.VISIBLE);
        prosgressbar_conn.setVisibility(View.GONE);
        prosgressbar_conn.setMax(60);
        Button cancel = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        // Cancel only closes the dialog; the verify request keeps running, and its callbacks still
        // act on the reply.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();

            }
        });
    }
}
