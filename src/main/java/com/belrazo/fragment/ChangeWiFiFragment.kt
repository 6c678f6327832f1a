/*
 * Shows the Wi-Fi networks the device reports and lets the user switch it to one of them. onResume
 * asks the presenter for a scan, and each event-bus message passes to the presenter, which hands a
 * list back through returnWifiBeanList and sendHanlder. Picking a row opens a password dialog that
 * sends the new network and starts a 60-second timeout. A "1" in returnParam cancels that timeout
 * and, a second later, compares the cached ssid with the chosen name to show success or failure.
 * All of this shares state through the fields and through memory-cache keys prefixed with mGid.
 */
package com.belrazo.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CM
import com.base.event.ResponseMessageEvent
import com.base.jninative.NativeAgent
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.base.utils.EventBusFactory
import com.base.utils.Log
import com.base.utils.ToastUtil
import com.login.mvp.contract.ChangeWiFiContract
import com.login.mvp.presenter.ChangeWiFiPresenter
import com.module.wdb80.R
import com.belrazo.adapter.ApWiFiListAdapter
import com.belrazo.mvp.mode.APWiFiBean
import java.util.Timer
import java.util.TimerTask

class ChangeWiFiFragment : SettingsMvpBaseFragment<ChangeWiFiContract.IPresenter>(), ChangeWiFiContract.IView {
    companion object {
        private val LOG = Log.log
    }


    /**
     * Set when the last row, or a row with no ssid, is tapped. It is the target of a result with
     * request code -1.
     */
    private var otherFrag: ChangeWiFiOthersFragment? = null
    /**
     * Filled from the "isother" extra in onActivityResult. It makes the next onResume wait for a
     * connection instead of scanning again.
     */
    private var isOther = false

    /**
     * Re-read from the memory cache before each use, so it holds the ssid the device last
     * reported.
     */
    private var currentSsid: String? = null

    private var wifiAdapter: ApWiFiListAdapter? = null

    /**
     * Replaced as a whole by returnWifiBeanList. The handler then appends one blank entry that
     * acts as the row for other networks.
     */
    private var wifiBeanList: MutableList<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean> = ArrayList()

    private var mGid: String? = null

