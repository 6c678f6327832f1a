package com.selnevik.w600;

import android.app.Activity;
import android.content.Intent;

import com.base.data.APIURL;
import com.base.data.CGI;
import com.base.data.CM;
import com.base.data.Cache;
import com.base.database.Account;
import com.base.event.GetDeviceList;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.host.AndroidHost;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;

/**
 * A hub test's session: signed in as LoginActivity does it, the device list loaded, the hub's screen
 * opened as the app opens it, and what the hub is sent seen on the broker.
 */
public class HubSession {
	public static final String EMAIL = "user@example.com";
	public static final String PASSWORD = "Passw0rd!";
	public final AndroidHost host = new AndroidHost();
	public final Cache cache;
	/** The requests the hub got (payloads published to its post topic). */
	public final List<String> sent = new CopyOnWriteArrayList<String>();
	private MqttClient listener;

	public HubSession() throws Exception {
		// The snapshot click sound: any data source plays one second.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		HttpURLConnection login = (HttpURLConnection) new URL(APIURL.INSTANCE.AM_userLogin_URL(EMAIL)).openConnection();
		login.setRequestProperty("dcsn", URLEncoder.encode(PASSWORD, "UTF-8"));
		String token = new JSONObject(new Scanner(login.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("token");
		// The app's cache is the one the services read too (CM keeps the first it is given, maybe an earlier test's).
		cache = ((MainApplication) RuntimeEnvironment.getApplication()).getCache();
		CM.Companion.setMCache(cache);
		cache.setUsername(EMAIL);
		cache.setPassword(PASSWORD);
		cache.setAMToken(token);
		CGI.INSTANCE.setUAC_TOKEN(token);
	}

	/** Opens the screen and waits until the hub is in the device list with its MQTT client. */
	public Activity open(Intent screen, final String hub) throws Exception {
		listener = new MqttClient(StandIns.brokerUrl(), "hub-test-" + System.nanoTime(), new MemoryPersistence());
		listener.setCallback(new MqttCallback() {
			public void connectionLost(Throwable cause) {
			}

			public void messageArrived(String topic, MqttMessage message) {
				sent.add(new String(message.getPayload(), java.nio.charset.StandardCharsets.UTF_8));
			}

			public void deliveryComplete(IMqttDeliveryToken token) {
			}
		});
		listener.connect();
		listener.subscribe("00s/01/x/300/" + hub + "/post/#");
		Activity activity = host.start(screen);
		EventBusFactory.getInstance().postDelayed(new GetDeviceList(RuntimeEnvironment.getApplication(), EMAIL, PASSWORD), 200);
		assertTrue("the hub is in the device list", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Account account = MainApplication.AccountManager.getAccount(hub);
				return account != null && account.getClientId() != null;
			}
		}, 15000));
		host.run(3000);
		return activity;
	}

	/** Waits for a request to the hub holding all the parts; the request, or null. */
	public String request(final String... parts) {
		final String[] found = new String[1];
		host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (String s : sent) {
					boolean all = true;
					for (String p : parts) {
						all &= s.contains(p);
					}
					if (all) {
						found[0] = s;
						return true;
					}
				}
				return false;
			}
		}, 20000);
		return found[0];
	}

	/** Ends the screen's fragments and the activity's subscriptions, so they hear nothing of the next test. */
	public void close(android.support.v4.app.FragmentActivity activity) throws Exception {
		android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
		while (fm.popBackStackImmediate()) {
			// each popped screen ends
		}
		for (android.support.v4.app.Fragment f : fm.getFragments()) {
			fm.beginTransaction().remove(f).commitNowAllowingStateLoss();
		}
		EventBusFactory.getInstance().unregister(activity);
		if (listener != null) {
			listener.disconnect();
			listener.close();
		}
	}
}
