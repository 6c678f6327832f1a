/*
 * Shows and edits the hub siren's volume, sounding time and indicator flag, kept as three strings
 * that updateView draws and that go out as one triple on any change. onCreateView fills them from
 * cached values, draws them and asks the hub for fresh ones. The hub's answer arrives through
 * onEventMainThread, which overwrites only the keys it carries. Tapping a row opens a wheel over
 * the matching list, and the wheel reports back through callback, which reads pickingVolume to
 * know which value to set.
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
import com.selnevik.w600.view.MyHubWheelPopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hub's own siren: volume and sounding time (each the position picked on a wheel) and its
 * indicator; every change sends the three values together.
 */
public class H4InteralSirenFragment extends H4BaseFragment implements View.OnClickListener {
	private FragmentManager fm;
	private TextView volumeTv, timeTv;
	private SwitchButton indicateSwitch;
	private String[] volumes, times;
	/**
	 * volume and time hold wheel positions as decimal strings, with "" meaning not yet known;
	 * indicate is "1" for on, and any other value shows off.
	 */
	private String volume = "", time = "", indicate = "0";
	/** The wheel that is open: true for the volume, false for the time. */
	private boolean pickingVolume;
	/**
	 * True while updateView sets the switch, so the switch listener does not send the hub's own
	 * value back to it.
	 */
	private boolean updating;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so hub answers reach onEventMainThread for as
		// long as the fragment exists.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		View view = inflater.inflate(R.layout.h4_fragment_interal_siren, null);
		volumes = getResources().getStringArray(R.array.h4_siren_volume_list);
		times = getResources().getStringArray(R.array.h4_siren_time_list);
		volumeTv = (TextView) view.findViewById(R.id.siren_volume_tv);
		timeTv = (TextView) view.findViewById(R.id.siren_time_tv);
		indicateSwitch = (SwitchButton) view.findViewById(R.id.switch_siren_indicate);
		view.findViewById(R.id.siren_volume_rl).setOnClickListener(this);
		view.findViewById(R.id.siren_time_rl).setOnClickListener(this);
		indicateSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Skipped while updateView runs; a user change sends the new indicator together
				// with the current volume and time, even when those are still "".
				if (!updating) {
					indicate = isChecked ? "1" : "0";
					sendSetHostSiren(volume, time, indicate);
				}
			}
		});
		initSettingTitle(R.string.h4_set_interal_siren);
		// The current value is the fallback for the cache lookup, and the same key names are read
		// from the hub's answer in onEventMainThread.
		volume = cachedValue("HostSirenVolumn", volume);
		time = cachedValue("HostSirenTime", time);
		indicate = cachedValue("HostSirenIndicate", indicate);
		updateView();
		sendGetHostSiren();
		return view;
	}



	/** The wheel position a value stands for, or -1 when it is unknown. */
	private static int index(String value, String[] list) {
		try {
			int i = Integer.parseInt(value);
			// Example: with a five-entry list, "3" gives 3, while "5", "-1", "" or "abc" all give
			// -1.
			return i >= 0 && i < list.length ? i : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void updateView() {
		updating = true;
		int v = index(volume, volumes);
		int t = index(time, times);
		// An unknown position shows an empty text instead of indexing out of range.
		volumeTv.setText(v < 0 ? "" : volumes[v]);
		timeTv.setText(t < 0 ? "" : times[t]);
		indicateSwitch.setChecked("1".equals(indicate));
		updating = false;
	}

	public void onEventMainThread(ResponseMessageEvent event) {
		String msg = event.getMsg();
		// Every response on the bus reaches this method; only messages mentioning HostSiren are
		// parsed.
		if (!msg.contains("HostSiren")) {
			return;
		}
		try {
			JSONObject response = new JSONObject(msg).getJSONObject("message").getJSONObject("response");
			// optString falls back to the current value, so a reply that lacks a key leaves that
			// value unchanged.
			volume = response.optString("HostSirenVolumn", volume);
			time = response.optString("HostSirenTime", time);
			indicate = response.optString("HostSirenIndicate", indicate);
			updateView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The position picked on the open wheel. */
	public void callback(int index) {
		if (pickingVolume) {
			// The position itself is stored as the value; for example, picking the third entry
			// stores "2".
			volume = String.valueOf(index);
		} else {
			time = String.valueOf(index);
		}
		sendSetHostSiren(volume, time, indicate);
		updateView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			onBack();
			break;
		case R.id.siren_volume_rl:
			pickingVolume = true;
			// pickingVolume is set before the wheel opens so that callback updates the right
			// value; the wheel starts at the current position, or at -1 when it is unknown.
			showWheel(index(volume, volumes), volumes);
			break;
		case R.id.siren_time_rl:
			pickingVolume = false;
			showWheel(index(time, times), times);
			break;
		default:
			break;
		}
	}

	private void showWheel(int index, String[] values) {
		MyHubWheelPopupWindow wheel = new MyHubWheelPopupWindow(getActivity(), this, index, values);
		// The wheel is anchored to the activity's RelativeLayout01 and shown at the bottom centre.
		wheel.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public boolean onBack() {
		// Pops this screen off the back stack before the base class handles the back press.
		fm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onDestroy() {
		EventBusFactory.getInstance().unregister(this);
		super.onDestroy();
	}
}
