/*
 * Lets a signed-in user change their password from three fields: current, new and a repeat of the
 * new one. Text watchers give live feedback as the user types: tip labels, clear icons, a red
 * mismatch state on the repeat field, and a three-bar strength meter fed by PassWordUtil. The
 * change button and the keyboard's Done key both check the fields in the same order. If they pass,
 * the request goes through the presenter with the cached username, and a progress bar shows until
 * the presenter calls onSuccess or onError. The trimmed snapshot fields are shared between the
 * watchers, checkPassword and the submit handlers, and sentPwd carries the submitted password from
 * the request to the success callback.
 */
package com.belrazo.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CM
import com.base.utils.Log
import com.base.utils.PassWordUtil
import com.base.utils.ToastUtil
import com.login.mvp.presenter.ChangePwdPresenter
import com.module.wdb80.R
import com.belrazo.mvp.contract.ChangePwdContract
import kotlinx.android.synthetic.main.wdb80_frag_account_password.*

class ChangePassWordFragment: AccountMvpBaseFragment<ChangePwdContract.IPresenter>(),ChangePwdContract.IView {
    // Username read from the cache in initData and sent as the account identifier; if it is blank,
    // submitting does nothing.
    private var mUserEmail: String? = null
    private var oldPwd: String? = null
    // newPwd and reNewPwd are trimmed snapshots that the watchers and submit handlers refresh
    // before use, because checkPassword compares these fields rather than reading the views.
    private var newPwd: String? = null
    private var reNewPwd: String? = null
    private var sentPwd: String? = null

