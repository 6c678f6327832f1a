/*
 * Shows a full-screen popup with a wheel of three date-display orders, built from localized year,
 * month and day words, and hands the chosen order to DB20TimeFragment. The constructor inflates
 * the layout, fills the list, sets up the popup window and the wheel, then wires Cancel to close
 * and OK to report the wheel's selected index and its label. setSelection lets the caller
 * preselect an entry after construction.
 */
package com.selnevik.db20.view;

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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.custom.view.TosAdapterView;
import com.selnevik.custom.view.TosGallery;
import com.selnevik.custom.view.WheelView;
import com.selnevik.db20.fragment.DB20TimeFragment;
import com.selnevik.utils.MyUtil;
import com.selnevik.w120plus.R;

import java.util.ArrayList;

public class DB20TimeWheel extends PopupWindow {

	WheelView YearMonthWheel = null;

	View mDecorView = null;

	boolean mStart = false;

	private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();
	private int selection;

	public DB20TimeWheel(Context context, final DB20TimeFragment mDB20TimeFragment) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pt180_dialog_devicetime, null);
		mCancel = (TextView) mMenuView.findViewById(R.id.sd_device_cancel);
		mSubmit = (TextView) mMenuView.findViewById(R.id.sd_device_submit);
		mSubmit.setTextColor(context.getResources().getColor(com.module.base.R.color.db20_button_blue));
		mCancel.setTextColor(context.getResources().getColor(R.color.white_gray));

		// List order sets the index reported on OK: 0 is year/month/day, 1 is month/day/year, 2 is
		// day/month/year.
		yearMonthShowViewList.clear();
		String years = context.getResources().getString(R.string.selnevik_year);
		String mouth = context.getResources().getString(R.string.selnevik_month);
		String days = context.getResources().getString(R.string.selnevik_day);
		yearMonthShowViewList.add(years + " / " + mouth + " / " + days);
		yearMonthShowViewList.add(mouth + " / " + days + " / " + years);
		yearMonthShowViewList.add(days + " / " + mouth + " / " + years);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 触摸的时候
		mMenuView.setOnTouchListener(new OnTouchListener() {
			// A release above the top of pop_layout counts as a tap outside and closes the popup.
			// Every touch on the backdrop is consumed.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 当点击了窗体外面时，让窗体消失
				// 获取有效区域的top坐标
				int height = mMenuView.findViewById(
						com.module.view.R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		// The wheel's rows come from yearMonthShowViewList through the adapter below. The
		// selection listener does nothing, so the choice is read only when OK is pressed.
		YearMonthWheel = (WheelView) mMenuView.findViewById(R.id.format_day);
		YearMonthWheel.setScrollCycle(false);
		NumberYearMonthAdapter yearmonthwheelAdapter = new NumberYearMonthAdapter();
		YearMonthWheel.setAdapter(yearmonthwheelAdapter);
		YearMonthWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {

			}

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dismiss();
			}
		});

		mSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected position indexes the same list the adapter shows, so the reported
				// index and label belong to the same row.
				int selectItem = YearMonthWheel.getSelectedItemPosition();
				String dayTime = yearMonthShowViewList.get(selectItem);
				mDB20TimeFragment.onBirthCallBack(selectItem,dayTime);
				dismiss();
			}
		});

	}

	/**
	 * Row height in dp until the adapter constructor converts it to pixels in place.
	 */
	private int mHeight = 50;
	private Context context;
	private View mMenuView;
	private TextView mCancel;
	private TextView mSubmit;
	private String dayTime;

	private class NumberYearMonthAdapter extends BaseAdapter {

		/**
		 * The row height is converted from a 50 base value through MyUtil.dpToPixel. Each new
		 * adapter converts mHeight again, so only one adapter should be built per window.
		 */
		public NumberYearMonthAdapter() {
			mHeight = (int) MyUtil.dpToPixel(context, mHeight);
		}

		@Override
		public int getCount() {
			return yearMonthShowViewList != null ? yearMonthShowViewList.size()
					: 0;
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
		public View getView(int position, View convertview, ViewGroup parent) {

			TextView view = null;

			if (convertview == null) {
				convertview = new TextView(context);
				convertview.setLayoutParams(new TosGallery.LayoutParams(
						LayoutParams.MATCH_PARENT, mHeight));

				view = (TextView) convertview;

				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				view.setTextColor(Color.BLACK);
				view.setGravity(Gravity.CENTER);

			}

			String number = yearMonthShowViewList.get(position);

			if (view == null) {
				view = (TextView) convertview;
			}
			view.setText(number);

			return convertview;
		}

	}

	/**
	 * selection must be a valid list index, 0 to 2. It is stored and passed straight to the wheel.
	 */
	public void setSelection(int selection) {
		this.selection = selection;
		YearMonthWheel.setSelection(selection);
	}

	
}
