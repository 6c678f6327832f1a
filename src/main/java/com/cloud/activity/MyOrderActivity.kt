/*
 * Hosts the cloud order screens in one container and opens on the order list.
 */
package com.cloud.activity

import android.os.Bundle
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.cloud.mvp.contract.MyOrderActivityContract
import com.cloud.mvp.presenter.MyOrderActivityPresenter
import com.cloud.order.MyOrderFragment
import com.module.cloud.R

/**
 * The user's cloud orders (MyOrderFragment) in cloud_frame; an order's details replace the list there.
 */
class MyOrderActivity : BaseMvpFragmentActivity<MyOrderActivityContract.IPresenter>(), MyOrderActivityContract.IView {

    override fun getLayoutId(): Int {
        return R.layout.cloud_activity_main
    }

    override fun registerPresenter(): Class<MyOrderActivityPresenter> {
        return MyOrderActivityPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // shown fragment, and adding the list again would put a second one over it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.cloud_frame, MyOrderFragment()).commit()
        }
    }
}
