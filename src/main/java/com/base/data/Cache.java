/*
 * Persists app settings and per-device values as key-value pairs in the private SharedPreferences
 * file "CACHE"; history records are kept apart in a file named "history". Public getters and
 * setters funnel into private setValue/getValue overloads for String, int and boolean, and each
 * write commits synchronously and throws NullPointerException when the commit reports failure.
 * Many keys join a device id, user name or other prefix with a constant. Several methods take that
 * prefix from the saved gid, IP116 id or username, so those must be stored first. The premium and
 * feedback strings live only in fields of the instance and are never persisted.
 */
package com.base.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * CACHE
 *
 */
public class Cache {

    /**
     * Name of the preferences file that every setValue/getValue overload and removeValue open in
     * private mode; only history records use a different file.
     */
    private static final String PREFS_FILE = "CACHE";

    private static final String SELNEVIK_DEVICELIST = "SELNEVIK_DEVICE_LIST";

    private static final String SHARE_USERLIST = "SHARE_USERLIST";
    private static final String DEVICE_NAME = "DEVICE_NAME";
    private static final String SAVED_USERNAME = "SAVED_USER";

    private static final String SAVED_PASSWORD = "SAVED_PASS";
    private static final String SETTING_DEVICETIME = "SETTING_DEVICETIME";
    private static final String SAVED_TOUCH = "SAVED_TOUCH";
    private static final String EXIT = "EXIT";
    private static final String LOG_LEVEL = "LOG_LEVEL";
    private static final String SIGN_UP = "SIGN_UP";
    private static final String REMEMBER_PASSWORD = "REMEMBER_PASS";
    private static final String SAVED_GCM = "SAVE_GCM";
    private static final String SAVED_FCM = "SAVE_FCM";
    private static final String IS_HEAD_SERVICE = "IS_HEAD_SERVICE";
    private static final String SAVED_GID = "SAVED_GID";
    private static final String SAVED_W600_GID = "SAVED_W600_GID";
    private static final String SAVED_DB30_GID = "SAVED_DB30_GID";
    private static final String SAVE_ARM = "SAVE_ARM";
    private static final String ALARMSOUND = "ALARMSOUND";
    private static final String VIDE_SET_MODE = "VIDE_SET_MODE";
    private static final String DOOR_DET = "DOOR_DET";
    private static final String IS_READ = "IS_READ";

    private static final String HISTORY = "history";
    /**
     * Context handed to the static helpers, which open the preferences file again on each call.
     */
    private final Context mContext;


    /**
     * Stored with putInt; getDoorDet reads it with getInt and returns 0 when the key is unset.
     */
    public void setDoorDet(int val){
        setValue(mContext, DOOR_DET, val);
    }
    public int getDoorDet(){
        return getValue(mContext, DOOR_DET, 0);
    }
    public Cache(Context context) {
        this.mContext = context;
    }
    /**
     * Saved gid, or null until setGid runs. The device time, AW1 ringtone and video mode setters
     * build their keys from this value, so changing it switches which device they write for.
     */
    public final String getGid() {
        return getValue(this.mContext, SAVED_GID, null);
    }

    public void setGid(String gid) {
        setValue(this.mContext, SAVED_GID, gid);
    }

    public final String getW600Gid() {
        return getValue(this.mContext, SAVED_W600_GID, null);
    }

    public void setW600Gid(String gid) {
        setValue(this.mContext, SAVED_W600_GID, gid);
    }

    public final String getDB30Gid() {
        return getValue(this.mContext, SAVED_DB30_GID, null);
    }

    public void setDB30Gid(String gid) {
        setValue(this.mContext, SAVED_DB30_GID, gid);
    }

    private static final String SAVED_DB20_GID = "SAVED_DB20_GID";
    /**
     * The id is kept under key SAVED_DB20_GID; getDB20DeviceId returns null until it has been set.
     */
    public void setDB20DeviceId(String deviceId) {
        setValue(this.mContext, SAVED_DB20_GID, deviceId);
    }
    public String getDB20DeviceId() {
        return getValue(this.mContext, SAVED_DB20_GID, null);
    }

    private static final String SAVED_IP116_GID = "SAVED_IP116_GID";
    /**
     * The saved IP116 id also prefixes the keys that getIP116DeviceTime and setIP116DeviceTime
     * use, so it must be stored before them.
     */
    public void setIP116DeviceId(String deviceId) {
        setValue(this.mContext, SAVED_IP116_GID, deviceId);
    }
    public String getIP116DeviceId() {
        return getValue(this.mContext, SAVED_IP116_GID, null);
    }

