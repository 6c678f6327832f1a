/*
 * Tests the W600 hub's screens under Robolectric. Most tests open the hub through HubTest's
 * open(), which signs in, taps the hub in the device list and waits for H4MainFragment. They then
 * drive pages in W600MainActivity by taps, typed text or direct calls to a page's callbacks, and
 * check the result in three places: the app's memory cache of hub answers through hubSays,
 * payloads published to the hub's post topic through session.request, and the cloud's state
 * through StandIns. Tests that change shared StandIns state restore it in finally blocks. The GSM
 * add tests do not call open(); they build their session in gsmAddPage.
 */
package com.selnevik.w600;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.database.K1RecordsInfo;
import com.selnevik.MainApplication;
import com.selnevik.Sessions;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.JazzyViewPager;
import com.selnevik.activity.H4NetConfActivity;
import com.selnevik.activity.W600MainActivity;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.db20.SignedIn;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.host.ShadowPhoneCamera;
import com.selnevik.w120plus.R;
import com.selnevik.w600.fragment.D11SettingChangeAdminPwd;
import com.selnevik.w600.fragment.H4APGSMAddFragment;
import com.selnevik.w600.fragment.H4APSuccFragment;
import com.selnevik.w600.fragment.H4InteralSirenFragment;
import com.selnevik.w600.fragment.H4LanguageFragment;
import com.selnevik.w600.fragment.H4MainFragment;
import com.selnevik.w600.fragment.H4PasswordSetFragment;
import com.selnevik.w600.fragment.H4RecordsFragment;
import com.selnevik.w600.fragment.H4ScreenRecordsFragment;
import com.selnevik.w600.fragment.H4SettingApnFragment;
import com.selnevik.w600.fragment.H4SettingDelayFragment;
import com.selnevik.w600.fragment.H4SettingFragment;
import com.selnevik.w600.fragment.H4SettingMyHubFragment;
import com.selnevik.w600.fragment.H4SettingPhoneFragment;
import com.selnevik.w600.fragment.H4AddEmailFragment;
import com.selnevik.w600.fragment.H4NotificationsFragment;
import com.selnevik.w600.fragment.H4SettingAccessoryFragment;
import com.selnevik.w600.fragment.H4SettingFeedbackFragment;
import com.selnevik.w600.fragment.H4SettingOthersFragment;
import com.selnevik.w600.fragment.H4SettingDeviceInformationFragment;
import com.selnevik.w600.fragment.H4sUpdateProgressFragment;
import com.selnevik.w600.fragment.H4SettingSharedFragment;
import com.selnevik.w600.hue.H4SettingHueFragment;
import com.selnevik.w600.hue.HueAddFragment;
import com.selnevik.w600.hue.HueModeFragment;
import com.selnevik.w600.fragment.H4SMSPhoneFragment;
import com.selnevik.w600.fragment.H4SpeedNumberFragment;
import com.selnevik.w600.fragment.H4SettingTimeFragment;
import com.selnevik.w600.fragment.H4SettingWifiFragment;
import com.selnevik.w600.fragment.H4TimedGroupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The W600 hub's screens, in W600MainActivity as the device list starts it. */
@RunWith(RobolectricTestRunner.class)
public class W600HubTest extends HubTest {
	/**
	 * Id of the hub that open() reaches. It is handed to HubTest, which puts it in front of every
	 * memory key that hubSays and forget use, and the StandIns device and cloud calls here key on
	 * it as well.
	 */
	static final String W600 = "010a000000000001";
	/**
	 * Id that the GSM add tests scan as a hub label and expect to see bound to the signed-in user.
	 * The tests that can bind it ask the cloud to unbind it in finally blocks, so it is not left
	 * bound after them.
	 */
	private static final String NEW_HUB = "010a000000000002";

	public W600HubTest() {
		super(W600, H4MainFragment.class);
	}

	/**
	 * Taps the toolbar's right image to pop up the home menu, then taps the entry of that id. The
	 * order matters because session.menu reads Robolectric's latest popup window, which must
	 * already be the one this tap opened.
	 */
	private void menu(int item) {
		click(com.module.cloud.R.id.action_right_right_image);
		session.menu(item);
	}

	/** A settings page, opened from the home's menu and the settings list. */
	private <T extends Fragment> T setting(int row, Class<T> page) {
		// Each step waits for its page before the next tap, because click only lets the app run
		// 300 ms and the next row's view belongs to the page that must be showing.
		menu(R.id.setting_tv);
		session.until(activity, H4SettingFragment.class);
		click(row);
		// The page is returned typed, so a test can call its callbacks directly instead of driving
		// the pickers the page opens.
		return session.until(activity, page);
	}

	/** A page of My hub. */
	private <T extends Fragment> T myHub(int row, Class<T> page) {
		// My hub is reached through the settings list first; the row given then opens one of its
		// sub-pages.
		setting(R.id.my_hub_rl, H4SettingMyHubFragment.class);
		click(row);
		return session.until(activity, page);
	}

	@Test
	public void theHomeSetsTheScenesTheHubThenReports() throws Exception {
		// Each scene button is tapped in turn, and its label is checked before the next tap. The
		// three labels differ, so a label left over from the previous scene cannot pass the next
		// check.
		open();
		assertTrue(activity instanceof W600MainActivity);
		click(R.id.k1maindisarm);
		assertTrue(session.shows(activity, R.id.dev_mode, text(R.string.h4_h_disarm)));
		click(R.id.k1mainarm);
		assertTrue(session.shows(activity, R.id.dev_mode, text(R.string.h4_h_arm)));
		click(R.id.k1mainhome);
		assertTrue(session.shows(activity, R.id.dev_mode, text(R.string.h4_h_home)));
	}

