package com.view.rounded;

import android.content.Context;
import android.util.AttributeSet;

/**
 * com.selnevik.custom.rounded.RoundedImageView under the name the Kotlin screens use.
 */
public class RoundedImageView extends com.selnevik.custom.rounded.RoundedImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
