// Stand-in for the parts of the Android system that Robolectric (the app's host here) leaves to the caller: it
// starts the activities and services the app asks for (a running singleTask one gets the intent again), stops
// services it stops, closes activities that finish (the one below comes back), makes the surfaces of views shown,
// puts the app's content providers under each of their authorities, and lets time pass on the main looper in step
// with real time, so replies from other threads (HTTP, MQTT) are delivered as on a device.
package com.selnevik.standin.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.selnevik.standin.nativeagent.ShadowNativeAgent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class AndroidHost extends ExternalResource {
	private static final long STEP_MS = 50;
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private final Set<ActivityController<? extends Activity>> stopped = new HashSet<ActivityController<? extends Activity>>();

	{
		// Frames wait for the clock, as on a device: left to Robolectric, each frame moves the clock on by itself, so
		// a screen with an endless animation (a ringing call) never lets the looper go idle.
		ShadowChoreographer.setPaused(true);
		providers();
	}

	/**
	 * The app's content providers answer under every authority the manifest gives them, as on a phone. Left to
	 * Robolectric, a provider is made on first use with its authorities joined ("a;b"), under which a file provider
	 * finds no paths of its own.
	 */
	@SuppressWarnings("unchecked")
	private void providers() {
		try {
			for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
				for (String authority : p.authority.split(";")) {
					ProviderInfo one = new ProviderInfo(p);
					one.authority = authority;
					Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(p.name)).create(one);
				}
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activity the intent names, as the launcher or another screen would. */
	public Activity start(Intent intent) {
		Activity running = reuse(intent);
		if (running != null) {
			return running;
		}
		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity(activityClass(intent), intent).create();
		if (controller.get().isFinishing()) { // finished in its own onCreate: destroyed, never shown (as on a device)
			return controller.destroy().get();
		}
		controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		Activity previous = current();
		if (previous != null) {
			ActivityController<? extends Activity> prev = controllerOf(previous);
			if (stopped.add(prev)) {
				prev.pause().stop();
			}
		}
		activities.add(controller);
		return controller.get();
	}

	/**
	 * An activity the manifest starts singleTask that runs already (or singleTop, on top) gets the intent in
	 * onNewIntent, in front again; the ones above it close.
	 */
	private Activity reuse(Intent intent) {
		int mode;
		try {
			mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		Activity top = current();
		for (ActivityController<? extends Activity> c : activities) {
			Activity a = c.get();
			if (a.isFinishing() || !a.getClass().getName().equals(intent.getComponent().getClassName())
					|| !(mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP && a == top)) {
				continue;
			}
			for (ActivityController<? extends Activity> above : activities.subList(activities.indexOf(c) + 1, activities.size())) {
				above.get().finish();
			}
			closeFinished();
			if (stopped.remove(c)) {
				c.restart().resume();
			}
			c.newIntent(intent);
			return a;
		}
		return null;
	}

	/** Activities that finished go away, and the one on top then comes back (before they stop, as on a device). */
	private void closeFinished() {
		List<ActivityController<? extends Activity>> finished = new ArrayList<ActivityController<? extends Activity>>();
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				finished.add(c);
				if (!stopped.contains(c)) {
					c.pause();
				}
			}
		}
		activities.removeAll(finished);
		Activity top = current();
		if (!finished.isEmpty() && top != null && stopped.remove(controllerOf(top))) {
			controllerOf(top).restart().resume();
		}
		for (ActivityController<? extends Activity> c : finished) {
			if (!stopped.remove(c)) {
				c.stop();
			}
			c.destroy();
		}
	}

	/** As a JUnit rule: at the end of a test the app's process ends (see close). */
	@Override
	protected void after() {
		close();
	}

	/**
	 * The app's process ends: its activities and services are destroyed, letting go of what they registered, and
	 * the device SDK's MQTT connections close.
	 */
	public void close() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = activities.get(i);
			if (!stopped.remove(c)) {
				c.pause().stop();
			}
			c.destroy();
		}
		activities.clear();
		for (ServiceController<? extends Service> c : services.values()) {
			c.destroy();
		}
		services.clear();
		// the services it asked to start or stop last (its last activity stopping stops one) end with it
		shadowOf(app).clearStartedServices();
		while (shadowOf(app).getNextStoppedService() != null) {
			continue;
		}
		ShadowNativeAgent.destroyAllMqtt();
		// the file provider's roots, kept in a static map, were this test's folders
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<Object, Object>());
	}

	/** The user leaves the activity for another app (the system's settings) and comes back to it. */
	public void returnTo(Activity activity) {
		controllerOf(activity).pause().resume();
	}

	/** The screen turns as the system turns it for the orientation the activity asks for. */
	public void turnFor(Activity activity) {
		boolean land = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
		controllerOf(activity).configurationChange();
	}

	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get() == activity) {
				return c;
			}
		}
		return null;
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

	/** The surfaces of the SurfaceViews in the view are made, as the system makes them once the views are on screen. */
	public void surfacesReady(View view) {
		if (view instanceof SurfaceView) {
			SurfaceHolder holder = ((SurfaceView) view).getHolder();
			for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
				c.surfaceCreated(holder);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfacesReady(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	public Service service(Class<? extends Service> type) {
		ServiceController<? extends Service> c = services.get(type.getName());
		return c == null ? null : c.get();
	}

	/** A finger's tap at the centre of the part of the view that shows, delivered through its window as the system delivers it. */
	public void tap(View view) {
		Rect shown = new Rect();
		view.getGlobalVisibleRect(shown);
		float x = shown.exactCenterX(), y = shown.exactCenterY();
		long down = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		run(50);
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		run(300);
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
			start(intent);
		}
		closeFinished();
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

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("activity not built: " + intent.getComponent().getClassName(), e);
		}
	}
}
