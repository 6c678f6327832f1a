/*
 * Tests the doorbell's settings screen, opened from a call, checking that each change reaches the
 * doorbell and reads back. The test object itself is registered on the event bus. Its onEvent
 * keeps the doorbell's raw reply messages, and answered polls them for an action carrying a key
 * with a given value. reported reads the value the app cached from the doorbell's answers. reopen
 * leaves the settings, which shuts the doorbell down, clears the replies and opens the settings
 * again from a new ring, so read-backs come after a fresh start. Tests that change values held by
 * the cloud restore them in finally.
 */
package com.belrazo;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.base.data.CM;
import com.base.event.ResponseMessageEvent;
import com.base.jninative.MemoryCache;
import com.base.utils.EventBusFactory;
import com.belrazo.activity.CallActivity;
import com.belrazo.activity.SettingsActivity;
import com.module.wdb80.R;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.cloud.CloudServer;
import com.selnevik.standin.host.AndroidHost;
import com.view.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doorbell's settings, opened from a call as the app opens them: what is set reaches the doorbell and reads back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	@Rule
	public final AndroidHost host = new AndroidHost();
	private final CloudServer cloud = StandIns.cloud();
	/**
	 * The app's shared cache; the doorbell's answers land there under the device id joined to the
	 * key.
	 */
	private final MemoryCache memory = CM.Companion.getMMemoryCache();
	/**
	 * A copy-on-write list, so replies can arrive while a poll condition iterates over it.
	 */
	private final List<String> replies = new CopyOnWriteArrayList<String>();
	/**
	 * Replaced by reopen, so helpers always act on the settings screen currently open.
	 */
	private SettingsActivity settings;

	/**
	 * Public so the event bus can deliver replies to it; replies from other devices are ignored.
	 */
	public void onEvent(ResponseMessageEvent e) {
		if (SignedIn.DB30.equals(e.getDeviceId())) {
			replies.add(e.getMsg());
		}
	}

	@Before
	public void openSettings() throws Exception {
		SignedIn.withDevices(host);
		// Registered before the settings open, so the doorbell's answers to the opening reads are
		// captured too.
		EventBusFactory.getInstance().register(this);
		settings = SignedIn.settingsFromCall(host);
		host.run(300);
	}

	@After
	public void stopListening() {
		EventBusFactory.getInstance().unregister(this);
	}

	private void click(int id) {
		// Each click is followed by 300 ms on the host, so views opened by the click exist before
		// the next lookup.
		settings.findViewById(id).performClick();
		host.run(300);
	}

	private String text(int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	/** The doorbell's value of the key, as it reports it (the app caches its answers by device and key). */
	private String reported(String key) {
		// For key "ext_dr_vol" this reads the cache entry SignedIn.DB30 + "ext_dr_vol".
		return memory.get(SignedIn.DB30 + key);
	}

	private void waitFor(String what, Callable<Boolean> condition) {
		assertTrue(what, host.runUntil(condition, 15000));
	}

	private boolean cloudHas(Callable<Boolean> condition) {
		// Returns the outcome for the caller to assert, with a 10000 ms timeout instead of
		// waitFor's 15000.
		return host.runUntil(condition, 10000);
	}

	/** Waits until the doorbell answered the action with the key set to the value. */
	private void answered(final String action, final String key, final String value) {
		waitFor("the doorbell answers " + action + " with " + key + " " + value, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (String r : replies) {
					// Matches compact JSON text, such as "action":"set_ext_dr_vol" together with
					// "ext_dr_vol":"1"; a reply with spaces around the colons or a numeric value
					// would not match.
					if (r.contains("\"action\":\"" + action + "\"") && r.contains("\"" + key + "\":\"" + value + "\"")) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** Leaves the settings (the doorbell is shut down, the call ends) and opens them again from a new ring. */
	private void reopen() {
		click(R.id.settingsBack_rl);
		host.run(500);
		// Clearing the replies means answers from before the reopen cannot satisfy later waits.
		replies.clear();
		settings = SignedIn.settingsFromCall(host);
		host.run(300);
	}

	@Test
	public void leavingTheSettingsShutsTheDoorbellDownAndEndsTheCall() {
		click(R.id.settingsBack_rl);
		// Leaving the settings sends shutdown, and the doorbell's reply must carry result OK.
		answered("shutdown", "result", "OK");
		host.run(300);
		assertTrue(settings.isFinishing());
		// The call behind the settings ends too, so the host is no longer on CallActivity.
		assertFalse(host.current() instanceof CallActivity);
	}

	@Test
	public void chimeVolumeIsTheDoorbellsAndReadsBack() {
		String[] labels = {settings.getString(R.string.wdb80ChimeSetting_mute), settings.getString(R.string.wdb80ChimeSetting_low),
				settings.getString(R.string.wdb80ChimeSetting_high)};
		// Picks the next level after the reported one, so the choice is always a change: 2 gives
		// (2 + 1) % 3 = 0, and 0 gives 1.
		int level = (Integer.parseInt(reported("ext_dr_vol")) + 1) % 3;
		click(R.id.settingChime_rl);
		click(R.id.chimeVolume_rl);
		((RadioGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.getChildAt(level).performClick();
		answered("set_ext_dr_vol", "ext_dr_vol", String.valueOf(level));
		reopen();
		assertEquals(String.valueOf(level), reported("ext_dr_vol"));
		click(R.id.settingChime_rl);
		// After reopening, the shown label is the one for the chosen level.
		assertEquals(labels[level], text(R.id.chimeVolume_tv));
	}

	@Test
	public void doNotDisturbIsSentOnLeavingAndReadsBack() {
		click(R.id.settingChime_rl);
		click(R.id.doNotDisturb_rl);
		// The schedule switch is turned on if it is off, so the Monday box takes part in the value
		// sent.
		if (!((SwitchButton) settings.findViewById(R.id.chimeTiming_sb)).isChecked()) {
			click(R.id.chimeTiming_sb);
		}
		// The box's state is noted before the click, so the read-back can expect the opposite.
		boolean monday = ((CheckBox) settings.findViewById(R.id.db30_chime_checkbox_mon)).isChecked();
		click(R.id.db30_chime_checkbox_mon);
		// The expected week value is the reported one with bit 0x02 flipped, the bit this test
		// expects the Monday box to toggle: reported 5 gives 7, and 7 gives 5.
		int week = Integer.parseInt(reported("ext_dr_dndst_week")) ^ 0x02;
		// The schedule is sent only when the settings page is left, not on each click.
		click(R.id.settingsBack_rl);
		answered("set_ext_dr_dndst", "ext_dr_dndst_week", String.valueOf(week));
		reopen();
		// After the reopen, the doorbell reports the schedule as enabled.
		assertEquals("1", reported("ext_dr_dndst_en"));
		click(R.id.settingChime_rl);
		click(R.id.doNotDisturb_rl);
		assertTrue(((SwitchButton) settings.findViewById(R.id.chimeTiming_sb)).isChecked());
		assertEquals(!monday, ((CheckBox) settings.findViewById(R.id.db30_chime_checkbox_mon)).isChecked());
	}

	@Test
	public void dateFormatIsTheDoorbellsAndReadsBack() {
		int[] rows = {R.id.yymmdd_tv, R.id.mmddyy_tv, R.id.ddmmyy_tv};
		int[] labels = {R.string.wdb80DateFrag_yymmdd2, R.string.wdb80DateFrag_mmddyy2, R.string.wdb80DateFrag_ddmmyy2};
		// The next format after the reported one, cycling through 0, 1 and 2 in the order of rows
		// and labels.
		int format = (Integer.parseInt(reported("date_format")) + 1) % 3;
		click(R.id.settingDateFormat_rl);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(rows[format]).performClick();
		answered("date_format", "date_format", String.valueOf(format));
		// Dropping the cached format means the label after reopening is built from the doorbell's
		// fresh answer, not from the old entry.
		memory.removeKey(SignedIn.DB30 + "date_format");
		reopen();
		assertEquals(settings.getString(labels[format]), text(R.id.settingDateFormat_tv));
	}

	@Test
	public void theDoorbellJoinsTheChosenNetworkAndComesBackOnIt() {
		// Picks whichever of the two networks the doorbell is not on, so the test always asks for
		// a real change.
		final String network = "Home-WiFi".equals(reported("ssid")) ? "Guest" : "Home-WiFi";
		click(R.id.settingNetworkConfiguration_rl);
		click(R.id.netWorkChangeWifi_rl);
		SignedIn.network(host, (RecyclerView) settings.findViewById(R.id.apWiFi_listView), network).performClick();
		// Choosing a network opens a password dialog, which is the latest dialog at this point.
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.apEnterWiFiPwd_et)).setText("s3cret-pass");
		password.findViewById(R.id.apEnterWiFiPwdOK_btn).performClick();
		waitFor("the change is reported done", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The result dialog replaces the password dialog; its content text must equal the
				// success string.
				TextView result = ShadowDialog.getLatestDialog().findViewById(R.id.changeWiFiContent_tv);
				return result != null && settings.getString(R.string.wdb80DeviceSettingNetworkChangeWiFi_success)
						.equals(result.getText().toString());
			}
		});
		// The doorbell's own report now names the chosen network.
		assertEquals(network, reported("ssid"));
	}

	@Test
	public void anUpdatedDoorbellComesBackWithTheOfferedFirmware() {
		final String offered = reported("fw_version") + ".1";
		cloud.setFirmware(SignedIn.DB30, offered, false);
		click(R.id.settingAbout_rl);
		waitFor("the newer firmware is offered", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return settings.findViewById(R.id.deviceFwNew_tv).getVisibility() == View.VISIBLE;
			}
		});
		click(R.id.deviceUpdateFw_rl);
		// The update confirmation dialog uses the same OK button id as the Wi-Fi password dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.apEnterWiFiPwdOK_btn).performClick();
		waitFor("the doorbell reports the new version", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The about page's version text ends with the new version once the doorbell comes
				// back updated.
				return text(R.id.textView3).endsWith(offered);
			}
		});
		assertEquals(offered, reported("fw_version"));
	}

	/** Synchronises the doorbell's time zone with the phone's, set to the zone given. */
	private void syncTimeZone(TimeZone phone) {
		// The phone's default zone is swapped only for the sync and restored in finally, so other
		// tests keep the real default even if a click throws.
		TimeZone was = TimeZone.getDefault();
		TimeZone.setDefault(phone);
		try {
			click(R.id.settingAbout_rl);
			click(R.id.aboutDeviceZoneTime_tv);
			ShadowDialog.getLatestDialog().findViewById(R.id.synchronizeYes_btn).performClick();
			host.run(300);
		} finally {
			TimeZone.setDefault(was);
		}
	}

	@Test
	public void theDoorbellTakesThePhonesTimeZone() {
		// Picks whichever of the two zones the doorbell does not report, so the sync is a change.
		final String zone = "America/New_York".equals(reported("tz_name")) ? "Asia/Tokyo" : "America/New_York";
		syncTimeZone(TimeZone.getTimeZone(zone));
		answered("timezone_set", "tz_name", zone);
		waitFor("the zone is shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return zone.equals(text(R.id.aboutDeviceZone_tv));
			}
		});
	}

	@Test
	public void aZoneTheDoorbellDoesNotKnowIsRefused() {
		String zone = reported("tz_name");
		// A zone with an id the doorbell does not know, at offset 0; the doorbell answers
		// timezone_set with result FAIL.
		syncTimeZone(new SimpleTimeZone(0, "Mars/Olympus"));
		answered("timezone_set", "result", "FAIL");
		host.run(300);
		assertEquals(settings.getString(R.string.wdb80DeviceTimeSynchronize_failed), ShadowToast.getTextOfLatestToast());
		// After the refusal, the cached zone is still the one reported before.
		assertEquals(zone, reported("tz_name"));
	}

	@Test
	public void renamedDoorbellIsRenamedInTheCloud() throws Exception {
		// The cloud's current alias, kept so the finally block can put it back.
		final String alias = cloud.deviceAlias(SignedIn.DB30);
		click(R.id.settingDeviceName_rl);
		((EditText) settings.findViewById(R.id.settingName_et)).setText("Side gate");
		click(R.id.deviceName_btn);
		try {
			assertTrue(cloudHas(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "Side gate".equals(cloud.deviceAlias(SignedIn.DB30));
				}
			}));
		} finally {
			// Waits, then reopens the name page if the rename already closed it, before writing
			// the old alias back.
			host.run(500);
			if (settings.findViewById(R.id.settingName_et) == null) {
				click(R.id.settingDeviceName_rl);
			}
			((EditText) settings.findViewById(R.id.settingName_et)).setText(alias);
			click(R.id.deviceName_btn);
			host.run(1000);
		}
	}

	@Test
	public void emailNotificationSwitchIsSavedOnLeaving() {
		// The email flag as the cloud holds it, compared after toggling and restored by toggling
		// again.
		final String before = cloud.pushSettings(SignedIn.DB30).get("emailEn").getAsString();
		click(R.id.settingNotification_rl);
		// Waits 1500 ms before the switch is clicked.
		host.run(1500); // the cloud's push settings are shown
		click(R.id.sendEmailBtn);
		// The switch is saved to the cloud only when the settings page is left.
		click(R.id.settingsBack_rl);
		try {
			assertTrue(cloudHas(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !before.equals(cloud.pushSettings(SignedIn.DB30).get("emailEn").getAsString());
				}
			}));
		} finally {
			// Toggles the switch a second time and leaves again, so the cloud's email flag ends as
			// it began.
			click(R.id.settingNotification_rl);
			host.run(1500);
			click(R.id.sendEmailBtn);
			click(R.id.settingsBack_rl);
			host.run(1000);
		}
	}

	@Test
	public void anotherPushEmailIsAddedWithTheMailedCode() {
		final String other = "neighbour@example.com";
		click(R.id.settingNotification_rl);
		host.run(1500);
		click(R.id.AddOtherEmailBtn);
		((EditText) settings.findViewById(R.id.user_email_et)).setText(other);
		click(R.id.sendCode_btn);
		assertTrue(cloudHas(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cloud.lastMailCode(other) != null;
			}
		}));
		((EditText) settings.findViewById(R.id.email_code_et)).setText(cloud.lastMailCode(other));
		click(R.id.sendAddPushEmailBtn);
		assertTrue(cloudHas(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The address counts as added once it appears in the doorbell's push email list at
				// the cloud.
				return cloud.pushEmails(SignedIn.DB30).contains(other);
			}
		}));
	}

}
