/*
 * Shows a full-screen popup month calendar in which the user picks either one date or a start and
 * end date, then reports the pick through ICalenderCallback.onBirthCallBack when OK is pressed.
 * The constructors store the initial dates, inflate and set up the popup, and wire its buttons.
 * They then build a weekday header and a ViewPager of 1000 month pages whose middle page 500 is
 * the month of calStartDate. Each page is a grid whose adapter receives the current begin and end
 * fields. A day tap updates those fields and calStartDate, then initData rebuilds the pager around
 * the tapped month, with dates kept in java.util.Date form (zero-based month, year minus 1900).
 */
package com.selnevik.w600.bean;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.p70.view.CalendarGridView;
import com.selnevik.p70.view.ICalenderCallback;
import com.selnevik.p70.view.MyViewPager;
import com.selnevik.w120plus.R;
import com.selnevik.w600.fragment.H4RecordsFragment;

import java.util.Calendar;
import java.util.Date;

public class H4Calender extends PopupWindow {
    private View mMenuView;

    private Button mCancel, mSubmit;

    private LinearLayout mCalendarLayout;
    private TextView mSelectedMonthTx, mYearTx;
    private ImageView mPreImg, mNextImg;

    // 日历控部
    private GridView title_gView;

    private MyViewPager viewPager;
    private H4RecordsFragment mAW1RecordsFragment;
    /**
     * 日历开始日期
     */
    private Calendar calStartDate = Calendar.getInstance();
    /**
     * 日历选择日期
     */
    private Calendar calSelectDate = Calendar.getInstance();
    public MyPagerAdapter pagerAdapter = null;
    /**
     * Index of the page on screen; onPageSelected reassigns it and the arrow buttons step it by
     * one.
     */
    private int currPager = 500;
    private String[] weekList;
    private String[] monthList;
    private Activity mContext;
    private int tag;

    //结束时间
    private int endDay = -1;
    //开始时间
    private int beginDay = -1;
    //开始月
    private int beginmonth = -1;
    //结束月
    private int endmonth = -1;
    //开始年
    private int beginYear = -1;
    //结束年
    private int endYear = -1;
    private ICalenderCallback callback;
    /**
     * True only for the three-date constructor; it chooses both the single-date grid adapter and
     * the single-date tap rule.
     */
    private boolean isSingleChooseCalendar = false;
    private Activity context;
    /**
     * One-based month of the page last selected.
     */
    private int month = -1;
    /**
     * When false, taps on dates later than the current instant are ignored.
     */
    private boolean canChooseLatterDay = false;

    /**
     * Single-date constructor: the end inputs are -1, so endmonth becomes -2 and endYear -1901,
     * and OK then reports -1 for end day, month and year.
     */
    public H4Calender(Activity context, ICalenderCallback callback, int beginDay, int beginMonth, int beginYear) {
        super(context);
        this.context = context;
        this.callback = callback;
        isSingleChooseCalendar = true;
        initCalendarData(context, beginDay, beginMonth, beginYear, -1, -1, -1);
        initView(callback);
        initData();
    }


    /**
     * 选择日期
     *
     * @param context
     * @param callback
     */
    public H4Calender(Activity context, ICalenderCallback callback, int beginDay, int beginMonth, int beginYear, int endDay, int endMonth, int endYear) {
        super(context);
        this.context = context;
        this.callback = callback;

        // Inputs use one-based months and full years, the same form the OK callback reports.
        initCalendarData(context, beginDay, beginMonth, beginYear, endDay, endMonth, endYear);

        initView(callback);
        initData();
    }

