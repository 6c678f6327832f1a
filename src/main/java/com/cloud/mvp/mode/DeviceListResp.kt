/*
 * Maps a device-list JSON response: a status string, a ListBeanX wrapper holding device records
 * and share entries, and reqAMSvr. Every field is a nullable String or nullable nested object.
 * Absent keys therefore stay null, and numeric-looking values such as period, day or timezone
 * arrive as text. Fuel uses the nested Deserializer to parse a response body into this shape
 * through Gson.
 */
package com.cloud.mvp.mode

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * 設備 列表
 *
 */
class DeviceListResp {

    internal class Deserializer : ResponseDeserializable<DeviceListResp> {
        override fun deserialize(content: String) = Gson().fromJson(content, DeviceListResp::class.java)
    }

    var status: String? = null
    /**
     * Device records sit one level deeper, so callers reach them as list?.list, and share entries
     * as list?.share.
     */
    var list: ListBeanX? = null
    var reqAMSvr: String? = null

    class ListBeanX {
        var list: List<ListBean>? = null
        var share: List<ShareBean>? = null

        class ListBean {

            var auth: String? = null
            var deviceID: String? = null
            var productID: String? = null
            var enu_modelid: String? = null
            var deviceAlias: String? = null
            var deviceOrder: String? = null
            var cmdIP: String? = null
            var cmdDomain: String? = null
            var period: String? = null
            var time: String? = null
            var day: String? = null
            var timezone: String? = null
        }

        class ShareBean {

            var deviceID: String? = null
            var shared: String? = null
        }
    }
}
