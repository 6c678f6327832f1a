/*
 * Parses a JSON response, through Fuel's deserializer hook and Gson, into a status code and a list
 * of comment entries whose keys match the property names.
 */
package com.cloud.mvp.mode

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class PlayBackCommentsBean {

    var status: Int = 0
    /**
     * Starts empty, so a response without a list key still yields an empty list.
     */
    var list: MutableList<ListBean> = arrayListOf()

    class ListBean {
        var avatar: String? = null
        var bs_alarm_id: Int = 0
        var content: String? = null
        var id: Int = 0
        var read: String? = null
        var timeStamp: String? = null
        var user_email: String? = null
        var user_id: Int = 0
    }

    class Deserializer : ResponseDeserializable<PlayBackCommentsBean> {
        override fun deserialize(content: String): PlayBackCommentsBean {
            return Gson().fromJson(content, PlayBackCommentsBean::class.java)
        }
    }
}
