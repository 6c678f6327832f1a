/*
 * Premium purchase contract whose presenter fetches a plan price by a nullable plan id. Its view
 * declares no callbacks.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface PurchasePremiumContract {
    interface IView : IViewContract {
    }

    interface IPresenter : IPresenterContract {
        fun getSelnevikCloudPlanPrice(planId :String?)
    }
}
