package com.selnevik.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.selnevik.standin.host.AndroidHost;
import com.selnevik.w120plus.R;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

/**
 * Drives the shell as a user would: the launcher, the login form, the screen on top. The shell's classes are
 * named by their names, so the tests build while the shell is still kept out; they run once it is in.
 */
public final class Shell {
	public static final String LOGIN = "com.selnevik.activity.LoginActivity";
	public static final String MAIN = "com.selnevik.activity.MainActivity";
	public final Application app = RuntimeEnvironment.getApplication();
	public final AndroidHost host = new AndroidHost();

	/** Skips the test while the shell is kept out of the build. */
	public static void assumeBuilt() {
		try {
			Class.forName(MAIN);
		} catch (ClassNotFoundException e) {
			assumeTrue("the shell is not built yet (see README, files kept out)", false);
		}
	}

	/** The manifest's launcher, as the device starts the app; the sign-in panel shows after the welcome. */
	public Activity launch() {
		host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		host.run(2500);
		return host.current();
	}

	/** Signs in through the login form and waits for the main screen. */
	public FragmentActivity login(String email, String password) {
		Activity login = launch();
		type(login, R.id.loginEditEmail, email);
		type(login, R.id.loginEditPass, password);
		login.findViewById(R.id.loginBtnLogin).performClick();
		waitFor(MAIN);
		host.run(500);
		return (FragmentActivity) host.current();
	}

	public void waitFor(final String activity) {
		assertTrue("waiting for " + activity, host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.current() != null && host.current().getClass().getName().equals(activity);
			}
		}, 20000));
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static Fragment content(FragmentActivity main) {
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	public static String name(Object o) {
		return o == null ? null : o.getClass().getSimpleName();
	}

	/** The activity the app asked for last, whether or not it is in the build. */
	public Intent lastStarted() {
		return org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity();
	}
}
