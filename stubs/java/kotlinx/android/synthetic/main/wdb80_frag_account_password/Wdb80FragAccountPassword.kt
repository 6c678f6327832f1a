// Stands in for the kotlin-android-extensions synthetic accessors of layout wdb80_frag_account_password.
package kotlinx.android.synthetic.main.wdb80_frag_account_password

import com.selnevik.w120plus.R

/**
 * Every accessor in this file throws when the fragment's view is gone or the id is not in it. The
 * plug-in's accessors give null in those cases, so code that reads them after the view is
 * destroyed fails here and not with the plug-in.
 */
val android.support.v4.app.Fragment.oldPwd_et: android.widget.EditText
    get() = view!!.findViewById<android.widget.EditText>(R.id.oldPwd_et)!!

val android.support.v4.app.Fragment.oldPwd_clear_iv: android.widget.ImageView
    get() = view!!.findViewById<android.widget.ImageView>(R.id.oldPwd_clear_iv)!!

val android.support.v4.app.Fragment.oldPwdTips_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.oldPwdTips_tv)!!

val android.support.v4.app.Fragment.newPwd_et: android.widget.EditText
    get() = view!!.findViewById<android.widget.EditText>(R.id.newPwd_et)!!

val android.support.v4.app.Fragment.newPwd_clear_iv: android.widget.ImageView
    get() = view!!.findViewById<android.widget.ImageView>(R.id.newPwd_clear_iv)!!

val android.support.v4.app.Fragment.newPwdTips_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.newPwdTips_tv)!!

val android.support.v4.app.Fragment.reNewPwd_et: android.widget.EditText
    get() = view!!.findViewById<android.widget.EditText>(R.id.reNewPwd_et)!!

val android.support.v4.app.Fragment.reNewPwd_clear_iv: android.widget.ImageView
    get() = view!!.findViewById<android.widget.ImageView>(R.id.reNewPwd_clear_iv)!!

val android.support.v4.app.Fragment.reNewPwdTips_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.reNewPwdTips_tv)!!

val android.support.v4.app.Fragment.changePwdCurrent_rl_1: android.widget.RelativeLayout
    get() = view!!.findViewById<android.widget.RelativeLayout>(R.id.changePwdCurrent_rl_1)!!

val android.support.v4.app.Fragment.changePwdCurrent_rl_2: android.widget.RelativeLayout
    get() = view!!.findViewById<android.widget.RelativeLayout>(R.id.changePwdCurrent_rl_2)!!

val android.support.v4.app.Fragment.changePwdCurrent_rl_3: android.widget.RelativeLayout
    get() = view!!.findViewById<android.widget.RelativeLayout>(R.id.changePwdCurrent_rl_3)!!

val android.support.v4.app.Fragment.changePwdCurrent_rl_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.changePwdCurrent_rl_tv)!!

val android.support.v4.app.Fragment.changePwdWorng_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.changePwdWorng_tv)!!

val android.support.v4.app.Fragment.changePwdBtn: android.widget.Button
    get() = view!!.findViewById<android.widget.Button>(R.id.changePwdBtn)!!

val android.support.v4.app.Fragment.loading_pb: android.widget.ProgressBar
    get() = view!!.findViewById<android.widget.ProgressBar>(R.id.loading_pb)!!
