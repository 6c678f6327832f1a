package com.cloud.activity

import android.os.Bundle
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.cloud.fragment.DevicesFragment
import com.cloud.fragment.PlanSubscritionFragment
import com.cloud.mvp.contract.CloudContract
import com.cloud.mvp.presenter.CloudPresenter
import com.module.cloud.R

/**
 * Cloud recording, opened after the cloud login: the devices with their plans (DevicesFragment) in
 * cloud_frame. Opened with "autoPay" (an order's auto-renewal with nothing to renew) it shows the plan
 * subscription instead, with the extras as its arguments.
 */
class CloudActivity : BaseMvpFragmentActivity<CloudContract.IPresenter>(), CloudContract.IView {

    override fun getLayoutId(): Int {
        return R.layout.cloud_activity_main
    }

    override fun registerPresenter(): Class<CloudPresenter> {
        return CloudPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = if (intent.getStringExtra("autoPay") == "autoPay") PlanSubscritionFragment() else DevicesFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.cloud_frame, fragment).commit()
        }
    }
}
