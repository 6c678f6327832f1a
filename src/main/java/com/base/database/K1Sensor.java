/*
 * Holds one sensor node's settings as plain string fields with paired getters and setters. When
 * built with a Context, it loads three string arrays from resources, and setFuncType then uses two
 * of them to fill name by matching the function type. With the no-argument constructor those
 * arrays stay null, so setFuncType stores the type but leaves name alone. setName and setFuncType
 * both write name, so whichever runs later wins when a match is found.
 */
package com.base.database;

import android.content.Context;

import com.module.base.R;

/*
 * K1 每个节点具备的信息
 */
public class K1Sensor {
	private Context mCtx;
	/**
	 * Display names, read in step with mFuncTypeIds: the entry at the index matched there becomes
	 * name, so this array needs at least as many entries.
	 */
	private String[] mNameIds;
	private String[] mFuncTypeIds;
	private String[] sensor_id;

	private String rfType;
	private String Uid; // 节点的UID 以区别各个节点

	// K1类型
	private String funcType;

	private String value;

	private String unit;

	private String ModeEnableList;

	private String DisableSOS;

	private String chime;

	private String alarmDelay;

	private String alarm24H;

	private String userName;

	private String update;

	private String name;

	// 对应的资源图标
	private int icon;

	private String assocCondition;
	private String assocValue;
	private String assocUnit;

	private String newNick;

	private int FTCode;

	/**
	 * Public flag read and written directly, outside the getter/setter pattern.
	 */
	public boolean isOpen;

	public K1Sensor() {
		super();
	}

	public K1Sensor(Context context) {
		mCtx = context;
		mNameIds = mCtx.getResources().getStringArray(R.array.sensor_list);
		mFuncTypeIds = mCtx.getResources().getStringArray(R.array.sensor_id_list);
		sensor_id = mCtx.getResources().getStringArray(R.array.h_id_list);
	}

	/*
	 * func_type的setget方法
	 */
	public void setFuncType(String funcType) {
		this.funcType = funcType;
		// A null type skips the lookup and leaves name as it was.
		if (this.funcType != null) {
			setIcon(this.funcType);
		}
	}

	private void setIcon(String string) {
		int i;
		// The arrays are loaded only by the Context constructor, so on an instance built without
		// one this lookup does nothing.
		if (mFuncTypeIds == null) {
			return;
		}
		for (i = 0; i < mFuncTypeIds.length; i++) {
			// Substring match: the first entry contained anywhere in the type wins, so array order
			// matters. For example, entries "A1" before "A12" make the type "A12" match "A1". If
			// nothing matches, name is unchanged.
			if (string.indexOf(mFuncTypeIds[i]) != -1) {
				name = mNameIds[i];
				break;
			}
		}
	}

	public void setName(String string) {
		this.name = string;
	}

	public String getName() {
		return name;
	}

	/**
	 * No shown code assigns icon, so this returns 0, no icon.
	 */
	public int getIcon() {
		return icon;
	}

	/*
	 * rf_type的setget方法
	 */
	public String getRfType() {
		return rfType;
	}

	public void setRfType(String rfType) {
		this.rfType = rfType;
	}

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	public String getFuncType() {
		return funcType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getModeEnableList() {
		return ModeEnableList;
	}

	public void setModeEnableList(String modeEnableList) {
		ModeEnableList = modeEnableList;
	}

	public String getDisableSOS() {
		return DisableSOS;
	}

	public void setDisableSOS(String disableSOS) {
		DisableSOS = disableSOS;
	}

	public String getChime() {
		return chime;
	}

	public void setChime(String chime) {
		this.chime = chime;
	}

	public String getAlarm24H() {
		return alarm24H;
	}

	public void setAlarm24H(String alarm24h) {
		alarm24H = alarm24h;
	}

	public String getAlarmDelay() {
		return alarmDelay;
	}

	public void setAlarmDelay(String alarmDelay) {
		this.alarmDelay = alarmDelay;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	@Override
	public String toString() {
		// Only some fields appear here; name, icon, the mode and SOS lists, alarm24H, the assoc
		// fields, FTCode and newNick are left out.
		return "DevNode [rfType=" + rfType + ", Uid=" + Uid + ", funcType=" + funcType + ", value=" + value + ", unit="
				+ unit + ", chime=" + chime + ", alarmDelay=" + alarmDelay + ", userName=" + userName + ", update="
				+ update + "]";
	}

	public void setAssocCondition(String condition) {
		this.assocCondition = condition;
	}

	public String getAssocCondition() {
		return assocCondition;
	}

	public void setAssocValue(String value) {
		assocValue = value;
	}

	public String getAssocValue() {
		return assocValue;
	}

	public void setAssocUnit(String unit) {
		assocUnit = unit;
	}

	public String getAssocUnit() {
		return assocUnit;
	}

	public void setFTCode(int FTCode) {
		this.FTCode = FTCode;
	}

	public int getFTCode() {
		return FTCode;
	}

	public String getNewNick() {
		return newNick;
	}

	public void setNewNick(String newNick) {
		this.newNick = newNick;
	}

}
