/*
 * Wraps one final message string, fixed at construction and returned by getMsg.
 */
package com.base.event;

public class OnDeleteUserMsgEvent {

    private final String msg;

    public OnDeleteUserMsgEvent(String msg){
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
