/*
 * Holds a single device id, passed in as gidCode, with no setter to change it.
 */
package com.base.event;

public class OnSubscribeCallbackDIB {

    private String mDeviceId;

    public OnSubscribeCallbackDIB(String gidCode){
        this.mDeviceId = gidCode;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

}
