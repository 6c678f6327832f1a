/*
 * Models a cloud order response: a top-level status plus a DataBean carrying the order fields and
 * its list of PlanListBean plan entries. The nested Deserializer lets Fuel build this object from
 * a response body by passing the text to Gson. Gson fills the public vars by matching JSON keys to
 * field names exactly, so the snake_case names must stay as written.
 */
package com.cloud.mvp.mode

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class CloudOrderPlanInFoBean {

    var status: Int = 0
    var data: DataBean? = null

    class DataBean {

         var user_id: Int = 0
         var plan_id: String? = null
         var amount: String? = null
         var device_ids: String? = null
         var payment: String? = null
         var type: Int = 0
         var plan_name: String? = null
         var price_name: String? = null
         var status: Int = 0
         var reduce_amount: Int = 0
         var create_time: Long = 0
         var last_update_time: Long = 0
         var id: String? = null
         var left_time: Int = 0
         /**
          * Gson builds the bean through its no-argument constructor, so the initializer runs
          * first; if the key is absent, this reads true rather than false.
          */
         var isUpgrade: Boolean = true
         var alipay_url: String? = null
        var planList: List<PlanListBean>? = null

        class PlanListBean {

             var id: Int = 0
             var plan_id: Int = 0
             var plan_name: String? = null
             var price_id: Int = 0
             var price_name: String? = null
             var order_id: Int = 0
             var user_id: Int = 0
             var email: String? = null
             var device_id: String? = null
            /**
             * This and the other time fields here are strings, while DataBean keeps create_time
             * and last_update_time as Long.
             */
            var creat_time: String? = null
             var quantity: Int = 0
             var is_used: Int = 0
            var active_time: String? = null
             var is_active: Int = 0
            var stop_time: String? = null
             /**
              * Typed Any so that Gson accepts any JSON shape here, producing generic maps, lists,
              * strings or numbers that callers must cast.
              */
             var features: Any? = null
             var download_time: Int = 0
            var remark: Int = 0
            var live_view: Int = 0
             var is_alerm: Int = 0
            var share: Int = 0
            var bookmark: Int = 0
            var text_message: Int = 0
            var length_term: Int = 0
            var amount: Double = 0.toDouble()
            var reduce_amount: Double = 0.toDouble()
        }
    }

    internal class Deserializer : ResponseDeserializable<CloudOrderPlanInFoBean> {
        /**
         * A new Gson instance is created for every call, and malformed JSON makes fromJson throw
         * rather than return a partial bean.
         */
        override fun deserialize(content: String) =
                Gson().fromJson(content, CloudOrderPlanInFoBean::class.java)
    }
}
