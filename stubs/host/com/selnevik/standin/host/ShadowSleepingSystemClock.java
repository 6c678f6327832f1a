// Stand-in for the device's SystemClock.sleep (a Robolectric shadow, listed in robolectric.properties): a thread other
// than the main one really sleeps, as on a device, while the main looper's clock goes on in step with real time
// (AndroidHost); left to Robolectric, such a sleep returns at once and moves the shared clock on, so a thread polling
// with it spins and runs the app's timeouts out. On the main thread the clock moves on, as Robolectric's does.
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
		if (Looper.getMainLooper() == null || Looper.getMainLooper().getThread() == Thread.currentThread()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
