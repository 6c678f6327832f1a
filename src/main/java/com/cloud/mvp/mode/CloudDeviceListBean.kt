/*
 * Models the device-list response as mutable fields that Gson fills: CloudDeviceListBean holds a
 * status, a message, a switch flag and a list of DeviceListBean entries, each of which may carry
 * one PlanBean. Deserializer plugs into Fuel so a response string becomes this tree in one call.
 */
package com.cloud.mvp.mode

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.io.Serializable

class CloudDeviceListBean : Serializable {
    /**
     * Starts as an empty list, so when the key is missing, callers iterate nothing instead of
     * meeting null.
     */
    var deviceList:MutableList<DeviceListBean> = ArrayList()
    var msg: String? = null
    var cloud_switch: Int = 0
    var status: Int = 0

    /**
     * Every nested class also implements Serializable, because Java serialization of the outer
     * bean walks into these fields and would fail on a non-serializable one.
     */
    class DeviceListBean : Serializable {
        var isSelect_Status: Boolean = false
        var shareAck: String? = null
        var period: String? = null
        var plan: PlanBean? = null
        var timeStamp: String? = null
        var model: String? = null
        var customerID: String? = null
        var id: Int = 0
        var adminAlias: String? = null
        var timezone: String? = null
        var userEmail: String? = null
        var deviceAlias: String? = null
        var deviceZone: String? = null
        var adminEmail: String? = null
        var online: Int = 0
        var deviceOrder: String? = null
        var auth: String? = null
        var time: String? = null
        var productID: String? = null
        var appID: String? = null
        var dcID: String? = null
        var modelID: String? = null
        var status: String? = null
        var network: String? = null
        var day: String? = null
        var userAlias: String? = null
        var deviceID: String? = null

        /**
         * Boxed Int?, so a JSON null is stored as null, while a missing key keeps 0.
         */
        var planType:Int? = 0

        class PlanBean : Serializable {

            var id: Int = 0
            var order_id: Int= 0
            var user_id: Int = 0
            var device_id: String? = null
            var history_id: Int = 0
            var price_id: Int = 0
            var quantity: Int = 0
            var due_time: Long= 0
            var state: Int = 0
            var is_active: Int = 0
            var length_term: Int = 0
            var download_time: Int = 0
            var is_alerm: Int = 0
            var share: Int= 0
            var bookmark: Int = 0
            var remark: Int= 0
            var live_view: Int= 0
            var text_message: Int = 0
            var bs_service_plan_id: Int = 0
            var amount: String? = null
            var price: String? = null
            var description: String? = null
            var update_time: String? = null
            var active_time: String? = null
            var create_time: String? = null
        }
    }

    class Deserializer: ResponseDeserializable<CloudDeviceListBean> {
        /**
         * Exceptions that Gson raises on malformed JSON propagate out of deserialize.
         */
        override fun deserialize(content:String) : CloudDeviceListBean?
                = Gson().fromJson(content,CloudDeviceListBean::class.java)
    }
}
