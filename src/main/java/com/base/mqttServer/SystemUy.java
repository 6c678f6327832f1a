/*
 * Static helpers and shared flags for the MQTT code. Most helpers sort a device ID into a device
 * family by its first four characters or by a substring. Others read a topic segment, test for
 * digits, map the system language, turn a UTC offset into a GMT string and check whether the app's
 * process is in the foreground. The group list and the flags are plain static fields that any
 * caller can read or replace.
 */
package com.base.mqttServer;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUy {
	public static boolean isLogout = true;
	public static String pushActivity = null;
	public static boolean deleteSuccess = true;
	/**
	 * Returned and replaced by reference in getGroupList and setGroupList, so callers share the
	 * same list object.
	 */
	private static List<String> mGroupIndex = new ArrayList<>();
    public static String GROUP_INDEX = "";
	/**
	 * Auth strings in the device list; devicesAnalyzeMsg maps them to levels 0, 1 and 2.
	 */
	public static String AM_AUTH_ADMIN = "admin";
	public static String AM_AUTH_ADVANCE = "advance";
	public static String AM_AUTH_GENERAL = "general";

	public static boolean isAppP2Pstop = false;
	public static boolean is_from_Ap_set = false;



	public static String getCurrentTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		return tz.getDisplayName(false, TimeZone.SHORT);
	}

	/**
	 * Splits on "/" and returns the segment at index; for "a/b/c" with index 1 this is "b". An
	 * index past the end throws ArrayIndexOutOfBoundsException.
	 */
	public static String getTopicUID(String topic, int index) {
		return topic.split("/")[index];
	}

	public static List<String> getGroupList() {
		return mGroupIndex;
	}

	public static void setGroupList(List<String> group) {
		mGroupIndex = group;
	}

	/**
	 * The pattern allows zero digits, so an empty string counts as numeric, while "12a" and "-1"
	 * do not.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each family check returns false for null or for IDs of 4 characters or fewer, then compares
	 * the first four characters with fixed codes.
	 */
	public static boolean isIP116Device(String deviceid) {
		if (deviceid == null || deviceid.length() <= 4)
			return false;
		if (deviceid.substring(0, 4).equals("0001"))
			return true;
		return false;
	}

	public static boolean isH4Device(String deviceid) {
		if (deviceid == null || deviceid.length() <= 4)
			return false;
		if (deviceid.substring(0, 4).equals("0002")
				|| deviceid.substring(0, 4).equals("0009")
				|| deviceid.substring(0, 4).equals("000f"))
			return true;
		return false;
	}

	public static boolean isWDB80Device(String deviceid) {
		if (deviceid == null || deviceid.length() <= 4)
			return false;
		if (deviceid.substring(0, 4).equals("000p"))
			return true;
		return false;
	}

	public static boolean isDB70Device(String deviceid) {
		if (deviceid == null || deviceid.length() <= 4)
			return false;
		// Matches any ID that contains "db", so isDB20Device also accepts these IDs.
		if (deviceid.contains("db")
				|| deviceid.substring(0, 4).equals("000a"))
			return true;
		return false;
	}

	public static boolean isP70Device(String deviceid) {
		if (deviceid == null || deviceid.length() <= 4)
			return false;
		// The "c135" substring also satisfies isPT180HDevice, so one ID can belong to both
		// families.
		if (deviceid.contains("c135")
				|| deviceid.substring(0, 4).equals("0103"))
			return true;
		return false;
	}

	public static boolean isW600Device(String deviceid) {
		if (deviceid == null || deviceid.length() <= 4)
			return false;
		if (deviceid.substring(0, 4).equals("010a"))
			return true;
		return false;
	}

	public static boolean isW120Device(String deviceid) {
		if (deviceid == null || deviceid.length() <= 4)
			return false;
		if (deviceid.substring(0, 4).equals("0101"))
			return true;
		return false;
	}

	public static boolean isDB20Device(String deviceid) {
		if (deviceid == null || deviceid.length() <= 4)
			return false;
		if (deviceid.contains("db")
				|| deviceid.substring(0, 4).equals("0104"))
			return true;
		return false;
	}

	public static String getLanguage(Context context) {
		String language = null;
		
		Resources res = context.getResources();
		Configuration cg = res.getConfiguration();
		language = cg.locale.getLanguage();
		// Maps "zh" to "cn"; other language codes are returned unchanged.
		if (TextUtils.equals("zh", language)) {
			language = "cn";
		}		
		return language;
	}
	
	/**
	 * Turns a UTC offset into a GMT string. "GMT" is returned as it is. For "+08:00", the two
	 * characters before the colon give 8 and the minutes "00" are dropped, giving "GMT+8".
	 * "-05:30" gives "GMT-5:30". Input with no colon is only prefixed, so "+8" gives "GMT+8". The
	 * sign comes from whether "+" occurs anywhere in the text.
	 */
	public static String timeZoneStr(String msg){
		String str = msg;
		if(!msg.contentEquals("GMT")){
			if(msg.contains(":"))
			{
				int time = Integer.parseInt(msg.substring(msg.indexOf(":")-2,msg.indexOf(":")));
				String minutes = msg.substring(msg.indexOf(":")+1, msg.indexOf(":")+3);
				
				if(Integer.parseInt(minutes)> 0 ){
					if (msg.contains("+")){
						str = "GMT+" + time +":" +minutes;						
					}else{
						str = "GMT-" + time +":" +minutes;
					}
				}else{
					if (msg.contains("+")){
						str = "GMT+" + time;						
					}else{
						str = "GMT-" + time;
					}
				}
			}else
			{	
				str = "GMT" +msg;
			}
		}
			
		return str;
	}

	/**
	 * "h128" and "K001" match anywhere in the ID, while "0100" must be at the start.
	 */
	public static boolean isK1Device(String deviceid) {
		return  deviceid != null && deviceid.length() > 4 && (
                deviceid.contains("h128")
						|| deviceid.substring(0, 4).equals("0100")
                        || deviceid.contains("K001"));
    }

	public static boolean isK2Device(String deviceid) {
		if (deviceid == null || deviceid.length() <= 4)
			return false;
		if (deviceid.substring(0, 4).equals("0107"))
			return true;
		return false;
	}

	public static boolean isPT180HDevice(String deviceid) {
		if (deviceid == null || deviceid.length() <= 4)
			return false;
		if (deviceid.contains("c135")
				|| deviceid.substring(0, 4).equals("0102"))
			return true;
		return false;
	}

	public static boolean isDB30Device(String deviceid) {
		if (deviceid == null || deviceid.length() <= 4)
			return false;
		if (deviceid.substring(0, 4).equals("010d"))
			return true;
		return false;
	}

	public static boolean isPT180Device(String deviceid) {
		if (deviceid == null || deviceid.length() <= 4)
			return false;
		// Only the first two characters are checked for "gw", although the ID must still be longer
		// than 4 characters.
		if (deviceid.substring(0, 2).contains("gw"))
			return true;
		return false;
	}

	/**
	 * Looks for a running process whose name equals this package name and whose importance is
	 * IMPORTANCE_FOREGROUND. It returns false when the process list is null.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
