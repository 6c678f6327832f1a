/*
 * Shows the service terms or the privacy policy, chosen by the "isService" extra; the value "0"
 * also shows an agree button. Tapping agree opens an upload dialog, sends a GET built by
 * SystemUtility.setPrivacy with the cached username, and passes the reply body to responseMsg. A
 * "200" status in the JSON reply posts a LoginUserEvent and closes the screen. Any other status,
 * or a body that does not parse, shows a failure dialog.
 */
package com.selnevik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.base.event.LoginUserEvent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AppManager;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120plus.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Terms ("isService" "1") or privacy policy ("2"); with "0", after a login the account has not yet
 * accepted the policy: agreeing sends setPrivacy and logs in again.
 */
public class SeviceTermsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_activity_service_terms);
		AppManager.getAppManager().addActivity(this);
		String isService = getIntent().getStringExtra("isService");
		// Any value other than "1", including a missing extra (null), switches the text to the
		// privacy policy.
		if (!"1".equals(isService)) {
			((TextView) findViewById(R.id.service_title)).setText(R.string.selnevik_privacy_title);
			((TextView) findViewById(R.id.service_content)).setText(R.string.selnevik_privacy_content);
		}
		View agree = findViewById(R.id.service_agree);
		// Only "0" shows the agree button; the listener is attached either way, but a GONE view
		// gets no taps.
		agree.setVisibility("0".equals(isService) ? View.VISIBLE : View.GONE);
		agree.setOnClickListener(this);
		findViewById(R.id.service_back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemUtility.activity = this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_back:
			finish();
			break;
		case R.id.service_agree:
			SelnevikDialog.showUploading.show(10000);
			sendPrivacy(MainApplication.mApp.getCache().getUsername());
			break;
		}
	}

	private void sendPrivacy(String email) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(true);
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(SystemUtility.setPrivacy(email), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] response) {
				responseMsg(new String(response));
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] response, Throwable e) {
				if (response != null) {
					responseMsg(new String(response));
				} else {
					// A failure without a body still goes through responseMsg, so the upload
					// dialog is closed.
					responseMsg("");
				}
			}
		});
	}

	private void responseMsg(String s) {
		// The dialog is closed before parsing, so it also goes away on the error branches.
		SelnevikDialog.showUploading.close();
		try {
			String status = new JSONObject(s).getString("status");
			if (status.equals("200")) {
				// LoginActivity, still below this screen, logs in again.
				EventBusFactory.postEvent(new LoginUserEvent());
				finish();
			} else {
				SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
			}
		} catch (JSONException e) {
			SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
		}
	}
}
