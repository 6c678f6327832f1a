/*
 * A plain mutable holder for a nested alarm message. The message wraps a subject and a response,
 * and the response describes a device item event with an optional url record.
 */
package com.base.mvpbase.model

class AlarmBean {

    /**
     * Every field is nullable and starts as null, so readers must check each level before reaching
     * nested values.
     */
    var message: MessageBean? = null

    class MessageBean {

        var subject: String? = null
        var response: ResponseBean? = null

        class ResponseBean {

            var deviceID: String? = null
            var itemName: String? = null
            var itemID: String? = null
            var alarmType: String? = null
            var itemEvent: String? = null
            var timeStamp: String? = null
            var dst: String? = null
            var timeZone: String? = null
            var url: UrlBean? = null

            class UrlBean {

                var bucket: String? = null
                var key: String? = null
                var type: String? = null
            }
        }
    }
}
