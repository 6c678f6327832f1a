/*
 * Parses device messages during access-point setup and drives the add-device flow for the view.
 * onAnalysisMsg routes each incoming text by substring. Scan results go to parseAPWiFi, which
 * caches the device id and rebuilds the Wi-Fi list. A password reply stores a URL-safe key that
 * addDevice later appends to the auth string of its HTTP GET. View callbacks fire only while
 * isFragStart is true, which onResume sets and onStop clears, and setResetAddress sends a server
 * address over the native P2P channel in the buildMessage envelope.
 */
package com.belrazo.mvp.presenter

import com.base.data.APIURL
import com.base.data.CGI
import com.base.data.CM
import com.base.event.MediaMsgEvent
import com.base.jninative.NativeAgent
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.github.kittinunf.fuel.httpGet
import com.belrazo.mvp.contract.ApWiFiContract
import com.belrazo.mvp.mode.APWiFiBean
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.TimeZone

class ApWiFiPresenter : BaseRxLifePresenter<ApWiFiContract.IView>(), ApWiFiContract.IPresenter {


    /**
     * Device id from the latest scan-result reply.
     */
    private var mGid: String? = null
    /**
     * Password from the latest password reply, with '/' and '+' swapped for '_' and '-'; while it
     * is null or empty, addDevice sends the bare admin auth.
     */
    private var mPasswdKey: String? = null
    /**
     * Networks from the latest scan reply; cleared at the start of each parse and handed to the
     * view as it grows.
     */
    private var wifiBeanList = mutableListOf<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean>()
    /**
     * True between onResume and onStop; every view callback checks it, so replies handled while
     * stopped still update the fields but never reach the view.
     */
    private var isFragStart = false

    companion object {
        private val LOG = Log.log
    }


