/*
 * Shows the About screen and restyles the host activity's shared title bar and status bar around
 * it. initData applies the light look when the screen opens. onBack, also reached from the back
 * button, switches them to the blue look and then pops this fragment. The title views belong to
 * the activity rather than this fragment's layout, so each lookup goes through activity and does
 * nothing when the view is absent. The presenter callbacks onSuccess and onError have empty
 * bodies.
 */
package com.belrazo.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.base.utils.StatusBarUtils
import com.login.mvp.contract.AboutContract
import com.login.mvp.presenter.AboutPresenter
import com.module.wdb80.R

class AboutFragment : WdbMvpBaseFragment<AboutContract.IPresenter>(), AboutContract.IView {
    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_left_more_about
    }

    override fun registerPresenter(): Class<out AboutPresenter> {
        return AboutPresenter::class.java
    }

    override fun initData() {
        super.initData()
        initTitle()
        // These status bar calls run after initTitle and use the same color_EBEBF0 as the title
        // background, so both bars share one colour; activity!! throws if the fragment is
        // detached.
        StatusBarUtils.setTransparent(activity!!)
        StatusBarUtils.setWindowStatusBarColor(activity!!, R.color.color_EBEBF0)
        StatusBarUtils.setStatusBar(activity!!, StatusBarUtils.LIGHT_BACKGROUND)

    }

    override fun initView() {
        super.initView()
        // The back button lives in the activity's title bar, so this replaces any listener set on
        // it before; the status bar calls here repeat the ones onBack makes itself.
        activity?.findViewById<ImageView>(R.id.actionBack_ibtn)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                StatusBarUtils.setTransparent(activity!!)
                StatusBarUtils.setWindowStatusBarColor(activity!!, R.color.color_3543BD)
                StatusBarUtils.setStatusBar(activity!!, 444451)
                onBack();
            }
        })
    }


    /**
     * Makes the shared title visible and sets its About text, dark text colour, light background
     * and about back icon; onBack changes the colour, background and icon again but leaves the
     * title visible and its text unchanged.
     */
    private fun initTitle() {
        activity?.findViewById<View>(R.id.actionTitle_incl)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.actionLeft_tv)?.text = resources.getString(R.string.wdb80FragLeftMore_about)
        activity?.findViewById<TextView>(R.id.actionLeft_tv)?.setTextColor(resources.getColor(R.color.color_2C2C33))
        activity?.findViewById<View>(R.id.actionTitle_incl)?.setBackgroundColor(resources.getColor(R.color.color_EBEBF0))
        activity?.findViewById<ImageView>(R.id.actionBack_ibtn)?.setImageDrawable(resources.getDrawable(R.drawable.ic_wdb80_left_about_back))
    }

    /**
     * Returns true to report the back press as handled; popBackStack is asynchronous, so the title
     * changes above land before this fragment is removed.
     */
    override fun onBack(): Boolean {
        activity?.let {
            StatusBarUtils.setTransparent(it)
            StatusBarUtils.setWindowStatusBarColor(it, R.color.color_3543BD)
            StatusBarUtils.setStatusBar(it, 444451)
        }
        activity?.findViewById<TextView>(R.id.actionLeft_tv)?.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
        activity?.findViewById<View>(R.id.actionTitle_incl)?.setBackgroundColor(resources.getColor(R.color.color_3543BD))
        activity?.findViewById<ImageView>(R.id.actionBack_ibtn)?.setImageDrawable(resources.getDrawable(R.drawable.ic_wdb80_left_account_back))
        activity?.supportFragmentManager?.popBackStack()
        return true;
    }

    override fun onSuccess() {
    }

    override fun onError(errorMsg: String?) {
    }


}
