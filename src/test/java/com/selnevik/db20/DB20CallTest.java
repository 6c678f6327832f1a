package com.selnevik.db20;

import android.app.Activity;

import com.selnevik.activity.DB20MainActivity;
import com.selnevik.db20.activity.DB20CallActivity;
import com.selnevik.db20.fragment.DB20LiveVideoFragment;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.w120plus.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** A ring at the door opens the call screen over the doorbell's screen; accepting answers and marks the ring read. */
@RunWith(RobolectricTestRunner.class)
public class DB20CallTest {
	@Rule
	public final AndroidHost host = new AndroidHost();

	/** The call leaves the doorbell's screens in call mode, which outlives this test's screens. */
	@After
	public void hangUp() {
		DB20MainActivity.isCall = false;
		DB20LiveVideoFragment.isCallStatus = false;
	}

	@Test
	public void aRingOpensTheCallAndAcceptAnswersIt() throws Exception {
		SignedIn.signIn(host);
		SignedIn.openDB20(host);
		StandIns.devices().ring(SignedIn.DB20);
		assertTrue("the call screen opens", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.current() instanceof DB20CallActivity;
			}
		}, 10000));
		// Kept before accepting, since host.current() changes to the doorbell's screen once the
		// call is taken.
		final Activity call = host.current();
		assertTrue("accept is enabled once the doorbell is connected", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return call.findViewById(R.id.db20_call_accept_btn).isClickable();
			}
		}, 10000));
		// Earlier requests from sign-in and opening are dropped, so the checks below match only
		// what accepting sent.
		StandIns.cloud().clearRequests();
		call.findViewById(R.id.db20_call_accept_btn).performClick();
		assertTrue("the doorbell's screen takes the call", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.current() instanceof DB20MainActivity && DB20MainActivity.isCall;
			}
		}, 10000));
		assertTrue("the ring is marked read", host.runUntil(SignedIn.cloudGot("/alerm/set/info", SignedIn.DB20), 5000));
		// Checked once without waiting: among those requests, one to this path must carry this
		// event code in its path or body.
		assertTrue(SignedIn.cloudGot("/alerm/set/info", "\"itemEvent\":\"35\"").call());
	}
}
