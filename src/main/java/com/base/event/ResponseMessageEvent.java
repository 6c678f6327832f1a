/*
 * Mutable pair of a device id, passed as gid, and a message string; both can be replaced through
 * setters after construction.
 */
package com.base.event;

public class ResponseMessageEvent {

    private String mDeviceId;
    private String mMsg;

    public ResponseMessageEvent(String gid,String msg){
        this.mDeviceId = gid;
        this.mMsg = msg;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    public String getDeviceId(){
        return mDeviceId;
    }

    public String getMsg(){
        return mMsg;
    }

}
