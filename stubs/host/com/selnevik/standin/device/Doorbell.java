// The DB30 doorbell's side of the device stand-in (ids 010d..., for Devices). Each setting the app sends is kept under
// the key the app reads back (set_ext_dr_vol vol -> ext_dr_vol, set_ext_dr_light_alert en -> ext_dr_light_alert,
// set_ext_dr_tone tone -> ext_dr_tone, set_ext_dr_dndst en/week/begin/end -> ext_dr_dndst_*, date_format format_type
// -> date_format, timezone_set timezone -> tz_name) and answered with it. Woken (set_enter, a ring, a P2P connection)
// the doorbell reports all it holds, with fw_version, fw_time, power_value, ssid, rssi and dev_sec. Its Wi-Fi scan
// answers as wifi_scan_result, signals in percent. Told to join a network (wifi_config) it drops off and comes back
// online on it, reporting the new ssid, when the network is in range (else on the old one); told to update (fw_up)
// it downloads the file the URL names and comes back with the version written in it.
package com.selnevik.standin.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Doorbell {
	/** What the doorbell does through the stand-in: messages on its MQTT topic, its online state, later work. */
	interface Link {
		void publish(String id, JsonObject response);

		void online(String id, boolean online);

		void later(Runnable job, long millis);
	}

	/** A new doorbell's settings: chime low, light alert on, first tone, no quiet hours, dd/mm/yy. */
	private static final String[][] DEFAULTS = {{"ext_dr_vol", "1"}, {"ext_dr_light_alert", "1"}, {"ext_dr_tone", "0"},
			{"ext_dr_dndst_en", "0"}, {"ext_dr_dndst_week", "0"}, {"ext_dr_dndst_begin", "0"}, {"ext_dr_dndst_end", "2359"},
			{"date_format", "2"}};
	private static final long REJOIN_MS = 1500;

	private final Devices devices;
	private final Link link;

	Doorbell(Devices devices, Link link) {
		this.devices = devices;
		this.link = link;
	}

	static boolean is(String id) {
		return id.startsWith("010d");
	}

	/** The doorbell's answer to the request (the inner "response"), or null to leave it to Devices. */
	JsonObject answer(final String id, Devices.Device d, JsonObject request) {
		String action = Devices.str(request, "action");
		held(d);
		JsonObject r = new JsonObject();
		r.addProperty("action", action);
		if (action.equals("set_enter")) {
			report(d, r);
		} else if (action.equals("p2p_connect")) {
			wake(id);
			return null;
		} else if (action.equals("set_ext_dr_vol")) {
			set(d, r, "ext_dr_vol", request, "vol");
		} else if (action.equals("set_ext_dr_light_alert")) {
			set(d, r, "ext_dr_light_alert", request, "en");
		} else if (action.equals("set_ext_dr_tone")) {
			set(d, r, "ext_dr_tone", request, "tone");
		} else if (action.equals("set_ext_dr_dndst")) {
			for (String key : new String[]{"en", "week", "begin", "end"}) {
				set(d, r, "ext_dr_dndst_" + key, request, key);
			}
		} else if (action.equals("date_format")) {
			set(d, r, "date_format", request, "format_type");
		} else if (action.equals("timezone_set")) {
			String zone = Devices.str(request, "timezone");
			if (zone == null || !Arrays.asList(TimeZone.getAvailableIDs()).contains(zone)) {
				r.addProperty("result", "FAIL");
				return r;
			}
			set(d, r, "tz_name", request, "timezone");
		} else if (action.equals("wifi_scan")) {
			if (Devices.str(request, "timezone") != null) { // the phone's zone, with the scan it asks for
				d.settings.put("tz_name", Devices.str(request, "timezone"));
			}
			r.addProperty("action", "wifi_scan_result");
			r.addProperty("device_id", id);
			r.add("scan_result_array", networks());
		} else if (action.equals("wifi_config")) {
			String ssid = Devices.str(request, "ssid");
			final String joined = inRange(ssid) ? ssid : d.settings.get("ssid");
			rejoin(id, new Runnable() {
				@Override
				public void run() {
					devices.device(id).settings.put("ssid", joined);
					devices.device(id).settings.put("rssi", String.valueOf(signal(joined)));
				}
			});
		} else if (action.equals("fw_up")) {
			final String url = Devices.str(request, "fw_url");
			link.later(new Runnable() {
				@Override
				public void run() {
					final String version = download(url);
					rejoin(id, new Runnable() {
						@Override
						public void run() {
							if (version != null) {
								devices.device(id).settings.put("fw_version", version);
								devices.device(id).settings.put("fw_time", new SimpleDateFormat("yyMMddHHmm", Locale.US).format(new Date()));
							}
						}
					});
				}
			}, 0);
		} else if (action.equals("recovery")) {
			for (String[] kv : DEFAULTS) {
				d.settings.put(kv[0], kv[1]);
			}
		} else if (!action.equals("set_exit") && !action.equals("shutdown")) {
			return null;
		}
		r.addProperty("result", "OK");
		return r;
	}

	/** Woken by a press or a connection, the doorbell reports what it holds. */
	void wake(String id) {
		JsonObject r = new JsonObject();
		r.addProperty("action", "dev_status");
		synchronized (devices) {
			Devices.Device d = devices.device(id);
			held(d);
			report(d, r);
		}
		link.publish(id, r);
	}

	/** The doorbell drops off its network, changes (under the stand-in's lock) and comes back, reporting itself. */
	private void rejoin(final String id, final Runnable change) {
		link.later(new Runnable() {
			@Override
			public void run() {
				link.online(id, false);
				synchronized (devices) {
					change.run();
				}
				link.later(new Runnable() {
					@Override
					public void run() {
						wake(id);
						link.online(id, true);
					}
				}, REJOIN_MS);
			}
		}, 300);
	}

	/** What a doorbell holds from the start: its defaults, firmware, battery and the network it was set up on. */
	private static void held(Devices.Device d) {
		if (d.settings.containsKey("fw_version")) {
			return;
		}
		for (String[] kv : DEFAULTS) {
			d.settings.put(kv[0], kv[1]);
		}
		d.settings.put("tz_name", "Europe/Berlin");
		d.settings.put("fw_version", "1.1.0");
		d.settings.put("fw_time", "2210201530");
		d.settings.put("power_value", "85");
		d.settings.put("ssid", Devices.NETWORKS[0][0]);
		d.settings.put("rssi", String.valueOf(signal(Devices.NETWORKS[0][0])));
	}

	private static void report(Devices.Device d, JsonObject r) {
		for (Map.Entry<String, String> e : d.settings.entrySet()) {
			if (e.getKey().startsWith("ext_dr_") || Arrays.asList("date_format", "tz_name", "fw_version", "fw_time",
					"power_value", "ssid", "rssi").contains(e.getKey())) {
				r.addProperty(e.getKey(), e.getValue());
			}
		}
		r.addProperty("dev_sec", String.valueOf(System.currentTimeMillis() / 1000));
	}

	private static void set(Devices.Device d, JsonObject r, String key, JsonObject request, String field) {
		String value = Devices.str(request, field);
		if (value != null) {
			d.settings.put(key, value);
		}
		r.addProperty(key, d.settings.get(key));
	}

	private static boolean inRange(String ssid) {
		for (String[] n : Devices.NETWORKS) {
			if (n[0].equals(ssid)) {
				return true;
			}
		}
		return false;
	}

	/** The network's signal in percent (2 x (dBm + 100), at most 100); 0 out of range. */
	private static int signal(String ssid) {
		for (String[] n : Devices.NETWORKS) {
			if (n[0].equals(ssid)) {
				return Math.min(100, 2 * (Integer.parseInt(n[1]) + 100));
			}
		}
		return 0;
	}

	private static JsonArray networks() {
		JsonArray list = new JsonArray();
		for (String[] n : Devices.NETWORKS) {
			JsonObject o = new JsonObject();
			o.addProperty("ssid", n[0]);
			o.addProperty("rssi", String.valueOf(signal(n[0])));
			o.addProperty("auth_mode", n[2]);
			list.add(o);
		}
		return list;
	}

	/** The version a firmware file names (its "version=" line), or null when it can't be fetched. */
	static String download(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.US_ASCII));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.startsWith("version=")) {
						return line.substring("version=".length());
					}
				}
				return null;
			} finally {
				in.close();
			}
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}
