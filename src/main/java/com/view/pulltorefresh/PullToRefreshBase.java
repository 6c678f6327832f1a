/*
 * Stacks a header spinner, the wrapped scrolling view and a footer spinner vertically, with
 * negative padding so that only the wrapped view shows. A vertical drag that starts while the
 * wrapped view is at its top (or, in Mode.BOTH, at its end) is taken over and scrolls this layout
 * by half the finger's distance, bringing the header or footer into view. If released at least one
 * indicator height out, the layout holds the indicator fully shown, marks itself refreshing and
 * calls the listener; otherwise it animates back to 0. While refreshing, touches go to the wrapped
 * view until onRefreshComplete() scrolls back.
 */
package com.view.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selnevik.w120plus.R;

/**
 * Pull-to-refresh around a scrolling view: pulled down at its top (or up at its end) far enough
 * and let go, it shows a spinner and calls its OnRefreshListener2 until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/**
		 * DISABLED blocks both ends, PULL_FROM_START allows only the top, and BOTH also allows the
		 * end.
		 */
		DISABLED, PULL_FROM_START, BOTH;

		boolean allowsStart() {
			return this != DISABLED;
		}

		boolean allowsEnd() {
			return this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The layout moves one pixel for every two pixels of finger travel.
	 */
	private static final float FRICTION = 2f;

	private final T mRefreshableView;
	private final FrameLayout mHeader;
	private final FrameLayout mFooter;
	private final int mIndicatorSize;
	private ValueAnimator mAnimator;
	private final int mTouchSlop;
	private Mode mMode;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private boolean mPullFromStart;
	/**
	 * Where the gesture started and the last y seen; the pull distance is measured from mInitialY.
	 */
	private float mInitialY, mInitialX, mLastY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// The attribute maps 0 to DISABLED, 1 to PULL_FROM_START, and anything else, including the
		// default 3, to BOTH.
		int mode = a.getInt(R.styleable.PullToRefresh_ptrMode, 3);
		a.recycle();
		mMode = mode == 0 ? Mode.DISABLED : mode == 1 ? Mode.PULL_FROM_START : Mode.BOTH;
		// The indicator height: 56 dp in pixels.
		mIndicatorSize = (int) (56 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = indicator(context);
		mFooter = indicator(context);
		// Called from this constructor, so a subclass's own fields are not yet initialised when
		// createRefreshableView runs.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorSize));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorSize));
		// Header and footer sit just outside the visible area until pulled into it.
		setPadding(0, -mIndicatorSize, 0, -mIndicatorSize);
	}

	private FrameLayout indicator(Context context) {
		FrameLayout frame = new FrameLayout(context);
		frame.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return frame;
	}

	/** The list (or other scrolling view) this one wraps. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the header spinner and calls the listener as a pull from the start would. */
	public final void setRefreshing() {
		startRefresh(true);
	}

	/** Hides the spinner once the caller has its data. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		// mRefreshing is cleared before the scroll back, so touches are handled again at once.
		smoothScrollTo(0);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		if (mRefreshableView instanceof AbsListView) {
			((AbsListView) mRefreshableView).setOnScrollListener(listener);
		}
	}

	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		// A negative scroll shows the header above and a positive scroll shows the footer below,
		// each by exactly its height.
		smoothScrollTo(fromStart ? -mIndicatorSize : mIndicatorSize);
		if (mListener != null) {
			if (fromStart) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}

	protected boolean isReadyForPullStart() {
		if (!(mRefreshableView instanceof AbsListView)) {
			// A view that is not a list is ready when it is unscrolled.
			return mRefreshableView.getScrollY() == 0;
		}
		AbsListView list = (AbsListView) mRefreshableView;
		Adapter adapter = list.getAdapter();
		// An empty list, or one with no child views, can always be pulled.
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		// Ready when the first item is shown and its top is not above the top padding.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	protected boolean isReadyForPullEnd() {
		if (!(mRefreshableView instanceof AbsListView)) {
			// Only lists can be pulled from the end.
			return false;
		}
		AbsListView list = (AbsListView) mRefreshableView;
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// Ready when the last visible item is the adapter's last one and its bottom lies within
		// the bottom padding.
		return list.getLastVisiblePosition() == adapter.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the mode is disabled or a refresh is running, every touch goes to the wrapped
		// view.
		if (!mMode.allowsStart() || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = mLastY = ev.getY();
			mInitialX = ev.getX();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mInitialY;
			// The move must pass the slop and be more vertical than horizontal; a pull down needs
			// the start ready, and a pull up needs BOTH and the end ready.
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mInitialX)) {
				if (dy > 0 && isReadyForPullStart()) {
					mBeingDragged = true;
					mPullFromStart = true;
				} else if (dy < 0 && mMode.allowsEnd() && isReadyForPullEnd()) {
					mBeingDragged = true;
					mPullFromStart = false;
				}
				mLastY = ev.getY();
			}
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mMode.allowsStart() || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = mLastY = ev.getY();
			// Claims the gesture only when a pull could begin from the current position.
			return isReadyForPullStart() || (mMode.allowsEnd() && isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				// Reuses the intercept test so that a drag can also start here.
				return onInterceptTouchEvent(ev);
			}
			mLastY = ev.getY();
			// For example, a finger 150 px below the start gives -75; a pull from the start keeps
			// only negative values, and a pull from the end keeps only positive ones.
			int pull = Math.round((mInitialY - mLastY) / FRICTION);
			scrollTo(0, mPullFromStart ? Math.min(0, pull) : Math.max(0, pull));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mBeingDragged) {
				return false;
			}
			mBeingDragged = false;
			// For example, at density 2 the indicator is 112 px, so the finger must travel 224 px.
			if (Math.abs(getScrollY()) >= mIndicatorSize) {
				startRefresh(mPullFromStart);
			} else {
				smoothScrollTo(0);
			}
			return true;
		}
		return false;
	}

	private void smoothScrollTo(int y) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Cancels any running animation first so two never conflict, then animates over 200 ms.
		mAnimator = ValueAnimator.ofInt(getScrollY(), y).setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}
}
