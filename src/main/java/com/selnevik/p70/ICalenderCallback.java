/*
 * Receives a picked date range as begin and end day, month and year.
 */
package com.selnevik.p70;

public interface ICalenderCallback {
	 public void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear);
}
