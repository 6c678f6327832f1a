/*
 * Configures a GridView as a seven-column calendar grid with fixed row spacing, a transparent
 * background and no vertical scrollbar, all applied once from its only constructor.
 */
package com.selnevik.w120.view;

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
	
	/**
	 * W120S日历控件GridView的基本设置
	 */
	private void setGirdView(){

		setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT
				));
	
		// Seven columns give one column per weekday, matching the seven-day rows the adapter
		// produces.
		setNumColumns(7); 			
		setGravity(Gravity.CENTER_VERTICAL); 
		// The value is in raw pixels, not dp, so the visible gap shrinks on denser screens.
		setVerticalSpacing(10); 	// y轴的间距
		setHorizontalSpacing(0);    // x轴的间距
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
		setVerticalScrollBarEnabled(false);
		// A transparent selector hides the default press highlight over cells.
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
}