    private static final String SAVED_Motion = "SAVED_Motion";
    public void setMotionGuide(String state) {
        setValue(this.mContext, SAVED_Motion, state);
    }

    public String getMotionGuide() {
        return getValue(this.mContext, SAVED_Motion, null);
    }

    public final String getUsername() {
        return getValue(this.mContext, SAVED_USERNAME, null);
    }

    public final void setUsername(String name) {
        setValue(this.mContext, SAVED_USERNAME, name);
    }

    /**
     * Keyed by DEVICE_NAME plus the saved username, so each user keeps a separate nickname; with
     * no username saved, Java string concatenation makes the key "DEVICE_NAMEnull". An unset
     * nickname reads as an empty string rather than null.
     */
    public final String getUserNickname() {
        String value = getValue(this.mContext, DEVICE_NAME + getUsername(), null);
        return value == null ? "" : value;
    }

    public final void setUserNickname(String nickname) {
        setValue(this.mContext, DEVICE_NAME + getUsername(), nickname);
    }

    /**
     * Unlike the no-argument overload, this reads the time for an explicit gid and falls back to
     * the string "1" when the value is missing or empty.
     */
    public final String getDeviceTime( String gid) {
        String value = getValue(this.mContext, gid + SETTING_DEVICETIME, null);
        return (value == null || value.length() == 0) ? "1" : value;
    }

    /**
     * Uses the saved gid and returns -1 when the value is missing, empty or "-1"; otherwise it
     * returns the parsed number, so a stored "30" yields 30. A stored value that is not an integer
     * makes Integer.parseInt throw NumberFormatException.
     */
    public final int getDeviceTime() {
        String value = getValue(this.mContext, getGid() + SETTING_DEVICETIME, null);
        return (value == null || value.length() == 0 || Integer.parseInt(value) == -1) ? -1 : Integer.parseInt(value);
    }

    /**
     * Writes under getGid() + SETTING_DEVICETIME, the same key that getDeviceTime() and
     * getDeviceTime(getGid()) read.
     */
    public final void setDeviceTime(String time) {
        setValue(this.mContext, getGid() + SETTING_DEVICETIME, time);
    }

    private static final String IP116DeviceTime = "IP116DeviceTime";
    private static final String SETTING_IP116DEVICETIME = "SETTING_IP116DEVICETIME";

    /**
     * Same rules as getDeviceTime(), but keyed by the saved IP116 id: missing, empty or "-1" gives
     * -1, and any other value is parsed as an int.
     */
    public final int getIP116DeviceTime() {
        String value = getValue(this.mContext, getIP116DeviceId() + SETTING_IP116DEVICETIME, null);
        return (value == null || value.length() == 0 || Integer.parseInt(value) == -1) ? -1 : Integer.parseInt(value);
    }

    public final void setIP116DeviceTime(String time) {
        setValue(this.mContext, getIP116DeviceId() + SETTING_IP116DEVICETIME, time);
    }

    public void setFCMToken(String token) {
        setValue(this.mContext, SAVED_FCM, token);
    }

    public final String getFCMToken() {
        return getValue(mContext, SAVED_FCM, null);
    }

    private static final String SETTING_TIMEZONE = "SETTING_TIMEZONE";

    /**
     * Writes under the saved gid plus ALARMSOUND. getPusMsgAW1RingtoneByID, getPusMsgRingtone and
     * setPusMsgRingtone use the same key shape, so for one id they all see a single value.
     */
    public final void setPusMsgAW1RingtoneByID(String str) {
        setValue(this.mContext, getGid() + ALARMSOUND, str);
    }

    public final String getPusMsgAW1RingtoneByID(String deviceId) {
        return getValue(this.mContext, deviceId + ALARMSOUND, null);
    }

    public final String getPassword() {
        return getValue(this.mContext, SAVED_PASSWORD, null);
    }

    public final void setPassword(String password) {
        setValue(this.mContext, SAVED_PASSWORD, password);
    }

    public final String getTouch() {
        return getValue(this.mContext, SAVED_TOUCH, null);
    }

    public final void setTouch(String password) {
        setValue(this.mContext, SAVED_TOUCH, password);
    }

    public final void setExit(String str) {
        setValue(this.mContext, EXIT, str);
    }

    /**
     * Unset reads as "0".
     */
    public final String getExit() {
        return getValue(this.mContext, EXIT, "0");
    }

    /**
     * Unset log level reads as "2".
     */
    public final String getLogLevel() {
        return getValue(this.mContext, LOG_LEVEL, "2");
    }

    public final void setLogLevel(String logLevel) {
        setValue(this.mContext, LOG_LEVEL, logLevel);
    }

