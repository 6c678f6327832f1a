/*
 * Draws a horizontally scrollable 24-hour timeline. The timeline has a full-height band coloured
 * minute by minute from a list of status strings, with hour ticks, HH:00 labels and ten-minute
 * ticks along the bottom, all centred on the current value. The value is a count of minutes, moved
 * by drags and flings at one minute per mLineDivider density-scaled pixels and kept between 0 and
 * mMaxValue. onTouchEvent and computeScroll feed pixel offsets into mMove; changeMoveAndValue
 * turns whole steps into value changes, and countMoveEnd rounds the remainder, clamps it and
 * reports the final value. onDraw renders from both mValue and the pixel remainder mMove, so the
 * two must stay in step.
 */
package com.selnevik.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class TuneWheel extends View {

    /**
     * Text sizes are in dp; drawScaleLine multiplies them by the screen density to get pixels.
     */
    private static final int TEXT_SIZE = 12;
    private static final int TEXT_SIZE_MAX = 14;
    /**
     * Tick heights in dp, measured up from the bottom edge; drawScaleLine uses the max for hour
     * ticks and the min for ten-minute ticks.
     */
    private static final int ITEM_MAX_HEIGHT = 10;
    private static final int ITEM_MIDDLE_HEIGHT = 8;
    private static final int ITEM_MIN_HEIGHT = 5;
    /**
     * Horizontal spacing in dp between adjacent minutes on the scale.
     */
    private static final int ITEM_FIFTY_DIVIDER = 5;
    /**
     * Minutes per hour, used both as the mode flag and as the modulus that finds hour ticks.
     */
    public static final int MOD_TYPE_SIXTY = 1 * 60;
    /**
     * Static, so a value written by initViewParam applies to every TuneWheel instance; one minute
     * spans mLineDivider * mDensity pixels.
     */
    public static int mLineDivider = ITEM_FIFTY_DIVIDER;
    /**
     * One status string per minute of the day, indexed 0..1439; drawScaleLine paints "0" as idle
     * and "2" as active, and draws nothing for other values.
     */
    private ArrayList<String> recordFileIndexList;
    private Scroller mScroller;
    /**
     * Last touch x, or the scroller's last x during a fling; countMoveEnd resets it to 0 so it
     * matches the position a fling starts from.
     */
    private int mLastX;
    // 滑动的距离
    private int mMove;
    // 当前值
    private int mValue = 0;
    // 最大值
    private int mMaxValue = (24 * 60);
    /**
     * Obtained on the first touch event and kept across later gestures.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Pixels per second; slower releases do not start a fling.
     */
    private int mMinVelocity;
    private float mDensity;
    /**
     * Cached in onLayout, so any drawing before layout sees 0.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Called when a gesture or fling settles, with the clamped value in minutes.
     */
    private OnValueFinishChangeListener mFinishListener;
    /**
     * Called on every value step with the value in minutes.
     */
    private OnValueChangeListener mListener;

    private int mModType = MOD_TYPE_SIXTY;

    public interface OnValueFinishChangeListener {
        void onValueFinishChange(float value);
    }

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    /**
     * Fills 1440 "0" entries so every minute draws as idle until setRecordIndex supplies real
     * data.
     */
    public TuneWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        recordFileIndexList = new ArrayList<String>();
        for (int i = 0; i < 1440; i++) {
            recordFileIndexList.add("0");
        }
        mScroller = new Scroller(getContext());
        mDensity = getContext().getResources().getDisplayMetrics().density;
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        setBackgroundDrawable(createBackgroundUPdate());
    }


    /**
     * Builds a flat background: setColor replaces the gradient colours, and the zero stroke gives
     * zero padding. It applies the drawable itself as well as returning it.
     */
    private GradientDrawable createBackground() {
        int bgColor = Color.parseColor("#5C5C5C");
        int borderColor = Color.parseColor("#5C5C5C");
        float strokeWith = 0f;
        int padding = (int) strokeWith;
        setPadding(padding, padding, padding, 0);
        int[] colors = {Color.BLACK, Color.BLACK, Color.BLACK};
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                colors);
        gd.setColor(bgColor);
        gd.setCornerRadius(0f);
        gd.setStroke((int) strokeWith, borderColor);
        setBackgroundDrawable(gd);
        return gd;
    }

    /**
     * Like createBackground but with three identical gradient colours, so the fill is flat; the
     * constructor applies the returned drawable a second time.
     */
    private GradientDrawable createBackgroundUPdate() {

        int borderColor = Color.parseColor("#4d4d4d");
        float strokeWith = 0f;
        int padding = (int) strokeWith;
        setPadding(padding, padding, padding, 0);
        int[] colors = {0xff2ABEC8, 0xff2ABEC8, 0xff2ABEC8};
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                colors);
        gd.setCornerRadius(0f);
        gd.setStroke((int) strokeWith, borderColor);
        setBackgroundDrawable(gd);
        return gd;
    }

    /**
     * Takes value and maxValue in hours and stores them as minutes, e.g. value 8 and maxValue 24
     * give mValue 480 and mMaxValue 1440. Any other modType leaves value and range untouched but
     * still clears the drag state and notifies the listener.
     */
    public void initViewParam(int value, int maxValue, int modType) {


        if (modType == MOD_TYPE_SIXTY) {
            mModType = MOD_TYPE_SIXTY;
            mLineDivider = ITEM_FIFTY_DIVIDER;
            mValue = value * 60;
            mMaxValue = maxValue * 60;
        }
        invalidate();
        mLastX = 0;
        mMove = 0;
        notifyValueChange();
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    public void setValueFinishChangeListener(OnValueFinishChangeListener listener) {
        mFinishListener = listener;
    }

    /**
     * Returns minutes, not hours.
     */
    public float getValue() {
        return mValue;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Cached for drawScaleLine, which sizes its loops and edge checks from them.
        mWidth = getWidth();
        mHeight = getHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScaleLine(canvas);
    }

    /**
     * A stroke as wide as the view is tall fills a band from the centre to one third of the width.
     */
    private void drawWheel(Canvas canvas) {
        Paint wheelPaint = new Paint();
        wheelPaint.setStrokeWidth(mHeight);
        wheelPaint.setColor(Color.GREEN);
        canvas.drawLine(mWidth / 2, mHeight / 2, mWidth / 3, mHeight / 2, wheelPaint);
    }

    /**
     * Makes two passes, each stepping realPos outward from the centre in both directions: the
     * first paints the status band, the second paints ticks and labels over it. The minute realPos
     * steps right of centre sits at mWidth/2 - mMove + realPos * mLineDivider * mDensity, so the
     * leftover drag pixels in mMove shift the whole scale smoothly between value steps.
     */
    private void drawScaleLine(Canvas canvas) {
        canvas.save();
        // Initialize the brush
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(5);
        int heightTextColor = Color.parseColor("#FFFFFF");
        linePaint.setColor(heightTextColor);

        Paint HeigpOneHundLine = new Paint();
        HeigpOneHundLine.setStrokeWidth(5);
        HeigpOneHundLine.setColor(heightTextColor);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(mDensity * TEXT_SIZE);
        textPaint.setColor(heightTextColor);
        TextPaint TimeviewPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        TimeviewPaint.setTextSize(mDensity * TEXT_SIZE_MAX);
        TimeviewPaint.setColor(heightTextColor);

        Paint IdleStlye = new Paint();
        // The stroke is as wide as the view is tall, so a horizontal line through the vertical
        // centre fills the full height.
        IdleStlye.setStrokeWidth(getHeight());
        heightTextColor = Color.parseColor("#4d4d4d");
        IdleStlye.setColor(heightTextColor);
        Paint ActiveStlye = new Paint();
        ActiveStlye.setStrokeWidth(getHeight());

        heightTextColor = Color.parseColor("#E61E1E");
        ActiveStlye.setColor(heightTextColor);
        // Width of a sample label, reused as the horizontal label offset and, in the baseline, as
        // a vertical offset.
        float txtW = Layout.getDesiredWidth("0:0", textPaint);
        int oriPos = 0;
        int realPos = 0;
        // oriPos is an int, so each += truncates the float step. With density 2 and width 1080 the
        // step is 20, giving 217 iterations that reach about 2160 pixels on each side.
        while (oriPos <= mWidth * 4) {
            //draw index bar
            int middleLeft = mWidth / 2;
            float dx = middleLeft - mMove + mLineDivider * realPos * mDensity;
            int indexNum = mValue + realPos;
            // With mModType 60 this reduces to indexNum for non-negative values; Java's truncating
            // division and remainder keep negatives negative, e.g. -5 gives 0 + -5 = -5, which the
            // next check paints idle.
            int record = indexNum / 60 * 60 + indexNum % mModType;
            if (record < 0 || record >= 1440) {
                // Each segment is widened by one pixel on each side, so neighbouring minutes
                // overlap.
                canvas.drawLine(dx - 1, getHeight() / 2, dx + mLineDivider * mDensity + 1, getHeight() / 2, IdleStlye);
            } else {
                // The list must hold at least 1440 entries; null or empty entries draw nothing,
                // and a non-numeric entry makes Integer.valueOf throw.
                String indexPercent = recordFileIndexList.get(record);
                if (indexPercent != null && !indexPercent.isEmpty()) {
                    int num = Integer.valueOf(indexPercent);
                    if (num == 0) {
                        canvas.drawLine(dx - 1, getHeight() / 2, dx + mLineDivider * mDensity + 1, getHeight() / 2, IdleStlye);
                    } else if (num == 2) {
                        canvas.drawLine(dx - 1, getHeight() / 2, dx + mLineDivider * mDensity + 1, getHeight() / 2, ActiveStlye);
                    }
                }
            }
            // Mirrors the step above for the minute realPos steps left of centre.
            dx = middleLeft - mMove - mLineDivider * realPos * mDensity;
            int leftnum = mValue - realPos;
            record = leftnum / 60 * 60 + leftnum % mModType;
            if (record < 0 || record >= 1440) {
                canvas.drawLine(dx - 1, getHeight() / 2, dx + mLineDivider * mDensity + 1, getHeight() / 2, IdleStlye);
            } else {
                String indexPercent = recordFileIndexList.get(record);
                if (indexPercent != null && !indexPercent.isEmpty()) {
                    int num = Integer.valueOf(indexPercent);
                    if (num == 0) {
                        canvas.drawLine(dx - 1, getHeight() / 2, dx + mLineDivider * mDensity + 1, getHeight() / 2, IdleStlye);
                    } else if (num == 2) {
                        canvas.drawLine(dx - 1, getHeight() / 2, dx + mLineDivider * mDensity + 1, getHeight() / 2, ActiveStlye);
                    }
                }
            }
            oriPos += mLineDivider * 2 * mDensity;
            realPos++;
        }
        realPos = 0;
        oriPos = 0;
        while (oriPos <= mWidth * 4) {
            int middleLeft = mWidth / 2;
            float dx = middleLeft - mMove + mLineDivider * realPos * mDensity;
            // Right-side ticks are drawn only while inside the right edge; the left-side ones
            // below only right of the left padding.
            if (dx + getPaddingRight() < mWidth) {
                // Every 60th minute gets a tall tick; with mValue 480, realPos 60 lands on minute
                // 540.
                if ((mValue + realPos) % mModType == 0) {// draw longer bar
                    canvas.drawLine(dx, getHeight(), dx, getHeight() - ITEM_MAX_HEIGHT * mDensity,
                            HeigpOneHundLine);

                    // Labels stop at mMaxValue; hour 24 prints "00:00", hours 1 to 23 are
                    // zero-padded to two digits, and the remaining case (hour 0) prints "00:00"
                    // moved 18 pixels further left.
                    if (mValue + realPos <= mMaxValue) {
                        if (mModType == MOD_TYPE_SIXTY) {
                            if ((mValue + realPos) / 60 == 24) {
                                canvas.drawText("00:00",
                                        countLeftStart(mValue - realPos, dx, txtW),
                                        getHeight() - txtW + 4,
                                        TimeviewPaint);
                            } else if (((mValue + realPos) / 60 > 1)
                                    && ((mValue + realPos) / 60 < 24)) {

                                String str = ((mValue + realPos) / 60 < 10 ? "0"
                                        + String.valueOf((mValue + realPos) / 60) : String
                                        .valueOf((mValue + realPos) / 60))
                                        + ":00";
                                canvas.drawText(str,
                                        countLeftStart(mValue + realPos, dx, txtW),
                                        getHeight() - txtW + 4,
                                        TimeviewPaint);

                            } else if (((mValue + realPos) / 60 == 1)) {
                                canvas.drawText("0" + String.valueOf((mValue + realPos) / 60) + ":00",
                                        countLeftStart(mValue - realPos, dx, txtW),
                                        getHeight() - txtW + 4,
                                        TimeviewPaint);
                            } else {
                                canvas.drawText("0" + String.valueOf((mValue + realPos) / 60) + ":00",
                                        countLeftStart(mValue - realPos, dx - 18, txtW),
                                        getHeight() - txtW + 4,
                                        TimeviewPaint);
                            }
                        }
                    }


                } else if ((mValue + realPos) % mModType % 10 == 0) {// draw medium bar
                    // Reached when the minute within the hour is a multiple of ten, e.g. 490 % 60
                    // = 10; these ticks use the short height.
                    canvas.drawLine(dx, getHeight(), dx,
                            getHeight() - ITEM_MIN_HEIGHT * mDensity, linePaint);
                }
            }

            dx = middleLeft - mMove - mLineDivider * realPos * mDensity;
            if (dx > getPaddingLeft()) {
                // Java's remainder still gives negative minutes their ticks, e.g. -60 % 60 is 0,
                // but the check below leaves them unlabelled.
                if ((mValue - realPos) % mModType == 0) {// draw longer bar
                    canvas.drawLine(dx, getHeight(), dx, getHeight() - ITEM_MAX_HEIGHT * mDensity,
                            HeigpOneHundLine);

                    if ((mValue - realPos) >= 0) {
                        if (mModType == MOD_TYPE_SIXTY) {
                            if ((mValue - realPos) / 60 == 24) {
                                canvas.drawText("00:00",
                                        countLeftStart(mValue - realPos, dx, txtW),
                                        getHeight() - txtW + 4,
                                        TimeviewPaint);
                            } else if (((mValue - realPos) / 60 > 1)
                                    && ((mValue - realPos) / 60 < 24)) {
                                String str = ((mValue - realPos) / 60 < 10 ? "0"
                                        + String.valueOf((mValue - realPos) / 60) : String
                                        .valueOf((mValue - realPos) / 60))
                                        + ":00";
                                canvas.drawText(str,
                                        countLeftStart(mValue - realPos, dx, txtW),
                                        getHeight() - txtW + 4,
                                        TimeviewPaint);

                            } else if (((mValue - realPos) / 60 == 1)) {
                                canvas.drawText("0" + String.valueOf((mValue - realPos) / 60) + ":00",
                                        countLeftStart(mValue - realPos, dx, txtW),
                                        getHeight() - txtW + 4,
                                        TimeviewPaint);
                            } else {
                                canvas.drawText("0" + String.valueOf((mValue - realPos) / 60) + ":00",
                                        countLeftStart(mValue - realPos, dx - 18, txtW),
                                        getHeight() - txtW + 4,
                                        TimeviewPaint);
                            }
                        }
                    }
                } else if ((mValue - realPos) % mModType % 10 == 0) {// draw medium bar
                    canvas.drawLine(dx, getHeight(), dx,
                            getHeight() - ITEM_MIN_HEIGHT * mDensity, linePaint);
                }
            }
            oriPos += mLineDivider * 2 * mDensity;
            realPos++;
        }
        canvas.restore();
    }

    /**
     * Marks the centre where the current value sits: a thin full-height line plus thicker 15-pixel
     * stubs at the top and bottom.
     */
    private void drawMiddleLine(Canvas canvas) {
        canvas.save();
        Paint middleLine = new Paint();
        middleLine.setStrokeWidth(2);
        middleLine.setColor(Color.WHITE);
        canvas.drawLine(mWidth / 2, 0, mWidth / 2, mHeight, middleLine);
        Paint triPaint = new Paint();
        triPaint.setColor(Color.WHITE);
        triPaint.setStrokeWidth(10);
        canvas.drawLine(mWidth / 2, 0, mWidth / 2, 15, triPaint);
        canvas.drawLine(mWidth / 2, mHeight - 15, mWidth / 2, mHeight, triPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dragging left raises mMove and so the value; dragging right lowers it.
        int action = event.getAction();
        int x = (int) event.getX();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running fling so the new drag starts from the current value.
                mScroller.forceFinished(true);
                mLastX = x;
                mMove = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mMove += (mLastX - x);
                changeMoveAndValue();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // countMoveEnd must run before the fling starts: it resets mLastX to 0, the x the
                // fling begins from, which computeScroll needs for its first delta.
                countMoveEnd();
                countVelocityTracker(event);
                return false;
        }
        mLastX = x;
        return true;
    }

    /**
     * Velocity is in pixels per second; a rightward fling raises the scroller's x, which
     * computeScroll turns into a falling value, matching a rightward drag.
     */
    private void countVelocityTracker(MotionEvent event) {
        mVelocityTracker.computeCurrentVelocity(1000); // 获取当前的速度
        float xVelocity = mVelocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > mMinVelocity) {
            // The bounds are unlimited; the clamp in changeMoveAndValue stops the fling at 0 or
            // mMaxValue.
            mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }

    /**
     * Converts whole steps of mLineDivider * mDensity pixels into value changes and keeps the
     * remainder. With 10-pixel steps and mMove 23, tMove is 2, mValue rises by 2 and mMove becomes
     * 3; a negative mMove truncates toward zero the same way.
     */
    private void changeMoveAndValue() {
        int tMove = (int) (mMove / (mLineDivider * mDensity));
        if (Math.abs(tMove) > 0) {
            mValue += tMove;
            mMove -= tMove * mLineDivider * mDensity;
            // A value of exactly 0 also enters this branch, dropping the remainder and stopping
            // any fling.
            if (mValue <= 0 || mValue > mMaxValue) {
                mValue = mValue <= 0 ? 0 : mMaxValue;
                mMove = 0;
                mScroller.forceFinished(true);
            }
            notifyValueChange();
        }
        // Redraws even without a whole step, because mMove alone shifts the scale.
        postInvalidate();
    }

    private void countMoveEnd() {
        // Rounds the leftover pixels to the nearest step: with 10-pixel steps, mMove 6 adds 1 and
        // mMove 4 adds 0.
        int roundMove = Math.round(mMove / (mLineDivider * mDensity));
        mValue += roundMove;
        mValue = mValue <= 0 ? 0 : mValue;
        mValue = mValue > mMaxValue ? mMaxValue : mValue;
        mLastX = 0;
        mMove = 0;
        // mListener fires first, then the finish listener with the same clamped value.
        notifyValueChange();
        postInvalidate();
        if (mFinishListener != null) {
            mFinishListener.onValueFinishChange(mValue);
        }
    }

    /**
     * Reports only in mode 60, passing the minute count as a float.
     */
    private void notifyValueChange() {
        if (mListener != null) {
            if (mModType == MOD_TYPE_SIXTY) {
                mListener.onValueChange(mValue / 1f);
            }
        }
    }

    /**
     * Runs during drawing; while a fling is active, each frame turns the scroller's x change into
     * mMove, and the postInvalidate in changeMoveAndValue requests the next frame.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            // On the last frame the leftover is rounded and the finish listener fires instead of a
            // further step.
            if (mScroller.getCurrX() == mScroller.getFinalX()) { // over
                countMoveEnd();
            } else {
                int xPosition = mScroller.getCurrX();
                mMove += (mLastX - xPosition);

                changeMoveAndValue();
                mLastX = xPosition;
            }
        }
    }

    /**
     * Takes minutes directly, unlike initViewParam's hours, and neither clamps to 0..mMaxValue nor
     * clears mMove.
     */
    public void setPosition(int position) {

        mValue = position;
        postInvalidate();
        notifyValueChange();
    }


    /**
     * The list is kept by reference; if it is shorter than 1440 entries, drawing throws once a
     * visible minute lies beyond its end.
     */
    public void setRecordIndex(ArrayList<String> strarr) {
        this.recordFileIndexList = strarr;
        postInvalidate();
    }

    /**
     * Values below 20 shift the label left by half its width, others by the full width, since txtW
     * * 2 / 2 equals txtW.
     */
    private float countLeftStart(int value, float dx, float txtW) {
        if (value < 20)
            return dx - txtW * 1 / 2;
        else
            return dx - txtW * 2 / 2;
    }
}
