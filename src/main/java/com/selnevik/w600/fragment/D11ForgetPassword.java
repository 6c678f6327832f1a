/*
 * Screen for recovering the admin password. The user types the account's password; if it exactly
 * equals the cached password from mApp.getCache(), the account named by the UserID argument is
 * reset to the password "1234". The keyboard Done action and the send button run the same check. A
 * match sends a modify_passwd_account request through the base fragment, shows a full-screen tip
 * dialog and stores "1234" in mApp.W600Hub_password; a mismatch shows the wrong-password label.
 * The eye button switches the field between masked and visible text.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.w120plus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class D11ForgetPassword  extends H4BaseFragment{
	private View view;
	private String userID;
	private EditText passwprdEdit;
	private ImageButton pwdEyeBtn;
	private Button sendEmailBtn;
	private TextView wrongPwd_tv;
	/**
	 * Starts false, so the first eye tap applies the masked input type; each later tap flips it,
	 * alternating masked and visible.
	 */
	private boolean isChecked;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.d11_forget_password, null);
		initResView();
		initActionTitle();
		// Without arguments userID stays null when the reset request is built.
		if(getArguments() !=null){
			userID = getArguments().getString("UserID");
		}
		return view;
	}

	private void initResView(){
		passwprdEdit = (EditText) view.findViewById(R.id.PwdEditText);
		pwdEyeBtn   = (ImageButton) view.findViewById(R.id.pwd_eye);
		pwdEyeBtn.setOnClickListener(this);
		wrongPwd_tv = (TextView) view.findViewById(R.id.worng_password);
		sendEmailBtn = (Button) view.findViewById(R.id.send_email_btn);
		sendEmailBtn.setOnClickListener(this);
		passwprdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                   // Only the Done action is checked, and false is returned on every path, so the
                   // event is never reported as consumed.
                   if(actionId==EditorInfo.IME_ACTION_DONE ){ 
                	   String psw = passwprdEdit.getText().toString();
                       // Empty input is ignored without showing the error label.
                       if(psw == null ||(psw!=null&&psw.length()==0)){
                    	   return false;
                       }
                	   if(psw.equals(mApp.getCache().getPassword())){
                		  // The request carries "1234", and W600Hub_password is then set to the
                		  // same value; D11SettingChangeAdminPwd reads that field as the current
                		  // password for its first step.
                		  editaddUserAccount();
                          showDialog();
                          mApp.W600Hub_password ="1234";
                          // Only this Done path hides the keyboard; the send button path leaves it
                          // open.
                          InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
     					  imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
                   	   }else {
                   		// The label is made visible here and never hidden again by this fragment.
                   		wrongPwd_tv.setVisibility(View.VISIBLE);
                   	   }
                                
                       }  
                   return false;  
               }});
		
	}
	//显示actionbar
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
		titleCenterText.setText(getString(R.string.w600_recover_password));
		// 图片
		titleLeftLeftImage.setImageResource(com.selnevik.w120plus.R.drawable.w020_h_back);
		titleLeftLeftImage.setColorFilter(getResources().getColor(com.module.base.R.color.white));
		titleRightRightText.setVisibility(View.GONE);
		titleLeftLeftImage.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.module.cloud.R.id.action_menuAndback) {// 返回
			getFragmentManager().popBackStack();
		} else if (id == R.id.pwd_eye) {
			String psw = passwprdEdit.getText().toString();
			// Toggling is skipped while the field is empty, so isChecked keeps its value then.
			if(psw == null ||(psw!=null&&psw.length()==0)){
         	   return ;
            }
			if(isChecked){
				passwprdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				pwdEyeBtn.setImageResource(R.drawable.selnevik_eye_gray_show);
				// After the input type changes, the caret is moved back to the end of the current
				// text.
				passwprdEdit.setSelection(passwprdEdit.getText().toString().length());
			}else{
				passwprdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				pwdEyeBtn.setImageResource(R.drawable.selnevik_eye_gray_hide);
				passwprdEdit.setSelection(passwprdEdit.getText().toString().length());
			}
			isChecked = !isChecked;
		} else if (id == R.id.send_email_btn) {
			String psw2 = passwprdEdit.getText().toString();
			if(psw2 == null ||(psw2!=null&&psw2.length()==0)){
         	   return ;
            }
			if(psw2.equals(mApp.getCache().getPassword())){
				editaddUserAccount();
				showDialog();
				mApp.W600Hub_password ="1234";
	       }else {
	    	 	wrongPwd_tv.setVisibility(View.VISIBLE);
	    	 }
		}
	}
	
	private void showDialog(){
		// The dialog fills the screen and ignores outside touches, so its button is the way out:
		// it dismisses the dialog and pops this fragment.
		final Dialog dialog = new Dialog(mContext,
				R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.aw1s_dialog_shared_setting);
		dialog.setCanceledOnTouchOutside(false);
		TextView tipText = (TextView) dialog.findViewById(R.id.text_content);
		tipText.setText(getString(R.string.w600_forgetpassword_tips));
		Button yesOkBtn = (Button) dialog.findViewById(R.id.btn);
		yesOkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getFragmentManager().popBackStack();
			}
		});
	}
	
	// 修改用户账号
	private void editaddUserAccount() {
		// Builds a one-item array for userID with type "0", nickname "Admin" and the fixed
		// password "1234", and passes it to the inherited addPasswdAccount with the
		// "modify_passwd_account" tag.
		JSONArray shareAccountsitem = new JSONArray();
	// 密码验证成功，修改密码
			JSONObject shareAccountItem = new JSONObject();
			try {
				shareAccountItem.put("UserID", userID); // 用户字符串
				shareAccountItem.put("UserType", "0"); // 用户类型
				shareAccountItem.put("Passwd", "1234"); // 用户密码
				shareAccountItem.put("NickName", "Admin"); // 用户昵称
				shareAccountsitem.put(shareAccountItem);

			} catch (JSONException e) {
				// If any put throws, the item is never appended and addPasswdAccount receives an
				// empty array.
				e.printStackTrace();
			}
		addPasswdAccount(shareAccountsitem, "modify_passwd_account");

	}
	
	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return super.onBack();
	}
	
}
