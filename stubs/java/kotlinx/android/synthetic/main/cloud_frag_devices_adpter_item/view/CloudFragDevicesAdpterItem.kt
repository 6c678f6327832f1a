// Stands in for the kotlin-android-extensions synthetic accessors of layout cloud_frag_devices_adpter_item.
package kotlinx.android.synthetic.main.cloud_frag_devices_adpter_item.view

import com.selnevik.w120plus.R

/**
 * A missing id throws at the !! here, whereas the plug-in's accessor on a View gives null and
 * fails only where that null is used.
 */
val android.view.View.deviceHead_rl: android.widget.RelativeLayout
    get() = findViewById<android.widget.RelativeLayout>(R.id.deviceHead_rl)!!

val android.view.View.deviceIcon_iv: android.widget.ImageView
    get() = findViewById<android.widget.ImageView>(R.id.deviceIcon_iv)!!

val android.view.View.deviceName_tv: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.deviceName_tv)!!

val android.view.View.deviceOnline_tv: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.deviceOnline_tv)!!

val android.view.View.sharedDevices_tv: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.sharedDevices_tv)!!

val android.view.View.planHead_rl: android.widget.RelativeLayout
    get() = findViewById<android.widget.RelativeLayout>(R.id.planHead_rl)!!

val android.view.View.planPackage_rl: android.widget.RelativeLayout
    get() = findViewById<android.widget.RelativeLayout>(R.id.planPackage_rl)!!

val android.view.View.planPackageDate_tv: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.planPackageDate_tv)!!

val android.view.View.ctrVideo_ll: android.widget.LinearLayout
    get() = findViewById<android.widget.LinearLayout>(R.id.ctrVideo_ll)!!

val android.view.View.recording_sb: com.view.SwitchButton
    get() = findViewById<com.view.SwitchButton>(R.id.recording_sb)!!
