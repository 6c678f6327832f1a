/*
 * Robolectric tests that drive the app's login screens through Shell against the CloudServer from
 * StandIns. They are skipped when Shell.assumeBuilt cannot find the main activity class. Each step
 * types or clicks on the current activity, and next() waits until the activity with the expected
 * simple name is on top. Sign-up and password reset read the mailed code from the server. The
 * photo steps feed a generated bitmap through the picker and crop screens, then poll the server
 * until the stored photo's centre has that colour. createAccount builds accounts over HTTPS
 * directly, so a test can start from an existing account.
 */
package com.selnevik.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.data.CGI;
import com.selnevik.standin.StandIns;
import com.selnevik.standin.cloud.CloudServer;
import com.selnevik.w120plus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the login screen, signing in, signing up, a forgotten password, the lost-phone page. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own Shell and AndroidHost,
	 * and close() shuts that host afterwards.
	 */
	private final Shell shell = new Shell();
	private final CloudServer cloud = StandIns.cloud();

	@Before
	public void built() {
		Shell.assumeBuilt();
	}

	@After
	public void close() {
		shell.host.close();
	}

	@Test
	public void theLauncherIsTheLoginScreen() {
		Activity shown = shell.launch();
		assertEquals(Shell.LOGIN, shown.getClass().getName());
		assertTrue(shown.findViewById(R.id.loginBtnLogin).isShown());
	}

	@Test
	public void signingInShowsTheAccountsDevices() {
		FragmentActivity main = shell.login("user@example.com", "Passw0rd!");
		// Shell.content runs pending fragment transactions first, so the fragment in content_frame
		// is the one now shown.
		assertEquals("DevicesListFragment", Shell.name(Shell.content(main)));
		ListView list = (ListView) main.findViewById(R.id.devices_lv);
		assertEquals(5, list.getAdapter().getCount());
		// Passing a null convertView makes the adapter build a fresh row, so the first row's text
		// is read without the list having to lay it out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Home Hub", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
	}

	@Test
	public void aPasswordWithATrailingSpaceAlsoSignsInToTheCloudService() {
		// sign-up trims the password it sets, so a space left after it at login is not part of it
		FragmentActivity main = shell.login("user@example.com", "Passw0rd! ");
		main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.tvSelnevikCloud).performClick();
		// waitFor fails the test if the cloud activity is not on top within 20000 ms.
		shell.waitFor("com.cloud.activity.CloudActivity");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo step shows the picture it uploads
	public void signUpWithTheMailedCode() throws Exception {
		// nanoTime gives each run a new address, so repeated runs against the same server always
		// create a fresh account.
		final String email = "new" + System.nanoTime() + "@example.com";
		Activity a = shell.launch();
		Shell.click(a, R.id.loginSignup);
		a = next("SignUpEmailActivity");
		Shell.type(a, R.id.signUpEditEmail, email);
		Shell.click(a, R.id.service_icon);
		Shell.click(a, R.id.signUpNext);
		a = next("SignUpCodeActivity");
		codeAndPassword(a, email, "Kestrel#2026");
		a = next("SignUpUserNameActivity");
		Shell.type(a, R.id.signUpUserName, "New #bie");
		Shell.click(a, R.id.signUpNext);
		a = next("SignUpPhotoActivity");
		Shell.click(a, R.id.iv_add);
		pickAndCropPhoto(a, Color.RED);
		photoIs(email, Color.RED);
		Shell.click(a, R.id.signUpNext);
		a = next("SignUpOKActivity");
		// The host runs 1000 ms so that the sign-up requests reach the server before its records
		// are checked.
		shell.host.run(1000);
		assertTrue(cloud.passwordIs(email, "Kestrel#2026"));
		assertEquals("New #bie", cloud.nickname(email));
		assertTrue(cloud.privacyAccepted(email));
		Shell.click(a, R.id.registerBtnok);
		a = next("LoginActivity");
		Shell.type(a, R.id.loginEditEmail, email);
		Shell.type(a, R.id.loginEditPass, "Kestrel#2026");
		Shell.click(a, R.id.loginBtnLogin);
		shell.waitFor(Shell.MAIN);
		shell.host.run(1500);
		FragmentActivity main = (FragmentActivity) shell.host.current();
		assertFalse(main.isFinishing());
		assertEquals("DevicesListFragment", Shell.name(Shell.content(main)));
		// the account page takes another picture
		main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.left_menu_title).performClick();
		assertEquals("EditeAccountFragment2", Shell.name(Shell.content(main)));
		Shell.click(main, R.id.iv_head_icon);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
		pickAndCropPhoto(main, Color.BLUE);
		photoIs(email, Color.BLUE);
		assertEquals("New #bie", cloud.nickname(email));
	}

	@Test
	public void aForgottenPasswordIsSetAgainWithTheMailedCode() throws Exception {
		String email = "reset" + System.nanoTime() + "@example.com";
		createAccount(email, "Before123");
		Activity a = shell.launch();
		Shell.click(a, R.id.loginForgetpwd);
		a = next("SignUpEmailActivity");
		Shell.type(a, R.id.signUpEditEmail, email);
		Shell.click(a, R.id.signUpNext);
		a = next("SignUpCodeActivity");
		// This picks a code that always differs from the mailed one: if the server mailed 000000
		// the wrong code is 000001, otherwise it is 000000.
		String wrong = "000000".equals(cloud.lastMailCode(email)) ? "000001" : "000000";
		Shell.type(a, R.id.signUpEditCode, wrong);
		Shell.click(a, R.id.signUpNext);
		shell.host.run(1500);
		assertEquals("a wrong code stays on the code step", a, shell.host.current());
		// The new password mixes &, ?, %, + and /, which have special meanings in URLs, and the
		// server must still store it exactly.
		codeAndPassword(a, email, "After&?%+/1");
		next("SignUpOKActivity");
		assertTrue(cloud.passwordIs(email, "After&?%+/1"));
	}

	@Test
	public void anAccountThatHasNotAcceptedThePrivacyPolicyAcceptsItThenSignsIn() throws Exception {
		String email = "terms" + System.nanoTime() + "@example.com";
		createAccount(email, "Terms1234");
		Activity a = shell.launch();
		Shell.type(a, R.id.loginEditEmail, email);
		Shell.type(a, R.id.loginEditPass, "Terms1234");
		Shell.click(a, R.id.loginBtnLogin);
		a = next("SeviceTermsActivity");
		assertTrue(a.findViewById(R.id.service_agree).isShown());
		Shell.click(a, R.id.service_agree);
		shell.waitFor(Shell.MAIN);
		assertTrue(cloud.privacyAccepted(email));
	}

	@Test
	public void lostMobileShowsTheLostPhonePage() {
		Activity a = shell.launch();
		Shell.click(a, R.id.loginLost_Mobile);
		a = next("LostMobileActivity");
		// The WebView may be nested anywhere under content_frame, so a depth-first search returns
		// the first one it finds.
		WebView page = findWebView(a.findViewById(R.id.content_frame));
		assertEquals(CGI.INSTANCE.getLOST_URL(), shadowOf(page).getLastLoadedUrl());
		Shell.click(a, R.id.back_im);
		shell.host.run(200);
		// Back must finish this activity rather than start another.
		assertTrue(a.isFinishing());
	}

	/** Picks a picture of that colour from the gallery the screen's photo menu offers, and crops it. */
	private void pickAndCropPhoto(Activity step, int color) throws Exception {
		// The PNG goes into the activity's cache directory, and its file URI is what the gallery
		// result hands back below.
		File picture = new File(step.getCacheDir(), "head.png");
		FileOutputStream out = new FileOutputStream(picture);
		// A 40x30 bitmap filled with one colour, so the centre pixel checked later in photoIs has
		// that colour before compression.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The photo menu is a popup window, so it is found through the application's shadow rather
		// than among the activity's views.
		shadowOf(shell.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(step).peekNextStartedActivityForResult().intent;
		// Answers the pick request as if the user chose the file, which is what brings up
		// ClipHeaderActivity.
		shadowOf(step).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Activity clip = next("ClipHeaderActivity");
		Shell.click(clip, R.id.clip_ok);
		// The crop screen's result code and intent are passed back to the step explicitly, with
		// the crop screen's intent as the request being answered.
		shadowOf(step).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
	}

	/** Lets the app run until the cloud holds the account's photo in that colour. */
	private void photoIs(final String email, final int color) {
		assertTrue(shell.host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String photo = cloud.userPhoto(email);
				if (photo == null || photo.isEmpty()) {
					return false;
				}
				// The server holds the photo as base64 text, which is decoded to bytes and then to
				// a bitmap.
				byte[] jpeg = Base64.decode(photo, Base64.DEFAULT);
				Bitmap head = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
				int c = head.getPixel(head.getWidth() / 2, head.getHeight() / 2);
				// The summed per-channel difference must stay under 30, which allows for
				// compression loss. Against pure red, a pixel of (250, 4, 3) gives 5+4+3 = 12 and
				// passes, while (200, 0, 0) gives 55 and fails.
				return Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
						+ Math.abs(Color.blue(c) - Color.blue(color)) < 30;
			}
		}, 15000));
	}

	/** The code step with the mailed code, then the password step. */
	private void codeAndPassword(Activity code, String email, String password) {
		Shell.type(code, R.id.signUpEditCode, cloud.lastMailCode(email));
		Shell.click(code, R.id.signUpNext);
		Activity a = next("SignUpSetPwdActivity");
		Shell.type(a, R.id.signUpPwd, password);
		Shell.type(a, R.id.reSignUpPwd, password);
		Shell.click(a, R.id.signUpNext);
	}

	private Activity next(final String simpleName) {
		assertTrue("waiting for " + simpleName, shell.host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Matching on the simple name ignores the package, so screens from any module are
				// found.
				return shell.host.current() != null
						&& shell.host.current().getClass().getSimpleName().equals(simpleName);
			}
		}, 15000));
		return shell.host.current();
	}

	private static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				WebView w = findWebView(g.getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/** An account made through the cloud's own sign-up requests; it has not accepted the privacy policy. */
	private void createAccount(String email, String password) throws Exception {
		// This path tail is shared by the three requests; each one appends its own fields after
		// the address.
		String app = "/00s/01/com.skyline.homeguard/" + email;
		// The order matters: the resend creates the mailed code that checkVerifyCode sends back,
		// and setPw then sets the password through the dcsn header.
		assertEquals(200, get("/uac/SET/uResendAct" + app + "/null/0/dc/en", null));
		assertEquals(200, get("/uac/SET/checkVerifyCode" + app + "/" + cloud.lastMailCode(email) + "/null/0", null));
		assertEquals(200, get("/uac/SET/setPw" + app + "/x/null/0", password));
		assertFalse(cloud.privacyAccepted(email));
	}

	/**
	 * Only the HTTP status is returned; getResponseCode sends the request, and a null dcsn sends
	 * no header at all.
	 */
	private int get(String path, String dcsn) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL(cloud.baseUrl() + path).openConnection();
		if (dcsn != null) {
			c.setRequestProperty("dcsn", dcsn);
		}
		return c.getResponseCode();
	}
}