    /**
     * Removes the key and commits at once; like the setValue overloads, it throws
     * NullPointerException when commit returns false.
     */
    private static void removeValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        if (!editor.commit()) {
            throw new NullPointerException("MainApplication.setValue() Failed to set key[" + key + "] with value[" + value + "]");
        }
    }

    /**
     * Reads true until setRemember(false) has been stored.
     */
    public final boolean isRemember() {
        return getValue(this.mContext, REMEMBER_PASSWORD, true);
    }

    public final void setRemember(boolean remember) {
        setValue(this.mContext, REMEMBER_PASSWORD, remember);
    }

    public final boolean isSignUpEnabled() {
        return getValue(this.mContext, SIGN_UP, true);
    }

    public final void setSignUpEnabled(boolean enabled) {
        setValue(this.mContext, SIGN_UP, enabled);
    }

    private static final String PT_180_LIVE_STATUS = "PT180_LIVE_STATUS";

    public final String getHeadService() {
        return getValue(this.mContext, IS_HEAD_SERVICE, null);
    }

    public final void setHeadService(String headService) {
        setValue(this.mContext, IS_HEAD_SERVICE, headService);
    }


    /**
     * Writes and commits synchronously on the calling thread, and turns a false commit result into
     * a NullPointerException that carries the key and value. Storing null with putString removes
     * the key, so later reads return the caller's default.
     */
    private static void setValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        if (!editor.commit()) {
            throw new NullPointerException("MainApplication.setValue() Failed to set key[" + key + "] with value[" + value + "]");
        }
    }

    /**
     * Returns defaultValue when the key is absent; each public getter picks its own default, such
     * as null, "0", "2" or "".
     */
    private static String getValue(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Int variant; setDoorDet is its only caller.
     */
    private static void setValue(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        if (!editor.commit()) {
            throw new NullPointerException("MainApplication.setValue() Failed to set key[" + key + "] with value[" + value + "]");
        }
    }

    private static int getValue(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * Boolean variant behind the remember, sign-up, PT180 alarm, app-mode and read flags.
     */
    private static void setValue(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        if (!editor.commit()) {
            throw new NullPointerException("MainApplication.setValue() Failed to set key[" + key + "] with value[" + value + "]");
        }
    }

    private static boolean getValue(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    // 根据Username，保存也用户图片URI到app本地储存(sharedPreference)
    private static final String SAVED_ACCOUNTIMAGEURI = "SAVED_ACCOUNTIMAGEURI";

    /**
     * The key is the username followed by SAVED_ACCOUNTIMAGEURI, so each account keeps its own
     * entry; the result is null when unset.
     */
    public String getAccountImageURI(String username) {
        return getValue(this.mContext, username + SAVED_ACCOUNTIMAGEURI, null);
    }

    public void setAccountImageURI(String username, String uri) {
        setValue(this.mContext, username + SAVED_ACCOUNTIMAGEURI, uri);
    }

    private static final String NOTIFVEn = "NOTIFVEn";

    /**
     * The key is NOTIFVEn followed by the given string; an unset entry reads as "0".
     */
    public final String getDeviceNotifyEn(String str) {
        return getValue(this.mContext, NOTIFVEn + str, "0");
    }

    public final void setDeviceNotifyEn(String str, String str2) {
        setValue(this.mContext, NOTIFVEn + str, str2);
    }

    private static final String ALARM_PT180 = "ALARM_PT180";

    /**
     * Reads true until a value has been stored.
     */
    public final boolean isAlarmPT180() {
        return getValue(this.mContext, ALARM_PT180, true);
    }

    public final void setAlarmPT180(boolean isalarm) {
        setValue(this.mContext, ALARM_PT180, isalarm);
    }

    /**
     * The AM values below are plain strings under fixed keys; each getter returns null until its
     * setter has run.
     */
    private static final String SAVED_AMUAC = "SAVED_AMUAC";

    public void setAMuacIP(String uacIP) {
        setValue(this.mContext, SAVED_AMUAC, uacIP);
    }

    public final String getAMuacIP() {
        return getValue(this.mContext, SAVED_AMUAC, null);
    }

    private static final String SAVED_REACHNEWIP = "SAVED_REACHNEWIP";

    public void setAMReachNewIP(String reachNewIP) {
        setValue(this.mContext, SAVED_REACHNEWIP, reachNewIP);
    }

    public final String getAMReachNewIP() {
        return getValue(this.mContext, SAVED_REACHNEWIP, null);
    }

    private static final String SAVED_AMPSBIP = "SAVED_AMPSBIP";

    public void setAMpsbIP(String ampsbIP) {
        setValue(this.mContext, SAVED_AMPSBIP, ampsbIP);
    }

    public final String getAMpsbIP() {
        return getValue(this.mContext, SAVED_AMPSBIP, null);
    }

    private static final String SAVED_AMTOKEN = "SAVED_AMTOKEN";

    public void setAMToken(String token) {
        setValue(this.mContext, SAVED_AMTOKEN, token);
    }

    public final String getAMToken() {
        return getValue(this.mContext, SAVED_AMTOKEN, null);
    }

    private static final String SAVED_APPMODE = "SAVED_APPMODE";

    /**
     * Reads true when nothing has been saved.
     */
    public final boolean isAppMode() {
        return getValue(this.mContext, SAVED_APPMODE, true);
    }

    public final void setAppMode(boolean appMode) {
        setValue(this.mContext, SAVED_APPMODE, appMode);
    }

    // 设置设备对应铃声
    public final void setPusMsgRingtone(String str, String str2) {
        // Shares its key with setPusMsgAW1RingtoneByID when str equals the saved gid, so either
        // call overwrites the other.
        setValue(this.mContext, str + ALARMSOUND, str2);
    }

    // 获取设备对应铃声
    public final String getPusMsgRingtone(String str) {
        return getValue(this.mContext, str + ALARMSOUND, null);
    }

    /**
     * Reads for an explicit gid and returns "0" when unset, while setVideSetMode always writes
     * under the saved gid.
     */
    public final String getVideSetMode(String gid) {
        String value = getValue(this.mContext, gid + VIDE_SET_MODE, null);
        return value == null ? "0" : value;
    }

    public final void setVideSetMode(String mode) {
        setValue(this.mContext, getGid() + VIDE_SET_MODE, mode);
    }

    /**
     * Uses the same commit-or-throw pattern as setValue, but against the separate "history" file,
     * so history keys never clash with keys in "CACHE".
     */
    private static void setHistoryValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(HISTORY, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        if (!editor.commit()) {
            throw new NullPointerException("MainApplication.setValue() Failed to set key[" + key + "] with value[" + value + "]");
        }
    }

    private static String getHistoryValue(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(HISTORY, Context.MODE_PRIVATE).getString(key, defaultValue);
    }


    /**
     * The gid itself is the key, with no suffix; getHistoryRecord returns "" when nothing is
     * stored.
     */
    public void setHistoryRecord(String gid, String info) {
        setHistoryValue(this.mContext, gid, info);
    }

    public String getHistoryRecord(String gid) {
        return getHistoryValue(this.mContext, gid, "");
    }

    /**
     * The premium prices and feedback texts below are held only in this instance's fields, so they
     * start null and are lost when this Cache object is discarded.
     */
    public void setPermiumMonth(String month) {
        perMonth = month;
    }

    private String perMonth;

    public String getPermiumMonth() {
        return perMonth;
    }

    private String perAnnually;

    public void setPermiumAnnually(String month) {
        perAnnually = month;
    }

    public String getPermiumAnnually() {
        return perAnnually;
    }

    private String titleFeedback, contentFeedback, aboutFeedback;

    public void setTitleFeedback(String title) {
        titleFeedback = title;
    }

    public String getTitleFeedback() {
        return titleFeedback;
    }

    public void setContentFeedback(String content) {
        contentFeedback = content;
    }

    public String getContentFeedback() {
        return contentFeedback;
    }

    public void setAboutFeedback(String about) {
        aboutFeedback = about;
    }

    public String getAboutFeedback() {
        return aboutFeedback;
    }

    /**
     * The key joins UID, uri, index and IS_READ; for example, "u1", "a" and 3 give "u1a3IS_READ".
     * An entry that was never set reads false.
     */
    public void setIsRead(String UID, String uri, int index, boolean isRead) {
        setValue(this.mContext, UID + uri + index + IS_READ, isRead);
    }

    public boolean getIsRead(String UID, String uri, int index) {
        return getValue(this.mContext, UID + uri + index + IS_READ, false);
    }

    private static final String BasicMonth = "BasicMonth";
    private static final String BasicAnnually = "BasicAnnually";

    /**
     * Returns "" when unset, because that is the default passed to getValue.
     */
    public String getBasicMonth() {
        return getValue(this.mContext, BasicMonth, "").toString();
    }

    public final void setBasicMonth(String info) {
        setValue(this.mContext, BasicMonth, info);
    }

    public String getBasicAnnually() {
        return getValue(this.mContext, BasicAnnually, "").toString();
    }

    public final void setBasicAnnually(String info) {
        setValue(this.mContext, BasicAnnually, info);
    }
}
