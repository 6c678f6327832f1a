/*
 * sendPushEmailCode and sendAddPushEmail take the same user email, push email, device ID and tage,
 * all non-null, the latter adding an emailCode; the view's onSuccess hands back a nullable message
 * together with a nullable tage.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface SettingsAddOtherEmailContract{

    interface IView : IViewContract {
       fun onSuccess(successMsg:String?,tage:String?)
        fun onError(errorMsg :String?)
    }

    interface IPresenter : IPresenterContract {
        fun sendPushEmailCode(
            userEmail: String,
            pushEmail: String,
            deviceID: String,
            tage: String
        )
        fun sendAddPushEmail(
            userEmail: String,
            pushEmail: String,
            deviceID: String,
            emailCode: String,
            tage: String
        )
    }
}
