/*
 * Requests the price of one service plan from the cloud price endpoint, sending the token and plan
 * id as form parameters and parsing the reply with the device-list deserializer.
 */
package com.cloud.mvp.presenter

import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.PurchasePremiumContract
import com.cloud.mvp.mode.CloudDeviceListBean
import com.github.kittinunf.fuel.httpPost

class PurchasePremiumPresenter : BaseRxLifePresenter<PurchasePremiumContract.IView>(), PurchasePremiumContract.IPresenter {
    companion object {
        private val LOG: Log = Log.log
    }

    override fun getSelnevikCloudPlanPrice(mPlanId: String?) {
        // The token is read here under the key cloud_token.
        val token = CM.mMemoryCache?.get("cloud_token")

        // Fuel form-encodes these pairs, so the nested data list is sent as its text form.
        CloudAPIURL.cloud_planPrice_URL.httpPost(listOf(
            "token" to token,
            "data" to listOf("bs_service_plan_id" to mPlanId)
        )).responseObject(CloudDeviceListBean.Deserializer()) { _, _, result ->
            val (mResp, err) = result
        }
    }
}
