/*
 * Loads the user's cloud devices and plans, sorts the devices into plan groups and hands the
 * result to the view. The chain runs onGetCloudPlanList, then getCloudPlanList, then
 * getCloudDeviceList, then dealResponse, each step starting only when the previous request
 * succeeded. A second chain buys and activates the free plan: getCloudPlanPrice, then
 * buyFreePlay2, then getCloudScheduleActive, which reloads the device list. Every request reads
 * the shared token field, the grouping lists persist between calls, and isFragStart decides
 * whether any result reaches the view.
 */
package com.cloud.mvp.presenter

import com.base.data.CM
import com.base.database.Account
import com.base.database.SelnevikManager
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.FGI
import com.base.utils.Log
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.DevicesContract
import com.cloud.mvp.mode.CloudDeviceListBean
import com.cloud.mvp.mode.CloudDeviceListBean.DeviceListBean
import com.cloud.mvp.mode.DMCloud
import com.cloud.mvp.mode.FreePlayBean
import com.cloud.mvp.mode.PlanListBean
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.view.SwitchButton
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * onGetCloudPlanList should run first, since it fills token and AccountDeviceList, which the later
 * requests and dealResponse read.
 */
class DevicesPresenter : BaseRxLifePresenter<DevicesContract.IView>(), DevicesContract.IPresenter {
    private var token: String? = null
    /**
     * Holds the final rows for the view: header entries (planType 1 to 4 and 6) mixed with device
     * entries.
     */
    private var DeviceList: MutableList<DeviceListBean?> = ArrayList()
    private var FreeDeviceList: MutableList<DeviceListBean> = ArrayList()
    private var BasicDeviceList: MutableList<DeviceListBean> = ArrayList()
    private var PremiumDeviceList: MutableList<DeviceListBean> = ArrayList()
    private var SharedDeviceList: MutableList<DeviceListBean> = ArrayList()
    /**
     * Devices without a plan and without "advance" auth, reported to the view apart from
     * DeviceList.
     */
    private var NoPlanList: MutableList<DeviceListBean?> = ArrayList()
    /**
     * Plan ids returned by the purchase call and sent to the activation call.
     */
    private var active_plan: MutableList<Int> = ArrayList()
    private var AccountDeviceList: MutableList<Account?> = ArrayList()
    /**
     * Gates every view callback, so results that arrive while stopped are computed but not shown.
     */
    private var isFragStart = true

    companion object {
        private val LOG: Log = Log.getLog()
    }

    override fun onGetCloudPlanList() {
        // DeviceList is the very list held by DMCloud.getCloudAccountList(), so clearing it here and
        // refilling it later also changes what DMCloud exposes.
        DeviceList = DMCloud.getCloudAccountList() as MutableList<DeviceListBean?>
        DeviceList.clear()
        // Local account data supplies online state and schedule fields, merged by gid in
        // dealResponse.
        AccountDeviceList = SelnevikManager.getAccountManager().accountList
        token = CM.mMemoryCache?.get("Cloud_token")
        if (token.isNullOrEmpty()) {
            token = CM.mMemoryCache?.get("Cloud_token")
        }
        getCloudPlanList()
    }

    /**
     * Asks for the first page of 10 plans and caches each name under "Cloud_PlanInfo" plus its id;
     * dealResponse turns a device's plan id into a group with these keys. On an error nothing more
     * happens and the device list is not requested.
     */
    private fun getCloudPlanList() {
        val jsonObject = JSONObject()
        jsonObject.put("pageNumber", "1")
        jsonObject.put("pageSize", "10")
        CloudAPIURL.cloud_planList_URL
            .httpPost()
            .jsonBody(jsonObject.toString())
            .responseObject(PlanListBean.Deserializer()) { request, response, result ->
                val (data, error) = result
                if (error == null) {
                    val planLlist =
                        data?.rows!!
                    for (bean in planLlist) {
                        val id = bean.id
                        val planName = bean.name
                        CM.mMemoryCache
                            ?.set("Cloud_PlanInfo$id", planName)
                    }
                    getCloudDeviceList()
                }
            }
    }

