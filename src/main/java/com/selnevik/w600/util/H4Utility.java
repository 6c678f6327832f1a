/*
 * Static helpers with no state of their own. They read the connected Wi-Fi name and produce or
 * format time values (Unix seconds, formatted clocks, zone strings, weekday numbers). They also
 * pad numbers and binary strings, ping the Wi-Fi gateway, and keep strings, ints and longs in the
 * SharedPreferences file named by H4Constant.FileSp. Each preference helper reopens that file
 * through MainApplication, so a value saved under a key is read back by the matching getter, and a
 * missing key reads as an empty string or 0.
 */
package com.selnevik.w600.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selnevik.aw1.Util.Aw1Utility;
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
public class H4Utility {

	// 获取当前连接的wifi信息
	public static String GetCurrentWifi() {
		WifiManager wifiManager = (WifiManager) MainApplication.getInstance()
				.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				String ssid = wifiInfo.getSSID();
				// Quotes are stripped only when at least one character lies between them:
				// "\"Lab\"" gives "Lab", while a bare "\"\"" (length 2) is returned as is, as is
				// any unquoted value.
				if (ssid.length() > 2 && ssid.startsWith("\"")
						&& ssid.endsWith("\"")) {
					return ssid.substring(1, ssid.length() - 1);
				} else {
					return ssid;
				}
			}
		}
		// An empty string means there was no Wi-Fi service or no connection info.
		return "";
	}

	public static long getGMTUnixTimeByCalendar(){
		// Calendar millis are already UTC, so no zone offset is applied.
		return Calendar.getInstance().getTimeInMillis();
	}
	/**
	 * 获取当前系统时间
	 */
	public static String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = formatter.format(new Date());
		
		Calendar cal = Calendar.getInstance();
		// Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting one gives
		// Sunday=0; Sunday is then moved to 7. For example, Tuesday gives 3-1=2 and the result
		// ends in " #2", while Sunday ends in " #7".
		int i = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if(i == 0){
			i = 7;
		}
		return time + " #" + i;
	}

	/**
	 * 获取系统语言
	 */
	public static String getLocalLanguage() {
		Locale lc = Locale.getDefault();
		return lc.getLanguage();
	}

	/**
	 * 获取时区
	 */
	public static String getTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		// Short standard-time name with the GMT prefix removed, so "GMT+08:00" becomes "+08:00"; a
		// zone whose short name is an abbreviation keeps it unchanged.
		return tz.getDisplayName(false, TimeZone.SHORT).replace("GMT","");
	}

	/**
	 * 获取时间戳(10位)
	 */
	public static long getUnixTime() {
		return System.currentTimeMillis()/1000L;
	}

	/**
	 * 根据时区 获取对应时间值
	 * @param timeZone 时区(-12~13)
	 */
	public static String getFormatedDateString(float timeZone){
		// Hours outside -12..13 fall back to offset 0.
		if( timeZone < -12 || timeZone > 13 ){
			timeZone = 0;
		}
		// Hours become milliseconds inside the float, e.g. 5.5 gives 19,800,000; the int cast then
		// drops any fraction.
		timeZone *= 60*60*1000;
		// Looks up zone IDs with exactly that raw offset. When none exists, the device default
		// zone is used, so the result is in local time. Otherwise a fixed-offset zone without
		// daylight saving is built on the first ID.
		String[] ids = TimeZone.getAvailableIDs((int)timeZone);
		TimeZone tz;
		if (ids.length == 0)
			tz = TimeZone.getDefault();
		else 
			tz = new SimpleTimeZone((int)timeZone, ids[0]);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		dateFormat.setTimeZone(tz);			//指定时区
		@SuppressWarnings("unused")
		Date AppDate = null;
		try {
			AppDate = dateFormat.parse(dateFormat.format(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Formats the current instant in the chosen zone as 14 digits, with the hours shifted by
		// the offset.
		return dateFormat.format(new Date());
	}
	
	/**
	 * 根据时间戳，转换日期
	 */
	public static String getUnixtoTime(long unixTime) {
		// The input is in seconds, as from getUnixTime, and is formatted in the device default
		// zone.
		long stamp = unixTime*1000L;	//转换为毫秒
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		Date date = new Date(stamp);
		return sdf.format(date);
	}
	/**
	 *根据时间戳，转换日期
	 */
	public static String getUnixtoTime2(long unixTime) {
		long stamp = unixTime*1000L;	//转换为毫秒
		// Same as getUnixtoTime, but in a compact form with one space between the date and time
		// parts.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss",Locale.getDefault());
		Date date = new Date(stamp);
		return sdf.format(date);
	}


	/**
	 * 根据时间戳，转换 weeks
	 */
	public static int getUnixtoWeek(long unixTime) {
		long stamp = unixTime*1000L;	//转换为毫秒
		Calendar cal = Calendar.getInstance(); 
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Formatting the stamp and parsing it back drops the milliseconds but keeps the day.
			// If parsing fails, cal still holds the current time, so today's weekday is returned.
			Date date = format.parse(format.format(stamp));
			cal.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Unlike getCurrentTime, Sunday stays 0 here, so the range is 0 (Sunday) to 6 (Saturday).
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public static String getWeek(String week){
		return week;
	}

	/**
	 * 时间格式  xxxx
	 * for example  0830
	 */
	public static String getTimer(int date){
		String str = "";
		// Pads to four digits: 830 gives "0830", 45 gives "0045", and 5 gives "0005". Values 960
		// to 999 take the last branch and stay three digits, e.g. 975 gives "975".
		if(date >= 100 && date < 960){
			str = "0" + date;
		}else if(date >= 10 && date < 100){
			str = "00" + date;
		}else if(date < 10){
			str = "000" + date;
		}else{
			str = date + "";
		}
		return str;
	}

	/**
	 * 二进制字符串补足7位
	 */
	public static String getchanges(String str){
		String newstr = "";
		// Left-pads with zeros to seven characters, e.g. "101" gives "0000101"; input of seven or
		// more characters comes back unchanged.
		if(str.length()<7){
			for (int j = 0; j < 7-str.length(); j++) {
				newstr = newstr + "0";
			}
		}
		newstr = newstr + str;
		return newstr;
	}

	/**
	 * int--> 二进制
	 */
	public static String  gettoBinary(int battery){
		// Negative input gives the 32-character two's-complement form. Combined with getchanges, 5
		// becomes "101", then "0000101".
		return Integer.toBinaryString(battery);
	}

	/**
	 * 二进制-- > int
	 */
	public static int gettoInt(String battery){
		// Throws NumberFormatException on characters other than 0 and 1, or on empty input.
		// Thirty-two ones, as gettoBinary(-1) yields, also throw because that exceeds the int
		// range.
		return Integer.parseInt(battery, 2);
	}

	public static int Alarm_ModeIcon(String Action){
		// "arm" gives 0, "disarm" gives 1 and anything else gives 2. The match is case-sensitive,
		// and a null Action throws NullPointerException.
		if(Action.equals("arm")){
			return 0;
		}else if(Action.equals("disarm")){
			return 1;
		}
		return 2;
	}

	public static int Alarm_TypeIcon(int Action){
		// Action 3 gives 5; any other value gives 4.
		if(Action == 3){
			return 5;
		}
		return 4;
	}

	public static String Alarm_Content(int index){
		return null;
	}

	/**
	 * 网络检测
	 * @return true：有网络， false:没有
	 */
	public static final boolean NetWorkPing() {
		String result = null;
		Process p;
		try {
			String address = Aw1Utility.getWifiGatewayIp();
			// Pings the gateway address of the current Wi-Fi network; the result is true only
			// when ping exits with 0.
			p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + address);
			// waitFor blocks the caller until ping ends. Three probes take a few seconds, and -w
			// lets it run up to 100 seconds, so this belongs off the main thread.
			int status = p.waitFor();
			if (status == 0) {
				result = "success";
				return true;
			} else {
				result = "failed";
			}
		} catch (IOException e) {
			result = "IOException";
		} catch (InterruptedException e) {
			result = "InterruptedException";
		} finally {
			// result only feeds this log line, and the finally also runs before the success
			// return.
			Log.d("----result---", "result = " + result);
		}
		return false;
	}

	public static String getHistoryWeek(int week)
	{
		return null;
	}
// ==============================     Sp  数据存储 相关 函数    ==================================================================
	public static void saveuid(String uid)
	{
		// commit() writes synchronously on the calling thread, and its boolean result is ignored.
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(H4Constant.FileSp, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("UID",uid).commit();
	}

	public static String getuid()
	{
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(H4Constant.FileSp, Context.MODE_PRIVATE);
		// Gives an empty string when no UID has been saved.
		return sharedPreferences.getString("UID","");
	}

	public static void saveusr(String usr)
	{
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(H4Constant.FileSp, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("USR",usr).commit();
	}

	public static String getusr()
	{
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(H4Constant.FileSp, Context.MODE_PRIVATE);
		return sharedPreferences.getString("USR","");
	}

	public static void saveString(String key,String com)
	{
		// The UID and USR helpers use this same file, so saveString("UID", x) changes what getuid
		// returns.
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(H4Constant.FileSp, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(key,com).commit();
	}

	public static String getString(String key)
	{
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(H4Constant.FileSp,Context.MODE_PRIVATE);
		return sharedPreferences.getString(key,"");
	}

	public static void saveInt(String key,int value)
	{
		// Reading a key stored under another type, e.g. a string read with getInt, throws
		// ClassCastException.
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(H4Constant.FileSp,Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(key,value).commit();
	}

	public static int getInt(String key)
	{
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(H4Constant.FileSp,Context.MODE_PRIVATE);
		// A missing key reads as 0, which looks the same as a stored 0.
		return sharedPreferences.getInt(key,0);
	}

	public static void saveLong(String key,long value)
	{
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(H4Constant.FileSp,Context.MODE_PRIVATE);
		sharedPreferences.edit().putLong(key,value).commit();
	}

	public static long getLong(String key)
	{
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(H4Constant.FileSp,Context.MODE_PRIVATE);
		return sharedPreferences.getLong(key,0);
	}

	public static String getChangeStr(int value){
		// Pads to three digits: 7 becomes "007", and 0 becomes "000".
		if(value == 0)
			return "000";
		if(value < 10)
			return "00" + value;
		// Values of 100 and above are neither padded nor cut, so 1234 gives "1234".
		if(value < 100)
			return "0" + value;
		else
			return "" + value;
	}
}
