/*
 * Sets up a full-width, wrap-height grid with seven columns, 10-pixel row spacing and no column
 * gap for use as a calendar page.
 */
package com.selnevik.p70.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

public class CalendarGridView extends GridView{

	public CalendarGridView(Context context) {
		super(context);
		setGirdView();
	}
	
	private void setGirdView(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setNumColumns(7);
		setGravity(Gravity.CENTER_VERTICAL);
		setVerticalSpacing(10);
		setHorizontalSpacing(0);
		setBackgroundColor(getResources().getColor(android.R.color.transparent));   
		setVerticalScrollBarEnabled(false);
		// With a transparent selector, a tapped cell shows no highlight. Any selection look comes
		// from the cell views themselves.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setSelector(dw);
	}
}
