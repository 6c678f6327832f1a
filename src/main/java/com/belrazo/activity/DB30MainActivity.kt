package com.belrazo.activity

import android.os.Bundle
import com.base.AppManager
import com.base.data.CM
import com.base.data.PubReq
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.belrazo.fragment.HomeFragment
import com.belrazo.mvp.contract.MainContract
import com.belrazo.mvp.presenter.MainPresenter
import com.module.wdb80.R

/**
 * Main screen of a DB30 doorbell, opened by MainActivity with the device cached as DB30Gid: the
 * event history (HomeFragment) in main_frame, loaded from the cloud after signing in there; the
 * fragment shown in main_frame gets the back press.
 */
class DB30MainActivity : BaseMvpFragmentActivity<MainContract.IPresenter>(), MainContract.IView {

    override fun getLayoutId(): Int {
        return R.layout.wdb80_activity_main
    }

    override fun registerPresenter(): Class<MainPresenter> {
        return MainPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.addActivity(this)
        // A notification names its device; otherwise the cached one stays.
        val gid = intent.getStringExtra("notificationGid")
        if (!gid.isNullOrEmpty()) {
            CM.mCache?.setDB30Gid(gid)
        }
        // The history is the cloud's: HomeFragment loads it once the cloud session's token is in.
        PubReq.sendCloudLogin(CM.mCache?.username, CM.mCache?.password)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.main_frame, HomeFragment()).commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.detach(this)
    }

    // The main screen asks nothing of its presenter, so none of these is called.
    override fun onSuccess() {}

    override fun onError(errorMsg: String?) {}

    override fun onLateFwSuccess(fwVer: String?, url: String?) {}
}
