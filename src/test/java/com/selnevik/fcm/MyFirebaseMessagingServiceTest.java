/*
 * Robolectric tests that hand a Firebase data message straight to MyFirebaseMessagingService and
 * read back what the NotificationManager shadow holds. The @Before step puts the app in the state
 * a signed-in session in the background leaves: logged in, exit flag "1" and the push activity
 * set. Each test builds a push with push() and then checks how many notifications were shown and
 * their title, or sends a notification's content intent and waits on the host until the expected
 * activity is current. Setting isSendGCMNotifiaction to "1" stands for the app being in front,
 * where no notification appears.
 */
package com.selnevik.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.base.mqttServer.SystemUy;
import com.belrazo.SignedIn;
import com.belrazo.activity.CallActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.selnevik.MainApplication;
import com.selnevik.Sessions;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.standin.host.AndroidHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes while the app is in the background become notifications that open the app at the device. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
	/**
	 * The rule gives runUntil and current(), which the tap tests use to wait for the screen a
	 * notification opens.
	 */
	@Rule
	public final AndroidHost host = new AndroidHost();
	/**
	 * Robolectric's application for this test, so the cache and flags set here are the ones the
	 * service's application object holds too.
	 */
	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

	@Before
	public void signedInEarlierNowInTheBackground() throws Exception {
		Sessions.loggedIn("user@example.com", "Passw0rd!");
		app.getCache().setExit("1"); // as MainActivity leaves it; a logout sets "0" and pushes stop
		SystemUy.pushActivity = "com.selnevik.activity.MainActivity"; // and so it is the screen a tap opens
	}

	/** A push as Firebase hands it to the app's service (key, value, ...): the notifications shown. */
	public static List<Notification> push(String... keyValues) {
		// keyValues is read in pairs as key, value: ("cmsg", "Service notice") gives the single
		// entry cmsg → Service notice. An odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		Map<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			data.put(keyValues[i], keyValues[i + 1]);
		}
		// A new service is set up for each push, and onMessageReceived is called directly on the
		// test thread with the map wrapped in a RemoteMessage.
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
		// getAllNotifications returns every notification posted so far in the test, not only the
		// ones from this push.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	@Test
	public void aTextPushIsShown() {
		List<Notification> shown = push("cmsg", "Service notice");
		assertEquals(1, shown.size());
		assertEquals("Service notice", shadowOf(shown.get(0)).getContentTitle());
	}

	@Test
	public void aDevicePushOpensTheLoginWithTheDevice() throws Exception {
		// A device alarm push. timeStamp is the current time in seconds, taken from milliseconds
		// divided by 1000, with time zone "+0".
		List<Notification> shown = push("deviceID", "0101000000000001", "deviceAlias", "Home Hub", "itemEvent", "1",
				"alarmType", "34", "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "timeZone", "+0");
		assertEquals(1, shown.size());
		shown.get(0).contentIntent.send(); // tapped: MainActivity, opened without "from", hands over to the login
		// Waits up to 5000 ms for the login screen to become the current activity.
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.current() instanceof LoginActivity;
			}
		}, 5000));
		// The device id from the push reaches LoginActivity as the extra notificationDeviceID.
		assertEquals("0101000000000001", host.current().getIntent().getStringExtra("notificationDeviceID"));
	}

	@Test
	public void pushesInFrontAreLeftToTheAppsOwnDialogs() {
		// A non-null flag marks the app as in front, so with "1" nothing is posted and the list
		// stays empty.
		app.isSendGCMNotifiaction = "1";
		assertTrue(push("cmsg", "Service notice").isEmpty());
	}

	@Test
	public void aRingNotificationOpensTheCallOverTheRunningMainScreen() throws Exception {
		// Prepares the account's devices on the host; the push below uses the DB30 id from
		// SignedIn.
		SignedIn.withDevices(host);
		// With from=login, MainActivity starts as it does after a sign-in, unlike the tap test
		// above, where MainActivity is opened without "from" and hands over to the login.
		host.start(new Intent(app, MainActivity.class).putExtra("from", "login"));
		// 300 ms of the looper lets the main screen settle before the push arrives.
		host.run(300);
		app.isSendGCMNotifiaction = null; // the app went to the background
		// itemEvent "35" on the DB30 makes a ring push; its tap must reach CallActivity within 10
		// s.
		List<Notification> shown = push("deviceID", SignedIn.DB30, "deviceAlias", "Back Door", "itemEvent", "35",
				"timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "timeZone", "+0");
		shown.get(0).contentIntent.send();
		assertTrue("the tap opens the call", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.current() instanceof CallActivity;
			}
		}, 10000));
	}
}
