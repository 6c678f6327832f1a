/*
 * Holds the values used to talk to the device: command codes, connection settings, credentials,
 * the preferences file name and model, and two runtime flags. Every field is public static and
 * non-final, so any code can change them at runtime.
 */
package com.selnevik.aw1.Util;

public class Aw1Constant {

	public static String APP_TYPE = "android";
	public static int SET_HOST_PARA_CMD = 2000;
	public static int SET_FIT_PARA_CMD = 2001;
	public static int SET_HOST_ACTION_CMD = 2002;
	public static int ADD_FIT_CMD = 2003;
	public static int DELETE_FIT_CMD = 2004;
	public static int SET_FIT_LIST_CMD = 2005;
	public static int REMOVE_HOST_ALARM_CMD = 2006;
	public static int QUERY_HOST_PARA_CMD = 1001;
	public static int HOST_ALARM_CMD = 1002;
	public static int HOST_OFFLINE_CMD = 1003;
	public static int QUERY_FIT_LIST_CMD = 1004;
	public static int QUERY_HISTORY_CMD = 1005;
	public static int AP_CMD = 1010;
	/**
	 * Aw1Core.configureDevice sends this as the password type, and APP_TYPE as the app field.
	 */
	public static int PW_TYPE = 0;
	public static String DEVICE_IP = "192.168.2.1";
	public static int DEVICE_PORT = 20003;
	public static String DEV_USER = "devuser";
	public static String DEV_PW = "123456";
	public static int SEQ = 23;
	public static int CONFIG_CMD = 1011;
	public static boolean Fragment = false;

	/**
	 * Names the SharedPreferences file that every save and get method in Aw1Utility uses.
	 */
	public static String FileSp = "W020_Pro";
	public static String MODEL = "W020";

	public static boolean ConnectLost = false;

}
