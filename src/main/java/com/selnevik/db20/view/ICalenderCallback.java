/*
 * Receives a picked date range as days, 1-based months and full years.
 */
package com.selnevik.db20.view;

public abstract interface ICalenderCallback {
	public abstract void onBirthCallBack(int dbeginDay, int dendDay, int dbeginmonth, int dendmonth, int dbeginYear, int dendYear);
}
