/*
 * Models a JSON reply with a nested user object holding alias, photo and phone number, parsed by
 * Gson through Fuel's Deserializer.
 */
package com.base.mvpbase.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class UserInfoResp {

    var user: UserBean? = null

    class UserBean {
        var userAlias: String? = null
        var userPhoto: String? = null
        var userPhoneNum: String? = null
    }

    class Deserializer : ResponseDeserializable<UserInfoResp> {
        override fun deserialize(content: String): UserInfoResp? = Gson().fromJson(content, UserInfoResp::class.java)
    }
}
