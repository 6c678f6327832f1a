/*
 * Walks the user through a five-step access-point setup screen, keeping the current step in
 * pageView and changing texts, images and panels in one layout for each step. The shared Next
 * button moves through steps 1 to 3; on step 4 it disconnects the native agent, sets isSetAp and
 * opens system settings so the user can join the device's Wi-Fi. When the fragment resumes,
 * onResume redraws the current step and, if isSetAp is set, posts SET_AP_WIFI to the handler,
 * which checks the SSID with CheckCurrentSSID at most twice before showing step 5 or the failure
 * dialog. On step 5 the button sends the phone's time zone through NativeAgent and opens
 * ApWiFiFragment, whose result can set isTimeOutRetry and send this screen back through onBack.
 */
package com.belrazo.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.base.jninative.NativeAgent
import com.base.utils.FGI
import com.base.utils.Log
import com.module.wdb80.R
import com.belrazo.mvp.contract.ApModeContract
import com.belrazo.mvp.presenter.ApModePresenter

import java.util.TimeZone

class ApGuideFragment : AddDeviceMvpBaseFragment<ApModeContract.IPresenter>(), ApModeContract.IView{
    companion object{
        private val LOG = Log.log
    }
    /**
     * Set back to 0 when leaving from step 1. The Next button on step 5 only acts when this is 1,
     * and onResume shows step 4 when it is -1.
     */
    var AP: Int  = 0//1:succ 2:fail
    /**
     * Current step, 1 to 5. Each show and showBack method sets it, and both the Next button and
     * onBack branch on it.
     */
    private var pageView = 1
    /**
     * True when the user has been sent to system settings to join the device network. onResume
     * sets it to true on step 4 and to false on the other steps, and starts SSID polling only when
     * it is true.
     */
    var isSetAp = false
    private val SET_AP_WIFI = 1
    /**
     * Counts SSID checks for one polling round. onResume sets it to 1, so the handler checks once
     * at 500 ms and retries once 1000 ms later before giving up.
     */
    private var count = 0
    /**
     * SSID prefix that marks the device's access point. CheckCurrentSSID matches it at index 0, so
     * a name with extra characters after it also matches.
     */
    private val wifi_name = "Smart Doorbell"
    private var apWiFiFrag: ApWiFiFragment? = null
    private var wifiManager: WifiManager? = null

