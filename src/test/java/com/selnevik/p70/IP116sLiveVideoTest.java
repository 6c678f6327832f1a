/*
 * Robolectric tests of the P70 camera's live screen, which is opened through openP70 after
 * SignedIn.signIn before each test. albumShows builds a condition on an album tab label, which
 * ends in a count such as "(1)". The tests wait for the stream's spinner to disappear, take a
 * snapshot and a recording and find each one in the album, turn the camera with the PTZ buttons
 * and read its position back from the device, and rebuild the activity from a saved Bundle to
 * check that the video player comes back.
 */
package com.selnevik.p70;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.db20.SignedIn;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.w120plus.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The camera opens on its live view; snapshots and recordings go to its album. */
@RunWith(RobolectricTestRunner.class)
public class IP116sLiveVideoTest {
	@Rule
	public final AndroidHost host = new AndroidHost();
	/**
	 * The camera activity from openP70; every lookup and click goes through it.
	 */
	private Activity screen;

	@Before
	public void openTheCamera() throws Exception {
		SignedIn.signIn(host);
		screen = SignedIn.openP70(host);
	}

	/**
	 * tab is a TextView id. The label is null until the album page has created it, so the check
	 * keeps waiting instead of throwing.
	 */
	private Callable<Boolean> albumShows(final int tab, final String count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView label = (TextView) screen.findViewById(tab);
				return label != null && label.getText().toString().endsWith(count);
			}
		};
	}

	@Test
	public void theLiveStreamStartsAndASnapshotShowsInTheAlbum() {
		assertTrue("the spinner goes once the stream runs", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.findViewById(R.id.ip116s_video_buffing_pBar).getVisibility() == View.GONE;
			}
		}, 10000));
		screen.findViewById(R.id.ip116s_video_snapshot_imgv).performClick();
		// The snapshot is written on the click itself: the camera's snapshot directory holds
		// exactly one file, and its name starts with PIC_FILE_NAME.
		String[] pictures = new File(SystemUtility.getSnapshotPath(SignedIn.P70)).list();
		assertTrue(pictures != null && pictures.length == 1 && pictures[0].startsWith(SystemUtility.PIC_FILE_NAME));

		screen.findViewById(R.id.ip116s_live_album_imgv).performClick();
		assertTrue(host.runUntil(albumShows(R.id.album_pictures_tv, "(1)"), 5000));
	}

	/** The PTZ buttons turn the camera: it keeps the position it is moved to. */
	@Test
	public void thePtzButtonsTurnTheCamera() {
		// The position is read from the device before any press, so the expected values are
		// relative. Two presses right add 2 to ptz_x and one press down subtracts 1 from ptz_y, so
		// x 5, y 5 becomes 7, 4.
		final int x = Integer.parseInt(StandIns.devices().cameraSetting(SignedIn.P70, "ptz_x"));
		final int y = Integer.parseInt(StandIns.devices().cameraSetting(SignedIn.P70, "ptz_y"));
		screen.findViewById(R.id.ip116s_ptz_right).performClick();
		screen.findViewById(R.id.ip116s_ptz_right).performClick();
		screen.findViewById(R.id.ip116s_ptz_down).performClick();
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return String.valueOf(x + 2).equals(StandIns.devices().cameraSetting(SignedIn.P70, "ptz_x"))
						&& String.valueOf(y - 1).equals(StandIns.devices().cameraSetting(SignedIn.P70, "ptz_y"));
			}
		}, 10000));
	}

	@Test
	public void aRecordingShowsInTheAlbumsVideos() {
		// Lets the stream start before recording; the 1500 ms between the two clicks gives the
		// clip some length.
		host.run(1000);
		View record = screen.findViewById(R.id.ip116s_video_record_imgv);
		record.performClick();
		host.run(1500);
		record.performClick();
		screen.findViewById(R.id.ip116s_live_album_imgv).performClick();
		assertTrue(host.runUntil(albumShows(R.id.album_videos_tv, "(1)"), 5000));
		// its player, shown again when the system makes the activity anew from its saved state
		ListView videos = (ListView) screen.findViewById(R.id.swipeMenuListView);
		// Opens the first video; a null row view is enough for the click.
		videos.performItemClick(null, 0, 0);
		host.run(300);
		Bundle saved = new Bundle();
		// Saves the state as the system does before destroying an activity, then builds a new
		// activity with the same intent and runs create, start, restore, postCreate and resume
		// with that bundle.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, saved);
		ActivityController<IP116sMainActivity> again = Robolectric.buildActivity(IP116sMainActivity.class, screen.getIntent())
				.create(saved).start().restoreInstanceState(saved).postCreate(saved).resume();
		host.run(300);
		// The rebuilt screen's title "1/1" shows the player open on video one of one.
		assertEquals("1/1", ((TextView) again.get().findViewById(R.id.ip116s_title_center_tv)).getText().toString());
		// The rebuilt activity is driven by its own controller, so it is torn down here.
		again.pause().stop().destroy();
	}
}
