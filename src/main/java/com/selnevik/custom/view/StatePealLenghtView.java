/*
 * Draws the same kind of labeled-stop track as the other state views, with its own gray and
 * highlight colors. Its selected ring is 5 px wide whatever the density. A touch picks among five
 * stops by the nearest circle rather than by thirds. setStateNum, setStateStrs and setStates must
 * be called before drawing, and the touch handler reads mStates[0] to mStates[4] and the width
 * stored by onDraw.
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

public class StatePealLenghtView extends View {

    private Paint paint = null;
    Resources res = this.getResources();
    float density = res.getDisplayMetrics().density;

    private int gray = Color.parseColor("#B3ABAA");
    private int chooseColor = Color.parseColor("#E66045");

    private float margin2side = 25 * density;
    private float textSize = 11 * density;
    /**
     * Plain pixels, not multiplied by density like the other sizes here.
     */
    private int chooseCirWidth = 5;

    private int mStateNum;
    private String[] mStateStrs;
    private int[] mStates;

    private int state;
    private int width, height;

    public StatePealLenghtView(Context context) {
        super(context);

        state = 0;
    }

    public StatePealLenghtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatePealLenghtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getPealState() {
        return state;
    }

    public String getPealStateStr() {
        return String.valueOf(state);
    }

    public void setPealState(int c) {
        state = c;
        invalidate();
    }

    /**
     * Null or empty input keeps the old state but still redraws. Non-numeric text makes
     * Integer.valueOf throw NumberFormatException before the redraw.
     */
    public void setPealState(String str) {
        if (str == null || str.equals("")) {

        } else {
            state = Integer.valueOf(str);
        }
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

        // With width 1080, density 3 and five stops, (1080 - 150) / 4 gives 232.5, which puts the
        // centers at 75, 307.5, 540, 772.5 and 1005.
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

        // Draws every gray label and filled circle and records each label width for the highlight
        // pass.
        for (int i = 0; i < mStateNum; i++) {
            txtWids[i] = pLine.measureText(mStateStrs[i]);
            canvas.drawText(mStateStrs[i], -txtWids[i] / 2, lineY - hr, pLine);
            canvas.drawCircle(0, lineY, cirRadius, pLine);
            canvas.translate(lineSpace, 0);
        }

        canvas.restore();

        canvas.save();

        canvas.translate(lineLeft, 0);

        // Draws over the one stop whose mStates value equals state in white fill, chooseColor text
        // and a 5 px ring; no match means no highlight.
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

        // Returns true so the whole gesture, including MOVE and UP, stays with this view.
        return true;
    }

    /**
     * Boundaries sit halfway between neighboring centers, so a touch selects the nearest stop. In
     * the 1080-wide example they are 191.25, 423.75, 656.25 and 888.75, and x 500 picks
     * mStates[2]. An x exactly on a boundary passes none of the strict tests and keeps the
     * previous state.
     */
    private void invalidateState(MotionEvent event) {

        // Same spacing formula as onDraw, using the width saved there, so the boundaries follow
        // the drawn circles.
        float lineSpace = (width - margin2side * 2) / (mStateNum - 1);
        float space = margin2side + lineSpace / 2;
        float spaces = space + lineSpace;
        float spacem = spaces + lineSpace;
        float spacel = spacem + lineSpace;
        float x = event.getX();
        if (x < space) {
            state = mStates[0];
        }
        if (space < x && x < spaces) {
            state = mStates[1];
        }
        if (spaces < x && x < spacem) {
            state = mStates[2];
        }
        if (spacem < x && x < spacel) {
            state = mStates[3];
        }
        if (spacel < x) {
            state = mStates[4];
        }

        invalidate();
    }

}
