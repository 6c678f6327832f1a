/*
 * Callback for the cloud upload switch, carrying a mutable device list, the target state and the
 * SwitchButton involved.
 */
package com.cloud.mvp.contract

import com.cloud.mvp.mode.CloudDeviceListBean
import com.view.SwitchButton

/**
 *@Description:云番上传开关回调接口
 */
interface onCloudCallBack {
    fun setSelnevikCloudVideoUploadSwitch(list: MutableList<CloudDeviceListBean.DeviceListBean?>, state: Int, switchButton: SwitchButton)
}
