/*
 * Shows a form for joining a Wi-Fi network by hand: the user types an SSID and password and picks
 * a security type from a dropdown popup, and OK hands the credentials to the presenter. initView
 * wires every listener through requireView(), so it needs the fragment's view to exist. Tapping
 * the arrow builds a PopupWindow around the shared contxtView and calls showOtherSecurity, whose
 * choices update securityType and the tick marks drawn by showSelect. OK validates the fields,
 * calls presenter.sendSetWifi, reports back through sendResult, and then onBack restores the
 * activity title and pops the back stack.
 */
package com.belrazo.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.base.data.CM
import com.base.utils.Log
import com.base.utils.ToastUtil
import com.login.mvp.contract.ChangeWiFiContract
import com.login.mvp.presenter.ChangeWiFiPresenter
import com.module.wdb80.R
import com.belrazo.mvp.mode.APWiFiBean

class ChangeWiFiOthersFragment : SettingsMvpBaseFragment<ChangeWiFiContract.IPresenter>(),
    ChangeWiFiContract.IView {

    companion object {
        private val LOG = Log.log
    }

    private var mWiFiName: String? = null
    private var mWiFiPwd: String? = null

    private var email: String? = null
    /**
     * True means the next tap on the eye icon reveals the password. The eye handler flips it only
     * when the field is non-empty, and the password text watcher also reads it to pick the icon.
     */
    private var isChecked = true
    /**
     * Starts as "WEP", so a password is required until the user picks another option. No tick mark
     * is shown until a choice is made, because showSelect runs only from the popup's click
     * handlers.
     */
    private var securityType = "WEP"
    /**
     * Inflated once in initView and reused as the content of every popup, so the listeners set in
     * showOtherSecurity stay on the same views across openings.
     */
    var contxtView: View? = null
    var popupWindow: PopupWindow? = null
    /**
     * upAnim turns the arrow from 0 to 180 degrees when the popup opens, and downAnim from 180 to
     * 360 when it closes. fillAfter keeps the flipped angle while the popup is open.
     */
    var upAnim: RotateAnimation? = null
    var downAnim: RotateAnimation? = null
    /**
     * Only set to true inside sendResult, just before it is written into the result Intent.
     */
    private var isOtherFrag = false

    /**
     * Set to true on every OK tap, even when validation then fails and shows a toast.
     */
    private var startConnect = false

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_apmode_other_network
    }

    override fun registerPresenter(): Class<ChangeWiFiPresenter> {
        return ChangeWiFiPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mCache = CM.mCache
        // email stays null when CM.mCache is null.
        email = mCache?.username
    }

    override fun initData() {
        super.initData()
        initTitle()
    }

    override fun initView() {
        super.initView()
        upAnim = rotateAnim(0f, 180f)
        downAnim = rotateAnim(180f, 360f)
        // Inflated with a null parent, so the popup's width is given explicitly when each
        // PopupWindow is built.
        contxtView = LayoutInflater.from(activity!!).inflate(R.layout.wdb80_frag_wifi_others_list, null)
        requireView().findViewById<ImageView>(R.id.otherNetworkArrow_iv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // A new PopupWindow is made on each arrow tap, as wide as the security row and
                // wrapping its content height. The final true makes it focusable.
                popupWindow = PopupWindow(contxtView, requireView().findViewById<RelativeLayout>(R.id.otherNetworkSecurity_rl).width, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                popupWindow?.isTouchable = true
                popupWindow?.showAsDropDown(requireView().findViewById<TextView>(R.id.otherNetworkSecurity_tv), 0, 0)
                requireView().findViewById<ImageView>(R.id.otherNetworkArrow_iv)?.startAnimation(upAnim)
                // The dismiss listener plays downAnim however the popup closes, whether from a
                // security choice or otherwise.
                popupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener{
                    override fun onDismiss() {
                        requireView().findViewById<ImageView>(R.id.otherNetworkArrow_iv)?.startAnimation(downAnim)
                    }
                })
                showOtherSecurity()
            }
        })
        requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // With text, the eye icon turns grey and shows the off or on drawable according to
                // isChecked. When the field is emptied, only the filter changes to white and the
                // drawable is left as it was.
                if (s?.length!! > 0) {
                    requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv).setColorFilter(resources.getColor(
                            R.color.color_8d8b96))
                    requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv).setImageResource(if (isChecked) R.drawable.ic_wdb80_configurated_ap_white_password_off else R.drawable.ic_wdb80_configurated_ap_white_password_on)
                } else {
                    requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv).setColorFilter(resources.getColor(
                            R.color.color_FFFFFFFF))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        requireView().findViewById<EditText>(R.id.otherNetworkSsid_et).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val length = s?.length
                // The clear icon shows only while the SSID field has focus and is non-empty. For
                // example, typing "a" while focused shows it, and deleting back to "" hides it.
                if (requireView().findViewById<EditText>(R.id.otherNetworkSsid_et).hasFocus()) {
                    if (length!! > 0) {
                        requireView().findViewById<ImageView>(R.id.otherNetworkClear_iv).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.otherNetworkClear_iv).visibility = View.GONE
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.otherNetworkClear_iv).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        requireView().findViewById<EditText>(R.id.otherNetworkSsid_et).onFocusChangeListener = object:
            View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // On gaining focus the clear icon appears even if the field is empty. The next
                // edit re-applies the length rule in the text watcher above.
                if (requireView().findViewById<EditText>(R.id.otherNetworkSsid_et).hasFocus()) {
                    requireView().findViewById<ImageView>(R.id.otherNetworkClear_iv).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.otherNetworkClear_iv).visibility = View.GONE
                }
            }

        }
        requireView().findViewById<ImageView>(R.id.otherNetworkClear_iv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Setting both fields to "" fires their text watchers, so the clear icon hides
                // while the SSID field is focused and the eye icon turns white.
                requireView().findViewById<EditText>(R.id.otherNetworkSsid_et).setText("")
                requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).setText("")
            }
        })
        // Applied once at setup. The inputType changes in the eye handler below do not apply it
        // again.
        requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).setTypeface(requireView().findViewById<EditText>(R.id.otherNetworkSsid_et).typeface)
        requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mWiFiPwd = requireView().findViewById<EditText>(R.id.otherNetworkPwd_et)?.text?.toString()
                // An empty password makes the tap do nothing, so isChecked keeps its value until
                // there is text.
                if (mWiFiPwd != null && mWiFiPwd?.length != 0){
                    if (isChecked) {
                        requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv).setColorFilter(resources.getColor(
                            R.color.color_8d8b96))
                        requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv).setImageResource(R.drawable.ic_wdb80_configurated_ap_white_password_on)
                        // Moves the cursor back to the end of the text after the input type has
                        // been swapped.
                        requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).setSelection(requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).text.toString().length)
                    } else {
                        requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv).setColorFilter(resources.getColor(
                            R.color.color_8d8b96))
                        requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv).setImageResource(R.drawable.ic_wdb80_configurated_ap_white_password_off)
                        requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).setSelection(requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).text.toString().length)
                    }
                    // Flipped after either branch, so taps alternate between visible and masked.
                    // For example, true gives visible and sets false, and the next tap gives
                    // masked and sets true.
                    isChecked = !isChecked
                }
            }
        })
        requireView().findViewById<Button>(R.id.otherNetworkOk_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mWiFiName = requireView().findViewById<EditText>(R.id.otherNetworkSsid_et)?.text?.toString()
                mWiFiPwd = requireView().findViewById<EditText>(R.id.otherNetworkPwd_et)?.text?.toString()
                startConnect = true
                // Turns a missing password into "" so the OPEN check below and the !! at the send
                // work on a non-null string.
                if (mWiFiPwd == null || mWiFiPwd == ""){
                    mWiFiPwd = ""
                }
                // For example, SSID "Home" with OPEN and no password passes. SSID "Home" with WPA2
                // and no password shows the toast and returns. An empty SSID shows the same toast.
                if (mWiFiName != "" && securityType != ""){
                    if (securityType != "OPEN") {
                        if (mWiFiPwd == "") {
                            ToastUtil.showToast(activity!!,
                                R.string.wdb80FragApMode_apModeOtherNetworkTips2
                            )
                            return
                        }
                    }
                    // The security choice in securityType only gates the password check above; the
                    // presenter is always sent the fixed mode "WPA1PSKWPA2PSK", whatever option
                    // was picked.
                    presenter.sendSetWifi(mWiFiName!!, mWiFiPwd!!, "WPA1PSKWPA2PSK")
                    // The result reaches the target fragment before onBack pops this fragment off
                    // the stack.
                    sendResult(Activity.RESULT_OK)
                    onBack()
                }else{
                    ToastUtil.showToast(activity!!,
                        R.string.wdb80FragApMode_apModeOtherNetworkTips2
                    )
                }
            }
        })
        // The back control belongs to the activity's layout. If it is absent, no back listener is
        // attached here.
        activity?.let { it ->
            it.findViewById<RelativeLayout>(R.id.addDeviceBack_rl)?.let {
                it.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        onBack()
                    }
                })
            }
        }
    }
    /**
     * Nothing is sent when no target fragment was set, and isother is then never set to true.
     */
    private fun sendResult(resultCode: Int) {
        if (targetFragment == null) {
            return
        }
        // When a result is sent, isother is always true. The extras carry only the flags and the
        // SSID, never the password.
        isOtherFrag = true
        val i = Intent()
        i.putExtra("isother", isOtherFrag)
        i.putExtra("startconnect", startConnect)
        i.putExtra("mwifiname", mWiFiName)
        // Calls the target's onActivityResult directly and synchronously, with the request code
        // stored when the target was set.
        targetFragment!!.onActivityResult(targetRequestCode, resultCode, i)
    }


    private fun rotateAnim(
        fromDegree: Float,
        toDegree: Float
    ): RotateAnimation {
        // The pivot is at the centre of the view (0.5 of its own width and height), so the arrow
        // spins in place.
        val animation = RotateAnimation(fromDegree, toDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        // Each rotation lasts 200 ms.
        animation.duration = 200
        animation.fillAfter = true
        return animation
    }

    override fun returnWifiBeanList(list : MutableList<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean>){
    }

    override fun returnParam(param: String) {
    }

    override fun onSuccess() {
    }

    override fun onError(errorMsg: String?) {
    }

    /**
     * Listeners are re-attached on every popup opening; each choice updates securityType, the tick marks,
     * the label and password row visibility, then closes the popup.
     */
    fun showOtherSecurity() {
        // The casts throw if contxtView is null or an id is missing from the popup layout, so this
        // must run after initView has inflated contxtView.
        val open_tv = contxtView?.findViewById<View>(R.id.open_tv) as TextView
        val wep_tv = contxtView?.findViewById<View>(R.id.wep_tv) as TextView
        val wpa2_tv = contxtView?.findViewById<View>(R.id.wpa2_tv) as TextView
        val wpa_tv = contxtView?.findViewById<View>(R.id.wpa_tv) as TextView

        open_tv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // OPEN hides the password row, but any text already typed stays in the field, and
                // OK still reads it at the send.
                securityType = "OPEN"
                showSelect(securityType)
                requireView().findViewById<TextView>(R.id.otherNetworkSecurity_tv).text = resources.getString(R.string.wdb80FragApMode_apModeOtherNetworkSecurityNone)
                requireView().findViewById<RelativeLayout>(R.id.otherNetworkPwd_rl).visibility = View.GONE
                popupWindow?.dismiss()
            }
        })
        wep_tv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                securityType = "WEP"
                showSelect(securityType)
                requireView().findViewById<TextView>(R.id.otherNetworkSecurity_tv).text = resources.getString(R.string.wdb80FragApMode_apModeOtherNetworkSecurityWEP)
                // WEP, WPA and WPA2 all show the password row again, and OK then requires it to be
                // non-empty.
                requireView().findViewById<RelativeLayout>(R.id.otherNetworkPwd_rl).visibility = View.VISIBLE
                popupWindow?.dismiss()
            }
        })
        wpa_tv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                securityType = "WPA"
                showSelect(securityType)
                requireView().findViewById<TextView>(R.id.otherNetworkSecurity_tv).text = resources.getString(R.string.wdb80FragApMode_apModeOtherNetworkSecurityWPA)
                requireView().findViewById<RelativeLayout>(R.id.otherNetworkPwd_rl).visibility = View.VISIBLE
                popupWindow?.dismiss()
            }
        })
        wpa2_tv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                securityType = "WPA2"
                showSelect(securityType)
                requireView().findViewById<TextView>(R.id.otherNetworkSecurity_tv).text = resources.getString(R.string.wdb80FragApMode_apModeOtherNetworkSecurityWPA2)
                requireView().findViewById<RelativeLayout>(R.id.otherNetworkPwd_rl).visibility = View.VISIBLE
                popupWindow?.dismiss()
            }
        })
    }

    /**
     * Shows exactly one tick mark, the one for the chosen type. A string other than the four
     * handled ones leaves every tick mark unchanged.
     */
    private fun showSelect(securityType: String) {
        val openselect = contxtView?.findViewById<View>(R.id.open_iv) as ImageView
        val wepselect = contxtView?.findViewById<View>(R.id.wep_iv) as ImageView
        val wpaselect = contxtView?.findViewById<View>(R.id.wpa_iv) as ImageView
        val wpa2select = contxtView?.findViewById<View>(R.id.wpa2_iv) as ImageView
        if (securityType == "OPEN") {
            openselect.visibility = View.VISIBLE
            wepselect.visibility = View.GONE
            wpaselect.visibility = View.GONE
            wpa2select.visibility = View.GONE
        } else if (securityType == "WEP"){
            openselect.visibility = View.GONE
            wepselect.visibility = View.VISIBLE
            wpaselect.visibility = View.GONE
            wpa2select.visibility = View.GONE
        }else if (securityType == "WPA"){
            openselect.visibility = View.GONE
            wepselect.visibility = View.GONE
            wpaselect.visibility = View.VISIBLE
            wpa2select.visibility = View.GONE
        }else if (securityType == "WPA2"){
            openselect.visibility = View.GONE
            wepselect.visibility = View.GONE
            wpaselect.visibility = View.GONE
            wpa2select.visibility = View.VISIBLE
        }
    }
    override fun sendHanlder() {

    }

    private fun initTitle() {
        // Sets the activity's shared title to the other-network text. onBack puts the change-Wi-Fi
        // title back before leaving.
        activity?.let { it ->
            it.findViewById<TextView>(R.id.settingsTitle_tv)?.let { it.text = resources.getString(R.string.wdb80FragApMode_apModeOtherNetwork) }
        }
    }

    /**
     * Restores the title first, then pops the activity's fragment back stack. It always returns
     * true, and nothing happens to the stack if this fragment is not attached to an activity.
     */
    override fun onBack(): Boolean {
        activity?.let { it ->
            it.findViewById<TextView>(R.id.settingsTitle_tv)?.let { it.text = resources.getString(R.string.wdb80DeviceSettingNetwork_changeWifi) }
        }
        activity?.let { it ->
            it.supportFragmentManager?.let { it.popBackStack() }
        }
        return true
    }

}
