package com.selnevik.aw1.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * One TCP session of Aw1TCPSocketFactory on its own thread: connects to the set address, then
 * reads until the link drops.
 */
public class Aw1TCPSocketConnect implements Runnable {
	private final Aw1TCPSocketCallback callback;
	private final Aw1TCPSocketFactory factory;
	private String ip;
	private int port;

	public Aw1TCPSocketConnect(Aw1TCPSocketCallback callback) {
		this.callback = callback;
		factory = new Aw1TCPSocketFactory(callback);
	}

	/**
	 * Resolves a domain name into the address to connect to; false when it does not resolve.
	 */
	public boolean isAddressYuming(String host) {
		try {
			ip = InetAddress.getByName(host).getHostAddress();
			return true;
		} catch (UnknownHostException e) {
			callback.tcp_connect_fail();
			return false;
		}
	}

	public void setAddressPort(int port) {
		this.port = port;
	}

	public void setAddress(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	@Override
	public void run() {
		try {
			factory.connect(ip, port);
		} catch (SocketTimeoutException e) {
			callback.tcp_connect_out_time();
			return;
		} catch (IOException e) {
			callback.tcp_connect_fail();
			return;
		}
		// Returns when the peer closes or a read fails (the factory then disconnects).
		factory.read();
	}

	public void write(byte[] data) {
		try {
			factory.write(data);
		} catch (IOException e) {
			factory.disconnect();
		}
	}

	public boolean getIsConnect() {
		return factory.isConnected();
	}

	public void disconnect() {
		factory.disconnect();
	}
}
