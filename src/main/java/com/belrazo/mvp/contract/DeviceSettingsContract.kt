/*
 * The presenter's only added call is a parameterless shutDown; the view reports success or a
 * nullable error message.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface DeviceSettingsContract{

    interface IView : IViewContract {
       fun onSuccess()

        fun onError(errorMsg :String?)
    }

    interface IPresenter : IPresenterContract {
        fun shutDown()
    }
}
