/*
 * Shows four cloud-plan cards (basic and premium, each monthly and yearly), fills their prices
 * from JSON that arrives through the view callbacks, and opens CompleteOrderActivity with the
 * chosen plan, price and the IDs of the user's eligible devices. onResume asks the presenter for
 * the plan list. The premium reply sets premium price ids and card texts, and the basic reply does
 * the same for basic and then selects basic yearly through init. Each card tap runs clickBtn,
 * which records the tier in isBasic, marks the choice in CM.mCache and parses the card's shown
 * amount into the price fields; isClick and setColor then restyle the cards. The subscribe button
 * reads isBasic to pick startBasicOrder or startOrder, and both check the language (zh or cn
 * versus any other) to choose the yuan or dollar fields.
 */
package com.cloud.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.base.data.CM
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.SelnevikDialog
import com.base.utils.StringUtils
import com.cloud.activity.CompleteOrderActivity
import com.cloud.mvp.contract.PlanSubscritionContract
import com.cloud.mvp.mode.CloudDeviceListBean
import com.cloud.mvp.mode.DMCloud
import com.cloud.mvp.mode.PlanListBean
import com.cloud.mvp.presenter.PlanSubscirionPresenter
import com.module.cloud.R
import kotlinx.android.synthetic.main.cloud_frag_plan_subscrition.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The price parsers and clickBtn write the fields and the order methods read them, so a subscribe
 * tap before any price reply sends whatever null ids and 0.0 prices the fields still hold.
 */
