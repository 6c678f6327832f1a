package com.belrazo.fragment

import com.base.interfaces.OnFragmentBackListener
import com.base.mvpbase.common.fragment.BaseMvpFragment
import com.base.mvpbase.contract.IPresenterContract
import com.belrazo.activity.AddDeviceActivity

/**
 * Base for the add-device screens, hosted only by AddDeviceActivity; the one shown receives the back
 * press.
 */
abstract class AddDeviceMvpBaseFragment<P : IPresenterContract> : BaseMvpFragment<P>(), OnFragmentBackListener {

    override fun onResume() {
        super.onResume()
        (activity as AddDeviceActivity).setOnFragmentBackListener(this)
    }

    /** false leaves the back press to the activity. */
    override fun onBack(): Boolean {
        return false
    }
}
