/*
 * Service terms contract. The presenter sends a privacy setting for a nullable email, and the view
 * receives onSuccess or onError with a nullable message.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface ServiceTermsContract {
    interface IView : IViewContract {
        fun onSuccess()
        fun onError(errorMsg: String?)
    }

    interface IPresenter : IPresenterContract {
        fun sendSetPrivacy(email : String?)
    }
}
