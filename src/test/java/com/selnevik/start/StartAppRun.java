/*
 * Boots the app under Robolectric on a 360x640dp xhdpi screen with native graphics and finds the
 * launcher activity through the package manager's launch intent. It hands that intent to an
 * AndroidHost, which starts the activity and runs for start.seconds seconds. Afterwards it prints
 * the activity the host reports as current and draws that activity's decor view into
 * target/screen.png through save. If the launcher class cannot be loaded, the test prints a note
 * and returns without failing, so StartApp still exits 0.
 */
package com.selnevik.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selnevik.standin.host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as a device would: MainApplication, then the manifest's launcher activity, following the screens
 * it opens for a while (-Dstart.seconds, default 8). Saves the screen to target/screen.png and prints which activity
 * is showing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppRun {

	@Test
	public void start() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application started: " + app.getClass().getSuperclass().getName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String launcher = launch.getComponent().getClassName();
		// Loading the class first lets a launcher that is not on the classpath end the run with a
		// message instead of an exception inside host.start.
		try {
			Class.forName(launcher);
		} catch (ClassNotFoundException e) {
			System.out.println("The launcher activity " + launcher + " is not built yet (see README, files kept out).");
			return;
		}
		AndroidHost host = new AndroidHost();
		host.start(launch);
		// The property is read in seconds and turned into milliseconds: -Dstart.seconds=3 gives
		// 3000, and leaving it unset gives 8000.
		host.run(Long.getLong("start.seconds", 8) * 1000);
		Activity showing = host.current();
		System.out.println("Showing: " + (showing == null ? "no activity" : showing.getClass().getName()));
		if (showing != null) {
			File png = new File("target/screen.png");
			save(showing.getWindow().getDecorView(), png);
			System.out.println("Screen saved to " + png.getAbsolutePath());
		}
	}

	private static void save(View view, File file) throws IOException {
		// A view that was never laid out measures 0x0, and createBitmap rejects a zero size, so
		// such a view yields a 1x1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Creates target/ when it is missing; the boolean result is ignored.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
