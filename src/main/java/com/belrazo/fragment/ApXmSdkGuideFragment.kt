/*
 * Guides the user before AP-mode Wi-Fi setup. The confirm button replaces the container with
 * ApxmSdkWifiFragment, makes this fragment its target with request code 1 and adds the step to the
 * back stack. A result delivered to onActivityResult can set isTimeOutRetry. When this fragment
 * resumes with that flag set, it pops itself at once. isSetAp is reset to false in onCreate and is
 * public.
 */
package com.belrazo.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.utils.Log
import com.module.wdb80.R
import com.belrazo.mvp.contract.ApModeContract
import com.belrazo.mvp.presenter.ApModePresenter

class ApXmSdkGuideFragment : AddDeviceMvpBaseFragment<ApModeContract.IPresenter>(), ApModeContract.IView {

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_apxmsdkmode
    }

    override fun registerPresenter(): Class<out ApModePresenter>{
        return ApModePresenter::class.java
    }

    companion object {
        private val LOG = Log.getLog()
    }


    /**
     * Set only in onActivityResult and never cleared here, so once true every later onResume calls
     * onBack.
     */
    private var isTimeOutRetry: Boolean = false
    var isSetAp: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isSetAp = false
    }

    override fun initData() {
        super.initData()
        initTitle()
    }

    override fun initView() {
        super.initView()
        activity?.findViewById<RelativeLayout>(R.id.addDeviceBack_rl)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBack()
            }
        })

        view!!.findViewById<Button>(R.id.apxmsdkConfirm_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var fragment = ApxmSdkWifiFragment();
                // The target link lets ApxmSdkWifiFragment report back through onActivityResult,
                // where the extra is read only if resultCode equals the request code, e.g. 1 and
                // 1.
                fragment.setTargetFragment(this@ApXmSdkGuideFragment, 1)
                val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
                fragmentTransaction?.replace(R.id.addDeviceMain_frame, fragment)
                //切换动画
                fragmentTransaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                //加入返回栈
                fragmentTransaction?.addToBackStack(null)
                fragmentTransaction?.commit()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data!! throws if a matching result arrives without an Intent; a missing isretry extra
        // reads as false.
        if (requestCode == resultCode) {
            isTimeOutRetry = data!!.getBooleanExtra("isretry", false)
        }

    }

    private fun initTitle() {
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.setText(resources.getString(R.string.wdb80FragApXmSdkGuide_addDevice))
    }

    override fun onError(errorMsg: String?) {
    }

    override fun onSuccess() {
    }

    /**
     * Pops the top back-stack entry rather than finishing the activity, so the add-device activity
     * stays open.
     */
    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    /**
     * Runs when the back stack returns here from the Wi-Fi step, so a retry result received
     * meanwhile takes the user back one screen further.
     */
    override fun onResume() {
        super.onResume()
        if (isTimeOutRetry) {
            onBack()
        }
    }


    override fun onStop() {
        super.onStop()
    }


    override fun onDestroy() {
        super.onDestroy();

    }


}
