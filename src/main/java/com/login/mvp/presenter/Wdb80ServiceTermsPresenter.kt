/*
 * Binds Wdb80ServiceTermsContract.IView to the shared lifecycle presenter base; its only member is
 * a class-level logger.
 */
package com.login.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.login.mvp.contract.Wdb80ServiceTermsContract

class Wdb80ServiceTermsPresenter : BaseRxLifePresenter<Wdb80ServiceTermsContract.IView>(),Wdb80ServiceTermsContract.IPresenter {

    companion object {
        private val LOG = Log.getLog()
    }
}
