package com.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView with pull-to-refresh at its top and, in Mode.BOTH, at its end.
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
		return createList(context);
	}

	/** The list both pull-to-refresh list views wrap; position 0 is its (empty) pull header, item N at N + 1. */
	public static ListView createList(Context context) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		list.addHeaderView(new View(context), null, false);
		return list;
	}
}
