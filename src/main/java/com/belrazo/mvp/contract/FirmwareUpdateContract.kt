/*
 * The presenter starts a firmware update from a non-null firmware URL and a nullable Account; the
 * view reports success or a nullable error message.
 */
package com.belrazo.mvp.contract

import com.base.database.Account
import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface FirmwareUpdateContract{

    interface IView : IViewContract {
       fun onSuccess()

        fun onError(errorMsg :String?)
    }

    interface IPresenter : IPresenterContract {
        fun sendSetFirmwareUpdate_H(
            fwUrl: String,
            ac: Account?
        )
    }
}
