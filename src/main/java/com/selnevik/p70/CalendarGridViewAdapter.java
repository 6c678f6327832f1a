/*
 * Builds the 42 cells of one month page and paints each cell by where its date falls against a
 * begin date and an end date. The constructor steps calStartDate back to the Sunday on or before
 * the 1st and stores 42 consecutive dates. It then measures the cell size from the screen width,
 * so both are ready before any getView call. getView reuses recycled cells through a ViewHolder
 * and sets or resets the background and text color of every cell. It then marks today in red and
 * hides cells that are not in the displayed month.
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

/**
 * Adapter for one month page that highlights a date range from beginDay/mBeginMonth/mBeginYear to
 * endDay/mEndMonth/mEndYear. The layout always has 42 cells, six weeks of seven days, and only days
 * of the displayed month stay visible.
 */
public class CalendarGridViewAdapter extends BaseAdapter {
	private Calendar calStartDate = Calendar.getInstance();
	private Calendar calDate = Calendar.getInstance();
	private int mDisplayWidth = 0;
	private int mGridWidth = 0;
	/**
	 * One Date per cell in row order, starting with the top-left Sunday. Only getDates fills it,
	 * once, in the constructor, so getCount returns 42.
	 */
	private List<Date> mListData = new ArrayList<Date>();
	/**
	 * Month (0-based, as in Calendar.MONTH) and year of the displayed page; getView uses them to
	 * hide cells from neighbouring months and to decide whether to mark today.
	 */
	private int iMonthViewCurrentMonth = 0;
	private int iViewCurrentYear = 0;
	/**
	 * Today's day, month and year are read once when the page is built, not on each getView call.
	 */
	private int theCurrentDay = 0;
	private int theCurrentMonth = 0;
	private int theCurrentYear = 0;
	
	private P70Calender calendarPopup;
	private Activity activity;
	private LayoutInflater mInflater;
	Resources resources;
	/**
	 * Range bounds: getView compares the months with Calendar.MONTH values (January is 0) and the
	 * years with Date.getYear values (the year minus 1900).
	 */
	private int beginDay;
	private int endDay;
	private int mBeginMonth;
	private int mEndMonth;
	private int mBeginYear;
	private int mEndYear;
	
	/**
	 * calStartDate is changed in place: it ends up 42 days past the first cell, so callers must
	 * not reuse it as the month anchor. endDay of -1 means no end day has been picked yet.
	 */
	public CalendarGridViewAdapter(Activity activity, P70Calender calendarPopup, Calendar calStartDate, int pagePosition, int beginDay, int endDay, int mBeginMonth, int mEndMonth, int mBeginYear, int mEndYear) {
		super();
		this.calendarPopup = calendarPopup;
		this.activity = activity;
		resources = this.activity.getResources();
		this.calStartDate = calStartDate;
		calDate.setTime(this.calStartDate.getTime());
		getDates();
		mInflater = LayoutInflater.from(activity);
		getGridWidth();
		this.beginDay = beginDay;
		this.endDay = endDay;
		this.mBeginMonth = mBeginMonth;
		this.mEndMonth = mEndMonth;
		this.mBeginYear = mBeginYear;
		this.mEndYear = mEndYear;
	}
	
	/**
	 * Moves calStartDate to the 1st and records the page month and year along with today's date.
	 * It then steps back to the Sunday that opens the first grid row. DAY_OF_WEEK runs from 1
	 * (Sunday) to 7 (Saturday), so the offset is 0 to 6. For example, a month that starts on a
	 * Wednesday (4) gives offset 3, which steps back three days to the previous Sunday.
	 */
	private void UpdateStartDateForMonth() {
		calStartDate.set(Calendar.DATE, 1); 
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iViewCurrentYear = calStartDate.get(Calendar.YEAR);
		theCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
		theCurrentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		theCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		
		int iDay = 0;
		int iMonthStartWeekDay = calStartDate.get(Calendar.DAY_OF_WEEK) - 1;
		if (iMonthStartWeekDay < 0) {
			iMonthStartWeekDay = 6;
		}
		iDay = -1 * iMonthStartWeekDay;
		calStartDate.add(Calendar.DATE, iDay); 
    	
	}
	
