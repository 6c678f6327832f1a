/*
 * Draws a circular progress indicator. The colours, sizes, maximum and style come from XML
 * attributes, and onDraw builds the ring, the arc and the text from them on each draw. setProgress
 * clamps the value and posts a redraw, so it can be called off the UI thread.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selnevik.w120plus.R;

/**
 * Ring progress: a grey ring, an arc in the progress colour from the top clockwise, and the
 * percentage in the middle (firmware update screens).
 */
public class RoundProgressBar extends View {

	/**
	 * The default roundStyle; any other value draws a filled pie wedge instead of an arc, with no
	 * text.
	 */
	private static final int STROKE = 0;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mRoundColor;
	private int mProgressColor;
	private int mTextColor;
	private float mTextSize;
	private float mRoundWidth;
	private int mMax;
	private boolean mTextIsDisplayable;
	private int mStyle;
	private int mProgress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar, defStyle, 0);
		mRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFD4D4D9);
		mProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF29BEC7);
		mTextColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xFF29BEC7);
		mTextSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * density);
		mRoundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
		mMax = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		mTextIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		mStyle = a.getInt(R.styleable.RoundProgressBar_roundStyle, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is reduced by half the ring width so the stroke stays inside the view; for a
		// 100x80 view and a width of 10, cx is 50, cy is 40 and the radius is 35.
		float radius = Math.min(cx, cy) - mRoundWidth / 2;
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mRoundColor);
		canvas.drawCircle(cx, cy, radius, mPaint);

		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setColor(mProgressColor);
		mPaint.setStyle(mStyle == STROKE ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
		// The sweep starts at -90 degrees, the top; progress 25 of 100 sweeps 90 degrees, and
		// useCenter draws a wedge only in fill style.
		canvas.drawArc(mOval, -90, 360f * mProgress / mMax, mStyle != STROKE, mPaint);

		if (mTextIsDisplayable && mStyle == STROKE) {
			// Zero width and FILL stop the ring's stroke from thickening the glyphs.
			mPaint.setStrokeWidth(0);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			// The percentage is relative to max and truncated, so 1 of 3 shows 33%.
			String text = (int) (100f * mProgress / mMax) + "%";
			// The text is centred horizontally by its measured width, and the baseline is moved
			// down a third of the text size to sit near the middle.
			canvas.drawText(text, cx - mPaint.measureText(text) / 2, cy + mTextSize / 3, mPaint);
		}
	}

	/** Clamped to 0..max; may be called from any thread. */
	public synchronized void setProgress(int progress) {
		// For example, 150 with a max of 100 becomes 100, and -5 becomes 0.
		mProgress = Math.max(0, Math.min(progress, mMax));
		postInvalidate();
	}

	public synchronized int getProgress() {
		return mProgress;
	}

	public void setCricleProgressColor(int color) {
		mProgressColor = color;
		postInvalidate();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		postInvalidate();
	}

	public void setRoundWidth(float width) {
		mRoundWidth = width;
		postInvalidate();
	}
}
