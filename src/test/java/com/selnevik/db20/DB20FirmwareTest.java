package com.selnevik.db20;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.base.data.CM;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.db20.fragment.DB20FirmwareUpdateFragment;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.w120plus.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The doorbell's screen offers newer firmware from the cloud; the update is sent only while it runs on mains power. */
@RunWith(RobolectricTestRunner.class)
public class DB20FirmwareTest {
	@Rule
	public final AndroidHost host = new AndroidHost();
	private final List<String> replies = new CopyOnWriteArrayList<String>();

	public void onEvent(ResponseMessageEvent e) {
		replies.add(e.getMsg());
	}

	@After
	public void stopListening() {
		EventBusFactory.getInstance().unregister(this);
		StandIns.cloud().setFirmware(SignedIn.DB20, "1.0.9", false);
		DB20MainActivity.isUpdating = false; // set by the update page for the rest of the app's process
	}

	private boolean dialogSays(final int text) {
		return host.runUntil(latestDialogSays(R.id.dialog_tv, text), 10000);
	}

	/** Whether the dialog shown last is showing and its view of that id reads the text of that id. */
	private static Callable<Boolean> latestDialogSays(final int view, final int text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				TextView tv = d == null ? null : (TextView) d.findViewById(view);
				return tv != null && d.isShowing() && tv.getText().toString().equals(d.getContext().getString(text));
			}
		};
	}

	@Test
	public void newerFirmwareIsOfferedAndSentOnlyOnMainsPower() throws Exception {
		update("1.1.0", "1.1.0"); // newer than the doorbell's 1.0.9
		assertTrue("success once the doorbell reports 1.1.0", host.runUntil(latestDialogSays(com.module.wdb80.R.id.login_center, R.string.ip116_update_success), 30000));
	}

	/** The file offered is gone when the doorbell fetches it: it stays on its version, and the page shows no success. */
	@Test
	public void anUpdateTheDoorbellDoesNotInstallShowsNoSuccess() throws Exception {
		update("1.2.0", "1.2.1");
		host.run(15000);
		assertFalse(latestDialogSays(com.module.wdb80.R.id.login_center, R.string.ip116_update_success).call());
	}

	/** Offers the cloud's version on opening the doorbell, then sends the update with the cloud's file at another. */
	private void update(String offered, String atSend) throws Exception {
		SignedIn.signIn(host);
		EventBusFactory.getInstance().register(this);
		MainApplication.mAuthDeviceUpdateList.clear();
		StandIns.cloud().setFirmware(SignedIn.DB20, offered, false);
		final Activity screen = SignedIn.openDB20(host);
		assertTrue("the cloud's version is offered", dialogSays(R.string.selnevik_device_update_toast));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
		assertTrue("on battery it asks for power first", dialogSays(R.string.selnevik_main_update_power));
		host.run(500);
		assertFalse(sent());

		StandIns.cloud().setFirmware(SignedIn.DB20, atSend, false);
		CM.Companion.getMMemoryCache().set(SignedIn.DB20 + "power_type", "AC");
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sent() && ((FragmentActivity) screen).getSupportFragmentManager()
						.findFragmentById(R.id.db20_frame) instanceof DB20FirmwareUpdateFragment;
			}
		}, 10000));
	}

	private boolean sent() {
		for (String r : replies) {
			if (r.contains("fw_up") && r.contains("fw_url")) {
				return true;
			}
		}
		return false;
	}
}
