/*
 * Shows the final confirmation of either sign-up or password reset, choosing its texts from the
 * cached sign-up flag. In sign-up mode it also sends one GET request through setPrivacy, built
 * from the cached username. The button clears the cached session when both username and password
 * are cached, sends a logout request, stops all MQTT through NativeAgent and then opens
 * LoginActivity. Destroying this screen finishes every activity registered with the imported
 * AppManager when com.base.AppManager reports the screen as live.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.AppManager;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120plus.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

public class SignUpOKActivity extends BaseActivity {
    private Button registerBtnok;
    private TextView tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_register_ok);
        findViews();
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the static SystemUtility.activity field pointing at this screen while it is
        // visible.
        SystemUtility.activity = this;
    }

    private void findViews() {
        TextView tv1 = (TextView) findViewById(R.id.signUpPage);
        TextView tv2 = (TextView) findViewById(R.id.text_title);
        registerBtnok = (Button) findViewById(R.id.registerBtnok);
        tips= (TextView) findViewById(R.id.tips);
        registerBtnok.setOnClickListener(this);
        // Sign-up mode hides the step label and sends the privacy request. Reset mode shows the
        // forgot-password title and the new-password text instead.
        if (mApp.getCache().isSignUpEnabled()) {
            tv1.setText(R.string.selnevik_email_sinup_5of5);
            tv1.setVisibility(View.GONE);
            tips.setText(R.string.selnevik_email_sinup_congratulations);
            setPrivacy();
        } else {
            tv1.setText(R.string.selnevik_login_login_forget_password2);
            tv1.setVisibility(View.VISIBLE);
            tips.setText(R.string.selnevik_email_sinup_ok_new_password);

        }
    }

    private void setPrivacy(){
        // The URL is built from the cached username. URL encoding is turned on so the client
        // escapes the URL before sending it.
        String privacyUrl = SystemUtility.setPrivacy(mApp.getCache().getUsername());
        AsyncHttpClient client = new AsyncHttpClient();
        MySSLSocketFactory mMySSLSocketFactory = SystemUtility.getMySSLSocketFactory();
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(mMySSLSocketFactory);
        client.get(privacyUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String content = new String(arg2);

                if (!TextUtils.isEmpty(content)) {
                    if (content.contains("200")) {

                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                if (arg2 != null) {
                    String content = new String(arg2);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.registerBtnok:
                String username = mApp.getCache().getUsername();
                String password = mApp.getCache().getPassword();
                // Cleanup runs only when both cached credentials are non-null; the jump to
                // LoginActivity below happens either way.
                if (username != null && password != null) {
                    try {
                        // A JSONException from the subscription call is caught and printed, so the
                        // remaining cleanup still runs.
                        SystemUtility.psbUserListSub(new ArrayList<String>(), this);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MainApplication.AccountManager.clear();
                    mApp.getCache().setPassword("");
                    // Must run before anything else changes the cache, because logout reads the
                    // password when it builds the logout URL; setPassword("") above has already
                    // set it, so the URL is built with that value.
                    logout();
                    // logout() only queues an async request, so MQTT is torn down before that
                    // request has finished.
                    NativeAgent.destroyAllMqtt();
                    mApp.isSendGCMNotifiaction = null;

                }
                intent = new Intent(SignUpOKActivity.this, LoginActivity.class);
                // Passes the integer extra "flag" = 1 to LoginActivity.
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    public void logout() {

        // The URL is built from the cache at call time, so whatever onClick has already written
        // there is what gets sent.
        String GetUrInfo = SystemUtility.userLogout2(mApp.getCache().getUsername(), mApp.getCache().getPassword());

        AsyncHttpClient client = new AsyncHttpClient();
        MySSLSocketFactory sslSocketFactory = SystemUtility.getMySSLSocketFactory();
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(sslSocketFactory);
        // Both callbacks are empty, so the result of the logout request never affects this screen.
        client.get(GetUrInfo, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the shared progress dialog whenever this screen stops.
        SelnevikDialog.showUploading.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this screen finishes every activity registered with AppManager, which closes the
        // whole sign-up stack; not when the main screen of a new login has already closed it.
        if (com.base.AppManager.INSTANCE.isLive(this)) {
            AppManager.getAppManager().finishAllActivity();
        }
    }

}
