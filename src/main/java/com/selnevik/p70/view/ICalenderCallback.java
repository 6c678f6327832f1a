package com.selnevik.p70.view;

/**
 * Callback for a picked date range.
 */
public interface ICalenderCallback {
	/**
	 * Receives the picked range's begin and end day, month and year.
	 */
	public void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear);
}
