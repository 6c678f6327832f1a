/*
 * Holds one int status, set by the constructor and only read afterwards.
 */
package com.base.event;

public class k1AlarmHomeRecordsEvent {

    private int status;

    public k1AlarmHomeRecordsEvent(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

}
