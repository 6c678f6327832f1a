/*
 * The view learns of success or a nullable error; the presenter takes an email plus old and new
 * passwords, all non-null.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface ChangePwdContract{

    interface IView : IViewContract {
       fun onSuccess()

        fun onError(errorMsg :String?)
    }

    interface IPresenter : IPresenterContract {
        fun sendChangePassword(
            eamil: String,
            oldPwd: String,
            newPwd: String
        )
    }
}
