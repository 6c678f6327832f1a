/*
 * Pairs a device id, taken from the constructor's gidCode argument, with an int status; there are
 * no setters.
 */
package com.base.event;

public class OnConnectCallbackPSB {

    private String mDeviceId;
    private int status;

    public OnConnectCallbackPSB(String gidCode,int status){
        this.mDeviceId = gidCode;
        this.status = status;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getStatus(){
        return status;
    }
}
