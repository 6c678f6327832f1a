package com.selnevik.db20.fragment;

import com.selnevik.w120plus.R;

/** The doorbell's voice message page (its settings are not in the app's sources). */
public class DB20VoiceMessageFragment extends DB20PlainSettingFragment {

	public DB20VoiceMessageFragment() {
		super(R.string.db20_setting);
	}
}
