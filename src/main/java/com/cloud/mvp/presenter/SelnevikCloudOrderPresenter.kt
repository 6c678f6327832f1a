/*
 * Sends cloud order requests to the backend with Fuel and, for the pay request, passes the parsed
 * plan info back to the view. Each request reads the session token (and the user id for orders)
 * from the shared memory cache. The start flag is set by onResume and cleared by onStop, and the
 * pay callback checks it so results only reach a view that is currently started.
 */
package com.cloud.mvp.presenter

import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.CompleteOrderContract
import com.cloud.mvp.mode.CloudDeviceListBean
import com.cloud.mvp.mode.CloudOrderPlanInFoBean
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import kotlin.text.Charsets

class SelnevikCloudOrderPresenter :BaseRxLifePresenter<CompleteOrderContract.IView>(), CompleteOrderContract.IPresenter {
    companion object {
        private val LOG = Log.log
    }

    /**
     * Starts as true, so a response that arrives before the first onResume is still delivered.
     */
    private var isFragStart: Boolean = true

    private fun getSelnevikCloudPlanList() {
    }

    override fun getSelnevikCloudPayInFo(
        device_ids: ArrayList<String>,
        plan_id: String,
        amount: String,
        price_id: String,
        quantity: String,
        payment: String
    ) {
        val deviceIds = ArrayList<String>()
        for (device_id in device_ids){
            deviceIds.add(device_id)
        }
        // The order request needs Cloud_id cached as a decimal integer string, because parseInt
        // throws before any request is built if it is absent or not numeric.
        val token = CM.mMemoryCache?.get("Cloud_token")
        val userID = CM.mMemoryCache?.get("Cloud_id")
        val deviceIdArray = JSONArray()
        // The order object is attached before it is filled. org.json keeps the reference, so the
        // later puts still appear in the serialized body.
        var bojson = JSONObject()
        var json = JSONObject()
        bojson?.put("token",token)
        bojson?.put("order",json)
        json?.put("user_id", Integer.parseInt(userID))
        json?.put("plan_id",plan_id)
        json?.put("amount",amount)
        var device_idSize = device_ids.size
        for(i in 0..device_idSize - 1){
            deviceIdArray.put(device_ids[i])
        }
        json?.put("device_ids",deviceIdArray)
        json?.put("price_id",price_id)
        json?.put("quantity",quantity)
        json?.put("payment",payment)
        json?.put("type",2)
        // Body shape: {"token":…, "order":{"user_id":7, "plan_id":…, "amount":…, "device_ids":[…],
        // "price_id":…, "quantity":…, "payment":…, "type":2}}.
        CloudAPIURL.cloud_postPay_URL
            .httpPost()
            .jsonBody(bojson.toString(), Charsets.UTF_8)
            .responseObject(CloudOrderPlanInFoBean.Deserializer()) { request, response, result ->
                val list = result.component1()
                val error = result.component2()
                if (error == null) {
                    runBlocking {
                        // Forwards the parsed order to the view only between onResume and onStop.
                        // A response arriving while stopped is dropped.
                        if (isFragStart){
                            mvpView.onUpdateOrder(list)
                        }
                    }
                }
            }
    }

    /**
     * Sends the token, order id and payment transaction id as form parameters. The reply is read
     * but not passed on.
     */
    override fun savePaymentInfo(mPaymentId: String,order_id:String) {
        val token = CM.mMemoryCache?.get("Cloud_token")
        val userID = CM.mMemoryCache?.get("cloud_id")
        CloudAPIURL.cloud_pastPayPaypalReturn_URL
            .httpPost(listOf("token" to token, "order_id" to order_id, "transaction_id" to mPaymentId))
            .responseString() { request, response, result ->
                val (data, error) = result
            }
    }

    /**
     * Posts the token and the whole id list as a single active_plan_ids parameter. The parsed
     * device list is not forwarded.
     */
    override fun getSelnevikCloudScheduleActive(active_plan: List<Int>) {
        val active_ids = ArrayList<Int>()
        for(active_plans in active_plan){
            active_ids.add(active_plans)
        }
        val token = CM.mMemoryCache?.get("Cloud_token")
        CloudAPIURL.cloud_orderScheduleActive_URL
            .httpPost(listOf("token" to token, "active_plan_ids" to active_ids))
            .responseObject(CloudDeviceListBean.Deserializer()) { request, response, result ->
                val list = result.component1()
                val error = result.component2()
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
