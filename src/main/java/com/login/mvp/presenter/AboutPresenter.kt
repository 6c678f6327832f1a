/*
 * Presenter for the About contract that adds nothing to BaseRxLifePresenter except a logger
 * reference.
 */
package com.login.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.login.mvp.contract.AboutContract

class AboutPresenter: BaseRxLifePresenter<AboutContract.IView>(), AboutContract.IPresenter {

    companion object {
        private val LOG = Log.log
    }
}