    /**
     * The what codes the handler switches on. WIFI_SUCCESS is 0, so every code is distinct.
     */
    private val GET_WIFI_SUCCESS: Int = 1
    private val TIME_OUT: Int = 2
    private val WIFI_FAILED: Int = 3
    private var WIFI_SUCCESS: Int = 0
    private val COMPARE_TO: Int = 4
    private var build: Dialog? = null
    /**
     * The ssid the user chose. COMPARE_TO compares it with the cached ssid to decide between
     * success and failure.
     */
    private var name: String? = null
    private var mWifiPassword: String? = null
    /**
     * True while the password is hidden, so the next eye tap reveals it.
     */
    private var isChecked: Boolean = false
    private var pass: String? = null
    /**
     * While true, every incoming event message is also passed to presenter.checkWifi.
     */
    private var startConnect: Boolean = false
    /**
     * Blocks a second success dialog until the user confirms the first one.
     */
    private var changeWifiSuccess: Boolean = false
    private var signal = 0
    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_apmode_get_apwifi
    }

    override fun registerPresenter(): Class<ChangeWiFiPresenter> {
        return ChangeWiFiPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so events keep arriving while the
        // fragment is stopped.
        EventBusFactory.getInstance().register(this)
        // Device id used as the prefix of every memory-cache key read here, such as "<gid>ssid".
        mGid = CM.mCache?.getDB30Gid()
    }

    override fun initView() {
        super.initView()
        wifiAdapter = ApWiFiListAdapter(activity!!)
        view!!.findViewById<RecyclerView>(R.id.apWiFi_listView).layoutManager = LinearLayoutManager(activity!!)
        view!!.findViewById<RecyclerView>(R.id.apWiFi_listView).adapter = wifiAdapter
        // Binds the current list, which is empty on first creation, until GET_WIFI_SUCCESS rebinds
        // it.
        wifiAdapter?.setData(wifiBeanList)
        wifiAdapter?.setMItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean> {


            override fun onItemClick(item: APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean?, position: Int) {
                // Reads the tapped entry from the field, so the list must match what the adapter
                // shows.
                val apWiFiBean = wifiBeanList[position]
                name = apWiFiBean?.ssid
                var p = position
                p += 1
                // The last row is chosen by position. With 5 entries, position 4 gives p = 5,
                // which equals the size, so the other-networks screen opens.
                if (name == null || wifiBeanList.size == p) {
                    otherFrag = ChangeWiFiOthersFragment()
                    // Request code -1 is the value that onActivityResult checks for.
                    otherFrag!!.setTargetFragment(this@ChangeWiFiFragment, -1)
                    val transaction = activity?.supportFragmentManager?.beginTransaction()
                    transaction?.replace(R.id.settingsMain_frame, otherFrag!!)
                    transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    transaction?.addToBackStack(null)
                    transaction?.commit()
                } else {
                    showEnterPassWordDialog(position)
                }
            }
        })
        activity?.findViewById<RelativeLayout>(R.id.settingsBack_rl)?.setOnClickListener {
            onBack()
        }
    }

    private fun showEnterPassWordDialog(p: Int) {
        // A new Dialog is built only when none exists or one is showing. Otherwise the existing
        // one is reused and its content view is set again.
        if (build == null || build!!.isShowing) {
            build = Dialog(activity, R.style.dialog)
        }
        val window = build!!.window
        window.decorView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_a0000000))
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_apmode_show_enter_password_dialog)
        build!!.setCanceledOnTouchOutside(false)
        val mEnterOK = build!!.findViewById<Button>(R.id.apEnterWiFiPwdOK_btn)
        val mEnterCancel = build!!.findViewById<Button>(R.id.apEnterWiFiPwdCancel_btn)
        val mEnterPwd = build!!.findViewById<EditText>(R.id.apEnterWiFiPwd_et)
        val mEnterName: TextView = build!!.findViewById<TextView>(R.id.apEnterWiFiPwd_tv)
        val mEnterEye = build!!.findViewById<ImageView>(R.id.apEnterWiFiPwdEye_iv)
        // Each time the dialog opens, the eye starts in the hidden state.
        isChecked = true
        val selectedBean = wifiBeanList[p]
        mEnterName.text = name
        mEnterEye.setOnClickListener {
            pass = mEnterPwd.text.toString()
            // The eye does nothing while the field is empty, and isChecked stays unchanged.
            if (pass == null || pass!!.isEmpty()) {
                return@setOnClickListener
            }
            if (isChecked) {
                mEnterPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                mEnterEye.setImageResource(R.drawable.ic_wdb80_configurated_ap_white_password_on)
                mEnterPwd.setSelection(mEnterPwd.text.toString().length)
            } else {
                mEnterPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                mEnterEye.setImageResource(R.drawable.ic_wdb80_configurated_ap_white_password_off)
                mEnterPwd.setSelection(mEnterPwd.text.toString().length)
            }
            //反选
            isChecked = !isChecked
        }
        // The keyboard is requested 300 ms later, posted from the Timer thread to the UI thread, to
        // give the dialog time to show first. Calling showSoftInput before the field is on screen
        // would have no effect.
        val keyboardTimer = Timer()
        keyboardTimer.schedule(object : TimerTask() {
            override fun run() {
                // Bring up the soft keyboard for the password field once the dialog is shown
                mEnterPwd.post {
                    val inputManager = mEnterPwd.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.showSoftInput(mEnterPwd, 0)
                }
                keyboardTimer.cancel()
            }
        }, 300)
        mEnterOK.setOnClickListener {
            mWifiPassword = mEnterPwd.text.toString()
            mEnterPwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            // The bean captured when the dialog opened supplies the auth_mode sent with the
            // request.
            val auth_mode = selectedBean?.auth_mode
            CM.mMemoryCache?.set("$mGid" + "auth_mode", auth_mode)
            if (mWifiPassword!!.isEmpty()) {
                mWifiPassword = ""
            }
            build!!.dismiss()
            // Sends the chosen ssid, password and auth_mode. Then the connect spinner is shown and
            // one pending TIME_OUT is replaced by a new one in 60,000 ms.
            presenter.sendSetWifi(name!!, mWifiPassword!!, auth_mode!!)
            startConnect = true
            view!!.findViewById<ProgressBar>(R.id.apConnect_pbar).visibility = View.VISIBLE
            handler.removeMessages(TIME_OUT)
            handler.sendEmptyMessageDelayed(TIME_OUT, 60 * 1000.toLong())
        }
        mEnterCancel.setOnClickListener { build!!.dismiss() }
        build!!.show()
    }

    override fun initData() {
        super.initData()
        initTitle()

    }

    private fun initTitle() {
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)?.setText(resources.getString(R.string.wdb80DeviceSettingNetwork_changeWifi))
    }

    override fun returnWifiBeanList(list: MutableList<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean>) {
        // The list reference is replaced, not copied. The adapter sees it only after
        // GET_WIFI_SUCCESS calls setData.
        wifiBeanList = list
        updateCurrentWifi()
    }

    private fun updateCurrentWifi() {
        // Ssid, rssi and auth_mode are read from the memory cache, not from the scanned list.
        currentSsid = CM.mMemoryCache?.get("$mGid" + "ssid")
        view!!.findViewById<RelativeLayout>(R.id.apDefaultWfifi_rl).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.currentSsid_tv).text = currentSsid
        val rssiStr = CM.mMemoryCache?.get("$mGid" + "rssi")
        val auth_mode = CM.mMemoryCache?.get("$mGid" + "auth_mode")
        // Empty or missing rssi leaves the signal icon unchanged. A value that is not an integer
        // makes toInt throw.
        if (rssiStr!=null && rssiStr.isNotEmpty())
            updateSignal(rssiStr.toInt())
        // A missing auth_mode compares unequal, so the lock icon is shown.
        if (auth_mode.equals("OPEN"))
            view!!.findViewById<ImageView>(R.id.apWiFiLock_iv).visibility = View.GONE
        else
            view!!.findViewById<ImageView>(R.id.apWiFiLock_iv).visibility = View.VISIBLE
    }

    /**
     * Picks one of three icons. For example, 20 gives wifi03, 50 gives wifi02 and 80 gives wifi01,
     * while a negative value changes nothing.
     */
    private fun updateSignal(rssi_level: Int) {
        signal = rssi_level
        if (0 <= rssi_level && 33 >= rssi_level) {
            view!!.findViewById<ImageView>(R.id.apWiFiSignal_iv).setImageResource(R.drawable.ic_wdb80_configurated_ap_wifi03)
        } else if (34 <= rssi_level && 66 >= rssi_level) {
            view!!.findViewById<ImageView>(R.id.apWiFiSignal_iv).setImageResource(R.drawable.ic_wdb80_configurated_ap_wifi02)
        } else if (rssi_level > 66) {
            view!!.findViewById<ImageView>(R.id.apWiFiSignal_iv).setImageResource(R.drawable.ic_wdb80_configurated_ap_wifi01)
        }
    }

    /**
     * Bound to the looper of the thread that created the fragment. Every spinner and dialog change
     * goes through it.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                WIFI_SUCCESS -> {
                    // Skipped while an earlier success dialog has not been confirmed, so repeated
                    // success messages show one dialog.
                    if (changeWifiSuccess)
                        return
                    view!!.findViewById<ProgressBar>(R.id.apConnect_pbar).visibility = View.GONE
                    showBuild(R.string.wdb80DeviceSettingNetworkChangeWiFi_success)
                    startConnect = false
                    changeWifiSuccess = true
                    updateCurrentWifi()

                }
                GET_WIFI_SUCCESS -> {
                    // Adds the blank row that onItemClick treats as the entry for other networks.
                    wifiBeanList.add(APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean())
                    view!!.findViewById<ProgressBar>(R.id.apWiFi_pbar).visibility = View.GONE
                    view!!.findViewById<RecyclerView>(R.id.apWiFi_listView).visibility = View.VISIBLE
                    wifiAdapter?.setData(wifiBeanList)
                    wifiAdapter?.notifyDataSetChanged()
                }
                TIME_OUT -> {
                    // Ends the attempt. It clears startConnect, closes any dialog and hides the
                    // connect spinner.
                    startConnect = false
                    build?.dismiss()
                    view!!.findViewById<ProgressBar>(R.id.apConnect_pbar).visibility = View.GONE
                    ToastUtil.showToast(activity!!, R.string.wdb80DeviceSettingNetworkChangeWiFi_timeOut)
                }
                WIFI_FAILED -> {
                    view!!.findViewById<ProgressBar>(R.id.apConnect_pbar).visibility = View.GONE
                    showBuild(R.string.wdb80DeviceSettingNetworkChangeWiFi_failed)
                }
                COMPARE_TO -> {
                    // The outcome rests only on whether the cached ssid equals the name the user
                    // chose.
                    currentSsid = CM.mMemoryCache?.get("$mGid" + "ssid")
                    if (TextUtils.equals(currentSsid, name)) {
                        sendHandlerEmptyMessage(WIFI_SUCCESS)
                    } else {
                        sendHandlerEmptyMessage(WIFI_FAILED)
                    }
                }
            }
        }
    }

    private fun sendHandlerEmptyMessage(what: Int) {
        handler.sendEmptyMessage(what)
    }

    private fun showBuild(id: Int) {
        // Always builds a new dialog and overwrites build, so the password dialog reference is
        // lost.
        build = Dialog(activity!!, R.style.dialog)
        val window = build!!.window
        window.decorView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_a0000000))
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_network_changewifi_dialog)
        build!!.setCanceledOnTouchOutside(false)
        val mNetworkSSID = build!!.findViewById<TextView>(R.id.changeWiFiContent_tv)
        mNetworkSSID.text = getString(id)
        val mBtn = build!!.findViewById<Button>(R.id.changeWiFiOK_btn)
        mBtn.setOnClickListener {
            // Only confirming the success dialog clears changeWifiSuccess, which lets a later
            // success show again.
            if (id == R.string.wdb80DeviceSettingNetworkChangeWiFi_success) {
                changeWifiSuccess = false
            }
            build!!.dismiss()
        }
        build!!.show()

    }

    //EventBus
    fun onEventMainThread(event: ResponseMessageEvent) {

        // Throws if the event carries no message.
        val message = event.msg
        currentSsid = CM.mMemoryCache?.get("$mGid" + "ssid")
        // Scan results go to the presenter together with the current ssid. If that ssid is not
        // cached, an empty string is passed.
        if (message!!.contains("wifi_scan_result")) {
            presenter.updateViewDevice_H(message, currentSsid ?: "")
        }

        // While a connection is pending, every message goes to checkWifi, including scan results.
        if (startConnect) {
            presenter.checkWifi(message)
        }
    }

    override fun returnParam(param: String) {
        // Any other value is ignored, and the timeout stays armed.
        if ("1" == param) {
            NativeAgent.getInstance().onConnect(mGid, 1)
            startConnect = false
            handler.removeMessages(TIME_OUT)
            // TIME_OUT is cancelled and COMPARE_TO runs 1000 ms later, so the comparison uses
            // whatever ssid is cached by then.
            handler.sendEmptyMessageDelayed(COMPARE_TO, 1000)


        }
    }

    override fun onSuccess() {
        TODO("not implemented")
    }

    override fun onError(errorMsg: String?) {
        TODO("not implemented")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reads the flags set by the other-networks screen: whether a network was entered there,
        // whether connecting started, and its name.
        if (requestCode == -1) {
            isOther = data!!.getBooleanExtra("isother", false)
            startConnect = data.getBooleanExtra("startconnect", false)
            name = data.getStringExtra("mwifiname")
        }

    }

    /**
     * Posts GET_WIFI_SUCCESS so the list is rebound and shown on the handler's thread.
     */
    override fun sendHanlder() {
        handler.sendEmptyMessage(GET_WIFI_SUCCESS)
    }

    /**
     * Pops the back stack and always reports the back press as handled.
     */
    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }


    override fun onResume() {
        super.onResume()

        // Coming back from the other-networks screen arms the timeout and shows the connect
        // spinner instead of scanning.
        if (isOther) {
            handler.sendEmptyMessageDelayed(TIME_OUT, 60 * 1000.toLong())
            view!!.findViewById<ProgressBar>(R.id.apWiFi_pbar).visibility = View.GONE
            view!!.findViewById<ProgressBar>(R.id.apConnect_pbar).visibility = View.VISIBLE
            isOther = false
        } else {
            // The scan spinner shows only when no list has been received yet, and a new scan is
            // requested either way.
            if (wifiBeanList.size > 0) {
                view!!.findViewById<ProgressBar>(R.id.apWiFi_pbar).visibility = View.GONE
            } else {
                view!!.findViewById<ProgressBar>(R.id.apWiFi_pbar).visibility = View.VISIBLE
            }
            presenter.sendGetWiFiList_H()
        }
    }


    override fun onStop() {
        super.onStop()
        // Clears all pending messages, so no timeout or comparison fires after the fragment stops.
        handler.removeCallbacksAndMessages(null)
        handler.removeMessages(COMPARE_TO)
        handler.removeMessages(TIME_OUT)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate.
        EventBusFactory.getInstance().unregister(this)
    }
}
