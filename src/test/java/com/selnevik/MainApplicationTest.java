/*
 * Checks under Robolectric, with the AndroidHost rule, that application start-up leaves its
 * process-wide state in place. That state is the static app and account-manager references, the
 * image loader, the three native libraries loaded in a set order with NativeAgent as their
 * callback target, and a receiver for connectivity changes. It then writes a value through the
 * native memory cache and reads it back as a string and as an int. Last, it starts one screen
 * through the host and waits until the push service is running, by which time the GCM notification
 * flag holds "1".
 */
package com.selnevik;

import android.app.Activity;
import android.content.Intent;

import com.base.data.CM;
import com.base.database.SelnevikManager;
import com.base.jninative.MemoryCache;
import com.base.jninative.NativeAgent;
import com.base.mqttServer.PushMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.standin.nativeagent.ShadowNativeAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
	@Rule
	public final AndroidHost host = new AndroidHost();

	@Test
	public void startLeavesCachesNativeLibrariesAndPushServiceInPlace() {
		// Robolectric creates the application before the test body runs, so onCreate has already
		// finished here and every assertion below inspects what it left behind.
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		assertSame(app, MainApplication.mApp);
		assertNotNull(CM.Companion.getMCache());
		assertSame(SelnevikManager.getAccountManager(), MainApplication.AccountManager);
		assertTrue(ImageLoader.getInstance().isInited());
		// assertEquals on lists compares element by element, so the libraries must have been
		// loaded in exactly this order, not just all three.
		assertEquals(Arrays.asList("QBase", "webrtc_audio", "AVPlayer"), ShadowNativeAgent.loadedLibraries());
		assertTrue(ShadowNativeAgent.isInitialized());
		assertSame(NativeAgent.getInstance(), ShadowNativeAgent.callbackTarget());
		boolean monitored = false;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// The |= keeps the flag true once any registered receiver's filter has the action, so
			// the loop needs no early exit.
			monitored |= w.getIntentFilter().hasAction("android.net.conn.CONNECTIVITY_CHANGE");
		}
		assertTrue("network changes are watched", monitored);

		// the memory cache stores what the app writes and gives it back
		MemoryCache memory = CM.Companion.getMMemoryCache();
		memory.set("0101abcdef" + "arm", "1");
		assertEquals("1", memory.get("0101abcdef" + "arm"));
		assertEquals(1, memory.get_int("0101abcdef" + "arm"));

		// the first screen brought to the front starts the push service
		host.start(new Intent(app, Activity.class));
		// The service is checked through host.runUntil with a 5000 ms bound rather than once,
		// since it only appears after the host has run the app.
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.service(PushMsgService.class) != null;
			}
		}, 5000));
		assertEquals("1", app.isSendGCMNotifiaction);
	}
}
