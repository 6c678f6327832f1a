/*
 * Feeds a calendar GridView with 42 consecutive days, six weeks starting on the Sunday on or
 * before the first of the displayed month, and shades each cell according to a selected date
 * range. The constructor builds the day list and measures a cell width, then stores the range;
 * getView reads all of these on every bind. The range arrives as separate day, month and year
 * ints, with endDay of -1 meaning only a begin day is picked. Cells outside the displayed month
 * are hidden, days after the current time get gray text, and every cell is sized square from the
 * screen width.
 */
package com.selnevik.w120.view;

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

public class CalendarGridViewAdapter extends BaseAdapter{
	/**
	 * Holds the caller's Calendar and is moved forward while the grid is built, so after
	 * construction it points one day past the last cell.
	 */
	private Calendar calStartDate    		= Calendar.getInstance();
	private Calendar calDate      			= Calendar.getInstance();
	private LayoutInflater mInflater;			//元素拉升下对象
	private int mDisplayWidth    			= 0;		//显示的宽
	private int mGridWidth        			= 0;  		//单个格子的宽，屏幕宽减去46dp后七等分
	private Activity activity;
	private W120MultipleCalender calendarPopup;
    /**
     * Exactly 42 consecutive days after construction, one per grid position, position 0 being a
     * Sunday.
     */
    private List<Date>  mListData 		= new ArrayList<Date>();
	/**
	 * Zero-based month of the displayed page; cells from any other month are hidden in getView.
	 */
	private int iMonthViewCurrentMonth 		= 0;
	private int iYearViewCurrentYear   		= 0;
	/**
	 * Today's day, month and year, captured once when the day list is built, not on each bind.
	 */
	private int theCurrentDay 				= 0;
	private int theCurrentMonth 			= 0;
	private int theCurrentYear 				= 0;
	
	/**
	 * Range bounds: days are day-of-month values, months are zero-based, and years are compared
	 * against Date.getYear, so they must be years since 1900.
	 */
	private int beginDay 					= 0;
	private int endDay 					= 0;
	private int mBeginMonth  				= 0;
	private int mEndMonth  					= 0;
	private int mBeginYear  				= 0;
	private int mEndYear  					= 0;
	
	Resources resources;

	public CalendarGridViewAdapter(Activity pActivity, W120MultipleCalender calendarPopup, Calendar calStartDate, int pagePosition, int beginDay,
			int endDay,int mBeginMonthL, int mMonthL, int mBeginYearL,  int mEndYearL) {
		this.calendarPopup 	= calendarPopup;
		this.activity 		= pActivity;
		resources 			= this.activity.getResources();
		// The Calendar is stored, not copied, so getDates below changes the caller's object;
		// calDate takes the passed time before that happens.
		this.calStartDate 	= calStartDate;
		calDate.setTime(calStartDate.getTime());
		getDates();
		mInflater = LayoutInflater.from(pActivity);
		getGridWidth();

		this.beginDay 		= beginDay;
		this.endDay 		= endDay;
		this.mBeginMonth 	= mBeginMonthL;
		this.mEndMonth 		= mMonthL;
		this.mBeginYear 	= mBeginYearL;
		this.mEndYear 		= mEndYearL;
	}
	
