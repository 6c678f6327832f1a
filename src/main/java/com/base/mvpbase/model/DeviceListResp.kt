/*
 * A mutable model for a device list response: a status, a server field and a nested object that
 * holds two lists. One list has the shared-device entries and the other has the full device
 * entries. Its Deserializer passes the response text to Gson for Fuel.
 */
package com.base.mvpbase.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class DeviceListResp {

    var status: String? = null
    var reqAMSvr: String? = null
    var list: ListBeanX? = null

    class ListBeanX {
        /**
         * Either list stays null when the JSON leaves it out, while an empty JSON array gives an
         * empty list.
         */
        var share: List<ShareBean>? = null
        var list: List<ListBean>? = null

        class ShareBean {

            var deviceID: String? = null
            var shared: String? = null
        }

        class ListBean {

            var deviceID: String? = null
            var productID: String? = null
            var enu_modelid: String? = null
            var auth: String? = null
            var deviceAlias: String? = null
            var deviceOrder: String? = null
            var cmdIP: String? = null
            var cmdDomain: String? = null
            var period: String? = null
            var time: String? = null
            var day: String? = null
            var timezone: String? = null
        }
    }

    class Deserializer : ResponseDeserializable<DeviceListResp> {
        /**
         * Builds a new Gson for each call, and malformed JSON makes fromJson throw a
         * JsonSyntaxException.
         */
        override fun deserialize(content: String) = Gson().fromJson(content, DeviceListResp::class.java)
    }
}
