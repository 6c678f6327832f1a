/*
 * Binds MoreContract.IView to the shared lifecycle presenter base, adding only a class-level
 * logger.
 */
package com.login.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.login.mvp.contract.MoreContract

class MorePresenter : BaseRxLifePresenter<MoreContract.IView>(),MoreContract.IPresenter{

    companion object {
        private val LOG = Log.getLog()
    }
}
