/*
 * Pairs an add-device view, told of success or a nullable error message, with a presenter that
 * adds no methods.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface AddDeviceContract{

    interface IView : IViewContract {
       fun onSuccess()

        fun onError(errorMsg :String?)
    }

    interface IPresenter : IPresenterContract {

    }
}
