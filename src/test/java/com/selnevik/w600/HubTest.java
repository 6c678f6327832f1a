package com.selnevik.w600;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selnevik.standin.StandIns;
import com.selnevik.standin.cloud.CloudServer;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.w120plus.R;

import org.junit.After;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** A hub line's screens under test: the hub opened from the device list, its home shown, what the hub tells seen. */
public abstract class HubTest {
	@Rule
	public final AndroidHost host = new AndroidHost();
	protected final CloudServer cloud = StandIns.cloud();
	protected HubSession session;
	protected FragmentActivity activity;
	private final String hub;
	private final Class<? extends Fragment> home;

	protected HubTest(String hub, Class<? extends Fragment> home) {
		this.hub = hub;
		this.home = home;
	}

	protected void open() throws Exception {
		open(new HubSession(host));
	}

	protected void open(HubSession s) throws Exception {
		session = s;
		activity = session.open(hub);
		session.until(activity, home);
	}

	@After
	public void close() throws Exception {
		if (session != null) {
			session.close();
		}
	}

	protected String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected void click(int id) {
		session.click(activity, id);
	}

	protected void back(Class<? extends Fragment> to) {
		session.back(activity, to);
	}

	protected boolean until(Callable<Boolean> condition) {
		return session.until(condition);
	}

	/** Whether the friend's device list names the device so. */
	protected Callable<Boolean> renamed(final String device, final String name) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return name.equals(cloud.deviceAlias(device, HubSession.FRIEND));
			}
		};
	}

	/** Lets the app run until the hub's answer (as the app keeps it) has that value. */
	protected void hubSays(final String key, final String value) {
		assertTrue(key + " = " + value, until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return value.equals(session.memory.get(hub + key));
			}
		}));
	}

	/** Lets the app run until the hub has told the value; the value. */
	protected String hubSays(final String key) {
		assertTrue(key, until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return session.memory.get(hub + key) != null;
			}
		}));
		return session.memory.get(hub + key);
	}

	/** Lets the app run until the dialog shown last has the view of that id reading the text of that id. */
	protected boolean dialogSays(final int id, final int message) {
		return until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView result = (TextView) HubSession.dialog().findViewById(id);
				return result != null && text(message).equals(result.getText().toString());
			}
		});
	}

	/** On a page offering a firmware update: the update confirmed (button of that id), and its end told a success. */
	protected void updateFirmware(int confirm, Class<? extends Fragment> progress) {
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.text_update_flag).getVisibility() == View.VISIBLE;
			}
		}));
		click(R.id.rl_firmware_update);
		HubSession.dialog().findViewById(confirm).performClick();
		session.until(activity, progress);
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView result = (TextView) HubSession.dialog()
						.findViewById(R.id.login_wifi_others_bottom);
				return result != null && text(R.string.aw1s_other_update_result_complete)
						.equals(result.getText().toString());
			}
		}, 60000));
	}

	/** Makes the app forget what the hub told, so a page shows the hub's next answer. */
	protected void forget(String... keys) {
		for (String key : keys) {
			session.memory.removeKey(hub + key);
		}
	}
}
