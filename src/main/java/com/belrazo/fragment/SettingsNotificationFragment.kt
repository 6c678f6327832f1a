/*
 * Shows and saves a device's notification settings: an email-notification switch, a ringtone row
 * and a list of push email addresses. onCreate reads the gid from the cache, initData asks the
 * presenter for the settings, and the presenter's reply arrives in onSuccess, which fills the
 * switch, the ringtone label and the list adapter. userEmailBean and pushEmaillist are shared by
 * every handler; the adapter callbacks onCheckItem and onDelEmail change pushEmaillist in place.
 * sendNotificationInfo writes the current state back through the presenter before the Add Email
 * screen opens and before onBack pops the stack.
 */
package com.belrazo.fragment

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CM
import com.base.utils.Log
import com.module.wdb80.R
import com.view.MySwipeListView
import com.view.SwitchButton
import com.belrazo.adapter.UserEmailListAdapter
import com.belrazo.mvp.contract.SettingsNotificationContract
import com.belrazo.mvp.contract.onEmailCallBack
import com.belrazo.mvp.mode.UserEmailInfoBean
import com.belrazo.mvp.presenter.SettingsNotificationPresenter

class SettingsNotificationFragment:SettingsMvpBaseFragment<SettingsNotificationContract.IPresenter>(),SettingsNotificationContract.IView,onEmailCallBack{
    companion object {
        private val LOG = Log.getLog()
    }
    /**
     * Created only in onSuccess when the email list is non-empty and stays null otherwise, which
     * is why later notify calls go through ?.
     */
    private var mEmailListAdapter: UserEmailListAdapter? = null
    /**
     * Holds the last result from onSuccess; until then it is null, so tone falls back to "Ringtone
     * 1" and requests that need deviceID are skipped.
     */
    var userEmailBean: UserEmailInfoBean.EmailBean? = null;
    /**
     * Holds the same list object as the bean's pushEmailArr, so toggles and removals made here are
     * exactly what sendPushEmailSelect later sends.
     */
    private var pushEmaillist: MutableList<UserEmailInfoBean.EmailBean.UserEmailBean>? = null
    private var gid:String? = null
    /**
     * At most one delete dialog is kept; showDeleteEmailDialog dismisses the old one before
     * building a new one.
     */
    private var build: Dialog? = null

    override fun getLayoutId(): Int = R.layout.wdb80_frag_device_setting_notification

