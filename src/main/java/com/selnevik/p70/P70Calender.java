/*
 * Shows a popup month calendar in which the user picks one date or a date range and confirms it
 * through an ICalenderCallback. A ViewPager with 1000 pages is centred on page 500, and each page
 * is a grid for calStartDate shifted by the page offset in months. A day click updates the begin
 * and end fields and moves calStartDate to the clicked date. Through initData it then rebuilds the
 * pager, so page 500 shows the clicked month. Months are kept 0-based and years minus 1900, as in
 * java.util.Date, and OK converts them back to 1-based months and full years.
 */
package com.selnevik.p70;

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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.w120plus.R;

import java.util.Calendar;
import java.util.Date;

public class P70Calender  extends PopupWindow {
	private Activity context;
	private View mMenuView;
	private Activity mContext;
	private TextView mSelectedMonthTx;
	/**
	 * A 1-based month, set on each page change.
	 */
	private int month = -1;
	public MyPagerAdapter pagerAdapter = null;
	private LinearLayout mCalendarLayout;
	/**
	 * The page index currently shown; it starts at 500 to match setCurrentItem(500) in
	 * initCalendar, so the arrows step from the centre.
	 */
	private int currPager = 500;
	private String[] weekList;
	private String[] monthList;
	private GridView title_gView;
	private TextView mYearTx;
	private ImageView mPreImg;
	private ImageView mNextImg;
	private Button mSubmit;
	private Button mCancel;
	private int tag;
	private ICalenderCallback callback;

	/**
	 * The selection is kept in Date form: day of month, 0-based month and year minus 1900. A day
	 * of -1 means that end is not chosen yet.
	 */
	private int endDay = -1;
	private int beginDay = -1;
	private int beginmonth = -1;
	private int endmonth = -1;
	private int beginYear = -1;
	private int endYear = -1;

	public com.selnevik.p70.view.MyViewPager viewPager = null;

	/**
	 * The anchor month for page 500; every page's month is counted from it.
	 */
	private Calendar calStartDate = Calendar.getInstance();
	private Calendar calSelectDate = Calendar.getInstance();
	private boolean isSingleChooseCalendar = false;//标识是单选日日历（报警选择日期）

	/**
	 * Range mode: begin and end take a day, a 1-based month and a full year. A begin day of -1
	 * opens on the current month with nothing selected.
	 */
	public P70Calender(Activity activity,ICalenderCallback callback,int beginDay, int beginmonth, int beginYear,int endDay, int endmonth, int endYear) {
		super(activity);
		context = activity;
		this.callback = callback;
		init(activity,callback,beginDay,beginmonth,beginYear,endDay,endmonth,endYear);
	}

	/**
	 * Single-date mode: the end arguments are the fields' initial -1 values, because those fields
	 * are still unset when the call is evaluated.
	 */
	public P70Calender(Activity activity,ICalenderCallback callback,int beginDay, int beginmonth, int beginYear) {
		super(activity);
		context = activity;
		this.callback = callback;
		isSingleChooseCalendar = true;
		init(activity,callback,beginDay,beginmonth,beginYear,this.endDay,this.beginmonth,endYear);
	}


	/**
	 * When false, clicks on days after the current moment are ignored.
	 */
	private boolean canChooseLatterDay = false;//是否可以选择今天以后的日期

	public void setCanChooseLatterDay(boolean canChooseLatterDay) {
		this.canChooseLatterDay = canChooseLatterDay;
	}

