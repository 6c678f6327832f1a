// Stand-in for the XM device SDK's helper class com.lib.utils.XUtils (not served by any registry): Wi-Fi name and
// security helpers for the AP set-up.
package com.lib.utils;

public class XUtils {

	/** The network name without the quotes Android puts around it ("home" becomes home). */
	public static String initSSID(String ssid) {
		if (ssid == null) {
			return "";
		}
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** The security of a scan result's capabilities: 0 open, 1 WEP, 2 WPA, 3 WPA2. */
	public static int getEncrypPasswordType(String capabilities) {
		if (capabilities == null) {
			return 0;
		}
		if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
			return 3;
		}
		if (capabilities.contains("WPA")) {
			return 2;
		}
		if (capabilities.contains("WEP")) {
			return 1;
		}
		return 0;
	}
}
