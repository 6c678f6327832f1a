/*
 * Supplies a GridView with one month of day cells and colors each one by a chosen begin/end range.
 * The constructor rewinds the passed Calendar to the Sunday on or before the 1st and records six
 * weeks of consecutive dates. It also records today's date and derives a square cell size from the
 * screen width. getView then reads the stored range fields to give each cell a begin, middle, end
 * or cleared background. It also hides padding days from neighbouring months and dims future dates
 * in the shown month.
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

/**
 * Builds a 42-cell month grid starting on Sunday and paints a begin/end date range over it.
 * endDay == -1 means no end date has been chosen yet.
 */
public class CalendarGridViewAdapter extends BaseAdapter {
    /**
     * Assigned the caller's Calendar in the constructor and then moved in place. It goes first to
     * the grid's opening Sunday, then 42 days forward, so the caller's object ends six weeks past
     * that Sunday.
     */
    private Calendar calStartDate = Calendar.getInstance();
    private Calendar calDate = Calendar.getInstance();

    /**
     * item gridview 宽度
     */
    private int mDisplayWidth = 0;
    /**
     * Side in pixels of each square cell, set by getGridWidth and used for both the inner layout
     * and the cell height.
     */
    private int mGridWidth = 0;

    private LayoutInflater mInflater;

    /**
     * Grid dates in display order: position n is n days after the opening Sunday, and getCount
     * reports its size, 42 after construction.
     */
    private List<Date> mListData = new ArrayList<Date>();

    private H4Calender calendarPopup;
    private Activity activity;

    /**
     * Zero-based month and the year of the month being shown, read from its 1st before the grid is
     * backed up to Sunday. getView hides every cell whose month differs from
     * iMonthViewCurrentMonth.
     */
    private int iMonthViewCurrentMonth = 0;
    private int iViewCurrentYear = 0;
    /**
     * Today's day, zero-based month and year, captured once when the adapter is built, so the
     * today test keeps that date if the adapter outlives the day.
     */
    private int theCurrentDay = 0;
    private int theCurrentMonth = 0;
    private int theCurrentYear = 0;

    /**
     * Day numbers 1 to 31 of the range ends. Because endDay -1 never equals a real day, every
     * endDay == day test is false while no end is chosen.
     */
    private int beginDay = 0;
    private int endDay = 0;

    /**
     * Zero-based months, as in Calendar.MONTH, and the years of the range ends. The years are
     * compared with Date.getYear(), which is the year minus 1900, so they must be passed in that
     * form for any cell to match.
     */
    private int mBeginMonth = 0;
    private int mEndMonth = 0;
    private int mBeginYear = 0;
    private int mEndYear = 0;
    Resources resources;

