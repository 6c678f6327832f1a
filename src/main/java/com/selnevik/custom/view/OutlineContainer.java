/*
 * Draws a rectangular outline over one page of the pager, on top of its children. JazzyViewPager's
 * page transformer calls setOutline for each page move, turning the outline on while the page is
 * off centre, and the outline is then drawn in dispatchDraw.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around one page of a JazzyViewPager; draws the pager's outline when it is enabled.
 */
public class OutlineContainer extends FrameLayout {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mOutline;

	public OutlineContainer(Context context) {
		this(context, null);
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		// The outline is 2 dp wide, in pixels for this screen.
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	void setOutline(boolean enabled, int color) {
		mOutline = enabled;
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children are drawn first, so the outline lies over them.
		super.dispatchDraw(canvas);
		if (mOutline) {
			// A stroke is centred on its path, so insetting by half the width keeps the whole line
			// inside the view; at density 2 the width is 4 px and the rectangle runs from 2 to
			// width minus 2.
			float half = mPaint.getStrokeWidth() / 2;
			canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mPaint);
		}
	}
}
