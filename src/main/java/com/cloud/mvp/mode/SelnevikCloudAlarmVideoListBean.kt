/*
 * Holds one alarm record for a device, with an optional attached video and flags for selection.
 * Both constructors copy their arguments into the same mutable properties and differ only in
 * whether a VideoBean is passed. Every property stays writable, so callers can change selection
 * state after construction.
 */
package com.cloud.mvp.mode

class SelnevikCloudAlarmVideoListBean {
    var id = 0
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
    var isVideo = 0
    var comments_count = 0
    var video: VideoBean? = null
    /**
     * Both constructors take non-null Booleans, so these two are set right after construction and
     * can only become null through a later assignment.
     */
    var selected: Boolean? = null
    var allAlarmorMarkbook: Boolean? = null

    /**
     * This is the only constructor that sets video.
     */
    constructor(id: Int, deviceID: String, itemName: String, itemID: String, alarmType: String, itemEvent: String, timeStamp: String, dst: String, timeZone: String, thingName: String, itemNumber: String, isVideo: Int, comments_count: Int, video: VideoBean, selected: Boolean, allAlarmorMarkbook: Boolean) {
        this.id = id
        this.deviceID = deviceID
        this.itemName = itemName
        this.itemID = itemID
        this.alarmType = alarmType
        this.itemEvent = itemEvent
        this.timeStamp = timeStamp
        this.dst = dst
        this.timeZone = timeZone
        this.thingName = thingName
        this.itemNumber = itemNumber
        this.isVideo = isVideo
        this.comments_count = comments_count
        this.video = video
        this.selected = selected
        this.allAlarmorMarkbook = allAlarmorMarkbook
    }

    /**
     * Takes no video argument, so video keeps its null default.
     */
    constructor(id: Int, deviceID: String, itemName: String, itemID: String, alarmType: String, itemEvent: String, timeStamp: String, dst: String, timeZone: String, thingName: String, itemNumber: String, isVideo: Int, comments_count: Int, selected: Boolean, allAlarmorMarkbook: Boolean) {
        this.id = id
        this.deviceID = deviceID
        this.itemName = itemName
        this.itemID = itemID
        this.alarmType = alarmType
        this.itemEvent = itemEvent
        this.timeStamp = timeStamp
        this.dst = dst
        this.timeZone = timeZone
        this.thingName = thingName
        this.itemNumber = itemNumber
        this.isVideo = isVideo
        this.comments_count = comments_count
        this.selected = selected
        this.allAlarmorMarkbook = allAlarmorMarkbook
    }

    /**
     * Has only a primary constructor, so every field, including the nullable strings, must be
     * passed when it is built.
     */
    class VideoBean(var alarm_id: Int, var device_id: String?, var id: Int, var namename: String?, var timeStamp: String?, var imgPath: String?, var videoPath: String?, var bookmark: Int)
}
