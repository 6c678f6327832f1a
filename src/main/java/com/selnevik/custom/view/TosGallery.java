/*
 * Lays out equally sized adapter items along one axis around a fractional offset measured in
 * items, so the item at the centre is the selection. Measuring takes the item size from item 0.
 * Each layout recycles every child, then rebuilds only the items that can reach the visible span,
 * placing each by its distance from the centre. A drag moves the offset directly. On release, a
 * target item is chosen and OverScroller animates to it through mFlingStep, until settle() wraps
 * the offset into range and reports the selection. With scroll cycle on, indices past either end
 * map back into the adapter by modulo.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.SpinnerAdapter;

import com.selnevik.w120plus.R;

import java.util.ArrayList;

/**
 * A strip of equally sized adapter items that scrolls by drag and fling and always settles with
 * one item centred: that item is the selection. With scroll cycle on, the strip wraps around.
 */
public class TosGallery extends TosAdapterView<SpinnerAdapter> {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private SpinnerAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Clamps the old selection into the new count. When the count drops to zero, min gives
			// -1 and max lifts it to 0, and setSelection then stores selection -1.
			setSelection(Math.max(0, Math.min(mSelectedPosition, getCount() - 1)));
		}
	};
	private int mOrientation = HORIZONTAL;
	private boolean mScrollCycle = true;
	private int mSpacing;
	private float mUnselectedAlpha;
	private int mAnimationDuration;

	/** Scroll offset in items: 2.5 means halfway between item 2 and item 3. */
	private float mScrollPos;
	/**
	 * Item length along the axis plus spacing, in pixels. It stays 0 until onMeasure runs, which
	 * keeps layout and touch handling idle.
	 */
	private int mItemSize;
	/**
	 * Views taken out of the layout, handed back last-in-first-out as convertView by obtain().
	 */
	private final ArrayList<View> mRecycled = new ArrayList<View>();
	/**
	 * For each child in child order, the unwrapped item index it shows. When cycling, this can be
	 * negative or at least the count.
	 */
	private final ArrayList<Integer> mChildIndex = new ArrayList<Integer>();

	private final OverScroller mScroller;
	private VelocityTracker mVelocity;
	private float mLastTouch;
	private boolean mDragging;
	private final int mTouchSlop;
	private final int mMinFling;
	/**
	 * Axis coordinate at ACTION_DOWN; interception compares later moves against it to apply the
	 * touch slop.
	 */
	private float mDownTouch;

	private final Runnable mFlingStep = new Runnable() {
		@Override
		public void run() {
			// Each frame reads the offset in thousandths (getCurrY 2500 gives 2.5), lays out again
			// and reposts itself; once the scroller finishes, settle() runs.
			if (mScroller.computeScrollOffset()) {
				mScrollPos = mScroller.getCurrY() / (float) SCALE;
				requestLayout();
				postOnAnimation(this);
			} else {
				settle();
			}
		}
	};
	/** OverScroller works in ints: positions are kept in 1/SCALE items while it runs. */
	private static final int SCALE = 1000;

	public TosGallery(Context context) {
		this(context, null);
	}

	public TosGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TosGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Gallery, defStyle, 0);
		mSpacing = a.getDimensionPixelOffset(R.styleable.Gallery_spacing, 0);
		mUnselectedAlpha = a.getFloat(R.styleable.Gallery_unselectedAlpha, 1f);
		// Read as a float and truncated to whole milliseconds per item travelled; 400 when unset.
		mAnimationDuration = (int) a.getFloat(R.styleable.Gallery_animationDuration, 400f);
		a.recycle();
		mScroller = new OverScroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		setWillNotDraw(false);
	}

	protected void setOrientation(int orientation) {
		mOrientation = orientation;
		requestLayout();
	}

	public void setScrollCycle(boolean scrollCycle) {
		mScrollCycle = scrollCycle;
	}

	public boolean isScrollCycle() {
		return mScrollCycle;
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// The old adapter's views cannot serve as convert views for the new one, so the pool and
		// the children are dropped.
		mRecycled.clear();
		removeAllViewsInLayout();
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mSelectedPosition = -1;
		setSelection(0);
	}

	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		removeCallbacks(mFlingStep);
		// Clamps into 0..count-1: with 6 items, position 9 becomes 5. An empty adapter gives
		// offset 0 and selection -1.
		mScrollPos = getCount() == 0 ? 0 : Math.max(0, Math.min(position, getCount() - 1));
		mSelectedPosition = getCount() == 0 ? -1 : (int) mScrollPos;
		requestLayout();
		checkSelectionChanged();
	}

	@Override
	public View getSelectedView() {
		// The rounded offset is the centred index; null when no child shows it, as before the
		// first layout.
		int i = mChildIndex.indexOf(Math.round(mScrollPos));
		return i < 0 ? null : getChildAt(i);
	}

	private boolean vertical() {
		return mOrientation == VERTICAL;
	}

	private int axisLength() {
		return vertical() ? getHeight() : getWidth();
	}

	private int positionOf(int index) {
		int count = getCount();
		// The double modulo keeps negative indices in range: with 5 items, index -1 gives (-1 + 5)
		// % 5 = 4. Callers reach this only with items present.
		return ((index % count) + count) % count;
	}

	private View obtain(int index) {
		View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
		View v = mAdapter.getView(positionOf(index), convert, this);
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			// Default params fill the cross axis and wrap along the scroll axis.
			lp = new LayoutParams(vertical() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
					vertical() ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(v, -1, lp, true);
		// Only the cross axis gets the parent's content size. Along the scroll axis 0 is passed,
		// so childSpec falls back to UNSPECIFIED for MATCH_PARENT.
		int w = vertical() ? getMeasuredWidth() - getPaddingLeft() - getPaddingRight() : 0;
		int h = vertical() ? 0 : getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		v.measure(childSpec(lp.width, w), childSpec(lp.height, h));
		return v;
	}

	/**
	 * A fixed size is exact; MATCH_PARENT is exact only when the parent size is known; anything
	 * else is unspecified.
	 */
	private static int childSpec(int size, int parent) {
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		if (size == LayoutParams.MATCH_PARENT && parent > 0) {
			return MeasureSpec.makeMeasureSpec(parent, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getCount() == 0) {
			return;
		}
		// Item size comes from the first item; a wheel with a free height shows five items.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		// obtain() reads getMeasuredWidth/Height for the cross axis, so the provisional size set
		// just above has to exist first.
		View first = obtain(0);
		mItemSize = (vertical() ? first.getMeasuredHeight() : first.getMeasuredWidth()) + mSpacing;
		removeViewInLayout(first);
		mRecycled.add(first);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// With 50 px items and no padding this asks for 250 px, which resolveSize may shrink to an
		// AT_MOST bound.
		if (vertical() && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = resolveSize(mItemSize * 5 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		}
		if (!vertical() && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			width = resolveSize(mItemSize * 5 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every child returns to the pool before the rebuild, so the pool only holds what was last
		// on screen.
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		mChildIndex.clear();
		int count = getCount();
		if (count == 0 || mItemSize <= 0) {
			return;
		}
		int center = axisLength() / 2;
		// The number of items from the centre to an edge, plus two. With a 250 px axis and 50 px
		// items: center 125, reach 4, so indices base-4..base+4 are built.
		int reach = center / mItemSize + 2;
		int base = (int) Math.floor(mScrollPos);
		for (int index = base - reach; index <= base + reach; index++) {
			// Without cycling, indices outside the adapter are skipped, leaving blank space past
			// the ends.
			if (!mScrollCycle && (index < 0 || index >= count)) {
				continue;
			}
			View v = obtain(index);
			mChildIndex.add(index);
			// With center 125, item 50 and offset 2.5, item 3 starts at 125 + 25 - 25 = 125.
			int start = center + Math.round((index - mScrollPos) * mItemSize) - mItemSize / 2;
			if (vertical()) {
				int left = getPaddingLeft();
				v.layout(left, start, left + v.getMeasuredWidth(), start + v.getMeasuredHeight());
			} else {
				int top = getPaddingTop();
				v.layout(start, top, start + v.getMeasuredWidth(), top + v.getMeasuredHeight());
			}
			// Only the index the offset rounds to is drawn at full alpha.
			v.setAlpha(index == Math.round(mScrollPos) ? 1f : mUnselectedAlpha);
		}
	}

	private float axis(MotionEvent ev) {
		return vertical() ? ev.getY() : ev.getX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownTouch = axis(ev);
			// A press during an animation is taken at once so it can stop the scroll; other
			// presses reach the children until the move passes the slop.
			mDragging = !mScroller.isFinished();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(axis(ev) - mDownTouch) > mTouchSlop) {
			mDragging = true;
			// Starting the drag from here avoids a jump by the slop distance.
			mLastTouch = axis(ev);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getCount() == 0 || mItemSize <= 0) {
			return false;
		}
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			removeCallbacks(mFlingStep);
			mLastTouch = axis(ev);
			// Keeps ancestors from taking over the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger one item length moves the offset one item, opposite to the finger:
			// a 25 px move toward the start with 50 px items adds 0.5.
			float pos = mScrollPos + (mLastTouch - axis(ev)) / mItemSize;
			mLastTouch = axis(ev);
			mScrollPos = mScrollCycle ? pos : Math.max(0, Math.min(pos, getCount() - 1));
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second.
			mVelocity.computeCurrentVelocity(1000);
			float v = vertical() ? mVelocity.getYVelocity() : mVelocity.getXVelocity();
			mVelocity.recycle();
			mVelocity = null;
			float target = mScrollPos;
			if (Math.abs(v) > mMinFling) {
				// A fling travels as far as a deceleration of about 8 items/s² would take it.
				target -= v * Math.abs(v) / (2f * 8f * mItemSize * mItemSize);
			}
			// Rounds to the nearest item: a slow release at 2.4 goes to 2.
			scrollToItem(Math.round(target));
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void scrollToItem(int index) {
		if (!mScrollCycle) {
			index = Math.max(0, Math.min(index, getCount() - 1));
		}
		// OverScroller needs ints, so the offset goes in thousandths: 2.4 becomes 2400, and item 2
		// gives a distance of -400.
		int from = Math.round(mScrollPos * SCALE);
		int dist = index * SCALE - from;
		// Allows mAnimationDuration per whole item travelled, at least one and at most 2000 ms:
		// 400 ms with a distance of 3400 gives 1200 ms.
		int duration = Math.min(mAnimationDuration * Math.max(1, Math.abs(dist) / SCALE), 2000);
		mScroller.startScroll(0, from, 0, dist, duration);
		// The offset rides on the y coordinate whatever the orientation.
		postOnAnimation(mFlingStep);
	}

	/** The strip has stopped: the centred item is the selection. */
	private void settle() {
		int index = Math.round(mScrollPos);
		// Wraps the index into the adapter: with 5 items, index 7 becomes 2. The shift of -5 moves
		// the child indices to match, so getSelectedView finds the centred child before the next
		// layout.
		mScrollPos = mScrollCycle ? positionOf(index) : index;
		int shift = (int) mScrollPos - index;
		for (int i = 0; i < mChildIndex.size(); i++) {
			mChildIndex.set(i, mChildIndex.get(i) + shift);
		}
		mSelectedPosition = (int) mScrollPos;
		requestLayout();
		checkSelectionChanged();
	}
}
