package com.selnevik.db20.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The DB20 calendar's pager (db20_alarm_set_popwind): the P70 calendar pager under this name.
 */
public class MyViewPager extends com.selnevik.p70.view.MyViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
