/*
 * Pairs a view reporting success or a nullable error message with a presenter whose one added
 * method has a default body.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface ApModeContract{

    interface IView : IViewContract {
       fun onSuccess()

        fun onError(errorMsg :String?)
    }

    /**
     * Implementers need not override addDevice, and its mGid and add parameters accept any type.
     */
    interface IPresenter : IPresenterContract {
        // Default implementation does nothing
        fun addDevice(
            email: String?,
            mGid: Any,
            add: Any
        ){

        }
    }
}
