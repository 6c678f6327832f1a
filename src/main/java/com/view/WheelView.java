package com.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel picker of com.selnevik.custom.view, under the name the Kotlin popups use.
 */
public class WheelView extends com.selnevik.custom.view.WheelView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
