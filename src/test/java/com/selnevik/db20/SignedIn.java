package com.selnevik.db20;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.base.data.CM;
import com.base.database.Account;
import com.base.data.PubReq;
import com.base.event.GetDeviceList;
import com.base.mqttServer.PushMsgService;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.Sessions;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.fcm.MyFirebaseMessagingServiceTest;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.cloud.RecordedRequest;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.standin.nativeagent.ShadowNativeAgent;
import com.selnevik.w120plus.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app as the login leaves it for the camera lines: devices loaded and connected, cloud token cached. */
public final class SignedIn {
	public static final String EMAIL = "user@example.com";
	public static final String PASSWORD = "Passw0rd!";
	public static final String P70 = "0103000000000001";
	public static final String DB20 = "0104000000000001";

	private SignedIn() {
	}

	public static void signIn(final AndroidHost host) throws Exception {
		Sessions.loggedIn(EMAIL, PASSWORD);
		for (String id : new String[]{P70, DB20}) { // the album stays where the run's first test put it (SD_SAVE_PIC_PATH)
			for (String folder : new String[]{SystemUtility.getSnapshotPath(id), SystemUtility.getRecordPath(id),
					SystemUtility.getDB20HSnapshotPath(id), SystemUtility.getDB20HRecordPath(id)}) {
				SystemUtility.deleteFile(new File(folder));
			}
		}
		PubReq.INSTANCE.sendCloudLogin(EMAIL, PASSWORD);
		host.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
		assertTrue("the push service runs", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.service(PushMsgService.class) != null;
			}
		}, 10000));
		EventBusFactory.getInstance().post(new GetDeviceList(RuntimeEnvironment.getApplication(), EMAIL, PASSWORD));
		assertTrue("the cameras' MQTT clients connect", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowNativeAgent.mqttConnected(P70) && ShadowNativeAgent.mqttConnected(DB20);
			}
		}, 30000));
		assertTrue("the cloud service signs in", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CM.Companion.getMMemoryCache().get("Cloud_token") != null;
			}
		}, 10000));
	}

	/** The device's screen as MainActivity.startNotification opens it: its account chosen, its id cached. */
	public static Activity openDB20(AndroidHost host) {
		MainApplication app = MainApplication.mApp;
		app.setAccount(MainApplication.AccountManager.getAccount(DB20));
		app.getCache().setDB20DeviceId(DB20);
		Intent intent = new Intent(app, com.selnevik.activity.DB20MainActivity.class);
		intent.putExtra("notificationGid", DB20);
		intent.putExtra("itemEvent", "36");
		intent.putExtra("timeStamp", System.currentTimeMillis() / 1000);
		intent.putExtra("phoneTime", System.currentTimeMillis() / 1000);
		return host.start(intent);
	}

	public static Activity openP70(AndroidHost host) {
		return openP70(host, P70);
	}

	public static Activity openP70(AndroidHost host, String camera) {
		MainApplication app = MainApplication.mApp;
		app.setAccount(MainApplication.AccountManager.getAccount(camera));
		app.getCache().setIP116DeviceId(camera);
		return host.start(new Intent(app, com.selnevik.p70.IP116sMainActivity.class));
	}

	/** The device list, as the login opens it. */
	public static Activity deviceList(AndroidHost host) {
		return host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from", "login"));
	}

	/** The P70 raises an alarm while the app, left at the device list, is in the background; its push is tapped. */
	public static void p70AlarmPushTapped(AndroidHost host) throws Exception {
		deviceList(host);
		host.run(300);
		MainApplication.mApp.isSendGCMNotifiaction = null; // the app went to the background
		StandIns.devices().raiseAlarm(P70, "1", "Garden");
		MyFirebaseMessagingServiceTest.push("deviceID", P70, "deviceAlias", "Garden", "itemEvent", "1",
				"timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "timeZone", "+0").get(0).contentIntent.send();
	}

	/** The device list's entry that opens a line's set-up: the set-up screen it opens. */
	public static FragmentActivity addDevice(final AndroidHost host, final Activity list, int entry) {
		list.findViewById(entry).performClick();
		assertTrue("the set-up opens", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.current() != list;
			}
		}, 5000));
		return (FragmentActivity) host.current();
	}

	/** Whether the device list shows the device. */
	public static Callable<Boolean> listed(final Activity list, final String gid) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView devices = (ListView) list.findViewById(R.id.devices_lv);
				for (int i = 0; i < devices.getAdapter().getCount(); i++) {
					if (gid.equals(((Account) devices.getAdapter().getItem(i)).getGid())) {
						return true;
					}
				}
				return false;
			}
		};
	}

	/** On the e-mail verify page: a new address gets the code mailed to it, which adds it to the device's push list. */
	public static boolean addsPushEmail(AndroidHost host, Activity screen, final String device) {
		final String address = "push" + System.currentTimeMillis() % 100000 + "@example.com";
		((EditText) screen.findViewById(R.id.ip116s_email_verify_email)).setText(address);
		screen.findViewById(R.id.ip116_email_verify_send).performClick();
		assertTrue("a code is mailed", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandIns.cloud().lastMailCode(address) != null;
			}
		}, 10000));
		((EditText) screen.findViewById(R.id.ip116_email_verify_code)).setText(StandIns.cloud().lastMailCode(address));
		screen.findViewById(R.id.ip116s_email_verify_bt).performClick();
		return host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandIns.cloud().pushEmails(device).contains(address);
			}
		}, 10000);
	}

	/** The phone's Wi-Fi connection, as the system reports it. */
	public static void phoneOn(String ssid) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Whether the cloud stand-in got a request whose path starts with pathStart and holds text in its path or body. */
	public static Callable<Boolean> cloudGot(final String pathStart, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (RecordedRequest r : StandIns.cloud().requests()) {
					if (r.path.startsWith(pathStart) && (r.path.contains(text) || r.body().contains(text))) {
						return true;
					}
				}
				return false;
			}
		};
	}
}