	private void init(Activity activity,final ICalenderCallback l,int beginDay, int beginmonth, int beginYear,int endDay, int endmonth, int endYear) {

		// Converts to Date form before anything reads these fields: month 12 becomes 11, and a
		// year Y becomes Y − 1900.
		this.beginDay = beginDay;
		this.beginmonth = beginmonth-1;
		this.beginYear = beginYear-1900;
		this.endDay = endDay;
		this.endmonth = endmonth-1;
		this.endYear = endYear-1900;

		mContext = activity;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.p70_alarm_set_popwind, null);
		weekList = activity.getResources().getStringArray(R.array.list_week);
		monthList = mContext.getResources().getStringArray(R.array.list_month);

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 0xB0000000 is a partly transparent black backdrop behind the panel.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);

		// A finger lifted above the top of the w120_alarm_popwind_llt panel dismisses the popup,
		// and every touch on the root is consumed.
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
		calStartDate = Calendar.getInstance();

		// Moves the anchor to the begin date, keeping the current time of day. Otherwise the
		// anchor stays at the current date.
		if(this.beginDay > -1) {
			calStartDate.set(this.beginYear+1900, this.beginmonth, this.beginDay);
		}
		// initView must run first, because initData writes to the text views and pager that
		// initView looks up.
		initView(l);
		initData();

	}

	//初始化控件
	private void initView(final ICalenderCallback l) {

		viewPager = (com.selnevik.p70.view.MyViewPager) mMenuView.findViewById(R.id.w120_calendar_viewpager);
		mYearTx = (TextView) mMenuView.findViewById(R.id.w120_year_tv);
		mYearTx.getPaint().setFakeBoldText(true);
		mCalendarLayout = (LinearLayout) mMenuView.findViewById(R.id.w120_calendar_llt);
		mPreImg = (ImageView) mMenuView.findViewById(R.id.w120_pre_month_imgv);
		mNextImg = (ImageView) mMenuView.findViewById(R.id.w120_next_month_imgv);
		mSubmit = (Button) mMenuView.findViewById(R.id.w120_popwind_ok_btn);
		mCancel = (Button) mMenuView.findViewById(R.id.w120_popwind_c_btn);
		mSelectedMonthTx = (TextView) mMenuView.findViewById(R.id.w120_month_tv);

		// The weekday header row is added to w120_calendar_llt.
		setTitleGirdView();
		LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mCalendarLayout.addView(title_gView, params0);

		mPreImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPreMonth();
			}
		});

		mNextImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showNextMonth();
			}
		});

		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Converts back to 1-based months and full years. In single mode no click touches
				// the end fields, so each end value reported is -1: endmonth -2 + 1 and endYear
				// -1901 + 1900.
				l.onBirthCallBack(beginDay, endDay, beginmonth + 1, endmonth + 1, beginYear + 1900, endYear + 1900);
				dismiss();
			}
		});

	}

	//初始化数据
	private void initData() {

		// Refreshes the month and year header, then installs a new pager adapter. This rebuilds
		// every page from the current calStartDate and returns to page 500.
		setDateUI(calStartDate);
		initCalendar();
	}

	private void setDateUI(Calendar c) {
		// monthList is indexed by Calendar.MONTH, 0 to 11, so the array needs at least 12 entries.
		mSelectedMonthTx.setText(monthList[c.get(Calendar.MONTH)]);
		mYearTx.setText(String.valueOf(c.get(Calendar.YEAR)));
	}

	private GridView setGirdView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		GridView gView = new GridView(mContext);
		gView.setLayoutParams(params);
		// Seven columns, one per weekday.
		gView.setNumColumns(7);
		gView.setGravity(Gravity.CENTER_VERTICAL);
		gView.setVerticalSpacing(1);
		gView.setHorizontalSpacing(1);
		gView.setBackgroundColor(Color.TRANSPARENT);
		gView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		return gView;
	}

	private void setTitleGirdView() {
		title_gView = setGirdView();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		title_gView.setLayoutParams(params);
		title_gView.setVerticalSpacing(1);
		title_gView.setHorizontalSpacing(1);

		TitleGridAdapter adapter = new TitleGridAdapter(mContext);
		title_gView.setAdapter(adapter);
	}
	public class TitleGridAdapter extends BaseAdapter {
		private Context activity;

		public TitleGridAdapter(Context activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// One header cell for each entry of the list_week array.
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
			LinearLayout ll = new LinearLayout(activity);
			TextView tv = new TextView(activity);

			tv.setFocusable(false);
			tv.setBackgroundColor(Color.TRANSPARENT);
			ll.setOrientation(LinearLayout.HORIZONTAL);

			tv.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(18);
			tv.setText((CharSequence) getItem(position));
			ll.addView(tv, lp);
			return ll;
		}
	}

	public void onCallback(Date time){

	}

	/**
	 * 1000 pages give 500 months on either side of the anchor month.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 1000;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
								   Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridView gView = null;
			gView = initCalendarView(position);
			gView.setId(position);
			container.addView(gView);
			return gView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages that leave the pager's retained range are removed and built again on return,
			// so they reflect the selection held at that time.
			container.removeView((View) object);
		}
	}

	/**
	 * 初始化日历控件
	 */

	private void initCalendar() {
		// A fresh adapter discards the old pages, so grids built before a click are replaced by
		// ones that see the new selection.
		pagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(500);
		viewPager.setPageMargin(0);

		// The shown page's month is calStartDate plus (position − 500). For example, page 498 from
		// a January anchor is November of the year before. The header and currPager follow the
		// page.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(calStartDate.getTime());
				calendar.add(Calendar.MONTH, position - 500);
				month = calendar.get(Calendar.MONTH) + 1;
				mSelectedMonthTx.setText(monthList[month-1]);
				setDateUI(calendar);
				currPager = position;
				calSelectDate.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	private GridView initCalendarView(int position) {

		// Works on a copy of the anchor, so adding months leaves calStartDate unchanged.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(calStartDate.getTime());
		final GridView gView = new CalendarGridView(mContext);
		calendar.add(Calendar.MONTH, position - 500);

		// The grid adapter gets the shifted month and the Date-form selection fields; single mode
		// passes only the begin values.
		if(isSingleChooseCalendar) {
			CalendarSingleGridViewAdapter adapter = new CalendarSingleGridViewAdapter(mContext, this, calendar , position,this.beginDay,beginmonth,beginYear);
			gView.setAdapter(adapter);
		} else {
			CalendarGridViewAdapter adapter = new CalendarGridViewAdapter(mContext, this, calendar , position,this.beginDay,this.endDay,this.beginmonth,this.endmonth,this.beginYear,this.endYear);
			gView.setAdapter(adapter);
		}
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The child at the clicked index is taken as the clicked cell, and its background
				// and text colour are changed directly.
				View firstView =  gView.getChildAt(position);
				RelativeLayout rLayout = (RelativeLayout) firstView.findViewById(R.id.w120_cal_grid_rlt);
				TextView tView = (TextView) firstView.findViewById(R.id.w120_cal_day_tv);

				Date clickD = (Date) parent.getAdapter().getItem(position);
				// The Date getters give day of month, 0-based month and year minus 1900, the same
				// form as the selection fields.
				int day = clickD.getDate();
				int month = clickD.getMonth();
				int year = clickD.getYear();

				if(!canChooseLatterDay) {
					Date now = new Date();
					// Compares full timestamps, so a day counts as later only if the Date from the
					// adapter is after the current moment.
					if(clickD.getTime() > now.getTime()){
						return;
					}
				}

				// Single mode: the click replaces the begin date, and the pages are rebuilt around
				// the clicked month.
				if(isSingleChooseCalendar) {
					beginDay = day;
					P70Calender.this.beginmonth = month;
					beginYear = year;
					calStartDate.set(year+1900,month,day);
					rLayout.setBackgroundResource(R.color.ip116_share_back);
					tView.setTextColor(mContext.getResources().getColor(com.module.base.R.color.white));
					initData();
				} else {

					// Range mode, first click: the end month and year start equal to the begin
					// ones, and the end day stays -1.
					if (beginDay == -1) {
						beginDay = day;
						beginmonth = month;
						endmonth = beginmonth;
						beginYear = year;
						endYear = beginYear;
						calStartDate.set(year + 1900, month, day);
						rLayout.setBackgroundColor(context.getResources().getColor(R.color.ip116_share_back));
						tView.setTextColor(mContext.getResources().getColor(com.module.base.R.color.white));
					} else if (endDay == -1) {
						if (beginDay > day && month == beginmonth && year == beginYear) {
							endDay = beginDay;
							beginDay = day;
							endmonth = beginmonth;
							beginmonth = month;
							endYear = beginYear;
							beginYear = year;
						} else if (month < beginmonth && year == beginYear) {
							endDay = beginDay;
							beginDay = day;
							endmonth = beginmonth;
							beginmonth = month;
							endYear = beginYear;
							beginYear = year;
						} else if (year < beginYear) {
							endDay = beginDay;
							beginDay = day;
							endmonth = beginmonth;
							beginmonth = month;
							endYear = beginYear;
							beginYear = year;
						} else {
							endDay = day;
							endmonth = month;
							endYear = year;
						}
						calStartDate.set(year + 1900, month, day);
						initData();
					} else {
						beginDay = day;
						endDay = -1;
						beginmonth = month;
						beginYear = year;
						endmonth = beginmonth;
						endYear = beginYear;
						calStartDate.set(year + 1900, month, day);
						initData();

					}
				}

			}
		});

		return gView;
	}


	/**
	 * Moves one page with animation; onPageSelected then updates currPager and the header.
	 */
	private void showPreMonth() {
		viewPager.setCurrentItem(--currPager, true);

	}

	private void showNextMonth() {
		viewPager.setCurrentItem(++currPager, true);
	}


	public void setTag(int tag) {
		this.tag = tag;
	}
	public int getTag() {
		return tag;
	}

}
