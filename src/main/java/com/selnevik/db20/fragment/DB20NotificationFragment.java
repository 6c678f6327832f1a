/*
 * Builds the notification page under the DB20 title bar: a push switch, a ringtone row and an
 * e-mail row that opens the verification screen. The switch writes "1" or "0" to the cache for
 * gid, then sends the value to the push server. A ringtone pick stores its index in the cache and
 * sends its label. The cached index sets both the shown label and the wheel's starting row. A
 * failed push request shows a toast; a successful one changes nothing.
 */
package com.selnevik.db20.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.db20.view.DB20ListWheel;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The doorbell's push notification: on or off, and the ringtone the phone plays for it (the six
 * tones DB20SetWifiSuccessfullyFragment reads back), kept on the push server and in the cache; and the push e-mails,
 * added through DB20EmailVerifyFragment.
 */
public class DB20NotificationFragment extends DB20SettingBaseFragment
		implements com.selnevik.p70.PushMessCallback, com.selnevik.db20.inter.PushMessCallback {
	/**
	 * Index 0 is the default ringtone and 1 to 5 the doorbell tones, matching the cached index.
	 */
	private String[] tones;
	private TextView ringingshow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.db20_frag_ringtone, container, false);
		setActionTitle();
		ImageButton menu = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
		menu.setImageResource(R.drawable.pt180_ic_left_back);
		menu.setOnClickListener(this);
		TextView title = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
		title.setText(R.string.wdb80DeviceSettingFrag_notification);
		title.setVisibility(View.VISIBLE);
		hideMainBottom();
		tones = new String[]{getString(R.string.db20_set_notification_ringtone),
				getString(R.string.db20_set_notification_doorbell1), getString(R.string.db20_set_notification_doorbell2),
				getString(R.string.db20_set_notification_doorbell3), getString(R.string.db20_set_notification_doorbell4),
				getString(R.string.db20_set_notification_doorbell5)};
		ringingshow = (TextView) view.findViewById(R.id.ringingshow);
		// tones must exist first, because toneIndex() indexes into it.
		ringingshow.setText(tones[toneIndex()]);
		view.findViewById(R.id.ringingRelat).setOnClickListener(this);
		view.findViewById(R.id.add_email_rl).setOnClickListener(this);
		SwitchButton notifyBtn = (SwitchButton) view.findViewById(R.id.remoteUnlockBtn);
		// On only when the cache holds "1"; null or any other value reads as off.
		notifyBtn.setChecked("1".equals(getCache().getDeviceNotifyEn(gid)));
		notifyBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String notifyEn = isChecked ? "1" : "0";
				// The cache takes the new value at once; the request's reply matters only on
				// failure, through pushMessFail.
				getCache().setDeviceNotifyEn(gid, notifyEn);
				SystemUtility.psbnotifyEn(gid, notifyEn, DB20NotificationFragment.this);
			}
		});
		return view;
	}

	/** The cached tone index, 0 (the default ringtone) when unknown. */
	private int toneIndex() {
		String saved = getCache().getPusMsgRingtone(gid);
		// Only one digit from 0 to 5 is accepted, so any other value falls back to 0 and
		// tones[...] stays in bounds.
		if (saved != null && saved.matches("[0-5]")) {
			return Integer.parseInt(saved);
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.db20_action_menuAndback) {
			onBack();
		} else if (id == R.id.add_email_rl) { // a push e-mail is added once its code is verified
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.db20_frame, new DB20EmailVerifyFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);
			transaction.commit();
		} else if (id == R.id.ringingRelat) {
			// The wheel opens on the cached tone and is anchored at the bottom of the main layout.
			new DB20ListWheel(getActivity(), tones, toneIndex()) {
				@Override
				protected void onPicked(int position, String label) {
					ringingshow.setText(label);
					// Saved as a string, the form toneIndex() parses back.
					getCache().setPusMsgRingtone(gid, "" + position);
					// The server receives the label text, not the index.
					SystemUtility.psbListSort(label, gid, null, DB20NotificationFragment.this);
				}
			}.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	public void pushMessSuccess(int code, Header[] headers, JSONObject response) {
	}

	@Override
	public void pushMessFail(int code, Header[] headers, Throwable throwable, JSONObject response) {
		ToastUtil.showToast(getString(R.string.aw1s_others_change_fail));
	}
}
