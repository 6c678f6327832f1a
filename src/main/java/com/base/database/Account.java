/*
 * Describes an account row. The constants name a table and its columns, and an instance carries
 * those column values plus connection details such as product id, command address, online and MQTT
 * status, arm record and a period, time and day schedule. Setters store values as given with no
 * checks. The three constructors fill nothing, the gid alone, or the username and password.
 */
package com.base.database;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns adds the standard _ID and _COUNT column names to the constants declared
 * below.
 */
public class Account implements BaseColumns {
	/**
	 * Each column name below begins with an underscore, matching the style of BaseColumns._ID.
	 */
	public static final String ACCOUNT_TABLE_NAME = "ppcam_table";
	public static final String GID = "_gid";
	public static final String USERNAME = "_username";
	public static final String PASSWD = "_passwd";
	public static final String SELECTED = "_selected";
	public static final String ATTRIBUTE = "_attribute";
	public static final String POSITION = "_position";
	public static final String MODEL = "_model";
	public static final String NICKNAME = "_nickname";

	private String mGid;
	private String mUsername;
	private String mPasswd;
	private int mSelected;
	private String mAttribute;
	private int mPosition;
	private String mModel;
	private String mModelIndex;
	private String mNickName;

	private int Auth;
	private String mProductID;
	private String mCmdIP;
	private String mCmdDomain;
	private String mClientId;
	private int mOnline;
	/**
	 * This field is read and written only through getMqttStatus and setMqttStatus, so its accessor
	 * names differ from the field name.
	 */
	private int status;
	/**
	 * Backs isP2PConnect and setP2PConnect, and stays false until set.
	 */
	private boolean isStatus = false;
	/**
	 * Backs getArmRecord and setArmRecord.
	 */
	private String mArm;
	private boolean select_Status = false;

	private String mPeriod;
	private String mTime;
	private String mDay;

	private boolean k1SOSFlags;

	/**
	 * Leaves every field at its default: null strings, 0 ints and false flags.
	 */
	public Account() {
	}

	public boolean isSelect_Status() {
		return select_Status;
	}

	public void setSelect_Status(boolean select_Status) {
		this.select_Status = select_Status;
	}

	public Account(String gid) {
		super();
		this.mGid = gid;
	}

	/**
	 * Fills only the credentials, so the gid stays null until setGid runs.
	 */
	public Account(String username, String passwd) {
		super();
		this.mUsername = username;
		this.mPasswd = passwd;
	}

	public String getGid() {
		return mGid;
	}

	public void setGid(String gid) {
		this.mGid = gid;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		this.mUsername = username;
	}

	public String getPasswd() {
		return mPasswd;
	}

	public void setPasswd(String passwd) {
		this.mPasswd = passwd;
	}

	public int getSelected() {
		return mSelected;
	}

	public void setSelected(int selected) {
		this.mSelected = selected;
	}

	public void setAttribute(String attribute) {
		this.mAttribute = attribute;
	}

	public String getAttribute() {
		return mAttribute;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	public void setModel(String mModel) {
		this.mModel = mModel;
	}

	public String getModel() {
		return mModel;
	}

	public void setModelIndex(String mModelIndex) {
		this.mModelIndex = mModelIndex;
	}

	public String getModelIndex() {
		return mModelIndex;
	}

	public void setNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public String getNickName() {
		return mNickName;
	}

	/**
	 * Prints only the column-backed fields: gid, username, password, selected, attribute,
	 * position, model and nickname. Runtime fields such as product id, command address or online
	 * state are left out.
	 */
	@Override
	public String toString() {
		return "Account [mGid=" + mGid + ", mUsername=" + mUsername
				+ ", mPasswd=" + mPasswd + ", mSelected=" + mSelected
				+ ", mAttribute=" + mAttribute + ", mPosition=" + mPosition
				+ ", mModel=" + mModel + ", mNickName=" + mNickName + "]";
	}

	public void setAuth(int auth) {
		Auth = auth;
	}

	public int getAuth() {
		return Auth;
	}

	public void setProductID(String productID) {
		this.mProductID = productID;
	}

	public String getProductID() {
		return mProductID;
	}

	public void setCmdDomain(String cmdDomain) {
		this.mCmdDomain = cmdDomain;
	}

	public String getCmdDomain() {
		return mCmdDomain;
	}

	public void setCmdIP(String cmdIP) {
		this.mCmdIP = cmdIP;
	}

	public String getCmdIP() {
		return mCmdIP;
	}

	public void setOnline(int online) {
		this.mOnline = online;
	}

	public int getOnline() {
		return mOnline;
	}

	public void setClientId(String clientId) {
		this.mClientId = clientId;
	}

	public String getClientId() {
		return mClientId;
	}

	public void setArmRecord(String arm) {
		this.mArm = arm;
	}

	public String getArmRecord() {
		return mArm;
	}

	public String getmPeriod() {
		return mPeriod;
	}

	public void setmPeriod(String mPeriod) {
		this.mPeriod = mPeriod;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public String getmDay() {
		return mDay;
	}

	public void setmDay(String mDay) {
		this.mDay = mDay;
	}

	public void setP2PConnect(boolean isStatus) {
		this.isStatus = isStatus;
	}

	public boolean isP2PConnect() {
		return isStatus;
	}


	public int getMqttStatus() {
		return this.status;
	}

	public void setMqttStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns a boolean through a get-prefixed name rather than an is-prefixed one, and gives
	 * false until set.
	 */
	public boolean getK1SOSFlags() {
		return k1SOSFlags;
	}

	public void setK1SOSFlags(boolean k1SOSFlags) {
		this.k1SOSFlags = k1SOSFlags;
	}

	/**
	 * This field is public and accessed directly, with no getter or setter. It starts as null.
	 */
	public String timezone;

}
