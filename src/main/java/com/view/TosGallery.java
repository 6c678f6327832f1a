package com.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * com.selnevik.custom.view.TosGallery under the name the Kotlin popups use; Kotlin does not see
 * nested classes through a subclass, so LayoutParams is named here too.
 */
public class TosGallery extends com.selnevik.custom.view.TosGallery {

	public static class LayoutParams extends com.selnevik.custom.view.TosGallery.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
