/*
 * Robolectric tests of the P70 camera's settings screen, with SignedIn.signIn run before each
 * test. settings() opens a camera's live view and then its settings page. request() returns the
 * last recorded cloud request whose path has a given prefix, cameraHas polls a camera setting for
 * a text, and selectsAZone taps the zone editor at a point scaled from 0..10000. Each test drives
 * a setting through the screen and checks the value the camera stored or the request the cloud
 * recorded, and often what the screen shows when reopened. The delayed-reply test resets the
 * cloud's reply delay in a finally block.
 */
package com.selnevik.p70;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.data.CM;
import com.base.event.GetDeviceList;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.WheelView;
import com.selnevik.db20.SignedIn;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.cloud.RecordedRequest;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.w120plus.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's settings, push settings and the cloud history a notification opens. */
@RunWith(RobolectricTestRunner.class)
public class IP116sSettingsTest {
	@Rule
	public final AndroidHost host = new AndroidHost();

	@Before
	public void signIn() throws Exception {
		SignedIn.signIn(host);
	}

	/**
	 * Keeps the last match, where MainMenuTest's version keeps the first; null if nothing matches.
	 * Tests clear the requests first where only their own request should count.
	 */
	private RecordedRequest request(String pathStart) {
		RecordedRequest found = null;
		for (RecordedRequest r : StandIns.cloud().requests()) {
			if (r.path.startsWith(pathStart)) {
				found = r;
			}
		}
		return found;
	}

	/** The camera's settings screen, opened from its live view. */
	private Activity settings() {
		return settings(SignedIn.P70);
	}

	/**
	 * camera is the device id to open. The 300 ms after the click lets the settings page appear
	 * before lookups.
	 */
	private Activity settings(String camera) {
		Activity screen = SignedIn.openP70(host, camera);
		screen.findViewById(R.id.ip116s_live_setting_imgv).performClick();
		host.run(300);
		return screen;
	}

