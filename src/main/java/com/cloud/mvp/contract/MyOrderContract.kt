/*
 * Order list contract. The presenter loads the list or deletes an order, though DeleteOrder takes
 * no id here. The view receives the list, possibly null, through onOrderSuccess.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.cloud.mvp.mode.MyOrderListBean

interface MyOrderContract {
    interface IView : IViewContract {
        fun onOrderSuccess(data : MyOrderListBean?)
    }

    interface IPresenter : IPresenterContract {
        fun sendGetOrderList()

        fun DeleteOrder()
    }
}
