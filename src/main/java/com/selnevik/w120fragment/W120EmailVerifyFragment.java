/*
 * Lets the user enter an email address, request a verification code for it, and then submit that
 * code so the address is registered for push messages under the gid read from the app cache.
 * onCreateView inflates the layout, sets up the shared title bar and inputs, and reads the gid,
 * and onClick then handles the send and submit buttons. Sending starts a 60-second countdown on
 * the send button and fires getEmailCode, while submitting fires addPushEmail and opens a progress
 * dialog. The field build holds whichever dialog is open, so showBuild and showRemind each dismiss
 * the previous one first, and the timer mc is cancelled on back, on destroy and after a successful
 * registration.
 */
package com.selnevik.w120fragment;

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
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import org.apache.http.Header;

public class W120EmailVerifyFragment extends SelnevikBaseFragment {

	private View view;
	
	private EditText verify_email;
	private EditText verify_code;
	private FragmentManager ftm;
	private ImageButton actionBack;
	private ImageView verify_del;
	private ImageView code_del;
	private Button verify_send;
	private String gid;
	/**
	 * Holds the text read from the email field on the last press of send, even when validation
	 * then rejected it; submit uses this value, not the field's current text, so edits made after
	 * sending don't change which address is registered.
	 */
	private String email;
	/**
	 * Only one dialog is tracked at a time; the progress dialog and the reminder dialog both
	 * replace whatever is stored here.
	 */
	private Dialog build;
	private MyCountDownTimer mc;
	/**
	 * Countdown shown on the send button, decremented before display on each tick, so the first
	 * tick shows 59; reset to 60 here and when the timer finishes.
	 */
	private int number;
	private boolean isSend=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root parameters are not applied against the
		// container.
		view = inflater.inflate(R.layout.w120_email_verify, null);
		ftm = getFragmentManager();
		initActionTitle();
		initView();
		// Both network requests send this gid, so it must be read before any button can be
		// pressed.
		gid = mApp.getCache().getGid();
		number=60;
		return view;
	}

	private void initView() {
		verify_email = (EditText) view.findViewById(R.id.ip116s_email_verify_email);
		verify_code = (EditText) view.findViewById(R.id.ip116_email_verify_code);
		verify_del = (ImageView) view.findViewById(R.id.ip116_email_verify_del);
		verify_send = (Button) view.findViewById(R.id.ip116_email_verify_send);
		Button next=(Button) view.findViewById(R.id.ip116s_email_verify_bt);
		code_del = (ImageView) view.findViewById(R.id.ip116_verify_code_del);
		
		verify_send.setOnClickListener(this);
		next.setOnClickListener(this);

		setTextDelete(verify_email,  verify_del);
		setTextDelete(verify_code,  code_del);

	}
	
	/**
	 * The clear icon is visible only while the field has focus and holds text; losing focus always
	 * hides it, and gaining focus shows it only if text is already present.
	 */
	private void setTextDelete(final EditText et, final ImageView del ) {
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (!hasFocus) {
					del.setVisibility(View.GONE);
				} else if (!TextUtils.isEmpty(et.getText().toString())) {
					del.setVisibility(View.VISIBLE);
				}
			}
		});

		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = et.getText().toString();
				// Text changes on an unfocused field leave the icon alone, so text set while the
				// field is unfocused cannot make the icon appear.
				if(et.isFocused()){
					if (TextUtils.isEmpty(text)) {
						del.setVisibility(View.GONE);
					} else {
						del.setVisibility(View.VISIBLE);
					}
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing fires onTextChanged with empty text, which hides the icon while the
				// field is focused.
				et.setText("");
			}
		});
	
	}

	/**
	 * Writes into title bar views owned by the hosting activity, so it needs the activity's layout
	 * to exist; the back arrow is routed to this fragment's onClick.
	 */
	private void initActionTitle() {
		
		actionBack = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
		TextView actionTitle = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
		actionTitle.setVisibility(View.VISIBLE);
		actionTitle.setTextColor(getResources().getColor(com.module.base.R.color.white));
		actionTitle.setText(R.string.ip116_push_add_email);
		actionBack.setImageResource(R.drawable.w020_h_back);
		actionBack.setColorFilter(getResources().getColor(com.module.base.R.color.white));
		actionBack.setOnClickListener(this);
		ImageButton mRightButton = (ImageButton) getActivity().findViewById(R.id.title_right_image);
		mRightButton.setVisibility(View.GONE);

	}
	
	@Override
	public boolean onBack() {
		// Cancelling first stops later ticks from updating the send button after the fragment has
		// left the back stack.
		if(mc!=null){
			mc.cancel();
		}
		ftm.popBackStack();
		return false;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mc!=null){
			mc.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			
			case R.id.title_left_image_back:
					if(mc!=null){
						mc.cancel();
					}
					ftm.popBackStack();
					
				break;
				
			// The address must be non-empty and pass SystemUtility.isCheckEmail before any
			// countdown or request starts.
			case R.id.ip116_email_verify_send:
				email = verify_email.getText().toString();
				if (TextUtils.isEmpty(email)) {
					ToastUtil.showToast(R.string.selnevik_toast_enter_email_address);
					return;
				}
				if (!SystemUtility.isCheckEmail(email)) {
					ToastUtil.showToast(R.string.selnevik_toast_zhanghaoweizhuce);
					return;
				}
				
				// One timer is created and then reused; the button stays disabled while it runs,
				// so start is not normally called again mid-count.
				if(mc==null){
					mc = new MyCountDownTimer(60000, 1000);
				}
				// The countdown starts before the request and runs no matter how the request ends.
				mc.start();
				getEmailCode(gid, email);
				
				
				break;
			// An empty code returns with no message.
			case R.id.ip116s_email_verify_bt:
				String code = verify_code.getText().toString();
				if (TextUtils.isEmpty(code)) {
					return;
				}
				
				// the address is the one the code was sent to
				if (TextUtils.isEmpty(email)) {
					ToastUtil.showToast(R.string.selnevik_toast_enter_email_address);
					return;
				}
				// The request is asynchronous and its callbacks run later, so showBuild has
				// already stored the progress dialog in build by the time a response arrives to
				// dismiss it.
				addPushEmail(gid,email,code);
				
				showBuild();
				
				
				break;
		
		}
	}

	/**
	 * Sends a GET to the URL from SystemUtility.addPushEmail using the shared SSL socket factory.
	 */
	private void addPushEmail(String gid,String email,String code) {
		
		String url = SystemUtility.addPushEmail(gid,email,code);
		Log.e("addEmail", "addEmail ======================= " + url);
		
		AsyncHttpClient client = new AsyncHttpClient();
		MySSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
		client.setURLEncodingEnabled(true);
		client.setSSLSocketFactory(socketFactory);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			
				String re = new String(arg2);
				Log.e("onsuccess", "success.............. + "+re);
				// Success is a substring test on the whole body, so a body such as {"code":200}
				// counts; any other body does nothing and leaves the progress dialog open.
				if(!TextUtils.isEmpty(re)&&re.contains("200")){
					
					if(build!=null){
						build.dismiss();
					}
					mc.cancel();
					ftm.popBackStack();
				}
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if(arg2!=null){
					Log.e("onFailure", "onFailure.............. + "+new String(arg2));
				}
				if(build!=null){
					build.dismiss();
				}
				// showRemind dismisses the progress dialog again and puts the wrong-code warning
				// in its place.
				showRemind(getString(R.string.selnevik_email_code_wrong));
				
			}
		});
		
	}
	
	/**
	 * Requests a verification code for the address; a body containing "200" opens the reminder
	 * dialog, while a failure is only logged, and the countdown keeps running either way.
	 */
	private void getEmailCode(String gid,String email) {
		
		String url = SystemUtility.getEmailVerifyCode(gid,email);
		Log.e("emailcode", "url ======================= " + url);
		
		AsyncHttpClient client = new AsyncHttpClient();
		MySSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
		client.setURLEncodingEnabled(true);
		client.setSSLSocketFactory(socketFactory);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			
				String re = new String(arg2);
				Log.e("onsuccess", "success.............. + "+re);
				if(!TextUtils.isEmpty(re)&&re.contains("200")){
					
					showRemind(mContext.getString(R.string.selnevik_email_code_title));
				}
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if(arg2!=null){
					Log.e("onFailure", "onFailure.............. + "+new String(arg2));
				}
				
			}
		});
	}
	
	/**
	 * Shows a progress dialog with only the step3 bar visible; its cancel button closes the dialog
	 * but leaves the request running, so a later response may still close the screen or show a
	 * warning.
	 */
	private void showBuild() {
		if(build!=null){
    		build.dismiss();
    		build=null;
    	}
		build = new Dialog(mContext,R.style.dialog);
		build.show();
		Window window =build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);

		TextView other_wifi_cancle = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
		ProgressBar pb_Step3 = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		ProgressBar pb_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		pb_Step3.setVisibility(View.VISIBLE);
		pb_conn.setVisibility(View.GONE);
		pb_conn.setMax(60);

		Button other_wifi_CANCEL = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		other_wifi_CANCEL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});

	}

	/**
	 * Shows a warning dialog with str as its body text; the title view is looked up but its text
	 * is left as the layout sets it.
	 */
	private void showRemind(String str){
		
		if(build!=null){
			build.dismiss();
			build=null;
		}
    	build = new Dialog(mContext,R.style.dialog);
    	build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.selnevik_dialog_warning);
        build.setCanceledOnTouchOutside(false);

        TextView title=(TextView) build.findViewById(R.id.remind_Title);
        TextView textView=(TextView) build.findViewById(R.id.remind_text);
        textView.setText(str);
        Button btn=(Button) build.findViewById(R.id.custom_dialog_ok);
        
        btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	
		return ;
    }
	/**
	 * Drives the send button: each tick disables it and shows the remaining count, and onFinish
	 * restores its label, background and enabled state so a new code can be requested.
	 */
	class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
           super(millisInFuture, countDownInterval);
        }
        
        @Override
        public void onFinish() {
        	number=60;
        	verify_send.setText(R.string.selnevik_email_sinup_send);
        	// Set when the countdown ends.
        	isSend=true;
        	verify_send.setBackground(getResources().getDrawable(R.drawable.bg_item));
        	verify_send.setEnabled(true);
          
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
           
           Log.i("MainActivity",millisUntilFinished + "");
           number--;
           verify_send.setEnabled(false);
           verify_send.setBackground(getResources().getDrawable(R.drawable.bg_item_re));
           verify_send.setText(getString(R.string.ip116_push_email_resend)+"("+number+")");
           
        }
   }
}
