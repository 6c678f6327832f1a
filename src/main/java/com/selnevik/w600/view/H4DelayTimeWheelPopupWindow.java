/*
 * Shows a bottom popup with a cycling wheel of delay values from 0s to 300s, and reports the
 * chosen value back to H4SettingDelayFragment. The constructor fills secondeLists before
 * DelayTimeAdapter is attached, because the adapter reads that same list for its row count and row
 * text. Submit sends the wheel position, not the label, together with the isExit flag given at
 * construction, and then dismisses the popup. Cancel, or a touch released above the content, only
 * dismisses it.
 */
package com.selnevik.w600.view;

import android.content.Context;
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

import com.selnevik.custom.view.TosAdapterView;
import com.selnevik.custom.view.TosGallery;
import com.selnevik.custom.view.WheelView;
import com.selnevik.utils.MyUtil;
import com.selnevik.w120plus.R;
import com.selnevik.w600.fragment.H4SettingDelayFragment;

import java.util.ArrayList;

public class H4DelayTimeWheelPopupWindow extends PopupWindow  {

	private Context context;
	private View mMenuView;
	private Button mCancel;
	private Button mSubmit;
	private int mindex;
	WheelView mDealyTimeWheel = null;
	View mDecorView = null;
	boolean mStart = false;
	private String dayTime;
	/**
	 * Wheel labels, where position n holds the text for n seconds, so a position can be used
	 * directly as a seconds value.
	 */
	private ArrayList<String> secondeLists = new ArrayList<String>();
	@SuppressWarnings("deprecation")
	public H4DelayTimeWheelPopupWindow(Context context, final H4SettingDelayFragment delayFragment,int index,final boolean isExit) {
		super(context);
		this.context = context;
		this.mindex=index;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.aw1s_popwin_delay_time,  null);
		mCancel = (Button) mMenuView.findViewById(R.id.sd_device_cancel);
		mSubmit = (Button) mMenuView.findViewById(R.id.sd_device_submit);
		
		secondeLists.clear();
		if (secondeLists.size() == 0) {
			secondeLists.add("0s");
			// Adds "1s" through "300s" after the leading "0s", giving 301 rows; for example, i =
			// 29 adds "30s" at position 30.
			for (int i = 0; i < 300; i++) {
				secondeLists.add((i+1)*1+"s");
			}
		}
		
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 背景黑色或透明
		ColorDrawable dw = new ColorDrawable(this.context.getResources().getColor(R.color.h4_dialog_background));
		this.setBackgroundDrawable(dw);
		
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The top edge of pop_layout inside mMenuView; because the listener sits on
				// mMenuView, event.getY() uses the same coordinates, so a smaller y means the
				// finger lifted above the visible content.
				int height = mMenuView.findViewById(com.module.view.R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						H4DelayTimeWheelPopupWindow.this.dismiss();
					}
				}
				// Returns true for every touch, so the event is consumed whether or not the popup
				// closes.
				return true;
			}
		});
		
		mDealyTimeWheel = (WheelView) mMenuView.findViewById(R.id.format_day);
		// Scroll cycling is on for this wheel, while the date-format and hub wheels turn it off.
		mDealyTimeWheel.setScrollCycle(true);
		mDealyTimeWheel.setAdapter(new DelayTimeAdapter());
		mDealyTimeWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			}
			
			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
				
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				H4DelayTimeWheelPopupWindow.this.dismiss();
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position equals the seconds value, for example position 45 for "45s"; the
				// fragment receives no label text.
				int index = mDealyTimeWheel.getSelectedItemPosition();
				delayFragment.callback(index,isExit);
				H4DelayTimeWheelPopupWindow.this.dismiss();
			}
		});
		// An index of -1 means no prior choice, and then the wheel starts on position 1 ("1s")
		// rather than on "0s".
		if (mindex != -1) {
			mDealyTimeWheel.setSelection(mindex);
		} else {
			mDealyTimeWheel.setSelection(1);
		}
	}
	
	private class DelayTimeAdapter extends BaseAdapter {

		/**
		 * Row height starts as 50 and is converted through MyUtil.dpToPixel once per adapter.
		 */
		int mHeight = 50;

		public DelayTimeAdapter() {
			mHeight = (int) MyUtil.dpToPixel(context, mHeight);
		}

		@Override
		public int getCount() {
			return secondeLists != null ? secondeLists.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return secondeLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = null;
			// A new row is a centered TextView that spans the full width and is mHeight pixels
			// tall; recycled rows keep this styling and only get new text below.
			if (convertView == null) {
				convertView = new TextView(context);
				convertView.setLayoutParams(new TosGallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				text = ((TextView) convertView);
  				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
				text.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
				text.setGravity(Gravity.CENTER);
			 } 
		
			String string = secondeLists.get(position);
			// A recycled row is already a styled TextView, so it only needs a cast before its text
			// is replaced.
			if (text == null) {
				text = (TextView) convertView;
			} 
			text .setText(string);
			return convertView;
		}
  }
}
