/*
 * Collects the user name for one step of sign-up, taking the email and password from the extras of
 * the intent that opened the screen. Typing changes how Next looks and shows the tips and the
 * clear button. Tapping Next with text that is not blank caches the nickname, shows a progress
 * dialog and sends a GET request with the trimmed name. Both success and failure bodies go to
 * responseMsg, which reads "status" and opens SignUpPhotoActivity on "200" or shows a failure
 * message for any other status.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.AppManager;
import com.selnevik.SystemUtility;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpUserNameActivity extends BaseActivity {
	private ImageView signUpBack;
	private TextView signUpNext;
	private TextView signUpUserNameTips;
	private EditText signUpUserName;
	private ImageButton username_del;
	/**
	 * Set once in onCreate from the intent extras and passed unchanged to sendUserStatusInfo, as
	 * is password.
	 */
	private String email;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android needs window features requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_activity_sign_up4);

		Bundle bundle = getIntent().getExtras();
		email = bundle.getString("email");
		password = bundle.getString("password");
		findViews();
		AppManager.getAppManager().addActivity(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemUtility.activity = this;

	}

	private void findViews() {
		signUpBack = (ImageView) findViewById(R.id.signUpBack);
		signUpNext = (TextView) findViewById(R.id.signUpNext);
		signUpUserNameTips = (TextView) findViewById(R.id.signUpUserNameTips);
		signUpUserName = (EditText) findViewById(R.id.signUpUserName);
		username_del = (ImageButton) findViewById(R.id.username_delete);
		username_del.setOnClickListener(this);
		// Hidden until the field has text; afterTextChanged shows it again.
		username_del.setVisibility(View.GONE);
		// Added before the appearance watcher below, so both react to each edit of the field.
		ByteLimitWatcher blw = new ByteLimitWatcher(signUpUserName);
		signUpUserName.addTextChangedListener(blw);
		signUpBack.setOnClickListener(this);
		signUpNext.setOnClickListener(this);
		signUpUserName.setOnClickListener(this);
		signUpUserName.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Any character, even a single space, gives full alpha and the active colour;
				// empty text gives 0.4 alpha and grey, so whitespace-only text looks enabled but
				// is still rejected in onClick.
				if (s.length() > 0) {
					signUpNext.setAlpha(1f);
					signUpNext.setTextColor(getResources().getColor(R.color.w120_text_reveive));
					signUpUserNameTips.setVisibility(View.VISIBLE);
					username_del.setVisibility(View.VISIBLE);
				} else {
					signUpNext.setAlpha(0.4f);
					signUpNext.setTextColor(getResources().getColor(R.color.w120_text_gray));
					signUpUserNameTips.setVisibility(View.GONE);
					username_del.setVisibility(View.GONE);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signUpBack:
			finish();
			break;
		case R.id.signUpNext:
			String username = signUpUserName.getText().toString();
			// getText().toString() does not return null, so the real test is for blank text, e.g.
			// "   " trims to "" and shows the toast.
			if (username == null || username.trim().equals("")) {
				ToastUtil.showToast(R.string.selnevik_toast_qingshuruyonghuming);
			} else {
				// The cache receives the text as typed, with no trimming; only the request gets
				// the trimmed name.
				mApp.getCache().setUserNickname(username);
				username = username.trim();
				// The progress dialog is closed in responseMsg, onFailure or onStop, or by its own
				// 10000 ms limit.
				SelnevikDialog.showUploading.show(10000);
				sendUserStatusInfo(email, password, username);
			}
			break;
		case R.id.username_delete:
			// Clearing the field fires afterTextChanged with empty text, which greys Next and
			// hides this button.
			signUpUserName.setText("");
			break;
		}
	}

	private void sendUserStatusInfo(String name, String md5, String userName) {
		// The email and password fill the name and md5 parameters; userStatusInfo2 encodes the user name.
		final String url = SystemUtility.userStatusInfo2(name, md5, userName);
		AsyncHttpClient client = new AsyncHttpClient();
		MySSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
		// The "dcsn" header value is derived from the same md5 argument that goes into the URL.
		client.addHeader("dcsn", SystemUtility.getCheckType(md5));
		// With encoding off, the URL is sent exactly as userStatusInfo2 built it.
		client.setURLEncodingEnabled(false);
		client.setSSLSocketFactory(socketFactory);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String str = new String(response);
				// Overwrites the nickname with the field's current text, which may differ from the
				// value sent if it was edited during the request.
				mApp.getCache().setUserNickname(signUpUserName.getText().toString());
				responseMsg(str);
			}

			// 当请求失败时被调用
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// With no body there is nothing to parse, so the dialog is closed and the
				// generic failure message is shown.
				if (errorResponse != null) {
					String error = new String(errorResponse);
					responseMsg(error);
				} else {
					responseMsg("");
				}
			}
		});

	}

	private void responseMsg(String str) {
		// {"status":"200"} opens the photo screen, {"status":"401"} shows getFailType("401"), and
		// a body that is not JSON, including "", ends in the catch block.
		String errCode = null;
		try {
			JSONObject object = new JSONObject(str);
			for (Iterator iterator = object.keys(); iterator.hasNext();) {
				String keyStr = iterator.next().toString();
				if (keyStr.equals("status")) {
					errCode = object.getString(keyStr);
				}
			}
			// Reached when no key is "status"; getString then throws JSONException, so such a body
			// also ends in the catch block.
			if (errCode == null) {
				JSONObject jobject = new JSONObject(str);
				errCode = jobject.getString("status");
			}

			if (errCode.equals("200")) {
				SelnevikDialog.showUploading.close();
				Intent intent = new Intent(SignUpUserNameActivity.this, SignUpPhotoActivity.class);
				startActivity(intent);
			} else {
				SelnevikDialog.showUploading.close();
				SelnevikDialog.showMessageDialog(SystemUtility.getFailType(errCode));
			}
		} catch (JSONException e) {
			SelnevikDialog.showUploading.close();
			SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closing here means leaving the screen, e.g. after SignUpPhotoActivity starts, never
		// leaves the dialog showing.
		SelnevikDialog.showUploading.close(); // 关闭上传提示对话框
	}
}
