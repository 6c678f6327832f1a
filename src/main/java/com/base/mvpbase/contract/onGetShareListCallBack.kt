/*
 * A callback whose success path receives an Int and whose failure path receives a String.
 */
package com.base.mvpbase.contract

interface onGetShareListCallBack {
    fun onSuccess(type: Int)
    fun onFail(value: String)
}
