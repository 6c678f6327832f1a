package com.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView of SwipeLayout rows (the notification e-mail list): a touch that starts outside
 * the open row closes it first, so one row is open at a time.
 */
public class MySwipeListView extends RecyclerView {

	public MySwipeListView(Context context) {
		super(context);
	}

	public MySwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			View touched = findChildViewUnder(e.getX(), e.getY());
			for (int i = 0; i < getChildCount(); i++) {
				View row = getChildAt(i);
				SwipeLayout swipe = row instanceof SwipeLayout ? (SwipeLayout) row : null;
				if (swipe == null && row instanceof android.view.ViewGroup
						&& ((android.view.ViewGroup) row).getChildCount() > 0
						&& ((android.view.ViewGroup) row).getChildAt(0) instanceof SwipeLayout) {
					swipe = (SwipeLayout) ((android.view.ViewGroup) row).getChildAt(0);
				}
				if (swipe != null && row != touched && swipe.isOpen()) {
					swipe.close(true);
				}
			}
		}
		return super.onInterceptTouchEvent(e);
	}
}
