/*
 * Mutable pair of a device id, passed in as gid, and a message string, each replaceable after
 * construction through its setter.
 */
package com.base.event;

public class ResponseMessageIP116Event {

    private String mDeviceId;
    private String mMsg;

    public ResponseMessageIP116Event(String gid,String msg){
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
