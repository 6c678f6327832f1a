/*
 * Sends call-screen commands to the device and marks alarm events as read in the cloud.
 * enterSetting, exitSetting and shutDown each read the device id from the shared cache into gid.
 * Each then wraps a single action in the buildMessage envelope and pushes it through doSendChat.
 * sendSetHaveRead instead posts a JSON body carrying the cached cloud token to an HTTP endpoint.
 */
package com.belrazo.mvp.presenter

import com.base.data.APIURL
import com.base.data.CM
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.belrazo.mvp.contract.CallContract
import org.json.JSONObject

class CallPresenter : BaseRxLifePresenter<CallContract.IView>(), CallContract.IPresenter {
    /**
     * Overwritten by each command with the cached device id; a null id means doSendChat sends
     * nothing.
     */
    private var gid: String? = null

    companion object {
        private val LOG = Log.log
    }

    /**
     * Posts token, device_id, itemEvent and timeStamp as one JSON body; a null cached token leaves
     * the token key out, since org.json put with null removes the key.
     */
    override fun sendSetHaveRead(gid: String, itemEvent: String, time_stamp: String) {
        val token = CM.mMemoryCache?.get("Cloud_token")

        val objetc1 = JSONObject()
        objetc1.put("token", token)
        objetc1.put("device_id", gid)
        objetc1.put("itemEvent", itemEvent)
        objetc1.put("timeStamp", time_stamp)
        // The response status is read, but neither success nor failure triggers any view callback.
        APIURL.Cloud_alermSetInfo_URL.httpPost().jsonBody(objetc1.toString(), Charsets.UTF_8)
                .responseString { request, response, result ->
                    val (bytes, error) = result
                    val status = response.statusCode.toString()
                    if (error == null) {

                        if (status == "200") {
                        }
                    }
                }
    }

    override fun enterSetting() {
        gid = CM.mCache?.dB30Gid
        val chat = JSONObject()
        try {
            chat.put("action", "set_enter")
        } catch (ex: Exception) {
        }

        val msg = buildMessage(chat)
        doSendChat(gid, msg)
    }

    override fun exitSetting() {
        gid = CM.mCache?.dB30Gid
        val chat = JSONObject()
        try {
            chat.put("action", "set_exit")
        } catch (ex: Exception) {
        }

        val msg = buildMessage(chat)
        doSendChat(gid, msg)
    }


    override fun shutDown() {
        gid = CM.mCache?.dB30Gid
        val chat = JSONObject()
        try {
            chat.put("action", "shutdown")
        } catch (ex: Exception) {
        }

        val msg = buildMessage(chat)
        doSendChat(gid, msg)
    }


    /**
     * Pushes the message only when both the id and the body are present.
     */
    protected fun doSendChat(deviceId: String?, body: String?) {
        if (deviceId != null && body != null) {
            PushMsgService.SendMessage(deviceId, body)
        }
    }

    /**
     * Wraps the request as message.request alongside subject video; any put failure is ignored and
     * the partial object is returned.
     */
    private fun buildMessage(jsonObjRequest: JSONObject): String {
        val jsonInfo = JSONObject()
        val jsonRequest = JSONObject()
        try {
            jsonRequest.put("request", jsonObjRequest)
            jsonRequest.put("subject", "video")
            jsonInfo.put("message", jsonRequest)
        } catch (ignored: Exception) {

        }
        return jsonInfo.toString()
    }
}
