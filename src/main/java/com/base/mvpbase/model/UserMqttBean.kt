/*
 * Data shape for a message with text and a nested udid parameter.
 */
package com.base.mvpbase.model

class UserMqttBean {

    var param: ParamBean? = null
    var msg: String? = null

    class ParamBean {
        var udid: String? = null
    }
}