	/**
	 * Each getTime call returns a separate Date, so advancing calStartDate after adding it leaves
	 * the stored entries unchanged.
	 */
	private void getDates() {
		UpdateStartDateForMonth();
		for (int i = 1; i <= 42; i++) {
			mListData.add(calStartDate.getTime());
			calStartDate.add(Calendar.DATE, 1);
		}
	}

	/**
	 * Cell side in pixels: the screen width minus 46 dp of horizontal margin, split over seven
	 * columns with integer division. Example: a screen 1080 px wide at density 3 gives padding
	 * 138, and (1080 - 138) / 7 = 134 px.
	 */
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
		
		// Child views are inflated and looked up only for a new cell. A recycled convertView
		// brings its ViewHolder in the tag, so every state below must be set again on each call.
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
		// These are deprecated Date getters: getDate is the day of the month, and getYear is the
		// year minus 1900.
		int day = date.getDate(); 
		int year = date.getYear();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.MONTH is 0-based and is compared directly with mBeginMonth, mEndMonth and
		// iMonthViewCurrentMonth.
		int m = cal.get(Calendar.MONTH);
		holder.itemDay.setText(String.valueOf(day));
		// The picture views are always hidden, so only the background and text color show the
		// range state.
		holder.itemPic.setVisibility(View.GONE);
		holder.itemPicMask.setVisibility(View.GONE);
		
