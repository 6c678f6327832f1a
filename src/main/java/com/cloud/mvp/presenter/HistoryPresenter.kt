/*
 * Builds JSON requests for a paged alarm history query, with an optional time range and bookmark
 * filter, and for deleting alarms by id. It posts both with Fuel and passes the results to the
 * view. Page replies are sorted in place by sortHistoryRows before the view sees them. The
 * lifecycle hooks and the page callback share one piece of state, the isFragStart flag, and the
 * delete callback never reads it.
 */
package com.cloud.mvp.presenter

import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.HistoryContract
import com.cloud.mvp.mode.HistoryBean
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.Comparator

/**
 * Loads and deletes cloud alarm history. Loaded pages reach the view only while the screen is
 * between onResume and onStop; a delete reply always does, as it only updates the view's lists.
 */
class HistoryPresenter : BaseRxLifePresenter<HistoryContract.IView>(), HistoryContract.IPresenter {


    companion object {
        private val LOG: Log = Log.log
    }

    /**
     * Gates the page callback so late page replies are dropped after onStop.
     */
    private var isFragStart = true

    /**
     * Requests one page of at most 10 rows ordered by timeStamp descending, starting from cursor
     * timeStamp. The token comes from the memory cache and the email from the persistent cache; if
     * either is null, JSONObject.put removes that key, so the request goes out without it.
     */
    override fun sendGetHistroy(timeStamp: Long, startTime: Long, endTime: Long, gid: String, isTimeCheck: Boolean, isBookMark: Boolean) {

        val token = CM.mMemoryCache?.get("Cloud_token")
        val username = CM.mCache?.getUsername()

        val rootObject = JSONObject()
        val devObject = JSONObject()
        val userObject = JSONObject()
        rootObject.put("token", token)
        rootObject.put("cursor", timeStamp)

        rootObject.put("size", 10)
        rootObject.put("sortName", "timeStamp")
        rootObject.put("sortOrder", "desc")

        // The range object is sent only when isTimeCheck is true; otherwise startTime and endTime
        // are ignored.
        if (isTimeCheck) {
            val time = JSONObject()
            time.put("key", "timeStamp")
            time.put("begin", startTime)
            time.put("end", endTime)

            rootObject.put("range", time)

        }


        devObject.put("device_id", gid)

        // The bookmark filter is either present as 1 or absent; false never sends 0.
        if (isBookMark) {
            devObject.put("bookmark", 1)
        }
        userObject.put("email", username)

        rootObject.put("values", devObject)
        rootObject.put("user", userObject)


        CloudAPIURL.cloud_alermFlowPageList_URL.httpPost()
            .jsonBody(rootObject.toString())
            .responseObject(HistoryBean.Deserializer()) { request, response, result ->
                val (data, error) = result
                // On a Fuel error nothing reaches the view. On success the list is sorted in place
                // first, so the view gets the same bean with its rows already ordered.
                if (error == null && isFragStart){
                    sortHistoryRows(data?.list)
                    mvpView.onFlowPageSuccess(isBookMark, data)
                }

            }


    }

    /**
     * Sends every id in one request as a JSON array, in list order; an empty list still posts an
     * empty alarm_ids array.
     */
    override fun delCloudAlarm(alarmList: ArrayList<Int>) {

        val token = CM.mMemoryCache?.get("Cloud_token")
        val rootObject = JSONObject()
        val idsObject = JSONArray()
        rootObject.put("token", token)


        for (item in alarmList) {
            idsObject.put(item)
        }
        rootObject.put("alarm_ids", idsObject)


        CloudAPIURL.cloud_alermDel_URL.httpPost().jsonBody(rootObject.toString()).responseString { request, response, result ->
            val (data, error) = result
            // Success needs both no Fuel error and a status of exactly 200; the response body is
            // not inspected.
            if (error == null && response.statusCode.toString() == "200") {

                mvpView.onDelAlarmSuccess()

            }

        }
    }


    /**
     * Sorts in place while holding the presenter's monitor; a null or empty list is left as it is.
     */
    @Synchronized
    fun sortHistoryRows(alarmInfoList: MutableList<HistoryBean.ListBean>?) {
        if (alarmInfoList != null && alarmInfoList.size > 0) {
            // newest first
            Collections.sort(alarmInfoList,
                    Comparator<HistoryBean.ListBean> { bean, t1 ->
                        val time0 = bean.timeStamp
                        val time1 = t1.timeStamp
                        // Items with a null timestamp are placed after all others.
                        if (time0 != null && time1 != null) {
                            // Reversed comparison: for timestamps 5 and 9, 9 compared to 5 is
                            // positive, so 9 is placed ahead of 5.
                            return@Comparator time1.toLong().compareTo(time0.toLong())
                        }
                        if (time0 == null && time1 == null) 0 else if (time0 == null) 1 else -1
                    })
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
