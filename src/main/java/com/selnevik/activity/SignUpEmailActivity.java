/*
 * Collects an email address and asks the server to send either a sign-up activation message or a
 * password-reset message to it, depending on the cached sign-up flag. The text watcher and the
 * terms checkbox both recolour the hint and the Next button. Next only goes on to setEmail while
 * isService is true. setEmail validates the address, shows a progress dialog and starts getHttps
 * through one of two URL builders. The async reply is parsed by responseMsg, which on status "200"
 * opens SignUpCodeActivity with the email in a bundle.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AppManager;
import com.selnevik.SystemUtility;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpEmailActivity extends BaseActivity {
	private ImageView signUpBack;
	private TextView signUpNext;
	private EditText signUpEditEmail;
	private TextView signUpEmailTips;
	/**
	 * Stays true until Next is first pressed; while it is true, onTextChanged forces the tip back
	 * to gray, so typing does not show red before the user has tried to continue.
	 */
	private boolean isFirstInput = true;
	private ImageView email_del;
	private TextView email_Already_exist, privacy_poliy_tv, terms_service_tv;
	private ImageView service_icon;
	/**
	 * Means the terms are accepted; it gates both the enabled colour of Next and the call to
	 * setEmail. service_icon toggles it, and reset mode forces it to true.
	 */
	private boolean isService = false;
	private RelativeLayout service_trems_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_activity_sign_up1);
		findViews();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Points the static SystemUtility.activity field at this screen on every resume;
		// SignUpOKActivity writes the same field in its own onResume.
		SystemUtility.activity = this;
	}

	private void findViews() {
		TextView tv = (TextView) findViewById(R.id.signUpPage);
		email_Already_exist = (TextView) findViewById(R.id.selnevik_sinUP_email);
		email_Already_exist.setVisibility(View.GONE);
		signUpBack = (ImageView) findViewById(R.id.signUpBack);
		signUpNext = (TextView) findViewById(R.id.signUpNext);
		signUpEmailTips = (TextView) findViewById(R.id.signUpEmailTips);
		signUpEditEmail = (EditText) findViewById(R.id.signUpEditEmail);
		email_del = (ImageView) findViewById(R.id.email_delete);
		privacy_poliy_tv = (TextView) findViewById(R.id.privacy_poliy_tv);
		terms_service_tv = (TextView) findViewById(R.id.terms_service_tv);
		service_icon = (ImageView) findViewById(R.id.service_icon);
		service_trems_rl = (RelativeLayout) findViewById(R.id.service_trems_rl);
		service_icon.setOnClickListener(this);
		terms_service_tv.setOnClickListener(this);
		privacy_poliy_tv.setOnClickListener(this);
		// Paint.setFlags replaces the paint's whole flag set with the underline flag rather than
		// adding it to the existing flags.
		privacy_poliy_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		terms_service_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		email_del.setVisibility(View.GONE);
		email_del.setOnClickListener(this);
		signUpBack.setOnClickListener(this);
		signUpNext.setOnClickListener(this);
		signUpEditEmail.setOnClickListener(this);

		// Password reset mode: no terms to accept
		if (!mApp.getCache().isSignUpEnabled()) {
			tv.setText(R.string.selnevik_login_login_forget_password2);
			service_trems_rl.setVisibility(View.GONE);
			// With the checkbox row hidden, isService must start true, or Next could never reach
			// setEmail in reset mode.
			isService = true;
		}

		// Acts only when focus is gained; losing focus leaves the delete icon as it was.
		signUpEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (signUpEditEmail.getText().toString().length() > 0) {
						email_del.setVisibility(View.VISIBLE);
					} else {
						email_del.setVisibility(View.GONE);
					}
				}

			}
		});
		signUpEditEmail.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (signUpEditEmail.getText().toString().length() > 0) {
					email_del.setVisibility(View.VISIBLE);
				} else {
					email_del.setVisibility(View.GONE);
				}
				// Next takes the title colour only when the text passes isCheckEmail and the terms
				// are accepted. For example, "a@b" typed with isService false gives a red tip and
				// a gray Next.
				if (SystemUtility.isCheckEmail(signUpEditEmail.getText().toString()) && isService) {
					signUpEmailTips.setTextColor(SignUpEmailActivity.this.getResources().getColor(R.color.w120_text_gray));
					signUpNext.setTextColor(SignUpEmailActivity.this.getResources().getColor(R.color.w120_title));
				} else {
					signUpEmailTips.setTextColor(SignUpEmailActivity.this.getResources().getColor(R.color.red));
					signUpNext.setTextColor(SignUpEmailActivity.this.getResources().getColor(R.color.w120_text_gray));
				}
				// Overrides the red set just above until the first Next press.
				if (isFirstInput) {
					signUpEmailTips.setTextColor(SignUpEmailActivity.this.getResources().getColor(R.color.w120_text_gray));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// The tip is visible only while the field holds at least one character.
				if (s.length() > 0) {
					signUpEmailTips.setVisibility(View.VISIBLE);
				} else {
					signUpEmailTips.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.signUpBack:
			finish();
			break;
		case R.id.email_delete:
			signUpEmailTips.setVisibility(View.GONE);
			signUpEditEmail.setText("");
			break;
		case R.id.signUpNext:
			// Cleared on the first press even when isService is false, so later invalid input
			// turns the tip red.
			if (isFirstInput) {
				isFirstInput = false;
			}
			// Without accepted terms, Next does nothing more than clear isFirstInput.
			if (isService) {
				setEmail();
			}
			break;
		case R.id.terms_service_tv:
			intent = new Intent(this, SeviceTermsActivity.class);
			// Both links open the same activity; the "isService" string extra, "1" here and "2"
			// below, is the only difference between them.
			intent.putExtra("isService", "1");
			startActivity(intent);
			break;
		case R.id.privacy_poliy_tv:
			intent = new Intent(this, SeviceTermsActivity.class);
			intent.putExtra("isService", "2");
			startActivity(intent);
			break;
		case R.id.service_icon:
			// Turning the terms off always grays Next. Turning them on restores the title colour
			// only if the current text also passes isCheckEmail.
			if (isService) {
				service_icon.setImageResource(R.drawable.service_icon);
				isService = false;
				signUpNext.setTextColor(SignUpEmailActivity.this.getResources().getColor(R.color.w120_text_gray));
			} else {
				service_icon.setImageResource(R.drawable.service_icon_true);
				isService = true;
				if (SystemUtility.isCheckEmail(signUpEditEmail.getText().toString()) && isService) {
					signUpNext.setTextColor(SignUpEmailActivity.this.getResources().getColor(R.color.w120_title));
				}
			}
			break;

		default:
			break;
		}
	}

	private void setEmail() {
		// After trimming, an empty or invalid address colours the tip red, shows a toast and
		// returns before any request or dialog.
		String email = signUpEditEmail.getText().toString().trim();
		if (email == null || email.equals("")) {
			signUpEmailTips.setTextColor(SignUpEmailActivity.this.getResources().getColor(R.color.red));
			ToastUtil.showToast(R.string.selnevik_toast_enter_email_address);
			return;
		}
		if (!SystemUtility.isCheckEmail(email)) {
			signUpEmailTips.setTextColor(SignUpEmailActivity.this.getResources().getColor(R.color.red));
			ToastUtil.showToast(R.string.selnevik_toast_youxianggeshibuzhengque);
			return;
		}
		// The dialog is closed by responseMsg on every reply and by onStop when the screen leaves.
		SelnevikDialog.showUploading.show(10000);

		if (email != null) {
			// Sign-up mode asks for an activation message; reset mode asks for a password reset.
			// The flag passed along is 1 or 2 to match.
			if (mApp.getCache().isSignUpEnabled()) {
				sendResendAct(email, 1);
			} else {
				sendResetPw(email, 2);
			}
		}

	}

	private void sendResetPw(String email, int flag) {
		getHttps(SystemUtility.resetPw2(email), flag);
	}

	private void sendResendAct(String email, int flag) {
		getHttps(SystemUtility.uResendAct2(email), flag);
	}

	private void getHttps(String GetUrl, int flag) {
		// Reads and trims the field again when the request starts; this captured value is what
		// reaches SignUpCodeActivity on success.
		final String email = signUpEditEmail.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(GetUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] response) {
				// new String(byte[]) decodes with the platform default charset.
				String s = new String(response);
				responseMsg(s, email);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] errorResponse, Throwable e) {
				// A failure with no response body, such as a timeout, closes the dialog and shows
				// the generic failure message.
				if (errorResponse != null) {
					String s = new String(errorResponse);
					responseMsg(s, email);
				} else {
					// A null body becomes "", which JSONObject rejects, so the catch in
					// responseMsg shows getFailType("").
					responseMsg("", email);
				}

			}
		});
	}

	private void responseMsg(String s, String username) {

		// Closing first ensures the dialog closes on every path, including the JSONException path.
		SelnevikDialog.showUploading.close();
		Intent intent = null;
		try {
			JSONObject jo = new JSONObject(s);
			String status;
			Log.e("send", "------------response-" + s);
			String key;
			status = null;
			@SuppressWarnings("unchecked")
			Iterator<String> sIterator = jo.keys();
			// Scans every key for "status". If it is absent, the second parse below calls
			// getString("status"), which throws JSONException and lands in the catch.
			while (sIterator.hasNext()) {
				key = sIterator.next().toString();
				if (key.equals("status")) {
					status = jo.getString(key);
				}
			}

			if (status == null) {
				JSONObject json = new JSONObject(s);
				status = json.getString("status");
			}
			// JSONObject.getString coerces a numeric status to text, so both {"status":200} and
			// {"status":"200"} match here. For example, {"status":"463"} instead reveals
			// email_Already_exist and keeps the user on this screen.
			if (status.equals("200")) {
				email_Already_exist.setVisibility(View.GONE);
				intent = new Intent(this, SignUpCodeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("email", username);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (status.equals("463")) {

				email_Already_exist.setVisibility(View.VISIBLE);
			} else {
				// Any other status is turned into a message by getFailType and shown in a dialog.
				SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
			}
		} catch (JSONException e) {
			SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
		}
	}

	private int CheckSecurity(String val) {
		String regex = "^(?:([a-z])|([A-Z])|([0-9])|(.)){6,}|(.)+$";
		int j = val.replaceAll(val, regex).length();
		Log.e("pwd++", "----------pwd++" + j);
		return j;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the progress dialog if the screen stops while a request is pending, for instance
		// after SignUpCodeActivity opens.
		SelnevikDialog.showUploading.close();
	}

}
