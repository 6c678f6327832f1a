package com.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * com.selnevik.custom.view.RoundProgressBar under the name the Kotlin screens use.
 */
public class RoundProgressBar extends com.selnevik.custom.view.RoundProgressBar {

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
