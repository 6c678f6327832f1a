/*
 * Drives a device's Wi-Fi setup through push messages. Requests are wrapped in a JSON envelope
 * with subject "video" and sent to the device id read from CM.mCache via PushMsgService. A scan
 * request leads to a reply that updateViewDevice_H parses into wifiBeanList for the view, and the
 * chosen network is then sent with sendSetWifi. Every public method except updateViewDevice_H
 * refreshes gid from the cache first; updateViewDevice_H reuses the gid left by an earlier call.
 */
package com.login.mvp.presenter

import android.os.Bundle
import com.base.data.CM
import com.base.database.SelnevikManager
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.login.mvp.contract.ChangeWiFiContract
import com.belrazo.mvp.mode.APWiFiBean
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChangeWiFiPresenter: BaseRxLifePresenter<ChangeWiFiContract.IView>(), ChangeWiFiContract.IPresenter {

    companion object {
        private val LOG = Log.log
    }

    /**
     * The same list object is reused across scan replies: it is cleared once a reply's scan array
     * is read, then refilled and handed to the view.
     */
    private var wifiBeanList = mutableListOf<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean>()
    /**
     * Target device id, also used as the prefix of the auth_mode memory-cache key.
     */
    private var gid:String? = null
    override fun sendGetWiFiList_H() {
        this.gid = CM.mCache?.dB30Gid
        // Without a cached device id, nothing is sent.
        if (this.gid == null) {
            return
        }

        var clientId: String? = SelnevikManager.getAccountManager().getAccount(this.gid!!)?.clientId
        val request = Bundle()
        request.putString("action", "wifi_scan")
        // If the account or its clientId is missing, the elvis return ends the call before
        // anything is built or sent.
        val message = buildActionMessage_H(clientId ?: return, this.gid!!, request)
        LOG.e("--message+" + message)
        this.doSendChat(this.gid, message)
    }

    /**
     * Copies every Bundle entry into a request object and wraps it, so the scan bundle becomes
     * {"message":{"subject":"video","request":{"action":"wifi_scan"}}}.
     */
    private fun buildActionMessage_H(from: String, to: String, b: Bundle): String {
        var message: String? = null

        val jsonObjMessage = JSONObject()
        try {
            val messageBody = JSONObject()
            messageBody.put("subject", "video")
            val request = JSONObject()
            for (key in b.keySet()) {
                request.put(key, b.get(key))
            }
            messageBody.put("request", request)
            jsonObjMessage.put("message", messageBody)
        } catch (e: Exception) {

            e.printStackTrace()
        }

        message = jsonObjMessage.toString()

        return message
    }
    /**
     * Expects nested message, response and scan_result_array values, each read as a string and
     * reparsed; a missing key or bad JSON throws JSONException, which is printed and stops
     * parsing, leaving the list as it was at that moment.
     */
    override fun updateViewDevice_H(payloadString: String , mCurrent_ssid: String) {
        try {
            var  scanResponse: String
            var  sacnResultArray: String
            val messsageRsp = JSONObject(payloadString).getString("message")
            scanResponse = JSONObject(messsageRsp).getString("response")
            sacnResultArray = JSONObject(scanResponse).getString("scan_result_array")

            if(sacnResultArray != null) {
                wifiBeanList?.clear()
            }

            val jsonArry = JSONArray(sacnResultArray)
            val ssidBeanCount  = jsonArry.length()
            // Each array element is read as a string and reparsed as its own object.
            for (i in 0 until ssidBeanCount) {
                val aScanResultStr = jsonArry.getString(i)
                val aScanResultJson = JSONObject(aScanResultStr)
                var bean = APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean()
                val iterator = aScanResultJson.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()!!.toString()
                    val value = aScanResultJson.getString(key)

                    // Only ssid, rssi and auth_mode are copied, and any other keys are ignored; an
                    // empty ssid is not assigned.
                    if(key == "ssid") {
                        if(value?.isNotEmpty() == true) {
                            bean.ssid = value
                        }

                    } else if(key == "rssi") {
                        if(value != null) {
                            if(value.isNotEmpty()) {
                                // getString turns a number such as -60 into "-60", which toInt
                                // gives back as -60; non-integer text makes toInt throw
                                // NumberFormatException, which the JSONException handler does not
                                // catch.
                                bean.rssi = value.toInt()
                            }
                        }
                    }else if(key == "auth_mode") {
                        bean.auth_mode = value
                    }
                }

                // For the network matching the current SSID, its auth mode is cached under gid
                // plus "auth_mode"; gid "abc" gives the key "abcauth_mode".
                if (bean.ssid == mCurrent_ssid) {
                    CM.mMemoryCache?.set(this.gid + "auth_mode", bean.auth_mode)
                }

                // Networks with no non-empty ssid are dropped, and the view gets the whole list
                // after each addition, so it sees the list grow one entry at a time.
                if(bean.ssid?.isNotEmpty() == true) {
                    wifiBeanList.add(bean)
                    mvpView.returnWifiBeanList(wifiBeanList)
                }



            }

            // Reached once every element is processed; a parse failure above skips it.
            if (wifiBeanList != null || wifiBeanList.size >= 0) {
                mvpView.sendHanlder()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Only messages containing "online" are parsed, and they must hold deviceID and param; param
     * reaches the view only when deviceID equals the cached gid.
     */
    override fun checkWifi(message: String?) {
        this.gid = CM.mCache?.dB30Gid
        if(message == null) {
            return
        }
        if(message.contains("online")) {
            try{
                val json = JSONObject(message)
                val deviceId = json.getString("deviceID")
                if(this.gid == null) {
                    return
                }

                if(this.gid.equals(deviceId)) {
                    val param = json.getString("param")
                    mvpView.returnParam(param)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds
     * {"message":{"request":{"action":"wifi_config","ssid":…,"passwd":…,"auth_mode":…},"subject":"video"}}
     * and pushes it to the cached device.
     */
    override fun sendSetWifi(ssid: String, pwd: String, authMode: String) {
        this.gid = CM.mCache?.dB30Gid
        if (this.gid == null) {
            return
        }
        val jsonObj = JSONObject()
        try {
            jsonObj.put("action", "wifi_config")
            jsonObj.put("ssid", ssid)
            jsonObj.put("passwd", pwd)
            jsonObj.put("auth_mode", authMode)
        } catch (e: Exception) {
        }

        val message = buildMessage(jsonObj)
        doSendChat(this.gid, message)
    }

    /**
     * Same envelope as buildActionMessage_H, but it takes a ready request object instead of a
     * Bundle.
     */
    private fun buildMessage(jsonObjRequest: JSONObject): String {
        var message: String? = null

        val jsonObjMessage = JSONObject()
        try {
            val messageBody = JSONObject()
            messageBody.put("request", jsonObjRequest)
            messageBody.put("subject", "video")
            jsonObjMessage.put("message", messageBody)
        } catch (e: Exception) {
        }

        message = jsonObjMessage.toString()
        return message
    }

    /**
     * Skips the send when either the device id or the body is null.
     */
    private fun doSendChat(deviceId: String?, body: String?) {
        if (deviceId == null || body == null) {
            return
        }

        PushMsgService.SendMessage(deviceId, body)
    }

}
