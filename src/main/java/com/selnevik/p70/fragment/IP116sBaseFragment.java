/*
 * Base fragment for the IP116s screens. It turns device settings into command messages, shares
 * files, deletes a device over HTTP, maps signal strength to an icon, hides the keyboard and plays
 * a shutter sound. onCreate must run first: it sets mApp, acMger and main, which the send methods
 * and title helpers read. Each send method takes the device id from the app cache, looks up that
 * device's account and uses its client id. It puts an "action" name and parameters into a Bundle
 * and has BcpMessage.buildActionMessage_H build the message. doSendChat then posts it as a
 * SendMessage event.
 */
package com.selnevik.p70.fragment;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.base.data.Cache;
import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.event.GetDeviceList;
import com.base.event.SendMessage;
import com.base.jninative.MemoryCache;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.p70.IP116sMainActivity;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

public class IP116sBaseFragment extends IP116sFragment implements View.OnClickListener {
	
	/**
	 * Application instance, set once in onCreate; getCache and getMemoryCache read through it.
	 */
	protected MainApplication mApp;
	/**
	 * MIME types passed as the type argument of shareSingleImage and shareMultipleImage.
	 */
	public static String SHARE_TYPE_IMG = "image/*";
	public static String SHARE_TYPE_VODE = "video/*";
	protected boolean isBound;
	/**
	 * Host activity cast from mContext in onCreate; the title helpers and IP116Finish call into
	 * it.
	 */
	protected IP116sMainActivity main;
	public Context mContext;
	public MemoryCache mMemoryCache;
	/**
	 * Shutter-sound player; it is null until initSnapSound succeeds, and again after releaseMedia
	 * or a failed load.
	 */
	private MediaPlayer mediaPlayer;
	public AccountManager acMger;

	private final static Log LOG = Log.getLog();
	
    /**
     * mApp must be set before mMemoryCache, which is read from it. When getActivity() returns
     * null, mContext falls back to the static IP116sMainActivity.context. The cast to
     * IP116sMainActivity assumes the host is that activity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		if(mApp == null) mApp = (MainApplication) getActivity().getApplication();
		mContext = getActivity();
		if(mContext==null){
			mContext = IP116sMainActivity.context;
		}
        acMger = MainApplication.AccountManager;
		main = (IP116sMainActivity)mContext;
		mMemoryCache = mApp.getMemoryCache();
		initSnapSound();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
    public void onClick(View v) {
    }

    /**
     * Clears the host's isShow flag before finishing it, so the host does not see a stale value.
     */
    public void IP116Finish()
    {
    	main.isShow = false;
		getActivity().finish();
    }

	public void hideActionTitle() {
    	main.hideActionTitle();
    }

	public void showActionTitle() {
    	main.showActionTitle();

    }

