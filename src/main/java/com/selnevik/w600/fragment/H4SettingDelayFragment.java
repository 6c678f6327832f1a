/*
 * Shows and edits the hub's exit and entry delay, each a seconds string plus a tone flag, kept in
 * four fields that updateView draws. onCreateView draws the cached values, then sends separate
 * requests for the exit delay and the entry delay. Each reply passes through onEventMainThread and
 * redraws the screen. A row tap opens H4DelayTimeWheelPopupWindow, which reports back through
 * callback. A switch flip or a wheel pick sends that delay's time and tone together.
 */
package com.selnevik.w600.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.w120plus.R;
import com.selnevik.w600.view.H4DelayTimeWheelPopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exit (arm) and entry (alarm) delay of the hub, each a time in seconds picked on a wheel and a
 * tone switch; every change is sent at once.
 */
public class H4SettingDelayFragment extends H4BaseFragment implements View.OnClickListener {
	private FragmentManager fm;
	private TextView armDelayTv, alarmDelayTv;
	/**
	 * The tone switches send through their listeners, and updating mutes those listeners during
	 * updateView.
	 */
	private SwitchButton armToneSwitch, alarmToneSwitch;
	/** "" until the hub has told its value. */
	private String armTime = "", armTone = "0", alarmTime = "", alarmTone = "0";
	/** Set while the switches are redrawn from the hub's values, so that is not sent back. */
	private boolean updating;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		View view = inflater.inflate(R.layout.h4_fragment_setting_delay, null);
		armDelayTv = (TextView) view.findViewById(R.id.arm_delay_tv);
		alarmDelayTv = (TextView) view.findViewById(R.id.alarm_delay_tv);
		armToneSwitch = (SwitchButton) view.findViewById(R.id.switch_arm_tone);
		alarmToneSwitch = (SwitchButton) view.findViewById(R.id.switch_alarm_tone);
		view.findViewById(R.id.arm_delay_rl).setOnClickListener(this);
		view.findViewById(R.id.alarm_delay_rl).setOnClickListener(this);
		armToneSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A tone change resends the current exit time with it, which is "" while unknown.
				if (!updating) {
					armTone = isChecked ? "1" : "0";
					sendSetArmDelayCurreny(armTime, armTone);
				}
			}
		});
		alarmToneSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The same pattern applies to the entry delay: the current alarm time goes out
				// together with the new tone.
				if (!updating) {
					alarmTone = isChecked ? "1" : "0";
					sendSetAlarmDelayCurreny(alarmTime, alarmTone);
				}
			}
		});
		initSettingTitle(R.string.h4_set_delay);
		// readCache draws the cached values first, so the screen is filled before either hub reply
		// arrives.
		readCache();
		sendGetArmDelayCurreny();
		sendGetAlarmDelayCurreny();
		return view;
	}


	/** The values the hub last answered, as PushMsgService keeps them. */
	private void readCache() {
		armTime = cachedValue("ArmDelayTime", armTime);
		armTone = cachedValue("ArmDelayTone", armTone);
		alarmTime = cachedValue("AlarmDelayTime", alarmTime);
		alarmTone = cachedValue("AlarmDelayTone", alarmTone);
		updateView();
	}


	private void updateView() {
		updating = true;
		// Example: "30" shows as "30s", and "" shows nothing.
		armDelayTv.setText(armTime.length() == 0 ? "" : armTime + "s");
		alarmDelayTv.setText(alarmTime.length() == 0 ? "" : alarmTime + "s");
		armToneSwitch.setChecked("1".equals(armTone));
		alarmToneSwitch.setChecked("1".equals(alarmTone));
		updating = false;
	}

	public void onEventMainThread(ResponseMessageEvent event) {
		String msg = event.getMsg();
		// Both delay replies contain DelayTime, so this one handler serves both, and any key
		// missing from a reply keeps its value.
		if (!msg.contains("DelayTime")) {
			return;
		}
		try {
			JSONObject response = new JSONObject(msg).getJSONObject("message").getJSONObject("response");
			armTime = response.optString("ArmDelayTime", armTime);
			armTone = response.optString("ArmDelayTone", armTone);
			alarmTime = response.optString("AlarmDelayTime", alarmTime);
			alarmTone = response.optString("AlarmDelayTone", alarmTone);
			updateView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The wheel's choice: index is the delay in seconds; isExit tells the exit delay from the entry
	 * delay.
	 */
	public void callback(int index, boolean isExit) {
		if (isExit) {
			// Example: picking 45 on the exit wheel stores "45" and sends it with the current exit
			// tone.
			armTime = String.valueOf(index);
			sendSetArmDelayCurreny(armTime, armTone);
		} else {
			alarmTime = String.valueOf(index);
			sendSetAlarmDelayCurreny(alarmTime, alarmTone);
		}
		// Redrawing after the send sets the text; updating keeps the switches from resending.
		updateView();
	}

	private void showWheel(String time, boolean isExit) {
		// The stored seconds double as the wheel position, so an unknown time ("") opens the wheel
		// at -1.
		int index = time.length() == 0 ? -1 : Integer.parseInt(time);
		H4DelayTimeWheelPopupWindow wheel = new H4DelayTimeWheelPopupWindow(getActivity(), this, index, isExit);
		// Anchored to the activity's RelativeLayout01 and shown at the bottom centre.
		wheel.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			onBack();
			break;
		case R.id.arm_delay_rl:
			showWheel(armTime, true);
			break;
		case R.id.alarm_delay_rl:
			showWheel(alarmTime, false);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBack() {
		// Pops this screen before the base class handles the back press.
		fm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onDestroy() {
		EventBusFactory.getInstance().unregister(this);
		super.onDestroy();
	}
}
