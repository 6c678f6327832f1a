/*
 * Alarm push for one device: id, time and name are fixed, other fields default to 0 or null.
 */
package com.base.event

class OnAlarmPushMsgEvent (val deviceId: String, val time: String, val name: String){
    var phoneTime : Long = 0
    var timeZone : String? = null
    var dst : String? = null
    var itemEvent : String? = null
    var db20TimeStamp : Long = 0
}
