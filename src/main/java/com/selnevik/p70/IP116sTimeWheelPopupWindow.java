/*
 * Shows a bottom popup with a wheel offering three date-order labels built from the localized
 * year, month and day strings, and reports the chosen one to the fragment. The constructor builds
 * the label list, installs the content view, wires the wheel to an adapter that reads the same
 * list, then presets the selection. On OK the selected position and its label go to the fragment's
 * onBirthCallBack and the popup closes. Cancel, or a tap above the panel, closes it without a
 * callback.
 */
package com.selnevik.p70;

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
import com.selnevik.p70.fragment.IP116sDeviceTimeFragment;
import com.selnevik.utils.MyUtil;
import com.selnevik.w120plus.R;

import java.util.ArrayList;

public class IP116sTimeWheelPopupWindow extends PopupWindow {

	private View mMenuView;

	private Button mCancel;

	private Button mSubmit;

	WheelView YearMonthWheel = null;

	View mDecorView = null;

	boolean mStart = false;

	private Context context;
	private int mindex;

	/**
	 * The order fixes the positions reported to the fragment: 0 is year/month/day, 1 is
	 * month/day/year and 2 is day/month/year.
	 */
	private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();

	private String dayTime;

	/**
	 * index is the wheel position to preselect; -1 selects position 1, the month/day/year label.
	 */
	public IP116sTimeWheelPopupWindow(Context cxt, final IP116sDeviceTimeFragment frg, int index) {
		super(cxt);
		context = cxt;
		mindex = index;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(
				R.layout.ip116s_popwin_date_format, null);

		mCancel = (Button) mMenuView.findViewById(R.id.ip116s_pop_cancel_btn);

		mSubmit = (Button) mMenuView.findViewById(R.id.ip116s_pop_ok_btn);

		yearMonthShowViewList.clear();
		String year= context.getResources().getString(R.string.selnevik_year);
		String month = context.getResources().getString(R.string.selnevik_month);
		String day = context.getResources().getString(R.string.selnevik_day);
		String s01 = year + " / "+month+" / "+day;
		String s02 = month + " / "+day+" / "+year;
		String s03 = day + " / "+month+" / "+year;
		yearMonthShowViewList.add(s01);
		yearMonthShowViewList.add(s02);
		yearMonthShowViewList.add(s03);


		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Colour 0 is a fully transparent background, so only the inflated layout shows.
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);

		// Closes the popup when a finger lifts at a y above the top of the ip116s_pop_llt panel.
		// The listener returns true for every event, so touches on the root view go no further.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.ip116s_pop_llt)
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




			YearMonthWheel = (WheelView) mMenuView.findViewById(R.id.ip116s_pop_one_wlv_c);
            YearMonthWheel.setScrollCycle(false); //设置数据是否可以循环
			YearMonthWheel.setAdapter(new NumberYearMonthAdapter());
			// Selection changes are not tracked; the OK handler reads the wheel position when it
			// is pressed.
			YearMonthWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(TosAdapterView<?> parent,
						View view, int position, long id) {
				}

				@Override
				public void onNothingSelected(TosAdapterView<?> parent) {

				}

			});

		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position indexes yearMonthShowViewList directly, so the wheel and the list
				// must hold the same three entries.
				int position = YearMonthWheel.getSelectedItemPosition();
				frg.onBirthCallBack(position,yearMonthShowViewList.get(position));
				dismiss();

			}
		});

		// This runs after setAdapter, so the wheel already has items to select.
		if(mindex != - 1){
			YearMonthWheel.setSelection(mindex);
		}else{
			YearMonthWheel.setSelection(1);
		}

	}



	/**
	 * Supplies one centred, black, 16dp TextView per label, with every row at the same fixed
	 * height.
	 */
	private class NumberYearMonthAdapter extends BaseAdapter {

		int mHeight = 50;

		public NumberYearMonthAdapter() {
			// The 50 is passed through MyUtil.dpToPixel once here, and the result is used as the
			// row height for every item.
			mHeight = (int) MyUtil.dpToPixel(context, mHeight);
		}

		@Override
		public int getCount() {
			return yearMonthShowViewList != null? yearMonthShowViewList.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the code here works with positions, not ids.
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return yearMonthShowViewList.get(arg0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView text = null;

			// Only a newly created view is sized and styled; a recycled convertView already
			// carries these settings and just gets new text.
			if (convertView == null) {
				convertView = new TextView(context);
				TosGallery.LayoutParams params = new TosGallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						mHeight);
				convertView.setLayoutParams(params);

				text = (TextView) convertView;
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				text.setTextColor(Color.BLACK);
				text.setGravity(Gravity.CENTER);
			}
			String day = yearMonthShowViewList.get(position);

			// On the recycled path text is still null, so the reused view is cast here.
			if (text == null) {
				text = (TextView) convertView;
			}
			text.setText(day);
			return convertView;
		}

	}
}
