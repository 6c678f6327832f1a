/*
 * Mutable pair of a device id and a body string, each set in the constructor and replaceable
 * afterwards through its setter.
 */
package com.base.event;

public class SendMessage {

    private String deviceId;
    private String body;

    public SendMessage(String deviceId,String body){
        this.deviceId = deviceId;
        this.body = body;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId(){
        return deviceId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody(){
        return body;
    }
}
