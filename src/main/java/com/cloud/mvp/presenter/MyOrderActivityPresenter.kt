/*
 * Binds the order activity's view to the lifecycle-aware base presenter without adding any
 * behaviour.
 */
package com.cloud.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.cloud.mvp.contract.MyOrderActivityContract

class MyOrderActivityPresenter : BaseRxLifePresenter<MyOrderActivityContract.IView>(), MyOrderActivityContract.IPresenter {

}
