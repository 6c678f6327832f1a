package com.base.mvpbase.common.act

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.base.interfaces.OnFragmentBackListener
import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.base.mvpbase.view.IBaseView

/**
 * MVP activity: shows getLayoutId(), creates the presenter from registerPresenter(), attaches itself as
 * its view, then calls initView() and initData(); the lifecycle reaches the presenter. A fragment
 * that registers itself with setOnFragmentBackListener gets the back press first.
 */
abstract class BaseMvpFragmentActivity<P : IPresenterContract> : FragmentActivity(), IBaseView<P> {

    lateinit var presenter: P
        private set

    private var onFragmentBackListener: OnFragmentBackListener? = null

    protected abstract fun getLayoutId(): Int

    protected open fun initView() {}

    protected open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        presenter = registerPresenter().newInstance()
        presenter.attachView(this as IViewContract)
        initView()
        initData()
    }

    fun setOnFragmentBackListener(listener: OnFragmentBackListener?) {
        onFragmentBackListener = listener
    }

    override fun onBackPressed() {
        if (onFragmentBackListener?.onBack() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