class PlanSubscritionFragment : MvpBaseCloudFragment<PlanSubscritionContract.IPresenter>(),
    PlanSubscritionContract.IView {
    /**
     * Plan length, read from the length_term argument in onCreate.
     */
    private var planType = 0
    private var isClickPremium = false
    /**
     * Working copy of the cloud account devices, which initView prunes to admin-owned DB30, DB20
     * and Pt180 entries.
     */
    private val list = ArrayList<CloudDeviceListBean.DeviceListBean?>()
    /**
     * Premium price id and amount for non-Chinese languages; the zh/cn equivalents are PriceZh_id
     * and PriceZh. upDataPremiumPice sets them, and clickBtn overwrites them on a premium tap.
     */
    private var Price_id: String? = null
    private var PriceZh_id: String? = null
    /**
     * Premium card price ids handed to clickBtn. They stay null until upDataPremiumPice matches a
     * monthly or yearly entry, and the card listeners force-unwrap them.
     */
    private var monthly_price_id: String? = null
    private var quarterly_price_id: String? = null
    private var yearly_price_id: String? = null
    /**
     * Assigned from bs_service_plan_id for every premium entry, so it ends up holding the last
     * entry's value.
     */
    private var Plan_id: String? = null
    private var Price = 0.0
    private var PriceZh = 0.0
    private  var autoPay:String? = null

    /**
     * Basic equivalents of the premium fields above, filled by upDataBasiPice and clickBtn and
     * read by startBasicOrder.
     */
    private var monthly_price_id_basic: String? = null
    private var yearly_price_id_basic: String? = null
    private var Plan_idBasic: String? = null
    private var Price_idBasic: String? = null
    private var PriceZh_idBasic: String? = null
    private var priceBasic = 0.00
    private var priceBasicZh = 0.00

    /**
     * Tier of the last card passed to clickBtn; the subscribe button uses it to choose between
     * startBasicOrder and startOrder.
     */
    private var isBasic: Boolean = false

    private var planID = 0
    private var PlanType = false
    /**
     * Sent as the order quantity; nothing here changes it from 1.
     */
    private var Quantity = 1
    private var isPlanSub = false

    /**
     * Device IDs from the pruned list, sent as device_ids with either order.
     */
    private val deviceList = arrayListOf<String>()

    override fun getLayoutId(): Int {
        return R.layout.cloud_frag_plan_subscrition
    }

    override fun registerPresenter(): Class<PlanSubscirionPresenter> {
        return PlanSubscirionPresenter::class.java
    }

    /**
     * Reads the launch arguments. autoPay decides the title style in initTitle and the back
     * behaviour in onBack.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (null != bundle) {

            planType = bundle.getInt("length_term")
            isClickPremium = bundle.getBoolean("isclickpremium")
            autoPay = bundle.getString("autoPay")

            if (planID == 19 && planType == 8784 || planID == 15 && planType == 72)
                PlanType = true
        }
    }


    companion object {
         private val LOG: Log = Log.log
    }

    /**
     * Relies on onCreate having already run, because initTitle reads autoPay.
     */
    override fun initView() {
        super.initView()
        initTitle()
        list.addAll(DMCloud.getCloudAccountList())

        var i = list.size

        // Walk backwards so removals do not shift the remaining indices
        while (--i >= 0) {
            // An unnamed DB30, DB20 or P70 device gets a default alias from string resources
            // before the keep-or-remove check.
            if (FGI.isDB30Device(list[i]!!.deviceID)) {
                if (list[i]!!.deviceAlias.isNullOrEmpty()) {
                    list[i]!!.deviceAlias = activity!!.resources.getString(R.string.cloudFragCloud_db30_name)
                }
            } else if (FGI.isDB20Device(list[i]!!.deviceID)) {

                if (list[i]!!.deviceAlias.isNullOrEmpty()) {
                    list[i]!!.deviceAlias = activity!!.resources.getString(R.string.cloudFragCloud_db20_name)
                }
            } else if (FGI.isP70Device(list[i]!!.deviceID)) {
                if (list[i]!!.deviceAlias.isNullOrEmpty()) {
                    list[i]!!.deviceAlias = activity!!.resources.getString(R.string.cloudFragCloud_p70_name)
                }
            }

            // Only entries whose auth is admin and whose ID is DB30, DB20 or Pt180 reach continue
            // and stay. Every other entry, including an admin P70, falls through to removeAt.
            // Example: [admin DB30, guest DB20, admin P70] shrinks to [admin DB30].
            if (list[i]!!.auth == "admin") {
                if (FGI.isDB30Device(list[i]!!.deviceID)) {
                    continue
                }
                else if (FGI.isDB20Device(list[i]!!.deviceID)) {
                    continue
                }
                else if (FGI.isPt180Device(list[i]!!.deviceID)){
                    continue
                }
            }

            list.removeAt(i)

        }
        // the order is for these devices
        deviceList.clear()
        // mapNotNullTo appends the non-null IDs, in list order, to the cleared deviceList.
        list.mapNotNullTo(deviceList) { it?.deviceID }

        // Each card listener selects its plan through clickBtn, highlights itself with isClick and
        // resets the other three cards with setColor. The price id argument is force-unwrapped, so
        // the matching price reply must already be parsed.
        cloudPlanPremiumMonth_ll.setOnClickListener {

            clickBtn(false,"premiumMonth",R.string.cloudFragCloudPlanSubscrition_premiumMonthAmount,
                R.string.cloudFragCloudPlaneSubscrition_month,monthly_price_id!!,3,
                cloudPlanPremiumMonthTips2_tv)
            isClick(cloudPlanPremiumMonth_ll,cloudPlanPremiumMonthTips1_tv,cloudPlanPremiumMonthTips2_tv)
            setColor(cloudPlanBasicMonth_ll,cloudPlanBasicMonthTips1_tv,cloudPlanBasicMonthTips2_tv)
            setColor(cloudPlanBasicYear_ll,cloudPlanBasicYearTips1_tv,cloudPlanBasicYearTips2_tv)
            setColor(cloudPlanPremimumYear_ll,cloudPlanPremiumYearTips1_tv,cloudPlanPremiumYearTips2_tv)
        }

        cloudPlanPremimumYear_ll.setOnClickListener {
            clickBtn(false,"premiumYear",R.string.cloudFragCloudPlanSubscrition_premiumYearAmount,
                R.string.cloudFragCloudPlaneSubscrition_year,yearly_price_id!!,4,
                cloudPlanPremiumYearTips2_tv)
            isClick(cloudPlanPremimumYear_ll,cloudPlanPremiumYearTips1_tv,cloudPlanPremiumYearTips2_tv)
            setColor(cloudPlanBasicMonth_ll,cloudPlanBasicMonthTips1_tv,cloudPlanBasicMonthTips2_tv)
            setColor(cloudPlanPremiumMonth_ll,cloudPlanPremiumMonthTips1_tv,cloudPlanPremiumMonthTips2_tv)
            setColor(cloudPlanBasicYear_ll,cloudPlanBasicYearTips1_tv,cloudPlanBasicYearTips2_tv)
        }

        cloudPlanBasicMonth_ll.setOnClickListener {
            clickBtn(true,"basicMonth",R.string.cloudFragCloudPlanSubscrition_basicMonthAmount,
                R.string.cloudFragCloudPlaneSubscrition_month,monthly_price_id_basic!!,1,
                cloudPlanBasicMonthTips2_tv)
            isClick(cloudPlanBasicMonth_ll,cloudPlanBasicMonthTips1_tv,cloudPlanBasicMonthTips2_tv)
            setColor(cloudPlanBasicYear_ll,cloudPlanBasicYearTips1_tv,cloudPlanBasicYearTips2_tv)
            setColor(cloudPlanPremiumMonth_ll,cloudPlanPremiumMonthTips1_tv,cloudPlanPremiumMonthTips2_tv)
            setColor(cloudPlanPremimumYear_ll,cloudPlanPremiumYearTips1_tv,cloudPlanPremiumYearTips2_tv)
        }

        cloudPlanBasicYear_ll.setOnClickListener {
            clickBtn(true,"basicYear",R.string.cloudFragCloudPlanSubscrition_basicYearAmount,
                R.string.cloudFragCloudPlaneSubscrition_year,yearly_price_id_basic!!,2,
                cloudPlanBasicYearTips2_tv)
            isClick(cloudPlanBasicYear_ll,cloudPlanBasicYearTips1_tv,cloudPlanBasicYearTips2_tv)
            setColor(cloudPlanBasicMonth_ll,cloudPlanBasicMonthTips1_tv,cloudPlanBasicMonthTips2_tv)
            setColor(cloudPlanPremiumMonth_ll,cloudPlanPremiumMonthTips1_tv,cloudPlanPremiumMonthTips2_tv)
            setColor(cloudPlanPremimumYear_ll,cloudPlanPremiumYearTips1_tv,cloudPlanPremiumYearTips2_tv)
        }

        // isBasic reflects the most recent clickBtn call, which is the default from init or the
        // last card tapped.
        subscription_btn.setOnClickListener {
            if (isBasic){ startBasicOrder() }
            else {startOrder() }
        }

        // The activity's back button runs the same path as onBack.
        activity?.findViewById<ImageButton>(R.id.actionBack_ibtn)?.setOnClickListener {
            onBack()
        }
    }

    /**
     * Sets the default selection to basic yearly and is called from upDataBasiPice after the basic
     * prices are parsed. yearly_price_id_basic is force-unwrapped, so the basic reply must contain
     * a matched yearly entry.
     */
    private fun init() {

        clickBtn(true, "basicYear", R.string.cloudFragCloudPlanSubscrition_basicYearAmount, R.string.cloudFragCloudPlaneSubscrition_year, yearly_price_id_basic!!, 2,
            cloudPlanBasicYearTips2_tv
        )

        isClick(cloudPlanBasicYear_ll,cloudPlanBasicYearTips1_tv,cloudPlanBasicYearTips2_tv)
        setColor(cloudPlanBasicMonth_ll,cloudPlanBasicMonthTips1_tv,cloudPlanBasicMonthTips2_tv)
        setColor(cloudPlanPremiumMonth_ll,cloudPlanPremiumMonthTips1_tv,cloudPlanPremiumMonthTips2_tv)
        setColor(cloudPlanPremimumYear_ll,cloudPlanPremiumYearTips1_tv,cloudPlanPremiumYearTips2_tv)
    }

    /**
     * index 1 to 4 stands for basic month, basic year, premium month and premium year; any other
     * value leaves the cache untouched. price_id_yearPPP becomes the price id for the selected
     * tier and language.
     */
    private fun clickBtn(isbasic:Boolean ,setA:String, tips01: Int, tips03: Int, price_id_yearPPP: String, index: Int, Tips02: TextView){
        isBasic = isbasic
        when(index){
            // Exactly one of the four cache fields gets setA and the other three are cleared. If
            // mCache is null, the safe calls skip every write.
            1 -> {CM.mCache?.basicMonth = setA
                CM.mCache?.basicAnnually = ""
                CM.mCache?.permiumMonth = ""
                CM.mCache?.permiumAnnually = ""
            }
            2 -> {CM.mCache?.basicMonth = ""
                CM.mCache?.basicAnnually = setA
                CM.mCache?.permiumMonth = ""
                CM.mCache?.permiumAnnually = ""
            }
            3->{CM.mCache?.basicMonth = ""
                CM.mCache?.basicAnnually = ""
                CM.mCache?.permiumMonth = setA
                CM.mCache?.permiumAnnually = ""
            }
            4 ->{CM.mCache?.basicMonth = ""
                CM.mCache?.basicAnnually = ""
                CM.mCache?.permiumMonth = ""
                CM.mCache?.permiumAnnually = setA
            }
        }

        // The price is read back from the card text, so that text must already hold the value the
        // parsers wrote. Example in zh: the text ¥118.0 strips to 118.0 and becomes priceBasicZh
        // on a basic tap.
        val amount = Tips02.text.toString()
        if (FGI.getLanguage() == "zh"||FGI.getLanguage() == "cn") {
            // Any amount that contains ¥ is parsed into PriceZh whatever the tier; a basic tap
            // also parses it into priceBasicZh below.
            if (amount.contains("¥")){
                val priceDouble = amount.replace("¥","")
                if (priceDouble.length >0){
                    PriceZh = priceDouble.toDouble()
                }
            }
            if (isbasic){
                val priceDouble = amount.replace("¥","")
                if (priceDouble.length >0){
                    priceBasicZh = priceDouble.toDouble()
                }
                PriceZh_idBasic = price_id_yearPPP
            }else
            PriceZh_id = price_id_yearPPP
        } else {
            // Same flow for other languages with the dollar sign: the text $29.99 parses to 29.99.
            if (amount.contains("$")){
                val priceDouble = amount.replace("$","")
                if (priceDouble.length >0){
                    Price = priceDouble.toDouble()
                }
            }
            if (isbasic) {
                val priceDouble = amount.replace("$","")
                if (priceDouble.length>0){
                    priceBasic = priceDouble.toDouble()
                }
                Price_idBasic = price_id_yearPPP
            }else
            Price_id = price_id_yearPPP
        }

        // The header texts show the selected plan's amount and period resources.
        tips01_tv.text = resources.getString(tips01)
        tips03_tv.text = resources.getString(tips03)
    }

    /**
     * Selected style: blue card background with white text on both lines.
     */
    private fun isClick(background:LinearLayout,tips1:TextView,tips2:TextView) {
        background.background = resources.getDrawable(R.drawable.cloud_plan_click_blue_shape)
        tips1.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
        tips2.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
    }

    /**
     * Unselected style: translucent card background, dark first line and blue price line.
     */
    private fun setColor(background:LinearLayout,tips1:TextView,tips2:TextView){
        background.background = resources.getDrawable(R.drawable.cloud_plan_alpha_shape)
        tips1.setTextColor(resources.getColor(R.color.color_3D424D))
        tips2.setTextColor(resources.getColor(R.color.color_2C8FDA))
    }


    /**
     * In autoPay mode only the left title text is restyled. Otherwise the two right buttons are
     * hidden and the centred title is shown.
     */
    private fun initTitle() {
        if (autoPay == "autoPay"){
            activity?.findViewById<TextView>(R.id.actionLeft_tv)?.text = resources.getString(R.string.cloudFragCloudPlanSubscrition_title)
            activity?.findViewById<TextView>(R.id.actionLeft_tv)?.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
            activity?.findViewById<TextView>(R.id.actionLeft_tv)?.textSize = 24F

        }else {
            activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.visibility = View.GONE
            activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.visibility = View.VISIBLE
            activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.visibility = View.GONE
            activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.setText(R.string.cloudFragCloudPlanSubscrition_title)
        }
    }

    /**
     * price gets the formatted amount and amount gets the raw Double text; for example, 29.99
     * gives amount 29.99. The fields come from the basic set and depend on the language.
     */
    private fun startBasicOrder() {
        val bundle = Bundle()
        bundle.putString("plan_id",Plan_idBasic)
        if (FGI.getLanguage() == "zh"||FGI.getLanguage() == "cn") {
            bundle.putString("price_id", PriceZh_idBasic)
            bundle.putString("price",StringUtils.formatDouble(priceBasicZh))
            bundle.putString("amount",priceBasicZh.toString())
        }
        else {
            bundle.putString("price_id", Price_idBasic)
            bundle.putString("price",StringUtils.formatDouble(priceBasic))
            bundle.putString("amount",priceBasic.toString())
        }
        bundle.putString("quantity","" + Quantity.toString())
        bundle.putStringArrayList("device_ids",deviceList)
        bundle.putString("nickName","")

        val intent = Intent(context, CompleteOrderActivity::class.java)
        intent.putExtra("myorder",1)
        intent.putExtras(bundle)
        // CLEAR_TOP removes activities above an existing CompleteOrderActivity instead of stacking
        // a second one on top.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity?.startActivity(intent)
    }

    /**
     * Builds the same bundle as startBasicOrder, taken from the premium fields.
     */
    private fun startOrder() {
        val bundle = Bundle()
        bundle.putString("plan_id",Plan_id)
        if (FGI.getLanguage() == "zh"||FGI.getLanguage() == "cn"){
            bundle.putString("price_id", PriceZh_id)
            bundle.putString("price",StringUtils.formatDouble(PriceZh))
            bundle.putString("amount",PriceZh.toString())
        }
        else {
            bundle.putString("price_id", Price_id)
            bundle.putString("price",StringUtils.formatDouble(Price))
            bundle.putString("amount",Price.toString())
        }
        bundle.putString("quantity","" + Quantity.toString())
        bundle.putStringArrayList("device_ids",deviceList)
        bundle.putString("nickName","")
        val intent = Intent(context, CompleteOrderActivity::class.java)
        intent.putExtra("myorder",1)
        intent.putExtras(bundle)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity?.startActivity(intent)
    }



    /**
     * Sets the premium card texts, prices and ids from the reply array. Each element needs name,
     * price, bs_service_plan_id and id strings.
     */
    private fun upDataPremiumPice(data: String?){
        // The array is built before the try, so a payload that cannot be parsed as an array is not
        // caught here. A missing key inside an element is caught and stops the loop at that
        // element.
        val jsonArray = JSONArray(data.toString())
        try {

            for (index in 0 until jsonArray.length()) {

                val jsonObject3 = jsonArray.get(index) as JSONObject
                // name : monthly yearly
                val name: String = jsonObject3.getString("name")
                // 价格
                val price: String = jsonObject3.getString("price")
                // id 计划
                Plan_id = jsonObject3.getString("bs_service_plan_id")
                // 月付id 年付 id
                val planid = jsonObject3.getString("id")

                // A card is filled only while its text view still exists. In zh or cn the yuan
                // entry must match both id and price; otherwise the dollar entry is recognised by
                // its id alone.
                if ("monthly" == name && cloudPlanPremiumMonthTips2_tv != null) {
                    if ((FGI.getLanguage() == "zh"||FGI.getLanguage() == "cn") && planid == "57" && price == "27") {
                        cloudPlanPremiumMonthTips2_tv.text = "¥27.0"
                        PriceZh = "27".toDouble()
                        PriceZh_id = "57"
                        monthly_price_id = "57"
                    } else if (planid == "5") {
                        Price = "6.99".toDouble()
                        cloudPlanPremiumMonthTips2_tv.text = "$6.99"
                        Price_id = "5"
                        monthly_price_id = "5"
                    }

                } else if ("yearly" == name && cloudPlanPremiumYearTips2_tv != null) {
                    if ((FGI.getLanguage() == "zh"||FGI.getLanguage() == "cn") && planid == "58" && price == "298") {
                        cloudPlanPremiumYearTips2_tv.text = "¥298.0"
                        PriceZh = "298".toDouble()
                        PriceZh_id = "58"
                        yearly_price_id = "58"
                    } else if (planid == "6") {
                        cloudPlanPremiumYearTips2_tv.text = "$69.99"
                        Price = "69.99".toDouble()
                        Price_id = "6"
                        yearly_price_id = "6"
                    }
                }
                else if ("7days" == name) {
                    quarterly_price_id = jsonObject3.getString("id")
                }
            }

        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
    }

    /**
     * Works like upDataPremiumPice for the basic cards and then applies the default selection.
     */
    private fun upDataBasiPice(data: String?){
        val jsonArray = JSONArray(data.toString())
        try {
            for (index in 0 until jsonArray.length()) {
                val jsonObject3 = jsonArray.get(index) as JSONObject
                // name : monthly yearly
                val name: String = jsonObject3.getString("name")
                // 价格
                val price: String = jsonObject3.getString("price")
                // id 计划
                Plan_idBasic = jsonObject3.getString("bs_service_plan_id")
                // 月付id 年付 id
                val planid = jsonObject3.getString("id")
                if ("monthly" == name && cloudPlanBasicMonthTips2_tv != null) {
                    if ((FGI.getLanguage() == "zh"||FGI.getLanguage() == "cn") && planid == "55" && price == "12") {
                        cloudPlanBasicMonthTips2_tv.text = "¥12.0"
                        priceBasicZh = "12".toDouble()
                        PriceZh_idBasic = "55"
                        monthly_price_id_basic = "55"
                    } else if (planid == "53") {
                        priceBasic = "2.99".toDouble()
                        cloudPlanBasicMonthTips2_tv.text = "$2.99"
                        Price_idBasic = "53"
                        monthly_price_id_basic = "53"
                    }

                } else if ("yearly" == name && cloudPlanBasicYearTips2_tv != null) {
                    if ((FGI.getLanguage() == "zh"||FGI.getLanguage() == "cn") && planid == "56" && price == "118") {
                        cloudPlanBasicYearTips2_tv.text = "¥118.0"
                        priceBasicZh = "118".toDouble()
                        PriceZh_idBasic = "56"
                        yearly_price_id_basic = "56"
                    } else if (planid == "54") {
                        cloudPlanBasicYearTips2_tv.text = "$29.99"
                        priceBasic = "29.99".toDouble()
                        Price_idBasic = "54"
                        yearly_price_id_basic = "54"
                    }
                }
            }
            // Runs only when the loop finishes without a JSON error, so the default basic yearly
            // selection reads the freshly written card text.
            init()
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
    }

    /**
     * A price reload runs on every resume, so returning to the screen refreshes the cards and runs
     * the default selection again.
     */
    override fun onResume() {
        super.onResume()
        // The dialog is closed by onPremiumPiceSuccess or onStop.
        SelnevikDialog.showUploading.show(10000)
        presenter.onGetPlanList(true, true)
    }

    override fun onSuccess() {

    }

    /**
     * In autoPay mode the hosting activity closes. Otherwise the target fragment is told the plan
     * screen was used and the fragment pops off the back stack.
     */
    override fun onBack(): Boolean {
        if (autoPay == "autoPay"){
            activity?.finish()
        }else {
            sendResult(Activity.RESULT_OK)
            activity?.supportFragmentManager?.popBackStack()
        }
        return true
    }

    /**
     * Without a target fragment nothing is sent. Otherwise the target gets RESULT_OK with
     * isplansub set to true, passed straight to its onActivityResult.
     */
    private fun sendResult(resultOk: Int) {
        val fragment = targetFragment
        if (fragment == null)
            return
        isPlanSub = true
        val intent = Intent()
        intent.putExtra("isplansub",isPlanSub)
        fragment.onActivityResult(targetRequestCode, resultOk, intent)
    }

    override fun onSuccess(data: PlanListBean?){

    }

    override fun onError(errorMsg: String?) {
    }

    /**
     * Only the premium reply closes the loading dialog.
     */
    override fun onPremiumPiceSuccess(data: String?) {
        SelnevikDialog.showUploading.close()
        upDataPremiumPice(data)
    }

    /**
     * Parsing the basic reply also triggers init, which selects basic yearly.
     */
    override fun onBasicPiceSuccess(data: String?) {
        upDataBasiPice(data)
    }

    /**
     * Closes the loading dialog so it does not stay open after the screen stops.
     */
    override fun onStop() {
        super.onStop()
        SelnevikDialog.showUploading.close()
    }
}
