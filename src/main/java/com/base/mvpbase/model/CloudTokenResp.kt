/*
 * A mutable model for a token response, with a nested user record. Its Deserializer lets Fuel turn
 * a response body into this class through Gson.
 */
package com.base.mvpbase.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class CloudTokenResp {

    var msg: String? = null
    var isIsLogin: Boolean = false
    var token: String? = null
    var user: UserBean? = null

    class UserBean {

        var group_id: Int = 0
        var email: String? = null
        var type: String? = null
        var id: Int = 0
        var role_id: String? = null
        var group_name: String? = null
        var role_name: String? = null
        var payment_method: Int = 0
    }

    class Deserializer : ResponseDeserializable<CloudTokenResp> {
        /**
         * Builds a new Gson for each call. Fields missing from the JSON keep their initial values,
         * such as false or 0.
         */
        override fun deserialize(content: String) = Gson().fromJson(content, CloudTokenResp::class.java)
    }
}
