package com.selnevik.db20;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.db20.fragment.DB20APGuideFragment;
import com.selnevik.db20.fragment.DB20SetWifiSuccessfullyFragment;
import com.selnevik.SystemUtility;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.w120plus.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Setting up a new doorbell from its hotspot: the guide sees the phone on the doorbell's network, the doorbell's
 * network list is shown, the chosen network goes to the doorbell, and once the phone is back on its own network
 * the doorbell is bound to the account and comes online.
 */
@RunWith(RobolectricTestRunner.class)
public class DB20APWifiTest {
	private static final String NEW_DOORBELL = "0104000000000002";
	@Rule
	public final AndroidHost host = new AndroidHost();

	/** The cloud stand-in outlives the test: the new device leaves the account again. */
	@After
	public void removeTheNewDevice() throws Exception {
		new URL(SystemUtility.delteDevice2(SignedIn.EMAIL, NEW_DOORBELL)).openStream().close();
	}


	@Test
	public void aNewDoorbellJoinsTheHomeNetworkAndTheAccount() throws Exception {
		SignedIn.signIn(host);
		StandIns.devices().setupDevice(NEW_DOORBELL);
		DB20APGuideFragment.AP = 0;
		DB20APGuideFragment.isSetAp = false;
		DB20APGuideFragment.pageCount = 1;
		Activity list = SignedIn.deviceList(host);
		final FragmentActivity setup = SignedIn.addDevice(host, list, R.id.devices_add_db20);
		assertTrue(setup instanceof DB20APWifiActivity);
		setup.findViewById(R.id.ip116s_next_btn).performClick();
		for (int page = 2; page <= 4; page++) { // the last one sends the user to the phone's Wi-Fi settings
			setup.findViewById(R.id.ip116s_next_btn2).performClick();
		}
		SignedIn.phoneOn("\"selnevik doorbell 1A2B\"");
		host.returnTo(setup);
		assertTrue("the phone is on the doorbell's hotspot", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DB20APGuideFragment.AP == 1;
			}
		}, 5000));
		setup.findViewById(R.id.ip116s_next_btn2).performClick();
		assertTrue("the doorbell's networks and Others", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView networks = (ListView) setup.findViewById(R.id.db20_step5_listView);
				return networks != null && networks.getAdapter().getCount() == 4;
			}
		}, 10000));
		ListView networks = (ListView) setup.findViewById(R.id.db20_step5_listView);

		networks.performItemClick(networks.getAdapter().getView(0, null, networks), 0, 0);
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.db20_wifi_pwd_edt)).setText("home-secret");
		StandIns.cloud().clearRequests();
		password.findViewById(R.id.db20_wifi_ok).performClick();
		host.run(2000);
		SignedIn.phoneOn("\"Home-WiFi\"");
		// the phone's network is checked 20 s (of the main looper's clock) after the send
		assertTrue("bound to the account", host.runUntil(SignedIn.cloudGot("/uac/SET/addDevice/", NEW_DOORBELL), 60000));
		assertTrue("online: the success page", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return setup.getSupportFragmentManager().findFragmentById(R.id.ip116s_ap_wifi_content)
						instanceof DB20SetWifiSuccessfullyFragment;
			}
		}, 30000));
		setup.findViewById(R.id.star_tbtn).performClick();
		assertTrue("shown in the list", host.runUntil(SignedIn.listed(list, NEW_DOORBELL), 15000));
	}
}
