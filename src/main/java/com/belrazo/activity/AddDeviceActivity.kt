package com.belrazo.activity

import android.os.Bundle
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.belrazo.fragment.AddDeviceFragment
import com.belrazo.mvp.contract.AddDeviceContract
import com.belrazo.mvp.presenter.AddDevicePresenter
import com.module.wdb80.R

/**
 * Adds a doorbell: starts with the choice of set-up (AddDeviceFragment) in addDeviceMain_frame; the
 * set-up screens replace each other there and finish the activity themselves.
 */
class AddDeviceActivity : BaseMvpFragmentActivity<AddDeviceContract.IPresenter>(), AddDeviceContract.IView {

    override fun getLayoutId(): Int {
        return R.layout.wdb80_activity_add_device
    }

    override fun registerPresenter(): Class<AddDevicePresenter> {
        return AddDevicePresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.addDeviceMain_frame, AddDeviceFragment()).commit()
        }
    }

    // The presenter has no calls, so neither is called.
    override fun onSuccess() {}

    override fun onError(errorMsg: String?) {}
}
