package com.cloud.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.base.data.CM
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.cloud.mvp.contract.CompleteOrderContract
import com.cloud.mvp.mode.CloudOrderPlanInFoBean
import com.cloud.mvp.mode.MyOrderListBean
import com.cloud.mvp.presenter.SelnevikCloudOrderPresenter
import com.module.cloud.R

/**
 * Confirms and pays a cloud plan order. Opened with the plan, price, amount, quantity and devices it
 * places the order (postPay); opened with an order's "id" and "OrderListBean" it pays that order.
 * PayPal is the order's payment page (alipay_url); when the user comes back from it the plans of the
 * order are asked to start (orderScheduleActive), which the cloud does only for a paid order. A page
 * that returns a PayPal paymentId has it reported first (pastPayPaypalReturn).
 */
class CompleteOrderActivity : BaseMvpFragmentActivity<CompleteOrderContract.IPresenter>(), CompleteOrderContract.IView {

    private var orderId: String? = null
    private var payUrl: String? = null
    private val planIds = ArrayList<Int>()
    private var payPage: WebView? = null

    override fun getLayoutId(): Int {
        return R.layout.cloud_activity_main
    }

    override fun registerPresenter(): Class<SelnevikCloudOrderPresenter> {
        return SelnevikCloudOrderPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.actionTitleName_tv).setText(R.string.cloudActivityOrder_order_number)
        findViewById<View>(R.id.actionBack_ibtn).setOnClickListener { onBackPressed() }
        val extras = intent.extras ?: Bundle()
        addLine(extras.getString("nickName"))
        addLine(getString(R.string.cloudActivityOrder_order_total) + " " + extras.getString("amount"))
        val pay = addLine(getString(R.string.cloudActyOrderDetail_paypal))
        pay.setOnClickListener { openPayPage() }

        val order = extras.getSerializable("OrderListBean") as MyOrderListBean.OrderListBean?
        if (extras.getString("id") != null && order != null) {
            showOrder(extras.getString("id"))
            order.planList?.forEach { planIds.add(it.id) }
        } else {
            val payment = CM.mMemoryCache?.get("Cloud_payment_method") ?: ""
            presenter.getSelnevikCloudPayInFo(extras.getStringArrayList("device_ids") ?: ArrayList(),
                    extras.getString("plan_id") ?: "", extras.getString("amount") ?: "",
                    extras.getString("price_id") ?: "", extras.getString("quantity") ?: "", payment)
        }
    }

    private fun addLine(text: String?): TextView {
        val line = TextView(this)
        line.text = text
        findViewById<LinearLayout>(R.id.main_ll).addView(line)
        return line
    }

    private fun showOrder(id: String?) {
        orderId = id
        addLine(getString(R.string.cloudActivityOrder_order_number) + " " + id)
    }

    override fun onUpdateOrder(data: CloudOrderPlanInFoBean?) {
        val order = data?.data ?: return
        showOrder(order.id)
        payUrl = order.alipay_url
        order.planList?.forEach { planIds.add(it.id) }
    }

    override fun onError(errorMsg: String?) {}

    /** The order's PayPal page, over the confirmation. */
    private fun openPayPage() {
        val url = payUrl
        if (url == null) {
            // an order placed earlier has no page here: the cloud is asked whether it is paid
            closePayPage()
            return
        }
        val page = WebView(this)
        page.settings.javaScriptEnabled = true
        page.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val paymentId = Uri.parse(url).getQueryParameter("paymentId")
                if (paymentId != null && orderId != null) {
                    presenter.savePaymentInfo(paymentId, orderId!!)
                    closePayPage()
                    return true
                }
                return false
            }
        }
        findViewById<FrameLayout>(R.id.cloud_frame).addView(page)
        payPage = page
        page.loadUrl(url)
    }

    /** Back from PayPal: the order's plans are asked to start, then the order screen closes. */
    private fun closePayPage() {
        findViewById<FrameLayout>(R.id.cloud_frame).removeView(payPage)
        payPage = null
        if (planIds.isNotEmpty()) {
            presenter.getSelnevikCloudScheduleActive(planIds)
        }
        finish()
    }

    override fun onBackPressed() {
        if (payPage != null) {
            closePayPage()
            return
        }
        super.onBackPressed()
    }
}
