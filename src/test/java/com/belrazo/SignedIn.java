package com.belrazo;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.base.data.APIURL;
import com.base.data.CM;
import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.data.PubReq;
import com.base.event.GetDeviceList;
import com.base.utils.EventBusFactory;
import com.base.mvpbase.view.BaseRecyclerViewAdapter;
import com.belrazo.activity.CallActivity;
import com.belrazo.activity.SettingsActivity;
import com.belrazo.mvp.mode.APWiFiBean;
import com.module.wdb80.R;
import com.selnevik.Sessions;
import com.selnevik.activity.MainActivity;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.standin.nativeagent.ShadowNativeAgent;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * The seed account signed in as LoginActivity leaves it (signed in to the cloud service too), its devices loaded, the
 * doorbell connected over MQTT and online; and the doorbell's screens as the app reaches them.
 */
public final class SignedIn {
	public static final String EMAIL = "user@example.com";
	public static final String PASSWORD = "Passw0rd!";
	public static final String DB30 = "010d000000000001";

	private SignedIn() {
	}

	public static void withDevices(AndroidHost host) throws Exception {
		Sessions.loggedIn(EMAIL, PASSWORD);
		host.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
		PubReq.INSTANCE.sendCloudLogin(EMAIL, PASSWORD);
		EventBusFactory.getInstance().postDelayed(new GetDeviceList(RuntimeEnvironment.getApplication(), EMAIL, PASSWORD), 200);
		assertTrue("the doorbell is listed, connected and online", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Account doorbell = SelnevikManager.getAccountManager().getAccount(DB30);
				return ShadowNativeAgent.mqttConnected(DB30) && doorbell != null && doorbell.getOnline() == 1
						&& CM.Companion.getMMemoryCache().get("Cloud_id") != null;
			}
		}, 30000));
	}

	/** The main screen in front, as LoginActivity opens it; a ring comes in there. */
	static void mainScreen(AndroidHost host) {
		host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from", "login"));
		host.run(500);
	}

	/** The doorbell is pressed: the call screen the app opens for it. */
	static CallActivity ring(final AndroidHost host) {
		StandIns.devices().ring(DB30);
		assertTrue("the ring opens the call screen", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.current() instanceof CallActivity;
			}
		}, 15000));
		return (CallActivity) host.current();
	}

	/** The call screen once the doorbell's picture is in (the answer and settings buttons work from then on). */
	static CallActivity connectedCall(AndroidHost host) {
		mainScreen(host);
		final CallActivity call = ring(host);
		assertTrue("the doorbell's snapshot shows", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return call.findViewById(R.id.icon_iv).getVisibility() == View.GONE;
			}
		}, 15000));
		return call;
	}

	/** The doorbell's settings as the call screen opens them, the doorbell's answer to entering them in. */
	public static SettingsActivity settingsFromCall(final AndroidHost host) {
		final CallActivity call = connectedCall(host);
		CM.Companion.getMMemoryCache().removeKey(DB30 + "fw_version");
		call.findViewById(R.id.callMenuSetting_iv).performClick();
		assertTrue("the settings open with the doorbell's state", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.current() instanceof SettingsActivity && CM.Companion.getMMemoryCache().get(DB30 + "fw_version") != null;
			}
		}, 15000));
		return (SettingsActivity) host.current();
	}

	/** The row of a doorbell's network scan that names the network, scrolled into view. */
	static View network(AndroidHost host, final RecyclerView list, final String ssid) {
		final int[] at = {-1};
		assertTrue("the doorbell's scan lists " + ssid, host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<?> rows = ((BaseRecyclerViewAdapter<?, ?>) list.getAdapter()).getData();
				for (int i = 0; i < rows.size(); i++) {
					if (ssid.equals(((APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean) rows.get(i)).getSsid())) {
						at[0] = i;
					}
				}
				return at[0] >= 0 && list.getVisibility() == View.VISIBLE;
			}
		}, 15000));
		list.scrollToPosition(at[0]);
		host.run(300);
		return list.findViewHolderForAdapterPosition(at[0]).itemView;
	}

	/** Sets the account's password back, as the password screen sends it. */
	static void changePassword(String oldPw, String newPw) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(APIURL.INSTANCE.AM_sendChangePassword_URL()).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(new JSONObject().put("userEmail", EMAIL).put("oldPw", oldPw).put("newPw", newPw)
				.toString().getBytes("UTF-8"));
		assertTrue(c.getResponseCode() == 200);
	}
}
