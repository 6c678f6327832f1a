/*
 * Shows a full-screen popup with a wheel for picking a month filter: the first row is "ALL",
 * followed by the 24 months counting back from the current one. Two parallel lists back the wheel,
 * one with display labels and one with the matching values, so a position means the same entry in
 * both. Each selection change runs formatData, which stores the position in yearMonthIndex and the
 * matching value in dayTime. Submit hands both to the fragment's onBirthCallBack and closes the
 * popup, while Cancel or a tap above the panel only closes it.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.p70.fragment.IP116sNotificationFragment;
import com.selnevik.utils.MyUtil;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.Calendar;

public class NewNotificationPWindow extends PopupWindow{
    
    WheelView YearMonthWheel = null;
    private Button mCancel, mSubmit;
    private View mMenuView;
    View mDecorView = null;

    boolean mStart = false;
    private String dayTime;
    private int yearMonthIndex;
    /**
     * Month names from the list_month resource, index 0 for month 1; the loop below needs at least
     * 12 entries.
     */
    private String[] listDate;
    private Context context;
    /**
     * Labels shown on the wheel, "ALL" and then month name plus year; index-aligned with
     * yearMonthNumList.
     */
    private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();
    /**
     * Values passed back on submit: "ALL", or the year followed by a two-digit month.
     */
    private ArrayList<String> yearMonthNumList = new ArrayList<String>();
    public NewNotificationPWindow(Context context,int nPosition,final IP116sNotificationFragment mNotificationFragment){
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.ip116_dialog_notificationalert, null);
        mCancel = (Button) mMenuView.findViewById(R.id.sd_playback_cancel);
        mSubmit = (Button) mMenuView.findViewById(R.id.sd_playback_submit);
        Calendar cal = Calendar.getInstance();
        int showYear = cal.get(Calendar.YEAR);
        int showMonith = cal.get(Calendar.MONTH) + 1;
        cal.get(Calendar.DAY_OF_MONTH);
        listDate = context.getResources().getStringArray(R.array.list_month);
        yearMonthShowViewList.clear();
        yearMonthNumList.clear();
        yearMonthNumList.add("ALL");
        yearMonthShowViewList.add("ALL");
        // Builds 24 months, newest first. When the month counter reaches 0 it wraps to 12 and the
        // year drops by one: starting from month 2 of year Y the values are Y02, Y01, then
        // (Y-1)12.
        for (int i = 1; i < 25; i++) {
            if (showMonith == 0) {
                showMonith = 12;
                showYear--;
            }
            yearMonthShowViewList.add(listDate[showMonith - 1] + " " + showYear);
            // Pads months below 10 with a zero so every value has six digits; month 3 of year Y
            // gives Y03, not Y3.
            if (showMonith < 10) {
                yearMonthNumList.add(showYear + "0" + showMonith);
            } else {
                yearMonthNumList.add("" + showYear + showMonith);
            }
            showMonith--;
        }
        // 设置弹出窗口的View
        this.setContentView(mMenuView);
        // 设置弹出窗口的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗口的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗口可点击
        this.setFocusable(true);
        // 设置弹出窗口动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(com.module.view.R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release above the panel only dismisses; nothing is reported to the
                    // fragment.
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        YearMonthWheel = (WheelView) mMenuView.findViewById(R.id.wheel_yearMonth);
        YearMonthWheel.setScrollCycle(false);
        // Adapter and listener must be set before formatData reads the selected position and
        // before the setSelection call below.
        YearMonthWheel.setAdapter(new NumberYearMonthAdapter());
        YearMonthWheel.setOnItemSelectedListener(mListener);
        // Sets dayTime and yearMonthIndex from the wheel's current position, so Submit has a value
        // even if the user never scrolls.
        formatData();
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dayTime.isEmpty()) {
                    return;
                } else {
                    mNotificationFragment.onBirthCallBack(dayTime, yearMonthIndex);
                    dismiss();
                }
            }
        });

        // nPosition indexes the same lists as yearMonthIndex, where 0 is the "ALL" row.
        YearMonthWheel.setSelection(nPosition);
        
    }

    private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
            formatData();
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {
        }
    };

    /**
     * Moves the wheel one row forward per run and wraps to the first row after the last; with 25
     * rows, position 24 becomes 0. It reposts itself with no delay as long as mStart is true.
     */
    private class ScrollRunnable implements Runnable {
        WheelView mWheelView;

        public ScrollRunnable(WheelView wheelView) {
            mWheelView = wheelView;
        }

        @Override
        public void run() {
            int position = mWheelView.getSelectedItemPosition();
            position = (position + 1) % mWheelView.getCount();
            mWheelView.setSelection(position);
            if (mStart)
                mWheelView.postDelayed(this, 0);
        }
    }

    /**
     * Starts the automatic scrolling after a 50 ms delay on the wheel's own message queue.
     */
    private void startScrolling() {
        YearMonthWheel.postDelayed(new ScrollRunnable(YearMonthWheel), 50);
    }

    private class NumberYearMonthAdapter extends BaseAdapter {
        /**
         * Row height: 50, converted by MyUtil.dpToPixel.
         */
        int mHeight = 50;

        public NumberYearMonthAdapter() {
            // Converts the 50 dp row height to pixels once, using the context held by the
            // enclosing window.
            mHeight = (int) MyUtil.dpToPixel(context, mHeight);
        }

        @Override
        public int getCount() {
            return yearMonthShowViewList != null ? yearMonthShowViewList.size() : 0;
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
            TextView view = null;

            // Only new views are sized and styled; a reused view keeps that setup and only gets
            // new text.
            if (convertView == null) {
                convertView = new TextView(context);
                convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                view = (TextView) convertView;
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                view.setTextColor(Color.BLACK);
                view.setGravity(Gravity.CENTER);
            }

            String text = yearMonthShowViewList.get(position);

            if (view == null)
                view = (TextView) convertView;

            view.setText(text);

            return convertView;
        }
    }

    /**
     * Must run after each selection change, because Submit reads dayTime and yearMonthIndex and
     * does not query the wheel.
     */
    private void formatData() {
        yearMonthIndex = YearMonthWheel.getSelectedItemPosition();
        dayTime = yearMonthNumList.get(yearMonthIndex);
    }
}
