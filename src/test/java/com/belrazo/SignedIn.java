package com.belrazo;

import android.app.Activity;
import android.content.Intent;

import com.base.data.APIURL;
import com.base.data.CGI;
import com.base.data.CM;
import com.base.data.Cache;
import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.event.GetDeviceList;
import com.base.utils.EventBusFactory;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.standin.nativeagent.ShadowNativeAgent;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** The seed account signed in as LoginActivity leaves it, its devices loaded, the doorbell connected over MQTT and online. */
final class SignedIn {
	static final String EMAIL = "user@example.com";
	static final String PASSWORD = "Passw0rd!";
	static final String DB30 = "010d000000000001";

	private SignedIn() {
	}

	static void withDevices(AndroidHost host) throws Exception {
		// the sounds the screens play (ring, shutter, chime tones) play for a second, as the host has no audio
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		HttpURLConnection login = (HttpURLConnection) new URL(APIURL.INSTANCE.AM_userLogin_URL(EMAIL)).openConnection();
		login.setRequestProperty("dcsn", URLEncoder.encode(PASSWORD, "UTF-8"));
		String token = new JSONObject(new Scanner(login.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("token");
		Cache cache = CM.Companion.getMCache();
		cache.setUsername(EMAIL);
		cache.setPassword(PASSWORD);
		cache.setAMToken(token);
		CGI.INSTANCE.setUAC_TOKEN(token);
		host.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
		EventBusFactory.getInstance().postDelayed(new GetDeviceList(RuntimeEnvironment.getApplication(), EMAIL, PASSWORD), 200);
		assertTrue("the doorbell is listed, connected and online", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Account doorbell = SelnevikManager.getAccountManager().getAccount(DB30);
				return ShadowNativeAgent.mqttConnected(DB30) && doorbell != null && doorbell.getOnline() == 1;
			}
		}, 15000));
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
