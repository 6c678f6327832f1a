/*
 * Binds the cloud contract's view to the lifecycle-aware base presenter and adds only a logger.
 */
package com.cloud.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.cloud.mvp.contract.CloudContract

class CloudPresenter : BaseRxLifePresenter<CloudContract.IView>(), CloudContract.IPresenter {

    companion object {
        private val LOG: Log = Log.log

    }

}
