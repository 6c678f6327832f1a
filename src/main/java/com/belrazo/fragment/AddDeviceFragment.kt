/*
 * Opens the add-device flow with two options, each of which opens a guide fragment in the
 * activity's addDeviceMain_frame container. startFragment replaces the current content and puts
 * the transaction on the back stack, so backing out of a guide returns here. Back on this screen
 * finishes the whole activity. Each time initData runs, it sets the activity title and calls
 * FGI.setServerFlag(false).
 */
package com.belrazo.fragment

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.utils.FGI
import com.module.wdb80.R
import com.belrazo.mvp.contract.AddDeviceFragContract
import com.belrazo.mvp.presenter.AddDeviceFragPresenter

class AddDeviceFragment : AddDeviceMvpBaseFragment<AddDeviceFragContract.IPresenter>(), AddDeviceFragContract.IView {
    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_add_device
    }

    override fun registerPresenter(): Class<out AddDeviceFragPresenter> {
        return AddDeviceFragPresenter::class.java
    }


    override fun initData() {
        super.initData()
        initTitle()
        FGI.setServerFlag(false)
    }

    override fun initView() {
        super.initView()
        // view!! requires the layout to be inflated; smartConfig_ll opens ApXmSdkGuideFragment and
        // apModeConfig_ll opens ApGuideFragment.
        view!!.findViewById<LinearLayout>(R.id.smartConfig_ll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startFragment(ApXmSdkGuideFragment())
            }
        })
        view!!.findViewById<LinearLayout>(R.id.apModeConfig_ll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startFragment(ApGuideFragment())
            }
        })

        // The back control is in the activity's header, so it is found through activity and
        // skipped if missing.
        activity?.findViewById<RelativeLayout>(R.id.addDeviceBack_rl)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBack()
            }
        })
    }

    private fun initTitle(){
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.setText(resources.getString(R.string.wdb80AddDeviceActivity_addDevice))
    }

    /**
     * With a null activity every step is skipped; commit is asynchronous, so the new fragment
     * appears after the click handler returns.
     */
    private fun startFragment(fragmen: Fragment) {
        val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
        fragmentTransaction?.replace(R.id.addDeviceMain_frame, fragmen)
        //切换动画
        fragmentTransaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        //加入返回栈
        fragmentTransaction?.addToBackStack(null)
        fragmentTransaction?.commit()
    }

    override fun onSuccess() {
    }

    override fun onError(errorMsg: String?) {
    }

    /**
     * Finishes the activity rather than popping a fragment, so leaving this screen ends the whole
     * flow; the parent's onBack result is returned.
     */
    override fun onBack(): Boolean {
        activity?.finish()
        return super.onBack()
    }

}
