/*
 * Presenter for the help screen, tied to HelpContract's view through its base class, adding no
 * behaviour.
 */
package com.login.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.login.mvp.contract.HelpContract

class HelpPresenter :
    BaseRxLifePresenter<HelpContract.IView>(),
    HelpContract.IPresenter{

    companion object {
        private val LOG = Log.log

    }
}
