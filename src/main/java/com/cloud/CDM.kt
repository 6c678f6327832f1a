package com.cloud

import com.cloud.mvp.mode.CloudDeviceListBean
import java.util.ArrayList

/**
 * The cloud device screen's lists (devices with a plan, devices without), kept across its restarts.
 */
object CDM {

    private val mCloudDeviceList: MutableList<CloudDeviceListBean.DeviceListBean?> = ArrayList()
    private val mCloudNoPlanList: MutableList<CloudDeviceListBean.DeviceListBean?> = ArrayList()

    @Synchronized
    fun getCloudDeviceList(): MutableList<CloudDeviceListBean.DeviceListBean?> {
        return mCloudDeviceList
    }

    @Synchronized
    fun getCloudNoPlanList(): MutableList<CloudDeviceListBean.DeviceListBean?> {
        return mCloudNoPlanList
    }
}
