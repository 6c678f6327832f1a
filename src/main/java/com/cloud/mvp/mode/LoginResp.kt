/*
 * Holds the login reply, which Deserializer builds from the response body with Gson; unlike the
 * other beans here, it is not Serializable.
 */
package com.cloud.mvp.mode

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class LoginResp {

    var status: String? = null
    var token: String? = null
    var prvt: String? = null //是否是管理员账户

    class Deserializer : ResponseDeserializable<LoginResp> {
        override fun deserialize(content: String): LoginResp? = Gson().fromJson(content, LoginResp::class.java)
    }


}
