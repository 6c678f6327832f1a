/*
 * Builds a six-week block of 42 consecutive dates that starts on the Sunday on or before the 1st
 * of the month held by the given Calendar, and binds each date to a square cell sized from the
 * screen width. getView paints each cell from the stored begin and end day, month and year.
 * Endpoints get cap drawables and white text. Days in between get a fill that switches to edge
 * drawables in the first and last columns. All other days get a cleared background. Cells outside
 * the shown month are hidden but keep their slot, and with no selection today's cell is
 * highlighted and remembered so initCurrentView can undo it.
 */
package com.selnevik.db20.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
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

import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Supplies 42 day cells for one month and paints each with the selected range from the begin day,
 * month and year to the end day, month and year. An endDay of -1 means only a start day has been
 * picked.
 */
public class CalendarGridViewAdapter extends BaseAdapter {

	private Activity activity;

	private DB20Calender calendarPopup;

	/**
	 * The constructor replaces this with the caller's Calendar object, so getDates moves the
	 * caller's Calendar too: first to the grid's opening Sunday, then 42 days forward, leaving it
	 * one day past the last cell.
	 */
	private Calendar calStartDate = Calendar.getInstance(); 

	private Calendar calDate = Calendar.getInstance(); 

	private int mDisplayWidth = 0;

	/**
	 * Side length in pixels of each square cell, set once by getGridWidth.
	 */
	private int mGridWidth = 0;

	/**
	 * The 42 cell dates in display order, filled once by getDates; position 0 is always a Sunday.
	 */
	private List<Date> mListData = new ArrayList<Date>(); 

	private int iViewCurrentYear = 0;

	/**
	 * Zero-based Calendar month of the shown month, read after the start is moved to the 1st;
	 * getView shows only cells in this month.
	 */
	private int iMonthViewCurrentMonth = 0; 

	/**
	 * Today's day, 0-based month and year, read once when the grid is built.
	 */
	private int theCurrentDay = 0;
	private int theCurrentMonth = 0;
	private int theCurrentYear = 0;

	/**
	 * View that last received today's highlight in getView, kept so initCurrentView can reset it;
	 * with recycled views this is whichever view drew today most recently.
	 */
	private RelativeLayout curr_rl;

	private TextView curr_tv;

	Resources resources;

	/**
	 * Months are compared with Calendar's 0-based month, days with the day of month, and years
	 * with Date.getYear's years-since-1900 value, so callers must pass values on those scales;
	 * beginDay and endDay both -1 means nothing is selected.
	 */
	private int beginDay;
	private int endDay;
	private int mEndMonth;
	private int mBeginMonth;
	private int mBeginYear;
	private int mEndYear;

	public CalendarGridViewAdapter(Activity activity,
			DB20Calender calendarPopup, Calendar sDate, int pagePosition, int beginDay,
			int endDay, int beginMonth, int endMonth, int beginYear, int endYear) {
		this.calendarPopup = calendarPopup;
		this.activity = activity;
		resources = this.activity.getResources();
		this.calStartDate = sDate;
		// The copy is taken before getDates moves calStartDate, so calDate keeps the caller's
		// original instant.
		calDate.setTime(sDate.getTime()); 

		getDates();
		mInflater = LayoutInflater.from(activity);

		getGridWidth();

		this.beginDay = beginDay;
		this.endDay = endDay;
		this.mBeginMonth = beginMonth;
		this.mEndMonth = endMonth;
		this.mBeginYear = beginYear;
		this.mEndYear = endYear;
	}

