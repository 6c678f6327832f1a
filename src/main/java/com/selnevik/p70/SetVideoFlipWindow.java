/*
 * Builds a full-screen, bottom-animated popup with four orientation choices: normal, mirrored,
 * flipped, and flipped plus mirrored. All four buttons share the caller's click listener, so the
 * caller tells the choice apart by the clicked view and decides what to apply and when to dismiss.
 * The constructor parses the current mirror and flip flags and tints the one matching button in
 * the theme color. A release above the options panel closes the popup.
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

public class SetVideoFlipWindow extends PopupWindow {
    private Button one_btn, two_btn, three_btn, four_btn;
    private View mMenuView;
    /**
     * Both flags together, as the pair (mirror, flip), select the highlighted button.
     */
    private int mirror = 0, flip = 0;// 0默认且关闭，1打开反转或镜像

    public SetVideoFlipWindow(Context context, View.OnClickListener itemsOnClick,
                              String mirrorResult, String flipResult) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.ip116s_set_popwind, null);

        one_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_one_btn);
        two_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_two_btn);
        three_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_three_btn);
        four_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_four_btn);
        // This popup needs four choices, so the layout's fourth button and its companion view are
        // made visible here; the frequency and quality popups never touch them.
        mMenuView.findViewById(R.id.ip116_set_four_view).setVisibility(View.VISIBLE);
        four_btn.setVisibility(View.VISIBLE);

        one_btn.setText(R.string.ip116_flip_tv_normal);
        two_btn.setText(R.string.ip116_flip_tv_mirror);
        three_btn.setText(R.string.ip116_flip_tv_flip);
        four_btn.setText(R.string.ip116_flip_tv_flip_mirror);
        // 设置按钮监听
        three_btn.setOnClickListener(itemsOnClick);
        four_btn.setOnClickListener(itemsOnClick);
        one_btn.setOnClickListener(itemsOnClick);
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
                // The panel's top edge and the touch's y are both in the popup root's coordinates.
                // With the panel top at 1200 px, a release at y=800 dismisses and one at y=1300
                // does not. Returning true consumes every touch on the root.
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

        // A null or empty string leaves the flag at 0; a non-numeric string makes Integer.valueOf
        // throw NumberFormatException out of the constructor.
        if (mirrorResult != null && !mirrorResult.isEmpty()) {
            mirror = Integer.valueOf(mirrorResult);
        }

        if (flipResult != null && !flipResult.isEmpty()) {
            flip = Integer.valueOf(flipResult);
        }

        // Only the four 0/1 pairs tint a button: mirror "1" with flip null gives (1, 0) and tints
        // the mirror button, while a value such as 2 tints none.
        if (mirror == 0 && flip == 0) {
            one_btn.setTextColor(MainApplication.getInstance().getResources().getColor(R.color.p70_theme_color));
        } else if (mirror == 1 && flip == 0) {
            two_btn.setTextColor(MainApplication.getInstance().getResources().getColor(R.color.p70_theme_color));
        } else if (mirror == 0 && flip == 1) {
            three_btn.setTextColor(MainApplication.getInstance().getResources().getColor(R.color.p70_theme_color));
        } else if (mirror == 1 && flip == 1) {
            four_btn.setTextColor(MainApplication.getInstance().getResources().getColor(R.color.p70_theme_color));
        }
    }

}
