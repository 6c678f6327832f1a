/*
 * Binds NetworkContract.IView to the shared lifecycle presenter base, adding nothing but a
 * class-level logger.
 */
package com.login.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.login.mvp.contract.NetworkContract

class NetworkPresenter : BaseRxLifePresenter<NetworkContract.IView>(),NetworkContract.IPresenter{

    companion object {
        private val LOG = Log.getLog()
    }
}
