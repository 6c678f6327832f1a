/*
 * Carries a gid, a user name, a topic and a message from the constructor. Only the gid field is
 * final, but the class has getters only, so no method changes any of the four after construction.
 */
package com.base.event;

public class OnMessageCallbackDIB {
    private final String mGid;
    private String mUsername;
    private String mTopic;
    private String mMsg;

    public OnMessageCallbackDIB(String gid,String user, String topic, String msg){
        this.mGid = gid;
        this.mUsername = user;
        this.mTopic = topic;
        this.mMsg = msg;
    }

    public String getTopic() {
        return mTopic;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getGid() {
        return mGid;
    }

    public String getUsername() {
        return mUsername;
    }
}