	/**
	 * Moves calStartDate to the 1st and records that month and year as the shown month. It also
	 * reads today's date, then steps back to the Sunday that opens the grid.
	 */
	private void UpdateStartDateForMonth() {
		calStartDate.set(Calendar.DATE, 1); 
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iViewCurrentYear = calStartDate.get(Calendar.YEAR);
		theCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
		theCurrentDay = Calendar.getInstance().get(Calendar.DATE);
		theCurrentYear = Calendar.getInstance().get(Calendar.YEAR);

		// weeks start on Sunday: step back to the Sunday before the 1st
		int iDay = calStartDate.get(Calendar.DAY_OF_WEEK)
				- Calendar.SUNDAY; 
		if (iDay < 0)
			iDay = 6;
		// Example: if the 1st is a Thursday, DAY_OF_WEEK is 5 and iDay is 4, so the grid starts
		// four days earlier on Sunday; if the 1st is a Sunday, iDay is 0 and nothing moves.
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay); 
	}

	private void getDates() {
		UpdateStartDateForMonth();

		// Forty-two cells are six full weeks, which is enough for any month: at most six leading
		// days plus 31 days is 37. getTime yields a fresh Date before each advance, so every entry
		// is a distinct instant.
		for (int i = 1; i <= 42; i++) {
			mListData.add(this.calStartDate.getTime());
			this.calStartDate.add(Calendar.DATE, 1);
		}
	}

	private LayoutInflater mInflater;

	/**
	 * Example: a 1080 px display at density 3 gives a 138 px margin and (1080 - 138) / 7 = 134 px
	 * per cell, with the remainder dropped by integer division.
	 */
	private void getGridWidth() {
		mDisplayWidth = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		float density = activity.getResources().getDisplayMetrics().density;
		int px = (int) (46 * density);
		mGridWidth = (mDisplayWidth - px) / 7;
	}

	public int getCount() {
		// Always 42, since mListData is filled once in the constructor.
		return mListData.size();
	}

	public Object getItem(int position) {

		return mListData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one date to a cell, reusing convertView through its ViewHolder. Every branch below
	 * sets both the background and the text color; otherwise a recycled view would keep the
	 * previous date's highlight.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = mInflater.inflate(R.layout.w120_calendar_grid_item, null);
			holder = new ViewHolder();
			holder.itemPic = (ImageView) v
					.findViewById(R.id.w120_cal_grid_pic_imgv);
			holder.itemPicMask = (ImageView) v
					.findViewById(R.id.w120_cal_grid_mask_imgv);
			holder.itemDay = (TextView) v.findViewById(R.id.w120_cal_day_tv);
			holder.itemLayout = (RelativeLayout) v
					.findViewById(R.id.w120_cal_grid_rlt);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		Date date = (Date) this.getItem(position);
		Calendar mCurrentDate = Calendar.getInstance();
		mCurrentDate.setTime(date);
		// month is Calendar's 0 to 11; day and year come from Date.getDate (day of month) and
		// Date.getYear (years since 1900), which are the values the range fields are compared
		// against.
		int month = mCurrentDate.get(Calendar.MONTH);
		int day = date.getDate();
		int year = date.getYear();
		holder.itemDay.setText(String.valueOf(day));

		// The picture and mask views are hidden for every date and nothing here shows them again.
		holder.itemPic.setVisibility(View.GONE);
		holder.itemPicMask.setVisibility(View.GONE);
		// Single-year range, shown in that year: compare months. Months strictly inside the range are fully
		// filled. The begin and end months are filled from or up to the chosen day. Day 0 and -1
		// never match real days.
		if (mBeginYear == mEndYear && year == mBeginYear) {
			if (mBeginMonth < month && month < mEndMonth) {

				// Since each row starts on Sunday, position mod 7 is the column. Column 0 gets
				// select04, column 6 gets select03, and the rest get the plain range color; for
				// example, position 13 gives (13 + 1) % 7 == 0, the last column. The same split
				// recurs below.
				if (position % 7 == 0) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.db20_select04);
				} else if ((position + 1) % 7 == 0) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.db20_select03);
				} else {
					holder.itemLayout
							.setBackgroundColor(activity.getResources()
									.getColor(R.color.db20_calendar_bg));
				}
				holder.itemDay.setTextColor(activity.getResources().getColor(
						com.module.base.R.color.black));
			} else if (mBeginMonth == month && month < mEndMonth) {
				// The start cap drawable differs depending on whether an end has been picked yet
				// (endDay == -1).
				if (beginDay == day) {
					if (endDay == -1)
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select01);
					else
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select02);
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(com.module.base.R.color.white));
				} else if (beginDay < day) {
					if (position % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select04);
					} else if ((position + 1) % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select03);
					} else {
						holder.itemLayout.setBackgroundColor(activity
								.getResources().getColor(
										R.color.db20_calendar_bg));
					}
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(com.module.base.R.color.black));
				} else {
					holder.itemLayout.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(com.module.base.R.color.black));
				}
			} else if (mBeginMonth < month && month == mEndMonth) {
				// This is the end month of a range that began in an earlier month: endDay is
				// capped with select05, days before it are filled, and later days are cleared.
				if (endDay == day) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.db20_select05);
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(com.module.base.R.color.white));
				} else if (endDay > day) {
					if (position % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select04);
					} else if ((position + 1) % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select03);
					} else {
						holder.itemLayout.setBackgroundColor(activity
								.getResources().getColor(
										R.color.db20_calendar_bg));
					}
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(com.module.base.R.color.black));
				} else {
					holder.itemLayout.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(com.module.base.R.color.black));
				}
			} else if (mBeginMonth == month && month == mEndMonth) {
				// The second clause lets a lone start (endDay -1) match its own day. Example: with
				// begin 10 and end 14, day 12 gets the fill, day 10 gets select02, day 14 gets
				// select05, and day 15 is cleared.
				if ((beginDay <= day && endDay >= day)
						|| (beginDay == day && endDay == -1)) {
					if (beginDay != day && endDay != day) {
						if (position % 7 == 0) {
							holder.itemLayout
									.setBackgroundResource(R.drawable.db20_select04);
						} else if ((position + 1) % 7 == 0) {
							holder.itemLayout
									.setBackgroundResource(R.drawable.db20_select03);
						} else {
							holder.itemLayout.setBackgroundColor(activity
									.getResources().getColor(
											R.color.db20_calendar_bg));
						}
						holder.itemDay
								.setTextColor(activity.getResources().getColor(
										com.module.base.R.color.black));
					} else {
						if (beginDay == day) {
							if (endDay == -1) {
								holder.itemLayout
										.setBackgroundResource(R.drawable.db20_select01);
							} else {
								holder.itemLayout
										.setBackgroundResource(R.drawable.db20_select02);
							}
						} else if (endDay == day) {
							holder.itemLayout
									.setBackgroundResource(R.drawable.db20_select05);
						}
						holder.itemDay
								.setTextColor(activity.getResources().getColor(
										com.module.base.R.color.white));
					}
				} else {
					holder.itemLayout.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(com.module.base.R.color.black));
				}
			} else {
				// Months outside the range are cleared here, and so are all months when the begin
				// month comes after the end month.
				holder.itemLayout.setBackgroundResource(0);
				holder.itemDay.setTextColor(activity.getResources().getColor(
						com.module.base.R.color.black));
			}
		} else {
			// Reached for a range spanning years, or for a single-year range viewed in another
			// year; in the latter case no test below matches and the cell is cleared. Years
			// strictly inside the range are filled whatever the month.
			if (mBeginYear < year && year < mEndYear) {
				if (position % 7 == 0) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.db20_select04);
				} else if ((position + 1) % 7 == 0) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.db20_select03);
				} else {
					holder.itemLayout
							.setBackgroundColor(activity.getResources()
									.getColor(R.color.db20_calendar_bg));
				}
				holder.itemDay.setTextColor(activity.getResources().getColor(
						com.module.base.R.color.black));
			} else if (mBeginYear == year && year < mEndYear) {
				// In the begin year, the begin month is filled from beginDay on and later months
				// entirely, while earlier months are cleared.
				if (mBeginMonth == month) {
					if (beginDay == day) {
						if (endDay == -1)
							holder.itemLayout
									.setBackgroundResource(R.drawable.db20_select01);
						else
							holder.itemLayout
									.setBackgroundResource(R.drawable.db20_select02);
						holder.itemDay.setTextColor(activity.getResources()
								.getColor(com.module.base.R.color.white));
					} else if (beginDay < day) {
						if (position % 7 == 0) {
							holder.itemLayout
									.setBackgroundResource(R.drawable.db20_select04);
						} else if ((position + 1) % 7 == 0) {
							holder.itemLayout
									.setBackgroundResource(R.drawable.db20_select03);
						} else {
							holder.itemLayout
									.setBackgroundColor(activity.getResources()
											.getColor(R.color.db20_calendar_bg));
						}
						holder.itemDay.setTextColor(activity.getResources()
								.getColor(com.module.base.R.color.black));
					} else {
						holder.itemLayout.setBackgroundResource(0);
						holder.itemDay.setTextColor(activity.getResources()
								.getColor(com.module.base.R.color.black));
					}
				} else if (mBeginMonth < month) {
					if (position % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select04);
					} else if ((position + 1) % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select03);
					} else {
						holder.itemLayout.setBackgroundColor(activity
								.getResources().getColor(
										R.color.db20_calendar_bg));
					}
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(com.module.base.R.color.black));
				} else {
					holder.itemLayout.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(com.module.base.R.color.black));
				}
			} else if (mBeginYear < year && year == mEndYear) {
				// In the end year, months before mEndMonth are filled entirely and the end month
				// is filled up to endDay, which is capped with select05.
				if (mEndMonth == month) {
					if (endDay == day) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select05);
						holder.itemDay.setTextColor(activity.getResources()
								.getColor(com.module.base.R.color.white));
					} else if (endDay > day) {
						if (position % 7 == 0) {
							holder.itemLayout
									.setBackgroundResource(R.drawable.db20_select04);
						} else if ((position + 1) % 7 == 0) {
							holder.itemLayout
									.setBackgroundResource(R.drawable.db20_select03);
						} else {
							holder.itemLayout
									.setBackgroundColor(activity.getResources()
											.getColor(R.color.db20_calendar_bg));
						}
						holder.itemDay.setTextColor(activity.getResources()
								.getColor(com.module.base.R.color.black));
					} else {
						holder.itemLayout.setBackgroundResource(0);
						holder.itemDay.setTextColor(activity.getResources()
								.getColor(com.module.base.R.color.black));
					}
				} else if (mEndMonth > month) {
					if (position % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select04);
					} else if ((position + 1) % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select03);
					} else {
						holder.itemLayout.setBackgroundColor(activity
								.getResources().getColor(
										R.color.db20_calendar_bg));
					}
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(com.module.base.R.color.black));
				} else {
					holder.itemLayout.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(com.module.base.R.color.black));
				}
			} else {
				holder.itemLayout.setBackgroundResource(0);
				holder.itemDay.setTextColor(activity.getResources().getColor(
						com.module.base.R.color.black));
			}
		}
		Date dateX = new Date();
		// Leading and trailing days of the neighbouring months are hidden, but the outer view
		// keeps its fixed height, so the grid still shows six rows of seven.
		if (month == iMonthViewCurrentMonth) {
			holder.itemLayout.setVisibility(View.VISIBLE);
			// Today's highlight applies only with no selection and when the shown month and year
			// are today's, and it overrides the range paint above. The label text just set is
			// compared with today's day number.
			if (beginDay == -1
					&& endDay == -1
					&& theCurrentMonth == month
					&& TextUtils.equals(holder.itemDay.getText(),
							String.valueOf(theCurrentDay))
					&& iViewCurrentYear != 0
					&& iViewCurrentYear == theCurrentYear) {
				Log.e("adapte", "red.....................................");
				curr_rl = holder.itemLayout;
				curr_tv = holder.itemDay;
				holder.itemLayout
						.setBackgroundResource(R.drawable.db20_select01);
				holder.itemDay.setTextColor(activity.getResources().getColor(
						com.module.base.R.color.white));
			}
			// Any cell whose instant is later than now gets textwrite_80 text, overriding
			// whichever color was set above.
			if (date.getTime() > dateX.getTime())
				holder.itemDay.setTextColor(activity.getResources().getColor(
						R.color.textwrite_80));
		} else {
			holder.itemLayout.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams parasm = new LinearLayout.LayoutParams(mGridWidth, mGridWidth);
		holder.itemLayout.setLayoutParams(parasm);

		// The outer view takes AbsListView layout params because a GridView is its parent. Fixing
		// its height at mGridWidth keeps a hidden cell from collapsing its row.
		v.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, mGridWidth));

		return v;
	}

	/**
	 * Undoes getView's today highlight by making the remembered cell transparent and its text
	 * black; before such a cell is drawn both fields are null and nothing changes.
	 */
	public void initCurrentView() {
		if (curr_rl != null) {
			curr_rl.setBackgroundColor(Color.TRANSPARENT);
		}
		if (curr_tv != null) {
			curr_tv.setTextColor(activity.getResources().getColor(
					com.module.base.R.color.black));
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Holds the cell's child views in the row's tag, so getView looks them up only when it
	 * inflates a new row.
	 */
	private class ViewHolder {
		public ImageView itemPic, itemPicMask;
		public RelativeLayout itemLayout;
		public TextView itemDay;
	}

	/**
	 * Compares only the day of month of the two instants, so the 5th of one month equals the 5th
	 * of any other; month and year are ignored.
	 */
	private Boolean equalsDate(Date date1, Date date2) {
		Calendar calendarOne = Calendar.getInstance();
		calendarOne.setTimeInMillis(date1.getTime());

		Calendar calendarTwo = Calendar.getInstance();
		calendarTwo.setTimeInMillis(date2.getTime());

		int temp = calendarOne.get(Calendar.DATE);

		if (calendarTwo.get(Calendar.DATE) == temp) {
			return true;
		}
		return false;
	}

}
