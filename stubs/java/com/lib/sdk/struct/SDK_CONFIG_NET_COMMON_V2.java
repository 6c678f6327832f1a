// Stand-in for the XM device SDK's network-settings structure (com.lib.sdk.struct, not served by any registry): the
// part the AP set-up reads, filled by com.lib.basic.G.BytesToObj from the bytes of the SDK's Wi-Fi result.
package com.lib.sdk.struct;

public class SDK_CONFIG_NET_COMMON_V2 {
	/** The device's UDP port. */
	public int st_07_UDPPort;
}
