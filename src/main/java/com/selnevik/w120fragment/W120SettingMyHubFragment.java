/*
 * Fills the name field from the stored Account of the current gid, and the jamming and door
 * switches from the cached "rf_cmd" and "door_det_sw" values. The sure button runs sure(), hides
 * the keyboard and goes back; the back arrow only hides the keyboard and goes back. sure() renames
 * the hub only for a non-blank name that differs from the stored one. It sends the new name, saves
 * it in the account and posts a DeviceListEvent.
 */
package com.selnevik.w120fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.base.database.Account;
import com.base.event.DeviceListEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.w120plus.R;

import org.json.JSONException;

/**
 * The W120 hub itself: its name and its jamming (rf_cmd) and door-open (door_det_sw) detection.
 * The sure button sends what changed.
 */
public class W120SettingMyHubFragment extends W120SettingPage {
	private EditText nameEdit;
	private SwitchButton jammingSwitch, doorSwitch;
	private String gid;
	/**
	 * The raw cached strings are kept so sure() can compare the switches against them. Each is
	 * null when the hub never reported that value.
	 */
	private String rfCmd, doorDet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		gid = getCache().getGid();
		View view = inflater.inflate(R.layout.w120_fragment_setting_myhub, null);
		nameEdit = (EditText) view.findViewById(R.id.edit_myhub);
		// The name is held to ByteLimitWatcher.MAX_BYTES (32) bytes of UTF-8.
		nameEdit.addTextChangedListener(new ByteLimitWatcher(nameEdit));
		jammingSwitch = (SwitchButton) view.findViewById(R.id.switch_jamming);
		doorSwitch = (SwitchButton) view.findViewById(R.id.switch_door_detection);
		initSettingTitle(R.string.w120_set_myhub, true);
		Account account = acMger.getAccount(gid);
		if (account != null && account.getNickName() != null) {
			nameEdit.setText(account.getNickName());
		}
		rfCmd = mMemoryCache.get(gid + "rf_cmd");
		doorDet = mMemoryCache.get(gid + "door_det_sw");
		jammingSwitch.setChecked("1".equals(rfCmd));
		doorSwitch.setChecked("1".equals(doorDet));
		return view;
	}

	private void sure() {
		// trim turns a name made only of spaces into an empty string, which the check below skips.
		String name = nameEdit.getText().toString().trim();
		Account account = acMger.getAccount(gid);
		// Without an account for gid, no rename happens.
		if (account != null && name.length() != 0 && !name.equals(account.getNickName())) {
			try {
				SystemUtility.deviceNikeName(name, gid);
			} catch (JSONException e) {
				// Even when deviceNikeName throws, the account is still updated and the event
				// still posted.
				e.printStackTrace();
			}
			account.setNickName(name);
			acMger.updateAccount(gid, account);
			EventBusFactory.postEvent(new DeviceListEvent());
		}
		// A switch is sent when it differs from what the hub last reported (or it never did).
		String jamming = jammingSwitch.isChecked() ? "1" : "0";
		if (!jamming.equals(rfCmd)) {
			// parseInt turns "1" or "0" into 1 or 0.
			sendSetDeviceDetection(Integer.parseInt(jamming));
		}
		String door = doorSwitch.isChecked() ? "1" : "0";
		if (!door.equals(doorDet)) {
			sendSetDoorDetection(Integer.parseInt(door));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_right_image) {
			sure();
			hideSoftKeyboard();
			onBack();
		} else if (v.getId() == R.id.title_left_image_back) {
			hideSoftKeyboard();
			onBack();
		}
	}
}
