package com.selnevik.custom.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-down refresh around the accessory list: the support library's SwipeRefreshLayout does
 * the work.
 */
public class SqqPullToRefreshView extends SwipeRefreshLayout {

	public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
	}

	public SqqPullToRefreshView(Context context) {
		super(context);
	}

	public SqqPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
