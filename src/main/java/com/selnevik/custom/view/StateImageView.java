/*
 * Draws a horizontal track of evenly spaced, labeled circles and highlights the circle whose
 * mStates value equals the current state. A touch picks one of three values by which third of the
 * width the finger is in. setStateNum, setStateStrs and setStates must be called before the first
 * draw. Both arrays need at least mStateNum entries, and mStates needs at least three, because
 * onDraw and the touch handler index them directly.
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

public class StateImageView extends View {

    private Paint paint = null;
    Resources res = this.getResources();
    private float density = res.getDisplayMetrics().density;

    private int gray = Color.parseColor("#B8BDCC");
    private int chooseColor = Color.parseColor("#F9B44A");

    /**
     * Sizes are dp times density: at density 3 the track inset is 75 px, the label size 33 px and
     * the selected ring 7.5 px wide.
     */
    private float margin2side = 25 * density;
    private float textSize = 11 * density;
    private float chooseCirWidth = 2.5f * density;

    private int mStateNum;
    private String[] mStateStrs;
    private int[] mStates;

    private int state;
    int width, height;

    public StateImageView(Context context) {
        super(context);

        state = 0;
    }

    public StateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSensitivityState() {
        return state;
    }

    public String getSensitivityStateStr() {
        return String.valueOf(state);
    }

    public void setSensitivityState(int c) {
        state = c;
        invalidate();
    }

    /**
     * Null or empty input returns early, with no state change and no redraw. Other input goes
     * through Integer.valueOf, which throws NumberFormatException for non-numeric text.
     */
    public void setSensitivityState(String str) {
        if (str == null || str.equals("")) {
            return;
        }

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

        // Spacing between circle centers. At width 1080, density 3 and three states, (1080 - 150)
        // / 2 gives 465, so the centers sit at 75, 540 and 1005.
        float lineSpace = (width - margin2side * 2) / (mStateNum - 1);

        // 50 dp / 6 is 25 px at density 3; hr puts each label's baseline 8 dp above the top of its
        // circle.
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

        // Each step draws at x 0 and then translates by lineSpace, so the i-th circle lands on the
        // i-th center. save and restore undo the shifts before the next pass.
        canvas.translate(lineLeft, 0);

        for (int i = 0; i < mStateNum; i++) {
            // The stored widths let the highlight pass center the colored label at the same spot
            // without measuring it again.
            txtWids[i] = pLine.measureText(mStateStrs[i]);
            canvas.drawText(mStateStrs[i], -txtWids[i] / 2, lineY - hr, pLine);
            canvas.drawCircle(0, lineY, cirRadius, pLine);
            canvas.translate(lineSpace, 0);
        }

        canvas.restore();

        canvas.save();

        canvas.translate(lineLeft, 0);

        // The second pass draws over only the matching stop: a white fill, the label in
        // chooseColor, then a chooseColor ring. If no mStates entry equals state, nothing is
        // highlighted.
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

    public void drawCir(Canvas canvas, int centerX) {

        if (paint == null) {
            paint = new Paint();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFF00);
        paint.setStrokeWidth(5); // 设置画笔粗细
        canvas.drawCircle(centerX, 50, 25, paint); // 画圆环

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

        // Returns true for every action, so the view keeps receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

    /**
     * Uses the width saved by the last onDraw, so before the first draw every touch compares
     * against 0. With width 1080 the cut points are 360 and 720, so x 500 selects mStates[1].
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
