/*
 * Presenter for the ring-tone settings screen: it posts one device's tone and email-enable values
 * to the server with Fuel. The reply is discarded, so the view gets no callback from it.
 */
package com.belrazo.mvp.presenter

import com.base.data.APIURL
import com.base.data.CGI
import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.belrazo.mvp.contract.SettingsRingToneContract
import org.json.JSONArray
import org.json.JSONObject

class SettingsRingTonePresenter : BaseRxLifePresenter<SettingsRingToneContract.IView>(), SettingsRingToneContract.IPresenter {

    companion object {
        private val LOG = com.base.utils.Log.log
    }

    /**
     * 使用邮箱推送控制信息和邮箱
     * @param deviceID     迪备的SerialNo
     */
    override fun sendPushEmailInfo(deviceID: String, tone: String, emailEn: String) {
        // Needs a cached username: a null cache or username makes the !! throw before any request,
        // and amToken and appID are read from CGI at call time.
        val jsonObj = JSONObject()
        jsonObj.put("userEmail", CM.mCache?.username!!)
        jsonObj.put("amToken", CGI.UAC_TOKEN)
        jsonObj.put("appID", CGI.AM_PACKAGE_NAME)

        val deviceObj = JSONObject()
        deviceObj.put("deviceID", deviceID)
        deviceObj.put("tone", tone)
        deviceObj.put("emailEn", emailEn)
        // The devices array holds only this device, e.g.
        // [{"deviceID":"D1","tone":"t","emailEn":"0"}]; several devices take several calls.
        val array = JSONArray()
        array.put(deviceObj)
        jsonObj.put("devices", array)
        APIURL.AM_SetPsbInfo().httpPost()
                .jsonBody(jsonObj.toString())
                .responseString { request, response, result ->
                    // 响应结果不做处理
                    val (data, error) = result
                }
    }

}
