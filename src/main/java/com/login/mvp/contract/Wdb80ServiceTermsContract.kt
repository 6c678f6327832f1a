/*
 * Pairs a view told of success or an error message with a presenter that adds no methods of its
 * own.
 */
package com.login.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface Wdb80ServiceTermsContract {

    interface IView: IViewContract {
        fun onSuccess()
        fun onError(errorMsg: String?)
    }

    interface IPresenter: IPresenterContract {
    }
}
