/*
 * Builds a seven-column grid, one column per weekday, that fills its parent's width, wraps its
 * height and shows no background, scroll bar or selection highlight; the constructor applies every
 * setting.
 */
package com.cloud;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

public class CalendarGridView extends GridView {
    public CalendarGridView(Context context) {
        super(context);
        setGirdView();
    }

    private void setGirdView() {
        setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        setNumColumns(7);
        setGravity(Gravity.CENTER_VERTICAL);
        setVerticalSpacing(10);
        setHorizontalSpacing(0);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setVerticalScrollBarEnabled(false);
        // A transparent selector stops a tap from drawing a highlight over the day cells.
        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }
}
