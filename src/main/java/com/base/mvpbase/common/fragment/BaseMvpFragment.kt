package com.base.mvpbase.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.mvpbase.contract.IPresenterContract
import mvp.ljb.kt.view.MvpFragment

/**
 * MVP fragment that inflates getLayoutId(), calls initView() once its view exists and initData()
 * once the host activity is created; subclasses override those hooks and call super.
 */
abstract class BaseMvpFragment<P : IPresenterContract> : MvpFragment<P>() {

    protected abstract fun getLayoutId(): Int

    protected open fun initView() {}

    protected open fun initData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
    }

    /** The view made in onCreateView; throws before it exists or after it is destroyed. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
}
