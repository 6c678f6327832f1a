// The W600 (H4) hubs of the device stand-in, for Devices: what the H4 screens ask of a hub in
// {"message":{"request":{"action":..}}} form. A set_<name> keeps its values and get_<name> gives them back (with the
// hub's own values until set); the scene, the keypad passwords, RFID cards, phone numbers, accessories and the Hue
// bridges it holds are kept as such. A scene set is recorded (event 11 sos, 12 disarm, 13 arm, 14 home). It tells the
// network it is on (network_status: the last it was told to join) with its device info and when told to join one.
package com.selnevik.standin.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one Hub per id, built on first use from DEFAULTS (each row is a group name, then key and
 * value pairs), and answer, under this object's lock, routes each action through checks whose
 * order matters: a get_ for a group the hub holds is answered before the Hue checks, while any
 * action with a bridgeid, with "bridge" in its name or ending in settings goes to hue ahead of the
 * generic set_, which makes any group it names. Accessories and records live in Devices.Device,
 * not in Hub. device_do_fwupdate schedules twenty publishes through the Link, 300 ms apart; the
 * twelfth to the twentieth all report 12/12 and each sets fw again under the same lock.
 */
final class W600Hub {
	/** The hub's own values of a settings group (the name after get_/set_) until the app sets them. */
	private static final String[][] DEFAULTS = {
			{"arm_delay", "ArmDelayTime", "30", "ArmDelayTone", "1"},
			{"alarm_delay", "AlarmDelayTime", "30", "AlarmDelayTone", "1"},
			{"host_siren_parms", "HostSirenVolumn", "1", "HostSirenTime", "1", "HostSirenIndicate", "1"},
			{"sys_language", "language", "en"},
			{"apninfo", "GsmApn", "", "GsmApnUseranme", "", "GsmApnPasswd", ""},
			{"date_format", "DateFormat", "0"},
			{"all_siren_indicate", "AllSirenIndicateEn", "1"},
			{"keyboard_sound_en", "sound_en", "1"},
			{"tamper_detect_en", "TamperDetectEn", "1"},
			{"jamming_detect_en", "JammingDetectEn", "0"},
			{"gprs_en", "GPRSEnable", "1"},
			{"unlock_notify_en", "DoorUnlockNotifyEn", "0"},
			{"nosms_rfid_alarm_en", "RFID_nosms_alarm_en", "0"},
			{"sms_rfid_alarm_en", "RFID_sms_alarm_en", "0"},
			{"homemode_passwd_en", "home_mode_passwd_en", "0"},
			{"offline_notification_en", "system_offline_alert_en", "1"},
			{"scenechange_notification_en", "system_arms_disarms_en", "1"},
			{"onetouch_phone", "OneTouchPhone", ""},
			{"sms_noalarm_phone", "SmsNoalarmPhone", ""},
			{"sim_card_info", "IMEI", "860000000000001"},
			{"system_test", "gsmsignal", "4", "cellular_test", "1", "wifi_test", "1"},
			{"scene_current", "CurrentSceneId", "2", "AlarmState", "0"},
			{"wireless_profile", "SSID", Devices.NETWORKS[0][0]},
	};
	private static final String[] SCENE_EVENTS = {"", "14", "12", "13", "11"};

	private final Map<String, Hub> hubs = new HashMap<String, Hub>();
	private final Doorbell.Link link;

	W600Hub(Doorbell.Link link) {
		this.link = link;
	}

	private static final class Hub {
		final Map<String, JsonObject> groups = new HashMap<String, JsonObject>();
		final JsonArray users = new JsonArray();
		final JsonArray cards = new JsonArray();
		final JsonArray bridges = new JsonArray();
		final Map<String, JsonObject> hueSettings = new HashMap<String, JsonObject>();
		/** The next id the hub gives a card, accessory or bridge it learns. */
		int next = 3;
		String fw = "2.1.0";
	}

