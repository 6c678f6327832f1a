/*
 * The camera's SD card settings screen. onCreateView reads the card state and the two recording
 * switches from mMemoryCache, using keys prefixed with the device id, and shows them. It enables
 * the format button only when a card is reported. Each switch click sends that switch's state as 1
 * or 0. The format button first opens a confirmation dialog, and only its OK button sends the
 * format request. The back arrow in the title bar goes to onBack, which pops the back stack.
 */
package com.selnevik.p70.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.custom.view.SwitchButton;
import com.selnevik.w120plus.R;

/**
 * The camera's SD card: recording to it and loop recording on or off, and, when a card is in,
 * formatting it after a confirmation.
 */
public class IP116sSdCardManageFragment extends IP116sSettingBaseFragment {
	/**
	 * These are kept as fields so that onClick can read their checked state when sending.
	 */
	private SwitchButton record_sb, round_sb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ip116s_frag_sdcard, container, false);
		// gid prefixes every cache key read below, so only this device's values are shown.
		String gid = getCache().getIP116DeviceId();
		setActionTitle();
		// The back arrow belongs to the activity's title bar, not to this fragment's view, so it
		// is found through getActivity(). Its clicks still come to onClick here.
		ImageButton back = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		back.setImageResource(R.drawable.w020_h_back);
		back.setOnClickListener(this);
		// "0" or nothing cached: no card
		String state = mMemoryCache.get(gid + "sd_card_state");
		boolean haveSD = state != null && !state.equals("0");
		record_sb = (SwitchButton) view.findViewById(R.id.ip116s_sd_record_sb);
		round_sb = (SwitchButton) view.findViewById(R.id.ip116s_sd_round_sb);
		// Only the exact string "1" counts as on. A null value (never reported) or any other value
		// leaves the switch off.
		record_sb.setChecked("1".equals(mMemoryCache.get(gid + "sd_record_switch")));
		round_sb.setChecked("1".equals(mMemoryCache.get(gid + "sd_record_round")));
		record_sb.setOnClickListener(this);
		round_sb.setOnClickListener(this);
		Button format = (Button) view.findViewById(R.id.ip116s_sd_format_btn);
		// With haveSD false the button is disabled, so confirmFormat can only be reached while a
		// card is reported.
		format.setEnabled(haveSD);
		format.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ip116s_title_left_imgb) {
			onBack();
		} else if (id == R.id.ip116s_sd_record_sb) {
			// Sends the switch's current checked state, mapped to 1 (on) or 0 (off).
			sendSDRecordSwitch_H(record_sb.isChecked() ? 1 : 0);
		} else if (id == R.id.ip116s_sd_round_sb) {
			sendSDRecordRound_H(round_sb.isChecked() ? 1 : 0);
		} else if (id == R.id.ip116s_sd_format_btn) {
			confirmFormat();
		}
	}

	private void confirmFormat() {
		// Declared final so that both button listeners below can dismiss this same dialog.
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The layout is set on the window of the already shown dialog, so the findViewById calls
		// below look inside it.
		window.setContentView(R.layout.ip116s_formatsd_dialog);
		((TextView) build.findViewById(R.id.prv_warning)).setText(R.string.pt180_set_other_micro_sd1);
		((TextView) build.findViewById(R.id.dialog_tv)).setText(R.string.pt180_set_other_micro_sd2);
		// Cancel only closes the dialog and sends nothing.
		build.findViewById(R.id.custom_dialog_cancel_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		build.findViewById(R.id.custom_dialog_ok_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is sent and the dialog closes at once; no result is awaited here.
				sendSetSDFormat_H();
				build.dismiss();
			}
		});
	}
}