	@Test
	public void theVideoQualityTheCameraTookReadsBack() {
		final Activity screen = settings();
		screen.findViewById(R.id.ip116s_video_quality_rlt).performClick();
		// The popup shown last is the quality menu. Its third button picks low, which the app's
		// memory cache then holds as "0" under the camera id plus "video_mode".
		PopupWindow quality = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		quality.getContentView().findViewById(R.id.ip116s_popwind_three_btn).performClick();
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "0".equals(CM.Companion.getMMemoryCache().get(SignedIn.P70 + "video_mode"));
			}
		}, 10000));
		// Leaving and reopening settings makes the page read the quality again, and it shows the
		// low string.
		screen.findViewById(R.id.ip116s_title_left_imgb).performClick();
		host.run(300);
		screen.findViewById(R.id.ip116s_live_setting_imgv).performClick();
		host.run(300);
		assertEquals(screen.getString(R.string.low),
				((TextView) screen.findViewById(R.id.ip116s_video_quality_tv)).getText().toString());
	}

	/**
	 * Uses contains rather than equals, so the wait passes when text is any part of the setting's
	 * value.
	 */
	private boolean cameraHas(final String key, final String text) {
		return host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandIns.devices().cameraSetting(SignedIn.P70, key).contains(text);
			}
		}, 10000);
	}

	/** Whether a touch at (x, y) of the zone editor, in 0..10000 of its size, selects a zone: the add button turns to delete. */
	private boolean selectsAZone(final Activity screen, final int x, final int y) {
		return host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View editor = screen.findViewById(R.id.mo_zone);
				if (editor == null) {
					return false;
				}
				// x and y are in 0..10000 of the editor's size, so x 5000 on a 720 px wide editor
				// lands at 360 px.
				float px = x * editor.getWidth() / 10000f, py = y * editor.getHeight() / 10000f;
				// A down and an up at the same point, both at time 0, make a tap.
				editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
				editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, px, py, 0));
				// Selection is read from the add button's drawable, compared with ip116_motion_del
				// by constant state.
				return ((ImageButton) screen.findViewById(R.id.ip116_add_sensor_zone)).getDrawable().getConstantState()
						.equals(screen.getDrawable(R.drawable.ip116_motion_del).getConstantState());
			}
		}, 5000);
	}

	/**
	 * The view's visible rect in window coordinates, for comparing where two views are placed.
	 */
	private static Rect bounds(Activity screen, int id) {
		Rect r = new Rect();
		screen.findViewById(id).getGlobalVisibleRect(r);
		return r;
	}

	/**
	 * The motion page shows the camera's motion switch; its zone editor, once past the guide a first visit shows, draws
	 * over the picture and saves two zones, which it shows again when reopened; the switch turned goes to the camera.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theMotionPageAndItsZoneEditorSetTheCamera() throws Exception {
		// The motion switch's state is read from the camera before the page opens, so the test
		// works whichever way it starts and flips it later.
		boolean on = "1".equals(StandIns.devices().cameraSetting(SignedIn.P70, "pir_sn_mode"));
		final Activity screen = settings();
		screen.findViewById(R.id.ip116_motion_rlt).performClick();
		host.run(300);
		assertEquals(on, ((SwitchButton) screen.findViewById(R.id.NightVisionSwitchBtn)).isChecked());
		screen.findViewById(R.id.Distance_rl).performClick();
		host.run(1000);
		assertTrue("a first visit shows the guide", screen.findViewById(R.id.ip116_motion_guidePagers).isShown());
		assertFalse(screen.findViewById(R.id.ip116_add_sensor_zone).isShown());
		screen.findViewById(R.id.ip116_motion_skip).performClick();
		host.run(300);
		assertFalse("its button closes it", screen.findViewById(R.id.ip116_motion_guidePagers).isShown());
		assertTrue(screen.findViewById(R.id.ip116_add_sensor_zone).isShown());
		// The zone editor lies exactly over the video surface, so zone coordinates map onto the
		// picture.
		assertEquals(bounds(screen, R.id.mo_zone), bounds(screen, R.id.ip116s_video_glsurface_gl));
		// Two clicks add two zones, and back sends them to the camera.
		screen.findViewById(R.id.ip116_add_sensor_zone).performClick();
		screen.findViewById(R.id.ip116_add_sensor_zone).performClick();
		screen.findViewById(R.id.ip116s_title_left_imgb).performClick();
		assertTrue(cameraHas("motion_region_array", "start_x"));
		JSONArray zones = new JSONArray(StandIns.devices().cameraSetting(SignedIn.P70, "motion_region_array"));
		assertEquals(2, zones.length());
		// A ":0" in the JSON text would mean a field holding zero.
		assertFalse("no coordinate is 0: " + zones, zones.toString().contains(":0"));
		JSONObject one = zones.getJSONObject(0), two = zones.getJSONObject(1);
		assertNotEquals(one.toString(), two.toString());
		assertTrue("the app has the camera's zones", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return String.valueOf(CM.Companion.getMMemoryCache().get(SignedIn.P70 + "motion_region_array")).contains("start_x");
			}
		}, 10000));
		screen.findViewById(R.id.Distance_rl).performClick();
		// the first zone's lower right corner and the second's upper left lie in that zone alone
		assertTrue(selectsAZone(screen, one.getInt("end_x") - 300, one.getInt("end_y") - 300));
		screen.findViewById(R.id.ip116_add_sensor_zone_rlt).performClick();
		// A point 300 in from a zone corner: end_x - 300 for the first zone and start_x + 300 for
		// the second, so an end_x of 4000 gives 3700.
		assertTrue(selectsAZone(screen, two.getInt("start_x") + 300, two.getInt("start_y") + 300));
		screen.findViewById(R.id.ip116s_title_left_imgb).performClick();
		host.run(300);
		((SwitchButton) screen.findViewById(R.id.NightVisionSwitchBtn)).setChecked(!on);
		screen.findViewById(R.id.ip116s_title_left_imgb).performClick();
		// The flipped value: "0" when the switch started on, "1" when it started off.
		assertTrue(cameraHas("pir_sn_mode", on ? "0" : "1"));
		assertEquals("the distance left alone stays the camera's", "1",
				StandIns.devices().cameraSetting(SignedIn.P70, "pir_sensitivity"));
	}

	/** The zone page's back arrow, on a first visit, closes the guide with the page and asks for portrait again. */
	@Test
	public void theZonePagesArrowClosesItsGuideAndAsksForPortrait() {
		Activity screen = settings();
		screen.findViewById(R.id.ip116_motion_rlt).performClick();
		host.run(300);
		screen.findViewById(R.id.Distance_rl).performClick();
		host.run(1000);
		assertTrue(screen.findViewById(R.id.ip116_motion_guidePagers).isShown());
		// While the guide shows, no orientation is requested; back then requests portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, screen.getRequestedOrientation());
		screen.findViewById(R.id.ip116s_title_left_imgb).performClick();
		host.run(300);
		assertTrue(screen.findViewById(R.id.NightVisionSwitchBtn).isShown());
		assertFalse(screen.findViewById(R.id.ip116_motion_guidePagers).isShown());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
	}

	@Test
	public void theNameTypedAfterThePenGoesToTheCloudOnBack() {
		final Activity screen = settings();
		screen.findViewById(R.id.ip116_set_editName_imgv).performClick();
		EditText name = (EditText) screen.findViewById(R.id.ip116s_home_et);
		name.setText("Garden Camera");
		// Cleared just before the done action, so the count below covers only this name's sends.
		StandIns.cloud().clearRequests();
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		screen.findViewById(R.id.ip116s_title_left_imgb).performClick();
		assertTrue(host.runUntil(SignedIn.cloudGot("/uac/setDevInfo", "Garden Camera"), 10000));
		// 500 ms more lets a second setDevInfo arrive if one were sent, so "sent once" means done
		// and back together send one request.
		host.run(500);
		int sent = 0;
		for (RecordedRequest r : StandIns.cloud().requests()) {
			sent += r.path.startsWith("/uac/setDevInfo") ? 1 : 0;
		}
		assertEquals("sent once", 1, sent);
	}

	/** The time page shows the camera's date format; a format picked and the phone's time zone go to the camera. */
	@Test
	public void theTimePageSetsTheCamerasDateFormatAndZone() {
		// date_format is 0, 1 or 2 and indexes the year, month and day labels. The next format is
		// (format + 1) % 3, so 2 becomes 0.
		final int format = Integer.parseInt(StandIns.devices().cameraSetting(SignedIn.P70, "date_format"));
		final Activity screen = settings();
		screen.findViewById(R.id.ip116s_time_setting_rlt).performClick();
		host.run(300);
		TextView shown = (TextView) screen.findViewById(R.id.date_format_tv);
		assertTrue(shown.getText().toString().startsWith(screen.getString(
				new int[]{R.string.selnevik_year, R.string.selnevik_month, R.string.selnevik_day}[format])));
		screen.findViewById(R.id.date_format_rl).performClick();
		PopupWindow formats = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) formats.getContentView().findViewById(R.id.ip116s_pop_one_wlv_c)).setSelection((format + 1) % 3);
		formats.getContentView().findViewById(R.id.ip116s_pop_ok_btn).performClick();
		assertTrue(cameraHas("date_format", String.valueOf((format + 1) % 3)));
		screen.findViewById(R.id.timeZone).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
		// The zone sent is the JVM's default time zone id.
		assertTrue(cameraHas("tz_name", TimeZone.getDefault().getID()));
	}

	@Test
	public void aPushEmailIsAddedWithTheCodeMailedToIt() {
		final Activity screen = settings();
		screen.findViewById(R.id.ip116s_push_message_rlt).performClick();
		host.run(1000);
		screen.findViewById(R.id.add_email_rl).performClick();
		host.run(300);
		assertTrue(SignedIn.addsPushEmail(host, screen, SignedIn.P70));

		// A code asked for, then the page left before the cloud answers: the answer finds no page.
		assertTrue("the e-mail list is back", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.findViewById(R.id.add_email_rl) != null;
			}
		}, 5000));
		screen.findViewById(R.id.add_email_rl).performClick();
		host.run(300);
		// A new address on each run, built from the last five digits of the clock, so a code from
		// an earlier run can't match.
		final String late = "late" + System.currentTimeMillis() % 100000 + "@example.com";
		((EditText) screen.findViewById(R.id.ip116s_email_verify_email)).setText(late);
		// Replies are held for 2 s, so back is clicked before the answer; finally resets the delay
		// even if a click throws.
		StandIns.cloud().delayReplies(2000);
		try {
			screen.findViewById(R.id.ip116_email_verify_send).performClick();
			screen.findViewById(R.id.ip116s_title_left_imgb).performClick();
			// 4000 ms covers the 2000 ms delay, so the cloud's answer arrives while the test still
			// runs.
			host.run(4000);
		} finally {
			StandIns.cloud().delayReplies(0);
		}
		// The cloud still made a code for the address whose page was left.
		assertTrue(StandIns.cloud().lastMailCode(late) != null);
	}

	/** A network the camera sees, picked with its password: the camera joins it and is back online. */
	@Test
	public void theCameraChangesItsWifi() {
		final String current = StandIns.devices().cameraSetting(SignedIn.P70, "ssid");
		final Activity screen = settings();
		screen.findViewById(R.id.ip116s_network_config_rlt).performClick();
		host.run(300);
		final ListView networks = (ListView) screen.findViewById(R.id.ip116s_listview_wifi);
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return networks.getAdapter() != null && networks.getAdapter().getCount() >= 2;
			}
		}, 10000));
		// Takes row 1 when row 0 is the current network, so the network picked is one the camera
		// isn't on.
		int row = ((IP116sSSIDInfoSeri) networks.getAdapter().getItem(0)).getWifiSsid().equals(current) ? 1 : 0;
		String other = ((IP116sSSIDInfoSeri) networks.getAdapter().getItem(row)).getWifiSsid();
		networks.performItemClick(networks.getAdapter().getView(row, null, networks), row, row);
		// The picked network asks for its password in a dialog.
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.login_wifi_pass)).setText("secret-1");
		login.findViewById(R.id.wifi_login_dialog_ok_1).performClick();
		assertTrue(cameraHas("ssid", other));
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView said = (TextView) ShadowDialog.getLatestDialog().findViewById(com.module.cloud.R.id.pushmsg_name);
				return said != null && said.getText().toString().equals(screen.getString(R.string.aw1s_others_change_success));
			}
		}, 10000));
	}

	/** Newer firmware in the cloud is offered on the settings screen; the camera updates to it. */
	@Test
	public void theCameraUpdatesToTheCloudsNewerFirmware() {
		// The newer firmware is set on the cloud before settings opens, so the page's check sees
		// it.
		StandIns.cloud().setFirmware(SignedIn.P70, "3.1.0", false);
		final Activity screen = settings();
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.findViewById(R.id.ip116s_new_firmware_imgv).getVisibility() == View.VISIBLE;
			}
		}, 10000));
		screen.findViewById(R.id.ip116s_fireware_update_rlt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
		assertTrue(cameraHas("fw_version", "3.1.0"));
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView said = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.login_wifi_others);
				return said != null && said.getText().toString().equals(screen.getString(R.string.ip116_update_success));
			}
		}, 20000));
	}

	/** A camera removed from its settings leaves the account (one bound for the test, through the cloud's API). */
	@Test
	public void aCameraRemovedFromItsSettingsLeavesTheAccount() throws Exception {
		final String camera = "0103000000000003";
		// Binds the camera through the cloud's add API directly, with a JSON body of device id,
		// e-mail and token.
		HttpURLConnection add = (HttpURLConnection) new URL(SystemUtility.UIDaddDevice()).openConnection();
		add.setDoOutput(true);
		add.setRequestProperty("Content-Type", "application/json");
		add.getOutputStream().write(new JSONObject().put("deviceID", camera).put("userEmail", SignedIn.EMAIL)
				.put("token", StandIns.cloud().uacToken(SignedIn.EMAIL)).toString().getBytes("UTF-8"));
		assertEquals(200, add.getResponseCode());
		// A device-list reload posted on the bus is what lets the account manager learn of the new
		// camera.
		EventBusFactory.getInstance().post(new GetDeviceList(RuntimeEnvironment.getApplication(), SignedIn.EMAIL, SignedIn.PASSWORD));
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainApplication.AccountManager.getAccount(camera) != null;
			}
		}, 10000));
		final Activity screen = settings(camera);
		screen.findViewById(R.id.ip116s_delete_device_rlt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both must hold: the camera is gone from the cloud's list and the screen is
				// finishing.
				return !StandIns.cloud().devicesOf(SignedIn.EMAIL).contains(camera) && screen.isFinishing();
			}
		}, 10000));
	}

	/** The tone is saved on the push server by its name; after the next sign-in the push page ticks it again. */
	@Test
	public void thePushToneIsSavedOnThePushServerAndTickedAfterTheNextSignIn() throws Exception {
		final Activity screen = settings();
		screen.findViewById(R.id.ip116s_push_message_rlt).performClick();
		host.run(1000);
		screen.findViewById(R.id.prompt_tone_rl).performClick();
		screen.findViewById(R.id.woof_rl).performClick();
		// Cleared so the setPsbInfo found is the one this save sends.
		StandIns.cloud().clearRequests();
		screen.findViewById(R.id.ip116s_title_right_imgb).performClick();
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return request("/psb/setPsbInfo") != null;
			}
		}, 10000));
		// devices[0] of the body holds the device id and the tone, which is stored as its display
		// string rather than an index.
		JSONObject device = new JSONObject(request("/psb/setPsbInfo").body()).getJSONArray("devices").getJSONObject(0);
		assertEquals(SignedIn.P70, device.getString("deviceID"));
		assertEquals(screen.getString(R.string.aw1_set_woof), device.getString("tone"));
		assertTrue("saved, the page goes back", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.findViewById(R.id.woof_rl) == null;
			}
		}, 10000));
		SignedIn.deviceList(host); // the main screen after a sign-in: its menu reads every device's push settings
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return request("/psb/getPsbInfo") != null;
			}
		}, 10000));
		// Lets the push settings that were read settle before settings opens again.
		host.run(1000);
		Activity again = settings();
		again.findViewById(R.id.ip116s_push_message_rlt).performClick();
		host.run(100);
		// The woof tick is visible again, so the tone came back from the push server.
		assertEquals(View.VISIBLE, again.findViewById(R.id.woof_iv).getVisibility());
	}

	/** The camera's alarm while the app is in the background: a tap on its notification opens the camera's cloud alarm history. */
	@Test
	public void aNotificationOpensTheCloudHistoryOfTheCamera() throws Exception {
		SignedIn.p70AlarmPushTapped(host);
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				PullToRefreshListView list = (PullToRefreshListView) host.current().findViewById(com.module.cloud.R.id.db20_PullToRefresh_lv);
				return list != null && list.getRefreshableView().getAdapter() != null
						&& list.getRefreshableView().getCount() - list.getRefreshableView().getHeaderViewsCount() >= 2;
			}
		}, 10000));
		// The history request names the P70 as device_id in its values.
		assertEquals(SignedIn.P70, new JSONObject(request("/alerm/event/list").body())
				.getJSONObject("values").getString("device_id"));
	}
}
