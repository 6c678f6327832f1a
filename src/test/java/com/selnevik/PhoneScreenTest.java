/*
 * Robolectric tests at a 360x640 dp xhdpi phone configuration that sign in through the SignedIn
 * helpers, open a settings page or a history list, and then check layout geometry. The reachable
 * helper asks the view's ancestors to scroll the whole view into sight and lets the host run 100
 * ms. It then compares the view's position in the window against the decor view's height. The
 * history test instead polls the current page until its list's first non-header row ends inside
 * the window.
 */
package com.selnevik;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import com.belrazo.activity.SettingsActivity;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.db20.SignedIn;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.w120plus.R;
import com.view.SwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Pages at a phone's size: what a job taps can be brought on screen, and a list shows its rows in the window. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneScreenTest {
	@Rule
	public final AndroidHost host = new AndroidHost();

	/** Whether the view, once its page is scrolled to it as a finger would, lies whole within the window. */
	private boolean reachable(Activity page, View view) {
		// The rectangle is in the view's own coordinates, so (0, 0, width, height) asks for the
		// whole view; true asks for an immediate scroll rather than an animated one.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		host.run(100);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// A 48 px view at window y 580 in a 640 px decor view ends at 628 and passes; at y 600 it
		// ends at 648 and fails, so a partly cut-off view counts as unreachable. A zero height
		// fails too.
		return view.isShown() && view.getHeight() > 0 && at[1] >= 0
				&& at[1] + view.getHeight() <= page.getWindow().getDecorView().getHeight();
	}

	@Test
	public void theP70SettingsReachTheRemoveDeviceRow() throws Exception {
		SignedIn.signIn(host);
		Activity screen = SignedIn.openP70(host, SignedIn.P70);
		screen.findViewById(R.id.ip116s_live_setting_imgv).performClick();
		host.run(300);
		assertTrue(reachable(screen, screen.findViewById(R.id.ip116s_delete_device_rlt)));
	}

	@Test
	public void theDb30DoNotDisturbPageReachesSaturday() throws Exception {
		com.belrazo.SignedIn.withDevices(host);
		SettingsActivity settings = com.belrazo.SignedIn.settingsFromCall(host);
		host.run(300);
		settings.findViewById(com.module.wdb80.R.id.settingChime_rl).performClick();
		host.run(300);
		settings.findViewById(com.module.wdb80.R.id.doNotDisturb_rl).performClick();
		host.run(300);
		SwitchButton timing = (SwitchButton) settings.findViewById(com.module.wdb80.R.id.chimeTiming_sb);
		// A click toggles the switch, so it is clicked only when off; the test then goes on with
		// timing on, whatever state the page opened with.
		if (!timing.isChecked()) {
			timing.performClick();
			host.run(300);
		}
		assertTrue(reachable(settings, settings.findViewById(com.module.wdb80.R.id.db30_chime_checkbox_sta)));
	}

	@Test
	public void theP70CloudHistoryShowsItsRowsInTheWindow() throws Exception {
		SignedIn.signIn(host);
		SignedIn.p70AlarmPushTapped(host);
		assertTrue("its first row lies whole within the window", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Activity page = host.current();
				PullToRefreshListView history = (PullToRefreshListView) page.findViewById(com.module.cloud.R.id.db20_PullToRefresh_lv);
				ListView rows = history == null ? null : history.getRefreshableView();
				// Returning false keeps the polling going while the list is missing, holds nothing
				// but header children, or is hidden. getChildCount includes headers, so with one
				// header the first data row is child 1.
				if (rows == null || rows.getChildCount() <= rows.getHeaderViewsCount() || !rows.isShown()) {
					return false;
				}
				int[] at = new int[2];
				rows.getLocationInWindow(at);
				// The row's bottom is relative to the list, so adding the list's window y gives
				// the row's bottom in window coordinates.
				return at[1] + rows.getChildAt(rows.getHeaderViewsCount()).getBottom() <= page.getWindow().getDecorView().getHeight();
			}
		}, 15000));
	}
}
