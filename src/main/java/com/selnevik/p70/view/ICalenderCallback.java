package com.selnevik.p70.view;

/**
 * Callback for a chosen date and time.
 */
public interface ICalenderCallback {
	/**
	 * Receives the chosen date and time plus the day of week.
	 */
	public void onBirthCallBack(int mYear, int mMonth, int mDay, int Hour, int Minute, int iDayOfWeek);
}
