// Stand-in for the parts of the Android system that Robolectric (the app's host here) leaves to the caller: it
// starts the activities and services the app asks for, stops services it stops, and lets time pass on the main
// looper in step with real time, so replies from other threads (HTTP, MQTT) are delivered as on a device.
package com.selnevik.standin.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class AndroidHost extends ExternalResource {
	private static final long STEP_MS = 50;
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private final List<Intent> notBuilt = new ArrayList<Intent>();

	{
		// Frames wait for the clock, as on a device: left to Robolectric, each frame moves the clock on by itself, so
		// a screen with an endless animation (a ringing call) never lets the looper go idle.
		ShadowChoreographer.setPaused(true);
	}

	/** As a JUnit rule: at the end of a test, the screens and services it started end (they unregister). */
	@Override
	protected void after() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (!a.isDestroyed()) {
				activities.get(i).pause().stop().destroy();
			}
		}
		for (ServiceController<? extends Service> c : services.values()) {
			c.destroy();
		}
		services.clear();
	}

	/** Starts the activity the intent names, as the launcher or another screen would. */
	public Activity start(Intent intent) {
		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity(activityClass(intent), intent).setup();
		Activity previous = current();
		if (previous != null && !previous.isFinishing()) {
			ActivityController<? extends Activity> prev = activities.get(activities.size() - 1);
			prev.pause().stop();
		}
		activities.add(controller);
		return controller.get();
	}

	/** The activity on top: the last one started that has not finished. */
	public Activity current() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	public Service service(Class<? extends Service> type) {
		ServiceController<? extends Service> c = services.get(type.getName());
		return c == null ? null : c.get();
	}

	/** Lets the app run for the given time. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	/** Lets the app run until the condition holds; false if it did not within the timeout. */
	public boolean runUntil(Callable<Boolean> condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		try {
			while (System.currentTimeMillis() < end) {
				step();
				if (condition.call()) {
					return true;
				}
			}
			return condition.call();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		ShadowApplication shadowApp = shadowOf(app);
		Intent intent;
		while ((intent = shadowApp.getNextStartedService()) != null) {
			startService(intent);
		}
		while ((intent = shadowApp.getNextStoppedService()) != null) {
			ServiceController<? extends Service> c = services.remove(intent.getComponent().getClassName());
			if (c != null) {
				c.destroy();
			}
		}
		while ((intent = shadowApp.getNextStartedActivity()) != null) {
			if (intent.getComponent() == null) { // other apps (browser, viewers) are not here
				continue;
			}
			if (isBuilt(intent)) {
				start(intent);
			} else {
				notBuilt.add(intent);
			}
		}
		try {
			Thread.sleep(STEP_MS / 2);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> c = services.get(name);
		if (c == null) {
			try {
				c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("service not built: " + name, e);
			}
			services.put(name, c);
		}
		c.withIntent(intent).startCommand(0, services.size());
	}

	/** Activities the app asked for that are not in the build (see README, files kept out). */
	public List<Intent> notBuilt() {
		return notBuilt;
	}

	private static boolean isBuilt(Intent intent) {
		try {
			Class.forName(intent.getComponent().getClassName());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("activity not built: " + intent.getComponent().getClassName(), e);
		}
	}
}
