package com.belrazo.activity

import android.os.Bundle
import com.base.AppManager
import com.base.data.CM
import com.base.data.PubReq
import com.base.event.OnAlarmPushMsgEvent
import com.base.utils.EventBusFactory
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.belrazo.fragment.CallFragment
import com.belrazo.fragment.HomeFragment
import com.belrazo.mvp.contract.MainContract
import com.belrazo.mvp.presenter.MainPresenter
import com.module.wdb80.R
import com.selnevik.MainApplication
import com.selnevik.controller.AlarmPushMsgEventController

/**
 * Main screen of a DB30 doorbell, opened by MainActivity with the device cached as DB30Gid: the
 * event history (HomeFragment) in main_frame, loaded from the cloud after signing in there, and the
 * left menu (LeftMenuFragment, in the layout) in the drawer mainLeft_dl; the fragment shown in
 * main_frame gets the back press. While in front it takes the pushes: a ring of its own doorbell
 * shows CallFragment over the history, others go as on the other lines' main screens.
 */
class DB30MainActivity : BaseMvpFragmentActivity<MainContract.IPresenter>(), MainContract.IView {

    private var appStart = false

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
        EventBusFactory.getInstance().register(this)
    }

    override fun onResume() {
        super.onResume()
        appStart = true
    }

    override fun onStop() {
        super.onStop()
        appStart = false
    }

    fun onEventMainThread(event: OnAlarmPushMsgEvent) {
        if (!appStart) return
        if ("35" == event.itemEvent && event.deviceId == CM.mCache?.dB30Gid) {
            // After the state is saved the call fragment cannot be committed.
            if (supportFragmentManager.isStateSaved) return
            // "1": hanging up goes back to the screen below the call
            val call = CallFragment()
            call.arguments = Bundle().apply { putString("key", "1") }
            supportFragmentManager.beginTransaction().replace(R.id.main_frame, call).addToBackStack(null).commit()
        } else {
            AlarmPushMsgEventController(this, event, application as MainApplication).dealAlarmPushMsgEvent()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusFactory.getInstance().unregister(this)
        AppManager.detach(this)
    }

    // The main screen asks nothing of its presenter, so none of these is called.
    override fun onSuccess() {}

    override fun onError(errorMsg: String?) {}

    override fun onLateFwSuccess(fwVer: String?, url: String?) {}
}
