/*
 * Models a cloud history response as a status, counts and a list of alarm rows, which the nested
 * Deserializer builds from JSON with Gson for the Fuel HTTP library. Each row keeps the raw epoch
 * seconds, a GMT offset and a DST flag. updateTime turns these into a display time, a display day
 * in the date order read from the cache, a compact cloud day string and a today-or-yesterday
 * marker. timeStamp and timeZone must be set before updateTime runs, because both are read without
 * null checks.
 */
package com.belrazo.mvp.mode

import com.base.data.CM
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class HistoryCloudBean {
    var status: Int = 0
    var checkPlan: Int = 0
    var msg: String? = null
    var count: String? = null
    var rows: MutableList<RowsBean> = arrayListOf()

    class RowsBean {
        var id: Int = 0
        var deviceID: String? = null
        var itemName: String? = null
        var itemID: String? = null
        var alarmType: String? = null
        var itemEvent: String? = null
        var timeStamp: String? = null
        var dst: String? = null
        var timeZone: String? = null
        var thingName: String? = null
        var itemNumber: String? = null
        var isVideo: Int = 0
        var is_answer: Int = 0
        var imgUrl: String? = null
        var videoUrl: String? = null
        var isShowCheck: Boolean = false
        // Set to 1 when the alarm day equals today's date and 2 when it equals yesterday's; any
        // other day leaves the previous value, which starts at 0.
        var dateView: Int = 0
        // alarmTime, alarmDay, cloudDay, dateView and sdfIndex are all written by updateTime, and
        // only updateTime can write alarmDay and cloudDay.
        var alarmTime: String = ""
        var alarmDay: String = ""
            private set
        var cloudDay: String? = null
            private set
        // setIndex stores this date order, but updateTime overwrites it whenever the memory cache
        // or the saved device setting holds a value.
        private var index: Int = 0
        var sdfIndex = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        var flag: Boolean = false
        private val sdf = SimpleDateFormat("HH:mm:ss", Locale.US)
        private val sdf_ymd = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        private val sdf_mdy = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        private val sdf_dmy = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        private val sdf_cloud = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)

        fun setIndex(index: Int) {
            this.index = index
        }

        fun updateTime() {
            // timeStamp holds epoch seconds as decimal text; null or non-numeric text makes
            // parseLong throw NumberFormatException.
            var time: Long = java.lang.Long.parseLong(timeStamp)
            // timeZone is appended to "GMT", so a value such as "+8" gives GMT+08:00; an ID that
            // cannot be parsed makes getTimeZone fall back to plain GMT.
            val mTimeZone: TimeZone = TimeZone.getTimeZone("GMT" + timeZone!!)

            val time_today = System.currentTimeMillis()
            // Yesterday is taken as exactly 86,400,000 ms before now.
            val time_yesterday = System.currentTimeMillis() - (1000 * 60 * 60 * 24)

            // A dst value of "1" adds one hour (3600 s) to the seconds before they are converted
            // to milliseconds.
            if ("1" == dst){
                time += 3600
            }
            var date = Date(time * 1000)

            sdf.timeZone = mTimeZone
            alarmTime = sdf.format(date)

            // Date format index: 1 = MM/dd/yyyy, 2 = dd/MM/yyyy, otherwise yyyy/MM/dd
            val cache = CM.mCache
            val db30Gid = cache?.getDB30Gid()

            val memoryCache = CM.mMemoryCache

            // The key is the group id followed by "date_format". A non-empty memory-cache value
            // takes precedence; otherwise the saved device setting is used, and if both are empty,
            // index keeps its earlier value. Non-numeric text makes toInt throw.
            val s = memoryCache?.get(db30Gid + "date_format")
            if (!s.isNullOrEmpty()) {
                index = s.toInt()
            } else {
                // Unlike the safe call above, this line requires mCache to be non-null.
                val saveIndex: String? = CM.mCache!!.getDeviceTime(db30Gid)
                if (!saveIndex.isNullOrEmpty()) {
                    index = saveIndex.toInt()
                }
            }

            // Each branch formats the alarm, now and now minus a day with one pattern and zone,
            // then compares the strings, so two instants on the same local calendar day give
            // dateView 1.
            if (index == 1) {
                sdf_mdy.timeZone = mTimeZone
                alarmDay = sdf_mdy.format(date)
                // sdf_cloud never has its zone set, so cloudDay uses the default zone.
                cloudDay = sdf_cloud.format(date)

                var date_today = Date(time_today)
                var date_yesterday = Date(time_yesterday)
                var str_today: String = sdf_mdy.format(date_today)
                var str_yesterday: String = sdf_mdy.format(date_yesterday)

                // sdfIndex is replaced with a date-time pattern in the same day order; its time
                // zone is left at the default.
                sdfIndex = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US)

                if (str_today == alarmDay){
                    dateView = 1
                }else if(str_yesterday == alarmDay){
                    dateView = 2
                }
            }else if (index == 2){
                sdf_dmy.timeZone = mTimeZone
                alarmDay = sdf_dmy.format(date)
                cloudDay = sdf_cloud.format(date)

                var date_today = Date(time_today)
                var date_yesterday = Date(time_yesterday)
                var str_today: String = sdf_dmy.format(date_today)
                var str_yesterday: String = sdf_dmy.format(date_yesterday)

                sdfIndex = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)

                if (str_today == alarmDay){
                    dateView = 1
                }else if(str_yesterday == alarmDay){
                    dateView = 2
                }
            }else {
                sdf_ymd.timeZone = mTimeZone
                alarmDay = sdf_ymd.format(date)
                cloudDay = sdf_cloud.format(date)

                var date_today = Date(time_today)
                var date_yesterday = Date(time_yesterday)
                var str_today: String = sdf_ymd.format(date_today)
                var str_yesterday: String = sdf_ymd.format(date_yesterday)

                sdfIndex = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)

                if (str_today == alarmDay){
                    dateView = 1
                }else if(str_yesterday == alarmDay){
                    dateView = 2
                }
            }
        }
    }

    /**
     * Each call parses the whole body with a new Gson instance. Malformed JSON makes fromJson
     * throw JsonSyntaxException, and empty content returns null.
     */
    class Deserializer: ResponseDeserializable<HistoryCloudBean>{
        override fun deserialize(content: String): HistoryCloudBean? {
            val gson = Gson()
            val historyCloudResult = gson.fromJson(content, HistoryCloudBean::class.java)
            return historyCloudResult
        }
    }
}
