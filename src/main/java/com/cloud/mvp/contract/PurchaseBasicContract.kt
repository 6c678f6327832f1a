/*
 * Basic purchase contract whose presenter fetches a plan price by a nullable plan id. Its view
 * declares no callbacks.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import org.json.JSONException

interface PurchaseBasicContract {
    interface IView : IViewContract {
    }

    interface IPresenter : IPresenterContract {
        @Throws(JSONException::class)
        fun getPlanPrice(planId :String?)
    }
}
