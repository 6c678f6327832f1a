/*
 * The presenter sets a timezone, resets the device and queries the latest firmware for the current
 * version; the view receives a nullable version and URL, or success or error.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface SettingsAboutContract{

    interface IView : IViewContract {
       fun onSuccess()
        fun onError(errorMsg :String?)
        fun onLateFwSuccess(fwVer: String?, url: String?)
    }

    interface IPresenter : IPresenterContract {
        fun sendSetTimezone(timezone:String)
        fun sendDeviceReset()
        fun sendGetLateFw(currentFw:String)
    }
}
