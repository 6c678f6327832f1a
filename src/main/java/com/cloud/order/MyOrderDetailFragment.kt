/*
 * Shows the details of one cloud-storage order handed in as a serialized OrderListBean argument,
 * and lets the user pay for it, delete it or toggle its auto-renewal. onCreate reads the bean, and
 * initView styles the host activity's title bar and calls initRes, which fills the views from the
 * order and its first plan and wires the buttons and the renewal switch. Paying opens
 * CompleteOrderActivity with the order's fields, while delete and renewal changes go to the
 * presenter. onDeleteOrder and onOrderUrl are the view callbacks that leave the screen or show a
 * page in the embedded WebView. The auto_pay field holds the latest requested renewal state,
 * shared by the switch listener and the cancel dialog.
 */
package com.cloud.order

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.database.SelnevikManager
import com.base.utils.DateUtils
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.SelnevikDialog
import com.cloud.activity.CloudActivity
import com.cloud.activity.CompleteOrderActivity
import com.cloud.mvp.contract.MyOrderDetailContract
import com.cloud.mvp.mode.MyOrderListBean
import com.cloud.mvp.presenter.MyOrderDetailPresenter
import com.module.cloud.R
import com.view.SwitchButton

/**
 * Order-detail screen bound to MyOrderDetailPresenter through registerPresenter, with its layout
 * given by getLayoutId.
 */