	private Hub hub(String id) {
		Hub h = hubs.get(id);
		if (h == null) {
			h = new Hub();
			for (String[] d : DEFAULTS) {
				JsonObject g = new JsonObject();
				for (int i = 1; i < d.length; i += 2) {
					g.addProperty(d[i], d[i + 1]);
				}
				h.groups.put(d[0], g);
			}
			JsonArray numbers = new JsonArray();
			for (int i = 1; i <= 5; i++) {
				numbers.add(obj("GsmPhoneNumberId", String.valueOf(i), "GsmPhoneNumber", "", "GsmPhoneCallEnable", "0",
						"GsmPhoneSmsEnable", "0"));
			}
			h.groups.put("gsm_phone_numbers", wrap("GsmPhoneNumberList", numbers));
			JsonArray stm = new JsonArray();
			for (int i = 0; i < 4; i++) {
				stm.add(obj("STMId", String.valueOf(i), "STMName", "", "STMEnable", "0", "STMTime", "2200", "STMRepeat",
						"0", "STMScene", "3"));
			}
			h.groups.put("scene_time_modes", wrap("STMGroups", stm));
			h.users.add(obj("UserID", "1", "UserType", "0", "Passwd", "1234", "NickName", "Admin"));
			h.users.add(obj("UserID", "2", "UserType", "17", "Passwd", "9999", "NickName", "Duress"));
			h.cards.add(obj("CardId", "C1", "NickName", "Card 1"));
			hubs.put(id, h);
		}
		return h;
	}

	/** Hook for tests: the hub runs that firmware version. */
	synchronized void firmware(String id, String fw) {
		hub(id).fw = fw;
	}

