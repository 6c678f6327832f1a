/*
 * Drives a premium-plan purchase screen. On view setup it copies the cloud account device list,
 * keeps only admin-authorized devices of three recognized kinds and fills empty aliases with
 * default names. upDataPice fills the three plan rows from a JSON price array and preselects the
 * yearly price; tapping a row reads its shown price, restyles the rows through setType and
 * recomputes the total. Price, Price_id and Quantity are shared state that startOrder reads, so
 * the last row tapped or priced decides what is ordered.
 */
package com.cloud.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.base.data.CM
import com.base.mvpbase.common.fragment.BaseMvpFragment
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.StringUtils
import com.cloud.activity.CompleteOrderActivity
import com.cloud.adapter.PurchasePremiumDialogAdapter
import com.cloud.mvp.contract.PurchasePremiumContract
import com.cloud.mvp.mode.CloudDeviceListBean
import com.cloud.mvp.mode.DMCloud
import com.cloud.mvp.presenter.PurchasePremiumPresenter
import com.module.cloud.R
import com.view.Builder
import kotlinx.android.synthetic.main.cloud_frag_purchase_premium.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Arguments arrive through the constructor rather than a Bundle, which the ValidFragment lint
 * check would flag; both are copied into fields below.
 */
@SuppressLint("ValidFragment")
class PurchasePremiumFragment(planeType:Boolean,isPu:Boolean) : BaseMvpFragment<PurchasePremiumContract.IPresenter>(), PurchasePremiumContract.IView{

    override fun registerPresenter(): Class<PurchasePremiumPresenter> = PurchasePremiumPresenter::class.java

    override fun getLayoutId(): Int = R.layout.cloud_frag_purchase_premium

    /**
     * Units to buy; starts at 1 and the reduce button never takes it below 1.
     */
    private var Quantity: Int = 1

    /**
     * True for the annual row and false for the monthly row; tapping the quarterly row leaves it
     * as it was.
     */
    private var isDateStatus:Boolean? = null

    /**
     * Unit price of the selected row; Total is always Price times Quantity.
     */
    private var Price: Double = 0.toDouble()
    private var Total: Double = 0.toDouble()

    /**
     * Price id of the selected plan, sent to the order screen as price_id.
     */
    private var Price_id:String? = null

    /**
     * Per-period price ids stay null until upDataPice sees the matching entry; setType copies one
     * of them into Price_id.
     */
    private var yearly_price_id:String? = null

    private var monthly_price_id:String? = null

    private var quarterly_price_id:String? = null

    /**
     * Overwritten for every entry in upDataPice, so it holds the plan id of the last entry parsed.
     */
    private var Plan_id:String? = null


    private var cloudTypeMonth:Int = 0


    /**
     * Devices that will be ordered for, filtered in initView.
     */
    private val list= ArrayList<CloudDeviceListBean.DeviceListBean>()



    private var PremiumID:String?=null

    /**
     * When true, tapping the monthly row shows a notice dialog first.
     */
    private var playType:Boolean = planeType

    private var isPu:Boolean = isPu

