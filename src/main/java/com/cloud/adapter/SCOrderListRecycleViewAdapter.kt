/*
 * Shows cloud-storage orders as RecyclerView rows and lets the user delete or pay for an
 * incomplete order. onBindViewHolder fills each row from dataList, using the order's first plan
 * and a device name, and sets the row to completed or incomplete from its status. It also attaches
 * the delete and pay listeners, which capture the bound position. Delete goes through a
 * confirmation dialog and then a JSON POST; on success the item leaves dataList and every row is
 * rebound. Pay packs the order into a Bundle and starts CompleteOrderActivity.
 */
package com.cloud.adapter

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CM
import com.base.database.Account
import com.base.database.SelnevikManager
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.SelnevikDialog
import com.cloud.CloudAPIURL
import com.cloud.activity.CompleteOrderActivity
import com.cloud.mvp.contract.onOrderCallback
import com.cloud.mvp.mode.MyOrderListBean.OrderListBean
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.module.cloud.R
import org.json.JSONObject

/**
 * mContext from the base adapter serves inflation and resources, while the separate context field
 * is used only to start the payment activity.
 */
class SCOrderListRecycleViewAdapter(ctx: Context) : BaseRecyclerViewAdapter<OrderListBean, SCOrderListRecycleViewAdapter.ViewHolder>(ctx) {
    private var context = ctx
    private var onCallback: onOrderCallback? = null

