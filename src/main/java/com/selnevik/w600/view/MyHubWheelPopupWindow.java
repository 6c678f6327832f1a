/*
 * Shows a bottom popup with a non-cycling wheel whose rows are the strings of a caller-supplied
 * array, and reports the chosen row position to H4InteralSirenFragment. The array is kept as given
 * in mVelus, and DelayTimeAdapter reads it both for the row count and for each row's text. Submit
 * sends only the position to callback and dismisses the popup. Cancel, or a touch released above
 * the content, just dismisses it.
 */
package com.selnevik.w600.view;

import android.content.Context;
import android.graphics.Color;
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

import com.selnevik.custom.view.TosAdapterView;
import com.selnevik.custom.view.TosGallery;
import com.selnevik.custom.view.WheelView;
import com.selnevik.utils.MyUtil;
import com.selnevik.w120plus.R;
import com.selnevik.w600.fragment.H4InteralSirenFragment;

public class MyHubWheelPopupWindow extends PopupWindow {

	private Context context;
	private View mMenuView;
	private Button mCancel;
	private Button mSubmit;
	private int mindex;
	/**
	 * Row labels from the caller; if this is null, getCount reports an empty wheel.
	 */
	private String[] mVelus;
	WheelView mDealyTimeWheel = null;
	View mDecorView = null;
	boolean mStart = false;
	private String dayTime;

	@SuppressWarnings("deprecation")
	public MyHubWheelPopupWindow(Context context,
			final H4InteralSirenFragment sirenFragment, int index,
			String[] Velus) {
		super(context);
		this.context = context;
		this.mindex = index;
		this.mVelus = Velus;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater
				.inflate(R.layout.aw1s_popwin_delay_time, null);
		mCancel = (Button) mMenuView.findViewById(R.id.sd_device_cancel);
		mSubmit = (Button) mMenuView.findViewById(R.id.sd_device_submit);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 背景黑色或透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// A touch released with y above the top of pop_layout closes the popup; every
					// touch returns true and is consumed.
					int height = mMenuView.findViewById(com.module.view.R.id.pop_layout).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							MyHubWheelPopupWindow.this.dismiss();
					}
				}
				return true;
			}
		});

		mDealyTimeWheel = (WheelView) mMenuView.findViewById(R.id.format_day);
		mDealyTimeWheel.setScrollCycle(false);
		mDealyTimeWheel.setAdapter(new DelayTimeAdapter());
		mDealyTimeWheel
				.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(
							TosAdapterView<?> parent, View view, int position,
							long id) {
					}

					@Override
					public void onNothingSelected(
							TosAdapterView<?> parent) {

					}
				});
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyHubWheelPopupWindow.this.dismiss();
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the position is sent, so the caller must index the same array it passed in;
				// for example, position 2 stands for mVelus[2].
				int index = mDealyTimeWheel.getSelectedItemPosition();
				sirenFragment.callback(index);
				MyHubWheelPopupWindow.this.dismiss();
			}
		});
		// An index of -1 starts the wheel on the first array entry.
		if (mindex != -1) {
			mDealyTimeWheel.setSelection(mindex);
		} else {
			mDealyTimeWheel.setSelection(0);
		}
	}

	private class DelayTimeAdapter extends BaseAdapter {

		int mHeight = 50;

		public DelayTimeAdapter() {
			mHeight = (int) MyUtil.dpToPixel(context, mHeight);
		}

		@Override
		public int getCount() {
			// A null array counts as zero rows instead of throwing.
			return mVelus != null ? mVelus.length : 0;
		}

		@Override
		public Object getItem(int position) {
			// Indexes the array directly, so a position outside 0 to length - 1 throws
			// ArrayIndexOutOfBoundsException.
			return mVelus[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = null;
			if (convertView == null) {
				convertView = new TextView(context);
				convertView.setLayoutParams(new TosGallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				text = ((TextView) convertView);
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				// Rows here use plain black text instead of the aw1s_setting_text color resource.
				text.setTextColor(Color.BLACK);
				text.setGravity(Gravity.CENTER);
			}

			String string = mVelus[position];
			if (text == null) {
				text = (TextView) convertView;
			}
			text.setText(string);
			return convertView;
		}
	}
}
