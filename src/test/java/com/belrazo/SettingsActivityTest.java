package com.belrazo;

import android.content.Intent;
import android.widget.EditText;

import com.base.data.CM;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.belrazo.activity.SettingsActivity;
import com.module.wdb80.R;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.cloud.CloudServer;
import com.selnevik.standin.host.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doorbell's settings, opened as the call screen opens them (CallActivity's test goes there from a ring). */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final AndroidHost host = new AndroidHost();
	private final CloudServer cloud = StandIns.cloud();
	private final List<String> replies = new CopyOnWriteArrayList<String>();
	private SettingsActivity settings;

	public void onEvent(ResponseMessageEvent e) {
		if (SignedIn.DB30.equals(e.getDeviceId())) {
			replies.add(e.getMsg());
		}
	}

	@Before
	public void openSettings() throws Exception {
		SignedIn.withDevices(host);
		EventBusFactory.getInstance().register(this);
		CM.Companion.getMCache().setDB30Gid(SignedIn.DB30);
		// as the call screen leaves it: the doorbell's clock from its P2P answer
		CM.Companion.getMMemoryCache().set(SignedIn.DB30 + "dev_sec", String.valueOf(System.currentTimeMillis() / 1000));
		settings = (SettingsActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
		host.run(300);
	}

	@After
	public void stopListening() {
		EventBusFactory.getInstance().unregister(this);
	}

	private void click(int id) {
		settings.findViewById(id).performClick();
		host.run(300);
	}

	/** Waits for the doorbell's answer to the action; returns it. */
	private String reply(final String action) {
		final String[] found = {null};
		assertTrue("the doorbell answers " + action, host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (String r : replies) {
					if (r.contains("\"action\":\"" + action + "\"")) {
						found[0] = r;
						return true;
					}
				}
				return false;
			}
		}, 10000));
		return found[0];
	}

	private boolean cloudHas(Callable<Boolean> condition) {
		return host.runUntil(condition, 10000);
	}

	@Test
	public void doNotDisturbOnMondaysGoesToTheDoorbellOnLeaving() {
		click(R.id.settingChime_rl);
		click(R.id.doNotDisturb_rl);
		click(R.id.chimeTiming_sb);
		click(R.id.db30_chime_checkbox_mon);
		click(R.id.settingsBack_rl);
		String r = reply("set_ext_dr_dndst");
		assertTrue(r, r.contains("\"en\":1") && r.contains("\"week\":2"));
	}

	@Test
	public void dateFormatGoesToTheDoorbell() {
		click(R.id.settingDateFormat_rl);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mmddyy_tv).performClick();
		assertTrue(reply("date_format").contains("\"format_type\":1"));
		assertEquals("1", CM.Companion.getMCache().getDeviceTime(SignedIn.DB30));
	}

	@Test
	public void renamedDoorbellIsRenamedInTheCloud() throws Exception {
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
		final String before = cloud.pushSettings(SignedIn.DB30).get("emailEn").getAsString();
		click(R.id.settingNotification_rl);
		host.run(1500); // the cloud's push settings are shown
		click(R.id.sendEmailBtn);
		click(R.id.settingsBack_rl);
		try {
			assertTrue(cloudHas(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !before.equals(cloud.pushSettings(SignedIn.DB30).get("emailEn").getAsString());
				}
			}));
		} finally {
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
				return cloud.pushEmails(SignedIn.DB30).contains(other);
			}
		}));
	}

}
