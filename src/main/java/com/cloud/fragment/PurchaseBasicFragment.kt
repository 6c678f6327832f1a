/*
 * A plan purchase screen: the user picks an annual or monthly price and a quantity, sees the
 * total, then opens CompleteOrderActivity with the order details. onCreate builds the device list
 * from the cloud account list, fills blank aliases by device type and keeps only devices whose
 * auth is "admin". upDataPice fills the price labels and price ids from JSON. Tapping a plan row
 * sets Price, and setType sets Price_id and recalculates Total. Price, Total, Quantity, Plan_id
 * and Price_id are shared fields that the order bundle reads, so prices need to be loaded before
 * the purchase button is used.
 */
package com.cloud.fragment

import android.annotation.SuppressLint
import android.app.Dialog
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
import com.base.utils.ToastUtil
import com.cloud.activity.CompleteOrderActivity
import com.cloud.adapter.PurchaseBasicDialogAdapter
import com.cloud.mvp.contract.PurchaseBasicContract
import com.cloud.mvp.mode.CloudDeviceListBean
import com.cloud.mvp.mode.DMCloud
import com.cloud.mvp.presenter.PurchaseBasicPresenter
import com.module.cloud.R
import com.view.Builder
import kotlinx.android.synthetic.main.cloud_frag_purchase_basic.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("ValidFragment")
class PurchaseBasicFragment(private val isPu: Boolean) : BaseMvpFragment<PurchaseBasicContract.IPresenter>(), PurchaseBasicContract.IView {
    private var adapter: PurchaseBasicDialogAdapter? = null
    /**
     * Unit price of the selected plan, parsed from the label without its "$"; it stays 0 until a
     * price is loaded.
     */
    private var Price: Double = 0.toDouble()
    /**
     * Always Price times Quantity as set by setTotalPrice; the order's "amount" multiplies it
     * again by the number of devices.
     */
    private var Total: Double = 0.toDouble()
    /**
     * Starts at 1, and the minus button never takes it below 1.
     */
    private var Quantity: Int = 1
    /**
     * Reassigned for every JSON entry in upDataPice, so it holds the bs_service_plan_id of the
     * last entry.
     */
    private var Plan_id: String? = null
    private var Price_id: String? = null
    private var BasicID: String? = null
    /**
     * Saved by upDataPice so the plan rows can copy it into Price_id when tapped.
     */
    private var monthly_price_id: String? = null
    private var yearly_price_id: String? = null

    override fun getLayoutId(): Int {
        return R.layout.cloud_frag_purchase_basic
    }


    override fun registerPresenter(): Class<PurchaseBasicPresenter> {
        return PurchaseBasicPresenter::class.java
    }

    /**
     * Devices that pass the admin filter in onCreate; the multi-choice dialog stores its selection
     * flags on these items.
     */
    private val list = ArrayList<CloudDeviceListBean.DeviceListBean?>()
    /**
     * 判断日期
     */
    private var isDateStatus: Boolean? = null
    private var dialog: Dialog? = null
    /**
     * Set when a selected device's plan has bs_service_plan_id 20; it routes the dialog to
     * premiumNoPayBasic and is then reset.
     */
    private var selectDevicePlan = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list.addAll(DMCloud.getCloudAccountList())
        var i = list.size

