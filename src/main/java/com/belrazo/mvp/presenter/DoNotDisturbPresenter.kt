/*
 * Sends a do-not-disturb schedule to the device cached as dB30Gid. setChimeTimeSwitch puts the
 * action set_ext_dr_dndst and the four schedule values into a request. buildMessage nests that
 * request under message.request with subject "video". doSendChat passes the text to PushMsgService
 * only when both the id and the text are present.
 */
package com.belrazo.mvp.presenter

import com.base.data.CM
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.belrazo.mvp.contract.DoNotDisturbContract
import org.json.JSONObject

class DoNotDisturbPresenter : BaseRxLifePresenter<DoNotDisturbContract.IView>(), DoNotDisturbContract.IPresenter {
    private var gid:String? = null
    companion object {
        private val LOG = Log.log
    }

    /**
     * The values pass through unchanged, with enable as "en" and start as "begin"; no range check
     * is made here.
     */
    override fun setChimeTimeSwitch(enable: Int, week: Int, start: Int, end: Int) {
        // The id is read fresh on each call and stored in the field. If it is null, the request is
        // still built but never sent.
        gid = CM.mCache?.dB30Gid
        val jsonObjRequest = JSONObject()
        // For example, enable 1, week 31, start 480 and end 1320 produce the request {action:
        // set_ext_dr_dndst, en: 1, week: 31, begin: 480, end: 1320}.
        try {
            jsonObjRequest.put("action", "set_ext_dr_dndst")
            jsonObjRequest.put("en", enable)
            jsonObjRequest.put("week", week)
            jsonObjRequest.put("begin", start)
            jsonObjRequest.put("end", end)
        } catch (e: Exception) {
        }
        val jsonMessage = buildMessage(jsonObjRequest)

        doSendChat(gid, jsonMessage)
    }

    private fun doSendChat(deviceId: String?, body: String?) {
        if (deviceId != null && body != null) {
            PushMsgService.SendMessage(deviceId, body)
            return
        }
    }

    /**
     * A failing put is ignored, and the partly built envelope is still serialized.
     */
    private fun buildMessage(jsonObjRequest: JSONObject): String {
        val jsonMessageObj = JSONObject()
        val jsonMessageContentObj = JSONObject()
        try {
            jsonMessageContentObj.put("request", jsonObjRequest)
            jsonMessageContentObj.put("subject", "video")
            jsonMessageObj.put("message", jsonMessageContentObj)
        } catch (localException: Exception) {
        }
        val json = jsonMessageObj.toString()
        return json
    }


}
