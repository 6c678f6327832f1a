/*
 * Shows a bottom popup with two rows, an on row and an off row, and sends clicks on both to the
 * single listener the caller passes in, so the caller tells them apart by the clicked view.
 * updateSelectIndex recolors the two row labels to mark the current state. A touch released above
 * the content dismisses the popup.
 */
package com.selnevik.w600.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.w120plus.R;

public class W600AcControlPopupWindow extends PopupWindow {
    private View mMenuView;
    private RelativeLayout mSosOn;
    private RelativeLayout mSosOff;

    public W600AcControlPopupWindow(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.mMenuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aw1_accessory_control_dialog, null);
        this.mSosOn = (RelativeLayout) this.mMenuView.findViewById(R.id.rl_sos_on);
        this.mSosOff = (RelativeLayout) this.mMenuView.findViewById(R.id.rl_sos_off);
        // Both rows share one listener, and nothing in this class dismisses the popup on a row
        // click, so the listener must do that if it is wanted.
        this.mSosOff.setOnClickListener(onClickListener);
        this.mSosOn.setOnClickListener(onClickListener);
        setContentView(this.mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dismiss when the touch is released above the popup content
        this.mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only a release above pop_layout closes the popup.
                if (event.getAction() == MotionEvent.ACTION_UP && ((int) event.getY()) < W600AcControlPopupWindow.this.mMenuView.findViewById(com.module.view.R.id.pop_layout).getTop()) {
                    W600AcControlPopupWindow.this.dismiss();
                }
                return true;
            }
        });
    }

    public void updateSelectIndex(String type, Context context) {
        TextView mSosOnTv = (TextView) this.mMenuView.findViewById(R.id.sos_on_tv);
        TextView mSosOffTv = (TextView) this.mMenuView.findViewById(R.id.sos_off_tv);
        // type must hold a decimal integer, since Integer.valueOf throws NumberFormatException for
        // null or non-numeric text. A value of 0 gives the on label the w120_text_reveive_time
        // color and the off label the aw1s_setting_text color.
        if (Integer.valueOf(type).intValue() == 0) {
            mSosOnTv.setTextColor(context.getResources().getColor(R.color.w120_text_reveive_time));
            mSosOffTv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
            return;
        }
        // Any nonzero value, for example "1" or "-1", highlights the off label instead.
        mSosOffTv.setTextColor(context.getResources().getColor(R.color.w120_text_reveive_time));
        mSosOnTv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
    }
}
