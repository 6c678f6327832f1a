/*
 * Reads fields out of JSON replies from the device and falls back to defaults when a key is
 * missing or has the wrong type. It does this by catching JSONException and printing the stack
 * trace instead of throwing. getAp_return fills a W120GetdeviceUIDSeri passed in by the caller,
 * and also stores the uid in preferences through Aw1Utility.saveuid.
 */
package com.selnevik.aw1.AnalyzeUtil;

import com.selnevik.aw1.Util.Aw1Utility;
import com.selnevik.w120.object.W120GetdeviceUIDSeri;
import com.selnevik.w120.object.W120SSIDInfoSeri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Aw1AnalyzeUtilly {
	/**
	 * 获取返回的CMD
	 * @param json
	 */
	public static int getreturn_cmd(JSONObject json){
		// Stays 0 when "cmd" is missing or not an int.
		int cmd = 0;
		try {
			cmd = json.getInt("cmd");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return cmd;
	}
	/**
	 * 获取返回的在线状态
	 * @param json
	 */
	public static int getreturn_offline(JSONObject json) {
		// Defaults to 1. The has() check skips the lookup when the key is absent, and a value that
		// is not an int also leaves 1.
		int offline = 1;
		try {
			if (json.has("offline")) {
				offline = json.getInt("offline");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return offline;
	}

	/**
	 * 配置设备，获取uid和ssid
	 * @param result
	 * @param json
	 */
	public static void getAp_return(W120GetdeviceUIDSeri result, JSONObject json) {
		// Fills result in this order: uid, cmd, one entry per "ap_ssid" element (ssid, rssi,
		// authmode), then the list, then the saved uid. A missing key throws at that point, so
		// setters already called keep their values but the list is not set and the uid is not
		// saved.
		List<W120SSIDInfoSeri> infos = new ArrayList<W120SSIDInfoSeri>();
		try {
			result.set_uid(json.getString("uid"));
			result.set_cmd(json.getInt("cmd"));

			JSONArray json2 = json.getJSONArray("ap_ssid");
			int length = json2.length();
			for (int i = 0; i < length; i++) {
				JSONObject apJson = (JSONObject) json2.opt(i);
				W120SSIDInfoSeri seri = new W120SSIDInfoSeri();
				String ssid = apJson.getString("ssid");
				seri.setSsidName(ssid);

				int rssi = apJson.getInt("rssi");
				seri.setSsidSignal(rssi);

				String auth_mode = apJson.getString("authmode");
				seri.setAuthMode(auth_mode);
				infos.add(seri);
			}
			// A trailing "Others" entry with signal 0 and no auth mode is appended, so n access
			// points give n+1 entries.
			W120SSIDInfoSeri seri = new W120SSIDInfoSeri();
			seri.setSsidName("Others");
			seri.setSsidSignal(0);
			infos.add(seri);
			result.setSsid_Info(infos);
			Aw1Utility.saveuid(json.getString("uid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param json
	 * @return passwd
	 */
	public static String getPasswd_return(JSONObject json) {
		// Stays null when "passwd" is missing.
		String result = null;
		try {
			result = json.getString("passwd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
