/*
 * Gathers static helpers for the Wi-Fi connection, time formatting, zero padding, icon indexes and
 * key-value storage. The Wi-Fi and storage helpers reach the Android context through
 * MainApplication.getInstance(), so the application must already exist when they are called. Every
 * save/get pair uses one private SharedPreferences file named by Aw1Constant.FileSp and writes
 * with commit(). Reading a missing key gives an empty string or 0. NetWorkPing depends on
 * getWifiGatewayIp for its target, and getchanges can zero-pad the output of gettoBinary.
 */
package com.selnevik.aw1.Util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selnevik.MainApplication;
import com.selnevik.utils.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class Aw1Utility {

	public static String GetCurrentWifi() {
		String result = "";

		// Wrapping the steps in do-while(false) lets each break jump straight to the return, so
		// the result is "" when there is no WifiManager or no connection info.
		do {
			WifiManager wifiManager = (WifiManager) MainApplication.getInstance().getSystemService(
					Context.WIFI_SERVICE);
			if (wifiManager == null)
				break;

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo == null)
				break;

			result = wifiInfo.getSSID();
			// Removes the surrounding quotes from a quoted SSID, e.g. "\"Home\"" becomes "Home".
			// The length check leaves a bare pair of quotes untouched.
			if (result.length() > 2 && result.startsWith("\"") && result.endsWith("\"")) {
				result = result.substring(1, result.length() - 1);
			}
		} while (false);
		return result;
	}

	/**
	 * 获取当前时间
	 */
	public static String getCurrentTime() {
		String result = "";

		SimpleDateFormat currSDF = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		// Converts Calendar's Sunday=1..Saturday=7 into Monday=1..Sunday=7. Sunday gives 1-1=0,
		// which is replaced by 7, so the output reads "yyyy-MM-dd HH:mm:ss #7".
		int i = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (i == 0) {
			i = 7;
		}
		result = currSDF.format(new Date()) + " #" + i;

		return result;
	}

	/**
	 * 获取当前的系统时区
	 */
	public static String getTimeZone() {
		TimeZone tz = TimeZone.getDefault();

		// Takes the short standard-time name and removes "GMT", e.g. "GMT+08:00" becomes "+08:00".
		String retime = tz.getDisplayName(false, TimeZone.SHORT);

		retime = retime.replace("GMT", "");
		return retime;
	}

	/**
	 * 获取当前的系统语言
	 */
	public static String getLocalLanguage() {

		return Locale.getDefault().getLanguage();
	}

	public static long getUnixTime() {
		long time = System.currentTimeMillis();
		// Seconds since the epoch, with the fraction dropped.
		return time / 1000;
	}

	public static long getGMTUnixTimeByCalendar() {
		Calendar calendar = Calendar.getInstance();
		// Returns milliseconds since the epoch, while getUnixTime returns seconds.
		long locatTime = calendar.getTimeInMillis();
		return locatTime;
	}

	public static String getFormatedDateString(float usrOffset) {
		final float kDefaultOffset = 0.0f;
		final long kMillisPerHour = 1000 * 60 * 60;

		float finalOffset = kDefaultOffset;

		// Offsets outside -12..13 hours fall back to 0. For example, 5.5 becomes 5.5 × 3,600,000 =
		// 19,800,000 ms.
		if ((usrOffset >= -12.0f) && (usrOffset <= 13.0f)) {
			finalOffset = usrOffset;
		}

		int offsetRawOffset = (int) (finalOffset * kMillisPerHour);

		// The first zone id with that raw offset names the SimpleTimeZone. When no id matches, the
		// device's default zone is used.
		String[] ids = TimeZone.getAvailableIDs(offsetRawOffset);

		TimeZone timeZoneZero;
		if (ids.length == 0) {
			timeZoneZero = TimeZone.getDefault();
		} else {
			timeZoneZero = new SimpleTimeZone(offsetRawOffset, ids[0]);
		}

		SimpleDateFormat timeZoneDateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
		timeZoneDateFormatter.setTimeZone(timeZoneZero);

		try {
			String strDateTimeZone = timeZoneDateFormatter.format(new Date());
			timeZoneDateFormatter.parse(strDateTimeZone);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns the current time as yyyyMMddHHmmss in the chosen offset.
		return timeZoneDateFormatter.format(new Date());
	}

	/**
	 * UNIX时间转换为时间字符串
	 * @param unixTime
	 * unixTime的单位为秒。
	 * @return 时间字符串
	 */
	public static String getUnixtoTime(long unixTime) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		// Multiplies seconds by 1000 to get milliseconds before formatting in the default zone, so
		// 60 becomes one minute past the epoch.
		return sdr.format(unixTime * 1000L);
	}

	public static String getUnixtoTime2(long unixTime) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.getDefault());

		return sdr.format(unixTime * 1000L);
	}

	/**
	 * UNIX时间转换为时间的周期数
	 * @param unixtime
	 * unixTime的单位为秒。
	 */
	public static int getUnixtoWeek(long unixtime) {

		Calendar calendar = Calendar.getInstance();

		try {

			SimpleDateFormat currSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Unlike getCurrentTime, Sunday gives 0 here and Saturday gives 6.
			calendar.setTime(currSDF.parse(currSDF.format(unixtime * 1000L)));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int i = calendar.get(Calendar.DAY_OF_WEEK) - 1;

		return i;
	}

	public static String getTimer(int timer) {
		String result = "";
		// Values below 960 are zero-padded to four digits: 5→"0005", 42→"0042", 123→"0123". Values
		// of 960 or more come back unpadded.
		if (timer < 960 && timer >= 100) {
			result += "0" + timer;
		} else if (timer < 100 && timer >= 10) {
			result += "00" + timer;
		} else if (timer < 10) {
			result += "000" + timer;
		} else {
			result += timer;
		}
		return result;
	}

	public static String getchanges(String para) {

		int paralength = 7;
		String result = "";
		// Left-pads with zeros to seven characters, e.g. "101" becomes "0000101". Longer strings
		// come back unchanged.
		if (para.length() < paralength) {
			for (int i = 0; i < paralength - para.length(); i++) {
				result = result + "0";
			}
		}
		return result + para;
	}

	public static String gettoBinary(int para) {
		String result = Integer.toBinaryString(para);
		return result;
	}

	public static int gettoInt(String para) {
		// Parses base 2, e.g. "0000101" gives 5. Integer.parseInt throws NumberFormatException for
		// any other character.
		int ones = Integer.parseInt(para, 2);
		return ones;
	}

	public static String getWeek(String week) {
		return week;
	}

	public static String getChangeStr(int num) {

		String result = "";
		// 0 becomes "000", 1 to 99 get one leading zero (5→"05", 42→"042"), and 100 and above are
		// returned as they are.
		if (num == 0) {
			result += "000";
		} else if (num < 100) {
			result += "0" + num;
		} else {
			result += num;
		}
		return result;

	}

	/**
	 * Get Alarm type Icon
	 * @param type
	 */
	public static int Alarm_TypeIcon(int type) {
		int typeIconID;
		// Type 3 maps to 5 and every other type maps to 4.
		switch (type) {

		case 3:
			typeIconID = 5;
			break;
		default:
			typeIconID = 4;
			break;
		}
		return typeIconID;
	}

	/**
	 * Get Alarm Model Icon
	 * @param str "arm", "disarm" or another mode
	 */
	public static int Alarm_ModeIcon(String str) {
		int modId = 0;
		// The match is case-sensitive. str must not be null, because equals is called on it.
		if (str.equals("arm")) {
			modId = 0;
		} else if(str.equals("disarm")){
			modId = 1;
		}else{
			modId = 2;
		}
		return modId;
	}

	public static String Alarm_Content(int type) {
		return null;
	}

	public static String getHistoryWeek(int i) {
		return null;
	}

	@SuppressLint("NewApi")
	public static final boolean NetWorkPing() {

		String result = null;
		Process p;
		String failed = "failed";
		String success = "success";
		String ioFailed = "IOException";
		String interrupted = "InterruptedException";
		try {
			// Blocks until ping exits after sending three packets to the Wi-Fi gateway with a
			// 100-second deadline. Exit status 0 gives true, and every other outcome gives false.
			String ip = getWifiGatewayIp();
			// Pings the gateway address of the current wifi network as the host; a non-zero exit
			// status is reported as false.
			p = Runtime.getRuntime().exec(new String[] {"ping", "-c", "3", "-w", "100", ip}); // ping3次
			int status = p.waitFor();
			if (status == 0) {
				result = success;
				return true;
			} else {
				result = failed;
				return false;
			}
		} catch (IOException e) {
			result = ioFailed;
			return false;

		} catch (InterruptedException e) {
			result = interrupted;
			return false;
		} finally {
			// result is only used for this log line, and each path sets it before the finally
			// block runs.
			Log.d("----result---", "result = " + result);
		}
	}

	public static String getWifiGatewayIp() {
		WifiManager wifiManager = (WifiManager) MainApplication.getInstance().getSystemService(
				Context.WIFI_SERVICE);
		if (wifiManager == null)
			return "";
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		// Returns "" when DHCP data is missing or the gateway is 0.
		if (dhcpInfo == null || dhcpInfo.gateway == 0)
			return "";
		int gw = dhcpInfo.gateway;
		return (gw & 0xFF) + "." + ((gw >> 8) & 0xFF) + "." + ((gw >> 16) & 0xFF) + "."
				+ ((gw >>> 24) & 0xFF);
	}

	public static void saveuid(String uid) {
		// commit() writes synchronously and blocks the caller until the file is written.
		MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE)
				.edit().putString("UID", uid).commit();
	}
	public static String getuid() {
		// Returns "" when no uid has been saved yet.
		String uid = MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE).getString("UID", "");
		return uid;
	}


	public static void saveusr(String usr) {
		MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE)
				.edit().putString("USR", usr).commit();
	}
	public static String getusr() {
		String usr = MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE).getString("USR", "");
		return usr;
	}


	public static void saveString(String key, String value) {
		MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE)
				.edit().putString(key, value).commit();
	}

	public static String getString(String key) {
		String value = MainApplication.getInstance()
				.getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE).getString(key, "");
		return value;
	}


	public static void saveInt(String key, int value) {
		MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE)
				.edit().putInt(key, value).commit();
	}

	public static int getInt(String key) {
		// Returns 0 for a missing key, and getLong below does the same.
		int value = MainApplication.getInstance()
				.getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE).getInt(key, 0);
		return value;
	}

    public static void saveLong(String key, long value) {
        MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE)
                .edit().putLong(key, value).commit();
    }

    public static long getLong(String key) {
        long value = MainApplication.getInstance()
                .getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE).getLong(key, 0);
        return value;
    }
}