    private fun getCloudDeviceList() {
        val username = CM.mCache?.username
        // Reached also from the activation chain, so it falls back to the cached token if the
        // field is still empty.
        if (token.isNullOrEmpty()) {
            token = CM.mMemoryCache?.get("Cloud_token")
        }
        val jsonObject = JSONObject()
        val jsonValue = JSONObject()
        jsonObject.put("token", token)
        jsonObject.put("cursor", 0)
        // One page of up to 1000 devices, so no further pages are requested.
        jsonObject.put("pageSize", 1000)
        jsonObject.put("sortNumber", "id")
        jsonObject.put("sortOrder", "DESC")
        jsonValue.put("userEmail", username)
        jsonObject.put("values", jsonValue)
        CloudAPIURL.cloud_cloudList_URL
            .httpPost()
            .jsonBody(jsonObject.toString())
            .responseObject(CloudDeviceListBean.Deserializer()) { request, response, result ->
                val (deviceInfo, err) = result
                if (err == null) {
                    runBlocking {
                        val switchStatus = deviceInfo?.cloud_switch
                        if (isFragStart) {
                            // The switch state is reported before grouping, and only while the
                            // screen is started.
                            mvpView.onSwitchStatus(switchStatus!!)
                        }
                        // The list is refilled in place, which keeps it the same object DMCloud
                        // returns.
                        DeviceList.clear()
                        DeviceList.addAll(deviceInfo?.deviceList!!)
                        dealResponse()
                    }
                }
            }
    }

    private fun dealResponse() {
        NoPlanList.clear()
        FreeDeviceList.clear()
        BasicDeviceList.clear()
        PremiumDeviceList.clear()
        SharedDeviceList.clear()
        // Walks backwards so removeAt never shifts an index still to be visited; only devices FGI
        // reports as P70, DB20 or DB30 stay.
        for (j in DeviceList.size - 1 downTo 0) {
            val gid = DeviceList[j]!!.deviceID
            if (!FGI.isP70Device(gid) &&
                !FGI.isDB20Device(gid) &&
                !FGI.isDB30Device(gid)
            ) {
                DeviceList.removeAt(j)
            }
        }
        // Copies online, period, time and day from the first account whose gid matches exactly,
        // case included; devices with no matching account keep their own values.
        for (i in DeviceList.indices) {
            for (k in AccountDeviceList.indices) {
                if (DeviceList[i]?.deviceID.equals(
                        AccountDeviceList[k]?.gid, ignoreCase = false
                    )
                ) {
                    DeviceList[i]?.online = AccountDeviceList[k]!!.online
                    DeviceList[i]?.period = AccountDeviceList[k]!!.getmPeriod()
                    DeviceList[i]?.time = AccountDeviceList[k]!!.getmTime()
                    DeviceList[i]?.day = AccountDeviceList[k]!!.getmDay()
                    break
                }
            }
        }
        // Collected while walking backwards, so NoPlanList ends up in reverse order: with [A, B]
        // both lacking a plan it becomes [B, A]. A device with no plan but "advance" auth stays in
        // DeviceList.
        for (i in DeviceList.size - 1 downTo 0) {
            if (DeviceList[i]!!.plan == null && !DeviceList[i]!!.auth
                    .equals("advance", ignoreCase = false)
            ) {
                NoPlanList.add(DeviceList[i]!!)
                DeviceList.removeAt(i)
            }
        }
        // Anything not owned as "admin" moves to the shared group, also in reverse order; only
        // admin devices are left for plan grouping.
        for (i in DeviceList.size - 1 downTo 0) {
            if (DeviceList[i]!!.auth != "admin") {
                SharedDeviceList.add(DeviceList[i]!!)
                DeviceList.removeAt(i)
            }
        }
        for (i in DeviceList.indices) {
            // An admin device with no plan builds the key "Cloud_PlanInfonull" and joins no group
            // unless that key holds one of the three names.
            val planInfo = DeviceList[i]?.plan
                ?.bs_service_plan_id
            val planName =
                CM.mMemoryCache?.get("Cloud_PlanInfo$planInfo")
            // Plan names other than "Free", "Basic" and "Premium" fall through, and the device is
            // left out of the rebuilt list.
            when (planName) {
                "Free" -> {
                    FreeDeviceList.add(DeviceList[i]!!)
                }
                "Basic" -> BasicDeviceList.add(DeviceList[i]!!)
                "Premium" -> PremiumDeviceList.add(DeviceList[i]!!)
            }
        }
        LOG.e("DeviceList SIZE===" + DeviceList.size)
        // Rebuild the list grouped by plan, each group led by a header entry
        DeviceList.clear()
        var boo3 = false
        var boo4 = false
        var boo5 = false
        // Each group is written as one header and then its devices: two Free devices give i = 0,
        // 1, 2, so a planType 1 header followed by both devices, three rows.
        if (FreeDeviceList.size > 0) {
            val size = FreeDeviceList.size
            var i = 0
            while (i < size + 1) {
                if (i == 0) {
                    val bean =
                        DeviceListBean()
                    bean.planType = 1
                    DeviceList.add(bean)
                } else {
                    DeviceList.add(FreeDeviceList[i - 1])
                }
                i++
            }
        }
        if (BasicDeviceList.size > 0) {
            val size = BasicDeviceList.size
            var i = 0
            while (i < size + 1) {
                if (i == 0) {
                    val bean =
                        DeviceListBean()
                    bean.planType = 2
                    DeviceList.add(bean)
                } else {
                    DeviceList.add(BasicDeviceList[i - 1])
                }
                i++
            }
        }
        if (PremiumDeviceList.size > 0) {
            val size = PremiumDeviceList.size
            var i = 0
            while (i < size + 1) {
                if (i == 0) {
                    val bean =
                        DeviceListBean()
                    bean.planType = 3
                    DeviceList.add(bean)
                } else {
                    DeviceList.add(PremiumDeviceList[i - 1])
                }
                i++
            }
        }
        if (SharedDeviceList.size > 0) {
            val size = SharedDeviceList.size
            var i = 0
            while (i < size + 1) {
                if (i == 0) {
                    val bean =
                        DeviceListBean()
                    bean.planType = 4
                    DeviceList.add(bean)
                } else {
                    // Shared devices are marked planType 5, which overwrites their earlier value;
                    // setCloudVideoUploadSwitch relies on planType to skip them.
                    SharedDeviceList[i - 1].planType = 5
                    DeviceList.add(SharedDeviceList[i - 1])
                }
                i++
            }
        }
        // boo3 is true only when no Free, Basic or Premium device exists; otherwise a trailing
        // planType 6 row is appended after all groups.
        if (FreeDeviceList.size != 0 || BasicDeviceList.size != 0 || PremiumDeviceList.size != 0) {
            boo3 = false
            val bean =
                DeviceListBean()
            bean.planType = 6
            DeviceList.add(bean)
        } else {
            boo3 = true
        }
        if (NoPlanList.size != 0) {
            boo4 = true
        }
        // boo5 is true when only Free devices, or none, are grouped.
        if (BasicDeviceList.size == 0 && PremiumDeviceList.size == 0) {
            boo5 = true
        }
        if (isFragStart) {
            mvpView.onCloudPlanStatus(boo3, boo4, boo5, DeviceList, NoPlanList)
        }
    }

