/*
 * Declares empty view and presenter contracts that carry only the base MVP interfaces.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface PackageContract {
    interface IView : IViewContract {
    }

    interface IPresenter : IPresenterContract {
    }
}
