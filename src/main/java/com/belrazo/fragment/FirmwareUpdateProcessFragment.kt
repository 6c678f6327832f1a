/*
 * Tracks a firmware update of the cached DB30 doorbell on the settings screen. onCreate records
 * the doorbell's id and the firmware version cached in memory for it before the update. Each
 * ResponseMessageEvent from the bus rereads that cache entry. Once the entry holds a non-empty
 * version that differs from the recorded one, and the event is for this doorbell, the downloading
 * text becomes the completed text with the new version. The fragment stays on the event bus from
 * onCreate to onDestroy, and back pops it off the settings back stack.
 */
package com.belrazo.fragment

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CM
import com.base.event.ResponseMessageEvent
import com.base.utils.EventBusFactory
import com.belrazo.mvp.contract.FirmwareUpdateProcessContract
import com.belrazo.mvp.presenter.FirmwareUpdateProcessPresenter
import com.module.wdb80.R

/**
 * Shown after the doorbell was told to update its firmware (fw_up): downloading until the device
 * reports a firmware version other than the one it had, then completed with the new version.
 */
class FirmwareUpdateProcessFragment : SettingsMvpBaseFragment<FirmwareUpdateProcessContract.IPresenter>(),
        FirmwareUpdateProcessContract.IView {

    private var gid: String? = null
    private var oldVersion: String? = null

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_firmware_update_process
    }

    override fun registerPresenter(): Class<FirmwareUpdateProcessPresenter> {
        return FirmwareUpdateProcessPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusFactory.getInstance().register(this)
        gid = CM.mCache?.getDB30Gid()
        // This is the baseline version. A later event counts as completion only when the cached
        // value under the same key differs from it.
        oldVersion = CM.mMemoryCache?.get(gid + "fw_version")
    }

    override fun initView() {
        super.initView()
        requireView().findViewById<TextView>(R.id.textView3).setText(R.string.wdb80FragFirmwareUpdate_downloading)
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)?.setText(R.string.wdb80DeviceSettingAboutFrag_firmwareUpdate)
        // Takes over the settings screen's back row so that tapping it pops this page.
        activity?.findViewById<RelativeLayout>(R.id.settingsBack_rl)?.setOnClickListener { onBack() }
    }

    fun onEventMainThread(e: ResponseMessageEvent) {
        val version = CM.mMemoryCache?.get(gid + "fw_version")
        // The view check skips events that arrive while the view is gone, because requireView
        // would throw then.
        if (e.deviceId == gid && !version.isNullOrEmpty() && version != oldVersion && view != null) {
            requireView().findViewById<TextView>(R.id.textView3).text =
                    getString(R.string.wdb80FragFirmwareUpdate_completed) + " " + version
        }
    }

    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusFactory.getInstance().unregister(this)
    }

    // The presenter has no calls, so neither is called.
    override fun onSuccess() {}

    override fun onError(errorMsg: String?) {}
}
