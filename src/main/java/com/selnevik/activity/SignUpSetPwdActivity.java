/*
 * Collects a new password twice for the email address passed in the launching intent and sends it
 * to the server, then opens the next screen. While the user types, the first field feeds a
 * three-bar strength meter and the second field is compared with the first to show or hide a
 * mismatch message. Each field has its own clear button, and the text, focus and click handlers
 * below switch between the two. Pressing Next checks both fields locally, shows an uploading
 * dialog and issues a GET request. The response is parsed in responseMsg, which stores the
 * credentials and chooses the next activity from the cache's isSignUpEnabled flag.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AppManager;
import com.selnevik.SystemUtility;
import com.selnevik.utils.PassWordUtil;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面3：输入密码
 */
public class SignUpSetPwdActivity extends BaseActivity
{
	
	private ImageView signUpBack;
	private TextView signUpNext;//下一步按钮
	private EditText signUpPwd; // 输入密码
	private TextView signUpPwdTips;//输入密码提示
	private boolean isChecked = true;
	private EditText reSignUpPwd;
	private TextView reSignUpTips;
	/**
	 * Read from the intent extras in onCreate; it is sent as the username and is also used to
	 * downgrade passwords built from the address.
	 */
	private String email;
	private TextView textView;// 两次密码不一致提示
	/**
	 * The three meter bars: each strength level paints exactly one bar in its colour at alpha 1
	 * and dims the other two at alpha 0.4.
	 */
	private View pwd_current_ly_1 ;
	private View pwd_current_ly_2;
	private View pwd_current_ly_3;
	private TextView pwd_current_ly_tv;
	
	/**
	 * Holds the meter; it is made INVISIBLE rather than GONE when the first field is empty, so its
	 * layout space is kept.
	 */
	private RelativeLayout pwd_current_rl;
	
