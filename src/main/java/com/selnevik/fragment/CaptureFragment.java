/*
 * Reads a QR code from the camera preview, then puts H4APGSMAddFragment in this screen's place in
 * frame_root_net_config, passing it the trimmed text under "GSMUID". The whole view is a
 * SurfaceView whose callbacks open and release the camera, and each preview frame goes to
 * onPreviewFrame. Once a code is read, the decoded flag stops any further decoding and keeps the
 * camera from reopening.
 */
package com.selnevik.fragment;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selnevik.w120plus.R;
import com.selnevik.w600.fragment.H4APGSMAddFragment;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner of the GSM hub set-up: shows the camera and decodes its preview frames; the code read
 * (the hub's id) goes on to H4APGSMAddFragment as "GSMUID", in this screen's place.
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;
	private boolean decoded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Only QR codes are reported; decodeWithState reuses these hints.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
		SurfaceView preview = new SurfaceView(getActivity());
		preview.getHolder().addCallback(this);
		return preview;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// No camera, or it is in use: nothing to scan with.
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The flag stops a frame handled after a successful read from opening the add screen a
		// second time.
		if (decoded || data == null) {
			return;
		}
		// For a 640x480 preview the source covers the first 307200 bytes, the full frame from
		// (0,0), not mirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The preview is NV21: its first width*height bytes are the luminance.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			onDecoded(result.getText());
		} catch (ReaderException e) {
			// No code in this frame.
		} finally {
			// The reader is reset after every frame, read or not, so one attempt leaves no state
			// for the next.
			reader.reset();
		}
	}

	private void onDecoded(String uid) {
		decoded = true;
		releaseCamera();
		Bundle bundle = new Bundle();
		bundle.putString("GSMUID", uid.trim());
		H4APGSMAddFragment add = new H4APGSMAddFragment();
		add.setArguments(bundle);
		// Without addToBackStack, Back from the add screen does not return here.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_root_net_config, add).commit();
	}

	private void releaseCamera() {
		// The null check makes repeated calls harmless, whether they come from onPause,
		// surfaceDestroyed, a failed open or a decode. The callback is cleared before the preview
		// stops.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SurfaceView preview = (SurfaceView) getView();
		// onPause releases the camera but the surface can survive it, and then surfaceCreated is
		// not called again, so the camera is reopened here.
		if (camera == null && !decoded && preview != null && preview.getHolder().getSurface() != null
				&& preview.getHolder().getSurface().isValid()) {
			surfaceCreated(preview.getHolder());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}
}
