package com.cloud.order

import com.base.interfaces.OnFragmentBackListener
import com.base.mvpbase.common.fragment.BaseMvpFragment
import com.base.mvpbase.contract.IPresenterContract
import com.cloud.activity.MyOrderActivity

/**
 * Base for the order screens, hosted only by MyOrderActivity; the one shown receives the back press.
 */
abstract class MyOrderMvpBaseFragment<P : IPresenterContract> : BaseMvpFragment<P>(), OnFragmentBackListener {

    override fun onResume() {
        super.onResume()
        (activity as MyOrderActivity).setOnFragmentBackListener(this)
    }

    /** false leaves the back press to the activity. */
    override fun onBack(): Boolean {
        return false
    }
}
