/*
 * Describes the alarm-history response. Deserializer turns the response body into a HistoryBean
 * with Gson, whose field names must match the JSON keys exactly. This fills the ListBean records,
 * and each record's VideoBean, by reflection. Every class here is Serializable, so a whole history
 * object can be serialized together with its records and videos.
 */
package com.cloud.mvp.mode

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

import java.io.Serializable

class HistoryBean : Serializable {

    var status: Int = 0
    var total: String? = null// total报警总条数
    /**
     * Starts empty, so a response with no list key still yields an empty list rather than null.
     */
    var list: MutableList<ListBean> = mutableListOf()

    class Deserializer : ResponseDeserializable<HistoryBean> {
        override fun deserialize(content: String): HistoryBean? = Gson().fromJson(content, HistoryBean::class.java)
    }

    class ListBean : Serializable {

        var selected: Boolean = false // true 编辑状态 选中 false 编辑状态未选中
        var id: Int = 0
        var timeZone: String? = null
        var user_id: Int = 0
        var deviceID: String? = null
        var alarmType: String? = null
        var dst: String? = null
        var itemName: String? = null
        var itemID: String? = null
        var itemNumber: String? = null
        var comments_count: Int = 0//评论数
        var isVideo: Int = 0
        var itemEvent: String? = null
        var timeStamp: String? = null
        var thingName: String? = null
        var video: VideoBean? = null

        class VideoBean : Serializable {

            var id: Int = 0
            var name: String? = null
            var bookmark: Int = 0//是否收藏
            var alarm_id: Int = 0
            var device_id: String? = null
            var timeStamp: String? = null
            var imgPath: String? = null
            var videoPath: String? = null
            var is_answer: Int = 0
        }

    }
}
