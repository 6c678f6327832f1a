// The device SDK's own link to a device (P2P, AP mode, the native set-up sockets), as the native stand-in uses it:
// framed JSON over TCP to the device stand-in at -Dstandin.device (host:port, default 127.0.0.1:20003), whatever
// address the app names. Requests are in the app's form {"message":{"subject":"video","request":{"action":..}}},
// with device_id naming the device (none: the device in set-up mode).
package com.selnevik.standin.nativeagent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnevik.standin.device.Frame;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

final class DeviceLink {
	private DeviceLink() {
	}

	private static InetSocketAddress address() {
		String[] hostPort = System.getProperty("standin.device", "127.0.0.1:20003").split(":");
		return new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1]));
	}

	static boolean reachable() {
		try {
			Socket s = new Socket();
			s.connect(address(), 2000);
			s.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Sends the request (key, value, key, value ...) to the device; its reply, or null if none came. */
	static String request(String deviceId, String action, Object... keyValues) {
		JsonObject request = new JsonObject();
		request.addProperty("action", action);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			request.addProperty((String) keyValues[i], String.valueOf(keyValues[i + 1]));
		}
		JsonObject message = new JsonObject();
		message.addProperty("subject", "video");
		message.add("request", request);
		JsonObject o = new JsonObject();
		o.add("message", message);
		return send(deviceId, o.toString());
	}

	/** Sends a message the app built to the device (named in request.device_id when given); its reply, or null. */
	static String send(String deviceId, String json) {
		if (deviceId != null) {
			try {
				JsonObject o = JsonParser.parseString(json).getAsJsonObject();
				o.getAsJsonObject("message").getAsJsonObject("request").addProperty("device_id", deviceId);
				json = o.toString();
			} catch (RuntimeException e) {
				// not in the request form: sent as it is
			}
		}
		try {
			Socket s = new Socket();
			try {
				s.connect(address(), 2000);
				s.setSoTimeout(5000);
				Frame.write(s.getOutputStream(), json);
				return Frame.read(s.getInputStream());
			} finally {
				s.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
