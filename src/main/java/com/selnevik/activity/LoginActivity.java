/*
 * Runs the sign-in screen. A welcome image shows first and gives way to the email and password
 * form after two seconds, and remembered credentials can start an automatic login. Each step runs
 * through a main-thread Handler: LOGIN_SIN sends the request and arms a ten-second timeout,
 * LOGIN_AGAIN sends it again after a manual form check, and LOGIN_START and LOGIN_WELCOME
 * redisplay the form. responseMsg parses the server reply. On success it stores the token, opens
 * the push connection, asks for profile data and a device list, and performs a second cloud login.
 * The main screen opens only once a DeviceListEvent arrives on the event bus, and it carries along
 * any notification extras; isStop keeps that from happening after onStop or a second time.
 */
package com.selnevik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.CGI;
import com.base.data.CM;
import com.base.database.SelnevikManager;
import com.base.event.DeviceListEvent;
import com.base.event.GetDeviceList;
import com.base.event.LoginUserEvent;
import com.base.mqttServer.PushMsgService;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.selnevik.AppManager;
import com.selnevik.MainApplication;
import com.selnevik.PermissionUtils;
import com.selnevik.SystemUtility;
import com.selnevik.custom.slipview.CustomVideoView;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    private ProgressBar login_loading_pBar;
    private LinearLayout progressBarlayout;
    private CustomVideoView customVideoView;
    private ImageView selnevikIcon;
    private long firstTime;
    private ImageView btn_eye;
    /**
     * Timestamp of the first back press in the current three-second window, paired with clicks in
     * onKeyDown to require a double press before exiting.
     */
    private long t0 = 0;
    private int clicks = 0;
    private long intervalTime = 400;
    /**
     * True while the password is masked, so the next eye tap reveals it; onResume resets it to
     * true together with the masked input type.
     */
    private boolean isChecked = false;
    /**
     * Set once the main screen has been launched or the activity stops; onEventMainThread does
     * nothing while it is true, so a late device list cannot open MainActivity twice.
     */
    private boolean isStop = false;
    private FrameLayout login_fl;
    private LinearLayout Login_btn_layout;
    private RelativeLayout Login_welcome;
    private RelativeLayout Login_sigin;
    private ImageView smanoslogo;
    private RelativeLayout selnevik_login_rel;
    private ImageView mNameClear;
    /**
     * Message codes for handler; each value selects one case in handleMessage, so they must stay
     * distinct.
     */
    private static final int LOGIN_SIN = 0;
    private static final int LOGIN_AGAIN = 1;
    private static final int LOGIN_START = 2;
    private static final int LOGIN_TIMEOUT = 3;//到时间果断显示输入的界面
    private static final int LOGIN_WELCOME = 4;//欢迎页面停留后跳到输入界面

    private TranslateAnimation mTopTranslateanimation;
    private TextView signUp_tv;
    private Button siginBtn;
    private String mLoginEmail;
    private String mLoginPwd;
    private ImageView welcomeRl;
    private AlphaAnimation disappearAnimation;
    private MainApplication mApp;

    private EditText loginEditEmail;
    private EditText loginEditPass;
    private CheckBox loginSaveCheckbox;
    private TextView loginForgetpwd;
    private TextView loginSignUp;
    private Button loginBtnLogin;
    private String email, pwd;
    private TextView loginLost_moblie;
    /**
     * Taken from the launch extras; a value of 1 makes onResume skip the welcome image and turn
     * off remembered login.
     */
    private int flag = 0;
    /**
     * Device ID handed over by a notification launch; it is forwarded to MainActivity once and
     * then nulled, so later device-list events take the plain path.
     */
    private String deviceIDNotif;
    /**
     * These notification extras are only stored here and passed through unchanged to MainActivity
     * in onEventMainThread.
     */
    private long db20TimeStamp;
    private long db20PhoneTime;
    private String timeZone;
    private String itemEvent;
    private int count;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selnevik_login_activity);
        SystemUtility.activity = this;
        isStop = false;
        if (null == mApp) {
            mApp = (MainApplication) getApplication();
        }
        // Registration is needed for onEventMainThread and onEvent to receive bus posts; onDestroy
        // undoes it.
        EventBusFactory.getInstance().register(this);
        //客户端开启长连接服务
        final Intent intent = new Intent(this, PushMsgService.class);
        // From Android O on, a service started while the app may be in the background has to be
        // started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        findViews();
        // After two seconds LOGIN_WELCOME hides the welcome image and shows the form, whether or
        // not an automatic login is already under way.
        handler.sendEmptyMessageDelayed(LOGIN_WELCOME, 2000);
        mApp.getCache().setSignUpEnabled(true);
        // With remember on and both values cached, the fields are filled and startRequest queues
        // LOGIN_SIN after one second; otherwise permissions are requested instead. This means the
        // permission prompt does not appear during an automatic login.
        if (mApp.getCache().isRemember()) {
            email = mApp.getCache().getUsername();
            pwd = mApp.getCache().getPassword();
            if (pwd == null || pwd.isEmpty() || email == null || email.isEmpty()) {
                PermissionUtils.onRequestPermissions(this);
            } else {
                // Email must be set before the password, because the email TextWatcher clears the
                // password field on every change.
                loginEditEmail.setText(email);
                loginEditPass.setText(pwd);
                startLogin();
                login_loading_pBar.setVisibility(View.VISIBLE);
                startRequest();
            }
        } else {
            PermissionUtils.onRequestPermissions(this);
        }
        // These extras are read after the login is queued, but that message is delayed by at least
        // a second, so they are in place before any DeviceListEvent can be handled.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            deviceIDNotif = extras.getString("notificationDeviceID");
            timeZone = extras.getString("timeZone");
            db20TimeStamp = extras.getLong("timeStamp", 0);
            db20PhoneTime = extras.getLong("phoneTime", 0);
            itemEvent = extras.getString("itemEvent");
            flag = extras.getInt("flag", 0);
        }
        // The messaging token arrives asynchronously; on failure the callback returns early and
        // the cached token keeps its old value.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        CM.Companion.getMCache().setFCMToken(token);
                        LOG.e("fcm", "fcm ======>>>> " + token);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        SystemUy.pushActivity = "com.selnevik.activity.LoginActivity";
        isStop = false;
        // Resetting to the masked state here keeps isChecked in step with the input type and eye
        // icon set on the next lines.
        isChecked = true;
        loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btn_eye.setImageResource(R.drawable.w020_l_eye01_hide);
        loginEditPass.setSelection(loginEditPass.getText().toString().length());
        login_fl.setVisibility(View.GONE);
        login_loading_pBar.setVisibility(View.GONE);
        if (flag == 1) {
            welcomeRl.setVisibility(View.GONE);
            Login_sigin.setVisibility(View.VISIBLE);
            mApp.getCache().setRemember(false);//不记住密码
            startLogin();
        }
        // After a logout the password field is wiped and remember is turned off. startLogin then
        // refills only the email, because with remember off it clears the password again.
        if (SystemUtility.isLogout) {
            loginEditPass.setText("");
            mApp.getCache().setRemember(false);
            startLogin();
        }

    }

    private void findViews() {
        login_loading_pBar = (ProgressBar) findViewById(R.id.login_loading_pBar);
        welcomeRl = (ImageView) findViewById(R.id.welcome_in_rl);
        customVideoView = (CustomVideoView) findViewById(R.id.videoview);
        Login_welcome = (RelativeLayout) findViewById(R.id.login_welcome_rl);
        Login_sigin = (RelativeLayout) findViewById(R.id.login_in_rl);
        selnevik_login_rel = (RelativeLayout) findViewById(R.id.selnevik_login_rel);
        // Both the form and the welcome layout start hidden; startLogin later makes the form
        // visible.
        Login_sigin.setVisibility(View.GONE);
        Login_welcome.setVisibility(View.GONE);
        smanoslogo = (ImageView) findViewById(R.id.selnevik_logo);
        selnevikIcon = (ImageView) findViewById(R.id.selnevik_icon);
        progressBarlayout = (LinearLayout) findViewById(R.id.bootm_ProgressBar);
        progressBarlayout.setVisibility(View.GONE);
        signUp_tv = (TextView) findViewById(R.id.signUp);
        signUp_tv.setOnClickListener(this);
        signUp_tv.setVisibility(View.VISIBLE);
        siginBtn = (Button) findViewById(R.id.login_btn);
        siginBtn.setOnClickListener(this);
        siginBtn.setVisibility(View.VISIBLE);
        Login_btn_layout = (LinearLayout) findViewById(R.id.bootm);
        Login_btn_layout.setVisibility(View.GONE);
        btn_eye = (ImageView) findViewById(R.id.btn_eye);
        btn_eye.setOnClickListener(this);

        loginBtnLogin = (Button) findViewById(R.id.loginBtnLogin);
        loginEditEmail = (EditText) findViewById(R.id.loginEditEmail);
        loginEditPass = (EditText) findViewById(R.id.loginEditPass);
        loginSaveCheckbox = (CheckBox) findViewById(R.id.loginSaveCheckbox);
        loginForgetpwd = (TextView) findViewById(R.id.loginForgetpwd);
        loginSignUp = (TextView) findViewById(R.id.loginSignup);
        ImageView backIm = (ImageView) findViewById(R.id.back_im);
        loginLost_moblie = (TextView) findViewById(R.id.loginLost_Mobile);
        login_fl = (FrameLayout) findViewById(R.id.content_frame);

        loginLost_moblie.setOnClickListener(this);
        backIm.setOnClickListener(this);
        loginSaveCheckbox.setOnClickListener(this);
        loginBtnLogin.setOnClickListener(this);
        loginForgetpwd.setOnClickListener(this);
        loginSignUp.setOnClickListener(this);
        selnevikIcon.setOnClickListener(this);

        mNameClear = (ImageView) findViewById(R.id.imageView_name_clear);
        mNameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginEditEmail.setText("");
                mNameClear.setVisibility(View.INVISIBLE);
            }
        });

        // Any edit to the email, including setText calls from code, empties the password field, so
        // callers must fill the password after the email.
        loginEditEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                loginEditPass.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mNameClear.setVisibility(View.VISIBLE);

                } else {
                    mNameClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Returning false leaves the event unconsumed, so the keyboard's default Done handling
        // still runs after LoginCheck.
        loginEditPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //点击键盘上的完成键会触发事件，actionId=6
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LoginCheck();
                }
                return false;
            }
        });
    }


    /**
     * Built on the activity's main thread, so every case runs there and may touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_SIN:
                    // Both timers start ten seconds out: the runnable reposts LOGIN_START to
                    // redisplay the form, and LOGIN_TIMEOUT hides the spinner. A response with a
                    // body cancels only the runnable.
                    handler.postDelayed(runnable, 10000);
                    handler.sendEmptyMessageDelayed(LOGIN_TIMEOUT, 10000);
                    login_loading_pBar.setVisibility(View.VISIBLE);
                    sendUserLogin(email, pwd);
                    break;
                case LOGIN_START:
                    startLogin();
                    break;
                case LOGIN_AGAIN:
                    // Sends only when SystemUtility.checkLoginToke() allows it; otherwise the
                    // manual login attempt stops silently.
                    if (SystemUtility.checkLoginToke()) {
                        startRequest();
                    }
                    break;
                case LOGIN_TIMEOUT:
                    login_loading_pBar.setVisibility(View.GONE);
                    Login_sigin.setClickable(true);
                    break;
                case LOGIN_WELCOME:
                    welcomeRl.setVisibility(View.GONE);
                    startLogin();
                    break;
            }
        }
    };
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(LOGIN_START);
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginForgetpwd:
                // Forgot-password and sign-up open the same activity; the cached signUpEnabled
                // flag (false here, true for sign-up) tells it which flow to show.
                mApp.getCache().setSignUpEnabled(false);
                Intent intent = new Intent(this, SignUpEmailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.loginSignup:  //注册
                mApp.getCache().setSignUpEnabled(true);
                Intent intent1 = new Intent(this, SignUpEmailActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;
            case R.id.loginSaveCheckbox:
                // The checkbox updates the cached remember flag at once, before any login is
                // attempted.
                if (loginSaveCheckbox.isChecked()) {  //记住密码
                    mApp.getCache().setRemember(true);
                } else {  //不记住密码
                    mApp.getCache().setRemember(false);
                }
                break;
            case R.id.btn_eye:
                String edPwd = loginEditPass.getText().toString();
                // An empty field ignores the tap without flipping isChecked, so icon and state
                // cannot drift apart.
                if (edPwd == null || edPwd.length() == 0) {
                    return;
                }
                if (isChecked) {
                    loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    btn_eye.setImageResource(R.drawable.w020_l_eye02_show);
                    // Changing the input type moves the cursor, so it is put back at the end of
                    // the text.
                    loginEditPass.setSelection(loginEditPass.getText().toString().length());
                } else {
                    loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    btn_eye.setImageResource(R.drawable.w020_l_eye01_hide);
                    loginEditPass.setSelection(loginEditPass.getText().toString().length());
                }
                isChecked = !isChecked;
                break;
            case R.id.loginBtnLogin:
                LoginCheck();
                mApp.isImportance = false;
                break;
            case R.id.loginLost_Mobile:
                startActivity(new Intent(this, LostMobileActivity.class));
                break;
            case R.id.login_btn:
                startLogin();
                break;
            case R.id.signUp:
                Intent intentSignUp = new Intent(this, SignUpEmailActivity.class);
                intentSignUp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentSignUp);
                break;
        }
    }

    private void startLogin() {
        Login_sigin.setVisibility(View.VISIBLE);
        Login_welcome.setVisibility(View.GONE);
        mApp.getCache().setSignUpEnabled(true);
        email = mApp.getCache().getUsername();
        if (email == null || email.equals("")) {
            loginEditEmail.setText("");
        } else {
            // Setting the email clears the password through the TextWatcher, which is why the
            // password is written only after it.
            loginEditEmail.setText(email);
            loginEditEmail.setSelection(email.length());
            pwd = mApp.getCache().getPassword();
            if (pwd == null || pwd.equals("")) {
            } else {
                loginEditPass.setText(pwd);
                loginEditPass.setSelection(pwd.length());
            }
        }
        if (mApp.getCache().isRemember()) {  //记住密码
            loginSaveCheckbox.setChecked(true);
        } else {  //不记住密码
            loginEditPass.setText("");
            loginSaveCheckbox.setChecked(false);
        }
        BitmapFactory.decodeResource(getResources(), R.drawable.w020_l_bg);
    }

    private void blur(Bitmap bkg, View view) {
        float radius = 20;

        Bitmap overlay = Bitmap.createBitmap(bkg.getWidth(), bkg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.drawBitmap(bkg, 0, 0, null);

        RenderScript rs = RenderScript.create(this);
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
        blur.setInput(overlayAlloc);
        blur.setRadius(radius);
        blur.forEach(overlayAlloc);
        overlayAlloc.copyTo(overlay);
        view.setBackground(new BitmapDrawable(getResources(), overlay));
        rs.destroy();
    }


    /**
     * Queues LOGIN_SIN one second out only when both email and pwd are non-empty; otherwise
     * nothing is sent and no timeout is armed.
     */
    private void startRequest() {
        if (pwd != null && !pwd.isEmpty() && email != null && !email.isEmpty()) {
            handler.sendEmptyMessageDelayed(LOGIN_SIN, 1000);
        }
    }

    /**
     * Validates the form: the email is lowercased and trimmed, then checked for emptiness and by
     * SystemUtility.isCheckEmail, and the trimmed password is checked for emptiness. Each failure
     * shows its own toast and returns before anything is cached or sent.
     */
    private void LoginCheck() {
        mLoginEmail = loginEditEmail.getText().toString().toLowerCase().trim();
        if (mLoginEmail == null || mLoginEmail.equals("")) {
            ToastUtil.showToast(R.string.selnevik_toast_qingshuruyouxiang);
            return;
        } else if (!SystemUtility.isCheckEmail(mLoginEmail)) {
            ToastUtil.showToast(R.string.selnevik_toast_youxianggeshibuzhengque);
            return;
        }
        mLoginPwd = loginEditPass.getText().toString();
        if (mLoginPwd != null) {
            mLoginPwd = mLoginPwd.trim();
        }
        if (mLoginPwd == null || mLoginPwd.equals("")) {
            ToastUtil.showToast(R.string.selnevik_toast_qingshurumima2);
            return;
        } else {
            // The remembered password is written only when the checkbox is on; unchecking it
            // blanks the cached copy.
            if (loginSaveCheckbox.isChecked()) {  //记住密码
                mApp.getCache().setRemember(true);
                mApp.getCache().setPassword(mLoginPwd);
            } else {  //不记住密码
                mApp.getCache().setRemember(false);
                mApp.getCache().setPassword("");
            }
        }
        // Read before the cache is overwritten so that a change of account can be detected further
        // down.
        String preUserName = mApp.getCache().getUsername();
        SystemUtility.activity = this;
        mLoginEmail = loginEditEmail.getText().toString().toLowerCase().trim();
        mLoginPwd = loginEditPass.getText().toString().trim();
        email = mLoginEmail;
        pwd = mLoginPwd;
        // The actual request goes out one second later through LOGIN_AGAIN, after the cache
        // updates below have finished.
        handler.sendEmptyMessageDelayed(LOGIN_AGAIN, 1000);
        if (mLoginEmail == null || mLoginEmail.isEmpty()) {
            mApp.getCache().setUsername("");
        } else {
            mApp.getCache().setUsername(mLoginEmail);
            if ((preUserName != null) && !preUserName.equals(email)) {
                SelnevikManager.getAccountManager().clearAccountList();
            }
        }
        if (mLoginPwd == null || mLoginPwd.isEmpty() && !mApp.getCache().isRemember()) {
            mApp.getCache().setPassword("");
        } else {
            mApp.getCache().setPassword(mLoginPwd);
        }

    }


    /**
     * The login URL is built from the email and an empty string. The password reaches the request
     * only through SystemUtility.getCheckType, as the dcsn header.
     */
    private void sendUserLogin(final String email, String pwd) {
        String userLoginStr = SystemUtility.userLogin3(email, "");
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("dcsn", SystemUtility.getCheckType(pwd));
        asyncHttpClient.setURLEncodingEnabled(true);
        asyncHttpClient.get(userLoginStr, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] headers,byte[] arg2) {
                String response  = new String(arg2);
                // A reply stops the ten-second runnable so the form is not reset under a response
                // that is being processed.
                handler.removeCallbacks(runnable);
                responseMsg(response);
                login_loading_pBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                // A failure without a body leaves the runnable and spinner alone, so the
                // ten-second timeout path restores the form.
                if(arg2 !=null) {
                    String response = new String(arg2);
                    responseMsg(response);
                    handler.removeCallbacks(runnable);
                    login_loading_pBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void responseMsg(String response) {
        // 响应中含有登录token，不写入日志
        LOG.e("------responseMsg------->");
        try {
            JSONObject json = new JSONObject(response);
            // A single pass over the keys picks out status, token and prvt. prvt defaults to "" so
            // a reply without it counts as not yet accepted.
            Iterator keyIter = json.keys();
            String key;
            String status = null;
            String token = null;
            String prvt= "";
            while (keyIter.hasNext()) {
                key = keyIter.next().toString();
                if (key.equals("status")) {
                    status = json.getString(key);
                }
                if (key.equals("token")) {
                    token = json.getString(key);
                }
                if (key.equals("prvt")) {
                    prvt = json.getString(key);
                }
            }
            // If no status key was found, getString throws a JSONException, which lands in the
            // catch below and redisplays the form with a generic failure toast.
            if (null == status) {
                JSONObject jo = new JSONObject(response);
                status = jo.getString("status");
            }
            // A 200 reply with no prvt value sends the user to the terms screen with isService "0"
            // rather than completing the login.
            if (status.equals("200") && prvt.equals("")) {
                Intent intent = new Intent(this, SeviceTermsActivity.class);
                intent.putExtra("isService", "0");
                startActivity(intent);
            }
            else if(status.equals("200") && !prvt.equals("")) {
                // login token
                if(!TextUtils.isEmpty(token)) {
                    // The raw token is stored first and then encoded in place by setToken before
                    // anything else reads it.
                    SystemUtility.AMToken = token;
                    setToken();
                }
                PushMsgService.onConnectUserMqtt();
                SystemUtility.sendGetUserPhoto(email);
                SystemUtility.sendGetUserInfo();
                // Posted with a 200 ms delay; its result comes back as the DeviceListEvent that
                // onEventMainThread waits for.
                EventBusFactory.getInstance().postDelayed(new GetDeviceList(this, email, pwd), 200);
                SelnevikCloudLogin();
            } else if ("462".equals(status)) {
                ToastUtil.showToast(R.string.selnevik_toast_status_accounterror);
            } else if ("466".equals(status)) {
                ToastUtil.showToast(R.string.selnevik_toast_zhanghaoweizhuce);
            } else if ("465".equals(status) || "404".equals(status)) {
                // Status 465 or 404 hands off to SystemUtility.doDownloadUacToken instead of
                // showing an error toast.
                SystemUtility.doDownloadUacToken(this, true);
            } else {
                // Any other status resets the form and shows the message that
                // SystemUtility.getFailType maps the status to.
                startLogin();
                String tag = SystemUtility.getFailType(status);
                ToastUtil.showToast(tag);
            }
        } catch (JSONException e) {
            LOG.e("------responseMsg parse failed------->");
            startLogin();
            ToastUtil.showToast(SystemUtility.getFailType(""));
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * 登录智能云服务
     */
    private void SelnevikCloudLogin() {
        // Credentials come from the cache, not the form fields, so this uses whatever LoginCheck
        // or an earlier remembered login last stored.
        final String email = mApp.getCache().getUsername();
        final String password = mApp.getCache().getPassword();
        String selnevikCloudLoginURL = SystemUtility.getSelnevikCloudLoginURL();
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email",email);
            jsonObject.put("password",password);
            ByteArrayEntity entity = null;
            try {
                // UTF-8 support is guaranteed on the JVM, so in practice entity is never left null
                // here.
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type","application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.post(MainApplication.mApp, selnevikCloudLoginURL, entity, "application/json", new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // 响应中含有云服务token，不写入日志
                    LOG.e("SelnevikCloudresponseLogin");
                    try {
                        //判断是否登录成功
                        boolean isLogin = response.getBoolean("isLogin");
                        if(isLogin){
                            //登录成功
                            String token = response.getString("token");
                            //保存token到内存中
                            mApp.getMemoryCache().set("Cloud_token",token);
                            mApp.getMemoryCache().set("Cloud_isLogin","1");
                            JSONObject user = response.getJSONObject("user");
                            // Every field of the user object is copied under a "Cloud_" prefix, so
                            // a key "name" is stored as "Cloud_name".
                            for(Iterator iter = user.keys(); iter.hasNext();) {
                                String key = iter.next().toString();
                                String value = user.getString(key);
                                //保存user信息到内存中
                                mApp.getMemoryCache().set("Cloud_"+key,value);
                            }
                        }else{
                            mApp.getMemoryCache().set("Cloud_isLogin","0");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    // Only a failure that carries a JSON body shows the toast; any other failure
                    // is just logged.
                    if (response != null) {
                        ToastUtil.showToast("Cloud service login failed!");
                        Log.e("SelnevikCloudresponsefailLogin", response.toString());
                    } else {
                        Log.e("SelnevikCloudresponsefailLogin", response + "");
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储login token
     */
    private void setToken() {
        // Percent-encodes the token in place. "%" is replaced first so the escapes added
        // afterwards are not encoded again; for example "a+b/c" becomes "a%2Bb%2Fc", and "5% x"
        // becomes "5%25%20x".
        String encode = SystemUtility.AMToken;
        if(encode != null) {
            encode = encode.replaceAll("\\%","%25")
                    .replaceAll(" ","%20")
                    .replaceAll("\\+","%2B")
                    .replaceAll("\\/","%2F")
                    .replaceAll("\\?","%3F")
                    .replaceAll("\\#","%23")
                    .replaceAll("\\&","%26");
            SystemUtility.AMToken = encode;
            MainApplication.mApp.getCache().setAMToken(SystemUtility.AMToken);
            CGI.INSTANCE.setUAC_TOKEN(SystemUtility.AMToken);
        }
    }

    /**
     * EventBus delivers this on the main thread. It continues only while the activity is not
     * stopped and a username is cached.
     */
    public void onEventMainThread(final DeviceListEvent event) {
        final String emailName = mApp.getCache().getUsername();
        if(!isStop) {
            if (null != emailName && !emailName.isEmpty()) {
                try {
                    //订阅处理
                    SystemUtility.psbUserListSub(SelnevikManager.getAccountManager().getAccountList(), this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Clearing isLogout here stops a later onResume from wiping the password field and
                // remember flag.
                SystemUtility.isLogout = false;
                if (null != deviceIDNotif) {
                    // The device-type checks pick which cache slot receives the notification ID,
                    // at most one of them. An ID that matches none is still forwarded to
                    // MainActivity below.
                    if (SystemUtility.isW120Device(deviceIDNotif)) {
                        mApp.getCache().setGid(deviceIDNotif);
                    } else if (SystemUtility.isW600Device(deviceIDNotif)) {
                        mApp.getCache().setW600Gid(deviceIDNotif);
                    } else if (SystemUtility.isP70Device(deviceIDNotif)) {
                        mApp.getCache().setIP116DeviceId(deviceIDNotif);
                    } else if (SystemUtility.isDB20Device(deviceIDNotif)) {
                        mApp.getCache().setDB20DeviceId(deviceIDNotif);
                    } else if (SystemUtility.isDB30Device(deviceIDNotif)) {
                        mApp.getCache().setDB30Gid(deviceIDNotif);
                    }
                    // isStop is set before starting the activity so that a second DeviceListEvent
                    // cannot launch it again.
                    isStop = true;
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("notificationDeviceID", deviceIDNotif);
                    LOG.e("deviceIDNotif==1111===" + deviceIDNotif);
                    intent.putExtra("from", "login");
                    intent.putExtra("itemEvent", itemEvent);
                    intent.putExtra("timeZone", timeZone);
                    intent.putExtra("timeStamp", db20TimeStamp);
                    intent.putExtra("phoneTime", db20PhoneTime);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    deviceIDNotif = null;
                } else {
                    isStop = true;
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("from", "login");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Unless the user asked to be remembered, the typed password is wiped from the
                    // field once the main screen opens.
                    if (!loginSaveCheckbox.isChecked()) {
                        loginEditPass.setText("");
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes the notification extras when the running instance is reused. flag is not read
        // here, so it keeps its launch value.
        Bundle extras = intent.getExtras();
        if (null != extras) {
            deviceIDNotif = extras.getString("notificationDeviceID");
            timeZone = extras.getString("timeZone");
            itemEvent = extras.getString("itemEvent");
            db20TimeStamp = extras.getLong("timeStamp", 0);
            db20PhoneTime = extras.getLong("phoneTime", 0);
        }
    }

    /**
     * Sends the login again with the email and pwd fields as they stand, for example after another
     * component posts LoginUserEvent.
     */
    public void onEvent(LoginUserEvent event){
        sendUserLogin(email, pwd);
    }

    @Override
    public void onStop() {
        // Cancels the pending timeout runnable. isStop then blocks any device list that arrives
        // while the activity is stopped.
        handler.removeCallbacks(runnable);//接口超时,主动取消handler的postDelayed
        super.onStop();
        isStop = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within three seconds exit the process. For example, with t0 at 0 the
        // first press gives a large gap, so t0 is set and clicks becomes 1; a press 1.5 s later
        // makes clicks 2 and the app exits. A press after 4 s resets the count to 1.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long t1 = System.currentTimeMillis();//当前系统时间
            long t = t1 - t0;//两次间隔
            clicks++;
            if (t > 3000) {//如果大于3秒
                t0 = t1;
                clicks = 1;
            }
            if (clicks == 1) {

            } else if (clicks == 2) {
                mApp.getCache().setExit("0");
                System.exit(0);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Back is reported as unhandled, but super is not called for it, so the activity is not
        // finished by a single press.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A denial of any of the four listed permissions raises the settings dialog; other
            // denials are only logged. An empty result array skips the loop, so no dialog appears.
            case PermissionUtils.MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // 如果请求被取消，那么结果数组就是空的
                Boolean openDialog = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    } else {
                        if (permissions[i].equals("android.permission.RECORD_AUDIO")){
                            openDialog = false;
                        }else if (permissions[i].equals("android.permission.READ_PHONE_STATE")){
                            openDialog = false;
                        }else if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")){
                            openDialog = false;
                        }else if (permissions[i].equals("android.permission.READ_CONTACTS")){
                            openDialog = false;
                        }
                        LOG.e("permissions == " + permissions[i]);
                    }
                }

                if (openDialog == false) {
                    permissionDialog();
                }
                return;
            }
        }
    }
    private void permissionDialog(){
        final Dialog dialog;
        dialog = new Dialog(LoginActivity.this, R.style.dialog);
        // The dialog is shown before its content is set, and the views are looked up only after
        // setContentView, so they exist when found.
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.selnevik_dialog_logout);
        LinearLayout backGround = (LinearLayout) dialog.findViewById(R.id.prv_background);
        backGround.setVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(false);//设置点击空白处对话框不消失
        LinearLayout dialogBack = (LinearLayout) dialog.findViewById(R.id.dialog_back);
        dialogBack.setVisibility(View.VISIBLE);
        Button Cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        Button known = (Button) dialog.findViewById(R.id.dialog_ok);
        TextView titleText = (TextView) dialog.findViewById(com.module.base.R.id.dialog_title);
        TextView Mcontent = (TextView) dialog.findViewById(R.id.dialog_content);
        known.setText(R.string.YES);
        Cancel.setText(R.string.NO);
        titleText.setText(R.string.Reminder);
        Mcontent.setText(R.string.selnevik_open_permission);
        known.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入APP设置页面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
