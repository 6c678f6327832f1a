// Stand-in for the XM device SDK's native library (WiFiSDK) behind com.lib.FunSDK, a Robolectric shadow: the AP
// Wi-Fi configuration goes to the device in set-up mode through the device stand-in, and the result comes back
// through FunSDK.OnMessage with message 5106, its data the SDK_CONFIG_NET_COMMON_V2 bytes (the device's UDP port).
package com.selnevik.standin.nativeagent;

import com.lib.FunSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements(FunSDK.class)
public class ShadowFunSDK {

	/** The library is not loaded: this shadow is its stand-in. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int DevStartAPConfig(int nLoginType, int nTimeout, final String sSSID1, final String sSSIDPwd1,
			String sNetKey, String sDevLoginName, int nLanguage, int nUseUDP, String sDevLoginPsw, int nCfgType) {
		ShadowNativeAgent.later(new Runnable() {
			@Override
			public void run() {
				String reply = DeviceLink.request(null, "wifi_config", "ssid", sSSID1, "passwd", sSSIDPwd1);
				byte[] config = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
						.putInt(Integer.getInteger("standin.device.udp", 40001)).array();
				FunSDK.OnMessage(0, 0, FunSDK.MSG_WIFI_CFG_RESULT, reply == null ? -1 : 0, 0, 0, "", config, 0);
			}
		});
		return 0;
	}
}
