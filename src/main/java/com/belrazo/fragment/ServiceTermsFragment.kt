/*
 * Shows the service-terms screen with rows for terms and conditions and for privacy policy. Both
 * row listeners are empty. initData shows and labels the shared title bar. The back button pops
 * this fragment off the back stack.
 */
package com.belrazo.fragment

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.utils.Log
import com.login.mvp.contract.Wdb80ServiceTermsContract
import com.login.mvp.presenter.Wdb80ServiceTermsPresenter
import com.module.wdb80.R

class ServiceTermsFragment : WdbMvpBaseFragment<Wdb80ServiceTermsContract.IPresenter>(), Wdb80ServiceTermsContract.IView {

    companion object {
        private val LOG: Log = Log.Companion.getLog()
    }


    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_left_more_serviceterms
    }

    override fun registerPresenter(): Class<Wdb80ServiceTermsPresenter> {
        return Wdb80ServiceTermsPresenter::class.java
    }

    override fun initData() {
        super.initData()
        initTitle()
    }

    override fun initView() {
        super.initView()
        view!!.findViewById<RelativeLayout>(R.id.termsAndConditions_rl).setOnClickListener {
        }

        view!!.findViewById<RelativeLayout>(R.id.privacyPolicy_rl).setOnClickListener {
        }

        // Takes over the shared back button; setOnClickListener replaces the listener set by the
        // previous screen.
        activity?.findViewById<ImageView>(R.id.actionBack_ibtn)?.let {
            it.setOnClickListener{
                onBack()
            }
        }

    }

    /**
     * Shows the shared title bar and sets this screen's label in it.
     */
    private fun initTitle(){
        activity?.findViewById<View>(R.id.actionTitle_incl)?.let {
            it.visibility = View.VISIBLE
        }
        activity?.findViewById<TextView>(R.id.actionLeft_tv)?.let {
            it.text = resources.getString(R.string.wdb80FragLeftMore_serviceTerms)
        }


    }

    /**
     * Pops the back stack without hiding the title bar, so the title bar stays visible for the
     * screen underneath. It returns true in every case.
     */
    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.let {
            it.popBackStack()
        }
        return true
    }

    override fun onSuccess() {

    }

    override fun onError(errorMsg: String?) {

    }


}
