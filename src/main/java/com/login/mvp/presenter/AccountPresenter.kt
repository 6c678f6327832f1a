/*
 * Presenter for the Account contract that adds nothing to BaseRxLifePresenter beyond a logger
 * reference.
 */
package com.login.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.login.mvp.contract.AccountContract

class AccountPresenter: BaseRxLifePresenter<AccountContract.IView>(), AccountContract.IPresenter {

    companion object {
        private val LOG = Log.log
    }
}
