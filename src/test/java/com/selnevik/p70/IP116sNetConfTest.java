package com.selnevik.p70;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.selnevik.SystemUtility;
import com.selnevik.db20.SignedIn;
import com.selnevik.p70.fragment.IP116sAPGuideFragment;
import com.selnevik.p70.fragment.IP116sAPSuccessfullyFragment;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.w120plus.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Setting up a new camera from its hotspot: the guide sees the phone on the camera's network, the camera's networks
 * are listed, the chosen one goes to the camera, and back on the home network the camera is bound and comes online.
 */
@RunWith(RobolectricTestRunner.class)
public class IP116sNetConfTest {
	private static final String NEW_CAMERA = "0103000000000002";
	@Rule
	public final AndroidHost host = new AndroidHost();

	/** The cloud stand-in outlives the test: the new device, if it joined, leaves the account again. */
	@After
	public void removeTheNewDevice() throws Exception {
		if (StandIns.cloud().device(NEW_CAMERA) != null) {
			new URL(SystemUtility.delteDevice2(SignedIn.EMAIL, NEW_CAMERA)).openStream().close();
		}
	}

	/** Signed in, the new camera waiting for its set-up and the guide at its first page: the device list. */
	private Activity deviceList() throws Exception {
		SignedIn.signIn(host);
		StandIns.devices().setupDevice(NEW_CAMERA);
		IP116sAPGuideFragment.AP = 0;
		IP116sAPGuideFragment.pageCount = 1;
		return SignedIn.deviceList(host);
	}

	/** From the guide's first page to the camera's networks listed, the phone on the camera's hotspot. */
	private void toTheCamerasNetworks(final FragmentActivity setup) {
		setup.findViewById(R.id.ip116s_next_btn).performClick();
		setup.findViewById(R.id.ip116s_next_btn2).performClick();
		setup.findViewById(R.id.ip116s_next_btn).performClick(); // to the phone's Wi-Fi settings
		SignedIn.phoneOn("\"P70-1A2B\"");
		host.returnTo(setup);
		assertTrue("the phone is on the camera's hotspot", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IP116sAPGuideFragment.AP == 1;
			}
		}, 6000));
		setup.findViewById(R.id.ip116s_next_btn).performClick();
		assertTrue("the camera's networks", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView networks = (ListView) setup.findViewById(R.id.ip116s_wifilist_lv);
				return networks != null && networks.getAdapter() != null && networks.getAdapter().getCount() >= 3;
			}
		}, 10000));
	}

	private static void pick(FragmentActivity setup, String ssid) {
		ListView networks = (ListView) setup.findViewById(R.id.ip116s_wifilist_lv);
		int row = 0;
		while (!ssid.equals(((IP116sSSIDInfoSeri) networks.getAdapter().getItem(row)).getWifiSsid())) {
			row++; // the list puts "Others" (manual entry) first
		}
		networks.performItemClick(networks.getAdapter().getView(row, null, networks), row, row);
	}


	@Test
	public void aNewCameraJoinsTheHomeNetworkAndTheAccount() throws Exception {
		Activity list = deviceList();
		final FragmentActivity setup = SignedIn.addDevice(host, list, R.id.devices_add_p70);
		assertTrue(setup instanceof IP116sNetConfActivity);
		toTheCamerasNetworks(setup);
		pick(setup, "Home-WiFi");
		((EditText) setup.findViewById(R.id.ip116s_process_set_pwd_et)).setText("home-secret");
		StandIns.cloud().clearRequests();
		setup.findViewById(R.id.ip116s_next_btn).performClick();
		host.run(2000);
		SignedIn.phoneOn("\"Home-WiFi\"");
		// the phone's network is checked 20 s (of the main looper's clock) after the send
		assertTrue("bound to the account", host.runUntil(SignedIn.cloudGot("/uac/SET/addDevice/", NEW_CAMERA), 60000));
		assertTrue("online: the success page", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return setup.getSupportFragmentManager().findFragmentById(R.id.ip116s_ap_config)
						instanceof IP116sAPSuccessfullyFragment;
			}
		}, 30000));
		setup.findViewById(R.id.star_tbtn).performClick();
		assertTrue("shown in the list", host.runUntil(SignedIn.listed(list, NEW_CAMERA), 15000));
	}

	@Test
	public void theManualEntrysEyeShowsAPasswordShorterThanTheListedNetworksOne() throws Exception {
		FragmentActivity setup = SignedIn.addDevice(host, deviceList(), R.id.devices_add_p70);
		toTheCamerasNetworks(setup);
		pick(setup, "Home-WiFi");
		((EditText) setup.findViewById(R.id.ip116s_process_set_pwd_et)).setText("home-secret");
		setup.findViewById(R.id.ip116s_process_set_wifi_tv).performClick(); // the list again
		pick(setup, "Others");
		EditText password = (EditText) setup.findViewById(R.id.ip116s_process_set_pwd_et2);
		password.setText("pw12");
		setup.findViewById(R.id.ip116_ap_pwd_eye_imgbtn2).performClick();
		assertEquals("shown, the cursor at its end", 4, password.getSelectionEnd());
	}
}
