/*
 * Each test signs in, opens the doorbell's screen on its live tab and taps play. Saved files are
 * counted by name prefix in the doorbell's snapshot and record folders. SignedIn.signIn empties
 * those folders, so every count starts from zero.
 */
package com.selnevik.db20;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.w120plus.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The doorbell's live tab: play connects and the stream starts; snapshots and recordings reach the album. */
@RunWith(RobolectricTestRunner.class)
public class DB20LiveVideoTest {
	@Rule
	public final AndroidHost host = new AndroidHost();
	private Activity screen;

	@Before
	public void openTheDoorbell() throws Exception {
		SignedIn.signIn(host);
		screen = SignedIn.openDB20(host);
	}

	@Test
	public void playConnectsAndTheSpinnerGoesWhenTheStreamRuns() {
		screen.findViewById(R.id.fvImagePlay).performClick();
		// The play button hides on the click itself, before the host runs any queued work.
		assertEquals(View.GONE, screen.findViewById(R.id.fvImagePlay).getVisibility());
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.findViewById(R.id.fvbuffing).getVisibility() == View.GONE;
			}
		}, 10000));
	}

	@Test
	public void aSnapshotShowsInTheAlbumsPictures() {
		screen.findViewById(R.id.fvImagePlay).performClick();
		// Half a second lets the stream start before the snapshot is taken.
		host.run(500);
		screen.findViewById(R.id.db20_snapshot_imageview1).performClick();
		assertTrue(host.runUntil(filesStartingWith(SystemUtility.getDB20HSnapshotPath(SignedIn.DB20),
				SystemUtility.DB20_PIC_FILE_NAME, 1), 5000));

		screen.findViewById(R.id.db20album).performClick();
		assertTrue("the album counts one picture", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView pictures = (TextView) screen.findViewById(R.id.db20_album_pictures);
				return pictures != null && pictures.getText().toString().endsWith("(1)");
			}
		}, 5000));
	}

	/** A recording keeps its clip and thumbnail; one stopped before 4 seconds is thrown away. */
	@Test
	public void aRecordingIsKeptOnlyFromFourSeconds() throws Exception {
		String folder = SystemUtility.getDB20HRecordPath(SignedIn.DB20);
		screen.findViewById(R.id.fvImagePlay).performClick();
		host.run(500);
		View record = screen.findViewById(R.id.db20_record_imageview1);
		record.performClick();
		// 4.5 s passes the 4-second limit, so this recording is kept.
		host.run(4500);
		record.performClick();
		assertTrue(host.runUntil(filesStartingWith(folder, SystemUtility.DB20_VIDEO_FILE_NAME, 2), 3000));

		host.run(1100); // the next recording gets another time stamp
		record.performClick();
		// Only 1 s, under the limit: stopping here must leave the count at two, checked once half
		// a second later.
		host.run(1000);
		record.performClick();
		host.run(500);
		assertTrue(filesStartingWith(folder, SystemUtility.DB20_VIDEO_FILE_NAME, 2).call());
	}

	private static Callable<Boolean> filesStartingWith(final String folder, final String prefix, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// File.list returns null for a folder that does not exist, and the loop guard
				// counts that as zero files.
				String[] files = new File(folder).list();
				int n = 0;
				for (int i = 0; files != null && i < files.length; i++) {
					n += files[i].startsWith(prefix) ? 1 : 0;
				}
				// The count must match exactly, so extra files fail the check as much as missing
				// ones.
				return n == count;
			}
		};
	}
}
