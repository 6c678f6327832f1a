/*
 * Holds one alarm event's index, zone fields, record state and time, event type and code.
 * updateTime turns rec_time into a clock-time string and a date string. The date layout is picked
 * by the indexSdf passed to the constructor. getAlarmTime and getAlarmDay return these strings
 * only after updateTime has run.
 */
package com.base.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DB20Alarm {
	/**
	 * These are event type codes. setEvent_type accepts any int and does not check it against
	 * them.
	 */
	public static final int EVENT_TYPE_PIR = 0;
	public static final int EVENT_TYPE_DB_BUTTON = 1;
	public static final int EVENT_TYPE_TAMPER = 2;
	public static final int EVENT_TYPE_LOWPOWER = 3;
	private int index;
	private int zone_dst;
	private int zone_hour;
	private int zone_minute;
	private int rec_state;
	private int rec_time;
	private int event_type;
	private String  eventCode;
	/**
	 * event happend
	 */
	private String alarmTime;
	private String alarmDay;
	/**
	 * Selects the date layout: 1 gives month/day/year, 2 gives day/month/year, and any other value
	 * gives year/month/day.
	 */
	private int indexSdf = 0;

	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
	private SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
	private SimpleDateFormat sdf_mdy = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	private SimpleDateFormat sdf_dmy = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
	/* time zone */
	TimeZone tzone = TimeZone.getTimeZone("GMT+0");
	


	
	/**
	 * Only setRecOffset and getRecOffset use this field. updateTime ignores it.
	 */
	private int offset;
	
	public DB20Alarm(int indexSdf) {
		this.indexSdf = indexSdf;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setZoneDst(int zone_dst) {
		this.zone_dst = zone_dst;
	}
	
	public void setZoneHour(int zone_hour) {
		this.zone_hour = zone_hour;
	}
	
	
	public int getIndex() {
		return this.index;
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public int getZoneDst() {
		return this.zone_dst;
	}
	
	public int getZoneHour() {
		return this.zone_hour;
	}

	public void setZoneMinute(int zone_minute) {
		this.zone_minute = zone_minute;
	
	}
	
	public int getZoneMinute() {
		return this.zone_minute;
	
	}
	
	public void setRecState(int rec_state) {
		this.rec_state = rec_state;
		
	}
	
	public int getRecState() {
		return this.rec_state;
		
	}
	
	public void setRecTime(int rec_time) {
		this.rec_time = rec_time;
	}
	
	public int getRecTime() {
		return this.rec_time;
	}

	
	public String getAlarmTime() {
		return alarmTime;
	}

	public  String getAlarmDay() {
		return alarmDay;
	}
	
	public int getRecOffset() {
		return offset;
	}

	public void setRecOffset(int offset) {
		this.offset = offset;
	}


	/**
	 * Reads rec_time as seconds since the epoch, widening it to long before multiplying by 1000 so
	 * the product cannot overflow an int. Output is always in GMT+0, and the zone hour, minute and
	 * DST fields are ignored. For example, rec_time 86400 with indexSdf 2 gives the time 00:00:00
	 * and the day 02/01/1970.
	 */
	public void updateTime () {
		tzone = TimeZone.getTimeZone("GMT+0");
		Date d = new Date((long)rec_time*1000);
		sdf.setTimeZone(tzone);
		alarmTime = sdf.format(d);
		if(indexSdf ==1) {
			sdf_mdy.setTimeZone(tzone);
			alarmDay = sdf_mdy.format(d);
		} else if(indexSdf == 2) {
			sdf_dmy.setTimeZone(tzone);
			alarmDay = sdf_dmy.format(d);
		} else {
			sdf_ymd.setTimeZone(tzone);
			alarmDay = sdf_ymd.format(d);
		}
	}
	
	public void setAlarmDay(String day) {
		this.alarmDay = day;
	}

	public int getEvent_type() {
		return event_type;
	}


	public void setEvent_type(int event_type) {
		this.event_type = event_type;
	}
}
