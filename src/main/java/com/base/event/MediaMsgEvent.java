package com.base.event;

/**
 * A native P2P/media message: its type code and its text.
 */
public class MediaMsgEvent {
    private int type;
    private String msg;

    public MediaMsgEvent(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
