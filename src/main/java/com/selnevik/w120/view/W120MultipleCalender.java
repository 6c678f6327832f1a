/*
 * Shows a full-screen popup calendar from which the user picks a date range (a begin day and an
 * end day) and hands it to IMultipleCalendarCallback when the submit button is pressed. The
 * constructor runs initCalendarData, initView and initData in that order, because the views must
 * be inflated before labels and pages are filled. Months sit on a 1000-page ViewPager where page
 * 500 is always the month of calStartDate, and each page is a grid built by initCalendarView. The
 * begin and end fields hold the range in Date-style form (month from 0, year minus 1900), and day
 * taps both change them and move calStartDate.
 */
package com.selnevik.w120.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.MainApplication;
import com.selnevik.w120plus.R;

import java.util.Calendar;
import java.util.Date;

public class W120MultipleCalender extends PopupWindow
{
	private Activity mContext;
	private View mMenuView;
	private String[] weekList;
	private String[] monthList;
	private ImageView mPreImg;
	private ImageView mNextImg;
	private LinearLayout mCalendarLayout;
	private Button mCancel;
	private Button mSubmit;
	
	private TextView mSelectedMonthTx;
	private TextView mYearTx;

	/**
	 * Anchor of the pager: page 500 shows this date's month, and every other page is offset from
	 * it by whole months.
	 */
	private Calendar calStartDate = Calendar.getInstance();
	
	/**
	 * Updated on each page change to the month then shown.
	 */
	private Calendar calSelectDate = Calendar.getInstance();
	
	private GridView title_gView;
	
	public MyViewPager viewPager = null;
	
	public MyPagerAdapter pagerAdapter = null;
	
	/**
	 * Tracks the shown page so the arrow buttons can step one page from it; it starts at 500 to
	 * match initCalendar.
	 */
	private int currPager = 500;//当前页 
	
	/**
	 * The six range fields use -1 for "not picked"; months count from 0 and years have 1900 taken
	 * off, the form java.util.Date getters return.
	 */
	private int endDay = -1;
	private int beginDay = -1;
	private int beginmonth = -1;
	private int endmonth = -1;
	private int beginYear = -1;
	private int endYear = -1;
	/**
	 * Month of the selected page counted from 1, written by onPageSelected.
	 */
	private int month = -1;
	
	private IMultipleCalendarCallback callback;
	
	public W120MultipleCalender(Activity context,IMultipleCalendarCallback callback,int beginDay,int beginmonth,int beginYear,int endDay,int endmonth,int endYear)
	{
		super(context);
		this.callback = callback;
		initCalendarData(context,beginDay,beginmonth,beginYear,endDay,endmonth,endYear);
		initView(callback);
		initData();
	}

