package com.base.event;

/**
 * P2P status of a device: 20 connected, 21 disconnected, 22 other.
 */
public class P2PstatusEvent {
    private int status;
    private String gid;

    public P2PstatusEvent(int status, String gid) {
        this.status = status;
        this.gid = gid;
    }

    public int getStatus() {
        return status;
    }

    public String getGid() {
        return gid;
    }
}
