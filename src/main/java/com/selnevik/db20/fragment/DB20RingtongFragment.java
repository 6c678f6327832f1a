/*
 * Ringtone settings screen for the DB20: it shows the stored ring index as a tone name, lets the
 * user pick another from a wheel, previews tones through a SoundPool and sends the chosen index to
 * the device. onResume reads gid + "ring_index" from the cache. The wheel reports each highlighted
 * position to onPositionBirthCallBack, which stops the last preview and plays the new one, and the
 * final choice to onBirthCallBack, which updates the label and sends the index. The pool is
 * created in onCreateView and released in onDestroy.
 */
package com.selnevik.db20.fragment;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.RecvIOCtrlRESP;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.db20.view.RingtongWheel;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

public class DB20RingtongFragment extends DB20SettingBaseFragment{
	private static final Log LOG = Log.getLog();
	private View view;
	private FragmentManager ftm;
	private RelativeLayout ringtoneRow;
	private TextView ringingshow;
	private RingtongWheel menuWindow;
	/**
	 * Current ring index (0 to 3); the wheel opens at this position.
	 */
	private int index = 0;
	private SoundPool soundPool;
	private SwitchButton remoteUnlockBtn;
	int toneResId = 0;
	/**
	 * Stream id of the last preview started; stopPreview stops it.
	 */
	private int streamId = 0;
	/**
	 * Static, so it holds the last loaded sample id across instances.
	 */
	public static int loadedSampleId = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_ringtone, null);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		hideMainBottom();
		findViews();
		// A maximum of one stream, so only one preview sound plays at a time.
		soundPool=new SoundPool(1, AudioManager.STREAM_MUSIC, 5);  

		return view;
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		getBellIndel();
	}

	

	@Override
	public void onEventMainThread(RecvIOCtrlRESP videoRep) {
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton menu = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
		RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
		menu.setImageResource(R.drawable.pt180_ic_left_back);
		TextView title = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
		title.setText(R.string.db20_ringtone);
		title.setVisibility(View.VISIBLE);
		menu.setOnClickListener(this);
	}

	private void findViews() {
		ringtoneRow = (RelativeLayout) view.findViewById(R.id.ringingRelat);
		ringingshow = (TextView) view.findViewById(R.id.ringingshow);
		remoteUnlockBtn = (SwitchButton) view.findViewById(R.id.remoteUnlockBtn);
		ringtoneRow.setOnClickListener(this);
		remoteUnlockBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			
			case R.id.db20_action_menuAndback:
				ftm.popBackStack();
				break;
			case R.id.ringingRelat:
				menuWindow = new RingtongWheel(getActivity(), this, index);
				menuWindow.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
		}
	}

	/**
	 * Stores the index and maps 0 to 3 to tone names; any other value leaves the label unchanged.
	 */
	protected void showRingtoneName(int index) {
		this.index=index;
		switch (index) {
		case 0:	
		ringingshow.setText("Seasons");		
			break;
			case 1:		
				ringingshow.setText("The Mapmaker");
				break;
            case 2:		
				ringingshow.setText("Vision in sleep");
				break;
            case 3:		
				ringingshow.setText("Wolves");
	         break; 

		}

	}
    
	/**
	 * 播放音频
	 */
	public void playPreview(int i){
		// Positions 2 and 3 both load sound3.
		switch (i) {
		case 0:
			toneResId = com.module.base.R.raw.sound1;
			break;
		case 1:
			toneResId = com.module.base.R.raw.sound2;
			break;
          case 2:
  			toneResId = com.module.base.R.raw.sound3;
  			break;
  
          case 3:
  			toneResId = com.module.base.R.raw.sound3;
  			break;

		}
		// The previously loaded sample is unloaded before the new one is loaded.
		soundPool.unload(DB20RingtongFragment.loadedSampleId);
		// Loading is asynchronous; playback starts in the completion listener, not here.
		soundPool.load(getActivity(), toneResId, 1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// The sample id is kept statically so the next preview can unload it first.
				DB20RingtongFragment.loadedSampleId = sampleId;
				// A status of 0 means the sample loaded; it then plays once at 0.8 volume on both
				// channels and normal rate, and its stream id is kept for stopPreview.
				if(status == 0){
					streamId = soundPool.play(DB20RingtongFragment.loadedSampleId, 0.8f, 0.8f, 16, 0, 1f);
				}
				
			}
		});

	}
	/**
	 * 停止播放
	 */
	public void stopPreview() {

		// Stops the stream started by the last preview; 0 before any preview has played.
		soundPool.stop(streamId);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// After release the pool cannot play or load again, so previews must not be requested
		// after this.
		soundPool.release();
	}
	/**
	 * 回调 选中的铃声
	 * 
	 * @param position
	 * @param _ringing
	 */
	public void onBirthCallBack(int position, String _ringing) {
		ringingshow.setText(_ringing);
		setBellIndel(position);

	}
    
	/**
	 * Stopping before playing keeps an earlier preview from overlapping the new one.
	 */
	public void onPositionBirthCallBack(int position) {
		stopPreview();
		playPreview(position);
		
	}
	
	private void getBellIndel(){
		String ringIndex = mMemoryCache.get(gid + "ring_index");
		// Only a single digit from 0 to 3 is accepted, for example "2" shows "Vision in sleep";
		// null, "5" or "12" leave the default label.
		if (ringIndex != null && ringIndex.matches("[0-3]")) {
			showRingtoneName(Integer.parseInt(ringIndex));
		}
	}
	
	
	/**
	 * Records the index and sends it to the device through the inherited sendSetRingIndex.
	 */
	private void setBellIndel(int index){
		this.index = index;
		sendSetRingIndex(index);
	}


}