	/**
	 * Converts the given range to the stored form: month 1 becomes 0, and a year loses 1900. The
	 * popup itself is set to fill the screen and to take focus, so it receives touches and key
	 * events.
	 */
	private void initCalendarData(Activity context,int beginDay,int beginmonth,int beginYear,int endDay,int endmonth,int endYear) 
	{
		this.beginDay = beginDay;
		this.beginmonth = beginmonth - 1;
		this.beginYear = beginYear - 1900;
		this.endDay = endDay;
		this.endmonth = endmonth - 1;
		this.endYear = endYear - 1900;
		mContext = context;
		mMenuView=((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.w120_multiple_set_popwind, null);
		weekList = context.getResources().getStringArray(R.array.list_week);
		monthList = mContext.getResources().getStringArray(R.array.list_month);

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		// 点击弹窗内容区域以上时关闭
		mMenuView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int height = mMenuView.findViewById(
						R.id.w120_alarm_popwind_llt).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				return true;
			}
		});
		
		// With no begin day given (-1), the pager opens on the current month.
		calStartDate = Calendar.getInstance();
		if(this.beginDay>-1){
			calStartDate.set(this.beginYear+1900,this.beginmonth,this.beginDay);// 通过开始日期设置calStartDate
		}
		
	}

	private void initView(IMultipleCalendarCallback callback) {
		RelativeLayout alarmPop = (RelativeLayout) mMenuView
				.findViewById(R.id.w120_alarm_popwind_llt);
		alarmPop.setBackgroundColor(mContext.getResources().getColor(
				com.module.base.R.color.white));
		viewPager = (MyViewPager) mMenuView.findViewById(R.id.w120_calendar_viewpager);

		mYearTx = (TextView) mMenuView.findViewById(R.id.w120_year_tv);
		mCalendarLayout = (LinearLayout) mMenuView
				.findViewById(R.id.w120_calendar_llt);
		mPreImg = (ImageView) mMenuView.findViewById(R.id.w120_pre_month_imgv);
		mNextImg = (ImageView) mMenuView
				.findViewById(R.id.w120_next_month_imgv);
		// 取消、确定两个按钮
		mCancel = (Button) mMenuView.findViewById(R.id.w120_popwind_c_btn);
		mSubmit = (Button) mMenuView.findViewById(R.id.w120_popwind_ok_btn);

		mSelectedMonthTx = (TextView) mMenuView.findViewById(R.id.w120_month_tv);
		
		// 日历标题的GridView
		setTitleGirdView();

		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mCalendarLayout.addView(title_gView, gridParams);

		// 月 按钮点击事件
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
		// 取消、确定按键点击事件
		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Converts the fields back: months gain 1 and years gain 1900, so a stored 0 is reported
		// as 1. If only a begin day was picked, endDay is reported as -1.
		mSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onBirthCallBack(beginDay,endDay,beginmonth +1,endmonth + 1,beginYear+1900,endYear+1900);
				dismiss();
			}
		});
	}
	
	/**
	 * Called again after each day tap, so labels and pages are rebuilt around the new
	 * calStartDate.
	 */
	private void initData()
	{
		setDateUI(calStartDate);
		initCalendar();
	}
	
	
	private void setDateUI(Calendar calendar) 
	{
		// Calendar.MONTH counts from 0, which matches the order of the month string array.
		mSelectedMonthTx.setText(monthList[calendar.get(Calendar.MONTH)]);
		mYearTx.setText(String.valueOf(calendar.get(Calendar.YEAR)));
	}
	
	private GridView setGirdView()
	{
		LinearLayout.LayoutParams calendarParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		GridView _gView = new GridView(mContext);
		_gView.setLayoutParams(calendarParams);
		// Seven columns, one per day of the week, matching the week titles above.
		_gView.setNumColumns(7);
		_gView.setGravity(Gravity.CENTER_VERTICAL);
		// 设置行间距
		_gView.setVerticalSpacing(1);
		// 设置列间距
		_gView.setHorizontalSpacing(1);
		_gView.setBackgroundColor(Color.TRANSPARENT);
		_gView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		return _gView;
	}

	private void setTitleGirdView() 
	{
		title_gView = setGirdView();
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		title_gView.setLayoutParams(titleParams);

		title_gView.setVerticalSpacing(1);
		title_gView.setHorizontalSpacing(1);
		TitleGridAdapter _gridAdapter = new TitleGridAdapter(
				mContext);
		title_gView.setAdapter(_gridAdapter);
	}
	
	private void initCalendar() 
	{
		// A new adapter replaces any earlier one, so all month grids are rebuilt with the current
		// range fields and the pager goes back to page 500.
		pagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(500);
		viewPager.setPageMargin(0);
		// 翻页时，在ViewPager的监听事件中更新年月
		viewPager.setOnPageChangeListener(new OnPageChangeListener() 
		{

			@Override
			public void onPageScrollStateChanged(int arg0) 
			{

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				
			}

			@Override
			public void onPageSelected(int arg0)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(calStartDate.getTime());
				// Offset from page 500: page 498 shows the month two before calStartDate, page 503
				// the month three after it.
				calendar.add(Calendar.MONTH, arg0-500);
				month = calendar.get(Calendar.MONTH) + 1;
				mSelectedMonthTx.setText(monthList[month - 1]);
				setDateUI(calendar);
				currPager = arg0;
				calSelectDate.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
			}
		});
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridView view = initCalendarView(position);
			view.setId(position);
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			// A fixed 1000 pages with the anchor at 500 allows about 500 months of paging in each
			// direction.
			return 1000;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the GridViews themselves, so the page view and its key object are the same
			// instance.
			return arg0 == arg1;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
		}
	}

	/**
	 * 初始化日历--填充数据
	 */
	private GridView initCalendarView(final int position)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(calStartDate.getTime());
		final GridView gView = new CalendarGridView(mContext);
		// 按页码偏移月份
		calendar.add(Calendar.MONTH, position - 500);
		final CalendarGridViewAdapter calendarGridViewAdapter = new CalendarGridViewAdapter(
				mContext, this, calendar,position,beginDay,endDay,beginmonth,endmonth,beginYear,endYear);
		gView.setAdapter(calendarGridViewAdapter);
		gView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
			{
				View v = gView.getChildAt(position);
				RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.w120_cal_grid_rlt);
				TextView tv = (TextView) v.findViewById(R.id.w120_cal_day_tv);
				
				// The adapter hands out Date items, so day, month and year come out already in the
				// stored form (month from 0, year minus 1900).
				Date date_ = (Date) arg0.getAdapter().getItem(position);
				
				final int day_ = date_.getDate();
				final int month_ = date_.getMonth();
				final int year_ = date_.getYear();
				Date date1 = new Date();
				// Only days up to now can be picked; a tap on a later date changes nothing.
				if(date_.getTime() > date1.getTime())
				{
					return;
				}
				if(beginDay!=-1&&endDay!=-1){
					beginDay = day_;
					endDay = -1;
					beginmonth = month_;
					beginYear = year_;
					endmonth = beginmonth;
					endYear = beginYear;
					calStartDate.set(year_+1900,month_,day_);//开始时间
					initData();
				}else if(beginDay==-1){
					beginDay = day_;
					beginmonth = month_;
					endmonth = beginmonth;
					beginYear = year_;
					endYear = beginYear;
					calStartDate.set(year_+1900,month_,day_);//开始时间
					// Marks the tapped cell at once, although initData rebuilds the pages right
					// after this.
					rl.setBackgroundResource(R.drawable.w120_select01);
					tv.setTextColor(mContext.getResources().getColor(com.module.base.R.color.white));
					initData();
				}else{
					if(endDay==-1){
						// If the tapped day comes before the begin day, the two are swapped so
						// begin stays the earlier: with begin on the 10th and a tap on the 5th of
						// that month, begin becomes the 5th and end the 10th.
						if((beginDay > day_ &&month_==beginmonth &&year_ == beginYear)||(month_<beginmonth &&year_ == beginYear)||(year_<beginYear)){
							endDay = beginDay;
							beginDay = day_;
							endmonth = beginmonth;
							beginmonth = month_;
							endYear = beginYear;
							beginYear = year_;
						}else{
							endDay = day_;
							endmonth = month_;
							endYear = year_;
						}
						
						// The anchor moves to the tapped day, so after rebuilding, page 500 shows
						// the month of the last tap.
						calStartDate.set(year_+1900,month_,day_);//开始时间
						initData();
						
					}
				}
			}
		});
		return gView;
	}

	/**
	 * 按月份 向上翻页
	 */
	private void showPreMonth() {
		// Moves one page from currPager; onPageSelected then updates the labels and currPager
		// again.
		--currPager;
		viewPager.setCurrentItem(currPager, true);
	}

	/**
	 * 按月份 向下翻页
	 */
	private void showNextMonth() {
		++currPager;
		viewPager.setCurrentItem(currPager, true);
	}

	public void onCallback(Date date) {
		
	}

	/**
	 * Feeds the title row: one centred text cell for each entry in weekList, in array order.
	 */
	public class TitleGridAdapter extends BaseAdapter
	{
		private Context activity;

		public TitleGridAdapter(Context _activity) {
			super();
			activity = _activity;
		}

		@Override
		public int getCount() 
		{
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
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new view is built on each call and convertView is not reused, which costs little
			// for a row of weekday titles.
			LinearLayout _layout = new LinearLayout(activity);
			TextView _tv = new TextView(activity);
			_tv.setFocusable(false);
			_tv.setBackgroundColor(Color.TRANSPARENT);
			_layout.setOrientation(LinearLayout.HORIZONTAL);
			_tv.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams llt = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); // 线性布局

			_tv.setTextColor(MainApplication.getInstance().getResources()
					.getColor(com.module.base.R.color.k1_set_text));
			_tv.setTextSize(14f);
			_tv.setText((String) getItem(position));
			_layout.addView(_tv, llt);

			return _layout;
		}
	}
}
