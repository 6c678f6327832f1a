// Stand-in for okhttputils' file callback (com.lzy.okhttputils.callback, not served by any registry): writes the
// downloaded body to the given folder and file, and reports progress, success and failure on the main thread.
package com.lzy.okhttputils.callback;

import android.os.Handler;

import com.lzy.okhttputils.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallback {
	private final String destFileDir;
	private final String destFileName;

	public FileCallback(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	public abstract void onSuccess(File file, Call call, Response response);

	public void onError(Call call, Response response, Exception e) {
	}

	/** progress is the fraction done (0 to 1), networkSpeed bytes per second. */
	public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
	}

	/** Writes the body of a successful response to the file; any other response is an error. */
	public void save(final Call call, final Response response) {
		if (!response.isSuccessful()) {
			deliverError(call, response, new IOException("HTTP " + response.code()));
			return;
		}
		Handler delivery = OkHttpUtils.getInstance().getDelivery();
		File dir = new File(destFileDir);
		dir.mkdirs();
		final File file = new File(dir, destFileName);
		long start = System.currentTimeMillis();
		try {
			InputStream in = response.body().byteStream();
			OutputStream out = new FileOutputStream(file);
			try {
				final long total = response.body().contentLength();
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					final long current = done;
					final long speed = current * 1000 / Math.max(1, System.currentTimeMillis() - start);
					delivery.post(new Runnable() {
						@Override
						public void run() {
							downloadProgress(current, total, total > 0 ? current * 1.0f / total : 0, speed);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			deliverError(call, response, e);
			return;
		}
		delivery.post(new Runnable() {
			@Override
			public void run() {
				onSuccess(file, call, response);
			}
		});
	}

	public void deliverError(final Call call, final Response response, final Exception e) {
		OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
			@Override
			public void run() {
				onError(call, response, e);
			}
		});
	}
}
