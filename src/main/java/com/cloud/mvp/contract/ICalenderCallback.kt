/*
 * Callbacks a calendar view raises for select all, cancel all, a date range given as separate day,
 * month and year bounds, and bookmarks.
 */
package com.cloud.mvp.contract

/**
 *@Description:日历接口回调
 */
interface ICalenderCallback {
    //全选
    fun onSelectAll()
    //取消全选
    fun onCancelAllSel()
    //日历回调
    fun onBirthCallBack(beginDay: Int, endDay: Int, beginMonth: Int,endMonth : Int ,beginYear : Int ,endYear :Int)

    fun onBookMarkCallBack()
}
