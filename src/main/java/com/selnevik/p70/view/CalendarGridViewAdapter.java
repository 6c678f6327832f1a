/*
 * Builds a 42-cell, Sunday-first month grid of Date values for a grid view and draws a chosen date
 * range over it. The constructor fills the list through getDates. That calls
 * UpdateStartDateForMonth to move the passed-in Calendar back to the Sunday on or before the
 * month's first day, and getGridWidth then sizes the square cells. getView binds each cell in
 * turn. It picks a background and text color by comparing the cell's year, zero-based month and
 * day with the range fields, hides cells from neighbouring months, grays dates later than now and
 * applies the cell size. The range fields are set once in the constructor and never changed by
 * this class.
 */
package com.selnevik.p70.view;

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
    private int iYearViewCurrentYear;
    private Activity activity;
    /**
     * The constructor assigns the caller's Calendar object here, so getDates moves that same
     * object; after construction it sits 42 days past the grid's first cell.
     */
    private Calendar calStartDate = Calendar.getInstance();// 当前显示的日历
    private Calendar calDate = Calendar.getInstance();
    private int mDisplayWidth = 0;
    /**
     * Side length in pixels of each square cell, computed once in the constructor by getGridWidth.
     */
    private int mGridWidth = 0;
    /**
     * One Date per grid cell in row order, so an adapter position is also the list index; always
     * 42 entries after construction.
     */
    private List<Date> mListData = new ArrayList<Date>();
    private LayoutInflater mInflater;
    /**
     * Zero-based month being displayed; getView hides every cell whose month differs from it.
     */
    private int iMonthViewCurrentMonth = 0;
    private int iViewCurrentYear = 0;
    /**
     * Today's day, month and year, captured once when the grid is built and not refreshed while
     * the adapter lives.
     */
    private int theCurrentDay=0;
    private int theCurrentMonth=0;
    private int theCurrentYear=0;
    private P70Calender calendarPopup;
    private int beginDay;
    private int endDay;
    Resources resources;
    /**
     * mBeginMonth/mEndMonth are the range's start and end months and are compared with
     * Calendar.MONTH, so they are zero-based.
     */
    private int mBeginMonth,mEndMonth;
    /**
     * Compared in getView with Date.getYear(), which counts years from 1900, so these must be
     * given in that same form for any cell to match.
     */
    private int mBeginYear,mEndYear;


    /**
     * getDates must run after calStartDate is set because it moves it; the range fields are
     * assigned last since only getView reads them.
     */
    public CalendarGridViewAdapter(Activity activity, P70Calender calendarPopup, Calendar mStartDate, int pagePosition, int beginDay, int endDay, int beginMonth, int endMonth,int beginYear,int endYear) {

        this.calendarPopup = calendarPopup;
        this.activity = activity;
        resources = this.activity.getResources();
        calStartDate = mStartDate;
        // Keeps a copy of the starting time before getDates moves calStartDate away from it.
        calDate.setTime(mStartDate.getTime());
        getDates();
        mInflater = LayoutInflater.from(activity);
        getGridWidth();
        // beginDay and endDay are days of the month. endDay == -1 is treated as "no end chosen"
        // and draws the start cell as a single selection.
        this.beginDay=beginDay;
        this.endDay=endDay;
        mBeginMonth=beginMonth;
        mEndMonth=endMonth;
        mBeginYear=beginYear;
        mEndYear=endYear;

    }
    /**
     * 设置日历的初始时间为当前月的第一天
     */
    private void UpdateStartDateForMonth() {
        // Moving to the first of the month before reading MONTH and YEAR makes them describe the
        // displayed month whatever day the Calendar came in on.
        calStartDate.set(Calendar.DATE, 1);
        iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        iYearViewCurrentYear = calStartDate.get(Calendar.YEAR);

        theCurrentYear =  Calendar.getInstance().get(Calendar.YEAR);
        theCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
        theCurrentDay= Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so mDay is how many days the first
        // lies after Sunday. Example: a first falling on Thursday (5) steps back 4 days, so the
        // grid opens on the previous month's Sunday.
        int mDay = calStartDate.get(Calendar.DAY_OF_WEEK) - 1;
        if(mDay < 0) mDay = 6;
        calStartDate.add(Calendar.DATE, - mDay);
    }

    /**
     * 初始化日历的日期
     */
    private void getDates() {
        UpdateStartDateForMonth();
        // 42 cells are 6 rows of 7, which fits any month: a 31-day month whose first is a Saturday
        // needs 6 + 31 = 37 cells, more than 5 rows hold.
        for (int i = 1; i <= 42; i++) {
            mListData.add(calStartDate.getTime());
            calStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * 计算每个日历块的宽度
     */
    private void getGridWidth() {
        // Takes the full display width, subtracts 46dp of padding and splits the rest over 7
        // columns. Example: 1080 px at density 3 gives padding 138 and (1080 - 138) / 7 = 134 px
        // after integer division.
        mDisplayWidth = activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (46 * density);
        mGridWidth = (mDisplayWidth - padding) / 7;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is offered; the ViewHolder kept in its tag saves the
        // findViewById calls on every bind.
        View cView = convertView;
        ViewHolder mHolder;
        if (cView == null) {
            cView = mInflater.inflate(R.layout.p70_calendar_grid_item, null);
            mHolder = new ViewHolder();
            mHolder.itemPic = (ImageView) cView
                    .findViewById(R.id.w120_cal_grid_pic_imgv);
            mHolder.itemPicMask = (ImageView) cView
                    .findViewById(R.id.w120_cal_grid_mask_imgv);
            mHolder.itemDay = (TextView) cView.findViewById(R.id.w120_cal_day_tv);
            mHolder.itemLayout = (RelativeLayout) cView
                    .findViewById(R.id.w120_cal_grid_rlt);
            cView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) cView.getTag();
        }
        Date date = (Date) getItem(position);
        Calendar cal_now = Calendar.getInstance();
        cal_now.setTime(date);
        cal_now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, matching mBeginMonth and mEndMonth.
        int month = cal_now.get(Calendar.MONTH);
        // getDate gives the day of the month and getYear the years since 1900, matching how
        // mBeginYear and mEndYear are compared below.
        int day = date.getDate();
        int years=date.getYear();
        mHolder.itemDay.setText(String.valueOf(day));
        // Both image views are hidden on every bind, so a recycled cell never shows them.
        mHolder.itemPic.setVisibility(View.GONE);
        mHolder.itemPicMask.setVisibility(View.GONE);

        // Range inside one year: months strictly between the start and end months are fully
        // filled. The start month fills from beginDay on, the end month up to endDay, and a
        // one-month range fills between the two days.
        if(mBeginYear==mEndYear&&mBeginYear==years) {

            if (mBeginMonth < month && month < mEndMonth) {

                // The grid starts on a Sunday, so position % 7 == 0 is the left column and
                // (position + 1) % 7 == 0 the right one. These edge cells get their own band
                // drawables. Example: position 13 gives 14 % 7 == 0, so it is a right-edge cell.
                if (position % 7 == 0) {

                    mHolder.itemLayout
                            .setBackgroundResource(R.drawable.p70_select04);
                } else if ((position + 1) % 7 == 0) {
                    mHolder.itemLayout
                            .setBackgroundResource(R.drawable.p70_select03);
                } else {
                    mHolder.itemLayout.setBackgroundColor(activity.getResources()
                            .getColor(R.color.p70calendarcolor));
                }


                mHolder.itemDay.setTextColor(activity.getResources().getColor(
                        com.module.base.R.color.k1_set_text));
            } else if (mBeginMonth == month && month < mEndMonth) {
                // The start cell uses select01 when no end is chosen (endDay == -1) and select02
                // when an end exists; either way its text turns white.
                if (beginDay == day) {
                    if (endDay == -1) {
                        mHolder.itemLayout
                                .setBackgroundResource(R.drawable.p70_select01);
                    } else {
                        mHolder.itemLayout
                                .setBackgroundResource(R.drawable.p70_select02);
                    }
                    mHolder.itemDay.setTextColor(activity.getResources().getColor(
                            com.module.base.R.color.white));

                } else if (beginDay < day) {

                    if (position % 7 == 0) {

                        mHolder.itemLayout
                                .setBackgroundResource(R.drawable.p70_select04);
                    } else if ((position + 1) % 7 == 0) {
                        mHolder.itemLayout
                                .setBackgroundResource(R.drawable.p70_select03);
                    } else {
                        mHolder.itemLayout
                                .setBackgroundColor(activity.getResources().getColor(
                                        R.color.p70calendarcolor));
                    }


                    mHolder.itemDay.setTextColor(activity.getResources().getColor(
                            com.module.base.R.color.k1_set_text));


                } else {
                    // Every branch sets both background and text color, so a recycled cell never
                    // keeps the look of the date it showed before.
                    mHolder.itemLayout.setBackgroundResource(0);
                    mHolder.itemDay.setTextColor(activity.getResources().getColor(
                            com.module.base.R.color.k1_set_text));
                }
            } else if (mBeginMonth < month && month == mEndMonth) {

                // In the end month, the endDay cell gets select05 with white text, earlier days
                // get the band and later days are cleared.
                if (endDay == day) {

                    mHolder.itemLayout
                            .setBackgroundResource(R.drawable.p70_select05);
                    mHolder.itemDay.setTextColor(activity.getResources().getColor(
                            com.module.base.R.color.white));
                } else if (endDay > day) {

                    if (position % 7 == 0) {

                        mHolder.itemLayout
                                .setBackgroundResource(R.drawable.p70_select04);
                    } else if ((position + 1) % 7 == 0) {
                        mHolder.itemLayout
                                .setBackgroundResource(R.drawable.p70_select03);
                    } else {
                        mHolder.itemLayout
                                .setBackgroundColor(activity.getResources().getColor(
                                        R.color.p70calendarcolor));
                    }


                    mHolder.itemDay.setTextColor(activity.getResources().getColor(
                            com.module.base.R.color.k1_set_text));
                } else {
                    mHolder.itemLayout.setBackgroundResource(0);
                    mHolder.itemDay.setTextColor(activity.getResources().getColor(
                            com.module.base.R.color.k1_set_text));
                }
            } else if (mBeginMonth == month && month == mEndMonth) {

                // A start day with no end (endDay == -1) still gets drawn, even though endDay >=
                // day is false.
                if ((beginDay <= day && endDay >= day) || (beginDay == day&&endDay==-1)) {


                    // Both endpoints get white text; only the background drawable tells the start
                    // cell from the end cell.
                    if (beginDay == day || endDay == day) {

                        if (beginDay == day) {
                            if (endDay == -1) {
                                mHolder.itemLayout
                                        .setBackgroundResource(R.drawable.p70_select01);
                            } else {
                                mHolder.itemLayout
                                        .setBackgroundResource(R.drawable.p70_select02);
                            }
                            // A one-day range overrides select02 with select01, so it looks like a
                            // single pick. Example: beginDay = endDay = 12 sets select02 and then
                            // replaces it with select01.
                            if (beginDay == endDay) {

                                mHolder.itemLayout
                                        .setBackgroundResource(R.drawable.p70_select01);


                            }

                        } else if (endDay == day) {
                            mHolder.itemLayout
                                    .setBackgroundResource(R.drawable.p70_select05);
                        }
                        mHolder.itemDay.setTextColor(activity.getResources().getColor(
                                com.module.base.R.color.white));


                    } else {

                        if (position % 7 == 0) {

                            mHolder.itemLayout
                                    .setBackgroundResource(R.drawable.p70_select04);
                        } else if ((position + 1) % 7 == 0) {
                            mHolder.itemLayout
                                    .setBackgroundResource(R.drawable.p70_select03);
                        } else {
                            mHolder.itemLayout
                                    .setBackgroundColor(activity.getResources().getColor(
                                            R.color.p70calendarcolor));
                        }


                        mHolder.itemDay.setTextColor(activity.getResources().getColor(
                                com.module.base.R.color.k1_set_text));

                    }
                } else {
                    mHolder.itemLayout.setBackgroundResource(0);
                    mHolder.itemDay.setTextColor(activity.getResources().getColor(
                            com.module.base.R.color.k1_set_text));
                }
            } else {

                // Months of the range's year that lie before the start month or after the end
                // month get no highlight.
                mHolder.itemLayout.setBackgroundResource(0);

                mHolder.itemDay.setTextColor(activity.getResources().getColor(
                        com.module.base.R.color.k1_set_text));

            }
        }else if(mBeginYear<years&&years<mEndYear){

            // A year strictly between the begin and end years is inside the range on every day, so
            // each cell gets the band without checking month or day.
            if (position % 7 == 0) {

                mHolder.itemLayout
                        .setBackgroundResource(R.drawable.p70_select04);
            } else if ((position + 1) % 7 == 0) {
                mHolder.itemLayout
                        .setBackgroundResource(R.drawable.p70_select03);
            } else {
                mHolder.itemLayout
                        .setBackgroundColor(activity.getResources().getColor(
                                R.color.p70calendarcolor));
            }

        mHolder.itemDay.setTextColor(activity.getResources().getColor(
                com.module.base.R.color.k1_set_text));

        }else if(mBeginYear==years&&years<mEndYear){
            // In the start year of a range spanning years, the start month fills from beginDay on.
            // Later months of that year are fully banded and earlier ones are cleared.
            if(mBeginMonth==month) {
                if (beginDay == day) {
                    if (endDay == -1) {
                        mHolder.itemLayout
                                .setBackgroundResource(R.drawable.p70_select01);
                    } else {
                        mHolder.itemLayout
                                .setBackgroundResource(R.drawable.p70_select02);
                    }

                    mHolder.itemDay.setTextColor(activity.getResources().getColor(
                            com.module.base.R.color.white));

                } else if (beginDay < day) {

                    if (position % 7 == 0) {

                        mHolder.itemLayout
                                .setBackgroundResource(R.drawable.p70_select04);
                    } else if ((position + 1) % 7 == 0) {
                        mHolder.itemLayout
                                .setBackgroundResource(R.drawable.p70_select03);
                    } else {
                        mHolder.itemLayout
                                .setBackgroundColor(activity.getResources().getColor(
                                        R.color.p70calendarcolor));
                    }


                    mHolder.itemDay.setTextColor(activity.getResources().getColor(
                            com.module.base.R.color.k1_set_text));

                }else{

                    mHolder.itemLayout.setBackgroundResource(0);

                    mHolder.itemDay.setTextColor(activity.getResources().getColor(
                            com.module.base.R.color.k1_set_text));

                }

            }else if(mBeginMonth<month){
                if (position % 7 == 0) {

                    mHolder.itemLayout
                            .setBackgroundResource(R.drawable.p70_select04);
                } else if ((position + 1) % 7 == 0) {
                    mHolder.itemLayout
                            .setBackgroundResource(R.drawable.p70_select03);
                } else {
                    mHolder.itemLayout
                            .setBackgroundColor(activity.getResources().getColor(
                                    R.color.p70calendarcolor));
                }

                mHolder.itemDay.setTextColor(activity.getResources().getColor(
                        com.module.base.R.color.k1_set_text));

            }else{

                mHolder.itemLayout.setBackgroundResource(0);

                mHolder.itemDay.setTextColor(activity.getResources().getColor(
                        com.module.base.R.color.k1_set_text));

            }
        }else if(mBeginYear<years&&years==mEndYear){
            // In the end year of a range spanning years, the end month fills up to endDay. Earlier
            // months are fully banded and later ones are cleared.
            if(mEndMonth==month){

                if (endDay == day) {

                    mHolder.itemLayout
                            .setBackgroundResource(R.drawable.p70_select05);
                    mHolder.itemDay.setTextColor(activity.getResources().getColor(
                            com.module.base.R.color.white));
                } else if (endDay > day) {

                    if (position % 7 == 0) {

                        mHolder.itemLayout
                                .setBackgroundResource(R.drawable.p70_select04);
                    } else if ((position + 1) % 7 == 0) {
                        mHolder.itemLayout
                                .setBackgroundResource(R.drawable.p70_select03);
                    } else {
                        mHolder.itemLayout
                                .setBackgroundColor(activity.getResources().getColor(
                                        R.color.p70calendarcolor));
                    }


                    mHolder.itemDay.setTextColor(activity.getResources().getColor(
                            com.module.base.R.color.k1_set_text));
                }else{
                    mHolder.itemLayout.setBackgroundResource(0);

                    mHolder.itemDay.setTextColor(activity.getResources().getColor(
                            com.module.base.R.color.k1_set_text));

                }
            }else if(mEndMonth>month){

                if (position % 7 == 0) {

                    mHolder.itemLayout
                            .setBackgroundResource(R.drawable.p70_select04);
                } else if ((position + 1) % 7 == 0) {
                    mHolder.itemLayout
                            .setBackgroundResource(R.drawable.p70_select03);
                } else {
                    mHolder.itemLayout
                            .setBackgroundColor(activity.getResources().getColor(
                                    R.color.p70calendarcolor));
                }

                mHolder.itemDay.setTextColor(activity.getResources().getColor(
                        com.module.base.R.color.k1_set_text));

            }else{

                mHolder.itemLayout.setBackgroundResource(0);

                mHolder.itemDay.setTextColor(activity.getResources().getColor(
                        com.module.base.R.color.k1_set_text));

            }

        }else{
            // Years outside the range, or a range whose begin year is after its end year, get no
            // highlight.
            mHolder.itemLayout.setBackgroundResource(0);

            mHolder.itemDay.setTextColor(activity.getResources().getColor(
                    com.module.base.R.color.k1_set_text));
        }
        // Only the inner layout is hidden for days of neighbouring months. The cell view keeps its
        // grid slot, so later cells stay in their weekday column.
        if (month == iMonthViewCurrentMonth ) {
            mHolder.itemLayout.setVisibility(View.VISIBLE);


            // Today's cell is found by matching the shown day text with theCurrentDay, along with
            // the month and year. Its text stays white only when it is a range endpoint; otherwise
            // it uses the normal text color.
            if (theCurrentMonth == month &&
                    TextUtils.equals(mHolder.itemDay.getText(),String.valueOf(theCurrentDay) )
                    &&iYearViewCurrentYear!=0&&iYearViewCurrentYear==theCurrentYear) {

                if((endDay==day&&month==mEndMonth&&years==mEndYear)||(beginDay==day&&month==mBeginMonth&&years==mBeginYear)){
                    mHolder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                }else
                mHolder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.k1_set_text));
}
        } else {
            mHolder.itemLayout.setVisibility(View.GONE);
        }
        // This runs after all the color choices above, so any date later than now ends up gray,
        // endpoints included. The comparison is in milliseconds, so the time of day carried by
        // each grid Date counts.
        Date today = new Date();
        if (date.getTime() > today.getTime()) {
            mHolder.itemDay.setTextColor(activity.getResources().getColor(
                    R.color.w120_text_gray));

        }
        // Layout params are reapplied on every bind: the inner layout is a mGridWidth square, and
        // the cell is mGridWidth tall with wrapped width.
        LinearLayout.LayoutParams LP1 = new LinearLayout.LayoutParams(mGridWidth, mGridWidth);
        mHolder.itemLayout.setLayoutParams(LP1);

        AbsListView.LayoutParams LP2 = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT, mGridWidth);
        cView.setLayoutParams(LP2);
        return cView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only forwards to the base class; mListData and the range fields are not rebuilt here.
        super.notifyDataSetChanged();

    }

    /**
     * Caches the four child views of one inflated cell so getView can rebind them without looking
     * them up again.
     */
    private class ViewHolder {
        public ImageView itemPic;
        public ImageView itemPicMask;
        public TextView itemDay;
        public RelativeLayout itemLayout;
    }

    /**
     * Compares only the day of the month, not month or year. Example: the 5th of one month and the
     * 5th of the next return true.
     */
    private Boolean equalsDate(Date date1, Date date2) {
        Calendar cal_pro_date1 = Calendar.getInstance();
        cal_pro_date1.setTimeInMillis(date1.getTime());
        Calendar cal_pro_date2 = Calendar.getInstance();
        cal_pro_date2.setTimeInMillis(date2.getTime());
        int date1_day = cal_pro_date1.get(Calendar.DATE);
        int date2_day = cal_pro_date2.get(Calendar.DATE);
        if (date2_day == date1_day) {
            return true;
        } else {
            return false;
        }
    }
}
