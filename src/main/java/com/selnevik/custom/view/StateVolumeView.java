/*
 * Draws a labeled-stop track like StateImageView, with the gray and highlight colors of
 * StatePealLenghtView and a fixed 5 px selected ring. onDraw spaces mStateNum circles evenly
 * between insets of 25 dp and highlights the one whose mStates value equals state. A touch maps x
 * to mStates[0], [1] or [2] by thirds of the width. The three setters must run before the first
 * draw or touch, because both paths index the arrays directly.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class StateVolumeView extends View {

    private Paint paint = null;
    Resources res = this.getResources();
    float density = res.getDisplayMetrics().density;

    private int gray = Color.parseColor("#B3ABAA");
    private int chooseColor = Color.parseColor("#E66045");

    private float margin2side = 25 * density;
    private float textSize = 11 * density;
    /**
     * Raw pixels, so the ring keeps the same width on every screen density.
     */
    private int chooseCirWidth = 5;

    private int mStateNum;
    private String[] mStateStrs;
    private int[] mStates;

    private int state;

    int width, height;

    public StateVolumeView(Context context) {
        super(context);

        state = 0;
    }

    public StateVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateVolumeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getVolumeState() {
        return state;
    }

    public String getVolumeStateStr() {
        return String.valueOf(state);
    }

    public void setVolumeState(int c) {
        state = c;
        invalidate();
    }

    /**
     * Null or empty input leaves state unchanged but still redraws. Integer.valueOf throws
     * NumberFormatException for non-numeric text.
     */
    public void setVolumeState(String str) {
        if (str == null || str.equals("")) {

        } else
            state = Integer.valueOf(str);
        invalidate();
    }

    public void setStateNum(int num) {
        mStateNum = num;
    }

    public void setStateStrs(String[] strs) {
        mStateStrs = strs;
    }

    public void setStates(int[] states) {
        mStates = states;
    }

    @Override
    public void onDraw(Canvas canvas) {

        width = getWidth();
        height = getHeight();

        float lineWidth = 3 * density;
        float lineY = height / 2;
        float lineLeft = margin2side;
        float lineRight = width - margin2side;

        // At density 2 and width 720 with three stops, (720 - 100) / 2 gives 310, so the centers
        // fall at 50, 360 and 670.
        float lineSpace = (width - margin2side * 2) / (mStateNum - 1);

        float cirRadius = 50 * density / 6;

        float hr = cirRadius + density * 8;

        float[] txtWids = new float[mStateNum];

        Paint pLine = new Paint(); // 创建一个画笔

        pLine.setAntiAlias(true);
        pLine.setStrokeWidth(lineWidth);
        pLine.setColor(gray);

        canvas.drawLine(lineLeft, lineY, lineRight, lineY, pLine);

        pLine.setColor(gray);
        pLine.setTextSize(textSize);

        canvas.save();

        canvas.translate(lineLeft, 0);

        // Widths measured here are reused by the highlight loop to center its label.
        for (int i = 0; i < mStateNum; i++) {
            txtWids[i] = pLine.measureText(mStateStrs[i]);
            canvas.drawText(mStateStrs[i], -txtWids[i] / 2, lineY - hr, pLine);
            canvas.drawCircle(0, lineY, cirRadius, pLine);
            canvas.translate(lineSpace, 0);
        }

        canvas.restore();

        canvas.save();

        canvas.translate(lineLeft, 0);

        // Only the stop whose mStates value equals state is redrawn, with white fill, chooseColor
        // text and ring; it stops at the first match.
        for (int i = 0; i < mStateNum; i++) {

            if (mStates[i] == state) {
                pLine.setColor(Color.WHITE);
                canvas.drawCircle(0, lineY, cirRadius, pLine);
                pLine.setColor(chooseColor);
                pLine.setTextSize(textSize);
                canvas.drawText(mStateStrs[i], -txtWids[i] / 2, lineY - hr,
                        pLine);

                pLine.setStyle(Paint.Style.STROKE);
                pLine.setStrokeWidth(chooseCirWidth);
                canvas.drawCircle(0, lineY, cirRadius, pLine);
                // Leaving the loop here still reaches the restore below.
                break;
            }

            canvas.translate(lineSpace, 0);
        }

        canvas.restore();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN: {
            invalidateState(event);
        }
            break;

        case MotionEvent.ACTION_MOVE:
            invalidateState(event);
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            invalidateState(event);
            break;

        }

        // Returns true for every action so that MOVE and UP events keep arriving.
        return true;
    }

    /**
     * The cut points come from the width saved by onDraw: at width 720 they are 240 and 480, so x
     * 300 selects mStates[1] and x 600 selects mStates[2].
     */
    private void invalidateState(MotionEvent event) {

        if (event.getX() < width / 3) {
            state = mStates[0];
        } else if (event.getX() > (width * 2) / 3) {
            state = mStates[2];
        } else {
            state = mStates[1];
        }

        invalidate();
    }

}
