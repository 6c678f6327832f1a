/*
 * Models a per-device notification settings response. Each EmailBean holds a device id, push email
 * and SMS targets, and string enable flags, plus a list of email entries that each carry their own
 * enable string. The nested Deserializer lets the Fuel HTTP library turn a response body into this
 * object with Gson.
 */
package com.belrazo.mvp.mode

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class UserEmailInfoBean {

    var status: String? = null
    var data: List<EmailBean>? = null

    class EmailBean {

        var deviceID: String? = null
        var pushEmail: String? = null
        var pushEmailArr: MutableList<UserEmailBean>? = null
        var emailEn: String? = null
        var pushSms: String? = null
        var smsEn: String? = null
        var wxEn: String? = null
        var notifyEn: String? = null
        var tone: String? = null

        override fun toString(): String {
            return "EmailBean(deviceID=$deviceID, pushEmail=$pushEmail, pushEmailArr=$pushEmailArr, emailEn=$emailEn, pushSms=$pushSms, smsEn=$smsEn, wxEn=$wxEn, notifyEn=$notifyEn, tone=$tone)"
        }

        class UserEmailBean {
            var email: String? = null
            var enable: String? = null

            override fun toString(): String {
                // The printed label reads shareDeviceBean rather than the class name.
                return "shareDeviceBean(email=$email, enable=$enable)"
            }

        }

    }

    class Deserializer: ResponseDeserializable<UserEmailInfoBean>{
        override fun deserialize(content: String): UserEmailInfoBean? {
            val gson = Gson()
            val emailList = gson.fromJson(content, UserEmailInfoBean::class.java)
            return emailList
        }
    }
}
