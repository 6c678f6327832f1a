/*
 * Robolectric tests of start-up with a remembered username. @Before clears the cloud server's
 * recorded requests, subscribes this object to the app's event bus and marks the login remembered;
 * @After unsubscribes and closes the host. The first test caches a valid token through
 * Sessions.signedIn, starts a screen, waits for a DeviceListEvent and checks the login request the
 * app sent. The second caches a stale password and waits until the app drops the remember flag and
 * returns to the login screen.
 */
package com.selnevik;

import android.app.Activity;
import android.content.Intent;

import com.base.event.DeviceListEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.cloud.CloudServer;
import com.selnevik.standin.cloud.RecordedRequest;
import com.selnevik.standin.host.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A remembered login: on start the app logs in again by itself and loads the devices. */
@RunWith(RobolectricTestRunner.class)
public class SilentLoginTest {
	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
	private final CloudServer cloud = StandIns.cloud();
	@Rule
	public final AndroidHost host = new AndroidHost();
	private int deviceListEvents;

	/**
	 * The event bus finds this handler by its method name and calls it for each DeviceListEvent.
	 * Both tests read the counter to tell whether devices were loaded.
	 */
	public void onEventMainThread(DeviceListEvent event) {
		deviceListEvents++;
	}

	@Before
	public void remember() {
		cloud.clearRequests();
		EventBusFactory.getInstance().register(this);
		app.getCache().setRemember(true);
		app.getCache().setUsername("user@example.com");
	}

	@After
	public void forget() {
		EventBusFactory.getInstance().unregister(this);
		host.close();
	}

	/**
	 * Returns the first recorded request on the login path, or null when the app never sent one.
	 */
	private RecordedRequest login() {
		for (RecordedRequest r : cloud.requests()) {
			if (r.path.startsWith("/uac/SET/userLogin/")) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void rememberedLoginLoadsTheAccountsDevices() throws Exception {
		Sessions.signedIn(app, cloud, "user@example.com", "Passw0rd!");
		// The requests are cleared again so that login() sees only what the app sends, not the
		// request Sessions.signedIn made itself.
		cloud.clearRequests();
		host.start(new Intent(app, Activity.class));
		assertTrue(String.valueOf(cloud.requests()), host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return deviceListEvents > 0;
			}
		}, 15000));
		RecordedRequest login = login();
		assertNotNull(login);
		assertTrue(login.path.contains("/user@example.com/"));
		// The password arrives URL-encoded in the dcsn header, so "!" is sent as %21.
		assertEquals("Passw0rd%21", login.header("dcsn"));
		assertEquals(5, MainApplication.AccountManager.getAccountList().size());
	}

	@Test
	public void wrongPasswordForgetsTheLogin() {
		app.getCache().setPassword("stale");
		host.start(new Intent(app, Activity.class));
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !app.getCache().isRemember();
			}
		}, 15000));
		assertNotNull(login());
		assertEquals("", app.getCache().getPassword());
		// Zero events means the failed login never went on to load a device list.
		assertEquals(0, deviceListEvents);
		assertFalse(MainApplication.AccountManager.getAccountList().size() > 0);
		// back to the login screen
		assertEquals("com.selnevik.activity.LoginActivity", host.current().getClass().getName());
	}
}