    companion object {
        private val LOG = Log.log
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SCOrderListRecycleViewAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.cloud_frag_order_list_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Each bind looks its views up on itemView, because ViewHolder keeps no view references.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = dataList[position]
        val nullStr = item?.status
        // A null status shows the completed layout and returns at once, so plan text, device name,
        // the bottom spacer and both button listeners are left as the recycled view had them.
        if (nullStr == null) {
            holder.itemView.findViewById<LinearLayout>(R.id.llOrderUnfinshed).visibility = View.GONE
            holder.itemView.findViewById<RelativeLayout>(R.id.rlOrderFinshed).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvOrderType).setText(R.string.cloudActivityOrder_completed)

            return
        }
        var pkg: OrderListBean.PlanListBean? = null
        if (item !=null){
            var planList = item.planList
            // Only the first plan entry feeds the row; an empty or null list leaves the package
            // and device text untouched.
            if (planList !=null && planList.size>0){
                pkg = planList[0]
                var plan_name = pkg!!.plan_name
                var price_name = pkg!!.price_name
                var device_id = pkg!!.device_id
                var number = pkg!!.quantity
                val mAccountMrg = SelnevikManager.getAccountManager()
                // device_id must be non-null here or the !! throws during binding.
                var device: Account? = mAccountMrg!!.getAccount(device_id!!)
                var nickName = ""
                if (device!= null ) {
                    nickName = device.nickName
                }
                // Raw values are mapped for display, for example plan "Free", price "yearly",
                // quantity 2 gives "Basic Annually x 2"; any other price value is shown unchanged.
                if (price_name == "yearly" || price_name == "Free"){
                    price_name = "Annually"
                }else if (price_name == "monthly"){
                    price_name = "Monthly"
                }
                if (plan_name =="Free"){
                    plan_name = "Basic"
                }
                holder.itemView.findViewById<TextView>(R.id.tvPackageType).setText( plan_name +" "+ price_name +" x "+number)
                holder.itemView.findViewById<TextView>(R.id.tvPackageType1).setText( plan_name +" "+ price_name +" x "+number)
                // Without an account nickname, the name falls back to a model string chosen by the
                // device-id family; if no family matches, the device text is set to an empty
                // string.
                if (nickName.isNullOrEmpty()){
                    if(FGI.isDB30Device(device_id)){
                        nickName = mContext.resources.getString(R.string.cloudFragCloud_db30_name)
                    }else if (FGI.isDB20Device(device_id)){
                        nickName = mContext.resources.getString(R.string.cloudFragCloud_db20_name)
                    }else if (FGI.isP70Device(device_id)|| FGI.isPt180Device(device_id)){
                        nickName = mContext.resources.getString(R.string.cloudFragCloud_p70_name)
                    }
                }
                holder.itemView.findViewById<TextView>(R.id.tvOrderDevice).setText(nickName)
            }
        }
        // Only "0" counts as incomplete and shows the delete/pay area; "1" and any other status
        // render as completed.
        when(nullStr){
            "0" -> {
                holder.itemView.findViewById<LinearLayout>(R.id.llOrderUnfinshed).visibility = View.VISIBLE
                var type = dataList[position]!!
                // This checks plan_name on the order itself, not the renamed first-plan value, and
                // for Premium or Basic replaces the device name with the all-devices text.
                if (type.plan_name == "Premium") {
                    holder.itemView.findViewById<TextView>(R.id.tvOrderDevice).setText(R.string.cloudActivityOrder_all_devices)
                } else if (type.plan_name == "Basic") {
                    holder.itemView.findViewById<TextView>(R.id.tvOrderDevice).setText(R.string.cloudActivityOrder_all_devices)
                }
                holder.itemView.findViewById<RelativeLayout>(R.id.rlOrderFinshed).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tvOrderType).setText(R.string.cloudActivityOrder_incomplete)
            }
            "1" -> {
                holder.itemView.findViewById<LinearLayout>(R.id.llOrderUnfinshed).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.rlOrderFinshed).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvOrderType).setText(R.string.cloudActivityOrder_completed)
            }
            else -> {
                holder.itemView.findViewById<LinearLayout>(R.id.llOrderUnfinshed).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.rlOrderFinshed).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvOrderType).setText(R.string.cloudActivityOrder_completed)
            }
        }
        // The spacer appears only under the last row, for example position 4 when dataList holds 5
        // items.
        if (position == dataList.size - 1) {
            holder.itemView.findViewById<View>(R.id.view_bg).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.view_bg).visibility = View.GONE
        }
        // The listeners use the position from bind time, so they rely on dataList not shifting
        // before the user taps.
        holder.itemView.findViewById<Button>(R.id.btnOrderDelete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DeleteDialog(position)
            }
        })
        holder.itemView.findViewById<Button>(R.id.btnOrderPay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startPayOrder(position)
            }
        })
    }

    /**
     * The dialog is shown first and only then gets its full-screen size and content layout, so the
     * views looked up below exist only after setContentView.
     */
    private fun DeleteDialog(position: Int) {
        val dialog = Dialog(mContext, R.style.dialog)
        dialog.show()

        dialog!!.getWindow()!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog!!.getWindow()!!.setContentView(R.layout.cloud_dialog_bookmark)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.findViewById<TextView>(R.id.tvTitle_tv).visibility = View.VISIBLE
        val btncancel = dialog!!.findViewById<Button>(R.id.btnCancel)
        btncancel!!.text = mContext.getString(R.string.cloud_no)
        dialog!!.findViewById<TextView>(R.id.tv_content).setText(R.string.cloudActivityOrder_delete_incomplete_order)
        val btnok = dialog!!.findViewById<Button>(R.id.btnOk)
        btnok!!.text = mContext.getString(R.string.cloud_yes)

        dialog!!.findViewById<Button>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()

            }

        })
        dialog!!.findViewById<Button>(R.id.btnOk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The uploading indicator is started with 10 * 1000 before the request, and the
                // confirmation dialog closes right away without waiting for the server.
                SelnevikDialog.showUploading.show(10 * 1000)
                DeleteOrder(position)
                dialog.dismiss()
            }
        })

    }

    /**
     * The request body carries the cached token and this order's id under "order_ids".
     */
    private fun DeleteOrder(position: Int) {
        val item = dataList.get(position)

        val token = CM.mMemoryCache?.get("Cloud_token")
        CM.mMemoryCache?.get("Cloud_id")
        val json = JSONObject()
        json.put("token", token)
        json.put("order_ids", item!!.id)

        // Success means no error and a response string that contains "200" anywhere. On failure,
        // nothing here closes the indicator or changes the list.
        CloudAPIURL.cloud_orderAppDel_URL
            .httpPost()
            .jsonBody(json.toString())
            .responseString { request, _, result ->
                val (bytes, error) = result

                //Judging the return parameters, success/failure
                if (error == null && bytes.toString().contains("200")) {
                    SelnevikDialog.showUploading.close()
                    // The item is removed by object rather than by index, so the right order goes
                    // even if positions changed during the request. notifyDataSetChanged then
                    // rebinds every row, which refreshes the captured positions.
                    dataList.remove(item)
                    notifyDataSetChanged()
                }

            }


    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {


    }

    /**
     * Stores the callback, replacing any earlier one.
     */
    fun setOnCallBack(onCallback: onOrderCallback) {
        this.onCallback = onCallback
    }

    private fun startPayOrder(position: Int) {
        val deviceID = ArrayList<String>()
        val OrderListBean = dataList[position]
        // device_ids is split on commas with trailing empty pieces dropped, so "A,B," becomes [A,
        // B].
        val split = OrderListBean!!.device_ids!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
        deviceID.addAll(split)
        // The account lookup and the family checks below get the whole device_ids string, not one
        // split id. Here the P70 branch does not also test the Pt180 family as binding does.
        val device = SelnevikManager.getAccountManager().getAccount(OrderListBean!!.device_ids)
        var nickName = ""
        if (device!= null ) {
            nickName = device.nickName
        }
        if (nickName.isNullOrEmpty()){
            if(FGI.isDB30Device(OrderListBean!!.device_ids!!)){
                nickName = mContext.resources.getString(R.string.cloudFragCloud_db30_name)
            }else if (FGI.isDB20Device(OrderListBean!!.device_ids!!)){
                nickName = mContext.resources.getString(R.string.cloudFragCloud_db20_name)
            }else if (FGI.isP70Device(OrderListBean!!.device_ids!!)){
                nickName = mContext.resources.getString(R.string.cloudFragCloud_p70_name)
            }
        }
        val bundle = Bundle()
        bundle.putSerializable("OrderListBean", OrderListBean)
        // plan_id comes from the order, while price_id and quantity come from the first plan
        // entry, so planList must be non-empty or this throws. "price" and "amount" both receive
        // the order's amount.
        bundle.putString("plan_id", OrderListBean!!.plan_id.toString() + "")
        bundle.putString("price_id", OrderListBean!!.planList!!.get(0).price_id.toString() + "")
        bundle.putString("price", OrderListBean!!.amount)
        bundle.putString("amount", OrderListBean!!.amount)
        bundle.putString("quantity", OrderListBean.planList!!.get(0).quantity.toString() + "")
        bundle.putStringArrayList("device_ids", deviceID)
        bundle.putString("nickName", nickName)
        bundle.putString("id", OrderListBean.id)
        bundle.putString("createTime", OrderListBean.create_time)
        // The activity is started from the context field, which is the Context passed to the
        // constructor.
        val intent = Intent(context, CompleteOrderActivity::class.java)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }
}
