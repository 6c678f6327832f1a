/*
 * A mutable holder with the same nested shape and field names as AlarmBean. It is a separate type,
 * so values of one cannot be assigned to the other.
 */
package com.base.mvpbase.model

class AlarmPushBean {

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
            /**
             * Stays null unless set; the String fields here keep their text as given, with no
             * parsing into numbers or times.
             */
            var url: UrlBean? = null

            class UrlBean {

                var bucket: String? = null
                var key: String? = null
                var type: String? = null
            }
        }
    }
}