    /**
     * Leaves only the left title button visible and hides every other title view; it looks views
     * up in the host activity, not in this fragment's layout.
     */
    public void setActionTitle() {
		getActivity().findViewById(R.id.ip116s_title_left_imgb).setVisibility(View.VISIBLE);

		getActivity().findViewById(R.id.ip116s_title_center_tv).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ip116s_title_center_imgv).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ip116s_title_right_tv).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ip116s_title_right_imgb).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ip116s_right_left_image).setVisibility(ImageView.GONE);

	}
    
    /**
     * A null target or message drops the command without error. The event is posted with a 100 ms
     * delay, so the caller returns before the message is handled.
     */
    protected void doSendChat(String toId, String message){
    	if(toId == null || message == null) return;
    	SendMessage sendChat = new SendMessage(toId, message);
        EventBusFactory.getInstance().postDelayed(sendChat, 100);
    }
    
	/**
	 * Sends only the "get_device_info" action, with no parameters.
	 */
	public void sendGetDeviceInfos() {
	    String deviceid = this.getCache().getIP116DeviceId();
		if(null==deviceid) return;
	    // Like the other senders, this returns early if no account exists for the device.
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "get_device_info");
	    String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
	    doSendChat(deviceid, data);
	}

	/**
	 * Copies the five ints unchanged under their keys; the alarm enable goes under the generic
	 * "state" key.
	 */
	public void sendSetInternalPirMode_H(int pir_sensor_alarm_en, int pir_tm_en, int pir_start_tm, int pir_end_tm, int pir_sensitivity) {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "pir_sensor_switch");
		media.putInt("state", pir_sensor_alarm_en);
		media.putInt("pir_tm_state", pir_tm_en);
		media.putInt("pir_start_tm", pir_start_tm);
		media.putInt("pir_end_tm", pir_end_tm);
		media.putInt("pir_sensitivity", pir_sensitivity);
	    String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
	    doSendChat(deviceid, data);
	}
	
	/**
	 * flipmode goes under "mirror_state" and value under "flip_state".
	 */
	public void sendSetMirrorFlip_H(int flipmode, int value) {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "mirror_flip");
		media.putInt("mirror_state", flipmode);
		media.putInt("flip_state", value);
	    String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
	    doSendChat(deviceid, data);
	}

	/**
	 * The PTZ channel is always 0; only the index, direction and step come from the caller.
	 */
	public void sendSetPTZ_H(int index, int dir, int step) {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "ptz_ctrl");
		media.putInt("ptz_channel", 0);
		media.putInt("ptz_index", index);
		media.putInt("ptz_dir", dir);
		media.putInt("ptz_step", step);
	    String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
	    doSendChat(deviceid, data);
	}
	
	public void sendSetIndicatorLightMode_H(int indicator_mode) {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "led_switch");
		media.putInt("state", indicator_mode);
	    String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
	    doSendChat(deviceid, data);
	}
	    
	public void sendSetVideoMode_H(int video_mode) {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "video_switch");
		media.putInt("video_mode", video_mode);
	    String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
	    doSendChat(deviceid, data);
	}
	    
	public void sendSetPrivMode_H(int privMode) {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "priv_mode");
		media.putInt("state", privMode);
	    String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
	    doSendChat(deviceid, data);
	}

	/**
	 * The timezone string is sent as given, and the built message is logged at info level before
	 * sending.
	 */
	public void sendSetTimezone_H(String timezone) {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "timezone_set");
				
		media.putString("timezone", timezone);
		String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
		LOG.i("--message+" + data.toString());
		doSendChat(deviceid, data);
	}
	
	public void sendSetDateFormat_H(int dateFormat) {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "date_format");
				
		media.putInt("format_type", dateFormat);
		String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
		LOG.i("--message+" + data.toString());
		doSendChat(deviceid, data);
	}
	
	/**
	 * The frequency code goes under the generic "state" key.
	 */
	public void sendSetVideoFrep_H(int videoFrep) {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "video_freq");
				
		media.putInt("state", videoFrep);
		String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
		LOG.i("--message+" + data.toString());
		doSendChat(deviceid, data);
	}

	/**
	 * The firmware URL is passed through for the device to fetch; it is not checked here.
	 */
	public void sendSetFirmwareUpdate_H(String url) {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "fw_up");
				
		media.putString("fw_url", url);
		String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
		LOG.i("--message+" + data.toString());
		doSendChat(deviceid, data);
	}

	/**
	 * Carries no parameters besides the action name.
	 */
	public void sendSetSDFormat_H() {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "sd_format");
				
		String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
		LOG.i("--message+" + data.toString());
		doSendChat(deviceid, data);
	}
	
	/**
	 * Unlike the other senders, this one logs the built message at error level.
	 */
	public void sendGetWiFiList_H() {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "wifi_scan");
				
		String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
		LOG.e("--message+" + data.toString());
		doSendChat(deviceid, data);
	}
	
	/**
	 * All three Wi-Fi fields are sent as strings exactly as passed.
	 */
	public void sendSetWiFiConfig_H(String ssid, String passwd, String auth_mode) {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "wifi_config");
				
		media.putString("ssid", ssid);
		media.putString("passwd", passwd);
		media.putString("auth_mode", auth_mode);
		String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
		doSendChat(deviceid, data);
	}

	public void sendSDRecordSwitch_H(int state) {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "sd_record_switch");
				
		media.putInt("state", state);
		String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
		doSendChat(deviceid, data);
	}
	
	public void sendSDRecordRound_H(int state) {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "sd_record_round");
				
		media.putInt("state", state);
		String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
		doSendChat(deviceid, data);
	}
	
	public void sendPlaybackQuick_H(int state) {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "playback_quick");
				
		// The caller's value goes under the "speed" key, not "state".
		media.putInt("speed", state);
		String data = BcpMessage.buildActionMessage_H(userid, deviceid, media);
		doSendChat(deviceid, data);
	}
	
	/**
	 * This overload of the PIR command puts only the enable flag in the Bundle. It passes the
	 * schedule as a JSONArray to the four-argument builder, instead of as the separate time keys.
	 */
	public void sendSetInternalPirMode_H(int pir_sensor_alarm_en, JSONArray pir_tm_en) {
		String deviceid = this.getCache().getIP116DeviceId();
		if(deviceid==null) return;
	    Account user = acMger.getAccount(deviceid);
		if(null==user)return;
	    String userid = user.getClientId();
	    Bundle media = new Bundle();
		media.putString("action", "pir_sensor_switch");
		media.putInt("state", pir_sensor_alarm_en);
	    String data = BcpMessage.buildActionMessage_H(userid, deviceid, media, pir_tm_en);
	    doSendChat(deviceid, data);
	}
    
	/**
	 * From Android N on, the path goes through a FileProvider with the app's authority to get a
	 * content URI; older versions use a plain file URI. The chooser title is empty.
	 */
	public void shareSingleImage(String pl, String type) {
		Uri imgUri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			imgUri = FileProvider.getUriForFile(getActivity(), "com.selnevik.w120plus.fileprovider", new File(pl));
		} else {
			imgUri = Uri.fromFile(new File(pl));
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, imgUri);
		intent.setType(type);
		startActivity(Intent.createChooser(intent, ""));
	}
	/**
	 * Builds one URI per path, in list order, with the same version check as shareSingleImage. An
	 * empty list still opens a chooser, with an empty stream list.
	 */
	public void shareMultipleImage(List<String> pl, String type) {
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for(int i = 0;i<pl.size();i++){
			Uri imgUri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				imgUri = FileProvider.getUriForFile(getActivity(), "com.selnevik.w120plus.fileprovider", new File(pl.get(i)));
			} else {
				imgUri = Uri.fromFile(new File(pl.get(i)));
			}
			imageUris.add(imgUri);
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		intent.setType(type);
		startActivity(Intent.createChooser(intent,""));
	}

	/**
	 * Issues a GET to the URL that SystemUtility.delteDevice2 builds, over the SSL factory that
	 * SystemUtility supplies. On success with a non-null body, it posts GetDeviceList with the
	 * email and cached password so the device list is fetched again. Failures are ignored.
	 */
	public void delDevice(String deviceid, final String email) {
		String url_del = SystemUtility.delteDevice2(email, deviceid);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url_del, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result;
				if (response == null) return;
				result = new String(response);
				String password = mApp.getCache().getPassword();
				EventBusFactory.postEvent(new GetDeviceList(getActivity(), email, password));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			}
		});
	}
	
	/**
	 * wireless must be non-null and numeric; a non-numeric string throws NumberFormatException
	 * from parseInt. Buckets: below 0 and 0–20 show signal0, 21–40 signal1, 41–60 signal2, 61–80
	 * signal3, above 80 signal4. For example, "55" gives signal2 and "95" gives signal4.
	 */
	public void updateViewWireless(String wireless, ImageButton button) {
		if(wireless.isEmpty()) return;
		int rssi = Integer.parseInt(wireless);
		if(rssi < 0) {
			button.setImageResource(R.drawable.ip116_ic_signal0);
		}
		else if(rssi >= 0 && rssi <= 20){ 
			button.setImageResource(R.drawable.ip116_ic_signal0); 
		}
		else if(rssi > 20 && rssi <= 40){ 
			button.setImageResource(R.drawable.ip116_ic_signal1); 
		}
		else if(rssi > 40 && rssi <= 60) {  
			button.setImageResource(R.drawable.ip116_ic_signal2); 
		}
		else if(rssi > 60 && rssi <= 80) { 
			button.setImageResource(R.drawable.ip116_ic_signal3);
		}
		else {
			button.setImageResource(R.drawable.ip116_ic_signal4); 
		}
	}

	/**
	 * Acts only when the activity has a focused view with a window token; otherwise it does
	 * nothing. HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
	 */
	public void hideSoftKeyboard() {

        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);

        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {

            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }

	}

	/**
	 * Plays the prepared shutter sound; it does nothing when loading failed or the player was
	 * released.
	 */
	public void Capture() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * Returns early without an activity. Otherwise it loads the raw camera sound once, since an
	 * existing player is reused. The descriptor is closed right after setDataSource. The volume is
	 * set to 0 on the left channel and 0.6 on the right. On IOException the descriptor is closed
	 * and the player released and nulled, so Capture stays silent.
	 */
	public void initSnapSound() {
		if (getActivity() ==null) return;
		AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			AssetFileDescriptor fd = getActivity().getResources().openRawResourceFd(com.module.base.R.raw.camera);
			try {
				mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
				mediaPlayer.setVolume(0, 0.6f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				try {
					fd.close();
				} catch (IOException ignored) {
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Stops and frees the player, then nulls it so a later initSnapSound can create a new one.
	 */
	public void releaseMedia() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Frees the shutter player when the fragment is destroyed, so it does not outlive the
	 * fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseMedia();
	}
}
