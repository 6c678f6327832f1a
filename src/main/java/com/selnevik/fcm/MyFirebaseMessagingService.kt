/*
 * Receives Firebase Cloud Messaging pushes and turns their data payload into system notifications.
 * onMessageReceived checks the application cache and a flag, then hands the data map to
 * sendNotification. sendNotification takes one of two paths. A payload with "cmsg" text is posted
 * as its own notification right away. Any other payload is treated as a device event: its fields
 * are decoded into a title (device alias plus event description), a local-time line, an alarm flag
 * and a sound index, and these are passed to showNotification. showNotification picks the activity
 * to open on tap, packs the event fields into that intent, and chooses either a bundled sound with
 * a long vibration or the default sound. onNewToken stores refreshed tokens in CM.mCache.
 */
package com.selnevik.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.text.TextUtils
import android.util.Log

import com.base.data.CM
import com.base.mqttServer.SystemUy
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.selnevik.MainApplication
import com.selnevik.SystemUtility
import com.selnevik.w120plus.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Uses the phone's default time zone and is used only for the content text on the "cmsg" path.
     */
    var sDateFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
    private var numMessages = 0
    /**
     * Indexed by soundStatus minus one in showNotification for devices other than DB20 and DB30.
     * For example, status "1" picks classic and "5" picks woof, the same order as the tone names
     * matched in sendNotification after their Default entry.
     */
    private val sound = arrayOf(
        R.raw.classic,
        R.raw.bleep,
        R.raw.flow,
        R.raw.warningalarm,
        R.raw.woof
    )

    /**
     * Indexed directly by soundStatus 0 to 5 for DB20 and DB30 event "35". Index 0 is ringtone1,
     * which lines up with the "Ringtone1" name mapping to "0" in sendNotification.
     */
    private val sound_db20 = arrayOf(
        R.raw.ringtone1,
        com.module.wdb80.R.raw.doorbell1,
        com.module.wdb80.R.raw.doorbell2,
        com.module.wdb80.R.raw.doorbell3,
        com.module.wdb80.R.raw.doorbell4,
        com.module.wdb80.R.raw.doorbell5
    )

    /**
     * The !! on the message throws if it is null. Nothing is shown when the cache is null, when
     * exit is "0", when the data map is empty, or when isSendGCMNotifiaction holds any non-null
     * value.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        remoteMessage!!.notification
        val data = remoteMessage.data
        Log.e("aaaa", "firebaseMessagingService--->> ${data.toString()}")
        val mainApplication: MainApplication = MainApplication.getInstance()
        if (mainApplication.cache != null) {
            val exit = mainApplication.cache.exit
            if (exit != null && exit == "0") {
                return
            }
            // Only a null isSendGCMNotifiaction lets the notification through, so even a false
            // value suppresses it.
            if (data != null && data.isNotEmpty() && mainApplication.isSendGCMNotifiaction == null) {
                sendNotification(data)
            }
        }
    }

    /**
     * CM.mCache!! throws if the cache has not been created before a token arrives.
     */
    override fun onNewToken(token: String?) {
        CM.mCache!!.fcmToken = token
        Log.e("fcm", "fcm onNewToken ======>>>> $token")
    }

    /**
     * A non-empty "cmsg" selects the simple text path. Otherwise the payload is read as a device
     * event and ends in showNotification.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun sendNotification(data: Map<String, String>) {

        val text = data["cmsg"]
        if (text != null && text.isNotEmpty()) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val nfIntent = Intent()
            nfIntent.setClassName(packageName, "com.selnevik.activity.LoginActivity")
            // Request code 100 with FLAG_UPDATE_CURRENT means a later PendingIntent for the same
            // LoginActivity component, including one from showNotification, reuses this one and
            // replaces its extras.
            val pendingIntent =
                PendingIntent.getActivity(this, 100, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val mTime = sDateFormat.format(Date())
            val mBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon)

            // The title is the pushed text and the body is the phone's current clock time, not a
            // time from the payload.
            val notification =
                NotificationCompat.Builder(this, "FCM_channnelId").setContentTitle(text)
                    .setContentText(mTime).setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent).setContentInfo("")
                    .setDefaults(Notification.DEFAULT_VIBRATE).setLargeIcon(mBitmap)
                    .setSmallIcon(R.drawable.icon_gcm)

            // Channels exist only from API 26 (Android 8.0). Creating a channel again with the
            // same ID does not add a duplicate, so running this on every message keeps
            // "FCM_channnelId" available for the builder above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel =
                    NotificationChannel("FCM_channnelId", "FCM_name", NotificationManager.IMPORTANCE_DEFAULT)
                notificationManager.createNotificationChannel(channel)
            }
            // The fixed ID 0 makes each new "cmsg" notification replace the previous one,
            // separately from event notifications, which use a different ID.
            notificationManager.notify(0, notification.build())
        } else {
            var deviceAlias = data["deviceAlias"] ?: ""
            var itemEvent = data["itemEvent"]
            val deviceID = data["deviceID"]
            val timeZone = data["timeZone"]
            val timeStamp = data["timeStamp"]
            val dst = data["dst"]
            val tone = data["tone"]
            var itemName = data["itemName"]
            val alarmType = data["alarmType"]
            // JSON that may hold "itemNameCode" and "num"
            val itemDef = data["itemDef"]
            val itemNameCode = data["itemNameCode"] ?: ""
            val num = data["num"] ?: ""
            var soundStatus: String? = null
            var isAlarm = false

            val arrItemNameCode =
                resources.getStringArray(R.array.itemnamecode_list)

            // For itemDef {"itemNameCode":"2","num":"3"}, itemName becomes entry 2 of
            // itemnamecode_list followed by " 3". A non-numeric itemNameCode makes toInt throw.
            if (itemDef != null && itemDef.isNotEmpty()) {
                val json = JSONObject(itemDef)
                if (itemDef.contains("itemNameCode")) {
                    val itemNameCodeInt = json.getString("itemNameCode").toInt()
                    if (itemNameCodeInt < arrItemNameCode.size) {
                        itemName = arrItemNameCode[itemNameCodeInt]
                    }
                }

                // A num of "-1" means no number is appended.
                if (itemDef.contains("num") && json.getString("num") != "-1") {
                    itemName = (itemName ?: "") + " " + json.getString("num")
                }
            }


            // The tone is compared with localized names. A match at index 1 to 5 gives soundStatus
            // "1" to "5", and any other non-empty tone, including Default, gives "0".
            if (tone != null && tone.isNotEmpty()) {
                val notificationTone =
                    arrayOf<CharSequence>(
                        getString(R.string.aw1_set_Default),
                        getString(R.string.aw1_set_classic),
                        getString(R.string.aw1_set_bleep),
                        getString(R.string.aw1_set_flow),
                        getString(R.string.aw1_set_warning),
                        getString(R.string.aw1_set_woof)
                    )
                if (tone == notificationTone[1]) {
                    soundStatus = "1"
                } else if (tone == notificationTone[2]) {
                    soundStatus = "2"
                } else if (tone == notificationTone[3]) {
                    soundStatus = "3"
                } else if (tone == notificationTone[4]) {
                    soundStatus = "4"
                } else if (tone == notificationTone[5]) {
                    soundStatus = "5"
                } else {
                    soundStatus = "0"
                }
            }

            // For DB20 devices, a tone named "RingtoneN" overrides soundStatus with N minus one;
            // for example, "Ringtone3" gives "2". A tone that matches no name leaves the value set
            // above.
            if (SystemUtility.isDB20Device(deviceID)) {
                // Device Ringtone
                val deviceRingtone = arrayOf<CharSequence>(
                    "Ringtone1", "Ringtone2", "Ringtone3", "Ringtone4",
                    "Ringtone5", "Ringtone6"
                );

                for (i in deviceRingtone.indices) {
                    if (deviceRingtone[i] == tone) {
                        soundStatus = "" + i
                        break
                    }
                }
            }

            if (SystemUtility.isDB30Device(deviceID)) {
                // Device Ringtone
                val deviceRingtone = arrayOf<CharSequence>(
                    "Ringtone1", "Ringtone2", "Ringtone3", "Ringtone4",
                    "Ringtone5", "Ringtone6"
                );

                for (i in deviceRingtone.indices) {
                    if (deviceRingtone[i] == tone) {
                        soundStatus = "" + i
                        break
                    }
                }
            }

            // With no usable tone in the payload, the per-device ringtone stored in the
            // application cache is used.
            if (soundStatus == null || soundStatus.isEmpty()) {
                soundStatus = MainApplication.getInstance().getCache().getPusMsgRingtone(deviceID)
            }

            // Alarm types 0x22, 0x40 and 0x41 (34, 64, 65) mark the event as an alarm. A
            // non-numeric alarmType makes toInt throw.
            if (alarmType != null && alarmType.isNotEmpty()) {
                val at = alarmType.toInt()
                if (at == 0x22 || at == 0x40 || at == 0x41) {
                    isAlarm = true
                }
            }

            // A top-level itemNameCode overrides any name taken from itemDef.
            if (itemNameCode.isNotEmpty() && SystemUtility.isNumeric(itemNameCode)) {
                val itemNameCodeInt = itemNameCode.toInt()
                val mainApplication: MainApplication = MainApplication.getInstance()
                val arrItemNameCode =
                    mainApplication.resources.getStringArray(R.array.itemnamecode_list)
                if (itemNameCodeInt < arrItemNameCode.size) {
                    itemName = arrItemNameCode[itemNameCodeInt]
                }
            }
            // num is always appended after a space. A null itemName with num "3" becomes " 3", and
            // an empty num leaves a trailing space.
            itemName = (itemName ?: "") + " $num"

            //time zone
            val timeZoneStr = SystemUtility.timeZoneStr(timeZone!!)
            val time = timeStamp ?: return
            // timeStamp is in seconds and is converted to milliseconds when formatted.
            var longTime = java.lang.Long.valueOf(time)

            val sdf = SimpleDateFormat("HH:mm:ss ")
            // A timeZone of "+8" gives the ID "GMT+8". TimeZone.getTimeZone falls back to GMT for
            // an ID it cannot parse.
            sdf.timeZone = TimeZone.getTimeZone("GMT$timeZone")
            // DST shifts only the displayed time, by 3600 seconds. The raw timeStamp is still what
            // goes to showNotification. For example, timeStamp 0, timeZone "+2" and dst "1"
            // display as 03:00:00 with " DST" appended.
            if (dst != null && dst == "1") {
                longTime = longTime + 60 * 60
            }


            // The pattern ends in a space, so the joined string has two spaces before the zone
            // text.
            val timeDis = sdf.format(Date(longTime * 1000))
            var formateTime = "$timeDis $timeZoneStr"
            if (dst != null && dst == "1") {
                formateTime += " DST"
            }


            // A missing alias falls back to a model name chosen from deviceID. If no model
            // matches, the alias stays empty.
            if (deviceAlias.isEmpty()) {
                if (SystemUtility.isW120Device(deviceID)) {
                    deviceAlias = getString(R.string.w120_name)
                } else if (SystemUtility.isW600Device(deviceID)) {
                    deviceAlias = getString(R.string.h4_name)
                } else if (SystemUtility.isP70Device(deviceID)) {
                    deviceAlias = getString(R.string.p70_name)
                } else if (SystemUtility.isDB20Device(deviceID)) {
                    deviceAlias = getString(R.string.db20_name)
                } else if (SystemUy.isDB30Device(deviceID)) {
                    deviceAlias = getString(com.module.wdb80.R.string.wdb80_name)
                }
            }

            var desc = ""
            if (itemEvent != null && itemEvent.isNotEmpty()) {
                // Numeric codes index itemevent_list. Codes beyond the array have their own
                // strings only for 0x33 to 0x35; any other such code leaves desc empty.
                if (SystemUtility.isNumeric(itemEvent)) {
                    val mID = itemEvent.toInt()
                    val mainApplication: MainApplication = MainApplication.getInstance()
                    val desArray =
                        mainApplication.resources.getStringArray(R.array.itemevent_list)
                    if (mID < desArray.size) {
                        desc = desArray[mID]
                    } else {
                        when (mID) {
                            0x33 -> desc = resources.getString(R.string.itemevent_fail)
                            0x34 -> desc = resources.getString(R.string.itemevent_user_add)
                            0x35 -> desc = resources.getString(R.string.itemevent_inter_sig_dete)
                        }
                    }

                    // Event codes 10, 11, 15 and 26 also count as alarms, in addition to the
                    // alarmType check.
                    if (mID == 0x0A || mID == 0x0F || mID == 0x0B || mID == 26) {
                        isAlarm = true
                    }

                    // Codes 11 to 14 put the item name after the event text. Codes 10, 15 to 19
                    // and 26 put it before, except 17, which gets no item name. For example, alias
                    // "Hub", code "12" and item "Door 1" give "Hub : E Door 1", where E is entry
                    // 12 of the array.
                    if (mID in 0x0B..0x0E) {
                        desc = "$desc $itemName"
                    } else if ((mID in 0x0F..0x13 || mID == 0x0A || mID == 26) && mID != 17) {
                        desc = "$itemName $desc"
                    }
                    desc = "$deviceAlias : $desc"
                } else if (itemEvent == "A0" || itemEvent == "A1") {
                    desc = getString(R.string.ip116_activity_detected) + " " + deviceAlias
                    isAlarm = true
                } else if (itemEvent == "A2") {
                    desc = getString(R.string.selnevik_alarm_alexa) + " : " + deviceAlias
                    isAlarm = true
                }
            }

            // DB20 and DB30 devices replace the description built above with doorbell-specific
            // wording. An empty itemEvent is treated as "0", so it still gets a text and is passed
            // on as "0".
            if (SystemUtility.isDB20Device(deviceID) || SystemUtility.isDB30Device(deviceID)) {

                val mainApplication: MainApplication = MainApplication.getInstance()
                val desArray =
                    mainApplication.resources.getStringArray(R.array.itemevent_list)

                if (TextUtils.isEmpty(itemEvent)) {
                    itemEvent = "0";
                }

                if ("A0" == itemEvent || "36" == itemEvent) {
                    // Event codes here are compared by numeric value. Non-numeric codes and codes
                    // outside the bands below keep the description built above.
                    desc =
                        getString(R.string.db20_itemevent_front_doorbell) + " " + deviceAlias;
                } else if ("35" == itemEvent) {
                    // Code "35" is also the only case in which showNotification plays a doorbell
                    // sound from sound_db20.
                    desc =
                        getString(R.string.db20_itemevent_press_doorbell) + " " + deviceAlias;
                } else if ((itemEvent!!.toIntOrNull() ?: -1) in 0..10) {
                    // Codes 0 to 10 index desArray directly.
                    desc = deviceAlias + " " + desArray[itemEvent.toInt()];
                } else if ((itemEvent.toIntOrNull() ?: -1) in 11..14) {
                    // For codes 11 to 14 only, the event text comes before the alias.
                    desc = desArray[itemEvent.toInt()] + " " + deviceAlias;
                } else if ((itemEvent.toIntOrNull() ?: -1) in 15..19) {
                    desc = deviceAlias + " " + desArray[itemEvent.toInt()];
                } else if ("20" == itemEvent) {
                    // The power-disconnect and power-connect texts come from the com.module.base
                    // resources, not itemevent_list.
                    desc = deviceAlias + " " + getString(com.module.base.R.string.db20_itemevent_power_disconnect);
                } else if ("21" == itemEvent) {
                    desc = deviceAlias + " " + getString(com.module.base.R.string.db20_itemevent_power_connect);
                } else if ((itemEvent.toIntOrNull() ?: -1) in 22..34) {
                    desc = deviceAlias + " " + desArray[itemEvent.toInt()];
                }
            }

            // Long.valueOf cannot see a null here, because a missing timeStamp already returned
            // above.
            showNotification(
                this@MyFirebaseMessagingService,
                formateTime,
                desc,
                deviceID,
                isAlarm,
                soundStatus,
                itemEvent,
                java.lang.Long.valueOf(timeStamp),
                timeZone
            )
        }
    }

    /**
     * Builds the event notification. deviceName becomes the title and alarmTime the body; the
     * other arguments decide the sound and fill the tap intent's extras.
     */
    protected fun showNotification(
        context: Context,
        alarmTime: String,
        deviceName: String,
        deviceID: String?,
        isAlarm: Boolean,
        soundStatus: String?,
        msgKey: String?,
        timeStamp: Long,
        timeZone: String
    ) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager
        // Stored in seconds, like timeStamp, so the opened activity can compare push time with
        // phone time.
        val phoneTime = System.currentTimeMillis() / 1000
        val mIntent = Intent()
        val b = Bundle()
        b.putString("notificationDeviceID", deviceID)
        b.putString("itemEvent", msgKey)
        b.putLong("timeStamp", timeStamp)
        b.putLong("phoneTime", phoneTime)
        b.putString("timeZone", timeZone)

        mIntent.putExtras(b)
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service rather
        // than an activity context.
        mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Only a pushActivity equal to the MainActivity class name routes there. Null or any other
        // value opens LoginActivity.
        if (SystemUy.pushActivity != null) {
            if (SystemUy.pushActivity == "com.selnevik.activity.MainActivity") {
                mIntent.setClassName(packageName, "com.selnevik.activity.MainActivity")
            } else {
                mIntent.setClassName(packageName, "com.selnevik.activity.LoginActivity")
            }
        } else {
            mIntent.setClassName(packageName, "com.selnevik.activity.LoginActivity")
        }

        // This shares request code 100 with the "cmsg" path. With FLAG_UPDATE_CURRENT, an earlier
        // notification that targets the same activity is updated with the newest event's extras.
        val contentIntent =
            PendingIntent.getActivity(this, 100, mIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = Notification.Builder(this, "channel_1")
        } else {
            builder = Notification.Builder(this)
        }
        builder.setContentIntent(contentIntent)
        builder.setSmallIcon(R.drawable.icon_gcm)
        builder
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.drawable.icon))
        builder.setWhen(System.currentTimeMillis())
        builder.setAutoCancel(true)
        builder.setOngoing(false)
        builder.setContentTitle(deviceName)
        builder.setContentText(alarmTime)
        val path = "android.resource://$packageName/"
        var notification: Notification? = null
        // The pattern is a delay, then alternating on and off times in milliseconds: here two
        // one-second buzzes. The sixteen-entry pattern used for custom sounds gives eight.
        var vibrate = longArrayOf(0, 1000, 1000, 1000)
        // A null or empty status counts as "0", and a non-numeric one makes toInt throw. For
        // example, status "3" on event "35" plays doorbell3. Every other event uses the default
        // sound.
        if (SystemUtility.isDB20Device(deviceID) || SystemUtility.isDB30Device(deviceID)) {
            var status = if (soundStatus.isNullOrEmpty()) "0" else soundStatus
            val push_case = status.toInt()
            if ("35" == msgKey && push_case < 6) {
                builder.setSound(Uri.parse(path + sound_db20[push_case]))
                notification = builder.build()
                vibrate = longArrayOf(
                    0,
                    1000,
                    1000,
                    1000,
                    1000,
                    1000,
                    1000,
                    1000,
                    1000,
                    1000,
                    1000,
                    1000,
                    1000,
                    1000,
                    1000,
                    1000
                )
            } else {
                notification = builder.build()
                notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
            }
        } else {
            // Other devices get a bundled sound only for alarms with status 1 to 5; for example,
            // "2" plays bleep. Status "0" and non-alarms use the default sound.
            if (soundStatus != null && soundStatus.isNotEmpty() && isAlarm) {
                val push_case = soundStatus.toInt()
                if (push_case > 0 && push_case < 6) {
                    builder.setSound(Uri.parse(path + sound[push_case - 1]))
                    notification = builder.build()
                    vibrate = longArrayOf(
                        0,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000
                    )
                } else {
                    notification = builder.build()
                    notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
                }
            } else {
                notification = builder.build()
                notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
            }
        }

        // Every branch above assigns notification, so the vibration pattern is applied to
        // whichever one was built.
        notification.vibrate = vibrate
        // The notification ID is the app_name resource integer, so each event notification
        // replaces the previous event notification but not the "cmsg" one.
        notificationManager.notify(R.string.app_name, notification)
    }


}
