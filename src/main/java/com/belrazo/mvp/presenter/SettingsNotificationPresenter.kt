/*
 * Presenter for the notification settings screen: it posts a device's push and email preferences,
 * posts its email list, reads those settings back, and deletes a push email, all with Fuel
 * requests keyed by the cached username. Only getPsbInfo passes a result to the view. The
 * isFragStart flag, set by onResume and cleared by onStop, decides whether a reply may still reach
 * the view.
 */
package com.belrazo.mvp.presenter

import com.base.data.APIURL
import com.base.data.CGI
import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.belrazo.mvp.contract.SettingsNotificationContract
import com.belrazo.mvp.mode.UserEmailInfoBean
import org.json.JSONArray
import org.json.JSONObject

class SettingsNotificationPresenter : BaseRxLifePresenter<SettingsNotificationContract.IView>(), SettingsNotificationContract.IPresenter {

    companion object {
        private val LOG = com.base.utils.Log.log
    }
    /**
     * True only between onResume and onStop, and read inside the getPsbInfo callback rather than
     * when the request is made.
     */
    var isFragStart = false


    /**
     * 使用邮箱推送控制信息和邮箱
     * @param deviceID     迪备的SerialNo
     */
    override fun sendPushEmailInfo(deviceID: String, tone: String, emailEn: String) {
        // Needs a cached username: if the cache or its username is null, the !! throws before any
        // request is made.
        val jsonObj = JSONObject()
        jsonObj.put("userEmail", CM.mCache?.username!!)
        jsonObj.put("amToken", CGI.UAC_TOKEN)
        jsonObj.put("appID", CGI.AM_PACKAGE_NAME)

        val deviceObj = JSONObject()
        deviceObj.put("deviceID", deviceID)
        deviceObj.put("tone", tone)
        deviceObj.put("emailEn", emailEn)
        // The devices array holds just this one device, e.g.
        // [{"deviceID":"D1","tone":"t","emailEn":"1"}].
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

    /**
     * 设置是否推送邮箱
     * @param pushEmaillist     推送邮箱列表，enable 为空时按 "1" 处理；遇到空邮箱则不发送
     */
    override fun sendPushEmailSelect(deviceID: String, pushEmaillist: List<UserEmailInfoBean.EmailBean.UserEmailBean>?) {
        val jsonObj = JSONObject()
        jsonObj.put("userEmail", CM.mCache?.username!!)
        jsonObj.put("deviceID", deviceID)
        jsonObj.put("amToken", CGI.UAC_TOKEN)
        jsonObj.put("appID", CGI.AM_PACKAGE_NAME)

        val array = JSONArray()
        // A null list throws NullPointerException here rather than sending an empty emails array.
        val size = pushEmaillist?.size ?: throw  NullPointerException()
        for (i in 0 until (size)) {
            var jp = JSONObject()
            var email = pushEmaillist!![i]?.email
            var enable = pushEmaillist!![i]?.enable
            // An entry with a null or empty email ends the method with nothing posted, even for
            // entries already built; e.g. [a@x, ""] sends nothing.
            if (email != null && !email.isEmpty()) {
                // A missing or empty enable becomes "1": [{a@x, null}, {b@x, "0"}] is sent as
                // [{"email":"a@x","enable":"1"},{"email":"b@x","enable":"0"}].
                if (enable == null || enable!!.isEmpty()) {
                    enable = "1"
                }
            } else {
                return
            }
            jp.put("email", email)
            jp.put("enable", enable)
            array.put(jp)
        }
        jsonObj.put("emails", array)
        APIURL.AM_SetEmailSelect().httpPost()
                .jsonBody(jsonObj.toString())
                .responseString { request, response, result ->
                    // 响应结果不做处理
                    val (data, error) = result
                }
    }

    /**
     * 获取设备的推送信息和邮箱
     */
    override fun getPsbInfo(mdeviceId: String) {
        APIURL.AM_sendPsbInfo_URL(CM.mCache?.username!!, mdeviceId).httpGet()
                .responseObject(UserEmailInfoBean.Deserializer()) { request, response, result ->
                    val (bean, error) = result
                    if (error == null) {
                        // Each match overwrites single, so when several entries share the device
                        // ID the last one wins; IDs A, B, A with mdeviceId A pick the third.
                        var single: UserEmailInfoBean.EmailBean? = null
                        val fromData = bean?.data
                        val size = fromData?.size ?: 0
                        if (fromData != null && size > 0) {
                            for (i in 0 until (size)) {
                                if (mdeviceId == fromData[i].deviceID) {
                                    single = fromData[i]
                                }
                            }
                            // Empty data or no matching device reports nothing to the view,
                            // neither success nor error.
                            if (single != null && isFragStart) {
                                mvpView.onSuccess(single)
                            }
                        }
                    } else {
                        // Any request or parse error goes to onError, but only while the view is
                        // started.
                        if (isFragStart) {
                            mvpView.onError("")
                        }
                    }

                }
    }

    /**
     * 删除特定推送邮箱
     * @param pushEmail     推送邮箱的内容
     */
    override fun sendEmailDelete(email: String,gid : String, pushEmail: String) {
        // The three arguments go straight into the URL builder, and the request is a GET with no
        // body.
        APIURL.AM_delPushEmail(email,gid, pushEmail).httpGet()
                .responseString { request, response, result ->
                    // 响应结果不做处理
                    val (data, error) = result
                }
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
