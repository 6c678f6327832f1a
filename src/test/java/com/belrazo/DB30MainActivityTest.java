package com.belrazo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.data.APIURL;
import com.base.data.CM;
import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.event.GetDeviceList;
import com.base.utils.EventBusFactory;
import com.belrazo.activity.AddDeviceActivity;
import com.belrazo.activity.DB30MainActivity;
import com.belrazo.adapter.DeviceListAdapter;
import com.belrazo.fragment.CallFragment;
import com.belrazo.fragment.AboutFragment;
import com.belrazo.fragment.HomeFragment;
import com.belrazo.fragment.ServiceTermsFragment;
import com.belrazo.mvp.mode.HistoryCloudBean;
import com.cloud.activity.CloudActivity;
import com.view.pulltorefresh.PullToRefreshListView;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.cloud.CloudServer;
import com.selnevik.standin.host.AndroidHost;
import com.module.wdb80.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doorbell's main screen as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class DB30MainActivityTest {
	@Rule
	public final AndroidHost host = new AndroidHost();
	private final CloudServer cloud = StandIns.cloud();

	@Before
	public void signIn() throws Exception {
		SignedIn.withDevices(host);
	}

	private DB30MainActivity openMain() {
		// The cached current doorbell and the notificationGid extra name the same device, so the
		// screen's state and the intent agree.
		CM.Companion.getMCache().setDB30Gid(SignedIn.DB30);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DB30MainActivity.class);
		i.putExtra("notificationGid", SignedIn.DB30);
		i.putExtra("itemEvent", "1");
		// Both stamps are whole seconds since the epoch, taken from the same clock.
		i.putExtra("timeStamp", System.currentTimeMillis() / 1000);
		i.putExtra("phoneTime", System.currentTimeMillis() / 1000);
		i.putExtra("timeZone", "+0");
		i.putExtra("dst", "0");
		// host.start returns the started activity; the cast holds because the intent names
		// DB30MainActivity.
		return (DB30MainActivity) host.start(i);
	}

	/** The left menu, opened as a swipe from the left edge opens it. */
	private View menu(DB30MainActivity main) {
		((DrawerLayout) main.findViewById(R.id.mainLeft_dl)).openDrawer(GravityCompat.START);
		// Gives the drawer and its fragment 300 ms to lay out before the fragment's view is read.
		host.run(300);
		// The menu fragment is looked up by its tag "leftMenu"; the returned view holds both the
		// menu rows and the device list.
		return main.getSupportFragmentManager().findFragmentByTag("leftMenu").getView();
	}

	/** Taps a row of the left menu. */
	private void menu(DB30MainActivity main, int row) {
		// Opens the drawer first, so the row exists and is clickable when tapped.
		menu(main).findViewById(row).performClick();
		host.run(300);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void homeListsTheDoorbellsCloudHistory() {
		// An event stamped now, so it is the newest row; its returned id is compared with the
		// first list row below.
		int id = cloud.addAlarmEvent(SignedIn.DB30, "35", "1", "Doorbell", System.currentTimeMillis() / 1000, false);
		final DB30MainActivity main = openMain();
		// On timeout, the failure message lists the requests the cloud received.
		assertTrue(String.valueOf(cloud.requests()), host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.noReconds_iv).getVisibility() == View.GONE;
			}
		}, 15000));
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.PullToRefresh_lv)).getRefreshableView();
		// Holds the list's x and y position on screen, written by getLocationOnScreen.
		final int[] at = new int[2];
		assertTrue("the list shows on a phone screen", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				list.getLocationOnScreen(at);
				// Header views come before data rows, so the first data row's child index is the
				// header count.
				int first = list.getHeaderViewsCount();
				// Passes once the first data row's bottom edge, in screen coordinates, is within
				// the display height of the 360x640 dp configuration set above.
				return list.getChildCount() > first && at[1] + list.getChildAt(first).getBottom()
						<= main.getResources().getDisplayMetrics().heightPixels;
			}
		}, 5000));
		// The item at the header count is the first data row, which must be the event just added.
		HistoryCloudBean.RowsBean newest = (HistoryCloudBean.RowsBean) list.getItemAtPosition(list.getHeaderViewsCount());
		// Both sides are turned into strings, so the comparison does not depend on the numeric
		// type of either id.
		assertEquals(String.valueOf(id), String.valueOf(newest.getId()));
	}

	@Test
	public void aRingWhileTheScreenIsInFrontShowsTheCallAndHeldTalkStartsOnAnswer() {
		final DB30MainActivity main = openMain();
		// Lets the screen settle for 300 ms before the ring arrives.
		host.run(300);
		StandIns.devices().ring(SignedIn.DB30);
		assertTrue("the ring shows the call over the history", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The call replaces the history inside main_frame rather than opening
				// CallActivity; the accept button being present means the call layout is inflated.
				return main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof CallFragment
						&& main.findViewById(R.id.callAccept_iv) != null;
			}
		}, 15000));
		// The call is answered in place, so the shared helpers run against the main activity.
		CallActivityTest.answer(host, main);
		CallActivityTest.holdTalk(host, main.findViewById(R.id.talk_iv));
	}

	@Test
	public void aFrontDoorbellAlarmWhileTheScreenIsInFrontShowsItsMessage() {
		final DB30MainActivity main = openMain();
		host.run(300);
		StandIns.devices().raiseAlarm(SignedIn.DB30, "A0", "Doorbell");
		assertTrue("the alarm shows over the history", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// There is no dialog until the alarm arrives, so the lookup guards against null
				// before reading the message's text view.
				TextView said = ShadowDialog.getLatestDialog() == null ? null
						: (TextView) ShadowDialog.getLatestDialog().findViewById(com.module.base.R.id.pushmsg_name);
				return said != null && ShadowDialog.getLatestDialog().isShowing()
						&& said.getText().toString().endsWith(main.getString(com.module.base.R.string.db20_itemevent_front_doorbell));
			}
		}, 15000));
		// Dismisses the alarm dialog through its cancel button so the test leaves no dialog
		// showing.
		ShadowDialog.getLatestDialog().findViewById(com.module.base.R.id.wifi_other_dialog_CANCEL_1).performClick();
		host.run(300);
	}

	@Test
	public void homeAndMenuOpenAddDeviceAndTheCloud() {
		DB30MainActivity main = openMain();
		host.run(300);
		main.findViewById(R.id.addDeviceBtn_iv).performClick();
		host.run(300);
		assertTrue(host.current() instanceof AddDeviceActivity);
		// Closing the add-device screen brings back the main screen before the menu is opened.
		host.current().finish();
		View menu = menu(main);
		// An opaque background means the history under the open drawer does not show through.
		assertTrue("the menu covers the history under it", menu.getBackground() != null
				&& menu.getBackground().getOpacity() == PixelFormat.OPAQUE);
		menu(main, R.id.left_menuAdd_iv);
		assertTrue("the menu's add opens it too", host.current() instanceof AddDeviceActivity);
		host.current().finish();
		menu(main, R.id.cloud_tv);
		assertTrue("the menu's cloud opens the cloud plans", host.current() instanceof CloudActivity);
	}

	@Test
	public void feedbackFromTheMoreMenuReachesTheCloud() throws Exception {
		// The cloud's feedback count is taken first, so the new entry is the one at index before.
		final int before = cloud.feedback().size();
		DB30MainActivity main = openMain();
		// The More row comes from another module's R, while the rows it opens use this module's
		// ids.
		menu(main, com.selnevik.w120plus.R.id.leftMenuMore_tv);
		main.findViewById(R.id.moreAboutus_rl).performClick();
		host.run(300);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof AboutFragment);
		// Back returns from the About page to the More page, whose rows are clicked next.
		main.onBackPressed();
		host.run(300);
		main.findViewById(R.id.moreServiceTerms_rl).performClick();
		host.run(300);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ServiceTermsFragment);
		main.onBackPressed();
		host.run(300);
		main.findViewById(R.id.moreFeedback_rl).performClick();
		host.run(300);
		((EditText) main.findViewById(R.id.feedBackTitle_et)).setText("Chime");
		((EditText) main.findViewById(R.id.feedBackContent_et)).setText("The chime rings twice.");
		// a photo picked from the gallery
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/chime.jpg");
		// Makes sure DCIM exists before the JPEG is written.
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		// Writes a blank 64x48 bitmap as a JPEG at quality 90, so there is a real image file to
		// pick.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		main.findViewById(R.id.pic_img1).performClick();
		// Clicking the picture slot opens a popup; its pick-photo button starts the gallery pick.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.selnevik.w120plus.R.id.btn_pick_photo).performClick();
		// Delivers the gallery's answer for that pick request as if the user chose the photo file.
		shadowOf(main).receiveResult(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		main.findViewById(R.id.send_btn).performClick();
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cloud.feedback().size() > before;
			}
		}, 10000));
		// The entry at index before is the one this test sent.
		assertTrue(cloud.feedback().get(before).toString().contains("The chime rings twice."));
		// The upload is checked by the name "pic1.jpg" appearing in the feedback entry.
		assertTrue("the photo goes with it", cloud.feedback().get(before).toString().contains("pic1.jpg"));
		assertTrue("the app says it was sent", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A dialog holding pushmsgName_tv is taken as the app's sent message.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pushmsgName_tv) != null;
			}
		}, 10000));
	}

	@Test
	public void theUserManualIsDownloadedAndOpened() {
		final DB30MainActivity main = openMain();
		menu(main, com.selnevik.w120plus.R.id.leftMenuHelp_tv);
		final File manual = new File(Environment.getExternalStorageDirectory(), "Smart Doorbell/WDB80.pdf");
		// Removing any earlier copy means a non-empty file can only come from this download;
		// delete does nothing if the file is missing.
		manual.delete();
		main.findViewById(R.id.helpUserManual_rl).performClick();
		// the download's dialog closes once the manual was handed to a PDF viewer
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// length() is 0 for a missing file, so this waits both for the download and for
				// its dialog to close.
				return manual.length() > 0 && !ShadowDialog.getLatestDialog().isShowing();
			}
		}, 15000));
		assertTrue(cloud.requests().toString().contains("/download/WDB-70-UM-EN-V1.0.pdf"));
	}

	@Test
	public void changedPasswordIsTheAccountsNewOne() throws Exception {
		menu(openMain(), com.selnevik.w120plus.R.id.leftMenuAccount_tv);
		// The account row opens a new activity, so the account screen is whatever the host has in
		// front.
		final Activity account = host.current();
		((EditText) account.findViewById(R.id.oldPwd_et)).setText(SignedIn.PASSWORD);
		((EditText) account.findViewById(R.id.newPwd_et)).setText("N3wPassw0rd");
		((EditText) account.findViewById(R.id.reNewPwd_et)).setText("N3wPassw0rd");
		account.findViewById(R.id.changePwdBtn).performClick();
		try {
			// The cloud has to hold the new password first; only then does the app's own copy
			// matter.
			assertTrue(host.runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return cloud.passwordIs(SignedIn.EMAIL, "N3wPassw0rd");
				}
			}, 10000));
			assertTrue("the app keeps the new password", host.runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// The account screen is destroyed once the change went through, with the new
					// password cached.
					return "N3wPassw0rd".equals(CM.Companion.getMCache().getPassword()) && account.isDestroyed();
				}
			}, 10000));
		} finally {
			// Puts the original password back even if an assertion failed, so later tests can
			// still sign in with SignedIn.PASSWORD.
			SignedIn.changePassword("N3wPassw0rd", SignedIn.PASSWORD);
		}
	}

	@Test
	public void anotherDoorbellOfTheMenuShowsItsHistoryAndIsDeleted() throws Exception {
		// A second doorbell id, added to the account only for this test and deleted again at its
		// end.
		final String other = "010d00000000beef";
		HttpURLConnection c = (HttpURLConnection) new URL(APIURL.INSTANCE.AM_addDevice_URL(SignedIn.EMAIL, other,
				"Europe-Berlin", "admin", "", "", "")).openConnection();
		assertEquals(200, c.getResponseCode());
		// Asks for the device list again and waits until the account manager knows the new
		// doorbell, before the menu is built.
		EventBusFactory.getInstance().post(new GetDeviceList(RuntimeEnvironment.getApplication(), SignedIn.EMAIL, SignedIn.PASSWORD));
		assertTrue(host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SelnevikManager.getAccountManager().getAccount(other) != null;
			}
		}, 10000));
		DB30MainActivity main = openMain();
		// The devices list lives inside the left menu's fragment view that menu(main) returns.
		RecyclerView list = menu(main).findViewById(R.id.devices_smlv);
		// by its gid: a device list refresh still on its way makes new Account objects for the same doorbells
		List<Account> rows = ((DeviceListAdapter) list.getAdapter()).getData();
		// Linear search by gid; if the doorbell were missing, rows.get would run past the end and
		// throw IndexOutOfBoundsException.
		int row = 0;
		while (!other.equals(rows.get(row).getGid())) {
			row++;
		}
		// Selecting the row makes the other doorbell the cached current one and shows its
		// HomeFragment.
		list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_accessory_if_liner).performClick();
		host.run(300);
		assertEquals(other, CM.Companion.getMCache().getDB30Gid());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof HomeFragment);
		// The same row's delete control removes the doorbell; the test then waits for the cloud to
		// drop its link to the account.
		list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.del_ll).performClick();
		assertTrue("the doorbell leaves the account", host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cloud.authOf(other, SignedIn.EMAIL) == null;
			}
		}, 10000));
	}
}
