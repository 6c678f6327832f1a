/*
 * Plan subscription contract. onGetPlanList takes two flags, and the view gets the plan list, a
 * bare success, an error, or basic and premium price strings. It declares the same members as
 * PurchaseContract, though the two are unrelated types.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.cloud.mvp.mode.PlanListBean

interface PlanSubscritionContract {
    interface IView : IViewContract {
        fun onSuccess(data: PlanListBean?)

        fun onSuccess()

        fun onError(errorMsg: String?)

        fun onBasicPiceSuccess(data: String?)

        fun onPremiumPiceSuccess(data: String?)

    }

    interface IPresenter : IPresenterContract {
        //获取套餐列表
        fun onGetPlanList(isClickPremium:Boolean,isPu:Boolean)
    }
}
