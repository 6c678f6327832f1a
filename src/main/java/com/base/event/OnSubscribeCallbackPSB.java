/*
 * Keeps one device id from the gidCode argument, exposed through getDeviceId only.
 */
package com.base.event;

public class OnSubscribeCallbackPSB {

    private String mDeviceId;

    public OnSubscribeCallbackPSB(String gidCode){
        this.mDeviceId = gidCode;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}
