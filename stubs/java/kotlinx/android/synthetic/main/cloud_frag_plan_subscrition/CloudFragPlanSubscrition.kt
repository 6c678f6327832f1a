// Stands in for the kotlin-android-extensions synthetic accessors of layout cloud_frag_plan_subscrition.
package kotlinx.android.synthetic.main.cloud_frag_plan_subscrition

import com.selnevik.w120plus.R

/**
 * These accessors throw when the fragment has no view or the layout lacks the id, and they look
 * the view up again on every read. The plug-in's fragment accessors give null in both cases and
 * keep found views in a cache for the fragment.
 */
val android.support.v4.app.Fragment.tips01_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tips01_tv)!!

val android.support.v4.app.Fragment.tips03_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tips03_tv)!!

val android.support.v4.app.Fragment.cloudPlanBasicMonth_ll: android.widget.LinearLayout
    get() = view!!.findViewById<android.widget.LinearLayout>(R.id.cloudPlanBasicMonth_ll)!!

val android.support.v4.app.Fragment.cloudPlanBasicMonthTips1_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.cloudPlanBasicMonthTips1_tv)!!

val android.support.v4.app.Fragment.cloudPlanBasicMonthTips2_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.cloudPlanBasicMonthTips2_tv)!!

val android.support.v4.app.Fragment.cloudPlanBasicYear_ll: android.widget.LinearLayout
    get() = view!!.findViewById<android.widget.LinearLayout>(R.id.cloudPlanBasicYear_ll)!!

val android.support.v4.app.Fragment.cloudPlanBasicYearTips1_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.cloudPlanBasicYearTips1_tv)!!

val android.support.v4.app.Fragment.cloudPlanBasicYearTips2_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.cloudPlanBasicYearTips2_tv)!!

val android.support.v4.app.Fragment.cloudPlanPremiumMonth_ll: android.widget.LinearLayout
    get() = view!!.findViewById<android.widget.LinearLayout>(R.id.cloudPlanPremiumMonth_ll)!!

val android.support.v4.app.Fragment.cloudPlanPremiumMonthTips1_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.cloudPlanPremiumMonthTips1_tv)!!

val android.support.v4.app.Fragment.cloudPlanPremiumMonthTips2_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.cloudPlanPremiumMonthTips2_tv)!!

val android.support.v4.app.Fragment.cloudPlanPremimumYear_ll: android.widget.LinearLayout
    get() = view!!.findViewById<android.widget.LinearLayout>(R.id.cloudPlanPremimumYear_ll)!!

val android.support.v4.app.Fragment.cloudPlanPremiumYearTips1_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.cloudPlanPremiumYearTips1_tv)!!

val android.support.v4.app.Fragment.cloudPlanPremiumYearTips2_tv: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.cloudPlanPremiumYearTips2_tv)!!

val android.support.v4.app.Fragment.subscription_btn: android.widget.Button
    get() = view!!.findViewById<android.widget.Button>(R.id.subscription_btn)!!
