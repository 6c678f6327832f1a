/*
 * Adds a device over its Wi-Fi access point. The user enters the SSID and password, the fragment
 * starts AP configuration through FunSDK with a 60-second countdown, and it then waits for the
 * device to come online. A UDP socket on port 40001 and MediaMsgEvent type 100 supply a device IP.
 * A TCP connection on port 20000 to that IP then carries a JSON password-fetch request and a
 * server-address request. The presenter answers through onPasswordSuccess, onSuccess and onError,
 * which add the device, refresh the list or retry. Success comes from an OnlineEvent or from the
 * timer polling the account store, and both reach the handler, which finishes the activity.
 */
package com.belrazo.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.base.data.CM
import com.base.database.SelnevikManager
import com.base.event.GetDeviceList
import com.base.event.MediaMsgEvent
import com.base.event.OnlineEvent
import com.base.jninative.NativeAgent
import com.base.mqttServer.PushMsgService
import com.base.utils.EventBusFactory
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.StatusBarUtils
import com.lib.FunSDK
import com.lib.IFunSDKResult
import com.lib.MsgContent
import com.lib.basic.G
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2
import com.lib.utils.DeviceWifiManager
import com.lib.utils.XUtils
import com.module.wdb80.R
import com.view.RoundProgressBar
import com.belrazo.mvp.contract.ApWiFiContract
import com.belrazo.mvp.mode.APWiFiBean
import com.belrazo.mvp.presenter.ApWiFiPresenter

import java.util.TimeZone

import org.json.JSONObject

/**
 * Acts as the ApWiFiContract view for ApWiFiPresenter and as the IFunSDKResult passed to
 * FunSDK.getInstance in onCreate.
 */
class ApxmSdkWifiFragment : AddDeviceMvpBaseFragment<ApWiFiContract.IPresenter>(), ApWiFiContract.IView, IFunSDKResult {