    // Last strength label computed for the new password; it is never null once set by the
    // new-password watcher.
    private var status : String? = null

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_account_password
    }

    override fun registerPresenter(): Class<ChangePwdPresenter> = ChangePwdPresenter::class.java

    override fun initData() {
        super.initData()
        mUserEmail = CM.mCache?.getUsername()
        // The title view belongs to the hosting activity's layout and is found by id, so it is
        // null-safe if the fragment is detached.
        activity?.findViewById<TextView>(R.id.accountTitle_tv)?.text = resources.getString(R.string.wdb80FragAccount_changePwd)
    }

    override fun initView() {
        super.initView()
        //set text change listener to oldPwd_et
        oldPwd_et.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The tip label and clear icon follow whether the field has text; focus changes
                // later narrow which clear icon is shown.
                if (s!!.isNotEmpty()){
                    oldPwdTips_tv.visibility = View.VISIBLE
                    oldPwd_clear_iv.visibility = View.VISIBLE
                }else{
                    oldPwdTips_tv.visibility = View.GONE
                    oldPwd_clear_iv.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        //set text change listener to newPwd_et
        newPwd_et.addTextChangedListener(object: TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                newPwd = newPwd_et?.text.toString().trim()
                reNewPwd = reNewPwd_et?.text.toString().trim()
                // The match check runs only once the repeat field has text. For example, new "ab"
                // with an empty repeat shows no warning, but a repeat of "a" turns the repeat
                // field red.
                if (!reNewPwd.isNullOrBlank()) checkPassword()
                if (newPwd != null && newPwd!!.isNotEmpty()){
                    status = PassWordUtil.getPwdSecurityLevel(newPwd!!)
                    // A null level falls back to "Weak", so the meter always shows a label while
                    // the new field has text.
                    if (status == null) status = "Weak"
                    checkPasswordStrength(status)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()){
                    newPwdTips_tv.visibility = View.VISIBLE
                    newPwd_clear_iv.visibility = View.VISIBLE
                    // The strength label is visible only while the new password is non-empty.
                    changePwdCurrent_rl_tv.visibility = View.VISIBLE
                }else{
                    newPwdTips_tv.visibility = View.GONE
                    newPwd_clear_iv.visibility = View.GONE
                    changePwdCurrent_rl_tv.visibility = View.GONE
                    // afterTextChanged runs after onTextChanged, so this reset overrides any red
                    // state that checkPassword just set when the repeat field still holds text.
                    // The meter is reset here because the strength branch above skips empty input
                    // and would otherwise keep its last colours.
                    changePwdWorng_tv.visibility = View.GONE
                    reNewPwd_et.background = resources.getDrawable(R.drawable.ic_wdb80_gray_white_selector)
                    reNewPwd_et.setTextColor(resources.getColor(R.color.color_2C2C33))
                    initStrengthColor()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        //set text change listener to reNewPwd_et
        reNewPwd_et.addTextChangedListener(object: TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                newPwd = newPwd_et?.text.toString().trim()
                reNewPwd = reNewPwd_et?.text.toString().trim()
                // Unlike the new-password watcher, this one checks on every change, including when
                // the repeat field becomes empty.
                checkPassword()
            }

            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()){
                    reNewPwdTips_tv.visibility = View.VISIBLE
                    reNewPwd_clear_iv.visibility = View.VISIBLE
                }else{
                    reNewPwdTips_tv.visibility = View.GONE
                    reNewPwd_clear_iv.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })

        oldPwd_et.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                val editTxt = oldPwd_et?.text.toString()
                // A clear icon shows only for the focused field when it has text; showing one
                // hides the other two.
                if (editTxt.trim().isNotEmpty() && hasFocus){
                    oldPwd_clear_iv.visibility = View.VISIBLE
                    newPwd_clear_iv.visibility = View.GONE
                    reNewPwd_clear_iv.visibility = View.GONE
                }else{
                    oldPwd_clear_iv.visibility = View.GONE
                }
            }
        }

        newPwd_et.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                val editTxt = newPwd_et?.text.toString()
                if (editTxt.trim().isNotEmpty() && hasFocus){
                    oldPwd_clear_iv.visibility = View.GONE
                    newPwd_clear_iv.visibility = View.VISIBLE
                    reNewPwd_clear_iv.visibility = View.GONE
                }else{
                    newPwd_clear_iv.visibility = View.GONE
                }
            }
        }

        reNewPwd_et.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                val editTxt = reNewPwd_et?.text.toString()
                if (editTxt.trim().isNotEmpty() && hasFocus){
                    oldPwd_clear_iv.visibility = View.GONE
                    newPwd_clear_iv.visibility = View.GONE
                    reNewPwd_clear_iv.visibility = View.VISIBLE
                }else{
                    reNewPwd_clear_iv.visibility = View.GONE
                }
            }
        }

        //set click listener to Clear oldPwd
        oldPwd_clear_iv.setOnClickListener {
            // setText fires this field's watcher, whose empty branch hides the tip and the icon.
            oldPwd_et?.setText("")
        }
        //set click listener to Clear newPwd
        newPwd_clear_iv.setOnClickListener {
            // The lines after setText match the new-password watcher's empty branch: no warning,
            // normal repeat styling and grey bars.
            newPwd_et?.setText("")
            changePwdWorng_tv.visibility = View.GONE
            reNewPwd_et.background = resources.getDrawable(R.drawable.ic_wdb80_gray_white_selector)
            reNewPwd_et.setTextColor(resources.getColor(R.color.color_2C2C33))
            initStrengthColor()
        }
        //set click listener to Clear reNewPwd
        reNewPwd_clear_iv.setOnClickListener {
            // setText fires the repeat watcher, and checkPassword may then mark a mismatch against
            // a non-empty new password. The lines below run afterwards and restore the normal
            // styling.
            reNewPwd_et?.setText("")
            changePwdWorng_tv.visibility = View.GONE
            reNewPwd_et.background = resources.getDrawable(R.drawable.ic_wdb80_gray_white_selector)
            reNewPwd_et.setTextColor(resources.getColor(R.color.color_2C2C33))
        }

        oldPwd_et?.let { editTxt_oldPwd ->
            val index = editTxt_oldPwd.length()
            // Puts the cursor after any text already in the current-password field.
            oldPwd_et.setSelection(index)
        }
        newPwd_et?.let { editTxt_newPwd ->
            val index = editTxt_newPwd.length()
            oldPwd_et.setSelection(index)
        }
        reNewPwd_et?.let { editTxt_reNewPwd ->
            val index = editTxt_reNewPwd.length()
            oldPwd_et.setSelection(index)
        }

        // Checks are made in order and stop at the first failure. For example, if both the current
        // and new fields are blank, only the current-password toast appears.
        changePwdBtn.setOnClickListener {
            oldPwd = oldPwd_et?.text.toString().trim()
            newPwd = newPwd_et?.text.toString().trim()
            reNewPwd = reNewPwd_et?.text.toString().trim()
            when {
                oldPwd.isNullOrBlank() -> {
                    ToastUtil.showToast(activity!!,R.string.wdb80FragAccountChangePwdToast_oldPwd)
                }
                newPwd.isNullOrBlank() -> {
                    ToastUtil.showToast(activity!!,R.string.wdb80FragAccountChangePwdToast_newPwd)
                }
                reNewPwd.isNullOrBlank() -> {
                    ToastUtil.showToast(activity!!,R.string.wdb80FragAccountChangePwdToast_reNewPwd)
                }
                // A mismatch gives no toast here; the red repeat field set by checkPassword is the
                // only feedback.
                newPwd != reNewPwd -> { return@setOnClickListener }
                else -> {
                    // sentPwd is set just before the request so that onSuccess can store exactly
                    // what was sent. The progress bar appears only when a request is actually
                    // made.
                    if (!mUserEmail.isNullOrBlank()){
                        sentPwd = newPwd
                        presenter.sendChangePassword(mUserEmail!!,oldPwd!!,newPwd!!)
                        loading_pb.visibility = View.VISIBLE
                    }
                }
            }
        }

        // The back control is in the host activity's layout and runs the same back-stack pop as
        // onBack.
        activity?.findViewById<RelativeLayout>(R.id.accountBack_rl)?.setOnClickListener {
            onBack()
        }
        // The clear icon is hidden as focus moves on, and returning false keeps the default focus
        // move.
        oldPwd_et.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT)
                oldPwd_clear_iv.visibility = View.GONE
            return@setOnEditorActionListener false
        }
        newPwd_et.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT)
                newPwd_clear_iv.visibility = View.GONE
            return@setOnEditorActionListener false
        }
        // Done repeats the same checks and request as the change button so the keyboard can submit
        // the form.
        reNewPwd_et.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE){
                reNewPwd_clear_iv.visibility = View.GONE
                oldPwd = oldPwd_et?.text.toString().trim()
                newPwd = newPwd_et?.text.toString().trim()
                reNewPwd = reNewPwd_et?.text.toString().trim()
                when {
                    oldPwd.isNullOrBlank() -> {
                        ToastUtil.showToast(activity!!,R.string.wdb80FragAccountChangePwdToast_oldPwd)
                    }
                    newPwd.isNullOrBlank() -> {
                        ToastUtil.showToast(activity!!,R.string.wdb80FragAccountChangePwdToast_newPwd)
                    }
                    reNewPwd.isNullOrBlank() -> {
                        ToastUtil.showToast(activity!!,R.string.wdb80FragAccountChangePwdToast_reNewPwd)
                    }
                    // For a mismatch, false is returned straight away, the same silent result as
                    // the button's mismatch branch.
                    newPwd != reNewPwd -> { return@setOnEditorActionListener false }
                    else -> {
                        if (!mUserEmail.isNullOrBlank()){
                            sentPwd = newPwd
                            presenter.sendChangePassword(mUserEmail!!,oldPwd!!,newPwd!!)
                            loading_pb.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // Every path returns false, so the editor's own handling of the action still runs.
            return@setOnEditorActionListener false
        }
    }

    // Greys out all three strength bars at 0.4 alpha but leaves the label's text and colour alone;
    // callers use it when the new password is cleared.
    private fun initStrengthColor() {
        changePwdCurrent_rl_1.setBackgroundColor(resources.getColor(R.color.color_A4A4B3))
        changePwdCurrent_rl_1.alpha = 0.4f
        changePwdCurrent_rl_2.setBackgroundColor(resources.getColor(R.color.color_A4A4B3))
        changePwdCurrent_rl_2.alpha = 0.4f
        changePwdCurrent_rl_3.setBackgroundColor(resources.getColor(R.color.color_A4A4B3))
        changePwdCurrent_rl_3.alpha = 0.4f
    }

    // Compares the snapshot fields, not the views. For example, new "abc" and repeat "abc " are
    // equal once trimmed, so the normal styling is kept. Red text, a red selector and the warning
    // label are shown only when they differ.
    private fun checkPassword() {
        if (newPwd != reNewPwd){
            changePwdWorng_tv.visibility = View.VISIBLE
            reNewPwd_et.background = resources.getDrawable(R.drawable.ic_wdb80_gray_red_selector)
            reNewPwd_et.setTextColor(resources.getColor(R.color.color_EB0E0E))
        }else {
            changePwdWorng_tv.visibility = View.GONE
            reNewPwd_et.background = resources.getDrawable(R.drawable.ic_wdb80_gray_white_selector)
            reNewPwd_et.setTextColor(resources.getColor(R.color.color_2C2C33))
        }
    }

    // Maps a strength label to the meter. "Weak" lights one red bar, "Medium" lights two orange
    // bars and "Strong" lights three green bars. Lit bars use full alpha and the rest stay grey at
    // 0.4.
    private fun checkPasswordStrength(status : String?) {
        when (status) {
            "Medium" -> {
                changePwdCurrent_rl_tv.text = "Medium"
                changePwdCurrent_rl_tv.setTextColor(resources.getColor(R.color.color_F58B0D))
                changePwdCurrent_rl_1.setBackgroundColor(resources.getColor(R.color.color_F58B0D))
                changePwdCurrent_rl_1.alpha = 1f
                changePwdCurrent_rl_2.setBackgroundColor(resources.getColor(R.color.color_F58B0D))
                changePwdCurrent_rl_2.alpha = 1f
                changePwdCurrent_rl_3.setBackgroundColor(resources.getColor(R.color.color_A4A4B3))
                changePwdCurrent_rl_3.alpha = 0.4f
            }
            "Strong" -> {
                changePwdCurrent_rl_tv.text = "Strong"
                changePwdCurrent_rl_tv.setTextColor(resources.getColor(R.color.color_26C33D))
                changePwdCurrent_rl_1.setBackgroundColor(resources.getColor(R.color.color_26C33D))
                changePwdCurrent_rl_1.alpha = 1f
                changePwdCurrent_rl_2.setBackgroundColor(resources.getColor(R.color.color_26C33D))
                changePwdCurrent_rl_2.alpha = 1f
                changePwdCurrent_rl_3.setBackgroundColor(resources.getColor(R.color.color_26C33D))
                changePwdCurrent_rl_3.alpha = 1f
            }
            "Weak" -> {
                changePwdCurrent_rl_tv.text = "Weak"
                changePwdCurrent_rl_tv.setTextColor(resources.getColor(R.color.color_EB0E0E))
                changePwdCurrent_rl_1.setBackgroundColor(resources.getColor(R.color.color_EB0E0E))
                changePwdCurrent_rl_1.alpha = 1f
                changePwdCurrent_rl_2.setBackgroundColor(resources.getColor(R.color.color_A4A4B3))
                changePwdCurrent_rl_2.alpha = 0.4f
                changePwdCurrent_rl_3.setBackgroundColor(resources.getColor(R.color.color_A4A4B3))
                changePwdCurrent_rl_3.alpha = 0.4f
            }
            else -> {
                changePwdCurrent_rl_tv.setTextColor(resources.getColor(R.color.color_A4A4B3))
                changePwdCurrent_rl_1.setBackgroundColor(resources.getColor(R.color.color_A4A4B3))
                changePwdCurrent_rl_1.alpha = 0.4f
                changePwdCurrent_rl_2.setBackgroundColor(resources.getColor(R.color.color_A4A4B3))
                changePwdCurrent_rl_2.alpha = 0.4f
                changePwdCurrent_rl_3.setBackgroundColor(resources.getColor(R.color.color_A4A4B3))
                changePwdCurrent_rl_3.alpha = 0.4f
            }
        }
    }

    // Pops this fragment off the activity's back stack and reports the back action as handled.
    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    override fun onSuccess() {
        // The progress bar shown at submit is hidden before the toast on both the success and
        // error paths.
        loading_pb.visibility = View.GONE
        ToastUtil.showToast(activity!!,R.string.wdb80FragAccountChangePwdToast_setChangePwdSuccessfully)
        // sentPwd holds the value trimmed when the request was sent; it is written to the cache
        // only after the presenter reports success, so a failed change leaves the cached password
        // untouched.
        CM.mCache?.setPassword(sentPwd!!)
        // Leaves the screen once the cache holds the new password.
        onBack()
    }

    override fun onError(errorMsg: String?) {
        loading_pb.visibility = View.GONE
        // The raw error message is passed to ToastUtil.getFailType, and its result is what the
        // toast shows; the fields keep their contents so the user can try again.
        ToastUtil.showToast(activity!!,ToastUtil.getFailType(errorMsg!!))
    }

    companion object {
        private val LOG = Log.log
    }
}
