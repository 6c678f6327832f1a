// Stand-in for the XM device SDK's Wi-Fi helper com.lib.utils.DeviceWifiManager (not served by any registry): the
// phone's current network, its scan results and DHCP data, read from Android's WifiManager.
package com.lib.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class DeviceWifiManager {
	private static DeviceWifiManager instance;
	private final WifiManager wifiManager;

	private DeviceWifiManager(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized DeviceWifiManager getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceWifiManager(context);
		}
		return instance;
	}

	/** The SSID of the network the phone is on, as Android gives it (in quotes). */
	public String getSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? "" : info.getSSID();
	}

	public String getMacAddress() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? "" : info.getMacAddress();
	}

	public DhcpInfo getDhcpInfo() {
		return wifiManager.getDhcpInfo();
	}

	/** The scan result of the named network, or null if it was not seen. */
	public ScanResult getCurScanResult(String ssid) {
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult r : results) {
				if (r.SSID != null && r.SSID.equals(XUtils.initSSID(ssid))) {
					return r;
				}
			}
		}
		return null;
	}

	/** The security of the named network as XUtils.getEncrypPasswordType gives it; -1 if it was not seen. */
	public int getSecurity(String ssid) {
		ScanResult r = getCurScanResult(ssid);
		return r == null ? -1 : XUtils.getEncrypPasswordType(r.capabilities);
	}
}