	private ImageButton pwd_delete,pwd_delete2; //X删除密码
	private ImageButton signUp_eye;
	/**
	 * Built in responseMsg once the server reports success.
	 */
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, so this line has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_activity_sign_up3);
		// Expects the launching intent to carry an "email" extra.
		Bundle bundle = getIntent().getExtras();
		email = bundle.getString("email");
		findViews();
		AppManager.getAppManager().addActivity(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Points the static SystemUtility.activity at this screen each time it returns to the
		// foreground.
		SystemUtility.activity = this;
	}
	
	private void findViews()
	{
		TextView signUpPage = (TextView)findViewById(R.id.signUpPage);
		
		signUpBack = (ImageView)findViewById(R.id.signUpBack);
		signUpNext = (TextView)findViewById(R.id.signUpNext);
		
		signUpPwdTips = (TextView)findViewById(R.id.signUpPwdTips);
		signUpPwd = (EditText)findViewById(R.id.signUpPwd);
		
		reSignUpTips = (TextView)findViewById(R.id.reSignUpTips);
		reSignUpPwd = (EditText)findViewById(R.id.reSignUpPwd);
		
		textView = (TextView)findViewById(R.id.selnevik_sinUP_pwd);
		textView.setVisibility(View.GONE);
		
		pwd_current_ly_1 = findViewById(R.id.pwd_current_ly_1);
		pwd_current_ly_2 = findViewById(R.id.pwd_current_ly_2);
		pwd_current_ly_3 = findViewById(R.id.pwd_current_ly_3);
		pwd_current_ly_tv = ((TextView)findViewById(R.id.pwd_current_ly_tv));
		pwd_current_rl= (RelativeLayout)findViewById(R.id.pwd_current_rl);
		// With sign-up disabled, only the page title changes to the forgot-password text;
		// otherwise the tips and hints switch to the sign-up wording.
		if(!mApp.getCache().isSignUpEnabled())
		{
			signUpPage.setText(R.string.selnevik_login_login_forget_password2);
		}else
		{
			signUpPwdTips.setText(R.string.selnevik_login_signup_password);
			signUpPwd.setHint(R.string.selnevik_login_signup_password);
			
			reSignUpTips.setText(R.string.selnevik_email_sinup_confirm_new_password);
			reSignUpPwd.setHint(R.string.selnevik_email_sinup_confirm_new_password);
		}
		//<--删除X-->
		pwd_delete = (ImageButton)findViewById(R.id.pwd_delete);
		pwd_delete2 = (ImageButton)findViewById(R.id.pwd_delete2);
		pwd_delete.setVisibility(View.GONE);
		pwd_delete2.setVisibility(View.GONE);
		
		// This activity is the click listener, so every registered view is dispatched by id in
		// onClick.
		pwd_delete.setOnClickListener(this);
		pwd_delete2.setOnClickListener(this);
		
		//<--删除x end-->
		
		signUpBack.setOnClickListener(this);
		signUpNext.setOnClickListener(this);
		
		signUpPwd.setOnClickListener(this);
		reSignUpPwd.setOnClickListener(this);
		
		// Shows the first clear button only while this field has focus and holds text; losing
		// focus always hides it.
		signUpPwd.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if(hasFocus)
				{
					String pwd = signUpPwd.getText().toString();
					if(pwd.length()>0)
					{
					pwd_delete.setVisibility(View.VISIBLE);
					pwd_delete2.setVisibility(View.GONE);
					}else
					{
				    pwd_delete.setVisibility(View.GONE);					
					}
				}else
				{
					pwd_delete.setVisibility(View.GONE);
				}
			}
		});
		
		// Runs on every edit of the first field, updating its clear button and the strength meter.
		signUpPwd.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) //用户输入时候的监听
			{
				String pwd = signUpPwd.getText().toString();
                int length = signUpPwd.getText().toString().length();
                if(length >0){
                	
                	pwd_delete.setVisibility(View.VISIBLE);
                	pwd_delete2.setVisibility(View.GONE);
                }else
                {
                	
                	pwd_delete.setVisibility(View.GONE);
                }
                
				
				// Empty text leaves the meter untouched; afterTextChanged hides its container in
				// that case.
				if (pwd==null||pwd.length()==0) {
					return ;
				}
				pwd_current_ly_tv.setVisibility(View.VISIBLE);
				String level= PassWordUtil.getPwdSecurityLevel(pwd);		
				//先取出邮箱本地名部分
				String userName = email.substring(0,email.indexOf("@"));


				if(pwd.equals(email)){
					//纯邮箱，弱
					level ="Weak";
				}else if (pwd.length()>= userName.length()) {
					String pwdFirst = pwd.substring(0, userName.length());
					String pwdLast = pwd.substring(userName.length());
					if(userName.equals(pwdFirst))
					{
						level = PassWordUtil.getPwdSecurityLevel2(pwdLast);
					}else
					{
						level = PassWordUtil.getPwdSecurityLevel(pwd);
					}

				}

                // getPwdSecurityLevel2 may give null, so the general rating is used instead; a
                // switch on a null String would throw, so this check must stay before the switch.
                if(level ==null)
                {
                	 level = PassWordUtil.getPwdSecurityLevel(pwd); 
                }
				switch (level)
				   { 
				      // Weak lights the first bar only.
				      case "Weak"://弱
					  
				    	  pwd_current_ly_tv.setText(R.string.selnevik_login_new_password_weak);
				    	  pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.selnevik_login_pwd_weak));
				    	  
						  pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.selnevik_login_pwd_weak));
						  pwd_current_ly_1.setAlpha(1);
						  
						  pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.device_set_top));
						  pwd_current_ly_2.setAlpha((float) 0.4);
						  
						  pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.device_set_top));
						  pwd_current_ly_3.setAlpha((float) 0.4);
						  
				    	  break; 
				      // Medium lights the middle bar only.
				      case "Medium"://中
				    	  pwd_current_ly_tv.setText(R.string.selnevik_login_new_password_medium);
				    	  pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.selnevik_login_pwd_medium));				    	  
						  pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.device_set_top));
						  pwd_current_ly_1.setAlpha((float) 0.4);
						  
						  pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.selnevik_login_pwd_medium));
						  pwd_current_ly_2.setAlpha(1);
						  
						  pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.device_set_top));
						  pwd_current_ly_3.setAlpha((float) 0.4);
						  break; 
				      // Strong lights the third bar only.
				      case "Strong":  //强
						  pwd_current_ly_tv.setText(R.string.selnevik_login_new_password_strong);
						  pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.selnevik_login_pwd_strong));
						  
						  pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.device_set_top));
						  pwd_current_ly_1.setAlpha((float) 0.4);
						  
						  pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.device_set_top));
						  pwd_current_ly_2.setAlpha((float) 0.4);
						  
						  pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.selnevik_login_pwd_strong));
						  pwd_current_ly_3.setAlpha(1);
					      break; 
					   // Any other level string is shown exactly like Weak.
					   default: //默认为弱
				    	  pwd_current_ly_tv.setText(R.string.selnevik_login_new_password_weak);
				    	  pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.selnevik_login_pwd_weak));
				    	  
						  pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.selnevik_login_pwd_weak));
						  pwd_current_ly_1.setAlpha(1);
						  
						  pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.device_set_top));
						  pwd_current_ly_2.setAlpha((float) 0.4);
						  
						  pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.device_set_top));
						  pwd_current_ly_3.setAlpha((float) 0.4);
				         
				   } 
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}
			// Any edit to the first field hides the mismatch message; it reappears only through
			// the confirm field's watcher or pressing Next.
			@Override
			public void afterTextChanged(Editable s)
			{
				//隐藏提示
				if(s.length()>0)
				{
				textView.setVisibility(View.GONE);	
				signUpPwdTips.setVisibility(View.VISIBLE);
				
				pwd_current_rl.setVisibility(View.VISIBLE);
				}
				else{
					
			 
			      textView.setVisibility(View.GONE);	
			      signUpPwdTips.setVisibility(View.GONE);
								  
					  pwd_current_rl.setVisibility(View.INVISIBLE);								
				}
			}
			
		});
		
		// 单击键盘上的下一步键时关闭键盘
		signUpPwd.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{   
		
            // Returning false leaves the action unconsumed, so the default Next handling still
            // runs after the keyboard is hidden.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                switch (actionId)
                {
                    case EditorInfo.IME_ACTION_NEXT:
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        
                        pwd_delete.setVisibility(View.GONE);
                        
                        break;
                }
                return false;
            }
        });
		
		
		//第二个pwd
		reSignUpPwd.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
                if(hasFocus){
                	
                	String pwd = reSignUpPwd.getText().toString();
					if(pwd.length()>0)
					{
						pwd_delete2.setVisibility(View.VISIBLE);
						pwd_delete.setVisibility(View.GONE);
				    }else
				    {
				    	pwd_delete2.setVisibility(View.GONE);					
					}
                    
                }else
                {
                	pwd_delete2.setVisibility(View.GONE);
                }
			}
		});
		
		// Compares the trimmed confirmation with the trimmed first password on every edit.
		reSignUpPwd.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) //用户输入时候的监听
			{
				String pwd = signUpPwd.getText().toString().trim();
				String repwd = reSignUpPwd.getText().toString().trim();
                if(reSignUpPwd.getText().toString().length() >0){
                	
                	pwd_delete2.setVisibility(View.VISIBLE);
                }else
                {
                	pwd_delete2.setVisibility(View.GONE);
                }
    			// With first "abc12", typing "abc" (3 < 5) hides the message and sets the Next
    			// colour to w120_text_reveive. Typing "abd12" (5 >= 5, unequal) shows the message
    			// and greys Next. An equal full-length entry changes neither, so the previous
    			// state stays.
    			if(repwd.length()>=pwd.length()){				
    				if(!pwd.equals(repwd)){//两次密码不一致
    					textView.setVisibility(View.VISIBLE);
    					signUpNext.setTextColor(getResources().getColor(R.color.w120_text_gray));
    				}
    			}else{
    				textView.setVisibility(View.GONE);
    				signUpNext.setTextColor(getResources().getColor(R.color.w120_text_reveive));
    			}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}
			// Typing in the confirmation hands the clear button over from the first field to this
			// one.
			@Override
			public void afterTextChanged(Editable s)
			{
				if(s.length()>0)
				{
					reSignUpTips.setVisibility(View.VISIBLE);
					pwd_delete.setVisibility(View.GONE);
					
					pwd_delete2.setVisibility(View.VISIBLE);
				}else
				{
					reSignUpTips.setVisibility(View.GONE);
				}
			}
			
		});
		// 单击键盘上的完成键时关闭键盘
		reSignUpPwd.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{   
            // Returning false lets the default Done handling run after the keyboard is closed.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                switch (actionId)
                {
                    case EditorInfo.IME_ACTION_DONE:
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        
                        pwd_delete2.setVisibility(View.GONE);
                        
                        break;
                }
                return false;
            }
        });
		
	}
	
	
	@Override
	public void onClick(View v)
	{
		// Handles back, Next, taps on both fields and both clear buttons.
		switch (v.getId())
		{
			case R.id.signUpBack:
				finish();
				break;
				
			case R.id.signUpNext:
				String pwd = signUpPwd.getText().toString().trim();
				String pwd2 = reSignUpPwd.getText().toString().trim();
				if (pwd != null)
					pwd = pwd.trim();
				if (pwd2 != null)
					pwd2 = pwd2.trim();		
				// The checks run in order: empty first field, empty confirmation, mismatch, then
				// SystemUtility.getIsPass. Each failure stops before any request is made. A
				// mismatch only shows the inline message and gives no toast.
				if (pwd == null || pwd.equals(""))
				{
					ToastUtil.showToast(R.string.selnevik_toast_qingshurumima);
					return;
				}
				
				if (pwd2 == null || pwd2.equals(""))
				{
					ToastUtil.showToast(R.string.selnevik_toast_qingzaicishurumima);
					return;
				}

				if (!pwd.equals(pwd2))	
				{
					textView.setVisibility(View.VISIBLE);
					return;
				}else{
					

				if(!SystemUtility.getIsPass(pwd)){
					ToastUtil.showToast(R.string.selnevik_email_sinup_characters);
					return;
				}
				
				// The dialog is opened before the asynchronous request is started; responseMsg and
				// onStop close it.
				SelnevikDialog.showUploading.show(10 * 1000);
				sendSetPassword(email, pwd);
				}
                
				break;
				
			// Tapping a field that already has focus triggers no focus change, so the clear
			// buttons are refreshed here as well.
			case R.id.signUpPwd://输入密码界面
				
				if (signUpPwd.getText().toString().length() > 0)
				{
					pwd_delete.setVisibility(View.VISIBLE);
				}

				pwd_delete2.setVisibility(View.GONE);
				break;
				
			case R.id.reSignUpPwd://确认密码的界面
				if (reSignUpPwd.getText().toString().length() > 0)
				{
					pwd_delete2.setVisibility(View.VISIBLE);
				}

				pwd_delete.setVisibility(View.GONE);
				break;
			
			case R.id.pwd_delete://輸入密码取消按钮
				 // Setting empty text fires the field's text watcher, which also hides that
				 // field's tips, and for the first field the meter as well.
				 signUpPwd.setText("");
				 pwd_delete.setVisibility(View.GONE);
				 break;
			case R.id.pwd_delete2://确认密码取消按钮
				 reSignUpPwd.setText("");
				 pwd_delete2.setVisibility(View.GONE);
				 break;
				 
	
		}
	}
	
	/**
	 * Closes the dialog first, then reads "status" from the JSON body. A status of "200" stores
	 * the credentials and moves on; any other status shows the failure text from
	 * SystemUtility.getFailType.
	 */
	private void responseMsg(String response, String username, String password)
	{
		SelnevikDialog.showUploading.close();
		JSONObject jo;
		String reuslt = null;
		try
		{
			jo = new JSONObject(response);
			
			// Scans every key and keeps the value of "status"; if the key is absent, the direct
			// getString below throws JSONException and the generic failure dialog is shown.
			Iterator<String> it = jo.keys();
			
			while (it.hasNext())
			{ 
				String key = it.next().toString();
				
				if (key.equals("status"))
				{
					reuslt = jo.getString(key);
				}
			}
			if(reuslt==null){
				JSONObject jb2 = new JSONObject(response);
				reuslt = jb2.getString("status");
			}
			// org.json's getString also turns a numeric 200 into "200", so either form of the
			// status passes this check.
			if (reuslt.equals("200")) // 请求成功
			{
				mApp.getCache().setUsername(username);
				mApp.getCache().setPassword(password);
				SelnevikDialog.showUploading.close();
				// Sign-up mode continues to the username screen, otherwise to the success screen;
				// both receive the email and password as extras. This activity is not finished
				// here, so Back returns to it.
				if(mApp.getCache().isSignUpEnabled()){
					intent = new Intent(this, SignUpUserNameActivity.class);
				}else{
					intent = new Intent(this, SignUpOKActivity.class);
				}
				
				Bundle bundle = new Bundle();
		        bundle.putString("email", username);
		        bundle.putString("password", password);
		        
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else
			{
				SelnevikDialog.showMessageDialog(SystemUtility
						.getFailType(reuslt));
			}
		}
		catch (JSONException e)
		{
			// Covers an unparsable body, including the "" that onFailure passes when there is no
			// body.
			SelnevikDialog.showMessageDialog(SystemUtility
					.getFailType(""));
		}
	}
	
	
	/**
	 * Builds the URL with SystemUtility.setPw2, adds a "dcsn" header computed from the password,
	 * and sends a GET request. Both callbacks route to responseMsg, so an HTTP error whose body
	 * carries a status is reported the same way as a success.
	 */
	private void sendSetPassword(final String username, final String password)
	{
		final String url = SystemUtility.setPw2(username,password);

		AsyncHttpClient client = new AsyncHttpClient();

		client.addHeader("dcsn", SystemUtility.getCheckType(password));

		// setPw2 has encoded the password; decoding it again here would cut the path at # or ?
		client.setURLEncodingEnabled(false);
		client.get(url, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				// Decodes the bytes with the platform default charset.
				String responseMsgBody = new String(responseBody);
				responseMsg(responseMsgBody, username, password);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				if(responseBody!=null)
				{
					String responseMsgBody = new String(responseBody);
					responseMsg(responseMsgBody, username, password);
				}
				else
				{
					responseMsg("", username, password);
				}

			}
		});

	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	protected void onStop()
	{
		// Closes the uploading dialog whenever the screen stops, for example after the next
		// activity has been started.
		super.onStop();
		SelnevikDialog.showUploading.close();
	}
}
