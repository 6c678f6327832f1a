/*
 * Starts a firmware update on the device cached as dB30Gid by sending it an fw_up action with the
 * download URL. sendSetFirmwareUpdate_H collects the fields in a Bundle. buildActionMessage_H
 * copies every Bundle entry into the request object of the message envelope with subject "video".
 * doSendChat posts a SendMessage event on the EventBusFactory bus with a delay argument of 100,
 * rather than publishing directly.
 */
package com.belrazo.mvp.presenter

import android.os.Bundle
import com.base.data.CM
import com.base.database.Account
import com.base.event.SendMessage
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.EventBusFactory
import com.base.utils.Log
import com.belrazo.mvp.contract.FirmwareUpdateContract
import org.json.JSONObject

class FirmwareUpdatePresenter : BaseRxLifePresenter<FirmwareUpdateContract.IView>(), FirmwareUpdateContract.IPresenter {


    companion object {
        private val LOG = Log.log
    }

    override fun sendSetFirmwareUpdate_H(fwUrl: String, ac: Account?) {
        var clientId:String? = null

        // A null or empty device id ends the call before anything is built or logged.
        val deviceId :String? = CM.mCache?.dB30Gid
        if (deviceId == null || deviceId.isEmpty()) {
            return
        }
        // send json data to device
        if (ac != null) {
            // clientId comes from the passed account and is used as the from argument of
            // buildActionMessage_H.
            clientId = ac.clientId
        }
        val b = Bundle()
        LOG.e("-----clientId " + clientId + " deviceId " + deviceId + " b " + b)

        b.putString("action", "fw_up")
        b.putString("fw_url",fwUrl)
        doSendChat(deviceId, buildActionMessage_H(clientId!!, deviceId, b))
    }

    protected fun doSendChat(deviceId: String?, body: String?) {
        if (deviceId != null && body != null) {
            EventBusFactory.getInstance().postDelayed(SendMessage(deviceId, body), 100);
        }
    }


    fun buildActionMessage_H(from: String, to: String, b: Bundle): String {
        val jsonMessageObj = JSONObject()
        val jsonMessageContentObj = JSONObject()
        try {

            jsonMessageContentObj.put("subject", "video")

            val jsonObjRequest = JSONObject()
            // Each key becomes a request field holding its Bundle value, so a new putString in the
            // caller adds a field without any change here. In this case the loop yields action
            // fw_up and fw_url.
            for (k in b.keySet()) {
                jsonObjRequest.put(k, b.get(k))
            }
            jsonMessageContentObj.put("request", jsonObjRequest)
            jsonMessageObj.put("message", jsonMessageContentObj)
        } catch (e: Exception) {
            // The error is printed, and the envelope built so far is still returned.
            e.printStackTrace()
        }

        val json = jsonMessageObj.toString()
        return json
    }



}
