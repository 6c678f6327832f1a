package com.selnevik.w120fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.selnevik.activity.MainActivity;
import com.selnevik.w120plus.R;
import com.selnevik.w600.HubSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The W120 hub's screens, shown in MainActivity's content_frame with the hub's id in the cache. */
@RunWith(RobolectricTestRunner.class)
public class W120HubTest {
	static final String HUB = "0101000000000001";
	private HubSession session;
	private FragmentActivity activity;

	@Before
	public void openTheHub() throws Exception {
		session = new HubSession();
		session.cache.setGid(HUB);
		activity = (FragmentActivity) session.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), HUB);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new W120MainFragment()).commitNow();
	}

	@After
	public void close() throws Exception {
		session.close(activity);
	}

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void armSendsTheModeWithTheTimeInSeconds() throws Exception {
		activity.findViewById(R.id.aw1_h_arm).performClick();
		String request = session.request("\"cmd\":2000", "\"mode\":\"arm\"");
		assertNotNull(request);
		long time = new JSONObject(request).getJSONObject("msg").getLong("time");
		assertTrue("seconds, not truncated milliseconds: " + time, Math.abs(time - System.currentTimeMillis() / 1000) < 60);
	}

	@Test
	public void theDelaysPickedAreSentOnSure() throws Exception {
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new W120SettingFragment()).commitNow();
		activity.findViewById(R.id.delay_rl).performClick();
		session.host.run(300);
		W120SettingDelayFragment delay = (W120SettingDelayFragment) shown();
		delay.callback(30, true);
		delay.callback(15, false);
		activity.findViewById(R.id.title_right_image).performClick();
		String request = session.request("\"cmd\":2000", "WDelay");
		assertNotNull(request);
		JSONObject wdelay = new JSONObject(request).getJSONObject("msg").getJSONObject("WDelay");
		assertEquals(30, wdelay.getInt("exit"));
		assertEquals(15, wdelay.getInt("entry"));
	}
}