	private void UpdateStartDateForMonth() {
		// Only the day field changes, so the time of day of the passed Calendar is carried into
		// every generated Date.
		calStartDate.set(Calendar.DATE, 1); 
		
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);  
		iYearViewCurrentYear = calStartDate.get(Calendar.YEAR);  
		theCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		theCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
		theCurrentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// 回退到本月1号所在周的周日
		int iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - 1;  
		if (iDay < 0) {
			iDay = 6;
		}
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);  

	}
	
	private void getDates(){
		UpdateStartDateForMonth();
		
		// Six rows of seven cover any month: a 31-day month whose first falls on a Saturday needs
		// 6 leading days plus 31, which is 37 cells.
		for(int i = 1;i<=42;i++){
			// getTime returns a new Date each call, so each entry is a separate snapshot while
			// calStartDate keeps advancing.
			mListData.add(calStartDate.getTime());
			calStartDate.add(Calendar.DAY_OF_MONTH, 1);			
		}
		
	}
	
	/**
	 * 获取GridView item中控件的宽度
	 */
	private void getGridWidth(){
		
		mDisplayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		float scale = activity.getResources().getDisplayMetrics().density;
	    // Example: a 1080px wide display at density 3 gives (1080 - 138) / 7 = 942 / 7, which
	    // integer division truncates to 134px.
	    mGridWidth = (mDisplayWidth - (int)(46 * scale))/7;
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
		ViewHolder holder = null;
		// A recycled row keeps its ViewHolder in the tag, so findViewById only runs when a new row
		// is inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.w120_calendar_grid_item,
					null);
			holder = new ViewHolder();
			holder.itemPic = (ImageView) convertView
					.findViewById(R.id.w120_cal_grid_pic_imgv);
			holder.itemPicMask = (ImageView) convertView
					.findViewById(R.id.w120_cal_grid_mask_imgv);
			holder.itemDay = (TextView) convertView
					.findViewById(R.id.w120_cal_day_tv);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.w120_cal_grid_rlt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Date date = (Date) getItem(position);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.get(Calendar.YEAR);
		// MONTH is zero-based (January is 0), so mBeginMonth and mEndMonth must use the same
		// numbering to match.
		int theMonth = cal.get(Calendar.MONTH);
		// getDate gives the day of month, 1 to 31; getYear gives the year minus 1900, which is the
		// form the range years are compared in.
		int theDay = date.getDate();
		int theYear2 = date.getYear();

		// The today check further down compares this text, so it must be set before that check
		// runs.
		holder.itemDay.setText(String.valueOf(theDay));
		
		
		// Both images are hidden on every bind, so a recycled row never shows them.
		holder.itemPic.setVisibility(View.GONE);
		holder.itemPicMask.setVisibility(View.GONE);
		
		// Range shading by year and month. endDay == -1 marks a range with only a begin day.
		// Cells at position % 7 == 0 (Sunday) and (position + 1) % 7 == 0 (Saturday) get the
		// row-edge drawables, and other inside days get a flat fill.
		if(mBeginYear == mEndYear && mBeginYear == theYear2){
			// With begin and end in the same year, a month strictly between the begin and end
			// month lies wholly inside the range whatever the day.
			if(mBeginMonth < theMonth && theMonth < mEndMonth){
				if(position%7 == 0)
					holder.itemLayout
					.setBackgroundResource(R.drawable.w120_select04);
				else if((position + 1)%7 == 0){
					holder.itemLayout
					.setBackgroundResource(R.drawable.w120_select03);
				}else{
					holder.itemLayout
					.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
				}
				holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
			}else if(mBeginMonth ==theMonth  && theMonth < mEndMonth){
				if(beginDay == theDay ){
					if(endDay== -1){
						holder.itemLayout
						.setBackgroundResource(R.drawable.w120_select01);
					}else{
						holder.itemLayout
						.setBackgroundResource(R.drawable.w120_select02);
					}
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
				}else if(beginDay < theDay ){
					if(position%7 == 0)
						holder.itemLayout
						.setBackgroundResource(R.drawable.w120_select04);
					else if((position + 1)%7 == 0){
						holder.itemLayout
						.setBackgroundResource(R.drawable.w120_select03);
					}else{
						holder.itemLayout
						.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
					}
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
				}else{
					holder.itemLayout
					.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
				}
				
			}else if(mBeginMonth < theMonth  && theMonth == mEndMonth){
				if(endDay == theDay){
					holder.itemLayout
					.setBackgroundResource(R.drawable.w120_select05);
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
				}else if(endDay > theDay){
					if(position%7 == 0)
						holder.itemLayout
						.setBackgroundResource(R.drawable.w120_select04);
					else if((position + 1)%7 == 0){
						holder.itemLayout
						.setBackgroundResource(R.drawable.w120_select03);
					}else{
						holder.itemLayout
						.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
					}
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
				}else{
					holder.itemLayout
					.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
				}
			}
			else if(mBeginMonth == theMonth  && theMonth == mEndMonth){
				// A day is inside when beginDay <= theDay <= endDay, or when it is the begin day
				// of a begin-only range; with endDay at -1 the first test fails for every day.
				if((beginDay <= theDay && endDay >= theDay ) || ( beginDay == theDay && endDay == -1)){
					if(beginDay == theDay || endDay == theDay){
						if(beginDay== theDay){
							if(endDay == -1){
								holder.itemLayout
								.setBackgroundResource(R.drawable.w120_select01);
							}else{
								holder.itemLayout
								.setBackgroundResource(R.drawable.w120_select02);
							}
							// A range that begins and ends on the same day swaps the begin cap for
							// the single-day drawable: beginDay 5 and endDay 5 first set select02,
							// then select01.
							if(beginDay == endDay){
								holder.itemLayout
								.setBackgroundResource(R.drawable.w120_select01);
							}
						}else{
							if(endDay== theDay){
								holder.itemLayout
								.setBackgroundResource(R.drawable.w120_select05);
							}
						}
						holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
					}else{
						if(position%7 == 0)
							holder.itemLayout
							.setBackgroundResource(R.drawable.w120_select04);
						else if((position + 1)%7 == 0){
							holder.itemLayout
							.setBackgroundResource(R.drawable.w120_select03);
						}else{
							holder.itemLayout
							.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
						}
						holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
					}
					
			
				}else{
					holder.itemLayout
					.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
				}
			}
			else{
				holder.itemLayout
				.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
			}

			
		}else if((mBeginYear < theYear2  && theYear2 < mEndYear)){
			if(position%7 == 0)
				holder.itemLayout
				.setBackgroundResource(R.drawable.w120_select04);
			else if((position + 1)%7 == 0){
				holder.itemLayout
				.setBackgroundResource(R.drawable.w120_select03);
			}else{
				holder.itemLayout
				.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
			}
			holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
		}else if((mBeginYear == theYear2  && theYear2 < mEndYear)){
			if(mBeginMonth ==theMonth  ){
				if(beginDay == theDay ){
					if(endDay== -1){
						holder.itemLayout
						.setBackgroundResource(R.drawable.w120_select01);
					}else{
						holder.itemLayout
						.setBackgroundResource(R.drawable.w120_select02);
					}
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
				}else if(beginDay < theDay){
					if(position%7 == 0)
						holder.itemLayout
						.setBackgroundResource(R.drawable.w120_select04);
					else if((position + 1)%7 == 0){
						holder.itemLayout
						.setBackgroundResource(R.drawable.w120_select03);
					}else{
						holder.itemLayout
						.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
					}
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
				}else{
					holder.itemLayout.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
				}
			}else if(mBeginMonth <  theMonth ){
				if(position%7 == 0)
					holder.itemLayout
					.setBackgroundResource(R.drawable.w120_select04);
				else if((position + 1)%7 == 0){
					holder.itemLayout
					.setBackgroundResource(R.drawable.w120_select03);
				}else{
					holder.itemLayout
					.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
				}
				holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
			}else{
				holder.itemLayout
				.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
			}
		}else if((mBeginYear < theYear2  && theYear2 == mEndYear)){
			if(mEndMonth == theMonth ){
				if(endDay == theDay){
					holder.itemLayout
					.setBackgroundResource(R.drawable.w120_select05);
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
				}else if(endDay > theDay){
					if(position%7 == 0)
						holder.itemLayout
						.setBackgroundResource(R.drawable.w120_select04);
					else if((position + 1)%7 == 0){
						holder.itemLayout
						.setBackgroundResource(R.drawable.w120_select03);
					}else{
						holder.itemLayout
						.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
					}
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
				}else{
					holder.itemLayout
					.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
				}
			}else if(mEndMonth > theMonth){
				if(position%7 == 0)
					holder.itemLayout
					.setBackgroundResource(R.drawable.w120_select04);
				else if((position + 1)%7 == 0){
					holder.itemLayout
					.setBackgroundResource(R.drawable.w120_select03);
				}else{
					holder.itemLayout
					.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
				}
				holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
			}else{
				holder.itemLayout
				.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
			}
		}
		else{
			// Every branch of this chain sets both the background and the text color, which a
			// recycled row needs so no shading from an earlier position survives.
			holder.itemLayout
			.setBackgroundResource(0);
			holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
		}

		
		
		// Only the month is compared; the 42 days span at most three consecutive months, so a
		// leading or trailing day never shares the displayed month number.
		if (theMonth == iMonthViewCurrentMonth) {
			holder.itemLayout.setVisibility(View.VISIBLE);						
			if(theCurrentMonth == theMonth){
				// Today is found by matching the day text set above against today's day number,
				// after the month check above, with the year taken from the displayed month.
				if (TextUtils.equals(holder.itemDay.getText(), String.valueOf(theCurrentDay))) {
					if ((iYearViewCurrentYear != 0 && iYearViewCurrentYear == theCurrentYear)) {
						// Today keeps white text only when it is the begin or end day; otherwise
						// it is reset to the normal text color.
						if(endDay == theDay ||  beginDay == theDay){
							holder.itemDay.setTextColor(activity
									.getResources().getColor(com.module.base.R.color.white));
						}else{
							holder.itemDay.setTextColor(activity.getResources()
									.getColor(com.module.base.R.color.k1_set_text));
						}
					}
				}
			}
			
			 
		} else {
			// The row keeps the fixed height set below, so a hidden cell still holds its grid slot
			// and later days stay under the right weekday.
			holder.itemLayout.setVisibility(View.GONE);
		}

		Date curday = new Date(System.currentTimeMillis());
		// Each Date keeps the time of day of the start Calendar, so this compares to the
		// millisecond, not by calendar day; it runs last, so gray overrides the white text of
		// range ends.
		if(date.getTime()>curday.getTime()){
			holder.itemDay.setTextColor(activity
					.getResources().getColor(R.color.w120_text_gray));
		}

		
		// Makes the inner layout a square of mGridWidth on each side, so all cells match in width
		// and height.
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(mGridWidth,mGridWidth);
		holder.itemLayout.setLayoutParams(params);
		

		// Fixing the row height to mGridWidth gives each grid row the same height whether or not
		// its cell is hidden.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,mGridWidth); 
		convertView.setLayoutParams(param);
		
		
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	
	/** 
	 * 比较俩个时间是否为同一日(仅比较月中的日)
	 */ 
	private Boolean equalsDate(Date beginTime,Date endTime) 
	{ 
	Calendar cal1 = Calendar.getInstance(); 
	cal1.setTimeInMillis(beginTime.getTime()); 

	Calendar cal2 = Calendar.getInstance(); 
	cal2.setTimeInMillis(endTime.getTime()); 
	// Only DAY_OF_MONTH is compared, so the 5th of one month equals the 5th of any other month.
	int d1 = cal1.get(Calendar.DAY_OF_MONTH); 
	int d2 = cal2.get(Calendar.DAY_OF_MONTH); 

	return d1==d2?true:false; 
	} 

	
	/**
	 * GridView item中各个子控件的基本设置和一些属性
	 *
	 */
	private class ViewHolder{
		/**
		 * Child views of one grid row, looked up once and kept in the row's tag.
		 */
		public ImageView itemPic;
		public ImageView itemPicMask;
		public TextView itemDay;
		public RelativeLayout itemLayout;
	}

}
