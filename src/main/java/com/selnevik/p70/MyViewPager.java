/*
 * Sizes a ViewPager from its children: each child is measured with unlimited height, and the
 * pager's height is fixed at six times the tallest child plus 5 dp.
 */
package com.selnevik.p70;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class MyViewPager extends ViewPager {

	private float scale = 0.0f;


	public MyViewPager(Context context) {
		super(context);
		scale = context.getResources().getDisplayMetrics().density;
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scale = context.getResources().getDisplayMetrics().density;

	}

	/**
	 * 计算高度，取最大的那个值
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// For example, a tallest child of 40 px at density 2 gives 6 × 40 + ceil(10) = 250 px.
			int h = 6 * child.getMeasuredHeight() + (int) Math.ceil(5 * scale);
			if (h > height)
				height = h;
		}
		// With no children the height stays 0.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


}
