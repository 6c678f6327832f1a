/*
 * Builds the share screen: e-mail and alias fields, a multiple-choice list of the account's
 * devices with auth 0, an access choice and a share button. ownDevices holds those accounts in
 * list order, so a checked row maps to the device to share. When MainApplication.SHARE_USER is
 * set, the e-mail is filled in and locked, and that friend's existing shares tick the matching
 * devices and fill the alias. Sharing checks the e-mail format, calls addDevice once for each
 * ticked device, then goes back.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.base.database.AMShareDevice;
import com.base.database.Account;
import com.base.mqttServer.SystemUy;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * My shares "add": shares the account's own devices (auth admin) with a friend by e-mail, under an
 * alias, as an admin (advance, the default) or a user (general). Opened for a listed friend,
 * MainApplication.SHARE_USER names them and their devices come ticked.
 */
public class AddFriendFragment extends SelnevikBaseFragment {
	private EditText friendEmail, friendAlias;
	private ListView devicesList;
	/**
	 * Index-aligned with the list rows.
	 */
	private final List<Account> ownDevices = new ArrayList<Account>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.selnevik_frag_add_friend, null);
		initTitleBarGone();
		ImageButton back = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
		back.setImageResource(R.drawable.w020_h_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.selnevik_add_friend);
		friendEmail = (EditText) view.findViewById(R.id.friend_email);
		friendAlias = (EditText) view.findViewById(R.id.friend_alias);
		devicesList = (ListView) view.findViewById(R.id.friend_devices_lv);
		view.findViewById(R.id.friend_share).setOnClickListener(this);
		initDevices();
		return view;
	}

	private void initDevices() {
		List<String> names = new ArrayList<String>();
		for (Account account : MainApplication.AccountManager.getAccountList()) {
			if (account.getAuth() == 0) {
				ownDevices.add(account);
				String nickname = account.getNickName();
				// A null or empty nickname shows the gid instead.
				names.add(nickname == null || nickname.isEmpty() ? account.getGid() : nickname);
			}
		}
		devicesList.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_multiple_choice, names));
		if (MainApplication.SHARE_USER.isEmpty()) {
			return;
		}
		friendEmail.setText(MainApplication.SHARE_USER);
		friendEmail.setEnabled(false);
		// Shares keyed by friend e-mail; no entry leaves every row unticked.
		List<AMShareDevice> shared = mApp.getSareList().get(MainApplication.SHARE_USER);
		for (int n = 0; shared != null && n < shared.size(); n++) {
			AMShareDevice device = shared.get(n);
			// When several shares carry an alias, the last one fills the field.
			if (device.getShareAlias() != null) {
				friendAlias.setText(device.getShareAlias());
			}
			for (int i = 0; i < ownDevices.size(); i++) {
				// A share for a device that is not among ownDevices ticks nothing.
				if (ownDevices.get(i).getGid().equals(device.getDeviceId())) {
					devicesList.setItemChecked(i, true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image_back:
			onBack();
			break;
		case R.id.friend_share:
			String email = friendEmail.getText().toString().trim();
			String alias = friendAlias.getText().toString().trim();
			// An invalid e-mail stops here with a toast, and nothing is sent.
			if (!SystemUtility.isCheckEmail(email)) {
				ToastUtil.showToast(R.string.selnevik_toast_youxianggeshibuzhengque);
				return;
			}
			// Rows never touched read as false.
			SparseBooleanArray checked = devicesList.getCheckedItemPositions();
			// The general button gives general access; anything else, including no choice, gives
			// advance.
			String auth = ((RadioGroup) getView().findViewById(R.id.friend_access)).getCheckedRadioButtonId() == R.id.friend_general
					? SystemUy.AM_AUTH_GENERAL : SystemUtility.AM_AUTH_ADVANCE;
			for (int i = 0; i < ownDevices.size(); i++) {
				if (checked.get(i)) {
					// One request per ticked device, with empty strings for the last three
					// arguments; if no device is ticked, nothing is sent but the screen still goes
					// back.
					addDevice(ownDevices.get(i).getGid(), auth, email, alias, "", "", "");
				}
			}
			onBack();
			break;
		}
	}

	@Override
	public boolean onBack() {
		// Pops the back stack, then returns the base class's result.
		getActivity().getSupportFragmentManager().popBackStack();
		return super.onBack();
	}
}
