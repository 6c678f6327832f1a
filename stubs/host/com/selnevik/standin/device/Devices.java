// The devices' side of the stand-in (what each device holds and how it answers a request), for DeviceStandIn:
// settings actions store their values and get actions give back what is stored; scan actions give a short list of
// networks; a W600 hub gives its accessory and record lists (its other answers are in W600Hub, a W120 hub's in
// W120Hub); cameras and doorbells give their SD recordings and history; the device in set-up (AP) mode gives its id
// and key. A DB30 doorbell's own protocol is Doorbell's.
package com.selnevik.standin.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Devices {
	/** Networks a device sees when it scans: ssid, signal, security. */
	static final String[][] NETWORKS = {{"Home-WiFi", "-45", "WPA2PSK"}, {"Guest", "-67", "OPEN"}, {"Office", "-80", "WPA2PSK"}};
	private static final int HISTORY_PAGE = 10;

	private final Map<String, Device> devices = new HashMap<String, Device>();
	final W120Hub w120 = new W120Hub();
	final W600Hub w600;
	private final Doorbell doorbell;

	Devices(Doorbell.Link link) {
		doorbell = new Doorbell(this, link);
		w600 = new W600Hub(link);
	}

	static final class Device {
		final Map<String, String> settings = new LinkedHashMap<String, String>();
		final List<long[]> recordings = new ArrayList<long[]>(); // {seconds, record type}
		final JsonArray accessories = new JsonArray();
		final List<JsonObject> records = new ArrayList<JsonObject>();
	}

	static boolean isW600(String id) {
		return id.startsWith("010a");
	}

	static boolean isCamera(String id) {
		return id.startsWith("0103") || id.contains("c135") || id.startsWith("0104") || id.startsWith("010d");
	}

	synchronized Device device(String id) {
		Device d = devices.get(id);
		if (d == null) {
			d = new Device();
			long now = System.currentTimeMillis() / 1000 / 60 * 60;
			if (isCamera(id)) {
				d.settings.put("sd_card_state", "1");
				if (Camera.is(id)) {
					Camera.defaults(id, d.settings);
				}
				d.recordings.add(new long[]{now - 7200, 0});
				d.recordings.add(new long[]{now - 3600, 1});
			}
			if (isW600(id)) {
				d.accessories.add(accessory(id, "1", "Front door", 1, "OD"));
				d.accessories.add(accessory(id, "2", "Remote", 0x49, "RC"));
				for (int i = 3; i >= 1; i--) {
					addRecord(d, now - i * 3600, "1", "34", "Front door");
				}
			}
			devices.put(id, d);
		}
		return d;
	}

	/** What the device answers to the request (the inner "response"), or null if it has no answer. */
	public synchronized JsonObject answer(String id, JsonObject request) {
		String action = str(request, "action");
		if (action == null) {
			return null;
		}
		Device d = device(id);
		JsonObject r = isW600(id) ? w600.answer(d, id, request) : Doorbell.is(id) ? doorbell.answer(id, d, request) : null;
		if (r != null) {
			return r;
		}
		r = new JsonObject();
		r.addProperty("action", action);
		if (action.equals("wifi_scan") || action.equals("get_wireless_sitelist")) {
			boolean lan = action.equals("get_wireless_sitelist");
			store(d, request);
			r.addProperty("device_id", id);
			r.add(lan ? "aplist" : "scan_result_array", networks(lan));
			if (isW600(id)) {
				r.addProperty("action", "notify_wireless_sitelist");
			}
		} else if (action.equals("passwd_fetch")) {
			r.addProperty("action", "passwd_resp");
			r.addProperty("device_id", id);
			r.addProperty("uid", id);
			r.addProperty("passwd", Base64.getEncoder().encodeToString(("key:" + id).getBytes()));
		} else if (action.equals("p2p_connect")) {
			r.addProperty("result", "OK");
			r.addProperty("dev_sec", System.currentTimeMillis() / 1000);
		} else if (action.equals("get_record_list")) {
			recordList(d, str(request, "date"), r);
		} else if (action.equals("history_record_req")) {
			history(d, request, r);
		} else if (action.equals("get_all_devices")) {
			r.addProperty("page_flag", "1");
			r.add("DevicesList", d.accessories.deepCopy());
		} else if (action.equals("get_last_N_reocrds") || action.equals("get_alarm_reocrds")) {
			records(d, request, r);
		} else if (action.startsWith("get_") || action.equals("device_info")) {
			for (Map.Entry<String, String> e : d.settings.entrySet()) {
				r.addProperty(e.getKey(), e.getValue());
			}
			r.addProperty("result", "OK");
		} else {
			store(d, request);
			if (Camera.is(id)) {
				Camera.set(d, request);
			}
			for (Map.Entry<String, JsonElement> e : request.entrySet()) {
				r.add(e.getKey(), e.getValue());
			}
			r.addProperty("result", "OK");
		}
		return r;
	}

	/** A camera's report of its settings, or null for another device. */
	synchronized JsonObject report(String id) {
		return Camera.is(id) ? Camera.report(device(id).settings) : null;
	}

	/** An alarm the device raised: a DB30 wakes first; a W600 hub adds it to its records, a camera or doorbell records a clip. */
	synchronized void alarmRaised(String id, long seconds, String itemEvent, String alarmType, String itemName) {
		if (Doorbell.is(id)) {
			doorbell.wake(id);
		}
		Device d = device(id);
		if (isW600(id)) {
			addRecord(d, seconds, itemEvent, alarmType, itemName);
		} else if (W120Hub.isW120(id)) {
			w120.alarmRaised(id, seconds, itemName);
		} else if (isCamera(id)) {
			d.recordings.add(new long[]{seconds, 1});
		}
	}

	/** The alarm type of an alarm of that accessory: on a W600, a remote's is a panic (0x40), a detector's an intrusion (0x22). */
	synchronized String alarmType(String id, String itemName) {
		if (!isW600(id)) {
			return "1";
		}
		for (JsonElement a : device(id).accessories) {
			if (itemName.equals(str(a.getAsJsonObject(), "DevName"))) {
				return a.toString().contains("\"FuncType\":\"RC\"") ? "64" : "34";
			}
		}
		return "34";
	}

	private static void store(Device d, JsonObject request) {
		for (Map.Entry<String, JsonElement> e : request.entrySet()) {
			if (!e.getKey().equals("action")) {
				JsonElement v = e.getValue();
				d.settings.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
			}
		}
	}

	private static JsonArray networks(boolean lan) {
		JsonArray list = new JsonArray();
		for (String[] n : NETWORKS) {
			JsonObject o = new JsonObject();
			o.addProperty("ssid", n[0]);
			o.addProperty(lan ? "signal" : "rssi", n[1]);
			o.addProperty(lan ? "encrypt_type" : "auth_mode", n[2]);
			list.add(o);
		}
		return list;
	}

	/** The recordings of one day (yyyyMMdd, local time), as times and record types. */
	private static void recordList(Device d, String date, JsonObject r) {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		JsonArray times = new JsonArray();
		JsonArray types = new JsonArray();
		for (long[] rec : d.recordings) {
			if (date == null || day.format(new Date(rec[0] * 1000)).equals(date)) {
				times.add(rec[0]);
				types.add(rec[1]);
			}
		}
		r.add("time", times);
		r.add("type", types);
	}

	/** One page of the recording history, newest first; a page past the end is a FAIL. */
	private static void history(Device d, JsonObject request, JsonObject r) {
		int page = request.has("page_index") ? request.get("page_index").getAsInt() : 0;
		int total = d.recordings.size();
		int from = page * HISTORY_PAGE;
		if (from >= total && page > 0) {
			r.addProperty("result", "FAIL");
			return;
		}
		JsonArray items = new JsonArray();
		for (int i = from; i < Math.min(total, from + HISTORY_PAGE); i++) {
			long[] rec = d.recordings.get(total - 1 - i);
			JsonObject o = new JsonObject();
			o.addProperty("index", i);
			o.addProperty("rec_time", rec[0]);
			o.addProperty("rec_state", rec[1]);
			o.addProperty("rec_offset", total - i); // the clip's place on the card, from 1
			o.addProperty("zone_dst", 0);
			o.addProperty("zone_hour", 0);
			o.addProperty("zone_minute", 0);
			items.add(o);
		}
		r.addProperty("action", "history_record_resp");
		r.addProperty("page_index", page);
		r.addProperty("content_num", items.size());
		r.addProperty("total_num", total);
		r.addProperty("final_page", from + HISTORY_PAGE >= total ? 1 : 0);
		r.add("his_array", items);
	}

	/** The hub's records: the last Num (all when Num is negative), or those between StartTime and EndTime. */
	private static void records(Device d, JsonObject request, JsonObject r) {
		boolean query = str(request, "action").equals("get_alarm_reocrds");
		int num = request.has("Num") ? request.get("Num").getAsInt() : -1;
		long start = request.has("StartTime") ? request.get("StartTime").getAsLong() : 0;
		long end = request.has("EndTime") ? request.get("EndTime").getAsLong() : Long.MAX_VALUE;
		JsonArray list = new JsonArray();
		for (int i = d.records.size() - 1; i >= 0; i--) {
			JsonObject rec = d.records.get(i);
			long t = rec.get("timeStamp").getAsLong();
			if (query ? (t >= start && t <= end) : (num < 0 || list.size() < num)) {
				list.add(rec.deepCopy());
			}
		}
		r.addProperty("action", query ? "QueryRecordsReport" : num < 0 ? "AllRecordsReport" : "LastNRecordsReport");
		r.add("QueryId", request.get("QueryId"));
		r.addProperty("EndFlag", 1);
		r.addProperty("CurrentPage", 1);
		r.add("RecordsList", list);
	}

	static void addRecord(Device d, long seconds, String itemEvent, String alarmType, String itemName) {
		JsonObject rec = new JsonObject();
		rec.addProperty("RecordId", String.valueOf(d.records.size() + 1));
		rec.addProperty("timeStamp", String.valueOf(seconds));
		rec.addProperty("alarmType", alarmType);
		rec.addProperty("itemName", itemName);
		rec.addProperty("itemEvent", itemEvent);
		d.records.add(rec);
	}

	/** One accessory of a W600 hub, with one node, in the shape k1AnalyzeMsg reads. */
	static JsonObject accessory(String hub, String devId, String name, int ftCode, String funcType) {
		JsonObject node = new JsonObject();
		node.addProperty("RF", "1");
		node.addProperty("FTCode", ftCode);
		node.addProperty("UUID", hub + "-" + devId);
		node.addProperty("FuncType", funcType);
		node.addProperty("Value", "0");
		node.addProperty("Alarm24H", "0");
		node.addProperty("Unit", "");
		node.addProperty("ModeEnableList", "111");
		node.addProperty("DisableSOS", "0");
		node.addProperty("Chime", "0");
		node.addProperty("AlarmDelayEnable", "0");
		node.addProperty("UserName", name);
		node.addProperty("Update", "0");
		JsonArray nodes = new JsonArray();
		nodes.add(node);
		JsonObject a = new JsonObject();
		a.addProperty("DevId", devId);
		a.addProperty("DevName", name);
		a.addProperty("RF", "1");
		a.addProperty("NoticeFlag", "1");
		a.addProperty("OFFLine", "0");
		a.addProperty("GID", devId);
		a.add("NodesList", nodes);
		a.add("Signal", attr("4", "1"));
		a.add("Battery", attr("100", "2"));
		return a;
	}

	private static JsonObject attr(String value, String id) {
		JsonObject o = new JsonObject();
		o.addProperty("AttrValue", value);
		o.addProperty("AttrID", id);
		return o;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
