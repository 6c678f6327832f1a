/*
 * Sends chime settings to the device. sendChimeVolume and sendChimeLight each read the device id
 * from the shared cache and wrap one action with its value in the buildMessage envelope. Each
 * pushes the result through doSendChat, which sends nothing when the id is null.
 */
package com.belrazo.mvp.presenter

import com.base.data.CM
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.belrazo.mvp.contract.ChimeSettingContract
import org.json.JSONObject

class ChimeSettingPresenter : BaseRxLifePresenter<ChimeSettingContract.IView>(), ChimeSettingContract.IPresenter {

    private var gid: String? = null
    companion object {
        private val LOG = Log.log
    }

    /**
     * The index goes out as vol unchanged, with no range check here.
     */
    override fun sendChimeVolume(index: Int) {
        gid = CM.mCache?.dB30Gid
        val chat = JSONObject()
        try {
            chat.put("action", "set_ext_dr_vol")
            chat.put("vol", index)
        } catch (ex: Exception) {
        }
        val msg = buildMessage(chat)
        doSendChat(gid, msg)
    }

    /**
     * The enable value goes out as en unchanged.
     */
    override fun sendChimeLight(enable: Int) {
        gid = CM.mCache?.dB30Gid
        val chat = JSONObject()
        try {
            chat.put("action", "set_ext_dr_light_alert")
            chat.put("en", enable)
        } catch (ex: Exception) {
        }
        val msg = buildMessage(chat)
        doSendChat(gid, msg)
    }


    /**
     * Null id or body sends nothing.
     */
    protected fun doSendChat(deviceId: String?, body: String?) {
        if (deviceId != null && body != null) {
            PushMsgService.SendMessage(deviceId, body)
        }
    }

    /**
     * Builds {"message":{"request":...,"subject":"video"}}; put errors are swallowed.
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
