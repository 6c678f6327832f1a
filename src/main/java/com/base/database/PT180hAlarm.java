/*
 * Holds one alarm's index, zone fields, recording state, offset and stamp, and turns the stamp
 * into time and date text. updateTime must be called after setRecTime, and until it runs
 * getAlarmTime and getAlarmDay return null. The constructor's argument picks the date order
 * updateTime uses.
 */
package com.base.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PT180hAlarm {
	private int index; // 警报下标
	private int zone_dst; // 夏令时
	private int zone_hour; // 小时
	private int zone_minute; // 分钟
	private int rec_state; // 录像状态
	/**
	 * The stamp is in seconds; updateTime converts it to milliseconds.
	 */
	private int rec_time; // 时间戳
	private int rec_offset; // 录像偏移
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
	private SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
	private SimpleDateFormat sdf_mdy = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	private SimpleDateFormat sdf_dmy = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
	private String alarmTime;
	private String alarmDay;
	/**
	 * Date-order choice: 1 gives MM/dd/yyyy, 2 gives dd/MM/yyyy, and anything else gives
	 * yyyy/MM/dd.
	 */
	private int indexSdf;
	private String eventCode;

	TimeZone tzone = TimeZone.getDefault();

	public PT180hAlarm(int index) {
		indexSdf = index;
	}

	/** 设置警报下标 */
	public void setIndex(int index) {
		this.index = index;
	}

	/** 设置警报 是否夏令时 */
	public void setZoneDst(int zone_dst) {
		this.zone_dst = zone_dst;
	}

	/** 设置警报 小时 */
	public void setZoneHour(int zone_hour) {
		this.zone_hour = zone_hour;
	}

	/** 得到警报 下标 */
	public int getIndex() {
		return index;
	}

	/** 得到警报 是否夏令时 */
	public int getZoneDst() {
		return zone_dst;
	}

	/** 得到警报 小时 */
	public int getZoneHour() {
		return zone_hour;
	}

	/** 设置警报 分钟 */
	public void setZoneMinute(int zone_minute) {
		this.zone_minute = zone_minute;
	}

	/** 得到警报 分钟 */
	public int getZoneMinute() {
		return zone_minute;
	}

	/** 设置警报 录像状态 */
	public void setRecState(int rec_state) {
		this.rec_state = rec_state;
	}

	/** 得到警报 录像状态 */
	public int getRecState() {
		return rec_state;
	}

	/** 设置警报 时间戳 */
	public void setRecTime(int rec_time) {
		this.rec_time = rec_time;
	}

	/** 设置警报 录像偏移 */
	public void setRecOffset(int rec_offset) {
		this.rec_offset = rec_offset;
	}

	/** 得到警报 录像偏移 */
	public int getRecOffset() {
		return rec_offset;
	}

	/** 得到警报 时间戳 */
	public int getRecTime() {
		return rec_time;
	}

	/** 得到警报 设置的时间 */
	public String getAlarmTime() {
		return alarmTime;
	}

	/** 得到警报 设置的日期 */
	public String getAlarmDay() {
		return alarmDay;
	}

	/** 更新时间Utc */
	public void updateTime() {
		// Replaces the default zone with GMT+0, so the text shows the stamp's UTC clock time, not
		// the phone's local time.
		tzone = TimeZone.getTimeZone("GMT+0");
		// The 1000L makes the product a long. An int multiply would overflow for any stamp above
		// about 2,147,483 seconds.
		Date currentTime = new Date(rec_time * 1000L);
		sdf.setTimeZone(tzone);
		alarmTime = sdf.format(currentTime);
		// Example: rec_time 86400 with indexSdf 0 yields "00:00:00" and "1970/01/02".
		if (indexSdf == 1) {
			sdf_mdy.setTimeZone(tzone);
			alarmDay = sdf_mdy.format(currentTime);
		} else if (indexSdf == 2) {
			sdf_dmy.setTimeZone(tzone);
			alarmDay = sdf_dmy.format(currentTime);
		} else {
			sdf_ymd.setTimeZone(tzone);
			alarmDay = sdf_ymd.format(currentTime);
		}
	}

	public void setEventCode(String code) {
		this.eventCode = code;
	}

	public String getEventCode() {
		return eventCode;
	}
}