    override fun registerPresenter(): Class<SettingsNotificationPresenter> = SettingsNotificationPresenter::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData uses gid!!, so a missing cached value throws there rather than here.
        gid = CM.mCache?.dB30Gid
    }

    override fun initData(){
        super.initData()

        initTitle()
        // The reply comes back through onSuccess or onError.
        presenter.getPsbInfo(gid!!)
    }

    override fun initView() {
        super.initView()
        // The ringtone row is hidden on API 26 (Oreo) and above and shown below it.
        if (android.os.Build.VERSION.SDK_INT >=
            android.os.Build.VERSION_CODES.O) {
            view!!.findViewById<RelativeLayout>(R.id.ringTone_rl).visibility = View.GONE
        }else{
            view!!.findViewById<RelativeLayout>(R.id.ringTone_rl).visibility = View.VISIBLE
        }
        activity?.let {
            // The back control belongs to the host activity's layout, so it is looked up on the
            // activity and may be absent.
            it.findViewById<RelativeLayout>(R.id.settingsBack_rl)?.setOnClickListener {
                onBack()
            }
        }
        view!!.findViewById<RelativeLayout>(R.id.ringTone_rl).setOnClickListener {
            var mFragmentTransaction: FragmentTransaction? = null
            // Passes the switch's state at click time, which may differ from the saved emailEn.
            val sendEmailFlag = view!!.findViewById<SwitchButton>(R.id.sendEmailBtn).isChecked
            val newFragment = SettingsRingToneFragment()
            // A null or empty tone becomes "Ringtone 1"; a tone "Bell" stays "Bell".
            var rigToneTitle: String? = if (userEmailBean?.tone != null && userEmailBean?.tone!!.isNotEmpty()) userEmailBean?.tone!! else "Ringtone 1"
            // Without a deviceID the new fragment gets no arguments at all.
            if (userEmailBean?.deviceID != null) {
                val bundle = Bundle()
                bundle.putString("emailEn", if (sendEmailFlag) "1" else "0")
                bundle.putString("deviceID", userEmailBean?.deviceID)
                bundle.putString("pushTone", rigToneTitle)
                newFragment.arguments = bundle
            }
            // Replacing settingsMain_frame and adding to the back stack lets a back press return
            // to this screen.
            mFragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
            mFragmentTransaction?.replace(R.id.settingsMain_frame, newFragment)
            mFragmentTransaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            mFragmentTransaction?.addToBackStack(null)
            mFragmentTransaction?.commit()
        }

        view!!.findViewById<SwitchButton>(R.id.sendEmailBtn).setOnClickListener {
            // The click has already flipped the switch, so this only makes the email list's
            // visibility follow the new state.
            if (view!!.findViewById<SwitchButton>(R.id.sendEmailBtn).isChecked){
                view!!.findViewById<SwitchButton>(R.id.sendEmailBtn).isChecked = true
                view!!.findViewById<LinearLayout>(R.id.email_list_lit).visibility = View.VISIBLE
            }else{
                view!!.findViewById<SwitchButton>(R.id.sendEmailBtn).isChecked = false
                view!!.findViewById<LinearLayout>(R.id.email_list_lit).visibility = View.GONE
            }
        }

        view!!.findViewById<RelativeLayout>(R.id.AddOtherEmailBtn).setOnClickListener {
            // Saves the current settings first, because this screen is replaced and its edits
            // would otherwise not be sent.
            sendNotificationInfo()
            val mFragmentTransaction: FragmentTransaction?
            val newFragment = SettingsAddOtherEmailFragment()
            mFragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
            mFragmentTransaction?.replace(R.id.settingsMain_frame, newFragment)
            mFragmentTransaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            mFragmentTransaction?.addToBackStack(null)
            mFragmentTransaction?.commit()
        }
    }

    private fun initTitle(){
        activity?.let {

            val settingsTitle = activity!!.findViewById<TextView>(R.id.settingsTitle_tv)
            settingsTitle?.text = resources.getString(R.string.wdb80DeviceSettingFrag_notification)
        }
    }

    private fun sendNotificationInfo(){
        val sendEmailFlag = view!!.findViewById<SwitchButton>(R.id.sendEmailBtn).isChecked//开启邮件通知
        var rigToneTitle = if (userEmailBean?.tone != null && userEmailBean?.tone!!.isNotEmpty()) userEmailBean?.tone!! else "Ringtone 1"
        // Nothing is sent before deviceID is known. Tone and switch are always sent together; the
        // list follows only when it is non-null and non-empty, e.g. an empty list sends just
        // sendPushEmailInfo.
        if (userEmailBean?.deviceID != null){
            presenter.sendPushEmailInfo(userEmailBean?.deviceID!!,rigToneTitle,if (sendEmailFlag) "1" else "0")
            if (pushEmaillist != null) {
                if (pushEmaillist?.size!! == 0) {
                } else {
                    presenter.sendPushEmailSelect(userEmailBean?.deviceID!!, pushEmaillist!!)
                }
            }
        }
    }

    // close press
    override fun onBack():Boolean{
        // Saves before popping, so leaving by back still sends the edits; always returns true.
        sendNotificationInfo()
        val mFragmentManager = activity?.supportFragmentManager
        mFragmentManager?.popBackStack()

        return true
    }

    override fun onSuccess(userEmailBeans: UserEmailInfoBean.EmailBean?) {
        userEmailBean = userEmailBeans

        // Only the exact string "1" turns the switch on; null, "0" or any other value turns it off
        // and hides the list.
        if (userEmailBean?.emailEn != null && userEmailBean?.emailEn == "1"){
            view!!.findViewById<SwitchButton>(R.id.sendEmailBtn).isChecked = true
            view!!.findViewById<LinearLayout>(R.id.email_list_lit).visibility = View.VISIBLE
        }
        else {
            view!!.findViewById<SwitchButton>(R.id.sendEmailBtn).isChecked = false
            view!!.findViewById<LinearLayout>(R.id.email_list_lit).visibility = View.GONE
        }

        // With an empty tone the label keeps the text from the layout.
        if (userEmailBean?.tone != null && userEmailBean?.tone!!.isNotEmpty()){
            view!!.findViewById<TextView>(R.id.ringTone_tv).text = userEmailBean?.tone
        }
        // An empty or null list leaves the list view without an adapter, and mEmailListAdapter
        // stays null.
        pushEmaillist = userEmailBean?.pushEmailArr
        if (pushEmaillist != null) {
            if (pushEmaillist?.size!! == 0) {
            } else {
                mEmailListAdapter = UserEmailListAdapter(requireActivity(), this)
                view!!.findViewById<MySwipeListView>(R.id.userEmail_listView).layoutManager = LinearLayoutManager(requireActivity())
                view!!.findViewById<MySwipeListView>(R.id.userEmail_listView).adapter = mEmailListAdapter
                mEmailListAdapter!!.setData(pushEmaillist!!)
            }
        }
    }

    override fun onDelEmail(position:Int,email: String) {
        var deviceId = userEmailBean?.deviceID

        // deviceId!! throws if onSuccess has not yet supplied a deviceID.
        showDeleteEmailDialog(position,email,deviceId!!)
    }

    override fun onCheckItem(position:Int) {
        if (pushEmaillist != null) {
            if (pushEmaillist?.size!! == 0) {
            } else {
                // Flips the flag: null or "0" becomes "1", anything else becomes "0". position
                // indexes pushEmaillist directly, so it must be within its size.
                if (pushEmaillist!![position].enable == null || pushEmaillist!![position].enable == "0")
                    pushEmaillist!![position].enable = "1"
                else
                    pushEmaillist!![position].enable = "0"
                mEmailListAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Errors are ignored; the screen keeps whatever state it already shows.
     */
    override fun onError(errorMsg: String?) {

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    private fun showDeleteEmailDialog(index:Int,email: String,deviceId: String){
        // Without an attached activity there is no context for the dialog, so nothing is shown.
        if (activity == null)
            return
        build?.apply {
            build?.dismiss()
            build = null
        }
        build = Dialog(requireActivity(), R.style.dialog)
        val window = build!!.window
        // The dialog window fills the screen and uses its own layout instead of a standard dialog
        // body.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_notification_show_dialog)
        build!!.setCanceledOnTouchOutside(false)
        val cancelBtn = build!!.findViewById<Button>(R.id.apModeCancel_btn)
        val retryBtn = build!!.findViewById<Button>(R.id.apModeRetry_btn)
        val content = build!!.findViewById<TextView>(R.id.apModeFailContent_tv)
        content.text = resources.getString(R.string.wdb80FragSetting_Notification_DeleteEmail_tips)
        // The apModeCancel_btn button carries out the deletion: it sends the request with the
        // cached username, which throws if null, then removes the entry at index locally without
        // waiting for the reply.
        cancelBtn.setOnClickListener {
            presenter.sendEmailDelete(CM.mCache?.username!!,deviceId,email)
            pushEmaillist?.removeAt(index)
            mEmailListAdapter?.notifyDataSetChanged()
            build?.dismiss()
        }
        // The apModeRetry_btn button only closes the dialog and leaves the list unchanged.
        retryBtn.setOnClickListener {
            build?.dismiss()
        }
        build?.show()
    }
}
