/*
 * Shows a full-screen bottom popup with a non-looping wheel for choosing the date display order.
 * The constructor builds three localized labels from the year, month and day strings and stores
 * them in a list that the inner adapter also reads. It then wires the dismiss and confirm handlers
 * and preselects a row. On confirm, the fragment's onBirthCallBack receives both the chosen
 * position and that row's label text, so the caller gets the index and a display string that
 * match.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.utils.MyUtil;
import com.selnevik.w120fragment.W120SettingTimeFragment;
import com.selnevik.w120plus.R;

import java.util.ArrayList;

public class DeviceTimeWheelPopupWindow extends PopupWindow{
	private Context context;
	private View mMenuView;
	private Button mCancel,mSubmit;
	private String dayTime;
	private int mindex;
	WheelView YearMonthWheel=null;
	View mDecorView = null;
	boolean mStart = false;
	
	public DeviceTimeWheelPopupWindow(Context context,final W120SettingTimeFragment timeFragment,final int mindex) { 
		super(context);
		
		this.context = context;
		this.mindex = mindex;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater
				.inflate(R.layout.w120s_popwin_date_format, null);
		mCancel = (Button) mMenuView
				.findViewById(R.id.sd_device_cancel);
		mSubmit = (Button) mMenuView
				.findViewById(R.id.sd_device_submit);
		
		
	
			// The list is rebuilt on each construction, and the order of the adds defines the
			// positions. Position 0 is year/month/day, 1 is month/day/year and 2 is
			// day/month/year. Reordering these lines changes what every stored index means to the
			// fragment.
			yearMonthShowViewList.clear();
			String yearString = context.getResources().getString(R.string.selnevik_year);
			String monthString = context.getResources().getString(R.string.selnevik_month);
			String dayString = context.getResources().getString(R.string.selnevik_day);
			yearMonthShowViewList.add(yearString+" / "+monthString+" / "+dayString);
			yearMonthShowViewList.add(monthString+" / "+dayString+" / "+yearString);
			yearMonthShowViewList.add(dayString+" / "+monthString+" / "+yearString);
		
		
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);


		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// The transparent background leaves the area around the panel see-through.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		// An ACTION_UP whose y lies above the top of the pop_layout panel dismisses the popup as
		// an outside tap. The listener returns true for every event, so the root view consumes all
		// touches.
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(com.module.view.R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		YearMonthWheel = (WheelView) mMenuView.findViewById(R.id.format_day);
		// With only three options, cycling is off and the wheel stops at both ends.
		YearMonthWheel.setScrollCycle(false);
		YearMonthWheel.setAdapter(new NumberYearMonthAdapter());
		YearMonthWheel
				.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
					public void onItemSelected(TosAdapterView<?> parent,
							View view, int position, long id) {
						
					}

					public void onNothingSelected(TosAdapterView<?> parent) {
					
					}
				});
		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same position indexes the label list, so the callback's index and text
				// always refer to the same row.
				int selectedItemPosition = YearMonthWheel
						.getSelectedItemPosition();
				timeFragment.onBirthCallBack(selectedItemPosition,yearMonthShowViewList.get(selectedItemPosition));
				dismiss();
			}
		});
		// When the caller passes -1, position 1 (month/day/year) is preselected. Otherwise mindex
		// is used directly and should be 0, 1 or 2.
		if (this.mindex != -1) {
			YearMonthWheel.setSelection(mindex);
		}else {
			YearMonthWheel.setSelection(1);
		}
	}
	
	/**
	 * This list is filled in the constructor and read by the adapter and the submit handler.
	 */
	private ArrayList<String> yearMonthShowViewList=new ArrayList<String>();
	private class NumberYearMonthAdapter extends BaseAdapter {

		int mHeight = 50;

		public NumberYearMonthAdapter() {
			// The 50 dp row height is converted to pixels using the outer context, which is
			// already set when the adapter is built.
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
			TextView view = null;
			// Styling (full-width layout, 16 dp text, black colour, centred) is applied only to
			// newly created views. A recycled convertView is cast to TextView and only its text is
			// updated.
			if (convertView == null) {
				view = new TextView(context);
				view.setLayoutParams(new TosGallery.LayoutParams(
						TosGallery.LayoutParams.FILL_PARENT, mHeight));
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				view.setTextColor(Color.BLACK);
				view.setGravity(Gravity.CENTER);
			}
			String text = yearMonthShowViewList.get(position);
			(view != null ? view : (TextView) convertView).setText(text);
			return view != null ? view : convertView;
		}
	}
	
}
