/*
 * Holds a gid and a user name from the constructor; the class offers getters only, so neither
 * value changes afterwards.
 */
package com.base.event;

public class OnDisconnectCallbackDIB {
    private String mGid;
    private String musername;

    public OnDisconnectCallbackDIB(String gid,String user){
        this.mGid = gid;
        this.musername = user;
    }

    public String getGid() {
        return mGid;
    }

    public String getUsername() {
        return musername;
    }
}
