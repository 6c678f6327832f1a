/*
 * The angle starts from the layout's degree attribute, or 0 when that is absent, and setDegrees
 * changes it and redraws. Only the drawing is turned; measuring and layout are not overridden, so
 * the view keeps its unrotated bounds.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selnevik.w120plus.R;

/**
 * TextView drawn turned by a number of degrees about its centre (the plan ribbons).
 */
public class RotateTextView extends TextView {

	private int mDegrees;

	public RotateTextView(Context context) {
		this(context, null);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateTextView);
		mDegrees = a.getInt(R.styleable.RotateTextView_degree, 0);
		a.recycle();
	}

	public int getDegrees() {
		return mDegrees;
	}

	public void setDegrees(int degrees) {
		mDegrees = degrees;
		// invalidate makes onDraw run again with the new angle.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore bracket the rotation so it does not carry over to later drawing on the
		// same canvas.
		canvas.save();
		canvas.rotate(mDegrees, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
