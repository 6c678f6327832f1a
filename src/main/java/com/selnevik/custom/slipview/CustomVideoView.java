package com.selnevik.custom.slipview;

import android.content.Context;
import android.util.AttributeSet;

import com.selnevik.custom.fullvideoview.FullVideoView;

/**
 * The welcome screen's video view: a FullVideoView, filling the size its parent gives it.
 */
public class CustomVideoView extends FullVideoView {

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
