// Stand-in for the device SDK's native libraries (QBase, webrtc_audio, AVPlayer) behind com.base.jninative.NativeAgent:
// a Robolectric shadow of its native methods. There is no native code here: loading records the libraries, and the
// registered agent is the one the stand-in calls back, as the native side would, from its own threads. MQTT goes to
// Paho and the stand-ins' broker (NativeMqtt); P2P, AP set-up and the native set-up sockets go to the device stand-in
// (DeviceLink); no video is decoded or drawn (the render and player calls do nothing), snapshots and recordings are
// placeholders (Placeholders); no sound is heard: a doorbell call's answer and the talk-back microphone are kept.
package com.selnevik.standin.nativeagent;

import com.base.jninative.NativeAgent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

@Implements(NativeAgent.class)
public class ShadowNativeAgent {
	/** A library is loaded once per process, however often the app asks. */
	static final Set<String> loaded = new LinkedHashSet<String>();
	static boolean initialized;
	static NativeAgent callbackTarget;
	/** The device of the current P2P connection (avConnect). */
	private static volatile String connected;
	private static int snapshotSeq;
	/** The call's answer (1 answered, 0 refused, -1 none yet) and the talk-back microphone. */
	private static volatile int answer = -1;
	private static volatile boolean talking;
	private static boolean tcpOpen;
	private static DatagramSocket udp;
	private static final ExecutorService callbacks = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "native-agent");
			t.setDaemon(true);
			return t;
		}
	});

	@RealObject
	private NativeAgent realAgent;

	@Implementation
	public static void LoadLibraries() {
		loaded.add("QBase");
		loaded.add("webrtc_audio");
		loaded.add("AVPlayer");
	}

	/** Starts the library afresh: no MQTT clients, P2P connection or set-up sockets from an earlier start. */
	@Implementation
	public static void initNative() {
		NativeMqtt.destroyAll();
		closeUdp();
		connected = null;
		tcpOpen = false;
		answer = -1;
		talking = false;
		initialized = true;
	}

	/** The native side calls back onServerMsgCallback, onP2PMsgCallBack, ... on this agent. */
	@Implementation
	public void setCallBack() {
		callbackTarget = realAgent;
	}

	// ---------------------------------------------------------------- MQTT

	/** host and port name the broker the app means; the stand-ins' broker takes their place. */
	@Implementation
	public static int addMqttClient(String clientID, String host, int prot, String user, String pass, String timezone,
			String DaVal) {
		return NativeMqtt.add(clientID, user, pass, DaVal);
	}

	@Implementation
	public static int destroyMqtt(String deviceId) {
		return NativeMqtt.destroy(deviceId);
	}

	@Implementation
	public static int destroyAllMqtt() {
		return NativeMqtt.destroyAll();
	}

	@Implementation
	public static int reconnectMqtt(String API) {
		return NativeMqtt.reconnect(API);
	}

	@Implementation
	public static int disconnectMqtt(String API) {
		return NativeMqtt.disconnect(API);
	}

	@Implementation
	public static int onMqttUnSubTopic(String API, String topic) {
		return NativeMqtt.unsubscribe(API, topic);
	}

	@Implementation
	public static int onMqttSubTopic(String API, String topic) {
		return NativeMqtt.subscribe(API, topic);
	}

	@Implementation
	public static int onMqttPublishMsg(String API, String topic, String msg) {
		return NativeMqtt.publish(API, topic, msg);
	}

	// ---------------------------------------------------------------- P2P: connection, live, playback, history

	@Implementation
	public int avConnect(final String clientID, String attr, int model, int defaultCH264, int iport) {
		connected = clientID;
		later(new Runnable() {
			@Override
			public void run() {
				String reply = DeviceLink.request(clientID, "p2p_connect");
				if (reply != null && reply.contains("\"OK\"")) {
					p2p(20, clientID);
					p2p(10, reply);
				} else {
					p2p(22, clientID);
				}
			}
		});
		return 0;
	}

	@Implementation
	public static int avDisConnect() {
		final String id = connected;
		connected = null;
		if (id != null) {
			later(new Runnable() {
				@Override
				public void run() {
					p2p(21, id);
				}
			});
		}
		return 0;
	}

	/** Live video and playback start playing at once: no frames follow. */
	@Implementation
	public static int avStartLive() {
		playing();
		return 0;
	}

	@Implementation
	public static void avStartPlayback(int playbackScale, String deviceId, long po_StateTime, long po_EndTime) {
		playing();
	}

	/** The recordings of a day (yyyyMMdd) on the connected device's SD card. */
	@Implementation
	public static int avGetPlaybackTimeRange(final int channelIndex) {
		final String id = connected;
		later(new Runnable() {
			@Override
			public void run() {
				JsonObject r = response(DeviceLink.request(id, "get_record_list", "date", channelIndex));
				JsonArray times = r == null ? new JsonArray() : r.getAsJsonArray("time");
				JsonArray types = r == null ? new JsonArray() : r.getAsJsonArray("type");
				int[] time = new int[times.size()];
				int[] type = new int[times.size()];
				for (int i = 0; i < time.length; i++) {
					time[i] = times.get(i).getAsInt();
					type[i] = types.get(i).getAsInt();
				}
				if (callbackTarget != null) {
					callbackTarget.onPlayBackSdTimeCallBack(0, time.length, time, type);
				}
			}
		});
		return 0;
	}

	@Implementation
	public static int avNotificationHistory(int op, int SDorFlash, int streamType) {
		return ask(connected, "history_record_req", "page_index", op, "start_time", SDorFlash, "end_time", streamType);
	}

	@Implementation
	public static void onSendP2pMsg(final String msgLength) {
		final String id = connected;
		later(new Runnable() {
			@Override
			public void run() {
				forward(DeviceLink.send(id, msgLength));
			}
		});
	}

	/** A doorbell's call: the device hears whether it was answered. */
	@Implementation
	public static int avAnswer(int nAnswer) {
		answer = nAnswer;
		return 0;
	}

	@Implementation
	public int onStartAudio() {
		talking = true;
		return 0;
	}

	@Implementation
	public int onStopAudio() {
		talking = false;
		return 0;
	}

	// ---------------------------------------------------------------- snapshots and recordings

	@Implementation
	public static int avSnapshot() {
		later(new Runnable() {
			@Override
			public void run() {
				byte[] jpeg = Placeholders.jpeg();
				if (callbackTarget != null) {
					callbackTarget.onMediaImageCallBack(jpeg, jpeg.length, snapshotSeq++);
				}
			}
		});
		return 0;
	}

	@Implementation
	public int onSnapshot(String path) {
		return Placeholders.write(path, Placeholders.jpeg());
	}

	@Implementation
	public int onStartRecordMP4(String path) {
		return Placeholders.write(path, Placeholders.mp4());
	}

	// ---------------------------------------------------------------- AP-mode set-up of the device in set-up mode

	/** userName is "device_ap_all" (the device in set-up mode) or a device id; pass is the time zone. */
	@Implementation
	public static int avGetWifiAndSetTimeZone(String userName, String pass) {
		return ask("device_ap_all".equals(userName) ? null : userName, "wifi_scan", "timezone", pass);
	}

	@Implementation
	public static int avScanWifi() {
		return ask(null, "wifi_scan");
	}

	/** As NativeAgent.sendWiFiSet calls it: operation (0 the device in set-up, 1 the connected one), SSID, password, security, user. */
	@Implementation
	public static int avSetWifi(int user, String pass, String user1, String timezone, String ssizd) {
		return ask(user == 1 ? connected : null, "wifi_config", "op", user, "ssid", pass, "passwd", user1, "auth_mode", timezone,
				"user_account", ssizd);
	}

	@Implementation
	public static int avGetPasswdFetch(String deviceId, long dd) {
		return ask(null, "passwd_fetch", "user_account", deviceId, "utc_sec", dd);
	}

	// ---------------------------------------------------------------- native set-up sockets (TCP to the device, UDP announcements)

	@Implementation
	public int creatTcpSocket(String ip, int port) {
		tcpOpen = DeviceLink.reachable();
		return tcpOpen ? 0 : -1;
	}

	@Implementation
	public int sendTcpMsg(final String msg, int len) {
		if (!tcpOpen) {
			return -1;
		}
		later(new Runnable() {
			@Override
			public void run() {
				forward(DeviceLink.send(null, msg));
			}
		});
		return 0;
	}

	@Implementation
	public int closeTcpSockt() {
		tcpOpen = false;
		return 0;
	}

	/** Listens on the announce port (-Dstandin.device.udp), whatever port the app names. */
	@Implementation
	public synchronized int creatUdpSocket(String ip, int port) {
		try {
			closeUdp();
			udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(),
					Integer.getInteger("standin.device.udp", 40001)));
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** A device's announcement [{"device_id":..}] is reported as message 100 with the device's address. */
	@Implementation
	public int startUdpRecv() {
		final DatagramSocket socket = udp;
		if (socket == null) {
			return -1;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[1024];
				while (!socket.isClosed()) {
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(packet);
					} catch (IOException e) {
						return;
					}
					String text = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
					if (text.contains("device_id")) {
						p2p(100, packet.getAddress().getHostAddress());
					}
				}
			}
		}, "native-agent-udp");
		t.setDaemon(true);
		t.start();
		return 0;
	}

	@Implementation
	public int closeUdpSockt() {
		closeUdp();
		return 0;
	}

	private static synchronized void closeUdp() {
		if (udp != null) {
			udp.close();
			udp = null;
		}
	}

	// ---------------------------------------------------------------- callbacks

	/** Runs a native-side job (a device request and its callbacks) on the native stand-in's thread. */
	static void later(Runnable job) {
		callbacks.execute(job);
	}

	/** Sends the request to the device and hands its reply to the app as a P2P message. */
	private static int ask(final String deviceId, final String action, final Object... keyValues) {
		later(new Runnable() {
			@Override
			public void run() {
				forward(DeviceLink.request(deviceId, action, keyValues));
			}
		});
		return 0;
	}

	private static void forward(String reply) {
		if (reply != null) {
			p2p(10, reply);
		}
	}

	private static void p2p(int type, String data) {
		if (callbackTarget != null) {
			callbackTarget.onP2PMsgCallBack(type, data.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The player reports it is playing (buffering done). */
	private static void playing() {
		later(new Runnable() {
			@Override
			public void run() {
				if (callbackTarget != null) {
					callbackTarget.onVideoCallBack(1, 0);
				}
			}
		});
	}

	private static JsonObject response(String reply) {
		try {
			return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("message").getAsJsonObject("response");
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static List<String> loadedLibraries() {
		return new ArrayList<String>(loaded);
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/** How the last call was answered: 1 answered, 0 refused, -1 not yet. */
	public static int answer() {
		return answer;
	}

	/** Whether the phone's microphone is open to the device (talk-back). */
	public static boolean talking() {
		return talking;
	}

	public static NativeAgent callbackTarget() {
		return callbackTarget;
	}

	/** Whether the app's MQTT client of that id is connected to the broker. */
	public static boolean mqttConnected(String clientId) {
		return NativeMqtt.connected(clientId);
	}
}
