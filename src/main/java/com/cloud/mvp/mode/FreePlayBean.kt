/*
 * Models a response holding a token and an order whose fields Gson fills from JSON. Fuel uses the
 * nested Deserializer to build it from the response body text.
 */
package com.cloud.mvp.mode

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class FreePlayBean {

    var token: String? = null
    var order: OrderBean? = null

    class OrderBean {

         var user_id: Int = 0
         var plan_id: String? = null
         var amount: String? = null
         var price_id: String? = null
         var quantity: String? = null
         var payment: String? = null
         var type: Int = 0
         /**
          * Arrives as a JSON array of strings, unlike the plain string device_ids field in
          * CloudOrderPlanInFoBean.DataBean.
          */
         var device_ids: List<String>? = null
    }

    internal class Deserializer : ResponseDeserializable<FreePlayBean> {
        override fun deserialize(content: String) = Gson().fromJson(content, FreePlayBean::class.java)
    }
}
