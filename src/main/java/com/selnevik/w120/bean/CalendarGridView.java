/*
 * Sets up a seven-column grid with transparent background and selector and no scroll bar, used to
 * hold the month cells that CalendarGridViewAdapter supplies.
 */
package com.selnevik.w120.bean;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

public class CalendarGridView extends GridView {

	public CalendarGridView(Context context) {
		super(context);
		setGirdView();
	}

	private void setGirdView() {
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// One column per weekday, so the adapter's 42 dates form six week rows.
		setNumColumns(7);
		setGravity(Gravity.CENTER_VERTICAL);
		setVerticalSpacing(10);
		setHorizontalSpacing(0);
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
		setVerticalScrollBarEnabled(false);
		// A transparent selector hides the default touch highlight on cells.
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
}
