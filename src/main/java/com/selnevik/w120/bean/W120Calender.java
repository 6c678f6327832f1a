/*
 * A full-screen popup that shows a month calendar and returns one chosen date through
 * ICalendarCallback.onBirthCallBack when the user presses OK. The constructor stores the given
 * date and today's date, builds the views, sets up a touch handler that dismisses the popup, and
 * then anchors calStartDate on the given date before calling initData. initData writes the month
 * and year labels and rebuilds a 1000-page pager, where page 500 is the month in calStartDate and
 * every other page is offset from it by (position - 500) months. Tapping a day updates the begin
 * fields and calStartDate, then calls initData again, so the pager re-centres on the tapped month.
 */
package com.selnevik.w120.bean;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.w120plus.R;

import java.util.Calendar;
import java.util.Date;

public class W120Calender extends PopupWindow {

    private Activity mContext;
    private View mMenuView;
    private ICalendarCallback callback;

    /**
     * Anchor for page 500: initCalendarView and onPageSelected compute each page's month from this
     * value, so it must be set before initData runs.
     */
    private Calendar calStartDate = Calendar.getInstance();//当前显示的日历
    private Calendar calSelectDate = Calendar.getInstance(); // 用来全局保存用户选择的日历

    private LinearLayout mCalendarLayout;
    private ImageView mPreImg, mNextImg;
    private TextView mCancel, mSubmit, mSelectedMonthTx;

    private GridView title_gView;

    public MyViewPager viewPager = null;
    public MyPagerAdapter pagerAdapter = null;
    /**
     * Index of the visible page, used by the arrow buttons to step one month; it starts at 500 to
     * match the page initCalendar opens on.
     */
    private int currPager = 500;

    private String[] weekList;
    private String[] monthList;

    private TextView mYearTx;

    private RelativeLayout mitemLayout; // 每天显示的
    private TextView mitemDay; // 每天显示的
    /**
     * The begin fields hold the selection in java.util.Date style: day 1-31, month 0-11, year
     * minus 1900. A day below 0 from the caller leaves calStartDate on today.
     */
    private int beginDay = -1;
    private int beginmonth = -1;
    private int beginYear = -1;
    private int c_Day = -1;

    /**
     * Today's year minus 1900 and zero-based month, captured once in the constructor.
     */
    private int c_beginmonth = -1;
    private int c_beginYear = -1;

    private int month = -1;

    /**
     * When false, the tap handler ignores any date whose time is after the current moment.
     */
    private boolean canChooseLatterDay = true;


    private int tag;

    /**
     * 根据给定日期初始化弹窗
     *
     * @param context
     * @param callback
     * @param day      日
     * @param month    月
     * @param year     年
     */
    public W120Calender(Activity context, ICalendarCallback callback, int day, int month, int year) {
        super(context);

        this.beginDay = day;
        // Example: day 15, month 3, year 2024 is stored as beginmonth 2 and beginYear 124, the
        // same encoding that Date.getMonth and getYear return in the tap handler.
        this.beginmonth = month - 1;
        this.beginYear = year - 1900;
        Calendar calendar = Calendar.getInstance();

        this.c_beginYear = calendar.get(Calendar.YEAR) - 1900;
        this.c_beginmonth = calendar.get(Calendar.MONTH);
        this.c_Day = calendar.get(Calendar.DATE);

        this.mContext = context;
        this.callback = callback;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.w120_alarm_set_popwind, null);

        weekList = context.getResources().getStringArray(R.array.list_week);
        monthList = mContext.getResources().getStringArray(R.array.list_month);

