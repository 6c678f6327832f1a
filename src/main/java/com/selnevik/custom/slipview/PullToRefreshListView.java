package com.selnevik.custom.slipview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The records lists: pulled at the top they reload, pulled at the end they load the next page.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return com.view.pulltorefresh.PullToRefreshListView.createList(context);
	}
}
