/*
 * Checks that the nickname calls reach the cloud server, and that an update sent with a wrong
 * password leaves the stored nickname as it was. Each test first signs the friend account in and
 * waits for a login token.
 */
package com.selnevik;

import android.app.Activity;
import android.content.Intent;

import com.base.data.CGI;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.cloud.CloudServer;
import com.selnevik.standin.host.AndroidHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Account calls the app makes through SystemUtility's addresses, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest {
	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
	private final CloudServer cloud = StandIns.cloud();
	@Rule
	public final AndroidHost host = new AndroidHost();

	@Before
	public void signedIn() throws Exception {
		Sessions.signedIn(app, cloud, "friend@example.com", "Friend123!");
		host.start(new Intent(app, Activity.class));
		// The wait's result is not asserted, so tests go on after 10 s even if no token has
		// arrived.
		host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CGI.INSTANCE.getLOGIN_TOKEN() != null; // the uib registration answered
			}
		}, 10000);
	}

	@Test
	public void nicknameGoesToTheServerAndComesBack() {
		app.getCache().setUserNickname("Anna #B");
		SystemUtility.setUserAlias();
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Anna #B".equals(cloud.nickname("friend@example.com"));
			}
		}, 10000));

		// A stale local value, so only the fetch from the server can bring back Anna #B.
		app.getCache().setUserNickname("stale");
		SystemUtility.sendGetUserInfo();
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Anna #B".equals(app.getCache().getUserNickname());
			}
		}, 10000));
	}

	@Test
	public void wrongPasswordLeavesTheNickname() {
		String before = cloud.nickname("friend@example.com");
		// With the wrong password cached the alias call is still made; after 2 s the server's
		// nickname must equal the one read before.
		app.getCache().setPassword("wrong");
		app.getCache().setUserNickname("Mallory");
		SystemUtility.setUserAlias();
		host.run(2000);
		assertEquals(before, cloud.nickname("friend@example.com"));
	}
}
