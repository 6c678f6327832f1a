package com.belrazo;

import android.content.Intent;
import android.view.View;

import com.base.data.CM;
import com.belrazo.activity.DB30MainActivity;
import com.belrazo.adapter.HistoryAdapter;
import com.belrazo.mvp.mode.HistoryCloudBean;
import com.view.pulltorefresh.PullToRefreshListView;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.cloud.CloudServer;
import com.selnevik.standin.host.AndroidHost;
import com.module.wdb80.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The doorbell's main screen as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class DB30MainActivityTest {
	private final AndroidHost host = new AndroidHost();
	private final CloudServer cloud = StandIns.cloud();

	@Before
	public void signIn() throws Exception {
		SignedIn.withDevices(host);
	}

	private DB30MainActivity openMain() {
		CM.Companion.getMCache().setDB30Gid(SignedIn.DB30);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DB30MainActivity.class);
		i.putExtra("notificationGid", SignedIn.DB30);
		i.putExtra("itemEvent", "1");
		i.putExtra("timeStamp", System.currentTimeMillis() / 1000);
		i.putExtra("phoneTime", System.currentTimeMillis() / 1000);
		i.putExtra("timeZone", "+0");
		i.putExtra("dst", "0");
		return (DB30MainActivity) host.start(i);
	}

	@Test
	public void homeListsTheDoorbellsCloudHistory() {
		int id = cloud.addAlarmEvent(SignedIn.DB30, "35", "1", "Doorbell", System.currentTimeMillis() / 1000, false);
		final DB30MainActivity main = openMain();
		assertTrue(String.valueOf(cloud.requests()), host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.noReconds_iv).getVisibility() == View.GONE;
			}
		}, 15000));
		HistoryAdapter rows = (HistoryAdapter) ((PullToRefreshListView) main.findViewById(R.id.PullToRefresh_lv))
				.getRefreshableView().getAdapter();
		assertEquals(String.valueOf(id), String.valueOf(((HistoryCloudBean.RowsBean) rows.getItem(0)).getId()));
	}
}
