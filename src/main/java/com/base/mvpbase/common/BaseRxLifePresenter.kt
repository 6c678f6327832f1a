package com.base.mvpbase.common

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.base.mvpbase.presenter.IBasePresenter

/**
 * Base presenter: holds the view that attached itself (the MVP base views do so right after creating the
 * presenter) and receives the view's lifecycle; subclasses override the hooks they need and call super.
 */
open class BaseRxLifePresenter<V : IViewContract> : IBasePresenter<V>, IPresenterContract {
    private var view: V? = null

    override val mvpView: V
        get() = view ?: throw IllegalStateException("no view attached to " + javaClass.simpleName)

    @Suppress("UNCHECKED_CAST")
    override fun attachView(view: IViewContract) {
        this.view = view as V
    }

    override fun onResume() {}

    override fun onStop() {}

    override fun onDestroy() {}
}
