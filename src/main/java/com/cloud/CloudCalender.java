/*
 * Shows a full-screen popup calendar for picking a single day or a day range, one month per page
 * of a horizontally swiped pager. The constructor loads the layout and range, builds the weekday
 * header row, and then builds the pager, in that order. Each page is a grid centred on
 * calStartDate, and its adapter receives the current begin and end fields for drawing. Taps on day
 * cells update those fields and move calStartDate, then rebuild the pager around it. The confirm
 * button reports the range through ICalenderCallback with 1-based months and full years.
 */
package com.cloud;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.mvp.contract.ICalenderCallback;
import com.module.cloud.R;
import com.view.CloudMyViewPager;

import java.util.Calendar;
import java.util.Date;

public class CloudCalender extends PopupWindow {
    private Activity mContext;

    private ImageView mPreImg;
    private ImageView mNextImg;
    private TextView  mSelectedMonthTx, mYearTx;
    private TextView  mCancel;
    private TextView  mSubmit;
    /**
     * Anchor month for the pager: page 500 shows this month, and page p shows it shifted by p -
     * 500 months.
     */
    private Calendar calStartDate = Calendar.getInstance();//当前显示的日历
    private Calendar calSelectDate  = Calendar.getInstance();//当前选择的日历

    private ICalenderCallback calenderCallback;

    public CloudMyViewPager      viewPager   = null;
    public MyPagerAdapter pagerAdapter = null;
    /**
     * Tracks the pager index so the arrow buttons can step one page from it.
     */
    private int currPager = 500;//当前显示的页
    /**
     * The begin and end fields use -1 for "not chosen". Once set, months are 0-based and years are
     * stored minus 1900, the same values java.util.Date returns from getMonth and getYear.
     */
    private int endDay = -1;
    private int beginDay = -1;
    private int beginmonth = -1;
    private int endmonth = -1;
    private int beginYear = -1;
    private int endYear = -1;
    private int month=-1;
    private String[] weekList, monthList;

    private boolean canChooseLatterDay=false;//是否可以选择后面的日期 默认是不允许 只能选择今天之前

    private View mMenuView;
    private GridView title_gView;
    private LinearLayout mCalendarLayout;
    private int tag;

    /**
     * Month arguments are 1-based and year arguments are full years. Pass -1 as beginDay to open
     * on today with no preset range.
     */
    public CloudCalender(Activity context, ICalenderCallback calenderCallback,int beginDay, int beginmonth, int beginYear, int endDay, int endmonth, int endYear) {
        super(context);
        this.calenderCallback = calenderCallback;
        initCalendarData(context, beginDay, beginmonth, beginYear, endDay, endmonth, endYear);
        initView(calenderCallback);
        initData();
    }