    override fun initView() {
        super.initView()


        list.addAll(DMCloud.getCloudAccountList())
        // Walks backwards so removeAt(i) never shifts an index that has not been visited yet.
        var i = list.size-1
        while (i >= 0){
            if(FGI.isDB30Device(list[i].deviceID)){
                // A null or empty alias gets the default name for that device kind; existing
                // aliases are kept.
                if(list[i].deviceAlias == null || list[i].deviceAlias!!.length == 0 ){
                    list[i].deviceAlias = activity!!.resources.getString(R.string.cloudFragCloud_db30_name)
                }
            }else  if(FGI.isDB20Device(list[i].deviceID)){
                if(list[i].deviceAlias == null || list[i].deviceAlias!!.length == 0 ){
                    list[i].deviceAlias = activity!!.resources.getString(R.string.cloudFragCloud_db20_name)
                }
            }else  if(FGI.isP70Device(list[i].deviceID)){
                if(list[i].deviceAlias == null || list[i].deviceAlias!!.length == 0 ){
                    list[i].deviceAlias = activity!!.resources.getString(R.string.cloudFragCloud_p70_name)
                }
            }


            // Only entries with auth "admin" and one of the three device kinds survive; every
            // other entry is removed.
            if(list[i].auth!=null
                && list[i].auth.equals("admin")
                && (FGI.isDB30Device(list[i].deviceID)
                || FGI.isDB20Device(list[i].deviceID)
                || FGI.isP70Device(list[i].deviceID))){
            }else{
                list.removeAt(i)
            }
            i--
        }

        // The yearly plan is the initial selection, matching the Price upDataPice takes from the
        // yearly entry.
        isDateStatus = true


        rlAnnually.setOnClickListener {
            // The annual and monthly rows write opposite markers into the shared cache; the
            // quarterly row writes none.
            CM.mCache?.permiumAnnually = "annually"
            CM.mCache?.permiumMonth = ""
            isDateStatus = true
            var Dprice: String = tvPAnnuallyCost.text.toString()
            // For example "$29.99" becomes 29.99; text with no dollar sign, or nothing after it,
            // leaves Price unchanged.
            if(Dprice.contains("$")){
                Dprice = Dprice.replace("$","")
                if(Dprice.length > 0 ){
                   Price =  Dprice.toDouble()
                }
            }
            // Colors are ordered annual, quarterly, monthly, but drawables are ordered annual,
            // monthly, quarterly; here only the annual row is checked.
            setType("#3D424D",
                    "#d6d9e1",
                    "#d6d9e1",
                     R.drawable.purchase_frame_checked,
                     R.drawable.purchase_frame_unchecked,
                     R.drawable.purchase_frame_unchecked,
                     yearly_price_id
                    )
        }

        // This row is priced from the "7days" entry in upDataPice.
        rlQuarterly.setOnClickListener {

            var Dprice: String = tvQuarterlyCost.text.toString()
            if(Dprice.contains("$")){
                Dprice = Dprice.replace("$","")
                if(Dprice.length > 0 ){
                    Price =  Dprice.toDouble()
                }
            }


            setType("#d6d9e1",
                    "#3D424D",
                    "#d6d9e1",
                    R.drawable.purchase_frame_unchecked,
                    R.drawable.purchase_frame_unchecked,
                    R.drawable.purchase_frame_checked, quarterly_price_id
                     )

        }

        rlMonthly.setOnClickListener {

            // The notice does not stop the selection; the monthly row is still selected underneath
            // the dialog.
            if(playType){
              premiumNoPayBasic()
            }

            CM.mCache?.permiumMonth = "month"
            CM.mCache?.permiumAnnually = ""
            isDateStatus = false
            var Dprice: String = tvPMonthlyCost.text.toString()
            if(Dprice.contains("$")){
                Dprice = Dprice.replace("$","")
                if(Dprice.length > 0 ){
                    Price =  Dprice.toDouble()
                }
            }
            setType("#d6d9e1",
                    "#d6d9e1",
                    "#3D424D",
                     R.drawable.purchase_frame_unchecked,
                     R.drawable.purchase_frame_checked,
                     R.drawable.purchase_frame_unchecked, monthly_price_id
                    )

        }

        ivReduce.setOnClickListener {

            // At 1 the press still refreshes the label and total without changing anything.
            if(Quantity > 1) Quantity -=1

            tvQuantity.text = ""+"$Quantity"

            setTotalPrice(Price, Quantity)

        }

        ivPlus.setOnClickListener {

            Quantity +=1

            tvQuantity.text = ""+"$Quantity"

            setTotalPrice(Price, Quantity)
        }

        btnPurchase.setOnClickListener {


            // Either value of isPu leads to startOrder.
            if(isPu){
                startOrder()
            }else{
                    startOrder()
            }
        }
    }

