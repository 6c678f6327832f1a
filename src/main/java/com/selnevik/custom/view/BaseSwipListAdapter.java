/*
 * Abstract list adapter that adds a per-position swipe check; by default it allows swiping on
 * every position, and subclasses override it to disable individual rows.
 */
package com.selnevik.custom.view;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter{
	public boolean getSwipEnableByPosition(int position){  
		return true;
	}
}
