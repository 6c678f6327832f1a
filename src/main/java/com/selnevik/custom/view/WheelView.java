/*
 * A vertical TosGallery that draws its rows, then two thin grey lines across the full width, one
 * row height apart, around the centred row.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Vertical wheel picker: the item between the two lines in the middle is the selection.
 */
public class WheelView extends TosGallery {

	private final Paint mLinePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		mLinePaint.setColor(0xFFCCCCCC);
		// The lines are one density-independent pixel thick.
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() == 0) {
			return;
		}
		// The row height comes from the first child: with a 250 px view and 50 px rows, the lines
		// fall at 100 and 150.
		int item = getChildAt(0).getHeight();
		float top = (getHeight() - item) / 2f;
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, top + item, getWidth(), top + item, mLinePaint);
	}
}
