// The MQTT broker of the stand-ins: Debian's mosquitto on 127.0.0.1. A test run with no -Dstandin.broker starts its
// own on a free port and stops it when the JVM ends; the README's stand-in command starts one with the script.
package com.selnevik.standin.device;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class Broker {
	private Broker() {
	}

	/** Starts mosquitto on a free port of 127.0.0.1 and returns its URL (tcp://127.0.0.1:port) once it listens. */
	public static String start() {
		try {
			ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			int port = probe.getLocalPort();
			probe.close();
			final Process process = new ProcessBuilder("mosquitto", "-p", String.valueOf(port))
					.redirectErrorStream(true).redirectOutput(new File(System.getProperty("java.io.tmpdir"), "standin-mosquitto-" + port + ".log"))
					.start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					process.destroy();
				}
			});
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				try {
					new Socket(InetAddress.getLoopbackAddress(), port).close();
					return "tcp://127.0.0.1:" + port;
				} catch (IOException notYet) {
					if (!process.isAlive()) {
						break;
					}
					Thread.sleep(50);
				}
			}
			throw new IllegalStateException("mosquitto did not start on port " + port);
		} catch (IOException e) {
			throw new IllegalStateException("cannot start mosquitto (apt-get install mosquitto): " + e, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}
}
