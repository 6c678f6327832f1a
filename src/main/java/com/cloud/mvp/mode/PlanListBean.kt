/*
 * Models the paged plan catalogue. Deserializer reads the body with Gson into a total count and
 * rows of RowsBean, one per plan. Unlike the order beans, it is not Serializable.
 */
package com.cloud.mvp.mode

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class PlanListBean {

    var total: String? = null//总条数
    /**
     * Null, not empty, when the JSON has no rows key, so callers must check it before iterating.
     */
    var rows: MutableList<RowsBean>? = null

    class Deserializer : ResponseDeserializable<PlanListBean> {
        override fun deserialize(content: String): PlanListBean? = Gson().fromJson(content, PlanListBean::class.java)
    }

    class RowsBean {

        var id: Int = 0
        var create_time: String? = null
        var name: String? = null //套餐名称
        var description: String? = null //描述
        var bookmark: Int = 0
        var text_message: Int = 0
        var live_view: Int = 0
        var is_alerm: Int = 0
        var video_save: Int = 0   //如果是图片计划则表示图片的数量
        var video_share: Int = 0
        var video_stream: Int = 0
        var download_time: Int = 0//video_stream video_share 没有值则是无限制
        var active_time: String? = null
        var is_active: Int = 0//1可用 0不可用
        var features: String? = null//0表示支持单独购买该计划 1表示不支持只能通过附加计划包含
        var update_time: String? = null
    }

}
