/*
 * A popup window that shows a swipeable month calendar for picking either one date or a begin/end
 * range, and reports the choice through ICalenderCallback when the OK button is pressed. Each
 * constructor runs the same three steps in order: initCalendarData inflates the layout and stores
 * the preset dates, initView wires the buttons, and initData fills the header and builds a
 * 1000-page pager whose page 500 is the month of calStartDate. Each page is a grid from
 * initCalendarView. Tapping a cell updates the begin/end fields, moves calStartDate to the tapped
 * date and calls initData again. Internally, months are zero-based and years are stored minus
 * 1900, like java.util.Date. They are converted back only on submit.
 */
package com.selnevik.p70.view;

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

import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.Calendar;
import java.util.Date;

public class P70Calender extends PopupWindow {
	/** Instance */
	private Calendar calStartDate = Calendar.getInstance();/* 当前显示的日期 */
	/**
	 * Follows whichever page was last selected; it is written in onPageSelected and not read in
	 * this class.
	 */
	private Calendar calSelectDate = Calendar.getInstance();/* 当前页对应的日期 */

	private Activity mContext;

	/** Calendar UI */
	public MyViewPager viewPager = null;/* 滑动的日历 */
	public MyPagerAdapter pagerAdapter = null;/* 日历的适配器 */

	private LinearLayout mCalendarLayout;/* 日历布局 */
	private ImageView mPreImg;/* 上个月 */
	private ImageView mNextImg;/* 下个月 */
	private Button mCancel;/* 取消 */
	private Button mSubmit;/* 确定 */

	/**
	 * Mirrors the pager position so the previous/next arrows can step from it; it starts at the
	 * same middle value the pager is set to.
	 */
	private int currPager = 500;/* 当前的位置 */
	private GridView title_gView;
	private View mMenuView;

	private String[] weekList;/* 星期标题 */
	private String[] monthList;/* 1到12月 */
	private TextView mSelectedMonthTx;/* 当前选中的月 */
	private TextView mYearTx;/* 当前选中的年 */
	/**
	 * A day value of -1 means "not chosen yet". The month and year fields are only meaningful once
	 * the matching day is set.
	 */
	private int endDay = -1;// 结束日期
	private int beginDay = -1;// 开始日期
	private int beginmonth = -1;// 开始月份
	private int endmonth = -1;// 结束月份
	private int beginYear = -1;
	private int endYear = -1;
	/**
	 * True only through the five-argument constructor; it switches both the grid adapter and the
	 * tap handling to one-date mode.
	 */
	private boolean isSingleChooseCalendar = false;
	/**
	 * Month (1-12) of the page last selected by swiping.
	 */
	private int month = -1;
	private ICalenderCallback callback;

	/**
	 * 
	 * @param context
	 * @param callback
	 * @param beginDay
	 * @param beginmonth
	 * @param beginYear
	 * @param endDay
	 * @param endmonth
	 * @param endYear
	 */
	public P70Calender(final Activity context, ICalenderCallback callback,
			final int beginDay, final int beginmonth, final int beginYear,final int endDay,
			final int endmonth, final int endYear) {
		super(context);
		// Also stored in mContext by initCalendarData, which is the field the rest of the class
		// uses.
		this.context=context;
		this.callback=callback;
		// initView and initData read mMenuView and calStartDate, so this call must come first.
		initCalendarData(context, beginDay, beginmonth, beginYear, endDay,
				endmonth, endYear);
		initView(callback);
		initData();

	}

	public P70Calender(Activity context, ICalenderCallback callback,
			int beginDay, int beginmonth, int beginYear) {
		super(context);
		this.context=context;
		this.callback=callback;
		// End values are passed as -1, so endDay stays -1, while endmonth becomes -2 and endYear
		// becomes -1901 after the offsets below.
		this.isSingleChooseCalendar = true;
		initCalendarData(context, beginDay, beginmonth, beginYear, -1, -1, -1);
		initView(callback);
		initData();
	}

