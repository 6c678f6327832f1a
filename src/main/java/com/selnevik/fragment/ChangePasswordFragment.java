/*
 * Collects the old password and the new one twice, checks them in order, and posts them as JSON to
 * the change-password URL through a client that uses SystemUtility's SSL factory. Both passwords
 * are URL-encoded inside the JSON, and the account name comes from the app cache. On success the
 * cache gets the new password and the screen pops itself; on failure a dialog shows the message
 * SystemUtility.getFailType gives for the status code.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.base.data.APIURL;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account "change password": the old password and the new one twice; the cloud's changePw takes
 * them URL-encoded, and the cached password follows the change.
 */
public class ChangePasswordFragment extends SelnevikBaseFragment {
	private EditText oldPwd, newPwd, reNewPwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.selnevik_frag_change_password, null);
		initTitleBarGone();
		ImageButton back = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
		back.setImageResource(R.drawable.w020_h_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.selnevik_change_password);
		oldPwd = (EditText) view.findViewById(R.id.change_old_pwd);
		newPwd = (EditText) view.findViewById(R.id.change_new_pwd);
		reNewPwd = (EditText) view.findViewById(R.id.change_re_new_pwd);
		view.findViewById(R.id.change_pwd_ok).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image_back:
			onBack();
			break;
		case R.id.change_pwd_ok:
			// All three fields are trimmed, so leading and trailing spaces never reach the server:
			// " a1 " is sent as "a1".
			String oldStr = oldPwd.getText().toString().trim();
			String newStr = newPwd.getText().toString().trim();
			String reStr = reNewPwd.getText().toString().trim();
			// The first failing check wins and shows one toast. For old "x", new "abc1" and repeat
			// "abc2", the third check fires and nothing is sent.
			if (oldStr.isEmpty()) {
				ToastUtil.showToast(R.string.wdb80FragAccountChangePwdToast_oldPwd);
			} else if (newStr.isEmpty()) {
				ToastUtil.showToast(R.string.wdb80FragAccountChangePwdToast_newPwd);
			} else if (!newStr.equals(reStr)) {
				ToastUtil.showToast(R.string.wdb80FragAccountChangePwdToast_reNewPwd);
			} else if (!SystemUtility.getIsPass(newStr)) {
				ToastUtil.showToast(R.string.selnevik_email_sinup_characters);
			} else {
				SelnevikDialog.showUploading.show(10000);
				sendChangePassword(oldStr, newStr);
			}
			break;
		}
	}

	/**
	 * newStr is final because the success callback stores it in the cache once the server accepts
	 * it.
	 */
	private void sendChangePassword(String oldStr, final String newStr) {
		ByteArrayEntity entity;
		try {
			JSONObject body = new JSONObject();
			body.put("userEmail", mApp.getCache().getUsername());
			// URLEncoder turns a space into "+" and "&" into "%26", so "a b&c" is sent as
			// "a+b%26c".
			body.put("oldPw", URLEncoder.encode(oldStr, "UTF-8"));
			body.put("newPw", URLEncoder.encode(newStr, "UTF-8"));
			entity = new ByteArrayEntity(body.toString().getBytes("UTF-8"));
		} catch (JSONException | UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected to run; any failure here
			// becomes an unchecked exception.
			throw new IllegalStateException(e);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.post(MainApplication.mApp, APIURL.INSTANCE.AM_sendChangePassword_URL(), entity, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						SelnevikDialog.showUploading.close();
						// The cache changes only after the server accepts, so a failed request
						// leaves the stored password as it was.
						mApp.getCache().setPassword(newStr);
						ToastUtil.showToast(R.string.wdb80FragAccountChangePwdToast_setChangePwdSuccessfully);
						onBack();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						SelnevikDialog.showUploading.close();
						SelnevikDialog.showMessageDialog(SystemUtility.getFailType(String.valueOf(statusCode)));
					}
				});
	}

	@Override
	public boolean onBack() {
		// Popping the back stack returns to the screen this one was added over.
		getActivity().getSupportFragmentManager().popBackStack();
		return super.onBack();
	}
}
