/*
 * Models a purchase response as a tree that Gson fills by reflection: BuyBean holds a status and
 * one DataBean, which holds a list of PlanListBean entries, and the nested Deserializer lets Fuel
 * turn response text into that tree.
 */
package com.cloud.mvp.mode

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.io.Serializable

/**
 * Gson matches JSON keys to these field names exactly, so keys absent from the JSON leave the
 * defaults shown.
 */
class BuyBean : Serializable {

    var status: Int = 0
    var data: DataBean? = null

    class DataBean : Serializable {

        var price_name: String? = null
        var type: Int = 0
        var reduce_amount: Int = 0
        var user_id: Int = 0
        var device_ids: String? = null
        var plan_name: String? = null
        var payment: String? = null
        var amount: String? = null
        var id: String? = null
        var status: Int = 0
        /**
         * Gson reads the JSON key isIsFree literally, because it uses the backing field name.
         */
        var isIsFree: Boolean = false
        var create_time: Long = 0
        var last_update_time: Long= 0
        var isIsFirst: Boolean = false
        var plan_id: Int = 0
        var planList: List<PlanListBean>? = null

        class PlanListBean : Serializable {

            var id: Int = 0
            var user_id: Int = 0
            var plan_id: Int = 0
            var plan_name: String? = null
            var price_id: Int= 0
            var price_name: String? = null
            var length_term: Int = 0
            var is_active: Int = 0
            var active_time: String? = null
            var stop_time: String? = null
            var quantity: Int = 0
            var is_used: Int = 0
            var text_message: Int = 0
            var download_time: Int = 0
            var is_alerm: Int = 0
            var share: Int = 0
            var bookmark: Int = 0
            var remark: Int = 0
            var live_view: Int = 0
            var amount: Int = 0
            var order_id: Int = 0
            var email: String? = null
            /**
             * As Any?, this takes whatever generic form Gson gives the JSON value, such as a map,
             * list, string or number.
             */
            var features: Any? = null
            var creat_time: String? = null
            var device_id: String? = null
        }
    }

    class Deserializer : ResponseDeserializable<BuyBean>{
        override fun deserialize(content: String): BuyBean? = Gson().fromJson(content,BuyBean::class.java)
    }
}
