/*
 * Shows the "more" menu screen. Each of its three rows places a new fragment into main_frame and
 * adds it to the back stack. initData shows the shared title bar and labels it. onBack hides the
 * title bar and pops the back stack. On every resume the status bar is made transparent and then
 * tinted.
 */
package com.belrazo.fragment

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.utils.Log
import com.base.utils.StatusBarUtils
import com.login.mvp.contract.MoreContract
import com.login.mvp.presenter.MorePresenter
import com.module.wdb80.R

class MoreFragment : WdbMvpBaseFragment<MoreContract.IPresenter>(), MoreContract.IView {

    companion object {
        private val LOG: Log = Log.Companion.getLog()
    }


    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_left_more
    }

    override fun registerPresenter(): Class<MorePresenter> {
        return MorePresenter::class.java
    }
    override fun initData() {
        super.initData()
        initTitle()
    }

    override fun initView() {
        super.initView()
        // setOnClickListener replaces any earlier listener, so this shared back button acts for
        // whichever of these fragments last ran initView.
        activity?.findViewById<ImageView>(R.id.actionBack_ibtn)?.let {
            it.setOnClickListener{
                onBack()
            }
        }

        view!!.findViewById<RelativeLayout>(R.id.moreAboutus_rl).setOnClickListener {
            startFragment(AboutFragment())
        }

        view!!.findViewById<RelativeLayout>(R.id.moreFeedback_rl).setOnClickListener {
            startFragment(FeedbackFragment())
        }

        view!!.findViewById<RelativeLayout>(R.id.moreServiceTerms_rl).setOnClickListener {
            startFragment(ServiceTermsFragment())
        }

    }




    /**
     * The inner let calls return the transaction, or null when there is no activity or fragment
     * manager; the safe calls then skip the whole chain. addToBackStack(null) lets popBackStack in
     * the new screen's onBack return here.
     */
    private fun startFragment(fragment: Fragment) {

        activity?.let {
            it.supportFragmentManager?.let {
                it.beginTransaction()
            }
        }?.replace(R.id.main_frame, fragment)
                ?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                ?.addToBackStack(null)
                ?.commit()

    }

    private fun initTitle(){
        activity?.findViewById<View>(R.id.actionTitle_incl)?.let {
            it.visibility = View.VISIBLE
        }
        activity?.findViewById<TextView>(R.id.actionLeft_tv)?.let {
            it.text = resources.getString(R.string.wdb80FragLeftMenu_more)
        }


    }

    /**
     * Hides the title bar shown by initTitle, then pops the back stack. It returns true in every
     * case.
     */
    override fun onBack(): Boolean {
        activity?.findViewById<View>(R.id.actionTitle_incl)?.let {
            it.visibility = View.GONE
        }

        activity?.supportFragmentManager?.let {
            it.popBackStack()
        }
        return true
    }

    /**
     * activity!! throws if the fragment is resumed without an activity. The transparent setting
     * comes first, and the colour is applied after it.
     */
    override fun onResume() {

        super.onResume()
        StatusBarUtils.setTransparent(activity!!)
        StatusBarUtils.setWindowStatusBarColor(activity!!, R.color.color_3543BD)
    }

    override fun onSuccess() {

    }



    override fun onError(errorMsg: String?) {

    }



}
