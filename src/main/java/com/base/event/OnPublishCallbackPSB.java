/*
 * Keeps one device id, given as gidCode, readable only through getDeviceId.
 */
package com.base.event;

public class OnPublishCallbackPSB {

    private String mDeviceId;

    public OnPublishCallbackPSB(String gidCode){
        this.mDeviceId = gidCode;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

}
