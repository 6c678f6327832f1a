// Points the app at the stand-ins for a run or a test: the vendor-cloud stand-in (-Dstandin.cloud=<base URL>, else a
// CloudServer started in this JVM) becomes every server base the app reads (the CACHE preferences SAVED_REACHNEWIP,
// SAVED_AMUAC, SAVED_AMPSBIP, and CGI's REACH_IP, CLOUD_IP, UDF_IP and the help PDFs' HELP_IP, HELP_P70_IP,
// HELP_WDB_IP), so no request leaves this machine. The device SDK's stand-in reaches the MQTT broker at
// -Dstandin.broker (else a mosquitto started for this JVM, or the stand-in command's tcp://127.0.0.1:1883 when the
// cloud is outside it) and the devices at
// -Dstandin.device (host:port) and -Dstandin.device.udp (else a DeviceStandIn started in this JVM with the cloud, or
// the stand-in command's 127.0.0.1:20003 and 40001); CGI's local set-up addresses point there too, a W120 hub's
// set-up port at -Dstandin.device.aw1 (else the stand-in command's 20004).
package com.selnevik.standin;

import android.content.Context;

import com.base.data.CGI;
import com.selnevik.standin.cloud.CloudServer;
import com.selnevik.standin.device.Broker;
import com.selnevik.standin.device.DeviceStandIn;

public final class StandIns {
	private static CloudServer cloud;
	private static DeviceStandIn devices;

	private StandIns() {
	}

	/** The cloud stand-in started in this JVM, or null when -Dstandin.cloud names one outside it. */
	public static synchronized CloudServer cloud() {
		if (cloud == null && System.getProperty("standin.cloud") == null) {
			cloud = CloudServer.start(0);
		}
		return cloud;
	}

	public static synchronized String cloudUrl() {
		CloudServer server = cloud();
		return server != null ? server.baseUrl() : System.getProperty("standin.cloud");
	}

	public static synchronized String brokerUrl() {
		if (System.getProperty("standin.broker") == null) {
			System.setProperty("standin.broker",
					System.getProperty("standin.cloud") == null ? Broker.start() : "tcp://127.0.0.1:1883");
		}
		return System.getProperty("standin.broker");
	}

	/** The device stand-in started in this JVM, or null when -Dstandin.device names one outside it. */
	public static synchronized DeviceStandIn devices() {
		if (devices == null && System.getProperty("standin.device") == null && cloud() != null) {
			devices = DeviceStandIn.start(cloud(), brokerUrl(), 0, 0, 0);
			System.setProperty("standin.device", "127.0.0.1:" + devices.tcpPort());
			System.setProperty("standin.device.udp", String.valueOf(devices.udpPort()));
			System.setProperty("standin.device.aw1", String.valueOf(devices.aw1Port()));
		}
		return devices;
	}

	/** Writes the settings before the app reads them (before MainApplication.onCreate). */
	public static void configure(Context context) {
		String base = cloudUrl();
		context.getSharedPreferences("CACHE", Context.MODE_PRIVATE).edit()
				.putString("SAVED_REACHNEWIP", base)
				.putString("SAVED_AMUAC", base)
				.putString("SAVED_AMPSBIP", base)
				.commit();
		CGI.INSTANCE.setREACH_IP(base);
		CGI.INSTANCE.setCLOUD_IP(base);
		CGI.INSTANCE.setHELP_IP(base);
		CGI.INSTANCE.setHELP_P70_IP(base);
		CGI.INSTANCE.setUDF_IP(base);
		CGI.INSTANCE.setHELP_WDB_IP(base);
		brokerUrl();
		devices();
		String[] device = System.getProperty("standin.device", "127.0.0.1:20003").split(":");
		CGI.INSTANCE.setAP_DEVICE_IP(device[0]);
		CGI.INSTANCE.setLAN_PORT(Integer.parseInt(device[1]));
		CGI.INSTANCE.setAP_TCP_PORT(Integer.parseInt(device[1]));
		CGI.INSTANCE.setAP_UDP_GROUP(device[0]);
		CGI.INSTANCE.setAP_UDP_PORT(Integer.getInteger("standin.device.udp", 40001));
		CGI.INSTANCE.setAW1_DEVICE_IP(device[0]);
		CGI.INSTANCE.setAW1_DEVICE_PORT(Integer.getInteger("standin.device.aw1", 20004));
	}
}
