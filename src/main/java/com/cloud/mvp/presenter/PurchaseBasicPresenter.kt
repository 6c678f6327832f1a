/*
 * Builds a price request for one service plan and posts it to the cloud price endpoint.
 * getPlanPrice reads the session token from the shared memory cache under Cloud_token, nests the
 * plan id inside a data object, and sends the whole JSON as a UTF-8 body, with the reply handled
 * in an asynchronous callback.
 */
package com.cloud.mvp.presenter

import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.PurchaseBasicContract
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject

class PurchaseBasicPresenter : BaseRxLifePresenter<PurchaseBasicContract.IView>(), PurchaseBasicContract.IPresenter {

    companion object {
        private val LOG: Log = Log.log
    }

    @Throws(JSONException::class)
    override fun getPlanPrice(mId: String?) {
        val token = CM.mMemoryCache?.get("Cloud_token")

        val jsonRoot = JSONObject()
        val jsonData = JSONObject()

        jsonRoot.put("token", token)
        // With a null token or plan id, JSONObject.put removes that key, so the field is simply
        // absent from the body.
        jsonData.put("bs_service_plan_id", mId)
        jsonRoot.put("data", jsonData)
        val request = CloudAPIURL.cloud_planPrice_URL.httpPost().jsonBody(jsonRoot.toString(), Charsets.UTF_8)
        request.responseString { _, _, result ->
            run {
                val (mRespBean, err) = result
                if (err == null) {
                    runBlocking {
                    }
                }
            }
        }

    }

}
