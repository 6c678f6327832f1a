/*
 * Models the order-list response. Deserializer parses the body with Gson into orders, each
 * carrying its own plan entries, matching fields to JSON keys by name. The nested PlanListBean is
 * a separate type from the top-level PlanListBean class.
 */
package com.cloud.mvp.mode

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

import java.io.Serializable

class MyOrderListBean : Serializable {

    var msg: String? = null
    /**
     * The element type is nullable, so a null entry in the JSON array stays in the list and
     * callers must check each order.
     */
    var orderList: MutableList<OrderListBean?> = mutableListOf()

    class Deserializer : ResponseDeserializable<MyOrderListBean> {
        override fun deserialize(content: String): MyOrderListBean? = Gson().fromJson(content, MyOrderListBean::class.java)
    }

    class OrderListBean : Serializable {

        var id: String? = null
        var amount: String? = null
        var payment: Int = 0
        var device_ids: String? = null
        var user_id: Int = 0
        var plan_id: Int = 0
        var plan_name: String? = null
        var reduce_amount: String? = null
        var last_update_time: String? = null
        var status: String? = null
        var create_time: String? = null
        var auto_pay: Int = 0
        var type: Int = 0//1表示存储相关文件视频或者图片 2使用一段时间的套餐
        var isdelete: Int = 0
        /**
         * Stays null when the JSON has no planList key, unlike orderList, which defaults to an
         * empty list.
         */
        var planList: MutableList<PlanListBean>? = null

        class PlanListBean : Serializable {

            var id: Int = 0
            var order_id: Int = 0
            var plan_id: Int = 0
            var plan_name: String? = null
            var user_id: Int = 0
            var device_id: String? = null
            var is_used: Int = 0
            var is_active: Int = 0
            var is_alerm: Int = 0
            var bookmark: Int = 0
            var remark: Int = 0
            var text_message: Int = 0
            var live_view: Int = 0
            var share: Int = 0
            var email: String? = null
            var download_time: Int = 0
            var active_time: String? = null
            var creat_time: String? = null
            var stop_time: String? = null
            /**
             * Declared as Any, so Gson fills it with whatever JSON shape arrives: for example, a
             * number becomes a Double and an object becomes a map.
             */
            var features: Any? = null
            var quantity: Int = 0
            var price_id: Int = 0
            var price_name: String? = null
            var length_term: Int = 0
        }
    }

}
