package com.selnevik.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.selnevik.w120plus.R;

/**
 * Bottom sheet for picking the mode of a timed group (home, disarm, arm); the three buttons share
 * the caller's click listener. The group's current mode is lit: W120 groups name it ("home",
 * "disarm", "arm"), W600 groups give the scene id ("1", "2", "3").
 */
public class SelectModePopupWindow extends PopupWindow {
	private View mMenuView;

	public SelectModePopupWindow(Activity context, View.OnClickListener itemsOnClick, String scene) {
		super(context);
		mMenuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.aw1_select_mode_popwind, null);
		int[] ids = {R.id.btn_homearm, R.id.btn_disarm, R.id.btn_arm};
		String[][] scenes = {{"home", "1"}, {"disarm", "2"}, {"arm", "3"}};
		for (int i = 0; i < ids.length; i++) {
			Button button = (Button) mMenuView.findViewById(ids[i]);
			button.setOnClickListener(itemsOnClick);
			boolean selected = scenes[i][0].equals(scene) || scenes[i][1].equals(scene);
			button.setTextColor(context.getResources().getColor(
					selected ? R.color.w120_text_reveive_time : R.color.aw1s_setting_text));
		}
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A release above the buttons closes the sheet.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int top = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < top) {
					dismiss();
				}
				return true;
			}
		});
	}
}
