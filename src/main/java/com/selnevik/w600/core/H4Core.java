/*
 * Builds the JSON command strings sent to a device. getUidSsid serializes only the command code,
 * sequence number and current time. configureDevice adds the device login, Wi-Fi SSID and key,
 * auth mode, the fixed password and app type constants and the local language. Both serialize
 * through one static Gson that only getInstance creates, so callers must get the object through
 * getInstance first.
 */
package com.selnevik.w600.core;

import com.google.gson.Gson;
import com.selnevik.w120.object.Aw1ConfigDeviceSeri;
import com.selnevik.w120.object.W120GetdeviceUIDSeri;
import com.selnevik.w600.util.H4Constant;
import com.selnevik.w600.util.H4Utility;

public class H4Core {

	private static H4Core instance;
	private static Gson gson;

	/**
	 * Creates the singleton and the shared Gson together on the first call; later calls return the
	 * same object.
	 */
	public static H4Core getInstance() {
		if (instance == null) {
			instance = new H4Core();
			gson = new Gson();
		}
		return instance;
	}

	public String getUidSsid( int cmd, int seq) {
		W120GetdeviceUIDSeri getdeviceUIDSeri = new W120GetdeviceUIDSeri();
		getdeviceUIDSeri.set_cmd(cmd);
		getdeviceUIDSeri.set_seq(seq);
		getdeviceUIDSeri.set_time(H4Utility.getCurrentTime());
		return gson.toJson(getdeviceUIDSeri);
	} 
	public String configureDevice(int cmd, int seq,String dev_user,String dev_pw,String ssid,String key,String auth_mode) {
		Aw1ConfigDeviceSeri configDeviceSeri = new Aw1ConfigDeviceSeri();
		configDeviceSeri.set_cmd(cmd);
		configDeviceSeri.set_seq(seq);
		configDeviceSeri.set_dev_user(dev_user);
		configDeviceSeri.set_dev_pw(dev_pw);
		configDeviceSeri.set_ssid(ssid);
		configDeviceSeri.set_key(key);
		configDeviceSeri.setAuth_mode(auth_mode);
		configDeviceSeri.set_pw_type(H4Constant.PW_TYPE);
		configDeviceSeri.set_app(H4Constant.APP_TYPE);
		configDeviceSeri.set_lan(H4Utility.getLocalLanguage());
		configDeviceSeri.set_time(H4Utility.getCurrentTime());
		return gson.toJson(configDeviceSeri);
	}
}
