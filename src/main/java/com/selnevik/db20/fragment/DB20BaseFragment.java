/*
 * Serves as the base for the DB20 screens, tying each fragment to the main activity, the
 * application caches and the event bus, and offering helpers the subclasses share. onCreate
 * resolves the host activity, copies its gid, registers on the event bus and prepares a shutter
 * sound; onDestroy unregisters and releases the player, so the two stay paired. Most send methods
 * build a JSON request, wrap it through buildMessage and hand it to doSendChat, which posts it on
 * the event bus for the target device. The two public _H methods build their message with
 * BcpMessage instead. Other helpers drive the shared action bar, the bottom bar and the system
 * share sheet.
 */
package com.selnevik.db20.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.base.data.Cache;
import com.base.event.EventMessage;
import com.base.event.RecvIOCtrlRESP;
import com.base.event.SendMessage;
import com.base.jninative.MemoryCache;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DB20BaseFragment extends DB20Fragment implements View.OnClickListener {
	/**
	 * MIME types meant for the share helpers' type argument.
	 */
	public static String SHARE_TYPE_IMG = "image/*";
	public static String SHARE_TYPE_VODE = "video/*";
	private DB20MainActivity main;
	private static final Log LOG = Log.getLog();
	public Context mContext;
	/**
	 * Device id copied from the main activity in onCreate; the gid-based send methods do nothing
	 * while it is null.
	 */
	public String gid;
	/**
	 * Shutter sound player; it is null when never prepared, when preparation failed, or after
	 * releaseMedia.
	 */
	private MediaPlayer mediaPlayer;
	public MemoryCache mMemoryCache;
	protected boolean isBound;
	protected MainApplication mApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps an application already assigned; otherwise takes it from the host activity.
		if (mApp == null)
			mApp = (MainApplication) getActivity().getApplication();

		mContext = getActivity();
		// Falls back to the activity's static context when not attached; the cast below needs this
		// to be a DB20MainActivity.
		if (mContext == null)
			mContext = DB20MainActivity.context;

		main = (DB20MainActivity) mContext;
		gid = main.gid;
		mMemoryCache = mApp.getMemoryCache();
		// This registration is undone in onDestroy, and the bus delivers to the event hooks at the
		// end of this class.
		EventBusFactory.getInstance().register(this);
		initSnapSound();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void hideBottomHistory() {
		main.hideBottomHistory();
	}

	public void showBottomHistory(String string) {
		main.showBottomHistory(string);

	}

	public final MemoryCache getMemoryCache() {
		return mApp.getMemoryCache();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public final Cache getCache() {
		return mApp.getCache();
	}

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * Resets every slot of the activity's shared action bar: icons are set to resource 0, which
	 * shows no image, texts are emptied and the center title is hidden. Callers then set their own
	 * items.
	 */
	protected void setActionTitle() {
		((ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback))
				.setImageResource(0);
		((TextView) getActivity().findViewById(
				R.id.db20_action_menuAndback_leftName)).setText(""); // 设置返回文字
		TextView centerName = (TextView) getActivity().findViewById(
				R.id.db20_action_center_title_name);
		centerName.setText(""); // 设置标题
		centerName.setVisibility(View.GONE);
		// 右侧文字的第一张图布
		((ImageButton) getActivity().findViewById(
				R.id.db20_action_right_left_image)).setImageResource(0);
		// 右侧文字的第二张图布
		((ImageButton) getActivity().findViewById(
				R.id.db20_action_right_right_image)).setImageResource(0);
		((TextView) getActivity().findViewById(R.id.db20_action_right_right_text))
				.setText("");

	}

	public void hideMainBottom() {
		main.hideMainBottom();
	}

	public void showMainBottom() {
		main.showMainBotton();
	}

	public void showHistory() {
		showMainBottom();
		// currIndex is static on the activity and is set before startFragment, which receives the
		// same value.
		DB20MainActivity.currIndex = DB20MainActivity.ID_DB20_HISTORY;
		main.startFragment(DB20MainActivity.currIndex);
	}

	public void DB20Finish() {
		// isShow is cleared before finish is called.
		main.isShow = false;
		main.finish();
	}

	public void hideActionTitle() {
		main.hideActionTitle();
	}

	public void showActionTitle() {
		main.showActionTitle();
	}

	/**
	 * A null destination or message sends nothing. Otherwise a SendMessage is posted on the event
	 * bus with a delay value of 100, and the subscriber for SendMessage does the delivery.
	 */
	protected void doSendChat(String dest, String msg) {
		if (dest == null || msg == null) {
			return;
		}
		EventBusFactory.getInstance().postDelayed(new SendMessage(dest, msg),
				100);

	}

	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getApplicationContext()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when some view has focus and is attached to a window, since
		// the call needs that window token.
		if (getActivity().getCurrentFocus() != null
				&& getActivity().getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters and then releases the player, undoing the two setup steps done in onCreate.
		EventBusFactory.getInstance().unregister(this);
		releaseMedia();
	}

	public void sendCheckTimeZone(String timezone, String url, String option,
			String gid) {
		// The final address is option followed by url.
		url = option + url;
		LOG.i("setTimeZone++" + url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = new String(responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					String response = new String(responseBody);
				}
			}
		});
	}

	public void sendCheckTimeZone(String timezone, String gid) {
		// Turns the timezone into a URL through SystemUtility and sends it to the stored gid.
		String url = SystemUtility.getTimeZoneUrl(timezone);
		sendSetTimezone_H(url);
	}

	/**
	 * Wraps the URL as fw_url in an fw_up request for gid. There is no gid check here, but
	 * doSendChat drops a null destination.
	 */
	private void sendSetTimezone_H(String url) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("action", "fw_up");
			jo.put("fw_url", url);
		} catch (Exception e) {
		}
		String msg = buildMessage(jo);
		doSendChat(gid, msg);
	}

	public void shareSingleImage(String imageFile, String type) {
		Uri shareImg = null;

		// From API 24 a file Uri handed to another app raises FileUriExposedException, so a
		// content Uri from FileProvider is used instead; its authority must match the provider
		// declared for the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			shareImg = FileProvider.getUriForFile(getActivity(),
					"com.selnevik.w120plus.fileprovider",
					new File(imageFile));
		} else {
			shareImg = Uri.fromFile(new File(imageFile));
		}
		Intent in = new Intent();
		in.setAction(Intent.ACTION_SEND);
		in.putExtra(Intent.EXTRA_STREAM, shareImg);
		in.setType(type);
		startActivity(Intent.createChooser(in, ""));
	}

	/**
	 * Builds one Uri per path in list order, chosen the same way as in shareSingleImage. An empty
	 * list still opens the chooser, with no streams.
	 */
	public void shareMultipleImage(List<String> imagePathList, String type) {
		ArrayList<Uri> imageList = new ArrayList<Uri>();
		for (int i = 0; i < imagePathList.size(); i++) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri shareImg = FileProvider.getUriForFile(getActivity(),
						"com.selnevik.w120plus.fileprovider",
						new File(imagePathList.get(i)));
				imageList.add(shareImg);
			} else {
				imageList.add(Uri.fromFile(new File(imagePathList.get(i))));
			}
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageList);
		intent.setType(type);
		startActivity(Intent.createChooser(intent, ""));
	}

	public void sendSetFirmwareUpdate_H(String url) {
		// Targets the cached device id rather than gid, and sends nothing when no id is cached.
		String dev = getCache().getDB20DeviceId();
		if (dev == null)
			return;
		// The result of the account lookup is used directly, so an account must exist for this
		// device id. Its client id is passed with the action bundle to BcpMessage.
		String clientId = MainApplication.AccountManager.getAccount(dev)
				.getClientId();
		Bundle bundle = new Bundle();
		bundle.putString("action", "fw_up");
		bundle.putString("fw_url", url);

		String msg = BcpMessage.buildActionMessage_H(clientId, dev, bundle);
		LOG.i("--message+" + msg.toString());
		doSendChat(dev, msg);
		LOG.i("dddd pt180h = " + msg);
	}

	/**
	 * Each setter like this one returns without sending while gid is null; otherwise it sends one
	 * action and its value through buildMessage and doSendChat.
	 */
	public void sendSetRingIndex(int index) {
		if (gid == null)
			return;
		JSONObject jo = new JSONObject();
		try {
			jo.put("action", "ring_index_set");
			jo.put("ring_index", index);
		} catch (Exception e) {
		}
		String msg = buildMessage(jo);
		doSendChat(gid, msg);
	}

	public void sendSetTimezone(String timezoneID) {
		if (gid == null)
			return;
		JSONObject jo = new JSONObject();
		try {
			jo.put("action", "timezone_set");
			jo.put("timezone", timezoneID);
		} catch (Exception e) {
		}
		String msg = buildMessage(jo);
		doSendChat(gid, msg);
	}

	public void sendSetNightVision(int value) {
		if (gid == null)
			return;
		JSONObject jo = new JSONObject();
		try {
			jo.put("action", "night_on");
			jo.put("state", value);
		} catch (Exception e) {
		}
		String msg = buildMessage(jo);
		doSendChat(gid, msg);
	}

	public void sendSetDeviceTimeFormat(int formatType) {
		if (gid == null)
			return;
		JSONObject jo = new JSONObject();
		try {
			jo.put("action", "date_format");
			jo.put("format_type", formatType);
		} catch (Exception e) {
		}
		String msg = buildMessage(jo);
		doSendChat(gid, msg);
	}

	public void sendSetVideoFrequence(int index) {
		if (gid == null)
			return;
		JSONObject jo = new JSONObject();
		try {
			jo.put("action", "video_freq");
			jo.put("state", index);
		} catch (Exception e) {
		}
		String msg = buildMessage(jo);
		doSendChat(gid, msg);
	}

	public void sendSetVideoQuality(int index) {
		if (gid == null)
			return;
		JSONObject jo = new JSONObject();
		try {
			jo.put("action", "video_switch");
			jo.put("video_mode", index);
		} catch (Exception e) {
		}
		String msg = buildMessage(jo);
		doSendChat(gid, msg);
	}

	// ///////////////MSG//////////////////////////

	private String buildMessage(JSONObject action) {
		// Wraps a request under message with subject video. Example: sendSetNightVision(1) gives a
		// message object holding request {"action":"night_on","state":1} and subject "video". JSON
		// errors are swallowed, so a failed put leaves that key out.
		JSONObject jo = new JSONObject();
		JSONObject message = new JSONObject();
		try {
			message.put("request", action);
			message.put("subject", "video");
			jo.put("message", message);
		} catch (Exception e) {
		}
		return jo.toString();
	}

	public void sendGetWiFiList_H() {
		if (gid == null)
			return;
		// Looks up the account for gid directly, so an account must exist for it; its client id
		// goes to BcpMessage instead of buildMessage.
		String clientId = MainApplication.AccountManager.getAccount(gid)
				.getClientId();
		Bundle bundle = new Bundle();
		bundle.putString("action", "wifi_scan");

		String msg = BcpMessage.buildActionMessage_H(clientId, gid, bundle);
		LOG.e("--message+" + msg.toString());
		doSendChat(gid, msg);
	}

	public void sendSetWifi(String ssid, String passwd, String auth) {
		if (gid == null)
			return;
		// Sends SSID, password and auth mode together as one wifi_config request; org.json drops a
		// key whose value is null.
		JSONObject jo = new JSONObject();
		try {
			jo.put("action", "wifi_config");
			jo.put("ssid", ssid);
			jo.put("passwd", passwd);
			jo.put("auth_mode", auth);
		} catch (Exception e) {
		}
		String msg = buildMessage(jo);
		doSendChat(gid, msg);
	}

	public void sendSetTamper(int value) {
		if (gid == null)
			return;
		JSONObject jo = new JSONObject();
		try {
			jo.put("action", "tamper_sw_set");
			jo.put("state", value);
		} catch (Exception e) {
		}
		String msg = buildMessage(jo);
		doSendChat(gid, msg);
	}

	/**
	 * Plays the prepared shutter sound, and does nothing if preparation failed or the player was
	 * released.
	 */
	public void Capture() {
		if (mediaPlayer != null)
			mediaPlayer.start();
	}

	// //////////////////////////////////////////////////////////////CAPTURE///////////////////////////////////////////////////

	public void initSnapSound() {
		// Needs an attached activity for the audio service and the resources; without one the
		// sound is skipped.
		if (getActivity() == null)
			return;

		AudioManager mAudioManager = (AudioManager) getActivity()
				.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = mAudioManager
				.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		// The player is prepared once, and later calls keep the existing one.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			AssetFileDescriptor file = getActivity().getResources()
					.openRawResourceFd(com.module.base.R.raw.camera);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				// Left channel volume 0, right channel 0.6.
				mediaPlayer.setVolume(0.f, 0.6f);
				mediaPlayer.prepare();
			} catch (IOException ioe) {
				// When setup fails, the player is released and the capture sound stays silent.
				try {
					file.close();
				} catch (IOException ignored) {
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	public void releaseMedia() {
		// Stops and releases the player, then nulls the field so Capture does nothing and a later
		// initSnapSound can build a new player.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	// 各种消息
	public void onEventMainThread(RecvIOCtrlRESP iDRecv) {
	}

	/**
	 * Empty hooks that subclasses can override to react to bus events; registration happens in
	 * onCreate.
	 */
	public void onEvent(EventMessage eventMessage) {
	}

}