	/** The home's camera tile (the first camera after the hub), played once the camera has told its settings. */
	private View playedCameraTile() {
		// The camera pager is taken as the last child of the home's tile container, and item 1 is
		// made current before anything is read from it.
		ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.aw1_h_sensorctrl);
		final JazzyViewPager pager = (JazzyViewPager) tiles.getChildAt(tiles.getChildCount() - 1);
		pager.setCurrentItem(1);
		// The camera id comes from the app's cache. Its fw_version entry in the memory cache
		// turning non-empty is taken as the sign that the camera has told its settings, and only
		// then is play tapped.
		final String camera = MainApplication.mApp.getCache().getIP116DeviceId();
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !session.memory.get(camera + "fw_version").isEmpty();
			}
		}));
		// The tile is looked up by the same position 1 that setCurrentItem used. The callers check
		// that the tap worked by the play button going GONE.
		View tile = pager.findViewFromObject(1);
		tile.findViewById(R.id.aw1_video_play_imgb).performClick();
		return tile;
	}

	/** The home's camera tile plays, takes a snapshot and starts a recording. */
	@Test
	public void theHomesCameraTilePlaysAndTakesPictures() throws Exception {
		open();
		View tile = playedCameraTile();
		assertEquals(View.GONE, tile.findViewById(R.id.aw1_video_play_imgb).getVisibility());
		String camera = MainApplication.mApp.getCache().getIP116DeviceId();
		// Snapshot files are counted before the tap, or 0 when the folder does not exist yet. The
		// wait below then passes only for a file added after it: with 3 files before, it needs 4.
		final File pictures = new File(SystemUtility.getSnapshotPath(camera));
		final int taken = pictures.exists() ? pictures.list().length : 0;
		tile.findViewById(R.id.ip116s_video_snapshot_imgv).performClick();
		// Record is tapped right after the snapshot. Once the picture has landed, the recording
		// bar must be visible, and the record button is tapped a second time before the test ends.
		tile.findViewById(R.id.ip116s_video_record_imgv).performClick();
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pictures.exists() && pictures.list().length > taken;
			}
		}));
		assertEquals(View.VISIBLE, tile.findViewById(R.id.aw1_video_rec_rlt).getVisibility());
		tile.findViewById(R.id.ip116s_video_record_imgv).performClick();
	}

	/** Privacy turned on from the played camera tile and confirmed: a recording tapped then saves nothing. */
	@Test
	public void privacyConfirmedOnTheCameraTileStopsItsRecordings() throws Exception {
		open();
		View tile = playedCameraTile();
		((SwitchButton) tile.findViewById(R.id.aw1_home_priv_sbtn)).setChecked(false);
		HubSession.dialog().findViewById(R.id.prv_dialog_ok).performClick();
		File records = new File(SystemUtility.getRecordPath(MainApplication.mApp.getCache().getIP116DeviceId()));
		// Recordings are counted before record is tapped, or 0 without a folder, and the count
		// must be the same right after the tap: 2 before means 2 after.
		int saved = records.exists() ? records.list().length : 0;
		tile.findViewById(R.id.ip116s_video_record_imgv).performClick();
		assertEquals("nothing recorded", saved, records.exists() ? records.list().length : 0);
	}

	@Test
	public void sosShowsOnTheHomeUntilDisarmed() throws Exception {
		open();
		// SOS must show on the home, and the hub's AlarmState must become "1". Disarming must then
		// bring back both the disarm label and an AlarmState of "0".
		click(R.id.k1mainsos);
		assertTrue(session.shows(activity, R.id.dev_mode, text(R.string.h4_h_sos)));
		hubSays("AlarmState", "1");
		click(R.id.k1maindisarm);
		assertTrue(session.shows(activity, R.id.dev_mode, text(R.string.h4_h_disarm)));
		hubSays("AlarmState", "0");
	}

	@Test
	public void anExitDelaySetIsTheHubsNextTime() throws Exception {
		open();
		// A delay from 10 to 49 s, taken from the clock so that it will likely differ from the
		// hub's current value. For example, a time whose remainder by 40 is 37 gives "47".
		String delay = String.valueOf(10 + System.currentTimeMillis() % 40);
		H4SettingDelayFragment page = setting(R.id.delay_rl, H4SettingDelayFragment.class);
		// The page's picker callback is called directly with the value and true, instead of
		// driving the picker.
		page.callback(Integer.parseInt(delay), true);
		hubSays("ArmDelayTime", delay);
		back(H4SettingFragment.class);
		// The kept answer is dropped before the page opens again, so the row can show "47s" only
		// from a fresh answer of the hub, not from what the app held before.
		forget("ArmDelayTime");
		click(R.id.delay_rl);
		session.until(activity, H4SettingDelayFragment.class);
		assertTrue(session.shows(activity, R.id.arm_delay_tv, delay + "s"));
	}

	@Test
	public void theInternalSirenTimeSetIsTheHubsNextTime() throws Exception {
		open();
		// Forgotten before the page opens, so the hubSays below waits for the hub's answer to this
		// page's request rather than for an older value.
		forget("HostSirenTime");
		H4InteralSirenFragment siren = myHub(R.id.interal_siren_rl, H4InteralSirenFragment.class);
		String[] times = activity.getResources().getStringArray(R.array.h4_siren_time_list);
		// Takes the entry after the hub's current index in the siren-time list, wrapping around at
		// the end. With three entries and the hub on 2, the pick is 0.
		int pick = (Integer.parseInt(hubSays("HostSirenTime")) + 1) % times.length;
		click(R.id.siren_time_rl);
		// The tap opens the time row's chooser, and the chooser's callback is then called with the
		// pick directly.
		siren.callback(pick);
		hubSays("HostSirenTime", String.valueOf(pick));
		back(H4SettingMyHubFragment.class);
		// As with the delay, the reopened page can show times[pick] only from a fresh answer of
		// the hub.
		forget("HostSirenTime");
		click(R.id.interal_siren_rl);
		session.until(activity, H4InteralSirenFragment.class);
		assertTrue(session.shows(activity, R.id.siren_time_tv, times[pick]));
	}

	@Test
	public void theTimeIsSyncedAndTheDateFormatIsTheHubsNextTime() throws Exception {
		open();
		H4SettingTimeFragment time = setting(R.id.time_rl, H4SettingTimeFragment.class);
		click(R.id.rl_sync_time);
		// Confirms the sync in the dialog's right button. The result dialog must then report
		// success, and it is dismissed before the date format is changed.
		HubSession.dialog().findViewById(R.id.btn_right).performClick();
		assertTrue(dialogSays(R.id.text_content, R.string.ip116_time_set_success));
		HubSession.dialog().dismiss();
		// The next of the three formats after the one the app's cache holds: 2 gives 0, and 0
		// gives 1.
		int format = (MainApplication.getInstance().getCache().getDeviceTime() + 1) % 3;
		time.onBirthCallBack(format, "");
		hubSays("DateFormat", String.valueOf(format));
		back(H4SettingFragment.class);
		// The cache is then set to yet another format; for example, format 1 stores 2. The row can
		// then show the expected text only if the page gets the format anew, instead of using the
		// value just stored.
		MainApplication.getInstance().getCache().setDeviceTime(String.valueOf((format + 1) % 3));
		click(R.id.time_rl);
		session.until(activity, H4SettingTimeFragment.class);
		// The expected row text for each format: 1 is month/day/year, 2 is day/month/year and 0 is
		// year/month/day, each built from the app's own strings.
		String shown = format == 1 ? text(R.string.selnevik_month) + "/" + text(R.string.selnevik_day) + "/" + text(R.string.selnevik_year)
				: format == 2 ? text(R.string.selnevik_day) + "/" + text(R.string.selnevik_month) + "/" + text(R.string.selnevik_year)
				: text(R.string.selnevik_year) + "/" + text(R.string.selnevik_month) + "/" + text(R.string.selnevik_day);
		assertTrue(session.shows(activity, R.id.text_date_format_value, shown));
	}

	@Test
	public void aLanguagePickedIsTheHubsNextTime() throws Exception {
		open();
		forget("language");
		H4LanguageFragment page = setting(R.id.language_rl, H4LanguageFragment.class);
		final ListView list = (ListView) page.getView().findViewById(R.id.language_lv);
		String[] codes = activity.getResources().getStringArray(R.array.h4_language_code);
		// Picks the code after the hub's current one in the code list. A code not in the list
		// gives index -1, which picks row 0.
		final int pick = (Arrays.asList(codes).indexOf(hubSays("language")) + 1) % codes.length;
		session.tapRow(list, pick);
		hubSays("language", codes[pick]);
		back(H4SettingFragment.class);
		forget("language");
		click(R.id.language_rl);
		session.until(activity, H4LanguageFragment.class);
		// On each check the list is looked up from the activity, where it may be null until the
		// reopened page has its view. Its checked row must become the pick.
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView again = (ListView) activity.findViewById(R.id.language_lv);
				return again != null && again.getCheckedItemPosition() == pick;
			}
		}));
	}

	@Test
	public void theAdminCodeChangedIsTheHubsNextTime() throws Exception {
		open();
		final MainApplication app = MainApplication.getInstance();
		forget("PasswdUserList");
		setting(R.id.password_set_rl, H4PasswordSetFragment.class);
		// PasswdUserList is a JSON array of users. After the loop, admin holds the Passwd of the
		// last entry whose UserType is "0", or null when there is none.
		org.json.JSONArray users = new org.json.JSONArray(hubSays("PasswdUserList"));
		String admin = null;
		for (int i = 0; i < users.length(); i++) {
			admin = "0".equals(users.getJSONObject(i).getString("UserType")) ? users.getJSONObject(i).getString("Passwd") : admin;
		}
		final String old = admin;
		// This wait makes the app's W600Hub_password agree with that code before the change page
		// is opened, because the change page is then given the old code as its first entry.
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return old.equals(app.W600Hub_password);
			}
		}));
		// Switches between two codes, so the new code always differs from the old one: a hub on
		// "2468" gets "1357", and any other code gets "2468".
		final String code = old.equals("2468") ? "1357" : "2468";
		click(R.id.admin_password_rl);
		session.until(activity, D11SettingChangeAdminPwd.class);
		// The same field takes the old code, then the new code twice, with 500 ms between entries
		// so the page can move from step to step. The wait after the loop expects the page to go
		// back to the password page by itself.
		for (String typed : new String[]{old, code, code}) {
			((EditText) activity.findViewById(R.id.etPassWord)).setText(typed);
			host.run(500);
		}
		session.until(activity, H4PasswordSetFragment.class);
		// Puts the app's field back to the old code, so the final wait passes only if reopening
		// the page loads the new code from the hub.
		app.W600Hub_password = old;
		back(H4SettingFragment.class);
		click(R.id.password_set_rl);
		session.until(activity, H4PasswordSetFragment.class);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return code.equals(app.W600Hub_password);
			}
		}));
	}

	@Test
	public void theDuressCodeChangedIsTheHubsNextTime() throws Exception {
		open();
		final MainApplication app = MainApplication.getInstance();
		forget("PasswdUserList");
		setting(R.id.password_set_rl, H4PasswordSetFragment.class);
		// The first call waits for the list. The app then runs 300 ms more, and the list is read
		// again, and that later value decides the code.
		hubSays("PasswdUserList");
		host.run(300);
		// Chooses "9753" if the cached list's text holds the quoted string "8642" anywhere, and
		// "8642" otherwise, so the new code differs from one already set.
		final String code = hubSays("PasswdUserList").contains("\"8642\"") ? "9753" : "8642";
		click(R.id.duress_password_rl);
		((EditText) activity.findViewById(R.id.etPassWord)).setText(app.W600Hub_password);
		host.run(500);
		for (int i = 0; i < 2; i++) {
			((EditText) activity.findViewById(R.id.etPassWord2)).setText(code);
			host.run(500);
		}
		session.until(activity, H4PasswordSetFragment.class);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Passes once the first entry with UserType "17" in the cached list holds the new
				// code. It returns false while no such entry exists.
				org.json.JSONArray users = new org.json.JSONArray(session.memory.get(W600 + "PasswdUserList"));
				for (int i = 0; i < users.length(); i++) {
					if ("17".equals(users.getJSONObject(i).getString("UserType"))) {
						return code.equals(users.getJSONObject(i).getString("Passwd"));
					}
				}
				return false;
			}
		}));
	}

	@Test
	public void theWifiListShowsTheNetworksTheHubSees() throws Exception {
		open();
		setting(R.id.others_rl, H4SettingOthersFragment.class);
		click(R.id.rl_network_dia);
		click(R.id.rl_wifi_sele);
		final ListView list = (ListView) activity.findViewById(R.id.list_wifilist);
		// Waits for at least three rows, because the steps below need an "Office" row and the
		// footer row.
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= 3;
			}
		}));
		assertFalse("the hub's network", ((TextView) activity.findViewById(R.id.text_curren_wifi)).getText().toString().isEmpty());
		// Taps every row whose item is a wifiBean with the SSID "Office"; rows holding items of
		// other types are skipped by the instanceof check.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof H4SettingWifiFragment.wifiBean && "Office".equals(((H4SettingWifiFragment.wifiBean) row).getWifiSsid())) {
				session.tapRow(list, i);
			}
		}
		((EditText) HubSession.dialog().findViewById(R.id.login_wifi_pass)).setText("office-key");
		// The password dialog that the row tap opened takes the key and is confirmed. The
		// current-network label must then read "Office", and the result dialog must show the
		// switch message.
		HubSession.dialog().findViewById(R.id.wifi_login_dialog_ok_1).performClick();
		assertTrue(session.shows(activity, R.id.text_curren_wifi, "Office"));
		assertTrue("the result dialog", dialogSays(R.id.login_wifi_others, R.string.selnevik_toast_wangluoqiehuangchenggong));
		HubSession.dialog().findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();
		// A network typed in: "open" picked in a dialog cancelled, a password typed in the next, no type picked.
		View others = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.foot_rl_others);
		others.performClick();
		HubSession.dialog().findViewById(R.id.type_rlt).performClick();
		session.menu(R.id.opne_tv);
		HubSession.dialog().findViewById(R.id.wifi_other_dialog_cancel_1).performClick();
		others.performClick();
		((EditText) HubSession.dialog().findViewById(R.id.login_wifi_other_name)).setText("Lab");
		((EditText) HubSession.dialog().findViewById(R.id.login_wifi_other_pass)).setText("lab-key");
		// Forgotten just before the send, so hubSays waits for the Encrypt value that the hub
		// reports for this typed network, and only "WEP" passes.
		forget("Encrypt");
		HubSession.dialog().findViewById(R.id.wifi_other_dialog_ok_1).performClick();
		hubSays("Encrypt", "WEP");
	}

	@Test
	public void aHubReconfiguredJoinsTheNetworkPickedAndIsBoundAgain() throws Exception {
		open();
		setting(R.id.others_rl, H4SettingOthersFragment.class);
		click(R.id.rl_network_dia);
		// StandIns.devices() is set to take this hub through set-up. The finally block always
		// restores the id from the system property, or the default id when the property is unset.
		StandIns.devices().setupDevice(W600);
		try {
			click(R.id.rl_reconfig);
			// host.current() is the set-up activity that the reconfigure tap started; the three
			// next buttons then step through its pages.
			final FragmentActivity setup = (FragmentActivity) host.current();
			assertTrue(setup instanceof H4NetConfActivity);
			for (int next : new int[]{R.id.btn_aw1_bg_next, R.id.aw1_ap_one_next_btn, R.id.aw1_ap_next_btn}) {
				setup.findViewById(next).performClick(); // the last one sends the user to the phone's Wi-Fi settings
			}
			// SignedIn.phoneOn sets the network the phone reports, here the hub's access point.
			// host.returnTo then brings the set-up back to the front.
			SignedIn.phoneOn("W600 Alarm 1A2B");
			host.returnTo(setup);
			final ListView networks = (ListView) setup.findViewById(R.id.h4_ap_list);
			assertTrue("the hub's networks and Others", until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return networks.getAdapter() != null && networks.getAdapter().getCount() == 4;
				}
			}));
			// Row 0 is tapped and its key typed. The cloud's requests so far are cleared, so
			// cloudGot below can only match a bind sent after this confirm.
			session.tapRow(networks, 0);
			((EditText) HubSession.dialog().findViewById(R.id.login_wifi_pass)).setText("home-secret");
			StandIns.cloud().clearRequests();
			HubSession.dialog().findViewById(R.id.wifi_login_dialog_ok_1).performClick();
			host.run(1000);
			// After a second, the phone reports the home network. The 40 s wait below leaves 10 s
			// beyond the 30 s check that the comment names.
			SignedIn.phoneOn("Home-WiFi");
			// the phone's network is checked 30 s (of the main looper's clock) after the send
			assertTrue("bound again", host.runUntil(SignedIn.cloudGot("/uac/SET/addDevice/", W600), 40000));
			assertTrue("the success page", until(setUpShows(setup, H4APSuccFragment.class)));
		} finally {
			StandIns.devices().setupDevice(System.getProperty("standin.setup.device", "010d000000000002"));
		}
	}

	@Test
	public void aGsmHubScannedFromTheListsAddEntryIsBound() throws Exception {
		FragmentActivity setup = gsmAddPage(NEW_HUB); // the label on the hub
		try {
			// Next sends the add. The cloud must then list NEW_HUB under the user, and the set-up
			// must reach its success page.
			session.click(setup, R.id.ap_next_btn);
			assertTrue("bound", until(newHubBound()));
			assertTrue("the success page", until(setUpShows(setup, H4APSuccFragment.class)));
		} finally {
			// Asks the cloud to unbind NEW_HUB from the user through the app's own delete URL;
			// this runs in finally, so it happens even when an assertion fails.
			new URL(SystemUtility.delteDevice2(HubSession.EMAIL, NEW_HUB)).openStream().close();
		}
	}

	/** The hub is still its former owner's, so the first add fails; once the owner lets it go, Retry binds it. */
	@Test
	public void aGsmHubAddRetriedAfterAFailureIsBound() throws Exception {
		// The friend signs in and binds NEW_HUB with admin access, through the same add URL the
		// app builds, leaving the other fields empty.
		Sessions.loggedIn(HubSession.FRIEND, HubSession.FRIEND_PASSWORD);
		new URL(SystemUtility.addDevice2(HubSession.FRIEND, NEW_HUB, "", "admin", "", "", "")).openStream().close();
		// The friend's unbind URL is built up front, because it is used both to let the hub go in
		// the middle of the test and in the cleanup.
		String letGo = SystemUtility.delteDevice2(HubSession.FRIEND, NEW_HUB);
		FragmentActivity setup = gsmAddPage(NEW_HUB);
		try {
			session.click(setup, R.id.ap_next_btn);
			assertTrue("the retry dialog", until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return HubSession.dialog() != null && HubSession.dialog().findViewById(R.id.gsm_retry_btn) != null;
				}
			}));
			// The hub is let go only once the retry dialog is showing, so the first attempt must
			// already have failed while the friend still held it.
			new URL(letGo).openStream().close();
			HubSession.dialog().findViewById(R.id.gsm_retry_btn).performClick();
			assertTrue("bound", until(newHubBound()));
			assertTrue("the success page", until(setUpShows(setup, H4APSuccFragment.class)));
		} finally {
			// The cleanup checks both accounts, because a failure can stop the test with the hub
			// bound on either side.
			if (cloud.devicesOf(HubSession.FRIEND).contains(NEW_HUB)) {
				new URL(letGo).openStream().close();
			}
			if (cloud.devicesOf(HubSession.EMAIL).contains(NEW_HUB)) {
				new URL(SystemUtility.delteDevice2(HubSession.EMAIL, NEW_HUB)).openStream().close();
			}
		}
	}

	/** The user goes back out of the set-up while the add is on its way; the cloud then refuses the label read. */
	@Test
	public void aGsmAddRefusedAfterTheSetUpIsLeftIsLetGo() throws Exception {
		FragmentActivity setup = gsmAddPage("not-a-hub-label");
		// Every cloud reply is held back 1 s, so the answer to this label arrives after the set-up
		// has been left.
		cloud.delayReplies(1000);
		try {
			setup.findViewById(R.id.ap_next_btn).performClick();
			// Back is pressed every 100 ms until the host's current activity is no longer the
			// set-up, because pages inside it may take the first presses.
			while (host.current() == setup) {
				setup.onBackPressed();
				host.run(100);
			}
			// Two more seconds let the held-back reply arrive after the set-up is gone.
			// delayReplies is reset to 0 even when the loop fails.
			host.run(2000);
		} finally {
			cloud.delayReplies(0);
		}
		// The set-up activity must still be destroyed after the late reply has been handled.
		assertTrue(setup.isDestroyed());
	}

	/** The GSM hub's add page, the code on the label read by the phone's camera. */
	private FragmentActivity gsmAddPage(String label) throws Exception {
		// The session is set directly because open() is not used. Its broker listener never
		// connects here, so HubTest's close has nothing to stop.
		session = new HubSession(host);
		FragmentActivity setup = SignedIn.addDevice(host, SignedIn.deviceList(host), R.id.devices_add_w600);
		// Camera and storage permissions are granted before the scan is tapped.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		session.click(setup, R.id.gsm_ap_tv);
		session.click(setup, R.id.add_gsm_scan);
		// The phone's camera is pointed at the label before the surfaces are made ready. The
		// finally block clears it again, whether or not the code was read.
		ShadowPhoneCamera.pointAt(label);
		try {
			host.surfacesReady(setup.getWindow().getDecorView());
			assertTrue("the code read", until(setUpShows(setup, H4APGSMAddFragment.class)));
		} finally {
			ShadowPhoneCamera.pointAt(null);
		}
		return setup;
	}

	/** Whether the new hub is the user's in the cloud. */
	private Callable<Boolean> newHubBound() {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Reads the cloud's device list for the signed-in user each time the condition is
				// checked.
				return cloud.devicesOf(HubSession.EMAIL).contains(NEW_HUB);
			}
		};
	}

	/** Whether the hub's set-up shows the page of that type. */
	private static Callable<Boolean> setUpShows(final FragmentActivity setup, final Class<? extends Fragment> page) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Looks in the set-up's frame_root_net_config, where its pages are shown, so pages
				// in the hub's own content_frame do not count.
				return page.isInstance(setup.getSupportFragmentManager().findFragmentById(R.id.frame_root_net_config));
			}
		};
	}

	@Test
	public void theRecordsListWhatWasSetOnTheHub() throws Exception {
		// Two alarms are raised before the app opens, and arming afterwards adds a record of its
		// own. The list below is expected to hold all three.
		StandIns.devices().raiseAlarm(W600, "1", "Remote");
		StandIns.devices().raiseAlarm(W600, "1", "Back window");
		open();
		click(R.id.k1mainarm);
		assertTrue(session.shows(activity, R.id.dev_mode, text(R.string.h4_h_arm)));
		menu(R.id.history_tv);
		session.until(activity, H4RecordsFragment.class);
		// The pull-to-refresh view wraps the real ListView. Counts below subtract its header rows,
		// so "more than one" means at least two records.
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.PullToRefresh_lv)).getRefreshableView();
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() > 1;
			}
		}));
		K1RecordsInfo newest = null;
		// Takes the first item that is a K1RecordsInfo, in adapter order, as the newest. The loop
		// stops as soon as one is found and skips items of other types.
		for (int i = 0; i < list.getAdapter().getCount() && newest == null; i++) {
			Object item = list.getAdapter().getItem(i);
			newest = item instanceof K1RecordsInfo ? (K1RecordsInfo) item : null;
		}
		assertEquals("13", newest.getItemEvent());
		// After this tap, the joined name/event string, for example "Remote/1;Back window/1;",
		// must hold the Remote alarm and no event "13" record.
		click(com.module.cloud.R.id.action_menu_conent_right);
		String alarms = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			alarms += item instanceof K1RecordsInfo ? ((K1RecordsInfo) item).getItemName() + "/" + ((K1RecordsInfo) item).getItemEvent() + ";" : "";
		}
		assertTrue(alarms, alarms.contains("Remote/1;") && !alarms.contains("/13;"));
		// Each expected row text pairs a name with entry 1 of itemevent_list, because both alarms
		// were raised with event "1".
		String event = activity.getResources().getStringArray(R.array.itemevent_list)[1];
		final List<String> named = Arrays.asList("Remote " + event, "Back window " + event);
		assertTrue(rows(list).toString(), rows(list).containsAll(named));
		assertFalse("rows, so no \"No record\"", activity.findViewById(R.id.no_record).isShown());
		click(com.module.cloud.R.id.action_right_right_image); // the date search, today picked
		session.menu(R.id.w120_popwind_ok_btn);
		// The date search shows its results on H4ScreenRecordsFragment, which has a list of its
		// own that is looked up afresh.
		session.until(activity, H4ScreenRecordsFragment.class);
		final ListView found = ((PullToRefreshListView) activity.findViewById(R.id.PullToRefresh_lv)).getRefreshableView();
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(found).containsAll(named);
			}
		}));
		assertFalse(activity.findViewById(R.id.no_record).isShown());
		back(H4RecordsFragment.class);
		click(com.module.cloud.R.id.action_right_right_image); // the date search, a day of last month picked
		// The calendar popup steps back one month. Its pager's current page is a GridView found by
		// an id equal to the pager's current position.
		View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		calendar.findViewById(R.id.w120_pre_month_imgv).performClick();
		host.run(500);
		ViewPager months = (ViewPager) calendar.findViewById(R.id.w120_calendar_viewpager);
		GridView days = (GridView) months.findViewById(months.getCurrentItem());
		// Last month's index, 0-based like Date.getMonth: January (0) gives 11, and March (2)
		// gives 1.
		int lastMonth = (Calendar.getInstance().get(Calendar.MONTH) + 11) % 12;
		// Only the day cells laid out are checked, and the cell for the 15th of last month is
		// tapped.
		for (int i = 0; i < days.getChildCount(); i++) {
			Date day = (Date) days.getAdapter().getItem(i);
			if (day.getMonth() == lastMonth && day.getDate() == 15) {
				days.performItemClick(days.getChildAt(i), i, i);
			}
		}
		session.menu(R.id.w120_popwind_ok_btn);
		session.until(activity, H4ScreenRecordsFragment.class);
		assertTrue("no record that day", until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.no_record).isShown();
			}
		}));
	}

	/** What the records list's rows show. */
	private static List<String> rows(ListView list) {
		// Each row is built fresh with getView, so every adapter position is read, not just the
		// rows on screen. Rows without an alarm_name view, such as headers, are skipped.
		List<String> shown = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.alarm_name);
			if (name != null) {
				shown.add(name.getText().toString());
			}
		}
		return shown;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the words measured as on a phone's screen
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aTapAtTheRecordsBackButtonsCentreLeavesTheRecords() throws Exception {
		open();
		menu(R.id.history_tv);
		session.until(activity, H4RecordsFragment.class);
		// The screen qualifiers and native graphics set above fix how the title bar is laid out
		// when host.tap hits the back button. The home must then be shown again.
		host.tap(activity.findViewById(com.module.cloud.R.id.action_menuAndback));
		session.until(activity, H4MainFragment.class);
	}

	@Test
	public void aTimedGroupSetIsTheHubsNextTime() throws Exception {
		open();
		H4TimedGroupFragment page = setting(R.id.arm_rl, H4TimedGroupFragment.class);
		final ListView groups = (ListView) activity.findViewById(R.id.list_record);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for at least one group, because row 0 is edited below.
				return groups.getAdapter().getCount() > 0;
			}
		}));
		// The minute is the current second of the clock, padded to two digits: 7 gives "07".
		final String min = String.format(Locale.US, "%02d", (int) (System.currentTimeMillis() / 1000 % 60));
		View group = groups.getAdapter().getView(0, null, groups);
		group.findViewById(R.id.group_mode_time_01).performClick();
		// The row's first time view is tapped, then the page's time callback gets hour "06" and
		// that minute.
		page.onBirthCallBack("06", min);
		// Row 0's view is built again after the callback, so the switch that is read and tapped is
		// the adapter's current one. The switch is only tapped when unchecked, so the group ends
		// enabled.
		group = groups.getAdapter().getView(0, null, groups);
		SwitchButton enable = (SwitchButton) group.findViewById(R.id.group_switvhBtn_01);
		if (!enable.isChecked()) {
			enable.performClick();
		}
		// The toolbar's right image saves the groups and goes back to the settings page. The hub's
		// STMGroups must then hold "06" followed by the minute, for example "0607".
		click(com.module.cloud.R.id.action_right_right_image);
		session.until(activity, H4SettingFragment.class);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String stm = session.memory.get(W600 + "STMGroups");
				return stm != null && stm.contains("06" + min);
			}
		}));
		click(R.id.arm_rl);
		session.until(activity, H4TimedGroupFragment.class);
		final ListView again = (ListView) activity.findViewById(R.id.list_record);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An empty adapter means the reopened page has no reply yet. Otherwise row 0 must
				// read "06:07" with its switch checked.
				if (again.getAdapter().getCount() == 0) {
					return false;
				}
				View row = again.getAdapter().getView(0, null, again);
				return ("06:" + min).equals(((TextView) row.findViewById(R.id.group_mode_time_01)).getText().toString())
						&& ((SwitchButton) row.findViewById(R.id.group_switvhBtn_01)).isChecked();
			}
		}));
	}

	@Test
	public void myHubsNameAndSwitchesReachTheHubAndTheCloud() throws Exception {
		open();
		// The three flags are forgotten first, so the hubSays calls below read this page's answer.
		forget("JammingDetectEn", "TamperDetectEn", "sound_en");
		setting(R.id.my_hub_rl, H4SettingMyHubFragment.class);
		// Each expected value is the opposite of the hub's current one, because each switch is
		// tapped once. A hub at "1" expects false, and any other value expects true.
		final boolean jamming = !"1".equals(hubSays("JammingDetectEn"));
		final boolean tamper = !"1".equals(hubSays("TamperDetectEn"));
		final boolean keypad = !"1".equals(hubSays("sound_en"));
		host.run(300);
		// A name such as "Hub 42", taken from the clock.
		final String name = "Hub " + System.currentTimeMillis() % 1000;
		click(R.id.image_edit);
		((EditText) activity.findViewById(R.id.edit_myhub)).setText(name);
		for (int id : new int[]{R.id.switch_jamming, R.id.switch_tampering_alarm, R.id.switch_keyboard_press}) {
			activity.findViewById(id).performClick();
		}
		// Going back saves. The hub must then report each flag as "1" or "0" to match, and the
		// cloud must hold the new alias.
		click(com.module.cloud.R.id.action_menuAndback);
		session.until(activity, H4SettingFragment.class);
		hubSays("JammingDetectEn", jamming ? "1" : "0");
		hubSays("TamperDetectEn", tamper ? "1" : "0");
		hubSays("sound_en", keypad ? "1" : "0");
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return name.equals(cloud.deviceAlias(W600));
			}
		}));
		// The name must also appear, together with set_device_name, in a payload published to the
		// hub's post topic.
		assertTrue(session.request("set_device_name", name) != null);
		click(R.id.my_hub_rl);
		session.until(activity, H4SettingMyHubFragment.class);
		// The reopened page must show the saved name and all three switch states.
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return name.equals(((EditText) activity.findViewById(R.id.edit_myhub)).getText().toString())
						&& ((SwitchButton) activity.findViewById(R.id.switch_jamming)).isChecked() == jamming
						&& ((SwitchButton) activity.findViewById(R.id.switch_tampering_alarm)).isChecked() == tamper
						&& ((SwitchButton) activity.findViewById(R.id.switch_keyboard_press)).isChecked() == keypad;
			}
		}));
	}

	@Test
	public void theApnTypedIsTheHubsNextTime() throws Exception {
		open();
		// An APN such as "apn305", taken from the clock.
		final String apn = "apn" + System.currentTimeMillis() % 1000;
		myHub(R.id.apn_rl, H4SettingApnFragment.class);
		((EditText) activity.findViewById(R.id.edit_apn)).setText(apn);
		((EditText) activity.findViewById(R.id.edit_apn_name)).setText("guest");
		click(com.module.cloud.R.id.action_right_right_image);
		session.until(activity, H4SettingMyHubFragment.class);
		hubSays("GsmApn", apn);
		// After the save the hub reports the APN. The kept value is then dropped, so the next
		// hubSays passes only once reopening My hub has made the page ask the hub again.
		forget("GsmApn");
		back(H4SettingFragment.class);
		click(R.id.my_hub_rl);
		session.until(activity, H4SettingMyHubFragment.class);
		hubSays("GsmApn", apn);
		click(R.id.apn_rl);
		session.until(activity, H4SettingApnFragment.class);
		assertEquals(apn, ((EditText) activity.findViewById(R.id.edit_apn)).getText().toString());
		assertEquals("guest", ((EditText) activity.findViewById(R.id.edit_apn_name)).getText().toString());
		back(H4SettingMyHubFragment.class);
		// A number made of "+4940" and up to five digits from the clock.
		final String number = "+4940" + System.currentTimeMillis() % 100000;
		click(R.id.phone_number_rl);
		session.until(activity, H4SettingPhoneFragment.class);
		((EditText) activity.findViewById(R.id.edit_phone_number_3)).setText(number);
		click(com.module.cloud.R.id.action_right_right_image);
		// A payload holding the number must reach the hub before the page is checked for having
		// gone back.
		assertTrue(session.request(number) != null);
		session.until(activity, H4SettingMyHubFragment.class);
		click(R.id.phone_number_rl);
		session.until(activity, H4SettingPhoneFragment.class);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return number.equals(((EditText) activity.findViewById(R.id.edit_phone_number_3)).getText().toString());
			}
		}));
	}

	@Test
	public void theSpeedNumberOnTheHubOutlivesThePageLeftBeforeItsReply() throws Exception {
		open();
		final String number = "+4989" + System.currentTimeMillis() % 100000;
		forget("OneTouchPhone");
		myHub(R.id.speed_number_rl, H4SpeedNumberFragment.class);
		// Waits for the hub's OneTouchPhone, then lets the app run 300 ms more, so the page has
		// filled the field before the new number is typed over it.
		hubSays("OneTouchPhone");
		host.run(300);
		((EditText) activity.findViewById(R.id.phone_number_editx)).setText(number);
		// Going back saves, and the hub must then report the typed number.
		click(com.module.cloud.R.id.action_menuAndback);
		hubSays("OneTouchPhone", number);
		StandIns.devices().online(W600, false); // the page's request goes unanswered
		try {
			// With the hub offline, the reopened page gets no reply, and it is left by the back
			// tap below before any reply comes.
			click(R.id.speed_number_rl);
			session.until(activity, H4SpeedNumberFragment.class);
		} finally {
			StandIns.devices().online(W600, true);
		}
		click(com.module.cloud.R.id.action_menuAndback);
		session.until(activity, H4SettingMyHubFragment.class);
		click(R.id.speed_number_rl);
		// A third opening, with the hub online, must still show the saved number.
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return number.equals(((EditText) activity.findViewById(R.id.phone_number_editx)).getText().toString());
			}
		}));
	}

	@Test
	public void theGsmNumbersSetAreTheHubsNextTime() throws Exception {
		open();
		// A number made of "+4930" and up to five digits from the clock.
		final String number = "+4930" + System.currentTimeMillis() % 100000;
		forget("GsmPhoneNumberList");
		setting(R.id.push_message_rl, H4NotificationsFragment.class);
		click(R.id.phone_calls_rl);
		session.until(activity, H4SMSPhoneFragment.class);
		// Waits for the hub's number list, then lets the app run 300 ms more, so the page fills
		// the field before it is typed over.
		hubSays("GsmPhoneNumberList");
		host.run(300);
		((EditText) activity.findViewById(R.id.phone_number_editx2)).setText(number);
		click(com.module.cloud.R.id.action_menuAndback);
		// Going back saves, and a payload with set_gsm_phone_numbers and the number must reach the
		// hub.
		assertTrue(session.request("set_gsm_phone_numbers", number) != null);
		session.until(activity, H4NotificationsFragment.class);
		// Forgotten before reopening, so the field can show the number only from the hub's fresh
		// list.
		forget("GsmPhoneNumberList");
		click(R.id.phone_calls_rl);
		session.until(activity, H4SMSPhoneFragment.class);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return number.equals(((EditText) activity.findViewById(R.id.phone_number_editx2)).getText().toString());
			}
		}));
	}
	/** The page's accessory rows that hold a device, by name. */
	private int accessory(ListView list, String name) {
		// Returns the index of the first row whose first node has that user name, or -1 when there
		// is none. Rows with no nodes are skipped, and every item is cast to K1DeviceListCache.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			com.base.database.K1DeviceListCache row = (com.base.database.K1DeviceListCache) list.getAdapter().getItem(i);
			if (row.getmDevNodeslist() != null && !row.getmDevNodeslist().isEmpty()
					&& name.equals(row.getmDevNodeslist().get(0).getUserName())) {
				return i;
			}
		}
		return -1;
	}

	private ListView accessories() {
		menu(R.id.access_tv);
		session.until(activity, H4SettingAccessoryFragment.class);
		// The accessory page opens from the home menu, and waiting for "Front door" is the sign
		// that its list has loaded.
		final ListView list = (ListView) activity.findViewById(R.id.swipeMenuListView);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return accessory(list, "Front door") >= 0;
			}
		}));
		return list;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void anAccessoryLearnedIsRenamedAndDeleted() throws Exception {
		open();
		final ListView shown = accessories();
		assertTrue("the detector title's add icon shows", until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the first laid-out row shows its add control, because host.tap below
				// needs it on screen.
				return shown.getChildCount() > 0 && shown.getChildAt(0).findViewById(R.id.add_control).isShown();
			}
		}));
		host.tap(shown.getChildAt(0).findViewById(R.id.add_control));
		// The learning must end with the success dialog, which is dismissed before going home and
		// reopening the list.
		assertTrue(dialogSays(R.id.text_content, R.string.aw1s_text_accessory_succ));
		HubSession.dialog().dismiss();
		click(com.module.cloud.R.id.action_menuAndback);
		session.until(activity, H4MainFragment.class);
		ListView list = accessories();
		String learned = null;
		// Keeps the name of the last row whose first node's name starts with "Sensor ".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			com.base.database.K1DeviceListCache row = (com.base.database.K1DeviceListCache) list.getAdapter().getItem(i);
			if (row.getmDevNodeslist() != null && !row.getmDevNodeslist().isEmpty()
					&& row.getmDevNodeslist().get(0).getUserName().startsWith("Sensor ")) {
				learned = row.getmDevNodeslist().get(0).getUserName();
			}
		}
		assertTrue("the learned sensor is listed", learned != null);
		// The row's view is built with getView and its name field edited. Going back then saves,
		// and a payload with update_device_setting and "Garage door" must reach the hub.
		ViewGroup item = (ViewGroup) list.getAdapter().getView(accessory(list, learned), null, list);
		((EditText) item.findViewById(R.id.ac_name)).setText("Garage door");
		click(com.module.cloud.R.id.action_menuAndback);
		assertTrue(session.request("update_device_setting", "Garage door") != null);
		session.until(activity, H4MainFragment.class);

		list = accessories();
		final ListView renamed = list;
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return accessory(renamed, "Garage door") >= 0;
			}
		}));
		item = (ViewGroup) list.getAdapter().getView(accessory(list, "Garage door"), null, list);
		// The first item is kept by identity, and the delete control is clicked: child 0 of the
		// row's second child.
		final Object title = list.getAdapter().getItem(0);
		((ViewGroup) item.getChildAt(1)).getChildAt(0).performClick();
		assertTrue(session.request("del_device") != null);
		assertTrue("the page rebuilds its list from the reply", until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A different object at position 0 means the adapter was given a new list.
				return renamed.getAdapter().getItem(0) != title;
			}
		}));
		// The renamed accessory must be gone from the rebuilt list, and still gone after the page
		// is opened again.
		assertEquals(-1, accessory(list, "Garage door"));
		click(com.module.cloud.R.id.action_menuAndback);
		session.until(activity, H4MainFragment.class);
		list = accessories();
		assertEquals(-1, accessory(list, "Garage door"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the switches are drawn as on a phone's screen
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theEmailSwitchIsKeptInTheCloud() throws Exception {
		open();
		setting(R.id.push_message_rl, H4NotificationsFragment.class);
		final SwitchButton email = (SwitchButton) activity.findViewById(R.id.emailSwitchBtn);
		// The e-mail flag before the test, read from the cloud: "1" means on.
		final boolean before = "1".equals(cloud.pushSettings(W600).get("emailEn").getAsString());
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the page knows the hub's gid and the switch shows the cloud's state.
				return MainApplication.getInstance().pBean.getGid() != null && email.isChecked() == before;
			}
		}));
		// All three switches on the page must draw their text and have room to fit it.
		for (int id : new int[] {R.id.emailSwitchBtn, R.id.online_offline_SwitchBtn, R.id.status_change_SwitchBtn}) {
			assertTrue("the switch shows its word", showsItsWord((SwitchButton) activity.findViewById(id)));
		}
		// Toggling and going back saves, and the cloud's emailEn must end up as the opposite of
		// before.
		email.performClick();
		click(com.module.cloud.R.id.action_menuAndback);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1".equals(cloud.pushSettings(W600).get("emailEn").getAsString()) != before;
			}
		}));
	}

	/** On screen and drawn, the switch has ink where its text goes, and room there for its whole text on one line. */
	private static boolean showsItsWord(SwitchButton s) {
		// A switch that is hidden or has no height yet counts as not showing its text.
		if (!s.isShown() || s.getHeight() == 0) {
			return false;
		}
		// Draws the switch into a bitmap of its own size, so the pixels can be inspected.
		Bitmap drawn = Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.ARGB_8888);
		s.draw(new Canvas(drawn));
		// The text area lies between the total paddings. A width of 200 with paddings of 20 and 30
		// scans x from 20 to 169, leaving 150 pixels of room.
		int left = s.getTotalPaddingLeft();
		int right = s.getWidth() - s.getTotalPaddingRight();
		boolean ink = false;
		for (int x = left; x < right; x++) {
			for (int y = 0; y < s.getHeight(); y++) {
				// Any pixel in that band with non-zero alpha counts as ink.
				ink |= Color.alpha(drawn.getPixel(x, y)) > 0;
			}
		}
		// The text must also lay out on one line, and that line's width must fit within the band.
		return ink && s.getLineCount() == 1 && s.getLayout().getLineWidth(0) <= right - left;
	}

	/** From the notifications page: the push e-mail add page, with the address typed. */
	private void addEmailPage(String address) {
		click(R.id.add_email_rl);
		session.until(activity, H4AddEmailFragment.class);
		((EditText) activity.findViewById(R.id.add_email_et)).setText(address);
	}

	@Test
	public void aPushEmailIsAddedWithTheCodeMailedToIt() throws Exception {
		open();
		// An address made unique by the clock, so the first add does not meet one added before.
		final String address = "hub" + System.currentTimeMillis() % 100000 + "@example.com";
		setting(R.id.push_message_rl, H4NotificationsFragment.class);
		addEmailPage(address);
		// Send asks the cloud to mail a code, and the code the cloud mailed is typed before the
		// address is added.
		click(R.id.send_btn);
		((EditText) activity.findViewById(R.id.number_code_et)).setText(session.mailedCode(address));
		click(R.id.send_add_email_btn);
		session.until(activity, H4NotificationsFragment.class);
		// The cloud must list the address among the hub's push addresses.
		assertTrue(cloud.pushEmails(W600).contains(address));

		// The same address again: the cloud answers it is added already; another address then gets its code.
		addEmailPage(address);
		click(R.id.send_btn);
		// For the duplicate address, the latest toast must be the app's already-added text.
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(R.string.selnevik_email_sinup).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		((EditText) activity.findViewById(R.id.add_email_et)).setText("other." + address);
		// A different address must then get a code mailed to it.
		click(R.id.send_btn);
		session.mailedCode("other." + address);
	}

	/** The cloud answers the send-code request later than the app waits; a second tap sends it again. */
	@Test
	public void aPushEmailCodeNotAnsweredInTimeIsSentAgain() throws Exception {
		open();
		final String address = "late" + System.currentTimeMillis() % 100000 + "@example.com";
		setting(R.id.push_message_rl, H4NotificationsFragment.class);
		addEmailPage(address);
		// The 15 s delay outlasts the app's wait. Running 12 s goes past the app's 10 s but ends
		// before the 15 s reply would come.
		cloud.delayReplies(15000);
		try {
			click(R.id.send_btn);
			host.run(12000); // the app gives up after 10 s
		} finally {
			cloud.delayReplies(0);
		}
		// The cloud's requests are cleared, so cloudGot sees only the second send.
		cloud.clearRequests();
		click(R.id.send_btn);
		assertTrue(until(SignedIn.cloudGot("/psb/pushEmailCode/", address)));
	}

	@Test
	public void aSharedHubIsLeftFromItsSettings() throws Exception {
		// The owner shares the hub with the friend and signs out. A new session then opens the hub
		// as the friend.
		new HubSession(host).shareWithFriendAsUser(W600);
		open(new HubSession(host, HubSession.FRIEND, HubSession.FRIEND_PASSWORD));
		menu(R.id.history_tv); // the records' back puts the home on the back stack
		session.until(activity, H4RecordsFragment.class);
		click(com.module.cloud.R.id.action_menuAndback);
		session.until(activity, H4MainFragment.class);
		menu(R.id.setting_tv);
		session.until(activity, H4SettingSharedFragment.class);
		click(R.id.image_edit);
		((EditText) activity.findViewById(R.id.edit_myhub)).setText("Friend's Hub");
		click(com.module.cloud.R.id.action_menuAndback);
		session.until(activity, H4MainFragment.class);
		// Renaming from the friend's settings changes only the friend's alias in the cloud, so the
		// owner's alias stays "Alarm Hub".
		assertTrue(until(renamed(W600, "Friend's Hub")));
		assertEquals("Alarm Hub", cloud.deviceAlias(W600));
		menu(R.id.setting_tv);
		session.until(activity, H4SettingSharedFragment.class);
		// Deleting and confirming must take the hub off the friend's account in the cloud.
		click(R.id.btn_delete);
		HubSession.dialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(session.left(HubSession.FRIEND, W600));
	}

	@Test
	public void aHueBridgeBoundLightsTheSceneSetForArming() throws Exception {
		open();
		// The Hue page adds a bridge through HueAddFragment. Back on the Hue page, the scene area
		// must show and the app's light and location maps must be filled.
		setting(R.id.hue_rl, H4SettingHueFragment.class);
		click(R.id.add_hue_rl);
		session.until(activity, HueAddFragment.class);
		click(R.id.hue_add_next);
		session.until(activity, H4SettingHueFragment.class);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.hue_mode_lit).getVisibility() == View.VISIBLE
						&& !MainApplication.getInstance().k1HueWhereMap.isEmpty()
						&& !MainApplication.getInstance().k1HueLightMap.isEmpty();
			}
		}));
		click(R.id.hue_arm_rl);
		session.until(activity, HueModeFragment.class);
		final ListView scenes = (ListView) activity.findViewById(R.id.hue_scene_lv);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for at least two scenes, because row 1 is picked.
				return scenes.getAdapter() != null && scenes.getAdapter().getCount() > 1;
			}
		}));
		session.tapRow(scenes, 1);
		// Picking row 1 must publish an update_settings payload holding "seq_id":2.
		assertTrue(session.request("update_settings", "\"seq_id\":2") != null);
		back(H4SettingHueFragment.class);
		click(R.id.hue_arm_rl);
		session.until(activity, HueModeFragment.class);
		// The reopened scene list must have row 1 checked.
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView again = (ListView) activity.findViewById(R.id.hue_scene_lv);
				return again != null && again.getCheckedItemPosition() == 1;
			}
		}));
		back(H4SettingHueFragment.class);
		// Deleting the bridge and confirming must publish delete_bridge.
		click(R.id.delete_hue);
		HubSession.dialog().findViewById(R.id.btn_right).performClick();
		assertTrue(session.request("delete_bridge") != null);
	}

	@Test
	public void theFirmwareTheCloudOffersIsInstalledOnTheHub() throws Exception {
		open();
		// A version such as "2.2.37", taken from the clock, is offered by the cloud.
		String offered = "2.2." + System.currentTimeMillis() % 100;
		cloud.setFirmware(W600, offered, false);
		setting(R.id.others_rl, H4SettingOthersFragment.class);
		click(R.id.rl_information);
		session.until(activity, H4SettingDeviceInformationFragment.class);
		// updateFirmware confirms with the dialog's right button, and the hub's system_info must
		// then name the version offered.
		updateFirmware(R.id.btn_right, H4sUpdateProgressFragment.class);
		assertTrue(hubSays("system_info").contains(offered));
	}

	/** A hub on 1.2.10 offered 1.3.1 (fewer digits, a higher part): the home and the information page offer it. */
	@Test
	public void aFirmwareWhosePartsAreShorterIsOffered() throws Exception {
		MainApplication.mAuthDeviceUpdateList.clear(); // the app starts afresh
		// Compared part by part, 1 equals 1 and 3 is above 2, so 1.3.1 is newer, even though its
		// last part 1 is below 10 and its text is shorter.
		StandIns.devices().hubFirmware(W600, "1.2.10");
		cloud.setFirmware(W600, "1.3.1", false);
		try {
			open();
			assertTrue("the update offered", until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Any dialog shown with a custom_dialog_ok_1 button counts as the offer.
					for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
						if (d.findViewById(R.id.custom_dialog_ok_1) != null) {
							return true;
						}
					}
					return false;
				}
			}));
			setting(R.id.others_rl, H4SettingOthersFragment.class);
			click(R.id.rl_information);
			session.until(activity, H4SettingDeviceInformationFragment.class);
			assertTrue("the information page marks it", until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return activity.findViewById(R.id.text_update_flag).isShown();
				}
			}));
		} finally {
			// The hub and the cloud are both set back to "2.1.0", even when an assertion fails.
			StandIns.devices().hubFirmware(W600, "2.1.0");
			cloud.setFirmware(W600, "2.1.0", false);
		}
	}

	@Test
	public void feedbackReachesTheCloud() throws Exception {
		open();
		// The count before the send; the new entry is then the one at that index.
		final int before = cloud.feedback().size();
		setting(R.id.others_rl, H4SettingOthersFragment.class);
		click(R.id.rl_feedback);
		session.until(activity, H4SettingFeedbackFragment.class);
		((EditText) activity.findViewById(R.id.et_feedback_input)).setText("The siren is too quiet.");
		click(com.module.cloud.R.id.action_right_right_text);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cloud.feedback().size() > before;
			}
		}));
		// The cloud must record the feedback's device type as "H4 Plus" and the typed text as its
		// message.
		assertEquals("H4 Plus", cloud.feedback().get(before).get("deviceType").getAsString());
		assertEquals("The siren is too quiet.", cloud.feedback().get(before).get("msg").getAsString());

		// Sent twice: confirming both results goes back one page, to the others page.
		click(com.module.cloud.R.id.action_right_right_text);
		// Two result dialogs must be showing at once after the second send.
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return feedbackResults().size() == 2;
			}
		}));
		// Each result dialog is confirmed, 500 ms apart, and the page must then be the others
		// page.
		for (android.app.Dialog result : feedbackResults()) {
			result.findViewById(R.id.btn).performClick();
			host.run(500);
		}
		assertTrue(HubSession.shown(activity) instanceof H4SettingOthersFragment);
	}

	/** The feedback results showing. */
	private List<android.app.Dialog> feedbackResults() {
		// Filters every dialog Robolectric has shown down to those still showing with the
		// feedback-success text.
		List<android.app.Dialog> results = new ArrayList<android.app.Dialog>();
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			TextView text = (TextView) d.findViewById(R.id.text_content);
			if (d.isShowing() && text != null && text(R.string.feedback_succ).equals(text.getText().toString())) {
				results.add(d);
			}
		}
		return results;
	}

	@Test
	public void myHubsTestModeEndsAfterTenMinutes() throws Exception {
		open();
		setting(R.id.my_hub_rl, H4SettingMyHubFragment.class);
		click(R.id.test_mode_rl);
		// Tapping the test-mode row must publish set_test_mode with "enable":"1".
		assertTrue(session.request("set_test_mode", "\"enable\":\"1\"") != null);
		// Moves the main looper's clock forward ten minutes and runs what falls due in that time.
		// A set_test_mode payload with "enable":"0" must then reach the hub.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertTrue(session.request("set_test_mode", "\"enable\":\"0\"") != null);
	}
}
