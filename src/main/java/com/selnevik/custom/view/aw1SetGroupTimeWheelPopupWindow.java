/*
 * Shows a full-screen popup with two wheels for picking an hour (00–23) and a minute (00–59),
 * built from zero-padded string lists that both the adapters and the submit handler read. Each
 * constructor inflates the same layout, fills the lists, attaches adapters and button listeners,
 * then clamps the starting hour and minute and preselects them. On submit, the selected wheel
 * positions index back into the lists, and the two strings go to onBirthCallBack on either an
 * IGroupTimeCallback or a W120TimedGroupFragment before the window dismisses. The fragment
 * constructor also makes both wheels cycle, uses a transparent background and dismisses on a tap
 * above pop_layout.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.MainApplication;
import com.selnevik.utils.MyUtil;
import com.selnevik.w120fragment.W120TimedGroupFragment;
import com.selnevik.w120plus.R;

import java.util.ArrayList;

public class aw1SetGroupTimeWheelPopupWindow extends PopupWindow {
	private Context context;
	WheelView hourWheel = null;
	WheelView minuteWheel = null;
	View mDecorView = null;
	boolean mStart = false;
	private View mMenuView;
	private Button mSubmit, mCancel;
	/**
	 * Display strings for each wheel row, where row position equals the numeric value, so the
	 * submit handler can map a wheel position straight back to its text.
	 */
	private ArrayList<String> hourShowViewList = new ArrayList<String>();
	private ArrayList<String> minuteShowViewList = new ArrayList<String>();
	private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();
	private String dayTime;
	/**
	 * Held only for callers through getTag and setTag and not read anywhere in this class.
	 */
	private int tag;

	public aw1SetGroupTimeWheelPopupWindow(Context context,
		final IGroupTimeCallback callback, int hour, int minute) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.selnevik_dialog_devicetime, null);

		mCancel = (Button) mMenuView.findViewById(R.id.sd_device_cancel);
		mSubmit = (Button) mMenuView.findViewById(R.id.sd_device_submit);

		yearMonthShowViewList.clear();
		// Values below 10 get a leading zero so every entry has two characters, e.g. 7 becomes
		// "07" while 15 stays "15".
		for (int i = 0; i < 24; i++) {// 时
			if (i < 10)
				hourShowViewList.add("0" + i);
			else
				hourShowViewList.add("" + i);
		}
		minuteShowViewList.clear();
		for (int i = 0; i < 60; i++) {// 分
			if (i < 10)
				minuteShowViewList.add("0" + i);
			else
				minuteShowViewList.add("" + i);
		}

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 设置背景颜色
		ColorDrawable dw = new ColorDrawable(this.context.getResources()
			.getColor(com.module.base.R.color.smnaos_dialog_background));
		this.setBackgroundDrawable(dw);
		hourWheel = (WheelView) mMenuView.findViewById(R.id.format_day);
		minuteWheel = (WheelView) mMenuView.findViewById(R.id.format_Math);

		minuteWheel.setVisibility(View.VISIBLE);
		// Cycling is switched off in this constructor, whereas the fragment constructor switches
		// it on.
		hourWheel.setScrollCycle(false);
		hourWheel.setAdapter(new hourAdapter());
		minuteWheel.setScrollCycle(false);
		minuteWheel.setAdapter(new minuteAdapter());
		// 取消按钮
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		mSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// These positions index the same lists the adapters render, so hour position 9 and
				// minute position 5 yield "09" and "05".
				int hourPos = hourWheel.getSelectedItemPosition();
				int minutePos = minuteWheel.getSelectedItemPosition();

				String hourText = hourShowViewList.get(hourPos);
				String minuteText = minuteShowViewList.get(minutePos);
				callback.onBirthCallBack(hourText, minuteText);

				dismiss();
			}
		});

		// Values at or above the list sizes are clamped to the last row, e.g. hour 30 selects "23"
		// and minute 75 selects "59".
		if (hour >= 24) {
			hour = 23;
		}
		if (minute >= 60) {
			minute = 59;
		}
		// Selection is applied after the adapters are set, because the positions refer to rows
		// those adapters supply.
		hourWheel.setSelection(hour);
		minuteWheel.setSelection(minute);

	}

	/**
	 * Same setup as the callback constructor, but it reports to the fragment and differs in
	 * background, wheel cycling and dismissal on an outside tap.
	 */
	public aw1SetGroupTimeWheelPopupWindow(Context context, final W120TimedGroupFragment timedGroupFragment, int hour, int minute) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.selnevik_dialog_devicetime, null);

		mCancel = (Button) mMenuView.findViewById(R.id.sd_device_cancel);
		mSubmit = (Button) mMenuView.findViewById(R.id.sd_device_submit);

		yearMonthShowViewList.clear();
		for (int i = 0; i < 24; i++) {// 时
			if (i < 10)
				hourShowViewList.add("0" + i);
			else
				hourShowViewList.add("" + i);
		}
		minuteShowViewList.clear();
		for (int i = 0; i < 60; i++) {// 分
			if (i < 10)
				minuteShowViewList.add("0" + i);
			else
				minuteShowViewList.add("" + i);
		}

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个透明的ColorDrawable
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// 点击弹出布局上方的区域时关闭弹窗
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout inside the root view marks where the visible panel begins,
				// and a release above it counts as a tap outside and dismisses.
				int height = mMenuView.findViewById(com.module.view.R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root view, including down
				// and move events.
				return true;
			}
		});
		hourWheel = (WheelView) mMenuView.findViewById(R.id.format_day);
		minuteWheel = (WheelView) mMenuView.findViewById(R.id.format_Math);

		minuteWheel.setVisibility(View.VISIBLE);
		hourWheel.setScrollCycle(true);
		hourWheel.setAdapter(new hourAdapter());
		minuteWheel.setScrollCycle(true);
		minuteWheel.setAdapter(new minuteAdapter());
		// 取消按钮
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		mSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int hourPos = hourWheel.getSelectedItemPosition();
				int minutePos = minuteWheel.getSelectedItemPosition();

				String hourText = hourShowViewList.get(hourPos);
				String minuteText = minuteShowViewList.get(minutePos);
				timedGroupFragment.onBirthCallBack(hourText, minuteText);

				dismiss();
			}
		});

		if (hour >= 24) {
			hour = 23;
		}
		if (minute >= 60) {
			minute = 59;
		}
		hourWheel.setSelection(hour);
		minuteWheel.setSelection(minute);

	}


	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	private class hourAdapter extends BaseAdapter {
		int mHeight = 50;

		public hourAdapter() {
			// The fixed row height of 50 is passed through MyUtil.dpToPixel once per adapter, so
			// all rows share one converted height.
			mHeight = (int) MyUtil.dpToPixel(context, mHeight);
		}

		@Override
		public int getCount() {
			// Returns 24 once the constructor has filled the list.
			return hourShowViewList != null ? hourShowViewList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return hourShowViewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			TextView text = null;
			// A new TextView is sized and styled once when it is created; a recycled convertView
			// is cast to TextView and only has its text replaced.
			if (null == convertView) {
				view = new TextView(context);
				view.setLayoutParams(new TosGallery.LayoutParams(
						TosGallery.LayoutParams.FILL_PARENT, mHeight));
				text = (TextView) view;
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				text.setTextColor(MainApplication.getInstance().getResources().getColor(R.color.w120_fb_text));
				text.setGravity(Gravity.CENTER);
			} else {
				view = convertView;
			}
			String hour = hourShowViewList.get(position);
			// text is assigned only on the creation branch, so the recycled case casts view
			// instead.
			if (null != text) {
				text.setText(hour);
			} else {
				((TextView) view).setText(hour);
			}

			return view;
		}
	}

	/**
	 * Mirrors hourAdapter over the 60 minute strings, with the same 50 dp row height converted to
	 * pixels in its constructor.
	 */
	private class minuteAdapter extends BaseAdapter {
		int mHeight = 50;

		public minuteAdapter() {
			mHeight = (int) MyUtil.dpToPixel(context, mHeight);
		}

		@Override
		public int getCount() {
			// Returns 60 once the constructor has filled the list.
			return minuteShowViewList != null ? minuteShowViewList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return minuteShowViewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			TextView text = null;
			if (null == convertView) {
				view = new TextView(context);
				view.setLayoutParams(new TosGallery.LayoutParams(
						TosGallery.LayoutParams.FILL_PARENT, mHeight));
				text = (TextView) view;
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				text.setTextColor(MainApplication.getInstance().getResources().getColor(R.color.w120_fb_text));
				text.setGravity(Gravity.CENTER);
			} else {
				view = convertView;
			}
			String minute = minuteShowViewList.get(position);
			if (null != text) {
				text.setText(minute);
			} else {
				((TextView) view).setText(minute);
			}

			return view;
		}
	}

}
