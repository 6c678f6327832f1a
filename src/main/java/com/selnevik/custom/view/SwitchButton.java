/*
 * Draws a switch under the CompoundButton text. The track and thumb are painted in onDraw from
 * mThumbPos, which runs from 0 to 1. getCompoundPaddingRight reserves the track's width so the
 * text stays to its left, and onMeasure makes the view at least as tall as the track. setChecked
 * animates mThumbPos toward the new state once the view is laid out, and before layout it jumps
 * there.
 */
package com.selnevik.custom.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.selnevik.w120plus.R;

/**
 * On/off switch: a rounded track whose thumb slides to the right when checked, its text beside
 * it on the left, as a Switch shows it. A tap toggles it; the CompoundButton listener hears each
 * change once.
 */
public class SwitchButton extends CompoundButton {

	/** The listener type the screens name; any CompoundButton listener fits. */
	public interface OnCheckedChangeListener extends CompoundButton.OnCheckedChangeListener {
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final int mTintColor;
	private final int mBackColor;
	private final int mThumbColor;
	private final float mThumbMargin;
	/**
	 * The track's width divided by its height.
	 */
	private final float mBackMeasureRatio;
	private final long mDuration;
	/**
	 * Fixed at 28 dp; onDraw shrinks it when the view has less room.
	 */
	private final float mTrackHeight;
	private final float mTextGap;
	/** 0 = thumb at the left (off), 1 = at the right (on). */
	private float mThumbPos;
	private ValueAnimator mAnimator;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton, defStyle, 0);
		mTintColor = a.getColor(R.styleable.SwitchButton_kswTintColor, 0xFF29BEC7);
		mBackColor = a.getColor(R.styleable.SwitchButton_kswBackColor, 0xFFD4D4D9);
		mThumbColor = a.getColor(R.styleable.SwitchButton_kswThumbColor, 0xFFFFFFFF);
		mThumbMargin = a.getDimension(R.styleable.SwitchButton_kswThumbMargin, 2 * density);
		// With the default 1.8, a 28 dp track is 50.4 dp wide.
		mBackMeasureRatio = a.getFloat(R.styleable.SwitchButton_kswBackMeasureRatio, 1.8f);
		mDuration = (long) a.getFloat(R.styleable.SwitchButton_kswAnimationDuration, 250f);
		a.recycle();
		mTrackHeight = 28 * density;
		mTextGap = 8 * density;
		// Only the default gravity is replaced, so that the text is centred vertically beside the
		// track; any gravity set in XML is kept.
		if (getGravity() == (Gravity.TOP | Gravity.START)) {
			setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
		}
		setClickable(true);
		setFocusable(true);
		// Starts from the checked state the base constructor applied, with no animation.
		mThumbPos = isChecked() ? 1 : 0;
	}

	/** The text keeps clear of the track, which takes the right end. */
	@Override
	public int getCompoundPaddingRight() {
		// At density 2 the track is 56 px tall and 100.8 px wide; with text, 16 px of gap is
		// added, so 116 px is reserved.
		return super.getCompoundPaddingRight() + (int) (mTrackHeight * mBackMeasureRatio
				+ (getText().length() == 0 ? 0 : mTextGap));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height is at least the track height plus the vertical padding, within the limits of
		// the spec.
		int h = (int) mTrackHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), resolveSize(h, heightMeasureSpec)));
	}

	@Override
	public void setChecked(boolean checked) {
		// This must be read before the super call, which changes isChecked; re-setting the same
		// state returns without touching the thumb.
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		if (!changed) {
			return;
		}
		// A running animation is cancelled, and the new one starts from the current mThumbPos, so
		// a quick second tap reverses from wherever the thumb is.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Before the first layout there is nothing on screen to animate, so the thumb jumps.
		if (!isLaidOut()) {
			mThumbPos = checked ? 1 : 0;
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mThumbPos, checked ? 1 : 0).setDuration(mDuration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mThumbPos = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The track height is capped by the space between the paddings.
		float h = Math.min(mTrackHeight, getHeight() - getPaddingTop() - getPaddingBottom());
		float w = h * mBackMeasureRatio;
		// The track is placed against the right padding, in the area that getCompoundPaddingRight
		// keeps free of text.
		float left = getWidth() - getPaddingRight() - w;
		float top = (getHeight() - h) / 2;
		mRect.set(left, top, left + w, top + h);
		mPaint.setColor(mBackColor);
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		mPaint.setColor(mTintColor);
		// The tint fades in over the grey track as the thumb moves; at 0.5 the alpha is 127. The
		// thumb's setColor below resets the alpha.
		mPaint.setAlpha((int) (255 * mThumbPos));
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		float r = h / 2 - mThumbMargin;
		// The thumb's centre moves from left plus h/2 to left plus w minus h/2; for h 56 and w
		// 100.8 it moves 44.8 px, and its radius is 28 px less the margin.
		float cx = left + h / 2 + (w - h) * mThumbPos;
		mPaint.setColor(mThumbColor);
		canvas.drawCircle(cx, top + h / 2, r, mPaint);
	}
}
