// Stands in for the kotlin-android-extensions synthetic accessors of layout cloud_frag_purchase_basic.
package kotlinx.android.synthetic.main.cloud_frag_purchase_basic

import com.selnevik.w120plus.R

/**
 * Each accessor here throws when the fragment has no view or the id is absent. The plug-in's
 * accessors give null instead, and they serve repeated reads from a per-fragment cache rather than
 * a new findViewById.
 */
val android.support.v4.app.Fragment.RotateTextView1: com.view.RotateTextView
    get() = view!!.findViewById<com.view.RotateTextView>(R.id.RotateTextView1)!!

val android.support.v4.app.Fragment.RotateTextView2: com.view.RotateTextView
    get() = view!!.findViewById<com.view.RotateTextView>(R.id.RotateTextView2)!!

val android.support.v4.app.Fragment.rlMonthly: android.widget.RelativeLayout
    get() = view!!.findViewById<android.widget.RelativeLayout>(R.id.rlMonthly)!!

val android.support.v4.app.Fragment.tvMonthly: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvMonthly)!!

val android.support.v4.app.Fragment.tvMonthlyCost: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvMonthlyCost)!!

val android.support.v4.app.Fragment.rlAnnually: android.widget.RelativeLayout
    get() = view!!.findViewById<android.widget.RelativeLayout>(R.id.rlAnnually)!!

val android.support.v4.app.Fragment.tvAnnually: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvAnnually)!!

val android.support.v4.app.Fragment.tvAnnuallyCost: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvAnnuallyCost)!!

val android.support.v4.app.Fragment.ivReduce: android.widget.ImageView
    get() = view!!.findViewById<android.widget.ImageView>(R.id.ivReduce)!!

val android.support.v4.app.Fragment.tvQuantity: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvQuantity)!!

val android.support.v4.app.Fragment.ivPlus: android.widget.ImageView
    get() = view!!.findViewById<android.widget.ImageView>(R.id.ivPlus)!!

val android.support.v4.app.Fragment.tvTotal: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvTotal)!!

val android.support.v4.app.Fragment.btnPurchase: android.widget.Button
    get() = view!!.findViewById<android.widget.Button>(R.id.btnPurchase)!!
