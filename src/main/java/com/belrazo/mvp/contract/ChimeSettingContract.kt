package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

/**
 * Chime volume, picked by index, and light, switched by an en flag.
 */
interface ChimeSettingContract{

    interface IView : IViewContract {
       fun onSuccess()
        fun onError(errorMsg :String?)
    }

    interface IPresenter : IPresenterContract {
        fun sendChimeVolume(index: Int)
        fun sendChimeLight(enable: Int)
    }
}
