/*
 * Builds the same full-screen bottom popup for picking high, medium or low quality, with all three
 * buttons sent to the caller's listener. The current mode string is parsed to an integer and the
 * matching button is tinted in the theme color. A release above the options panel dismisses the
 * popup.
 */
package com.selnevik.p70;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.selnevik.MainApplication;
import com.selnevik.w120plus.R;

public class SetVideoQualityWindow extends PopupWindow {
    private Button one_btn, two_btn, three_btn;
    private View mMenuView;
    /**
     * Parsed current mode: 2 is high, 1 is medium, 0 is low. It stays 0 when no mode is given, yet
     * then nothing is tinted.
     */
    private int mode;

    public SetVideoQualityWindow(Context context, View.OnClickListener itemsOnClick, String defaltMode) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.ip116s_set_popwind, null);

        one_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_one_btn);
        two_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_two_btn);
        three_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_three_btn);

        one_btn.setText(R.string.high);
        two_btn.setText(R.string.medium);
        three_btn.setText(R.string.low);
        // 设置按钮监听
        three_btn.setOnClickListener(itemsOnClick);
        two_btn.setOnClickListener(itemsOnClick);
        one_btn.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个全透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置触摸弹出窗口时触摸事件的处理
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Panel top and touch y share the popup root's coordinates; a release above the
                // panel dismisses, and every touch is consumed.
                int height = mMenuView.findViewById(R.id.ip116s_popwind_llt)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        // Returning here skips both parsing and tinting, so a null or empty mode shows no
        // highlight.
        if (defaltMode == null || defaltMode.isEmpty()) {
            return;
        }
        // A non-numeric string makes Integer.valueOf throw NumberFormatException from the
        // constructor.
        mode = Integer.valueOf(defaltMode);

        // The mapping runs opposite to the button order: mode "2" tints the first (high) button
        // and "0" the third (low); any other number, such as 3, tints none.
        if (mode == 2) {
            one_btn.setTextColor(MainApplication.getInstance().getResources().getColor(R.color.p70_theme_color));
        } else if (mode == 1) {
            two_btn.setTextColor(MainApplication.getInstance().getResources().getColor(R.color.p70_theme_color));
        } else if (mode == 0) {
            three_btn.setTextColor(MainApplication.getInstance().getResources().getColor(R.color.p70_theme_color));
        }
    }
}