    /**
     * Recomputes the three flags from the current groups without any request. When a plan group
     * exists, each call appends another planType 6 row to DeviceList.
     */
    override fun onListShowHide() {
        var boo3 = false
        var boo4 = false
        var boo5 = false
        if (FreeDeviceList.size != 0 || BasicDeviceList.size != 0 || PremiumDeviceList.size != 0) {
            boo3 = false
            val bean =
                DeviceListBean()
            bean.planType = 6
            DeviceList.add(bean)
        } else {
            boo3 = true
        }
        if (NoPlanList.size != 0) {
            boo4 = true
        }
        if (BasicDeviceList.size == 0 && PremiumDeviceList.size == 0) {
            boo5 = true
        }
        if (isFragStart) {
            mvpView.onCloudPlanStatus(boo3, boo4, boo5, DeviceList, NoPlanList)
        }
    }

    /**
     * Asks for the price list of service plan 15. Across the loop free_id ends as the
     * bs_service_plan_id of the last entry, and price_id as the id of the last entry named "Free";
     * entries that fail to parse are logged and skipped. If no "Free" entry exists, price_id goes
     * out as null.
     */
    override fun getCloudPlanPrice(deviceList: List<String?>) {
        val username = CM.mCache?.username
        val jsonObject = JSONObject()
        val data = JSONObject()
        var free_id: String? = null
        var price_id: String? = null
        jsonObject.put("token", token)
        data.put("bs_service_plan_id", 15)
        jsonObject.put("data", data)
        val request = CloudAPIURL.cloud_planPrice_URL
            .httpPost()
            .jsonBody(jsonObject.toString())
        // Log only the target, the body carries the session token
        LOG.e(request.url.toString())
        request.responseString { request, response, result ->
                val (data, error) = result
                if (error == null) {
                    val jsonArray = JSONArray(data.toString())
                    var i = 0
                    while (i < jsonArray.length()) {
                        try {
                            val jsonObject_ = jsonArray[i] as JSONObject
                            val planName = jsonObject_.getString("name")
                            free_id = jsonObject_.getString("bs_service_plan_id")
                            if ("Free" == planName) {
                                price_id = jsonObject_.getString("id")
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        i++
                    }

                    buyFreePlay2(deviceList, free_id, price_id)
                }
            }
    }

    @Throws(JSONException::class)
    private fun buyFreePlay2(deviceList: List<String?>, plan_id: String?, price_id: String?) {
        val jsonObject = JSONObject()
        val order = JSONObject()
        val devices = JSONArray()
        val resultId = CM.mMemoryCache?.get("Cloud_id")
        val payMethod = CM.mMemoryCache?.get("Cloud_payment_method")
        jsonObject.put("token", token)
        jsonObject.put("order", order)
        // parseInt throws NumberFormatException if "Cloud_id" is missing or not a number, so
        // nothing is sent.
        order.put("user_id", Integer.parseInt(resultId))
        order.put("plan_id", plan_id)
        order.put("amount", "0")
        for (i in deviceList.indices) {
            devices.put(deviceList[i])
        }
        order.put("device_ids", devices)
        order.put("price_id", price_id)
        order.put("quantity", "0")
        order.put("payment", payMethod)
        order.put("type", 2)
        CloudAPIURL.cloud_postPay_URL
            .httpPost()
            .jsonBody(jsonObject.toString())
            .responseString { request, response, result ->
                val (data, error) = result
                if (error == null) {
                    // Cleared per response so only ids from this order are activated; a body
                    // without "data" or "planList" leaves it empty and activation is skipped.
                    active_plan.clear()
                    if (data!!.contains("data")) {
                        val jsonObject = JSONObject(data)
                        val `object` = jsonObject.getJSONObject("data")
                        if (`object`.has("planList")) {
                            val array = `object`.getJSONArray("planList")
                            for (i in 0 until array.length()) {
                                val obj = array[i] as JSONObject
                                active_plan.add(obj.getInt("id"))
                            }
                        }
                    }
                    if (active_plan.size > 0) {
                        getCloudScheduleActive(active_plan)
                    }
                }
            }
    }

    @Throws(JSONException::class)
    private fun buyFreePlay(deviceList: List<String>, plan_id: String?, price_id: String?) {
        val jsonObject = JSONObject()
        val order = JSONObject()
        val devices = JSONArray()
        val resultId = CM.mMemoryCache?.get("Cloud_id")
        val payMethod = CM.mMemoryCache?.get("Cloud_payment_method")
        jsonObject.put("token", token)
        jsonObject.put("order", order)
        order.put("user_id", Integer.parseInt(resultId))
        order.put("plan_id", plan_id)
        order.put("amount", "0")
        for (i in deviceList.indices) {
            devices.put(deviceList[i])
        }
        order.put("device_ids", devices)
        order.put("price_id", price_id)
        order.put("quantity", "0")
        order.put("payment", payMethod)
        order.put("type", 2)
        CloudAPIURL.cloud_postPay_URL
            .httpPost()
            .jsonBody(jsonObject.toString())
            .responseObject(FreePlayBean.Deserializer()) { request, response, result ->
                val (bean, error) = result
                if (error == null) {
                    getCloudScheduleActive(active_plan)
                }
            }
    }

    /**
     * Sends the plan ids for activation and, on success, reloads only the device list, so group
     * names still come from the plan names cached earlier.
     */
    private fun getCloudScheduleActive(active_plan: List<Int>) {
        val jsonObject = JSONObject()
        val active_plan_ids = JSONArray()
        jsonObject.put("token", token)
        for (i in active_plan.indices) {
            active_plan_ids.put(active_plan[i])
        }
        jsonObject.put("active_plan_ids", active_plan_ids)
        val request = CloudAPIURL.cloud_orderScheduleActive_URL
            .httpPost()
            .jsonBody(jsonObject.toString())
        // Log only the target, the body carries the session token
        LOG.e(request.url.toString())
        request.responseString { request, response, result ->
                val (data, error) = result
                if (error == null) {
                    LOG.e("=====response ok==$data")
                    getCloudDeviceList()
                } else {
                    LOG.e("=====response fail==$data")
                }
            }
    }

    /**
     * Sends the switch for device rows only: entries with planType 0 and "admin" auth. Headers (1
     * to 4, 6) and shared devices (5) are left out, so an empty id array is sent when none
     * qualify.
     */
    override fun setCloudVideoUploadSwitch(
        list: List<DeviceListBean?>,
        switchState: Int,
        switchButton: SwitchButton
    ) {
        val jsonObject = JSONObject()
        val device_ids = JSONArray()
        jsonObject.put("token", token)
        for (i in list.indices) {
            val device = list[i]
            if (device != null && device.planType == 0 && device.auth != null && device.auth.equals("admin")) {
                device_ids.put(device.deviceID)
            }
        }
        jsonObject.put("device_ids", device_ids)
        jsonObject.put("cloud_switch", switchState)
        val request = CloudAPIURL.cloud_alermCloudSwitch_URL
            .httpPost()
            .jsonBody(jsonObject.toString())
        // Log only the target, the body carries the session token
        LOG.e(request.url.toString())
        request.responseString { request, response, result ->
                val (data, error) = result
                // Success is any body text containing "200"; only then does the button move to the
                // new state, otherwise it keeps its current state.
                if (error == null && data.toString().contains("200")) {
                    switchButton.setChecked(switchState == 1)
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // Results that arrive after resuming reach the view again.
        isFragStart = true
    }

    override fun onStop() {
        super.onStop()
        // Requests still running finish and update the lists, but their view callbacks are
        // skipped.
        isFragStart = false
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
