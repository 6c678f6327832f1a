package com.selnevik.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the wheel pickers: an adapter-backed view group with one selected position, reported
 * to its OnItemSelectedListener whenever it changes.
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemSelectedListener {
		void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TosAdapterView<?> parent);
	}

	protected int mSelectedPosition = -1;
	private int mReportedPosition = -1;
	private OnItemSelectedListener mOnItemSelectedListener;

	public TosAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public abstract void setSelection(int position);

	/** The view showing the selected item, or null before layout. */
	public abstract View getSelectedView();

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public final OnItemSelectedListener getOnItemSelectedListener() {
		return mOnItemSelectedListener;
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	public int getCount() {
		T adapter = getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	/** Tells the listener once per change of the selected position. */
	protected void checkSelectionChanged() {
		if (mSelectedPosition == mReportedPosition) {
			return;
		}
		mReportedPosition = mSelectedPosition;
		if (mOnItemSelectedListener == null) {
			return;
		}
		if (mSelectedPosition < 0) {
			mOnItemSelectedListener.onNothingSelected(this);
		} else {
			mOnItemSelectedListener.onItemSelected(this, getSelectedView(), mSelectedPosition,
					getAdapter().getItemId(mSelectedPosition));
		}
	}
}
