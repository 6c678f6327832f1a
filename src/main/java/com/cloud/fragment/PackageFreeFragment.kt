/*
 * Shows the Free plan page of the plan pager. onCreate reads only the caller's source from the
 * arguments. initView shows a details link, which opens ViewDetailsActivity, only when that source
 * is "SCMain".
 */
package com.cloud.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.base.interfaces.OnFragmentBackListener
import com.base.mvpbase.common.fragment.BaseMvpFragment
import com.base.utils.Log
import com.cloud.activity.ViewDetailsActivity
import com.cloud.mvp.contract.PackageContract
import com.cloud.mvp.presenter.PackagePresenter
import com.module.cloud.R

/**
 * desc:   套餐页--Free
 */
class PackageFreeFragment : BaseMvpFragment<PackageContract.IPresenter>(), PackageContract.IView {
    override fun getLayoutId(): Int = R.layout.cloud_frag_package_free


    companion object {
        private val LOG = Log.log
    }

    private var onFragmentBackListener: OnFragmentBackListener? = null
    private var from: String? = null

    override fun registerPresenter(): Class<PackagePresenter> = PackagePresenter::class.java //注册Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // If arguments are null, from stays null and the link stays hidden.
            from = arguments!!.getString("From")
        }
    }

    override fun initView() {
        super.initView()
        // The link is hidden first, so any source other than "SCMain", including null, leaves it
        // gone.
        requireView().findViewById<TextView>(R.id.freeDetail_tv).visibility = View.GONE
        if (from == "SCMain") {
            requireView().findViewById<TextView>(R.id.freeDetail_tv).visibility = View.VISIBLE
        }

        // The click listener is attached whether or not the link is visible; a GONE view receives
        // no clicks.
        requireView().findViewById<TextView>(R.id.freeDetail_tv).setOnClickListener {
            onStartUrl()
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
