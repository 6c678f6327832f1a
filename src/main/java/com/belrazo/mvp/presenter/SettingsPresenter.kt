/*
 * Presenter for the main settings screen; it adds no requests or callbacks of its own.
 */
package com.belrazo.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.belrazo.mvp.contract.SettingsContract

class SettingsPresenter : BaseRxLifePresenter<SettingsContract.IView>(), SettingsContract.IPresenter {
    companion object {
        private val LOG = com.base.utils.Log.log
    }

}
