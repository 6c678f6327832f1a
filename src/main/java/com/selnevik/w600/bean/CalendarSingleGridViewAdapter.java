/*
 * Supplies a GridView with one month of day cells and marks a single chosen date. The constructor
 * rewinds the passed Calendar to the Sunday on or before the 1st, stores six weeks of consecutive
 * dates and today's date, and computes a square cell width. getView marks the cell whose day,
 * month and year all match the chosen ones and hides padding days from neighbouring months. It
 * also shows today's number in red.
 */
package com.selnevik.w600.bean;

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
    /**
     * Assigned the caller's Calendar in the constructor and moved in place, ending six weeks after
     * the grid's opening Sunday.
     */
    private Calendar calStartDate = Calendar.getInstance();
    private Calendar calDate = Calendar.getInstance();

    /**
     * item gridview 宽度
     */
    private int mDisplayWidth = 0;
    private int mGridWidth = 0;

    private LayoutInflater mInflater;

    /**
     * Grid dates in display order; getCount reports its size, 42 after construction.
     */
    private List<Date> mListData = new ArrayList<Date>();

    private H4Calender calendarPopup;
    private Activity activity;

    private int iMonthViewCurrentMonth = 0;
    private int iViewCurrentYear = 0;
    /**
     * Today's day, month and year, captured once at construction.
     */
    private int theCurrentDay = 0;
    private int theCurrentMonth = 0;
    private int theCurrentYear = 0;

    /**
     * Chosen day 1 to 31, zero-based month and year. The year is compared with Date.getYear(),
     * which is the year minus 1900, so it must be passed in that form to match.
     */
    private int mBeginDay = 0;
    private int mBeginMonth = 0;
    private int mBeginYear = 0;
    Resources resources;

    public CalendarSingleGridViewAdapter(Activity act, H4Calender calendarPopup, Calendar sd, int pagePosition, int beginDay,
                                         int beginMonth, int beginYear) {
        this.calendarPopup = calendarPopup;
        activity = act;
        resources = activity.getResources();
        calStartDate = sd;
        calDate.setTime(sd.getTime());
        // The date list is built before the chosen date is stored; only getView reads the chosen
        // date.
        getDates();
        mInflater = LayoutInflater.from(activity);

        getGridWidth();

        this.mBeginDay = beginDay;
        this.mBeginMonth = beginMonth;
        this.mBeginYear = beginYear;
    }

    private void UpdateStartDateForMonth() {
        calStartDate.set(Calendar.DATE, 1);
        iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        iViewCurrentYear = calStartDate.get(Calendar.YEAR);

        // get theCurrentMonth and theCurrentYear
        theCurrentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        theCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
        theCurrentYear = Calendar.getInstance().get(Calendar.YEAR);

        // 每周从周日开始
        int iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        if (iDay < 0)
            iDay = 6;

        // Backs up to the Sunday on or before the 1st. For example, a 1st on Saturday has
        // DAY_OF_WEEK 7 and moves back 6 days.
        calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
    }

    private void getDates() {
        UpdateStartDateForMonth();
        // Six weeks always cover any month's leading days plus its up to 31 days.
        for (int i = 1; i <= 42; i++) {
            mListData.add(calStartDate.getTime());
            calStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void getGridWidth() {
        mDisplayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        float scale = activity.getResources().getDisplayMetrics().density;
        // Seven-column split after a 46dp margin. For example, 1080 px at density 3 gives (1080 -
        // 138) / 7 = 134 px per cell.
        mGridWidth = (mDisplayWidth - (int) (46 * scale)) / 7;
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
    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.p70_calendar_grid_item, null);
            holder = new ViewHolder();
            holder.itemPic = (ImageView) view.findViewById(R.id.w120_cal_grid_pic_imgv);
            holder.itemPicMask = (ImageView) view.findViewById(R.id.w120_cal_grid_mask_imgv);
            holder.itemDay = (TextView) view.findViewById(R.id.w120_cal_day_tv);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.w120_cal_grid_rlt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Date theDate = (Date) getItem(position);
        int day = theDate.getDate();
        int m = theDate.getMonth();
        int y = theDate.getYear();

        Calendar c = Calendar.getInstance();
        c.setTime(theDate);
        // cM is the zero-based Calendar month that the tests below use. y is the year minus 1900
        // from Date.getYear.
        int cM = c.get(Calendar.MONTH);

        holder.itemDay.setText(String.valueOf(day));

        holder.itemPic.setVisibility(View.GONE);
        holder.itemPicMask.setVisibility(View.GONE);

        // Only the cell matching day, month and year together gets aw1_select01 and white text.
        // Every other cell is reset to no background and black text, which matters for recycled
        // views.
        if ((day == mBeginDay) && (cM == mBeginMonth) && (y == mBeginYear)) {
            holder.itemLayout.setBackgroundResource(R.drawable.aw1_select01);
            holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
        } else {
            holder.itemLayout.setBackgroundResource(0);
            holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
        }

        // Padding days from neighbouring months have their inner layout hidden, while the cell
        // itself still gets its height below.
        if (cM == iMonthViewCurrentMonth) {
            holder.itemLayout.setVisibility(View.VISIBLE);
            // Today's number turns red when the shown month and year are the current ones. This
            // overrides the white or black set above, even on the chosen date.
            if (theCurrentMonth == cM && (TextUtils.equals(holder.itemDay.getText(), String.valueOf(theCurrentDay)))
                    && iViewCurrentYear != 0) {
                if (iViewCurrentYear == theCurrentYear) {
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.red));
                }
            }

        } else {
            holder.itemLayout.setVisibility(View.GONE);
        }

        // Square inner layout of mGridWidth per side; the outer cell takes the same height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mGridWidth, mGridWidth);

        holder.itemLayout.setLayoutParams(params);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, mGridWidth));

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Child views looked up once per inflated cell and kept in its tag.
     */
    private class ViewHolder {
        public RelativeLayout itemLayout;
        public TextView itemDay;
        public ImageView itemPic;
        public ImageView itemPicMask;
    }

    /**
     * Matches on day of month alone, so 5 March and 5 April give true.
     */
    private Boolean equalsDate(Date dateEvent, Date date) {
        Calendar calEvent = Calendar.getInstance();
        calEvent.setTimeInMillis(dateEvent.getTime());

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());

        int iDayEvent = calEvent.get(Calendar.DAY_OF_MONTH);

        if (cal.get(Calendar.DAY_OF_MONTH) == iDayEvent) {
            return true;
        }

        return false;
    }

}
