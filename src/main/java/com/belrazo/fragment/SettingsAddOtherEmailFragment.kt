/*
 * Lets the user enter an email address and a verification code, asks the presenter to send a code
 * to that address, and then asks it to add the address. Click handlers in initView check the
 * fields and call the presenter with a tag, SEND_CODE or SEND_ADD_EMAIL. onSuccess routes each
 * reply by that tag and by the reply string. The isSend flag, the number counter and the timer in
 * mc are shared state: a code request that comes back "200" starts a 60-second countdown, which
 * blocks further code requests and shows the seconds left on the send-code button until onFinish
 * restores it.
 */
package com.belrazo.fragment

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CM
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.ToastUtil
import com.module.wdb80.R
import com.belrazo.mvp.contract.SettingsAddOtherEmailContract
import com.belrazo.mvp.presenter.SettingsAddOtherEmailPresenter

class SettingsAddOtherEmailFragment : SettingsMvpBaseFragment<SettingsAddOtherEmailContract.IPresenter>(),
    SettingsAddOtherEmailContract.IView {

    /**
     * Timer behind the resend countdown; each accepted code request replaces it with a fresh
     * instance, and it is cancelled when the view goes.
     */
    private var mc: MyCountDownTimer? = null
    /**
     * Seconds shown on the send-code button; set to 60 before a countdown and lowered by one on
     * each tick.
     */
    private var number = 0
    /**
     * These tags go out with every presenter request and come back in onSuccess, which compares
     * them to tell which request a reply answers.
     */
    private val SEND_CODE = "SEND_CODE"
    private val SEND_ADD_EMAIL = "SEND_ADD_EMAIL"
    /**
     * Gate for the send-code button: true lets a code request go out, and false holds for as long
     * as a countdown runs.
     */
    private var isSend = true

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_device_setting_add_email
    }

    override fun registerPresenter(): Class<SettingsAddOtherEmailPresenter> {
        return SettingsAddOtherEmailPresenter::class.java
    }

    companion object {
        private val LOG = Log.getLog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initData() {
        super.initData()
        initTitle()

        // Not started here; a "200" reply to a code request cancels this instance and starts a new
        // one.
        mc = MyCountDownTimer(60000, 1000)

    }

    override fun initView() {
        super.initView()

        activity?.findViewById<RelativeLayout>(R.id.settingsBack_rl)?.setOnClickListener {
            onBack()
        }
        // The clear icon empties the email field, and the focus listener below shows the icon only
        // while that field has focus.
        view!!.findViewById<ImageView>(R.id.user_email_del).setOnClickListener {
            view!!.findViewById<EditText>(R.id.user_email_et).setText("")
        }

        view!!.findViewById<EditText>(R.id.user_email_et).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                view!!.findViewById<ImageView>(R.id.user_email_del).visibility = View.VISIBLE
            } else {
                view!!.findViewById<ImageView>(R.id.user_email_del).visibility = View.INVISIBLE
            }
        }

        // Only edits to the code field run this check; the email is read as it stands at that
        // moment.
        view!!.findViewById<EditText>(R.id.email_code_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Both a passing FGI.isCheckEmail and a non-empty code switch the add button to
                // its active drawable with white text; otherwise it gets the inactive drawable and
                // grey text.
                if (FGI.isCheckEmail(view!!.findViewById<EditText>(R.id.user_email_et).text.toString())
                    && view!!.findViewById<EditText>(R.id.email_code_et).text.toString().isNotEmpty()
                ) {
                    view!!.findViewById<Button>(R.id.sendAddPushEmailBtn)
                        .setBackgroundDrawable(resources.getDrawable(R.drawable.wdb80_setting_add_email_ok_true))
                    view!!.findViewById<Button>(R.id.sendAddPushEmailBtn)
                        .setTextColor(resources.getColor(R.color.color_FFFFFFFF))
                } else {
                    view!!.findViewById<Button>(R.id.sendAddPushEmailBtn)
                        .setBackgroundDrawable(resources.getDrawable(R.drawable.wdb80_setting_add_email_ok_false))
                    view!!.findViewById<Button>(R.id.sendAddPushEmailBtn)
                        .setTextColor(resources.getColor(R.color.color_D4D4D9))
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // Returning false leaves the event unconsumed, so the framework's default Done handling
        // still runs after the keyboard is hidden.
        view!!.findViewById<EditText>(R.id.email_code_et).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val imm =
                        activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(view?.windowToken, 0)
                    }
                }
                return false
            }
        })

        view!!.findViewById<EditText>(R.id.user_email_et).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // On Next the clear icon is hidden and the keyboard closed; returning false leaves
                // the default Next handling to the framework.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    view!!.findViewById<ImageView>(R.id.user_email_del).visibility = View.INVISIBLE

                    val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(view?.windowToken, 0)
                    }
                }
                return false
            }
        })

        // The click runs its own checks no matter how the button is drawn, so its look does not
        // decide whether a request is sent.
        view!!.findViewById<Button>(R.id.sendAddPushEmailBtn).setOnClickListener {
            val userEmail = view!!.findViewById<EditText>(R.id.user_email_et).text.toString()
            val emailCode = view!!.findViewById<EditText>(R.id.email_code_et).text.toString()

            // Checks run in order: empty email, then empty code, then the email format. The first
            // one that fails shows its toast and nothing is sent.
            if (userEmail != "") {
                if (emailCode != "") {
                    if (!FGI.isCheckEmail(userEmail)) {
                        ToastUtil.showToast(activity!!, R.string.wdb80Toast_youxianggeshibuzhengque)
                        return@setOnClickListener
                    }

                    // The username and dB30Gid come from CM.mCache, and the SEND_ADD_EMAIL tag
                    // routes the reply to the add branch of onSuccess.
                    presenter.sendAddPushEmail(
                        CM.mCache?.username!!,
                        userEmail,
                        CM.mCache?.dB30Gid!!,
                        emailCode,
                        SEND_ADD_EMAIL)
                } else {
                    ToastUtil.showToast(activity!!, R.string.wdb80Toast_shuruyanzhengma)
                }
            } else {
                ToastUtil.showToast(activity!!, R.string.wdb80Toast_qingshuruyouxiang)
            }
        }

        view!!.findViewById<RelativeLayout>(R.id.sendCode_btn).setOnClickListener {
            // Clicks made while a countdown runs are dropped silently.
            if (!isSend) {
                return@setOnClickListener
            }

            val userEmail = view!!.findViewById<EditText>(R.id.user_email_et).text.toString()

            if (userEmail != "") {
                if (!FGI.isCheckEmail(userEmail)) {
                    ToastUtil.showToast(activity!!, R.string.wdb80Toast_youxianggeshibuzhengque)
                    return@setOnClickListener
                }

                // The countdown does not start here; it waits for onSuccess to see "200" under
                // SEND_CODE.
                presenter.sendPushEmailCode(
                    CM.mCache?.username!!,
                    userEmail,
                    CM.mCache?.dB30Gid!!,
                    SEND_CODE
                )

            } else {
                ToastUtil.showToast(activity!!, R.string.wdb80Toast_qingshuruyouxiang)
            }
        }
    }

    private fun initTitle() {
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)
            ?.text = resources.getString(R.string.wdb80FragSetting_Notification_addEmail)
    }

    /**
     * Returning true reports the back press as handled after the back stack is popped.
     */
    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    override fun onError(errorMsg: String?) {

    }

    /**
     * A reply whose tag or status string matches no branch below does nothing, and a null tag
     * matches neither tag.
     */
    override fun onSuccess(successMsg: String?, tage: String?) {
        if (tage.equals(SEND_CODE)) {
            when (successMsg) {
                "200" -> {
                    ToastUtil.showToast(
                        activity!!,
                        resources.getString(R.string.wdb80FragSetting_Notification_addEmail_sendCode_success)
                    )

                    // A second "200" arriving while a countdown runs still shows the toast, but it
                    // leaves the running timer alone.
                    if (!isSend) {
                        return
                    }

                    // Starting from 60 means the first tick shows 59, because each tick lowers
                    // number before drawing it.
                    number = 60
                    if (mc != null) {
                        mc!!.cancel()
                        mc = null
                    }
                    mc = MyCountDownTimer(60000, 1000)
                    mc?.start()
                    isSend = false
                }
                "463" -> {
                    ToastUtil.showToast(
                        activity!!,
                        resources.getString(R.string.wdb80FragSetting_Notification_addEmail_sendCode_fail)
                    )
                }
            }
        } else if (tage.equals(SEND_ADD_EMAIL)) {
            when (successMsg) {
                "200", "201" -> {
                    // Both "200" and "201" close the screen, and the send-code button is set back
                    // to its idle label and drawable with the gate reopened.
                    onBack()
                    number = 60
                    view!!.findViewById<TextView>(R.id.sendCode_tv).text =
                        getString(R.string.wdb80FragSetting_Notification_addEmail_send)
                    view!!.findViewById<RelativeLayout>(R.id.sendCode_btn)
                        .setBackgroundDrawable(resources.getDrawable(R.drawable.wdb80_setting_add_email_send_true))
                    isSend = true
                }
                "463" -> {
                    ToastUtil.showToast(
                        activity!!,
                        resources.getString(R.string.wdb80FragSetting_Notification_addEmail_sendCode_fail)
                    )
                }
                "460" -> {
                    ToastUtil.showToast(
                        activity!!,
                        resources.getString(R.string.wdb80FragSetting_Notification_addEmail_Code_fail)
                    )
                }
            }
        }
    }

    /**
     * Declared inner so that its callbacks can read and write the fragment's number, isSend and
     * view.
     */
    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Restores the idle label, the white text and the active drawable, resets number to 60 and
         * reopens the gate for code requests.
         */
        override fun onFinish() {
            number = 60
            view!!.findViewById<TextView>(R.id.sendCode_tv).text =
                getString(R.string.wdb80FragSetting_Notification_addEmail_send)
            view!!.findViewById<TextView>(R.id.sendCode_tv)
                .setTextColor(resources.getColor(R.color.color_FFFFFFFF))

            isSend = true
            view!!.findViewById<RelativeLayout>(R.id.sendCode_btn)
                .setBackgroundDrawable(resources.getDrawable(R.drawable.wdb80_setting_add_email_send_true))
        }

        /**
         * Each tick redraws the button in its inactive state, keeps isSend false and shows the
         * remaining count. For example, with number at 60 the label becomes the resend text
         * followed by "( 59 )".
         */
        override fun onTick(millisUntilFinished: Long) {
            view!!.findViewById<RelativeLayout>(R.id.sendCode_btn).background =
                resources.getDrawable(R.drawable.wdb80_setting_add_email_send_false)
            view!!.findViewById<TextView>(R.id.sendCode_tv)
                .setTextColor(resources.getColor(R.color.color_A4A4B3))
            number -= 1
            isSend = false
            view!!.findViewById<TextView>(R.id.sendCode_tv).text =
                getString(R.string.wdb80FragSetting_Notification_addEmail_resend) + "( " + number + " )"
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelled with the view (a popped fragment loses it before it is destroyed, while its
        // exit animation runs), so that no tick or finish callback reaches a missing view.
        mc?.cancel()
    }
}
