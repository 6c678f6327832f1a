/*
 * Builds the same 42-cell month page as the range adapter but marks a single chosen date. The
 * constructor steps calStartDate back to the Sunday that starts the grid, stores 42 consecutive
 * dates and sizes the cells from the screen width, all before getView is used. getView paints the
 * cell that matches mBeginDay, mBeginMonth and mBeginYear. It marks today in red and later days of
 * the displayed month in gray, and hides cells from neighbouring months.
 */
package com.selnevik.p70;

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

public class CalendarSingleGridViewAdapter extends BaseAdapter {
	private Calendar calStartDate = Calendar.getInstance();
	private Calendar calDate = Calendar.getInstance();
	private int mDisplayWidth = 0;
	private int mGridWidth = 0;
	private List<Date> mListData = new ArrayList<Date>();
	private int iMonthViewCurrentMonth = 0;
	private int iViewCurrentYear = 0;
	private int theCurrentDay = 0;
	private int theCurrentMonth = 0;
	private int theCurrentYear = 0;
	
	private P70Calender calendarPopup;
	private Activity activity;
	private LayoutInflater mInflater;
	Resources resources;
	/**
	 * Chosen date: the month is compared with Calendar.MONTH (January is 0) and the year with
	 * Date.getYear (the year minus 1900).
	 */
	private int mBeginMonth;
	private int mBeginYear;
	private int mBeginDay;
	
	public CalendarSingleGridViewAdapter(Activity activity, P70Calender calendarPopup, Calendar calStartDate, int pagePosition, int beginDay, int beginMonth, int beginYear) {
		super();
		this.calendarPopup = calendarPopup;
		this.activity = activity;
		resources = this.activity.getResources();
		this.calStartDate = calStartDate;
		calDate.setTime(this.calStartDate.getTime());
		getDates();
		mInflater = LayoutInflater.from(activity);
		getGridWidth();
		this.mBeginDay = beginDay;
		this.mBeginMonth = beginMonth;
		this.mBeginYear = beginYear;
	}
	
	/**
	 * Changes the caller's Calendar in place; once getDates finishes, it points 42 days after the
	 * first cell.
	 */
	private void UpdateStartDateForMonth() {
		calStartDate.set(Calendar.DATE, 1); 
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iViewCurrentYear = calStartDate.get(Calendar.YEAR);
		theCurrentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		theCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
		theCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		
		int iDay = 0;
		int iMonthStartWeekDay = calStartDate.get(Calendar.DAY_OF_WEEK) - 1;
		if (iMonthStartWeekDay < 0) {
			iMonthStartWeekDay = 6;
		}
		iDay = -1 * iMonthStartWeekDay;
		calStartDate.add(Calendar.DATE, iDay); 
    	
	}
	
	private void getDates() {
		UpdateStartDateForMonth();
		for (int i = 1; i <= 42; i++) {
			mListData.add(calStartDate.getTime());
			calStartDate.add(Calendar.DATE, 1);
		}
	}

	private void getGridWidth(){
		mDisplayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		float density = activity.getResources().getDisplayMetrics().density;
		float padding = 46 * density;
		mGridWidth = (mDisplayWidth - (int) padding) / 7;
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

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = null;
		
		if (convertView == null) {
			view = mInflater.inflate(R.layout.p70_calendar_grid_item, null);
			holder = new ViewHolder();
			holder.itemPic = (ImageView) view.findViewById(R.id.w120_cal_grid_pic_imgv);
			holder.itemPicMask = (ImageView) view.findViewById(R.id.w120_cal_grid_mask_imgv);
			holder.itemDay = (TextView) view.findViewById(R.id.w120_cal_day_tv);
			holder.itemLayout = (RelativeLayout) view.findViewById(R.id.w120_cal_grid_rlt);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		Date date = (Date) getItem(position);
		int day = date.getDate(); 
		int month = date.getMonth(); 
		// Date.getYear gives the year minus 1900, and this value is compared with mBeginYear.
		int year = date.getYear();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int m = cal.get(Calendar.MONTH);
		holder.itemDay.setText(String.valueOf(day));
		holder.itemPic.setVisibility(View.GONE);
		holder.itemPicMask.setVisibility(View.GONE);
		
		// The day, month and year must all match. A recycled cell that no longer matches is reset
		// to no background and black text.
		if (day == mBeginDay && m == mBeginMonth && year == mBeginYear) {
			// The background is set from a color resource id, not from a resolved color value as
			// the range adapter does.
			holder.itemLayout.setBackgroundResource(R.color.ip116_share_button); 
			holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
		} else {
			holder.itemLayout.setBackgroundResource(0); 
			holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
		}
		
		Date curDate = new Date();
		
		// The today and future checks run after the selection colors, so they override the
		// selected cell's white text.
		if (m == iMonthViewCurrentMonth) {
			holder.itemLayout.setVisibility(View.VISIBLE); 
			if (theCurrentMonth == m
					&& TextUtils.equals(holder.itemDay.getText(), String.valueOf(theCurrentDay))
					&& iViewCurrentYear != 0
					&& iViewCurrentYear == theCurrentYear) {
				holder.itemDay.setTextColor(activity.getResources().getColor(R.color.red));
			} else if (date.getTime() > curDate.getTime()) {
				holder.itemDay.setTextColor(activity.getResources().getColor(R.color.gray));
			}
		} else {
			// Cells from neighbouring months are hidden, so their colors never show.
			holder.itemLayout.setVisibility(View.GONE);
		}	

		
		// Each cell is made square at mGridWidth pixels, and this is applied again on every call.
		LinearLayout.LayoutParams itemPrms = new LinearLayout.LayoutParams(mGridWidth, mGridWidth);
		holder.itemLayout.setLayoutParams(itemPrms);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, mGridWidth));
		 
		return view;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Matches only the day of the month, so the 5th of two different months compares as equal.
	 */
	private Boolean equalsDate(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(date1.getTime());
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(date2.getTime());
		int d1 = cal1.get(Calendar.DATE);
		int d2 = cal2.get(Calendar.DATE);
		if (d2 == d1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Cached child views of one cell, kept in the view tag.
	 */
	private class ViewHolder {
		public ImageView itemPic;
		public TextView itemDay;
		public RelativeLayout itemLayout;
		public ImageView itemPicMask;
	}

}
