// Stands in for the kotlin-android-extensions synthetic accessors of layout cloud_frag_purchase_premium.
package kotlinx.android.synthetic.main.cloud_frag_purchase_premium

import com.selnevik.w120plus.R

/**
 * These throw at view!! or at the final !! when the fragment has no view or lacks the id. The
 * plug-in gives null there and caches found views per fragment, whereas this stub looks each one
 * up again on every read.
 */
val android.support.v4.app.Fragment.rlMonthly: android.widget.RelativeLayout
    get() = view!!.findViewById<android.widget.RelativeLayout>(R.id.rlMonthly)!!

val android.support.v4.app.Fragment.tvMonthly: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvMonthly)!!

val android.support.v4.app.Fragment.tvPMonthlyCost: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvPMonthlyCost)!!

val android.support.v4.app.Fragment.rlQuarterly: android.widget.RelativeLayout
    get() = view!!.findViewById<android.widget.RelativeLayout>(R.id.rlQuarterly)!!

val android.support.v4.app.Fragment.tvQuarterly: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvQuarterly)!!

val android.support.v4.app.Fragment.tvQuarterlyCost: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvQuarterlyCost)!!

val android.support.v4.app.Fragment.rlAnnually: android.widget.RelativeLayout
    get() = view!!.findViewById<android.widget.RelativeLayout>(R.id.rlAnnually)!!

val android.support.v4.app.Fragment.tvAnnually: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvAnnually)!!

val android.support.v4.app.Fragment.tvPAnnuallyCost: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvPAnnuallyCost)!!

val android.support.v4.app.Fragment.ivReduce: android.widget.ImageView
    get() = view!!.findViewById<android.widget.ImageView>(R.id.ivReduce)!!

val android.support.v4.app.Fragment.tvQuantity: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvQuantity)!!

val android.support.v4.app.Fragment.ivPlus: android.widget.ImageView
    get() = view!!.findViewById<android.widget.ImageView>(R.id.ivPlus)!!

val android.support.v4.app.Fragment.tvPTotal: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvPTotal)!!

val android.support.v4.app.Fragment.btnPurchase: android.widget.Button
    get() = view!!.findViewById<android.widget.Button>(R.id.btnPurchase)!!
