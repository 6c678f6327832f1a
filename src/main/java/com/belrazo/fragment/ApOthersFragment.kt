/*
 * Lets the user enter a Wi-Fi network by hand (SSID, security type and password) and, on confirm,
 * passes it to NativeAgent.sendWiFiSet, reports back to the target fragment and pops the back
 * stack. initView wires every control, and it must run before the security arrow is tapped,
 * because it creates the two arrow animations and inflates the popup content view that
 * showOtherSecurity and showSelect search. Each tap on the arrow builds a new PopupWindow around
 * that same content view and re-binds the row listeners. The four rows write the shared
 * securityType field, which the confirm handler then validates against the password. isChecked is
 * shared by the eye-icon click handler and the password TextWatcher to keep the icon in step with
 * the visibility state.
 */
package com.belrazo.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.base.data.CM
import com.base.jninative.NativeAgent
import com.base.utils.Log
import com.base.utils.ToastUtil
import com.module.wdb80.R
import com.belrazo.mvp.contract.ApWiFiContract
import com.belrazo.mvp.mode.APWiFiBean
import com.belrazo.mvp.presenter.ApWiFiPresenter

class ApOthersFragment : AddDeviceMvpBaseFragment<ApWiFiContract.IPresenter>(), ApWiFiContract.IView {
    companion object {
        private val LOG: Log = Log.log
    }


    override fun getLayoutId(): Int = R.layout.wdb80_frag_apmode_other_network

    /**
     * Gives the generic MVP base ApWiFiPresenter as this screen's presenter type.
     */
    override fun registerPresenter(): Class<ApWiFiPresenter> {
        return ApWiFiPresenter::class.java
    }

    // MVP结束

