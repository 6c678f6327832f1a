/*
 * Bottom popup with one non-wrapping WheelView over a fixed label array; each row is a centred 16
 * dp black TextView 50 dp tall. The wheel starts at the given row when it is in range, otherwise
 * at row 0, where setAdapter leaves it. Each selection change is forwarded to onScrolled, which
 * does nothing unless overridden. Submit passes the selected position and its label to onPicked,
 * then dismisses. Cancel, or a release above the panel, dismisses without calling onPicked.
 */
package com.selnevik.db20.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.custom.view.TosAdapterView;
import com.selnevik.custom.view.TosGallery;
import com.selnevik.custom.view.WheelView;
import com.selnevik.utils.MyUtil;
import com.selnevik.w120plus.R;

/**
 * Bottom popup with one wheel of labels, in the layout of DB20TimeWheel. Scrolling reports the
 * row under the cursor, submit the chosen row and its label.
 */
public abstract class DB20ListWheel extends PopupWindow {
	private final String[] labels;
	private final WheelView wheel;

	public DB20ListWheel(final Context context, String[] labels, int selection) {
		super(context);
		this.labels = labels;
		final View menuView = LayoutInflater.from(context).inflate(R.layout.pt180_dialog_devicetime, null);
		TextView cancel = (TextView) menuView.findViewById(R.id.sd_device_cancel);
		TextView submit = (TextView) menuView.findViewById(R.id.sd_device_submit);
		submit.setTextColor(context.getResources().getColor(com.module.base.R.color.db20_button_blue));
		cancel.setTextColor(context.getResources().getColor(R.color.white_gray));
		setContentView(menuView);
		setWidth(LayoutParams.MATCH_PARENT);
		// The popup fills the screen, so the touch listener also sees touches above the panel.
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// a release above the panel closes the window
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top = menuView.findViewById(com.module.view.R.id.pop_layout).getTop();
				// Compares the release point with the panel's top, both in menuView coordinates.
				// Every touch is consumed.
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					dismiss();
				}
				return true;
			}
		});
		final int rowHeight = (int) MyUtil.dpToPixel(context, 50);
		wheel = (WheelView) menuView.findViewById(R.id.format_day);
		// Without wrapping, the selection stays between the first and last label.
		wheel.setScrollCycle(false);
		wheel.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return DB20ListWheel.this.labels.length;
			}

			@Override
			public Object getItem(int position) {
				return DB20ListWheel.this.labels[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reusing is safe because every row is a TextView built here.
				TextView row = (TextView) convertView;
				if (row == null) {
					row = new TextView(context);
					// The fixed row height becomes the wheel's item size, since TosGallery
					// measures item 0.
					row.setLayoutParams(new TosGallery.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
					row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					row.setTextColor(Color.BLACK);
					row.setGravity(Gravity.CENTER);
				}
				row.setText(DB20ListWheel.this.labels[position]);
				return row;
			}
		});
		// An out-of-range selection is ignored.
		if (selection >= 0 && selection < labels.length) {
			wheel.setSelection(selection);
		}
		wheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
				onScrolled(position);
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = wheel.getSelectedItemPosition();
				onPicked(position, DB20ListWheel.this.labels[position]);
				dismiss();
			}
		});
	}

	protected void onScrolled(int position) {
	}

	protected abstract void onPicked(int position, String label);
}
