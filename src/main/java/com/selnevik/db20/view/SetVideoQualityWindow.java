package com.selnevik.db20.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.selnevik.w120plus.R;

/**
 * The bottom popup of com.selnevik.p70.SetVideoQualityWindow offering night vision: the rows read
 * auto (0), on (1) and off (2), and the current mode is highlighted.
 */
public class SetVideoQualityWindow extends com.selnevik.p70.SetVideoQualityWindow {

	public SetVideoQualityWindow(Activity context, View.OnClickListener itemsOnClick, int mode) {
		super(context, itemsOnClick, null);
		int[] rows = {R.id.ip116s_popwind_one_btn, R.id.ip116s_popwind_two_btn, R.id.ip116s_popwind_three_btn};
		int[] labels = {R.string.db20_night_vision_auto, R.string.db20_night_vision_open, R.string.db20_night_vision_off};
		for (int i = 0; i < rows.length; i++) {
			Button row = (Button) getContentView().findViewById(rows[i]);
			row.setText(labels[i]);
			if (i == mode) {
				row.setTextColor(context.getResources().getColor(com.module.base.R.color.db20_button_blue));
			}
		}
	}
}
