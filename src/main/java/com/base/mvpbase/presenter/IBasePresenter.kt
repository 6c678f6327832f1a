/*
 * Presenter contract that exposes the view it drives, bounded by IViewContract.
 */
package com.base.mvpbase.presenter

import com.base.mvpbase.contract.IViewContract

interface IBasePresenter<V : IViewContract> {

    val mvpView: V
}