    private void initCalendarData(Activity context,int beginDay, int beginmonth, int beginYear, int endDay, int endmonth, int endYear) {
        this.beginDay = beginDay;
        // Converts to the Date convention used for the stored fields, e.g. month 3, year 2021
        // becomes 2, 121.
        beginmonth -= 1;
        this.beginmonth = beginmonth;
        beginYear -= 1900;
        this.beginYear = beginYear;
        this.endDay = endDay;
        endmonth -= 1;
        this.endmonth = endmonth;
        endYear -= 1900;
        this.endYear = endYear;
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.cloud_alarm_set_popwind, null);
        weekList = mContext.getResources().getStringArray(R.array.list_week_c);
        monthList = mContext.getResources().getStringArray(R.array.list_month);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        // Tapping the dimmed area above the calendar panel closes the popup. The handler compares
        // the release point with the panel's top edge and returns true so that every touch is
        // consumed.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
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
        // With a preset range the pager opens on the begin month. Otherwise it opens on today.
        calStartDate = Calendar.getInstance();
        if(this.beginDay>-1)
        {
            // Adds 1900 back because Calendar.set expects the full year while the field holds the
            // Date-style value.
            calStartDate.set(beginYear + 1900, beginmonth, beginDay);
        }

    }

    private void initView(ICalenderCallback callback) {

        viewPager = (CloudMyViewPager) mMenuView.findViewById(R.id.cloud_calendar_viewpager);
        mYearTx = (TextView) mMenuView.findViewById(R.id.w120_year_tv);
        mYearTx.getPaint().setFakeBoldText(true);
        //先把星期加进去
        mCalendarLayout = (LinearLayout) mMenuView.findViewById(R.id.w120_calendar_llt);

        mPreImg = (ImageView) mMenuView.findViewById(R.id.w120_pre_month_imgv);
        mNextImg = (ImageView) mMenuView.findViewById(R.id.w120_next_month_imgv);
        mCancel = (TextView) mMenuView.findViewById(R.id.w120_popwind_c_btn);
        mSubmit = (TextView) mMenuView.findViewById(R.id.w120_popwind_ok_btn);
        mSelectedMonthTx = (TextView) mMenuView.findViewById(R.id.w120_month_tv);

        // The weekday header grid must exist before it is added above the pager.
        setTitleGirdView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mCalendarLayout.addView(title_gView, params);

        mPreImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showPreMonth();
            }
        });
        mNextImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNextMonth();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No day was picked and no range was preset, so today is reported as both begin
                // and end. These values are already 1-based and full-year, so they are passed
                // without conversion.
                if(beginDay==-1)
                {
                    Calendar c=Calendar.getInstance();
                    beginDay=c.get(Calendar.DAY_OF_MONTH);
                    beginmonth=c.get(Calendar.MONTH)+1;
                    beginYear=c.get(Calendar.YEAR);

                    endDay=beginDay;
                    endmonth=beginmonth;
                    endYear=beginYear;
                    calenderCallback.onBirthCallBack(beginDay, endDay, beginmonth, endmonth, beginYear, endYear);
                }else
                {
                    // Converts the stored 0-based month and minus-1900 year back to the 1-based,
                    // full-year form the callback receives.
                    calenderCallback.onBirthCallBack(beginDay, endDay, (beginmonth+1), (endmonth+1), beginYear+1900, endYear+1900);
                }
                dismiss();
            }
        });
    }

    private void initData() {
        setDateUI(calStartDate);
        initCalendar();
    }

    /**
     * Month names are indexed by Calendar's 0-based MONTH, so monthList must hold 12 entries in
     * January-first order.
     */
    private void setDateUI(Calendar date) {
        mSelectedMonthTx.setText(monthList[date.get(Calendar.MONTH)]);
        mYearTx.setText(String.valueOf(date.get(Calendar.YEAR)));

    }

    /**
     * Builds the shared 7-column grid style used for the weekday header; the transparent selector
     * stops the default highlight from drawing on tapped cells.
     */
    private GridView setGirdView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        GridView gv = new GridView(mContext);
        gv.setLayoutParams(params);
        gv.setNumColumns(7);
        gv.setGravity(Gravity.CENTER_VERTICAL);
        gv.setVerticalSpacing(1);
        gv.setHorizontalSpacing(1);

        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return gv;
    }


    private void setTitleGirdView() {
        title_gView = setGirdView();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        title_gView.setLayoutParams(params);
        title_gView.setVerticalSpacing(1);

        title_gView.setHorizontalSpacing(1);
        TitleGridAdapter adapter = new TitleGridAdapter(mContext);
        title_gView.setAdapter(adapter);
    }

    /**
     * Supplies one centred black label per entry of weekList, creating a new view on every call
     * rather than reusing convertView.
     */
    public class TitleGridAdapter extends BaseAdapter {
        private Context activity;

        public TitleGridAdapter(Context a) {
            activity = a;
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
            LinearLayout layout = new LinearLayout(activity);
            TextView textView = new TextView(activity);
            textView.setFocusable(false);
            textView.setBackgroundColor(Color.TRANSPARENT);

            layout.setOrientation(LinearLayout.HORIZONTAL);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(18);
            textView.setText((String) getItem(position));
            layout.addView(textView, params);
            return layout;
        }
    }


    /**
     * Called again after every day tap, so each call replaces the adapter and jumps back to page
     * 500, which after a tap is the month of the tapped day.
     */
    private void initCalendar()
    {
        pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(500); //设置当前显示标签
        viewPager.setPageMargin(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //页面状态改变时调用
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            //页面滑动时调用
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            //页面选中是调用
            @Override
            public void onPageSelected(int arg0) {
                // Derives the shown month from the page offset instead of stepping from the
                // previous page. For example, with calStartDate on 31 January, page 501 adds one
                // month and Calendar clamps the day to the end of February.
                Calendar c = Calendar.getInstance();
                c.setTime(calStartDate.getTime());
                int interval = (arg0 - 500);
                c.add(Calendar.MONTH, interval);
                month = c.get(Calendar.MONTH) + 1;
                mSelectedMonthTx.setText(monthList[month - 1]);
                setDateUI(c);
                // Keeping currPager in step here makes the arrow buttons continue from a swiped
                // position.
                currPager = arg0;
                calSelectDate.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            }
        });
    }

    private class MyPagerAdapter extends PagerAdapter{

        //总的页面数量
        @Override
        public int getCount() {
            // 1000 pages with the start at 500 allow about 500 months, roughly 41 years, of
            // swiping in each direction.
            return 1000;
        }

        //两个object是否相关，这个方法是必须实现
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so identity is the match
            // test.
            return arg0==arg1;
        }


        //销毁指定位置position的界面
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        //实例化指定位置position的界面
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are rebuilt on demand; the grid's id is its page index.
            GridView gv =  initCalendarView(position);
            gv.setId(position);
            container.addView(gv);
            return gv;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
        }


    }


    /**
     * Creates the month grid for pager position pos. It passes the current range fields by value,
     * so a grid shows the range as it stood when the page was created, and a tap rebuilds the
     * pager to refresh it.
     */
    private GridView  initCalendarView(int pos){
        Calendar c = Calendar.getInstance();
        c.setTime(calStartDate.getTime());
        final GridView gView=new CalendarGridView(this.mContext);
        int interval = (pos - 500);
        c.add(Calendar.MONTH, interval);
        // The adapter receives this popup and the Date-style range so it can mark the begin, end
        // and in-between cells.
        CalendarGridViewAdapter adapter=new CalendarGridViewAdapter(this.mContext, this, c, pos,beginDay,endDay,beginmonth,endmonth,beginYear,endYear);
        gView.setAdapter(adapter);
        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell's view is fetched to restyle it directly in the first-tap
                // branch.
                View view1 = gView.getChildAt(position);
                RelativeLayout mRelativeLayout = (RelativeLayout) view1.findViewById(R.id.w120_cal_grid_rlt);
                TextView dayTextView = (TextView) view1.findViewById(R.id.w120_cal_day_tv);
                Date date = (Date) parent.getAdapter().getItem(position);
                // The deprecated Date getters give the day, the 0-based month and the year minus
                // 1900, matching the stored fields, so no conversion is needed before comparing.
                int day = date.getDate();
                int month = date.getMonth();
                int year = date.getYear();
                //按2次，先选择起始日期，再选择结束日期
                if (!canChooseLatterDay){//如果不能选择今天之后的
                    Date maxDate=new Date();
                    if (date.getTime()>maxDate.getTime()){
                        return;
                    }
                }
                // A complete range already exists, so this tap starts a new one with the tapped
                // day as begin and no end yet.
                if(beginDay!=-1&&endDay!=-1)
                {
                    beginDay=day;
                    endDay=-1;
                    beginmonth=month;
                    beginYear=year;
                    endmonth=beginmonth;
                    endYear=beginYear;
                    calStartDate.set(year+1900, month, day);
                    initData();
                }else if(beginDay==-1)
                {
                    beginDay=day;
                    beginmonth=month;
                    endmonth=beginmonth;
                    beginYear=year;
                    endYear=beginYear;
                    // calStartDate moves, so the pager is rebuilt around it after the tapped cell is
                    // highlighted.
                    calStartDate.set(year+1900, month, day);

                    CalendarGridViewAdapter adapter = (CalendarGridViewAdapter) gView.getAdapter();
                    adapter.initCurrentView();
                    mRelativeLayout.setBackgroundResource(R.drawable.db20_select01);
                    dayTextView.setTextColor(mContext.getResources().getColor(R.color.white));
                    initData();
                }else if(endDay==-1)
                {
                    // A second tap earlier than the begin date swaps the two. For example, with
                    // begin 15 March 2020 (day 15, month 2, year 120), tapping 10 March gives
                    // begin 10 and end 15. Other cases compare month only within the same year and
                    // year alone across years.
                    if(beginDay>day&& month==beginmonth&&year==beginYear||month<beginmonth&&year==beginYear||year<beginYear)
                    {
                        endDay=beginDay;
                        beginDay=day;
                        endmonth=beginmonth;
                        beginmonth=month;
                        endYear=beginYear;
                        beginYear=year;
                    }else
                    {
                        // A tap on or after the begin day becomes the end, including the same day,
                        // which gives a one-day range.
                        endDay=day;
                        endmonth=month;
                        endYear=year;
                    }

                    // Centres the rebuilt pager on the tapped month so the finished range is
                    // redrawn there.
                    calStartDate.set(year+1900, month, day);
                    initData();
                }
            }
        });
        return gView;
    }

    /**
     * Steps one month back by moving the pager with animation; onPageSelected then refreshes the
     * header from the new index.
     */
    private void showPreMonth() {
        viewPager.setCurrentItem(--currPager, true);
    }

    private void showNextMonth() {
        viewPager.setCurrentItem(++currPager, true);
    }


    /**
     * Read at each tap, so a change applies to later taps without rebuilding.
     */
    public void setCanChooseLatterDay(boolean canChooseLatterDay) {
        this.canChooseLatterDay = canChooseLatterDay;
    }

    public void onCallback(Date date){

    };

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
