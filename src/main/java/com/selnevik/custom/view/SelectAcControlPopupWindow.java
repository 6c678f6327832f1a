package com.selnevik.custom.view;

import android.app.Activity;
import android.view.View;

import com.selnevik.w600.view.W600AcControlPopupWindow;

/**
 * The SOS picker of a W120 remote: the W600 picker with the row of the W120 type lit (1 on, 0 off).
 */
public class SelectAcControlPopupWindow extends W600AcControlPopupWindow {

	public SelectAcControlPopupWindow(Activity context, View.OnClickListener onClickListener, int type) {
		super(context, onClickListener);
		// The W600 picker lights "on" for 0.
		updateSelectIndex(type == 1 ? "0" : "1", context);
	}
}
