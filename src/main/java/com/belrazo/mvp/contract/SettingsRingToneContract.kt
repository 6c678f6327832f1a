/*
 * The presenter sends a device's tone and email-enable setting as strings; the view receives a
 * nullable success or error message.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface SettingsRingToneContract{

    interface IView : IViewContract {
       fun onSuccess(successMsg:String?)
        fun onError(errorMsg :String?)
    }

    interface IPresenter : IPresenterContract {
        fun sendPushEmailInfo(deviceID: String,tone: String,emailEn: String)
    }
}
