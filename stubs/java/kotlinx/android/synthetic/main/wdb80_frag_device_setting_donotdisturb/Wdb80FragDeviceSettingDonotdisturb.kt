// Stands in for the kotlin-android-extensions synthetic accessors of layout wdb80_frag_device_setting_donotdisturb.
package kotlinx.android.synthetic.main.wdb80_frag_device_setting_donotdisturb

import com.selnevik.w120plus.R

/**
 * Each accessor in this file runs findViewById afresh on every read and throws when the fragment
 * has no view or the layout lacks the id. The plug-in keeps found views in a cache for the
 * fragment and gives null in those cases. Reading any of these before onCreateView returns, or
 * after the view is destroyed, therefore throws here, unlike with the plug-in.
 */
val android.support.v4.app.Fragment.doNotDisturb_ll: android.widget.LinearLayout
    get() = view!!.findViewById<android.widget.LinearLayout>(R.id.doNotDisturb_ll)!!

val android.support.v4.app.Fragment.chimeTiming_sb: com.view.SwitchButton
    get() = view!!.findViewById<com.view.SwitchButton>(R.id.chimeTiming_sb)!!

val android.support.v4.app.Fragment.chime_timing_rl: android.widget.RelativeLayout
    get() = view!!.findViewById<android.widget.RelativeLayout>(R.id.chime_timing_rl)!!

val android.support.v4.app.Fragment.chime_week_time_start: android.widget.RelativeLayout
    get() = view!!.findViewById<android.widget.RelativeLayout>(R.id.chime_week_time_start)!!

val android.support.v4.app.Fragment.chime_time_start_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.chime_time_start_tv)!!

val android.support.v4.app.Fragment.chime_week_time_end: android.widget.RelativeLayout
    get() = view!!.findViewById<android.widget.RelativeLayout>(R.id.chime_week_time_end)!!

val android.support.v4.app.Fragment.chime_time_end_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.chime_time_end_tv)!!

val android.support.v4.app.Fragment.db30_chime_checkbox_sun: android.widget.CheckBox
    get() = view!!.findViewById<android.widget.CheckBox>(R.id.db30_chime_checkbox_sun)!!

val android.support.v4.app.Fragment.db30_chime_checkbox_sun_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.db30_chime_checkbox_sun_tv)!!

val android.support.v4.app.Fragment.db30_chime_checkbox_mon: android.widget.CheckBox
    get() = view!!.findViewById<android.widget.CheckBox>(R.id.db30_chime_checkbox_mon)!!

val android.support.v4.app.Fragment.db30_chime_checkbox_mon_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.db30_chime_checkbox_mon_tv)!!

val android.support.v4.app.Fragment.db30_chime_checkbox_tue: android.widget.CheckBox
    get() = view!!.findViewById<android.widget.CheckBox>(R.id.db30_chime_checkbox_tue)!!

val android.support.v4.app.Fragment.db30_chime_checkbox_tue_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.db30_chime_checkbox_tue_tv)!!

val android.support.v4.app.Fragment.db30_chime_checkbox_wed: android.widget.CheckBox
    get() = view!!.findViewById<android.widget.CheckBox>(R.id.db30_chime_checkbox_wed)!!

val android.support.v4.app.Fragment.db30_chime_checkbox_wed_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.db30_chime_checkbox_wed_tv)!!

val android.support.v4.app.Fragment.db30_chime_checkbox_thu: android.widget.CheckBox
    get() = view!!.findViewById<android.widget.CheckBox>(R.id.db30_chime_checkbox_thu)!!

val android.support.v4.app.Fragment.db30_chime_checkbox_thu_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.db30_chime_checkbox_thu_tv)!!

val android.support.v4.app.Fragment.db30_chime_checkbox_fri: android.widget.CheckBox
    get() = view!!.findViewById<android.widget.CheckBox>(R.id.db30_chime_checkbox_fri)!!

val android.support.v4.app.Fragment.db30_chime_checkbox_fri_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.db30_chime_checkbox_fri_tv)!!

val android.support.v4.app.Fragment.db30_chime_checkbox_sta: android.widget.CheckBox
    get() = view!!.findViewById<android.widget.CheckBox>(R.id.db30_chime_checkbox_sta)!!

val android.support.v4.app.Fragment.db30_chime_checkbox_sta_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.db30_chime_checkbox_sta_tv)!!
