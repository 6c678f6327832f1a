/*
 * Posts two single-order actions to the cloud API: deleting an order and changing its auto-renewal
 * setting. Each request uses the token from the memory cache. Results go to the view only while
 * isFragStart is true. onResume sets that flag and onStop clears it, so a reply that arrives after
 * the screen stops never reaches the view.
 */
package com.cloud.mvp.presenter

import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.MyOrderDetailContract
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import org.json.JSONObject

class MyOrderDetailPresenter : BaseRxLifePresenter<MyOrderDetailContract.IView>(), MyOrderDetailContract.IPresenter {


    companion object {
        private val LOG: Log = Log.log

    }

    /**
     * Both network callbacks check this before calling the view.
     */
    private var isFragStart = true


    override fun DeleteOrder(id: Int) {


        val token = CM.mMemoryCache?.get("Cloud_token")
        val rootObject = JSONObject()
        rootObject.put("token", token)
        // The order_ids key carries a single int here, not an array.
        rootObject.put("order_ids", id)

        CloudAPIURL.cloud_orderAppDel_URL.httpPost()
                .jsonBody(rootObject.toString()).responseString { request, response, result ->
                    val (data, error) = result
                    if (error == null) {

                        if (isFragStart) {

                            mvpView.onDeleteOrder()
                        }

                    }
                }
    }

    /**
     * On a successful reply, the view gets the approval URL only if the response carries one; any
     * other successful reply produces no view call.
     */
    override fun setAutoRenewal(order_ids: Int, auto_pay: Int) {


        val token = CM.mMemoryCache?.get("Cloud_token")
        val rootObject = JSONObject()
        rootObject.put("token", token)
        rootObject.put("order_id", order_ids)
        rootObject.put("auto_pay", auto_pay)

        CloudAPIURL.cloud_billingplan_URL.httpPost()
                .jsonBody(rootObject.toString()).responseString { request, response, result ->
                    val (data, error) = result
                    if (error == null) {

                        // The raw body is checked for the key's text before it is parsed as JSON,
                        // so only replies that mention approval_url are parsed.
                        if (data!!.contains("approval_url")) {

                            val url = JSONObject(data).getString("approval_url")
                            if (isFragStart) {
                                mvpView.onOrderUrl(url)
                            }


                        }

                    }
                }
    }

    override fun onResume() {
        super.onResume()
        isFragStart = true

    }

    override fun onStop() {
        super.onStop()
        isFragStart = false

    }

}
