/*
 * Edits a device's SMS-phone settings: five numbered phone slots, each with a number and a call
 * switch and an SMS switch, plus one separate "no alarm" number. On create the fragment registers
 * for bus events and asks for both settings. Replies come back through onEvent. The slot list is
 * parsed into GSMPhoneBeanList and painted by updateSMSPhoneItem through the handler, while the
 * no-alarm number is written straight into its field on the UI thread. Typing and icon taps edit
 * the same map in place, and nothing goes back until onBack pushes the no-alarm number and the
 * slot list and then pops this screen.
 */
package com.selnevik.w600.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4SMSPhoneFragment extends H4BaseFragment implements View.OnClickListener {
	private View view;
	/**
	 * Text fields for slots 1 to 5, plus the no-alarm number; the no-alarm number is kept outside
	 * the slot map and read only in onBack.
	 */
	private EditText phone_number_editx1, phone_number_editx2, phone_number_editx3, phone_number_editx4, phone_number_editx5, phone_number_noalarm;
	/**
	 * Toggle icons per slot. phone01 and message01 mean enabled and phone02 and message02 mean
	 * disabled, as both onClick and updateSMSPhoneItem set them.
	 */
	private ImageView phone_number_call1, phone_number_message1, phone_number_call2, phone_number_message2, phone_number_call3, phone_number_message3, phone_number_call4, phone_number_message4, phone_number_call5, phone_number_message5;
	/**
	 * The activity's support fragment manager, captured in initView and used by onBack to pop this
	 * screen.
	 */
	private FragmentManager ftm;
	private static final Log LOG = Log.getLog();

	/**
	 * Slot state keyed by the slot number as a string, "1" to "5", with flags stored as the
	 * strings "1" for on and "0" for off. Entries are created lazily by typing, by tapping or by a
	 * device reply. Each bean is stored under its own ID, so a key and its bean's ID always match.
	 */
	private Map<String, GSMPhoneBean> GSMPhoneBeanList = new HashMap<String, GSMPhoneBean>();

	/**
	 * Registers on the bus before sending the two requests so their replies can reach onEvent;
	 * both requests go out before onCreateView has built any widget.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		sendGetSMSNoalarmPhone();
		sendGetGSMPhoneNumber();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_fragment_sms_phone, null);
		this.initView();
		this.initActionTitle();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Configures the host activity's title bar, not this fragment's layout. The back button
	 * reaches onBack through onClick. The confirm button gets the listener but is hidden, and
	 * onClick has no case for its ID.
	 */
	private void initActionTitle() {
		ImageButton actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		ImageButton actionUpload = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		actionUpload.setOnClickListener(this);
		TextView localTitle = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		localTitle.setVisibility(View.VISIBLE);
		localTitle.setTextColor(getResources().getColor(com.module.base.R.color.white));

		localTitle.setText(R.string.selnevik_sms_phone);
		actionBack.setImageResource(R.drawable.w020_h_back);
		actionBack.setColorFilter(getResources().getColor(com.module.base.R.color.white));
		actionUpload.setImageResource(R.drawable.aw1s_sure);
		actionUpload.setVisibility(View.GONE);
		actionBack.setOnClickListener(this);
	}

	/**
	 * Binds the widgets and wires their listeners. Every call and message icon reports to onClick,
	 * and each slot's text field gets a watcher that mirrors its text into the map, plus a Done
	 * handler.
	 */
	private void initView() {
		ftm = getActivity().getSupportFragmentManager(); 
		phone_number_noalarm = (EditText) view.findViewById(R.id.phone_number_noalarm);
		
		phone_number_editx1 = (EditText) view.findViewById(R.id.phone_number_editx);
		phone_number_editx2 = (EditText) view.findViewById(R.id.phone_number_editx2);
		phone_number_editx3 = (EditText) view.findViewById(R.id.phone_number_editx3);
		phone_number_editx4 = (EditText) view.findViewById(R.id.phone_number_editx4);
		phone_number_editx5 = (EditText) view.findViewById(R.id.phone_number_editx5);

		phone_number_message1 = (ImageView) view.findViewById(R.id.phone_number_message);
		phone_number_message2 = (ImageView) view.findViewById(R.id.phone_number_message2);
		phone_number_message3 = (ImageView) view.findViewById(R.id.phone_number_message3);
		phone_number_message4 = (ImageView) view.findViewById(R.id.phone_number_message4);
		phone_number_message5 = (ImageView) view.findViewById(R.id.phone_number_message5);
		
		phone_number_message1.setOnClickListener(this);
		phone_number_message2.setOnClickListener(this);
		phone_number_message3.setOnClickListener(this);
		phone_number_message4.setOnClickListener(this);
		phone_number_message5.setOnClickListener(this);
		
		phone_number_call1 = (ImageView) view.findViewById(R.id.phone_number_call);
		phone_number_call2 = (ImageView) view.findViewById(R.id.phone_number_call2);
		phone_number_call3 = (ImageView) view.findViewById(R.id.phone_number_call3);
		phone_number_call4 = (ImageView) view.findViewById(R.id.phone_number_call4);
		phone_number_call5 = (ImageView) view.findViewById(R.id.phone_number_call5);

		phone_number_call1.setOnClickListener(this);
		phone_number_call2.setOnClickListener(this);
		phone_number_call3.setOnClickListener(this);
		phone_number_call4.setOnClickListener(this);
		phone_number_call5.setOnClickListener(this);
		
		// Mirrors slot 1's text into its bean on every change, reading the whole field rather than
		// the changed range. A bean created here carries only the ID and the number, so its call
		// and SMS flags stay null until a tap or a reply sets them.
		phone_number_editx1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phoneNumber = phone_number_editx1.getText().toString();
				
				if(GSMPhoneBeanList.get("1") == null){
					GSMPhoneBean bean = new GSMPhoneBean();
					bean.setmGSMPhoneID("1");
					bean.setmGSMPhoneNumber(phoneNumber);
					GSMPhoneBeanList.put("1", bean);
				}else{
					GSMPhoneBeanList.get("1").setmGSMPhoneNumber(phoneNumber);
				}
		        
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// On Done this hides the soft keyboard; returning false leaves the action unconsumed, so
		// the platform's default handling still runs.
		phone_number_editx1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	if (actionId == EditorInfo.IME_ACTION_DONE) {
	        		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		 		   	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	        	}
	        	return false;
	        }
		});

		// Same mirroring as slot 1, for slot 2 under key "2".
		phone_number_editx2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phoneNumber = phone_number_editx2.getText().toString();
				if (GSMPhoneBeanList.get("2") == null) {
					GSMPhoneBean bean = new GSMPhoneBean();
					bean.setmGSMPhoneID("2");
					bean.setmGSMPhoneNumber(phoneNumber);
					GSMPhoneBeanList.put("2", bean);
				} else {
					GSMPhoneBeanList.get("2").setmGSMPhoneNumber(phoneNumber);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same keyboard handling as slot 1.
		phone_number_editx2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				return false;
			}
		});

		// Same mirroring as slot 1, for slot 3 under key "3".
		phone_number_editx3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phoneNumber = phone_number_editx3.getText().toString();
				if (GSMPhoneBeanList.get("3") == null) {
					GSMPhoneBean bean = new GSMPhoneBean();
					bean.setmGSMPhoneID("3");
					bean.setmGSMPhoneNumber(phoneNumber);
					GSMPhoneBeanList.put("3", bean);
				} else {
					GSMPhoneBeanList.get("3").setmGSMPhoneNumber(phoneNumber);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same keyboard handling as slot 1.
		phone_number_editx3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				return false;
			}
		});

		// Same mirroring as slot 1, for slot 4 under key "4".
		phone_number_editx4.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phoneNumber = phone_number_editx4.getText().toString();
				if (GSMPhoneBeanList.get("4") == null) {
					GSMPhoneBean bean = new GSMPhoneBean();
					bean.setmGSMPhoneID("4");
					bean.setmGSMPhoneNumber(phoneNumber);
					GSMPhoneBeanList.put("4", bean);
				} else {
					GSMPhoneBeanList.get("4").setmGSMPhoneNumber(phoneNumber);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same keyboard handling as slot 1.
		phone_number_editx4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				return false;
			}
		});

		// Same mirroring as slot 1, for slot 5 under key "5".
		phone_number_editx5.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phoneNumber = phone_number_editx5.getText().toString();
				
				if(GSMPhoneBeanList.get("5") == null){
					GSMPhoneBean bean = new GSMPhoneBean();
					bean.setmGSMPhoneID("5");
					bean.setmGSMPhoneNumber(phoneNumber);
					GSMPhoneBeanList.put("5", bean);
				}else{
					GSMPhoneBeanList.get("5").setmGSMPhoneNumber(phoneNumber);
				}
		        
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same keyboard handling as slot 1.
		phone_number_editx5.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				return false;
			}
		});
		
	}

	/**
	 * Saves on the way out: sends the no-alarm field's text, then the slot list, then pops this
	 * fragment before deferring to the base class. This runs on every back press, even with no
	 * edits, though setGsmPhoneList sends nothing while the map is empty.
	 */
	@Override
	public boolean onBack() {
		String numberT = phone_number_noalarm.getText().toString();
		numberT = numberT == null ? "" : numberT;
		sendSetSMSNoalarmPhone(numberT);
		setGsmPhoneList();
		ftm.popBackStack();
		return super.onBack();
	}
	
	/**
	 * Sets the call flag of the slot at position, creating a bean with only the ID and the flag if
	 * the slot is absent. In onClick the bean already exists by this point, because each case
	 * creates it first.
	 */
	private void setCallEn(String position, String status){
		if(GSMPhoneBeanList.get(position) == null){
			GSMPhoneBean bean = new GSMPhoneBean();
			bean.setmGSMPhoneID(position);
			bean.setmGSMPhoneCallEn(status);
			GSMPhoneBeanList.put(position, bean);
		}else{
			GSMPhoneBeanList.get(position).setmGSMPhoneCallEn(status);
		}
	}
	
	/**
	 * Same as setCallEn, but for the SMS flag.
	 */
	private void setSMSEn(String position, String status){
		if(GSMPhoneBeanList.get(position) == null){
			GSMPhoneBean bean = new GSMPhoneBean();
			bean.setmGSMPhoneID(position);
			bean.setmGSNPhoneSmsEn(status);
			GSMPhoneBeanList.put(position, bean);
		}else{
			GSMPhoneBeanList.get(position).setmGSNPhoneSmsEn(status);
		}
	}

	/**
	 * The back arrow short-circuits to onBack. Every other handled ID is a slot icon whose case
	 * flips one flag and its image. A tap on a slot with no bean first creates one with an empty
	 * number and both flags "0".
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.module.cloud.R.id.action_menuAndback) {
			onBack();
			return;
		}
		switch (id) {
		// Call toggle for slot 1; only the exact value "1" counts as on. With no bean yet, s stays
		// "0", so the else branch shows phone01 and stores "1"; a second tap reads "1", shows
		// phone02 and stores "0". A null flag, as left by a bean created by typing, also counts as
		// off, so that tap turns it on.
		case R.id.phone_number_call:		// 第一个phone_number_call
			// s lives in the switch's shared scope, so every later case reassigns it instead of
			// declaring it again.
			String s = "0";
			if(GSMPhoneBeanList.get("1") == null){
				GSMPhoneBean bean = new GSMPhoneBean();
				bean.setmGSMPhoneID("1");
				bean.setmGSMPhoneNumber("");
				bean.setmGSMPhoneCallEn("0");
				bean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("1", bean);
			}else{
				s = GSMPhoneBeanList.get("1").getmGSMPhoneCallEn();
			}
			if (s != null && s.equals("1")) {
				phone_number_call1.setImageResource(R.drawable.h4_setting_phone02);
				s = "0";
			} else {
				phone_number_call1.setImageResource(R.drawable.h4_setting_phone01);
				s = "1";
			}
			setCallEn("1", s);
			break;
		// Same toggle for slot 2.
		case R.id.phone_number_call2: 		// 第二个phone_number_call
			s = "0";
			if (GSMPhoneBeanList.get("2") == null) {
				GSMPhoneBean bean = new GSMPhoneBean();
				bean.setmGSMPhoneID("2");
				bean.setmGSMPhoneNumber("");
				bean.setmGSMPhoneCallEn("0");
				bean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("2", bean);
			} else {
				s = GSMPhoneBeanList.get("2").getmGSMPhoneCallEn();
			}
			if (s != null && s.equals("1")) {
				phone_number_call2.setImageResource(R.drawable.h4_setting_phone02);
				s = "0";
			} else {
				phone_number_call2.setImageResource(R.drawable.h4_setting_phone01);
				s = "1";
			}
			setCallEn("2", s);
			break;
		// Same toggle for slot 3.
		case R.id.phone_number_call3: 		// 第三个phone_number_call
			s = "0";
			if (GSMPhoneBeanList.get("3") == null) {
				GSMPhoneBean bean = new GSMPhoneBean();
				bean.setmGSMPhoneID("3");
				bean.setmGSMPhoneNumber("");
				bean.setmGSMPhoneCallEn("0");
				bean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("3", bean);
			} else {
				s = GSMPhoneBeanList.get("3").getmGSMPhoneCallEn();
			}
			if (s != null && s.equals("1")) {
				phone_number_call3.setImageResource(R.drawable.h4_setting_phone02);
				s = "0";
			} else {
				phone_number_call3.setImageResource(R.drawable.h4_setting_phone01);
				s = "1";
			}
			setCallEn("3", s);
			break;
		// Same toggle for slot 4.
		case R.id.phone_number_call4: 		// 第四个phone_number_call
			s = "0";
			if (GSMPhoneBeanList.get("4") == null) {
				GSMPhoneBean bean = new GSMPhoneBean();
				bean.setmGSMPhoneID("4");
				bean.setmGSMPhoneNumber("");
				bean.setmGSMPhoneCallEn("0");
				bean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("4", bean);
			} else {
				s = GSMPhoneBeanList.get("4").getmGSMPhoneCallEn();
			}
			if (s != null && s.equals("1")) {
				phone_number_call4.setImageResource(R.drawable.h4_setting_phone02);
				s = "0";
			} else {
				phone_number_call4.setImageResource(R.drawable.h4_setting_phone01);
				s = "1";
			}
			setCallEn("4", s);
			break;
		// Same toggle for slot 5.
		case R.id.phone_number_call5: 		// 第五个phone_number_call
			s = "0";
			if (GSMPhoneBeanList.get("5") == null) {
				GSMPhoneBean bean = new GSMPhoneBean();
				bean.setmGSMPhoneID("5");
				bean.setmGSMPhoneNumber("");
				bean.setmGSMPhoneCallEn("0");
				bean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("5", bean);
			} else {
				s = GSMPhoneBeanList.get("5").getmGSMPhoneCallEn();
			}
			if (s != null && s.equals("1")) {
				phone_number_call5.setImageResource(R.drawable.h4_setting_phone02);
				s = "0";
			} else {
				phone_number_call5.setImageResource(R.drawable.h4_setting_phone01);
				s = "1";
			}
			setCallEn("5", s);
			break;
		// The SMS toggle uses a looser test than the call toggle: any non-null value other than
		// "0" counts as on and becomes "0", while null or "0" becomes "1". updateSMSPhoneItem, by
		// contrast, paints only "1" as on.
		case R.id.phone_number_message: 		// 第一个phone_number_message
			s = "0";
			if (GSMPhoneBeanList.get("1") == null) {
				GSMPhoneBean bean = new GSMPhoneBean();
				bean.setmGSMPhoneID("1");
				bean.setmGSMPhoneNumber("");
				bean.setmGSMPhoneCallEn("0");
				bean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("1", bean);
			} else {
				s = GSMPhoneBeanList.get("1").getmGSNPhoneSmsEn();
			}
			if (s != null && (!s.equals("0"))) {
				phone_number_message1.setImageResource(R.drawable.h4_setting_message02);
				s = "0";	
			} else {
				phone_number_message1.setImageResource(R.drawable.h4_setting_message01);
				s = "1";
			}
			setSMSEn("1", s);
			break;
		// Same SMS toggle for slot 2.
		case R.id.phone_number_message2: 		// 第二个phone_number_message
			s = "0";
			if (GSMPhoneBeanList.get("2") == null) {
				GSMPhoneBean bean = new GSMPhoneBean();
				bean.setmGSMPhoneID("2");
				bean.setmGSMPhoneNumber("");
				bean.setmGSMPhoneCallEn("0");
				bean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("2", bean);
			} else {
				s = GSMPhoneBeanList.get("2").getmGSNPhoneSmsEn();
			}
			if (s != null && (!s.equals("0"))) {
				phone_number_message2.setImageResource(R.drawable.h4_setting_message02);
				s = "0";
			} else {
				phone_number_message2.setImageResource(R.drawable.h4_setting_message01);
				s = "1";
			}

			setSMSEn("2", s);
			break;
		// Same SMS toggle for slot 3.
		case R.id.phone_number_message3: 		// 第三个phone_number_message
			s = "0";
			if (GSMPhoneBeanList.get("3") == null) {
				GSMPhoneBean bean = new GSMPhoneBean();
				bean.setmGSMPhoneID("3");
				bean.setmGSMPhoneNumber("");
				bean.setmGSMPhoneCallEn("0");
				bean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("3", bean);
			} else {
				s = GSMPhoneBeanList.get("3").getmGSNPhoneSmsEn();
			}
			if (s != null && (!s.equals("0"))) {
				phone_number_message3.setImageResource(R.drawable.h4_setting_message02);
				s = "0";
			} else {
				phone_number_message3.setImageResource(R.drawable.h4_setting_message01);
				s = "1";
			}
			setSMSEn("3", s);
			break;
		// Same SMS toggle for slot 4.
		case R.id.phone_number_message4: 		// 第四个phone_number_message
			s = "0";
			if (GSMPhoneBeanList.get("4") == null) {
				GSMPhoneBean bean = new GSMPhoneBean();
				bean.setmGSMPhoneID("4");
				bean.setmGSMPhoneNumber("");
				bean.setmGSMPhoneCallEn("0");
				bean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("4", bean);
			} else {
				s = GSMPhoneBeanList.get("4").getmGSNPhoneSmsEn();
			}
			if (s != null && (!s.equals("0"))) {
				phone_number_message4.setImageResource(R.drawable.h4_setting_message02);
				s = "0";
			} else {
				phone_number_message4.setImageResource(R.drawable.h4_setting_message01);
				s = "1";
			}
			setSMSEn("4", s);
			break;
		// Same SMS toggle for slot 5.
		case R.id.phone_number_message5: 		// 第五个phone_number_message
			s = "0";
			if (GSMPhoneBeanList.get("5") == null) {
				GSMPhoneBean bean = new GSMPhoneBean();
				bean.setmGSMPhoneID("5");
				bean.setmGSMPhoneNumber("");
				bean.setmGSMPhoneCallEn("0");
				bean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("5", bean);
			} else {
				s = GSMPhoneBeanList.get("5").getmGSNPhoneSmsEn();
			}
			if (s != null && (!s.equals("0"))) {
				phone_number_message5.setImageResource(R.drawable.h4_setting_message02);
				s = "0";
			} else {
				phone_number_message5.setImageResource(R.drawable.h4_setting_message01);
				s = "1";
			}

			setSMSEn("5", s);
			break;
		}
	}
	
	/**
	 * Routes bus replies by substring match on the raw text, so a message containing both markers
	 * takes the list branch. The list is parsed on whatever thread delivers the event and painted
	 * later through handler. The no-alarm reply is both parsed and shown inside runOnUiThread.
	 */
	public void onEvent(final ResponseMessageEvent event) {
		final String msg = event.getMsg();
		String deviceId = event.getDeviceId();
		if (msg.contains("GsmPhoneNumberList")) {
			GsmPhoneNumberListMsg(deviceId, msg);
		}else if(msg.contains("get_sms_noalarm_phone")){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getSMSNoAlarmPhone(msg);
				}
			});
		}

	}
	
	/**
	 * Reads a two-level envelope: an outer object whose "message" object holds "response" as a
	 * JSON string, which is parsed a second time. For example,
	 * {"message":{"response":"{\"SmsNoalarmPhone\":\"123\"}"}} puts 123 in the field. Any missing
	 * key throws a JSONException, which is printed and leaves the field as it was.
	 */
	private void getSMSNoAlarmPhone(String s){
		// Logs the whole raw reply at error level.
		LOG.e("----------------" + s);
		try {
			JSONObject jObj = new JSONObject(s);
			JSONObject message = jObj.getJSONObject("message");
			String response = message.getString("response");
			JSONObject rObj = new JSONObject(response);
			String SmsNoalarmPhone = rObj.getString("SmsNoalarmPhone");
			SmsNoalarmPhone = SmsNoalarmPhone == null ? "" : SmsNoalarmPhone;
			phone_number_noalarm.setText(SmsNoalarmPhone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the upload array in slot order 1 to 5, skipping absent slots, and sends nothing when
	 * the map is empty. For example, if only slot 3's call icon was tapped, the array holds one
	 * object: GsmPhoneNumberId "3", GsmPhoneCallEnable "1", GsmPhoneSmsEnable "0", GsmPhoneNumber
	 * "". A key outside "1" to "5" never reaches the array.
	 */
	private void setGsmPhoneList(){
		
		if(GSMPhoneBeanList.size() == 0){
			return;
		}
		JSONArray gsmPhoneNumberList = new JSONArray();
		for(int i = 0; i < 5; i++){
			GSMPhoneBean bean = GSMPhoneBeanList.get(""+ (i + 1));
			if(bean != null){
				JSONObject extend = new JSONObject();
				// A null field, such as a flag on a bean created by typing, makes put remove that
				// key, so the entry is sent without it. If a put throws, the partly filled object
				// is still appended.
				try {
					extend.put("GsmPhoneNumberId", bean.getmGSMPhoneID());
					extend.put("GsmPhoneCallEnable", bean.getmGSMPhoneCallEn());
					extend.put("GsmPhoneSmsEnable", bean.getmGSNPhoneSmsEn());
					extend.put("GsmPhoneNumber", bean.getmGSMPhoneNumber());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				gsmPhoneNumberList.put(extend);
			}
		}
		sendSetUpdateNumberList(gsmPhoneNumberList);
	}
	/**
	 * 更新数据
	 * @param deviceId
	 * @param msg
	 */
	public void GsmPhoneNumberListMsg(String deviceId, String msg) {
		
		// Same envelope as getSMSNoAlarmPhone, with a GsmPhoneNumberList array inside the response
		// string.
		try {
			JSONObject jObj = new JSONObject(msg);
			JSONObject message = jObj.getJSONObject("message");
			String response = message.getString("response");
			JSONObject rObj = new JSONObject(response);
			JSONArray jarray = rObj.getJSONArray("GsmPhoneNumberList");
			int length = jarray.length();
			// An empty list clears the map and still posts the repaint. After this, onBack sends
			// no list until a slot is edited or tapped again.
			if(length == 0){
				
				GSMPhoneBeanList.clear();
				handler.sendEmptyMessage(1);
				return;
			}
			// A non-empty list merges rather than replaces: the map is not cleared first, so slots
			// missing from the reply keep their earlier beans, and a later entry with the same ID
			// overwrites an earlier one.
			for(int i = 0; i < length; i++){
				// Reading each element as a string and parsing it again accepts both an embedded
				// object and a JSON-encoded string.
				String result = jarray.getString(i);
				JSONObject jObject = new JSONObject(result);
				Iterator<?> iterator = jObject.keys();
				GSMPhoneBean bean = new GSMPhoneBean();
				// Copies only the four known keys into the bean and ignores any other key; a key
				// absent from the entry leaves that field null.
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					String value = jObject.getString(key);
					if(key == null){
						key = "";
					}
					if(value == null){
						value = "";
					}
					if(key.equals("GsmPhoneNumberId")){
						bean.setmGSMPhoneID(value);
					}else if(key.equals("GsmPhoneCallEnable")){
						bean.setmGSMPhoneCallEn(value);
					}else if(key.equals("GsmPhoneSmsEnable")){
						bean.setmGSNPhoneSmsEn(value);
					}else if(key.equals("GsmPhoneNumber")){
						bean.setmGSMPhoneNumber(value);
					}
				}
				// Storing the bean under its own ID keeps key and ID equal. An entry without
				// GsmPhoneNumberId is stored under a null key, which the lookups for 1 to 5 never
				// read.
				GSMPhoneBeanList.put(bean.getmGSMPhoneID(), bean);
			}
			// Widgets are not touched on this thread; the repaint is posted to handler so that
			// updateSMSPhoneItem runs on the handler's looper.
			handler.sendEmptyMessage(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Paints slots 1 to 5 from the map and skips empty ones. The switch goes by the bean's own ID,
	 * which equals the key just read, because every insert uses the ID as key. Unlike the taps,
	 * only "1" shows the enabled icon; null, "0" or any other value shows disabled.
	 */
	private void updateSMSPhoneItem(){
		
		String position, number;
		String callEnable, smsEnable;
		
		for(int i = 0; i < 5 ; i++){
			GSMPhoneBean bean = GSMPhoneBeanList.get(""+ (i + 1));
			if(bean == null){
				continue;
			}
			position = bean.getmGSMPhoneID();
			number = bean.getmGSMPhoneNumber();
			callEnable = bean.getmGSMPhoneCallEn();
			smsEnable = bean.getmGSNPhoneSmsEn();
			switch (position) {
			case "1":	// 分别更新position为1、2、3、4、5的 电话号码以及对应的状态
				// setText fires this slot's text watcher, which writes the same number back into
				// the same bean. A null number shows as empty text and is written back as "".
				phone_number_editx1.setText(number);
				
				if(callEnable != null && callEnable.equals("1")){
					phone_number_call1.setImageResource(R.drawable.h4_setting_phone01);
				}else{
					phone_number_call1.setImageResource(R.drawable.h4_setting_phone02);
				}
				
				if(smsEnable != null && smsEnable.equals("1")){
					phone_number_message1.setImageResource(R.drawable.h4_setting_message01);
				}else{
					phone_number_message1.setImageResource(R.drawable.h4_setting_message02);
				}
				
				break;
			case "2":
				// The same repaint as slot 1; setText here also feeds the number back through slot
				// 2's watcher.
				phone_number_editx2.setText(number);
				
				if(callEnable != null && callEnable.equals("1")){
					phone_number_call2.setImageResource(R.drawable.h4_setting_phone01);
				}else{
					phone_number_call2.setImageResource(R.drawable.h4_setting_phone02);
				}

				if(smsEnable != null && smsEnable.equals("1")){
					phone_number_message2.setImageResource(R.drawable.h4_setting_message01);
				}else{
					phone_number_message2.setImageResource(R.drawable.h4_setting_message02);
				}
				break;
			case "3":
				phone_number_editx3.setText(number);
				
				if(callEnable != null && callEnable.equals("1")){
					phone_number_call3.setImageResource(R.drawable.h4_setting_phone01);
				}else{
					phone_number_call3.setImageResource(R.drawable.h4_setting_phone02);
				}
				
				if(smsEnable != null && smsEnable.equals("1")){
					phone_number_message3.setImageResource(R.drawable.h4_setting_message01);
				}else{
					phone_number_message3.setImageResource(R.drawable.h4_setting_message02);
				}
				break;
			case "4":
				phone_number_editx4.setText(number);
				
				if(callEnable != null && callEnable.equals("1")){
					phone_number_call4.setImageResource(R.drawable.h4_setting_phone01);
				}else{
					phone_number_call4.setImageResource(R.drawable.h4_setting_phone02);
				}
				
				if(smsEnable != null && smsEnable.equals("1")){
					phone_number_message4.setImageResource(R.drawable.h4_setting_message01);
				}else{
					phone_number_message4.setImageResource(R.drawable.h4_setting_message02);
				}
				break;
			case "5":
				phone_number_editx5.setText(number);
				
				if(callEnable != null && callEnable.equals("1")){
					phone_number_call5.setImageResource(R.drawable.h4_setting_phone01);
				}else{
					phone_number_call5.setImageResource(R.drawable.h4_setting_phone02);
				}
				
				if(smsEnable != null && smsEnable.equals("1")){
					phone_number_message5.setImageResource(R.drawable.h4_setting_message01);
				}else{
					phone_number_message5.setImageResource(R.drawable.h4_setting_message02);
				}
				break;
			}
		}
	}
	
	/**
	 * Unregisters from the bus, pairing with the register call in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
	

	
	/**
	 * Holder for one slot: ID, call flag, SMS flag and number, all strings and all null until set.
	 * As a non-static inner class, each bean keeps a reference to its fragment.
	 */
	class GSMPhoneBean{
		private String mGSMPhoneID;
		private String mGSMPhoneCallEn;
		private String mGSNPhoneSmsEn;
		private String mGSMPhoneNumber;
		
		public GSMPhoneBean(){
			
		}
		public String getmGSMPhoneID() {
			return mGSMPhoneID;
		}
		public void setmGSMPhoneID(String mGSMPhoneID) {
			this.mGSMPhoneID = mGSMPhoneID;
		}
		public String getmGSMPhoneCallEn() {
			return mGSMPhoneCallEn;
		}
		public void setmGSMPhoneCallEn(String mGSMPhoneCallEn) {
			this.mGSMPhoneCallEn = mGSMPhoneCallEn;
		}
		public String getmGSNPhoneSmsEn() {
			return mGSNPhoneSmsEn;
		}
		public void setmGSNPhoneSmsEn(String mGSNPhoneSmsEn) {
			this.mGSNPhoneSmsEn = mGSNPhoneSmsEn;
		}
		public String getmGSMPhoneNumber() {
			return mGSMPhoneNumber;
		}
		public void setmGSMPhoneNumber(String mGSMPhoneNumber) {
			this.mGSMPhoneNumber = mGSMPhoneNumber;
		}
		@Override
		public String toString() {
			return "GSMPhoneBean [mGSMPhoneID=" + mGSMPhoneID
					+ ", mGSMPhoneCallEn=" + mGSMPhoneCallEn
					+ ", mGSNPhoneSmsEn=" + mGSNPhoneSmsEn
					+ ", mGSMPhoneNumber=" + mGSMPhoneNumber + "]";
		}
		
		
		
	}
	
	/**
	 * Built with the no-argument constructor, so it delivers on the looper of the thread that
	 * constructs the fragment. Message 1 is the only one acted on, and it means repaint the slots
	 * from the map.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 1){
				updateSMSPhoneItem();
			}
			
		};
	};


	
	
	
}
