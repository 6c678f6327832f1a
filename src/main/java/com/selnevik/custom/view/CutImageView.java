/*
 * Overlays up to two rectangular areas on the view that the user can drag and resize, and reports
 * their bounds as whole numbers from 0 to 10000 of the view width and height. The view keeps a
 * parallel set of fields and methods for each area, and the names of the second set end in 2.
 * Measuring fixes the bounding rectangle and starting rectangle of each area, and drawing paints
 * each shown area's border, plus outside shading and corner handles while that area is edited. A
 * press is classified as a move or a corner resize, each move applies the drag delta, and release
 * sends the new bounds to the OnCheckedListener. Public methods let the caller show, hide, restore
 * and select areas between gestures.
 */
package com.selnevik.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnevik.SystemUtility;
import com.selnevik.p70.fragment.IP116sMotionZoneFragment;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.ArrayList;

/**
 * All rectangles share the view's pixel space; mDefaultRect and mDefaultRect2 bound areas 1 and 2,
 * and both are set to the same image area.
 */
public class CutImageView extends View {

	private static final Log LOG = Log.getLog();
	/**
	 * Fallback for mFloatColor when the styled attribute at index 0 is absent; mFloatColor is what
	 * onDraw paints outside an edited area.
	 */
	private final int mDefaultColor = Color.parseColor("#a0000000");
	private final int mIntDefaultColor = Color.parseColor("#00000000");
	/**
	 * Press classes for area 1: the four corner codes go in mTouch, and BOTHSIDE or MOVE goes in
	 * mChangeType.
	 */
	private static final int TOPLEFT = 1;
	private static final int TOPRIGHT = 2;
	private static final int BOTTOMLEFT = 3;
	private static final int BOTTOMRIGHT = 4;
	private static final int BOTHSIDE = 5;
	private static final int MOVE = 6;
	/**
	 * Area-2 codes are each the matching area-1 code plus 16, stored in mTouch2 and mChangeType2,
	 * so the two areas' gesture states use separate values.
	 */
	private static final int TOPLEFT2 = 17;
	private static final int TOPRIGHT2 = 18;
	private static final int BOTTOMLEFT2 = 19;
	private static final int BOTTOMRIGHT2 = 20;
	private static final int BOTHSIDE2 = 21;
	private static final int MOVE2 = 22;
	private int mFloatColor;
	private OnCheckedListener mOnCheckedListener;
	/**
	 * Current area rectangles in view pixels; they are replaced only when null or when addView
	 * asks for a reset, so a new measure keeps the user's placement.
	 */
	private RectF mFloatRect;
	private RectF mFloatRect2;
	/**
	 * Bounds that the change methods keep each area inside while it moves or grows; they are
	 * rebuilt on every measure.
	 */
	private RectF mDefaultRect;
	private RectF mDefaultRect2;
	private int mWidth;
	private int mHeight;
	private int mBitmapWidth;
	private int mBitmapHeight;
	/**
	 * Scale from the recorded image size to the view; setScale writes the same value to both axes.
	 */
	private double mScaleX;
	private double mScaleY;
	/**
	 * Pointer position of the previous event; ACTION_MOVE subtracts it from the current position
	 * to get the delta for that step.
	 */
	private float mTouchX;
	private float mTouchY;
	private float mTouchX2;
	private float mTouchY2;
	/**
	 * MOVE or BOTHSIDE after a press is classified, zero after release; any other value makes
	 * setFloatRectChange leave the area unchanged.
	 */
	private int mChangeType;
	private int mChangeType2;
	private float mMoveX;
	private float mMoveY;
	private float mMoveX2;
	private float mMoveY2;
	/**
	 * Corner handle the press hit; read only while mChangeType is BOTHSIDE.
	 */
	private int mTouch;
	private int mTouch2;
	/**
	 * The isShow flags decide which areas onDraw paints and which ones a press is tested against.
	 * Every path that sets one isEdit flag to true clears the other.
	 */
	private boolean isShow1 = false;
	private boolean isShow2 = false;

	private boolean isEdit1 = false;
	private boolean isEdit2 = false;

	/**
	 * Set by the press tests when a press misses both the area and its corner handles; they start
	 * true, so an area that was never tested counts as missed.
	 */
	private boolean isClickOtherArea = true;
	private boolean isClickOtherArea2 = true;
	
	/**
	 * Smallest width and height a corner drag may leave; field initializers run after the View
	 * constructor, so getContext() already returns the context here.
	 */
	private int limitSize = SystemUtility.dip2px(getContext(), 50);

