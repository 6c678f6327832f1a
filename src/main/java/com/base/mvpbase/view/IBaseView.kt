/*
 * View contract that reports which presenter class, a subtype of P, it pairs with.
 */
package com.base.mvpbase.view

import com.base.mvpbase.contract.IPresenterContract

interface IBaseView<out P : IPresenterContract> {

    fun registerPresenter(): Class<out P>
}
