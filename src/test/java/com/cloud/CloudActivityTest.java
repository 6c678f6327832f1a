/*
 * Drives the cloud-recording screens end to end against a cloud server object, whose state the
 * tests read back to check what the app sent. Each test starts from the signed-in seed account
 * that SignedIn.withDevices leaves, then opens CloudActivity through open(), which waits until the
 * devices list is filled. The helpers chain together: open() feeds rows() and shownPlans(),
 * orderPremiumMonth() and payPalAndBack() place and leave an order, and playback() reaches a
 * recorded event that the bookmark, comment, screenshot and phone-number tests then act on.
 * Orders, events and the upload switch last in the cloud from one test to the next, so checks
 * compare against state read just before acting.
 */
package com.cloud;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.data.APIURL;
import com.base.data.CM;
import com.base.data.PubReq;
import com.base.mvpbase.view.BaseRecyclerViewAdapter;
import com.base.utils.FGI;
import com.belrazo.SignedIn;
import com.cloud.activity.CloudActivity;
import com.cloud.activity.CompleteOrderActivity;
import com.cloud.mvp.mode.DMCloud;
import com.cloud.activity.MyOrderActivity;
import com.cloud.activity.PurchaseActivity;
import com.cloud.fragment.PackageFragment;
import com.cloud.fragment.PurchaseBasicFragment;
import com.cloud.fragment.PurchasePremiumFragment;
import com.cloud.mvp.mode.CloudDeviceListBean.DeviceListBean;
import com.cloud.mvp.mode.MyOrderListBean;
import com.google.gson.JsonObject;
import com.module.cloud.R;
import com.selnevik.Sessions;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.cloud.CloudServer;
import com.selnevik.standin.host.AndroidHost;
import com.selnevik.w600.HubSession;
import com.view.SwitchButton;
import com.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Cloud recording, as the menu opens it after the cloud login: plans, orders and their payment. */
@RunWith(RobolectricTestRunner.class)
public class CloudActivityTest {
	private static final String DB20 = "0104000000000001";
	private static final String P70 = "0103000000000001";
	/**
	 * Indexed by a row's plan type: 1, 2 and 3 name the Free, Basic and Premium plans, and index 0
	 * is never used as a header.
	 */
	private static final String[] NAMES = {null, "Free", "Basic", "Premium"};
	@Rule
	public final AndroidHost host = new AndroidHost();
	/**
	 * Read and changed directly by the tests, to set up orders and events and to check what the
	 * app sent.
	 */
	private final CloudServer cloud = StandIns.cloud();

	/**
	 * Runs before every test: it signs the seed account in, logs in to the cloud and waits up to
	 * 30 s until the doorbell is connected and online and a cloud id is cached.
	 */
	@Before
	public void signIn() throws Exception {
		SignedIn.withDevices(host);
	}

	/**
	 * Fails the test with the given message if the condition is not true within 15 s of the host
	 * running the app.
	 */
	private void waitFor(String what, Callable<Boolean> condition) {
		assertTrue(what, host.runUntil(condition, 15000));
	}

