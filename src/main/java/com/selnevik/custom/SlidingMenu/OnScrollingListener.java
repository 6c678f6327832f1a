package com.selnevik.custom.SlidingMenu;

/**
 * Follows the content of a SlidingMenu as it moves. currentX is the content's scroll: 0 when the
 * menu is closed and more negative as the left menu opens.
 */
public interface OnScrollingListener {
	/** The content was dragged to currentX. */
	void onScroll(float currentX);

	/** The content starts to settle from currentX to scrollX over duration ms. */
	void onScroll(int currentX, int scrollX, int duration);
}
