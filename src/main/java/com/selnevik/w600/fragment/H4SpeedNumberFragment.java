/*
 * Registers on the event bus for the fragment's lifetime and requests the hub's one-touch phone
 * number as soon as the view is built. A reply is parsed from nested JSON into the edit field and
 * marks the number as shown. onBack, also reached from the back button, then decides whether to
 * send the field text before popping the back stack.
 */
package com.selnevik.w600.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows and edits the one-touch phone number; the value is fetched when the view is built and sent
 * back when the user leaves, if the hub's number was shown or something was typed.
 */
public class H4SpeedNumberFragment extends H4BaseFragment implements View.OnClickListener{

	private View view;
	private FragmentManager ftm;
	private static final Log LOG=Log.getLog();
	private EditText phone_number_editx1;
	/**
	 * Becomes true only after a reply's number is placed in the field, so onBack can still save a
	 * field the user later cleared.
	 */
	private boolean shown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		EventBusFactory.getInstance().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.w600_speed_number, null);

		initView();
		initActionTitle();

		// initView has already looked up the field before this request, so showOneTouchPhone has a
		// view to write into when the reply arrives.
		sendGetOnetouchPhone();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void initActionTitle() {
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		ImageButton actionok=(ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		actionok.setOnClickListener(this);

		TextView tv = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		tv.setVisibility(View.VISIBLE);
		tv.setTextColor(getResources().getColor(R.color.white));

		tv.setText(R.string.w600_speed_number);
		actionBack.setImageResource(R.drawable.w020_h_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));

		actionok.setImageResource(R.drawable.aw1s_sure);
		// The confirm button stays hidden, so saving happens only through onBack.
		actionok.setVisibility(View.GONE);
		actionBack.setOnClickListener(this);
	}

	private void initView() {
		ftm = getActivity().getSupportFragmentManager();
		phone_number_editx1=(EditText)view.findViewById(R.id.phone_number_editx);
	}

	/**
	 * Leaving the screen saves the current text, even if unchanged or empty, once the hub's number
	 * was shown or something was typed, before popping the back stack.
	 */
	@Override
	public boolean onBack() {
		String gsm_phonenum_Str = phone_number_editx1.getText().toString();
		if(gsm_phonenum_Str == null){
			gsm_phonenum_Str = "";
		}

		// Example: if nothing was shown and the field is empty, nothing is sent; if a number was
		// shown and then cleared, an empty string is sent; typed text is always sent.
		if (shown || !gsm_phonenum_Str.isEmpty()) {
			sendSetOnetouchPhone(gsm_phonenum_Str);
		}

		ftm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			onBack();

			break;

		default:
			break;
		}
	}

	public void onEventMainThread(ResponseMessageEvent event) {
		String msg = event.getMsg();
		String uid = event.getDeviceId();
		// Any response whose text contains this command name is treated as the reply, whichever
		// device sent it.
		if (msg.contains("get_onetouch_phone")) {
			showOneTouchPhone(uid, msg);
		}
	}

	public void showOneTouchPhone(String uid, String msg) {

		LOG.e("----------------"+msg);
		try {

			// The reply nests JSON text: message.response is itself a JSON string that holds
			// OneTouchPhone. Any parse error is only logged and leaves both the field and shown
			// unchanged.
			String message_result = new JSONObject(msg).getJSONObject("message").getString("response");
			String gsm_phoneString = new JSONObject(message_result).getString("OneTouchPhone");

			if (gsm_phoneString == null) {
				gsm_phoneString = "";
			}

			phone_number_editx1.setText(gsm_phoneString);
			shown = true;

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
}