class MyOrderDetailFragment : MyOrderMvpBaseFragment<MyOrderDetailContract.IPresenter>(), MyOrderDetailContract.IView {
    /**
     * Set by initRes to the first entry of the order's plan list; the pay, delete and renewal
     * paths read order_id and plan fields from it with non-null assertions, so they rely on
     * initRes having found a plan.
     */
    var planListBean: MyOrderListBean.OrderListBean.PlanListBean? = null
    var orderListBean: MyOrderListBean.OrderListBean? = null
    /**
     * Starts at -1 until initRes copies the order's auto_pay; the switch is shown checked for any
     * value but 0.
     */
    private var auto_pay = -1
    /**
     * Copied from the order in initRes; the switch listener compares it with "0.00" to tell a free
     * order from a paid one.
     */
    private var amount: String? = null
    /**
     * Uses requireView, so it must run after the fragment's view exists; initView is its caller.
     */
    private fun initRes() {
        if (orderListBean == null) {
            return
        }
        // A null status is treated as "2", which, like any other unlisted status, leaves the
        // status views as the layout defines them.
        when (orderListBean!!.status ?: "2") {
            "0" -> {
                val tvOrderStatus = requireView().findViewById<TextView>(R.id.tvOrderStatus)
                tvOrderStatus.setText(R.string.cloudActivityOrder_incomplete_order)
                val linearLayout = requireView().findViewById<LinearLayout>(R.id.llOrderProcessing)
                linearLayout.setVisibility(View.VISIBLE)
            }
            "1" -> {
                val tvOrderStatus = requireView().findViewById<TextView>(R.id.tvOrderStatus)
                tvOrderStatus.setText(R.string.cloudActivityOrder_completed_order)
                val ivOrderStatus = requireView().findViewById<ImageView>(R.id.ivOrderStatus)
                ivOrderStatus.setImageResource(R.drawable.selnevik_complete_gray)
                val llOrderProcessing = requireView().findViewById<LinearLayout>(R.id.llOrderProcessing)
                llOrderProcessing.setVisibility(View.GONE)
                // For completed orders the auto-renewal row is hidden when the language is "zh" or
                // "cn" and shown otherwise.
                if (FGI.getLanguage() == "zh" || FGI.getLanguage() == "cn") {
                    val autorenewalRl = requireView().findViewById<RelativeLayout>(R.id.autorenewal_rl)
                    autorenewalRl.setVisibility(View.GONE)
                } else {
                    val autorenewalRl = requireView().findViewById<RelativeLayout>(R.id.autorenewal_rl)
                    autorenewalRl.setVisibility(View.VISIBLE)
                }
            }
            "2" -> {}
            else -> {}
        }
        // Only the first plan is used; with a null or empty list the plan fields are skipped, but
        // the order number, time and listeners below are still set.
        val plan_list = orderListBean!!.planList
        if (plan_list != null && plan_list.size > 0) {
            planListBean = plan_list[0]
            val plan_name = planListBean!!.plan_name
            var price_name = planListBean!!.price_name
            val device_id = planListBean!!.device_id
            val quantity = planListBean!!.quantity
            auto_pay = orderListBean!!.auto_pay
            amount = orderListBean!!.amount
            val autorenewalSwitchBtn = requireView().findViewById<SwitchButton>(R.id.autorenewalSwitchBtn)
            autorenewalSwitchBtn.setChecked(auto_pay != 0)
            val accountManager = SelnevikManager.getAccountManager()
            // Throws if the plan has no device_id; the account found here only supplies the
            // nickname.
            val account = accountManager.getAccount(device_id!!)
            var nickName: String? = ""
            // The amount is shown as received behind a symbol chosen by language, e.g. amount
            // "9.99" gives "$9.99" outside "zh"/"cn".
            if (FGI.getLanguage() == "zh" || FGI.getLanguage() == "cn") {
                val tvOrderAmount = requireView().findViewById<TextView>(R.id.tvOrderAmount)
                tvOrderAmount.setText("¥" + orderListBean!!.amount)
            } else {
                val tvOrderAmount = requireView().findViewById<TextView>(R.id.tvOrderAmount)
                tvOrderAmount.setText("$" + orderListBean!!.amount)
            }
            if (account != null) {
                nickName = account.nickName
            }
            // Normalizes the price name so the contains checks below can match, e.g. "yearly"
            // becomes "Annually".
            if (price_name == "yearly") {
                price_name = "Annually"
            } else if (price_name == "monthly") {
                price_name = "Monthly"
            }
            // Checks run in order, Premium before Basic, either capitalization; e.g. plan "premium
            // plan" with price "monthly" picks premium_monthly. price_name is asserted non-null
            // once a plan name matches.
            if ((plan_name!!.contains("Premium") || plan_name.contains("premium")) && price_name!!.contains("Monthly")) {
                val tvOrderPlayType = requireView().findViewById<TextView>(R.id.tvOrderPlayType)
                tvOrderPlayType.setText(R.string.cloudActivityOrder_premium_monthly)
            } else if ((plan_name.contains("Premium") || plan_name.contains("premium")) && price_name!!.contains("Annually")) {
                val tvOrderPlayType = requireView().findViewById<TextView>(R.id.tvOrderPlayType)
                tvOrderPlayType.setText(R.string.cloudActivityOrder_premium_annually)
            } else if ((plan_name.contains("Basic") || plan_name.contains("basic")) && price_name!!.contains("Monthly")) {
                val tvOrderPlayType = requireView().findViewById<TextView>(R.id.tvOrderPlayType)
                tvOrderPlayType.setText(R.string.cloudActivityOrder_basicMonthly)
            } else if ((plan_name.contains("Basic") || plan_name.contains("basic")) && price_name!!.contains("Annually")) {
                val tvOrderPlayType = requireView().findViewById<TextView>(R.id.tvOrderPlayType)
                tvOrderPlayType.setText(R.string.cloudActivityOrder_basic_annually)
            } else if (plan_name == "Free" && price_name == "Free") {
                val tvOrderPlayType = requireView().findViewById<TextView>(R.id.tvOrderPlayType)
                tvOrderPlayType.setText(R.string.cloudActivityOrder_basic_annually)
                val tvPayMethod = requireView().findViewById<TextView>(R.id.tvPayMethod)
                tvPayMethod.setText(R.string.cloud_complimentary)
                if (FGI.getLanguage() == "zh" || FGI.getLanguage() == "cn") {
                    val tvOrderAmount = requireView().findViewById<TextView>(R.id.tvOrderAmount)
                    tvOrderAmount.setText("¥118.00")
                } else {
                    val tvOrderAmount = requireView().findViewById<TextView>(R.id.tvOrderAmount)
                    tvOrderAmount.setText("\$29.99")
                }
            } else {
                // Reached only when no branch above matched; payment 2 shows "PayPal", anything
                // else an empty label. The matching branches leave tvPayMethod as the layout sets
                // it.
                val tvPayMethod = requireView().findViewById<TextView>(R.id.tvPayMethod)
                tvPayMethod.setText(if (orderListBean!!.payment == 2) "PayPal" else "")
            }
            val tvOrderPlayNumber = requireView().findViewById<TextView>(R.id.tvOrderPlayNumber)
            // Shows the plan quantity after a multiplication sign, e.g. 3 gives "×3".
            tvOrderPlayNumber.setText("×$quantity")
            // An empty nickname falls back to a fixed device name when FGI.isDB30Device accepts
            // the device id; otherwise it stays empty.
            if (nickName == "" || nickName!!.isEmpty()) {
                if (FGI.isDB30Device(device_id)) {
                    nickName = resources.getString(R.string.cloud_wdb80_name)
                }
            }
            // Only the exact plan name "Premium" shows the all-devices text; every other plan
            // shows the nickname.
            if (planListBean!!.plan_name.equals("Premium")) {
                val tvOrderOfDevice = requireView().findViewById<TextView>(R.id.tvOrderOfDevice)
                tvOrderOfDevice.setText(R.string.cloudActivityOrder_all_devices)
            } else {
                val tvOrderOfDevice = requireView().findViewById<TextView>(R.id.tvOrderOfDevice)
                tvOrderOfDevice.setText(nickName)
            }
        }
        val tvOrderNumber = requireView().findViewById<TextView>(R.id.tvOrderNumber)
        tvOrderNumber.text = (if (orderListBean != null) orderListBean!!.id else null).toString()
        val tvOrderTime = requireView().findViewById<TextView>(R.id.tvOrderTime)
        // create_time is formatted as "yyyy-MM-dd HH:mm" by DateUtils.
        tvOrderTime.text = DateUtils.getFormatedDateTime(orderListBean!!.create_time, "yyyy-MM-dd HH:mm")
        val btnOrderPay = requireView().findViewById<Button>(R.id.btnOrderPay)
        btnOrderPay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startPayOrder()
            }
        })
        val btnOrderDelete = requireView().findViewById<Button>(R.id.btnOrderDelete)
        btnOrderDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DeleteDialog()
            }
        })
        // The listener reads auto_pay, not the switch's previous state, to decide between turning
        // renewal on and asking to turn it off.
        val autorenewalSwitchBtn = requireView().findViewById<SwitchButton>(R.id.autorenewalSwitchBtn)
        // auto_pay is updated when a renewal request is sent, so each toggle is judged against the
        // latest requested state.
        autorenewalSwitchBtn.setOnCheckedChangeListener { buttonView, isChecked ->
            if (auto_pay == 0) {
                // A free order cannot enable renewal here: it opens CloudActivity with the
                // "autoPay" extra and unchecks the switch. That uncheck fires this listener again
                // with isChecked false while auto_pay is still 0, so nothing further happens.
                if (isChecked && amount == "0.00") {
                    val bundle = Bundle()
                    val intent = Intent(activity, CloudActivity::class.java)
                    bundle.putString("autoPay", "autoPay")
                    intent.putExtras(bundle)
                    startActivity(intent)
                    val autorenewalSwitchBtn = requireView().findViewById<SwitchButton>(R.id.autorenewalSwitchBtn)
                    autorenewalSwitchBtn.setChecked(false)
                    return@setOnCheckedChangeListener
                } else if (isChecked && amount != "0.00") {
                    // For a paid order the uploading dialog is shown, the presenter is asked to
                    // set renewal 1 for the plan's order_id, and auto_pay is set at once so the
                    // next toggle goes to the off branch.
                    SelnevikDialog.showUploading.show()
                    getPresenter().setAutoRenewal(planListBean?.order_id!!, 1)
                    auto_pay = 1
                }
            } else {
                // With renewal already on, switching it off goes through the cancel-confirmation
                // dialog, and cancelAutorenewal closes the uploading dialog first.
                if (!isChecked) {
                    SelnevikDialog.showUploading.show()
                    cancelAutorenewal()
                }
            }
        }
    }

    override fun registerPresenter(): Class<MyOrderDetailPresenter> {
        return MyOrderDetailPresenter::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.cloud_frag_myorder_detail
    }

    /**
     * Styles the activity's actionLeft_tv title (text, white color, size 24), fills the order
     * views through initRes, then routes the activity's back button to onBack.
     */
    override fun initView() {
        super.initView()
        val activity = activity
        if (activity != null) {
            val tvTitle = activity.findViewById<TextView>(R.id.actionLeft_tv)
            // The safe call leaves the title untouched when the host activity has no such view.
            tvTitle?.text = resources.getString(R.string.cloudActivityOrder_detail)
        }
        if (activity != null) {
            val tvTitle = activity.findViewById<TextView>(R.id.actionLeft_tv)
            tvTitle?.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
        }
        if (activity != null) {
            val tvTitle = activity.findViewById<TextView>(R.id.actionLeft_tv)
            tvTitle?.textSize = 24f
        }
        initRes()
        if (activity != null) {
            val back = activity.findViewById<ImageButton>(R.id.actionBack_ibtn)
            back?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onBack()
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is to a non-null type, so a missing or differently typed "OrderListBean"
        // argument throws here.
        this.orderListBean = arguments?.getSerializable("OrderListBean") as MyOrderListBean.OrderListBean
    }

    /**
     * A null url is ignored. Otherwise the WebView is made visible, the uploading dialog closed,
     * its settings applied (zoom, wide viewport, overview mode, file access, JavaScript, images)
     * and the url loaded.
     */
    override fun onOrderUrl(url: String?) {
        if (url != null) {
            val webFrag = requireView().findViewById<WebView>(R.id.webview_frag)
            webFrag.visibility = View.VISIBLE
            SelnevikDialog.showUploading.close()
            val settings: WebSettings = requireView().findViewById<WebView>(R.id.webview_frag).settings
            settings.setSupportZoom(true)
            settings.useWideViewPort = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.allowFileAccess = true
            settings.javaScriptEnabled = true
            settings.loadsImagesAutomatically = true
            settings.blockNetworkImage = false
            settings.builtInZoomControls = true
            val webview_frag = requireView().findViewById<WebView>(R.id.webview_frag)
            webview_frag.loadUrl(url)
            val webFrag1 = requireView().findViewById<WebView>(R.id.webview_frag)
            // Returning true after view.loadUrl keeps every link the page follows inside this
            // WebView; the client is set after the first load has been requested.
            webFrag1.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    view.loadUrl(url)
                    return true
                }
            }
        }
    }

    /**
     * Leaves the screen by popping the activity's fragment back stack; returns true to report the
     * back action as handled.
     */
    override fun onBack(): Boolean {
        val activity = activity
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    /**
     * Asks before turning auto-renewal off. Only "yes" sends setAutoRenewal(order_id, 0), and "no"
     * dismisses the dialog and turns the switch back on.
     */
    private fun cancelAutorenewal() { //显示提示框
        // Closes the uploading dialog the switch listener showed just before, so only the
        // confirmation is on screen.
        SelnevikDialog.showUploading.close()
        val dialog = Dialog(context, R.style.dialog)
        dialog.show()
        val window = dialog.window
        // Full-screen dialog built from cloud_dialog_bookmark, the same layout DeleteDialog uses;
        // only the message text differs.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.cloud_dialog_bookmark)
        //设置点击空白部分不关闭对话框
        dialog.setCanceledOnTouchOutside(false)
        val cancel = dialog.findViewById(R.id.btnCancel) as Button
        val alert = dialog.findViewById(R.id.tv_content) as TextView
        val ok = dialog.findViewById(R.id.btnOk) as Button
        val title = dialog.findViewById(R.id.tvTitle_tv) as TextView
        title.visibility = View.VISIBLE
        cancel.setText(R.string.cloud_no)
        alert.setText(R.string.cloudActivityOrder_cancelAutorenewal)
        ok.setText(R.string.cloud_yes)
        cancel.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            // Re-checking the switch fires its listener with isChecked true while auto_pay is
            // still nonzero, so no request is sent.
            requireView().findViewById<SwitchButton>(R.id.autorenewalSwitchBtn).setChecked(true)
        })
        ok.setOnClickListener(View.OnClickListener {
            getPresenter().setAutoRenewal(planListBean?.order_id!!, 0)
            // Recorded before any result arrives, so a later turn-on goes through the auto_pay ==
            // 0 branch again.
            auto_pay = 0
            dialog.dismiss()
        })
    }

    /**
     * Confirmation for deleting the order: "no" only dismisses, "yes" asks the presenter to delete
     * by the first plan's order_id, which needs initRes to have set planListBean.
     */
    private fun DeleteDialog() {
        val dialog = Dialog(context, R.style.dialog)
        dialog.show()
        val window = dialog.window
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.cloud_dialog_bookmark)
        //设置点击空白部分不关闭对话框
        dialog.setCanceledOnTouchOutside(false)
        val cancel = dialog.findViewById(R.id.btnCancel) as Button
        val alert = dialog.findViewById(R.id.tv_content) as TextView
        val ok = dialog.findViewById(R.id.btnOk) as Button
        val title = dialog.findViewById(R.id.tvTitle_tv) as TextView
        title.visibility = View.VISIBLE
        cancel.setText(R.string.cloud_no)
        alert.setText(R.string.cloudActivityOrder_delete_incomplete_order)
        ok.setText(R.string.cloud_yes)
        cancel.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        ok.setOnClickListener {
            getPresenter().DeleteOrder(planListBean?.order_id!!)
            dialog.dismiss()
        }
    }

    /**
     * Collects the order and plan fields into a bundle and opens CompleteOrderActivity with the
     * extra myorder = 1 and the whole OrderListBean.
     */
    private fun startPayOrder() {
        val device_ids: MutableList<String> = ArrayList()
        // Splits the comma-separated device_ids into a list, e.g. "a,b" gives ["a", "b"]; throws
        // if device_ids is null.
        val strDeviceIds = orderListBean!!.device_ids!!.split(",").toTypedArray()
        for (i in strDeviceIds.indices) {
            device_ids.add(strDeviceIds[i])
        }
        // The unsplit device_ids string is used for the account and device-type lookups, which for
        // a single device is that device's id.
        val device_id = orderListBean!!.device_ids
        val accountManager = SelnevikManager.getAccountManager()
        val account = accountManager.getAccount(device_id!!)
        var nickName: String? = ""
        if (account != null) {
            nickName = account.nickName
        }
        // Same nickname fallback as initRes, here read through the activity, so it becomes null if
        // the fragment is detached.
        if (nickName == null || nickName == "" || nickName.isEmpty()) {
            if (FGI.isDB30Device(device_id)) {
                nickName = activity?.getString(R.string.cloud_wdb80_name)
            }
        }
        val bundle = Bundle()
        bundle.putString("plan_id", planListBean!!.plan_id.toString())
        bundle.putString("price_id", planListBean!!.price_id.toString())
        // "price" and "amount" both carry the order's total amount; plan_id, price_id and quantity
        // are sent as strings.
        bundle.putString("price", orderListBean!!.amount)
        bundle.putString("amount", orderListBean!!.amount)
        bundle.putString("quantity", planListBean!!.quantity.toString())
        bundle.putStringArrayList("device_ids", device_ids as ArrayList<String>)
        bundle.putString("nickName", nickName)
        bundle.putString("id", orderListBean!!.id)
        bundle.putString("createTime", orderListBean!!.create_time)
        bundle.putSerializable("OrderListBean", orderListBean)
        val intent = Intent(activity, CompleteOrderActivity::class.java)
        intent.putExtra("myorder", 1)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * After a delete the fragment leaves through the same back-stack pop as the back button.
     */
    override fun onDeleteOrder() {
        onBack()
    }

    companion object {
        private val LOG = Log.getLog()
    }
}
