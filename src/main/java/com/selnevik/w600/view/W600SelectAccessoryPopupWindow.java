/*
 * Shows a bottom popup with four zone rows (normal, home, delay and hour) that all report clicks
 * to one caller-supplied listener, so the caller must tell them apart by the clicked view.
 * updateSelectIndex takes a numeric zone code as a string, highlights the label of the matching
 * row and dims the other three. A touch released above the content dismisses the popup, while row
 * clicks are left entirely to the listener.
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

public class W600SelectAccessoryPopupWindow extends PopupWindow {
    private RelativeLayout mDelayZone;
    private RelativeLayout mHomeZone;
    private RelativeLayout mHourZone;
    private View mMenuView;
    private RelativeLayout mNormalZone;

    public W600SelectAccessoryPopupWindow(Context context, View.OnClickListener onClickListener) {
        super(context);
        // The inflated layout must contain the four rl_ rows and the _tv labels used later;
        // findViewById returns null for an id that is missing, and the setOnClickListener calls
        // below would then throw.
        this.mMenuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aw1_accessory_group_dialog, null);
        this.mNormalZone = (RelativeLayout) this.mMenuView.findViewById(R.id.rl_normal_zone);
        this.mHomeZone = (RelativeLayout) this.mMenuView.findViewById(R.id.rl_home_zone);
        this.mDelayZone = (RelativeLayout) this.mMenuView.findViewById(R.id.rl_delay_zone);
        this.mHourZone = (RelativeLayout) this.mMenuView.findViewById(R.id.rl_hour_zone);
        // All four rows forward to the same listener object, and nothing here dismisses the popup
        // on a click.
        this.mDelayZone.setOnClickListener(onClickListener);
        this.mHomeZone.setOnClickListener(onClickListener);
        this.mNormalZone.setOnClickListener(onClickListener);
        this.mHourZone.setOnClickListener(onClickListener);
        setContentView(this.mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dismiss when the touch is released above the popup content
        this.mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Releasing above pop_layout dismisses the popup, and every touch is consumed.
                if (event.getAction() == MotionEvent.ACTION_UP && ((int) event.getY()) < W600SelectAccessoryPopupWindow.this.mMenuView.findViewById(com.module.view.R.id.pop_layout).getTop()) {
                    W600SelectAccessoryPopupWindow.this.dismiss();
                }
                return true;
            }
        });
    }

    /**
     * type is parsed as a decimal integer, so a null or non-numeric string throws
     * NumberFormatException before any label changes.
     */
    public void updateSelectIndex(String type, Context context) {
        TextView mNormalZoneTv = (TextView) this.mMenuView.findViewById(R.id.normal_zone_tv);
        TextView mHomeZoneTv = (TextView) this.mMenuView.findViewById(R.id.home_zone_tv);
        TextView mDelayZoneTv = (TextView) this.mMenuView.findViewById(R.id.delay_zone_tv);
        TextView mHourZoneTv = (TextView) this.mMenuView.findViewById(R.id.hour_zone_tv);
        // Codes map to rows as 0 home, 1 normal, 3 hour and 17 delay; code 1, for example, colors
        // normal_zone_tv with w120_text_reveive_time and the other three labels with
        // aw1s_setting_text.
        switch (Integer.valueOf(type).intValue()) {
            case 0:
                // Each known case sets all four labels, so any earlier highlight is cleared
                // whenever one of these codes arrives.
                mHomeZoneTv.setTextColor(context.getResources().getColor(R.color.w120_text_reveive_time));
                mNormalZoneTv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
                mHourZoneTv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
                mDelayZoneTv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
                return;
            case 1:
                mNormalZoneTv.setTextColor(context.getResources().getColor(R.color.w120_text_reveive_time));
                mHourZoneTv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
                mHomeZoneTv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
                mDelayZoneTv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
                return;
            case 3:
                mHourZoneTv.setTextColor(context.getResources().getColor(R.color.w120_text_reveive_time));
                mNormalZoneTv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
                mHomeZoneTv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
                mDelayZoneTv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
                return;
            case 17:
                mDelayZoneTv.setTextColor(context.getResources().getColor(R.color.w120_text_reveive_time));
                mNormalZoneTv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
                mHourZoneTv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
                mHomeZoneTv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
                return;
            // Any other code, such as 2, returns without touching any label, so the previous
            // highlight stays on screen.
            default:
                return;
        }
    }
}
