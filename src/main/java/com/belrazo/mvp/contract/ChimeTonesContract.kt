/*
 * The presenter sends a chime ringtone chosen by an integer index; the view reports success or a
 * nullable error message.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface ChimeTonesContract{

    interface IView : IViewContract {
       fun onSuccess()
        fun onError(errorMsg :String?)
    }

    interface IPresenter : IPresenterContract {
        fun sendChimeRingTones(index: Int)
    }
}
