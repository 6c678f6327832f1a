/*
 * Carries one accessory's integer id, its name, its type codes and its change flags. The fields
 * are filled through one of two constructors and are then read or changed through the getters and
 * setters.
 */
package com.base.database;

public class AccesssoryBean {
	private int mPid;
	private int mAcType;
	private int mSenosrType;
	private int nameChanged;
	/**
	 * Only the four-argument constructor and setDoorCheck give this field a value. Otherwise it
	 * stays 0.
	 */
	private int doorCheck;
	private String mAcName;
	private int mModify;

	/**
	 * Sets every field except doorCheck, which stays 0.
	 */
	public AccesssoryBean(int mPid, String mAcName, int mAcType,
			int mSenosrType, int nameChanged, int mModify) {
		super();
		this.mPid = mPid;
		this.mAcName = mAcName;
		this.mAcType = mAcType;
		this.mSenosrType = mSenosrType;
		this.nameChanged = nameChanged;
		this.mModify = mModify;
	}

	/**
	 * Sets only the id, name, type and doorCheck. The sensor type, name-changed and modify fields
	 * stay 0 until their setters run.
	 */
	public AccesssoryBean(int mPid, String mAcName, int mAcType, int doorCheck) {
		super();
		this.mPid = mPid;
		this.mAcName = mAcName;
		this.mAcType = mAcType;
		this.doorCheck = doorCheck;
	}

	public int getmPid() {
		return mPid;
	}

	public void setmPid(int mPid) {
		this.mPid = mPid;
	}

	public String getmAcName() {
		return mAcName;
	}

	public void setmAcName(String mAcName) {
		this.mAcName = mAcName;
	}

	public int getmAcType() {
		return mAcType;
	}

	public void setmAcType(int mAcType) {
		this.mAcType = mAcType;
	}

	public int getmSenosrType() {
		return mSenosrType;
	}

	public void setmSenosrType(int mSenosrType) {
		this.mSenosrType = mSenosrType;
	}

	public int getNameChanged() {
		return nameChanged;
	}

	public void setNameChanged(int nameChanged) {
		this.nameChanged = nameChanged;
	}

	public int getmModify() {
		return mModify;
	}

	public void setmModify(int mModify) {
		this.mModify = mModify;
	}

	public int getDoorCheck() {
		return doorCheck;
	}

	public void setDoorCheck(int doorCheck) {
		this.doorCheck = doorCheck;
	}
	
	

}
