package com.selnevik.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: runs the app under Robolectric (StartAppRun) and exits with its outcome.
 */
public class StartApp {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartAppRun.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
