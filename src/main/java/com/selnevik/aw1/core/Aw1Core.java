/*
 * Builds JSON request strings for the device: a uid/SSID query and a configuration request
 * serialized by Gson, and a password fetch assembled with org.json. The shared Gson is created
 * only inside getInstance, so callers must obtain the instance that way before the Gson-based
 * methods can work. Both Gson requests carry the time from Aw1Utility.getCurrentTime. The
 * configuration request also carries the app type, password type and device language.
 */
package com.selnevik.aw1.core;

import com.google.gson.Gson;
import com.selnevik.aw1.Util.Aw1Constant;
import com.selnevik.aw1.Util.Aw1Utility;
import com.selnevik.w120.object.Aw1ConfigDeviceSeri;
import com.selnevik.w120.object.W120GetdeviceUIDSeri;

import org.json.JSONException;
import org.json.JSONObject;

public class Aw1Core {

	private static Gson gson;
	private static Aw1Core instance;

	public static Aw1Core getInstance() {
		// Creates the singleton and the shared Gson together on the first call.
		if (instance == null) {
			instance = new Aw1Core();
			gson = new Gson();
		}
		return instance;
	}

	/**
	 * Get the machine uid
	 * @param Cmd
	 * @param Seq
	 */
	public String getUidSsid(int Cmd, int Seq) {
		String Key = null;
		W120GetdeviceUIDSeri seri = new W120GetdeviceUIDSeri();
		seri.set_cmd(Cmd);
		seri.set_seq(Seq);
		seri.set_time(Aw1Utility.getCurrentTime());
		// Gson takes the JSON key names from the fields of W120GetdeviceUIDSeri.
		Key = gson.toJson(seri);
		return Key;
	}

	/**
	 * Build the device configuration request
	 * @param Cmd
	 * @param Seq
	 * @param dev_user
	 * @param dev_pw
	 * @param ssid
	 * @param key
	 * @param Client_id
	 * @param auth_mode
	 */
	public String configureDevice(int Cmd, int Seq, String dev_user,
			String dev_pw, String ssid, String key, String Client_id,
			String auth_mode) {
		String configDev = null;
		Aw1ConfigDeviceSeri seri = new Aw1ConfigDeviceSeri();
		seri.set_cmd(Cmd);
		seri.set_seq(Seq);
		seri.set_dev_user(dev_user);
		seri.set_dev_pw(dev_pw);
		seri.set_ssid(ssid);
		seri.set_key(key);
		seri.setAuth_mode(auth_mode);
		seri.setUser(Client_id);
		seri.set_pw_type(Aw1Constant.PW_TYPE);
		seri.set_app(Aw1Constant.APP_TYPE);
		seri.set_lan(Aw1Utility.getLocalLanguage());
		seri.set_time(Aw1Utility.getCurrentTime());
		configDev = gson.toJson(seri);

		return configDev;
	}

	/**
	 * Get the machine passwd
	 * @param user_account
	 * @param utcSec
	 */
	public String configurePasswdFetch(String user_account, long utcSec) {
		JSONObject object = new JSONObject();
		try {
			// cmd 2007 and seq 23 are fixed here rather than passed in by the caller.
			object.put("cmd", 2007);
			object.put("seq", 23);
			object.put("user_account", user_account);
			object.put("utc_sec", utcSec);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put fails, the object filled so far is still returned.
		return object.toString();
	}
}