    var contxtView: View? = null
    /**
     * True while the password is masked, meaning the next eye tap will reveal it. Only the eye
     * click handler flips it, and only when the field holds text.
     */
    private var isChecked = true
    /**
     * Starts as "WEP", so a password is required until the user picks OPEN. Only the popup rows
     * change it, always to one of "OPEN", "WEP", "WPA" or "WPA2".
     */
    private var securityType = "WEP"
    private var build1: Dialog? = null
    private var isOtherFrag = false
    /**
     * Set to true on every OK tap, before validation, and sent to the target fragment as the
     * "countdown" extra.
     */
    private var Countdown = false
    private var mWiFiName: String? = null
    private var mWiFiPwd: String? = null
    private var popupWindow: PopupWindow? = null
    private var isAdd = false
    private var upAnim: RotateAnimation? = null
    private var downAnim: RotateAnimation? = null
    /**
     * Comes from the cached username in onCreate and is passed as the last argument of
     * sendWiFiSet. It stays null if CM.mCache is null.
     */
    private var email: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mCache = CM.mCache
        email = mCache?.username
    }

    override fun initData() {
        super.initData()
        initTitle()
    }

    override fun initView() {
        super.initView()
        // 创建动画
        upAnim = rotateAnim(0.0f, 180.0f)
        downAnim = rotateAnim(180.0f, 360.0f)
        // Inflated once with a null parent, so the popup gets a single content view whose row and
        // check-mark children keep their listeners and visibility between openings.
        contxtView = LayoutInflater.from(requireActivity())
                .inflate(R.layout.wdb80_frag_wifi_others_list, null)


        // 打开security列表
        requireView().findViewById<ImageView>(R.id.otherNetworkArrow_iv).setOnClickListener {
            // 新建一个显示弹窗
            popupWindow = PopupWindow(
                    contxtView,
                    requireView().findViewById<RelativeLayout>(R.id.otherNetworkSecurity_rl).width,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true
            )
            // The popup width follows otherNetworkSecurity_rl. Passing true as the focusable
            // argument lets a touch outside close it, which fires the dismiss listener and the
            // closing arrow animation.
            popupWindow?.isTouchable = true
            // 显示弹窗，设置弹窗相对于谁显示
            popupWindow?.showAsDropDown(
                    requireView().findViewById(R.id.otherNetworkSecurity_tv), 0, 0
            )

            // 设置弹窗展开动画
            requireView().findViewById<ImageView>(R.id.otherNetworkArrow_iv)?.startAnimation(upAnim)
            // 监听弹窗消失
            popupWindow?.setOnDismissListener {
                // 设置弹窗消失动画
                requireView().findViewById<ImageView>(R.id.otherNetworkArrow_iv)?.startAnimation(downAnim)
            }
            // 设置security弹窗中各选项的点击事件
            showOtherSecurity()
        }

        // 密码输入框
        requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).addTextChangedListener(object : TextWatcher {
            // 文本改变后的监听器
            override fun afterTextChanged(s: Editable?) {
                // Editable is not null in this callback, so the !! does not throw. Any text sets
                // the icon to match isChecked, while isChecked and the input type are left as they
                // are.
                if (s!!.isNotEmpty()) { // 如果文本改变后长度大于0，则设置眼睛图标的颜色和图片
                    requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv)
                            .setColorFilter(resources.getColor(R.color.color_8d8b96))
                    requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv).setImageResource(
                            if (isChecked) R.drawable.ic_wdb80_configurated_ap_white_password_off
                            else R.drawable.ic_wdb80_configurated_ap_white_password_on
                    )
                } else { // 否则，眼睛图标设置为白色
                    requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv)
                            .setColorFilter(resources.getColor(R.color.color_FFFFFFFF))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // SSID输入框
        requireView().findViewById<EditText>(R.id.otherNetworkSsid_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows only while the SSID field has focus and holds text. For
                // example, deleting the last character while focused hides it.
                if (requireView().findViewById<EditText>(R.id.otherNetworkSsid_et).hasFocus()) { // 站在Ssid输入框
                    if (s!!.length > 0) { // 长度>0，显示清除键，这样就模拟了DrawableRight那样的功能
                        requireView().findViewById<ImageView>(R.id.otherNetworkClear_iv).visibility = View.VISIBLE
                    } else { // 站在Ssid输入框，长度=0，清除图标不显示
                        requireView().findViewById<ImageView>(R.id.otherNetworkClear_iv).visibility = View.GONE
                    }
                } else { // 不站在Ssid输入框，清除图标不显示
                    requireView().findViewById<ImageView>(R.id.otherNetworkClear_iv).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Ssid 焦点listener
        requireView().findViewById<EditText>(R.id.otherNetworkSsid_et).setOnFocusChangeListener { _, _ ->
            // 站在输入框，显示清除图标
            if (requireView().findViewById<EditText>(R.id.otherNetworkSsid_et).hasFocus()) {
                // Gaining focus shows the clear icon even when the field is empty. The text
                // watcher above hides it again once an edit leaves the field empty.
                requireView().findViewById<ImageView>(R.id.otherNetworkClear_iv).visibility = View.VISIBLE
            } else {

                requireView().findViewById<ImageView>(R.id.otherNetworkClear_iv).visibility = View.GONE
            }
        }

        // 清除图标 Listener，清空Ssid和密码输入框
        requireView().findViewById<ImageView>(R.id.otherNetworkClear_iv).setOnClickListener {
            // Clearing the SSID re-runs its watcher, which hides the clear icon. Clearing the
            // password re-runs the password watcher's empty branch, which paints the eye white.
            // isChecked and the password input type stay as they were.
            requireView().findViewById<EditText>(R.id.otherNetworkSsid_et).setText("")
            requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).setText("")
        }

        // 设置Pwd字体就和Ssid输入框一样
        requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).typeface =
                requireView().findViewById<EditText>(
                        R.id.otherNetworkSsid_et
                ).typeface

        // 密码输入框的 Eye 图标监听
        requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv).setOnClickListener {
            // 获取密码输入框中的值
            mWiFiPwd = requireView().findViewById<EditText>(R.id.otherNetworkPwd_et)?.text?.toString()
            // 存在密码输入框中输入了字符
            if (!mWiFiPwd.isNullOrEmpty()) {
                // Example: isChecked starts true, so the first tap on a non-empty field unmasks
                // the text and sets isChecked to false, and the second tap masks it again. Taps on
                // an empty field change nothing. Each branch calls setSelection so the cursor sits
                // after the last character once the input type has changed.
                if (isChecked) { // isChecked为true时，点击后显示密码
                    requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv)
                            .setColorFilter(resources.getColor(R.color.color_8d8b96))
                    // 设置为可见
                    requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv).setImageResource(
                            R.drawable.ic_wdb80_configurated_ap_white_password_on
                    )
                    // 设置光标为最后到文末
                    requireView().findViewById<EditText>(R.id.otherNetworkPwd_et)
                            .setSelection(requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).text.toString().length)
                } else {
                    requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv)
                            .setColorFilter(resources.getColor(R.color.color_8d8b96))
                    // 设置为不可见
                    requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    requireView().findViewById<ImageView>(R.id.otherNetworkPwdEye_iv).setImageResource(
                            R.drawable.ic_wdb80_configurated_ap_white_password_off
                    )
                    requireView().findViewById<EditText>(R.id.otherNetworkPwd_et)
                            .setSelection(requireView().findViewById<EditText>(R.id.otherNetworkPwd_et).text.toString().length)
                }
                // 这一步，取反
                isChecked = !isChecked
            }
        }

        // 确认按钮
        requireView().findViewById<Button>(R.id.otherNetworkOk_btn).setOnClickListener {
            // Both fields are read fresh on each tap. The eye handler's earlier copy of mWiFiPwd
            // is overwritten here.
            mWiFiName = requireView().findViewById<EditText>(R.id.otherNetworkSsid_et)?.text?.toString()
            mWiFiPwd = requireView().findViewById<EditText>(R.id.otherNetworkPwd_et)?.text?.toString()
            Countdown = true
            // A null or empty password becomes "", so the check below and the native call get a
            // non-null string.
            if (mWiFiPwd.isNullOrEmpty()) {
                mWiFiPwd = ""
            }
            // A toast is shown when the SSID is empty, or when any security type other than OPEN
            // has an empty password. For example, WPA2 with "" shows the toast, while OPEN with ""
            // is sent. An SSID made only of spaces passes, because it is not trimmed.
            if (mWiFiName == "" || securityType == "" || (securityType != "OPEN" && mWiFiPwd == "")) {
                ToastUtil.showToast(requireActivity(), R.string.wdb80FragApMode_apModeOtherNetworkTips2)
            } else {
                isAdd = false
                // The native call runs first, then the result goes to the target fragment, then
                // the back stack is popped, so the result arrives while this fragment is still
                // attached.
                NativeAgent.getInstance().sendWiFiSet(0, mWiFiName, mWiFiPwd, securityType, email)
                sendResult(Activity.RESULT_OK)
                onBack()
            }
        }
        // 后退
        activity?.findViewById<RelativeLayout>(R.id.addDeviceBack_rl)?.setOnClickListener {
            onBack()
        }
    }


    /**
     * Does nothing when no target fragment is set. Otherwise it calls the target's
     * onActivityResult directly, with the target request code, the given result code and extras
     * isother=true and countdown.
     */
    private fun sendResult(resultOk: Int) {
        if (targetFragment == null) {
            return
        }
        isOtherFrag = true
        val intent = Intent()
        intent.putExtra("isother", isOtherFrag)
        intent.putExtra("countdown", Countdown)
        // 向目标Fragment发送结果
        targetFragment!!.onActivityResult(targetRequestCode, resultOk, intent)
    }

    /**
     * Rotates about the view's own centre (0.5 of its width and height) over 200 ms.
     */
    private fun rotateAnim(fromDegress: Float, toDegress: Float): RotateAnimation {
        val animation =
                RotateAnimation(fromDegress, toDegress, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 200
        animation.fillAfter = true // 添加动画结束后，组件停留在动画结束的位置
        return animation
    }

    /**
     * Runs on every arrow tap and replaces the listeners on the same four rows. The casts throw if
     * contxtView or a row is missing, which is why initView has to inflate contxtView first. Each
     * row updates securityType, the check marks, the label and the password row, then dismisses
     * the popup.
     */
    internal fun showOtherSecurity() {
        val open_tv = contxtView?.findViewById<View>(R.id.open_tv) as TextView
        val wep_tv = contxtView?.findViewById<View>(R.id.wep_tv) as TextView
        val wpa2_tv = contxtView?.findViewById<View>(R.id.wpa2_tv) as TextView
        val wpa_tv = contxtView?.findViewById<View>(R.id.wpa_tv) as TextView
        open_tv.setOnClickListener {
            securityType = "OPEN"
            showSelect(securityType)
            requireView().findViewById<TextView>(R.id.otherNetworkSecurity_tv).text =
                    resources.getString(R.string.wdb80FragApMode_apModeOtherNetworkSecurityNone)
            // Only the password row is hidden. Any text already typed stays in the field, and the
            // OK handler still reads and sends it with OPEN.
            requireView().findViewById<RelativeLayout>(R.id.otherNetworkPwd_rl).visibility = View.GONE
            popupWindow?.dismiss()
        }
        wep_tv.setOnClickListener {
            securityType = "WEP"
            showSelect(securityType)
            requireView().findViewById<TextView>(R.id.otherNetworkSecurity_tv).text =
                    resources.getString(R.string.wdb80FragApMode_apModeOtherNetworkSecurityWEP)
            requireView().findViewById<RelativeLayout>(R.id.otherNetworkPwd_rl).visibility = View.VISIBLE
            popupWindow?.dismiss()
        }
        wpa_tv.setOnClickListener {
            securityType = "WPA"
            showSelect(securityType)
            requireView().findViewById<TextView>(R.id.otherNetworkSecurity_tv).text =
                    resources.getString(R.string.wdb80FragApMode_apModeOtherNetworkSecurityWPA)
            requireView().findViewById<RelativeLayout>(R.id.otherNetworkPwd_rl).visibility = View.VISIBLE
            popupWindow?.dismiss()
        }
        wpa2_tv.setOnClickListener {
            securityType = "WPA2"
            showSelect(securityType)
            requireView().findViewById<TextView>(R.id.otherNetworkSecurity_tv).text =
                    resources.getString(R.string.wdb80FragApMode_apModeOtherNetworkSecurityWPA2)
            requireView().findViewById<RelativeLayout>(R.id.otherNetworkPwd_rl).visibility = View.VISIBLE
            popupWindow?.dismiss()
        }
    }

    /**
     * Shows the check mark for the matching type and hides the other three. A value outside the
     * four known types leaves every mark as it was.
     */
    private fun showSelect(securityType: String) {
        val open_iv = contxtView?.findViewById<View>(R.id.open_iv) as ImageView
        val wep_iv = contxtView?.findViewById<View>(R.id.wep_iv) as ImageView
        val wpa_iv = contxtView?.findViewById<View>(R.id.wpa_iv) as ImageView
        val wpa2_iv = contxtView?.findViewById<View>(R.id.wpa2_iv) as ImageView
        if (securityType == "OPEN") {
            open_iv.visibility = View.VISIBLE
            wep_iv.visibility = View.GONE
            wpa_iv.visibility = View.GONE
            wpa2_iv.visibility = View.GONE
        } else if (securityType == "WEP") {
            open_iv.visibility = View.GONE
            wep_iv.visibility = View.VISIBLE
            wpa_iv.visibility = View.GONE
            wpa2_iv.visibility = View.GONE
        } else if (securityType == "WPA") {
            open_iv.visibility = View.GONE
            wep_iv.visibility = View.GONE
            wpa_iv.visibility = View.VISIBLE
            wpa2_iv.visibility = View.GONE
        } else if (securityType == "WPA2") {
            open_iv.visibility = View.GONE
            wep_iv.visibility = View.GONE
            wpa_iv.visibility = View.GONE
            wpa2_iv.visibility = View.VISIBLE
        }
    }

    /**
     * Writes to the activity's shared title view, so it is a no-op while the fragment is detached
     * from its activity.
     */
    private fun initTitle() {
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.text =
                resources.getString(R.string.wdb80FragApMode_apModeOtherNetwork)
    }

    /**
     * Pops the top entry of the activity's fragment back stack and always reports the back event
     * as handled. Both the confirm handler and the header back button route through here.
     */
    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    override fun sendHanlder() {
    }

    override fun returnWifiBeanList(list: MutableList<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean>) {
    }

    override fun onSuccess(isAdd: Boolean) {
    }

    override fun onError(isAdd: Boolean) {
    }

    override fun containWiFiConfig() {
    }

    override fun onPasswordSuccess(uid: String?, pwd: String?) {
        TODO("not implemented")
    }

}
