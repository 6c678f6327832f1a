/*
 * Holds a nested response describing a device's Wi-Fi scan, where each scan entry carries an SSID,
 * an auth mode and an RSSI; the scan list starts empty rather than null.
 */
package com.belrazo.mvp.mode

class APWiFiBean {
    var message: MessageBean? = null

    class MessageBean {
        var subject: String? = null
        var response: ResponseBean? = null

        class ResponseBean {
            var action: String? = null
            var device_id: String? = null
            var scan_result_array: List<ScanResultArrayBean> = ArrayList()

            class ScanResultArrayBean {
                var ssid: String? = null
                var auth_mode: String? = null
                var rssi: Int = 0
            }
        }
    }
}
