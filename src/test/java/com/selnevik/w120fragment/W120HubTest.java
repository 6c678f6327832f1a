package com.selnevik.w120fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.custom.view.StatePealLenghtView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.standin.StandIns;
import com.selnevik.w120.W120RecordsInfo;
import com.base.database.AccesssoryBean;
import com.selnevik.w120plus.R;
import com.selnevik.w600.HubSession;
import com.selnevik.w600.HubTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The W120 hub's screens, opened from the device list into MainActivity's content_frame. */
@RunWith(RobolectricTestRunner.class)
public class W120HubTest extends HubTest {
	static final String HUB = "0101000000000001";

	public W120HubTest() {
		super(HUB, W120MainFragment.class);
	}

	/** A settings page, opened from the home's menu and the settings list. */
	private <T extends android.support.v4.app.Fragment> T setting(int row, Class<T> page) {
		// The order matters: open the home's menu, open settings, wait for the settings list, then
		// tap the row. The fragment is returned so tests can call its methods directly, as
		// delay.callback does.
		click(R.id.image_more);
		session.menu(R.id.setting_iv);
		session.until(activity, W120SettingFragment.class);
		click(row);
		return session.until(activity, page);
	}

	@Test
	public void theHomeSetsTheModesTheHubThenReports() throws Exception {
		open();
		click(R.id.aw1_h_disarm);
		assertTrue(session.shows(activity, R.id.text_status, text(R.string.aw1s_timed_group_disarm)));
		click(R.id.aw1_h_arm);
		assertTrue(session.shows(activity, R.id.text_status, text(R.string.aw1s_timed_group_arm)));
		// The arm request's msg.time must be in seconds. At 1,700,000,000,000 ms the current time
		// is 1,700,000,000 s, and the stored value has to lie within 60 of that.
		long time = new JSONObject(session.request("\"mode\":\"arm\"")).getJSONObject("msg").getLong("time");
		assertTrue("seconds, not truncated milliseconds: " + time, Math.abs(time - System.currentTimeMillis() / 1000) < 60);
		click(R.id.aw1_h_home);
		assertTrue(session.shows(activity, R.id.text_status, text(R.string.aw1s_timed_group_home_arm)));
	}

