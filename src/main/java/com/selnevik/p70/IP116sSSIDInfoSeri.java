/*
 * Holds one Wi-Fi network entry: its SSID, a signal value and an auth mode, with plain getters and
 * setters.
 */
package com.selnevik.p70;

public class IP116sSSIDInfoSeri{
	private String wifiSsid;
	private String AuthMode;
	private int wifiSingnal;

	public IP116sSSIDInfoSeri() {
	}

	/**
	 * Leaves the auth mode null; setWifiAuthMode can fill it in later.
	 */
	public IP116sSSIDInfoSeri(String wifiSsid, int wifiSingnal) {
		this.wifiSsid = wifiSsid;
		this.wifiSingnal = wifiSingnal;
	}

	public String getWifiSsid() {
		return wifiSsid;
	}

	public void setWifiSsid(String wifiSsid) {
		this.wifiSsid = wifiSsid;
	}

	public String getWifiAuthMode() {
		return AuthMode;
	}

	public void setWifiAuthMode(String wifiAuthMode) {
		this.AuthMode = wifiAuthMode;
	}

	public int getWifiSingnal() {
		return wifiSingnal;
	}

	public void setWifiSingnal(int wifiSingnal) {
		this.wifiSingnal = wifiSingnal;
	}

	/**
	 * The text leaves out the auth mode.
	 */
	@Override
	public String toString() {

		return "wifiBean [wifiSsid=" + wifiSsid + ", wifiSingnal="
				+ wifiSingnal + "]";
	}


}
