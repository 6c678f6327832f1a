package com.selnevik.db20.view;

import android.content.Context;

import com.selnevik.db20.fragment.DB20RingtongFragment;

/**
 * Wheel of the four doorbell ringtones (the names DB20RingtongFragment shows); scrolling previews
 * the ringtone under the cursor.
 */
public class RingtongWheel extends DB20ListWheel {
	private final DB20RingtongFragment fragment;

	public RingtongWheel(Context context, DB20RingtongFragment fragment, int selection) {
		super(context, new String[]{"Seasons", "The Mapmaker", "Vision in sleep", "Wolves"}, selection);
		this.fragment = fragment;
	}

	@Override
	protected void onScrolled(int position) {
		if (fragment != null) {
			fragment.onPositionBirthCallBack(position);
		}
	}

	@Override
	protected void onPicked(int position, String label) {
		fragment.onBirthCallBack(position, label);
	}
}
