package com.selnevik.p70.fragment;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.EventMessage;
import com.base.event.PlayerEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.selnevik.SystemUtility;
import com.selnevik.p70.IP116sMainActivity;
import com.selnevik.w120plus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The camera's live screen, shown first by IP116sMainActivity: the live stream on the GL view
 * (muted at start), sound, talk, snapshot and recording into the album folders, and the way to
 * SD playback, the SD alarm list, the album and the settings; the PTZ buttons turn the camera. Opening it asks the
 * camera for its state.
 */
public class IP116sLiveVideoFragment extends IP116sBaseFragment {
	private String gid;
	private boolean isPlay;
	private boolean isSound;
	private boolean isTalking;
	private boolean isRecord;
	private ImageView mic_imgv, audio_imgv, record_imgv;
	private ProgressBar buffing_pBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ip116s_frag_live, container, false);
		gid = getCache().getIP116DeviceId();
		setActionTitle();
		showActionTitle();
		Account account = acMger.getAccount(gid);
		if (account != null && account.getNickName() != null) {
			((TextView) view.findViewById(R.id.ip116s_video_name)).setText(account.getNickName());
		}
		buffing_pBar = (ProgressBar) view.findViewById(R.id.ip116s_video_buffing_pBar);
		mic_imgv = (ImageView) view.findViewById(R.id.ip116s_video_mic_imgv);
		audio_imgv = (ImageView) view.findViewById(R.id.ip116s_video_audio_imgv);
		record_imgv = (ImageView) view.findViewById(R.id.ip116s_video_record_imgv);
		int[] clickable = {R.id.ip116s_video_mic_imgv, R.id.ip116s_video_audio_imgv, R.id.ip116s_video_snapshot_imgv,
				R.id.ip116s_video_record_imgv, R.id.ip116s_live_playback_imgv, R.id.ip116s_live_notification_imgv,
				R.id.ip116s_live_album_imgv, R.id.ip116s_live_setting_imgv, R.id.ip116s_ptz_up, R.id.ip116s_ptz_down,
				R.id.ip116s_ptz_left, R.id.ip116s_ptz_right};
		for (int id : clickable) {
			view.findViewById(id).setOnClickListener(this);
		}
		NativeAgent.getInstance().initOneABView(gid, (GLSurfaceView) view.findViewById(R.id.ip116s_video_glsurface_gl));
		// the settings, SD card and firmware screens read what the camera reports here
		sendGetDeviceInfos();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// the stream starts muted; the spinner shows until the first frames arrive
		isPlay = true;
		buffing_pBar.setVisibility(View.VISIBLE);
		NativeAgent.getInstance().startPlayer();
		NativeAgent.getInstance().setAudioMute(1);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isRecord) {
			record();
		}
		if (isTalking) {
			talk();
		}
		isSound = false;
		audio_imgv.setImageResource(R.drawable.db20_ic_live_voice_close);
		isPlay = false;
		NativeAgent.getInstance().stopPlayer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ip116s_video_mic_imgv) {
			talk();
		} else if (id == R.id.ip116s_video_audio_imgv) {
			isSound = !isSound;
			audio_imgv.setImageResource(isSound ? R.drawable.db20_ic_live_voice_open : R.drawable.db20_ic_live_voice_close);
			NativeAgent.getInstance().setAudioMute(isSound ? 0 : 1);
		} else if (id == R.id.ip116s_video_snapshot_imgv) {
			if (isPlay) {
				NativeAgent.getInstance().snapshot(SystemUtility.getSnapshotPath(gid),
						SystemUtility.PIC_FILE_NAME + now() + ".png");
				Capture();
			}
		} else if (id == R.id.ip116s_video_record_imgv) {
			if (isPlay) {
				record();
			}
		} else if (id == R.id.ip116s_live_album_imgv) {
			main.startFragment(IP116sMainActivity.ID_IP116_ALBUM, IP116sAlbumFragment.ARCHIVE_ID_VIDEO_PAGE);
		} else if (id == R.id.ip116s_live_playback_imgv) {
			open(new IP116sPlayBackFragment());
		} else if (id == R.id.ip116s_live_notification_imgv) {
			open(new IP116sNotificationFragment());
		} else if (id == R.id.ip116s_live_setting_imgv) {
			open(new IP116sSettingFragment());
		}
		// the PTZ buttons turn the camera one step: direction 0 up, 1 down, 2 left, 3 right
		int[] ptz = {R.id.ip116s_ptz_up, R.id.ip116s_ptz_down, R.id.ip116s_ptz_left, R.id.ip116s_ptz_right};
		for (int dir = 0; dir < ptz.length; dir++) {
			if (id == ptz[dir]) {
				sendSetPTZ_H(0, dir, 1);
			}
		}
	}

	/** Talk: the phone's microphone to the camera, on and off. */
	private void talk() {
		isTalking = !isTalking;
		mic_imgv.setImageResource(isTalking ? R.drawable.db20_ic_live_micro_open : R.drawable.db20_ic_live_micro_close);
		if (isTalking) {
			NativeAgent.getInstance().startAudioIn();
		} else {
			NativeAgent.getInstance().stopAudioIn();
		}
	}

	/** A recording is a .png thumbnail and an .mp4 of one time stamp, as the video album reads them. */
	private void record() {
		isRecord = !isRecord;
		record_imgv.setImageResource(isRecord ? R.drawable.ip116_btn_video_pre : R.drawable.ip116_btn_video_nor);
		if (isRecord) {
			String date = now();
			String path = SystemUtility.getRecordPath(gid);
			NativeAgent.getInstance().snapshot(path, SystemUtility.VIDEO_FILE_NAME + date + ".png");
			NativeAgent.getInstance().startSave(path, SystemUtility.VIDEO_FILE_NAME + date + ".mp4");
		} else {
			NativeAgent.getInstance().stopSave();
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}

	private void open(Fragment fragment) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public void onEventMainThread(PlayerEvent event) {
		if (event.getBuffering() == 0) {
			buffing_pBar.setVisibility(View.GONE);
		}
	}

	public void onEvent(EventMessage event) {
	}

	/** Back leaves the camera. */
	@Override
	public boolean onBack() {
		IP116Finish();
		return true;
	}
}
