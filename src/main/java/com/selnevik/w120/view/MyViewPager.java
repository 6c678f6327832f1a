/*
 * Sizes a ViewPager from its children rather than its incoming height: each child is measured
 * freely, its height multiplied by six plus a 5dp gap, and the tallest result becomes an exact
 * height.
 */
package com.selnevik.w120.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class MyViewPager extends ViewPager {
	/**
	 * Screen density, used to turn the 5dp gap into pixels.
	 */
	private float scale = 0;
	
	public MyViewPager(Context context) {
	    super(context);
	    scale = context.getResources().getDisplayMetrics().density;
	}

	public MyViewPager(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    scale = context.getResources().getDisplayMetrics().density;
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int maxHeight = 0;
	    for (int i = 0; i < getChildCount(); i++) {
	        View child = getChildAt(i);
	        // UNSPECIFIED lets the child report its natural height instead of being limited by the
	        // pager's incoming spec.
	        child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	        // Example: a child 50px tall at density 2 gives 300 + ceil(10) = 310px.
	        int h = (child.getMeasuredHeight() * 6) + (int) Math.ceil(5 * scale); //px
	        if (h > maxHeight) maxHeight = h;
	    }

	    // With no children maxHeight stays 0, so the pager is measured at zero height.
	    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
