/*
 * Shows a device's about page: the firmware version with a check for newer firmware, the firmware
 * release time, the device time zone and a device clock that ticks once a second, plus dialogs to
 * update the firmware, reset the device and push the phone's time zone to the device. Values come
 * from the CM caches, keyed by the gid plus a suffix such as "fw_version" or "dev_sec", and
 * event-bus callbacks re-read them when responses arrive. A Timer thread advances timeStamp and
 * posts to a main-thread Handler that writes the clock text. isClickBack gates that display, and
 * isStopFrag gates response handling between resume and stop. The timer starts in onCreate and is
 * cancelled in onDestroy, and event-bus registration spans the same range.
 */
package com.belrazo.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.base.data.CM
import com.base.event.ResponseMessageEvent
import com.base.event.TimeSynchronizeEvent
import com.base.event.ViewUpdatePageEvent
import com.base.utils.EventBusFactory
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.ToastUtil
import com.module.wdb80.R
import com.belrazo.mvp.contract.SettingsAboutContract
import com.belrazo.mvp.presenter.SettingsAboutPresenter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

class SettingsAboutFragment : SettingsMvpBaseFragment<SettingsAboutContract.IPresenter>(), SettingsAboutContract.IView {
    /**
     * One dialog field shared by the firmware, reset and synchronize dialogs; each builder
     * dismisses whatever it holds before creating a new one, so at most one of them is held at a
     * time.
     */
    private var build: Dialog? = null
    private var newFwUrl: String? = null
    private var newFwVer: String? = null
    private var gid: String? = null
    private var deviceTime: String? = null
    private var deviceTime1: String? = null
    private var fwReleaseTime: String? = null
    private var deviceTimeZone: String? = null
    /**
     * Set when the user picks the right-hand button in the update dialog; later onLateFwSuccess
     * calls then disable the update row and hide the new-firmware badge.
     */
    private var isLater = false
    /**
     * Starts true in onCreate and then follows ViewUpdatePageEvent; an update tap while it is
     * false shows the tip toast instead of starting the update.
     */
    private var isOnline = false
    /**
     * Last formatted clock text, written on the Timer thread by onCheckTime and read on the main
     * thread by the handler.
     */
    private var mTime: String? = null
    private var formatType: String? = null
    private var simpleDateFormat: SimpleDateFormat? = null
    /**
     * Device clock in epoch seconds, not milliseconds. onCheckTime multiplies it by 1000 before
     * formatting and adds one per tick, so with the one-second timer it advances like a clock,
     * e.g. 100001 becomes 100002 after one tick.
     */
    @Volatile
    private var timeStamp: Long = 0
    private var timer: Timer? = null
    private var timeZoneID: String? = null
    /**
     * True from updateInfo (run on resume) until onStop or onBack; only then does the handler
     * write the clock text.
     */
    private var isClickBack: Boolean = false
    /**
     * Starts true so ResponseMessageEvent is dropped until initData or onResume clears it; onStop
     * sets it again.
     */
    private var isStopFrag: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_device_setting_about
    }

    override fun registerPresenter(): Class<SettingsAboutPresenter> {
        return SettingsAboutPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusFactory.getInstance().register(this)

        gid = CM.mCache?.getDB30Gid()
        formatType = CM.mCache?.getDeviceTime(gid)
        // The format code comes from the persistent cache first and falls back to the memory
        // cache's "date_format" entry. Codes "0", "1" and "2" choose year-first, month-first or
        // day-first patterns, and anything else, including no code, uses the day-first one.
        if (formatType.isNullOrEmpty()) {
            formatType = CM.mMemoryCache?.get(gid + "date_format")
        }
        if (!formatType.isNullOrEmpty()) {
            if (formatType == "2") {
                simpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
            } else if (formatType == "1") {
                simpleDateFormat = SimpleDateFormat("MM/dd/yyyy HH:mm:ss")
            } else if (formatType == "0") {
                simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            } else {
                simpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
            }
        } else {
            simpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        }
        // Seeds timeStamp and starts ticking before the view exists; the handler writes the text
        // only once isClickBack is true.
        updataTimer()
        isOnline = true
    }


    override fun initData() {
        super.initData()
        isStopFrag = false
        initTitle()
    }

    override fun initView() {
        super.initView()
        requireView().findViewById<RelativeLayout>(R.id.aboutDeviceReset_rl).setOnClickListener {
            showResetDialog()
        }
        requireView().findViewById<TextView>(R.id.aboutDeviceZoneTime_tv).setOnClickListener {
            showSynchronizeDialog()
        }
        // The back row lives in the hosting activity's layout, so it is looked up on the activity
        // and skipped when there is none.
        activity?.findViewById<RelativeLayout>(R.id.settingsBack_rl)?.setOnClickListener {
            onBack()
        }
    }

    private val TITLE_TIME = 0x1

    /**
     * Runs on the Timer's own thread every second after a one-second delay; only the view update
     * is handed to the main thread through handler, because views must be touched there.
     */
    private val mTimerTask = object : TimerTask() {
        override fun run() {
            val result = onCheckTime()
            if (!result.isNullOrEmpty()) {
                handler.sendEmptyMessageDelayed(TITLE_TIME, 0)
            }
        }
    }

    /**
     * Handler() with no looper argument binds to the looper of the thread that constructs the
     * fragment, and handleMessage runs there.
     */
    private val handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                TITLE_TIME -> {
                    if (isClickBack) {
                        requireView().findViewById<TextView>(R.id.aboutDeviceZoneTime_tv).text = mTime
                    }
                }
            }
        }
    }

    /**
     * Synchronized with updataTimer on the fragment, so a reset of timeStamp cannot interleave
     * with a tick's format-and-increment. Values at or below 100000 count as unset: nothing is
     * formatted or advanced, and the previous mTime, possibly null, is returned. The formatter is
     * set to UTC, so the text shows timeStamp's fields independent of the phone's zone. Each tick
     * writes the advanced value back to "dev_sec" for updataTimer and updateInfo.
     */
    @Synchronized
    fun onCheckTime(): String? {
        if (timeStamp > 100000) {
            val date = Date(timeStamp * 1000)
            simpleDateFormat!!.timeZone = TimeZone.getTimeZone("UTC")
            mTime = simpleDateFormat!!.format(date)
            timeStamp++
            CM.mMemoryCache?.set(gid + "dev_sec", timeStamp.toString())

            return mTime
        }
        return mTime
    }

    /**
     * Presenter callback with the latest firmware. A non-null url while isLater is false shows the
     * badge and makes the row open the update dialog. Otherwise the row is disabled and the badge
     * hidden, so declining once keeps the offer off on later checks.
     */
    override fun onLateFwSuccess(fwVer: String?, url: String?) {
        newFwUrl = url
        newFwVer = fwVer
        if (!isLater && newFwUrl != null) {
            requireView().findViewById<TextView>(R.id.deviceFwNew_tv).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.deviceUpdateFw_rl).setOnClickListener {
                showBuild(getString(R.string.wdb80FragFirmwareUpdate_available))
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.deviceUpdateFw_rl).isEnabled = false
            requireView().findViewById<TextView>(R.id.deviceFwNew_tv).visibility = View.GONE
        }
    }

    /**
     * The dialog is shown before its window is set up, and the battery level is read from the
     * memory cache under the gid's "power_value" key. Above 30 the update can go ahead, e.g. "31"
     * offers update and later, while "30" or less shows only the low-power note with a single
     * button.
     */
    private fun showBuild(content: String) {
        if (build != null) {
            build?.dismiss()
        }

        val dbGid = CM.mCache?.getDB30Gid()
        val powerValue = CM.mMemoryCache?.get(dbGid + "power_value")

        build = Dialog(activity, R.style.dialog)
        build?.show()
        val window = build?.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_apmode_show_enter_password_dialog)
        build?.setCanceledOnTouchOutside(false)
        val buttonLeft = build?.findViewById(R.id.apEnterWiFiPwdOK_btn) as Button
        val buttonRight = build?.findViewById(R.id.apEnterWiFiPwdCancel_btn) as Button
        val apModeHintContent = build?.findViewById(R.id.apEnterWiFiPwdTips_tv) as TextView
        val apEnterWiFiPwd_rl = build?.findViewById(R.id.apEnterWiFiPwd_rl) as RelativeLayout
        val tagOK = build?.findViewById(R.id.button_ll) as LinearLayout
        val tagCancel = build?.findViewById(R.id.noteButton_ll) as LinearLayout
        val noteButton = build?.findViewById(R.id.note_btn) as Button
        apEnterWiFiPwd_rl.visibility = View.GONE

        // With no cached battery value the dialog, already shown, is dismissed again. A value that
        // is not an integer makes parseInt throw.
        if (!powerValue.isNullOrBlank()) {
            if (Integer.parseInt(powerValue) > 30) {
                buttonLeft.setText(R.string.wdb80FragFirmwareUpdate_update)
                apModeHintContent.text = content
                buttonLeft.setOnClickListener {
                    build?.dismiss()
                    build = null
                    // The update starts only with a known url while online, and then opens
                    // FirmwareUpdateProcessFragment in the settings frame on the back stack so
                    // that back returns here. An empty url while online does nothing beyond
                    // closing the dialog.
                    if (!newFwUrl.isNullOrEmpty() && isOnline) {
                        sendSetFirmwareUpdate_H(newFwUrl!!)
                        activity!!.supportFragmentManager.beginTransaction().replace(R.id.settingsMain_frame, FirmwareUpdateProcessFragment()).addToBackStack(null).commit()
                    } else {
                        if (!isOnline) {
                            showToast()
                        }
                    }
                }
                buttonRight.setOnClickListener {
                    build?.dismiss()
                    build = null
                    isLater = true
                }
            } else {
                apModeHintContent.text = resources.getString(R.string.wdb80FragFirmwareUpdate_power)
                tagOK.visibility = View.GONE
                tagCancel.visibility = View.VISIBLE
                noteButton.setOnClickListener {
                    build?.dismiss()
                }
            }
        } else {
            build?.dismiss()
            build = null
        }
    }

    private fun showToast() {
        // Builds a toast from a custom layout centred on the screen.
        val toast = Toast(activity!!)
        val view = LayoutInflater.from(activity!!).inflate(R.layout.wdb80_frag_setting_wakeup_tips, null)
        toast.setView(view)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * 时间戳转换为时间
     */
    private fun stampToDate(s: String): String {
        val res: String
        // Converts epoch seconds held in a string to "yyyy-MM-dd HH:mm:ss" in UTC; parseLong
        // throws NumberFormatException on text that is not a whole number.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val lt = java.lang.Long.parseLong(s)
        val date = Date(lt * 1000)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")

        res = simpleDateFormat.format(date)
        return res
    }

    /**
     * 字符串转换为时间
     */
    private fun stringToDate(time: String): String {

        // Reads a yyMMddHHmm value and rewrites it as yy-MM-dd HH:mm, with both formatters using
        // the phone's default zone. Callers prepend "20" to make a four-digit year, and text that
        // cannot be parsed makes parse throw ParseException.
        val simpleDateFormat = SimpleDateFormat("yyMMddHHmm")
        val date = simpleDateFormat.parse(time)
        val simpleDateFormat1 = SimpleDateFormat("yy-MM-dd HH:mm")
        val res = simpleDateFormat1.format(date)
        return res
    }

    /**
     * Handled only between resume and stop. The version row and the latest-firmware query are
     * refreshed only until a firmware url is known, so once onLateFwSuccess stores one, later
     * responses stop re-sending the query.
     */
    fun onEventMainThread(event: ResponseMessageEvent) {
        if (isStopFrag) {
            return
        }
        val fwVersion = CM.mMemoryCache?.get(gid + "fw_version")

        //版本号
        if (fwVersion != null && fwVersion.isNotEmpty()) {
            if (newFwUrl.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.deviceFwVersion_tv).text = fwVersion
                presenter.sendGetLateFw(fwVersion)
            }
        }

        fwReleaseTime = CM.mMemoryCache?.get(gid + "fw_time")

        deviceTimeZone = CM.mMemoryCache?.get(gid + "tz_name")

        // deviceTime is filled by updataTimer and updateInfo. The release time is shown only when
        // "fw_time" is cached.
        if (!deviceTime.isNullOrEmpty()) {
            if (!deviceTimeZone.isNullOrEmpty() && !fwReleaseTime.isNullOrEmpty()) {
                val fwReleaseDate = stringToDate(fwReleaseTime!!)
                requireView().findViewById<TextView>(R.id.fwReleaseTime_tv).text = ("20$fwReleaseDate")
                requireView().findViewById<TextView>(R.id.aboutDeviceZone_tv).text = deviceTimeZone
            }
        }
    }

    //更新界面状态,在线和离线
    fun onEventMainThread(e: ViewUpdatePageEvent) {
        // Events for other gids are ignored, and going offline saves the running clock so
        // updateInfo can use timeStamp instead.
        if (e.account.gid == CM.mCache?.getDB30Gid()) {
            if (e.account.online == 1) {
                isOnline = true
            } else {
                isOnline = false
                CM.mMemoryCache?.set(gid + "dev_sec", timeStamp.toString())
            }
        }
    }

    /**
     * Runs on every resume: it enables the clock display, reloads the cached values and re-sends
     * the latest-firmware query.
     */
    private fun updateInfo() {
        isClickBack = true
        fwReleaseTime = CM.mMemoryCache?.get(gid + "fw_time")

        deviceTimeZone = CM.mMemoryCache?.get(gid + "tz_name")

        if (isOnline) {
            // Online reads the cached "dev_sec", which each tick keeps current; offline uses the
            // in-memory timeStamp directly.
            deviceTime = CM.mMemoryCache?.get(gid + "dev_sec")

        } else {
            deviceTime = timeStamp.toString()
        }
        if (!deviceTime.isNullOrEmpty() && !deviceTimeZone.isNullOrEmpty()) {
        }

        val currentVer: String? = CM.mMemoryCache?.get(gid + "fw_version")
        // A missing version sets the text to null, which leaves the row empty.
        requireView().findViewById<TextView>(R.id.deviceFwVersion_tv).text = currentVer
        // The latest-firmware query is sent only once "fw_version" is cached.
        if (currentVer != null) {
            presenter.sendGetLateFw(currentVer)
        }

        // When FGI.timeZone is blank both zone rows are cleared. The clock row is written again on
        // the next tick while isClickBack is true, and a cached "fw_time" below sets the zone row
        // back to deviceTimeZone.
        if (FGI.timeZone.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.aboutDeviceZone_tv).text = ""
            requireView().findViewById<TextView>(R.id.aboutDeviceZoneTime_tv).text = ""
        } else {
            requireView().findViewById<TextView>(R.id.aboutDeviceZone_tv).text = deviceTimeZone
        }
        if (!fwReleaseTime.isNullOrEmpty()) {
            val fwReleaseDate = stringToDate(fwReleaseTime!!)
            requireView().findViewById<TextView>(R.id.fwReleaseTime_tv).text = ("20$fwReleaseDate")
            requireView().findViewById<TextView>(R.id.aboutDeviceZone_tv).text = deviceTimeZone
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing isStopFrag here as well as in initData lets response events through again after
        // onStop.
        isStopFrag = false
        updateInfo()
    }

    private fun initTitle() {
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)?.text = resources.getString(R.string.wdb80DeviceSettingFrag_about)
    }

    /**
     * Reset confirmation. The left button is labelled "no" and only closes; the right "yes" sends
     * the reset through the presenter before closing. It returns early when detached, since the
     * dialog needs the activity.
     */
    private fun showResetDialog() {
        if (activity == null) {
            return
        }
        if (build != null) {
            build?.dismiss()
            build = null
        }
        build = Dialog(activity, R.style.dialog)
        val window = build?.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_apmode_show_wificonfig_fail_dialog)

        build?.setCanceledOnTouchOutside(false)

        val buttonLeft = build?.findViewById(R.id.apModeRetry_btn) as Button
        val buttonRight = build?.findViewById(R.id.apModeCancel_btn) as Button
        val apModeHintContent = build?.findViewById(R.id.apModeFailContent_tv) as TextView

        buttonLeft.text = resources.getString(R.string.wdb80AccountLogOutDialog_no)
        buttonRight.text = resources.getString(R.string.wdb80AccountLogOutDialog_yes)
        apModeHintContent.text = resources.getString(R.string.wdb80FragDeviceReset_content)

        buttonLeft.setOnClickListener {
            build?.dismiss()
        }
        buttonRight.setOnClickListener {
            presenter.sendDeviceReset()
            build?.dismiss()
        }
        build?.show()
    }

    /**
     * Confirming sends the phone's current default zone id and keeps it in timeZoneID, which the
     * TimeSynchronizeEvent handler writes to the "tz_name" cache on success.
     */
    private fun showSynchronizeDialog() {
        if (activity == null) {
            return
        }
        if (build != null) {
            build?.dismiss()
            build = null
        }
        build = Dialog(activity, R.style.dialog)
        val window = build?.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_device_setting_synchronize_dialog)
        build?.setCanceledOnTouchOutside(false)

        val buttonLeft = build?.findViewById(R.id.synchronizeYes_btn) as Button
        val buttonRight = build?.findViewById(R.id.synchronizeCancel_btn) as Button

        buttonLeft.setOnClickListener {
            val zone = TimeZone.getDefault()
            timeZoneID = zone.id
            presenter.sendSetTimezone(timeZoneID!!)
            build?.dismiss()
        }
        buttonRight.setOnClickListener {
            build?.dismiss()
        }

        build?.show()
    }

    /**
     * Reseeds timeStamp from the cached "dev_sec" or, when that is absent, from the phone's
     * current epoch seconds; a cached value that is not a number makes toLong throw. The timer is
     * created only once, so later calls move the clock without adding another task.
     */
    @Synchronized
    private fun updataTimer() {
        deviceTime = CM.mMemoryCache?.get(gid + "dev_sec")

        if (deviceTime == null) {
            timeStamp = System.currentTimeMillis() / 1000
        } else {
            timeStamp = deviceTime!!.toLong()
        }

        if (timer == null) {
            timer = Timer()
            timer!!.schedule(mTimerTask, 1000, 1000)
        }
    }

    /**
     * Not gated by isStopFrag. An empty message is ignored, any message containing "OK" counts as
     * success and reseeds the clock, and anything else shows a failure toast.
     */
    fun onEventMainThread(event: TimeSynchronizeEvent) {
        val msg = event.msg
        if (TextUtils.isEmpty(msg))
            return
        msg?.let {
            when {
                it.contains("OK") -> {
                    //更新本地时间字符串
                    CM.mMemoryCache?.set(gid + "tz_name", timeZoneID)
                    updataTimer()
                }
                else -> {
                    ToastUtil.showToast(
                        activity!!, R.string.wdb80DeviceTimeSynchronize_failed
                    )
                }
            }
        }
    }

    /**
     * After this the clock stops writing its text and response events are dropped, while the timer
     * keeps ticking until onDestroy.
     */
    override fun onStop() {
        super.onStop()
        isClickBack = false
        isStopFrag = true
    }

    override fun onSuccess() {
        TODO("not implemented")
    }

    override fun onError(errorMsg: String?) {
        TODO("not implemented")
    }

    /**
     * Clears isClickBack before popping so the clock stops writing into this view, then returns
     * true.
     */
    override fun onBack(): Boolean {
        isClickBack = false
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    /**
     * Removing queued TITLE_TIME messages and cancelling the timer stops ticks after destruction;
     * a cancelled Timer cannot be scheduled again, so the field is nulled.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusFactory.getInstance().unregister(this)
        handler.removeMessages(TITLE_TIME)
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }

    }

    companion object {
        private val LOG = Log.log
    }
}
