package com.cloud.fragment

import com.base.interfaces.OnFragmentBackListener
import com.base.mvpbase.common.fragment.BaseMvpFragment
import com.base.mvpbase.contract.IPresenterContract
import com.cloud.activity.CloudActivity

/**
 * Base for the cloud screens, hosted only by CloudActivity; the one shown receives the back press.
 */
abstract class MvpBaseCloudFragment<P : IPresenterContract> : BaseMvpFragment<P>(), OnFragmentBackListener {

    override fun onResume() {
        super.onResume()
        (activity as CloudActivity).setOnFragmentBackListener(this)
    }

    /** false leaves the back press to the activity. */
    override fun onBack(): Boolean {
        return false
    }
}
