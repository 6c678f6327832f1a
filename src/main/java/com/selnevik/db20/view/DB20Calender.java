/*
 * Shows a full-screen popup month calendar where the user picks one day or a day range, and
 * reports the choice through ICalenderCallback. The constructor inflates the layout and wires the
 * header, arrows and buttons. It then builds a 1000-page ViewPager whose page 500 is the month of
 * calStartDate, and each page is a grid made by initCalendarView. The range fields hold values in
 * java.util.Date form (0-based month, year minus 1900) and are shared by the pager, the grid
 * adapters and the tap handler. Each tap moves calStartDate to the tapped day and initData
 * rebuilds the pager around it; OK converts the fields back to 1-based months and full years.
 */
package com.selnevik.db20.view;

import android.annotation.SuppressLint;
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

public class DB20Calender extends PopupWindow {

	private TextView mYearTx;

	private TextView mSelectedMonthTx;

	private ImageView mPreImg;

	private ImageView mNextImg;

	private LinearLayout mCalendarLayout;

	private TextView mCancel;

	private TextView mSubmit;

	private View mMenuView;

	private Activity mContext;

	private String[] weekList;

	private String[] monthList;

	// 记录翻页开始日期
	private Calendar calStartDate = Calendar.getInstance();

	// 记录当前选中的日期
	private Calendar calSelectDate = Calendar.getInstance();

	private ICalenderCallback calenderCallback;

	// 月视图的标题
	private GridView title_gView;

	public MyViewPager viewPager = null;

	public MyPagerAdapter pagerAdapter = null;

	/**
	 * Index of the page now shown. Page 500 is the month of calStartDate, and each step of one is
	 * one month.
	 */
	private int currPager = 500;

	/**
	 * Range bounds use -1 for unset. Months are 0-based and years are stored minus 1900, as
	 * java.util.Date returns them, so a full year of 1990 is kept as 90.
	 */
	private int endDay = -1;

	private int beginDay = -1;

	private int beginmonth = -1;

	private int endmonth = -1;

	private int beginYear = -1;

	private int endYear = -1;

	// 返回月的数值
	private int month = -1;

	// 是否可以点选以后的日期
	private boolean canChooseLatterDay = false;

	/**
	 * Takes 1-based months and full years; a bDate of -1 leaves the range empty and the calendar
	 * opens on the current month. The three init calls must run in this order: initView looks up
	 * views in the layout inflated by initCalendarData, and initData fills views found by
	 * initView.
	 */
	@SuppressLint("InflateParams")
	public DB20Calender(Activity context, ICalenderCallback callback,
			int bDate, int bMonth, int bYear, int eDate, int eMonth, int eYear) {
		super(context);
		calenderCallback = callback;

		// 初始化日历
		initCalendarData(context, bDate, bMonth, bYear, eDate, eMonth, eYear);
		initView(callback);
		initData();
	}

	private void initCalendarData(Activity context, int bDate, int bMonth,
			int bYear, int eDate, int eMonth, int eYear) {
		this.beginDay = bDate;
		// Stored minus one and minus 1900 so they compare directly with Date.getMonth and
		// Date.getYear in the tap handler.
		this.beginmonth = bMonth - 1;
		this.beginYear = bYear - 1900;
		this.endDay = eDate;
		this.endmonth = eMonth - 1;
		this.endYear = eYear - 1900;

		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.db20_alarm_set_popwind, null);

