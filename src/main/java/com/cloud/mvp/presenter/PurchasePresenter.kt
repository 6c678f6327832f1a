/*
 * Loads the cloud plan list, then fetches prices for the Basic and Premium plans and passes each
 * result to the view. onGetPlanList posts for page 1 with ten plans per page, caches each plan
 * name by id, picks out the Basic and Premium ids, and starts one price request for each. The two
 * price requests run independently, so their callbacks may arrive in either order. isFragStart,
 * set by onResume and cleared by onStop, gates every view call, so replies arriving while stopped
 * never reach the view.
 */
package com.cloud.mvp.presenter

import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.PurchaseContract
import com.cloud.mvp.mode.PlanListBean
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import org.json.JSONObject

class PurchasePresenter : BaseRxLifePresenter<PurchaseContract.IView>(), PurchaseContract.IPresenter{
    companion object {
        private val LOG: Log = Log.log
    }

    /**
     * True only between onResume and onStop; network callbacks read it before touching mvpView.
     */
    private var isFragStart: Boolean = false

    override fun onGetPlanList(isClickPremium: Boolean, isPu: Boolean) {
        CloudAPIURL.cloud_planList_URL.httpPost(listOf(
                "pageNumber" to "1",
                "pageSize" to "10"
        )).responseObject(PlanListBean.Deserializer()) { _, _, result ->
            val (mStartBean, err) = result
            if (err == null) {
                val mRespBean = mStartBean?.rows!!
                var mBasicID: String? = null
                var mPremiunID: String? = null
                for (item in mRespBean) {
                    val temp = item.id
                    val temp1 = item.name
                    // Each plan name is cached under Cloud_PlanInfo followed by its id; for
                    // example, id 3 named Basic gives the key Cloud_PlanInfo3.
                    CM.mMemoryCache?.set("Cloud_PlanInfo$temp", temp1)
                    // If several plans share a name, the last one wins; if none matches, the id
                    // stays null and is still sent to the price request.
                    if ("Basic" == temp1) {
                        mBasicID = temp.toString()
                        continue
                    }
                    if ("Premium" == temp1) {
                        mPremiunID = temp.toString()
                    }
                }
                // Both price requests start before the list reaches the view and do not wait for
                // each other.
                getBasicPicePlan(mBasicID)
                getPremiumPicePlan(mPremiunID)
                if (isFragStart) {
                    mvpView.onSuccess(mStartBean)
                }
            }
        }
    }

    private fun getBasicPicePlan(mBasicID: String?) {
        val token = CM.mMemoryCache?.get("Cloud_token")

        val jsonRoot = JSONObject()
        val jsonData = JSONObject()

        jsonRoot.put("token", token)
        jsonData.put("bs_service_plan_id", mBasicID)
        jsonRoot.put("data", jsonData)
        val request = CloudAPIURL.cloud_planPrice_URL.httpPost().jsonBody(jsonRoot.toString(), Charsets.UTF_8)
        request.responseString { _, _, result ->
            run {
                val (mRespBean, err) = result
                if (err == null) {
                    if (isFragStart) {
                        // The raw response string is passed on unparsed.
                        mvpView.onBasicPiceSuccess(mRespBean)
                    }
                    LOG.e("=====getPremiumPicePlan ok==$mRespBean")
                }
            }
        }
    }

    private fun getPremiumPicePlan(mPremiunID: String?){
        val token = CM.mMemoryCache?.get("Cloud_token")

        val jsonRoot = JSONObject()
        val jsonData = JSONObject()

        jsonRoot.put("token", token)
        jsonData.put("bs_service_plan_id", mPremiunID)
        jsonRoot.put("data", jsonData)
        val request = CloudAPIURL.cloud_planPrice_URL.httpPost().jsonBody(jsonRoot.toString(), Charsets.UTF_8)
        request.responseString { _, _, result ->
            run {
                val (mRespBean, err) = result
                if (err == null) {
                    if (isFragStart) {
                        mvpView.onPremiumPiceSuccess(mRespBean)
                    }
                    LOG.e("=====getPremiumPicePlan ok==$mRespBean")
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
