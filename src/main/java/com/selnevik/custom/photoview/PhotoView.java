package com.selnevik.custom.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable image (pinch, double tap, pan): PhotoView 1.2.4 (uk.co.senab.photoview) does the work.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
