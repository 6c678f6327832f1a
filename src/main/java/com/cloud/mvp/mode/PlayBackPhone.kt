/*
 * Parses a JSON response through Fuel and Gson into a status, a message and a list of typed phone
 * entries.
 */
package com.cloud.mvp.mode

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class PlayBackPhone {

    var status: Int = 0
    var msg: String? = null
    /**
     * Stays null when the response has no phoneList key.
     */
    var phoneList: List<PhoneListBean>? = null

    class PhoneListBean {
        var id: Int = 0
        var type: String? = null
        var phone: String? = null
    }
    class Deserializer : ResponseDeserializable<PlayBackPhone> {
        override fun deserialize(content: String): PlayBackPhone {
            return Gson().fromJson(content, PlayBackPhone::class.java)
        }
    }
}
