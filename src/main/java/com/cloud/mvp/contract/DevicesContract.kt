/*
 * Links the device screen to its presenter. The presenter loads plans, requests prices for device
 * ids, toggles list visibility and sets the video upload switch.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.cloud.mvp.mode.CloudDeviceListBean
import com.view.SwitchButton

interface DevicesContract {
    interface IView : IViewContract {
        /**
         * Delivers three flags and two separate, nullable-element device lists in one call, so the
         * view updates all of them together.
         */
        fun onCloudPlanStatus(isNoPayPlan : Boolean , isShowCustomerService : Boolean ,isUpgrade : Boolean ,deviceList: MutableList<CloudDeviceListBean.DeviceListBean?> ,noPlanList : MutableList<CloudDeviceListBean.DeviceListBean?>)
        fun onError(errorMsg: String?)
        fun onSwitchStatus(status:Int)
    }

    interface IPresenter : IPresenterContract {
        fun onListShowHide()

        fun onGetCloudPlanList()

        fun getCloudPlanPrice(deviceList: List<String?>)

        /**
         * Receives the SwitchButton itself along with the devices and the target state.
         */
        fun setCloudVideoUploadSwitch(list: List<CloudDeviceListBean.DeviceListBean?>, switchState: Int, switchButton: SwitchButton)
    }
}
