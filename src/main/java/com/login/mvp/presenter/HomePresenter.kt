/*
 * Presenter that sends cloud HTTP requests with Fuel for the home view: fetching an event list,
 * deleting alarms by id, and downloading a video file to disk. The list and delete requests read a
 * token from CM.mMemoryCache, post a JSON body, and report back to mvpView from the asynchronous
 * response callback. isFragStart is set in onResume and cleared in onStop, and it gates all three
 * view callbacks, so responses that arrive while stopped are dropped. Failed requests make no view
 * call.
 */
package com.login.mvp.presenter

import com.base.data.APIURL
import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.mvpbase.model.UibReturn
import com.base.utils.Log
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.result.Result
import com.login.mvp.contract.HomeContract
import com.belrazo.mvp.mode.HistoryCloudBean
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

class HomePresenter : BaseRxLifePresenter<HomeContract.IView>(),HomeContract.IPresenter{

    companion object {
        private val LOG = Log.getLog()
    }

    /**
     * Starts false, so no callback reaches the view before the first onResume.
     */
    private var isFragStart = false

    private fun userReg(mUserEmail: String, mUserPwd: String) {
        val cbs: (Request, Response, Result<UibReturn, FuelError>) -> Unit = { request, response, result ->
            val (ur: UibReturn?, err: FuelError?) = result

        }

        APIURL.AM_userReg_URL.httpGet().responseObject(UibReturn.Deserializer(), cbs)
    }

    /**获取事件列表*/
    override fun sendGetHistroy(cur_time: Long, startTime: Long, endTime: Long, gid: String?, isCheckTime: Boolean){
        // Null when the cache or the "Cloud_token" entry is absent.
        val token: String? = CM.mMemoryCache?.get("Cloud_token")

        val request = JSONObject()
        val md = JSONObject()
        //事件查询请求包体
        request.put("token", token)
        // Pages by cursor, up to 50 events sorted by id descending; for example, each call returns
        // at most 50 of the newest events below the cursor.
        request.put("cursor", cur_time)
        request.put("size", 50)
        request.put("sortName", "id")
        request.put("sortOrder", "desc")
        // Without isCheckTime, startTime and endTime are ignored and no timeStamp range filter is
        // sent.
        if(isCheckTime){
            val range = JSONObject()
            range.put("key", "timeStamp")
            range.put("begin", startTime)
            range.put("end", endTime)
            request.put("range", range)
        }
        // The device id is nested under "values" rather than placed at the top level.
        md.put("device_id", gid)
        request.put("values", md)

        // On error nothing happens; on success the deserialized bean goes to the view only while
        // started.
        val cbs: (Request, Response, Result<HistoryCloudBean, FuelError>) -> Unit = { request, response, result ->
            val (b: HistoryCloudBean?, err: FuelError?) = result

            if (err == null){
                if(isFragStart){
                    mvpView.onListSuccess(b)
                }
            }

        }

        // Fuel runs this asynchronously, so sendGetHistroy returns before cbs runs.
        APIURL.Cloud_alermEventList_URL.httpPost()
                .jsonBody(request.toString(), Charsets.UTF_8)
                .responseObject(HistoryCloudBean.Deserializer(),cbs)

    }

    /**删除事件列表*/
    override  fun delCloudAlarm(alarmList: ArrayList<Int>) {
        val token: String? = CM.mMemoryCache?.get("Cloud_token")

        val request = JSONObject()
        val md = JSONArray()

        request.put("token", token)


        // Ids are copied in list order; an empty list sends an empty "alarm_ids" array.
        for (i in 0 until alarmList.size) {
            md.put(alarmList[i])
        }

        request.put("alarm_ids", md)

        // Success requires both no Fuel error and a status of exactly 200, so any other status
        // code is not reported as a deletion.
        val cbs: (Request, Response, Result<String, FuelError>) -> Unit = { request, response, result ->
            val (s: String?, err: FuelError?) = result
            val scs = response.statusCode.toString()
            if (err == null && scs == "200"){
                if(isFragStart){
                    mvpView.onDelAlarmSuccess()
                }
            }

        }

        APIURL.Cloud_alermDel_URL.httpPost()
                .jsonBody(request.toString(), Charsets.UTF_8)
                .responseString(handler = cbs)

    }

    /**下载云视频文件并保存到 filePath*/
    override fun play(alarm_URL: String?, filePath: String?) {

        // The whole response body is held in memory as one byte array before being written.
        val cbs: (Request, Response, Result<ByteArray, FuelError>) -> Unit = {
            request, response, result ->

            val (bytes: ByteArray?, err: FuelError?) = result
            if(err == null){
                // runBlocking runs the write on the callback thread and returns only after it
                // finishes.
                runBlocking {
                    val picFile = File(filePath)

                    // An existing file is reused; FileOutputStream then truncates it, so old
                    // content is replaced.
                    if (!picFile.exists()) {
                        picFile.createNewFile()
                    }

                    val fops = FileOutputStream(picFile)
                    // The finally block closes the stream even when the write throws.
                    try {
                        fops.write(bytes)
                        fops.flush()
                    } finally {
                        fops.close()
                    }
                    if(isFragStart) {
                        mvpView.onSuccess()
                    }
                }

            }

        }

        // A null URL throws here before any request is made.
        alarm_URL!!
                .httpGet()
                .response(cbs)

    }

    override fun onGetCode(userName : String, userPwd : String){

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
