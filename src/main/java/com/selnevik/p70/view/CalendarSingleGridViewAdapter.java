/*
 * Builds the same 42-cell, Sunday-first month grid as CalendarGridViewAdapter but highlights a
 * single picked date. The constructor calls getDates, which uses UpdateStartDateForMonth to move
 * the caller's Calendar back to the grid's first Sunday, then getGridWidth; it then stores the
 * picked day, zero-based month and year. getView resets each recycled cell to defaults and marks
 * the picked date with select01. When no day is picked (mBeginDay == -1) it marks today instead.
 * It also hides cells from neighbouring months and recolors dates later than now.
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

import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarSingleGridViewAdapter extends BaseAdapter {
    private Calendar calStartDate = Calendar.getInstance();// 当前显示的日历
    private Calendar calDate = Calendar.getInstance();
    private int mDisplayWidth = 0;
    private int mGridWidth = 0;
    private List<Date> mListData = new ArrayList<Date>();
    private LayoutInflater mInflater;
    private int iMonthViewCurrentMonth = 0;
    private int iViewCurrentYear = 0;
    private int theCurrentDay=0;
    private int theCurrentMonth=0;
    private int theCurrentYear=0;
    private P70Calender calendarPopup;
    private Activity activity;
    Resources resources;
    private int  mBeginMonth;
    private int mBeginDay;
    /**
     * Compared with Date.getYear(), which counts from 1900, so it must be given in that form for
     * the picked cell to match.
     */
    private int mBeginYear;


    public CalendarSingleGridViewAdapter(Activity activity, P70Calender calendarPopup, Calendar mStartDate, int pagePosition,int beginDay,int beginMonth,int beginYear) {
        this.calendarPopup = calendarPopup;
        this.activity = activity;
        resources = this.activity.getResources();
        calStartDate = mStartDate;
        calDate.setTime(mStartDate.getTime());
        getDates();
        mInflater = LayoutInflater.from(activity);
        getGridWidth();
        mBeginDay=beginDay;
        mBeginMonth=beginMonth;
        mBeginYear=beginYear;
    }


    /**
     * 设置日历的初始时间
     */
    private void UpdateStartDateForMonth() {
        // Reads the month and year only after moving to the first, so they describe the displayed
        // month.
        calStartDate.set(Calendar.DATE, 1);
        iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        iViewCurrentYear = calStartDate.get(Calendar.YEAR);
        theCurrentDay= Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        theCurrentMonth =  Calendar.getInstance().get(Calendar.MONTH);//当前月
        theCurrentYear =  Calendar.getInstance().get(Calendar.YEAR) ;//当前年
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday. Example: a first on Tuesday (3)
        // steps back 2 days to the Sunday that opens the grid.
        int mDay = calStartDate.get(Calendar.DAY_OF_WEEK) - 1;
        if(mDay < 0) mDay = 6;
        calStartDate.add(Calendar.DATE, - mDay);

    }

    /**
     * 初始化日期
     */
    private void getDates() {
        UpdateStartDateForMonth();
        // 6 rows of 7 cover any month, including a 31-day month whose first falls on a Saturday
        // (37 cells).
        for (int i = 1; i <= 42; i++) {
            mListData.add(calStartDate.getTime());
            calStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * 获取宽度
     */
    private void getGridWidth() {
        // Example: 1080 px wide at density 3 leaves (1080 - 138) / 7 = 134 px per cell.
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
        // getDate is the day of the month and getYear the years since 1900, the form mBeginYear is
        // compared in.
        int day = date.getDate();
        date.getMonth();
        int mYear = date.getYear();
        Calendar cal_now = Calendar.getInstance();
        cal_now.setTime(date);
        int month = cal_now.get(Calendar.MONTH);
        mHolder.itemDay.setText(String.valueOf(day));
        mHolder.itemPic.setVisibility(View.GONE);
        mHolder.itemPicMask.setVisibility(View.GONE);
        // Resets background and text color first, so a recycled cell drops whatever highlight it
        // showed before.
        mHolder.itemLayout.setBackgroundResource(0);
        mHolder.itemDay.setTextColor(activity.getResources().getColor(
                com.module.base.R.color.black));

        // Day, zero-based month and year must all match; the same day number in another month
        // stays plain.
        if(day==mBeginDay&&month==mBeginMonth&&mYear==mBeginYear){
            mHolder.itemLayout
                    .setBackgroundResource(R.drawable.p70_select01);
            mHolder.itemDay.setTextColor(activity.getResources().getColor(
                    com.module.base.R.color.white));
        }else{
            mHolder.itemLayout.setBackgroundResource(0);
            mHolder.itemDay.setTextColor(activity.getResources().getColor(
                    com.module.base.R.color.black));
        }

        Date today = new Date();
        if (month == iMonthViewCurrentMonth) {
            mHolder.itemLayout.setVisibility(View.VISIBLE);

            // Today is marked only while nothing is picked, so a picked date and today never both
            // carry select01.
            if(mBeginDay==-1){

            if (theCurrentMonth == month &&
                    TextUtils.equals(mHolder.itemDay.getText(),String.valueOf(theCurrentDay) )
                    &&iViewCurrentYear!=0&&iViewCurrentYear==theCurrentYear) {
                Log.e("adapte","red.....................................");
                mHolder.itemLayout
                        .setBackgroundResource(R.drawable.p70_select01);
                mHolder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));

            }
            }


            // Applied after the highlight, so a future picked date loses its white text; cells of
            // neighbouring months skip this check.
            if (date.getTime() > today.getTime()) {
                mHolder.itemDay.setTextColor(activity.getResources().getColor(
                        R.color.textwrite_80));
            }
        } else {
            // Only the inner layout is hidden, so the cell keeps its slot and later cells stay in
            // their weekday column.
            mHolder.itemLayout.setVisibility(View.GONE);
        }
        // Reapplied on every bind so each cell, recycled or new, is a mGridWidth square inside a
        // row mGridWidth tall.
        LinearLayout.LayoutParams LP1 = new LinearLayout.LayoutParams(mGridWidth, mGridWidth);
        mHolder.itemLayout.setLayoutParams(LP1);

        AbsListView.LayoutParams LP2 = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT, mGridWidth);
        cView.setLayoutParams(LP2);
        return cView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

    }

    private class ViewHolder {
        public ImageView itemPic;
        public ImageView itemPicMask;
        public TextView itemDay;
        public RelativeLayout itemLayout;


    }

    /**
     * Compares only the day of the month. Example: the 5th of one month and the 5th of another
     * return true.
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
