/*
 * The view only learns of success; the presenter marks an item read by gid, item event and
 * timestamp, shuts down, and enters or exits settings.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface CallContract{

    interface IView : IViewContract {
        fun onSuccess()

    }

    interface IPresenter : IPresenterContract {
        fun sendSetHaveRead(gid:String,itemEvent:String,time_stamp:String)
        fun shutDown()
        fun enterSetting()
        fun exitSetting()
    }
}
