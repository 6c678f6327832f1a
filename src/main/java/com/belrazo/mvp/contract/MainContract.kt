/*
 * The presenter asks for the latest firmware given a version string; the view gets a nullable
 * version and URL, or plain success or error.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface MainContract{

    interface IView : IViewContract {
       fun onSuccess()

        fun onError(errorMsg :String?)
        fun onLateFwSuccess(fwVer: String?, url: String?)
    }

    interface IPresenter : IPresenterContract {
        fun sendGetLateFw(version:String)
    }
}
