package com.belrazo;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.base.jninative.NativeAgent;
import com.belrazo.activity.CallActivity;
import com.module.wdb80.R;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.cloud.CloudServer;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.standin.nativeagent.ShadowNativeAgent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A press on the doorbell while the app is in front: the call screen, answering, the picture and talking back. */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
	@Rule
	public final AndroidHost host = new AndroidHost();
	private final CloudServer cloud = StandIns.cloud();

	@Before
	public void signIn() throws Exception {
		SignedIn.withDevices(host);
	}

	/**
	 * Returns the outcome instead of asserting, so each caller asserts with its own message. The
	 * timeout is 15000 ms.
	 */
	private boolean until(Callable<Boolean> condition) {
		return host.runUntil(condition, 15000);
	}

	/** Answers the call and waits for the doorbell's live video. */
	static void answer(AndroidHost host, final Activity call) {
		call.findViewById(R.id.callAccept_iv).performClick();
		// The live layout is visible as soon as the click returns; only the video itself needs the
		// wait that follows.
		assertEquals(View.VISIBLE, call.findViewById(R.id.live_rl).getVisibility());
		assertTrue("the live video plays", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The buffering bar is gone once the player reports that video is playing.
				return call.findViewById(R.id.videoBuffing_pBar).getVisibility() == View.GONE;
			}
		}, 15000));
	}

	@Test
	public void anAnsweredRingGoesLiveAndIsAnsweredInTheCloud() {
		final CallActivity call = SignedIn.connectedCall(host);
		answer(host, call);
		assertEquals(1, ShadowNativeAgent.answer());
		assertTrue("the ring's event is marked answered", until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Looks at the first alarm event the cloud holds for the doorbell; its is_answer
				// flag becomes 1 once the app reports the answer.
				return cloud.alarmEvents(SignedIn.DB30).get(0).get("is_answer").getAsInt() == 1;
			}
		}));
		call.findViewById(R.id.liveRefuse_iv).performClick();
		// Gives the hang-up 300 ms on the host before isFinishing is checked.
		host.run(300);
		assertTrue(call.isFinishing());
	}

	@Test
	public void aRefusedRingClosesTheCallUnanswered() {
		CallActivity call = SignedIn.connectedCall(host);
		call.findViewById(R.id.callRefuse_iv).performClick();
		host.run(300);
		assertTrue(call.isFinishing());
		// A refused ring reaches neither the native answer nor the cloud's is_answer flag.
		assertEquals(0, ShadowNativeAgent.answer());
		assertEquals(0, cloud.alarmEvents(SignedIn.DB30).get(0).get("is_answer").getAsInt());
	}

	@Test
	public void aSnapshotOfTheLiveVideoIsSavedInTheCameraFolder() {
		final CallActivity call = SignedIn.connectedCall(host);
		answer(host, call);
		final File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// Counts 0 when the folder does not exist yet, so a snapshot that creates the folder still
		// counts as a new file.
		final int before = camera.exists() ? camera.list().length : 0;
		call.findViewById(R.id.camera_iv).performClick();
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Checks exists first, because until the first snapshot the folder may not be
				// there and list() would have nothing to count.
				return camera.exists() && camera.list().length > before;
			}
		}));
	}

	@Test
	public void fullScreenTurnsTheAnsweredCallInPlace() {
		CallActivity call = SignedIn.connectedCall(host);
		answer(host, call);
		call.findViewById(R.id.videoVerScreen_iv).performClick();
		// Turns the device for this activity after the full-screen click; assertSame below shows
		// the same instance survives the turn rather than a new call screen.
		host.turnFor(call);
		host.run(300);
		assertSame("the same call screen", call, host.current());
		assertEquals(View.VISIBLE, call.findViewById(R.id.crossScreen_rl).getVisibility());
		// An enabled camera button on the landscape layout is taken as the sign that playback kept
		// going through the turn.
		assertTrue("still playing", call.findViewById(R.id.cameraCross_iv).isEnabled());
	}

	@Test
	public void holdingTalkOpensTheMicrophoneUntilReleased() {
		CallActivity call = SignedIn.connectedCall(host);
		answer(host, call);
		holdTalk(host, call.findViewById(R.id.talk_iv));
	}

	/** Holds the talk button while the player says again that it plays: talk starts and stops on release. */
	static void holdTalk(AndroidHost host, View talk) {
		// The down and up events share downTime t, so together they form one gesture on the talk
		// button.
		long t = SystemClock.uptimeMillis();
		// Coordinates 10, 10 fall inside the button, so the press is delivered to it.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		NativeAgent.getInstance().onVideoCallBack(1, 0); // meanwhile the player says again that it plays
		// talk starts 800 ms (of the main looper's clock) after the press
		assertTrue("talk starts while held", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowNativeAgent.talking();
			}
		}, 5000));
		// The up event carries the current uptime as its event time, after the wait for talk to
		// start.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		// Gives the release 100 ms to stop talk before the check.
		host.run(100);
		assertFalse(ShadowNativeAgent.talking());
	}
}
