/*
 * Bundles app-wide helpers and a few shared settings into one singleton object: dp-to-pixel
 * conversion, process and version queries, storage paths, URL escaping, validation patterns,
 * device-ID prefix checks, time-zone normalisation, local IPv4 lookup and weighted length limits
 * for EditText input. The mutable fields live in the object itself, so a value set by one caller,
 * such as the Wi-Fi, server or notification-activity settings, is seen by every other caller for
 * the life of the process. Text limiting goes from limitEditTextSize through calculateLength,
 * hasChineseText and indextOfString before the private overload truncates the field. timeZoneStr
 * both returns its result and stores it in timeZone.
 */
package com.base.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.support.annotation.RequiresApi
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.base.data.CM
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

@SuppressLint("StaticFieldLeak")
object FGI {
    var isApWifi: Boolean = false
    var isServer: Boolean = false
    var uniqueId: String? = null
    private var PIC_FILE_NAME = "DB30_saved picture_"
    /**
     * Read once, when the object is first initialised, so a later change in storage state does not
     * update it.
     */
    private val SD_SAVE_PATH: String = Environment.getExternalStorageDirectory().path
    private var notificationActivity = "com.selnevik.activity.LoginActivity"
    /**
     * Holds a Context for the whole process; it is assigned through getActivity(Context) rather
     * than by a setter of the usual name.
     */
    var activity: Context? = null
    private val APP_PACKAGE_NAME: String

