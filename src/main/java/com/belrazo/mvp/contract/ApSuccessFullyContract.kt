/*
 * Defines a view that reports only a nullable error message and a presenter that adds no methods.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface ApSuccessFullyContract{

    interface IView : IViewContract {
        fun onError(errorMsg :String?)

    }

    interface IPresenter : IPresenterContract {

    }
}
