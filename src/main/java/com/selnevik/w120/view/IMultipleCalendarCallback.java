package com.selnevik.w120.view;

/**
 * Receives the chosen range's begin and end parts.
 */
public interface IMultipleCalendarCallback {
	/** 多时间段日历回调(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear) **/
	void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear);
}