	@Test
	public void theHomeShowsTheHubOfflineAndTheDoorsLeftOpenWhenArmed() throws Exception {
		open();
		click(R.id.aw1_h_disarm);
		assertTrue(session.shows(activity, R.id.text_status, text(R.string.aw1s_timed_group_disarm)));
		// Takes the hub offline only for the assertion. The finally block brings it back even if
		// the offline label never appears.
		StandIns.devices().online(HUB, false);
		try {
			assertTrue(session.shows(activity, R.id.dev_offline, text(R.string.selnevik_main_device_list_offline)));
		} finally {
			StandIns.devices().online(HUB, true);
		}
		// Once the hub is online again, the status returns to disarm and the offline label is
		// hidden.
		assertTrue(session.shows(activity, R.id.text_status, text(R.string.aw1s_timed_group_disarm)));
		assertFalse(activity.findViewById(R.id.dev_offline).isShown());
		// A door left open while arming should appear, in brackets, in the dialog's device field.
		// The door is closed again in finally.
		StandIns.devices().door(HUB, "Front door", true);
		try {
			click(R.id.aw1_h_arm);
			assertTrue(until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					TextView doors = (TextView) HubSession.dialog().findViewById(R.id.pushmsg_device);
					return doors != null && "[Front door]".equals(doors.getText().toString());
				}
			}));
		} finally {
			StandIns.devices().door(HUB, "Front door", false);
		}
	}

	@Test
	public void sosShowsOnTheHomeUntilDisarmed() throws Exception {
		open();
		click(R.id.aw1_h_sos);
		assertTrue(session.shows(activity, R.id.text_status, text(R.string.aw1s_timed_group_sos)));
		click(R.id.aw1_h_disarm);
		assertTrue(session.shows(activity, R.id.text_status, text(R.string.aw1s_timed_group_disarm)));
	}

	@Test
	public void theDelaysSetAreTheHubsNextTime() throws Exception {
		open();
		// The exit delay varies from run to run, between 10 and 49: with the time ending in ...23
		// ms it is 33, and the alarm delay is 38. A value left over from an earlier run is
		// therefore unlikely to pass by chance.
		int exit = 10 + (int) (System.currentTimeMillis() % 40);
		W120SettingDelayFragment delay = setting(R.id.delay_rl, W120SettingDelayFragment.class);
		// true sets the arm delay and false the alarm delay, as the two TextViews checked at the
		// end show.
		delay.callback(exit, true);
		delay.callback(exit + 5, false);
		click(R.id.title_right_image);
		session.until(activity, W120SettingFragment.class);
		hubSays("exit", String.valueOf(exit));
		// The page is reopened so its fields are filled from the hub again, not from the fragment
		// that was just edited.
		click(R.id.delay_rl);
		session.until(activity, W120SettingDelayFragment.class);
		assertEquals(exit + "s", ((TextView) activity.findViewById(R.id.arm_delay_tv)).getText().toString());
		assertEquals((exit + 5) + "s", ((TextView) activity.findViewById(R.id.alarm_delay_tv)).getText().toString());
	}

	@Test
	public void theSirenToneSetIsTheHubsNextTime() throws Exception {
		open();
		setting(R.id.siren_rl, W120SettingSirenFragment.class);
		SwitchButton tone = (SwitchButton) activity.findViewById(R.id.switch_volume);
		// Asking for the opposite of the current state makes the test change the tone whichever
		// way it starts.
		final boolean wanted = !tone.isChecked();
		tone.performClick();
		StatePealLenghtView peal =
				(StatePealLenghtView) activity.findViewById(R.id.image_peal_lenght_state);
		click(R.id.rl_set_peal_length);
		// The opposite length is chosen: state 1 leads to 5 minutes, anything else to 1. The touch
		// then lands at x=1 for 1 minute or at the right edge, width-1, for 5.
		final int length = peal.getPealState() == 1 ? 5 : 1;
		// Draws the view once into a bitmap as wide as the view before the touch is sent.
		peal.draw(new Canvas(Bitmap.createBitmap(peal.getWidth(), 1, Bitmap.Config.ARGB_8888)));
		peal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				length == 1 ? 1 : peal.getWidth() - 1, 1, 0));
		click(R.id.title_right_image);
		session.until(activity, W120SettingFragment.class);
		hubSays("tone", wanted ? "1" : "0");
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The siren settings the app sent are kept under HUB + "WSiren" and must carry the
				// chosen length as "time".
				return session.memory.get(HUB + "WSiren").contains("\"time\":" + length);
			}
		}));
		click(R.id.siren_rl);
		session.until(activity, W120SettingSirenFragment.class);
		assertEquals(wanted, ((SwitchButton) activity.findViewById(R.id.switch_volume)).isChecked());
		assertEquals(length + " min", ((TextView) activity.findViewById(R.id.text_peal_length_value)).getText().toString());
	}

	@Test
	public void theFirmwareTheCloudOffersIsInstalledOnTheHub() throws Exception {
		open();
		// Gives a per-run version such as "1.3.42" (0 to 99 after the last dot), so the hub's
		// fw_ver can only match if the install happened.
		String offered = "1.3." + System.currentTimeMillis() % 100;
		cloud.setFirmware(HUB, offered, false);
		setting(R.id.others_rl, W120SettingOthersFragment.class);
		updateFirmware(R.id.custom_dialog_ok_1, W120UpdateProgressFragment.class);
		hubSays("fw_ver", offered);
	}

	@Test
	public void theTimeZoneSyncedIsConfirmedByTheHub() throws Exception {
		open();
		setting(R.id.time_rl, W120SettingTimeFragment.class);
		click(R.id.rl_sync_time);
		// btn_right is the confirm button of the sync dialog.
		HubSession.dialog().findViewById(R.id.btn_right).performClick();
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(R.string.ip116_time_set_success).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		back(W120SettingFragment.class);
		click(R.id.time_rl);
		session.until(activity, W120SettingTimeFragment.class);
		// The page shows the JVM's default time zone id, the same id that was synced.
		assertEquals(TimeZone.getDefault().getID(),
				((TextView) activity.findViewById(R.id.text_sync_time_value)).getText().toString());
	}

	@Test
	public void theRecordsListWhatHappenedOnTheHubPageByPage() throws Exception {
		open();
		// Ten alarms plus the arm below make eleven records, which the list's wait at 293 expects.
		for (int i = 1; i <= 10; i++) {
			StandIns.devices().raiseAlarm(HUB, "1", "Window " + i);
		}
		click(R.id.aw1_h_arm);
		assertTrue(session.shows(activity, R.id.text_status, text(R.string.aw1s_timed_group_arm)));
		click(R.id.image_more);
		session.menu(R.id.history_iv);
		session.until(activity, W120RecordsFragment.class);
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.PullToRefresh_lv))
				.getRefreshableView();
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() - list.getHeaderViewsCount() >= 11; // its ten alarms and the arm, over two pages
			}
		}));
		// The first row after the headers is the newest record, the arm. Its name is the
		// system-alarm text followed by the nickname the arm request carried.
		W120RecordsInfo newest = (W120RecordsInfo) list.getItemAtPosition(list.getHeaderViewsCount());
		String by = new JSONObject(session.request("\"mode\":\"arm\"")).getJSONObject("msg").getString("nickname");
		assertEquals(text(R.string.itemevent_sysalarm) + " " + by, newest.getAlarmName());
	}

	/** Taps the day on the calendar popped up, on the month it shows or the next. */
	private void pick(Calendar day) {
		// Reads the calendar popup that was shown last, then finds the month grid on screen: the
		// grid whose id equals the pager's current index.
		View popup = shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) popup.findViewById(R.id.w120_calendar_viewpager);
		GridView grid = (GridView) pager.findViewById(pager.getCurrentItem());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Calendar cell = Calendar.getInstance();
			cell.setTime((Date) grid.getAdapter().getItem(i));
			// Cells hold Dates, and they are compared by day of year and year, so the time of day
			// does not matter.
			if (cell.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
					&& cell.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				host.run(300);
				return;
			}
		}
		// If the day is not in the shown month, the code taps next month and tries again. The day
		// must therefore fall in the shown month or a later one.
		popup.findViewById(R.id.w120_next_month_imgv).performClick();
		host.run(300);
		pick(day);
	}

	/** The records of the days from..to picked on the records' calendar, once the hub has sent them. */
	private List<String> recordsOf(Calendar from, Calendar to, final String expected) {
		// title_right_image opens the calendar. The from and to days are picked in that order,
		// then OK opens the screened records page.
		click(R.id.title_right_image);
		pick(from);
		pick(to);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.w120_popwind_ok_btn).performClick();
		session.until(activity, W120ScreenRecordsFragment.class);
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.PullToRefresh_lv))
				.getRefreshableView();
		final List<String> names = new ArrayList<String>();
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// names is rebuilt on each poll, so it never holds rows from an earlier pass.
				// Header rows fail the instanceof check and are skipped.
				names.clear();
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					if (item instanceof W120RecordsInfo) {
						names.add(((W120RecordsInfo) item).getText());
					}
				}
				return names.contains(expected);
			}
		}));
		host.run(500);
		return names;
	}

	@Test
	public void theDaysPickedOnTheCalendarShowTheirRecordsOnce() throws Exception {
		// yesterday is moved to noon, so its alarm falls inside that day in any time zone offset
		// the JVM uses.
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		yesterday.set(Calendar.HOUR_OF_DAY, 12);
		// Taking the time modulo 100000 makes the names unique per run, so frequency counts find
		// only this run's alarms.
		String then = "Window at noon " + System.currentTimeMillis() % 100000;
		String now = "Window now " + System.currentTimeMillis() % 100000;
		StandIns.devices().raiseAlarm(HUB, "1", then, yesterday.getTimeInMillis() / 1000);
		StandIns.devices().raiseAlarm(HUB, "1", now);
		open();
		click(R.id.image_more);
		session.menu(R.id.history_iv);
		session.until(activity, W120RecordsFragment.class);
		List<String> names = recordsOf(yesterday, yesterday, then);
		// Exactly one match shows that the day is listed once and not repeated, and the second
		// assertion shows today is left out.
		assertEquals(1, Collections.frequency(names, then));
		assertFalse(names.contains(now));
		back(W120RecordsFragment.class);
		// Widening the range to today must add today's alarm without listing yesterday's twice.
		names = recordsOf(yesterday, today, now);
		assertEquals(1, Collections.frequency(names, then));
		assertEquals(1, Collections.frequency(names, now));
	}

	private FastListView accessories() {
		final FastListView list = (FastListView) activity.findViewById(R.id.aw1_setaccessory_listview);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the page lists rows and the latest dialog is no longer showing, so
				// the tests work on a loaded list.
				return rows(list).getCount() > 0 && HubSession.dialog() != null && !HubSession.dialog().isShowing();
			}
		}));
		return list;
	}

	/** The accessory rows, as the page's adapter holds them (the list adds its refresh header). */
	private static ListAdapter rows(ListView list) {
		// Unwrapping drops the refresh header, so row indexes count from the first accessory.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private int row(ListView list, String name) {
		for (int i = 0; i < rows(list).getCount(); i++) {
			if (name.equals(((AccesssoryBean) rows(list).getItem(i)).getmAcName())) {
				return i;
			}
		}
		// -1 means absent. Callers test > 0 for present, which also treats index 0 as absent.
		return -1;
	}

	/** "+" tapped: the hub learns a sensor; its name once the page lists it. */
	private String learn(final FastListView list) {
		click(R.id.title_right_image);
		// An array is used so the anonymous Callable can store the name. If several rows start
		// with "Detector ", the last one in list order wins.
		final String[] learned = new String[1];
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < rows(list).getCount(); i++) {
					String name = ((AccesssoryBean) rows(list).getItem(i)).getmAcName();
					learned[0] = name.startsWith("Detector ") ? name : learned[0];
				}
				return learned[0] != null;
			}
		}));
		return learned[0];
	}

	/** A sensor learned and deleted on the page, back sends no other sensor's name: each row's field tells its own. */
	@Test
	public void aSensorLearnedAndDeletedLeavesTheOthersNames() throws Exception {
		open();
		setting(R.id.accessory_rl, W120SettingAccessoryFragment.class);
		final FastListView list = accessories();
		final String learned = learn(list);
		final View[] item = new View[1];
		assertTrue("the learned sensor's row shows its name", until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the row views currently shown are searched. The match is the row whose name
				// field shows the learned name.
				for (int i = 0; i < list.getChildCount(); i++) {
					EditText name = (EditText) list.getChildAt(i).findViewById(R.id.ac_name);
					item[0] = name != null && name.getText().toString().equals(learned) ? list.getChildAt(i) : item[0];
				}
				return item[0] != null;
			}
		}));
		item[0].findViewById(R.id.aw1_btn_del).performClick();
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(list, learned) < 0;
			}
		}));
		click(R.id.title_left_image_back);
		session.until(activity, W120SettingFragment.class);
		click(R.id.accessory_rl);
		session.until(activity, W120SettingAccessoryFragment.class);
		FastListView shown = accessories();
		// After reopening, the other sensors keep their names at their own rows: 1, 2 and 4.
		assertEquals(1, row(shown, "Front door"));
		assertEquals(2, row(shown, "Hall motion"));
		assertEquals(4, row(shown, "Key fob"));
	}

	@Test
	public void anAccessoryLearnedIsRenamedAndDeleted() throws Exception {
		open();
		setting(R.id.accessory_rl, W120SettingAccessoryFragment.class);
		FastListView list = accessories();
		assertTrue(row(list, "Front door") > 0);
		assertTrue(row(list, "Key fob") > 0);
		String learned = learn(list);
		// The row view is built by the adapter for that row, and the rename is typed into its name
		// field.
		View item = rows(list).getView(row(list, learned), null, list);
		((EditText) item.findViewById(R.id.ac_name)).setText("Garage door");
		click(R.id.title_left_image_back);
		session.until(activity, W120SettingFragment.class);

		click(R.id.accessory_rl);
		session.until(activity, W120SettingAccessoryFragment.class);
		list = accessories();
		// After going back and reopening, the learned name must be gone, replaced by "Garage
		// door".
		assertFalse(row(list, learned) > 0);
		item = rows(list).getView(row(list, "Garage door"), null, list);
		item.findViewById(R.id.aw1_btn_del).performClick();
		final FastListView deleting = list;
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(deleting, "Garage door") < 0;
			}
		}));
		back(W120SettingFragment.class);
		click(R.id.accessory_rl);
		session.until(activity, W120SettingAccessoryFragment.class);
		list = accessories();
		assertTrue(row(list, "Front door") > 0);
		assertTrue(row(list, "Garage door") < 0);
	}
	@Test
	public void aTimedGroupSetIsTheHubsNextTime() throws Exception {
		open();
		W120TimedGroupFragment page = setting(R.id.arm_rl, W120TimedGroupFragment.class);
		// The minute is the current second of the minute, zero-padded: at ...045 s it is "45". The
		// saved timer must then contain "time":745, which is the hour with no leading zero
		// followed by the minute.
		final String min = String.format(Locale.US, "%02d", (int) (System.currentTimeMillis() / 1000 % 60));
		View group = ((ViewGroup) activity.findViewById(R.id.time_group_ll)).getChildAt(0);
		group.findViewById(R.id.group_mode_time_01).performClick();
		page.onBirthCallBack("07", min);
		SwitchButton enable = (SwitchButton) group.findViewById(R.id.group_switvhBtn_01);
		// Clicked only when off, so the first group always ends up enabled.
		if (!enable.isChecked()) {
			enable.performClick();
		}
		click(R.id.title_right_image);
		session.until(activity, W120SettingFragment.class);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String timer = session.memory.get(HUB + "timer");
				return timer != null && timer.contains("\"time\":7" + min);
			}
		}));
		click(R.id.arm_rl);
		session.until(activity, W120TimedGroupFragment.class);
		group = ((ViewGroup) activity.findViewById(R.id.time_group_ll)).getChildAt(0);
		assertEquals("07:" + min, ((TextView) group.findViewById(R.id.group_mode_time_01)).getText().toString());
		assertTrue(((SwitchButton) group.findViewById(R.id.group_switvhBtn_01)).isChecked());
	}

	@Test
	public void theEmailSwitchIsKeptInTheCloud() throws Exception {
		open();
		setting(R.id.message_rl, W120PushMessFragment.class);
		final SwitchButton email = (SwitchButton) activity.findViewById(R.id.indicatorLightSwitchBtn);
		// The starting state is taken from the cloud. The switch must show it before being
		// flipped, and the cloud must then hold the opposite.
		final boolean before = "1".equals(cloud.pushSettings(HUB).get("emailEn").getAsString());
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return email.isChecked() == before;
			}
		}));
		email.performClick();
		click(R.id.title_right_image);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ("1".equals(cloud.pushSettings(HUB).get("emailEn").getAsString())) != before;
			}
		}));
	}

	@Test
	public void aPushEmailIsAddedWithTheCodeMailedToIt() throws Exception {
		open();
		// The address is unique per run, so the code read back through mailedCode belongs to this
		// send.
		final String address = "alerts" + System.currentTimeMillis() % 100000 + "@example.com";
		setting(R.id.message_rl, W120PushMessFragment.class);
		SwitchButton email = (SwitchButton) activity.findViewById(R.id.indicatorLightSwitchBtn);
		if (!email.isChecked()) {
			email.performClick();
		}
		click(R.id.add_email_rl);
		session.until(activity, W120EmailVerifyFragment.class);
		((EditText) activity.findViewById(R.id.ip116s_email_verify_email)).setText(address);
		click(R.id.ip116_email_verify_send);
		((EditText) activity.findViewById(R.id.ip116_email_verify_code)).setText(session.mailedCode(address));
		click(R.id.ip116s_email_verify_bt);
		session.until(activity, W120PushMessFragment.class);
		assertTrue(cloud.pushEmails(HUB).contains(address));
	}

	@Test
	public void aSharedHubIsLeftFromItsSettings() throws Exception {
		// The owner's session shares the hub with the friend, and the screens are then opened as
		// the friend.
		new HubSession(host).shareWithFriendAsUser(HUB);
		open(new HubSession(host, HubSession.FRIEND, HubSession.FRIEND_PASSWORD));
		click(R.id.image_more);
		session.menu(R.id.setting_iv);
		session.until(activity, W120SettingSharedFragment.class);
		click(R.id.image_edit);
		((EditText) activity.findViewById(R.id.edit_myhub)).setText("Friend's Hub");
		click(R.id.title_left_image_back);
		assertTrue(until(renamed(HUB, "Friend's Hub")));
		// Renaming as the friend must leave the owner's alias in the cloud unchanged.
		assertEquals("Home Hub", cloud.deviceAlias(HUB));
		click(R.id.image_more);
		session.menu(R.id.setting_iv);
		session.until(activity, W120SettingSharedFragment.class);
		click(R.id.btn_delete);
		HubSession.dialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(session.left(HubSession.FRIEND, HUB));
	}

	private ListView networks() {
		final ListView list = (ListView) activity.findViewById(R.id.list_wifilist);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// More than one network is required, so join always has a network other than the
				// current one to pick.
				return list.getAdapter().getCount() > 1;
			}
		}));
		return list;
	}

	/** Picks a network other than the one named, and gives its key. */
	private String join(ListView list, String current) {
		// Takes row 1 when the current network is first, and row 0 otherwise. With "HomeNet" at 0
		// it picks row 1.
		int pick = current.equals(list.getAdapter().getItem(0)) ? 1 : 0;
		String ssid = (String) list.getAdapter().getItem(pick);
		session.tapRow(list, pick);
		((EditText) HubSession.dialog().findViewById(R.id.login_wifi_pass)).setText("secret-key");
		HubSession.dialog().findViewById(R.id.wifi_login_dialog_ok_1).performClick();
		return ssid;
	}

	private String currentWifi() {
		click(R.id.rl_wifi_sele);
		session.until(activity, W120SettingWifiFragment.class);
		networks();
		// The current network is read only after the list has loaded.
		return ((TextView) activity.findViewById(R.id.text_curren_wifi)).getText().toString();
	}

	@Test
	public void theHubJoinsTheWifiPicked() throws Exception {
		open();
		setting(R.id.others_rl, W120SettingOthersFragment.class);
		click(R.id.rl_network_dia);
		session.until(activity, W120SettingNetworkFragment.class);
		String before = currentWifi();
		String picked = join(networks(), before);
		// Only checks that a request carrying the picked SSID was sent.
		assertTrue(session.request("\"cmd\":2002", picked) != null);
		back(W120SettingNetworkFragment.class);
		assertEquals(picked, currentWifi());
	}

	@Test
	public void theHubInSetUpModeJoinsTheWifiPickedOverItsLan() throws Exception {
		open();
		setting(R.id.others_rl, W120SettingOthersFragment.class);
		click(R.id.rl_network_dia);
		session.until(activity, W120SettingNetworkFragment.class);
		String before = currentWifi();
		back(W120SettingNetworkFragment.class);
		StandIns.devices().setupDevice(HUB);
		try {
			click(R.id.rl_reconfig);
			session.until(activity, W120SetupWiFiFragment.class);
			click(R.id.setup_wifi_next);
			String picked = join(networks(), before);
			assertTrue(session.shows(activity, R.id.setup_wifi_tip, text(R.string.w120_setup_wifi_done)));
			back(W120SettingNetworkFragment.class);
			assertEquals(picked, currentWifi());
		} finally {
			// Restores the setup device from standin.setup.device, or its default when the
			// property is unset, even if the test fails.
			StandIns.devices().setupDevice(System.getProperty("standin.setup.device", "010d000000000002"));
		}
	}
}
