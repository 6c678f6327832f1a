/*
 * Builds a device settings screen. On setup it reads a cached date-format code for the current
 * device, shows the matching label and wires each settings row to open its own sub-screen. Tapping
 * the date-format row opens a DatePopupWindow seeded with the current code. Its callbacks update
 * the label, store the new code in the memory cache and the persistent cache, and send it to the
 * device as an int. Sub-screens replace the settingsMain_frame container and go on the back stack.
 * Back shuts down the presenter and closes both CallActivity and the host activity.
 */
package com.belrazo.fragment

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.base.AppManager
import com.base.data.CM
import com.base.utils.Log
import com.module.wdb80.R
import com.belrazo.activity.CallActivity
import com.belrazo.mvp.contract.DeviceSettingsContract
import com.belrazo.mvp.presenter.DeviceSettingsPresenter

class DeviceSettingsFragment : SettingsMvpBaseFragment<DeviceSettingsContract.IPresenter>(),
    DeviceSettingsContract.IView {

    /**
     * Null until the date-format row is first tapped, then rebuilt on every tap.
     */
    private var mWindowDate: DatePopupWindow? = null
    /**
     * Read in initView and prefixed to "date_format" to form the memory-cache key, so gid "abc"
     * gives key "abcdate_format"; a null gid gives "nulldate_format".
     */
    private var gid: String? = null
    private var formatType: String? = "2"
    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_device_setting
    }

    override fun registerPresenter(): Class<DeviceSettingsPresenter> {
        return DeviceSettingsPresenter::class.java
    }

    override fun initView() {
        super.initView()
        gid = CM.mCache?.getDB30Gid()
        // The same gid-based key is written by the popup callbacks, so a format chosen earlier is
        // shown here when the screen is rebuilt.
        formatType = CM.mMemoryCache?.get(gid + "date_format") ?: "2"
        // A missing cached code falls back to "2" (dd/mm/yy) before it is stored here.
        CM.mCache?.setDeviceTime(formatType+"")
        // date format codes: "2" = dd/mm/yy, "1" = mm/dd/yy, "0" = yy/mm/dd
        if (formatType.isNullOrEmpty().not()) {
            if (formatType == "2") {
                view!!.findViewById<TextView>(R.id.settingDateFormat_tv).setText(R.string.wdb80DateFrag_ddmmyy2)
            }else if (formatType == "1") {
                view!!.findViewById<TextView>(R.id.settingDateFormat_tv).setText(R.string.wdb80DateFrag_mmddyy2)
            }else if (formatType == "0") {
                view!!.findViewById<TextView>(R.id.settingDateFormat_tv).setText(R.string.wdb80DateFrag_yymmdd2)
            }
        }
        view!!.findViewById<RelativeLayout>(R.id.settingDeviceName_rl).setOnClickListener {
            startFragment(DeviceNameFragment())
        }
        view!!.findViewById<RelativeLayout>(R.id.settingDateFormat_rl).setOnClickListener {
            showChooseDialog()
        }
        view!!.findViewById<RelativeLayout>(R.id.settingAddNewChime_rl).setOnClickListener {
            startFragment(AddNewChimeFragment())
        }
        view!!.findViewById<RelativeLayout>(R.id.settingChime_rl).setOnClickListener {
            startFragment(ChimeSettingFragment())
        }
        view!!.findViewById<RelativeLayout>(R.id.settingNotification_rl).setOnClickListener {
            startFragment(SettingsNotificationFragment())
        }
        view!!.findViewById<RelativeLayout>(R.id.settingNetworkConfiguration_rl).setOnClickListener {
            startFragment(NetworkFragment())
        }
        view!!.findViewById<RelativeLayout>(R.id.settingAbout_rl).setOnClickListener {
            startFragment(SettingsAboutFragment())
        }
        // The back button belongs to the host activity's layout, so it is looked up there; if it
        // is absent, no handler is set.
        activity?.findViewById<RelativeLayout>(R.id.settingsBack_rl)?.let {
            it.setOnClickListener { onBack() }
        }
    }

    private fun showChooseDialog() {
        initPopWindow()
        mWindowDate?.showPopupWindow(view!!)
    }

    private fun initPopWindow() {
        // Read again instead of reusing the field, because the callbacks update only the cache;
        // this makes the popup start on the last chosen format.
        formatType = CM.mMemoryCache?.get(gid + "date_format")
        if (formatType.isNullOrEmpty()) {
            formatType = "2"
        }
        // formatType is non-null after the fallback above; activity!! throws if the fragment is
        // detached.
        mWindowDate = DatePopupWindow(activity!!, formatType!!)
        mWindowDate?.setCallBack(object : DatePopupWindow.CallBack {
            // Each callback ignores dateStr, stores its code under the gid key and through
            // setDeviceTime, and sends the same code as an int.
            override fun onDDMMYY(dateStr: String) {
                view!!.findViewById<TextView>(R.id.settingDateFormat_tv)
                    .setText(R.string.wdb80DateFrag_ddmmyy2)
                CM.mMemoryCache?.set(gid + "date_format", "2")
                CM.mCache?.setDeviceTime("2")
                sendSetDeviceTimeFormat(2)
            }

            override fun onMMDDYY(dateStr: String) {
                view!!.findViewById<TextView>(R.id.settingDateFormat_tv)
                    .setText(R.string.wdb80DateFrag_mmddyy2)
                CM.mMemoryCache?.set(gid + "date_format", "1")
                sendSetDeviceTimeFormat(1)
                CM.mCache?.setDeviceTime("1")
            }

            override fun onYYMMDD(dateStr: String) {
                view!!.findViewById<TextView>(R.id.settingDateFormat_tv)
                    .setText(R.string.wdb80DateFrag_yymmdd2)
                CM.mMemoryCache?.set(gid + "date_format", "0")
                sendSetDeviceTimeFormat(0)
                CM.mCache?.setDeviceTime("0")
            }

        })
    }

    /**
     * Nothing happens when there is no activity; addToBackStack(null) lets system back return to
     * this screen.
     */
    private fun startFragment(fragment: Fragment) {
        activity?.supportFragmentManager?.beginTransaction()?.let {
            it.replace(R.id.settingsMain_frame, fragment)
            it.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            it.addToBackStack(null)
            it.commit()
        }
    }

    /**
     * The title view is shared with the host, so it is reset on every resume, including after a
     * sub-screen is popped.
     */
    override fun onResume() {
        super.onResume()
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)?.let {
            it.text = resources.getString(R.string.wdb80DeviceSettingActivity_title)
        }
    }

    private fun showToast() {
        val mToast = Toast(activity!!)
        val view = LayoutInflater.from(activity!!).inflate(R.layout.wdb80_frag_setting_wakeup_tips, null)
        mToast.view = view
        mToast.setGravity(Gravity.CENTER, 0, 0)
        mToast.show()
    }

    /**
     * Returns true to mark back as handled; the presenter is shut down before either activity is
     * finished.
     */
    override fun onBack(): Boolean {
        presenter.shutDown()
        AppManager.finishActivity(CallActivity::class.java)
        activity?.finish()
        return true
    }

    override fun onSuccess() {
        TODO("not implemented")
    }

    override fun onError(errorMsg: String?) {
        TODO("not implemented")
    }

    companion object {
        private val LOG = Log.getLog()
    }
}
