/*
 * Fetches the user's order list from the cloud API in one request and passes the parsed bean to
 * the view. The user is identified by the cloud id held in the memory cache, which also supplies
 * the token. isFragStart is set by onResume and cleared by onStop, and it keeps replies from
 * reaching a view that has stopped.
 */
package com.cloud.mvp.presenter

import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.MyOrderContract
import com.cloud.mvp.mode.MyOrderListBean
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

class MyOrderPresenter : BaseRxLifePresenter<MyOrderContract.IView>(), MyOrderContract.IPresenter {


    companion object {
        private val LOG: Log = Log.log

    }

    private var isFragStart = true

    override fun sendGetOrderList() {


        val token = CM.mMemoryCache?.get("Cloud_token")
        val username = CM.mMemoryCache?.get("Cloud_id")
        val rootObject = JSONObject()
        val JSON = JSONObject()
        rootObject.put("token", token)
        // Cursor 0 with size 100 asks only for the first page, at most 100 orders, highest id
        // first; no later pages are requested.
        rootObject.put("cursor", 0)
        rootObject.put("size", 100)
        rootObject.put("sortName", "id")
        rootObject.put("sortOrder", "desc")

        JSON.put("id", username)
        rootObject.put("user", JSON)

        CloudAPIURL.cloud_orderAppList_URL.httpPost()
                .jsonBody(rootObject.toString())
                .responseObject(MyOrderListBean.Deserializer()) { request, response, result ->
                    val (data, error) = result
                    // On a Fuel error the view is not called at all.
                    if (error == null) {

                        runBlocking {
                        }

                        if (isFragStart) {
                            mvpView.onOrderSuccess(data)
                        }

                    }
                }
    }

    override fun DeleteOrder() {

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
