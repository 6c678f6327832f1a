/*
 * Sends two commands to the current device over push messaging, a timezone change and a "recovery"
 * reset, and fetches the newest firmware over HTTP to compare with the installed version. Each
 * call reads the device gid from CM.mCache again. buildMessage wraps the command JSON and
 * doSendChat hands it to PushMsgService. The firmware callback reaches mvpView only while
 * isFragStart is true, which runs from onResume until onStop, so results that arrive while stopped
 * are dropped.
 */
package com.belrazo.mvp.presenter

import com.base.data.APIURL
import com.base.data.CM
import com.base.database.SelnevikManager
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.DateUtils
import com.base.utils.Log
import com.github.kittinunf.fuel.httpGet
import com.belrazo.mvp.contract.SettingsAboutContract
import com.selnevik.SystemUtility
import org.json.JSONObject

class SettingsAboutPresenter : SettingsAboutContract.IPresenter, BaseRxLifePresenter<SettingsAboutContract.IView>() {

    /**
     * Last gid read by sendSetTimezone or sendDeviceReset; sendGetLateFw shadows it with a local.
     */
    private var gid: String? = null
    private var isFragStart = false

    companion object {
        private val LOG = Log.log
    }

    /**
     * Sends {"action":"timezone_set","timezone":timezone}; if the cache or gid is null, doSendChat
     * drops the message silently.
     */
    override fun sendSetTimezone(timezone: String) {
        gid = CM.mCache?.getDB30Gid()
        val json = JSONObject()
        json.put("action","timezone_set")
        json.put("timezone", timezone)
        val message = buildMessage(json)
        doSendChat(gid, message)
    }

    override fun sendGetLateFw(version: String) {
        val gid = CM.mCache?.getDB30Gid()
        // Needs a non-null gid and a stored account for it, since either `!!` throws otherwise.
        val account = SelnevikManager.getAccountManager().getAccount(gid!!)!!

        // Accounts with auth 0 always proceed; any other auth needs DateUtils.myChecAuthDate to
        // pass, or no request is made.
        if (account.getAuth() != 0 && !DateUtils.myChecAuthDate(account)) {
            return
        }
        APIURL.AM_getNewfwInfo(gid, version)
                .httpGet()
                .responseString { _, _, result ->
                    val (data, error) = result
                    // Errors produce no view callback at all.
                    if (error == null) {
                        LOG.e("data ====== >>>>>>$version======/  $data")
                        val content = JSONObject(data)
                        // "mcuFW" is read as text and parsed again; getString throws if the key is
                        // absent.
                        val mcufw = content.getString("mcuFW")
                        val mcuobj = JSONObject(mcufw)
                        val mcu_it = mcuobj.keys()
                        var fwVer : String? = null
                        var url: String? = null
                        // Only fwVer and url are kept; summary and forceUpdate are read but
                        // discarded, and other keys are ignored.
                        while (mcu_it.hasNext()) {
                            val field = mcu_it.next().toString()
                            when (field){
                                "fwVer" ->  fwVer = mcuobj.getString(field)
                                "summary" -> mcuobj.getString(field)
                                "forceUpdate" -> mcuobj.getString(field)
                                "url" ->  url = mcuobj.getString(field)
                            }
                        }
                        // If either fwVer or url is missing, the view hears nothing.
                        if (fwVer != null && url != null) {
                            // Dot-separated parts are compared as numbers (SystemUtility.compareVersion),
                            // so "9.0" is older than "10.0".
                            if (SystemUtility.compareVersion(version, fwVer) < 0) {
                                // An update exists, so its url is passed, e.g. installed "1.9"
                                // against server "1.10".
                                if(isFragStart) {
                                    mvpView.onLateFwSuccess(fwVer, url)
                                }
                            } else {  // Latest FW
                                if(isFragStart) {
                                    // A null url tells the view the installed firmware is current.
                                    mvpView.onLateFwSuccess(fwVer, null)
                                }
                            }
                        }
                    }
                }
    }

    override fun sendDeviceReset() {
        gid = CM.mCache?.getDB30Gid()
        val json = JSONObject()
        json.put("action","recovery")
        val message = buildMessage(json)
        doSendChat(gid, message)
    }

    /**
     * A null deviceId or body means nothing is sent.
     */
    protected fun doSendChat(deviceId: String?, body: String?) {
        if (deviceId == null || body == null) {
            return
        }
        PushMsgService.SendMessage(deviceId, body)
    }


    /**
     * Produces {"message":{"request":<command>,"subject":"video"}}, e.g. reset gives
     * {"message":{"request":{"action":"recovery"},"subject":"video"}}; put exceptions are
     * swallowed and whatever was built is returned.
     */
    private fun buildMessage(jsonObjRequest: JSONObject): String {
        var jsonMessage = ""
        val json = JSONObject()
        val wrapper = JSONObject()
        try {
            wrapper.put("request", jsonObjRequest)
            wrapper.put("subject", "video")
            json.put("message", wrapper)
        } catch (e: Exception) {
        }
        jsonMessage = json.toString()
        return jsonMessage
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
