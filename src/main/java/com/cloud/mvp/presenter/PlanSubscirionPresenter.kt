/*
 * Loads the subscription plan list, then requests prices for the plans named "Basic" and "Premium"
 * and passes each response to the view. The list request is form-encoded. Each price request is a
 * JSON body carrying the cached token and one plan id. All three network callbacks reach the view
 * only while isFragStart is true, which is set between onResume and onStop. Each plan's name is
 * also stored in the shared memory cache under its id.
 */
package com.cloud.mvp.presenter

import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.PlanSubscritionContract
import com.cloud.mvp.mode.PlanListBean
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.*
import com.github.kittinunf.fuel.core.extensions.jsonBody
import org.json.JSONObject
import kotlin.text.Charsets

class PlanSubscirionPresenter :BaseRxLifePresenter<PlanSubscritionContract.IView>() ,PlanSubscritionContract.IPresenter{


    /**
     * Gates every view callback, so a response that arrives while stopped is dropped, not queued
     * or replayed later.
     */
    private var isFragStart = false


    override fun onGetPlanList(isClickPremium:Boolean,isPu: Boolean) {



        // Requests only the first page of ten rows, so plans beyond the tenth are never cached or
        // matched.
        var body  = listOf("pageNumber" to "1",
            "pageSize" to "10")
        CloudAPIURL.cloud_planList_URL.httpPost(body).responseObject(PlanListBean.Deserializer()) { request, response, result ->
            val (bean, err) = result
            if (err == null) {
                var mBasicID: String? = null
                var mPremiunID: String? = null
                for (plan in bean?.rows!!) {
                    val plan_id = plan.id
                    val plan_type = plan.name

                    //--缓存一下
                    CM.mMemoryCache?.set("Cloud_PlanInfo" + plan_id, plan_type)

                    // If several rows share a name, the last row's id wins; if no row matches,
                    // that id stays null and is still passed on.
                    if ("Basic" == plan_type) {
                        mBasicID = plan_id.toString()
                    } else if ("Premium" == plan_type) {
                        mPremiunID = plan_id.toString()
                    }
                }
                // Both price requests start before onSuccess and complete independently, so the
                // view may receive the three results in any order.
                getBasicPicePlan(mBasicID)
                getPremiumPicePlan(mPremiunID)

                if (isFragStart){
                    mvpView.onSuccess(bean)
                }

            }

        }

    }



    private fun getBasicPicePlan(mBasicID: String?) {
        //-----------获取plan的定价方案--bs_plan_price
        var token = CM.mMemoryCache?.get("Cloud_token")

        // Builds a body like {"token": t, "data": {"bs_service_plan_id": id}}; the token is read
        // from the cache at call time.
        val jsStringObject = JSONObject()
        val dataStringObject = JSONObject()
        jsStringObject.put("token", token)
        dataStringObject.put("bs_service_plan_id", mBasicID)
        jsStringObject.put("data", dataStringObject)
        CloudAPIURL.cloud_planPrice_URL.httpPost().jsonBody(jsStringObject.toString(),Charsets.UTF_8).responseString { request, response, result ->
            val (body, err) = result
            if (err == null) {

                if (isFragStart) {
                    mvpView.onBasicPiceSuccess(body)
                }

                LOG.e("=====getPremiumPicePlan ok==" + body)
            }

        }



    }

    /**
     * Same request as getBasicPicePlan, differing only in the id sent and the view method called.
     */
    private fun getPremiumPicePlan(mPremiunID: String?) {
        //-----------获取plan的定价方案--bs_plan_price
        var token = CM.mMemoryCache?.get("Cloud_token")
        val jsStringObject = JSONObject()
        val dataStringObject = JSONObject()
        jsStringObject.put("token", token)
        dataStringObject.put("bs_service_plan_id", mPremiunID)
        jsStringObject.put("data", dataStringObject)
        CloudAPIURL.cloud_planPrice_URL.httpPost().jsonBody(jsStringObject.toString(),Charsets.UTF_8).responseString { request, response, result ->
            val (body, err) = result
            if (err == null) {

                if (isFragStart) {
                    mvpView.onPremiumPiceSuccess(body)
                }

                LOG.e("=====getPremiumPicePlan ok==" + body)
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

    companion object {
        private val LOG = Log.log
    }
}