    public CalendarGridViewAdapter(Activity act, H4Calender calendarPopup, Calendar sd, int pagePosition, int beginDay,
                                   int endDay, int beginMonth, int endMonth, int beginYear, int endYear) {
        this.calendarPopup = calendarPopup;
        activity = act;
        resources = activity.getResources();
        calStartDate = sd;
        calDate.setTime(sd.getTime());
        // Builds the date list and cell size before the range fields are stored. This order is
        // harmless because only getView reads the range.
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
     * 开始月时间
     */
    private void UpdateStartDateForMonth() {
        // Moving to the 1st makes the month and year read next those of the month being shown.
        calStartDate.set(Calendar.DATE, 1);
        iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        iViewCurrentYear = calStartDate.get(Calendar.YEAR);

        // get theCurrentMonth and theCurrentYear
        theCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
        theCurrentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        theCurrentYear = Calendar.getInstance().get(Calendar.YEAR);

        // 每周从周日开始
        int iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        if (iDay < 0)
            iDay = 6;

        // Steps back iDay days from the 1st. For example, a 1st on Wednesday has DAY_OF_WEEK 4, so
        // iDay is 3 and the grid opens three days earlier. A 1st on Sunday gives iDay 0, and the
        // grid starts on the 1st itself.
        calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
    }

    /**
     * 设置日历上每一天的时间
     */
    private void getDates() {
        // Must run first, since it moves calStartDate to the opening Sunday and sets the month and
        // today fields that getView compares against.
        UpdateStartDateForMonth();

        // Six weeks always suffice: at most 6 leading days plus 31 days of the month is 37 cells.
        for (int i = 1; i <= 42; i++) {
            // Calendar.getTime returns a new Date, so each entry is its own snapshot before the
            // calendar moves on a day.
            mListData.add(calStartDate.getTime());
            calStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * 设置 每一天 布局 大小
     */
    private void getGridWidth() {
        mDisplayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        float scale = activity.getResources().getDisplayMetrics().density;
        // Screen width in pixels minus a 30dp margin, split into seven columns with integer
        // division. For example, 1080 px at density 3 gives (1080 - 90) / 7 = 141 px per cell.
        mGridWidth = (mDisplayWidth - (int) (30 * scale)) / 7;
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
        // A recycled view carries its ViewHolder in its tag, so the findViewById lookups run only
        // for freshly inflated cells.
        if (view == null) {
            view = mInflater.inflate(R.layout.w120_calendar_grid_item, null);
            holder = new ViewHolder();
            holder.itemPic = (ImageView) view.findViewById(R.id.w120_cal_grid_pic_imgv);
            holder.itemPicMask = (ImageView) view.findViewById(R.id.w120_cal_grid_mask_imgv);
            holder.itemDay = (TextView) view.findViewById(R.id.w120_cal_day_tv);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.w120_cal_grid_rlt);
            view.setTag(holder);
        } else {
            // 缓存的view重新设置holder
            holder = (ViewHolder) view.getTag();
        }

        // 现在是显示几号
        Date theDate = (Date) getItem(position);

        Calendar c = Calendar.getInstance();
        c.setTime(theDate);
        // The month comes from Calendar and is zero-based. Day and year come from the Date
        // getters: getDate is 1 to 31 and getYear is the year minus 1900.
        int m = c.get(Calendar.MONTH);

        int day = theDate.getDate();
        int y = theDate.getYear();
        // The text and both images are reset on each call because the view may come from another
        // position. Every branch below also sets both background and text color for the same
        // reason.
        holder.itemDay.setText(String.valueOf(day));
        holder.itemPic.setVisibility(View.GONE);
        holder.itemPicMask.setVisibility(View.GONE);

        /*
         * 在同一年
         */
        if (mBeginYear == mEndYear && y == mBeginYear) {
        /*
         * 算出选几月后显示其背景
         */
            if ((mBeginMonth < m) && (m < mEndMonth)) {
                // A month strictly inside the range is filled on every day. Column 0 (Sunday, e.g.
                // position 14) gets select04 and column 6 (Saturday, e.g. position 20) gets
                // select03. All other columns get the plain range color.
                if (position % 7 == 0) {
                    holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select04));
                } else if ((position + 1) % 7 == 0) {
                    holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select03));
                } else {
                    holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
                }
                holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
            } else if ((mBeginMonth == m) && (m < mEndMonth)) { // 判断是不是前一个月
                // Begin month with the range ending in a later month. The begin day gets select01
                // while no end is chosen and select02 otherwise. Later days in this month are
                // filled, and earlier days are cleared.
                if (beginDay == day) {
				/*
				 * 未选结束日期时只显示单日背景
				 */
                    if (endDay == -1) {
                        holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select01));
                    } else { // 选前一个月到后一个月
                        holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select02));
                    }
                    // Begin and end days carry white text over their drawable.
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                } else if (beginDay < day) {
                    if (position % 7 == 0) {
                        holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select04));
                    } else if ((position + 1) % 7 == 0) {
                        holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select03));
                    } else {
                        holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
                } else {
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
                }
            } else if ((mBeginMonth < m) && (m == mEndMonth)) {// 判断是不是后一个月
                // End month with the range starting in an earlier month. The end day gets
                // select05, earlier days are filled, and later days are cleared.
                if (endDay == day) {
                    holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select05));
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                } else if (endDay > day) {
                    if (position % 7 == 0) {
                        holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select04));
                    } else if ((position + 1) % 7 == 0) {
                        holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select03));
                    } else {
                        holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
                } else {
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
                }
            } else if ((mBeginMonth == m) && (m == mEndMonth)) {// 选同一个月
                // Both ends lie in this month. A day is marked if it lies between beginDay and
                // endDay inclusive, or if it is the begin day with no end yet. For example, begin
                // 5 and end 9 give select02 on 5, fill on 6 to 8 and select05 on 9, with all other
                // days cleared. With endDay -1 the first test fails for every day, so only the
                // begin day is marked.
                if (((beginDay <= day) && (endDay >= day))
                        || ((beginDay == day) && (endDay == -1))) {
                    if ((beginDay != day) && (endDay != day)) {
                        if (position % 7 == 0) {
                            holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select04));
                        } else if ((position + 1) % 7 == 0) {
                            holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select03));
                        } else {
                            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
                    } else {
					/*
					 *  beginDay==day 或 endDay==day
					 */
                        if (beginDay == day) {
                            // A one-day range, where begin equals end, is drawn like a lone start
                            // with select01, because the begin test comes before the end test.
                            if ((endDay == -1) || (beginDay == endDay)) {
                                holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select01));
                            } else { // 选了多天
                                holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select02));
                            }
                        } else if (endDay == day) {
                            holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select05));
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                    }

                } else {
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
                }
            } else {
			/*
			 * beginMonth不在 选择范围
			 */
                holder.itemLayout.setBackgroundResource(0);
                // Months before the begin month or after the end month land here and are cleared.
                holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
            }
        } else {
		/*
		 * 不在同一年
		 */
            if ((mBeginYear < y) && (y < mEndYear)) {
                // A year strictly between the range's years is filled on every day, with the same
                // column rules for Sunday and Saturday.
                if (position % 7 == 0) {
                    holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select04));
                } else if ((position + 1) % 7 == 0) {
                    holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select03));
                } else {
                    holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
                }
                holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
            } else if ((mBeginYear == y) && (y < mEndYear)) {
                // Begin year of a range spanning years. The begin month follows the same begin-day
                // rules as the single-year case. Later months are filled completely and earlier
                // months cleared.
                if (mBeginMonth == m) {
                    if (beginDay == day) {
					/*
					 * 未选结束日期时只显示单日背景
					 */
                        if (endDay == -1) {
                            holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select01));
                        } else { // 选前一个月到后一个月
                            holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select02));
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                    } else if (beginDay < day) {
                        if (position % 7 == 0) {
                            holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select04));
                        } else if ((position + 1) % 7 == 0) {
                            holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select03));
                        } else {
                            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
                    } else {
                        holder.itemLayout.setBackgroundResource(0);
                        holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
                    }
                } else if (mBeginMonth < m) {
                    if (position % 7 == 0) {
                        holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select04));
                    } else if ((position + 1) % 7 == 0) {
                        holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select03));
                    } else {
                        holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
                } else {
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
                }
            } else if ((mBeginYear < y) && (y == mEndYear)) {
                // End year of a range spanning years. The end month puts select05 on its end day
                // and fills earlier days. Months before the end month are filled completely, and
                // later months are cleared.
                if (mEndMonth == m) {
                    if (endDay == day) {
                        holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select05));
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                    } else if (endDay > day) {
                        if (position % 7 == 0) {
                            holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select04));
                        } else if ((position + 1) % 7 == 0) {
                            holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select03));
                        } else {
                            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
                    } else {
                        holder.itemLayout.setBackgroundResource(0);
                        holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
                    }
                } else if (mEndMonth > m) {
                    if (position % 7 == 0) {
                        holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select04));
                    } else if ((position + 1) % 7 == 0) {
                        holder.itemLayout.setBackground(resources.getDrawable(R.drawable.w120_select03));
                    } else {
                        holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.w120s_calendar_bg));
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
                } else {
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
                }
            } else {
                // Cells outside the range's years are cleared. This includes any cell whose year
                // differs when the whole range lies in one year, such as padding days from the
                // next or previous year.
                holder.itemLayout.setBackgroundResource(0);
                holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
            }
        }
        // Read fresh on each call, unlike the today fields captured at construction.
        Date now = new Date();

        // Padding days from neighbouring months have only their inner layout hidden. The cell view
        // still receives its height below, so the grid keeps its six rows.
        if (m == iMonthViewCurrentMonth) {
            holder.itemLayout.setVisibility(View.VISIBLE);
            // Today's cell in the shown month. The text was just set from day, so the text test
            // amounts to day == theCurrentDay. Its color is set again: white on a begin or end day
            // number, the normal color otherwise.
            if (theCurrentMonth == m && (TextUtils.equals(holder.itemDay.getText(), String.valueOf(theCurrentDay)))
                    && iViewCurrentYear != 0 && iViewCurrentYear == theCurrentYear) {
                if ((endDay == day) || (beginDay == day)) {
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                } else {
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.aw1s_setting_text));
                }
            } else if (theDate.getTime() > now.getTime()) { // 如果大于当前时间不可选
                // The dimmed item_divider color is skipped for day numbers equal to beginDay or
                // endDay, which keep white text.
                if (!((endDay== day) || (beginDay == day))) {
                    holder.itemDay.setTextColor(activity.getResources().getColor(R.color.item_divider));
                } else {
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                }
            }
        } else {
            holder.itemLayout.setVisibility(View.GONE);
        }

        // The inner layout is square at mGridWidth per side. The outer cell gets the same height,
        // with its width left to wrap its content.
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
     * Child views looked up once per inflated cell and kept in its tag. getView hides itemPic and
     * itemPicMask on every bind.
     */
    private class ViewHolder {
        public RelativeLayout itemLayout;
        public TextView itemDay;
        public ImageView itemPic;
        public ImageView itemPicMask;
    }


    /**
     * Compares only the day of the month, so dates in different months or years with the same
     * number count as equal. For example, 5 March and 5 April give true.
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
