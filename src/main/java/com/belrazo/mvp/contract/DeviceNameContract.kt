/*
 * The presenter sends a non-null device nickname; the view reports success or a nullable error
 * message.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface DeviceNameContract{

    interface IView : IViewContract {
       fun onSuccess()

        fun onError(errorMsg :String?)
    }

    interface IPresenter : IPresenterContract {
        fun setDeviceNikeName(name:String)
    }
}
