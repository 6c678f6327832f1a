/*
 * Holds the fields of a login reply; the nested deserializer lets a Fuel request build it from a
 * JSON body.
 */
package com.login.mvpBase.mode

import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.io.InputStream
import java.io.Reader

class LoginResp {
    var status: String? = null

    var token: String? = null

    var prvt: String? = null

    class Deserializer : ResponseDeserializable<LoginResp> {
        /**
         * Gson maps JSON keys to fields by name, so absent keys leave fields null.
         */
        override fun deserialize(content: String): LoginResp? = Gson().fromJson(content, LoginResp::class.java)
    }
}
