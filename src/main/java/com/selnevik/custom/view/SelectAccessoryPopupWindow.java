package com.selnevik.custom.view;

import android.app.Activity;
import android.view.View;

import com.selnevik.w600.view.W600SelectAccessoryPopupWindow;

/**
 * The zone picker of a W120 detector: the W600 picker with the row of the W120 zone type lit
 * (0 24-hour, 1 normal, 2 home, 3 delay).
 */
public class SelectAccessoryPopupWindow extends W600SelectAccessoryPopupWindow {
	/** The W600 codes of the W120 zone types, by W120 type. */
	private static final String[] W600_TYPE = {"3", "1", "0", "17"};

	public SelectAccessoryPopupWindow(Activity context, View.OnClickListener onClickListener, int type) {
		super(context, onClickListener);
		if (type >= 0 && type < W600_TYPE.length) {
			updateSelectIndex(W600_TYPE[type], context);
		}
	}
}
