/*
 * Callback that delivers a chosen date as separate year, month and day integers.
 */
package com.selnevik.w120.bean;

public interface ICalendarCallback {

	public void onBirthCallBack(int year, int month, int day);

}
