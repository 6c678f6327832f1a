/*
 * Carries a device string and a begin and end time as longs, all set once by the constructor.
 */
package com.base.event;

public class PlaybackTimeEvent {

    private long mBegin;
    private long mEnd;
    private String device;

    /**
     * Both times are stored as given, with no check that begin comes before end.
     */
    public PlaybackTimeEvent(String device,long begin,long end){
        this.device = device;
        this.mBegin = begin;
        this.mEnd = end;
    }

    public long getBeiginTime() {
        return mBegin;
    }

    public long getEndTime() {
        return mEnd;
    }

    public String getDevice() {
        return device;
    }
}