    /**
     * Expects message.response to hold device_id and scan_result_array, with each nested level
     * read as a string and reparsed; a missing key throws JSONException, which is printed and
     * stops parsing, leaving the list as far as it got.
     */
    private fun parseAPWiFi(request: String) {
        try {
            val jsonObject = JSONObject(request)
            val messageStr = jsonObject.getString("message")
            val responseStr = JSONObject(messageStr).getString("response")

            mGid = JSONObject(responseStr).getString("device_id")
            // The id is cached before the list is cleared, so a malformed scan array still leaves
            // the new id saved and the old list intact.
            CM.mCache?.setDB30Gid(mGid!!)

            val scanResultStr = JSONObject(responseStr).getString("scan_result_array")
            val scanResultObjectArray = JSONArray(scanResultStr)
            wifiBeanList.clear()

            // Each element is reparsed as an object and only ssid, rssi and auth_mode are copied;
            // other keys are ignored and empty values leave the field unset.
            for (i in 0..(scanResultObjectArray.length() - 1)) {
                val scanResultItemStr = scanResultObjectArray.getString(i)
                val scanResultJson = JSONObject(scanResultItemStr)
                val keys = scanResultJson.keys()
                val wifi = APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean()
                for (key in keys) {
                    val keyName = key.toString()
                    val value = scanResultJson.getString(keyName)
                    if (keyName == "ssid") {
                        if (value != null && value.isNotEmpty()) {
                            wifi.ssid = value
                        }

                    } else if (keyName == "rssi") {
                        if (value != null && value.isNotEmpty()) {
                            // A non-numeric rssi raises NumberFormatException, which is not a
                            // JSONException and so propagates out of this method.
                            wifi.rssi = Integer.valueOf(value)
                        }

                    } else if (keyName == "auth_mode") {
                        if (value != null && value.isNotEmpty()) {
                            wifi.auth_mode = value
                        }
                    }
                }
                // Entries without an ssid are skipped; the view gets the same growing list after
                // each accepted entry, so three networks mean three calls with sizes 1, 2 and 3.
                if (wifi != null && wifi.ssid != null && wifi.ssid!!.isNotEmpty()) {
                    wifiBeanList.add(wifi)
                    if (isFragStart)
                        mvpView.returnWifiBeanList(wifiBeanList)
                }
            }

            // After the loop sendHanlder is called whenever the view is started, even when no
            // network was accepted.
            if (wifiBeanList != null && wifiBeanList.size >= 0)
                if (isFragStart) mvpView.sendHanlder()

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Checks run in order, so a text containing both wifi_config and passwd is handled only as
     * wifi_config; text matching none of the three is ignored, and a null text throws at the !!.
     */
    override fun onAnalysisMsg(msg: MediaMsgEvent) {
        val request = msg.msg
        LOG.e("msg=============》》》》》 $request")
        if (request!!.contains("wifi_config")) {
            if (isFragStart)
                mvpView.containWiFiConfig()
        } else if (request.contains("scan_result_array")) {
            parseAPWiFi(request)
        } else if (request.contains("passwd")) {
            try {
                var userUid: String? = null
                val jsonObject = JSONObject(request)
                val messageStr = jsonObject.getString("message")
                val responseStr = JSONObject(messageStr).getString("response")

                mPasswdKey = JSONObject(responseStr).getString("passwd")
                if (mPasswdKey != null) {
                    // Convert the key to its URL-safe form
                    mPasswdKey = mPasswdKey?.replace("/".toRegex(), "_")
                    // For example a/b+c becomes a_b-c; the first replace treats the slash as a
                    // regex, the second matches plain text.
                    mPasswdKey = mPasswdKey?.replace("+", "-")

                    // The uid is read only if the raw message mentions uid anywhere; otherwise the
                    // view receives a null uid.
                    if (request.contains("uid"))
                        userUid = JSONObject(responseStr).getString("uid")
                    if (isFragStart)
                        mvpView.onPasswordSuccess(userUid, mPasswdKey)
                }


            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * From here on, parsed replies are forwarded to the view.
     */
    override fun onResume() {
        super.onResume()
        isFragStart = true
    }

    /**
     * After this, replies still update the fields but the view is not called.
     */
    override fun onStop() {
        super.onStop()
        isFragStart = false
    }


    /**
     * Returns at once when isAdd is true; email or gid null throws at the !!. Tears down the MQTT
     * session for gid before issuing the GET, and the outcome reaches the view only through
     * onSuccess or onError, since reassigning the local isAdd is not seen by the caller.
     */
    override fun addDevice(email: String?, gid: String?, isAdd: Boolean) {
        var isAdd = isAdd
        if (isAdd) return
        val zone = TimeZone.getDefault()
        val timezoneID = zone.id
        // For example Europe/Berlin becomes Europe-Berlin.
        val timezone = timezoneID.replace("/", "-")

        var auth = CGI.AM_AUTH_ADMIN
        if (mPasswdKey != null && !mPasswdKey!!.isEmpty()) {
            // With a stored key the auth becomes the admin constant, a colon, then the key.
            auth += ":" + mPasswdKey!!
        }

        LOG.e("addDevice  ==== gid =======  $gid")

        NativeAgent.destroyMqtt(gid)
        APIURL.AM_addDevice_URL(email!!, gid!!, timezone, auth, "", "", "")
                .httpGet()
                .responseString { _, response, result ->
                    val (bytes, error) = result
                    val status = response.statusCode.toString()
                    // A 200 calls onSuccess(true), another status without an error calls neither
                    // callback, and a request error calls onError(false); the final log line runs
                    // in every case.
                    if (error == null) {
                        if (status == "200") {
                            LOG.e("addDeviceSuccess =======$status")
                            isAdd = true

                            if (isFragStart)
                                mvpView.onSuccess(isAdd)
                        }
                    } else {
                        LOG.e("fail =======")
                        isAdd = false
                        if (isFragStart)
                            mvpView.onError(isAdd)
                    }
                    LOG.e("fail ===status====$status")
                }
    }

    /**
     * Wraps a server_set action with the given address in the message envelope and sends it
     * through NativeAgent's P2P call rather than PushMsgService.
     */
    override fun setResetAddress(ipAddress: String?) {
        val gid = CM.mCache?.dB30Gid
        val chat = JSONObject()
        try {
            chat.put("action", "server_set")
            chat.put("addr", ipAddress)
        } catch (ex: Exception) {
        }

        val msg = buildMessage(chat)
        NativeAgent.onSendP2pMsg(msg)
    }

    /**
     * Forwards a built message to a device through PushMsgService; a null id or body sends
     * nothing.
     */
    protected fun doSendChat(deviceId: String?, body: String?) {
        if (deviceId != null && body != null) {
            PushMsgService.SendMessage(deviceId, body)
        }
    }

    /**
     * Produces {"message":{"request":<request>,"subject":"video"}}; a failing put is swallowed and
     * the caller gets whatever was built so far.
     */
    private fun buildMessage(jsonObjRequest: JSONObject): String {
        val jsonInfo = JSONObject()
        val jsonRequest = JSONObject()
        try {
            jsonRequest.put("request", jsonObjRequest)
            jsonRequest.put("subject", "video")
            jsonInfo.put("message", jsonRequest)
        } catch (e: Exception) {

        }

        return jsonInfo.toString()
    }
}
