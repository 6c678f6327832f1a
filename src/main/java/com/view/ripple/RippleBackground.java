/*
 * Adds a set of equal circle views centred in this layout and drives each with infinitely
 * repeating animations that scale it from 1 up to the scale attribute while fading it out. The
 * start delays divide one duration evenly among the circles, so they begin one after another.
 * startRippleAnimation() and stopRippleAnimation() show or hide the circles and start or end the
 * single AnimatorSet, and each does nothing when the animation is already in that state.
 */
package com.view.ripple;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.selnevik.w120plus.R;

import java.util.ArrayList;

/**
 * Rings that grow from the centre and fade out, one after another, while the ripple animation
 * runs (the ringing and arming screens).
 */
public class RippleBackground extends RelativeLayout {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<View> mRipples = new ArrayList<View>();
	private final AnimatorSet mAnimatorSet = new AnimatorSet();
	private float mRadius;
	private float mStrokeWidth;
	private boolean mRunning;

	public RippleBackground(Context context) {
		this(context, null);
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
		mPaint.setColor(a.getColor(R.styleable.RippleBackground_rb_color, 0xFF3543BD));
		// Attribute defaults are a 2 dp stroke, a 64 dp radius, 3000 ms, six ripples and scale 6;
		// rb_type 1 draws a stroked ring, and any other value fills the circle.
		mStrokeWidth = a.getDimension(R.styleable.RippleBackground_rb_strokeWidth, 2 * density);
		mRadius = a.getDimension(R.styleable.RippleBackground_rb_radius, 64 * density);
		int duration = (int) a.getFloat(R.styleable.RippleBackground_rb_duration, 3000);
		int amount = a.getInt(R.styleable.RippleBackground_rb_rippleAmount, 6);
		float scale = a.getFloat(R.styleable.RippleBackground_rb_scale, 6f);
		boolean stroke = a.getInt(R.styleable.RippleBackground_rb_type, 0) == 1;
		a.recycle();
		mPaint.setStyle(stroke ? Paint.Style.STROKE : Paint.Style.FILL);
		mPaint.setStrokeWidth(mStrokeWidth);

		// The size holds the radius plus the stroke on each side; for example, 64 and 2 at density
		// 1 give 132 px.
		int size = (int) (2 * (mRadius + mStrokeWidth));
		ArrayList<Animator> animators = new ArrayList<Animator>();
		for (int i = 0; i < amount; i++) {
			View ripple = new View(context) {
				@Override
				protected void onDraw(Canvas canvas) {
					float r = Math.min(getWidth(), getHeight()) / 2f;
					// Subtracting the stroke width from the radius keeps a stroked edge inside the
					// view.
					canvas.drawCircle(r, r, r - mStrokeWidth, mPaint);
				}
			};
			// Hidden until startRippleAnimation() is called.
			ripple.setVisibility(INVISIBLE);
			LayoutParams lp = new LayoutParams(size, size);
			lp.addRule(CENTER_IN_PARENT, TRUE);
			addView(ripple, lp);
			mRipples.add(ripple);
			// Staggered starts: six ripples over 3000 ms begin at 0, 500, and so on up to 2500 ms.
			// The long cast keeps i * duration from overflowing, and an amount of zero never
			// enters the loop, so there is no division by zero.
			long delay = (long) i * duration / amount;
			animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleX", 1f, scale), delay, duration));
			animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleY", 1f, scale), delay, duration));
			animators.add(repeat(ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f), delay, duration));
		}
		mAnimatorSet.playTogether(animators);
	}

	private static ObjectAnimator repeat(ObjectAnimator animator, long delay, int duration) {
		animator.setRepeatCount(ValueAnimator.INFINITE);
		// RESTART replays each ripple from scale 1 and full alpha.
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(delay);
		animator.setDuration(duration);
		return animator;
	}

	public void startRippleAnimation() {
		if (mRunning) {
			return;
		}
		for (View ripple : mRipples) {
			ripple.setVisibility(VISIBLE);
		}
		mAnimatorSet.start();
		mRunning = true;
	}

	public void stopRippleAnimation() {
		if (!mRunning) {
			return;
		}
		mAnimatorSet.end();
		for (View ripple : mRipples) {
			ripple.setVisibility(INVISIBLE);
		}
		mRunning = false;
	}

}