    /**
     * Both are read from CM.mCache in onCreate. The email goes into the passwd_fetch request,
     * addDevice and the device-list requests, and pwd goes only into the GetDeviceList event.
     */
    private var email: String? = null
    private var pwd: String? = null
    companion object {
        private val LOG = Log.log
    }
    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_apxmsdk_wifi
    }

    override fun registerPresenter(): Class<ApWiFiPresenter> {
        return ApWiFiPresenter::class.java
    }

    override fun sendHanlder() {
        TODO("not implemented")
    }
    override fun returnWifiBeanList(list: MutableList<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean>) {
        TODO("not implemented")
    }
    override fun containWiFiConfig() {
        TODO("not implemented")
    }

    /**
     * Filled in OnFunSDKResult from the MSG_WIFI_CFG_RESULT payload, with the UDP port preset to
     * 40001 before the bytes are applied.
     */
    private var mCommon: SDK_CONFIG_NET_COMMON_V2? = null
    private var progressBar: RoundProgressBar? = null
    /**
     * build holds the timeout dialog and build1 the progress dialog. Every path that closes build1
     * also nulls it, so later checks see it as gone.
     */
    private var build: Dialog? = null
    private var build1: Dialog? = null

    private var mFunSDK: FunSDK? = null
    private var mWifiManager: DeviceWifiManager? = null
    /**
     * At most one countdown exists, because startConfig cancels any earlier one before creating a
     * new one.
     */
    private var mc: MyCountDownTimer? = null
    /**
     * Set only by a matching OnlineEvent and checked in onFinish, so a device that came online
     * does not also get the timeout dialog.
     */
    private var isOnLine = false
    /**
     * This flag also gates OnlineEvent, so an online report counts only while a send is in
     * progress. It is cleared on timeout, on cancel and in onStop.
     */
    private var isSendSendWifi = false //是否已经发送wifi名称密码
    private var isSetAp = false // 是否已经设置了配网请求
    private var isCheckShow = false
    private var isChecked = false
    /**
     * These are message codes for the handler, and their distinct values keep the when branches
     * apart.
     */
    private val TIMEOUT = 1
    private var ADD_DEVICE_AGAIN = 14
    private var CONFIGURATION_SUCCESS = 13
    /**
     * Counts countdown ticks since the last startConfig, which resets it to 0.
     */
    private var num = 0
    /**
     * Becomes true only in sendResult, which passes it to the target fragment as "isretry".
     */
    private var isTimeOutRetry = false
    private var timeZoneID: String? = null
    private var apSuccessfullyFrag: ApSuccessFullyFragment? = null
    /**
     * A value of -1 means no TCP connection has been made for this attempt. A result of 0 from
     * creatTcpSocket makes later type-100 events be ignored. A negative result lets the next IP
     * try again.
     */
    private var tcpRet = -1
    /**
     * Taken from the uid in onPasswordSuccess, or from the cached dB30Gid on each OnlineEvent. The
     * timer skips its polls while this is null.
     */
    private var deviceId: String? = null
    /**
     * The no-argument Handler uses the looper of the thread that builds the fragment, so the
     * branches run there in order of posting.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when {
                // Clearing every pending message first means a queued success or retry cannot run
                // after the timeout dialog appears. The flag and button are reset so the user can
                // send again.
                msg.what == TIMEOUT -> {
                    removeCallbacksAndMessages(null)
                    if (null != build1) {
                        build1!!.dismiss()
                        build1 = null
                    }
                    showApTimeOutDialog()

                    isSendSendWifi = false
                    view!!.findViewById<Button>(R.id.apxmsdkok_btn).isClickable = true
                }
                // Cancelling the countdown stops onFinish from posting TIMEOUT later. The gid is
                // only sent with the default time-zone id when the cache holds one.
                msg.what == CONFIGURATION_SUCCESS -> {
                    if (build1 != null) {
                        build1!!.dismiss()
                        build1 = null
                    }

                    if (mc != null) {
                        mc!!.cancel()
                    }

                    val gid = CM.mCache?.dB30Gid
                    if (!TextUtils.isEmpty(gid)) {
                        val zone = TimeZone.getDefault()
                        var ru = zone.id
                        timeZoneID = ru

                        NativeAgent.getInstance().getWifiAndSetTimeZone(gid, timeZoneID)
                    }
                    FGI.setApWifiFlag(true)
                    // isAddSuccess is only marked when the cached isAddDB20 flag is true.
                    if (CM.mMemoryCache?.isAddDB20!!) {
                        CM.mMemoryCache?.isAddSuccess = true
                    }
                    activity!!.finish()
                }
                // Repeats the add with the isAdd value stored by the last onError.
                msg.what == ADD_DEVICE_AGAIN ->{
                    presenter.addDevice(email, CM.mCache?.dB30Gid, isAdd)
                }
            }
        }
    }

    /**
     * The UDP socket uses port 40001, the same port preset in mCommon. Receiving starts only when
     * socket creation returns 0. The socket and the event-bus registration are both released in
     * onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFunSDK = FunSDK.getInstance(this)
        mWifiManager = DeviceWifiManager.getInstance(activity)
        isSetAp = false
        email = CM.mCache?.username
        pwd = CM.mCache?.password
        EventBusFactory.getInstance().register(this)
        if (NativeAgent.getInstance().creatUdpSocket("0", 40001) == 0) {
            NativeAgent.getInstance().startUdpRecv()
        }
    }
    /**
     * The screen stays on for the whole configuration wait. onDestroy clears the flag.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initData() {
        super.initData()
        initTitle()
    }

    override fun initView() {
        super.initView()

        activity?.findViewById<RelativeLayout>(R.id.addDeviceBack_rl)?.setOnClickListener {
            onBack()
        }

        // The SSID field is prefilled from the phone's current Wi-Fi, and onResume refreshes it
        // again.
        val ssid = XUtils.initSSID(mWifiManager!!.ssid)

        view!!.findViewById<EditText>(R.id.apxmsdkWifiSsid_et).setText(ssid)

        view!!.findViewById<Button>(R.id.apxmsdkok_btn).setOnClickListener {
            val mWifiSsid = view!!.findViewById<EditText>(R.id.apxmsdkWifiSsid_et).text.toString()
            val mWifiPwd = view!!.findViewById<EditText>(R.id.apxmsdkWifipwd_et).text.toString()
            // The progress dialog is shown only after this check, so an empty SSID or a send
            // already in progress makes the click return early without it.
            if (mWifiSsid.isEmpty() || isSendSendWifi) {
                return@setOnClickListener
            }
            showProgress()

            val securitys = mWifiManager!!.getSecurity(mWifiSsid)
            if (securitys == 0 || securitys != 0) {
                // Disabling the button together with isSendSendWifi blocks repeat sends. Resetting
                // tcpRet to -1 lets the next device IP open a fresh TCP connection.
                view!!.findViewById<Button>(R.id.apxmsdkok_btn).isClickable = false
                isSendSendWifi = true
                tcpRet = -1

                startConfig(mWifiSsid, mWifiPwd)

            }
        }

        // Swaps the main layout for the troubleshooting panel, hides the activity title and
        // switches to a light status bar. The cancel listener below reverses each step.
        view!!.findViewById<TextView>(R.id.apxmsdkconnection_tv).setOnClickListener {
            view!!.findViewById<RelativeLayout>(R.id.apxmsdkMain_rl).visibility = View.GONE
            view!!.findViewById<ScrollView>(R.id.wdb80FragApxmsdk_networProblem_ll).visibility = View.VISIBLE
            activity?.findViewById<RelativeLayout>(R.id.addDeviceTitle_rl)?.visibility = View.GONE
            // 设置状态栏透明
            StatusBarUtils.setTransparent(activity!!)
            StatusBarUtils.setWindowStatusBarColor(activity!!, R.color.color_EBEBF0)
            StatusBarUtils.setStatusBar(activity!!,StatusBarUtils.LIGHT_BACKGROUND)
        }

        view!!.findViewById<RelativeLayout>(R.id.networProblemCancel_rl).setOnClickListener {
            view!!.findViewById<RelativeLayout>(R.id.apxmsdkMain_rl).visibility = View.VISIBLE
            view!!.findViewById<ScrollView>(R.id.wdb80FragApxmsdk_networProblem_ll).visibility = View.GONE
            activity?.findViewById<RelativeLayout>(R.id.addDeviceTitle_rl)?.visibility = View.VISIBLE
            // 设置状态栏透明
            StatusBarUtils.setTransparent(activity!!)
            StatusBarUtils.setWindowStatusBarColor(activity!!, R.color.color_3543BD)
            StatusBarUtils.setStatusBar(activity!!,444451)
        }

        view!!.findViewById<EditText>(R.id.apxmsdkWifipwd_et).setOnClickListener {
            view!!.findViewById<EditText>(R.id.apxmsdkWifipwd_et).isCursorVisible = true
        }

        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after the keyboard is hidden.
        view!!.findViewById<EditText>(R.id.apxmsdkWifipwd_et).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                //单击键盘EnterKey,光标消失
                view!!.findViewById<EditText>(R.id.apxmsdkWifipwd_et).isCursorVisible = false
                //并将软键盘收起
                (v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
            }
            false
        }

    }

    private fun initTitle() {
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.text = resources.getString(R.string.wdb80FragApXmSdkWifi_networkset)
    }

    /**
     * Restores the title and status bar, then pops this fragment. Clearing pending messages keeps
     * a queued TIMEOUT or retry from running on a popped fragment. Returning true marks the back
     * press as handled.
     */
    override fun onBack(): Boolean {
        activity?.findViewById<RelativeLayout>(R.id.addDeviceTitle_rl)?.visibility = View.VISIBLE
        // 设置状态栏透明
        StatusBarUtils.setTransparent(activity!!)
        StatusBarUtils.setWindowStatusBarColor(activity!!, R.color.color_3543BD)
        StatusBarUtils.setStatusBar(activity!!,444451)
        activity?.supportFragmentManager?.popBackStack()
        handler.removeCallbacksAndMessages(null)
        return true
    }

    /**
     * Builds two descriptor strings without separators between fields. For example, ssid "Home",
     * password "abc" and no scan result give "S:HomeP:abcT:3", because the encryption type
     * defaults to 3.
     */
    private fun startConfig(ssid: String, mWifiPwd: String) {
        val info = mWifiManager!!.getCurScanResult(ssid)
        val dhcpInfo = mWifiManager?.getDhcpInfo()
        var encrypPasswordType = 3
        if (info != null && info.capabilities != null) {
            encrypPasswordType = XUtils.getEncrypPasswordType(info.capabilities)
        }
        val sb = StringBuffer()
        sb.append("S:").append(ssid).append("P:").append(mWifiPwd).append("T:").append(encrypPasswordType)
        var netmask: String
        // When DHCP reports a netmask of 0, a /24 mask is used in its place. Otherwise the integer
        // is rendered as dotted text by formatIpAddress.
        if (dhcpInfo != null && dhcpInfo.netmask == 0) {
            netmask = "255.255.255.0"
        } else {
            netmask = Formatter.formatIpAddress(dhcpInfo!!.netmask)
        }
        val gateway = Formatter.formatIpAddress(dhcpInfo!!.gateway)
        val phoneIp = Formatter.formatIpAddress(dhcpInfo.ipAddress)
        val dns01 = Formatter.formatIpAddress(dhcpInfo.dns1)
        val dns02 = Formatter.formatIpAddress(dhcpInfo.dns2)
        val macAdd = mWifiManager!!.macAddress
        val sb2 = StringBuffer()
        sb2.append("gateway:").append(gateway).append("ip:").append(phoneIp).append("submask:").append(netmask).append(
                "dns1:").append(dns01).append("dns2:").append(dns02).append("mac:").append(macAdd).append(" ")
        mFunSDK?.onDevStartAPConfig(0, 2, ssid, sb.toString(), sb2.toString(), gateway, encrypPasswordType, 0, macAdd, -1)
        // Restarting resets the tick count and online flag, so polls and the timeout are counted
        // from this send only.
        if (mc != null) {
            mc!!.cancel()
            mc = null
        }
        num = 0
        isOnLine = false
        if (mc == null) {
            mc = MyCountDownTimer(60000, 1000)
            mc!!.start()
        }

    }

    /**
     * An inner class, so its callbacks can read and write the fragment's num, isOnLine, deviceId
     * and handler.
     */
    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture,
            countDownInterval) {
        /**
         * Fires 60 s after start. The timeout is skipped when an OnlineEvent has already marked
         * the device online.
         */
        override fun onFinish() {//倒计时结束
            if (!isOnLine) {
                handler.sendEmptyMessage(TIMEOUT)
            }
        }

        /**
         * Ticks come about once a second, so the account store is polled only on the 5th, 8th,
         * 12th and 18th ticks.
         */
        override fun onTick(millisUntilFinished: Long) {
            num++
            if (num == 5 || num == 8 || num == 12 || num == 18) {
                if (deviceId == null)
                    return
                // A stored account with online equal to 1 counts as success. With no stored
                // account, the MQTT session for that id is destroyed and a device-list refresh is
                // posted 200 ms later, so a later poll may find the account.
                val account = SelnevikManager.getAccountManager().getAccount(deviceId)
                if (account != null) {
                    if (account.online == 1) {
                        handler.sendEmptyMessage(CONFIGURATION_SUCCESS)
                    }
                } else {
                    NativeAgent.destroyMqtt(deviceId)
                    EventBusFactory.getInstance().postDelayed(GetDeviceList(activity, email, pwd), 200)
                }
            }
        }
    }

    /**
     * Shows a full-screen translucent dialog that a tap outside cannot close.
     */
    private fun showProgress() {
        build1 = Dialog(activity!!, R.style.dialog)
        val window = build1!!.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_configuration_process_dialog)
        build1!!.setCanceledOnTouchOutside(false)
        // Cancelling also stops AP configuration and nulls mc, so the countdown cannot post
        // TIMEOUT afterwards.
        build1!!.findViewById<Button>(R.id.processCancel_btn).setOnClickListener {
            // Cancel stops the countdown and AP configuration, so no timeout dialog follows, and
            // the send flag and button are reset so the user can try again.
            if (mc != null) {
                mc!!.cancel()
                mc = null
            }
            mFunSDK?.onDevStopAPConfig()
            isSendSendWifi = false
            view?.findViewById<Button>(R.id.apxmsdkok_btn)?.isClickable = true
            build1?.dismiss()
        }
        build1!!.show()
    }

    /**
     * Only a MSG_WIFI_CFG_RESULT with a non-negative arg1 is parsed. Every message returns 0.
     */
    override fun OnFunSDKResult(msg: Message, ex: MsgContent): Int {
        if (msg.what == FunSDK.MSG_WIFI_CFG_RESULT) {
            if (msg.arg1 >= 0) { // 解析AP配网参数
                mCommon = SDK_CONFIG_NET_COMMON_V2()
                mCommon!!.st_07_UDPPort = 40001
                G.BytesToObj(mCommon, ex.pData)
            }
        }
        return 0
    }

    /**
     * AP configuration is stopped before the dialog shows. OK sends result 1 to the target
     * fragment, pops this one and clears pending messages. Cancel only closes the dialog, and the
     * handler has already re-enabled the send button.
     */
    private fun showApTimeOutDialog() {
        mFunSDK?.onDevStopAPConfig()
        build = Dialog(activity!!, R.style.dialog)
        val window = build!!.window
        build!!.show()
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_apmode_timeout_dialog)
        build!!.setCanceledOnTouchOutside(false)
        val apModeOK_btn = build!!.findViewById<Button>(R.id.apModeTimeOutOK_btn)
        val apModeCancel_btn = build!!.findViewById<Button>(R.id.apModeTimeOutCancel_btn)
        apModeOK_btn.setOnClickListener {
            if (build1 != null) {
                build1!!.dismiss()
                build1 = null
            }
            build?.dismiss()
            sendResult(1)
            activity?.supportFragmentManager?.popBackStack()
            handler.removeCallbacksAndMessages(null)
        }
        apModeCancel_btn.setOnClickListener { build?.dismiss() }
    }

    /**
     * With no target fragment nothing is delivered, and isTimeOutRetry stays false.
     */
    private fun sendResult(resultCode: Int) {
        if (targetFragment == null) {
            return
        }
        isTimeOutRetry = true
        val i = Intent()
        i.putExtra("isretry", isTimeOutRetry)
        targetFragment!!.onActivityResult(targetRequestCode, resultCode, i)
    }

    /**
     * Type 100 carries the device IP and is handled here, while every other type goes to the
     * presenter for parsing.
     */
    fun onEventMainThread(e: MediaMsgEvent) {
        val type = e.type
        LOG.e("------>>>>>>MediaMsgEvent " + e.msg)
        if (type == 100) {
            val ip = e.msg
            if (tcpRet < 0) {
                if (ip.isNullOrEmpty()) {
                    return
                }
                // Any earlier TCP socket is closed before a new one is opened on port 20000. Only
                // after a successful connect are the password request and then the server-address
                // request sent, in that order.
                NativeAgent.getInstance().closeTcpSockt()
                tcpRet = NativeAgent.getInstance().creatTcpSocket(ip, 20000)
                if (tcpRet == 0) {
                    val passwdFetchMsg = buildMessage()
                    val resetMsg = buildResetMessage()
                    NativeAgent.getInstance().sendTcpMsg(passwdFetchMsg, passwdFetchMsg.length)
                    NativeAgent.getInstance().sendTcpMsg(resetMsg, resetMsg.length)
                }
            }
            return
        }
        presenter.onAnalysisMsg(e)
    }

    private var isAdd = false
    /**
     * Stores isAdd for a later retry and asks for the account's device list. The local pwd is read
     * but not passed on.
     */
    override fun onSuccess(isAdd: Boolean) {
        this.isAdd = isAdd
        val pwd = CM.mCache?.password
        PushMsgService.getDeviceList(email)
    }

    /**
     * Each error schedules one retry of addDevice 2 s later through ADD_DEVICE_AGAIN.
     */
    override fun onError(isAdd: Boolean) {
        this.isAdd = isAdd
        handler.sendEmptyMessageDelayed(ADD_DEVICE_AGAIN, 2000)
    }

    /**
     * Success requires three things together: online equal to 1, a send in progress, and a gid
     * equal to the cached dB30Gid. Any mismatch is only logged.
     */
    fun onEvent(e: OnlineEvent) {
        deviceId = CM.mCache?.dB30Gid
        LOG.e("------>>>>>>deviceID " + deviceId + " online " + e.account.online + " gid " + e.account.gid)
        if (e.account.online == 1 && isSendSendWifi && deviceId == e.account.gid) {
            isOnLine = true
            handler.sendEmptyMessage(CONFIGURATION_SUCCESS)
        }
    }

    /**
     * A null or empty uid is ignored. Otherwise the uid is cached as dB30Gid before addDevice
     * runs, so the timer and OnlineEvent compare against it.
     */
    override fun onPasswordSuccess(uid: String?, pwd: String?) {
        if (!uid.isNullOrEmpty()) {
            deviceId = uid
            CM.mCache!!.dB30Gid = deviceId!!
            presenter.addDevice(email, deviceId, false)
        }
    }

    /**
     * Rereads the current SSID, so a network change made while the fragment was hidden shows in
     * the field.
     */
    override fun onResume() {
        super.onResume()
        val ssid = XUtils.initSSID(mWifiManager!!.ssid)

        view!!.findViewById<EditText>(R.id.apxmsdkWifiSsid_et).setText(ssid)
    }

    /**
     * Produces JSON shaped like
     * {"message":{"request":{"action":"passwd_fetch","user_account":…,"utc_sec":…},"subject":"video"}},
     * where utc_sec is the current time in whole seconds.
     */
    private fun buildMessage(): String {
        var obj = JSONObject()
        val message = JSONObject()
        val msgBody = JSONObject()

        try {
            obj.put("action", "passwd_fetch")
            obj.put("user_account", email)
            obj.put("utc_sec", System.currentTimeMillis() / 1000)

            msgBody.put("request", obj)
            msgBody.put("subject", "video")
            message.put("message", msgBody)
        } catch (ex: Exception) {

        }
        return message.toString()
    }

    private fun buildResetMessage(): String {
        var obj = JSONObject()
        val message = JSONObject()
        val msgBody = JSONObject()
        val amReach = CM.mCache?.amReachNewIP
        var serverAddr = amReach!!.replace("https://", "")
        try {
            obj.put("action", "server_set")
            obj.put("addr", serverAddr)
            msgBody.put("request", obj)
            msgBody.put("subject", "video")
            message.put("message", msgBody)
        } catch (ex: Exception) {

        }
        return message.toString()
    }

    /**
     * Stops AP configuration, clears the send and online flags, and closes the TCP socket. A
     * return to this screen therefore needs a new tap on the send button.
     */
    override fun onStop() {
        super.onStop()
        mFunSDK?.onDevStopAPConfig()
        isOnLine = false
        isSendSendWifi = false
        view!!.findViewById<Button>(R.id.apxmsdkok_btn).isClickable = true
        NativeAgent.getInstance().closeTcpSockt()
    }

    /**
     * Cancels the countdown and clears queued messages, then releases the keep-screen-on flag, the
     * UDP socket and the event-bus registration taken in onCreate and onCreateView.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mc != null) {
            mc!!.cancel()
            mc = null
        }
        handler.removeCallbacksAndMessages(null)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        NativeAgent.getInstance().closeUdpSockt()
        EventBusFactory.getInstance().unregister(this)
    }
}
