package com.selnevik.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

/**
 * Tab bar of radio buttons that reports every tap on a button, including a tap on the button
 * that is already checked (a plain RadioGroup reports changes only).
 */
public class PPCamRadioGroup extends RadioGroup {

	public interface OnClickListener {
		void onClick(View v, int checkedId);
	}

	private OnClickListener mOnClickListener;

	private final View.OnClickListener mChildClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			check(v.getId());
			if (mOnClickListener != null) {
				mOnClickListener.onClick(v, v.getId());
			}
		}
	};

	public PPCamRadioGroup(Context context) {
		super(context);
	}

	public PPCamRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		child.setOnClickListener(mChildClick);
	}
}
