package com.base.mqttServer;

import android.app.Activity;
import android.content.Intent;

import com.base.data.CM;
import com.base.database.K1ManagerSensor;
import com.base.database.SelnevikManager;
import com.base.event.GetDeviceList;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.ResponseMessageEvent;
import com.base.jninative.MemoryCache;
import com.base.utils.EventBusFactory;
import com.selnevik.Sessions;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.standin.nativeagent.ShadowNativeAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The device channel: commands to a device over MQTT and what comes back from it (replies, alarms). */
@RunWith(RobolectricTestRunner.class)
public class DeviceChannelTest {
	/**
	 * The same credentials go to Sessions.loggedIn and to the GetDeviceList request, so the stored
	 * session and the device list belong to one account.
	 */
	private static final String EMAIL = "user@example.com";
	private static final String PASSWORD = "Passw0rd!";
	/**
	 * These hub ids also prefix the MemoryCache keys that replies are stored under, as in HUB +
	 * "arm_delay".
	 */
	private static final String HUB = "0101000000000001";
	private static final String W600 = "010a000000000001";

	@Rule
	public final AndroidHost host = new AndroidHost();
	/**
	 * JUnit builds a new test instance for each test, so each test starts with an empty recorder.
	 */
	private final Recorder recorder = new Recorder();

	/**
	 * Public, with one onEvent per event type, so that the event bus it is registered on can
	 * deliver each type to the method whose parameter matches it.
	 */
	public static class Recorder {
		/**
		 * Copy-on-write lists let events be added while a poll condition iterates over them; the
		 * iteration walks a snapshot and cannot throw ConcurrentModificationException.
		 */
		final List<ResponseMessageEvent> replies = new CopyOnWriteArrayList<ResponseMessageEvent>();
		final List<OnAlarmPushMsgEvent> alarms = new CopyOnWriteArrayList<OnAlarmPushMsgEvent>();

		public void onEvent(ResponseMessageEvent e) {
			replies.add(e);
		}

		public void onEvent(OnAlarmPushMsgEvent e) {
			alarms.add(e);
		}
	}

	/** Signed in as LoginActivity does it (token stored, device list asked for): the app in front connects its devices. */
	@Before
	public void appInFrontWithItsDevices() throws Exception {
		Sessions.loggedIn(EMAIL, PASSWORD);
		// Registered before the activity starts, so no reply or alarm posted while the devices
		// connect is missed.
		EventBusFactory.getInstance().register(recorder);
		host.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
		// The device-list request is posted 200 ms later on the bus; it is what leads the app in
		// front to connect its devices.
		EventBusFactory.getInstance().postDelayed(new GetDeviceList(RuntimeEnvironment.getApplication(), EMAIL, PASSWORD), 200);
		// Setup fails unless both hub clients report connected within 15000 ms, so no test runs
		// against a half-connected channel.
		assertTrue("the hubs' MQTT clients connect", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowNativeAgent.mqttConnected(HUB) && ShadowNativeAgent.mqttConnected(W600);
			}
		}, 15000));
	}

	@After
	public void stopListening() {
		// Without this, a finished test's recorder would keep receiving events from later tests on
		// the shared bus.
		EventBusFactory.getInstance().unregister(recorder);
	}

	@Test
	public void aSettingSentToTheHubReadsBackChanged() {
		CM.Companion.getMCache().setGid(HUB); // the hub's screen is open
		final MemoryCache memory = CM.Companion.getMMemoryCache();
		// Sets the arm delay to 45 and waits for the hub's reply to that action.
		PushMsgService.SendMessage(HUB, "{\"message\":{\"subject\":\"video\",\"request\":{\"action\":\"set_arm_delay\",\"arm_delay\":\"45\"}}}");
		assertTrue(host.runUntil(replyTo("set_arm_delay"), 10000));
		// Dropping the cached value here means the final assertion can only pass if the get reply
		// wrote "45" again, not the set reply.
		memory.removeKey(HUB + "arm_delay");

		PushMsgService.SendMessage(HUB, "{\"message\":{\"subject\":\"video\",\"request\":{\"action\":\"get_arm_delay\"}}}");
		assertTrue(host.runUntil(replyTo("get_arm_delay"), 10000));
		// The reply is cached under the device id joined to the field name, here
		// "0101000000000001arm_delay".
		assertEquals("45", memory.get(HUB + "arm_delay"));
	}

	@Test
	public void theW600HubsAccessoryListFillsTheSensorLists() {
		final K1ManagerSensor sensors = SelnevikManager.getK1ManagerSensor(RuntimeEnvironment.getApplication());
		// A broadcast get_all_devices request over the zwave subject; the hub's answer is what
		// fills the K1ManagerSensor lists.
		PushMsgService.SendMessage(W600, "{\"message\":{\"type\":\"broadcast\",\"to\":\"" + W600
				+ "\",\"subject\":\"zwave\",\"request\":{\"action\":\"get_all_devices\",\"status\":\"ok\"}}}");
		// Only the controller list is polled; the sensor list is checked right after, on the
		// assumption that both come from the same answer.
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !sensors.getK1AssocCtrlList().isEmpty();
			}
		}, 10000));
		assertEquals("Front door", sensors.getK1AssocSensorlList().get(0).getmDevName());
		assertEquals("Remote", sensors.getK1AssocCtrlList().get(0).getmDevName());
	}

	@Test
	public void anAlarmOnTheHubReachesTheAppInFront() {
		StandIns.devices().raiseAlarm(HUB, "1", "Front door");
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !recorder.alarms.isEmpty();
			}
		}, 10000));
		OnAlarmPushMsgEvent alarm = recorder.alarms.get(0);
		assertEquals(HUB, alarm.getDeviceId());
		assertEquals("1", alarm.getItemEvent());
		// The name is passed as the failure message, so a mismatch prints the text that was
		// actually shown.
		assertTrue(alarm.getName(), alarm.getName().contains("Front door"));
		assertFalse(alarm.getName(), alarm.getName().contains("%@")); // the event's text is shown as it is
	}

	/**
	 * Builds a poll condition that is true once any recorded reply from HUB contains the action as
	 * a quoted JSON string. Quoting stops a partial match: a condition for "arm_delay" would not
	 * be met by a reply with "set_arm_delay".
	 */
	private Callable<Boolean> replyTo(final String action) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// This loop walks a snapshot of the copy-on-write list, so replies that arrive
				// during the loop are seen on the next poll.
				for (ResponseMessageEvent e : recorder.replies) {
					if (HUB.equals(e.getDeviceId()) && e.getMsg().contains("\"" + action + "\"")) {
						return true;
					}
				}
				return false;
			}
		};
	}
}
