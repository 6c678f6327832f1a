/*
 * Shows the network settings screen inside the settings activity. The change-WiFi row places
 * ChangeWiFiFragment into settingsMain_frame and adds it to the back stack. The reconfiguration
 * row starts AddDeviceActivity. The settings back row pops the back stack.
 */
package com.belrazo.fragment

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.utils.Log
import com.login.mvp.contract.NetworkContract
import com.login.mvp.presenter.NetworkPresenter
import com.module.wdb80.R
import com.belrazo.activity.AddDeviceActivity

class NetworkFragment : SettingsMvpBaseFragment<NetworkContract.IPresenter>(), NetworkContract.IView {

    companion object {
        private val LOG: Log = Log.getLog()
    }

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_device_setting_network
    }

    override fun registerPresenter(): Class<NetworkPresenter> {
        return NetworkPresenter::class.java
    }

    override fun initData() {
        super.initData()
        initTitle()
    }

    /**
     * Only sets the settings title text; unlike the main-menu fragments it never shows or hides a
     * title bar.
     */
    private fun initTitle(){
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)?.let {
            it.text = resources.getString(R.string.wdb80DeviceSettingFrag_networkConfiguration)
        }
    }

    override fun initView() {
        super.initView()
        view!!.findViewById<RelativeLayout>(R.id.netWorkChangeWifi_rl).setOnClickListener {
            startFragment(ChangeWiFiFragment())
        }

        // Starts a separate activity; this fragment stays where it is in the current activity.
        view!!.findViewById<RelativeLayout>(R.id.netWorkReconfiguration_rl).setOnClickListener {
            val intent: Intent
            intent = Intent(activity, AddDeviceActivity::class.java)
            startActivity(intent)
        }

        // Binds the activity's shared settings back row; a later fragment's initView can replace
        // this listener.
        activity?.findViewById<RelativeLayout>(R.id.settingsBack_rl)?.let {
            it.setOnClickListener {
                onBack()
            }
        }

    }

    /**
     * Same chain as in MoreFragment, but it targets settingsMain_frame. Without an activity or
     * fragment manager nothing happens.
     */
    private fun startFragment(fra: Fragment){

        activity?.let {
            it.supportFragmentManager?.let {
                it.beginTransaction()
            }
        }?.replace(R.id.settingsMain_frame, fra)
            ?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ?.addToBackStack(null)
            ?.commit()

    }

    /**
     * Only pops the back stack, so the settings title text is left as it is. It returns true in
     * every case.
     */
    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.let {
            it.popBackStack()
        }
        return true
    }

    override fun onSuccess() {
        TODO("not implemented")
    }

    override fun onError(errorMsg: String?) {
        TODO("not implemented")
    }


}
