/*
 * Sends a chime ring tone choice to the device whose id is cached as dB30Gid. sendChimeRingTones
 * builds the request object, buildMessage wraps it in a message envelope with subject "video", and
 * doSendChat hands the resulting string to PushMsgService.
 */
package com.belrazo.mvp.presenter

import com.base.data.CM
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.belrazo.mvp.contract.ChimeTonesContract
import org.json.JSONObject

class ChimeTonesPresenter : BaseRxLifePresenter<ChimeTonesContract.IView>(), ChimeTonesContract.IPresenter {


    companion object {
        private val LOG = Log.log
    }

    var gid:String? = null



    /**
     * gid is re-read from the cache on every call, so the most recently cached device is the
     * target. For index 2, the sent text is a message object holding subject "video" and request
     * {action: set_ext_dr_tone, tone: 2}.
     */
    override fun sendChimeRingTones(index: Int) {

        gid = CM.mCache?.dB30Gid

        val jsonObjRequest = JSONObject()
        jsonObjRequest.put("action", "set_ext_dr_tone")
        jsonObjRequest.put("tone", index)

        val jsonMessage = buildMessage(jsonObjRequest)

         doSendChat(gid,jsonMessage)


    }


    /**
     * If either argument is null, nothing is sent and no error is raised.
     */
    protected fun doSendChat(deviceId: String?, body: String?) {
        if (deviceId != null && body != null) {
            PushMsgService.SendMessage(deviceId, body)
        }
    }

    /**
     * An exception from a put is swallowed, and whatever was filled so far is still serialized.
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
