/*
 * Bundles a day number, a count and a list of IP116sSdTime entries. The list given to the
 * constructor replaces the empty initial one, so a null argument leaves the field null.
 */
package com.base.event;

import com.base.database.IP116sSdTime;

import java.util.ArrayList;

public class PlayBackEvent {

    private int day;
    private int count;
    private ArrayList<IP116sSdTime> sdTimeList = new ArrayList<IP116sSdTime>();

    public PlayBackEvent(int day, int count, ArrayList<IP116sSdTime> timeList){
        this.day = day;
        this.count = count;
        this.sdTimeList = timeList;
    }

    public int getDay() {
        return day;
    }

    public ArrayList<IP116sSdTime> getSDTime() {
        return sdTimeList;
    }

    /**
     * The count is stored as given and is not checked against the size of the list.
     */
    public int getCount() {
        return count;
    }
}
