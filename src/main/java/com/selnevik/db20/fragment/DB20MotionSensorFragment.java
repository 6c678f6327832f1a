package com.selnevik.db20.fragment;

import com.selnevik.w120plus.R;

/** The doorbell's motion sensor page (its settings are not in the app's sources). */
public class DB20MotionSensorFragment extends DB20PlainSettingFragment {

	public DB20MotionSensorFragment() {
		super(R.string.ip116_frag_motion_detecton);
	}
}
