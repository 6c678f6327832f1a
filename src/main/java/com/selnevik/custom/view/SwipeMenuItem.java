/*
 * Holds the settings of one swipe menu button. A SwipeMenuCreator sets them, and SwipeMenuListView
 * reads them through the package-private getters when it builds the row's buttons.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: background, icon and width in pixels.
 */
public class SwipeMenuItem {

	private final Context mContext;
	private Drawable mBackground;
	/**
	 * A drawable resource id; 0 means no icon is set.
	 */
	private int mIcon;
	/**
	 * Used by the list view as the button's layout width, at full row height.
	 */
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setIcon(int resId) {
		mIcon = resId;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	Drawable getBackground() {
		return mBackground;
	}

	int getIcon() {
		return mIcon;
	}

	int getWidth() {
		return mWidth;
	}
}
