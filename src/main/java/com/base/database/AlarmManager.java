/*
 * Holds alarm data in memory. This covers a list of IP116s alarms, a file-info map keyed by name,
 * an alarm count, a query time range with a start index, and separate lists for PT180h and DB20
 * alarms. The methods are synchronized on the instance, except for the two DB20 list accessors.
 * The getters return the live collections.
 */
package com.base.database;

import android.content.Context;
import android.telephony.mbms.FileInfo;

import com.base.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmManager {
	private static final Log LOG = Log.Companion.getLog();
	private Context mCtx;

	private ArrayList<IP116sAlarm> alarmInfoList;
	/**
	 * Its values use the platform's android.telephony.mbms.FileInfo class.
	 */
	private HashMap<String, FileInfo> alarmFileInfoMap;
	private int alarmCount;
	private String alarmStartTime;
	private String alarmEndTime;
	private int alarmStartIndex;
	
	private ArrayList<PT180hAlarm> pt180hAlarmInfoList;
	
	private ArrayList<DB20Alarm> db20AlarmArrayList;

	public AlarmManager(Context ctx) {
		alarmInfoList = new ArrayList<IP116sAlarm>();
		alarmFileInfoMap = new HashMap<String, FileInfo>();
		mCtx = ctx;
		
		pt180hAlarmInfoList = new ArrayList<PT180hAlarm>();
		
		//DB20
		db20AlarmArrayList = new ArrayList<>();
	}

	/**
	 * Removes the first element equal to the alarm, as judged by IP116sAlarm.equals, and then
	 * appends the new one. A re-added alarm therefore moves to the end of the list.
	 */
	public synchronized void addAlarmInfoList(IP116sAlarm alarm) {
		if (alarmInfoList.contains(alarm))
			alarmInfoList.remove(alarm);
		alarmInfoList.add(alarm);
	}

	public synchronized ArrayList<IP116sAlarm> getAlarmInfoList() {
		return alarmInfoList;
	}

	public synchronized void clearAlarmInfoList() {
		alarmInfoList.clear();
	}
	
	public synchronized void putAlarmFileInfoMap(String name, FileInfo info) {
		alarmFileInfoMap.put(name, info);
	}
	
	public synchronized HashMap<String, FileInfo> getAlarmFileInfoMap () {
		return alarmFileInfoMap;
	}
	
	public synchronized void clearAlarmFileInfoMap() {
		alarmFileInfoMap.clear();
	}
	
	public synchronized void setCount(int count) {
		alarmCount = count;
	}
	
	public synchronized int getCount() {
		return alarmCount;
	}
	
	
	/**
	 * Synchronized, like the getters, so the time range is updated under one lock.
	 */
	public synchronized void setAlarmTime(String startTime, String entTime, int mIndex) {
		alarmStartTime = startTime;
		alarmEndTime = entTime;
		alarmStartIndex = mIndex;
	}
	
	public synchronized String getStartTime() {
		return alarmStartTime;
	}
	
	public synchronized String getEndTime() {
		return alarmEndTime;
	}
	
	public synchronized int getStartIndex() {
		return alarmStartIndex;
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy. A later clearPt180hAlarmInfoList
	 * therefore empties that same list object.
	 */
	public synchronized void setPt180hAlarmInfoList(ArrayList<PT180hAlarm> list) {
		pt180hAlarmInfoList = list;
	}
	
	public synchronized ArrayList<PT180hAlarm> getPt180hAlarmInfoList() {
		return pt180hAlarmInfoList;
	}
	
	public synchronized void clearPt180hAlarmInfoList() {
		pt180hAlarmInfoList.clear();
	}

	public ArrayList<DB20Alarm> getDb20AlarmArrayList() {
		return db20AlarmArrayList;
	}

	public void setDb20AlarmArrayList(ArrayList<DB20Alarm> db20AlarmArrayList) {
		this.db20AlarmArrayList = db20AlarmArrayList;
	}
}
