/*
 * Shared string constants: the project, app and sender identifiers and server key for cloud
 * messaging, plus key names for notification body, title, sound, icon and channel.
 */
package com.login.fcm

object KeyUtils {
    //返回项目唯一标识id
    val project = "YOUR_PROJECT_ID"
    val appidfcm = "YOUR_FCM_APP_ID"
    val server_key =
        "YOUR_FCM_SERVER_KEY"
    val senduser_id = "YOUR_SENDER_ID" //发送用户id

    val BODY = "body"
    val TITLE = "title"
    val SOUND = "sound"
    val ICON = "icon"


    /**
     * 通知渠道id
     */
    val CHANNEL_ID = "channel_id"
    /**
     * 通知渠道名称
     */
    val CHANNEL_NAME = "channel_name"


}
