/*
 * Holds one device id, passed in as gidCode and readable only through getDeviceId.
 */
package com.base.event;

public class OnDisconnectCallbackPSB {

    private String mDeviceId;

    public OnDisconnectCallbackPSB(String gidCode){
        this.mDeviceId = gidCode;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}
