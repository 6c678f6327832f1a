// Stand-in for the phone's camera (a Robolectric shadow, listed in robolectric.properties), which a test points at a
// label: while it previews, it hands the app a frame every 100 ms on the main thread, as a device's preview callback
// comes, and each frame shows the label's text as a QR code (drawn by ZXing) at the preview size, in NV21.
package com.selnevik.standin.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
	private static volatile String label;
	@RealObject
	private Camera camera;

	/** The camera now looks at a label that reads the text (null: at nothing). */
	public static void pointAt(String text) {
		label = text;
	}

	@Implementation
	@Override
	protected void startPreview() {
		super.startPreview();
		nextFrame();
	}

	private void nextFrame() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isPreviewing()) {
					return;
				}
				String text = label;
				if (text != null) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					invokePreviewCallback(frame(text, size.width, size.height));
				}
				nextFrame();
			}
		}, 100);
	}

	/** The text as a QR code, black on white: an NV21 frame (luminance, then neutral colour). */
	private static byte[] frame(String text, int width, int height) {
		byte[] nv21 = new byte[width * height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		try {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					nv21[y * width + x] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
		} catch (WriterException e) {
			throw new IllegalArgumentException(e);
		}
		return nv21;
	}
}