		// The branches split on how the cell's year relates to the range years. Within a year,
		// months strictly inside the range fill completely. The start month fills from beginDay
		// onward and the end month up to endDay. The two endpoint days get the ip116_share_back
		// color and other range days get ip116_share_button.
		if (mBeginYear == mEndYear && 
				mBeginYear == year) {
			//日历范围内的整月全部高亮显示
			if (mBeginMonth < m && m < mEndMonth) {
				// position % 7 gives the column: 0 is the first (Sunday) column, and (position +
				// 1) % 7 == 0 is the last. All three arms apply ip116_share_button, so the column
				// does not change the color.
				if (position % 7 == 0) {
					holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
				} else if ((position + 1) % 7 == 0) {
					holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
				} else {
					holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
				}
				holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
			} else if (mBeginMonth == m && m < mEndMonth) {
				// In the start month of a range that spans several months, the begin day gets the
				// endpoint color, later days get the fill color and earlier days are reset.
				if (beginDay == day) {
					// Both arms set ip116_share_back, so whether an end day has been picked
					// (endDay == -1) makes no difference to the begin cell.
					if (endDay == -1) {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_back));
					} else {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_back));
					}
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
				} else if (beginDay < day) {
					if (position % 7 == 0) {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
					} else if ((position + 1) % 7 == 0) {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
					} else {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
					}
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
				} else {
					holder.itemLayout.setBackgroundResource(0); 
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
				}
			} else if (mBeginMonth < m && m == mEndMonth) {
				// In this branch and the start-month branch, days outside the range reset the
				// background and text color, so a recycled cell does not keep the previous cell's
				// colors.
				if (endDay == day) {
					holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_back));
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
				} else if (endDay > day)  {
					if (position % 7 == 0) {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
					} else if ((position + 1) % 7 == 0) {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
					} else {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
					}
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
				} else {
					holder.itemLayout.setBackgroundResource(0); 
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
				}
			} else if (mBeginMonth == m && m == mEndMonth) {
				// This month holds both ends of the range. With no end picked, endDay is -1, so
				// the first clause fails for every day (day is at least 1). The second clause then
				// lets only the begin day through. Example: beginDay 5 and endDay 9 paint days 5
				// and 9 as endpoints and days 6 to 8 as fill.
				if ((beginDay <= day && endDay >= day) || (beginDay == day && endDay == -1)) {
					if (beginDay == day || endDay == day) {
						if (beginDay == day) {
							if (endDay == -1) {
								holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_back));
							} else {
								holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_back));
							}
						} else if (endDay == day) {
							holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_back));
						}
						holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
					}  else {
						if (position % 7 == 0) {
							holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
						} else if ((position + 1) % 7 == 0) {
							holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
						} else {
							holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
						}
						holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
					}
				} else {
					holder.itemLayout.setBackgroundResource(0); 
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
				}
			} else {
				// The year matches the range, but the month is outside it, so the cell stays
				// plain.
				holder.itemLayout.setBackgroundResource(0); 
				holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
			}
		} else if (mBeginYear < year && year < mEndYear) {
			// A year strictly between the two range years is filled completely, whatever the
			// month.
			if (position % 7 == 0) {
				holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
			} else if ((position + 1) % 7 == 0) {
				holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
			} else {
				holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
			}
			holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
		} else if (mBeginYear == year && year < mEndYear) {
			// The range starts this year and ends in a later year, so the fill runs from the begin
			// day of mBeginMonth through December.
			if (mBeginMonth == m) {
				if (beginDay == day) {
					if (endDay == -1) {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_back));
					} else {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_back));
					}
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
				} else if (beginDay < day) {
					if (position % 7 == 0) {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
					} else if ((position + 1) % 7 == 0) {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
					} else {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
					}
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
				} else {
					holder.itemLayout.setBackgroundResource(0); 
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
				}
			} else if (mBeginMonth < m) {
				if (position % 7 == 0) {
					holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
				} else if ((position + 1) % 7 == 0) {
					holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
				} else {
					holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
				}
				holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
			} else {
				holder.itemLayout.setBackgroundResource(0); 
				holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
			}
		} else if (mBeginYear < year && year == mEndYear) {
			// The range ends this year after starting in an earlier year, so the fill runs from
			// January up to the end day of mEndMonth.
			if (mEndMonth == m) {
				if (endDay == day) {
					holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_back));
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
				} else if (endDay > day) {
					if (position % 7 == 0) {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
					} else if ((position + 1) % 7 == 0) {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
					} else {
						holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
					}
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
				} else {
					holder.itemLayout.setBackgroundResource(0); 
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
				}
			} else if (mEndMonth > m) {
				if (position % 7 == 0) {
					holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
				} else if ((position + 1) % 7 == 0) {
					holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
				} else {
					holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ip116_share_button));
				}
				holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
			} else {
				holder.itemLayout.setBackgroundResource(0); 
				holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
			}
		} else {
			// A year outside the range years leaves the cell plain.
			holder.itemLayout.setBackgroundResource(0); 
			holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
		}
		
		// Cells from neighbouring months stay in the grid but are set GONE, so the range colors
		// painted on them above never show. This step runs after the range coloring, so today's
		// red text overrides the white or black set earlier.
		if (m == iMonthViewCurrentMonth) {
			holder.itemLayout.setVisibility(View.VISIBLE); 
			// Today is matched by month, by the day text just set and by the page year. The page
			// year comes from Calendar as the full year, unlike the Date-based year used above.
			if (theCurrentMonth == m
					&& TextUtils.equals(holder.itemDay.getText(), String.valueOf(theCurrentDay))
					&& iViewCurrentYear != 0
					&& iViewCurrentYear == theCurrentYear) {
				holder.itemDay.setTextColor(activity.getResources().getColor(R.color.red));
			}
		} else {
			holder.itemLayout.setVisibility(View.GONE);
		}	

		
		// Each cell is made square at mGridWidth pixels, and the outer view's height is fixed to
		// the same value so that all rows are equal.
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
	 * Compares only the day of the month, so the 5th of two different months counts as equal.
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
	 * Holds the four child views of one inflated cell and is stored in the view tag, so
	 * findViewById runs only when a cell is inflated.
	 */
	private class ViewHolder {
		public ImageView itemPic;
		public TextView itemDay;
		public RelativeLayout itemLayout;
		public ImageView itemPicMask;
	}

}
