package com.selnevik.db20;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.data.CM;
import com.selnevik.custom.view.WheelView;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.w120plus.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doorbell's settings tab: choices go to the device or the push server and read back when the page opens again. */
@RunWith(RobolectricTestRunner.class)
public class DB20SettingsTest {
	@Rule
	public final AndroidHost host = new AndroidHost();
	private Activity screen;

	@Before
	public void openTheSettings() throws Exception {
		SignedIn.signIn(host);
		screen = SignedIn.openDB20(host);
		screen.findViewById(R.id.db20setting).performClick();
		host.run(300);
	}

	private void open(int row) {
		screen.findViewById(row).performClick();
		host.run(300);
	}

	private void back() {
		screen.findViewById(R.id.db20_action_menuAndback).performClick();
		host.run(300);
	}

	/**
	 * Fetched fresh on every call from Robolectric's shadow application, so it must follow the tap
	 * that shows the popup.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private boolean shows(final int id, final String text) {
		return host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(((TextView) screen.findViewById(id)).getText().toString());
			}
		}, 10000);
	}

	/** The back key goes to the page the shown screen names: a setting page to the settings, the settings to live. */
	@Test
	public void theBackKeyFollowsTheShownPage() {
		open(R.id.settingLinearGeneral);
		screen.onBackPressed();
		host.run(300);
		// The settings list is back when its General row can be found again.
		assertTrue(screen.findViewById(R.id.settingLinearGeneral) != null);
		screen.onBackPressed();
		host.run(300);
		assertTrue(screen.findViewById(R.id.fvImagePlay) != null);
		assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.db20livevideo)).isChecked());
	}

	private boolean deviceHas(final String key, final String value) {
		return host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// String.equals is called on the expected value, so a setting the device lacks
				// (null) never matches.
				return value.equals(StandIns.devices().cameraSetting(SignedIn.DB20, key));
			}
		}, 10000);
	}

	/** The time page shows the doorbell's date format; a format picked and the phone's time zone go to the doorbell. */
	@Test
	public void theTimePageShowsTheDoorbellsFormatAndSetsFormatAndZone() {
		// The doorbell's current format, used as an index into formats below, so it must be 0, 1
		// or 2.
		int format = Integer.parseInt(StandIns.devices().cameraSetting(SignedIn.DB20, "date_format"));
		String y = screen.getString(R.string.selnevik_year), m = screen.getString(R.string.selnevik_month),
				d = screen.getString(R.string.selnevik_day);
		String[] formats = {y + " / " + m + " / " + d, m + " / " + d + " / " + y, d + " / " + m + " / " + y};
		open(R.id.settingLinearTimesyn);
		assertEquals(formats[format], ((TextView) screen.findViewById(R.id.timeTextFormat)).getText().toString());
		// Opens the format wheel, where the next format is picked with wrap-around: from format 0
		// the wheel goes to 1, from 2 it goes to 0.
		open(R.id.timeLinearFormat);
		((WheelView) popup().getContentView().findViewById(R.id.format_day)).setSelection((format + 1) % 3);
		popup().getContentView().findViewById(R.id.sd_device_submit).performClick();
		assertTrue(deviceHas("date_format", String.valueOf((format + 1) % 3)));
		open(R.id.timeLinearZone);
		// Confirming the zone dialog sends the phone's default time zone ID.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok).performClick();
		assertTrue(deviceHas("tz_name", TimeZone.getDefault().getID()));
	}

	@Test
	public void nightVisionTheDeviceConfirmedReadsBack() {
		open(R.id.settingLinearGeneral);
		screen.findViewById(R.id.db20_night_vision_rl).performClick();
		// The popup's second button is expected to set night vision to the open value.
		popup().getContentView().findViewById(R.id.ip116s_popwind_two_btn).performClick();
		assertTrue(shows(R.id.db20_night_vision_value, screen.getString(R.string.db20_night_vision_open)));
		back();
		open(R.id.settingLinearGeneral);
		// Read without waiting: the reopened page must already show the value the device
		// confirmed.
		assertEquals(screen.getString(R.string.db20_night_vision_open),
				((TextView) screen.findViewById(R.id.db20_night_vision_value)).getText().toString());
	}

	@Test
	public void theChosenRingtoneIsSetOnTheDeviceAndReadsBack() {
		open(R.id.settingLinearRingtone);
		screen.findViewById(R.id.ringingRelat).performClick();
		((WheelView) popup().getContentView().findViewById(R.id.format_day)).setSelection(2);
		popup().getContentView().findViewById(R.id.sd_device_submit).performClick();
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The ringtone's index, not its name, lands in the memory cache under the doorbell
				// id plus ring_index.
				return "2".equals(CM.Companion.getMMemoryCache().get(SignedIn.DB20 + "ring_index"));
			}
		}, 10000));
		back();
		open(R.id.settingLinearRingtone);
		// After reopening, index 2 shows as this name.
		assertEquals("Vision in sleep", ((TextView) screen.findViewById(R.id.ringingshow)).getText().toString());
	}

	/** A network typed in and picked as open goes to the doorbell as open, without the password typed before. */
	@Test
	public void aTypedInNetworkPickedOpenIsSentOpen() {
		open(R.id.settingLinearNetwork);
		open(R.id.Others_rl);
		Dialog others = ShadowDialog.getLatestDialog();
		((EditText) others.findViewById(R.id.login_wifi_other_name)).setText("Guest");
		((EditText) others.findViewById(R.id.login_wifi_other_pass)).setText("typed-before");
		// The security-type row opens a popup whose open choice is tapped next.
		others.findViewById(R.id.ip116_wifi_set_type_rl).performClick();
		popup().getContentView().findViewById(R.id.opne_tv).performClick();
		others.findViewById(R.id.wifi_other_dialog_ok_1).performClick();
		assertTrue(deviceHas("auth_mode", "OPEN"));
		// The password typed earlier is not sent: the device's passwd is empty.
		assertEquals("", StandIns.devices().cameraSetting(SignedIn.DB20, "passwd"));
	}

	/** A push e-mail added from the notification page, with the code mailed to it, is in the cloud's push list. */
	@Test
	public void aPushEmailIsAddedWithTheCodeMailedToIt() {
		open(R.id.setting_notification);
		open(R.id.add_email_rl);
		assertTrue(SignedIn.addsPushEmail(host, screen, SignedIn.DB20));
	}

	@Test
	public void thePushRingtoneGoesToThePushServer() {
		// Cleared so cloudGot only sees requests sent from this page.
		StandIns.cloud().clearRequests();
		open(R.id.setting_notification);
		screen.findViewById(R.id.ringingRelat).performClick();
		((WheelView) popup().getContentView().findViewById(R.id.format_day)).setSelection(3);
		popup().getContentView().findViewById(R.id.sd_device_submit).performClick();
		final String tone = screen.getString(R.string.db20_set_notification_doorbell3);
		assertTrue(host.runUntil(SignedIn.cloudGot("/psb/setPsbInfo", tone), 10000));
		// The push server gets the tone's label, while the local cache keeps its index.
		assertEquals("3", CM.Companion.getMCache().getPusMsgRingtone(SignedIn.DB20));
		back();
		open(R.id.setting_notification);
		assertEquals(tone, ((TextView) screen.findViewById(R.id.ringingshow)).getText().toString());
	}
}
