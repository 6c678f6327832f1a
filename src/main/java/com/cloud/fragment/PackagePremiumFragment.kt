/*
 * Shows the Premium plan page of the plan pager. onCreate reads the plan id, term, premium-click
 * flag and source from the arguments and derives the PlanType flag. initView then shows either the
 * purchase button or the details link. Purchasing opens PurchaseActivity and passes a premium
 * marker and PlanType; the details link opens ViewDetailsActivity with no extras.
 */
package com.cloud.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.base.interfaces.OnFragmentBackListener
import com.base.mvpbase.common.fragment.BaseMvpFragment
import com.base.utils.Log
import com.cloud.activity.PurchaseActivity
import com.cloud.activity.ViewDetailsActivity
import com.cloud.mvp.contract.PackageContract
import com.cloud.mvp.presenter.PackagePresenter
import com.module.cloud.R

/**
 * desc:   套餐页--Premium
 */
class PackagePremiumFragment : BaseMvpFragment<PackageContract.IPresenter>(), PackageContract.IView {
    override fun getLayoutId(): Int = R.layout.cloud_frag_package_premium

    companion object {
        private val LOG = Log.log
    }

    private var onFragmentBackListener: OnFragmentBackListener? = null
    private var isClickPremium: Boolean = false
    private var planID: Int = 0
    private var planType: Int = 0
    private var devicePlan: String? = null
    private var from: String? = null
    private var PlanType: Boolean = false

    override fun registerPresenter(): Class<PackagePresenter> = PackagePresenter::class.java //注册Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, every field stays at its default, so PlanType is false and the
        // purchase button shows.
        if (arguments != null) {
            planID = arguments!!.getInt("bs_service_plan_id")
            planType = arguments!!.getInt("length_term")
            devicePlan = arguments!!.getString("devicePlan")
            isClickPremium = arguments!!.getBoolean("isclickpremium")
            from = arguments!!.getString("From")
            // PlanType becomes true only for these two exact id/term pairs. The values come from
            // what PackageFragment forwards, and the 0 defaults give false.
            if ((planID == 19 && planType == 8784) || (planID == 15 && planType == 72)) {
                PlanType = true
            }

        }
    }

    override fun initView() {
        super.initView()
        // The default state is reset first on every initView call, so only an explicit "SCMain"
        // source swaps which view shows.
        requireView().findViewById<Button>(R.id.premiumPurchase_btn).visibility = android.view.View.VISIBLE
        requireView().findViewById<TextView>(R.id.premiumDetail_tv).visibility = android.view.View.GONE
        // When opened from "SCMain", the page hides purchasing and offers only the details link.
        if (from == "SCMain") {
            requireView().findViewById<TextView>(R.id.premiumDetail_tv).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.premiumPurchase_btn).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.premiumDetail_tv).setOnClickListener {
            onStartUrl()
        }
        // The "isclickpremium" extra is always the literal true, whatever the field holds. The
        // "planType" extra carries the Boolean PlanType, not the Int planType.
        requireView().findViewById<Button>(R.id.premiumPurchase_btn).setOnClickListener {
            startActivity(Intent(activity, PurchaseActivity::class.java).putExtra("isclickpremium", true)
                    .putExtra("planType", PlanType))
        }
    }

    /** 跳转详情页 */
    private fun onStartUrl() {
        val intent = Intent(activity, ViewDetailsActivity::class.java)
        startActivity(intent)
    }


    /**
     * PackageFragment calls this when building the pager; it only stores the listener.
     */
    fun setOnBack(onFragmentBackListener: OnFragmentBackListener) {
        this.onFragmentBackListener = onFragmentBackListener
    }

}
