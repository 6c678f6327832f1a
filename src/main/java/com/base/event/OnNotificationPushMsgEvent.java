/*
 * Holds the device id, time text, name and alarm flag of a notification, all set in the
 * constructor. The item event string and the long timestamp are optional extras filled in by
 * setters, and the alarm flag can also be changed later.
 */
package com.base.event;

public class OnNotificationPushMsgEvent {

    private String mTime;
    private String mName;
    private String mDeviceId;
    private boolean isAlarm;
    /**
     * Stays null unless setItemEvent is called after construction.
     */
    private String itemEvent;
    /**
     * Defaults to 0 until setDb20TimeStamp is called, so a reader cannot tell an unset timestamp
     * from a real 0.
     */
    private long db20TimeStamp;

    public OnNotificationPushMsgEvent(String deviceId, String time, String name, boolean isAlarm){
        this.mDeviceId = deviceId;
        this.mTime = time;
        this.mName = name;
        this.isAlarm = isAlarm;
    }

    public String getTime() {
        return mTime;
    }

    public String getName() {
        return mName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public boolean getIsAlarm() {
        return isAlarm;
    }

    public void setIsAlarm(boolean alarm) {
        this.isAlarm = alarm;
    }

    public String getItemEvent() {
        return itemEvent;
    }

    public void setItemEvent(String itemEvent) {
        this.itemEvent = itemEvent;
    }

    public long getDb20TimeStamp() {
        return db20TimeStamp;
    }

    public void setDb20TimeStamp(long db20TimeStamp) {
        this.db20TimeStamp = db20TimeStamp;
    }
}
