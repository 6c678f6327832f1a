// The W120 hubs of the device stand-in, for DeviceStandIn: the {"cmd":N,"msg":{..}} protocol the W120 screens send
// over MQTT, and the hub in set-up (AP) mode answering the AW1 set-up commands in plain JSON on its LAN port.
// Each hub keeps its host parameters (reported as cmd 1001, kept on the broker), accessories and history: a mode set
// is reported and raised as an event (11 sos, 12 disarm, 13 arm, 14 home) and recorded, as are the alarms raised;
// armed with a door contact open, it lists the open doors (cmd 3000).
package com.selnevik.standin.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonStreamParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class W120Hub {
	/** Topic type of the host report, which the hub keeps on the broker (retained). */
	static final String REPORT = "1001";
	private static final int PARTS_PAGE = 4;
	private static final int HISTORY_PAGE = 10;
	/** Keys of a request that describe the request itself, not a host parameter. */
	private static final List<String> ENVELOPE = Arrays.asList("model", "seq", "uuid", "usr", "nickname", "time");
	private static final List<String> MODES = Arrays.asList("sos", "disarm", "arm", "home");

	private final Map<String, Hub> hubs = new HashMap<String, Hub>();
	private ServerSocket lan;

	private static final class Hub {
		final JsonObject host = new JsonObject();
		final List<JsonObject> parts = new ArrayList<JsonObject>();
		final List<JsonObject> history = new ArrayList<JsonObject>();
		String ssid = Devices.NETWORKS[0][0];
		int nextPid = 1;
	}

	static boolean isW120(String id) {
		return id.startsWith("0101");
	}

	private Hub hub(String id) {
		Hub h = hubs.get(id);
		if (h == null) {
			h = new Hub();
			h.host.addProperty("mode", "disarm");
			h.host.addProperty("sos_status", 0);
			h.host.addProperty("alarm_status", 0);
			h.host.addProperty("fw_ver", "1.2.5");
			h.host.addProperty("power_type", "ac");
			h.host.addProperty("tm_fm", 0);
			h.host.addProperty("tz_name", "UTC");
			h.host.addProperty("time_zone", "+00:00");
			h.host.addProperty("rf_cmd", 0);
			h.host.addProperty("door_det_sw", 0);
			h.host.addProperty("testmod", 0);
			JsonObject siren = new JsonObject();
			siren.addProperty("time", 5);
			siren.addProperty("tone", 1);
			h.host.add("WSiren", siren);
			JsonObject delay = new JsonObject();
			delay.addProperty("exit", 30);
			delay.addProperty("entry", 30);
			h.host.add("WDelay", delay);
			JsonArray timer = new JsonArray();
			for (int i = 0; i < 4; i++) {
				JsonObject group = new JsonObject();
				group.addProperty("time", 2200);
				group.addProperty("cycle", 0);
				group.addProperty("action", "arm");
				group.addProperty("en", 0);
				timer.add(group);
			}
			h.host.add("timer", timer);
			addPart(h, "Front door", false, 1);
			addPart(h, "Hall motion", false, 0);
			addPart(h, "Key fob", true, 1);
			hubs.put(id, h);
		}
		return h;
	}

	private static JsonObject addPart(Hub h, String name, boolean remote, int attr) {
		JsonObject p = new JsonObject();
		p.addProperty("pid", h.nextPid++);
		p.addProperty("name", name);
		p.addProperty(remote ? "sos_sw" : "attr", attr);
		p.addProperty("name_changed", 0);
		p.addProperty("remote", remote ? 1 : 0);
		h.parts.add(p);
		return p;
	}

	/** The host report the hub keeps on the broker. */
	synchronized String report(String id) {
		return reply(1001, 0, hub(id).host.deepCopy());
	}

	/** The messages the hub sends for a request in its own form ({topic type, payload}), or null for another form. */
	synchronized List<String[]> answer(String id, String payload) {
		JsonObject request;
		try {
			request = JsonParser.parseString(payload).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
		if (!request.has("cmd") || !request.has("msg")) {
			return null;
		}
		Hub h = hub(id);
		int cmd = request.get("cmd").getAsInt();
		JsonObject msg = request.getAsJsonObject("msg");
		int seq = msg.has("seq") ? msg.get("seq").getAsInt() : 0;
		List<String[]> out = new ArrayList<String[]>();
		JsonObject r = new JsonObject();
		boolean changed = false;
		if (cmd == 2000) {
			for (Map.Entry<String, JsonElement> e : msg.entrySet()) {
				if (!ENVELOPE.contains(e.getKey()) && !e.getKey().equals("mode")) {
					h.host.add(e.getKey(), e.getValue());
				}
			}
			if (msg.has("mode")) {
				setMode(id, h, msg.get("mode").getAsString(), msg, out);
			}
			changed = true;
			r.addProperty("result", "success");
		} else if (cmd == 2002) {
			changed = action(id, h, msg, out);
			r.addProperty("result", "success");
		} else if (cmd == 1004) {
			parts(h, msg, r);
		} else if (cmd == 2003) {
			r.addProperty("result", "success");
			r.addProperty("remote", 0);
			r.add("new_part", addPart(h, "Detector " + h.nextPid, false, 0));
		} else if (cmd == 2004) {
			boolean removed = false;
			for (JsonElement e : msg.getAsJsonArray("parts_id")) {
				removed |= h.parts.remove(part(h, e.getAsJsonObject().get("pid").getAsInt()));
			}
			r.addProperty("result", removed ? "success" : "fail");
		} else if (cmd == 2005) {
			for (JsonElement e : msg.getAsJsonArray("parts_data")) {
				JsonObject sent = e.getAsJsonObject();
				JsonObject p = part(h, sent.get("pid").getAsInt());
				if (p != null) {
					if (!p.get("name").getAsString().equals(sent.get("name").getAsString())) {
						p.add("name", sent.get("name"));
						p.addProperty("name_changed", 1);
					}
					String attr = p.has("sos_sw") ? "sos_sw" : "attr";
					if (sent.has(attr)) {
						p.add(attr, sent.get(attr));
					}
				}
			}
			r.addProperty("result", "success");
		} else if (cmd == 1005) {
			history(h, msg, r);
		} else if (cmd == 1008) {
			r.addProperty("ssid", h.ssid);
			r.add("ap_ssid", networks());
		} else {
			r.addProperty("result", "fail");
		}
		out.add(0, new String[]{"111", reply(cmd, seq, r)});
		if (changed) {
			out.add(1, new String[]{REPORT, reply(1001, seq, h.host.deepCopy())});
		}
		if (cmd == 2002) {
			upgrade(h, msg.getAsJsonObject("upgrade"), out);
		}
		return out;
	}

	/**
	 * fw_up 1: the hub fetches the firmware at fw_url (.../&lt;version&gt;.bin), reports while it installs (fw_up 1), then
	 * reports the version installed; the reports go out after the delay (ms) in their third field.
	 */
	private static void upgrade(Hub h, JsonObject upgrade, List<String[]> out) {
		if (upgrade == null || !upgrade.has("fw_up") || upgrade.get("fw_up").getAsInt() != 1) {
			return;
		}
		String url = upgrade.get("fw_url").getAsString();
		h.host.addProperty("fw_up", 1);
		out.add(new String[]{REPORT, reply(1001, 0, h.host.deepCopy()), "1000"});
		h.host.addProperty("fw_up", 0);
		h.host.addProperty("fw_ver", url.substring(url.lastIndexOf('/') + 1).replace(".bin", ""));
		out.add(new String[]{REPORT, reply(1001, 0, h.host.deepCopy()), "3000"});
	}

	/** cmd 2002: sos, test mode, the firmware and time-zone block, the Wi-Fi to join. */
	private boolean action(String id, Hub h, JsonObject msg, List<String[]> out) {
		boolean changed = false;
		if (msg.has("sos_alarm") && msg.get("sos_alarm").getAsInt() == 1) {
			setMode(id, h, "sos", msg, out);
			changed = true;
		}
		if (msg.has("testmod")) {
			changed |= !msg.get("testmod").equals(h.host.get("testmod"));
			h.host.add("testmod", msg.get("testmod"));
		}
		JsonObject upgrade = msg.getAsJsonObject("upgrade");
		if (upgrade != null && upgrade.has("tz_up") && upgrade.get("tz_up").getAsInt() == 1) {
			h.host.add("tz_name", upgrade.get("tz_name"));
			changed = true;
		}
		JsonObject ap = msg.getAsJsonObject("ap_set");
		if (ap != null) {
			h.ssid = ap.get("ssid").getAsString();
		}
		return changed;
	}

	/** A mode set from the app: reported, raised as an event and recorded with who set it. */
	private void setMode(String id, Hub h, String mode, JsonObject msg, List<String[]> out) {
		if (mode.equals("sos")) {
			h.host.addProperty("sos_status", 1);
			h.host.addProperty("alarm_status", 1);
		} else {
			h.host.addProperty("mode", mode);
			h.host.addProperty("sos_status", 0);
			h.host.addProperty("alarm_status", 0);
		}
		String user = msg.has("nickname") ? msg.get("nickname").getAsString() : "";
		long now = System.currentTimeMillis() / 1000;
		JsonObject rec = record(h, now, mode.equals("sos") ? 1 : 10, mode.equals("sos") ? user : mode, user);
		rec.addProperty("a_type", mode.equals("sos") ? 3 : 0);
		JsonArray doors = new JsonArray();
		for (JsonObject p : h.parts) {
			if (p.has("open") && (mode.equals("arm") || mode.equals("home"))) {
				JsonObject door = new JsonObject();
				door.add("name", p.get("name"));
				doors.add(door);
			}
		}
		if (doors.size() > 0) {
			JsonObject list = new JsonObject();
			list.add("door_list", doors);
			out.add(new String[]{"3000", reply(3000, 0, list)});
		}
		JsonObject event = DeviceStandIn.alarm(id, String.valueOf(11 + MODES.indexOf(mode)), mode, now);
		if (msg.has("usr")) {
			event.add("usr", msg.get("usr"));
		}
		out.add(new String[]{"101", DeviceStandIn.envelope(event)});
	}

	/** A door contact of that name opened or closed; the hub tells the open ones when armed. */
	synchronized void door(String id, String name, boolean open) {
		for (JsonObject p : hub(id).parts) {
			if (p.get("name").getAsString().equals(name)) {
				if (open) {
					p.addProperty("open", 1);
				} else {
					p.remove("open");
				}
			}
		}
	}

	/** An alarm raised on the hub: its alarm state and a record. */
	synchronized void alarmRaised(String id, long seconds, String itemName) {
		Hub h = hub(id);
		h.host.addProperty("alarm_status", 1);
		record(h, seconds, 1, itemName, "").addProperty("a_type", 0);
	}

	private static JsonObject record(Hub h, long seconds, int type, String text, String user) {
		JsonObject rec = new JsonObject();
		rec.addProperty("typ", type);
		rec.addProperty("text", text);
		rec.addProperty("trig_type", 0);
		rec.addProperty("num", 0);
		rec.addProperty("time", seconds);
		rec.addProperty("dst", 0);
		rec.add("timezone", h.host.get("time_zone"));
		rec.addProperty("pid", 0);
		rec.addProperty("user", user);
		h.history.add(rec);
		return rec;
	}

	private static String reply(int cmd, int seq, JsonObject msg) {
		msg.addProperty("seq", seq);
		JsonObject o = new JsonObject();
		o.addProperty("cmd", cmd);
		o.add("msg", msg);
		return o.toString();
	}

	private static JsonObject part(Hub h, int pid) {
		for (JsonObject p : h.parts) {
			if (p.get("pid").getAsInt() == pid) {
				return p;
			}
		}
		return null;
	}

	/** One page (from 1) of the sensors or the remotes; finish "1" on the last. */
	private static void parts(Hub h, JsonObject msg, JsonObject r) {
		String type = msg.has("dev_type") ? msg.get("dev_type").getAsString() : "sensor";
		int page = msg.has("page") ? Math.max(1, msg.get("page").getAsInt()) : 1;
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : h.parts) {
			if (p.get("remote").getAsInt() == (type.equals("remote") ? 1 : 0)) {
				list.add(p);
			}
		}
		JsonArray data = new JsonArray();
		int from = (page - 1) * PARTS_PAGE;
		for (int i = from; i < Math.min(list.size(), from + PARTS_PAGE); i++) {
			data.add(list.get(i).deepCopy());
		}
		r.addProperty("dev_type", type);
		r.addProperty("page", page);
		r.addProperty("parts_num", data.size());
		r.addProperty("finish", from + PARTS_PAGE >= list.size() ? "1" : "0");
		r.add("parts_data", data);
	}

	/** One page (his_index, from 1) of the history, newest first: all, alarms only, or within a period. */
	private static void history(Hub h, JsonObject msg, JsonObject r) {
		String action = msg.has("action") ? msg.get("action").getAsString() : "all";
		int page = msg.has("his_index") ? Math.max(1, msg.get("his_index").getAsInt()) : 1;
		JsonObject period = msg.getAsJsonObject("period");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int i = h.history.size() - 1; i >= 0; i--) {
			JsonObject rec = h.history.get(i);
			long t = rec.get("time").getAsLong();
			boolean inPeriod = period == null
					|| t >= period.get("start").getAsLong() && t <= period.get("end").getAsLong();
			if (inPeriod && !(action.equals("alarm") && rec.get("typ").getAsInt() == 10)) {
				list.add(rec);
			}
		}
		JsonArray data = new JsonArray();
		int from = (page - 1) * HISTORY_PAGE;
		for (int i = from; i < Math.min(list.size(), from + HISTORY_PAGE); i++) {
			data.add(list.get(i).deepCopy());
		}
		r.addProperty("action", action);
		r.add("his_data", data);
		r.addProperty("his_index", from + HISTORY_PAGE < list.size() ? 1 : 0);
	}

	private static JsonArray networks() {
		JsonArray list = new JsonArray();
		for (String[] n : Devices.NETWORKS) {
			JsonObject o = new JsonObject();
			o.addProperty("ssid", n[0]);
			o.addProperty("rssi", Integer.parseInt(n[1]));
			o.addProperty("authmode", n[2]);
			list.add(o);
		}
		return list;
	}

	/** The hub in set-up (AP) mode: its LAN port on 127.0.0.1 (0 takes a free one); the hub is the device in set-up. */
	int serveLan(int port, final DeviceStandIn standIn) throws IOException {
		lan = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!lan.isClosed()) {
					try {
						final Socket s = lan.accept();
						Thread conn = new Thread(new Runnable() {
							@Override
							public void run() {
								serveLan(s, standIn);
							}
						}, "device-standin-aw1");
						conn.setDaemon(true);
						conn.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "device-standin-aw1-lan");
		accept.setDaemon(true);
		accept.start();
		return lan.getLocalPort();
	}

	void stopLan() {
		try {
			lan.close();
		} catch (IOException e) {
			// closed
		}
	}

	/** One set-up connection: plain JSON commands, one after another, each answered in plain JSON. */
	private void serveLan(Socket s, DeviceStandIn standIn) {
		try {
			JsonStreamParser requests = new JsonStreamParser(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			while (requests.hasNext()) {
				JsonObject reply = lanReply(standIn.setupDevice(), requests.next().getAsJsonObject());
				out.write(reply.toString().getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException e) {
			// the app closed its socket
		} catch (RuntimeException e) {
			// the app closed its socket mid-message
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** 1010: its id and the networks it sees; 1011: it joins the network given; 2007: its password for the account. */
	private synchronized JsonObject lanReply(String id, JsonObject request) {
		int cmd = request.has("cmd") ? request.get("cmd").getAsInt() : 0;
		JsonObject r = new JsonObject();
		r.addProperty("cmd", cmd);
		r.add("seq", request.get("seq"));
		if (cmd == 1010) {
			r.addProperty("uid", id);
			r.add("ap_ssid", networks());
		} else if (cmd == 1011) {
			hub(id).ssid = request.get("ssid").getAsString();
			r.addProperty("rst", 0);
		} else if (cmd == 2007) {
			r.addProperty("passwd", Base64.getEncoder().encodeToString(("key:" + id).getBytes(StandardCharsets.UTF_8)));
		} else {
			r.addProperty("rst", 1);
		}
		return r;
	}
}
