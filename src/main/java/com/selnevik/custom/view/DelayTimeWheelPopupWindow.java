/*
 * Builds a full-screen bottom popup with one looping wheel for picking a delay of 0 to 300
 * seconds. The constructor fills the shared label list, inflates the layout, wires the dismiss and
 * confirm handlers, and then preselects a row. The inner adapter reads the same list to draw the
 * wheel rows. On confirm, the selected wheel position, which equals the number of seconds, goes
 * back to the fragment together with the caller's isExit flag.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.MainApplication;
import com.selnevik.utils.MyUtil;
import com.selnevik.w120fragment.W120SettingDelayFragment;
import com.selnevik.w120plus.R;

import java.util.ArrayList;

public class DelayTimeWheelPopupWindow extends PopupWindow{
	private Context context;
	private View mMenuView;
	private Button mCancel,mSubmit;
	private String dayTime;
	private int mindex;
	WheelView mDealyTimeWheel=null;
	View mDecorView = null;
	boolean mStart = false;
	
	public DelayTimeWheelPopupWindow(Context context,final W120SettingDelayFragment delayFragment,final int mindex,final boolean isExit) {
		super(context);
		
		this.context = context;
		this.mindex = mindex;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater
				.inflate(R.layout.w120s_popwin_delay_time, null);
		mCancel = (Button) mMenuView
				.findViewById(R.id.sd_device_cancel);
		mSubmit = (Button) mMenuView
				.findViewById(R.id.sd_device_submit);
		
	
		// Field initializers run before this constructor body, so the list already exists here.
		// Clearing it and refilling it gives exactly 301 labels.
		secondeLists.clear();
		
			if (secondeLists.size() == 0) {
				secondeLists.add("0s");	
			// Labels are built so that index equals seconds. Index 0 is "0s", and i = 0 adds "1s"
			// at index 1, up to i = 299 adding "300s" at index 300.
			for (int i = 0; i < 300; i++) {
				secondeLists.add(((i  + 1) * 1) + "s");
				}
			}
	
		
		
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// A fully transparent background keeps the screen behind the popup visible around the
		// panel.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		// The popup fills the screen, so a finger lifted above the top edge of the pop_layout
		// panel counts as a tap outside it and closes the popup. Returning true consumes every
		// touch on the root view, including taps below that edge.
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(com.module.view.R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		mDealyTimeWheel = (WheelView) mMenuView.findViewById(R.id.format_day);
		// Cycling lets the wheel wrap from "300s" back to "0s".
		mDealyTimeWheel.setScrollCycle(true);
		mDealyTimeWheel.setAdapter(new DelayTimeAdapter());
		mDealyTimeWheel
				.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
					public void onItemSelected(TosAdapterView<?> parent,
							View view, int position, long id) {
						
					}

					public void onNothingSelected(TosAdapterView<?> parent) {
					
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
				// The position is sent as-is. Because of how the list is built, position n means n
				// seconds.
				int selectedItemPosition = mDealyTimeWheel
						.getSelectedItemPosition();
				delayFragment.callback(selectedItemPosition,isExit);
				dismiss();
			}
		});
		// A caller index of -1 means no previous value, so the wheel starts on position 1 ("1s").
		// Any other index is passed straight to the wheel as a position and should fall within 0
		// to 300.
		if (this.mindex != -1) {
			mDealyTimeWheel.setSelection(mindex);
		}else {
			mDealyTimeWheel.setSelection(1);
		}
	}
	
	/**
	 * This list is shared by the constructor, which fills it, and the adapter, which reads it for
	 * count, items and row text.
	 */
	private ArrayList<String> secondeLists=new ArrayList<String>();
	private class DelayTimeAdapter extends BaseAdapter {

		int mHeight = 50;

		public DelayTimeAdapter() {
			// Row height is 50 dp converted to pixels once. This works because the outer context
			// is assigned before the adapter is created.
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
			TextView view = null;
			// Only newly created rows get layout, size, colour and gravity. A recycled convertView
			// is assumed to be one of these TextViews and only has its text replaced.
			if (convertView == null) {
				view = new TextView(context);
				view.setLayoutParams(new TosGallery.LayoutParams(
						TosGallery.LayoutParams.FILL_PARENT, mHeight));
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				view.setTextColor(MainApplication.getInstance().getResources().getColor(R.color.aw1_nc_text_hint));
				view.setGravity(Gravity.CENTER);
			}
			String text = secondeLists.get(position);
			(view != null ? view : (TextView) convertView).setText(text);
			return view != null ? view : convertView;
		}
	}
	
}
