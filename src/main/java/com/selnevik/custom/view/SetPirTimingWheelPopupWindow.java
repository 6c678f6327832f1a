/*
 * A time picker with two wheels, built from one layout. Each wheel gets zero-padded labels and a
 * cyclic adapter, and its start row is clamped to the last valid row. Submit reads both selected
 * positions, formats them the same way as the labels, and passes them to the fragment's
 * onBirthCallBack before dismissing. Cancel and a release above the panel only dismiss.
 */
package com.selnevik.custom.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.p70.fragment.IP116sMotionSeneorFragment;
import com.selnevik.utils.MyUtil;
import com.selnevik.w120plus.R;

/**
 * Bottom popup with an hour (00-23) and a minute (00-59) wheel for the motion schedule; submit
 * hands both back as two-digit strings. The tag tells the caller which time is being picked.
 */
public class SetPirTimingWheelPopupWindow extends PopupWindow {
	/**
	 * Kept only for the caller; this class never reads it.
	 */
	private Object tag;

	public SetPirTimingWheelPopupWindow(Activity context, final IP116sMotionSeneorFragment fragment, int hour, int minute) {
		super(context);
		final View menuView = LayoutInflater.from(context).inflate(R.layout.selnevik_dialog_devicetime, null);
		// 24 rows for hours and 60 for minutes, labelled from 00 up.
		final WheelView hourWheel = wheel(menuView, R.id.format_day, 24);
		final WheelView minuteWheel = wheel(menuView, R.id.format_Math, 60);
		// Only the upper end is clamped: an hour of 30 selects row 23.
		hourWheel.setSelection(Math.min(hour, 23));
		minuteWheel.setSelection(Math.min(minute, 59));
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// a release above the panel closes the window
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The panel id comes from another module's R class. The top and the event's y are
				// both in menuView's coordinates, because the listener sits on menuView.
				int top = menuView.findViewById(com.module.view.R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					dismiss();
				}
				// Each touch is consumed, so none passes through to the screen below.
				return true;
			}
		});
		menuView.findViewById(R.id.sd_device_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		menuView.findViewById(R.id.sd_device_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hour first, then minute; rows 7 and 5 give "07" and "05".
				fragment.onBirthCallBack(label(hourWheel), label(minuteWheel));
				dismiss();
			}
		});
	}

	private static WheelView wheel(View menuView, int id, int count) {
		// Each row is a fixed 50 dp high, in pixels.
		final int rowHeight = (int) MyUtil.dpToPixel(menuView.getContext(), 50);
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = i < 10 ? "0" + i : "" + i;
		}
		WheelView wheel = (WheelView) menuView.findViewById(id);
		wheel.setVisibility(View.VISIBLE);
		// With cycling on, scrolling past the last row wraps back to 00.
		wheel.setScrollCycle(true);
		// Resource 0 is never inflated, because getView builds the rows itself.
		wheel.setAdapter(new ArrayAdapter<String>(menuView.getContext(), 0, values) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused and only its text changes.
				TextView row = (TextView) convertView;
				if (row == null) {
					row = new TextView(getContext());
					// The row gets TosGallery layout params at full width and the fixed row
					// height.
					row.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
					row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					row.setGravity(Gravity.CENTER);
				}
				row.setText(getItem(position));
				return row;
			}
		});
		return wheel;
	}

	private static String label(WheelView wheel) {
		int position = wheel.getSelectedItemPosition();
		// Gives the same text as the row's label, so the callback gets what was shown.
		return position < 10 ? "0" + position : "" + position;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
