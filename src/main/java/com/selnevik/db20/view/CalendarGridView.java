/*
 * Sets up a fixed calendar-style grid in its constructor: seven columns that fill the parent's
 * width and wrap their content's height, 10 px between rows and none between columns, a
 * transparent background and selector, and the vertical scrollbar turned off.
 */
package com.selnevik.db20.view;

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

	private void setGirdView()
	{
	    // These spacings are raw pixels, since setVerticalSpacing and setHorizontalSpacing take
	    // pixel values.
	    int verticalSpacing=10; 
	    int horizontalSpacing=0; 
	    this.setLayoutParams(new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT,
	            LinearLayout.LayoutParams.WRAP_CONTENT));
	    this.setNumColumns(7);
	    this.setGravity(Gravity.CENTER_VERTICAL);
	    this.setVerticalSpacing(verticalSpacing);
	    this.setHorizontalSpacing(horizontalSpacing);
	    this.setBackgroundColor(getResources().getColor(
	            android.R.color.transparent));
	    this.setVerticalScrollBarEnabled(false);
	    this.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
}
