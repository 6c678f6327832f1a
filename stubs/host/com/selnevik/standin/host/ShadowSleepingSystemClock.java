// Stand-in for the device's SystemClock.sleep (a Robolectric shadow, listed in robolectric.properties): the W600 set-up
// socket's read thread (PT180Socket) and the thread that connects each listed device's MQTT client (StartLogin's, 200 ms
// a device) really sleep, as on a device, while the main looper's clock goes on in step with real time (AndroidHost);
// left to Robolectric, such a sleep returns at once and moves the shared clock on: the set-up's timeouts run out at
// once, and the login thread empties its queue while the device list is still being read, so it ends with devices
// left in it that no client is made for. Every other sleep stays Robolectric's (the tests' timing rests on it).
package com.selnevik.standin.host;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		if (Looper.getMainLooper() == null || Looper.getMainLooper().getThread() == Thread.currentThread()
				|| !sleepsAsOnADevice()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static boolean sleepsAsOnADevice() {
		for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
			if (e.getClassName().startsWith("com.selnevik.w600.util.PT180Socket")
					|| e.getClassName().startsWith("com.base.mqttServer.StartLogin")) {
				return true;
			}
		}
		return false;
	}
}
