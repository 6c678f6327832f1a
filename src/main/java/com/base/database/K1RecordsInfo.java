/*
 * Holds one alarm or event record for display. The setters take raw strings, and setTime and
 * setItemEvent also derive formatted dates and an event label from them. The date order comes from
 * a device-time setting read once in the constructor. The event label comes from the event-name
 * array passed in, with three codes above its range mapped to string resources. setAlarmNameView
 * then builds the shown text from the label and item name, so it must run after setItemName and
 * setItemEvent.
 */
package com.base.database;

import android.content.Context;

import com.base.data.CM;
import com.module.base.R;

import java.util.Arrays;

public class K1RecordsInfo {
	private String mRecordId;
	private String mTime;
	private String mTimeStamp;
	private String mAlarmType;
	private String mName;
	private String mEvent;
	private String[] k1EventList;
	private String mItemEvent;
	private int itemEvent;
	private String alarmNameView;
	private String mTimeYMD;
	private String mTimeHMS;
	/**
	 * Date-order code: "2" selects day/month/year, "1" month/day/year, anything else
	 * year/month/day; it starts as "0" but the constructor overwrites it.
	 */
	private String dateIndex = "0";

	public final static int RECD_DEV_DELAY_ALARM = 0X22;
	public final static int RECD_DEV_ALARM = 0X40;
	public final static int RECD_HOST_ALARM = 0X41;

	private Context mcontext;

	public K1RecordsInfo(String[] k1EventList, Context context) {
		// Read once from the cache for the current gid, so a later change of that setting does not
		// affect records already built.
		dateIndex = CM.Companion.getMCache().getDeviceTime(CM.Companion.getMCache().getGid());
		this.k1EventList = k1EventList;
		mcontext = context;
	}

	public String getRecordId() {
		return mRecordId;
	}

	public void setRecordId(String recordId) {
		mRecordId = recordId;
	}

	public String getTime() {
		// Stores "" in place of null before returning, so this and the other string getters never
		// return null and leave the field set once read.
		if (null == mTime) {
			mTime = "";
		}
		return mTime;
	}

	public String getTimeYMD() {
		if (null == mTimeYMD) {
			mTimeYMD = "";
		}
		return mTimeYMD;
	}

	public String getTimeHMS() {
		if (null == mTimeHMS) {
			mTimeHMS = "";
		}
		return mTimeHMS;
	}

	public String getTimeInt() {
		if (null == mTimeStamp) {
			mTimeStamp = "0";
		}
		return mTimeStamp;
	}

	public void setTime(String time) {
		// A null or the literal text "null" is ignored and earlier values are kept; times never
		// set then read as "" and the stamp as "0".
		if (time == null || time.equals("null")) {
			return;
		}
		mTimeStamp = time;
		// Example: with dateIndex "1", mTime uses the pattern "HH:mm:ss MM/dd/yyyy" and mTimeYMD
		// uses "MM/dd/yyyy"; mTimeHMS uses the same pattern for every order.
		if (dateIndex.equals("2")) {
			mTime = DateUtils.stampToDate(time, "HH:mm:ss dd/MM/yyyy");
			mTimeYMD = DateUtils.stampToDate(time, "dd/MM/yyyy");
		} else {
			if (dateIndex.equals("1")) {
				mTime = DateUtils.stampToDate(time, "HH:mm:ss MM/dd/yyyy");
				mTimeYMD = DateUtils.stampToDate(time, "MM/dd/yyyy");
			} else {
				mTime = DateUtils.stampToDate(time, "HH:mm:ss yyyy/MM/dd");
				mTimeYMD = DateUtils.stampToDate(time, "yyyy/MM/dd");
			}
		}
		mTimeHMS = DateUtils.stampToDate(time, "HH:mm:ss");
	}

	public String getAlarmType() {
		return mAlarmType;
	}

	public void setAlarmType(String alarmType) {
		mAlarmType = alarmType;
	}

	public String getItemName() {
		if (null == mName) {
			mName = "";
		}
		return mName;
	}

	public void setItemName(String Name) {
		mName = Name;
	}

	public String getItemEvent() {
		if (null == mEvent) {
			mEvent = "";
		}
		return mEvent;
	}

	public void setItemEvent(String Event) {
		mEvent = Event;
		if (mEvent != null) {
			// Integer.valueOf throws NumberFormatException for text that is not an integer, so the
			// event string must be numeric.
			itemEvent = Integer.valueOf(mEvent);
			// Codes inside the array index it directly, and 51, 52 and 53 map to string resources.
			// Any other code leaves mItemEvent as it was, possibly null.
			if (itemEvent < k1EventList.length) {
				mItemEvent = k1EventList[itemEvent];
			} else if (itemEvent == 51) {
				mItemEvent = mcontext.getResources().getString(R.string.itemevent_fail);
			} else if (itemEvent == 52) {
				mItemEvent = mcontext.getResources().getString(R.string.itemevent_user_add);
			} else if (itemEvent == 53) {
				mItemEvent = mcontext.getResources().getString(R.string.itemevent_inter_sig_dete);
			}
		}
	}

	/**
	 * 设置警报记录界面上的控件显示
	 */
	public void setAlarmNameView() {
		// Names carrying "AutoTimer" lose that marker and get the auto disarm, arm or home text
		// for codes 12, 13 and 14. Any other code leaves alarmNameView unchanged. Because mName is
		// rewritten here, a second call takes the else branch.
		if (mName != null && mName.contains("AutoTimer")) {
			mName = StringUtils.StringReplaceAll(mName, "AutoTimer", "");
			if (itemEvent == 12) {
				alarmNameView = StringUtils.StringReplaceAll(mcontext.getString(R.string.aw1_h_disarm_auto), "%@",
						mName);
			} else if (itemEvent == 13) {
				alarmNameView = StringUtils.StringReplaceAll(mcontext.getString(R.string.aw1_h_arm_auto), "%@", mName);
			} else if (itemEvent == 14) {
				alarmNameView = StringUtils.StringReplaceAll(mcontext.getString(R.string.aw1_h_home_auto), "%@", mName);
			}
		} else {
			// Otherwise the event label set by setItemEvent is passed to StringReplaceAll with
			// "%@" and the item name.
			alarmNameView = StringUtils.StringReplaceAll(mItemEvent, "%@", mName);
		}
	}

	public String getAlarmNameView() {
		if (null == alarmNameView) {
			alarmNameView = "";
		}
		return alarmNameView;
	}

	@Override
	public String toString() {
		return "K1RecordsInfo{" + "mRecordId='" + mRecordId + '\'' + ", mTime='" + mTime + '\'' + ", mTimeStamp='"
				+ mTimeStamp + '\'' + ", mAlarmType='" + mAlarmType + '\'' + ", mName='" + mName + '\'' + ", mEvent='"
				+ mEvent + '\'' + ", k1EventList=" + Arrays.toString(k1EventList) + ", mItemEvent='" + mItemEvent + '\''
				+ ", itemEvent=" + itemEvent + ", alarmNameView='" + alarmNameView + '\'' + ", mTimeYMD='" + mTimeYMD
				+ '\'' + ", mTimeHMS='" + mTimeHMS + '\'' + ", dateIndex='" + dateIndex + '\'' + ", mcontext="
				+ mcontext + '}';
	}
}
