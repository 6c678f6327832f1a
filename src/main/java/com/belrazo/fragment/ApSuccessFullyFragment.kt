/*
 * Finishes the AP-mode setup. At creation it reads the cached username and password from CM and
 * the deviceId argument. initData sets a light status bar and hides the add-device title row. The
 * confirm button sends the phone's default time zone ID for that device through NativeAgent,
 * optionally marks success in CM's memory cache, and finishes the activity.
 */
package com.belrazo.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.base.data.CM
import com.base.jninative.NativeAgent
import com.base.utils.Log
import com.base.utils.StatusBarUtils
import com.module.wdb80.R
import com.belrazo.mvp.contract.ApSuccessFullyContract
import com.belrazo.mvp.presenter.ApSuccessFullyPresenter
import java.util.TimeZone

class ApSuccessFullyFragment : AddDeviceMvpBaseFragment<ApSuccessFullyContract.IPresenter>(), ApSuccessFullyContract.IView {

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_apmode_ap_successfully
    }

    override fun registerPresenter(): Class<out ApSuccessFullyPresenter>{
        return ApSuccessFullyPresenter::class.java
    }

    companion object {
        private val LOG = Log.getLog()
    }


    private var mEmail: String? = null
    private var mPwd: String? = null
    private var mGid: String? = null
    private var timeZoneID: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If mCache is null, both credential fields stay null.
        mEmail = CM.mCache?.username
        mPwd = CM.mCache?.password
        if (arguments != null) {
            // mGid comes only from the "deviceId" argument; without arguments it stays null and
            // the time-zone call is skipped.
            mGid = arguments!!.getString("deviceId")
        }
    }

    override fun initData() {
        super.initData()
        StatusBarUtils.setTransparent(activity!!)
        StatusBarUtils.setWindowStatusBarColor(activity!!, R.color.color_EBEBF0)
        StatusBarUtils.setStatusBar(activity!!, StatusBarUtils.LIGHT_BACKGROUND)
        // GONE removes the activity's title row from the layout while this screen shows.
        activity?.findViewById<RelativeLayout>(R.id.addDeviceTitle_rl)?.visibility = View.GONE
    }

    override fun initView() {
        super.initView()
        view!!.findViewById<Button>(R.id.apSuccessfully_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // isEmpty treats null and "" the same, so the native call only runs for a
                // non-empty id; for example, a default zone id such as "Europe/Berlin" is passed
                // along with mGid.
                if (!TextUtils.isEmpty(mGid)) {
                    Log.e("tag", "gid = " + mGid);
                    var zone = TimeZone.getDefault()
                    timeZoneID = zone.id
                    NativeAgent.getInstance().getWifiAndSetTimeZone(mGid, timeZoneID)
                }
                // !! throws if mMemoryCache or isAddDB20 is null; when the flag is true,
                // isAddSuccess is set before the activity finishes.
                if (CM.mMemoryCache?.isAddDB20!!) {
                    CM.mMemoryCache?.isAddSuccess = true
                }
                activity!!.finish()
            }
        })
    }

    override fun onError(errorMsg: String?) {
    }
}
