/*
 * Models one service price plan that Gson fills from JSON through Fuel's deserializer hook,
 * keeping price and length_term as the strings received.
 */
package com.cloud.mvp.mode

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class ServicePicePlan {
    var id: Int = 0
    var bs_service_plan_id: String? = null
    var name: String? = null
    var price: String? = null
    var length_term: String? = null

    class Deserializer : ResponseDeserializable<ServicePicePlan> {
        override fun deserialize(content: String): ServicePicePlan {
            return Gson().fromJson(content, ServicePicePlan::class.java)
        }
    }
}
