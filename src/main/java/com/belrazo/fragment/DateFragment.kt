/*
 * Date-format settings screen whose presenter is DatePresenter. initView hooks the back button in
 * the hosting activity's layout to onBack, and initData sets the activity's title text. Both
 * onBack and a successful presenter result leave the screen by popping the activity's fragment
 * back stack.
 */
package com.belrazo.fragment

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CM
import com.base.database.SelnevikManager
import com.base.utils.Log
import com.module.wdb80.R
import com.belrazo.mvp.contract.DateContract
import com.belrazo.mvp.presenter.DatePresenter

/**
 *
 * 功能描述：设置日期格式
 *
 */
class DateFragment : SettingsMvpBaseFragment<DateContract.IPresenter>(), DateContract.IView {

    companion object {
        private val LOG: Log = Log.getLog()
    }

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_date
    }

    override fun registerPresenter(): Class<DatePresenter> {
        return DatePresenter::class.java
    }

    override fun initData() {
        super.initData()
        initTitle()
    }

    override fun initView() {
        super.initView()
        // Views are looked up in the activity, not the fragment. If no activity is attached or it
        // has no back button, no listener is set.
        activity?.let {
            val back_rl = it.findViewById<RelativeLayout>(R.id.settingsBack_rl)
            if (back_rl != null) {
                back_rl.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onBack()
                    }
                })
            }
        }


        // CM.mCache and its dB30Gid must be set before this view is built; either being null
        // throws here.
        val mCache = CM.mCache
        val gid = mCache!!.dB30Gid
        SelnevikManager.getAccountManager().getAccount(gid!!)
    }

    private fun initTitle() {
        activity?.let {
            val title_tv = it.findViewById<TextView>(R.id.settingsTitle_tv)
            if (title_tv != null)
                title_tv.setText(resources.getString(R.string.wdb80DeviceSettingFrag_deviceName))
        }

    }

    /**
     * Returns true in every case, even when no activity is attached and nothing is popped.
     */
    override fun onBack(): Boolean {
        activity?.let {
            val fragmentManager = it.supportFragmentManager
            if (fragmentManager != null) {
                fragmentManager.popBackStack()
            }
        }
        return true
    }

    override fun onSuccess() {
        onBack()
    }

    override fun onError(errorMsg: String?) {

    }


}