    init {
        APP_PACKAGE_NAME = "com.selnevik.selnevik"
    }

    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.0, so 28 px.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun isAppOnForeground(context: Context): Boolean {
        // Returns a list of application processes that are running on the
        // device

        val activityManager = context.applicationContext
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = context.applicationContext.packageName

        // A null process list is treated as not in the foreground.
        val appProcesses = activityManager.runningAppProcesses ?: return false

        // True only when a process whose name equals the package name has foreground importance; a
        // separate-process component with a suffixed name never matches.
        for (appProcess in appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName == packageName
                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            ) {
                return true
            }
        }
        return false
    }

    /**
     * 获取App版本号
     */
    fun getAppVersion(context: Context): String {
        try {
            val packageManager = context.applicationContext.packageManager
            val info = packageManager.getPackageInfo(context.applicationContext.packageName, 0)
            // On any failure the stack trace is printed and an empty string is returned instead.
            return info.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * 按"/"拆分topic, 返回第i段
     */
    fun getTopicUID(topic: String, i: Int): String {
        // Trailing empty segments are dropped but a leading slash still yields an empty first
        // element, e.g. "/a/b/" gives ["", "a", "b"]; an index outside the array throws.
        val parts = topic.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return parts[i]
    }

    var isSendGCMNotifiaction: String? = null

    fun setPIC_FILE_NAME(pIC_FILE_NAME: String) {
        PIC_FILE_NAME = pIC_FILE_NAME
    }

    fun getPIC_FILE_NAME(): String {
        return PIC_FILE_NAME
    }

    fun getSD_SAVE_PATH(): String {
        return SD_SAVE_PATH
    }

    fun getNotificationActivity(): String {
        return notificationActivity
    }

    fun setNotificationActivity(notificationActivity: String) {
        FGI.notificationActivity = notificationActivity
    }

    var timeZone: String? = null


    val appPackageName: String?
        get() = APP_PACKAGE_NAME

    val apWifiFlag: Boolean
        get() = isApWifi

    fun getActivity(activity: Context) {
        FGI.activity = activity
    }

    fun setApWifiFlag(flag: Boolean) {
        isApWifi = flag
    }

    val serverFlag: Boolean
        get() = isServer

    fun setServerFlag(flag: Boolean) {
        isServer = flag
    }

    fun getSnapshotPath(gid: String): String {
        val saveDir: String
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // 有SD卡
            saveDir = FGI.getSD_SAVE_PATH()
        } else {
            // 没有SD卡
            saveDir = "/mnt/sdcard"
        }

        // A null cache or username is written into the path as the text null.
        return "$saveDir/secureOne/" + CM.mCache?.username + "/Snapshot/" + gid
    }

    /**
     * 处理http请求时url编码问题
     *
     * @param value String
     * @return String
     */
    fun setHttpUrlValue(value: String): String {
        var value = value
        // The percent sign is escaped first so that the percent signs added by the later
        // replacements are not escaped again, e.g. "a b%" becomes "a%20b%25".
        value = value.replace("\\%".toRegex(), "%25")
        value = value.replace(" ".toRegex(), "%20")
        value = value.replace("\\+".toRegex(), "%2B")
        value = value.replace("\\/".toRegex(), "%2F")
        value = value.replace("\\?".toRegex(), "%3F")
        value = value.replace("\\#".toRegex(), "%23")
        value = value.replace("\\&".toRegex(), "%26")
        return value
    }

    /**
     * 获取SD卡路径
     */
    val externalStoragePath: String
        get() {
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                return Environment.getExternalStorageDirectory().absolutePath
            } else {
                // When no external storage is mounted the root path is returned instead.
                return "/"
            }
        }

    /**
     * @return 返回设备唯一标示
     */
    fun getMyUUID(ctx: Context): String {
        // The id is built once and cached, so the package-name suffix is appended only on the
        // first call.
        if (uniqueId == null) {
            uniqueId = GetUUID.id(ctx)
            if (uniqueId == null) {
                // Used only when the first source yields null.
                uniqueId = GetUUID.getMac(ctx)
            }
            uniqueId += "-" + appPackageName
        }
        return uniqueId!!
    }

    // 获取本设备语言
    fun getLanguage(): String {
        val locale = Locale.getDefault()
        val currentLanguage = locale.language
        return currentLanguage
    }

    /**
     * 验证邮箱格式
     *
     * @param email
     */
    fun isCheckEmail(email: String): Boolean {
        // An empty address is rejected before the pattern is compiled.
        if (email.length == 0) {
            return false
        } else {
            try {
                val strPattern =
                    "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\." + "[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\." + ")+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"
                val p = Pattern.compile(strPattern)
                val m = p.matcher(email)
                return m.matches()
            } catch (e: Exception) {
                return false
            }

        }
    }

    /**
     * 二进制流转换为Bitmap
     *
     * @param b
     */
    fun Bytes2Bimap(b: ByteArray): Bitmap? {
        val bitmap: Bitmap?
        if (b.size != 0) {
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.size)
        } else {
            return null
        }
        return bitmap
    }

    fun getCheckType(value: String?): String? {
        // Null input becomes an empty string, and only slashes are escaped, unlike
        // setHttpUrlValue.
        var type = value ?: ""
        type = type.replace("\\/".toRegex(), "%2F")
        return type
    }

    fun isNumeric(str: String): Boolean {
        // The star allows zero digits, so an empty string counts as numeric.
        val pattern = Pattern.compile("[0-9]*")
        val isNum = pattern.matcher(str)
        return isNum.matches()
    }

    val currentTimeZone: String
        get() {
            val tm = TimeZone.getDefault()
            // Uses the standard-time short name, without daylight saving.
            val strTz = tm.getDisplayName(false, TimeZone.SHORT)
            return strTz
        }

    fun timeZoneStr(value: String): String {
        var tmStr = value
        // The bare "GMT" passes through unchanged but is still stored in timeZone.
        if (!value.contentEquals("GMT")) {
            if (value.contains(":")) {
                // Takes the two characters before the colon as hours, so "GMT+08:00" gives
                // indexOf(":") = 6, substring(4, 6) = "08", hours = 8.
                val hours = Integer.parseInt(
                    value.substring(
                        value.indexOf(":") - 2,
                        value.indexOf(":")
                    )
                )
                val minutes = value.substring(value.indexOf(":") + 1, value.indexOf(":") + 3)
                // Zero minutes are omitted, so "GMT+08:00" becomes "GMT+8" while "GMT+05:30"
                // becomes "GMT+5:30"; a value without "+" is treated as negative.
                if (Integer.parseInt(minutes) > 0) {
                    if (value.contains("+")) {
                        tmStr = "GMT+$hours:$minutes"
                    } else {
                        tmStr = "GMT-$hours:$minutes"
                    }
                } else {
                    if (value.contains("+")) {
                        tmStr = "GMT+$hours"
                    } else {
                        tmStr = "GMT-$hours"
                    }
                }
            } else {
                // Without a colon the value is only prefixed, e.g. "+0800" becomes "GMT+0800".
                tmStr = "GMT$value"
            }

        }

        timeZone = tmStr

        return tmStr
    }

    fun isK1Device(deviceId: String?): Boolean {

        // Every device check below requires more than four characters, so an exact four-character
        // ID returns false even when its prefix matches; prefix comparisons are case-sensitive.
        if (deviceId != null && deviceId.length > 4) {
            // Matches either of two substrings anywhere in the ID or one fixed four-character
            // prefix.
            if (deviceId.contains("h128") || deviceId.substring(0, 4) == "0100" || deviceId.contains("K001")) { //K1设备
                return true
            } else {
                return false
            }
        }
        return false
    }

    fun isK2Device(deviceId: String?): Boolean {

        if (deviceId != null && deviceId.length > 4) {
            if (deviceId.substring(0, 4) == "0107") { //k2设备
                return true
            } else {
                return false
            }
        }
        return false
    }

    fun isPt180HDevice(deviceId: String?): Boolean {

        if (deviceId != null && deviceId.length > 4) {
            if (deviceId.substring(0, 4) == "0102") {
                return true
            } else {
                return false
            }
        }
        return false
    }

    fun isPt180Device(deviceId: String?): Boolean {

        if (deviceId != null && deviceId.length > 4) {
            // Looks only at the first two characters, so the ID must start with the given pair.
            if (deviceId.substring(0, 2).contains("gw")) { //180设备
                return true
            } else {
                return false
            }
        }
        return false
    }

    fun isDB20Device(deviceId: String?): Boolean {

        if (deviceId != null && deviceId.length > 4) {
            if (deviceId.substring(0, 4) == "0104") {
                return true
            } else {
                return false
            }
        }
        return false
    }

    fun isDB30Device(deviceId: String?): Boolean {

        if (deviceId != null && deviceId.length > 4) {
            if (deviceId.substring(0, 4) == "010d") {
                return true
            } else {
                return false
            }
        }
        return false
    }

    fun isW600Device(deviceId: String?): Boolean {
        if (deviceId != null && deviceId.length > 4) {
            if (deviceId.substring(0, 4) == "010a") {
                return true
            } else {
                return false
            }
        }
        return false
    }

    fun isW120Device(deviceId: String?): Boolean {

        if (deviceId != null && deviceId.length > 4) {
            if (deviceId.substring(0, 4) == "0101") {
                return true
            } else {
                return false
            }
        }
        return false
    }

    fun isP70Device(deviceId: String?): Boolean {

        if (deviceId != null && deviceId.length > 4) {
            // Matches a substring anywhere in the ID or a fixed four-character prefix.
            if (deviceId.contains("c135") || deviceId.substring(0, 4) == "0103") { //70设备
                return true
            } else {
                return false
            }
        }
        return false
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    fun setStatusBarTransparent(activity: Activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            val decorView = activity.window.decorView
            // Lets the content lay out under the status bar while keeping stable insets; the
            // transparent colour then shows the content through it.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            activity.window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * 获取ipv4地址
     * @param context
     * */
    @SuppressLint("MissingPermission")
    fun GetHostIp(context: Context): String {
        val cm =
            context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo
        if (ni != null && ni.isConnected == true) {
            // On mobile data the address is the first non-loopback IPv4 found by walking every
            // network interface, not necessarily the cellular one.
            if (ni.type == ConnectivityManager.TYPE_MOBILE) {
                try {
                    val en = NetworkInterface
                        .getNetworkInterfaces()
                    while (en.hasMoreElements()) {
                        val intf = en.nextElement()
                        val enumIpAddr = intf
                            .inetAddresses
                        while (enumIpAddr.hasMoreElements()) {
                            val inetAddress = enumIpAddr.nextElement()
                            if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                                return inetAddress.hostAddress
                            }
                        }
                    }
                } catch (e: SocketException) {
                    e.printStackTrace()
                }

            } else if (ni.type == ConnectivityManager.TYPE_WIFI) {
                val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wm.connectionInfo
                val i = wifiInfo.ipAddress
                // Wi-Fi reports the address as an int, which intIP2StringIP converts.
                return intIP2StringIP(i)
            }
        }
        // Reached when there is no connected network, another network type, no matching interface
        // address, or a SocketException.
        return "192.168.111.111"
    }

    fun intIP2StringIP(ip: Int): String {
        // Reads the int lowest byte first, e.g. 0x0100A8C0 gives 192.168.0.1.
        return (ip and 0xFF).toString() + "." +
                (ip shr 8 and 0xFF) + "." +
                (ip shr 16 and 0xFF) + "." +
                (ip shr 24 and 0xFF)
    }

    /**
     * 限制EditText 输入长度
     *
     * @param editText
     */

    fun limitEditTextSize(editText: EditText) {

        val editable = editText.text
        val str = editable.toString()

        if (TextUtils.isEmpty(str)) {
            return
        }

        // Length is weighted: each character counted as Chinese adds 2 and every other character
        // adds 1.
        val length = FGI.calculateLength(str)

        if (FGI.hasChineseText(str)) {

            // With any such character the weighted limit is 20 and the cut point comes from
            // indextOfString; otherwise the limit is 30 plain characters.
            if (length > 20) {
                val num = FGI.indextOfString(20, str)
                FGI.limitEditTextSize(editText, editable, num)
            }

        } else {
            if (length > 30) {
                FGI.limitEditTextSize(editText, editable, 30)
            }

        }

    }

    /***
     * 判断字符类型
     *
     * @param c
     */
    private fun isChineaseChar(c: Char): Boolean {
        // The final test covers every character from 0x80 upward, so any non-ASCII character,
        // including accented Latin letters, counts as Chinese here.
        return c >= 0x2E80.toChar() && c <= 0xFE4F.toChar() || c >= 0xA13F.toChar() && c <= 0xAA40.toChar() || c >= 0x80.toChar()
    }


    /**
     * 限定EditText长度
     *
     * @param editText
     * @param editable
     * @param num
     */
    private fun limitEditTextSize(editText: EditText, editable: Editable, num: Int) {
        val str = editable.toString()

        // The cursor position is read before setText, which moves it.
        val selectionEnd = editText.selectionEnd

        val newStr = str.substring(0, num)
        editText.setText(newStr)

        val newLength = newStr.length

        // Restores the cursor, clamped to the new length so setSelection never gets an index past
        // the end.
        editText.setSelection(if (selectionEnd <= newLength) selectionEnd else newLength)


    }

    /***
     * @param s
     * 是否有中文
     */
    fun hasChineseText(s: String): Boolean {
        return s.toCharArray().any { isChineaseChar(it) }
    }


    /***
     * @param s
     * 计算字符长度
     */
    fun calculateLength(s: String): Int {
        var count = 0
        val chars = s.toCharArray()
        for (char1 in chars) {
            if (isChineaseChar(char1)) {
                count += 2
            } else {
                count += 1
            }
        }
        return count
    }

    /***
     * 超过index
     * @param num
     * @param s
     */
    fun indextOfString(num: Int, s: String): Int {
        var count = 0
        var result = s.length - 1
        val chars = s.toCharArray()
        for ((index1, value) in chars.withIndex()) {
            // Stops at the first character that would push the weighted count past num, e.g. with
            // num 20, nineteen ASCII letters followed by a Chinese character stop at index 19,
            // keeping 19 characters; a string that never reaches the limit gives its last index.
            if (count == (num - 1) && isChineaseChar(value) || count == num) {
                result = index1
                break
            }
            if (isChineaseChar(value)) {
                count += 2
            } else {
                count += 1
            }
        }
        return result
    }

    fun getIsSpecialPass(str: String): Boolean {
        val regEx =
            "^(?![A-Z]+\$)(?![a-z]+\$)(?!\\d+\$)(?![\\W]+\$)\\S{6,}\$"
        val p = regEx.toRegex()
        val m = p.matches(str)
        return m
    }

    fun getServerToken() {
        TODO("not implemented")
    }
}