	/***
	 * 初始化默认选中的日期
	 * 
	 * @param context
	 * @param beginDay
	 * @param beginmonth
	 * @param beginYear
	 * @param endDay
	 * @param endmonth
	 * @param endYear
	 */
	private void initCalendarData(Activity context, int beginDay,
			int beginmonth, int beginYear, int endDay, int endmonth, int endYear) {

		// Converts to the internal form. For example, month 3 becomes 2 and year Y becomes Y-1900,
		// matching what Date.getMonth and Date.getYear return for tapped cells.
		this.beginDay = beginDay;
		this.beginmonth = beginmonth - 1;
		this.beginYear = beginYear - 1900;
		this.endDay = endDay;
		this.endmonth = endmonth - 1;
		this.endYear = endYear - 1900;
		
		this.mContext = context;
		final LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the window itself supplies the full-screen size set below.
		mMenuView = inflater.inflate(R.layout.p70_alarm_set_popwind, null);
		
		weekList = context.getResources().getStringArray(R.array.list_week);
		monthList = mContext.getResources().getStringArray(R.array.list_month);
		this.setContentView(mMenuView);

		// 设置弹出窗体的宽和高
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Semi-transparent black backdrop behind the calendar panel.
		final ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View v, final MotionEvent event) {
				// Releasing a touch above the top edge of the calendar panel closes the popup.
				// Every touch is consumed, so touches on the backdrop go nowhere else.
				final int height = mMenuView.findViewById(R.id.w120_alarm_popwind_llt).getTop();
				final int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		// Defaults to now. When a begin day was given, that date is used instead, with the year
		// converted back to a full year for Calendar.set.
		calStartDate = Calendar.getInstance();
		if (this.beginDay > -1) {
			calStartDate.set(this.beginYear + 1900, this.beginmonth,
					this.beginDay);
		}
	}

