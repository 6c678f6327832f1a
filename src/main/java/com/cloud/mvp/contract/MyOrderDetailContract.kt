/*
 * Order detail contract. The presenter deletes an order by id or sets its auto_pay value. The view
 * learns of the deletion or receives an order URL, which may be null.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface MyOrderDetailContract {
    interface IView : IViewContract {
        fun onDeleteOrder()

        fun onOrderUrl(url: String?)
    }

    interface IPresenter : IPresenterContract {
        fun DeleteOrder(id : Int)

        fun setAutoRenewal(order_ids: Int,auto_pay:Int)
    }
}
