/*
 * Lets the user pick one of six alert tones, previews the choice and saves it on leaving. initView
 * lines up six rows, six check images in iv_list and six display names in prompt_value in the same
 * order, then preselects the row whose name equals the tone stored in MainApplication.pBean. A row
 * click records both the index (prompt_index, via showImageByPosition) and the name (tone), then
 * plays a preview through one MediaPlayer, which is released before each new preview and in
 * onStop. onBack sends the name onward when it differs from the stored one, caches the index and
 * pops the fragment.
 */
package com.selnevik.w600.fragment;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.MainApplication;
import com.selnevik.w120plus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class H4AlertToneFragment extends H4BaseFragment implements OnClickListener {


	
	/**
	 * Display name of the selected tone, compared in onBack with the stored name to decide whether
	 * to send.
	 */
	private String tone;
	
	private View view;


	
	private ImageView star_iv;
	private ImageView hello_iv;
	private ImageView silk_iv;
	private ImageView warning_iv;
	private ImageView wave_iv;
	private ImageView woof_iv;
	private RelativeLayout star_rl;
	private RelativeLayout hello_rl;
	private RelativeLayout silk_rl;
	private RelativeLayout warning_rl;
	private RelativeLayout wave_rl;
	private RelativeLayout woof_rl;
	
	/**
	 * Order is star, wave, hello, silk, warning, woof; index i here matches prompt_value[i] and
	 * the position each click case passes.
	 */
	private List<ImageView> iv_list = new ArrayList<ImageView>();
	
	/**
	 * Index 0 is the default entry and 1 to 5 are the named tones, in the same order as iv_list.
	 */
	private String[] prompt_value;

	private List<String> email_list = new ArrayList<String>();
	
	/**
	 * Selected row, 0 to 5, set only by showImageByPosition; it picks the preview sound and is
	 * cached in onBack.
	 */
	private int prompt_index;
	
	/**
	 * False when the ringer is not in normal mode, which suppresses both creating and starting the
	 * player.
	 */
	private boolean playBeep;
	
	/**
	 * 10% volume on both channels, applied with setVolume before prepare.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	
	private MediaPlayer mediaPlayer;
	
	/**
	 * Five entries for indices 1 to 5, looked up as sound[index-1]; for example the silk row,
	 * index 3, plays sound[2], R.raw.flow. Index 0 has no entry here.
	 */
	private static Integer[] sound = { R.raw.classic, R.raw.bleep, R.raw.flow,
			R.raw.warningalarm, R.raw.woof };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.aw1_fragment_set_alerttone, null);
		
		initView();
		initActionTitle();
		
		return view;
	}


    @Override
    public void onResume() {
        super.onResume();
    }

	private void initActionTitle() {
		RelativeLayout mActionBarView = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
		ImageButton menuAndback = (ImageButton) getActivity()
				.findViewById(com.module.cloud.R.id.action_menuAndback);
		ImageButton right_right = (ImageButton) getActivity()
				.findViewById(com.module.cloud.R.id.action_right_right_image);
		
		right_right.setOnClickListener(this);
		TextView center_title_name = (TextView) getActivity()
				.findViewById(com.module.cloud.R.id.action_center_title_name);
		center_title_name.setVisibility(View.VISIBLE);
		center_title_name.setTextColor(getResources().getColor(com.module.base.R.color.white));
		center_title_name.setText(R.string.aw1_ip116_set_prompt);
		menuAndback.setImageResource(R.drawable.w020_h_back);
		menuAndback.setColorFilter(getResources().getColor(com.module.base.R.color.white));
		right_right.setImageResource(R.drawable.aw1s_sure);
		right_right.setVisibility(View.GONE);
		menuAndback.setOnClickListener(this);
		
	}

	private void initView() {

		
		star_rl = (RelativeLayout) view.findViewById(R.id.star_rl);
		star_iv = (ImageView) view.findViewById(R.id.star_iv);

		wave_rl = (RelativeLayout) view.findViewById(R.id.wave_rl);
		wave_iv = (ImageView) view.findViewById(R.id.wave_iv);

		hello_rl = (RelativeLayout) view.findViewById(R.id.hello_rl);
		hello_iv = (ImageView) view.findViewById(R.id.hello_iv);

		silk_rl = (RelativeLayout) view.findViewById(R.id.silk_rl);
		silk_iv = (ImageView) view.findViewById(R.id.silk_iv);

		warning_rl = (RelativeLayout) view.findViewById(R.id.warning_rl);
		warning_iv = (ImageView) view.findViewById(R.id.warning_iv);

		woof_iv = (ImageView) view.findViewById(R.id.woof_iv);
		woof_rl = (RelativeLayout) view.findViewById(R.id.woof_rl);

		star_rl.setOnClickListener(this);
		wave_rl.setOnClickListener(this);
		hello_rl.setOnClickListener(this);
		silk_rl.setOnClickListener(this);
		warning_rl.setOnClickListener(this);
		woof_rl.setOnClickListener(this);
		
		iv_list.add(star_iv);
		iv_list.add(wave_iv);
		iv_list.add(hello_iv);
		iv_list.add(silk_iv);
		iv_list.add(warning_iv);
		iv_list.add(woof_iv);
		
		prompt_value =new String[]{getString(R.string.aw1_set_Default),getString(R.string.aw1_set_classic),
				getString(R.string.aw1_set_bleep),getString(R.string.aw1_set_flow),getString(R.string.aw1_set_warning),
				getString(R.string.aw1_set_woof)};
		
		// A stored name matching none of the six shows no check image, leaves prompt_index at its
		// default 0 and keeps tone as the stored name.
		tone = MainApplication.pBean.getTone();
		if (tone!=null&&tone.length()!=0) {
			if (tone.equals(prompt_value[0])) {
				showImageByPosition(0);
			}else if (tone.equals(prompt_value[1])) {
				showImageByPosition(1);
			}else if (tone.equals(prompt_value[2])) {
				showImageByPosition(2);
			}else if (tone.equals(prompt_value[3])) {
				showImageByPosition(3);
			}else if (tone.equals(prompt_value[4])) {
				showImageByPosition(4);
			}else if (tone.equals(prompt_value[5])) {
				showImageByPosition(5);
			}
		} else {
			// A null or empty stored tone falls back to the default entry, index 0.
			tone = prompt_value[0];
			showImageByPosition(0);
		}
		
	}
	
	@Override
	public boolean onBack() {
    	// This local shadows the field; this.tone is the current selection.
    	String tone = MainApplication.pBean.getTone();
    	String gid = MainApplication.pBean.getGid();
    	String emailEn = MainApplication.pBean.getEmailEn();
    	String smshEn = MainApplication.pBean.getSmshEn();
    	// A null stored tone always triggers the send.
    	if (null == tone || !tone.equals(this.tone)) {
    		sendPushEmailTone(gid,this.tone,emailEn,smshEn);
    	}
		// Stores the index as a string, for example "3" for the silk row, on every back press even
		// when unchanged.
		mApp.getCache().setPusMsgRingtone(gid,prompt_index+"");
    	getFragmentManager().popBackStack();
        return super.onBack();
    }
	

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			onBack();
			break;
		case R.id.star_rl:
			// Each case updates the selection before playMusic, because playMusic reads
			// prompt_index.
			showImageByPosition(0);
			tone = prompt_value[0];
			playMusic();
			break;
		case R.id.wave_rl:
			showImageByPosition(1);
			tone = prompt_value[1];
			playMusic();
			break;
		case R.id.hello_rl:
			showImageByPosition(2);
			tone = prompt_value[2];
			playMusic();
			break;
		case R.id.silk_rl:
			showImageByPosition(3);
			tone = prompt_value[3];
			playMusic();
			break;
		case R.id.warning_rl:
			showImageByPosition(4);
			tone = prompt_value[4];
			playMusic();
			break;
		case R.id.woof_rl:
			showImageByPosition(5);
			tone = prompt_value[5];
			playMusic();
			break;
		default:
			break;
		}
	}

	private void playMusic() {
		// The old player must be released and nulled first: initBeepSound builds a new one only
		// when mediaPlayer is null, otherwise it would restart the previous sound.
		if(this.mediaPlayer !=null){
			this.stopSoundAndVibrate();
			this.mediaPlayer.release();
			this.mediaPlayer =null;
		}
		this.initBeepSound(prompt_index);
	}

	private int showImageByPosition(int position) {
		prompt_index = position;
		// Hides every check image, then shows one; a position outside 0 to 5 throws from
		// iv_list.get.
		for (ImageView iv : iv_list) {
			iv.setVisibility(View.INVISIBLE);
		}
		
		iv_list.get(position).setVisibility(View.VISIBLE);
		
		
		return position;
	}

	@Override
	public void onStop() {
		
		// Releasing here frees the player when the screen stops, so no preview keeps playing
		// afterwards.
		if (this.mediaPlayer !=null) {
			this.stopSoundAndVibrate();
			this.mediaPlayer.release();
			this.mediaPlayer =null;
		}
		super.onStop();
	}
	
	private void initBeepSound(int index) {
		playBeep = true;
		AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		// Silent or vibrate mode leaves playBeep false, so nothing is created or played.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
		      playBeep = false;
		}
		if (playBeep && mediaPlayer == null) {
		      getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		      mediaPlayer = new MediaPlayer();
		      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		      mediaPlayer.setOnCompletionListener(beepListener);
		      try {
		    	  	// Index 0 is the system notification sound, the rest are bundled raw tones.
		    	  	if (index==0) {
		    	  		mediaPlayer.setDataSource(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				  	} else {
					    AssetFileDescriptor file = getResources().openRawResourceFd(sound[index-1]);
					    mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
					    file.close();
				  	}
				    mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				    mediaPlayer.setLooping(false);
				    // prepare is synchronous, so start is reached only with a prepared player; on
				    // IOException the player is released and nulled, and the null check below
				    // skips start.
				    mediaPlayer.prepare();
		      } catch (IOException e) {
		        mediaPlayer.release();
		        mediaPlayer = null;
		      }
		}
		if (playBeep && mediaPlayer != null) {
		       mediaPlayer.start();
		}
	}
	
	/**
	 * Not looping; on completion the player rewinds to 0 and stays there until it is stopped and
	 * released.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
	    @Override
	    public void onCompletion(MediaPlayer mediaPlayer) {
	      mediaPlayer.seekTo(0);
	    }
	};
	
	private void stopSoundAndVibrate() {
	    // Guarded by playBeep as well, so a player is stopped only on the path where it could have
	    // been started.
	    if (playBeep && mediaPlayer != null) {
	      mediaPlayer.stop();
	    }
	}
	
}
