package com.cloud.activity

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.cloud.fragment.PurchaseBasicFragment
import com.cloud.fragment.PurchasePremiumFragment
import com.cloud.mvp.contract.PurchaseContract
import com.cloud.mvp.mode.PlanListBean
import com.cloud.mvp.presenter.PurchasePresenter
import com.module.cloud.R

/**
 * Buying a cloud plan, opened by a package page's Purchase button: the Basic and Premium purchase pages
 * in ViewPagerPurchase, on the plan of the button ("isclickpremium"), priced from the cloud's plan list.
 */
class PurchaseActivity : BaseMvpFragmentActivity<PurchaseContract.IPresenter>(), PurchaseContract.IView {

    private var basic: PurchaseBasicFragment? = null
    private var premium: PurchasePremiumFragment? = null

    override fun getLayoutId(): Int = R.layout.cloud_activity_purchase

    override fun registerPresenter(): Class<PurchasePresenter> = PurchasePresenter::class.java

    override fun initView() {
        val isClickPremium = intent.getBooleanExtra("isclickpremium", false)
        basic = PurchaseBasicFragment(false)
        premium = PurchasePremiumFragment(intent.getBooleanExtra("planType", false), false)
        val pager = findViewById<ViewPager>(R.id.ViewPagerPurchase)
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = if (position == 0) basic!! else premium!!

            override fun getCount(): Int = 2
        }
        pager.currentItem = if (isClickPremium) 1 else 0
        presenter.onGetPlanList(isClickPremium, false)
    }

    override fun onBasicPiceSuccess(data: String?) {
        basic?.upDataPice(data)
    }

    override fun onPremiumPiceSuccess(data: String?) {
        premium?.upDataPice(data)
    }

    // The plan list itself is not shown here: only its prices are.
    override fun onSuccess(data: PlanListBean?) {}

    override fun onSuccess() {}

    override fun onError(errorMsg: String?) {}
}
