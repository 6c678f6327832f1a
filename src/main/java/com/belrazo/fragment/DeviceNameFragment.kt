/*
 * Device nickname editor. initView reads the account for the cached dB30Gid through
 * SelnevikManager and shows its nickname or a default hint, then wires the name field. Tapping the
 * field or the pencil icon enters edit mode through showEdit(true), the keyboard's done key leaves
 * it, the delete icon clears the text, and every change runs through FGI.limitEditTextSize. The
 * save button passes the text to the presenter and leaves the screen, and onResume reloads the
 * stored nickname. The pencil and delete icons swap as the field enters or leaves edit mode.
 */
package com.belrazo.fragment

import android.content.Context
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
import com.base.database.SelnevikManager
import com.base.utils.FGI
import com.base.utils.Log
import com.module.wdb80.R
import com.belrazo.mvp.contract.DeviceNameContract
import com.belrazo.mvp.presenter.DeviceNamePresenter

/**
 *
 * 功能描述：设备昵称
 *
 */
class DeviceNameFragment : SettingsMvpBaseFragment<DeviceNameContract.IPresenter>(), DeviceNameContract.IView {

    companion object {
        private val LOG: Log = Log.getLog()
    }

    /**
     * Account id taken from CM.mCache; refreshed in both initView and onResume before the account
     * lookup.
     */
    private var gid: String? = null
    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_device_setting_device_name
    }

    override fun registerPresenter(): Class<DeviceNamePresenter> {
        return DeviceNamePresenter::class.java
    }

    override fun initData() {
        super.initData()
        initTitle()
    }

    override fun initView() {
        super.initView()
        activity?.let {
            val back_rl = it.findViewById<RelativeLayout>(R.id.settingsBack_rl)
            if (back_rl != null) {
                back_rl.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onBack()
                    }
                })
            }
        }
        // The !! assertions require the cache, its dB30Gid and a stored account for that id. If
        // any of them is missing, a NullPointerException is thrown while the view is built.
        val mCache = CM.mCache
        gid = mCache!!.dB30Gid
        val account = SelnevikManager.getAccountManager().getAccount(gid!!)
        var name = account!!.nickName
        // A null or empty nickname only sets the default hint, so any text already in the field
        // stays.
        if (name.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.settingName_et).setHint(R.string.wdb80DeviceSettingFrag_defaultDeviceName)
        } else {
            requireView().findViewById<EditText>(R.id.settingName_et).setText(name)
        }
        // On the done key this closes the keyboard, leaves edit mode through showEdit(false),
        // hides the cursor and shows the pencil icon again. Returning false leaves the event
        // unconsumed for the editor's own handling.
        requireView().findViewById<EditText>(R.id.settingName_et).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        imm.hideSoftInputFromInputMethod(view?.windowToken, 0)

                    }
                    showEdit(false)
                    val settingName_et = requireView().findViewById<EditText>(R.id.settingName_et)
                    settingName_et.setCursorVisible(false)
                    requireView().findViewById<ImageView>(R.id.settingNameEdit_iv).visibility = View.VISIBLE
                }
                return false
            }
        })

        // Only gaining focus is handled here. Losing focus changes no icons; showEdit(false) and
        // the done handler reset them instead.
        requireView().findViewById<EditText>(R.id.settingName_et).onFocusChangeListener = object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    requireView().findViewById<ImageView>(R.id.settingNameEdit_iv).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.settingNameDel_iv).visibility = View.VISIBLE
                }
            }
        }

        requireView().findViewById<EditText>(R.id.settingName_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Each change hands the field to FGI.limitEditTextSize.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                var view = requireView().findViewById<EditText>(R.id.settingName_et)
                FGI.limitEditTextSize(view)
            }

            // Icons swap only when the field is focused and non-empty. A nickname filled in by
            // initView or onResume while the field is unfocused therefore keeps the pencil icon
            // showing.
            override fun afterTextChanged(s: Editable) {
                if (requireView().findViewById<EditText>(R.id.settingName_et).hasFocus() && s.isNotEmpty()){
                    requireView().findViewById<ImageView>(R.id.settingNameEdit_iv).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.settingNameDel_iv).visibility = View.VISIBLE
                }
            }
        })

        // Saves and leaves in one step. The keyboard is hidden, and the current text, which may be
        // empty, goes to presenter.setDeviceNikeName. The back stack is then popped at once,
        // without waiting for onSuccess or onError, which do nothing here.
        requireView().findViewById<Button>(R.id.deviceName_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showEdit(false)
                val nickName =requireView().findViewById<EditText>(R.id.settingName_et).text.toString()
                presenter.setDeviceNikeName(nickName)
                onBack()
            }

        })

        // The pencil icon and a tap on the field both enter edit mode the same way.
        requireView().findViewById<ImageView>(R.id.settingNameEdit_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showEdit(true)
                requireView().findViewById<EditText>(R.id.settingName_et).setCursorVisible(true)
            }
        })

        requireView().findViewById<EditText>(R.id.settingName_et).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showEdit(true)
                requireView().findViewById<EditText>(R.id.settingName_et).setCursorVisible(true)
            }
        })

        // Clearing keeps focus; with the text empty, afterTextChanged leaves the icons as they
        // are.
        requireView().findViewById<ImageView>(R.id.settingNameDel_iv).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                requireView().findViewById<EditText>(R.id.settingName_et).setText("")
            }

        })
    }

    /**
     * Switches edit mode on or off. On: focuses the field, puts the cursor after the last
     * character (for "Watch", setSelection(5)), swaps the pencil icon for the delete icon and
     * forces the keyboard open. Off: hides the keyboard, clears focus and hides the delete icon,
     * but leaves the pencil icon to the caller.
     */
    private fun showEdit(show: Boolean) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (show) {
            requireView().findViewById<EditText>(R.id.settingName_et).requestFocus()
            requireView().findViewById<EditText>(R.id.settingName_et).findFocus()
            requireView().findViewById<EditText>(R.id.settingName_et).setSelection(requireView().findViewById<EditText>(R.id.settingName_et).text.length)
            requireView().findViewById<ImageView>(R.id.settingNameEdit_iv).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.settingNameDel_iv).visibility = View.VISIBLE
            imm.showSoftInput(requireView().findViewById<EditText>(R.id.settingName_et), InputMethodManager.SHOW_FORCED)
        } else {
            imm.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.settingName_et).windowToken, 0)
            requireView().findViewById<EditText>(R.id.settingName_et).clearFocus()
            requireView().findViewById<EditText>(R.id.settingName_et).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.settingNameDel_iv).visibility = View.GONE
        }
    }

    private fun initTitle() {
        activity?.let {
            val title_tv = it.findViewById<TextView>(R.id.settingsTitle_tv)
            if (title_tv != null)
                title_tv.setText(resources.getString(R.string.wdb80DeviceSettingFrag_deviceName))
        }

    }

    override fun onSuccess() {

    }

    override fun onError(errorMsg: String?) {

    }

    /**
     * Same as the back button: pops the activity's back stack and always returns true.
     */
    override fun onBack(): Boolean {
        activity?.let {
            val fragmentManager = it.supportFragmentManager
            if (fragmentManager != null) {
                fragmentManager.popBackStack()
            }
        }
        return true
    }

    /**
     * Reloads the nickname whenever the screen resumes. A non-empty stored name replaces whatever
     * is in the field, so unsaved edits are lost on returning to this screen; an empty one only
     * resets the hint.
     */
    override fun onResume() {
        super.onResume()
        val mCache = CM.mCache
        gid = mCache!!.dB30Gid
        val account = SelnevikManager.getAccountManager().getAccount(gid!!)
        var name = account!!.nickName
        if (name.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.settingName_et).setHint(R.string.wdb80DeviceSettingFrag_defaultDeviceName)
        } else {
            requireView().findViewById<EditText>(R.id.settingName_et).setText(name)
        }
    }

}
