/*
 * Shared static settings for the local device link: model and preference-file names, the device's
 * address, port and login, a sequence value, and the numeric command codes. Every field is public
 * and non-final, so any code can read or reassign it at run time.
 */
package com.selnevik.w600.util;

public class H4Constant {
    public static String MODEL = "W020";
    /**
     * Name of the SharedPreferences file that every store and load helper in H4Utility opens.
     */
    public static String FileSp = "W020_Pro";
    public static int PW_TYPE = 0;
    public static String APP_TYPE = "android";


    public static boolean ConnectLost = false;

    public static boolean Fragment = false;

    public static String DEVICE_IP = "192.168.2.1";
    public static int DEVICE_PORT = 20003;
    public static String DEV_USER = "devuser";
    public static String DEV_PW = "YOUR_DEVICE_PASSWORD";

    public static int SEQ = 23;

    /**
     * Command codes are plain ints with distinct values. Since none is final, a comparison sees
     * whatever value is current at that moment.
     */
    public static int QUERY_HOST_PARA_CMD = 1001;              //查询host报警信息
    public static int HOST_ALARM_CMD = 1002;                   //主机报警 上报
    public static int HOST_OFFLINE_CMD = 1003;                //主机离线上报

    public static int QUERY_FIT_LIST_CMD = 1004;                  //查询配件列表
    public static int QUERY_HISTORY_CMD = 1005;
    public static int AP_CMD = 1010;                      //可连接设备的wifi列表
    public static int CONFIG_CMD = 1011;                  //apk通过这个命令让设备连接wifi

    public static int SET_HOST_PARA_CMD = 2000;                //设置主机开关信息
    public static int SET_FIT_PARA_CMD = 2001;                 //设置配件开关信息
    public static int SET_HOST_ACTION_CMD = 2002;              //设置主机模式命令
    public static int ADD_FIT_CMD = 2003;                          //添加配件命令
    public static int DELETE_FIT_CMD = 2004;                       //删除配件命令

    public static int SET_FIT_LIST_CMD = 2005;
    public static int REMOVE_HOST_ALARM_CMD = 2006;
}