	/** The hub's answer (the inner "response"), or null for what Devices answers for every device. */
	synchronized JsonObject answer(Devices.Device d, String id, JsonObject request) {
		String action = Devices.str(request, "action");
		if (action.equals("get_all_devices") || action.contains("reocrds") || action.equals("get_wireless_sitelist")
				|| action.equals("passwd_fetch")) {
			return null;
		}
		Hub h = hub(id);
		JsonObject r = new JsonObject();
		r.addProperty("action", action);
		if (action.equals("set_scene_current")) {
			String scene = Devices.str(request, "NewSceneId");
			JsonObject current = h.groups.get("scene_current");
			current.addProperty("CurrentSceneId", scene);
			current.addProperty("AlarmState", scene.equals("4") ? "1" : scene.equals("2") ? "0" : Devices.str(current, "AlarmState"));
			Devices.addRecord(d, System.currentTimeMillis() / 1000, SCENE_EVENTS[Integer.parseInt(scene)], "0",
					Devices.str(request, "Mail"));
			copy(current, r);
		} else if (action.equals("device_info")) {
			r.add("system_info", obj("fw_version", h.fw, "model", "W600", "device_id", id));
			r.add("network_status", network(h));
		} else if (action.equals("device_do_fwupdate")) {
			update(h, id, Devices.str(request, "url"));
			r.addProperty("result", "OK");
		} else if (action.equals("get_user_account_info")) {
			boolean rfid = "RFID_ACCOUNT".equals(Devices.str(request, "account_type"));
			if (rfid) {
				r.addProperty("action", "GET_RFID_CARDS");
			}
			r.add(rfid ? "RFIDCardsList" : "PasswdUserList", (rfid ? h.cards : h.users).deepCopy());
		} else if (action.endsWith("passwd_account")) {
			for (JsonElement e : array(request.get("PasswdUserList"))) {
				JsonObject user = e.getAsJsonObject();
				int at = indexOf(h.users, "UserID", Devices.str(user, "UserID"));
				if (at >= 0) {
					h.users.remove(at);
				}
				if (!action.startsWith("del")) {
					h.users.add(user);
				}
			}
			r.add("PasswdUserList", h.users.deepCopy());
		} else if (action.equals("add_rfid_card")) {
			JsonObject card = obj("CardId", "C" + h.next++, "NickName", "Card " + (h.cards.size() + 1));
			h.cards.add(card);
			r.addProperty("action", "ADD_RFID_CARDS");
			JsonArray added = new JsonArray();
			added.add(card.deepCopy());
			r.add("RFIDCardsList", added);
		} else if (action.equals("modify_rfid_cards") || action.equals("delete_rfid_cards")) {
			boolean delete = action.startsWith("delete");
			JsonArray sent = array(request.get("RFIDCardsList"));
			for (JsonElement e : sent) {
				int at = indexOf(h.cards, "CardId", Devices.str(e.getAsJsonObject(), "CardId"));
				if (at >= 0) {
					h.cards.remove(at);
					if (!delete) {
						h.cards.add(e);
					}
				}
			}
			r.addProperty("action", delete ? "DEL_RFID_CARDS" : "UPDATE_RFID_CARDS");
			r.add("RFIDCardsList", delete ? sent : h.cards.deepCopy());
		} else if (action.equals("set_gsm_phone_numbers")) {
			JsonArray list = h.groups.get("gsm_phone_numbers").getAsJsonArray("GsmPhoneNumberList");
			for (JsonElement e : array(request.get("GsmPhoneNumberList"))) {
				int at = indexOf(list, "GsmPhoneNumberId", Devices.str(e.getAsJsonObject(), "GsmPhoneNumberId"));
				if (at >= 0) {
					copy(e.getAsJsonObject(), list.get(at).getAsJsonObject());
				}
			}
			r.add("GsmPhoneNumberList", list.deepCopy());
			r.addProperty("result", "OK");
		} else if (action.equals("add_gsm_phone_numbers")) {
			JsonArray list = h.groups.get("gsm_phone_numbers").getAsJsonArray("GsmPhoneNumberList");
			list.add(object(request.get("GsmPhoneNumber")));
			r.add("GsmPhoneNumberList", list.deepCopy());
		} else if (action.equals("del_device")) {
			String dev = Devices.str(request, "DevId");
			int at = indexOf(d.accessories, "DevId", dev);
			if (at >= 0) {
				d.accessories.remove(at);
			}
			r.addProperty("action", "Del_Device");
			r.addProperty("DevId", dev);
		} else if (action.equals("update_device_setting")) {
			JsonObject sent = object(request.get("Device"));
			int at = indexOf(d.accessories, "DevId", Devices.str(sent, "DevId"));
			if (at >= 0 && sent.has("DevName")) {
				d.accessories.get(at).getAsJsonObject().add("DevName", sent.get("DevName"));
			}
			r.addProperty("result", "OK");
		} else if (action.equals("update_nodes_setting")) {
			for (JsonElement e : array(request.get("NodesList"))) {
				JsonObject sent = e.getAsJsonObject();
				for (JsonElement a : d.accessories) {
					for (JsonElement node : a.getAsJsonObject().getAsJsonArray("NodesList")) {
						if (Devices.str(node.getAsJsonObject(), "UUID").equals(Devices.str(sent, "UUID"))) {
							copy(sent, node.getAsJsonObject());
						}
					}
				}
			}
			r.addProperty("result", "OK");
		} else if (action.equals("add_device")) {
			String dev = String.valueOf(h.next++);
			d.accessories.add(Devices.accessory(id, dev, "Sensor " + dev, 1, "OD"));
			r.addProperty("result", "ALL_Finish");
		} else if (action.startsWith("get_") && h.groups.containsKey(action.substring(4))) {
			copy(h.groups.get(action.substring(4)), r);
		} else if (Devices.str(request, "bridgeid") != null || action.contains("bridge") || action.endsWith("settings")) {
			hue(h, action, request, r);
		} else if (action.startsWith("set_")) {
			JsonObject g = h.groups.get(action.substring(4));
			if (g == null) {
				g = new JsonObject();
				h.groups.put(action.substring(4), g);
			}
			for (Map.Entry<String, JsonElement> e : request.entrySet()) {
				if (!e.getKey().equals("action")) {
					g.add(e.getKey(), e.getValue());
				}
			}
			copy(g, r);
			r.addProperty("result", "OK");
			if (action.equals("set_timeinfo")) {
				r.addProperty("status", "ok");
			}
			if (action.equals("set_wireless_profile")) {
				r.add("network_status", network(h));
			}
		} else {
			r.addProperty("result", "OK");
		}
		return r;
	}

	/**
	 * Fetches the firmware at the url (.../&lt;version&gt;.bin) in 12 stages, one every 300 ms, each reported as
	 * "n/12"; at the last it installs it (ota_up, the new fw_version), and tells its last stage while it restarts.
	 */
	private void update(final Hub h, final String id, final String url) {
		for (int i = 1; i <= 20; i++) {
			final int stage = Math.min(i, 12);
			link.later(new Runnable() {
				@Override
				public void run() {
					JsonObject r = obj("action", "device_do_fwupdate", "stage", stage + "/12");
					synchronized (W600Hub.this) {
						if (stage == 12) {
							h.fw = url.substring(url.lastIndexOf('/') + 1).replace(".bin", "");
							r.addProperty("ota_up", "1");
							r.add("system_info", obj("fw_version", h.fw, "model", "W600", "device_id", id));
						}
					}
					link.publish(id, r);
				}
			}, i * 300L);
		}
	}

