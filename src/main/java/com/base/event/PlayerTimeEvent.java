/*
 * Wraps one long timeStamp, set by the constructor and read through getTimeStamp.
 */
package com.base.event;

public class PlayerTimeEvent {
    private long timeStamp;
    public PlayerTimeEvent(long timeStamp){
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp(){
        return timeStamp;
    }

}
