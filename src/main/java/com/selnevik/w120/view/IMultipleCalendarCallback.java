package com.selnevik.w120.view;

/**
 * Receives the chosen range's begin and end parts.
 */
public interface IMultipleCalendarCallback {
	/** 多时间段日历回调(int beginYear, int beginMonth, int beginDay, int endYear, int endMonth, int endDay) **/
	void onBirthCallBack(int beginYear, int beginMonth, int beginDay, int endYear, int endMonth, int endDay);
}
