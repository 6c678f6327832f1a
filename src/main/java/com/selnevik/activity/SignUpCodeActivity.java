/*
 * Runs the second step of sign-up or password reset for the address passed in the "email" extra.
 * The cached isSignUpEnabled flag picks the page heading and the request that re-sends the code.
 * Next sends the trimmed code to the check-code URL, and Resend asks for a new code. Both go
 * through getHttps, which hands the reply body, or an empty string when a failure carries none, to
 * responseMsg tagged CHECK or RESEND. On a "200" status, a resend shows a toast and a check opens
 * SignUpSetPwdActivity with the same email. Other statuses and bodies that do not parse show a
 * failure dialog.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.data.APIURL;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AppManager;
import com.selnevik.SystemUtility;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Code step of sign-up and password reset: checks the code mailed to the address given on the email
 * step ("email" extra), then goes on to the password step; the code can be mailed again.
 */
public class SignUpCodeActivity extends BaseActivity {
	/**
	 * Tags passed through getHttps to responseMsg, so one handler can tell a code check from a
	 * resend.
	 */
	private static final int CHECK = 1;
	private static final int RESEND = 2;
	private EditText signUpEditCode;
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_activity_sign_up2);
		// The starting intent must carry extras with "email". The address is kept for every later
		// request and passed on to the password step.
		email = getIntent().getExtras().getString("email");
		findViews();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemUtility.activity = this;
	}

	private void findViews() {
		TextView signUpPage = (TextView) findViewById(R.id.signUpPage);
		if (!mApp.getCache().isSignUpEnabled()) {
			signUpPage.setText(R.string.selnevik_login_login_forget_password2);
		}
		signUpEditCode = (EditText) findViewById(R.id.signUpEditCode);
		((ImageView) findViewById(R.id.signUpBack)).setOnClickListener(this);
		((TextView) findViewById(R.id.signUpNext)).setOnClickListener(this);
		((TextView) findViewById(R.id.signUpResend)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signUpBack:
			finish();
			break;
		case R.id.signUpNext:
			String code = signUpEditCode.getText().toString().trim();
			// An empty or whitespace-only code stops here with a toast and sends nothing.
			if (code.isEmpty()) {
				ToastUtil.showToast(R.string.selnevik_toast_shuruyanzhengma);
				return;
			}
			SelnevikDialog.showUploading.show(10000);
			getHttps(APIURL.INSTANCE.AM_sendCheckVerifyCode_URL(email, code), CHECK);
			break;
		case R.id.signUpResend:
			SelnevikDialog.showUploading.show(10000);
			// The same request as the email step: a sign-up or a reset code.
			if (mApp.getCache().isSignUpEnabled()) {
				getHttps(SystemUtility.uResendAct2(email), RESEND);
			} else {
				getHttps(SystemUtility.resetPw2(email), RESEND);
			}
			break;
		}
	}

	private void getHttps(String url, final int flag) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] response) {
				responseMsg(new String(response), flag);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] errorResponse, Throwable e) {
				if (errorResponse != null) {
					responseMsg(new String(errorResponse), flag);
				} else {
					responseMsg("", flag);
				}
			}
		});
	}

	private void responseMsg(String s, int flag) {
		SelnevikDialog.showUploading.close();
		try {
			String status = new JSONObject(s).getString("status");
			if (!status.equals("200")) {
				SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
			} else if (flag == RESEND) {
				ToastUtil.showToast(R.string.selnevik_toast_codesendok);
			} else {
				// This screen is not finished, so it stays on the back stack under the password
				// step.
				Intent intent = new Intent(this, SignUpSetPwdActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("email", email);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} catch (JSONException e) {
			SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closing the dialog on stop keeps it from staying up when the screen is left while a
		// request is still pending.
		SelnevikDialog.showUploading.close();
	}
}
