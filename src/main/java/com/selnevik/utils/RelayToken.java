/*
 * Keeps an access token and a "uacDomain" value in the app's private files and hands them to a
 * subclass through onTokenGot. The constructor loads both; when either is missing it starts an
 * asynchronous HTTPS GET. save parses that JSON reply and writes it back to the same files, so a
 * later construction finds them. dibSave, loadDibToken and loadDibDomainName do the same for a
 * second pair of files filled from a "User" array, and delete removes all four. Each loader reads
 * the whole file as UTF-8 and returns null when the file is absent, empty or unreadable.
 */
package com.selnevik.utils;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RelayToken {
	private static final Log LOG = Log.getLog();

	/**
	 * Called from the base constructor before the subclass constructor body runs, so subclass
	 * fields still hold their defaults when it executes.
	 */
	public abstract void onTokenGot(String token, String uac);

	final Context mContext;
	/**
	 * File names inside getFilesDir, shared by the save methods, the loaders and delete.
	 */
	private static String amTokenFile = "AM.token";
	private static String amUacDomainFile = "AM.uacDomain";
	private static String dibTokenFile = "DIB.token";
	private static String dibDomainNameFile = "DIB.domainName";

	public RelayToken(Context mContext, Looper looper) {
		this.mContext = mContext;
		String mToken = loadToken(mContext);
		String mUac = loadUac(mContext);
		LOG.v("Relaytoken.init(). token: " + mToken);
		// With both stored values present onTokenGot gets them here; otherwise a refresh is
		// requested and onTokenGot is not called.
		if (mToken != null && mUac != null) {
			onTokenGot(mToken, mUac);
		} else {
			download(looper);
		}
	}
	
	private boolean download(Looper looper) {

		// A cached address, when present, overwrites the shared SystemUtility.AMReachNewIP before
		// the URL is built, so other readers of that field see it too.
		String mAMReachNewIP = MainApplication.mApp.getCache().getAMReachNewIP();
		if (mAMReachNewIP != null) {
			SystemUtility.AMReachNewIP = mAMReachNewIP;
		}
		String url = SystemUtility.userReg2(SystemUtility.AMReachNewIP);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decodes with the default charset, which is UTF-8 on Android.
				String body = new String(responseBody);
				try {
					// A reply that is not the expected JSON throws JSONException, which is caught
					// here, and the reply is dropped.
					save(mContext, body);
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					String body = new String(responseBody);
				}
			}
		});

		// The request runs asynchronously, so true says nothing about whether it succeeded.
		return true;
	}

	/**
	 * Expects {"dibReturn": JSON text holding a "User" array}; each element is read as text,
	 * parsed as an object, and its "token" and "cmdDomain" are written out, so with several users
	 * the last one's values remain.
	 */
	public static void dibSave(Context context, String result)
			throws JSONException {
		JSONObject obj1 = new JSONObject(result);

		String dibReturn = obj1.getString("dibReturn");
		JSONObject obj11 = new JSONObject(dibReturn);

		JSONArray array = obj11.getJSONArray("User");

		int size = array.length();
		for (int i = 0; i < size; i++) {
			String t = array.getString(i);

			JSONObject obj = new JSONObject(t);

			Iterator<?> it = obj.keys();
			while (it.hasNext()) {

				String key = it.next().toString();
				if (key.equals("token")) {
					String value = obj.getString(key);

					// store token to file
					FileOutputStream outputStream;
					try {
						String name = dibTokenFile;
						// MODE_PRIVATE replaces any earlier content of the file rather than
						// appending.
						outputStream = context.openFileOutput(name,
								Context.MODE_PRIVATE);
						try {
							outputStream.write(value.getBytes());
						} finally {
							// The stream is closed even when write fails; the IOException is then
							// printed and the remaining keys still processed.
							outputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (key.equals("cmdDomain")) {
					String value = obj.getString(key);

					// store domain name to file
					FileOutputStream outputStream;
					try {
						String name = dibDomainNameFile;
						outputStream = context.openFileOutput(name,
								Context.MODE_PRIVATE);
						try {
							outputStream.write(value.getBytes());
						} finally {
							outputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Expects {"uibReturn": JSON text}; its "token" and "uacDomain" go to their files and other
	 * keys are skipped, so a missing key leaves that file as it was.
	 */
	public static void save(Context context, String result)
			throws JSONException {
		JSONObject obj1 = new JSONObject(result);

		String uibReturn = obj1.getString("uibReturn");
		JSONObject obj = new JSONObject(uibReturn);

		Iterator<?> it = obj.keys();
		while (it.hasNext()) {
			String key = it.next().toString();
			if (key.equals("Return status")) {
				String value = obj.getString(key);
			} else if (key.equals("token")) {
				String value = obj.getString(key);

				// store token to file
				FileOutputStream outputStream;
				try {
					String name = amTokenFile;
					outputStream = context.openFileOutput(name,
							Context.MODE_PRIVATE);
					try {
						// getBytes uses the default charset, UTF-8 on Android, matching the
						// loaders' UTF-8 decode.
						outputStream.write(value.getBytes());
					} finally {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (key.equals("uacDomain")) {
				String value = obj.getString(key);

				// store uac domain to file
				FileOutputStream outputStream;
				try {
					String name = amUacDomainFile;
					outputStream = context.openFileOutput(name,
							Context.MODE_PRIVATE);
					try {
						outputStream.write(value.getBytes());
					} finally {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static String loadDibDomainName(Context context) {
		try {
			final FileInputStream fis = context.openFileInput(dibDomainNameFile);

			// On a freshly opened file stream available() gives the file size, and an empty file
			// is treated like a missing one.
			final int len = fis.available();
			if (len == 0) {
				fis.close();
				return null;
			}

			byte[] buffer = new byte[len];

			// One read is made into a buffer sized to the whole file.
			fis.read(buffer);

			final String ret = EncodingUtils.getString(buffer, "UTF-8");
			fis.close();

			return ret;
		} catch (IOException e) {
			// A file that was never saved raises FileNotFoundException, an IOException, so null is
			// returned.
			LOG.w("failed to open token.");
			return null;
		}
	}

	public static String loadDibToken(Context context) {
		try {
			final FileInputStream fis = context.openFileInput(dibTokenFile);
			final int len = fis.available();
			if (len == 0) {
				fis.close();
				return null;
			}

			byte[] buffer = new byte[len];

			fis.read(buffer);

			final String ret = EncodingUtils.getString(buffer, "UTF-8");
			fis.close();

			return ret;
		} catch (IOException e) {
			LOG.w("failed to open token.");
			return null;
		}
	}

	public static String loadToken(Context context) {
		try {
			final FileInputStream fis = context.openFileInput(amTokenFile);

			final int len = fis.available();
			if (len == 0) {
				fis.close();
				return null;
			}

			byte[] buffer = new byte[len];

			fis.read(buffer);

			final String ret = EncodingUtils.getString(buffer, "UTF-8");
			fis.close();

			return ret;
		} catch (IOException e) {
			LOG.w("failed to open token.");
			return null;
		}
	}

	public static String loadUac(Context context) {
		try {
			FileInputStream fis = context.openFileInput(amUacDomainFile);

			final int len = fis.available();
			if (len == 0) {
				// Unlike the other loaders, an empty uac file is logged as an error.
				LOG.e("length of file " + amUacDomainFile + " is zero");
				fis.close();
				return null;
			}

			File file = new File(context.getFilesDir() + "/" + amUacDomainFile);

			byte[] buffer = new byte[len];

			fis.read(buffer);

			final String ret = EncodingUtils.getString(buffer, "UTF-8");
			fis.close();

			return ret;
		} catch (IOException e) {
			LOG.w("failed to open token.");
			return null;
		}
	}

	/**
	 * File.delete returns false for a file that does not exist and that is ignored, so this can
	 * run at any time; afterwards the next construction downloads again.
	 */
	public static void delete(Context context) {
		String dir = context.getFilesDir().getAbsolutePath();
		LOG.w("baseFolder: " + dir + ", amToken: "
				+ amTokenFile);
		File file = new File(dir + File.separator + amTokenFile);
		file.delete();

		file = new File(dir + File.separator + amUacDomainFile);
		file.delete();

		file = new File(dir + File.separator + dibTokenFile);
		file.delete();

		file = new File(dir + File.separator + dibDomainNameFile);
		file.delete();
	}
}
