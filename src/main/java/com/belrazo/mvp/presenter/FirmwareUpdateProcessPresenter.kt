/*
 * Declares the firmware update progress presenter, which has only a logger of its own; all
 * behaviour comes from BaseRxLifePresenter.
 */
package com.belrazo.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.belrazo.mvp.contract.FirmwareUpdateProcessContract

class FirmwareUpdateProcessPresenter : BaseRxLifePresenter<FirmwareUpdateProcessContract.IView>(), FirmwareUpdateProcessContract.IPresenter {


    companion object {
        private val LOG = Log.log
    }
}
