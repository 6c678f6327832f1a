/*
 * Pairs an empty view contract with an empty presenter contract, adding nothing to the base MVP
 * interfaces.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface CloudContract {
    interface IView : IViewContract {
    }

    interface IPresenter : IPresenterContract {
    }
}
