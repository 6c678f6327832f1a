/*
 * Shows and edits the general settings of the device whose id is held in gid: its nickname, the
 * tamper switch and the night vision mode. Starting values come from the memory cache under keys
 * built as gid plus a suffix, and from the account's nickname. The confirm button sends the name
 * to the server only when it changed, then sends the tamper state and shows a progress dialog.
 * That dialog is closed, and the screen popped, by the name request callback or by a delayed
 * handler message. A night vision choice is sent at once, but it reaches the cache and the label
 * only when a response event containing OK arrives.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.RecvIOCtrlRESP;
import com.base.event.ResponseMessageEvent;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.db20.inter.OnCallbackListener;
import com.selnevik.db20.view.SetVideoQualityWindow;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *         常规模块
 */
public class DB20GeneralFragment extends DB20SettingBaseFragment {

	/**
	 * Taken from the host activity so that back, a successful rename and the delayed hide can all
	 * pop this screen off the back stack.
	 */
	private FragmentManager ftm;
	private View view;
	private EditText  deviceUsername;
	private SwitchButton tamp_sb;
	/**
	 * "1" means the switch is on; this default holds unless the cache has a non-empty tamper
	 * value.
	 */
	private String tamp_en = "1";
	private String batteryNum;
	private TextView nightVisionValue;
	private SetVideoQualityWindow menuWindowQuality;
	/**
	 * Night vision mode: 0 auto, 1 on, 2 off. A popup choice sets it before the device answers,
	 * and an OK response copies it into the cache.
	 */
	private int index;
	private String night_vision;
	/**
	 * Progress dialog made by showBuild and closed by the rename callbacks, the HIDE_BUILD message
	 * or its own cancel button.
	 */
	private Dialog build;
	private boolean batteryBool;
	private TextView actionCenterName;  //actionbar 中间文字
	private ImageView name_del;  //用户名右边的删除图标
	private ImageView generalImageName; //用户名右边的铅笔图标
	private boolean isNameEditable = false;  //判断用户名是否可编辑
	private String mtimeZone; //时区
	/**
	 * Nickname as loaded in findViews; confirm compares the edited text with it to decide whether
	 * a server call is needed.
	 */
	private String name;	  //用户名
	private static final Log LOG = Log.getLog();	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_general, null);
		ftm = getActivity().getSupportFragmentManager();
		// The shared action bar is shown, then its back and confirm buttons are bound to this
		// fragment, before the content views are wired.
		showActionTitle();
		initActionTitle();
		hideMainBottom();
		findViews();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mtimeZone = getMemoryCache().get(gid + "timezone");
		// Each resume starts outside edit mode, with the keyboard hidden and the pencil icon
		// shown.
		showEdit(false);
		getBattery1();
	}
	
	/**
	 * 初始化顶部标题
	 */
	private void initActionTitle() {
		setActionTitle();
		ImageButton acitonMenuAndback = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
		RelativeLayout ip116s_action_title_background  = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
		acitonMenuAndback.setImageResource(R.drawable.pt180_ic_left_back);
		actionCenterName = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
		actionCenterName.setText(R.string.db20_general);
		actionCenterName.setVisibility(View.VISIBLE);
		acitonMenuAndback.setOnClickListener(this);
		
		ImageButton rightimage = (ImageButton) getActivity().findViewById(R.id.db20_action_right_right_image);
		rightimage.setImageResource(R.drawable.db20_sure);
		rightimage.setVisibility(View.VISIBLE);
		rightimage.setOnClickListener(this);
	}

	private void findViews() {
		RelativeLayout pir_linear = (RelativeLayout) view.findViewById(R.id.pirLinear);
		RelativeLayout nightVsion_relay = (RelativeLayout) view.findViewById(R.id.db20_night_vision_rl);
		Bundle bundle = getArguments();
		// With no arguments the PIR and night vision rows keep their layout visibility; only a
		// bundle decides between hiding them for shared devices and showing them.
		if(bundle != null){
			if(bundle.getBoolean("isFromShare")){
				pir_linear.setVisibility(View.GONE);
				nightVsion_relay.setVisibility(View.GONE);
			}else{
				pir_linear.setVisibility(View.VISIBLE);
				nightVsion_relay.setVisibility(View.VISIBLE);
			}
		}
		tamp_sb = (SwitchButton) view.findViewById(R.id.db20_general_tampering_sb);
		// An empty or missing cache entry leaves tamp_en at its default of "1".
		String tamperSw = mApp.getMemoryCache().get(gid + "tamper_sw");
			if (!TextUtils.isEmpty(tamperSw)) {
				tamp_en = tamperSw;
			}
		updateTamperSwitch();
		nightVsion_relay.setOnClickListener(this);
		nightVisionValue =(TextView) view.findViewById(R.id.db20_night_vision_value);
		setNightVision();

		deviceUsername = (EditText) view.findViewById(R.id.device_username);
		generalImageName = (ImageView) view.findViewById(R.id.generalImageName);
		generalImageName.setOnClickListener(this);
		name_del = (ImageView) view.findViewById(R.id.general_delete_name);
		name_del.setOnClickListener(this);
		name = mApp.getAccount().getNickName();
		// With no nickname the field stays empty and only a hint is shown, so confirming without
		// typing counts as no change.
		if(!TextUtils.isEmpty(name)){
			deviceUsername.setText(name);
		}else{
			deviceUsername.setHint(R.string.db20_name);
		}
		showEdit(false);
		deviceUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the keyboard leaves edit mode. Returning false lets the default editor
				// action still run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
				     //隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				    if (imm.isActive()) {
				        imm.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
				    }
				    showEdit(false);
				}
				return false;
			}
		});
		
		deviceUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus swaps the pencil for the delete icon; losing focus changes nothing
				// here, because showEdit(false) restores the icons.
				if(hasFocus){
					generalImageName.setVisibility(View.GONE);
					name_del.setVisibility(View.VISIBLE);
				}
			}
		}); 
		
		deviceUsername.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every text change, so the length limit applies to typed and pasted text
				// alike.
				SystemUtility.limitEditTextSize(deviceUsername);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	
	/**
	 * 设置夜视模式信息
	 */
	private void setNightVision(){
		night_vision = mMemoryCache.get(gid + "night_on_state");
		if(TextUtils.isEmpty(night_vision))
			night_vision = "0";
		index = Integer.valueOf(night_vision);
		switch (index) {
		case 0:
			nightVisionValue.setText(R.string.db20_night_vision_auto);
			break;
		case 1:
			nightVisionValue.setText(R.string.db20_night_vision_open);
			break;
        case 2:
        	nightVisionValue.setText(R.string.db20_night_vision_off);
			break;
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();

		InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (id) {
		case R.id.db20_action_menuAndback:
			ftm.popBackStack();
			break;

		case R.id.db20_action_right_right_image:
			final String name_end = deviceUsername.getText().toString();
			// An empty or unchanged name skips the server and schedules HIDE_BUILD in 1000 ms.
			// showBuild below runs first, so the handler finds the dialog and closes it before
			// popping the screen.
			if(TextUtils.isEmpty(name_end)|| TextUtils.equals(name_end, name)){
				handler.sendEmptyMessageDelayed(HIDE_BUILD, 1000);
			}else{
				Log.e("tag", "start to modify the name");
				final Account mAccount = mApp.getAccount();
				// With no account no request is made and no hide is scheduled, so the dialog below
				// stays until its cancel button is pressed.
				if (mAccount != null) {
					try {
						//调服务器接口修改用户名
						SystemUtility.deviceNikeName(name_end, gid, new OnCallbackListener(){
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								// Only a successful response updates the cached account name; a
								// failure just closes the dialog and keeps the user on this
								// screen.
								mAccount.setNickName(name_end);
								if(build != null){
									build.dismiss();
								}
								ftm.popBackStack();
								
							}
							@Override
							public void onFail(int statusCode, Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								if(build != null){
									build.dismiss();
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			inputMethod.hideSoftInputFromWindow(deviceUsername.getWindowToken(), 0);
			// The tamper state is sent on every confirm, whether or not the name changed.
			if (tamp_sb.isChecked()) {
				sendSetTamper(1);
			} else {
				sendSetTamper(0);
			}
			showBuild();
			break;
		case R.id.db20_night_vision_rl:
			// The popup opens with the current mode index and reports the choice through
			// itemsQualityOnClick.
			menuWindowQuality = new SetVideoQualityWindow(this.getActivity(), itemsQualityOnClick,index);
			menuWindowQuality.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.generalImageName:
			showEdit(true);
			break;
		case R.id.general_delete_name:
			// Clearing the field and confirming counts as no change, because an empty name is
			// never sent.
			deviceUsername.setText("");
			break;
		default:
			break;
		}
	}

	//编辑用户名的状态
	private void showEdit(boolean editable) {
		// Entering edit mode focuses the field, puts the cursor at the end of the text and shows
		// the delete icon. Leaving it hides the keyboard, drops focus and brings back the pencil
		// icon.
		InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		  if (editable) {
			    deviceUsername.requestFocus();
			    deviceUsername.findFocus();
			    deviceUsername.setSelection(deviceUsername.getText().length());
			    generalImageName.setVisibility(View.GONE);
				name_del.setVisibility(View.VISIBLE);
			    // The keyboard is toggled rather than forced.
			    inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		  	} else {
				inputMethod.hideSoftInputFromWindow(deviceUsername.getWindowToken(), 0);
			    deviceUsername.clearFocus();
			    generalImageName.setVisibility(View.VISIBLE);
				name_del.setVisibility(View.GONE);
		  	}
	}

	
	private static final int HIDE_BUILD = 0;
	/**
	 * Built without a Looper argument, so it is bound to the looper of the thread that creates the
	 * fragment, and messages run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_BUILD:
				if (build != null)
					build.dismiss();
				ftm.popBackStack();
				break;
			}
		}
	};
	
	/**
	 * 夜视popupwindow 的点击事件
	 */
	private View.OnClickListener itemsQualityOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is closed first, so it disappears even when the click matches none of the
			// three buttons.
			menuWindowQuality.dismiss();
			switch (v.getId()) {
				case R.id.ip116s_popwind_one_btn: //auto
					index = 0;
					sendSetNightVision(0);
					break;
				case R.id.ip116s_popwind_two_btn: //open
					index = 1;
					sendSetNightVision(1);
					break;
				case R.id.ip116s_popwind_three_btn: //off
					index = 2;
					sendSetNightVision(2);
					break;
				default:
					break;
				}
		}
	};
	
	/**
	 * Responses are matched by substring. A night_on response without OK leaves the cache and
	 * label at the old mode, while index keeps the newly chosen one.
	 */
	public void onEventMainThread(ResponseMessageEvent event) {
		String m = event.getMsg();
		if (m == null)
			return;
		if (m.contains("tamper_sw_set")) {
			if (m.contains("OK")) {
			}
		}
		if (m.contains("night_on")) {
			if (m.contains("OK")) {
				mMemoryCache.set(gid + "night_on_state", index+ "");
				setNightVision();
			} 
		}
	}

	@Override
	public void onEventMainThread(RecvIOCtrlRESP event) {
	}

	private void updateTamperSwitch() {
		// Any value other than "1", including "0", turns the switch off.
		if ("1".equals(tamp_en)) {
			tamp_sb.setChecked(true);
		} else {
			tamp_sb.setChecked(false);
		}
	}

	public void getBattery1() {
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hides the keyboard and leaves edit mode whenever the fragment stops being visible.
		showEdit(false);
	}

	private void showBuild() {
		// Any earlier dialog is closed first, so only one progress dialog is shown at a time.
		if (build != null) {
			build.dismiss();
			build = null;
		}
		build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		// The dialog covers the full window.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		// This view and the cancel button are looked up through resource classes from other
		// modules; a missing id would make findViewById return null here.
		TextView txtView = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
		txtView.setVisibility(View.GONE);
		ProgressBar ProgressBar1 = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		ProgressBar ProgressBar2 = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		// The spinning bar is shown and the bar with a maximum of 60 is hidden.
		ProgressBar1.setVisibility(View.VISIBLE);
		ProgressBar2.setVisibility(View.GONE);
		ProgressBar2.setMax(60);
		Button cancelBtn = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				build.dismiss();
			}
		});
	}
	
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds the player to the start once playback completes, so the same sound can be
			// played again from the beginning.
			mediaPlayer.seekTo(0);
		}
	};
}