        // The loop walks backwards so removeAt(i) only shifts entries already visited; with three
        // devices, removing index 2 leaves indexes 0 and 1 untouched.
        while (--i >= 0) {

            val e = list[i]!!
            // The type-specific default alias is only applied when the device has no alias of its
            // own.
            if (FGI.isDB30Device(e.deviceID)) {
                if (e.deviceAlias.isNullOrEmpty()) {
                    list[i]!!.deviceAlias = activity!!.resources.getString(R.string.cloudFragCloud_db30_name)
                }
            } else if (FGI.isDB20Device(e.deviceID)) {
                if (e.deviceAlias.isNullOrEmpty()) {
                    list[i]!!.deviceAlias = activity!!.resources.getString(R.string.cloudFragCloud_db20_name)
                }
            } else if (FGI.isP70Device(e.deviceID)) {
                if (e.deviceAlias.isNullOrEmpty()) {
                    list[i]!!.deviceAlias = activity!!.resources.getString(R.string.cloudFragCloud_p70_name)
                }
            }
            // only devices where the account is admin stay in the list
            if (list[i]?.auth == null || "admin" != list[i]?.auth) {
                list.removeAt(i)
            }
        }
        isDateStatus = true
    }

    override fun initView() {
        tvQuantity!!.text = "" + Quantity.toString()
        RotateTextView1!!.setDegrees(45)
        RotateTextView2!!.setDegrees(45)

        // The cache flags and isDateStatus are written before the empty check, so they change even
        // when no price has loaded yet.
        rlAnnually.setOnClickListener {
            CM.mCache?.setPermiumAnnually("annually")
            CM.mCache?.setPermiumMonth("")
            isDateStatus = true
            if (tvAnnuallyCost.text.toString().isEmpty())
                return@setOnClickListener
            // A label of "$59.99" becomes 59.99 here.
            Price = tvAnnuallyCost!!.text.toString().replace("$", "").toDouble()
            // Dark text and the checked frame go to the annual row; the monthly row gets light
            // text and the unchecked frame.
            setType("#3D424D", "#d6d9e1", R.drawable.purchase_frame_checked, R.drawable.purchase_frame_unchecked, yearly_price_id)
        }
        rlMonthly.setOnClickListener {
            CM.mCache?.setPermiumMonth("month")
            CM.mCache?.setPermiumAnnually("")
            isDateStatus = false
            if (tvMonthlyCost!!.text.toString().isEmpty())
                return@setOnClickListener
            Price = tvMonthlyCost!!.text.toString().replace("$", "").toDouble()
            setType("#d6d9e1", "#3D424D", R.drawable.purchase_frame_unchecked, R.drawable.purchase_frame_checked, monthly_price_id)

        }
        // At Quantity 1 nothing changes, but the total is still recalculated, which also refreshes
        // the minus icon.
        ivReduce.setOnClickListener {
            if (Quantity > 1) {
                Quantity -= 1
            }
            tvQuantity!!.text = "" + Quantity.toString()
            setTotalPrice(Price, Quantity)
        }
        // There is no upper limit on Quantity.
        ivPlus.setOnClickListener {
            Quantity += 1
            tvQuantity!!.text = "" + Quantity.toString()
            setTotalPrice(Price, Quantity)
        }
        btnPurchase.setOnClickListener {
            if (isPu) {
                premiumNoPayBasic()
            } else {
                startOrder()
            }
        }
    }

    override fun initData() {
        super.initData()
    }

    /**
     * The dialog has one button, and it only closes the dialog.
     */
    private fun premiumNoPayBasic() {
        val msg = resources.getString(R.string.cloud_premium_nopay_basic)
        Builder(activity!!).setMessage(msg).setMessageSize(16f)
                .setPositiveBtnTextColor(R.color.color_939399)
                .setNegativeBtnTextSize(16f)
                .setNegativeBtnBackground(R.drawable.cloud_ic_bt_blue_selector)
                .setNegativeBtnTextColor(R.color.color_FFFFFFFF)
                .setNegativeButton(R.string.cloud_ok, DialogInterface.OnClickListener { di, i ->
                    di?.dismiss()
                }).create().show()
    }

    /**
     * 点击购买直接进入完成订单
     */
    private fun startOrder() {
        // Every device in list goes into the order, with no selection step; for example, Price 10
        // and Quantity 2 give Total 20, and with 3 devices "amount" is 60.
        var list1 = ArrayList<String>()
        var deviceNickName = ""
        for (i in 0 until list.size) {
            // A null deviceID throws here, before any intent is built.
            list1.add(list[i]?.deviceID!!)
            deviceNickName = deviceNickName + list[i]?.deviceAlias + ", "
        }
        // Drops the trailing ", " from the joined aliases; with an empty list the string stays "".
        deviceNickName = deviceNickName.removeSuffix(", ")
        var bundle = Bundle()
        bundle.putString("plan_id", Plan_id)
        bundle.putString("price_id", Price_id)
        bundle.putString("price", StringUtils.formatDouble(Price))
        bundle.putString("amount", StringUtils.formatDouble(Total * list1.size))
        bundle.putString("quantity", "" + Quantity.toString())
        bundle.putStringArrayList("device_ids", list1)
        bundle.putString("nickName", deviceNickName)
        var intent = Intent(context, CompleteOrderActivity::class.java)
        intent.putExtra("myorder", 2)
        intent.putExtras(bundle)
        // CLEAR_TOP removes activities above an existing CompleteOrderActivity in the back stack
        // instead of stacking a new one on top.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity?.startActivity(intent)
    }

    /**
     * 多选固件，弹出选择框
     */
    private fun showMultiChoiceDialog() {
        // A new adapter is created each time the dialog opens.
        val adapter = PurchaseBasicDialogAdapter(activity!!)
        Builder(activity!!).setTitle(R.string.cloudFragDevices_select_device_s).setTitleSize(18f)
                .setPositiveBtnTextColor(R.color.color_939399)
                .setPositiveBtnBackground(R.drawable.cloud_ic_bt_gray_selector_left)
                .setPositiveButton(R.string.cloud_cancle, { di, i -> di?.dismiss() })
                .setNegativeBtnTextSize(16f)
                .setNegativeBtnBackground(R.drawable.cloud_ic_bt_blue_selector_right)
                .setNegativeBtnTextColor(R.color.color_FFFFFFFF)
                .setNegativeButton(R.string.cloudFragDevices_continue, DialogInterface.OnClickListener { di, i ->
                    var list1 = ArrayList<String?>()
                    var deviceNickName = ""
                    for (i in 0 until list.size) {
                        if (list[i]!!.isSelect_Status) {
                            if (list[i]?.plan!!.bs_service_plan_id == 20) {
                                selectDevicePlan = true
                            }
                            list1.add(list[i]?.deviceID)
                            deviceNickName = deviceNickName + list[i]?.deviceAlias + "、"
                        }
                    }
                    // With nothing selected the toast appears and the dialog stays open, because
                    // dismiss is only reached in the else branch.
                    if (list1.size == 0) {
                        ToastUtil.showToast(activity!!, resources.getString(R.string.cloudFragDevice_sel_device))
                    } else {
                        if (selectDevicePlan) {
                            premiumNoPayBasic()
                            selectDevicePlan = false
                        } else {
                            // Removes the single trailing "、" separator; this is only reached when
                            // list1 has at least one entry, so the string is never empty here.
                            deviceNickName = deviceNickName.substring(0, deviceNickName.length - 1)
                            var bundle = Bundle()
                            bundle.putString("plan_id", Plan_id)
                            bundle.putString("price_id", Price_id)
                            bundle.putString("price", StringUtils.formatDouble(Price))
                            bundle.putString("amount", StringUtils.formatDouble(Total * list1.size))
                            bundle.putString("quantity", "" + Quantity.toString())
                            bundle.putStringArrayList("device_ids", list1)
                            bundle.putString("nickName", deviceNickName)
                            var intent = Intent(context, CompleteOrderActivity::class.java)
                            intent.putExtra("myorder", 2)
                            intent.putExtras(bundle)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            activity?.startActivity(intent)
                        }
                        di?.dismiss()
                    }
                }).setAdapter(adapter).create().show()
        // The data is attached after show(), so the list is filled once the dialog is already on
        // screen.
        adapter.setData(list)
        // A tap selects only the tapped row and clears every other flag, so the dialog works as
        // single choice.
        adapter.mItemClickListener = object : BaseRecyclerViewAdapter.OnItemClickListener<CloudDeviceListBean.DeviceListBean> {
            override fun onItemClick(item: CloudDeviceListBean.DeviceListBean?, position: Int) {
                for (i in 0 until list.size) {
                    if (position == i) {
                        list[i]?.isSelect_Status = true
                    } else {
                        list[i]!!.isSelect_Status = false
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun setTotalPrice(price: Double?, quantity: Int) {
        // Throws if price is null; both callers pass the non-null Price field.
        Total = price!! * quantity
        // The null checks on the views cover calls made when the layout views are not available.
        if (tvTotal != null) {
            tvTotal!!.text = "$" + StringUtils.formatDouble(Total)
        }
        if (ivReduce == null) return
        // The icon follows the field Quantity rather than the parameter; the two are equal for
        // every call shown.
        if (Quantity > 1) {
            ivReduce.setImageResource(R.drawable.selnevik_reduce01)
        } else {
            ivReduce.setImageResource(R.drawable.selnevik_reduce02)
        }
    }

    /**
     * The colour arguments are hex strings for Color.parseColor, which throws on a malformed
     * value.
     */
    private fun setType(annuallyCost: String, monthlyCost: String, annuallyBackground: Int, monthlyBackground: Int, price_id: String?) {
        tvAnnually!!.setTextColor(Color.parseColor(annuallyCost))
        tvAnnuallyCost!!.setTextColor(Color.parseColor(annuallyCost))
        tvMonthly!!.setTextColor(Color.parseColor(monthlyCost))
        tvMonthlyCost!!.setTextColor(Color.parseColor(monthlyCost))
        rlAnnually!!.setBackgroundResource(annuallyBackground)
        rlMonthly!!.setBackgroundResource(monthlyBackground)
        Price_id = price_id
        setTotalPrice(Price, Quantity)
    }

    /**
     * Expects an array of objects with name, price, bs_service_plan_id and id. A null argument
     * becomes "null", and JSONArray throws on that before the try, so the exception reaches the
     * caller. A missing key inside the loop is caught and printed, and fields set by earlier
     * entries keep their values.
     */
    fun upDataPice(data: String?) {
        val jsonArray = JSONArray(data.toString())
        try {
            for (i in 0 until jsonArray.length()) {
                val any = jsonArray.get(i)
                val jsonObj = any as JSONObject
                val name: String = jsonObj.getString("name")
                val price: String = jsonObj.getString("price")
                Plan_id = jsonObj.getString("bs_service_plan_id")
                // Only the yearly entry also sets Price and Price_id, which makes the annual plan
                // the default; entries with any other name only change Plan_id.
                if ("monthly" == name && tvMonthlyCost != null) {
                    tvMonthlyCost.text = "$" + price
                    monthly_price_id = jsonObj.getString("id")
                } else if ("yearly" == name && tvAnnuallyCost != null) {
                    tvAnnuallyCost.text = "$" + price
                    Price = price.toDouble()
                    yearly_price_id = jsonObj.getString("id")
                    Price_id = yearly_price_id

                }
            }
            // After every entry is read, the total is recalculated from the yearly price and the
            // current quantity.
            setTotalPrice(Price, Quantity)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    companion object {

        private val LOG = Log.log
    }
}
