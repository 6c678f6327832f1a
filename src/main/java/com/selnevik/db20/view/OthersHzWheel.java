/*
 * A two-row wheel for 50 Hz (position 0) or 60 Hz (position 1); the pick goes to the given
 * DB20OtherFragment as position and label.
 */
package com.selnevik.db20.view;

import android.content.Context;

import com.selnevik.db20.fragment.DB20OtherFragment;
import com.selnevik.w120plus.R;

/**
 * Wheel for the power line frequency: 0 = 50 Hz, 1 = 60 Hz.
 */
public class OthersHzWheel extends DB20ListWheel {
	private final DB20OtherFragment fragment;

	public OthersHzWheel(Context context, DB20OtherFragment fragment, int selection) {
		super(context, new String[]{context.getString(R.string.db20_set_frequence_50hz),
				context.getString(R.string.db20_set_frequence_60hz)}, selection);
		this.fragment = fragment;
	}

	@Override
	protected void onPicked(int position, String label) {
		// Scrolling previews nothing; only submit reaches the fragment.
		fragment.onBirthCallBack(position, label);
	}
}
