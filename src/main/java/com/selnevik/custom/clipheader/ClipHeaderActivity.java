package com.selnevik.custom.clipheader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.base.data.CGI;
import com.selnevik.w120plus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture given as the intent's data to a square of "side_length" pixels (its middle);
 * the result's data is the Uri of the cropped JPEG.
 */
public class ClipHeaderActivity extends Activity implements View.OnClickListener {
	private Bitmap bitmap;
	private int sideLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_activity_clipheader);
		sideLength = getIntent().getIntExtra("side_length", 400);
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			bitmap = null;
		}
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.clip_image)).setImageBitmap(bitmap);
		findViewById(R.id.clip_ok).setOnClickListener(this);
		findViewById(R.id.clip_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clip_ok) {
			try {
				setResult(RESULT_OK, new Intent().setData(clip()));
			} catch (IOException e) {
				setResult(RESULT_CANCELED);
			}
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private Uri clip() throws IOException {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
		Bitmap head = Bitmap.createScaledBitmap(square, sideLength, sideLength, true);
		File file = new File(getCacheDir(), CGI.INSTANCE.getPHOTO_FILE_NAME());
		FileOutputStream out = new FileOutputStream(file);
		try {
			head.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return Uri.fromFile(file);
	}
}
