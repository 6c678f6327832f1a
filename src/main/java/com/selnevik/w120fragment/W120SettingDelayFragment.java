/*
 * Reads the exit and entry delays from the cached "WDelay" JSON of the current gid and shows them.
 * Clicking a row opens a DelayTimeWheelPopupWindow for that delay, and its choice comes back
 * through callback. The sure button sends both delays with the current epoch seconds and time
 * zone, then goes back. A missing or unparsable cache value leaves both delays at -1, which shows
 * as empty text.
 */
package com.selnevik.w120fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnevik.custom.view.DelayTimeWheelPopupWindow;
import com.selnevik.utils.DateUtils;
import com.selnevik.w120plus.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exit and entry delay of the W120, in seconds, picked on a wheel; the sure button sends them as
 * the host parameter "WDelay" ({exit, entry}), the way the siren page sends "WSiren".
 */
public class W120SettingDelayFragment extends W120SettingPage {
	private TextView exitTv, entryTv;
	/** -1 until the hub has told its value. */
	private int exit = -1, entry = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.w120_fragment_setting_delay, null);
		exitTv = (TextView) view.findViewById(R.id.arm_delay_tv);
		entryTv = (TextView) view.findViewById(R.id.alarm_delay_tv);
		view.findViewById(R.id.arm_delay_rl).setOnClickListener(this);
		view.findViewById(R.id.alarm_delay_rl).setOnClickListener(this);
		initSettingTitle(R.string.w120_set_delay, true);
		// The cached value has the form {"exit":30,"entry":10}. A key missing from it stays -1
		// through optInt's fallback.
		String cached = mMemoryCache.get(getCache().getGid() + "WDelay");
		if (cached != null && cached.length() != 0) {
			try {
				JSONObject delay = new JSONObject(cached);
				exit = delay.optInt("exit", -1);
				entry = delay.optInt("entry", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		updateView();
		return view;
	}

	private void updateView() {
		// An exit of 30 shows "30s"; -1 shows nothing.
		exitTv.setText(exit < 0 ? "" : exit + "s");
		entryTv.setText(entry < 0 ? "" : entry + "s");
	}

	/** The wheel's choice: index is the delay in seconds, isExit the exit delay. */
	public void callback(int index, boolean isExit) {
		if (isExit) {
			exit = index;
		} else {
			entry = index;
		}
		updateView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image_back:
			onBack();
			break;
		case R.id.title_right_image:
			JSONObject delay = new JSONObject();
			try {
				delay.put("exit", Math.max(exit, 0));
				delay.put("entry", Math.max(entry, 0));
				// The values are sent only once both are known (0 or more). Otherwise nothing goes
				// out, but the page still closes below.
				if (exit >= 0 && entry >= 0) {
					// The time is in seconds: currentTimeMillis() / 1000, cast to int.
					sendSet((int) (System.currentTimeMillis() / 1000), DateUtils.getCurrentTimeZone(), "WDelay", delay);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			onBack();
			break;
		case R.id.arm_delay_rl:
		case R.id.alarm_delay_rl:
			// Both rows share this branch; the id tells which delay the wheel edits.
			boolean isExit = v.getId() == R.id.arm_delay_rl;
			// The wheel starts at the clicked row's current value (possibly -1) and is given this
			// fragment and which row was clicked.
			DelayTimeWheelPopupWindow wheel = new DelayTimeWheelPopupWindow(getActivity(), this,
					isExit ? exit : entry, isExit);
			// Shown at the bottom centre of the activity's RelativeLayout01 view.
			wheel.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}
}