	/** The cloud's devices screen, once it has listed the devices. */
	private CloudActivity open() {
		final CloudActivity cloudScreen = (CloudActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), CloudActivity.class));
		// The list is filled only after the screen starts; rows() gives an empty list while the
		// view is absent, so this just keeps polling.
		waitFor("the devices are listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !rows(cloudScreen).isEmpty();
			}
		});
		return cloudScreen;
	}

	@SuppressWarnings("unchecked")
	private static List<DeviceListBean> rows(CloudActivity screen) {
		RecyclerView list = screen.findViewById(R.id.devicesList_rv);
		// A missing RecyclerView yields an empty list rather than null, so callers can test for
		// emptiness without a null check.
		return list == null ? new ArrayList<DeviceListBean>() : ((BaseRecyclerViewAdapter<DeviceListBean, ?>) list.getAdapter()).getData();
	}

	/** The plan each listed device is shown under (rows after a plan's header row). */
	private static Map<String, String> shownPlans(CloudActivity screen) {
		Map<String, String> plans = new HashMap<String, String>();
		String plan = null;
		// Rows form groups: a header row with plan type 1 to 3 sets the current plan, and each
		// later device row with type 0 is mapped to it. For example, rows [type 2 header, device
		// A, type 3 header, device B] map A to Basic and B to Premium. A device before any header
		// maps to null, and rows of other types, such as the footer's 6, are skipped.
		for (DeviceListBean row : rows(screen)) {
			// A missing plan type counts as 0, the type of a device row.
			int type = row.getPlanType() == null ? 0 : row.getPlanType();
			if (type >= 1 && type <= 3) {
				plan = NAMES[type];
			} else if (type == 0 && row.getDeviceID() != null) {
				plans.put(row.getDeviceID(), plan);
			}
		}
		return plans;
	}

	/** A new doorbell bound to the account by the cloud's add-device call (as its set-up ends); it has no plan. */
	private String newDoorbell() throws Exception {
		// A fresh id made of 010d and 12 hex digits from the low 48 bits of nanoTime, so each run
		// binds a device the account has not had before.
		String id = String.format("010d%012x", System.nanoTime() & 0xffffffffffffL);
		HttpURLConnection c = (HttpURLConnection) new URL(APIURL.INSTANCE.AM_addDevice_URL(SignedIn.EMAIL, id,
				"Europe-Berlin", "admin", "", "", "")).openConnection();
		// getResponseCode sends the request; anything but 200 fails the test before the id is
		// used.
		assertEquals(200, c.getResponseCode());
		return id;
	}

	@Test
	public void devicesAreShownUnderTheirPlans() {
		Map<String, String> shown = shownPlans(open());
		// Both seed devices must appear; then every shown device's plan must match the cloud's own
		// record.
		assertTrue(shown.toString(), shown.containsKey("0103000000000001") && shown.containsKey("0104000000000001"));
		for (Map.Entry<String, String> device : shown.entrySet()) {
			assertEquals(device.getKey(), cloud.devicePlanName(device.getKey()), device.getValue());
		}
	}

	@Test
	public void aDoorbellWithoutAPlanIsGivenTheFreePlan() throws Exception {
		final String doorbell = newDoorbell();
		final CloudActivity screen = open();
		// With a planless device on the account the screen raises a confirm dialog, and the test
		// accepts it before waiting for the Free plan.
		ShadowDialog.getLatestDialog().findViewById(com.module.view.R.id.custom_dialog_ok).performClick();
		waitFor("the doorbell is shown under the free plan", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Free".equals(shownPlans(screen).get(doorbell));
			}
		});
		assertEquals("Free", cloud.devicePlanName(doorbell));
	}

	@Test
	public void theRenewalPlanPageOpensBeforeAnyCloudPageHasShown() {
		FGI.INSTANCE.setActivity(null); // a fresh process: no cloud page has set FGI's activity yet
		CloudActivity screen = (CloudActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), CloudActivity.class)
				.putExtra("autoPay", "autoPay"));
		// Passes once the subscribe button is shown, that is, once the autoPay extra has led to
		// the plan page even with FGI's activity unset.
		waitForView(screen, R.id.subscription_btn);
	}

	/** Places the order the plan screen makes for a Premium month; its number. */
	private int orderPremiumMonth(CloudActivity screen) {
		// Order ids before the purchase; the one id present afterwards but not now is this order's
		// number.
		List<Integer> before = cloud.orderIds(SignedIn.EMAIL);
		// the plan screen orders for the devices the cloud list holds, which each devices screen reloads
		waitFor("the cloud's devices are loaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !DMCloud.INSTANCE.getCloudAccountList().isEmpty();
			}
		});
		// Renew opens the plan page; the short run lets it lay out before the price view is looked
		// up.
		screen.findViewById(R.id.renew_btn).performClick();
		host.run(300);
		final TextView price = screen.findViewById(R.id.cloudPlanPremiumMonthTips2_tv);
		waitFor("the cloud's prices are shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting for the exact price makes sure the cloud's plan data has arrived before
				// a plan is chosen.
				return "$6.99".equals(price.getText().toString());
			}
		});
		screen.findViewById(R.id.cloudPlanPremiumMonth_ll).performClick();
		screen.findViewById(R.id.subscription_btn).performClick();
		waitFor("the order is placed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The order screen must be in front and have filled main_ll past its first three
				// children before the cloud's orders are read.
				return host.current() instanceof CompleteOrderActivity
						&& ((LinearLayout) host.current().findViewById(R.id.main_ll)).getChildCount() > 3;
			}
		});
		List<Integer> now = cloud.orderIds(SignedIn.EMAIL);
		now.removeAll(before);
		// Exactly one new order must exist; two would mean the screen ordered twice.
		assertEquals(1, now.size());
		return now.get(0);
	}

	/** The order screen's PayPal line, and back from PayPal. */
	private void payPalAndBack() {
		CompleteOrderActivity order = (CompleteOrderActivity) host.current();
		((LinearLayout) order.findViewById(R.id.main_ll)).getChildAt(2).performClick();
		host.run(300);
		order.onBackPressed();
		host.run(1500);
	}

	private List<String> devicesOf(int order) {
		List<String> ids = new ArrayList<String>();
		// The order keeps its devices as one comma-separated string, e.g.
		// "0104000000000001,0103000000000001" gives two ids.
		for (String id : cloud.order(order).get("device_ids").getAsString().split(",")) {
			ids.add(id);
		}
		return ids;
	}

	@Test
	public void anOrderStartsItsPlanOnlyOncePaid() {
		CloudActivity screen = open();
		int unpaid = orderPremiumMonth(screen);
		// Plans of the unpaid order's devices before PayPal is left, to prove afterwards that they
		// did not change.
		Map<String, String> plans = new HashMap<String, String>();
		for (String id : devicesOf(unpaid)) {
			plans.put(id, cloud.devicePlanName(id));
		}
		assertTrue(plans.containsKey("0104000000000001"));
		payPalAndBack();
		// Status 0: the order is still unpaid after PayPal was left without paying.
		assertEquals(0, cloud.order(unpaid).get("status").getAsInt());
		for (String id : plans.keySet()) {
			assertEquals(plans.get(id), cloud.devicePlanName(id));
		}

		screen = open();
		final int paid = orderPremiumMonth(screen);
		// The cloud marks the second order paid before the app comes back from PayPal; the wait
		// then requires every one of its devices to turn Premium.
		cloud.markOrderPaid(paid);
		payPalAndBack();
		waitFor("the paid order's devices are Premium", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (String id : devicesOf(paid)) {
					if (!"Premium".equals(cloud.devicePlanName(id))) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void eachPurchaseButtonOpensItsPlanAndBuysUnpaid() {
		final CloudActivity screen = open();
		// The plan pages order for the devices in DMCloud's list, so that list must be loaded
		// before any button is pressed.
		waitFor("the cloud's devices are loaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !DMCloud.INSTANCE.getCloudAccountList().isEmpty();
			}
		});
		// the package pages with their Purchase buttons (the devices screen's prompt shows them without)
		screen.getSupportFragmentManager().beginTransaction().replace(R.id.cloud_frame, new PackageFragment()).commit();
		host.run(300);
		screen.findViewById(R.id.basicPurchase_btn).performClick();
		host.run(300);
		// The Basic button opens the purchase pager on page 0, and the Premium button below opens
		// it on page 1.
		assertEquals(0, ((ViewPager) host.current().findViewById(R.id.ViewPagerPurchase)).getCurrentItem());
		host.current().onBackPressed();
		host.run(300);
		screen.findViewById(R.id.premiumPurchase_btn).performClick();
		host.run(300);
		PurchaseActivity purchase = (PurchaseActivity) host.current();
		assertEquals(1, ((ViewPager) purchase.findViewById(R.id.ViewPagerPurchase)).getCurrentItem());
		View page = null;
		// Keeps the view of the last PurchasePremiumFragment found among the pager's fragments.
		for (Fragment f : purchase.getSupportFragmentManager().getFragments()) {
			page = f instanceof PurchasePremiumFragment ? f.getView() : page;
		}
		final TextView yearly = page.findViewById(R.id.tvPAnnuallyCost);
		waitFor("the cloud's prices are shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A leading $ shows the yearly price has been filled in from the cloud.
				return yearly.getText().toString().startsWith("$");
			}
		});
		final List<Integer> before = cloud.orderIds(SignedIn.EMAIL);
		page.findViewById(R.id.btnPurchase).performClick();
		waitFor("the order is placed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A higher order count is enough here, since the check needs only that some order
				// was placed.
				return host.current() instanceof CompleteOrderActivity && cloud.orderIds(SignedIn.EMAIL).size() > before.size();
			}
		});
		List<Integer> placed = cloud.orderIds(SignedIn.EMAIL);
		placed.removeAll(before);
		// The new order starts unpaid, status 0.
		assertEquals(0, cloud.order(placed.get(0)).get("status").getAsInt());
	}

	@Test
	public void anAccountAdminOfNoDeviceTapsBasicPurchaseAndTheOrderScreenOpens() throws Exception {
		// the seed's other account: the garden camera is shared with it, it is admin of no device
		Sessions.loggedIn(HubSession.FRIEND, HubSession.FRIEND_PASSWORD);
		// Logs the friend in to the cloud as well; the cached Cloud_email switching to the friend
		// shows that the login finished.
		PubReq.INSTANCE.sendCloudLogin(HubSession.FRIEND, HubSession.FRIEND_PASSWORD);
		waitFor("the friend is signed in to the cloud", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return HubSession.FRIEND.equals(CM.Companion.getMMemoryCache().get("Cloud_email"));
			}
		});
		CloudActivity screen = open();
		// The cloud must hold this auth value for the friend on P70 before the purchase is tried.
		assertEquals("advance", cloud.authOf(P70, HubSession.FRIEND));
		screen.getSupportFragmentManager().beginTransaction().replace(R.id.cloud_frame, new PackageFragment()).commit();
		host.run(300);
		screen.findViewById(R.id.basicPurchase_btn).performClick();
		host.run(300);
		PurchaseActivity purchase = (PurchaseActivity) host.current();
		assertEquals(0, ((ViewPager) purchase.findViewById(R.id.ViewPagerPurchase)).getCurrentItem());
		View page = null;
		for (Fragment f : purchase.getSupportFragmentManager().getFragments()) {
			page = f instanceof PurchaseBasicFragment ? f.getView() : page;
		}
		page.findViewById(R.id.btnPurchase).performClick();
		waitFor("the order screen opens", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.current() instanceof CompleteOrderActivity;
			}
		});
	}

	@Test
	public void anUnpaidOrderIsListedAndDeleted() {
		ArrayList<String> devices = new ArrayList<String>();
		devices.add("0104000000000001");
		final List<Integer> before = cloud.orderIds(SignedIn.EMAIL);
		// the order screen as the plan screen opens it for a Basic month
		Intent order = new Intent(RuntimeEnvironment.getApplication(), CompleteOrderActivity.class).putExtra("myorder", 1)
				.putExtra("plan_id", "16").putExtra("price_id", "53").putExtra("price", "2.99").putExtra("amount", "2.99")
				.putExtra("quantity", "1").putStringArrayListExtra("device_ids", devices).putExtra("nickName", "");
		// Starting the order screen places the order; backing out at once leaves it unpaid.
		host.start(order).onBackPressed();
		waitFor("the order is placed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cloud.orderIds(SignedIn.EMAIL).size() > before.size();
			}
		});
		List<Integer> placed = cloud.orderIds(SignedIn.EMAIL);
		placed.removeAll(before);
		// Kept as a string to compare with the ids of the order rows.
		final String id = String.valueOf(placed.get(0));

		MyOrderActivity orders = (MyOrderActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class));
		final RecyclerView list = orders.findViewById(R.id.orderRecycler);
		final int[] at = {-1};
		waitFor("the order is listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				@SuppressWarnings("unchecked")
				List<MyOrderListBean.OrderListBean> rows = ((BaseRecyclerViewAdapter<MyOrderListBean.OrderListBean, ?>) list.getAdapter()).getData();
				// Keeps the last row whose id matches; -1 means it is not listed yet, so the wait
				// goes on.
				for (int i = 0; i < rows.size(); i++) {
					if (id.equals(rows.get(i).getId())) {
						at[0] = i;
					}
				}
				return at[0] >= 0;
			}
		});
		// Scrolls first so the row has a view holder; findViewHolderForAdapterPosition returns
		// null for rows that are not laid out.
		list.scrollToPosition(at[0]);
		host.run(300);
		View row = list.findViewHolderForAdapterPosition(at[0]).itemView;
		// An unpaid order shows the incomplete label.
		assertEquals(orders.getString(R.string.cloudActivityOrder_incomplete), ((TextView) row.findViewById(R.id.tvOrderType)).getText().toString());
		row.findViewById(R.id.btnOrderDelete).performClick();
		// Confirms the delete dialog; the cloud still returns the order afterwards, with isdelete
		// set to 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		waitFor("the order is deleted", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				JsonObject o = cloud.order(Integer.parseInt(id));
				return o.get("isdelete").getAsInt() == 1;
			}
		});
	}

	/** The playback of the device's newest recorded event, from its cloud history. */
	private CloudActivity playback(String device) {
		// the newest event is a recording (alarms raised by other tests have none)
		cloud.addAlarmEvent(device, "1", "1", "Front door", System.currentTimeMillis() / 1000 + 1, true);
		final CloudActivity screen = open();
		RecyclerView devices = screen.findViewById(R.id.devicesList_rv);
		List<DeviceListBean> rows = rows(screen);
		int at = -1;
		// Finds the device's row, the last match if it appears twice.
		for (int i = 0; i < rows.size(); i++) {
			if (device.equals(rows.get(i).getDeviceID())) {
				at = i;
			}
		}
		devices.scrollToPosition(at);
		host.run(300);
		devices.findViewHolderForAdapterPosition(at).itemView.performClick();
		final PullToRefreshListView history = waitForView(screen, R.id.PullToRefresh_lv);
		// Needs more than one event besides the header rows, with their views laid out, so the
		// first data row can be read.
		waitFor("the device's history is listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView events = history.getRefreshableView();
				return events.getAdapter() != null && events.getCount() - events.getHeaderViewsCount() > 1
						&& events.getChildCount() > events.getHeaderViewsCount();
			}
		});
		ListView events = history.getRefreshableView();
		// Child index of the first data row is the header count minus the first visible position;
		// with 1 header and the list at the top, child 1 is the newest event.
		View newest = events.getChildAt(events.getHeaderViewsCount() - events.getFirstVisiblePosition());
		// Its shown time identifies the event that the player must open.
		String time = ((TextView) newest.findViewById(R.id.tvDetectionDate)).getText().toString();
		host.tap(newest);
		// send_btn appears with the playback page; then the time it shows must match the tapped
		// row.
		waitForView(screen, R.id.send_btn);
		assertEquals("the tapped row's event plays", time, ((TextView) screen.findViewById(R.id.tvAlarmVideoTime)).getText().toString());
		return screen;
	}

	/**
	 * Polls until the view exists and is shown, then looks it up again and returns it cast to the
	 * caller's type.
	 */
	private <T extends View> T waitForView(final CloudActivity screen, final int id) {
		waitFor("the screen shows view " + id, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View v = screen.findViewById(id);
				return v != null && v.isShown();
			}
		});
		return screen.findViewById(id);
	}

	/** The device's newest event as the cloud holds it. */
	private JsonObject newestEvent(String device) {
		// Takes the first of the cloud's events as the newest.
		return cloud.alarmEvents(device).get(0);
	}

	@Test
	public void aRecordedEventIsBookmarkedAndCommentedInTheCloud() {
		CloudActivity screen = playback(DB20); // its plan (Basic, or Premium once bought) keeps bookmarks
		// The wait below looks for any change from this value, so it passes whether the tap sets
		// the bookmark or clears it.
		final int before = newestEvent(DB20).get("bookmark").getAsInt();
		screen.findViewById(R.id.actionRightLeft_ibtn).performClick();
		waitFor("the bookmark is the cloud's", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return newestEvent(DB20).get("bookmark").getAsInt() != before;
			}
		});
		// nanoTime makes the comment unique, so a comment from an earlier run can't satisfy the
		// wait.
		final String comment = "Parcel left at the door " + System.nanoTime();
		((EditText) screen.findViewById(R.id.cloud_msg_ed)).setText(comment);
		screen.findViewById(R.id.send_btn).performClick();
		waitFor("the comment is the cloud's", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Searches the comments JSON as text, whatever its structure.
				return newestEvent(DB20).get("comments").toString().contains(comment);
			}
		});
	}

	@Test
	public void theFreePlanKeepsNoBookmarks() {
		// P70 must be on the Free plan for this test to mean anything.
		assertEquals("Free", cloud.devicePlanName(P70));
		CloudActivity screen = playback(P70);
		screen.findViewById(R.id.actionRightLeft_ibtn).performClick();
		host.run(500);
		// The tap shows the free-plan notice instead of bookmarking, and the cloud's bookmark
		// stays 0.
		assertEquals(screen.getString(R.string.cloudFragHistory_free_no_bookmark),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
		assertEquals(0, newestEvent(P70).get("bookmark").getAsInt());
	}

	@Test
	public void aScreenshotOfADownloadedClipIsSaved() throws Exception {
		CloudActivity screen = playback(DB20);
		// the clip that play fetches from the cloud, with a first frame
		Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.cloud_frame);
		// The local file the clip is downloaded to, named after the page's thingName argument.
		final File clip = new File(FGI.INSTANCE.getExternalStoragePath() + "/selnevikOne/cloud/" + page.getArguments().getString("thingName") + ".mp4");
		clip.getParentFile().mkdirs(); // as MainActivity makes it
		// Registers a 64x64 size, zero duration and a blank first frame for that path, so the
		// retriever shadow can return a frame for the fetched file.
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
		// The MediaPlayer shadow reports a 10 s duration and no preparation delay for the clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
		screen.findViewById(R.id.cloud_alarm_play).performClick();
		final View loading = screen.findViewById(R.id.cloud_history_play_pb);
		waitFor("the clip is fetched", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Fetched means a non-empty file and a hidden progress bar.
				return clip.length() > 0 && !loading.isShown();
			}
		});
		screen.findViewById(R.id.cloud_snq).performClick();
		// Requires exactly one .png in the doorbell's snapshot folder, so any earlier shot there
		// makes the count 2 and fails the test.
		String[] shots = new File(FGI.INSTANCE.getSnapshotPath(DB20)).list();
		assertTrue("a screenshot is saved", shots != null && shots.length == 1 && shots[0].endsWith(".png"));
	}

	@Test
	public void emergencyNumbersAreChangedInTheCloud() {
		final CloudActivity screen = playback(DB20);
		// The phone icon opens a dialog, and its yes button leads to the edit form.
		screen.findViewById(R.id.ivTelephone).performClick();
		waitFor("the numbers are shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.btnYes) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		// The number varies from run to run, so the new value differs from what the cloud held
		// before.
		final String family = "+49 30 " + (1000000 + System.nanoTime() % 8999999);
		((EditText) waitForView(screen, R.id.etFamilyPhoneNumber)).setText(family);
		screen.findViewById(R.id.actionRightRight_tv).performClick();
		// After saving, the numbers are opened again, and the check reads only what that second
		// opening shows.
		host.run(1000);
		screen.findViewById(R.id.ivTelephone).performClick();
		waitFor("the changed number is the cloud's", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.tvFamilyPhoneNumber);
				return shown != null && family.equals(shown.getText().toString());
			}
		});
	}

	/** The footer's clip upload switch of the devices screen. */
	private SwitchButton uploadSwitch(CloudActivity screen) {
		RecyclerView devices = screen.findViewById(R.id.devicesList_rv);
		List<DeviceListBean> rows = rows(screen);
		int footer = -1;
		for (int i = 0; i < rows.size(); i++) {
			// The footer row has plan type 6; the last such row is used.
			if (rows.get(i).getPlanType() != null && rows.get(i).getPlanType() == 6) {
				footer = i;
			}
		}
		devices.scrollToPosition(footer);
		host.run(300);
		return devices.findViewHolderForAdapterPosition(footer).itemView.findViewById(R.id.recording_sb);
	}

	@Test
	public void clipUploadIsSwitchedOffForTheAccountAndStaysOff() {
		SwitchButton upload = uploadSwitch(open());
		// Upload starts switched on, as the finally block below leaves it.
		assertTrue(upload.isChecked());
		upload.performClick();
		// Turning upload off asks for confirmation first.
		ShadowDialog.getLatestDialog().findViewById(com.module.view.R.id.custom_dialog_ok).performClick();
		host.run(1000);
		try {
			// A newly opened screen loads the setting again, so a switch that is off here shows
			// the change lasted.
			assertFalse(uploadSwitch(open()).isChecked());
		} finally {
			uploadSwitch(open()).performClick(); // on again, as the other tests find it
			host.run(1000);
		}
		// Checks that switching it back worked, so later tests find upload on.
		assertTrue(uploadSwitch(open()).isChecked());
	}
}
