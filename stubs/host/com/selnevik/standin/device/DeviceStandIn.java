// Stand-in for the devices themselves: for every device the cloud stand-in knows, it answers the app's requests on
// 00s/01/x/300/<id>/post/# through the MQTT broker with a response on .../<id>/set/111 (Devices holds what each device
// stores), reports the device online (a retained message, as the broker would show a connected device), and raises
// alarms and doorbell rings (topic type 101) on request. It also answers the framed JSON of the local set-up sockets
// and of the native stand-in's link on one TCP port, announces a device that joined a network by UDP, and takes
// alarm, ring and set-up requests over HTTP (the W120 hubs' own protocol, and their set-up port, are in W120Hub):
//   POST /device/<id>/alarm[?itemEvent=1&itemName=..]   POST /device/<id>/ring   POST /setup/<id>
//   POST /device/<id>/offline   POST /device/<id>/online   POST /device/<id>/door[?name=..&open=1]
// Run alone (the README's stand-in command) it starts the cloud stand-in in the same process.
package com.selnevik.standin.device;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnevik.standin.cloud.CloudServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class DeviceStandIn {
	static final String TOPIC = "00s/01/x/300/";
	private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

	private final CloudServer cloud;
	private final Devices devices = new Devices(new Doorbell.Link() {
		@Override
		public void publish(String id, JsonObject response) {
			DeviceStandIn.this.publish(TOPIC + id + "/set/111", envelope(response), false);
		}

		@Override
		public void online(String id, boolean on) {
			if (cloud != null && cloud.device(id) != null) {
				DeviceStandIn.this.publish(TOPIC + id + "/set/111", status(id, on), true);
			}
		}

		@Override
		public void later(Runnable job, long millis) {
			timer.schedule(job, millis, TimeUnit.MILLISECONDS);
		}
	});
	private final MqttAsyncClient mqtt;
	private final ServerSocket lan;
	private final int aw1Port;
	private final HttpServer http;
	private final int announcePort;
	private final Set<String> online = new HashSet<String>();
	private final Set<String> offline = ConcurrentHashMap.newKeySet();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon("device-standin"));
	private volatile String setupDevice = System.getProperty("standin.setup.device", "010d000000000002");

	private DeviceStandIn(CloudServer cloud, String brokerUrl, int tcpPort, int announcePort, int httpPort) throws Exception {
		this.cloud = cloud;
		this.announcePort = announcePort != 0 ? announcePort : freeUdpPort();
		lan = new ServerSocket(tcpPort, 16, LOCAL);
		Thread accept = daemon("device-standin-lan").newThread(new Runnable() {
			@Override
			public void run() {
				acceptLan();
			}
		});
		accept.start();
		aw1Port = devices.w120.serveLan(Integer.getInteger("standin.device.aw1", 0), this);
		http = HttpServer.create(new InetSocketAddress(LOCAL, httpPort), 16);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveHttp(exchange);
			}
		});
		http.start();
		mqtt = new MqttAsyncClient(brokerUrl, "device-standin-" + System.nanoTime(), new MemoryPersistence());
		mqtt.setCallback(new MqttCallbackExtended() {
			@Override
			public void connectComplete(boolean reconnect, String serverURI) {
				try {
					mqtt.subscribe(TOPIC + "+/post/#", 1);
				} catch (MqttException e) {
					System.out.println("[device-standin] subscribe failed: " + e);
				}
			}

			@Override
			public void connectionLost(Throwable cause) {
			}

			@Override
			public void messageArrived(String topic, MqttMessage message) {
				onRequest(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
			}
		});
		MqttConnectOptions options = new MqttConnectOptions();
		options.setAutomaticReconnect(true);
		options.setMaxInflight(1000);
		mqtt.connect(options).waitForCompletion(10000);
		timer.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				reportOnline();
			}
		}, 0, 300, TimeUnit.MILLISECONDS);
	}

	/** Starts the device stand-in on 127.0.0.1 for the cloud's devices; a port of 0 takes a free one. */
	public static DeviceStandIn start(CloudServer cloud, String brokerUrl, int tcpPort, int announcePort, int httpPort) {
		try {
			return new DeviceStandIn(cloud, brokerUrl, tcpPort, announcePort, httpPort);
		} catch (Exception e) {
			throw new IllegalStateException("device stand-in failed to start: " + e, e);
		}
	}

	/** The port of the local set-up sockets and of the native stand-in's link. */
	public int tcpPort() {
		return lan.getLocalPort();
	}

	/** The UDP port a device that joined a network announces itself to. */
	public int udpPort() {
		return announcePort;
	}

	/** The port of a W120 hub in set-up (AP) mode. */
	public int aw1Port() {
		return aw1Port;
	}

	public String httpUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The device in set-up (AP) mode: the one the set-up calls reach. */
	public void setupDevice(String id) {
		setupDevice = id;
	}

	/** Hook for tests: the W600 hub runs that firmware version (the fw_version it tells). */
	public void hubFirmware(String id, String fw) {
		devices.w600.firmware(id, fw);
	}

	/** A camera's setting as the camera keeps it: its default, or what the app set. */
	public String cameraSetting(String id, String key) {
		return Devices.str(devices.report(id), key);
	}

	String setupDevice() {
		return setupDevice;
	}

	/** Raises an alarm on the device (topic type 101) and records it in the cloud and on the device. */
	public void raiseAlarm(String id, String itemEvent, String itemName) {
		raiseAlarm(id, itemEvent, itemName, System.currentTimeMillis() / 1000);
	}

	/** The same, at that time (epoch seconds) of the device's clock. */
	public void raiseAlarm(String id, String itemEvent, String itemName, long now) {
		String type = devices.alarmType(id, itemName);
		devices.alarmRaised(id, now, itemEvent, type, itemName);
		if (cloud != null && cloud.device(id) != null) {
			cloud.addAlarmEvent(id, itemEvent, type, itemName, now, false);
		}
		JsonObject alarm = alarm(id, itemEvent, itemName, now);
		alarm.addProperty("alarmType", type);
		publish(TOPIC + id + "/set/101", envelope(alarm), false);
	}

	/** An alarm as a device reports it (topic type 101). */
	static JsonObject alarm(String id, String itemEvent, String itemName, long seconds) {
		JsonObject itemDef = new JsonObject();
		itemDef.addProperty("itemNameCode", "1");
		itemDef.addProperty("num", "-1");
		JsonObject alarm = new JsonObject();
		alarm.addProperty("deviceID", id);
		alarm.add("itemDef", itemDef);
		alarm.addProperty("itemName", itemName);
		alarm.addProperty("alarmType", "1");
		alarm.addProperty("itemEvent", itemEvent);
		alarm.addProperty("timeZone", "+0");
		alarm.addProperty("timeStamp", seconds);
		alarm.addProperty("dst", "0");
		return alarm;
	}

	/**
	 * Takes the device offline, as losing power would (its status, a W120's offline report; it answers nothing), or
	 * back online (its status, a W120's host report).
	 */
	public void online(String id, boolean on) {
		if (on ? offline.remove(id) : offline.add(id)) {
			publish(TOPIC + id + "/set/111", status(id, on), true);
			if (W120Hub.isW120(id)) {
				publish(TOPIC + id + "/set/" + (on ? W120Hub.REPORT : "1003"),
						on ? devices.w120.report(id) : "{\"cmd\":1003,\"msg\":{\"offline\":1}}", on);
			}
		}
	}

	/** Opens or closes a W120's door contact (an accessory of that name). */
	public void door(String id, String name, boolean open) {
		devices.w120.door(id, name, open);
	}

	/** A press on the doorbell's button (item event 35). */
	public void ring(String id) {
		raiseAlarm(id, "35", "Doorbell");
	}

	public void stop() {
		timer.shutdownNow();
		http.stop(0);
		devices.w120.stopLan();
		try {
			lan.close();
			mqtt.disconnect().waitForCompletion(2000);
			mqtt.close();
		} catch (Exception e) {
			// already gone
		}
	}

	private boolean known(String id) {
		return cloud != null && cloud.device(id) != null || id.equals(setupDevice);
	}

	private void onRequest(String topic, String payload) {
		String[] parts = topic.split("/");
		if (parts.length < 5 || !known(parts[4]) || offline.contains(parts[4])) {
			return;
		}
		final String id = parts[4];
		List<String[]> hub = W120Hub.isW120(id) ? devices.w120.answer(id, payload) : null;
		if (hub != null) {
			for (final String[] m : hub) {
				Runnable send = new Runnable() {
					@Override
					public void run() {
						publish(TOPIC + id + "/set/" + m[0], m[1], m[0].equals(W120Hub.REPORT));
					}
				};
				if (m.length > 2) {
					timer.schedule(send, Long.parseLong(m[2]), TimeUnit.MILLISECONDS);
				} else {
					send.run();
				}
			}
			return;
		}
		String reply = reply(id, payload);
		if (reply != null) {
			publish(TOPIC + id + "/set/111", reply, false);
		}
	}

	/** A camera told to update fetches the file, then reports each step of the update (Camera.updateStep). */
	private void updateCamera(final String id, final String url) {
		timer.execute(new Runnable() {
			@Override
			public void run() {
				final String version = Doorbell.download(url);
				for (int i = 0; version != null && i < 3; i++) {
					final int step = i;
					timer.schedule(new Runnable() {
						@Override
						public void run() {
							synchronized (devices) {
								Camera.updateStep(devices.device(id).settings, step, version);
							}
							reportCamera(id);
						}
					}, 300 * (step + 1), TimeUnit.MILLISECONDS);
				}
			}
		});
	}

	/** A camera that joined a network comes back online on it (its retained status again). */
	private void backOnline(final String id) {
		timer.schedule(new Runnable() {
			@Override
			public void run() {
				publish(TOPIC + id + "/set/111", status(id, true), true);
			}
		}, 500, TimeUnit.MILLISECONDS);
	}

	/** A camera reports its settings (retained) when it comes online and when they change. */
	private void reportCamera(String id) {
		JsonObject report = devices.report(id);
		if (report != null) {
			publish(TOPIC + id + "/set/" + Camera.REPORT, envelope(report), true);
		}
	}

	/** The device's answer to a request in the app's form {"message":{"request":{"action":..}}}, or null. */
	private String reply(String id, String payload) {
		JsonObject request;
		String subject;
		try {
			JsonObject message = JsonParser.parseString(payload).getAsJsonObject().getAsJsonObject("message");
			request = message == null ? null : message.getAsJsonObject("request");
			// a W600 hub answers under the subject it was asked under
			subject = Devices.isW600(id) ? Devices.str(message, "subject") : null;
		} catch (RuntimeException e) {
			return null;
		}
		String before = String.valueOf(devices.report(id));
		JsonObject response = devices.answer(id, request);
		if (response == null) {
			return null;
		}
		String action = Devices.str(request, "action");
		if (action.equals("wifi_config") || action.equals("set_wireless_profile")) {
			announce(id);
		}
		if (action.equals("fw_up") && Camera.is(id)) {
			updateCamera(id, Devices.str(request, "fw_url"));
		}
		if (!before.equals(String.valueOf(devices.report(id)))) {
			reportCamera(id);
			if (action.equals("wifi_config") && cloud != null && cloud.device(id) != null) {
				backOnline(id); // a camera of the account on its new network
			}
		}
		return envelope(response, subject);
	}

	static String envelope(JsonObject response) {
		return envelope(response, null);
	}

	private static String envelope(JsonObject response, String subject) {
		JsonObject message = new JsonObject();
		if (subject != null) {
			message.addProperty("subject", subject);
		}
		message.add("response", response);
		JsonObject o = new JsonObject();
		o.add("message", message);
		return o.toString();
	}

	/** The cloud's devices are online: a retained status on their topic; one removed from the cloud is cleared. */
	private void reportOnline() {
		if (cloud == null || !mqtt.isConnected()) {
			return;
		}
		List<String> ids = cloud.deviceIds();
		for (String id : ids) {
			if (online.add(id)) {
				publish(TOPIC + id + "/set/111", status(id, true), true);
				if (W120Hub.isW120(id)) {
					publish(TOPIC + id + "/set/" + W120Hub.REPORT, devices.w120.report(id), true);
				}
				reportCamera(id);
			}
		}
		for (String id : new HashSet<String>(online)) {
			if (!ids.contains(id)) {
				online.remove(id);
				publish(TOPIC + id + "/set/111", "", true);
			}
		}
	}

	private static String status(String id, boolean on) {
		JsonObject status = new JsonObject();
		JsonObject msg = new JsonObject(); // the app reads msg as JSON and caches each key under the device's id
		msg.addProperty("online", on ? "1" : "0");
		status.addProperty("msg", msg.toString());
		status.addProperty("param", on ? "1" : "0");
		status.addProperty("deviceID", id);
		return status.toString();
	}

	private void publish(String topic, String payload, boolean retained) {
		try {
			mqtt.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, retained);
		} catch (MqttException e) {
			System.out.println("[device-standin] publish to " + topic + " failed: " + e);
		}
	}

	/** A device that joined a network says so by UDP: [{"device_id":..}] to the announce port. */
	private void announce(final String id) {
		timer.schedule(new Runnable() {
			@Override
			public void run() {
				byte[] data = ("[{\"device_id\":\"" + id + "\"}]").getBytes(StandardCharsets.UTF_8);
				try {
					DatagramSocket s = new DatagramSocket();
					s.send(new DatagramPacket(data, data.length, LOCAL, announcePort));
					s.close();
				} catch (IOException e) {
					System.out.println("[device-standin] announce failed: " + e);
				}
			}
		}, 300, TimeUnit.MILLISECONDS);
	}

	private void acceptLan() {
		while (!lan.isClosed()) {
			try {
				final Socket s = lan.accept();
				daemon("device-standin-conn").newThread(new Runnable() {
					@Override
					public void run() {
						serveLan(s);
					}
				}).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One set-up connection: each frame is a request to the device it names (request device_id or message to), else the device in set-up. */
	private void serveLan(Socket s) {
		try {
			String frame;
			while ((frame = Frame.read(s.getInputStream())) != null) {
				String reply = reply(target(frame), frame);
				if (reply != null) {
					Frame.write(s.getOutputStream(), reply);
				}
			}
		} catch (IOException e) {
			// the app closed its socket
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private String target(String frame) {
		try {
			JsonObject message = JsonParser.parseString(frame).getAsJsonObject().getAsJsonObject("message");
			String id = Devices.str(message.getAsJsonObject("request"), "device_id");
			if (id == null || !known(id)) {
				id = Devices.str(message, "to");
			}
			return id != null && known(id) ? id : setupDevice;
		} catch (RuntimeException e) {
			return setupDevice;
		}
	}

	private void serveHttp(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/");
		String query = ex.getRequestURI().getQuery();
		int status = 200;
		if (path.length == 3 && path[1].equals("setup")) {
			setupDevice(path[2]);
		} else if (path.length == 4 && path[1].equals("device") && path[3].equals("ring")) {
			ring(path[2]);
		} else if (path.length == 4 && path[1].equals("device") && path[3].matches("online|offline")) {
			online(path[2], path[3].equals("online"));
		} else if (path.length == 4 && path[1].equals("device") && path[3].equals("door")) {
			door(path[2], param(query, "name", "Front door"), !"0".equals(param(query, "open", "1")));
		} else if (path.length == 4 && path[1].equals("device") && path[3].equals("alarm")) {
			raiseAlarm(path[2], param(query, "itemEvent", "1"), param(query, "itemName", "Front door"));
		} else {
			status = 404;
		}
		byte[] body = ("{\"status\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String param(String query, String name, String fallback) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					try {
						return java.net.URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
					} catch (java.io.UnsupportedEncodingException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return fallback;
	}

	private static int freeUdpPort() throws IOException {
		DatagramSocket s = new DatagramSocket(0, LOCAL);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	/**
	 * The README's stand-in command: the cloud stand-in (port args[0], default 8443) and the devices (set-up TCP
	 * port 20003, W120 set-up port 20004, announce UDP port 40001, HTTP port 8091) on the broker -Dstandin.broker
	 * (default tcp://127.0.0.1:1883).
	 */
	public static void main(String[] args) throws Exception {
		System.setProperty("standin.device.aw1", System.getProperty("standin.device.aw1", "20004"));
		CloudServer cloud = CloudServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		DeviceStandIn devices = start(cloud, System.getProperty("standin.broker", "tcp://127.0.0.1:1883"),
				Integer.getInteger("standin.device.port", 20003), Integer.getInteger("standin.device.udp", 40001),
				Integer.getInteger("standin.device.http", 8091));
		System.out.println("cloud " + cloud.baseUrl() + ", devices 127.0.0.1:" + devices.tcpPort() + " (udp "
				+ devices.udpPort() + ", W120 set-up " + devices.aw1Port() + "), device requests " + devices.httpUrl());
		System.out.flush();
		Thread.currentThread().join();
	}
}
