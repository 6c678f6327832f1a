/*
 * Supplies the day cells for one month of a seven-column calendar grid. The constructor builds a
 * fixed list of 42 dates, starting on the Sunday on or before the 1st, and derives a square cell
 * size from the screen width. getView then paints each cell. Days inside the chosen begin–end
 * range get a fill, with separate drawables at the range's ends and at the grid's first and last
 * columns. Days of other months are hidden, today is marked when no range is set, and future days
 * are greyed. initCurrentView later undoes the today mark.
 */
package com.cloud;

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

import com.module.cloud.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarGridViewAdapter extends BaseAdapter {

    private Activity activity;
    private CloudCalender calendarPopup;

    /**
     * The constructor replaces this with the caller's Calendar. getDates then moves that same
     * object forward day by day, so after construction it sits 42 days past the first cell.
     */
    private Calendar calStartDate = Calendar.getInstance();
    private Calendar calDate = Calendar.getInstance();

    private int mDisplayWidth = 0;
    private int mGridWidth = 0;

    /**
     * Holds the 42 cell dates in grid order; getCount, getItem and getView all index into it, and
     * only the constructor fills it.
     */
    private List<Date> mListData = new ArrayList<Date>();
    private LayoutInflater mInflater;


    /**
     * Month and year of the page being shown, read from the 1st before stepping back; getView uses
     * the month to hide cells spilling in from neighbouring months.
     */
    private int iViewCurrentYear = 0;               // 년
    private int iMonthViewCurrentMonth = 0;        // 월

    /**
     * Today's date, read when the list is built and used to find today's cell.
     */
    private int theCurrentDay = 0;
    private int theCurrentMonth = 0;
    private int theCurrentYear =  0;
    Resources resources;

    /**
     * Day-of-month ends of the selected range; endDay of -1 means no end is chosen, and both at -1
     * means no range at all, which enables the today mark.
     */
    private int beginDay,endDay;

    /**
     * Layout and label of the cell last painted as today, kept so initCurrentView can undo that
     * mark.
     */
    private RelativeLayout curr_rl;
    private TextView curr_tv;

    /**
     * Year and month bounds of the range, compared directly with each cell's year and its
     * zero-based Calendar month in getView.
     */
    private int mBeginYear;
    private int mEndYear;
    private int mBeginMonth;
    private int mEndMonth;

    /**
     * getDates runs before the range bounds are stored, which works because it reads none of them;
     * getView, which does read them, only runs after construction.
     */
    public CalendarGridViewAdapter(Activity activity, CloudCalender calendarPopup, Calendar calStartDate, int pagePosition
    ,int beginDay,int endDay,int mBeginMonth,int endMonth,int mBeginYear,int mEndYear) {
        this.calendarPopup = calendarPopup;
        this.activity = activity;
        resources = this.activity.getResources();

        this.calStartDate = calStartDate;
        this.calDate.setTime(calStartDate.getTime());
        getDates();

        mInflater = LayoutInflater.from(activity);
        getGridWidth();
        
        this.mBeginMonth = mBeginMonth;
        this.mEndMonth = endMonth;
        this.beginDay = beginDay;
        this.endDay = endDay;
        this.mBeginYear = mBeginYear;
        this.mEndYear = mEndYear;

    }

    /**
     * Moves calStartDate to the 1st of its month, records that month and year plus today's date,
     * then steps back to the Sunday of that week. DAY_OF_WEEK runs from 1 for Sunday to 7 for
     * Saturday. A month starting on Wednesday (4) therefore gives an offset of 3 and the grid
     * opens three days earlier; a month starting on Sunday keeps offset 0.
     */
    private void UpdateStartDateForMonth() {
    	calStartDate.set(Calendar.DATE, 1);
        iMonthViewCurrentMonth =  calStartDate.get(Calendar.MONTH);
        iViewCurrentYear = calStartDate.get(Calendar.YEAR);

        theCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
        theCurrentDay =  Calendar.getInstance().get(Calendar.DATE);
        theCurrentYear =  Calendar.getInstance().get(Calendar.YEAR);

		int iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - 1;

		// step back to the start of the week containing the 1st
		int iOffset = iDay < 0 ? 6 : iDay;
		// Adding a negative amount to DAY_OF_WEEK shifts the date by whole days, rolling back into
		// the previous month when needed.
		calStartDate.add(Calendar.DAY_OF_WEEK, -iOffset);
    }

    /**
     * Fills six weeks of cells, one Date per day. Six rows cover every month: the worst case, a
     * 31-day month starting on Saturday, needs an offset of 6 plus 31 days, which is 37 cells.
     */
    private void getDates() {        
    	UpdateStartDateForMonth();
        for (int i = 1; i <= 42; i++) {
            // getTime returns a new Date on each call, so each entry keeps its own day while
            // calStartDate keeps advancing.
            mListData.add(calStartDate.getTime());
            calStartDate.add(Calendar.DATE, 1);
        }
    }

    /**
     * Splits the screen width, less 46 dp, into seven equal cells. On a 1080 px screen at density
     * 3, 46 dp is 138 px, so each cell is (1080 − 138) / 7 = 134 px, with integer division
     * dropping the remainder.
     */
    private void getGridWidth() {
        mDisplayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        float scale = activity.getResources().getDisplayMetrics().density;
        mGridWidth = (mDisplayWidth -  (int)(46 * scale)) / 7;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return  mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses recycled views through ViewHolder, then applies the label, range styling, month
     * visibility, today mark, future greying and square size in that order. Later steps overwrite
     * colours set by earlier ones.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when none is offered for reuse; its child lookups are cached in
        // the tag so recycled views skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.w120_calendar_grid_item, null);
            holder = new ViewHolder();
            holder.itemPic = (ImageView)convertView.findViewById(R.id.w120_cal_grid_pic_imgv);

            holder.itemPicMask = (ImageView)convertView.findViewById(R.id.w120_cal_grid_mask_imgv);
            holder.itemDay = (TextView)convertView.findViewById(R.id.w120_cal_day_tv);
            holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.w120_cal_grid_rlt);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Date date = (Date) getItem(position);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);
        // Day of month, used both for the label and for comparing with beginDay and endDay.
        int day = date.getDate();
        int year = date.getYear();



        holder.itemDay.setText(String.valueOf(day));
        // The picture views are hidden on every call, so a recycled view never shows one.
        holder.itemPic.setVisibility(View.GONE);
        holder.itemPicMask.setVisibility(View.GONE);

        //여기서부터 기설정시간에 따라서 달력을 흰색바탕색을 변화해준다.
        if(mBeginYear ==mEndYear && year ==mBeginYear){
            if(mBeginMonth<month && month<mEndMonth){
                if(position%7==0){
                    holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                }else if((position+1)%7 ==0){
                    holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                }else{
                    holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_D7EDFB));
                }
                holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
            }else if(mBeginMonth==month && month<mEndMonth){
                if(beginDay ==day){
                    // With no end day chosen yet, the begin day uses db20_select01 instead of
                    // db20_select02.
                    if(endDay ==-1){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select01);
                    }else{
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select02);
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
                }else if(beginDay<day){
                    if(position%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                    }else if((position+1)%7 ==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                    }else{
                        holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_D7EDFB));
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                }else{
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                }
            }else if(mBeginMonth<month && month ==mEndMonth){
                if(endDay==day){
                    holder.itemLayout.setBackgroundResource(R.drawable.db20_select05);
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
                }else if(endDay>day){
                    if(position%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                    }else if((position+1)%7 ==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                    }else{
                        holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_D7EDFB));
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                }else{
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                }
            }else if(mBeginMonth==month && month ==mEndMonth){
                // Both ends in one month: days from beginDay to endDay inclusive fill, with the
                // two ends styled. When endDay is -1, only beginDay itself qualifies. With begin 5
                // and end 9, day 7 fills and day 10 is cleared.
                if((beginDay<=day && endDay>=day) || (beginDay==day && endDay==-1)){
                    if(beginDay==day || endDay==day){
                        if(beginDay==day){
                            if(endDay==-1){
                                holder.itemLayout.setBackgroundResource(R.drawable.db20_select01);
                            }else{
                                holder.itemLayout.setBackgroundResource(R.drawable.db20_select02);
                            }
                        }else if(endDay==day){
                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select05);
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
                    }else{
                        if(position%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                        }else if((position+1)%7 ==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                        }else{
                            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_D7EDFB));
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                    }
                }else{
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                }
            }else{
                holder.itemLayout.setBackgroundResource(0);
                holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
            }
        }else if(mBeginYear<year && year<mEndYear){
            if(position%7==0){
                holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
            }else if((position+1)%7 ==0){
                holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
            }else{
                holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_D7EDFB));
            }
            holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
        }else if(mBeginYear==year && year<mEndYear){
            if(mBeginMonth==month){
                if(beginDay ==day){
                    if(endDay ==-1){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select01);
                    }else{
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select02);
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
                }else if(beginDay<day){
                    if(position%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                    }else if((position+1)%7 ==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                    }else{
                        holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_D7EDFB));
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                }else{
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                }
            }else if(mBeginMonth<month){
                if(position%7==0){
                    holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                }else if((position+1)%7 ==0){
                    holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                }else{
                    holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_D7EDFB));
                }
                holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
            }else{
                holder.itemLayout.setBackgroundResource(0);
                holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
            }
        }else if(mBeginYear<year && year ==mEndYear){
            if(mEndMonth==month){
                if(endDay==day){
                    holder.itemLayout.setBackgroundResource(R.drawable.db20_select05);
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
                }else if(endDay>day){
                    if(position%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                    }else if((position+1)%7 ==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                    }else{
                        holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_D7EDFB));
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                }else{
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                }
            }else if(mEndMonth>month){
                if(position%7==0){
                    holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                }else if((position+1)%7 ==0){
                    holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                }else{
                    holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_D7EDFB));
                }
                holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
            }else{
                holder.itemLayout.setBackgroundResource(0);
                holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
            }
        }else{
            holder.itemLayout.setBackgroundResource(0);
            holder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
        }



        // Current moment, compared with each cell's date to grey out future days.
        Date curTime = new Date();

        // Cells from neighbouring months at the grid's edges are hidden. The slot remains as a
        // blank square, because the outer view's height is still set below.
        if (month == iMonthViewCurrentMonth) {
            holder.itemLayout.setVisibility(View.VISIBLE);
            // Today is marked only when no range is set, and its views are remembered for
            // initCurrentView. The day match compares label text, so "14" matches today's day 14.
            if(beginDay==-1 && endDay==-1){
                if (theCurrentMonth == month) {
                    if (TextUtils.equals(holder.itemDay.getText(),String.valueOf(theCurrentDay))) {
                        if(iViewCurrentYear != 0 && (iViewCurrentYear == theCurrentYear)){
                            curr_rl = holder.itemLayout;
                            curr_tv = holder.itemDay;

                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select01);
                            holder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
                        }
                    }
                }
            }

            // Future days get grey text, overriding whatever colour the range styling chose above.
            if(date.getTime()>curTime.getTime()){
                holder.itemDay.setTextColor(activity.getResources().getColor(R.color.color_CCCCCC));
            }
        } else {
            holder.itemLayout.setVisibility(View.GONE);
        }

        // The grid cell is mGridWidth tall and its inner layout is an mGridWidth square, so rows
        // match the width from getGridWidth.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, mGridWidth);

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
        		mGridWidth, mGridWidth);
        holder.itemLayout.setLayoutParams(layout);
        convertView.setLayoutParams(params);
               
        return convertView;
    }


    /**
     * Returns the remembered today cell to a transparent background and black text. It does
     * nothing if getView has not yet marked a today cell.
     */
    public void initCurrentView(){
        if(curr_rl != null){
            curr_rl.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
        if(curr_tv != null){
            curr_tv.setTextColor(activity.getResources().getColor(R.color.black));
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Compares only the day-of-month field, so 3 January and 3 February count as equal; month and
     * year are ignored.
     */
    private Boolean equalsDate(Date data1, Date data2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(data1.getTime());
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(data2.getTime());
        int dayOne = c1.get(Calendar.DATE);
        int dayTwo = c2.get(Calendar.DATE);
        if(dayTwo==dayOne)
            return true;
        return false;
    }

    /**
     * Child views of one inflated cell, looked up once and kept in that view's tag.
     */
    private class ViewHolder{
        public RelativeLayout itemLayout;
        public ImageView itemPic;
        public ImageView itemPicMask;
        public TextView itemDay;
    }
}
