/*
 * A ViewPager whose height is fixed from its children rather than from the parent's height spec.
 * Each child is measured with an unbounded height, and the pager takes the largest value of six
 * times that height plus 5 dp.
 */
package com.selnevik.p70.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class MyViewPager extends ViewPager {
	private float scale = 0;

	public MyViewPager(Context context) {
		super(context);
		scale = context.getResources().getDisplayMetrics().density;
	}

	public MyViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		scale = context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// For example, a 40 px child at density 2.0 gives 6*40 + ceil(10) = 250 px. The dp
			// term is rounded up, so it never adds less than 5 dp.
			final int h = 6 * child.getMeasuredHeight() + (int) Math.ceil(5 * scale);
			if (h > height) {
			 height = h; 
			 }
		}

		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
