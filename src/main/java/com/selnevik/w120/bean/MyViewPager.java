/*
 * A ViewPager that sets its own height from its pages instead of the parent's height spec. Each
 * child is measured without a height limit, and the pager takes the largest result scaled by six
 * plus a margin.
 */
package com.selnevik.w120.bean;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class MyViewPager extends ViewPager {

	private float scale = 0;

	public MyViewPager(Context context) {
		super(context);
		// Screen density, used to turn the 5dp margin into pixels.
		scale = context.getResources().getDisplayMetrics().density;
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scale = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Sizes the pager to six times the tallest child's height plus a 5dp margin.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// UNSPECIFIED lets each page report its natural height.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int h = child.getMeasuredHeight();

			// Example: a child 40px tall at density 2 gives 40 × 6 + 10 = 250px.
			h = h * 6 + (int) Math.ceil(scale * 5);
			if (h > height)
				height = h;
		}

		// EXACTLY fixes the pager to the computed height; with no children this is 0.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
