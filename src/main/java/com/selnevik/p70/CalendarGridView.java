/*
 * Sets up a full-width grid of seven columns for the day cells of a month, with a transparent
 * background and selector, no vertical scroll bar and 10 px between rows.
 */
package com.selnevik.p70;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

public class CalendarGridView extends GridView {
	public CalendarGridView (Context context) {
		super(context);
		
		setGirdView();
	}
	
	private void setGirdView() {
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setNumColumns(7);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setVerticalSpacing(10);
		this.setHorizontalSpacing(0);
		this.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		this.setVerticalScrollBarEnabled(false);
		// A transparent selector stops a tapped cell from showing the default highlight over its
		// own colors.
		this.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
	}
}
