/*
 * The presenter sets a chime time switch from four integers for enable, week, start and end; the
 * view reports success or an error.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface DoNotDisturbContract{

    interface IView : IViewContract {
       fun onSuccess()

        fun onError(errorMsg :String?)
    }

    interface IPresenter : IPresenterContract {
        fun setChimeTimeSwitch(enable:Int,week:Int,start:Int,end:Int)
    }
}
