/*
 * Mutable holder for three strings, a gid, a mode and an IP address, each set in the constructor
 * and replaceable through a setter.
 */
package com.base.event;

public class LoginMessage {

    private String mGid;
    private String mMode;
    private String mIP;

    public LoginMessage(String gid,String mode,String ip){
        this.mGid = gid;
        this.mMode = mode;
        this.mIP = ip;
    }

    /**
     * setAccount writes the same field that getDeviceId reads, so the account and the device id
     * are one value in this class.
     */
    public void setAccount(String mGid) {
        this.mGid = mGid;
    }

    public String getDeviceId() {
        return mGid;
    }

    public void setMode(String mMode) {
        this.mMode = mMode;
    }

    public String getMode() {
        return mMode;
    }

    public void setIP(String mIP) {
        this.mIP = mIP;
    }

    public String getIP() {
        return mIP;
    }
}
