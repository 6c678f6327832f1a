package com.selnevik.db20;

import android.app.Activity;
import android.widget.ListView;

import com.selnevik.standin.StandIns;
import com.selnevik.standin.cloud.RecordedRequest;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.w120plus.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The doorbell's history tab lists its alarm clips from the cloud. */
@RunWith(RobolectricTestRunner.class)
public class DB20HistoryTest {
	@Rule
	public final AndroidHost host = new AndroidHost();
	private Activity screen;

	@Before
	public void openTheDoorbell() throws Exception {
		SignedIn.signIn(host);
		screen = SignedIn.openDB20(host);
	}

	@Test
	public void theHistoryTabListsTheDoorbellsCloudEvents() throws Exception {
		StandIns.cloud().clearRequests();
		screen.findViewById(R.id.db20history).performClick();
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) screen.findViewById(com.module.cloud.R.id.db20_history_lv);
				return list.getAdapter() != null && list.getAdapter().getCount() >= 2; // the seed's two, and any ring of another test
			}
		}, 10000));
		RecordedRequest asked = null;
		// The loop keeps the last matching request, not the first.
		for (RecordedRequest r : StandIns.cloud().requests()) {
			if (r.path.equals("/alerm/event/list")) {
				asked = r;
			}
		}
		// With no such request recorded, asked stays null and the test fails on this line.
		JSONObject body = new JSONObject(asked.body());
		assertEquals(SignedIn.DB20, body.getJSONObject("values").getString("device_id"));
		assertEquals(10, body.getInt("size"));
	}
}
