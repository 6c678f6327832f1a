package com.base.mvpbase.contract

/**
 * Presenter side of a contract: the MVP base views attach themselves and forward their lifecycle through it.
 */
interface IPresenterContract {
    fun attachView(view: IViewContract)
    fun onResume()
    fun onStop()
    fun onDestroy()
}
