package com.selnevik.p70;

/**
 * Reports a picked date range as year, month and day for its start and end.
 */
public interface ICalenderCallback {
	 public void onBirthCallBack(int beginYear, int beginMonth, int beginDay, int endYear, int endMonth, int endDay);
}
