/*
 * Lays out a row with its first child filling the view and an optional second child placed just
 * past the right edge, then reveals that second child by scrolling this view horizontally, keeping
 * getScrollX() between 0 and the child's measured width. onInterceptTouchEvent decides when a
 * horizontal drag takes over from the children. onTouchEvent follows the finger and, on release,
 * settles the row open or closed through smoothTo. A listener hears when a drag starts and when it
 * is released.
 */
package com.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.selnevik.w120plus.R;

/**
 * A row whose first child is the content and whose second child is a menu hidden at its right
 * edge: dragging the content to the left opens the menu, and it settles open or closed.
 */
public class SwipeLayout extends ViewGroup {

	/** Told when a drag of this row starts and when the row has settled. */
	public interface OnSwipeStateListener {
		void onSwipeStart(SwipeLayout layout);

		void onSwipeEnd(SwipeLayout layout);
	}

	/**
	 * The running settle animation; each new one cancels it so two animations never scroll the row
	 * at once.
	 */
	private ValueAnimator mAnimator;
	private final int mTouchSlop;
	/**
	 * Read from the click_to_close attribute, true when the attribute is absent.
	 */
	private final boolean mClickToClose;
	private boolean mSwipeEnabled = true;
	private OnSwipeStateListener mStateListener;
	/**
	 * mDownX and mDownY hold where the gesture began, for the slop tests; mLastX is the previous
	 * finger x that each drag step scrolls from.
	 */
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeDragLayout);
		mClickToClose = a.getBoolean(R.styleable.SwipeDragLayout_click_to_close, true);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeEnabled(boolean enabled) {
		mSwipeEnabled = enabled;
	}

	public void setOnSwipeStateListener(OnSwipeStateListener listener) {
		mStateListener = listener;
	}

	private int menuWidth() {
		// The menu is the second child; with only one child the open position is 0, so open()
		// shows nothing.
		return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
	}

	public boolean isOpen() {
		// Any scroll counts, so a row that is still animating shut reports open.
		return getScrollX() > 0;
	}

	public void open() {
		smoothTo(menuWidth());
	}

	public void close(boolean animate) {
		if (animate) {
			smoothTo(0);
		} else {
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			scrollTo(0, 0);
		}
	}

	private void smoothTo(int x) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(getScrollX(), x).setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View content = getChildAt(0);
		// Assumes a first child exists, since getChildAt(0) is used without a check.
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		int w = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
		int h = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		// The content is measured again at exactly the row's size, so it fills the row.
		content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		if (getChildCount() > 1) {
			View menu = getChildAt(1);
			// The menu takes its own natural width and the row's height.
			menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		getChildAt(0).layout(0, 0, w, b - t);
		if (getChildCount() > 1) {
			// Placed from w to w plus the menu width, outside the row's bounds until the row is
			// scrolled.
			getChildAt(1).layout(w, 0, w + menuWidth(), b - t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// A tap on the content of an open row closes it.
			return mClickToClose && isOpen() && ev.getX() < getWidth() - getScrollX();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// Takes over only past the slop and only when the move is more horizontal than
			// vertical, so vertical scrolling of a list passes through.
			if (mSwipeEnabled && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				startDrag(ev);
			}
			return mDragging;
		}
		return false;
	}

	private void startDrag(MotionEvent ev) {
		mDragging = true;
		mLastX = ev.getX();
		// Keeps the scrolling parent from taking the rest of this gesture.
		getParent().requestDisallowInterceptTouchEvent(true);
		if (mStateListener != null) {
			mStateListener.onSwipeStart(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Claims the gesture so later moves arrive here even when no child took the down
			// event.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && mSwipeEnabled && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag(ev);
			}
			if (mDragging) {
				// A finger moving left raises the scroll: from scroll 0, a last x of 300 and a new
				// x of 260 give 40, which is then clamped to 0..menu width.
				int x = (int) (getScrollX() + mLastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// More than half of the menu shown opens the row: with a 120-wide menu, 61 opens
				// it and 60 closes it.
				if (getScrollX() > menuWidth() / 2) {
					open();
				} else {
					close(true);
				}
				// Called as the settle animation begins, not when it ends.
				if (mStateListener != null) {
					mStateListener.onSwipeEnd(this);
				}
			} else if (isOpen()) {
				// A tap without a drag closes an open row.
				close(true);
			}
			return true;
		}
		return true;
	}
}