    /**
     * Converts the caller's dates to stored form, inflates the popup layout, loads the week and
     * month name arrays, sets popup size, focus, animation and background, and moves calStartDate
     * to the begin date.
     */
    private void initCalendarData(Activity context, int beginDay, int beginMonth, int beginYear, int endDay, int endMonth, int endYear) {
        this.beginDay = beginDay;
        // Example: month 3 is stored as 2 and year 2000 as 100, matching what Date.getMonth and
        // Date.getYear return for taps.
        this.beginmonth = beginMonth - 1;
        this.beginYear = beginYear - 1900;
        this.endDay = endDay;
        this.endmonth = endMonth - 1;
        this.endYear = endYear - 1900;

        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.p70_alarm_set_popwind, null);
        weekList = context.getResources().getStringArray(R.array.list_week);
        monthList = this.mContext.getResources().getStringArray(R.array.list_month);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(
                context.getResources().getColor(R.color.h4_dialog_background));

        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // An ACTION_UP above the top edge of the inner content layout closes the popup; returning
        // true consumes every touch that reaches the root view.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.w120_alarm_popwind_llt).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        // Starts at the current moment; only a begin day above -1 moves it to the begin date,
        // keeping the time of day from now.
        calStartDate = Calendar.getInstance();
        if (this.beginDay > -1)
            calStartDate.set(this.beginYear + 1900, beginmonth, this.beginDay);
    }

    /**
     * Looks up the views, appends the weekday header grid to the calendar layout, and wires the
     * arrows to page one month, Cancel to close, and OK to report and close.
     */
    private void initView(final ICalenderCallback callback) {
        viewPager = (MyViewPager) mMenuView.findViewById(R.id.w120_calendar_viewpager);
        mYearTx = (TextView) mMenuView.findViewById(R.id.w120_year_tv);
        mYearTx.getPaint().setFakeBoldText(true);
        mCalendarLayout = (LinearLayout) mMenuView.findViewById(R.id.w120_calendar_llt);
        mPreImg = (ImageView) mMenuView.findViewById(R.id.w120_pre_month_imgv);
        mNextImg = (ImageView) mMenuView.findViewById(R.id.w120_next_month_imgv);
        mCancel = (Button) mMenuView.findViewById(R.id.w120_popwind_c_btn);
        mSubmit = (Button) mMenuView.findViewById(R.id.w120_popwind_ok_btn);
        mSubmit.setTextColor(context.getResources().getColor(R.color.w120_text_reveive_time));

        mSelectedMonthTx = (TextView) mMenuView.findViewById(R.id.w120_month_tv);

        setTitleGirdView();
        LinearLayout.LayoutParams titleLLTParmes = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCalendarLayout.addView(title_gView, titleLLTParmes);

        mPreImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPreMonth();
            }
        });

        mNextImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextMonth();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Converts back to one-based months and full years, e.g. beginmonth 2 and
                // beginYear 100 are reported as 3 and 2000; an unset end still reports whatever
                // endmonth and endYear hold.
                callback.onBirthCallBack(beginDay, endDay, beginmonth + 1, endmonth + 1, beginYear + 1900, endYear + 1900);
                dismiss();
            }
        });
    }

    /**
     * Needs initView to have run first, because both steps use the views it looks up; each day tap
     * calls it again to redraw around the new calStartDate.
     */
    private void initData() {
        setDateUI(calStartDate);
        initCalendar();
    }


    private void setDateUI(Calendar selectDate) {//选中某一个日期
        // monthList is indexed by the zero-based Calendar.MONTH, so the array needs at least
        // twelve names in January-first order.
        mSelectedMonthTx.setText(monthList[selectDate.get(Calendar.MONTH)]);
        mYearTx.setText(String.valueOf(selectDate.get(Calendar.YEAR)));
    }

    /**
     * Builds a transparent seven-column grid, one column per weekday.
     */
    private GridView setGirdView() {
        LinearLayout.LayoutParams girdparmes = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        GridView title_gView = new GridView(mContext);
        title_gView.setLayoutParams(girdparmes);
        title_gView.setNumColumns(7);
        title_gView.setGravity(Gravity.CENTER_VERTICAL);
        title_gView.setVerticalSpacing(1);
        title_gView.setHorizontalSpacing(1);
        title_gView.setBackgroundColor(Color.TRANSPARENT);
        title_gView.setSelector(new ColorDrawable(Color.TRANSPARENT)); //设置选中item透明

        return title_gView;
    }

    /**
     * The header grid shows one cell per weekList entry via TitleGridAdapter.
     */
    private void setTitleGirdView() {
        title_gView = setGirdView();
        //设置日历title布局，星期一 星期二......
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        title_gView.setLayoutParams(llp);
        title_gView.setVerticalSpacing(1);
        title_gView.setHorizontalSpacing(1);
        TitleGridAdapter titleAdapter = new TitleGridAdapter(mContext);

        title_gView.setAdapter(titleAdapter);
    }

    /**
     * 初始化日历
     */
    private void initCalendar() {
        // A fresh adapter drops all existing pages, so pages built after a tap read the updated
        // begin and end fields.
        pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Page 500 shows calStartDate's month and page p the month p - 500 away, e.g. page 498 is
        // two months earlier.
        viewPager.setCurrentItem(500);
        viewPager.setPageMargin(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recomputes the page's month from calStartDate; Calendar.add clamps the day, so a
                // start on the 31st moved one month forward lands on the last day of a shorter
                // month.
                Calendar selectDate = Calendar.getInstance();
                selectDate.setTime(calStartDate.getTime());
                selectDate.add(Calendar.MONTH, position - 500);
                month = selectDate.get(Calendar.MONTH) + 1;

                mSelectedMonthTx.setText(monthList[month - 1]);

                setDateUI(selectDate);
                currPager = position;
                // Records the year, month and day of the page now shown.
                calSelectDate.set(selectDate.get(Calendar.YEAR),
                        selectDate.get(Calendar.MONTH), selectDate.get(Calendar.DATE));
            }
        });
    }

    /**
     * Pages are the grid views themselves, so isViewFromObject compares by identity.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {

            // With 500 as the centre, 1000 pages allow 500 months back and 499 forward.
            return 1000;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gridView = initCalendarView(position);
            gridView.setId(position);
            container.addView(gridView);
            return gridView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
        }
    }


    /**
     * Builds one page: the month is calStartDate shifted by position - 500, and the adapter,
     * chosen by mode, gets the stored begin and end fields in zero-based-month, minus-1900-year
     * form.
     */
    private GridView initCalendarView(int position) {
        GridView gridView;
        final Calendar tempSelected = Calendar.getInstance();
        tempSelected.setTime(calStartDate.getTime());
        gridView = new CalendarGridView(mContext);
        tempSelected.add(Calendar.MONTH, position - 500);
        if (isSingleChooseCalendar) {
            gridView.setAdapter(new CalendarSingleGridViewAdapter(mContext, this, tempSelected, position, beginDay, beginmonth, beginYear));
        } else {
            gridView.setAdapter(new CalendarGridViewAdapter(mContext, this, tempSelected, position, beginDay, endDay, beginmonth, endmonth, beginYear, endYear));
        }
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                //获取点击的view
                View itemView = gridView.getChildAt(position);
                RelativeLayout rlt = (RelativeLayout) itemView.findViewById(R.id.w120_cal_grid_rlt);
                TextView dayTV = (TextView) itemView.findViewById(R.id.w120_cal_day_tv);

                // Each adapter item is the Date of the tapped cell.
                Date date = (Date) parent.getAdapter().getItem(position);

                //获取点击的日期
                int clickDay = date.getDate();
                // Deprecated Date getters return the zero-based month and the year minus 1900, the
                // form the begin and end fields use.
                int clickMonth = date.getMonth();
                int clickYear = date.getYear();

                // With canChooseLatterDay false, a tap whose Date is after the current instant
                // returns with nothing changed.
                if (!canChooseLatterDay) {
                    Date today = new Date();
                    if (date.getTime() > today.getTime()) {
                        //选择的日期大于今天
                        return;
                    }
                }
                // Single mode: the tapped date becomes the begin date, its cell is highlighted,
                // and initData rebuilds pages centred on its month.
                if (isSingleChooseCalendar) {
                    beginDay = clickDay;
                    beginmonth = clickMonth;
                    beginYear = clickYear;
                    calStartDate.set(beginYear + 1900, beginmonth, beginDay);

                    rlt.setBackgroundResource(R.drawable.w120_select01);
                    dayTV.setTextColor(mContext.getResources().getColor(com.module.base.R.color.white));
                    initData();
                } else {
                    // A complete range plus a tap starts a new range: begin becomes the tapped
                    // date, endDay is cleared, and end month and year copy the begin's.
                    if (beginDay != -1 && endDay != -1) {
                        beginDay = clickDay;
                        endDay = -1;

                        beginmonth = clickMonth;
                        beginYear = clickYear;
                        endmonth = beginmonth;
                        endYear = beginYear;
                        calStartDate.set(beginYear + 1900, clickMonth, beginDay);
                        initData();
                    } else if (beginDay == -1) {
                        beginDay = clickDay;
                        beginmonth = clickMonth;
                        endmonth = beginmonth;
                        beginYear = clickYear;
                        endYear = beginYear;
                        calStartDate.set(beginYear + 1900, clickMonth, beginDay);

                        rlt.setBackgroundResource(R.drawable.w120_select01);
                        dayTV.setTextColor(mContext.getResources().getColor(com.module.base.R.color.white));
                        initData();
                    } else if (endDay == -1) {
                        // The tap counts as earlier than the begin for the same month and year
                        // with a smaller day, the same year with an earlier month, or an earlier
                        // year; then the old begin becomes the end. E.g. begin day 15 month 2, tap
                        // day 10 month 2 gives begin 10, end 15.
                        if ((beginDay > clickDay && clickMonth == beginmonth && clickYear == beginYear) || (clickMonth < beginmonth && clickYear == beginYear) || (clickYear < beginYear)) {
                            endDay = beginDay;
                            beginDay = clickDay;

                            endmonth = beginmonth;
                            beginmonth = clickMonth;
                            endYear = beginYear;
                            beginYear = clickYear;
                        } else {
                            endDay = clickDay;
                            endmonth = clickMonth;
                            endYear = clickYear;
                        }
                        // The rebuilt pager centres on the tapped date whether it became the begin
                        // or the end.
                        calStartDate.set(clickYear + 1900, clickMonth, clickDay);
                        initData();
                    }
                }
            }
        };
        gridView.setOnItemClickListener(onItemClickListener);
        return gridView;
    }

    /**
     * Weekday header adapter: each call builds a new centred TextView inside a LinearLayout,
     * without reusing convertView.
     */
    public class TitleGridAdapter extends BaseAdapter {
        private Context activity;

        public TitleGridAdapter(Context activityContext) {
            activity = activityContext;
        }

        @Override
        public int getCount() {
            return weekList.length;
        }

        @Override
        public Object getItem(int position) {

            return weekList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout rowLayout = new LinearLayout(activity);
            TextView textview = new TextView(activity);
            textview.setFocusable(false);
            textview.setBackgroundColor(Color.TRANSPARENT);

            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            textview.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams tvPart = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textview.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
            textview.setTextSize(14);
            textview.setText((String) this.getItem(position));
            rowLayout.addView(textview, tvPart);

            return rowLayout;
        }

    }

    /**
     * 上一个月
     */
    private void showPreMonth() {
        // Steps currPager and pages with animation; onPageSelected then sets currPager to the page
        // actually selected.
        viewPager.setCurrentItem(--currPager, true);
    }

    /**
     * 下一个月
     */
    private void showNextMonth() {
        viewPager.setCurrentItem(++currPager, true);
    }

    /**
     * Read on every tap, so a change takes effect on the next tap.
     */
    public void setCanChooseLatterDay(boolean canChooseLatterDay) {
        this.canChooseLatterDay = canChooseLatterDay;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public void onCallback(Date date) {
    }
}
