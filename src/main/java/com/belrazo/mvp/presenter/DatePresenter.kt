/*
 * Keeps isFragStart true from onResume until onStop. All other presenter behaviour comes from
 * BaseRxLifePresenter.
 */
package com.belrazo.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.belrazo.mvp.contract.DateContract

class DatePresenter : BaseRxLifePresenter<DateContract.IView>(), DateContract.IPresenter {
    private var isFragStart = false
    companion object {
        private val LOG = Log.log
    }


    /**
     * Each override calls super first, so the base lifecycle handling runs before the flag
     * changes.
     */
    override fun onResume() {
        super.onResume()
        isFragStart = true
    }

    override fun onStop() {
        super.onStop()
        isFragStart = false
    }


}
