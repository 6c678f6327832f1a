/*
 * Changes the admin password through a four-digit entry: a hidden EditText takes the digits, and
 * four TextView boxes show how many are typed. The step field moves through three stages. First
 * the current password is checked against mApp.W600Hub_password, or "1" if that is null. Next a
 * new password is taken, which must differ from both the current and the duress password, and is
 * saved in the "Admin" SharedPreferences. Last a confirmation is compared with that saved value. A
 * match sends modify_passwd_account and pops the screen; each rejection clears the field and shows
 * a reason.
 */
package com.selnevik.w600.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevik.w120plus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class D11SettingChangeAdminPwd extends H4BaseFragment {
	private TextView[] tvList;
	private EditText etPassWord;
	private View view;
	private String userID;
	private String passWord;
	/**
	 * passWord and duressPassWord are set only when arguments exist, and both are compared with
	 * equals in steps 0 and 1, so the screen expects arguments carrying duressPassWord.
	 */
	private String duressPassWord;
	/**0=修改admin旧密码,1=设置新密码,2={修改admin新密码}**/
	private int step = 0;
	private TextView tvForgotPassword;
	private LinearLayout llPsdView;
	private TextView tvTip;
	private TextView wrong_password_tv;
	private FragmentManager ftm;
	private FragmentTransaction ft;
	/**
	 * Message 0 resets all four boxes to the empty shape, then refills as many as the field now
	 * holds; this is needed because forSetbg only fills boxes and never clears them.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Senders post it 300 ms late, so a completed fourth box stays filled briefly.
			// Example: a wrong fourth digit fills box 4 and the text is cleared; 300 ms later all
			// four boxes reset and none are refilled.
			if (msg.what == 0) {
				for (int i = 0; i < 4; i++) {
					tvList[i].setBackgroundResource(R.drawable.input_shape);
				}
				forSetbg(etPassWord.length());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.d11_setting_change_admin_pwd, null);
		initActionTitle();
		initResView();
		return view;
	}

	private void initResView() {
		ftm = getActivity().getSupportFragmentManager();
		ft = ftm.beginTransaction();
		tvForgotPassword = (TextView) view
				.findViewById(R.id.tvForgotPassword);
		tvTip = (TextView) view.findViewById(R.id.tvTip);
		wrong_password_tv= (TextView) view.findViewById(R.id.worng_password);
		llPsdView = (LinearLayout) view.findViewById(R.id.llPsdView);
		tvForgotPassword.setOnClickListener(this);
		// The forgot-password link is offered only when the account's auth value is 0;
		// setNewAdminPsd hides it once step 0 passes.
		if(mApp.getAccount().getAuth() ==0){
			tvForgotPassword.setVisibility(View.VISIBLE);
		}else{
			tvForgotPassword.setVisibility(View.GONE);
		}
		llPsdView.setOnClickListener(this);
		tvList = new TextView[4];
		tvList[0] = (TextView) view.findViewById(R.id.tv_pass1);
		tvList[1] = (TextView) view.findViewById(R.id.tv_pass2);
		tvList[2] = (TextView) view.findViewById(R.id.tv_pass3);
		tvList[3] = (TextView) view.findViewById(R.id.tv_pass4);
		etPassWord = (EditText) view.findViewById(R.id.etPassWord);
		etPassWord.addTextChangedListener(new TextWatcher() {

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
					// Only a length of exactly four runs the step check; shorter input just fills
					// boxes. Clearing the field inside a case re-enters this watcher with length
					// 0, which fills nothing.
					if (s.length() == 4) {
						switch (step) {
						case 0:
							tvList[3].setBackgroundResource(R.drawable.finsh_shape);
							// Step 0: the entry must equal the current password; the next prompt
							// here is a literal English string, not a resource.
							if (passWord.equals(s.toString().trim())) {
								setNewAdminPsd("Please input the new password");
							} else {
								etPassWord.setText("");
								wrong_password_tv.setText(getString(R.string.w600_wrong_password));
	                    		wrong_password_tv.setVisibility(View.VISIBLE);
	                    		handler.sendEmptyMessageDelayed(0, 300);
							}
							break;
						case 1:
							tvList[3].setBackgroundResource(R.drawable.finsh_shape);
							// Step 1: the new password is rejected if it equals the duress or the
							// current password; when both match, the current-password message
							// wins.
							if (!duressPassWord.equals(s.toString().trim())
									&&!passWord.equals(s.toString().trim())) {
								setNewAdminPsd(getString(R.string.w600_new_admin_password));
								// The accepted new password is kept under "OldPassWord" so step 2
								// can compare the confirmation with it.
								SharedPreferences sp =getActivity().getSharedPreferences("Admin",Context.MODE_PRIVATE);
								Editor editor=sp.edit();
								editor.putString("OldPassWord",s.toString().trim());
								editor.commit();
							} else{
								if(passWord.equals(s.toString().trim())){
									etPassWord.setText("");
									handler.sendEmptyMessageDelayed(0, 300);
									wrong_password_tv.setText(getString(R.string.w600_wrong_password_tips1));
		                    		wrong_password_tv.setVisibility(View.VISIBLE);
		                    		
								}else{
									etPassWord.setText("");
									handler.sendEmptyMessageDelayed(0, 300);
									wrong_password_tv.setText(getString(R.string.w600_wrong_password_tips2));
		                    		wrong_password_tv.setVisibility(View.VISIBLE);
								}
								
								
								
							}
							break;
						case 2:
							tvList[3].setBackgroundResource(R.drawable.finsh_shape);
							SharedPreferences preference=getActivity().getSharedPreferences("Admin",Context.MODE_PRIVATE);
							// Step 2 falls back to the current password if nothing is saved.
							// Example: 5678 saved in step 1; a confirmation of 5678 is sent as
							// Passwd, while 5679 clears the field and stays in step 2.
							String oldPsd=preference.getString("OldPassWord", passWord);
							if(oldPsd.equals(s.toString().trim())){
								editaddUserAccount(s.toString().trim());
								CloseTheSoftkeyboard();
								getFragmentManager().popBackStack();
							}else{
								etPassWord.setText("");
								handler.sendEmptyMessageDelayed(0, 300);
								wrong_password_tv.setText(getString(R.string.w600_wrong_password_tips3));
	                    		wrong_password_tv.setVisibility(View.VISIBLE);
							}
							break;
						default:
							break;
						}
					} else {
						forSetbg(s.length());
					}

			}
		});
		// DEL is handled by hand on key down: one character before the caret is removed and the
		// event is consumed. Example: with 3 digits, DEL leaves 2; forSetbg(2) keeps box 3 filled
		// until the delayed reset clears and refills two.
		etPassWord.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					// 这里只是处理按下事件
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						int selectionStart = etPassWord.getSelectionStart();
						if (selectionStart > 0) {
							etPassWord.getText().delete(selectionStart - 1,
									selectionStart);
						}
						handler.sendEmptyMessageDelayed(0, 300);
						forSetbg(etPassWord.length());
						return true;
					}
				}
				return false;

			}
		});
		OpenKeyboard();
	}

	/**
	 * step is incremented after setText, so the watcher call caused by clearing still sees the old
	 * step, with length 0.
	 */
	private void setNewAdminPsd(String string) {
		etPassWord.setText("");
		tvTip.setText(string);
		tvForgotPassword.setVisibility(View.GONE);
		wrong_password_tv.setVisibility(View.INVISIBLE);
		handler.sendEmptyMessageDelayed(0, 300);
		step++;
	}

	/**
	 * Fills boxes 0 to length-1; length must not exceed four, the size of tvList.
	 */
	private void forSetbg(int length) {
		for (int i = 0; i < length; i++) {
			tvList[i].setBackgroundResource(R.drawable.finsh_shape);
		}
	}

	private void initActionTitle() {
		ImageButton titleLeftLeftImage = (ImageButton) getActivity()
				.findViewById(com.module.cloud.R.id.action_menuAndback);
		TextView titleRightRightText = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_right_right_text);
		titleRightRightText.setOnClickListener(this);

		// 设置标题居中文字
		TextView titleCenterText = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		titleCenterText.setVisibility(View.VISIBLE);
		titleCenterText.setTextColor(getResources().getColor(com.module.base.R.color.white));
		titleCenterText.setText(getString(R.string.w600_admin_password));
		// 图片
		titleLeftLeftImage.setImageResource(com.selnevik.w120plus.R.drawable.w020_h_back);
		titleLeftLeftImage.setColorFilter(getResources().getColor(com.module.base.R.color.white));
		titleRightRightText.setVisibility(View.GONE);
		titleLeftLeftImage.setOnClickListener(this);

		// Arguments are read here; onCreateView runs this before initResView creates the watcher
		// that uses them.
		if (getArguments() != null) {
			userID = getArguments().getString("UserID");
			passWord = mApp.W600Hub_password;
			duressPassWord = getArguments().getString("duressPassWord");
			if (passWord == null) {
				passWord = "1";
			}

		}
	}

	// 修改用户账号
	private void editaddUserAccount(String psd) {
		// Sends a one-item array with the given password for userID, type "0" and nickname
		// "Admin"; if a put throws, the array is sent empty.
		JSONArray shareAccountsitem = new JSONArray();
		// 密码验证成功，修改密码
		JSONObject shareAccountItem = new JSONObject();
		try {
			shareAccountItem.put("UserID", userID); // 用户字符串
			shareAccountItem.put("UserType", "0"); // 用户类型
			shareAccountItem.put("Passwd", psd); // 用户密码
			shareAccountItem.put("NickName", "Admin"); // 用户昵称
			shareAccountsitem.put(shareAccountItem);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		addPasswdAccount(shareAccountsitem, "modify_passwd_account");

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.module.cloud.R.id.action_menuAndback) {// 返回
			CloseTheSoftkeyboard();
			onBack();
		} else if (id == com.module.cloud.R.id.action_right_right_text) {
			// nothing to do
		} else if (id == R.id.llPsdView) {
			// Tapping the box row refocuses the hidden field and brings the keyboard back.
			OpenKeyboard();
		} else if (id == R.id.tvForgotPassword) {
			// The recovery screen gets the same UserID and goes on the back stack, so backing out
			// returns here.
			D11ForgetPassword forget = new D11ForgetPassword();
			Bundle bundle = new Bundle();
			bundle.putString("UserID", userID);
			forget.setArguments(bundle);
			ft = ftm.beginTransaction();
			ft.replace(R.id.content_frame, forget);
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	/**
	 * 打开软键盘
	 */
	private void OpenKeyboard(){
		etPassWord.setFocusable(true);
		etPassWord.setFocusableInTouchMode(true);
		etPassWord.requestFocus();
		InputMethodManager imm = (InputMethodManager)(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
		// If showSoftInput reports the keyboard was not shown, toggleSoftInput is the fallback.
		if (!imm.showSoftInput(etPassWord, InputMethodManager.SHOW_IMPLICIT)) {
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 关闭软键盘
	 */
	private void CloseTheSoftkeyboard(){
		InputMethodManager imm = (InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
		if (imm != null) {
			imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
			}
	}
	
	@Override
	public boolean onBack() {
		ftm.popBackStack();
		return super.onBack();
	}
	
}
