/*
 * Holds one shared-device record as plain mutable fields: the device's id, alias and auth string,
 * the alias and email tied to the share, a schedule made of period, day, time and time zone
 * strings, a model id and a checked flag. Nothing here parses or validates the strings, and each
 * setter stores its argument as given, null included.
 */
package com.base.database;

public class AMShareDevice {
	
	private String auth;
	/**
	 * Reached through isCheck and setCheck, it defaults to false and is left out of toString.
	 */
	private boolean isCheck;
	private String day;
	private String deviceAlias;
	private String deviceId;
	private String period;
	private String shareAlias;
	private String time;
	private String timeZone;
	private String usetEmail;
	private String ModeID;
	
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public String getAuth() {
		return auth;
	}
	public void setAuth(String auth) {
		this.auth = auth;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getDeviceAlias() {
		return deviceAlias;
	}
	public void setDeviceAlias(String deviceAlias) {
		this.deviceAlias = deviceAlias;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getShareAlias() {
		return shareAlias;
	}
	public void setShareAlias(String shareAlias) {
		this.shareAlias = shareAlias;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getUsetEmail() {
		return usetEmail;
	}
	public void setUsetEmail(String usetEmail) {
		this.usetEmail = usetEmail;
	}
	public String getModeID() {
		return ModeID;
	}
	public void setModeID(String modeID) {
		ModeID = modeID;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
	/**
	 * Lists every field except isCheck in a fixed bracketed form, and string concatenation prints
	 * any null field as "null".
	 */
	@Override
	public String toString() {
		return "AMShareDevice [auth=" + auth + ", day=" + day
				+ ", deviceAlias=" + deviceAlias + ", deviceId=" + deviceId
				+ ", period=" + period + ", shareAlias=" + shareAlias
				+ ", time=" + time + ", timeZone=" + timeZone + ", usetEmail="
				+ usetEmail + ", ModeID=" + ModeID + "]";
	}
	
	
}
