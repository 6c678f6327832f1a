/*
 * Holds a topic string and a message string, both set once in the constructor and never changed by
 * any method here.
 */
package com.base.event;

public class OnLANMsg {

    private String mTopic;
    private String mMsg;

    public OnLANMsg(String topic,String msg){
        this.mTopic = topic;
        this.mMsg = msg;
    }

    public String getTopic() {
        return mTopic;
    }

    public String getMsg() {
        return mMsg;
    }

}
