/*
 * Lets the user add an extra email address in two server steps, each an HTTPS GET whose URL
 * SystemUtility builds from the cached username and device id. The send-code button asks for a
 * verification code for the typed address, and the add button then submits the address with that
 * code. Both replies go through responseMsg, which reads a status field and either starts the
 * 60-second resend countdown, leaves the page or shows a message. The isSend flag, shared by
 * onClick, the request callbacks, responseMsg and the countdown, keeps a second code request from
 * starting while one is pending or counting down.
 */
package com.selnevik.w600.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class H4AddEmailFragment extends H4BaseFragment implements
		View.OnClickListener {
	private View view;
	private EditText email_edit;
	private EditText emailCode_edit;
	private ImageView email_cloes;
	private ImageView code_cloes;
	private Button sendEmailCode_btn;
	private Button sendAddEmail_btn;
	/**
	 * Gate for the send-code button; it goes false when a request starts and true again when the
	 * send-code request fails or its reply sent no code, the countdown ends or the email is
	 * accepted.
	 */
	private boolean isSend = true;
	/**
	 * Seconds left on the resend countdown, set to 60 before each start and lowered once per tick
	 * for the button label.
	 */
	private int number;
	private String userEmail;
	private MyCountDownTimer mc;
	private String deviceId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.aw1_fragment_set_addemail, null);

		initView();

		initActionTitle();
		// mApp is inherited; the cached username and device id are read once here and go into both
		// request URLs.
		userEmail = mApp.getCache().getUsername();
		deviceId = mApp.getCache().getW600Gid();

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * Restyles the action bar owned by the host activity for this page: white title text, a
	 * white-tinted back icon, and the right-hand button hidden.
	 */
	private void initActionTitle() {
		RelativeLayout rlt = (RelativeLayout) getActivity().findViewById(
				R.id.h4_actionBar_rlt);
		final ImageButton imgBackbutton = (ImageButton) getActivity()
				.findViewById(com.module.cloud.R.id.action_menuAndback);
		final ImageButton imgRightbutton = (ImageButton) getActivity()
				.findViewById(
						com.module.cloud.R.id.action_right_right_image);
		imgRightbutton.setOnClickListener(this);

		TextView titleTv = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);

		titleTv.setVisibility(View.VISIBLE);
		titleTv.setTextColor(this.getResources().getColor(com.module.base.R.color.white));
		titleTv.setText(R.string.ip116_push_add_email);

		imgBackbutton.setImageResource(R.drawable.w020_h_back);
		imgBackbutton.setColorFilter(this.getResources().getColor(
				com.module.base.R.color.white));

		imgRightbutton.setVisibility(View.GONE);
	}

	private void initView() {
		email_edit = (EditText) view.findViewById(R.id.add_email_et);
		emailCode_edit = (EditText) view.findViewById(R.id.number_code_et);
		email_cloes = (ImageView) view.findViewById(R.id.email_del);
		sendEmailCode_btn = (Button) view.findViewById(R.id.send_btn);
		sendAddEmail_btn = (Button) view.findViewById(R.id.send_add_email_btn);
		code_cloes = (ImageView) view.findViewById(R.id.code_del);

		// 60 * 1000 ms in total with a 1000 ms tick; with number set to 60 beforehand, the first
		// tick labels the button with the resend text followed by (59), and onFinish restores the
		// send label.
		mc = new MyCountDownTimer(60 * 1000, 1000);
		sendAddEmail_btn.setOnClickListener(this);
		sendEmailCode_btn.setOnClickListener(this);
		email_cloes.setOnClickListener(this);
		code_cloes.setOnClickListener(this);
		email_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear icon shows only while the field has focus and holds text; losing focus
				// hides it even if text remains.
				if (email_edit.getText().length() > 0 && hasFocus) {
					email_cloes.setVisibility(View.VISIBLE);
				} else {
					email_cloes.setVisibility(View.INVISIBLE);
				}

			}
		});

		email_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int pass = s.length();
				// After each edit the icon follows the text length; this checks isFocusable rather
				// than current focus, so any non-empty text in a focusable field shows it.
				if (email_edit.getText().length() > 0 && email_edit.isFocusable()) {
					email_cloes.setVisibility(View.VISIBLE);
				} else {
					email_cloes.setVisibility(View.INVISIBLE);
				}
			}
		});

		emailCode_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (emailCode_edit.getText().length() > 0 && hasFocus) {
					code_cloes.setVisibility(View.VISIBLE);
				} else {
					code_cloes.setVisibility(View.INVISIBLE);
				}

			}
		});
		emailCode_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int pass = s.length();

				if (emailCode_edit.getText().length() > 0
						&& emailCode_edit.isFocusable()) {
					code_cloes.setVisibility(View.VISIBLE);
				} else {
					code_cloes.setVisibility(View.INVISIBLE);
				}
			}
		});
		email_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									email_edit.getWindowToken(), 0);
						}
						// Returning false leaves the editor action to the default handling after
						// the keyboard is hidden.
						return false;
					}
				});

	}

	@Override
	public boolean onBack() {
		// Pops this page before the base class handles back.
		getFragmentManager().popBackStack();
		return super.onBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			getFragmentManager().popBackStack();
			break;
		case R.id.email_del:
			email_edit.setText("");
			break;
		case R.id.code_del:
			emailCode_edit.setText("");
			break;
		case R.id.send_btn:
			// Clicks while a request is pending or the countdown runs are ignored.
			if (!isSend) {
				return;
			}
			String addmail = email_edit.getText().toString();

			// An empty address and a malformed one each stop with their own toast before any
			// request starts.
			if (addmail != null && !addmail.equals("")) {
				if (!SystemUtility.isCheckEmail(addmail)) {
					ToastUtil.showToast(getString(R.string.selnevik_toast_youxianggeshibuzhengque));
					return;
				}
			} else {
				ToastUtil.showToast(getString(R.string.selnevik_toast_qingshuruyouxiang));
				return;
			}
			// block further sends until the countdown ends or the request completes
			isSend = false;
			SelnevikDialog.showUploading.show(10000);
			// type 1 marks the reply as a send-code result for responseMsg.
			sendEmailCode(addmail, 1);
			break;
		case R.id.send_add_email_btn:
			// The code is trimmed but the address is not; the address checks repeat the send-code
			// branch, then an empty code stops with a toast.
			String emailCode = emailCode_edit.getText().toString().trim();
			String addEmail = email_edit.getText().toString();

			if (addEmail == null || addEmail.equals("")) {
				ToastUtil.showToast(getString(R.string.selnevik_toast_qingshuruyouxiang));
				return;
			} else if (!SystemUtility.isCheckEmail(addEmail)) {
				ToastUtil.showToast(getString(R.string.selnevik_toast_youxianggeshibuzhengque));
				return;
			}
			if (emailCode == null || emailCode.equals("")) {
				ToastUtil.showToast(R.string.selnevik_toast_shuruyanzhengma);
				return;
			}
			SelnevikDialog.showUploading.show(50000);
			// type 2 marks the reply as an add-email result for responseMsg.
			sendEmailCodeAdd(addEmail, emailCode, 2);

			break;
		}
	}

	/**
	 * Requests a verification code for pushEmail and passes type through unchanged to responseMsg;
	 * a success reply with a null body is dropped without calling it.
	 */
	private void sendEmailCode(final String pushEmail, final int type) {
		String url = SystemUtility.sendEmailCode(userEmail, pushEmail, deviceId);
		MySSLSocketFactory sslSocketFactory = SystemUtility
				.getMySSLSocketFactory();

		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(sslSocketFactory);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody == null) {
					return;
				}
				// new String(byte[]) decodes the body with the platform default charset.
				String result = new String(responseBody);
				responseMsg(result, type);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A failed request lets the address be sent again. Error replies with a body are
				// parsed like success replies, so server status codes still reach responseMsg.
				isSend = true;
				if (responseBody != null) {
					String result = new String(responseBody);
					responseMsg(result, type);
				}
			}

		});

	}

	/**
	 * Submits pushEmail with its code through the same flow as sendEmailCode, except that a failed
	 * request leaves isSend as it is, since this step never clears it.
	 */
	private void sendEmailCodeAdd(final String pushEmail, final String emailCode,
			final int type) {
		String url = SystemUtility.sendAddPushEmail(userEmail, pushEmail, deviceId,
				emailCode);
		MySSLSocketFactory sslSocketFactory = SystemUtility
				.getMySSLSocketFactory();

		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(sslSocketFactory);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody == null) {
					return;
				}
				String result = new String(responseBody);
				responseMsg(result, type);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (responseBody != null) {
					String result = new String(responseBody);
					responseMsg(result, type);
				}
			}

		});

	}

	private void responseMsg(String msg, int type) {
		// The dialog is closed before the isAdded check, so it goes away even when the page has
		// been left.
		SelnevikDialog.showUploading.close();
		// A reply that comes after the page was left has no page to update.
		if (!isAdded()) {
			return;
		}
		// A send-code reply that sent no code lets the address be sent again; only a code sent
		// (200 below) keeps sending blocked until the countdown ends.
		if (type == 1) {
			isSend = true;
		}
		String status = null;
		try {

			JSONObject reply = new JSONObject(msg);
			// Scans the keys for status; if none matches, the getString below throws
			// JSONException, so a reply such as {"msg":"x"} ends in the catch's failure dialog.
			Iterator iterator = reply.keys();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();

				if (key.equals("status")) {
					status = reply.getString(key);

				}

			}
			if (status == null) {
				reply = new JSONObject(msg);
				status = reply.getString("status");
			}

			// Send-code accepted: isSend goes back to false after the reset above and the
			// countdown starts, blocking sends for 60 seconds.
			if (status.equals("200") && type == 1) {
				Log.i("send", "------------senf-" + status);
				ToastUtil.showToast(getString(R.string.selnevik_toast_codesendok));
				number = 60;
				isSend = false;
				mc.start();
			} else if (status.equals("201")
					|| (status.equals("200") && type == 2)) {
				getFragmentManager().popBackStack();
				number = 60;
				sendEmailCode_btn.setText(getString(R.string.selnevik_email_sinup_send));
				isSend = true;
			} else if (status.equals("463")) {
				ToastUtil.showToast(R.string.selnevik_email_sinup);
			} else {
				SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
			}

		} catch (JSONException e) {
			// Unparsable replies and replies without a status show the failure text for an empty
			// status.
			SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mc != null) {
			// Cancelling stops the ticks, so none touches the button after the fragment is
			// destroyed.
			mc.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Inner class, so its callbacks update the fragment's number, isSend and send button directly.
	 */
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Resets the gate, label and background so a new code can be requested.
			number = 60;
			sendEmailCode_btn.setText(getString(R.string.selnevik_email_sinup_send));
			isSend = true;
			sendEmailCode_btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hue_shape_sel));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.i("MainActivity", millisUntilFinished + "");
			// Each tick sets the sending background, counts number down and shows it after the
			// resend text; 60 becomes 59 on the first tick.
			sendEmailCode_btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selnevik_email_send));
			number--;
			sendEmailCode_btn.setText(getString(R.string.ip116_push_email_resend)
					+ "(" + number + ")");

		}
	}
}
