/*
 * Asks the device cached as dB30Gid to shut down. shutDown builds a request with action
 * "shutdown", and buildMessage nests it under "request" beside subject "video" inside a "message"
 * object. doSendChat then publishes the string through PushMsgService.
 */
package com.belrazo.mvp.presenter

import com.base.data.CM
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.belrazo.mvp.contract.DeviceSettingsContract
import org.json.JSONObject

class DeviceSettingsPresenter : BaseRxLifePresenter<DeviceSettingsContract.IView>(), DeviceSettingsContract.IPresenter {

    private var gid:String? = null
    companion object {
        private val LOG = Log.log
    }

    /**
     * gid is refreshed from the cache on each call. If the cache or the id is null, doSendChat
     * drops the message without any error.
     */
    override fun shutDown() {
        gid = CM.mCache?.dB30Gid
        val jsonObjRequest = JSONObject()
        try {
            jsonObjRequest.put("action", "shutdown")
        } catch (e: Exception) {
        }
        val jsonMessage = buildMessage(jsonObjRequest)
        doSendChat(gid, jsonMessage)
    }

    protected fun doSendChat(deviceId: String?, body: String?) {
        if (deviceId != null && body != null) {
            PushMsgService.SendMessage(deviceId, body)
        }
    }

    /**
     * Exceptions from the puts are swallowed, so a string is still returned. If the first put
     * fails, that string is "{}".
     */
    private fun buildMessage(jsonObjRequest: JSONObject): String {
        val jsonMessageObj = JSONObject()
        val jsonMessageContentObj = JSONObject()
        try {
            jsonMessageContentObj.put("request", jsonObjRequest)
            jsonMessageContentObj.put("subject", "video")
            jsonMessageObj.put("message", jsonMessageContentObj)
        } catch (e: Exception) {

        }
        val json = jsonMessageObj.toString()
        return json
    }


}
