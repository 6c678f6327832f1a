/*
 * A callback with a success and a failure path, each receiving one String.
 */
package com.base.mvpbase.contract

interface onGetDevicesCallBack {
    fun onSuccess(value: String)
    fun onFail(value: String)
}
