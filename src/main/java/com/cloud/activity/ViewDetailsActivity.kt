package com.cloud.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.cloud.mvp.contract.PlanSubscritionContract
import com.cloud.mvp.mode.PlanListBean
import com.cloud.mvp.presenter.PlanSubscirionPresenter
import com.module.cloud.R

/**
 * Details of the cloud plans (the detail link of the plan pages): each plan of the cloud's plan list
 * with its description.
 */
class ViewDetailsActivity : BaseMvpFragmentActivity<PlanSubscritionContract.IPresenter>(), PlanSubscritionContract.IView {

    override fun getLayoutId(): Int {
        return R.layout.cloud_activity_main
    }

    override fun registerPresenter(): Class<PlanSubscirionPresenter> {
        return PlanSubscirionPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.actionTitleName_tv).setText(R.string.cloudPackage_details)
        findViewById<View>(R.id.actionBack_ibtn).setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        presenter.onGetPlanList(false, false)
    }

    override fun onSuccess(data: PlanListBean?) {
        val list = findViewById<LinearLayout>(R.id.main_ll)
        list.removeAllViews()
        for (plan in data?.rows ?: mutableListOf<PlanListBean.RowsBean>()) {
            val line = TextView(this)
            line.text = plan.name + ": " + (plan.description ?: "")
            list.addView(line)
        }
    }

    // Only the plan list is shown; the prices that follow it are not.
    override fun onSuccess() {}

    override fun onError(errorMsg: String?) {}

    override fun onBasicPiceSuccess(data: String?) {}

    override fun onPremiumPiceSuccess(data: String?) {}
}
