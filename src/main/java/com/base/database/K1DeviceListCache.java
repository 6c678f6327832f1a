/*
 * Plain holder for one hub accessory. Each adjustable setting appears twice: as a value field and
 * as a matching ...ID field. K1ManagerSensor keys its lists by getmDeviceId and matches entries
 * with equals, so a second entry with the same id replaces the first. The getters and setters only
 * store and return references, and the list given to setmDevNodeslist is kept as given, not
 * copied.
 */
package com.base.database;

import java.util.List;

/**
 * One accessory of a W600 (K1) hub as its device list reports it, attribute values and their ids.
 */
public class K1DeviceListCache {
	/**
	 * Lookup key for K1ManagerSensor. A null id never matches in its search, so an entry without
	 * an id is appended again each time it is added.
	 */
	private String mDeviceId;
	private String mDevName;
	private String mDevType;
	private String mNoticeFlag;
	private String mStatus;
	private String mGid;
	private String mSignal;
	/**
	 * Signal and battery are kept as the strings reported, with no parsing or range check here, so
	 * readers must convert them and handle non-numeric text themselves.
	 */
	private String mBattery;
	/**
	 * Each setting pairs a value with an ...ID string. Nothing here links the two, so setting one
	 * leaves its partner unchanged until a caller sets it too.
	 */
	private String mSoundTime;
	private String mSoundTimeID;
	private String mSensitivity;
	private String mSensitivityID;
	private String mIndicateBell;
	private String mIndicateBellID;
	private String mLed;
	private String mLedID;
	private String mVolume;
	private String mVolumeID;
	private String mNewNick;
	/**
	 * Nodes listed under this accessory. The field starts null until setmDevNodeslist is called,
	 * so readers must check for null before iterating.
	 */
	private List<K1Sensor> mDevNodeslist;

	public String getmDeviceId() { return mDeviceId; }
	public void setmDeviceId(String mDeviceId) { this.mDeviceId = mDeviceId; }
	public String getmDevName() { return mDevName; }
	public void setmDevName(String mDevName) { this.mDevName = mDevName; }
	public String getmDevType() { return mDevType; }
	public void setmDevType(String mDevType) { this.mDevType = mDevType; }
	public String getmNoticeFlag() { return mNoticeFlag; }
	public void setmNoticeFlag(String mNoticeFlag) { this.mNoticeFlag = mNoticeFlag; }
	public String getmStatus() { return mStatus; }
	public void setmStatus(String mStatus) { this.mStatus = mStatus; }
	public String getmGid() { return mGid; }
	public void setmGid(String mGid) { this.mGid = mGid; }
	public String getmSignal() { return mSignal; }
	public void setmSignal(String mSignal) { this.mSignal = mSignal; }
	public String getmBattery() { return mBattery; }
	public void setmBattery(String mBattery) { this.mBattery = mBattery; }
	public String getmSoundTime() { return mSoundTime; }
	public void setmSoundTime(String mSoundTime) { this.mSoundTime = mSoundTime; }
	public String getmSoundTimeID() { return mSoundTimeID; }
	public void setmSoundTimeID(String mSoundTimeID) { this.mSoundTimeID = mSoundTimeID; }
	public String getmSensitivity() { return mSensitivity; }
	public void setmSensitivity(String mSensitivity) { this.mSensitivity = mSensitivity; }
	public String getmSensitivityID() { return mSensitivityID; }
	public void setmSensitivityID(String mSensitivityID) { this.mSensitivityID = mSensitivityID; }
	public String getmIndicateBell() { return mIndicateBell; }
	public void setmIndicateBell(String mIndicateBell) { this.mIndicateBell = mIndicateBell; }
	public String getmIndicateBellID() { return mIndicateBellID; }
	public void setmIndicateBellID(String mIndicateBellID) { this.mIndicateBellID = mIndicateBellID; }
	public String getmLed() { return mLed; }
	public void setmLed(String mLed) { this.mLed = mLed; }
	public String getmLedID() { return mLedID; }
	public void setmLedID(String mLedID) { this.mLedID = mLedID; }
	public String getmVolume() { return mVolume; }
	public void setmVolume(String mVolume) { this.mVolume = mVolume; }
	public String getmVolumeID() { return mVolumeID; }
	public void setmVolumeID(String mVolumeID) { this.mVolumeID = mVolumeID; }
	public String getmNewNick() { return mNewNick; }
	public void setmNewNick(String mNewNick) { this.mNewNick = mNewNick; }
	public List<K1Sensor> getmDevNodeslist() { return mDevNodeslist; }
	public void setmDevNodeslist(List<K1Sensor> mDevNodeslist) { this.mDevNodeslist = mDevNodeslist; }
}
