/*
 * Robolectric tests of the main screen after a sign-in through Shell, run against the cloud server
 * from StandIns, which records requests. signIn logs in and then clears the recorded requests, so
 * request() finds only what each test causes; close ends the host after each test. The helpers
 * click a left-menu row and return the content fragment, tap a device-list row and return the next
 * started intent, and wait up to 15 s on a condition. Tests check the started activity or fragment
 * name, the device ids cached in the app, the requests the cloud saw and its account data.
 */
package com.selnevik.fragment;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.base.database.AMShareDevice;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.Shell;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.cloud.CloudServer;
import com.selnevik.standin.cloud.RecordedRequest;
import com.selnevik.w120plus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after signing in: the device list, the left menu's screens, shares, help, account, logout. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * A new Shell, with its host and app, for each test instance.
	 */
	private final Shell shell = new Shell();
	/**
	 * The shared cloud server, whose requests and account data the assertions read.
	 */
	private final CloudServer cloud = StandIns.cloud();
	private FragmentActivity main;

	@Before
	public void signIn() {
		Shell.assumeBuilt();
		main = shell.login("user@example.com", "Passw0rd!");
		// Cleared after the login, so the login's own requests never satisfy request() in a test.
		cloud.clearRequests();
	}

	@After
	public void close() {
		shell.host.close();
	}

	/**
	 * row is a view id inside the left menu's fragment in menu_frame. The click runs at once, and
	 * the content fragment shown afterwards is returned so callers can compare its name.
	 */
	private Fragment menu(int row) {
		Fragment left = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		left.getView().findViewById(row).performClick();
		return Shell.content(main);
	}

	/**
	 * performItemClick with a freshly made row view stands for a tap at position. The started
	 * intent is then taken from the app's shadow and is null if the tap started no activity.
	 */
	private Intent tap(int position) {
		ListView list = (ListView) main.findViewById(R.id.devices_lv);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(shell.app).getNextStartedActivity();
	}

	/**
	 * Every wait in the class shares a 15000 ms limit.
	 */
	private boolean runUntil(Callable<Boolean> condition) {
		return shell.host.runUntil(condition, 15000);
	}

	/**
	 * Returns the first recorded request whose path starts with pathStart, or null. A prefix such
	 * as "/uac/SET/logout/" matches whatever follows it.
	 */
	private RecordedRequest request(String pathStart) {
		for (RecordedRequest r : cloud.requests()) {
			if (r.path.startsWith(pathStart)) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void aTapOnADeviceOpensItsLine() {
		MainApplication app = (MainApplication) shell.app;
		// Row 1 is a W600 hub: the tap starts W600MainActivity and caches the hub's id as the W600
		// gid. Rows 2 to 4 are each a different device type, with its own activity and its own
		// cache field.
		assertEquals("com.selnevik.activity.W600MainActivity", tap(1).getComponent().getClassName());
		assertEquals("010a000000000001", app.getCache().getW600Gid());
		assertEquals("com.selnevik.p70.IP116sMainActivity", tap(2).getComponent().getClassName());
		assertEquals("0103000000000001", app.getCache().getIP116DeviceId());
		assertEquals("com.selnevik.activity.DB20MainActivity", tap(3).getComponent().getClassName());
		assertEquals("0104000000000001", app.getCache().getDB20DeviceId());
		assertEquals("com.belrazo.activity.DB30MainActivity", tap(4).getComponent().getClassName());
		assertEquals("010d000000000001", app.getCache().getDB30Gid());
		// The DB30 add button starts AddDeviceActivity instead of changing a fragment.
		main.findViewById(R.id.devices_add_db30).performClick();
		assertEquals("com.belrazo.activity.AddDeviceActivity", shadowOf(shell.app).getNextStartedActivity().getComponent().getClassName());
		// Row 0, the W120 hub, starts no activity. It swaps the content to W120MainFragment and
		// sets the plain gid.
		tap(0);
		assertEquals("W120MainFragment", Shell.name(Shell.content(main)));
		assertEquals("0101000000000001", app.getCache().getGid());
	}

	@Test
	public void theLeftMenuOpensItsScreens() {
		final View left = main.findViewById(R.id.menu_frame);
		// While the menu is closed its frame isn't shown, and it stays that way until the title's
		// back image opens the menu.
		assertFalse("the content covers the closed menu", left.isShown());
		main.findViewById(R.id.title_left_image_back).performClick();
		assertTrue(runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return left.isShown();
			}
		}));
		// Picking a row also closes the menu; the next wait checks that before the other rows are
		// tried.
		assertEquals("EditeAccountFragment2", Shell.name(menu(R.id.left_menu_title)));
		assertTrue(runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !left.isShown();
			}
		}));
		assertEquals("RulesFragment", Shell.name(menu(R.id.tvRules)));
		assertEquals("AmazonAlexaFragment", Shell.name(menu(R.id.tvAlexa)));
		assertEquals("WebViewFragment", Shell.name(menu(R.id.tvOnline)));
		assertEquals("WorkwithNestFragment", Shell.name(menu(R.id.tvWorkwithNest)));
		assertEquals("SmanoaHomeFragment", Shell.name(menu(R.id.tvAbout)));
		assertEquals("CloudPlanFragment", Shell.name(menu(R.id.tvCloudPlan)));
		// The plan list fills after the fragment shows, with the three plans the cloud returns.
		final ListView plans = (ListView) main.findViewById(R.id.cloud_plan_lv);
		assertTrue(runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return plans.getAdapter().getCount() == 3;
			}
		}));
	}

	@Test
	public void mySharesListsTheFriendsDevicesAreSharedWith() {
		assertEquals("MySharesFragment", Shell.name(menu(R.id.tvMyShares)));
		final ListView users = (ListView) main.findViewById(R.id.user_share_lv);
		assertTrue(runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return users.getAdapter().getCount() == 1;
			}
		}));
		// The adapter's items are the friends' e-mail addresses themselves.
		assertEquals("friend@example.com", users.getAdapter().getItem(0));
		main.findViewById(R.id.title_right_image).performClick();
		assertEquals("AddFriendFragment", Shell.name(Shell.content(main)));
		// The alias "Kim #2" holds a space and a hash, which appear percent-encoded as %20 and %23
		// in the setShareAlias path checked below.
		Shell.type(main, R.id.friend_email, "friend@example.com");
		Shell.type(main, R.id.friend_alias, "Kim #2");
		ListView devices = (ListView) main.findViewById(R.id.friend_devices_lv);
		// Row 1 of the friend's device list, the W600 hub 010a000000000001, is chosen for the
		// share.
		devices.performItemClick(devices.getAdapter().getView(1, null, devices), 1, 1);
		main.findViewById(R.id.friend_share).performClick();
		assertTrue(runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The share arrives on the cloud with auth "advance" for that device and friend.
				return "advance".equals(cloud.authOf("010a000000000001", "friend@example.com"));
			}
		}));
		assertTrue(cloud.devicesOf("friend@example.com").contains("010a000000000001"));
		assertTrue(runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return request("/uac/SET/setShareAlias/00s/01/com.skyline.homeguard/friend@example.com/010a000000000001/Kim%20%232/") != null;
			}
		}));

		// The friend leaves the hub: My shares, opened again, no longer lists it.
		assertTrue(runUntil(friendListed("010a000000000001", true)));
		// Removes the share on the cloud side only; opening My shares again makes the app read the
		// list anew.
		cloud.leaveShare("010a000000000001", "friend@example.com");
		menu(R.id.tvMyShares);
		assertTrue(runUntil(friendListed("010a000000000001", false)));
	}

	/** Whether My shares' list for the friend holds the device, as listed or not. */
	private Callable<Boolean> friendListed(final String device, final boolean listed) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				boolean found = false;
				List<AMShareDevice> devices = ((MainApplication) shell.app).getSareList().get("friend@example.com");
				for (int i = 0; devices != null && i < devices.size(); i++) {
					// |= keeps found true once any device matches.
					found |= device.equals(devices.get(i).getDeviceId());
				}
				return found == listed;
			}
		};
	}

	@Test
	public void helpDownloadsTheManualFromTheCloud() {
		menu(R.id.tvHelp);
		// The path the manual is saved to. Deleting it first means a non-zero length can only come
		// from this download.
		final File pdf = new File(Environment.getExternalStorageDirectory() + "/W120", "help_w120.pdf");
		pdf.delete();
		main.findViewById(R.id.help_rl).performClick();
		assertTrue(runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// saved, and the progress dialog closed when the manual was handed to a viewer
				return pdf.length() > 0 && !ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		// The manual's path on the cloud, recorded when the app fetched it.
		assertNotNull(request("/uploads/en/W120-UM-EN-V1.0.pdf"));
	}

	@Test
	public void theAccountScreenSavesANewNickname() {
		// The nickname is typed and then the screen is left for Rules; the wait shows that leaving
		// the screen is what sends it.
		menu(R.id.left_menu_title);
		main.findViewById(R.id.edit_img).performClick();
		Shell.type(main, R.id.User_ed, "Renamed");
		menu(R.id.tvRules);
		assertTrue(runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Renamed".equals(cloud.nickname("user@example.com"));
			}
		}));
		// Sets the nickname back to "Test User" the same way, and the 1000 ms run lets that save
		// go out before the test ends.
		menu(R.id.left_menu_title);
		Shell.type(main, R.id.User_ed, "Test User");
		menu(R.id.tvRules);
		shell.host.run(1000);
	}

	@Test
	public void theAccountScreenOpensItsPagesAndLogsOut() {
		menu(R.id.left_menu_title);
		// rows and pages are parallel arrays: row i opens page i, and back returns to the account
		// fragment each time.
		int[] rows = {R.id.tvProductList, R.id.tvContactUs, R.id.tvFeedBack, R.id.tvPayMethod};
		String[] pages = {"ProductListFragment", "ContactUsFragment", "FeedBackFragment", "SelnevikCloudPayMethodFragment"};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(pages[i], Shell.name(Shell.content(main)));
			main.onBackPressed();
			assertEquals("EditeAccountFragment2", Shell.name(Shell.content(main)));
		}
		main.findViewById(R.id.logoutBtn).performClick();
		// OK in the confirm dialog. The activity is finishing at once, while the logout request
		// arrives later.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(main.isFinishing());
		assertTrue(runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return request("/uac/SET/logout/") != null;
			}
		}));
	}

	@Test
	public void changingThePasswordNeedsTheOldOne() {
		menu(R.id.left_menu_title);
		main.findViewById(R.id.changpwdBtn).performClick();
		assertEquals("ChangePasswordFragment", Shell.name(Shell.content(main)));
		Shell.type(main, R.id.change_old_pwd, "wrong");
		Shell.type(main, R.id.change_new_pwd, "Passw0rd!");
		Shell.type(main, R.id.change_re_new_pwd, "Passw0rd!");
		main.findViewById(R.id.change_pwd_ok).performClick();
		assertTrue(runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return request("/uac/changePw") != null;
			}
		}));
		shell.host.run(500);
		assertEquals("ChangePasswordFragment", Shell.name(Shell.content(main)));
		// The password goes to Kestrel#2026 and back to Passw0rd!, so later sign-ins with
		// Passw0rd! still match.
		changePassword("Passw0rd!", "Kestrel#2026");
		assertTrue(cloud.passwordIs("user@example.com", "Kestrel#2026"));
		main.findViewById(R.id.changpwdBtn).performClick();
		assertEquals("ChangePasswordFragment", Shell.name(Shell.content(main)));
		changePassword("Kestrel#2026", "Passw0rd!");
		assertTrue(cloud.passwordIs("user@example.com", "Passw0rd!"));
	}

	/**
	 * Types the old password, then the new one twice, submits, and waits for the return to the
	 * account screen.
	 */
	private void changePassword(String old, String changed) {
		Shell.type(main, R.id.change_old_pwd, old);
		Shell.type(main, R.id.change_new_pwd, changed);
		Shell.type(main, R.id.change_re_new_pwd, changed);
		main.findViewById(R.id.change_pwd_ok).performClick();
		assertTrue(runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "EditeAccountFragment2".equals(Shell.name(Shell.content(main)));
			}
		}));
	}

	@Test
	public void aDoorbellRingInFrontOpensTheCallScreen() {
		// A ring posted on the event bus while the main screen is in front: item event "35" on a
		// DB20 id starts DB20CallActivity with that id as gid.
		OnAlarmPushMsgEvent ring = new OnAlarmPushMsgEvent("0104000000000001", "12:00", "Front Door");
		ring.setItemEvent("35");
		EventBusFactory.postEvent(ring);
		// The start is read right after the post, with no looper run in between.
		Intent call = shadowOf(shell.app).getNextStartedActivity();
		assertEquals("com.selnevik.db20.activity.DB20CallActivity", call.getComponent().getClassName());
		assertEquals("0104000000000001", call.getStringExtra("gid"));
	}

	@Test
	public void logoutEndsTheSession() {
		menu(R.id.tvLogout);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(main.isFinishing());
		// Logout sets the static isLogout flag and empties the account list; the logout request is
		// checked afterwards with a wait.
		assertTrue(SystemUtility.isLogout);
		assertEquals(0, MainApplication.AccountManager.getAccountList().size());
		assertTrue(runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return request("/uac/SET/logout/") != null;
			}
		}));
	}
}