	private void initView(final ICalenderCallback callback) {
		final RelativeLayout mAlarmPopLayout = (RelativeLayout) mMenuView.findViewById(R.id.w120_alarm_popwind_llt);
		// The calendar panel gets a solid white fill.
		mAlarmPopLayout.setBackgroundColor(mContext.getResources().getColor(com.module.base.R.color.white));
		viewPager = (MyViewPager) mMenuView.findViewById(R.id.w120_calendar_viewpager);
		mYearTx = (TextView) mMenuView.findViewById(R.id.w120_year_tv);
		mYearTx.getPaint().setFakeBoldText(true);
		mCalendarLayout = (LinearLayout) mMenuView.findViewById(R.id.w120_calendar_llt);
		mPreImg = (ImageView) mMenuView.findViewById(R.id.w120_pre_month_imgv);
		mNextImg = (ImageView) mMenuView.findViewById(R.id.w120_next_month_imgv);
		mCancel = (Button) mMenuView.findViewById(R.id.w120_popwind_c_btn);
		mSubmit = (Button) mMenuView.findViewById(R.id.w120_popwind_ok_btn);
		mSelectedMonthTx = (TextView) mMenuView.findViewById(R.id.w120_month_tv);
		setTitleGirdView();
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The weekday title row is a separate grid added once; it does not scroll with the month
		// pages.
		mCalendarLayout.addView(title_gView, layoutParams);
		mPreImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				showPreMonth();
			}
		});
		mNextImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				showNextMonth();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				dismiss();
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// With nothing tapped, today is reported as both begin and end, already in 1-12
				// month and full-year form.
				if (beginDay == -1) {
					final Calendar c = Calendar.getInstance();
					beginDay = c.get(Calendar.DAY_OF_MONTH);
					beginmonth = c.get(Calendar.MONTH) + 1;
					beginYear = c.get(Calendar.YEAR);
					endDay = beginDay;
					endmonth = beginmonth;// 结束月份
					endYear = beginYear;
					
					Log.e("calendar", ".......beginDay === "+ beginDay+"...beginYear === "+ beginYear+"beginmonth --== "+beginmonth);
					callback.onBirthCallBack(beginDay,endDay,beginmonth,endmonth,beginYear,endYear);
				} else {
					// Converts the internal values back. When only a begin date was picked in
					// range mode, endDay is still -1. In single mode the end values arrive as -1,
					// -1 and -1.
					callback.onBirthCallBack(beginDay,endDay,beginmonth+1,endmonth+1,beginYear+1900,endYear+1900);
				}
				dismiss();
			}
		});
	}

	/******
	 * 日历初始化
	 */
	private void initData() {
		// Calling this again replaces the adapter, so every page is rebuilt and the view jumps
		// back to the month of calStartDate.
		setDateUI(calStartDate);
		initCalendar();

	}

	/******
	 * 设置日历上面的日期
	 * 
	 * @param calendar
	 */
	private void setDateUI(final Calendar calendar) {
		// monthList is indexed by the zero-based month, so it needs at least 12 entries.
		mSelectedMonthTx.setText(monthList[calendar.get(Calendar.MONTH)]);
		mYearTx.setText(String.valueOf(calendar.get(Calendar.YEAR)));
	}

	/***
	 * 设置日历表格
	 * 
	 * @return
	 */
	private GridView setGirdView() {
		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		GridView gView1 = new GridView(mContext);
		gView1.setLayoutParams(cellParams);
		// Seven columns, one per weekday.
		gView1.setNumColumns(7);
		gView1.setGravity(Gravity.CENTER_VERTICAL);
		gView1.setVerticalSpacing(1);
		gView1.setHorizontalSpacing(1);
		// 0x0 is fully transparent.
		gView1.setBackgroundColor(0x0);
		gView1.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 透明的选中背景
		return gView1;
	}

	/**
	 * 日历标题
	 */
	private void setTitleGirdView() {
		title_gView = setGirdView();
		final LinearLayout.LayoutParams gLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		title_gView.setLayoutParams(gLayoutParams);
		title_gView.setVerticalSpacing(1);
		title_gView.setHorizontalSpacing(1);
		// The adapter has one cell per entry in weekList, so with seven names the title row fills
		// exactly one row.
		final TitleGridAdapter titleAdapter = new TitleGridAdapter(mContext);
		title_gView.setAdapter(titleAdapter);
	}

	/***
	 * 日历标题
	 */
	public class TitleGridAdapter extends BaseAdapter {
		private Context activity;

		public TitleGridAdapter(final Context activity) {
			this.activity = activity;
		}

		public int getCount() {
			return weekList.length;
		}

		public Object getItem(final int position) {
			return weekList[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new cell on every call and ignores convertView.
		 */
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final LinearLayout linearLayout = new LinearLayout(activity);
			final TextView textView = new TextView(activity);
			textView.setFocusable(false);
			textView.setBackgroundColor(0x0000);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			textView.setGravity(Gravity.CENTER);
			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(18);
			textView.setText((String) getItem(position));
			linearLayout.addView(textView, layoutParams);
			return linearLayout;
		}
	}

	/**
	 * 初始化日历
	 */
	private void initCalendar() {
		pagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// Starting in the middle of 1000 pages allows 500 months back and 499 months forward from
		// calStartDate.
		viewPager.setCurrentItem(500);
		viewPager.setPageMargin(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(final int position) {
				final Calendar calCurrentPageDate = Calendar.getInstance();
				calCurrentPageDate.setTime(calStartDate.getTime());
				// For example, position 502 is two months after calStartDate. Calendar.add carries
				// over into the year, and it clamps the day, so the 31st moved one month lands on
				// the last day of the next month.
				calCurrentPageDate.add(Calendar.MONTH, position - 500); // 加上每页相差的月数
				// Stored as 1-12, so the month list is indexed with month - 1.
				month = calCurrentPageDate.get(Calendar.MONTH) + 1;// 当前选中的月份
				mSelectedMonthTx.setText(monthList[month - 1]);
				setDateUI(calCurrentPageDate);
				currPager = position;// 设置当前页
				calSelectDate.set(calCurrentPageDate.get(Calendar.YEAR),		// 设置选中日期为当前页
						calCurrentPageDate.get(Calendar.MONTH),
						calCurrentPageDate.get(Calendar.DATE));

			}

			public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
			}

			public void onPageScrollStateChanged(final int arg0) {
			}
		});
	}

	/***
	 * 主要的日历表格（PagerAdapter）
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {
		public void destroyItem(final ViewGroup view, final int position, final Object object) {
			view.removeView((View) object);
		}

		public Object instantiateItem(final ViewGroup view, final int position) {
			final GridView gView = initCalendarView(position);
			// The page's view id is its pager position.
			gView.setId(position);
			view.addView(gView);

			return gView;
		}

		public int getCount() {
			return 1000;
		}

		/**
		 * Each page object returned by instantiateItem is the GridView itself.
		 */
		public boolean isViewFromObject(final View arg0, final Object arg1) {
			return arg0 == arg1;
		}

		public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
		}

	}

	/**
	 * 初始化日历显示
	 * 
	 * @param position
	 * @return
	 */
	private GridView initCalendarView(final int position) {
		// Works on a copy so calStartDate keeps serving as the fixed anchor for all pages.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(calStartDate.getTime());
		final GridView gView = new CalendarGridView(mContext);
		calendar.add(Calendar.MONTH, position - 500);
		// The adapters receive the internal zero-based months and years minus 1900.
		if (isSingleChooseCalendar) {
			gView.setAdapter(new CalendarSingleGridViewAdapter(mContext, P70Calender.this, calendar, position, beginDay, beginmonth, beginYear));
		} else {
			gView.setAdapter(new CalendarGridViewAdapter(mContext,P70Calender.this, calendar,position,beginDay, endDay,beginmonth, endmonth,beginYear,endYear));
		}
		
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(final AdapterView<?> parent, final View view,
							final int position, final long id) {
						final View v1 = gView.getChildAt(position);
						final RelativeLayout layout = (RelativeLayout) v1.findViewById(R.id.w120_cal_grid_rlt);
						final TextView text = (TextView) v1.findViewById(R.id.w120_cal_day_tv);

						// Adapter items are Dates. getDate, getMonth and getYear give the day, the
						// zero-based month and the year minus 1900, which is the same form as the
						// begin/end fields.
						final Date date1 = (Date) parent.getAdapter().getItem(position);
						final int day2 = date1.getDate();
						final int month1 = date1.getMonth();
						final int year2 = date1.getYear();
						/**此处为限制选择未来日期**/
						if (!canChooseLatterDay){
							final Date date2 = new Date();
							if (date1.getTime() > date2.getTime()){
								return;
							}
						}

						// In single mode every tap replaces the date and rebuilds the pages around
						// it.
						if (isSingleChooseCalendar) {
							beginDay = day2;
							beginmonth = month1;
							beginYear = year2;
							calStartDate.set(year2 + 1900, month1, day2);
							layout.setBackgroundResource((R.color.ip116_share_back));
							text.setTextColor(mContext.getResources().getColor(com.module.base.R.color.white));
							initData();
						} else {
							// A three-state cycle: with no begin, the tap sets the begin; with a
							// begin but no end, the tap sets the end; with both set, the tap
							// starts a new range.
							if (beginDay == -1 || endDay == -1) {
								if (beginDay == -1) {
									beginDay = day2;
									beginmonth = month1;
									endmonth = beginmonth;
									beginYear = year2;
									endYear = beginYear;
									// calStartDate moves, so initData rebuilds the pages around it.
									calStartDate.set(year2 + 1900, month1, day2);
									layout.setBackgroundResource(R.drawable.p70_select01);
									text.setTextColor(mContext.getResources().getColor(com.module.base.R.color.white));
									initData();
								} else if (endDay == -1) {
									// && binds before ||, so this is true when the tap is earlier
									// than the begin date by day in the same month, by month in
									// the same year, or by year. For example, with a begin on the
									// 15th, a tap on the 10th of the same month makes the 10th the
									// begin and the 15th the end. A tap on the begin day itself
									// goes to the else branch and ends the range on that same day.
									if (beginDay > day2 && month1 == beginmonth&& year2 == beginYear
											|| month1 < beginmonth && year2 == beginYear
											|| year2 < beginYear) {
										endDay = beginDay;
										beginDay = day2;
										endmonth = beginmonth;
										beginmonth = month1;
										endYear = beginYear;
										beginYear = year2;
									} else {
										endDay = day2;
										endmonth = month1;
										endYear = year2;
									}
									// The pages are recentred on the tapped date whether it became
									// the begin or the end.
									calStartDate.set(year2 + 1900, month1, day2);
									initData();
								}
							} else {
								// A tap after a full range keeps only the new begin and clears the
								// end.
								beginDay = day2;
								endDay = -1;
								beginmonth = month1;
								beginYear = year2;
								endmonth = beginmonth;
								endYear = beginYear;
								calStartDate.set(year2 + 1900, month1, day2);
								initData();
							}
						}
					}
				});

		return gView;
	}

	/***
	 * 点击上个月触发的操作
	 */
	private void showPreMonth() {
		// The page change fires onPageSelected, which updates the header and currPager.
		viewPager.setCurrentItem(--currPager, true);
	}

	/***
	 * 点击下个月按钮触发的操作
	 */
	private void showNextMonth() {
		viewPager.setCurrentItem(++currPager, true);
	}
	
	private boolean canChooseLatterDay;
	
	public void setCanChooseLatterDay(boolean canChooseLatterDay){
		this.canChooseLatterDay=canChooseLatterDay;
	}
	
	/**
	 * An int that callers can set and read back; this class does not read it itself.
	 */
	private int tag;
	
	public void setTag(int tag){
		this.tag=tag;
	}
	
	public int getTag(){
		return tag;
	}
	private Activity context;
	
	public void onCallback(Date date){
		
	}
}
