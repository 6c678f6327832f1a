package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

/**
 * Chime volume and light settings, each picked by index.
 */
interface ChimeSettingContract{

    interface IView : IViewContract {
       fun onSuccess()
        fun onError(errorMsg :String?)
    }

    interface IPresenter : IPresenterContract {
        fun sendChimeVolume(index: Int)
        fun sendChimeLight(index: Int)
    }
}
