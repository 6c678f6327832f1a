/*
 * Holds one event-log record from a device and turns its raw codes into a localized display label.
 * Plain setters fill the fields, and then getAlarmName picks a template: records with type 10 are
 * labelled by trig_type, and all other records go to Aw1AlarmType with pid and a_type. Both
 * setNickName and Aw1AlarmType swap the English words "Remote Control" or "Detector" for resource
 * strings. getAlarmName also rewrites the text field itself, so the record keeps the localized
 * text after the first call.
 */
package com.selnevik.w120;

import android.text.TextUtils;

import com.selnevik.MainApplication;
import com.selnevik.w120plus.R;

public class W120RecordsInfo {
	private int num;
	private int text_change;
	private String text;
	private int type;
	private int trig_type;
	/**
	 * Boxed, so it stays null until setTime is called.
	 */
	private Long Time;
	private int dst;
	private String timeZone;

	public void setTimeZone(String s) {
		timeZone = s;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setDst(int s) {
		dst = s;
	}

	public int getDst() {
		return dst;
	}

	public void setTime(Long s) {
		Time = s;
	}

	public Long getTime() {
		return Time;
	}

	public void setTrigType(int s) {
		trig_type = s;
	}

	public int getTrigType(int s) {
		return trig_type;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setTextChange(int s) {
		text_change = s;
	}

	public int getTextChange(int s) {
		return text_change;
	}

	public void setText(String s) {
		text = s;
	}

	public String getText() {
		return text;
	}

	public void setTyp(int s) {
		type = s;
	}

	public int getTyp() {
		return type;
	}

	private String nickName;

	private String mAlarmName;
	private Long mAlarmTime;
	private String mAlarmType;
	private String mAlarmTimeDay;
	private String mAlarmTimeYear;
	private String mAlarmTimeZone;
	private Integer mType;

	public void setTimeDay(String s) {
		day = s;
	}

	public String getTimeDay() {
		return day;
	}

	public void setTimeYear(String s) {
		year = s;
	}

	public String getTimeYear() {
		return year;
	}

	public String getNickName() {
		return nickName;
	}

	/**
	 * Only the first matching word is swapped, because of the else-if: "Detector 3" becomes the
	 * accessory string followed by " 3". A null nickname is stored as null. replaceAll takes a
	 * regex, and these literals contain no special characters.
	 */
	public void setNickName(String nickname) {
		if (nickname != null) {
			if (nickname.contains("Remote Control")) {
				nickname = nickname.replaceAll("Remote Control", MainApplication.getInstance().getString(R.string.itemname_remote));
			} else if (nickname.contains("Detector")) {
				nickname = nickname.replaceAll("Detector", MainApplication.getInstance().getString(R.string.itemname_accessory));
			}
		}
		this.nickName = nickname;
	}

	public String getAlarmName() {

		// Overwrites the raw "arm"/"disarm"/"home" code with its localized string, so later calls
		// no longer match and keep the translated text.
		if (TextUtils.equals("arm", text)) {
			text = MainApplication.getInstance().getResources().getString(R.string.itemevent_sysalarm);
		}

		if (TextUtils.equals("disarm", text)) {
			text = MainApplication.getInstance().getResources().getString(R.string.itemevent_sysdisarm);
		}

		if (TextUtils.equals("home", text)) {
			text = MainApplication.getInstance().getResources().getString(R.string.itemevent_syshome);
		}

		String alarmName;
		// For type 10, trig_type values 0 and 1 both give text plus nickName, 2 gives a schedule
		// label, and any other value returns null.
		if (type == 10) {
			switch (trig_type) {
			case 0:
				alarmName = text + " " + nickName;
				break;
			case 1:
				alarmName = text + " " + nickName;
				break;
			case 2:
				// A schedule number is shown only for 1 to 6: num 3 gives text + " " + schedule +
				// " 3", while 0 or 7 drops the number.
				if (num >= 1 && num <= 6) {
					alarmName = text + " " + MainApplication.getInstance().getResources().getString(R.string.itemname_schedule) + " " + num;
				} else {
					alarmName = (text + " " + MainApplication.getInstance().getResources().getString(R.string.itemname_schedule));
				}
				break;
			default:
				alarmName = null;
				break;
			}
		} else {
			alarmName = Aw1AlarmType(pid, a_type, text);
		}
		return alarmName;
	}
	/**
	 * year and day back setTimeYear/setTimeDay, while pid and a_type are the inputs getAlarmName
	 * passes to Aw1AlarmType.
	 */
	private String year;
	private String day;
    private int pid;
    private int a_type;
	public void setPid(int s) {
		pid = s;
	}
	public int getPid() {
		return pid;
	}
	public void setAType(int s) {
		a_type = s;
	}
	public int getAType() {
		return a_type;
	}
	/**
	 * The pid argument is not read; type alone picks the template. Types 4 and 8 share the
	 * low-voltage text. Types 5, 9 and 16 return a fixed string without s. Any other type, 0
	 * included, gets s plus the generic alarm suffix.
	 */
	public String Aw1AlarmType(int pid, int type, String s) {
		String ret = null;
		if (type == 1) {
			ret = s + " " + MainApplication.getInstance().getResources().getString(R.string.itemevent_abnormal);
		} else if (type == 2) {
			ret = s + MainApplication.getInstance().getResources().getString(R.string.db20_set_general_tampering);
		} else if (type == 3) {
			ret = MainApplication.getInstance().getResources().getString(R.string.itemevent_sos_alarm) + s + " ";
		} else if (type == 4) {
			ret = s + " " + MainApplication.getInstance().getResources().getString(R.string.itemevent_lowvoltage);
		} else if (type == 5) {
			ret = MainApplication.getInstance().getResources().getString(R.string.itemevent_inter_sig_dete);
		} else if (type == 8) {
			ret = s + " " + MainApplication.getInstance().getResources().getString(R.string.itemevent_lowvoltage);
		} else if (type == 9) {
			ret = MainApplication.getInstance().getResources().getString(R.string.itemevent_powerdisconnected);
		} else if (type == 16) {
			ret = MainApplication.getInstance().getResources().getString(R.string.itemevent_connected);
		} else {
			ret = s + " " + MainApplication.getInstance().getResources().getString(R.string.itemevent_alarm);
		}
		// Applies the same single word localization as setNickName to the finished label.
		if (ret != null) {
			if (ret.contains("Remote Control")) {
				ret = ret.replaceAll("Remote Control", MainApplication.getInstance().getString(R.string.itemname_remote));
			} else if (ret.contains("Detector")) {
				ret = ret.replaceAll("Detector", MainApplication.getInstance().getString(R.string.itemname_accessory));
			}
		}
		return ret;
	}

	/**
	 * Example: timeZone "GMT+1" with dst 1 gives "GMT+1 DST"; with dst 0 or below, timeZone is
	 * returned unchanged, including null.
	 */
	public String getAlarmDstTimezone() {
		String str;
		if(dst > 0) {
			str = timeZone+" DST";
		} else {
			str = timeZone;
		}
		return str;
	}
}
