/*
 * Lets the user add an email address to the current device's push list after proving ownership
 * with a code. Tapping send checks the address, starts a 60-second countdown that locks the send
 * button, and requests a code by HTTP GET. Tapping confirm sends the device id, that address and
 * the typed code, then shows a waiting dialog. A response body containing "200" closes the dialog,
 * stops the countdown and pops this fragment off the back stack. The device id, the last address
 * entered and the countdown counter are fields shared by the click handler, the network callbacks
 * and the timer.
 */
package com.selnevik.p70.fragment;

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

import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import org.apache.http.Header;

public class Ip116sEmailVerifyFragment extends IP116sSettingBaseFragment{
	
	private View view;
	private ImageButton actionBack;
	private FragmentManager ftm;
	private Button verify_send;
	private EditText verify_email;
	private ImageView verify_del;
	private EditText verify_code;
	private ImageView code_del;
	/**
	 * 进度条显示
	 */
	private Dialog build;
	/**
	 * Created lazily on the first valid send and reused for later sends. It is cancelled on back
	 * and in onDestroy so its callbacks stop updating the send button.
	 */
	private MyCountDownTimer mc;
	/**
	 * Device id read from the app cache in onCreateView and passed to both requests.
	 */
	private String gid;
	/**
	 * Seconds left shown on the send button. It is decremented once per tick and reset to 60 on
	 * finish.
	 */
	private int number;
	private boolean isSend=false;
	/**
	 * Set from the input each time send is tapped, even when validation then fails. Confirm reuses
	 * this value, so later edits to the field count only after send is tapped again.
	 */
	private String email;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_email_verify, null);
		ftm = getFragmentManager();
		initActionTitle();
		initView();
		gid=mApp.getCache().getIP116DeviceId();
		Log.e("...", "vier gid ======================== "+gid);
		// Matches the 60000 ms timer, so the first tick shows 59.
		number=60;
		return view;
	}

	private void initView(){
		verify_email = (EditText) view.findViewById(R.id.ip116s_email_verify_email);
		verify_code = (EditText) view.findViewById(R.id.ip116_email_verify_code);
		verify_del = (ImageView) view.findViewById(R.id.ip116_email_verify_del);
		verify_send = (Button) view.findViewById(R.id.ip116_email_verify_send);
		Button bt = (Button) view.findViewById(R.id.ip116s_email_verify_bt);
		code_del = (ImageView) view.findViewById(R.id.ip116_verify_code_del);
		verify_send.setOnClickListener(this);
		bt.setOnClickListener(this);
		// Each field gets its own clear icon.
		setTextDelete(verify_email,verify_del);
		setTextDelete(verify_code, code_del);
	}
	/**
	 * 给输入框添加删除liteners
	 * @param et
	 * @param del
	 */
	private void setTextDelete(final EditText et,final ImageView del) {
		et.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			public void onFocusChange(View arg0, boolean arg1) {
				// Losing focus always hides the icon. Gaining focus shows it only if the field
				// already has text.
				if (!arg1) {
					del.setVisibility(View.GONE);
				}else {
					if(!TextUtils.isEmpty(et.getText().toString()))
						del.setVisibility(View.VISIBLE);
				}
			}
		});
		et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String cs = et.getText().toString();
				// Only the focused field updates its icon, so text changes in an unfocused field
				// leave the icon as it was.
				if (et.isFocused()){
					if(TextUtils.isEmpty(cs)){
						del.setVisibility(View.GONE);
					}else{
						del.setVisibility(View.VISIBLE);
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			public void afterTextChanged(Editable s) {
			}
		});
		del.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				// Clearing fires onTextChanged, which hides the icon while the field is focused.
				et.setText("");
			}
		});
	}
	private void initActionTitle() {
		setActionTitle();
		actionBack = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		TextView tv = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		tv.setText(R.string.ip116_push_add_email);
		actionBack.setImageResource(R.drawable.w020_h_back);
		tv.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);
		// The title bar belongs to the activity, so its back button is routed to this fragment's
		// onClick.
		actionBack.setOnClickListener(this);
	}
	
	public boolean onBack() {
		// Stopping the timer first keeps later ticks from updating the button of a view being
		// removed.
		if(mc!=null)
			mc.cancel();
		ftm.popBackStack();
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mc!=null)
			mc.cancel();
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			if(mc!=null)
				mc.cancel();
			ftm.popBackStack();
			break;
		case R.id.ip116_email_verify_send:
			email = verify_email.getText().toString();
			if(TextUtils.isEmpty(email)){
				ToastUtil.showToast(R.string.selnevik_toast_enter_email_address);
				return;
			}
			// An empty input gets one toast, and a non-empty address that fails
			// SystemUtility.isCheckEmail gets another. Neither case starts the timer or the
			// request.
			if(!SystemUtility.isCheckEmail(email)){
				ToastUtil.showToast(R.string.selnevik_toast_zhanghaoweizhuce);
				return;
			}
			if (mc == null) {
				mc = new MyCountDownTimer(60000, 1000);
			}
			// The countdown starts before the request is sent, so it runs whether or not the code
			// request succeeds. Another start can only come from the button, which onTick disables
			// until onFinish.
			mc.start();
			getEmailCode(gid, email);
			break;
		case R.id.ip116s_email_verify_bt:
			String code = verify_code.getText().toString();
			// Confirm silently does nothing when the code is empty or send was never tapped.
			if(TextUtils.isEmpty(code))
				return;
			if(TextUtils.isEmpty(email))
				return;
			addPushEmail(gid, email, code);
			// The dialog opens right after the request is queued. The response callbacks are what
			// close it.
			showBuild();
			break;
		}
	}
	/**
	 * 添加邮箱
	 * @param email
	 * @param code
	 */
	private void addPushEmail(String deviceId,String email,String code){
		String path = SystemUtility.addPushEmail(deviceId, email, code);
		Log.e("addEmail", "addEmail ======================= "+path);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(true);
		client.get(path, new AsyncHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1,
					byte[] arg2) {
				String result = new String(arg2);
				Log.e("onsuccess", "success.............. + "+result);
				if(!TextUtils.isEmpty(result)){
					// Success is judged by the body text containing "200" anywhere, not by the
					// HTTP status. Any other body leaves the dialog open until the user taps its
					// cancel button.
					if(result.contains("200")){
						if(build!=null)
							build.dismiss();
						mc.cancel();
						ftm.popBackStack();
					}
				}
			}
			public void onFailure(int arg0, Header[] arg1,
					byte[] arg2, Throwable arg3) {
				// Any failure, with or without a body, closes the dialog and shows a toast.
				if(arg2!=null){
					String result = new String(arg2);
					Log.e("onFailure", "onFailure.............. + "+result);
				}
				if(build!=null)
					build.dismiss();
				ToastUtil.showToast(R.string.selnevik_toast_status_unauthorized);
			}
		});
		
	}
	/**
	 * 获得邮箱验证码
	 * @param deviceId
	 * @param email
	 */
	private void getEmailCode(String deviceId,String email){
		String path = SystemUtility.getEmailVerifyCode(deviceId, email);
		Log.e("emailcode", "url ======================= "+path);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(true);
		client.get(path, new AsyncHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1,
					byte[] arg2) {
				String result = new String(arg2);
				Log.e("onsuccess", "success.............. + "+result);
				if(!TextUtils.isEmpty(result)){
					if(result.contains("200")){
						ToastUtil.showToast(R.string.selnevik_email_code_title);
					}
				}
			}
			public void onFailure(int arg0, Header[] arg1,
					byte[] arg2, Throwable arg3) {
				// A failed code request is only logged. No toast is shown and the countdown keeps
				// running.
				if(arg2!=null){
					String result = new String(arg2);
					Log.e("onFailure", "onFailure.............. + "+result);
				}
			}
		});
	}
	//显示等待对话框
	private void showBuild(){
		// Dropping any earlier dialog keeps build pointing at the one on screen, which the
		// addPushEmail callbacks dismiss.
		if (build != null) {
			build.dismiss();
			build = null;
		}
		build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		// Outside taps can't close it. Only the cancel button or a response callback does.
		build.setCanceledOnTouchOutside(false);
		
		// These ids come from other modules' R classes. They must exist in the
		// selnevik_wifi_dialog_connecting layout, or findViewById returns null and the next calls
		// throw.
		TextView content = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
		ProgressBar step3ProgressBar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
    	ProgressBar connProgressBar =(ProgressBar) build.findViewById(R.id.progressBar_conn);
    	step3ProgressBar.setVisibility(View.VISIBLE);
    	connProgressBar.setVisibility(View.GONE);
    	connProgressBar.setMax(60);
    	
    	
		Button buildBt = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		buildBt.setBackgroundResource(R.drawable.w120_bt_blue_selector);
		buildBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel only closes the dialog. The add request already sent still runs, and its
				// success path can still pop the fragment.
				build.dismiss();
			}
		});
	}
	/**
	 * 重新发送验证码的倒计时
	 *
	 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
		}

		/**
		 * Restores the send label, the blue background and the enabled state, and resets the
		 * counter so the next send counts down from 60 again.
		 */
		public void onFinish() {
			number=60;
			verify_send.setText(R.string.selnevik_email_sinup_send);
			isSend=true;
			verify_send.setBackgroundResource(R.drawable.p70_bt_blue);
			verify_send.setEnabled(true);
		}

		// 时间的单位是毫秒
		public void onTick(long millisUntilFinished) {
			Log.i("MainActivity",""+ millisUntilFinished );
			// For example, the counter goes from 60 to 59 on the first tick and the label reads
			// the resend text followed by "(59)". The button stays disabled and gray on every
			// tick.
			number--;
			verify_send.setEnabled(false);
			verify_send.setBackgroundColor(getResources().getColor(R.color.ip116_email_verify_gray));
			verify_send.setText(getString(R.string.ip116_push_email_resend)+"("+number+")");
		}
	}
}
