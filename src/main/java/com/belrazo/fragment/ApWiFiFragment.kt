/*
 * Runs the last step of adding a device through the device's own access point. It asks the device
 * for its Wi-Fi scan list, lets the user pick a network and enter a password, and sends those
 * credentials through NativeAgent. It then waits for the device's gid to report online on the
 * account. All timing goes through the single handler, whose message codes move the flow from list
 * request, to credential send, to SSID polling, to registration, and finally to success or
 * timeout. The shared Countdown flag gates the list, timeout and success messages, and onStop
 * clears it together with every queued message and the countdown timer.
 */
package com.belrazo.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.base.data.CM
import com.base.database.SelnevikManager
import com.base.event.GetDeviceList
import com.base.event.MediaMsgEvent
import com.base.event.OnlineEvent
import com.base.jninative.NativeAgent
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.base.utils.EventBusFactory
import com.base.utils.FGI
import com.base.utils.Log
import com.module.wdb80.R
import com.view.RoundProgressBar
import com.belrazo.adapter.ApWiFiListAdapter
import com.belrazo.mvp.contract.ApWiFiContract
import com.belrazo.mvp.mode.APWiFiBean
import com.belrazo.mvp.presenter.ApWiFiPresenter

import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

class ApWiFiFragment : AddDeviceMvpBaseFragment<ApWiFiContract.IPresenter>(),
        ApWiFiContract.IView {
    companion object {
        private val LOG = Log.getLog()
    }

    private var name: String? = null
    private var pwd: String? = null//密码
    private var pass: String? = null//密码
    private var wifiAdapter: ApWiFiListAdapter? = null
    private var progressBar: RoundProgressBar? = null
    private var build1: Dialog? = null
    private var build: Dialog? = null
    private var isChecked: Boolean = false
    private var mc: MyCountDownTimer? = null
    private var passwd_key: String? = null
    private var mWifiName: String? = null
    private var mWifiPassword: String? = null
    private var email: String? = null
    private var wifiManager: WifiManager? = null
    /**
     * Message codes for the handler below; each branch of handleMessage matches one code, so the
     * values must stay distinct.
     */
    private val GET_WIFI_LIST = 11
    private var CONFIGURATION_SUCCESS = 13
    private var ADD_DEVICE_AGAIN = 14
    private val SUCCESS = 8
    private val TIMEOUT = 4
    private val TIMEOUT_CHECK = 10
    /**
     * While false, the SUCCESS, TIMEOUT and CONFIGURATION_SUCCESS branches return without acting;
     * the first CONFIGURATION_SUCCESS and onStop clear it, so success is handled only once.
     */
    private var Countdown = false
    /**
     * Passed to presenter.addDevice, replaced by each onSuccess or onError result, and reset to
     * false before every new credential send.
     */
    private var isAdd = false
    private var apSuccessfullyFrag: ApSuccessFullyFragment? = null
    private var otherFrag: ApOthersFragment? = null
    /**
     * Set from ApOthersFragment's result; when true, onResume goes straight to the waiting phase
     * instead of requesting the list.
     */
    private var isOther = false
    private var index: String = "WEP"
    private var isSendSetWifi = false
    /**
     * The adapter shares this list; SUCCESS appends one blank bean as the last row, which the
     * click handler treats as the entry that opens ApOthersFragment.
     */
    private var wifiBeanList: MutableList<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean> = arrayListOf()
    /**
     * Cached gid used by the first addDevice call and reused by every ADD_DEVICE_AGAIN retry.
     */
    protected var mGid: String? = null
    /**
     * Becomes true once TIMEOUT_CHECK finds the phone no longer on the device's network.
     */
    private var isstatus = false
    /**
     * True until credentials are sent or the other-network screen opens; while true, onResume
     * schedules the list request.
     */
    private var isFirst = false
    private var isTimeOutRetry = false
    private var isStartFragment = false
    /**
     * Tick counter for MyCountDownTimer, reset to 0 before each start; its actions fire at fixed
     * counts.
     */
    private var num = 0//倒计时计数
    /**
     * CheckCurrentSSID matches this as a substring of the connected SSID.
     */
    private val wifi_name = "Smart Doorbell"

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_apmode_get_apwifi
    }

    override fun registerPresenter(): Class<ApWiFiPresenter> {
        return ApWiFiPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unregistered in onDestroy, so both onEvent methods receive OnlineEvent and MediaMsgEvent
        // for the fragment's whole lifetime.
        EventBusFactory.getInstance().register(this)
        wifiBeanList.clear()
        // With Countdown and isFirst both true, the first onResume takes the list-request branch
        // and SUCCESS is not ignored.
        Countdown = true
        passwd_key = null
        isFirst = true

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Keeps the display awake through the whole pairing wait; onDestroy clears the flag.
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initData() {
        super.initData()
        initTitle()
        // These cached credentials are reused for GetDeviceList posts, onGetPasswdFetch, addDevice
        // and the device-list reload.
        email = CM.mCache?.username
        pwd = CM.mCache?.password
    }

    @SuppressLint("MissingPermission")
    override fun initView() {
        super.initView()
        wifiManager = activity!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val currentSSID = wifiManager!!.connectionInfo.ssid
        val currentSsid_tv = view!!.findViewById<TextView>(R.id.currentSsid_tv)
        // The reported SSID is usually wrapped in double quotes; each quote becomes a space, so a
        // quoted Home shows as " Home ".
        currentSsid_tv.text = currentSSID?.replace('\"', ' ')
        wifiAdapter = ApWiFiListAdapter(activity!!)
        view!!.findViewById<RecyclerView>(R.id.apWiFi_listView).layoutManager = LinearLayoutManager(activity!!)
        view!!.findViewById<RecyclerView>(R.id.apWiFi_listView).adapter = wifiAdapter
        wifiAdapter?.data = wifiBeanList
        wifiAdapter?.mItemClickListener = object : BaseRecyclerViewAdapter.OnItemClickListener<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean> {
            override fun onItemClick(t: APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean?, position: Int) {
                name = wifiBeanList[position]?.ssid
                // The last position is the blank bean added on SUCCESS; tapping it, or any row
                // with a null ssid, opens ApOthersFragment instead of the password dialog.
                if (name != null && wifiBeanList.size != position + 1) {
                    showEnterPassWordDialog(position)
                } else {
                    isFirst = false
                    otherFrag = ApOthersFragment()
                    // Request code -1 matters: onActivityResult reads the isother and countdown
                    // extras only for that code.
                    otherFrag!!.setTargetFragment(this@ApWiFiFragment, -1)
                    val transaction = activity?.supportFragmentManager?.beginTransaction()
                    transaction?.replace(R.id.addDeviceMain_frame, otherFrag!!)
                    transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    // Added to the back stack so that returning from ApOthersFragment resumes this
                    // fragment, where isOther decides what happens next.
                    transaction?.addToBackStack(null)
                    transaction?.commit()
                }
            }
        }
        val fanhui = activity?.findViewById<RelativeLayout>(R.id.addDeviceBack_rl)
        fanhui?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBack()
            }
        })
    }


    private fun initTitle() {
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.text = resources.getString(R.string.wdb80FragApMode_apModeStep5Of5)
    }

    /**
     * Calls the target fragment's onActivityResult directly with an isretry extra of true, and
     * does nothing when no target fragment was set.
     */
    private fun sendResult(resultOk: Int) {
        if (targetFragment == null) {
            return
        }
        isTimeOutRetry = true
        val intent = Intent()
        intent.putExtra("isretry", isTimeOutRetry)
        targetFragment!!.onActivityResult(targetRequestCode, resultOk, intent)
    }

    private fun showEnterPassWordDialog(position: Int) {
        // The dialog object is reused, but a new one is built when none exists or the old one is
        // still showing; the content view and listeners are rebuilt on every call.
        if (build == null || build!!.isShowing) {
            build = Dialog(activity, R.style.dialog)
        }
        val window = build!!.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_apmode_show_enter_password_dialog)
        build!!.setCanceledOnTouchOutside(false)//设置点击dialog其他地方不消失
        val apEnterWiFiPwdOK_btn = build?.findViewById<View>(R.id.apEnterWiFiPwdOK_btn) as Button
        val apEnterWiFiPwdCancel_btn = build?.findViewById<View>(R.id.apEnterWiFiPwdCancel_btn) as Button
        val apEnterWiFiPwd_tv = build?.findViewById<View>(R.id.apEnterWiFiPwd_tv) as TextView
        val apEnterWiFiPwdEye_iv = build?.findViewById<View>(R.id.apEnterWiFiPwdEye_iv) as ImageView
        val apEnterWiFiPwd_et = build?.findViewById<View>(R.id.apEnterWiFiPwd_et) as EditText
        // True means the next eye tap reveals the password; each tap flips it, and taps on an
        // empty field do nothing.
        isChecked = true
        apEnterWiFiPwd_tv.text = name
        apEnterWiFiPwdEye_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pass = apEnterWiFiPwd_et.getText()?.toString()
                if (pass == null || pass!!.length == 0) return
                if (isChecked) {
                    apEnterWiFiPwd_et.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    apEnterWiFiPwdEye_iv.setImageResource(R.drawable.ic_wdb80_configurated_ap_white_password_on)
                    // Puts the cursor back at the end of the text after the input type changes.
                    apEnterWiFiPwd_et.setSelection(apEnterWiFiPwd_et.text.toString().length)
                } else {
                    apEnterWiFiPwd_et.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    apEnterWiFiPwdEye_iv.setImageResource(R.drawable.ic_wdb80_configurated_ap_white_password_off)
                    apEnterWiFiPwd_et.setSelection(apEnterWiFiPwd_et.text.toString().length)
                }
                isChecked = !isChecked
            }
        })
        // TimerTask runs on a background thread, so showSoftInput is posted to the EditText's
        // thread 300 ms after the dialog setup; the timer cancels itself after its single run.
        val timer = Timer()
        // 延迟弹出软键盘
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                apEnterWiFiPwd_et.post {
                    val inputManager = apEnterWiFiPwd_et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.showSoftInput(apEnterWiFiPwd_et, 0)
                }
            }
        }, 300)
        apEnterWiFiPwdOK_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Countdown = true
                mWifiPassword = apEnterWiFiPwd_et.text.toString()
                apEnterWiFiPwd_et.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                // The auth mode comes from the tapped row, and position is the one captured when
                // the row was clicked.
                val authmode: String? = wifiBeanList[position]?.auth_mode
                // A null or empty password is sent as an empty string.
                if (mWifiPassword == null || mWifiPassword == "") {
                    mWifiPassword = ""
                }
                val uid = CM.mCache?.username
                isAdd = false
                NativeAgent.getInstance().sendWiFiSet(0, name, mWifiPassword, authmode, uid)
                var MReachNewIP = CM.mCache?.amReachNewIP
                MReachNewIP = MReachNewIP!!.replace("https://", "")
                presenter.setResetAddress(MReachNewIP)
                build?.dismiss()
                // Setting isSendSetWifi and clearing isFirst makes a later onResume re-enter the
                // waiting phase instead of requesting the list again.
                isSendSetWifi = true
                isFirst = false
                showProgress()
                // Two clocks start. TIMEOUT after 60 s is the deadline for leaving the device's
                // network, and TIMEOUT_CHECK after 5 s begins SSID polling, which cancels TIMEOUT
                // once the phone has left.
                sendHandlerMessage(TIMEOUT, 60000L)
                sendHandlerMessage(TIMEOUT_CHECK, 5000L);
            }
        })
        apEnterWiFiPwdCancel_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                build?.dismiss()
            }
        })
        build?.show()
    }

    private fun showApTimeOutDialog() {
        // Overwrites build, so the password dialog reference is replaced.
        build = Dialog(activity, R.style.dialog)
        val window = build!!.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_apmode_timeout_dialog)
        build!!.setCanceledOnTouchOutside(false)//设置点击dialog其他地方不消失
        val apModeTimeOutOK_btn = build?.findViewById<View>(R.id.apModeTimeOutOK_btn) as Button
        val apModeTimeOutCancel_btn = build?.findViewById<View>(R.id.apModeTimeOutCancel_btn) as Button
        apModeTimeOutOK_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // OK closes the progress dialog and this one, reports a retry to the target
                // fragment, and pops back; Cancel closes only this dialog.
                if (build1 != null) {
                    build1?.dismiss();
                    build1 = null
                }
                build?.dismiss()
                sendResult(1)
                onBack()
            }
        })
        apModeTimeOutCancel_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                build?.dismiss()
            }
        })
        build?.show()
    }

    private fun showProgress() {
        // Any earlier progress dialog is dismissed first, so at most one build1 is on screen.
        if (build1 != null) {
            build1!!.dismiss();
            build1 = null
        }
        build1 = Dialog(activity!!, R.style.dialog)
        val window = build1!!.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_configuration_process_dialog)
        //设置点击dialog其他地方不消失
        build1?.setCanceledOnTouchOutside(false)
        val mBtnCancel = build1?.findViewById<View>(R.id.processCancel_btn) as Button
        mBtnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Cancelling stops the countdown timer but leaves the handler's queued messages in
                // place.
                if (mc != null) {
                    mc!!.cancel()
                    mc = null
                }
                build1?.dismiss();
            }
        })
        build1?.show();
    }

    /**
     * Started by TIMEOUT_CHECK with 60 s in total and 1 s ticks. When the handler deadline is
     * removed, onFinish takes over the timeout: it closes the progress dialog and sends TIMEOUT.
     */
    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            if (build1 != null) {
                build1?.dismiss()
                build1 = null
            }
            handler.sendEmptyMessage(TIMEOUT)
        }

        override fun onTick(millisUntilFinished: Long) {
            // On the 5th, 10th and 15th tick, the MQTT session for the gid is destroyed and a
            // device-list reload is posted 200 ms later; on the 30th tick, the stored account is
            // checked.
            num++
            if (num == 5) {
                val gid = CM.mCache?.dB30Gid
                NativeAgent.destroyMqtt(gid)
                EventBusFactory.getInstance().postDelayed(GetDeviceList(activity, email, pwd), 200L)
            } else if (num == 10) {
                val gid = CM.mCache?.dB30Gid
                NativeAgent.destroyMqtt(gid)
                EventBusFactory.getInstance().postDelayed(GetDeviceList(activity, email, pwd), 200L)
            } else if (num == 15) {
                val gid = CM.mCache?.dB30Gid
                NativeAgent.destroyMqtt(gid)
                EventBusFactory.getInstance().postDelayed(GetDeviceList(activity, email, pwd), 200L)
            } else if (num == 30) {
                //查询设备状态，在线则配置成功
                var gid = CM.mCache?.dB30Gid
                val account = SelnevikManager.getAccountManager().getAccount(gid!!)
                if (account != null) {
                    if (account.online == 1) {
                        // Online state 1 counts as configured, and success is posted after 100 ms;
                        // otherwise the flow waits for OnlineEvent or the timer's finish.
                        sendHandlerMessage(CONFIGURATION_SUCCESS, 100L)
                    }
                }
            }
        }
    }

    private fun sendRemoveCallBacksAndMessage() {
        // Passing null removes every pending message and runnable of any code.
        handler.removeCallbacksAndMessages(null)
    }

    private fun sendHandlerMessage(type: Int) {
        handler.sendEmptyMessage(type)
    }

    private fun sendHandlerMessage(type: Int, time: Long) {
        handler.sendEmptyMessageDelayed(type, time)
    }

    private fun sendRemovMessage(type: Int) {
        handler.removeMessages(type)
    }

    /**
     * Reports success as soon as the cached gid comes online with state 1, whatever the timer's
     * tick; duplicate events are dropped by the Countdown guard.
     */
    fun onEvent(e: OnlineEvent) {
        val gid = CM.mCache?.dB30Gid
        if (e.account.gid == gid) {
            if (e.account.online == 1) {
                handler.sendEmptyMessage(CONFIGURATION_SUCCESS)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun CheckCurrentSSID(): Boolean {
        wifiManager = activity!!.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (isNetworkAvailable() && wifiManager!!.isWifiEnabled) {
            //获取当前正在使用的wifi名称
            val wifiName = wifiManager!!.connectionInfo.ssid
            if (wifiName != null && wifiName.contains(wifi_name)) {
                return true
            }
        }
        return false
    }

    @SuppressLint("MissingPermission")
    private fun isNetworkAvailable(): Boolean {
        var isAvailable: Boolean
        try {
            val manager = activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo
            isAvailable = info != null && info.isConnected
        } catch (e: Exception) {
            isAvailable = false
        }
        return isAvailable
    }

    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment, so all
     * the branches below run one at a time on that thread.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == GET_WIFI_LIST) {
                // The request, which also sends the phone's default time-zone id, goes out only
                // when no list has arrived yet; sendHanlder also cancels this message.
                if (wifiBeanList.size == 0) {
                    val tz = TimeZone.getDefault()
                    val id= tz.id
                    NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all",id)
                }
            } else if (msg.what == SUCCESS) {
                if (!Countdown) {
                    return
                }
                // Each SUCCESS that passes the guard appends one more blank row for the
                // other-network entry.
                wifiBeanList.add(APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean())
                val probar = view!!.findViewById<ProgressBar>(R.id.apWiFi_pbar)
                probar.visibility = View.GONE
                val rv = view!!.findViewById<RecyclerView>(R.id.apWiFi_listView)
                rv.visibility = View.VISIBLE
                val tv = view!!.findViewById<TextView>(R.id.apTips_tv)
                tv.visibility = View.VISIBLE
                wifiAdapter?.data = wifiBeanList
                wifiAdapter?.notifyDataSetChanged()
                // Seconds since the epoch; for example, 1,234,567 ms becomes 1,234.
                NativeAgent.getInstance().onGetPasswdFetch(email, System.currentTimeMillis() / 1000)
            } else if (msg.what == TIMEOUT) {
                if (!Countdown) {
                    return
                }
                // Removing both stops any second timeout or further polling; the timeout dialog is
                // shown whatever isstatus is.
                sendRemovMessage(TIMEOUT)
                sendRemovMessage(TIMEOUT_CHECK)
                if (isstatus) {
                    showApTimeOutDialog()
                } else {
                    showApTimeOutDialog()
                }
            } else if (msg.what == TIMEOUT_CHECK) {
                // Polls every 2 s while the phone stays on the device's network. Once the check
                // fails, polling and the 60 s deadline are cancelled and registration begins.
                if (CheckCurrentSSID()) {
                    isstatus = false;
                    sendHandlerMessage(TIMEOUT_CHECK, 2000L);
                } else {
                    isstatus = true;
                    mGid = CM.mCache?.dB30Gid
                    sendRemovMessage(TIMEOUT_CHECK)
                    sendRemovMessage(TIMEOUT)
                    presenter.addDevice(email, mGid, isAdd)
                    // The timer starts only if none is running, so repeated checks do not restart
                    // the 60 s window.
                    if (mc == null) {
                        mc = MyCountDownTimer(1000 * 60L, 1000L)
                        num = 0;
                        mc?.start()
                    }
                }
            } else if (msg.what == ADD_DEVICE_AGAIN) {
                // Retry scheduled by onError 2 s after a failure; it repeats for as long as errors
                // come back.
                presenter.addDevice(email, mGid, isAdd)
            } else if (msg.what == CONFIGURATION_SUCCESS) {
                if (!Countdown) {
                    return
                }
                // Cleared first so that later success messages from OnlineEvent or the timer
                // return early.
                Countdown = false
                if (build1 != null) {
                    build1?.dismiss();
                    build1 = null
                }
                if (mc != null) {
                    mc?.cancel()
                }
                // Drops any pending TIMEOUT, TIMEOUT_CHECK or ADD_DEVICE_AGAIN so nothing runs
                // after the activity finishes.
                sendRemoveCallBacksAndMessage()
                FGI.setApWifiFlag(true)
                FGI.setServerFlag(false)
                // The memory cache is marked successful only when isAddDB20 is set.
                if (CM.mMemoryCache?.isAddDB20!!) {
                    CM.mMemoryCache?.isAddSuccess = true;
                }
                activity!!.finish()
            }
        }
    }

    /**
     * 交由presenter解析收到的消息
     */
    fun onEvent(me: MediaMsgEvent) {
        presenter.onAnalysisMsg(me)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is the request code given to ApOthersFragment, and the returned intent must be
        // non-null.
        if (requestCode == -1) {
            isOther = data!!.getBooleanExtra("isother", false)
            Countdown = data!!.getBooleanExtra("countdown", false)
        }
    }

    override fun onResume() {
        super.onResume()
        // The checks run in order: return from the other-network screen, then first display, then
        // after sending credentials. Each of these restarts its clocks, because onStop removed all
        // messages.
        if (isOther) {
            showProgress();//显示进度条
            sendHandlerMessage(TIMEOUT, 60000L)
            sendHandlerMessage(TIMEOUT_CHECK, 5000L)
            val probar = view!!.findViewById<ProgressBar>(R.id.apWiFi_pbar)
            probar.visibility = View.GONE
            val tv = view!!.findViewById<TextView>(R.id.apTips_tv)
            tv.visibility = View.VISIBLE
            val rl = view!!.findViewById<RelativeLayout>(R.id.apDefaultWfifi_rl)
            rl.visibility = View.GONE
        } else if (isFirst) {
            isStartFragment = true
            Countdown = true
            // The list is requested 10 s after resuming.
            handler.sendEmptyMessageDelayed(GET_WIFI_LIST, 10000L)
        } else if (isSendSetWifi) {
            isAdd = false
            Countdown = true
            num = 0
            val probar = view!!.findViewById<ProgressBar>(R.id.apWiFi_pbar)
            probar.visibility = View.GONE
            showProgress();//显示进度条
            val rl = view!!.findViewById<RelativeLayout>(R.id.apDefaultWfifi_rl)
            rl.visibility = View.GONE
            sendHandlerMessage(TIMEOUT, 60000L)
            // After a credential send, polling resumes after 2 s instead of 5 s.
            sendHandlerMessage(TIMEOUT_CHECK, 2000L);
        } else {
            val probar = view!!.findViewById<ProgressBar>(R.id.apWiFi_pbar)
            probar.visibility = View.GONE
            val tv = view!!.findViewById<TextView>(R.id.apTips_tv)
            tv.visibility = View.VISIBLE
            val rl = view!!.findViewById<RelativeLayout>(R.id.apDefaultWfifi_rl)
            rl.visibility = View.GONE
        }
    }

    override fun onStop() {
        super.onStop()
        isStartFragment = false
        // Clearing Countdown and the queue stops dialogs or finish() from running while stopped;
        // onResume sets things up again.
        Countdown = false
        handler.removeCallbacksAndMessages(null)
        if (mc != null) {
            mc!!.cancel()
            mc = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        EventBusFactory.getInstance().unregister(this);
    }

    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    override fun onSuccess(isAdd: Boolean) {
        // Records the presenter's isAdd and reloads the device list for the account.
        this.isAdd = isAdd
        PushMsgService.getDeviceList(email) // 添加成功后重新下载设备列表
    }

    override fun onError(isAdd: Boolean) {
        this.isAdd = isAdd
        // Schedules ADD_DEVICE_AGAIN after 2 s, using the isAdd the presenter reported.
        handler.sendEmptyMessageDelayed(ADD_DEVICE_AGAIN, 2000L)
    }

    override fun returnWifiBeanList(list: MutableList<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean>) {
        // Replaces the list reference; the adapter receives the new list when SUCCESS reassigns
        // its data.
        wifiBeanList = list
    }


    override fun sendHanlder() {
        // Cancels the pending list request and shows the received list at once.
        handler.removeMessages(GET_WIFI_LIST)
        handler.sendEmptyMessage(SUCCESS)
    }

    override fun containWiFiConfig() {

    }

    override fun onPasswordSuccess(uid: String?, pwd: String?) {

    }


}
