/*
 * Carries a list of IP116sAlarm records, kept by reference exactly as the constructor receives it.
 */
package com.base.event;

import com.base.database.IP116sAlarm;

import java.util.ArrayList;

public class ALarmIP116Event {

    private ArrayList<IP116sAlarm> alarmList = new ArrayList<IP116sAlarm>();

    public ALarmIP116Event(ArrayList<IP116sAlarm> alarmList){
        this.alarmList = alarmList;
    }

    public ArrayList<IP116sAlarm> getAlarmList(){
        // A null list passed to the constructor is replaced by a new empty one here, so callers
        // can iterate without a null check.
        if(alarmList==null){
            alarmList = new ArrayList<IP116sAlarm>();
        }
        return alarmList;
    }
}
