/*
 * Wraps a single device ID string in an immutable value object.
 */
package com.cloud.mvp.mode

class DeviceIDEvent(device_id: String) {
    val device_id = device_id
}
