/*
 * Shows a full-screen bottom popup with two wheels: one lists hours 00 to 23 and the other lists
 * minutes 00 to 59. Both start at the values in a string whose first two characters are the hour
 * and whose remaining characters are the minutes. The constructor fills both string lists and
 * finds the preset indexes. It then inflates the layout, attaches to each wheel an adapter that
 * reads straight from its list, and selects the preset rows last. Submit reads the selected
 * positions back through the same lists, hands both two-digit strings to the fragment's
 * onBirthCallBackWeek and dismisses. Cancel and a release above the panel only dismiss.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.MainApplication;
import com.selnevik.fragment.AcessSettingFragment;
import com.selnevik.utils.MyUtil;
import com.selnevik.w120plus.R;

import java.util.ArrayList;

public class ShareAcSetWeekWheelPopupWindow extends PopupWindow {
    /**
     * Wheel backed by daysCountList, the 24 hour strings.
     */
    WheelView DayWheel = null;
    /**
     * Wheel backed by yearMonthShowViewList, the 60 minute strings.
     */
    WheelView YearMonthWheel = null;
    View mDecorView = null;
    /**
     * While true, each ScrollRunnable reposts itself after running, so its wheel keeps advancing.
     */
    boolean mStart = false;
    private View mMenuView;
    private NumberDayAdapter adpter;
    private TextView mCancel;
    private TextView mSubmit;
    private String[] listDate;
    private Context context;
    /**
     * Filled by the constructor with "00" to "59"; position i holds i written with two digits.
     */
    private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();
    /**
     * Filled with "00" to "23"; position i holds hour i, so a wheel position indexes it directly.
     */
    private ArrayList<String> daysCountList = new ArrayList<String>();
    /**
     * Row of yearMonthShowViewList that matches the minute part of str_date; stays 0 when nothing
     * matches.
     */
    private int MMIndex;
    /**
     * Row of daysCountList that matches the first two characters of str_date; stays 0 when nothing
     * matches.
     */
    private int HHIndex;

    /**
     * str_date needs at least two characters, or substring throws StringIndexOutOfBoundsException.
     * For "0930", sHH is "09" and sMM is "30", which gives HHIndex 9 and MMIndex 30. A minute part
     * such as "5" matches no entry, because every entry has two digits, so that wheel starts at
     * 00.
     */
    public ShareAcSetWeekWheelPopupWindow(Context context, final AcessSettingFragment playBackPageFragment, String str_date) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.selnevik_dialog_shareaccount, null);
        mCancel = (TextView) mMenuView.findViewById(R.id.sd_playback_cancel);
        mSubmit = (TextView) mMenuView.findViewById(R.id.sd_playback_submit);
        yearMonthShowViewList.clear();
        daysCountList.clear();
        String sHH = str_date.substring(0, 2);
        String sMM = str_date.substring(2, str_date.length());
        // One loop fills both lists: each i up to 59 becomes a minute, and only i below 24 also
        // becomes an hour. Single digits get a leading zero so that they compare equal to a
        // zero-padded input.
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                yearMonthShowViewList.add("0" + i);
                if (sMM.equals("0" + i)) {
                    MMIndex = i;
                }
            } else {
                yearMonthShowViewList.add("" + i);
                if (sMM.equals("" + i)) {
                    MMIndex = i;
                }
            }
            if (i < 24) {
                if (i < 10) {
                    daysCountList.add("0" + i);
                    if (sHH.equals("0" + i)) {
                        HHIndex = i;
                    }
                } else {
                    daysCountList.add("" + i);
                    if (sHH.equals("" + i)) {
                        HHIndex = i;
                    }
                }
            }

        }

        this.setContentView(mMenuView);
        //设置PopupWindow的View
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置PopupWindow弹出窗体的宽
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        //设置PopupWindow弹出窗体的高
        this.setFocusable(true);
        //设置PopupWindow弹出窗体可点击
        this.setAnimationStyle(R.style.AnimBottom);
        //设置PopupWindow弹出窗体动画效果
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //实例化一个ColorDrawable颜色为透明
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // The top of pop_layout inside the root marks where the visible panel begins; y
                // uses the same root coordinates, so a release above it landed on the transparent
                // area.
                int height = mMenuView.findViewById(com.module.view.R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes each touch that reaches the root view, whether or not it dismissed.
                return true;
            }

        });
        DayWheel = (WheelView) mMenuView.findViewById(R.id.wheel_day);
        YearMonthWheel = (WheelView) mMenuView.findViewById(R.id.wheel_yearMonth);
        DayWheel.setScrollCycle(false);
        YearMonthWheel.setScrollCycle(false);
        adpter = new NumberDayAdapter();
        DayWheel.setAdapter(adpter);
        NumberYearMonthAdapter yearMonthAdapterview = new NumberYearMonthAdapter();
        YearMonthWheel.setAdapter(yearMonthAdapterview);
        DayWheel.setOnItemSelectedListener(mListener);
        YearMonthWheel.setOnItemSelectedListener(mListener);
        formatData();
        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareAcSetWeekWheelPopupWindow.this.dismiss();

            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each adapter serves its list in order, so a wheel position maps one-to-one onto
                // its list and get yields the shown string.
                int DayPos = DayWheel.getSelectedItemPosition();
                int YearMonthPos = YearMonthWheel.getSelectedItemPosition();
                String Day = daysCountList.get(DayPos);
                String YearMonth = yearMonthShowViewList.get(YearMonthPos);
                // Hour string first, minute string second, both two digits, for example "09" and
                // "30".
                playBackPageFragment.onBirthCallBackWeek(Day, YearMonth);
                ShareAcSetWeekWheelPopupWindow.this.dismiss();

            }
        });
        // Runs after the adapters are attached, so the wheels have rows to select; HHIndex is at
        // most 23 and MMIndex at most 59, always inside the list sizes.
        DayWheel.setSelection(HHIndex);
        YearMonthWheel.setSelection(MMIndex);
    }

    /**
     * Starts both wheels stepping: the first runnable runs on the next pass of the message loop,
     * and the second is posted 50 ms later.
     */
    private void startScrolling() {
        DayWheel.post(new ScrollRunnable(DayWheel));
        YearMonthWheel.postDelayed(new ScrollRunnable(YearMonthWheel), 50);
    }

    private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view,
                                   int position, long id) {
            formatData();
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }
    };

    private void formatData() {

    }

    /**
     * Advances its wheel one row and wraps to 0 through the modulo; with 24 rows, position 23 goes
     * to 0. It repeats only while mStart is true, reposting with no delay.
     */
    private class ScrollRunnable implements Runnable {

        WheelView mWheelView;

        public ScrollRunnable(WheelView wl) {
            mWheelView = wl;
        }

        @Override
        public void run() {
            int pos = mWheelView.getSelectedItemPosition();
            pos = (pos + 1) % mWheelView.getCount();
            mWheelView.setSelection(pos);
            if (mStart) {
                mWheelView.postDelayed(this, 0);
            }
        }

    }

    /**
     * Serves daysCountList to DayWheel and builds one centered TextView per row at a fixed pixel
     * height.
     */
    private class NumberDayAdapter extends BaseAdapter {

        int mHeight = 50;

        public NumberDayAdapter() {
            // Row height starts at 50 and is passed through MyUtil.dpToPixel before use.
            mHeight = (int) MyUtil.dpToPixel(context, mHeight);
        }

        @Override
        public int getCount() {
            return daysCountList != null ? daysCountList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            if (convertView == null) {
                tv = new TextView(context);
                // TosGallery.LayoutParams with the converted pixel height gives every wheel row
                // the same height.
                tv.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        mHeight));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                ColorStateList csl = MainApplication.getInstance()
                        .getResources()
                        .getColorStateList(com.module.base.R.color.k1_set_text);
                tv.setTextColor(csl);
                tv.setGravity(Gravity.CENTER);
                convertView = tv;
            }
            String txt = daysCountList.get(position);
            tv = tv != null ? tv : (TextView) convertView;
            tv.setText(txt);
            return convertView;
        }

    }

    /**
     * Builds rows the same way as NumberDayAdapter, but serves yearMonthShowViewList to
     * YearMonthWheel; getItem returns the minute string at that position.
     */
    private class NumberYearMonthAdapter extends BaseAdapter {

        int mHeight = 50;

        public NumberYearMonthAdapter() {
            // Converts 50 dp into pixels for the density of this context's screen.
            mHeight = (int) MyUtil.dpToPixel(context, mHeight);
        }

        @Override
        public int getCount() {
            return yearMonthShowViewList != null ? yearMonthShowViewList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return yearMonthShowViewList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            if (convertView == null) {
                tv = new TextView(context);
                tv.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        mHeight));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                ColorStateList csl = MainApplication.getInstance()
                        .getResources()
                        .getColorStateList(com.module.base.R.color.k1_set_text);
                tv.setTextColor(csl);
                tv.setGravity(Gravity.CENTER);
                convertView = tv;
            }
            String txt = yearMonthShowViewList.get(position);
            tv = tv != null ? tv : (TextView) convertView;
            tv.setText(txt);
            return convertView;
        }

    }
}
