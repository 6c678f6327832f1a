/*
 * Telephone numbers contract. One presenter call updates four entries at once, each an integer id
 * paired with a nullable number string. The view declares no callbacks.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface TelephoneNumbersContract {
    interface IView : IViewContract {

    }

    interface IPresenter : IPresenterContract {
        fun sendTelephoneUpdate(policeID: Int, hospitalID: Int, fireAlarmID: Int, familyID: Int, policeNum: String?, hospitalNum: String?, fireAlalarmNum: String?, familyNum: String?)
    }
}
