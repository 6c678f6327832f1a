/*
 * Wraps one final message string, fixed at construction and read through getMsg.
 */
package com.base.event;

public class OnUserMsgEvent {

    private final String msg;

    public OnUserMsgEvent(String msg){
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
