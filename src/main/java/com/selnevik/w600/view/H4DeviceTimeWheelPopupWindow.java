/*
 * Shows a bottom popup with a non-cycling wheel of three date-order patterns built from the
 * localized year, month and day words, and reports the chosen pattern to H4SettingTimeFragment.
 * The constructor fills yearMonthShowViewList before NumberYearMonthAdapter is attached, because
 * the adapter reads that list for its count and row text. Submit passes both the wheel position
 * and the matching label to onBirthCallBack, then dismisses; Cancel only dismisses. Unlike the
 * other wheel popups here, no touch listener is set on the content view.
 */
package com.selnevik.w600.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.selnevik.w600.fragment.H4SettingTimeFragment;

import java.util.ArrayList;

public class H4DeviceTimeWheelPopupWindow extends PopupWindow  {

	private Context context;
	private View mMenuView;
	private Button mCancel;
	private Button mSubmit;
	private int mindex;
	WheelView YearMonthWheel = null;
	View mDecorView = null;
	boolean mStart = false;
	private String dayTime;
	/**
	 * The three date-order labels; the position in this list is the format index handed back to
	 * the fragment.
	 */
	private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();
	@SuppressWarnings("deprecation")
	public H4DeviceTimeWheelPopupWindow(Context context, final H4SettingTimeFragment timeFragment,int index) {
		super(context);
		this.context = context;
		this.mindex=index;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.aw1s_popwin_date_format,  null);
		mCancel = (Button) mMenuView.findViewById(R.id.sd_device_cancel);
		mSubmit = (Button) mMenuView.findViewById(R.id.sd_device_submit);
		
		yearMonthShowViewList.clear();
		String year = context.getResources().getString(R.string.selnevik_year);
		String month = context.getResources().getString(R.string.selnevik_month);
		String day = context.getResources().getString(R.string.selnevik_day);
		// Position 0 is year / month / day, 1 is month / day / year and 2 is day / month / year,
		// each built from the resource strings read just above.
		yearMonthShowViewList.add(year + " / " + month + " / " + day);
		yearMonthShowViewList.add(month + " / " + day + " / " + year);
		yearMonthShowViewList.add(day + " / " + month + " / " + year);

		
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 背景黑色或透明
		ColorDrawable dw = new ColorDrawable(this.context.getResources().getColor(R.color.h4_dialog_background));
		this.setBackgroundDrawable(dw);
		
		YearMonthWheel = (WheelView) mMenuView.findViewById(R.id.format_day);
		// Scroll cycling is off here, while the delay wheel turns it on.
		YearMonthWheel.setScrollCycle(false);
		YearMonthWheel.setAdapter(new NumberYearMonthAdapter());
		YearMonthWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			}
			
			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
				
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				H4DeviceTimeWheelPopupWindow.this.dismiss();
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = YearMonthWheel.getSelectedItemPosition();
				// The label is looked up at the same position, so a selected position of 2 sends
				// index 2 together with the day / month / year text.
				timeFragment.onBirthCallBack(index,yearMonthShowViewList.get(index));
				H4DeviceTimeWheelPopupWindow.this.dismiss();
			}
		});
		// An index of -1 means no stored format, so the wheel starts on the first pattern, year /
		// month / day.
		if (mindex != -1) {
			YearMonthWheel.setSelection(mindex);
		} else {
			YearMonthWheel.setSelection(0);
		}
	}
	
	private class NumberYearMonthAdapter extends BaseAdapter {

		/**
		 * The base height of 50 is converted with MyUtil.dpToPixel before it sizes each row.
		 */
		int mHeight = 50;

		public NumberYearMonthAdapter() {
			mHeight = (int) MyUtil.dpToPixel(context, mHeight);
		}

		@Override
		public int getCount() {
			return yearMonthShowViewList != null ? yearMonthShowViewList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return yearMonthShowViewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = null;
			// A new row is a centered, full-width TextView that is mHeight pixels tall, with 16dip
			// text in the aw1s_setting_text color; recycled rows skip this block.
			if (convertView == null) {
				convertView = new TextView(context);
				convertView.setLayoutParams(new TosGallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				text = ((TextView) convertView);
  				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
				text.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
				text.setGravity(Gravity.CENTER);
			 } 
		
			String string = yearMonthShowViewList.get(position);
			// A recycled convertView is already a styled TextView, so only a cast is needed before
			// the text is set.
			if (text == null) {
				text = (TextView) convertView;
			}
			text .setText(string);
			return convertView;
		}
  }
}