		weekList = context.getResources().getStringArray(R.array.list_week);
		monthList = mContext.getResources().getStringArray(R.array.list_date);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(-1342177280));

		// A touch released above the top of the calendar panel closes the popup. Returning true
		// consumes every touch on the backdrop.
		mMenuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(
						R.id.db20_alarm_popwind_llt).getTop();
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
		// Adds 1900 back to the stored year so the first page shows the preset begin month.
		if (this.beginDay > -1) {
			calStartDate.set(beginYear + 1900, this.beginmonth, beginDay);
		}
	}

	/**
	 * Future days can be picked only after this is set to true. With the default false, taps on
	 * days later than the current moment do nothing.
	 */
	public void setCanChooseLatterDay(boolean canChoose) {
		canChooseLatterDay = canChoose;
	}

	private void initView(final ICalenderCallback callback) {
		((RelativeLayout) mMenuView.findViewById(R.id.db20_alarm_popwind_llt))
				.setBackgroundColor(mContext.getResources().getColor(
						com.module.base.R.color.white));

		viewPager = (MyViewPager) mMenuView
				.findViewById(R.id.db20_calendar_viewpager);
		mYearTx = (TextView) mMenuView.findViewById(R.id.db20_year_tv);
		mYearTx.getPaint().setFakeBoldText(true);
		mCalendarLayout = (LinearLayout) mMenuView
				.findViewById(R.id.db20_calendar_llt);
		mPreImg = (ImageView) mMenuView.findViewById(R.id.db20_pre_month_imgv);
		mNextImg = (ImageView) mMenuView
				.findViewById(R.id.db20_next_month_imgv);
		mCancel = (TextView) mMenuView.findViewById(R.id.db20_popwind_c_btn);
		mSubmit = (TextView) mMenuView.findViewById(R.id.db20_popwind_ok_btn);
		mSelectedMonthTx = (TextView) mMenuView
				.findViewById(R.id.db20_month_tv);
		setTitleGirdView();

		LayoutParams lay = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The weekday header row sits above the pager inside the calendar layout.
		mCalendarLayout.addView(title_gView, lay);

		mPreImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPreMonth();
			}
		});

		mNextImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showNextMonth();
			}
		});

		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dismiss();
			}
		});

		mSubmit.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// With nothing picked, today is reported as both ends. Calendar already gives a
				// full year, so only the month needs plus one.
				if (beginDay == -1) {
					Calendar cal = Calendar.getInstance();
					beginDay = cal.get(Calendar.DATE);
					beginmonth = cal.get(Calendar.MONTH) + 1;
					beginYear = cal.get(Calendar.YEAR);
					endDay = beginDay;
					endmonth = beginmonth;
					endYear = beginYear;
					callback.onBirthCallBack(beginDay, endDay, beginmonth,
							endmonth, beginYear, endYear);
				} else {
					// Converts the stored offsets back, so the callback receives 1-based months
					// and full years. After a single tap endDay is still -1 and is passed as is.
					callback.onBirthCallBack(beginDay, endDay,
							beginmonth + 1, endmonth + 1, beginYear + 1900,
							endYear + 1900);
				}
				dismiss();
			}
		});
	}

	private void initData() {

		// Sets the header first, then puts a fresh pager adapter at page 500. This is why each tap
		// that moves calStartDate re-centres the calendar on the tapped month.
		setDateUI(calStartDate);
		initCalendar();

	}

	private void setDateUI(Calendar cal) {

		// Indexed by Calendar.MONTH, 0 to 11, so the list_date array needs twelve entries in month
		// order.
		mSelectedMonthTx.setText(monthList[cal.get(Calendar.MONTH)]);
		mYearTx.setText(String.valueOf(cal.get(Calendar.YEAR)));

	}

	/**
	 * Seven columns, one per weekday; the header grid uses the same setup.
	 */
	private GridView setGirdView() {
		LayoutParams lay = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		GridView gView = new GridView(mContext);
		gView.setLayoutParams(lay);
		gView.setNumColumns(7);
		gView.setGravity(Gravity.CENTER_VERTICAL);
		gView.setVerticalSpacing(1);
		gView.setHorizontalSpacing(1);
		gView.setBackgroundColor(Color.TRANSPARENT);
		gView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		return gView;
	}

	/**
	 * Draws the weekday header, one centred black label per weekList entry.
	 */
	public class TitleGridAdapter extends BaseAdapter {

		private Context activity;

		public TitleGridAdapter(Context ctx) {
			activity = ctx;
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
			TextView tv = new TextView(activity);
			tv.setFocusable(false);
			tv.setBackgroundColor(Color.TRANSPARENT);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			tv.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			tv.setTextColor(Color.BLACK);
			tv.setTextSize(18);
			tv.setText((String) getItem(position));
			layout.addView(tv, lp);
			return layout;
		}

	}

	private void setTitleGirdView() {
		title_gView = setGirdView();
		LayoutParams lay = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		title_gView.setLayoutParams(lay);
		title_gView.setVerticalSpacing(1);
		title_gView.setHorizontalSpacing(1);
		TitleGridAdapter adapter = new TitleGridAdapter(mContext);
		title_gView.setAdapter(adapter);
	}

	/**
	 * Page 500 maps to the month of calStartDate, and page p shows that month moved by p minus
	 * 500; page 498, for example, is two months earlier.
	 */
	private void initCalendar() {

		// 表示翻页基数，上一月为<500,当前月为500
		pagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(500);
		viewPager.setPageMargin(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {

				// Recomputes the shown month from the page offset and updates the header. It
				// records the page in currPager so the arrow buttons step from it, and keeps
				// calSelectDate on that month.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(calStartDate.getTime());
				calendar.add(Calendar.MONTH, arg0 - 500);
				month = calendar.get(Calendar.MONTH) + 1;
				mSelectedMonthTx.setText(monthList[month - 1]);
				setDateUI(calendar);
				currPager = arg0;
				calSelectDate.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));
			}
		});

	}

	/**
	 * Builds one month page. A copy of calStartDate, moved by position minus 500, goes to the grid
	 * adapter together with the current range so it can mark picked days. The adapter is created
	 * when the page is instantiated, so it sees the range values as they stand at that moment.
	 */
	@SuppressLint("UseValueOf")
	private GridView initCalendarView(int position) {

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(calStartDate.getTime());
		final GridView gView = new CalendarGridView(mContext);
		calendar.add(Calendar.MONTH, position - 500);
		CalendarGridViewAdapter gAdapter = new CalendarGridViewAdapter(mContext,
				DB20Calender.this, calendar, position, beginDay, endDay,
				beginmonth, endmonth, beginYear, endYear);

		gView.setAdapter(gAdapter);

		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int posistion, long id) {
				// Finds the tapped cell's background and text so they can be highlighted directly
				// in the first-pick case.
				View gView_ll = gView.getChildAt(posistion);
				RelativeLayout mRelativeLayout = (RelativeLayout) gView_ll
						.findViewById(R.id.w120_cal_grid_rlt);
				TextView mTextView = (TextView) gView_ll
						.findViewById(R.id.w120_cal_day_tv);
				// Each grid item is a Date, so getMonth is 0-based and getYear is minus 1900, the
				// same form as the range fields.
				Date d = (Date) parent.getAdapter().getItem(posistion);
				int date = d.getDate();
				int month = d.getMonth();
				int year = d.getYear();

				// Days after the current moment are ignored unless setCanChooseLatterDay(true) was
				// called.
				if (!canChooseLatterDay) {
					Date date_now = new Date();
					if (d.getTime() > date_now.getTime()) {
						return;
					}
				}

				// A complete range already exists, so this tap starts a new one at the tapped day
				// and clears the end.
				if (beginDay != -1 && endDay != -1) {
					beginDay = date;
					endDay = -1;
					beginmonth = month;
					beginYear = year;
					endmonth = beginmonth;
					endYear = beginYear;
					calStartDate.set(year + 1900, month, date);
					initData();

				} else if (beginDay == -1) {
					// First pick: begin and end month and year all point at the tapped day. The
					// cell is highlighted at once, before initData rebuilds the pager.
					beginDay = date;
					beginmonth = month;
					endmonth = beginmonth;
					beginYear = year;
					endYear = beginYear;
					calStartDate.set(year + 1900, month, date);
					((CalendarGridViewAdapter) gView.getAdapter())
							.initCurrentView();
					mRelativeLayout.setBackgroundResource(R.drawable.db20_select01);
					mTextView.setTextColor(mContext.getResources().getColor(
							com.module.base.R.color.white));
					initData();

				} else if (endDay == -1) {

					// If the tapped day is earlier than the begin day, the old begin becomes the
					// end and the tapped day becomes the new begin, so begin never comes after
					// end. Otherwise the tapped day becomes the end. Example: begin 20 and a tap
					// on 5 of the same month gives begin 5, end 20.
					if ((beginDay > date && month == beginmonth && year == beginYear)
							|| (month < beginmonth && year == beginYear)
							|| (year < beginYear)) {

						endDay = beginDay;
						beginDay = date;
						endmonth = beginmonth;
						beginmonth = month;
						endYear = beginYear;
						beginYear = year;

					} else {
						endDay = date;
						endmonth = month;
						endYear = year;
					}
					// Every branch re-centres the rebuilt pager on the tapped month.
					calStartDate.set(year + 1900, month, date);
					initData();
				}
			}
		});
		return gView;
	}

	/**
	 * 1000 pages allow 500 months of scrolling each way from the month of calStartDate. Each
	 * page's grid gets its position as its view id.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			GridView gridview = initCalendarView(position);
			gridview.setId(position);
			container.addView(gridview);
			return gridview;
		}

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

	}

	/**
	 * Steps currPager by one and animates the move; onPageSelected then updates the header and
	 * rewrites currPager.
	 */
	private void showPreMonth() {
		viewPager.setCurrentItem(--currPager, true);
	}

	private void showNextMonth() {
		viewPager.setCurrentItem(++currPager, true);
	}

	public void onCallback(Date date) {
	}

	private int tag;

	/**
	 * The tag is only stored here and returned by getTag.
	 */
	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}
}
