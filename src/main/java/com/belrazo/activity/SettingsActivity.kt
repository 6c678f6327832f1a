package com.belrazo.activity

import android.os.Bundle
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.belrazo.fragment.DeviceSettingsFragment
import com.belrazo.mvp.contract.SettingsContract
import com.belrazo.mvp.presenter.SettingsPresenter
import com.module.wdb80.R

/**
 * Settings of the cached DB30 doorbell, opened from a live call: the settings list
 * (DeviceSettingsFragment) in settingsMain_frame, its sub-screens replacing it there.
 */
class SettingsActivity : BaseMvpFragmentActivity<SettingsContract.IPresenter>(), SettingsContract.IView {

    override fun getLayoutId(): Int {
        return R.layout.wdb80_activity_device_settings
    }

    override fun registerPresenter(): Class<SettingsPresenter> {
        return SettingsPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.settingsMain_frame, DeviceSettingsFragment()).commit()
        }
    }

    // The presenter has no calls, so neither is called.
    override fun onSuccess() {}

    override fun onError(errorMsg: String?) {}
}
