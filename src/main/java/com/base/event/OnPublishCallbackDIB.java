/*
 * Holds one device id, passed in as gidCode, with a getter only.
 */
package com.base.event;

public class OnPublishCallbackDIB {

    private String mDeviceId;

    public OnPublishCallbackDIB(String gidCode){
        this.mDeviceId = gidCode;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

}
