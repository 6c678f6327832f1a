package com.selnevik.custom.view;

/**
 * Fills the menu that a SwipeMenuListView row shows when swiped.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
