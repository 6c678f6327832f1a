/*
 * Declares a presenter bound to its view contract, adding nothing beyond the base lifecycle
 * presenter except a logger.
 */
package com.belrazo.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.belrazo.mvp.contract.AddDeviceContract

class AddDevicePresenter : BaseRxLifePresenter<AddDeviceContract.IView>(), AddDeviceContract.IPresenter {
    companion object {
        private val LOG = Log.log
    }
}
