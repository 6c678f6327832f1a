/*
 * Holds a Wi-Fi network's SSID, a flag string and an integer signal level, with unchecked getters
 * and setters.
 */
package com.base.database;

public class CirrentWifiInfo {
	private String Ssid;
	private String WifiFlag;
	private int SignalLevel;
	
	
	
	
	public String getSsid() {
		return Ssid;
	}
	public void setSsid(String ssid) {
		Ssid = ssid;
	}
	public String getWifiFlag() {
		return WifiFlag;
	}
	public void setWifiFlag(String wifiFlag) {
		WifiFlag = wifiFlag;
	}
	public int getSignalLevel() {
		return SignalLevel;
	}
	public void setSignalLevel(int signalLevel) {
		SignalLevel = signalLevel;
	}
}
