/*
 * Models a JSON reply carrying relay, PSB, DIB and UAC domains and IPs, ports and a token. Fuel
 * passes the body to Deserializer, and Gson maps it onto the nested bean.
 */
package com.base.mvpbase.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class UibReturn {

    var uibReturn: UibReturnBean? = null

    class UibReturnBean {
        /**
         * The JSON key contains a space, so no property name can match it and it is mapped
         * explicitly.
         */
        @SerializedName("Return status")
        var returnStatus: String? = null
        var relayDomain: String? = null
        var psbDomain: String? = null
        var relayIP: String? = null
        var psbIP: String? = null
        var relayPort: String? = null
        var dibDomain: String? = null
        var uacDomain: String? = null
        var dibIP: String? = null
        var uacIP: String? = null
        var p2pPort: String? = null
        var token: String? = null
    }

    class Deserializer : ResponseDeserializable<UibReturn> {
        override fun deserialize(content: String): UibReturn? = Gson().fromJson(content, UibReturn::class.java)
    }
}
