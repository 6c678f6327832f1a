package com.selnevik.custom.SlidingMenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.selnevik.w120plus.R;

/**
 * A menu behind the content: the content slides right to show the left menu, by drag (touch
 * mode) or by toggle(), leaving behindOffset of itself visible; it settles open or closed.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	private View mMenu;
	private View mContent;
	private int mMode = LEFT;
	private int mBehindOffset;
	private float mBehindScrollScale;
	private float mFadeDegree;
	private boolean mFadeEnabled;
	private int mShadowWidth;
	private Drawable mShadow;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private OnOpenedListener mOnOpenedListener;
	private OnScrollingListener mOnScrollingListener;

	/** How far the content is moved right, 0..menuWidth(). */
	private int mOffset;
	private ValueAnimator mAnimator;
	private final int mTouchSlop;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		mMode = a.getInt(R.styleable.SlidingMenu_mode, LEFT);
		mBehindOffset = a.getDimensionPixelSize(R.styleable.SlidingMenu_behindOffset, 0);
		mBehindScrollScale = a.getFloat(R.styleable.SlidingMenu_behindScrollScale, 0.33f);
		mFadeEnabled = a.getBoolean(R.styleable.SlidingMenu_fadeEnabled, true);
		mFadeDegree = a.getFloat(R.styleable.SlidingMenu_fadeDegree, 0.33f);
		mShadowWidth = a.getDimensionPixelSize(R.styleable.SlidingMenu_shadowWidth, 0);
		mTouchModeAbove = a.getInt(R.styleable.SlidingMenu_touchModeAbove, TOUCHMODE_FULLSCREEN);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content);
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		addView(menu, 0);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(Drawable d) {
		mShadow = d;
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		mFadeEnabled = true;
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOnOpenedListener = listener;
	}

	public void setOnScrollingListener(OnScrollingListener listener) {
		mOnScrollingListener = listener;
	}

	public boolean isMenuShowing() {
		return mOffset > 0;
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		settleTo(menuWidth());
	}

	public void showContent() {
		settleTo(0);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(0, widthMeasureSpec);
		int h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
		}
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - mBehindOffset), MeasureSpec.EXACTLY), hs);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mOffset = Math.min(mOffset, menuWidth());
		int h = b - t;
		if (mMenu != null) {
			// With a scroll scale the menu trails the content; 0 keeps it still.
			int lag = (int) ((menuWidth() - mOffset) * mBehindScrollScale);
			mMenu.layout(-lag, 0, menuWidth() - lag, h);
			// Closed, the menu is hidden so that nothing of it shows through the content.
			mMenu.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
		}
		if (mContent != null) {
			mContent.layout(mOffset, 0, mOffset + (r - l), h);
		}
	}

	private void setOffset(int offset) {
		mOffset = Math.max(0, Math.min(offset, menuWidth()));
		requestLayout();
		invalidate();
	}

	private void settleTo(final int target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		int duration = 250;
		if (mOnScrollingListener != null) {
			mOnScrollingListener.onScroll(-mOffset, -target, duration);
		}
		mAnimator = ValueAnimator.ofInt(mOffset, target).setDuration(duration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
				if (animation.getAnimatedFraction() >= 1f && target > 0 && mOnOpenedListener != null) {
					mOnOpenedListener.onOpened();
				}
			}
		});
		mAnimator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mTouchModeAbove == TOUCHMODE_NONE && !isMenuShowing()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// While open, a touch on the visible strip of content belongs to the menu.
			return isMenuShowing() && ev.getX() >= mOffset;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& (dx > 0 ? mOffset < menuWidth() : mOffset > 0)) {
				mDragging = true;
				mLastX = ev.getX();
			}
			return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				setOffset((int) (mOffset + ev.getX() - mLastX));
				mLastX = ev.getX();
				if (mOnScrollingListener != null) {
					mOnScrollingListener.onScroll((float) -mOffset);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				settleTo(mOffset > menuWidth() / 2 ? menuWidth() : 0);
			} else if (isMenuShowing()) {
				showContent();
			}
			return true;
		}
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child == mMenu && mFadeEnabled && menuWidth() > 0) {
			int alpha = (int) (255 * mFadeDegree * (1 - mOffset / (float) menuWidth()));
			canvas.drawARGB(alpha, 0, 0, 0);
		}
		if (child == mContent && mShadow != null && mShadowWidth > 0) {
			mShadow.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
			mShadow.draw(canvas);
		}
		return more;
	}
}
