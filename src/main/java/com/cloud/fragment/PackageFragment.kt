/*
 * Hosts the Free, Basic and Premium plan pages in a ViewPager. onCreate copies the launch
 * arguments into fields. initView then sets up the activity's action bar and builds the three
 * pages, giving each one a different subset of those fields through its own Bundle. The adapter
 * serves pages straight from fragmentList, so the list is filled before the adapter is attached.
 * The action bar's back button calls onBack, which replaces the activity's cloud_frame content
 * with DevicesFragment.
 */
package com.cloud.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.app.FragmentTransaction
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.base.interfaces.OnFragmentBackListener
import com.base.utils.Log
import com.cloud.mvp.contract.PackageContract
import com.cloud.mvp.presenter.PackagePresenter
import com.module.cloud.R

/**
 * desc:   套餐主页
 */
class PackageFragment : MvpBaseCloudFragment<PackageContract.IPresenter>(), PackageContract.IView, OnFragmentBackListener {
    override fun getLayoutId(): Int = R.layout.cloud_frag_package


    companion object {
        private val LOG = Log.log
    }

    private var isClickPremium: Boolean = false
    private var planID: Int = 0
    private var planType: Int = 0
    private var isPayPlan: Boolean = false
    private var devicePlan: String? = null
    private var from: String? = null
    private val fragmentList = ArrayList<Fragment>()

    override fun registerPresenter(): Class<PackagePresenter> = PackagePresenter::class.java //注册Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, every field keeps its default: false, 0 or null.
        if (arguments != null) {
            from = arguments?.getString("From")
            isPayPlan = arguments!!.getBoolean("isPayPlan")
            devicePlan = arguments!!.getString("devicePlan")
            planID = arguments!!.getInt("bs_service_plan_id")
            planType = arguments!!.getInt("length_term")
            isClickPremium = arguments!!.getBoolean("isclickpremium")
        }
    }

    override fun initView() {
        super.initView()

        initActionTitle()
        // Clearing first keeps a repeated initView from appending a second set of pages; otherwise
        // the pager would show six.
        fragmentList.clear()

        // The Free page receives only the source string.
        val fragmentFree = PackageFreeFragment()
        fragmentFree.setOnBack(this)
        val bundle = Bundle()
        bundle.putString("From", from)
        fragmentFree.arguments = bundle

        // The Basic page receives devicePlan and the source, but not the plan id or term.
        val fragmentBasic = PackageBasicFragment()
        fragmentBasic.setOnBack(this)
        val bundle2 = Bundle()
        bundle2.putString("devicePlan", devicePlan)
        bundle2.putString("From", from)
        fragmentBasic.arguments = bundle2

        // The Premium page receives the term, plan id, premium-click flag and source, but not
        // devicePlan.
        val fragmentPremium = PackagePremiumFragment()
        fragmentPremium.setOnBack(this)
        val bundle3 = Bundle()
        bundle3.putInt("length_term", planType)
        bundle3.putInt("bs_service_plan_id", planID)
        bundle3.putBoolean("isclickpremium", isClickPremium)
        bundle3.putString("From", from)
        fragmentPremium.arguments = bundle3

        fragmentList.add(fragmentFree)
        fragmentList.add(fragmentBasic)
        fragmentList.add(fragmentPremium)

        // childFragmentManager is used because the pages are nested inside this fragment, not
        // inside the activity.
        requireView().findViewById<ViewPager>(R.id.package_vp).adapter = PackageAdapter(childFragmentManager)
        // A limit of 3 exceeds the two neighbours any page can have, so all three pages stay alive
        // once loaded.
        requireView().findViewById<ViewPager>(R.id.package_vp).offscreenPageLimit = 3
    }


    private fun initActionTitle() {
        // The action bar views belong to the activity. The safe calls turn each line into a no-op
        // when the fragment is detached or the view is absent.
        activity?.findViewById<ImageButton>(R.id.actionBack_ibtn)?.setOnClickListener {
            onBack()
        }
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.visibility = View.GONE
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.visibility = View.VISIBLE
        activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.visibility = View.GONE
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.setText(R.string.cloudPackage_plan)

    }

    /**
     * Pops this fragment's own child back stack, then replaces cloud_frame with a new
     * DevicesFragment and adds the transaction to the back stack, so a system back returns to
     * cloud_frame's previous content. It returns true even when activity is null and nothing is
     * committed.
     */
    override fun onBack(): Boolean {
        LOG.e("=========>>>>>>55555")
        this.childFragmentManager.popBackStack()
        val fragment: Fragment = DevicesFragment()
        val fragmentManager = activity?.supportFragmentManager
        val transaction: FragmentTransaction? = fragmentManager?.beginTransaction()
        transaction?.replace(R.id.cloud_frame, fragment)
        transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        transaction?.addToBackStack(null)
        transaction?.commit()
        return true
    }

    /**
     * Position 0 is Free, 1 is Basic and 2 is Premium. getItem returns the same instances held in
     * fragmentList rather than creating new ones.
     */
    private inner class PackageAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }
    }


}
