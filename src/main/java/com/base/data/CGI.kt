/*
 * Holds process-wide configuration: fixed app and platform identifiers, server addresses and ports
 * with defaults, and session values filled in after a cloud login. initAmData copies a login reply
 * into these fields, stores the new reach address in CM.mCache and starts native P2P with the
 * relay address and both ports. P2P_PORT and RELAY_PORT must hold decimal integers, such as the
 * defaults 10000 and 10003, or the native start is not reached. language reports the current
 * locale's language.
 */
package com.base.data

import com.base.jninative.NativeAgent
import com.base.mvpbase.model.UibReturn
import com.base.utils.FGI

import java.util.Locale

/**
 * 应用配置类，定义基础常量及与服务器相关的信息
 */
object CGI {
    val APP_TYPE = "dc"

    // 云平台相关数据
    val AM_PACKAGE_NAME = "com.skyline.homeguard"

    val AM_PRODUCTID_MODELID_NEW = "x/300"

    val AM_DCID_CUSTOMERID = "00s/01"

    var UAC_TOKEN: String? = null

    var UAC_IP: String? = null

    var AM_PRVT: String? = null
    var UUID: String? = null

    // 外部平台相关数据
    var APP_PACKAGE_NAME = "com.homeguard.homeguard"

    val PHOTO_FILE_NAME: String? = "headicon.jpg"

    val APP_NAME = "homeguardOne"

    var APP_VERSION: String? = null

    var PSB_IP: String? = null

    var AM_AUTH_ADMIN = "admin"

    var AM_AUTH_ADVANCE = "advance"

    var AM_AUTH_GENERAL = "general"

    var LOGIN_TOKEN: String? = null
    var REACH_IP = "https://dc11.skyline-iot.example"
    var CLOUD_IP = "https://api.service.example"
    var RELAY_IP: String? = null
    var RELAY_PORT: String? = "10003"
    var LOCAL_IP: String? = null
    var P2P_PORT: String? = "10000"

    var LOST_URL: String? = "http://xxx"

    // 集成（setUDF、getUDF）与反馈（feedback）的服务器
    var UDF_IP = "https://203.0.113.10"

        // 帮助说明书（PDF）的下载地址：hub 与门铃的、摄像机的、DB30 门铃的
    var HELP_IP = "http://www.alarm-vendor.example"
    var HELP_P70_IP = "http://www.camera-vendor.example"
    var HELP_WDB_IP = "http://downloads.example"

    /**
     * Written out as AM_DCID_CUSTOMERID, a slash, AM_PRODUCTID_MODELID_NEW and a slash; editing
     * either constant leaves this value unchanged.
     */
    var TOPIC = "00s/01/x/300/"

    var USER_TOPIC = "/t0/s2c/"

    var MQTT_PORT = 8883

    // 本地配网：设备热点的地址与端口（PT180Socket、LanSocket、TcpSocket、udpReceive）
    var AP_DEVICE_IP = "192.168.5.1"
    var LAN_PORT = 20003
    var AP_TCP_PORT = 20000
    var AP_UDP_GROUP = "224.0.0.1"
    var AP_UDP_PORT = 40001

    // W120 主机热点的地址与端口（Aw1Net）
    var AW1_DEVICE_IP = "192.168.2.1"
    var AW1_DEVICE_PORT = 20003

    val PUSH_TYPE: String? = "GCM"

    var PUSH_APP_TOKEN: String? = "GCM"


    /**
     * 初始化云相关数据
     */
    fun initAmData(data: UibReturn?) {
        // The relay and P2P fields are assigned before the token check, so a null reply or a null
        // token leaves them set to null when the NullPointerException is thrown.
        RELAY_IP = data?.uibReturn?.relayIP
        RELAY_PORT = data?.uibReturn?.relayPort
        P2P_PORT = data?.uibReturn?.p2pPort
        LOGIN_TOKEN = FGI.setHttpUrlValue(data?.uibReturn?.token ?: throw NullPointerException())
        PSB_IP = "https://" + data!!.uibReturn?.psbIP
        UAC_IP = "https://" + data.uibReturn?.uacIP
        REACH_IP = "https://" + data.uibReturn?.uacIP
        // Skipped without error when CM.initCache has not run yet.
        CM.mCache?.setAMReachNewIP(REACH_IP)
        LOST_URL = data.uibReturn?.uacDomain
        if (!LOST_URL!!.contains("https")) {
            LOST_URL = LOST_URL!!.replace("http", "https")
        }
        //init P2P
        NativeAgent.getInstance().avInit(
            RELAY_IP,
            P2P_PORT!!.toInt(),
            RELAY_IP,
            RELAY_PORT!!.toInt()
        )
    }

    val language: String
        get() {
            // Read on every access, so it follows changes to the default locale; for an English
            // locale it returns en.
            val locale = Locale.getDefault()
            val language = locale.language
            return language
        }
}
