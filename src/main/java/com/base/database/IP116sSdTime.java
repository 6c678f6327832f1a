package com.base.database;

import java.util.TimeZone;

/**
 * One recording segment on the SD card: its start (seconds since the epoch) and its record type.
 */
public class IP116sSdTime {
	private int time;
	private String recdType;

	public void setTime(int time) {
		this.time = time;
	}

	public int getTime() {
		return time;
	}

	public void setRecdType(String recdType) {
		this.recdType = recdType;
	}

	public String getRecdType() {
		return recdType;
	}

	/** 录像开始时间在当天 24 小时时间轴上的位置（本地时间的分钟数） */
	public int getStartPosition() {
		long millis = time * 1000L;
		long local = millis + TimeZone.getDefault().getOffset(millis);
		return (int) ((local / 60000L) % (24 * 60));
	}
}
