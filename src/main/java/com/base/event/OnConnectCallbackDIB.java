/*
 * Holds a gid, a user name and an int status from the constructor. The class offers only getters,
 * so no method changes any of the three after construction.
 */
package com.base.event;

public class OnConnectCallbackDIB {
    private String mgid;
    private String musername;
    private int status;

    public OnConnectCallbackDIB(String gid, String user,int status){
        this.mgid = gid;
        this.musername = user;
        this.status = status;
    }

    public String getGid() {
        return mgid;
    }

    public int getStatus(){
        return status;
    }

    public String getUsername() {
        return musername;
    }
}
