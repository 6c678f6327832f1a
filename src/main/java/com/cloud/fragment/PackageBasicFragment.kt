/*
 * Shows the Basic plan page inside the plan pager. onCreate copies plan details and the caller's
 * source from the arguments. initView then shows either the purchase button or the details link,
 * never both. Neither click passes extras: the purchase button opens PurchaseActivity and the
 * details link opens ViewDetailsActivity.
 */
package com.cloud.fragment

import android.annotation.SuppressLint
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
import com.view.RotateTextView

/**
 * desc:   套餐页--Basic
 */
@SuppressLint("ValidFragment")
class PackageBasicFragment : BaseMvpFragment<PackageContract.IPresenter>(), PackageContract.IView {
    override fun getLayoutId(): Int = R.layout.cloud_frag_package_basic

    companion object {
        private val LOG = Log.log
    }

    private var onFragmentBackListener: OnFragmentBackListener? = null
    private var planID: Int = 0
    private var planType: Int = 0
    private var devicePlan: String? = null
    private var from: String? = null
    private var PlanType: Boolean = false

    override fun registerPresenter(): Class<PackagePresenter> = PackagePresenter::class.java //注册Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the fields keep their defaults, so from is not "SCMain" and the
        // purchase button stays visible. PackageFragment passes only devicePlan and From to this
        // page, so the Bundle's getInt yields 0 for the id and term.
        if (arguments != null) {
            devicePlan = arguments!!.getString("devicePlan")
            planID = arguments!!.getInt("bs_service_plan_id")
            planType = arguments!!.getInt("length_term")
            from = arguments!!.getString("From")
            // PlanType becomes true only for these two exact id/term pairs. Any other combination,
            // including the 0 defaults, leaves it false.
            if ((planID == 19 && planType == 8784) || (planID == 15 && planType == 72)) {
                PlanType = true
            }
        }
    }

    override fun initView() {
        super.initView()

        // Both ribbon labels are drawn rotated by 45 degrees.
        requireView().findViewById<RotateTextView>(R.id.RotateTextView1).degrees = 45
        requireView().findViewById<RotateTextView>(R.id.RotateTextView2).degrees = 45
        // The default state is set first on every initView call, and the "SCMain" branch below
        // then overrides it.
        requireView().findViewById<Button>(R.id.basicPurchase_btn).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.basicDetail_tv).visibility = View.GONE
        // When opened from "SCMain", the page hides purchasing and offers only the details link.
        if (from == "SCMain") {
            requireView().findViewById<Button>(R.id.basicPurchase_btn).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.basicDetail_tv).visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.basicDetail_tv).setOnClickListener {
            onStartUrl()
        }
        requireView().findViewById<Button>(R.id.basicPurchase_btn).setOnClickListener {
            startActivity(Intent(activity, PurchaseActivity::class.java))
        }

    }

    /** 跳转详情页 */
    private fun onStartUrl() {
        val intent = Intent(activity, ViewDetailsActivity::class.java)
        startActivity(intent)
    }


    /**
     * PackageFragment calls this before the page is shown; it only stores the listener.
     */
    fun setOnBack(onFragmentBackListener: OnFragmentBackListener) {
        this.onFragmentBackListener = onFragmentBackListener
    }

}
