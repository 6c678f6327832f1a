package com.selnevik.w600;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.data.CM;
import com.base.jninative.MemoryCache;
import com.selnevik.activity.W600MainActivity;
import com.selnevik.w120plus.R;
import com.selnevik.w600.fragment.H4InteralSirenFragment;
import com.selnevik.w600.fragment.H4LanguageFragment;
import com.selnevik.w600.fragment.H4MainFragment;
import com.selnevik.w600.fragment.H4RecordsFragment;
import com.selnevik.w600.fragment.H4SettingApnFragment;
import com.selnevik.w600.fragment.H4SettingDelayFragment;
import com.selnevik.w600.fragment.H4SettingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The W600 hub's screens, opened as the device list opens them (the hub's id in the cache, W600MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class W600HubTest {
	static final String W600 = "010a000000000001";
	private HubSession session;
	private FragmentActivity activity;

	@Before
	public void openTheHub() throws Exception {
		session = new HubSession();
		session.cache.setW600Gid(W600);
		activity = (FragmentActivity) session.open(new Intent(RuntimeEnvironment.getApplication(), W600MainActivity.class), W600);
	}

	@After
	public void close() throws Exception {
		session.close(activity);
	}

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Opens a settings page from the settings menu, as its row does. */
	private Fragment openSetting(int row) {
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new H4SettingFragment()).commitNow();
		activity.findViewById(row).performClick();
		session.host.run(300);
		return shown();
	}

	private boolean shows(final int id, final String text) {
		return session.host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView view = (TextView) activity.findViewById(id);
				return view != null && text.equals(view.getText().toString());
			}
		}, 20000);
	}

	@Test
	public void armingFromTheHomeScreenSetsScene3() {
		assertTrue(shown() instanceof H4MainFragment);
		activity.findViewById(R.id.k1mainarm).performClick();
		assertNotNull(session.request("set_scene_current", "\"NewSceneId\":\"3\""));
	}

	@Test
	public void anExitDelaySetReadsBack() {
		MemoryCache memory = CM.Companion.getMMemoryCache();
		((H4SettingDelayFragment) openSetting(R.id.delay_rl)).callback(45, true);
		assertNotNull(session.request("set_arm_delay", "\"ArmDelayTime\":\"45\""));
		session.host.run(1000);
		memory.removeKey(W600 + "ArmDelayTime");
		activity.getSupportFragmentManager().popBackStackImmediate();
		activity.findViewById(R.id.delay_rl).performClick();
		assertTrue("the page reads it back from the hub", shows(R.id.arm_delay_tv, "45s"));
	}

	@Test
	public void aLanguagePickedIsSetAndCheckedNextTime() {
		H4LanguageFragment page = (H4LanguageFragment) openSetting(R.id.language_rl);
		ListView list = (ListView) page.getView().findViewById(R.id.language_lv);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertNotNull(session.request("set_sys_language", "\"language\":\"de\""));
		session.host.run(1000);
		activity.getSupportFragmentManager().popBackStackImmediate();
		activity.findViewById(R.id.language_rl).performClick();
		assertTrue(session.host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView again = (ListView) activity.findViewById(R.id.language_lv);
				return again != null && again.getCheckedItemPosition() == 1;
			}
		}, 10000));
	}

	@Test
	public void theInternalSirenSendsItsThreeValues() {
		H4InteralSirenFragment siren = new H4InteralSirenFragment();
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, siren).commitNow();
		activity.findViewById(R.id.siren_time_rl).performClick();
		siren.callback(2);
		assertNotNull(session.request("set_host_siren_parms", "\"HostSirenTime\":\"2\""));
		assertTrue(shows(R.id.siren_time_tv, "3 min"));
	}

	@Test
	public void theApnPageSendsWhatWasTyped() {
		H4SettingApnFragment apn = new H4SettingApnFragment();
		Bundle args = new Bundle();
		args.putString("apnApn", "internet");
		args.putString("apnName", "");
		args.putString("apnPwd", "");
		apn.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, apn).addToBackStack(null).commit();
		session.host.run(300);
		assertTrue(shows(R.id.edit_apn, "internet"));
		((EditText) activity.findViewById(R.id.edit_apn_name)).setText("guest");
		activity.findViewById(com.module.cloud.R.id.action_right_right_image).performClick();
		assertNotNull(session.request("set_apninfo", "\"GsmApn\":\"internet\"", "\"GsmApnUseranme\":\"guest\""));
	}

	@Test
	public void theRecordsListShowsTheHubsRecords() {
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new H4RecordsFragment()).commitNow();
		assertTrue(session.host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = ((H4RecordsFragment) shown()).getView() == null ? null
						: (ListView) ((com.selnevik.custom.slipview.PullToRefreshListView) activity.findViewById(R.id.PullToRefresh_lv)).getRefreshableView();
				return list != null && list.getAdapter().getCount() >= 3;
			}
		}, 15000));
	}
}
