/*
 * A horizontal scroller for a row whose one child ViewGroup holds a left panel as wide as the
 * screen and a right panel a third as wide. Every layout scrolls it back to 0, and lifting the
 * finger snaps it shut or fully open depending on how far it was dragged.
 */
package com.selnevik.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
    private int mScreenWidth;
    /**
     * One third of the screen width, which is both the fully open scroll distance and the snap
     * threshold's base.
     */
    private int mRightViewWidth;
    private boolean once;
    private ViewGroup mWapper;
    private ViewGroup mLeftView;
    private ViewGroup mRightView;

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    /**
     * Screen width is read only here; the one-argument constructor gets here too, but a direct
     * three-argument call leaves it at 0.
     */
    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mScreenWidth = outMetrics.widthPixels;
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.i("TAG", "1111111");
        if (!once) {
            mWapper = (ViewGroup) getChildAt(0);
            mLeftView = (ViewGroup) mWapper.getChildAt(0);
            mRightView = (ViewGroup) mWapper.getChildAt(1);
            mLeftView.getLayoutParams().width = mScreenWidth;

            // For example, a 1080 px screen gives the right panel 360 px.
            mRightView.getLayoutParams().width = mScreenWidth / 3;
            mRightViewWidth = mScreenWidth  /3;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i("TAG", changed+"");
        super.onLayout(changed, l, t, r, b);
        // Every layout pass resets the scroll, so the right panel starts closed.
        this.scrollTo(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int scrollX = getScrollX();
        switch (action) {
            case MotionEvent.ACTION_UP:
                // Snaps at half the panel: with a width of 360, a release at 150 returns to 0 and
                // a release at 200 opens to 360; returning true keeps ACTION_UP from the parent
                // class.
                if (scrollX < mRightViewWidth / 2) {
                    this.smoothScrollTo(0, 0);
                } else {
                    this.smoothScrollTo(mRightViewWidth, 0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }


}
