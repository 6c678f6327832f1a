/*
 * Robolectric tests of the P70 camera's SD card screens. Before each test the camera is opened,
 * the test object is registered on the event bus so onEvent collects the message of every
 * ResponseMessageIP116Event in replies, and one second runs; @After unregisters it. listed and
 * noRecords poll a pull-to-refresh list, either for a row count beyond the header rows or for the
 * loaded, empty state. The format test leaves the card empty and then raises two alarms, so the
 * card holds clips again for the other tests.
 */
package com.selnevik.p70;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.base.database.IP116sAlarm;
import com.base.event.ResponseMessageIP116Event;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.db20.SignedIn;
import com.selnevik.p70.fragment.IP116sAlarmPlaybackFragment;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.w120plus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The camera's SD card: playback lists its alarm recordings, so does the notification list; it can be formatted. */
@RunWith(RobolectricTestRunner.class)
public class IP116sSdCardTest {
	@Rule
	public final AndroidHost host = new AndroidHost();
	/**
	 * A copy-on-write list, so the format wait can loop over it while onEvent adds to it.
	 */
	private final List<String> replies = new CopyOnWriteArrayList<String>();
	private Activity screen;

	/**
	 * Called by the bus for each ResponseMessageIP116Event once the test is registered; only the
	 * message text is kept.
	 */
	public void onEvent(ResponseMessageIP116Event e) {
		replies.add(e.getMsg());
	}

	@Before
	public void openTheCamera() throws Exception {
		SignedIn.signIn(host);
		screen = SignedIn.openP70(host);
		// Registered after the screen opens, so replies sent before this point are not collected.
		EventBusFactory.getInstance().register(this);
		host.run(1000);
	}

	@After
	public void stopListening() {
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * count is a minimum: the rows minus the header rows must reach it within 10 s. The view is
	 * null until the fragment that shows it exists.
	 */
	private boolean listed(final int list, final int count) {
		return host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				PullToRefreshListView view = (PullToRefreshListView) screen.findViewById(list);
				ListView rows = view == null ? null : view.getRefreshableView();
				return rows != null && rows.getAdapter() != null && rows.getCount() - rows.getHeaderViewsCount() >= count;
			}
		}, 10000);
	}

	@Test
	public void playbackListsTheCardsAlarmRecordings() {
		screen.findViewById(R.id.ip116s_live_playback_imgv).performClick();
		assertTrue(listed(R.id.ip116_PullToRefresh_lv, 2));
	}

	@Test
	public void theNotificationListShowsTheCardsAlarmRecordings() {
		screen.findViewById(R.id.ip116s_live_notification_imgv).performClick();
		// The notification list's id comes from the cloud module's R, although its name matches
		// the playback list's id.
		assertTrue(listed(com.module.cloud.R.id.ip116_PullToRefresh_lv, 2));
		final ListView rows = ((PullToRefreshListView) screen.findViewById(com.module.cloud.R.id.ip116_PullToRefresh_lv)).getRefreshableView();
		// Header rows come first, so the first data row sits at position first.
		final int first = rows.getHeaderViewsCount(); // the first row shown: the newest, an alarm clip
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for that row to be laid out before its view is tapped.
				return rows.getChildCount() > first;
			}
		}, 5000));
		String day = ((IP116sAlarm) rows.getItemAtPosition(first)).getAlarmDay();
		// getChildAt counts from the first visible row, so the position is offset by
		// getFirstVisiblePosition.
		host.tap(rows.getChildAt(first - rows.getFirstVisiblePosition()));
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.content_frame)
						instanceof IP116sAlarmPlaybackFragment;
			}
		}, 5000));
		// The playback fragment's title is the tapped alarm's day.
		assertEquals(day, ((TextView) screen.findViewById(R.id.ip116s_title_center_tv)).getText().toString());
	}

	/** Whether the list has loaded and shows "no records". */
	private boolean noRecords() {
		return host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Loaded means the progress bar exists and is gone; at that point the no-records
				// view must be visible.
				View loading = screen.findViewById(R.id.progressBar), none = screen.findViewById(R.id.noRecords);
				return loading != null && loading.getVisibility() == View.GONE && none.getVisibility() == View.VISIBLE;
			}
		}, 10000);
	}

	/** The format is asked for first; the formatted card holds no recordings, in playback nor in the alarm list. */
	@Test
	public void formattingAsksFirstThenGoesToTheCamera() {
		screen.findViewById(R.id.ip116s_live_setting_imgv).performClick();
		host.run(300);
		screen.findViewById(R.id.ip116s_sd_card_rlt).performClick();
		host.run(300);
		screen.findViewById(R.id.ip116s_sd_format_btn).performClick();
		host.run(300);
		// The format is sent only after OK in the confirm dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (String r : replies) {
					// A reply counts when its text holds both "sd_format" and "OK".
					if (r.contains("sd_format") && r.contains("OK")) {
						return true;
					}
				}
				return false;
			}
		}, 10000));
		// Two presses of back lead from the SD card page to the live screen.
		screen.findViewById(R.id.ip116s_title_left_imgb).performClick();
		host.run(300);
		screen.findViewById(R.id.ip116s_title_left_imgb).performClick();
		host.run(300);
		screen.findViewById(R.id.ip116s_live_playback_imgv).performClick();
		assertTrue("playback lists nothing", noRecords());
		screen.findViewById(R.id.ip116s_title_left_imgb).performClick();
		host.run(300);
		screen.findViewById(R.id.ip116s_live_notification_imgv).performClick();
		assertTrue("the alarm list is empty", noRecords());
		for (int i = 0; i < 2; i++) { // the card holds alarm clips again, as the other tests of this run expect
			// Each raised alarm adds one clip; two meet the minimum of 2 that the list tests wait
			// for.
			StandIns.devices().raiseAlarm(SignedIn.P70, "1", "Garden");
		}
	}
}