        initView();

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new OnTouchListener() {

            // On ACTION_UP above the top of the popup's inner panel the popup is dismissed; it
            // always returns true, so the touch is consumed.
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.w120_alarm_popwind_llt)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });


        // calStartDate is reset to now and then moved to the given date, so that initData starts
        // on the caller's month rather than the current one.
        calStartDate = Calendar.getInstance();
        if (beginDay > -1) {
            calStartDate.set(beginYear + 1900, beginmonth, beginDay);
        }
        initData();
    }


    private void initView() {

        viewPager = (MyViewPager) mMenuView
                .findViewById(R.id.w120_calendar_viewpager);
        mYearTx = (TextView) mMenuView.findViewById(R.id.w120_year_tv);


        mCalendarLayout = (LinearLayout) mMenuView.findViewById(R.id.w120_calendar_llt);

        mPreImg = (ImageView) mMenuView.findViewById(R.id.w120_pre_month_imgv);
        mNextImg = (ImageView) mMenuView.findViewById(R.id.w120_next_month_imgv);
        mCancel = (TextView) mMenuView.findViewById(R.id.w120_popwind_c_btn);
        mSubmit = (TextView) mMenuView.findViewById(R.id.w120_popwind_ok_btn);


        mSelectedMonthTx = (TextView) mMenuView
                .findViewById(R.id.w120_month_tv);


        setTitleGirdView();
        LayoutParams mGridViewLp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The weekday header grid is added once here, above the pager, and is not rebuilt when the
        // pages change.
        mCalendarLayout.addView(title_gView, mGridViewLp);

        mPreImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPreMonth();
            }
        });

        mNextImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextMonth();
            }
        });
        mCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reverses the constructor's encoding: beginmonth 2 and beginYear 124 are reported
                // as month 3 and year 2024.
                callback.onBirthCallBack(beginDay, beginmonth + 1, beginYear + 1900);
                dismiss();

            }
        });

    }

    private void initData() {
        setDateUI(calStartDate);
        initCalendar();
    }

    // 设置年月
    private void setDateUI(Calendar cal) {
        // monthList is indexed by the zero-based Calendar.MONTH, so the array needs 12 entries in
        // January-first order.
        mSelectedMonthTx.setText(monthList[cal.get(Calendar.MONTH)]);
        mYearTx.setText(String.valueOf(cal.get(Calendar.YEAR)));
    }

    private GridView setGirdView() {
        LayoutParams girdViewLp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        GridView gridView = new GridView(mContext);
        gridView.setLayoutParams(girdViewLp);
        // Seven columns give one per weekday.
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return gridView;
    }

    private void setTitleGirdView() {
        title_gView = setGirdView();
        LayoutParams girdViewLp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        title_gView.setLayoutParams(girdViewLp);
        title_gView.setVerticalSpacing(1);
        title_gView.setHorizontalSpacing(1);

        TitleGridAdapter titleAdapter = new TitleGridAdapter(mContext);
        title_gView.setAdapter(titleAdapter);
    }


    private void initCalendar() {

        // Each call makes a fresh adapter and jumps back to page 500, so the pages built before
        // the call are dropped and rebuilt from the current calStartDate.
        pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // Positions run from 0 to 999, so from page 500 the user can reach 500 months back and 499
        // months forward.
        viewPager.setCurrentItem(500);
        viewPager.setPageMargin(0);

        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(calStartDate.getTime());
                // Example: with calStartDate in November, page 502 adds two months and gives
                // January of the next year; Calendar rolls the year over, and it clamps the day
                // when the target month is shorter.
                cal.add(Calendar.MONTH, (arg0 - 500));

                month = cal.get(Calendar.MONTH) + 1;
                mSelectedMonthTx.setText(monthList[month - 1]);

                setDateUI(cal);
                // Kept in sync after swipes, so that the arrow buttons step from the page now on
                // screen.
                currPager = arg0;
                // Records the visible month, using the day carried over from calStartDate.
                calSelectDate.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DATE));

            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    public void onCallback(Date date) {
    }


    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gView = initCalendarView(position);
            // The page's view id is set to its position in the pager.
            gView.setId(position);
            container.addView(gView);
            return gView;
        }

        @Override
        public int getCount() {
            // The page count is fixed, which gives the pager a bounded range around page 500.
            return 1000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own GridView, so identity comparison is enough to match a
            // view to its page.
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {

        }
    }

    private GridView initCalendarView(int position) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(calStartDate.getTime());

        final GridView gView = new CalendarGridView(mContext);
        // Uses the same (position - 500) month offset as onPageSelected, so a page's grid and the
        // labels shown for it agree.
        cal.add(Calendar.MONTH, (position - 500));
        // The adapter receives the current selection in the Date-style encoding used by the begin
        // fields.
        gView.setAdapter(new CalendarGridViewAdapter(mContext, this, cal, position, beginDay, beginmonth, beginYear));

        // 直接点击每天数据的时候
        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Finds the tapped cell's layout and day text, so they can be highlighted straight
                // away.
                View convertView = gView.getChildAt(arg2);
                RelativeLayout mlayout = (RelativeLayout) convertView
                        .findViewById(R.id.w120_cal_grid_rlt);
                TextView mTv_Day = (TextView) convertView
                        .findViewById(R.id.w120_cal_day_tv);

                // The adapter's items are Dates; getDate, getMonth and getYear give the day, the
                // zero-based month and the year minus 1900, which matches the begin fields.
                Date realDate = (Date) arg0.getAdapter().getItem(arg2);
                int tappedDay = realDate.getDate();
                int tappedMonth = realDate.getMonth();

                int tappedYear = realDate.getYear();


                // Returning here leaves the selection and the pager unchanged.
                if (!canChooseLatterDay) {
                    Date date = new Date();
                    if (realDate.getTime() > date.getTime()) {
                        return;
                    }
                }

                beginDay = tappedDay;
                beginmonth = tappedMonth;
                beginYear = tappedYear;
                // Adds 1900 back because Calendar.set takes the full year.
                calStartDate.set(tappedYear + 1900, tappedMonth, tappedDay);
                mlayout.setBackgroundResource(R.drawable.w120_select01);
                mTv_Day.setTextColor(mContext.getResources().getColor(
                        com.module.base.R.color.white));

                // Rebuilds the pager around the tapped month and refreshes the labels.
                initData();

            }
        });

        return gView;
    }

    public void setCanChooseLatterDay(boolean canChooseLatterDay) {
        this.canChooseLatterDay = canChooseLatterDay;
    }

    private void showPreMonth() {
        // The pre-decrement updates currPager before the move; onPageSelected then sets it to the
        // same index.
        viewPager.setCurrentItem(--currPager, true);
    }

    private void showNextMonth() {
        viewPager.setCurrentItem(++currPager, true);
    }


    @SuppressWarnings("deprecation")
    public class TitleGridAdapter extends BaseAdapter {

        private Context mContext;

        public TitleGridAdapter(Context context) {
            this.mContext = context;
        }

        public int getCount() {
            // One header cell for each entry in list_week, so the header fills one row of the
            // seven-column grid when that array has seven entries.
            return weekList.length;
        }

        public Object getItem(int position) {
            return weekList[position];
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Builds a new cell on every call and never reuses convertView.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout itemLayout = new LinearLayout(mContext);
            TextView title = new TextView(mContext);
            title.setFocusable(false);
            title.setBackgroundColor(Color.TRANSPARENT);

            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            title.setGravity(Gravity.CENTER);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

            title.setTextColor(0xFF7F655F);
            title.setTextSize(16);
            title.setText((String) getItem(position));
            itemLayout.addView(title, lp);
            return itemLayout;
        }
    }

    /**
     * The tag is only stored and returned; nothing else in this class reads it.
     */
    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
