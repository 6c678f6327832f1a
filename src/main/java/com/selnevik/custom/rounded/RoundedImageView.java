/*
 * Draws the image inside a rounded-rectangle or oval path, then strokes that same path as the
 * border. The constructor reads the corner radii, oval flag, border width and color from styled
 * attributes once. onDraw rebuilds the path from the current size on every draw.
 */
package com.selnevik.custom.rounded;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selnevik.w120plus.R;

/**
 * ImageView drawn inside rounded corners, or an oval, with an optional border (head icons).
 */
public class RoundedImageView extends ImageView {

	private final Path mClip = new Path();
	private final RectF mRect = new RectF();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Holds an x and a y radius per corner, in the order top-left, top-right, bottom-right,
	 * bottom-left, as Path.addRoundRect expects.
	 */
	private final float[] mRadii = new float[8];
	private final float mBorderWidth;
	private final boolean mOval;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		// Each corner falls back to this common radius. For example, radius 8 with top-left 0
		// gives {0,0,8,8,8,8,8,8}.
		float r = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
		float[] corners = {
				a.getDimension(R.styleable.RoundedImageView_riv_corner_radius_top_left, r),
				a.getDimension(R.styleable.RoundedImageView_riv_corner_radius_top_right, r),
				a.getDimension(R.styleable.RoundedImageView_riv_corner_radius_bottom_right, r),
				a.getDimension(R.styleable.RoundedImageView_riv_corner_radius_bottom_left, r) };
		for (int i = 0; i < 4; i++) {
			mRadii[2 * i] = mRadii[2 * i + 1] = corners[i];
		}
		mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		mBorderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.RoundedImageView_riv_border_color, 0xFF000000));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by half the stroke keeps the border inside the view. A 4px border on a 100px
		// view puts the path at 2..98.
		float half = mBorderWidth / 2;
		mRect.set(half, half, getWidth() - half, getHeight() - half);
		mClip.reset();
		if (mOval) {
			mClip.addOval(mRect, Path.Direction.CW);
		} else {
			mClip.addRoundRect(mRect, mRadii, Path.Direction.CW);
		}
		// Restoring the canvas state limits the clip to the image, so the border drawn after it is
		// not clipped.
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (mBorderWidth > 0) {
			canvas.drawPath(mClip, mBorderPaint);
		}
	}
}