    // Polls the current SSID after returning from the system settings
    private val handler = object : Handler(){
        // Example round: onResume sets count to 1 and posts at 500 ms. If that check fails, 1 < 2,
        // so count becomes 2 and the message is posted again at 1500 ms. If the second check also
        // fails, count is 2, so AP becomes 2 and the failure dialog opens. A match at either check
        // removes pending messages, restores the Next button and shows step 5.
        override fun handleMessage(msg: Message){
            super.handleMessage(msg)
            if(msg.what == SET_AP_WIFI){
                if(CheckCurrentSSID()){
                    AP = 1
                    removeMessages(SET_AP_WIFI)
                    view!!.findViewById<ProgressBar>(R.id.apConnecting_pbar).visibility = View.GONE
                    view!!.findViewById<Button>(R.id.apPage1Next_btn).visibility = View.VISIBLE
                    showApPage5()
                }else{
                    if(count < 2){
                        count++
                        sendEmptyMessageDelayed(SET_AP_WIFI, 1000)
                    }else{
                        AP = 2
                        view!!.findViewById<ProgressBar>(R.id.apConnecting_pbar).visibility = View.GONE
                        view!!.findViewById<Button>(R.id.apPage1Next_btn).visibility = View.VISIBLE
                        showWifiConfigFailDialog()
                    }
                }
            }
        }
    }
    /**
     * Holds the dialog created last, so showWifiConfigFailDialog and onStop can dismiss it.
     */
    private var build: Dialog? = null
    /**
     * Set from the result of ApWiFiFragment. When it is true, the next onResume resets to step 1
     * and calls onBack instead of redrawing a step.
     */
    private var isTimeOutRetry = false
    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_apmode
    }

    override fun registerPresenter(): Class<ApModePresenter> {
        return ApModePresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts with no pending return from settings, so the first onResume does not begin SSID
        // polling.
        isSetAp = false
    }

    override fun initData() {
        super.initData()
        initTitle()
        FGI.setServerFlag(true)
    }

    override fun initView() {
        super.initView()
        // One button serves every step, and the branch it takes depends on pageView at click time.
        view!!.findViewById<Button>(R.id.apPage1Next_btn).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                if(pageView == 1){
                    startPageView(pageView)
                }else if(pageView == 2){
                    startPageView(pageView)
                }else if(pageView == 3){
                    startPageView(pageView)
                }else if(pageView == 4){
                    // The native connection is dropped before the phone changes Wi-Fi network.
                    // count is reset and isSetAp is set so that the next onResume starts polling
                    // for the device SSID.
                    NativeAgent.getInstance().onDisConnect()
                    count = 0
                    isSetAp = true
                    startActivity(Intent(Settings.ACTION_SETTINGS))
                }else if(pageView == 5 && AP == 1){
                    val zone = TimeZone.getDefault()
                    val timeZone = zone.id
                    apWiFiFrag = ApWiFiFragment()
                    // Sends the default time zone ID, a region ID such as Europe/Berlin, to the
                    // native layer with the fixed tag before the Wi-Fi fragment is shown.
                    NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all", timeZone)
                    // Request code 1 routes the Wi-Fi fragment's result into onActivityResult,
                    // which reads it only when resultCode is also 1.
                    apWiFiFrag!!.setTargetFragment(this@ApGuideFragment, 1)//handle get data result
                    // Because of addToBackStack, popping the stack returns to this fragment, and
                    // its onResume runs again.
                    fragmentManager?.beginTransaction()?.replace(R.id.addDeviceMain_frame, apWiFiFrag!!)?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)?.addToBackStack(null)?.commit()
                }
            }
        })
        view!!.findViewById<TextView>(R.id.apPage1Tips3_tv).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                showNoVoiceTipsDialog()
            }
        })
        // The back control belongs to the host activity's layout, not this fragment's view, so it
        // is looked up through activity and skipped if there is none.
        activity?.findViewById<RelativeLayout>(R.id.addDeviceBack_rl)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onBack()
            }
        })
    }

    /**
     * Step 1 is tested on the argument and steps 2 and 3 on pageView. Callers pass pageView, so
     * both tests agree. Step 4 and later are not handled here.
     */
    private fun startPageView(current: Int) {
        if(current == 1){
            showApPage2()
        }else if(pageView == 2){
            showApPage3()
        }else if(pageView == 3){
            showApPage4()
        }
    }

    private fun initTitle() {
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.text = resources.getString(R.string.wdb80FragApMode_apModeStep1Of5)
    }

    private fun showNoVoiceTipsDialog(){
        // Stored in build so that onStop can dismiss it. Its OK button only closes it.
        build = Dialog(activity, R.style.dialog)
        val window = build?.window
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_apmode_novoice_tips_dialog)
        build?.setCanceledOnTouchOutside(false)
        val okBt = build?.findViewById(R.id.apModeOk_btn) as Button
        okBt.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                build?.dismiss()
            }
        })
        build?.show()
    }

    /**
     * Used by onResume to redraw step 1 in full, hiding the panels of steps 2 to 4 that may still
     * be visible.
     */
    private fun showApPage1(){
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.text = resources.getString(R.string.wdb80FragApMode_apModeStep1Of5)
        view!!.findViewById<TextView>(R.id.apPage1Tips1_tv).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.apPage1Tips2_tv).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.apPage2Tips1_tv).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.apPage3Tips1_tv).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.page4View_rl).visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.apPage1_iv).setImageDrawable(resources.getDrawable(R.drawable.ic_wdb80_configurated_ap_mode01))
        view!!.findViewById<Button>(R.id.apPage1Next_btn).text = resources.getString(R.string.wdb80FragApMode_apModeNext)
    }

    /**
     * Each forward step changes only the views that differ from the step before it, so these
     * methods rely on running in the order 1, 2, 3, 4.
     */
    private fun showApPage2(){
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.text = resources.getString(R.string.wdb80FragApMode_apModeStep2Of5)
        pageView = 2
        view!!.findViewById<ImageView>(R.id.apPage1_iv).setImageDrawable(resources.getDrawable(R.drawable.ic_wdb80_configurated_ap_mode02))
        view!!.findViewById<TextView>(R.id.apPage1Tips1_tv).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.apPage2Tips1_tv).visibility = View.VISIBLE
    }

    private fun showApPage3(){
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.text = resources.getString(R.string.wdb80FragApMode_apModeStep3Of5)
        pageView = 3
        view!!.findViewById<ImageView>(R.id.apPage1_iv).setImageDrawable(resources.getDrawable(R.drawable.ic_wdb80_configurated_ap_mode03))
        view!!.findViewById<Button>(R.id.apPage1Next_btn).text = resources.getString(R.string.wdb80FragApMode_apModePage3Confirm)
        view!!.findViewById<TextView>(R.id.apPage2Tips1_tv).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.apPage3Tips1_tv).visibility = View.VISIBLE
    }

    private fun showApPage4(){
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.text = resources.getString(R.string.wdb80FragApMode_apModeStep4Of5)
        pageView = 4
        view!!.findViewById<ImageView>(R.id.apPage1_iv).setImageDrawable(resources.getDrawable(R.drawable.ic_wdb80_configurated_ap_mode04))
        view!!.findViewById<RelativeLayout>(R.id.pageView_rl).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.apPage1Tips2_tv).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.page4View_rl).visibility = View.VISIBLE
        view!!.findViewById<Button>(R.id.apPage1Next_btn).text = resources.getString(R.string.wdb80FragApMode_apModeNext)
    }

    /**
     * Reached from the handler after a matched SSID, or from onResume when step 5 is redrawn. It
     * reuses the step-4 title and image and replaces page4View_rl with page5View_rl.
     */
    private fun showApPage5(){
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.text = resources.getString(R.string.wdb80FragApMode_apModeStep4Of5)
        pageView = 5
        view!!.findViewById<ImageView>(R.id.apPage1_iv).setImageDrawable(resources.getDrawable(R.drawable.ic_wdb80_configurated_ap_mode04))
        view!!.findViewById<RelativeLayout>(R.id.pageView_rl).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.apPage1Tips2_tv).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.page4View_rl).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.page5View_rl).visibility = View.VISIBLE
    }

    /**
     * Returns at once if the fragment is detached, since the dialog needs the activity as its
     * context.
     */
    private fun showWifiConfigFailDialog(){
        if(activity == null){
            return
        }
        // Only one dialog is kept, so an earlier one is dismissed before the new one is stored.
        if(build != null){
            build?.dismiss()
            build = null
        }
        build = Dialog(activity, R.style.dialog)
        val window = build?.window
        // The dialog is shown first. After that its window gets zero padding, the translucent
        // background colour, a full-screen size and its content layout.
        build?.show()
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_apmode_show_wificonfig_fail_dialog)
        build?.setCanceledOnTouchOutside(false)
        val okBt = build?.findViewById(R.id.apModeRetry_btn) as Button
        val cancelbt = build?.findViewById(R.id.apModeCancel_btn) as Button
        // Retry repeats the step-4 action without disconnecting the native agent. It resets count,
        // sets isSetAp and opens settings, so polling starts again on the next onResume.
        okBt.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                build?.dismiss()
                count = 0
                isSetAp = true
                startActivity(Intent(Settings.ACTION_SETTINGS))
            }
        })
        // Cancel only closes the dialog and leaves step 4 with the Next button that the handler
        // made visible.
        cancelbt.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                build?.dismiss()
            }
        })
    }

    /**
     * Returns true only when a network is connected, Wi-Fi is on and the cleaned SSID starts with
     * wifi_name. For example, a reported SSID of "Smart Doorbell" in quotes becomes Smart Doorbell
     * and matches at index 0. Any exception, such as activity!! throwing on a detached fragment,
     * gives false.
     */
    @SuppressLint("MissingPermission")
    private fun CheckCurrentSSID(): Boolean{
        try{
            wifiManager = activity!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if(!isNetworkAvailable() || !wifiManager!!.isWifiEnabled){
                return false
            }
            var ssid = wifiManager!!.connectionInfo.ssid
            if(ssid == null){
                return false
            }
            // Android reports SSIDs wrapped in double quotes. Each quote becomes a space, and the
            // trim removes spaces and control characters at both ends.
            ssid = ssid.replace('"', ' ').trim { it <= ' ' }
            if(ssid.indexOf(wifi_name, 0) == 0){
                return true
            }
        }catch (e: Exception){

        }
        return false
    }

    @SuppressLint("MissingPermission")
    private fun isNetworkAvailable(): Boolean {
        try{
            val connectivity = activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = connectivity.getActiveNetworkInfo() ?: return false
            return info.isConnected
        }catch (e: Exception){
            return false
        }

    }

    /**
     * Presenter callbacks do nothing, so this screen reacts only to its handler and its buttons.
     */
    override fun onSuccess() {
    }

    override fun onError(errorMsg: String?) {

    }

    /**
     * Each showBack method undoes the view changes of the forward step it leaves and then sets
     * pageView.
     */
    private fun showBackPage1(){
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.text = resources.getString(R.string.wdb80FragApMode_apModeStep1Of5)
        view!!.findViewById<ImageView>(R.id.apPage1_iv).setImageDrawable(resources.getDrawable(R.drawable.ic_wdb80_configurated_ap_mode01))
        view!!.findViewById<TextView>(R.id.apPage1Tips1_tv).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.apPage2Tips1_tv).visibility = View.GONE
        pageView = 1
    }

    private fun showBackPage2(){
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.text = resources.getString(R.string.wdb80FragApMode_apModeStep2Of5)
        view!!.findViewById<ImageView>(R.id.apPage1_iv).setImageDrawable(resources.getDrawable(R.drawable.ic_wdb80_configurated_ap_mode02))
        view!!.findViewById<Button>(R.id.apPage1Next_btn).text = resources.getString(R.string.wdb80FragApMode_apModeNext)
        view!!.findViewById<TextView>(R.id.apPage2Tips1_tv).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.apPage3Tips1_tv).visibility = View.GONE
        pageView = 2
    }

    private fun showBackPage3(){
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.text = resources.getString(R.string.wdb80FragApMode_apModeStep3Of5)
        view!!.findViewById<ImageView>(R.id.apPage1_iv).setImageDrawable(resources.getDrawable(R.drawable.ic_wdb80_configurated_ap_mode03))
        // Going back from step 4 must restore pageView_rl and apPage1Tips2_tv, which showApPage4
        // hid.
        view!!.findViewById<RelativeLayout>(R.id.pageView_rl).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.apPage1Tips1_tv).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.apPage1Tips2_tv).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.apPage3Tips1_tv).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.page4View_rl).visibility = View.GONE
        view!!.findViewById<Button>(R.id.apPage1Next_btn).text = resources.getString(R.string.wdb80FragApMode_apModePage3Confirm)
        pageView = 3
    }

    /**
     * Keeps the image shown on step 5, which is already the step-4 image, and switches
     * page5View_rl back to page4View_rl.
     */
    private fun showBackPage4(){
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.text = resources.getString(R.string.wdb80FragApMode_apModeStep4Of5)
        view!!.findViewById<RelativeLayout>(R.id.pageView_rl).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.apPage1Tips2_tv).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.page4View_rl).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.page5View_rl).visibility = View.GONE
        pageView = 4
    }

    /**
     * Always returns true. Steps 2 to 5 move back one step. Step 1 instead resets AP and isSetAp
     * and pops the activity's fragment back stack.
     */
    override fun onBack(): Boolean{
        if(pageView == 2){
            showBackPage1()
        }else if(pageView == 3){
            showBackPage2()
            pageView = 2
        }else if(pageView == 4){
            showBackPage3()
        }else if(pageView == 5){
            showBackPage4()
        }else if(pageView == 1){
            AP = 0
            isSetAp = false
            activity?.supportFragmentManager?.popBackStack()
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results whose result code equals the request code (1, as set on ApWiFiFragment) are
        // read, and data must then be non-null or data!! throws.
        if(requestCode == resultCode){
            isTimeOutRetry = data!!.getBooleanExtra("isretry", false)
        }
    }

    override fun onResume() {
        super.onResume()
        // A retry request from the Wi-Fi fragment overrides the saved step: setting pageView to 1
        // makes onBack take its step-1 branch.
        if(isTimeOutRetry){
            pageView = 1
            onBack()
        }else{
            // Step 4 is the step that opens settings, so isSetAp is set to true here and polling
            // starts below.
            if(pageView == 4){
                showApPage4()
                isSetAp = true
            }else{
                if(pageView == 1){
                    showApPage1()
                }else if(pageView == 2){
                    showApPage2()
                }else if(pageView == 3){
                    showApPage3()
                }else if(pageView == 5){
                    // Step 5 is kept only while the phone is still on the device network.
                    // Otherwise step 4 is shown with page5View_rl hidden, and AP keeps its value.
                    if(!CheckCurrentSSID()){
                        showApPage4()
                        view!!.findViewById<RelativeLayout>(R.id.page5View_rl).visibility = View.GONE
                    }else{
                        showApPage5()
                    }
                }
                // Any step other than 4 clears isSetAp, so no polling starts.
                isSetAp = false
            }
            if(isSetAp){
                showApPage4()
                // count starts at 1, not 0, which limits polling to two checks in the handler.
                count = 1
                view!!.findViewById<ProgressBar>(R.id.apConnecting_pbar).visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.apPage1Next_btn).visibility = View.GONE
                // The Next button stays hidden behind the progress bar until the handler matches
                // the SSID or gives up. The first check runs after 500 ms.
                handler.sendEmptyMessageDelayed(SET_AP_WIFI, 500)
            }
            if(AP == -1){
                showApPage4()
            }
        }
    }


    override fun onStop() {
        super.onStop()
        // Closes an open dialog when the fragment stops, for example while the user is in system
        // settings. build still holds the reference.
        if(build != null){
            build?.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every pending SET_AP_WIFI message, so no SSID check runs after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }

}