	/** The Hue bridges the hub is bound to, and its lights' settings for each scene event. */
	private static void hue(Hub h, String action, JsonObject request, JsonObject r) {
		if (action.equals("get_bridge_username") || action.equals("force_add_bridge")) {
			int id = h.next++;
			String user = "hue-user-" + id;
			h.bridges.add(obj("id", String.valueOf(id), "ip", "127.0.0.1", "uniqueid", "00:17:88:01:00:00:00:0" + id,
					"username", user, "nickname", "Hue bridge " + id));
			r.addProperty("username", user);
		} else if (action.equals("get_all_bridges_info")) {
			r.addProperty("action", "return_bridges_info");
			r.add("bridge", h.bridges.deepCopy());
		} else if (action.equals("delete_bridge")) {
			for (JsonElement e : array(request.get("bridge"))) {
				int at = indexOf(h.bridges, "id", e.getAsString());
				if (at >= 0) {
					h.bridges.remove(at);
				}
			}
			r.addProperty("result", "OK");
		} else if (action.equals("get_rooms_info")) {
			r.addProperty("action", "respond_rooms_info");
			JsonArray lights = new JsonArray();
			lights.add("1");
			lights.add("2");
			JsonObject room = obj("id", "1", "name", "Living room", "class", "Living room");
			room.add("lights", lights);
			JsonArray rooms = new JsonArray();
			rooms.add(room);
			r.add("rooms", rooms);
		} else if (action.equals("get_lights_info")) {
			r.addProperty("action", "respond_lights_info");
			JsonArray lights = new JsonArray();
			lights.add(obj("id", "1", "name", "Ceiling", "type", "Extended color light", "modelid", "LCT015"));
			lights.add(obj("id", "2", "name", "Lamp", "type", "Dimmable light", "modelid", "LWB010"));
			r.add("lights", lights);
		} else if (action.equals("get_scenes_info")) {
			r.addProperty("action", "respond_scenes_info");
			JsonArray scenes = new JsonArray();
			String[] names = {"Bright", "Relax", "Nightlight"};
			for (int i = 0; i < names.length; i++) {
				JsonObject scene = obj("id", "scene" + (i + 1), "name", names[i]);
				scene.addProperty("seq_id", i + 1);
				scenes.add(scene);
			}
			r.add("scenes", scenes);
		} else if (action.equals("get_settings") || action.equals("update_settings")) {
			JsonObject submit = object(request.get("submit"));
			String key = Devices.str(submit, "bridgeid") + "/" + Devices.str(submit, "event");
			JsonObject settings = h.hueSettings.get(key);
			if (settings == null) {
				settings = new JsonObject();
				settings.addProperty("islinkage", 0);
				settings.addProperty("seq_id", -1);
				h.hueSettings.put(key, settings);
			}
			if (action.equals("update_settings")) {
				copy(object(request.get("settings")), settings);
			}
			r.add("submit", submit);
			r.add("settings", settings.deepCopy());
		} else {
			r.addProperty("result", "OK");
		}
	}

	/** The network the hub is on. */
	private static JsonObject network(Hub h) {
		return obj("ssid", Devices.str(h.groups.get("wireless_profile"), "SSID"));
	}

	private static int indexOf(JsonArray list, String key, String value) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isJsonObject() && String.valueOf(value).equals(Devices.str(list.get(i).getAsJsonObject(), key))) {
				return i;
			}
		}
		return -1;
	}

	/** A value the app sent as an object or as its text. */
	private static JsonObject object(JsonElement e) {
		return e == null ? new JsonObject() : e.isJsonObject() ? e.getAsJsonObject()
				: JsonParser.parseString(e.getAsString()).getAsJsonObject();
	}

	private static JsonArray array(JsonElement e) {
		return e == null ? new JsonArray() : e.isJsonArray() ? e.getAsJsonArray()
				: JsonParser.parseString(e.getAsString()).getAsJsonArray();
	}

	private static void copy(JsonObject from, JsonObject to) {
		for (Map.Entry<String, JsonElement> e : from.entrySet()) {
			to.add(e.getKey(), e.getValue().deepCopy());
		}
	}

	private static JsonObject wrap(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	private static JsonObject obj(String... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			o.addProperty(pairs[i], pairs[i + 1]);
		}
		return o;
	}
}
