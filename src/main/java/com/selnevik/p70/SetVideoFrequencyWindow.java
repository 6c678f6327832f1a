/*
 * Builds the same full-screen bottom popup for choosing a frequency of 50 Hz or 60 Hz. The
 * layout's first button and the view1 view are hidden, leaving the second and third buttons, which
 * both go to the caller's listener. The current setting string decides which of the two is tinted
 * in the theme color. A release above the options panel dismisses the popup.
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

public class SetVideoFrequencyWindow extends PopupWindow {
    private Button one_btn, two_btn, three_btn;
    private View mMenuView;

    public SetVideoFrequencyWindow(Context context, View.OnClickListener itemsOnClick,
                                   String frequency) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.ip116s_set_popwind, null);

        one_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_one_btn);
        two_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_two_btn);
        three_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_three_btn);
        // view1 comes from another module's R class and is hidden together with the first button.
        View view = mMenuView.findViewById(com.module.view.R.id.view1);
        one_btn.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        two_btn.setText(R.string.ip116_frequency_50hz);
        three_btn.setText(R.string.ip116_frequency_60hz);
        // 设置按钮监听
        three_btn.setOnClickListener(itemsOnClick);
        two_btn.setOnClickListener(itemsOnClick);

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
                // A release above the options panel's top edge, both measured in root coordinates,
                // dismisses; every touch is consumed.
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

        // Null or empty input returns before any tint, so neither option is highlighted.
        if (frequency == null || frequency.length() == 0) {
            return;
        }

        // Only "0" tints the 50 Hz button; every other non-empty value, such as "1" or "abc",
        // tints the 60 Hz button.
        if (frequency.equals("0")) {
            two_btn.setTextColor(MainApplication.getInstance().getResources().getColor(R.color.p70_theme_color));
        } else {
            three_btn.setTextColor(MainApplication.getInstance().getResources().getColor(R.color.p70_theme_color));
        }

    }
}
