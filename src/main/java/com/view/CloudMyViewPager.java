package com.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The calendar pager of the cloud calendar: the same six-row pager as the P70 calendar's.
 */
public class CloudMyViewPager extends com.selnevik.p70.view.MyViewPager {

	public CloudMyViewPager(Context context) {
		super(context);
	}

	public CloudMyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
