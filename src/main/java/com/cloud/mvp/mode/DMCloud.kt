/*
 * Process-wide singleton that hands out one shared, mutable device list by reference.
 */
package com.cloud.mvp.mode

import java.util.ArrayList

object DMCloud {

    private val mMDeviceList:ArrayList<CloudDeviceListBean.DeviceListBean> = ArrayList()

    /**
     * The lock covers only this getter; reads and writes on the returned list run unlocked.
     */
    @Synchronized
    fun getCloudAccountList(): ArrayList<CloudDeviceListBean.DeviceListBean> {
        return mMDeviceList
    }
}
