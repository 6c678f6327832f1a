// The camera side of the device stand-in (P70 camera, DB20 doorbell): the settings a camera keeps, from its defaults,
// as it answers get_device_info and reports them (retained, on topic type REPORT) whenever they change; a set action
// stores its value under the setting it changes; a format (sd_format) erases the recordings on its card; a PTZ move
// turns the camera's position; told to update (fw_up) it downloads the file, reports its progress and installs the
// version the file names.
package com.selnevik.standin.device;

import com.google.gson.JsonObject;

import java.util.Map;

final class Camera {
	/** The topic type a camera reports its settings on. */
	static final String REPORT = "112";
	/** Set actions whose value ("state", "format_type", "timezone") goes to a setting named otherwise. */
	private static final String[][] SETTING = {{"night_on", "night_on_state"}, {"tamper_sw_set", "tamper_sw"},
			{"pir_sensor_switch", "pir_sn_mode"}, {"timezone_set", "tz_name"}};

	private Camera() {
	}

	static boolean is(String id) {
		return Devices.isCamera(id) && !Doorbell.is(id);
	}

	/** A camera's settings out of the box: a DB20 (0104) or a P70. */
	static void defaults(String id, Map<String, String> s) {
		boolean db20 = id.startsWith("0104");
		s.put("fw_version", db20 ? "1.0.9" : "3.0.8");
		s.put("date_format", "0");
		s.put("tz_name", "Europe/Berlin");
		s.put("timezone", "Europe/Berlin");
		s.put("video_freq", "0");
		s.put("video_mode", "1");
		s.put("power_type", db20 ? "battery" : "AC"); // a DB20 runs on its battery until wired
		s.put("power_value", "100");
		s.put("ssid", "Home-WiFi");
		s.put("rssi", "80"); // signal strength, 0 to 100
		s.put("priv_mode", "0");
		s.put("priv_on_sec", "0");
		s.put("mirror_state", "0");
		s.put("flip_state", "0");
		s.put("sd_record_switch", "1");
		s.put("sd_record_round", "1");
		s.put("pir_sn_mode", "1");
		s.put("pir_sensitivity", "1");
		s.put("pir_tm_state", "0");
		s.put("pir_start_tm", "800");
		s.put("pir_end_tm", "1800");
		s.put("motion_region_array", "[]");
		s.put("fw_dl_inprogress", "0");
		s.put("fw_dl_percentage", "0");
		s.put("ptz_x", "0");
		s.put("ptz_y", "0");
	}

	/** What a set action changes beyond its own keys: its value under the setting it names; a format empties the card. */
	static void set(Devices.Device d, JsonObject request) {
		Map<String, String> s = d.settings;
		String action = Devices.str(request, "action");
		if (action.equals("sd_format")) {
			d.recordings.clear();
		}
		String setting = action;
		for (String[] a : SETTING) {
			if (a[0].equals(action)) {
				setting = a[1];
			}
		}
		String value = Devices.str(request, request.has("format_type") ? "format_type"
				: request.has("timezone") ? "timezone" : "state");
		if (value != null && s.containsKey(setting)) {
			s.put(setting, value);
		}
		if (action.equals("ptz_ctrl")) { // directions 0 up, 1 down, 2 left, 3 right, by ptz_step
			int dir = request.get("ptz_dir").getAsInt();
			int step = request.has("ptz_step") ? request.get("ptz_step").getAsInt() : 1;
			String axis = dir < 2 ? "ptz_y" : "ptz_x";
			int sign = dir == 0 || dir == 3 ? 1 : -1;
			s.put(axis, String.valueOf(Integer.parseInt(s.get(axis)) + sign * step));
		}
	}

	/** Step 0, 1 or 2 of an update to the version: half downloaded, downloaded, installed. */
	static void updateStep(Map<String, String> s, int step, String version) {
		s.put("fw_dl_inprogress", step < 2 ? "1" : "0");
		s.put("fw_dl_percentage", step == 0 ? "50" : step == 1 ? "100" : "0");
		if (step == 2) {
			s.put("fw_version", version);
		}
	}

	/** The camera's report: its settings as a device_info response. */
	static JsonObject report(Map<String, String> s) {
		JsonObject r = new JsonObject();
		r.addProperty("action", "device_info");
		for (Map.Entry<String, String> e : s.entrySet()) {
			r.addProperty(e.getKey(), e.getValue());
		}
		return r;
	}
}
