package com.selnevik.custom.slipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh with one listener for both ends: getRefreshType() tells which end was pulled,
 * 1 for the top (reload) and 2 for the end (next page).
 */
public abstract class PullToRefreshBase<T extends View> extends com.view.pulltorefresh.PullToRefreshBase<T> {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public static final int REFRESH_PULL_DOWN = 1;
	public static final int REFRESH_PULL_UP = 2;

	private int mRefreshType = REFRESH_PULL_DOWN;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final int getRefreshType() {
		return mRefreshType;
	}

	public final void setOnRefreshListener(final OnRefreshListener listener) {
		setOnRefreshListener(new OnRefreshListener2<T>() {
			@Override
			public void onPullDownToRefresh(com.view.pulltorefresh.PullToRefreshBase<T> refreshView) {
				mRefreshType = REFRESH_PULL_DOWN;
				listener.onRefresh();
			}

			@Override
			public void onPullUpToRefresh(com.view.pulltorefresh.PullToRefreshBase<T> refreshView) {
				mRefreshType = REFRESH_PULL_UP;
				listener.onRefresh();
			}
		});
	}
}
