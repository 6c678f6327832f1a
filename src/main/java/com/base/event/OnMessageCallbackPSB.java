/*
 * Pairs a device id, given as gidCode, with a message string that getResponseMsg returns
 * unchanged.
 */
package com.base.event;

public class OnMessageCallbackPSB {

    private String mDeviceId;
    private String mMsg;

    public OnMessageCallbackPSB(String gidCode, String msg){
        this.mDeviceId = gidCode;
        this.mMsg = msg;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getResponseMsg() {
        return mMsg;
    }
}
