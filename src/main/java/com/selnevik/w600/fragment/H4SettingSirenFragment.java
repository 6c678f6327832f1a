/*
 * Shows the device's all-siren-indicate setting as one switch and writes the user's choice back
 * when the screen is left by its title-bar button. onCreate registers with the event bus and calls
 * sendGetSiren, and onEventMainThread sets the switch from the reply. The switch listener keeps
 * the shared siren field at "1" or "0". The back and confirm handlers pass that field to
 * sendSetSiren before popping the back stack.
 */
package com.selnevik.w600.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.view.StatePealLenghtView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.w120plus.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must stay registered on the event bus from onCreate to onDestroy so that onEventMainThread
 * receives the device's replies.
 */
public class H4SettingSirenFragment extends H4BaseFragment implements
		View.OnClickListener {

	private RelativeLayout mTitlt_rl;
	private ImageButton actionBack;
	private ImageButton actionRightEdit;
	private FragmentManager fm;

	private SwitchButton volume_switchBtn;
	private String siren;

	StatePealLenghtView mPealLengthStateView;
	TextView mPealStateText;
	boolean isPealHide = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		sendGetSiren();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		View view = inflater.inflate(R.layout.aw1_fragment_setting_siren, null);
		initView(view);
		initActionTitle();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * The payload is nested: the event text is JSON whose "message" string is itself JSON, and
	 * that object's "response" string is parsed again. The switch is only touched when the raw
	 * text contains "get_all_siren_indicate". A missing key raises JSONException, which is printed
	 * and ignored, so the switch keeps its state.
	 */
	public void onEventMainThread(ResponseMessageEvent event) {
		String message = event.getMsg();
		event.getDeviceId();
		try {
			JSONObject msgObject = new JSONObject(message);
			String msg = msgObject.getString("message");
			JSONObject messageObject = new JSONObject(msg);
			String response = messageObject.getString("response");
			if (message.contains("get_all_siren_indicate")) {
				JSONObject messageObject1 = new JSONObject(response);
				siren = messageObject1.getString("AllSirenIndicateEn");
				// Only the exact string "1" turns the switch on; "0" or any other value turns it
				// off.
				if (siren != null && siren.equals("1")) {
					volume_switchBtn.setChecked(true);
				} else {
					volume_switchBtn.setChecked(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initActionTitle() {
		actionBack = ((ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback));
		actionRightEdit = ((ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_right_right_image));
		actionRightEdit.setOnClickListener(this);
		TextView tvActionTitle = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		tvActionTitle.setVisibility(View.VISIBLE);
		tvActionTitle.setTextColor(getResources().getColor(
				com.module.base.R.color.white));
		tvActionTitle.setText(R.string.w120_set_siren);
		actionBack.setImageResource(R.drawable.w020_h_back);
		actionBack.setColorFilter(getResources().getColor(
				com.module.base.R.color.white));
		actionRightEdit.setImageResource(R.drawable.aw1s_sure);
		actionRightEdit.setVisibility(View.GONE);

		actionBack.setOnClickListener(this);
	}

	private void initView(View view) {

		volume_switchBtn = (SwitchButton) view.findViewById(R.id.switch_volume);
		volume_switchBtn
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Mirrors the toggle into siren so the value sent on leaving follows the
						// last user change. Before any toggle, siren holds whatever the device
						// reported.
						if (isChecked) {
							volume_switchBtn.setChecked(true);
							siren = "1";
						} else {
							volume_switchBtn.setChecked(false);
							siren = "0";
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both title-bar buttons send siren and then pop. The confirm button is hidden in
		// initActionTitle, so in practice this back button is the one that saves.
		case com.module.cloud.R.id.action_menuAndback:

			sendSetSiren(siren);
			fm.popBackStack();
			break;
		case com.module.cloud.R.id.action_right_right_image:
			sendSetSiren(siren);
			fm.popBackStack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		EventBusFactory.getInstance().unregister(this);
		super.onDestroy();
	}

	/*
	 * back
	 */
	@Override
	public boolean onBack() {
		// Pops without calling sendSetSiren, unlike the title-bar back button.
		fm.popBackStack();
		return super.onBack();
	}
}