	public CutImageView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public CutImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public CutImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Reads the shading color from the CutView styleable at index 0 and falls back to
	 * mDefaultColor when no value is supplied; recycle hands the TypedArray back once it has been
	 * read.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.CutView);
		if (attributes != null) {
			this.mFloatColor = attributes.getColor(0, mDefaultColor);
			attributes.recycle();
		}
	}

	/**
	 * Sets the software layer type and records the bitmap size. onMeasure
	 * later overwrites both sizes with the view size.
	 */
	public void setImageBitmap(Bitmap mBitmap) {
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		this.mBitmapWidth = mBitmap.getWidth();
		this.mBitmapHeight = mBitmap.getHeight();
	}

	/**
	 * Records a size like setImageBitmap but takes the height first; onMeasure likewise replaces
	 * both values with the view size.
	 */
	public void setHW(int h, int w) {
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		this.mBitmapWidth = w;
		this.mBitmapHeight = h;
	}

	/**
	 * When either mode is not EXACTLY, the spec sizes still become the measured size, so
	 * wrap_content fills whatever size the parent offers.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (widthMode == MeasureSpec.EXACTLY
				&& heightMode == MeasureSpec.EXACTLY) {
			this.mWidth = MeasureSpec.getSize(widthMeasureSpec);
			this.mHeight = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
			this.mWidth = getMeasuredWidth();
			this.mHeight = getMeasuredHeight();
		}

		// Making the image size equal to the view size makes setScale come to 1.0: a 1080 by 600
		// view gives ratios 1.0 and 1.0, so the image area fills the view.
		this.mBitmapWidth = mWidth;
		this.mBitmapHeight = mHeight;

		// A zero width skips setScale, which avoids a 0/0 ratio and leaves the earlier rectangles
		// as they were.
		if (mBitmapWidth == 0 || mWidth == 0) {
			return;
		}

		setScale();
	}

	/**
	 * Each of the four branches ends with the smaller of the two ratios, so the image keeps its
	 * shape and fits inside the view. For example, 1920 by 1080 in a 960 by 600 view gives 0.5 and
	 * about 0.56, so the scale is 0.5 and the area is 960 by 540. The rectangles are then rebuilt
	 * without a reset, so only the bounds change.
	 */
	private void setScale() {
		double scaleWidth = (((double) mWidth)) / ((double) mBitmapWidth);
		double scaleHeight = (((double) mHeight)) / ((double) mBitmapHeight);

		if (mBitmapWidth <= mWidth && mBitmapHeight <= mHeight) {
			double max = Math.min(scaleWidth, scaleHeight);
			this.mScaleX = max;
			this.mScaleY = max;
		} else if (mBitmapWidth <= mWidth && mBitmapHeight > mHeight) {
			this.mScaleX = scaleHeight;
			this.mScaleY = scaleHeight;
		} else if (mBitmapWidth > mWidth && mBitmapHeight <= mHeight) {
			this.mScaleX = scaleWidth;
			this.mScaleY = scaleWidth;
		} else if (mBitmapWidth > mWidth && mBitmapHeight > mHeight) {
			double max = Math.min(scaleWidth, scaleHeight);
			this.mScaleX = max;
			this.mScaleY = max;
		}

		setFloatRect(0);
		setFloatRect2(0);
	}

	/**
	 * Centres the scaled image area in the view and stores it as mDefaultRect. With change 1, or
	 * with no rectangle yet, area 1 starts 200 px in from the left and right and 100 px in from
	 * the top and bottom, so a 1080 by 600 area gives (200, 100, 880, 500).
	 */
	private void setFloatRect(int change) {
		float top = 0;
		float left = 0;
		float width = (float) mBitmapWidth * (float) mScaleX;
		float height = (float) mBitmapHeight * (float) mScaleY;
		left = left + (((float) mWidth) - width) / 2.0f;
		top = top + (((float) mHeight) - height) / 2.0f;
		width = left + width;
		height = top + height;

		if(mFloatRect == null || change==1){
			mFloatRect = new RectF(left + 200.0f, top + 100.0f, width - 200.0f,
					height - 100.0f);
		}
		mDefaultRect = new RectF(left, top, width, height);
	}
	
	/**
	 * Same layout as setFloatRect for area 2, with insets of 150 left, 50 top, 250 right and 150
	 * bottom; a 1080 by 600 area gives (150, 50, 830, 450), which overlaps area 1 at an offset.
	 */
	private void setFloatRect2(int change) {
		float top = 0;
		float left = 0;
		float width = (float) mBitmapWidth * (float) mScaleX;
		float height = (float) mBitmapHeight * (float) mScaleY;
		left = left + (((float) mWidth) - width) / 2.0f;
		top = top + (((float) mHeight) - height) / 2.0f;
		width = left + width;
		height = top + height;
		if(mFloatRect2 == null || change==1){
			mFloatRect2 = new RectF(left + 150.0f, top + 50.0f, width - 250.0f,
					height - 150.0f);
		}
		mDefaultRect2 = new RectF(left, top, width, height);
	}

	
	/**
	 * Paints area 1 before area 2. An edited area's shading covers the whole canvas outside it,
	 * including the other area. Because area 2 is drawn last, its border stays above area 1's
	 * shade, while area 2's shade covers area 1's border.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isShow1 || isShow2) {
			if (isShow1 && isShow2) {
				if (mFloatRect != null) {
					if (isEdit1) {
						canvas.save();
						// From API 28 on, Canvas does not accept region ops other than intersect
						// and difference, so XOR is used only on older versions. With XOR,
						// drawColor shades everything outside the area. On API 28 and later,
						// clipOutRect gives the same outside shading.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							canvas.clipOutRect(mFloatRect);
						}else{
							canvas.clipRect(mFloatRect, Region.Op.XOR);
						}
						canvas.drawColor(mFloatColor);
						canvas.restore();
					}

					if (mFloatRect != null) {
						onDrawOne(canvas);
					}
				}

				if (mFloatRect2 != null) {
					if (isEdit2) {
						canvas.save();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							canvas.clipOutRect(mFloatRect2);
						}else{
							canvas.clipRect(mFloatRect2, Region.Op.XOR);
						}
						canvas.drawColor(mFloatColor);
						canvas.restore();
					}

					if (mFloatRect2 != null) {
						onDrawTwo(canvas);
					}
				}
			} else {
				if (isShow1 && mFloatRect != null) {
					if (isEdit1) {
						canvas.save();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							canvas.clipOutRect(mFloatRect);
						}else{
							canvas.clipRect(mFloatRect, Region.Op.XOR);
						}
						canvas.drawColor(mFloatColor);
						canvas.restore();
					}

					if (mFloatRect != null) {
						onDrawOne(canvas);
					}
				}

				if (isShow2 && mFloatRect2 != null) {
					if (isEdit2) {
						canvas.save();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							canvas.clipOutRect(mFloatRect2);
						}else{
							canvas.clipRect(mFloatRect2, Region.Op.XOR);
						}
						canvas.drawColor(mFloatColor);
						canvas.restore();
					}

					if (mFloatRect2 != null) {
						onDrawTwo(canvas);
					}
				}
			}
		}
	}

	/**
	 * Draws the border clipped to the area, so only the inner half of the 8 px stroke shows. Once
	 * the clip is restored and area 1 is edited, each corner gets a filled circle of radius 20
	 * under a white circle of radius 16, which leaves a 4 px ring.
	 */
	@SuppressLint("NewApi")
	private void onDrawOne(Canvas canvas) {
		Paint mColorPaint = new Paint();
		mColorPaint.setColor(mFloatColor);
		
		canvas.save();
		canvas.clipRect(mFloatRect, Region.Op.INTERSECT);
		drawFloatRect(canvas);
		canvas.drawColor(mIntDefaultColor);
		canvas.restore();
		
		if(isEdit1){
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#29bec7"));
			paint.setAntiAlias(true);
			canvas.drawCircle(mFloatRect.left, mFloatRect.top, 20.0f, paint);
			canvas.drawCircle(mFloatRect.right, mFloatRect.top, 20.0f, paint);
			canvas.drawCircle(mFloatRect.left, mFloatRect.bottom, 20.0f, paint);
			canvas.drawCircle(mFloatRect.right, mFloatRect.bottom, 20.0f, paint);
			
			Paint paint2 = new Paint();
			paint2.setColor(Color.WHITE);
			paint2.setAntiAlias(true);
			canvas.drawCircle(mFloatRect.left, mFloatRect.top, 16.0f, paint2);
			canvas.drawCircle(mFloatRect.right, mFloatRect.top, 16.0f, paint2);
			canvas.drawCircle(mFloatRect.left, mFloatRect.bottom, 16.0f, paint2);
			canvas.drawCircle(mFloatRect.right, mFloatRect.bottom, 16.0f, paint2);
		}
	}

	/**
	 * Same drawing as onDrawOne for area 2, gated by isEdit2.
	 */
	@SuppressLint("NewApi")
	private void onDrawTwo(Canvas canvas) {
		Paint mColorPaint = new Paint();
		mColorPaint.setColor(mFloatColor);
		
		canvas.save();
		canvas.clipRect(mFloatRect2, Region.Op.INTERSECT);
		drawFloatRect2(canvas);
		canvas.drawColor(mIntDefaultColor);
		canvas.restore();
		
		if(isEdit2){
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#29bec7"));
			paint.setAntiAlias(true);
			canvas.drawCircle(mFloatRect2.left, mFloatRect2.top, 20.0f, paint);
			canvas.drawCircle(mFloatRect2.right, mFloatRect2.top, 20.0f, paint);
			canvas.drawCircle(mFloatRect2.left, mFloatRect2.bottom, 20.0f, paint);
			canvas.drawCircle(mFloatRect2.right, mFloatRect2.bottom, 20.0f, paint);
			
			Paint paint2 = new Paint();
			paint2.setColor(Color.WHITE);
			paint2.setAntiAlias(true);
			canvas.drawCircle(mFloatRect2.left, mFloatRect2.top, 16.0f, paint2);
			canvas.drawCircle(mFloatRect2.right, mFloatRect2.top, 16.0f, paint2);
			canvas.drawCircle(mFloatRect2.left, mFloatRect2.bottom, 16.0f, paint2);
			canvas.drawCircle(mFloatRect2.right, mFloatRect2.bottom, 16.0f, paint2);
		}
	}

	/**
	 * drawLines reads each run of four floats as x0, y0, x1, y1, so the array holds the top,
	 * right, bottom and left edges in that order.
	 */
	private void drawFloatRect(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#29bec7"));
		paint.setStrokeWidth(8);
		float[] pts = { mFloatRect.left, mFloatRect.top, mFloatRect.right,
				mFloatRect.top, mFloatRect.right, mFloatRect.top,
				mFloatRect.right, mFloatRect.bottom, mFloatRect.right,
				mFloatRect.bottom, mFloatRect.left, mFloatRect.bottom,
				mFloatRect.left, mFloatRect.bottom, mFloatRect.left,
				mFloatRect.top };
		canvas.drawLines(pts, paint);
	}

	/**
	 * Same outline as drawFloatRect, taken from mFloatRect2.
	 */
	private void drawFloatRect2(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#29bec7"));
		paint.setStrokeWidth(8);
		float[] pts = { mFloatRect2.left, mFloatRect2.top, mFloatRect2.right,
				mFloatRect2.top, mFloatRect2.right, mFloatRect2.top,
				mFloatRect2.right, mFloatRect2.bottom, mFloatRect2.right,
				mFloatRect2.bottom, mFloatRect2.left, mFloatRect2.bottom,
				mFloatRect2.left, mFloatRect2.bottom, mFloatRect2.left,
				mFloatRect2.top };
		canvas.drawLines(pts, paint);
	}
	
	/**
	 * Both areas stay shown but lose their shading and handles on the next draw; edit mode returns
	 * only when a press lands inside an area or setEditType is called.
	 */
	public void setCanclEdite(){
		isEdit1 = false;
		isEdit2 = false;
		invalidate();
	}

	/**
	 * Type 1 or 2 selects the edited area; any other value keeps the flags but still redraws. Once
	 * an area is selected, corner drags resize it without a first press inside it.
	 */
	public void setEditType(int type) {
		if(type==1){
			isEdit1 = true;
			isEdit2 = false;
		}else if(type==2){
			isEdit1 = false;
			isEdit2 = true;
		}
		invalidate();
	}

	/**
	 * Shows the first hidden area, area 1 before area 2, and resets its rectangle to the default
	 * insets; when both areas are already shown it returns without a callback. The listener then
	 * gets the bounds of both rectangles, whether or not area 2 is shown.
	 */
	public void addView(){
		if (isShow1 && isShow2) {
			return;
		}
		if (!isShow1) {
			setFloatRect(1);
			isShow1 = true;
		} else if (!isShow2) {
			setFloatRect2(1);
			isShow2 = true;
		}
		invalidate();
		// Report both areas scaled to 0..10000 of the view size
		int cutX1 = (int) (mFloatRect.left * 10000 / mWidth);
		int cutX2 = (int) (mFloatRect.right * 10000 / mWidth);
		int cutY1 = (int) (mFloatRect.top * 10000 / mHeight);
		int cutY2 = (int) (mFloatRect.bottom * 10000 / mHeight);
		
		int cutX12 = (int) (mFloatRect2.left * 10000 / mWidth);
		int cutX22 = (int) (mFloatRect2.right * 10000 / mWidth);
		int cutY12 = (int) (mFloatRect2.top * 10000 / mHeight);
		int cutY22 = (int) (mFloatRect2.bottom * 10000 / mHeight);
		mOnCheckedListener.onChangeChecked(this, cutX1, cutX2, cutY1, cutY2,cutX12,cutX22,cutY12,cutY22);
	}
	
	/**
	 * Sets the size that the 0 to 10000 conversions and updateView use, without moving any
	 * rectangle; the next onMeasure replaces it with the measured size.
	 */
	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}
	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}
	/**
	 * Restores areas from saved bounds in the 0 to 10000 range. Entry 0 goes to area 1 and entry 1
	 * to area 2, later entries are ignored, and each listed area is shown. Areas not in the list
	 * keep their visibility, and an empty list only creates the fallback rectangles when none
	 * exist.
	 */
	public void updateView(ArrayList<IP116sMotionZoneFragment.motionArray> motionList) {
		int count = motionList.size();
		if(count > 2){
			count = 2;
		}
		// Fallback rectangle (150, 50, width - 250, 400) in view pixels, so the fields below have
		// a rectangle to write into; both areas get the same one.
		if (mFloatRect == null) {
			mFloatRect = new RectF(150.0f, 50.0f, mWidth - 250, 400.0f);
		}
		if (mFloatRect2 == null) {
			mFloatRect2 = new RectF(150.0f, 50.0f, mWidth - 250, 400.0f);
		}
		for(int i=0;i<count;i++){
             IP116sMotionZoneFragment.motionArray motion =motionList.get(i);
             int sx = motion.getStartX();
             int ex = motion.getEndX();
             int sy = motion.getStartY();
             int ey = motion.getEndY();

            if (i==0){
            	isShow1 = true;
				// The math is done in int and truncates before the float store: a start of 2500 in
				// a 1080 px width gives 2500 * 1080 / 10000 = 270, and a start of 1 gives 10800 /
				// 10000 = 1.
				mFloatRect.left = sx*mWidth/10000;
				mFloatRect.right = ex*mWidth/10000;
				mFloatRect.top = sy*mHeight/10000;
				mFloatRect.bottom = ey*mHeight/10000;
            }else if (i==1){
            	isShow2 = true;
                mFloatRect2.left = sx*mWidth/10000;
    			mFloatRect2.right = ex*mWidth/10000;
    			mFloatRect2.top = sy*mHeight/10000;
    			mFloatRect2.bottom = ey*mHeight/10000;
            }
        } 
		invalidate();
	
	}
	
	/**
	 * Type 1 or 2 hides that area, and any type takes both areas out of edit mode. The hidden
	 * area's rectangle is kept until a later addView resets it.
	 */
	public void delView(int type) {
		if (type == 1) {
			isShow1 = false;
		} else if (type == 2) {
			isShow2 = false;
		}
		isEdit1 = false;
		isEdit2 = false;
		invalidate();
	}

	/**
	 * Returns true for every event so the view keeps getting the rest of the gesture after
	 * ACTION_DOWN. Positions come from the first pointer, and getAction is compared without
	 * masking, so pointer-down and pointer-up actions match no case.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.mTouchX = event.getX();
			this.mTouchY = event.getY();
			
			this.mTouchX2 = event.getX();
			this.mTouchY2 = event.getY();
			
			// Both press positions hold the same point. When both areas are shown, area 2 is
			// tested after area 1, so a press inside both leaves area 2 edited.
			if(isShow1 && isShow2){
				jugmentChangeType();
				jugmentChangeType2();
			}else{
				if(isShow1){
					jugmentChangeType();
				}
				if(isShow2){
					jugmentChangeType2();
				}
			}
			
			invalidate();
			// Reports the edited area as 1 or 2 on every press, including a press that misses
			// every area while one is still in edit mode.
			if (isShow1 || isShow2) {
				if (isEdit1) {
					mOnCheckedListener.onChecked(this, 1);
				} else if (isEdit2) {
					mOnCheckedListener.onChecked(this, 2);
				}
			}
			
			// onClickOtherArea fires only when every shown area reported a miss; the flag of a
			// hidden area is not consulted.
			if(isShow1 && isShow2 && isClickOtherArea && isClickOtherArea2){
				mOnCheckedListener.onClickOtherArea();
			}else if(isShow1 && !isShow2 && isClickOtherArea){
				mOnCheckedListener.onClickOtherArea();
			}else if(!isShow1 && isShow2 && isClickOtherArea2){
				mOnCheckedListener.onClickOtherArea();
			}
			
			break;
		// Only the edited area changes, and area 1 is checked first.
		case MotionEvent.ACTION_MOVE:
			if(isEdit1 || isEdit2){
				this.mMoveX = event.getX();
				this.mMoveY = event.getY();
				
				this.mMoveX2 = event.getX();
				this.mMoveY2 = event.getY();
				
				if(isEdit1 && isShow1){
					setFloatRectChange();
				}else if(isEdit2 && isShow2){
					setFloatRectChange2();
				}
				
				// Moving the reference to the current position makes each delta incremental: a
				// press at x 300 followed by moves to 310 and 315 gives deltas of 10 and then 5.
				this.mTouchX =this.mMoveX;
				this.mTouchY =this.mMoveY;
				this.mTouchX2 =this.mMoveX2;
				this.mTouchY2 =this.mMoveY2;
			}
			
			break;
		// Resets both press classes to zero, which setFloatRectChange treats as no change, then
		// sends the bounds of both areas, scaled as in addView, once for each gesture that ends
		// with an area in edit mode.
		case MotionEvent.ACTION_UP:
			if(isEdit1 || isEdit2){
				mChangeType = 0;
				mTouch = 0;
				mChangeType2 = 0;
				mTouch2 = 0;
				int cutX1 = (int) (mFloatRect.left * 10000 / mWidth);
				int cutX2 = (int) (mFloatRect.right * 10000 / mWidth);
				int cutY1 = (int) (mFloatRect.top * 10000 / mHeight);
				int cutY2 = (int) (mFloatRect.bottom * 10000 / mHeight);
				
				int cutX12 = (int) (mFloatRect2.left * 10000 / mWidth);
				int cutX22 = (int) (mFloatRect2.right * 10000 / mWidth);
				int cutY12 = (int) (mFloatRect2.top * 10000 / mHeight);
				int cutY22 = (int) (mFloatRect2.bottom * 10000 / mHeight);
				mOnCheckedListener.onChangeChecked(this, cutX1, cutX2, cutY1, cutY2,cutX12,cutX22,cutY12,cutY22);
			}
			break;
		}
		return true;
	}

	public void setOnCheckedListener(OnCheckedListener l) {
		this.mOnCheckedListener = l;
	}

	/**
	 * Hides both areas and ends editing; the rectangles are kept, and addView later resets them
	 * one at a time.
	 */
	public void delAllView() {
		isShow1 = false;
		isShow2 = false;
		isEdit1 = false;
		isEdit2 = false;
		invalidate();
	}
	
	/**
	 * Classifies a press for area 1. rectCut and rectCut2 are the area narrowed by 5 px
	 * horizontally and vertically, so together they cover it except for four 5 by 5 px corner
	 * squares. A press in that union is a MOVE and takes edit mode from area 2. Any other press is
	 * a BOTHSIDE and is matched against 100 by 100 px squares centred on the corners, in the order
	 * top-left, top-right, bottom-left, bottom-right, so the first match wins where squares
	 * overlap.
	 */
	public void jugmentChangeType(){
		isClickOtherArea = false;
		RectF rectCut = new RectF(mFloatRect.left + 5.0F, mFloatRect.top,
				mFloatRect.right - 5.0F, mFloatRect.bottom);
		RectF rectCut2 = new RectF(mFloatRect.left, mFloatRect.top + 5.0F,
				mFloatRect.right, mFloatRect.bottom - 5.0F);
		
		if (!rectCut.contains(this.mTouchX, this.mTouchY) && !rectCut2.contains(this.mTouchX, this.mTouchY)) {
			this.mChangeType = BOTHSIDE;
			RectF rect = new RectF(mFloatRect.left - 50.0F, mFloatRect.top
					- 50.0F, mFloatRect.left + 50.0F, mFloatRect.top + 50.0F);
			RectF rect2 = new RectF(mFloatRect.right - 50.0F, mFloatRect.top
					- 50.0F, mFloatRect.right + 50.0F, mFloatRect.top + 50.0F);
			RectF rect3 = new RectF(mFloatRect.left - 50.0F, mFloatRect.bottom
					- 50.0F, mFloatRect.left + 50.0F, mFloatRect.bottom + 50.0F);
			RectF rect4 = new RectF(mFloatRect.right - 50.0F,
					mFloatRect.bottom - 50.0F, mFloatRect.right + 50.0F,
					mFloatRect.bottom + 50.0F);
			// A corner hit sets only the handle, so ACTION_MOVE resizes only if area 1 is already
			// in edit mode.
			if (rect.contains(this.mTouchX, this.mTouchY)) {
				this.mTouch = TOPLEFT;
			} else if (rect2.contains(this.mTouchX, this.mTouchY)) {
				this.mTouch = TOPRIGHT;
			} else if (rect3.contains(this.mTouchX, this.mTouchY)) {
				this.mTouch = BOTTOMLEFT;
			} else if (rect4.contains(this.mTouchX, this.mTouchY)) {
				this.mTouch = BOTTOMRIGHT;
			}else{
				// No handle was hit, so this press is a miss for area 1; mChangeType stays
				// BOTHSIDE and mTouch is left unchanged.
				isClickOtherArea = true;
			}
		} else {
			this.mChangeType = MOVE;
			if(isEdit2){
				isEdit2 = false;
			}
			isEdit1 = true;
		}
	}
	
	/**
	 * Same classification as jugmentChangeType for area 2, using the second press position and the
	 * area-2 codes; a press inside takes edit mode from area 1.
	 */
	public void jugmentChangeType2(){
		isClickOtherArea2 = false;
		RectF rectCut = new RectF(mFloatRect2.left + 5.0F, mFloatRect2.top,
				mFloatRect2.right - 5.0F, mFloatRect2.bottom);
		RectF rectCut2 = new RectF(mFloatRect2.left, mFloatRect2.top + 5.0F,
				mFloatRect2.right, mFloatRect2.bottom - 5.0F);
		
		if (!rectCut.contains(this.mTouchX2, this.mTouchY2) && !rectCut2.contains(this.mTouchX2, this.mTouchY2)) {
			this.mChangeType2 = BOTHSIDE2;
			RectF rect = new RectF(mFloatRect2.left - 50.0F, mFloatRect2.top
					- 50.0F, mFloatRect2.left + 50.0F, mFloatRect2.top + 50.0F);
			RectF rect2 = new RectF(mFloatRect2.right - 50.0F, mFloatRect2.top
					- 50.0F, mFloatRect2.right + 50.0F, mFloatRect2.top + 50.0F);
			RectF rect3 = new RectF(mFloatRect2.left - 50.0F, mFloatRect2.bottom
					- 50.0F, mFloatRect2.left + 50.0F, mFloatRect2.bottom + 50.0F);
			RectF rect4 = new RectF(mFloatRect2.right - 50.0F,
					mFloatRect2.bottom - 50.0F, mFloatRect2.right + 50.0F,
					mFloatRect2.bottom + 50.0F);
			if (rect.contains(this.mTouchX2, this.mTouchY2)) {
				this.mTouch2 = TOPLEFT2;
			} else if (rect2.contains(this.mTouchX2, this.mTouchY2)) {
				this.mTouch2 = TOPRIGHT2;
			} else if (rect3.contains(this.mTouchX2, this.mTouchY2)) {
				this.mTouch2 = BOTTOMLEFT2;
			} else if (rect4.contains(this.mTouchX2, this.mTouchY2)) {
				this.mTouch2 = BOTTOMRIGHT2;
			}else{
				isClickOtherArea2 = true;
			}
		} else {
			this.mChangeType2 = MOVE2;
			if(isEdit1){
				isEdit1 = false;
			}
			isEdit2 = true;
		}
	}
	
	
	/**
	 * Replaces the minimum corner-drag size in pixels; it takes effect at the next resize step and
	 * does not change existing areas.
	 */
	public void setLimitSize(int limitSize){
		this.limitSize = limitSize;
	}

	/**
	 * Changes area 1 by one move step. MOVE shifts the whole rectangle by the delta unless that
	 * would leave mDefaultRect. In that case the crossed edge snaps onto the bound and the other
	 * edge moves by the same amount, which keeps the size. An area that would cross both bounds on
	 * an axis does not move on that axis.
	 */
	private void setFloatRectChange() {
		if (this.mChangeType == MOVE) {
			float xDiff = this.mMoveX - this.mTouchX;
			float yDiff = this.mMoveY - this.mTouchY;
			if (this.mDefaultRect.left <= this.mFloatRect.left + xDiff
					&& this.mDefaultRect.right >= this.mFloatRect.right + xDiff) {
				this.mFloatRect.left = this.mFloatRect.left + xDiff;
				this.mFloatRect.right = this.mFloatRect.right + xDiff;
			} else if (this.mDefaultRect.left > this.mFloatRect.left + xDiff
					&& this.mDefaultRect.right >= this.mFloatRect.right + xDiff) {
				// For example, with a bound at left 0, an area at left 20 and a delta of -30, the
				// new left would be -10, so xChange is -20, left becomes 0 and right moves 20 px
				// left.
				float xChange = this.mDefaultRect.left - this.mFloatRect.left;
				this.mFloatRect.left = this.mDefaultRect.left;
				this.mFloatRect.right = this.mFloatRect.right + xChange;
			} else if (this.mDefaultRect.left <= this.mFloatRect.left + xDiff
					&& this.mDefaultRect.right < this.mFloatRect.right + xDiff) {
				float xChange = this.mDefaultRect.right - this.mFloatRect.right;
				this.mFloatRect.right = this.mDefaultRect.right;
				this.mFloatRect.left = this.mFloatRect.left + xChange;
			}
			if (this.mDefaultRect.top <= this.mFloatRect.top + yDiff
					&& this.mDefaultRect.bottom >= this.mFloatRect.bottom
							+ yDiff) {
				this.mFloatRect.bottom = this.mFloatRect.bottom + yDiff;
				this.mFloatRect.top = this.mFloatRect.top + yDiff;
			} else if (this.mDefaultRect.top > this.mFloatRect.top + yDiff
					&& this.mDefaultRect.bottom >= this.mFloatRect.bottom
							+ yDiff) {
				float yChange = this.mDefaultRect.top - this.mFloatRect.top;
				this.mFloatRect.top = this.mDefaultRect.top;
				this.mFloatRect.bottom = this.mFloatRect.bottom + yChange;
			} else if (this.mDefaultRect.top <= this.mFloatRect.top + yDiff
					&& this.mDefaultRect.bottom < this.mFloatRect.bottom
							+ yDiff) {
				float yChange = this.mDefaultRect.bottom
						- this.mFloatRect.bottom;
				this.mFloatRect.bottom = this.mDefaultRect.bottom;
				this.mFloatRect.top = this.mFloatRect.top + yChange;
			}
		} else if (this.mChangeType == BOTHSIDE) {
			// A corner drag moves only the two edges that meet at that corner. Each edge moves
			// only if it stays inside the bounds and does not pass the opposite edge; otherwise
			// that axis is skipped for the step.
			float xDiff = this.mMoveX - this.mTouchX;
			float yDiff = this.mMoveY - this.mTouchY;
			if (this.mTouch == TOPLEFT) {
				if (this.mDefaultRect.left <= this.mFloatRect.left + xDiff
						&& this.mFloatRect.right >= this.mFloatRect.left
								+ xDiff) {
					this.mFloatRect.left = this.mFloatRect.left + xDiff;
				}
				if (this.mDefaultRect.top <= this.mFloatRect.top + yDiff
						&& this.mFloatRect.bottom >= this.mFloatRect.top
								+ yDiff) {
					this.mFloatRect.top = this.mFloatRect.top + yDiff;
				}
				// The minimum size then pushes the dragged edge back: right 400, left 370 and
				// limitSize 150 give a width of 30, so left becomes 250.
				if (this.mFloatRect.right - this.mFloatRect.left < limitSize) {
					this.mFloatRect.left = (this.mFloatRect.right - limitSize);
				}
				if (this.mFloatRect.bottom - this.mFloatRect.top < limitSize) {
					this.mFloatRect.top = (this.mFloatRect.bottom - limitSize) ;
				}
			} else if (this.mTouch == TOPRIGHT) {
				if (this.mDefaultRect.right >= this.mFloatRect.right + xDiff
						&& this.mFloatRect.left <= this.mFloatRect.right
								+ xDiff) {
					this.mFloatRect.right = this.mFloatRect.right + xDiff;
				}
				if (this.mDefaultRect.top <= this.mFloatRect.top + yDiff
						&& this.mFloatRect.bottom >= this.mFloatRect.top
								+ yDiff) {
					this.mFloatRect.top = this.mFloatRect.top + yDiff;
				}
				if (this.mFloatRect.right - this.mFloatRect.left < limitSize) {
					this.mFloatRect.right = (this.mFloatRect.left + limitSize);
				}
				if (this.mFloatRect.bottom - this.mFloatRect.top < limitSize) {
					this.mFloatRect.top = (this.mFloatRect.bottom - limitSize);
				}
			} else if (this.mTouch == BOTTOMLEFT) {
				if (this.mDefaultRect.left <= this.mFloatRect.left + xDiff
						&& this.mFloatRect.right >= this.mFloatRect.left
								+ xDiff) {
					this.mFloatRect.left = this.mFloatRect.left + xDiff;
				}
				if (this.mDefaultRect.bottom >= this.mFloatRect.bottom + yDiff
						&& this.mFloatRect.top <= this.mFloatRect.bottom
								+ yDiff) {
					this.mFloatRect.bottom = this.mFloatRect.bottom + yDiff;
				}
				if (this.mFloatRect.right - this.mFloatRect.left < limitSize) {
					this.mFloatRect.left = (this.mFloatRect.right - limitSize);
				}
				if (this.mFloatRect.bottom - this.mFloatRect.top < limitSize) {
					this.mFloatRect.bottom = (this.mFloatRect.top + limitSize);
				}
			} else if (this.mTouch == BOTTOMRIGHT) {
				if (this.mDefaultRect.right >= this.mFloatRect.right + xDiff
						&& this.mFloatRect.left <= this.mFloatRect.right
								+ xDiff) {
					this.mFloatRect.right = this.mFloatRect.right + xDiff;
				}
				if (this.mDefaultRect.bottom >= this.mFloatRect.bottom + yDiff
						&& this.mFloatRect.top <= this.mFloatRect.bottom
								+ yDiff) {
					this.mFloatRect.bottom = this.mFloatRect.bottom + yDiff;
				}
				if (this.mFloatRect.right - this.mFloatRect.left < limitSize) {
					this.mFloatRect.right = (this.mFloatRect.left + limitSize);
				}
				if (this.mFloatRect.bottom - this.mFloatRect.top < limitSize) {
					this.mFloatRect.bottom = (this.mFloatRect.top + limitSize);
				}
			}
		}
		// Redraws after every step, even when nothing changed.
		invalidate();
	}
	
	/**
	 * Same rules as setFloatRectChange for area 2, using the second set of press, move and
	 * classification fields and mDefaultRect2.
	 */
	private void setFloatRectChange2() {
		if (this.mChangeType2 == MOVE2) {
			float xDiff = this.mMoveX2 - this.mTouchX2;
			float yDiff = this.mMoveY2 - this.mTouchY2;
			if (this.mDefaultRect2.left <= this.mFloatRect2.left + xDiff
					&& this.mDefaultRect2.right >= this.mFloatRect2.right + xDiff) {
				this.mFloatRect2.left = this.mFloatRect2.left + xDiff;
				this.mFloatRect2.right = this.mFloatRect2.right + xDiff;
			} else if (this.mDefaultRect2.left > this.mFloatRect2.left + xDiff
					&& this.mDefaultRect2.right >= this.mFloatRect2.right + xDiff) {
				float xChange = this.mDefaultRect2.left - this.mFloatRect2.left;
				this.mFloatRect2.left = this.mDefaultRect2.left;
				this.mFloatRect2.right = this.mFloatRect2.right + xChange;
			} else if (this.mDefaultRect2.left <= this.mFloatRect2.left + xDiff
					&& this.mDefaultRect2.right < this.mFloatRect2.right + xDiff) {
				float xChange = this.mDefaultRect2.right - this.mFloatRect2.right;
				this.mFloatRect2.right = this.mDefaultRect2.right;
				this.mFloatRect2.left = this.mFloatRect2.left + xChange;
			}
			if (this.mDefaultRect2.top <= this.mFloatRect2.top + yDiff
					&& this.mDefaultRect2.bottom >= this.mFloatRect2.bottom
							+ yDiff) {
				this.mFloatRect2.bottom = this.mFloatRect2.bottom + yDiff;
				this.mFloatRect2.top = this.mFloatRect2.top + yDiff;
			} else if (this.mDefaultRect2.top > this.mFloatRect2.top + yDiff
					&& this.mDefaultRect2.bottom >= this.mFloatRect2.bottom
							+ yDiff) {
				float yChange = this.mDefaultRect2.top - this.mFloatRect2.top;
				this.mFloatRect2.top = this.mDefaultRect2.top;
				this.mFloatRect2.bottom = this.mFloatRect2.bottom + yChange;
			} else if (this.mDefaultRect2.top <= this.mFloatRect2.top + yDiff
					&& this.mDefaultRect2.bottom < this.mFloatRect2.bottom
							+ yDiff) {
				float yChange = this.mDefaultRect2.bottom
						- this.mFloatRect2.bottom;
				this.mFloatRect2.bottom = this.mDefaultRect2.bottom;
				this.mFloatRect2.top = this.mFloatRect2.top + yChange;
			}
		} else if (this.mChangeType2 == BOTHSIDE2) {
			float xDiff = this.mMoveX2 - this.mTouchX2;
			float yDiff = this.mMoveY2 - this.mTouchY2;
			if (this.mTouch2 == TOPLEFT2) {
				if (this.mDefaultRect2.left <= this.mFloatRect2.left + xDiff
						&& this.mFloatRect2.right >= this.mFloatRect2.left
								+ xDiff) {
					this.mFloatRect2.left = this.mFloatRect2.left + xDiff;
				}
				if (this.mDefaultRect2.top <= this.mFloatRect2.top + yDiff
						&& this.mFloatRect2.bottom >= this.mFloatRect2.top
								+ yDiff) {
					this.mFloatRect2.top = this.mFloatRect2.top + yDiff;
				}
				if (this.mFloatRect2.right - this.mFloatRect2.left < limitSize) {
					this.mFloatRect2.left = (this.mFloatRect2.right - limitSize);
				}
				if (this.mFloatRect2.bottom - this.mFloatRect2.top < limitSize) {
					this.mFloatRect2.top = (this.mFloatRect2.bottom - limitSize);
				}
			} else if (this.mTouch2 == TOPRIGHT2) {
				if (this.mDefaultRect2.right >= this.mFloatRect2.right + xDiff
						&& this.mFloatRect2.left <= this.mFloatRect2.right
								+ xDiff) {
					this.mFloatRect2.right = this.mFloatRect2.right + xDiff;
				}
				if (this.mDefaultRect2.top <= this.mFloatRect2.top + yDiff
						&& this.mFloatRect2.bottom >= this.mFloatRect2.top
								+ yDiff) {
					this.mFloatRect2.top = this.mFloatRect2.top + yDiff;
				}
				if (this.mFloatRect2.right - this.mFloatRect2.left < limitSize) {
					this.mFloatRect2.right = (this.mFloatRect2.left + limitSize);
				}
				if (this.mFloatRect2.bottom - this.mFloatRect2.top < limitSize) {
					this.mFloatRect2.top = (this.mFloatRect2.bottom - limitSize);
				}
			} else if (this.mTouch2 == BOTTOMLEFT2) {
				if (this.mDefaultRect2.left <= this.mFloatRect2.left + xDiff
						&& this.mFloatRect2.right >= this.mFloatRect2.left
								+ xDiff) {
					this.mFloatRect2.left = this.mFloatRect2.left + xDiff;
				}
				if (this.mDefaultRect2.bottom >= this.mFloatRect2.bottom + yDiff
						&& this.mFloatRect2.top <= this.mFloatRect2.bottom
								+ yDiff) {
					this.mFloatRect2.bottom = this.mFloatRect2.bottom + yDiff;
				}
				if (this.mFloatRect2.right - this.mFloatRect2.left < limitSize) {
					this.mFloatRect2.left = (this.mFloatRect2.right - limitSize);
				}
				if (this.mFloatRect2.bottom - this.mFloatRect2.top < limitSize) {
					this.mFloatRect2.bottom = (this.mFloatRect2.top + limitSize);
				}
			} else if (this.mTouch2 == BOTTOMRIGHT2) {
				if (this.mDefaultRect2.right >= this.mFloatRect2.right + xDiff
						&& this.mFloatRect2.left <= this.mFloatRect2.right
								+ xDiff) {
					this.mFloatRect2.right = this.mFloatRect2.right + xDiff;
				}
				if (this.mDefaultRect2.bottom >= this.mFloatRect2.bottom + yDiff
						&& this.mFloatRect2.top <= this.mFloatRect2.bottom
								+ yDiff) {
					this.mFloatRect2.bottom = this.mFloatRect2.bottom + yDiff;
				}
				if (this.mFloatRect2.right - this.mFloatRect2.left < limitSize) {
					this.mFloatRect2.right = (this.mFloatRect2.left + limitSize);
				}
				if (this.mFloatRect2.bottom - this.mFloatRect2.top < limitSize) {
					this.mFloatRect2.bottom = (this.mFloatRect2.top + limitSize);
				}
			}

		}
		invalidate();
	}
	
	
	/**
	 * Returns null for null and the bitmap of a BitmapDrawable. Any other drawable is rendered
	 * into a new ARGB_8888 bitmap at its intrinsic size.
	 */
	public Bitmap creatBitmapFromDrawable(Drawable drawable) {

		if (drawable == null) {
			return null;
		}

		// 如果是BitmapDrawable，直接获取
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		// A drawable without an intrinsic size reports -1, and Bitmap.createBitmap throws
		// IllegalArgumentException for a width or height of zero or less.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds are set before draw because a drawable paints into its bounds, and this makes
		// it fill the new bitmap.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);

		return bitmap;
	}
	/**
	 * The view calls these on press, on release and from addView without checking the listener, so
	 * a listener must be set before the first touch or addView.
	 */
	public interface OnCheckedListener {
		/**
		 * index is 1 or 2, the area left in edit mode after a press.
		 */
		public void onChecked(View v, int index);

		/**
		 * Bounds in the 0 to 10000 range of the view width and height, given as left, right, top,
		 * bottom for area 1 and then for area 2; the rectangle of a hidden area is still included.
		 */
		public void onChangeChecked(View v, int cutX1, int cutX2, int cutY1,
				int cutY2,int cutX12,int cutX22,int cutY12,int cutY22);
		
		public void onChangeChecked2(View v, int cutX1, int cutX2, int cutY1,
				int cutY2);
		
		/**
		 * Called on a press that hit no shown area and none of its corner handles.
		 */
		public void onClickOtherArea();
	}
}
