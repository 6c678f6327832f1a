/*
 * Links order confirmation to its presenter. The presenter requests cloud payment info, saves a
 * payment id against an order and activates plans by integer id. Results come back through
 * onUpdateOrder, with possibly null data, or through onError.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.cloud.mvp.mode.CloudOrderPlanInFoBean

/**
 *@Description:订单确认契约类
 */
interface CompleteOrderContract {

    interface IView : IViewContract {
        fun onError(errorMsg: String?)
        fun onUpdateOrder(data: CloudOrderPlanInFoBean?)
    }

    interface IPresenter : IPresenterContract {
        fun getSelnevikCloudPayInFo(device_ids: ArrayList<String>,plan_id :String, amount :String, price_id :String, quantity :String, payment :String)

        fun savePaymentInfo(mPaymentId : String ,order_id:String)

        fun getSelnevikCloudScheduleActive(active_plan: List<Int>)
    }
}