    /**
     * One-button notice whose only action is to dismiss itself.
     */
    private fun premiumNoPayBasic(){

        Builder(activity!!)
                .setMessage(resources.getString(R.string.cloud_basicannually_nopay_premiummonthly))
                .setMessageSize(16F)
                .setPositiveBtnTextColor(R.color.color_939399)
                .setNegativeBtnTextSize(16F)
                .setNegativeBtnBackground(R.drawable.cloud_ic_bt_blue_selector)
                .setNegativeBtnTextColor(R.color.color_FFFFFFFF)
                .setNegativeButton(R.string.cloud_ok, DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                }).create().show()
    }


    companion object {
        private val LOG = Log.log
    }

    /**
     * 多设备选择对话框
     */
    private fun showMultiChoiceDialog() {
        // The adapter gets its data after the dialog is shown, from the same list that startOrder
        // sends.
        val selectAdapter = PurchasePremiumDialogAdapter(activity!!)

        Builder(activity!!)
                .setMessage(resources.getString(R.string.cloudFragPurchasePremium_select_device))
                .setMessageSize(20F)
                .setPositiveBtnTextColor(R.color.color_939399)
                .setPositiveBtnBackground(R.drawable.cloud_ic_bt_gray_selector_left)
                .setPositiveButton(R.string.cloud_cancle, DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                })
                .setNegativeBtnTextSize(16F)
                .setNegativeBtnBackground(R.drawable.cloud_ic_bt_blue_selector_right)
                .setNegativeBtnTextColor(R.color.color_FFFFFFFF)
                .setNegativeButton(R.string.cloudFragDevices_continue, DialogInterface.OnClickListener { dialog, which ->
                    startOrder()
                    dialog?.dismiss()
                }).setAdapter(selectAdapter).create().show()


        selectAdapter.setData(list)

        selectAdapter.setMItemClickListener(object :BaseRecyclerViewAdapter.OnItemClickListener<CloudDeviceListBean.DeviceListBean>{
            override fun onItemClick(item: CloudDeviceListBean.DeviceListBean?, position: Int) {

                // Single choice: only the tapped position is marked selected and every other entry
                // is cleared.
                for (i in 0..(list.size-1)){
                    if(position == i){
                        list[i]?.isSelect_Status = true
                    }else{
                        list[i].isSelect_Status = false
                    }
                }
                selectAdapter.notifyDataSetChanged()

            }
        } )

    }


    /**
     * Sends every device left in list, whatever its isSelect_Status; each deviceID must be
     * non-null.
     */
    private fun startOrder(){
        val arrDevice:ArrayList<String> = ArrayList()
        var name = ""
        for (i in 0..(list.size-1)){
            arrDevice.add(list[i].deviceID!!)
            // Aliases are joined, so devices named Door and Hall give "Door, Hall" once the
            // trailing separator is removed.
            name += list[i].deviceAlias + ", "
        }

        // drop the trailing separator
        name = name.removeSuffix(", ")

        val bundle = Bundle()
        bundle.putString("plan_id", Plan_id)
        bundle.putString("price_id", Price_id)
        // price goes through StringUtils.formatDouble, while amount is Kotlin's plain Double text,
        // for example "9.9".
        bundle.putString("price", StringUtils.formatDouble(Price))
        bundle.putString("amount","$Price")
        bundle.putString("quantity", "$Quantity")
        bundle.putStringArrayList("device_ids", arrDevice)
        bundle.putString("nickName", name)

        val intent = Intent(context, CompleteOrderActivity::class.java)
        intent.putExtra("myorder", 1)
        intent.putExtras(bundle)
        // If CompleteOrderActivity is already in the task, the activities above it are finished
        // instead of stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity?.startActivity(intent)
    }
    /**
     * price must be non-null; for example 9.99 with quantity 3 gives 29.97. The reduce icon
     * follows the Quantity field, not the quantity parameter.
     */
    fun setTotalPrice(price: Double? , quantity: Int){
        Total = price!!*quantity

        tvPTotal.text = "$"+""+StringUtils.formatDouble(Total)

        if(Quantity > 1) {
            ivReduce.setImageResource(R.drawable.selnevik_reduce01)
        }else{
            ivReduce.setImageResource(R.drawable.selnevik_reduce02)
        }
    }


    /**
     * Applies the colors and backgrounds, stores price_id as the selected id, then recomputes the
     * total from the Price already set by the caller.
     */
    fun setType(
            AnnuallyColor: String,
            QuarterlyColor: String,
            MonthlyColor: String,

            rlAnnua: Int,
            rlMonth: Int,
            rlQuarter: Int,

            price_id: String?
                ){

        tvAnnually.setTextColor(Color.parseColor(AnnuallyColor))
        tvPAnnuallyCost.setTextColor(Color.parseColor(AnnuallyColor))

        tvMonthly.setTextColor(Color.parseColor(MonthlyColor))
        tvPMonthlyCost.setTextColor(Color.parseColor(MonthlyColor))

        tvQuarterly.setTextColor(Color.parseColor(QuarterlyColor))
        tvQuarterlyCost.setTextColor(Color.parseColor(QuarterlyColor))


        rlAnnually.setBackgroundResource(rlAnnua)

        rlMonthly.setBackgroundResource(rlMonth)

        rlQuarterly.setBackgroundResource(rlQuarter)


        Price_id= price_id

        setTotalPrice(Price, Quantity)
    }


    fun upDataPice(data:String?){

        // The array is built before the try, so a JSONException from parsing data leaves this
        // method; only errors while reading entries are caught.
        var array = JSONArray(data.toString())//将数据转化为一个数组

        try {

            for (i in 0.. array!!.length()-1){

                val obj = array!!.get(i) as JSONObject

                // getString throws JSONException when a key is missing, which ends the loop at
                // that entry.
                val name = obj.getString("name")

                val price = obj.getString("price")

                Plan_id = obj.getString("bs_service_plan_id")

                // Names "monthly", "yearly" and "7days" fill the monthly, annual and quarterly
                // rows; any other name only updates Plan_id.
                if("monthly"==name){

                    tvPMonthlyCost.text = "$"+""+price
                    monthly_price_id = obj.getString("id")
                }else if("yearly" == name){
                    tvPAnnuallyCost.text = "$"+""+price

                    // The yearly entry also sets Price and Price_id, so the first total shown is
                    // for the yearly plan until another row is tapped.
                    Price =  price.toDouble()

                    yearly_price_id = obj.getString("id")

                    Price_id = yearly_price_id

                }else if("7days"==name){
                    tvQuarterlyCost.text = "$"+""+price
                    quarterly_price_id = obj.getString("id")
                }
            }

            // Runs once after all entries so the total reflects the yearly price and the current
            // quantity.
            setTotalPrice(Price,Quantity)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
