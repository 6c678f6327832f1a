/*
 * Backs one month page of a calendar grid. The constructor moves the start date back to the Sunday
 * that opens the week of the month's first day, then lists 42 consecutive dates. getView shows the
 * day number, highlights the cell that matches the begin day, month and year, and hides cells from
 * neighbouring months. Each cell is square, with its side taken from the screen width minus 46dp,
 * divided by 7.
 */
package com.selnevik.w120.bean;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarGridViewAdapter extends BaseAdapter {

	public CalendarGridViewAdapter(Activity context, W120Calender calendarPopup, Calendar calStartDate, int pagePosition, int mBeginDay, int mBeginMonth, int mBeginYear) {
		this.activity = context;
		this.calendarPopup = calendarPopup;
		this.resources = this.activity.getResources();
		// The caller's Calendar object itself is stored and then moved by getDates, so after
		// construction it points 42 days past the grid start; calDate keeps a copy of the original
		// time.
		this.calStartDate = calStartDate;
		this.calDate.setTime(calStartDate.getTime());

		getDates();
		this.mInflater = LayoutInflater.from(context);
		getGridWidth();
		this.mBeginDay = mBeginDay;
		this.mBeginMonth = mBeginMonth;
		this.mBeginYear = mBeginYear;
	}

	private Calendar calStartDate = Calendar.getInstance();
	private Calendar calDate = Calendar.getInstance();
	private LayoutInflater mInflater;
	private Activity activity;
	private int mDisplayWidth = 0;
	private int mGridWidth = 0;
	private List<Date> mListData = new ArrayList<Date>();
	private int iMonthViewCurrentMonth = 0; // current month.
	private int iViewCurrentYear = 0; // current year
	private int theCurrentDay = 0;
	private int theCurrentMonth = 0;
	private int theCurrentYear = 0;
	private int  mBeginDay;
	private int  mBeginMonth;
	private int  mBeginYear;

	Resources resources;
	private W120Calender calendarPopup;

	/**
	 * Must run before the date list is built: it fixes the viewed month and year and shifts
	 * calStartDate to the grid's first cell.
	 */
	private void UpdateStartDateForMonth() {
		calStartDate.set(Calendar.DATE, 1); // update calStartDate to the 1st of

		// the month for the view
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iViewCurrentYear = calStartDate.get(Calendar.YEAR);
		theCurrentDay = Calendar.getInstance().get(Calendar.DATE);
		theCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
		theCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		int iDay = 0;

		// DAY_OF_WEEK runs from Sunday = 1, so weeks start on Sunday. Example: if the 1st is a
		// Wednesday (4), iDay is 3 and the start moves back to the previous Sunday, possibly into
		// the prior month.
		iDay = calStartDate.get(Calendar.DAY_OF_WEEK) -1;
		if (iDay < 0) {
			iDay = 6;
		}

		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	private void getDates() {

		UpdateStartDateForMonth();

		// 42 cells (6 × 7) always cover the month: the largest lead-in of 6 days plus 31 days is
		// 37.
		for (int i = 1; i <= 42; i++) {
			mListData.add(this.calStartDate.getTime());
			calStartDate.add(Calendar.DATE, 1);
		}
	}

	// get item width
	private void getGridWidth() {
		// get screen width
		mDisplayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

		// Example: a 1080px-wide screen at density 3 gives 138px, so (1080 − 138) / 7 = 134px per
		// cell after integer division.
		float px = activity.getResources().getDisplayMetrics().density * 46;
		mGridWidth = (mDisplayWidth - (int) px) / 7;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.w120_calendar_grid_item, null);
			holder = new ViewHolder();
			holder.itemPic = (ImageView) convertView.findViewById(R.id.w120_cal_grid_pic_imgv);
			holder.itemPicMask = (ImageView) convertView.findViewById(R.id.w120_cal_grid_mask_imgv);
			holder.itemDay = (TextView) convertView.findViewById(R.id.w120_cal_day_tv);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.w120_cal_grid_rlt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// These deprecated Date getters give a 0-based month and the year minus 1900. mBeginYear
		// must use that form to match, and mBeginMonth must be 0-based to match cellMonth.
		Date item = (Date) getItem(position);
		int date = item.getDate();
		int month = item.getMonth();
		int year = item.getYear();
		Calendar mCal = Calendar.getInstance();
		mCal.setTime(item);
		int cellMonth  = mCal.get(Calendar.MONTH);
		holder.itemDay.setText(String.valueOf(date));

		// The picture views are hidden for every cell.
		holder.itemPic.setVisibility(View.GONE);
		holder.itemPicMask.setVisibility(View.GONE);

		// The background and colour are reset in the else branch because recycled views may still
		// carry an earlier highlight.
		if ((date == mBeginDay ) && (cellMonth == mBeginMonth ) && (year == mBeginYear )) {
			holder.itemLayout.setBackgroundResource(R.drawable.w120_select01);
			holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
		} else {
			holder.itemLayout.setBackgroundResource(0);
			holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
		}
	
		if (cellMonth == iMonthViewCurrentMonth) {
			holder.itemLayout.setVisibility(View.VISIBLE);
			if ((theCurrentMonth == cellMonth) 
						&& TextUtils.equals(holder.itemDay.getText(), String.valueOf(theCurrentDay)) 
						&& iViewCurrentYear != 0 
						&& iViewCurrentYear == theCurrentYear) {

			}
		} else {
			
			// Cells from adjacent months stay in the list but are hidden; the fixed row height set
			// below keeps their grid space.
			holder.itemLayout.setVisibility(View.GONE);
		}
		// Makes the cell square, mGridWidth on each side, so all six rows are the same height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mGridWidth, mGridWidth);
		holder.itemLayout.setLayoutParams(params);
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, mGridWidth));
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	private Boolean equalsDate(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(date1.getTime());
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(date2.getTime());
		int tempDate1 = cal1.get(Calendar.DATE);
		int tempDate2 = cal2.get(Calendar.DATE);
		if (tempDate1 == tempDate2) {
			return true;
		}
		return false;
	}

	/**
	 * Caches the child views found in getView; it is stored as the view's tag so recycled views
	 * skip findViewById.
	 */
	private class ViewHolder {
		public ImageView itemPic;
		public ImageView itemPicMask;
		public TextView itemDay;
		public RelativeLayout itemLayout;
	}
}
