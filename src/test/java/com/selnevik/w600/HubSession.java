package com.selnevik.w600;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.base.data.CM;
import com.base.database.Account;
import com.base.jninative.MemoryCache;
import com.selnevik.MainApplication;
import com.selnevik.Sessions;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.standin.nativeagent.ShadowNativeAgent;
import com.selnevik.w120plus.R;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;

/**
 * A hub test's session: signed in as LoginActivity leaves it, MainActivity started as LoginActivity starts it, the
 * hub tapped in the device list once the list shows it online, and what the hub is sent seen on the broker.
 */
public class HubSession {
	public static final String EMAIL = "user@example.com";
	public static final String PASSWORD = "Passw0rd!";
	/** The seed's other account, that hubs are shared with. */
	public static final String FRIEND = "friend@example.com";
	public static final String FRIEND_PASSWORD = "Friend123!";
	public final AndroidHost host;
	public final MemoryCache memory = CM.Companion.getMMemoryCache();
	/** The requests the hub got (payloads published to its post topic). */
	public final List<String> sent = new CopyOnWriteArrayList<String>();
	private MqttClient listener;

	public HubSession(AndroidHost host) throws Exception {
		this(host, EMAIL, PASSWORD);
	}

	/** Signed in to that account. */
	public HubSession(AndroidHost host, String email, String password) throws Exception {
		this.host = host;
		SystemUtility.AMToken = Sessions.loggedIn(email, password);
	}

	/** MainActivity with the device list, as the login leaves it; the hub is tapped once the list shows it online. */
	public FragmentActivity open(final String hub) throws Exception {
		listener = new MqttClient(StandIns.brokerUrl(), "hub-test-" + System.nanoTime(), new MemoryPersistence());
		listener.setCallback(new MqttCallback() {
			public void connectionLost(Throwable cause) {
			}

			public void messageArrived(String topic, MqttMessage message) {
				sent.add(new String(message.getPayload(), StandardCharsets.UTF_8));
			}

			public void deliveryComplete(IMqttDeliveryToken token) {
			}
		});
		listener.connect();
		listener.subscribe("00s/01/x/300/" + hub + "/post/#");
		final MainActivity main = (MainActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("from", "login"));
		assertTrue("the hub is online in the device list", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Account account = MainApplication.AccountManager.getAccount(hub);
				return account != null && account.getOnline() == 1 && ShadowNativeAgent.mqttConnected(hub)
						&& (!hub.startsWith("0101") || memory.get(hub + "mode") != null) && row(main, hub) >= 0;
			}
		}, 20000));
		ListView list = (ListView) main.findViewById(R.id.devices_lv);
		int row = row(main, hub);
		list.performItemClick(list.getChildAt(row), row, row);
		host.run(500);
		return (FragmentActivity) host.current();
	}

	/**
	 * The owner shares the device with the friend from My shares, as a user (the add-friend screen's other access than
	 * the default admin), then signs out, and the app's process ends.
	 */
	public void shareWithFriendAsUser(final String device) {
		FragmentActivity main = (FragmentActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("from", "login"));
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainApplication.AccountManager.getAccount(device) != null;
			}
		}));
		View left = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
		left.findViewById(R.id.tvMyShares).performClick();
		host.run(300);
		click(main, R.id.title_right_image);
		((TextView) main.findViewById(R.id.friend_email)).setText(FRIEND);
		ListView devices = (ListView) main.findViewById(R.id.friend_devices_lv);
		for (int i = 0; i < devices.getAdapter().getCount(); i++) {
			if (devices.getAdapter().getItem(i).equals(MainApplication.AccountManager.getAccount(device).getNickName())) {
				tapRow(devices, i);
			}
		}
		click(main, R.id.friend_general);
		click(main, R.id.friend_share);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "general".equals(StandIns.cloud().authOf(device, FRIEND));
			}
		}));
		left.findViewById(R.id.tvLogout).performClick();
		dialog().findViewById(R.id.dialog_ok).performClick();
		host.close();
	}

	private static int row(MainActivity main, String hub) {
		ListView list = (ListView) main.findViewById(R.id.devices_lv);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (hub.equals(((Account) list.getAdapter().getItem(i)).getGid())) {
				return i;
			}
		}
		return -1;
	}

	/** Lets the app run until the condition holds (20 s at most). */
	public boolean until(Callable<Boolean> condition) {
		return host.runUntil(condition, 20000);
	}

	/** Taps the view of that id, then lets the app run a little. */
	public void click(FragmentActivity activity, int id) {
		activity.findViewById(id).performClick();
		host.run(300);
	}

	/** Goes back one screen, to the one of that type. */
	public void back(FragmentActivity activity, Class<? extends Fragment> to) {
		activity.getSupportFragmentManager().popBackStack();
		until(activity, to);
	}

	/** The code the cloud mailed to the address, once it has. */
	public String mailedCode(final String address) {
		assertTrue("a code is mailed to " + address, until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandIns.cloud().lastMailCode(address) != null;
			}
		}));
		return StandIns.cloud().lastMailCode(address);
	}

	/** Lets the app run until the account no longer holds the device. */
	public boolean left(final String account, final String device) {
		return until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !StandIns.cloud().devicesOf(account).contains(device);
			}
		});
	}

	/** Taps an entry of the menu the screen popped up. */
	public void menu(int id) {
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id).performClick();
		host.run(300);
	}

	/** The dialog shown last. */
	public static android.app.Dialog dialog() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	/** Taps the row of the list at that position, as a finger on it would. */
	public void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		host.run(300);
	}

	/** The fragment shown in the activity's content_frame. */
	public static Fragment shown(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Lets the app run until the fragment of that type is shown; the fragment. */
	@SuppressWarnings("unchecked")
	public <T extends Fragment> T until(final FragmentActivity activity, final Class<T> type) {
		assertTrue(type.getSimpleName() + " is shown", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Fragment f = shown(activity);
				return type.isInstance(f) && f.isResumed();
			}
		}, 15000));
		return (T) shown(activity);
	}

	/** Lets the app run until the view of that id shows the text. */
	public boolean shows(final FragmentActivity activity, final int id, final String text) {
		return host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView view = (TextView) activity.findViewById(id);
				return view != null && view.isShown() && text.equals(view.getText().toString());
			}
		}, 20000);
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

	/** Stops listening on the broker. */
	public void close() throws Exception {
		if (listener != null) {
			listener.disconnect();
			listener.close();
		}
	}
}
