/*
 * Shows a replay screen with a GLSurfaceView bound to NativeAgent for gid and a streaming 16 kHz
 * mono 16-bit AudioTrack. The back button pops the fragment back stack. Landscape hides the title
 * and bottom bars and goes fullscreen; portrait restores them, and the video box is resized each
 * time. The AudioTrack is created in onCreateView, stopped in onStop and released in
 * onDestroyView, so a recreated view gets a new track.
 */
package com.selnevik.db20.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.RecvIOCtrlRESP;
import com.base.jninative.NativeAgent;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

public class DB20AlarmReplayFragment extends DB20BaseFragment {
	private static final Log LOG = Log.getLog();
	private GLSurfaceView glSurfaceView;
	private RelativeLayout videoFullView;
	private View view;
	private FragmentManager ftm;
	private int mAViewWidth;
	private int mAViewHeight;
	private int wmHeight;
	private int wmWidth;
	private long lastClickBack = 0;
	private long lastClickBackf = 0;
	/**
	 * Owned by this fragment from onCreateView to onDestroyView; it cannot be used after release.
	 */
	private AudioTrack audioTrack;
	private boolean isPlay = false;
	int AVIOCTRL_RECORD_PLAY_PAUSE = 0x00;
	int AVIOCTRL_RECORD_PLAY_STOP = 0x01;
	int AVIOCTRL_RECORD_PLAY_STEPFORWARD = 0x02;
	int AVIOCTRL_RECORD_PLAY_STEPBACKWARD = 0x03;
	int AVIOCTRL_RECORD_PLAY_FORWARD = 0x04;
	int AVIOCTRL_RECORD_PLAY_BACKWARD = 0x05;
	int AVIOCTRL_RECORD_PLAY_SEEKTIME = 0x06;
	int AVIOCTRL_RECORD_PLAY_END = 0x07;
	int AVIOCTRL_RECORD_PLAY_START = 0x10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_alarm_replay, null);
		ftm = getActivity().getSupportFragmentManager();
		// Lets the screen rotate while this fragment is shown; onStop restores portrait.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		showActionTitle();
		initActionTitle();
		hideMainBottom();
		findViews();
		// The platform's minimum buffer for 16000 Hz mono 16-bit PCM, used as the stream buffer
		// size. If it is an error code, the AudioTrack constructor throws
		// IllegalArgumentException.
		int bufferSize = AudioTrack.getMinBufferSize(16000,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize,
				AudioTrack.MODE_STREAM);
		// Applies the starting orientation, since onConfigurationChanged only reports later
		// changes.
		changeLayout(getResources().getConfiguration());
		return view;
	}

	private void findViews() {
		glSurfaceView = (GLSurfaceView) view.findViewById(R.id.glSurfaceView);
		// Binds the surface to the native renderer for gid before the view is shown.
		NativeAgent.getInstance().initOneABView(gid, glSurfaceView);
		videoFullView = (RelativeLayout) view.findViewById(R.id.viewVideo);
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
		RelativeLayout layout = (RelativeLayout) getActivity().findViewById(
				R.id.db20_action_title_background);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		TextView actionCenterTitleName = (TextView) getActivity()
				.findViewById(R.id.db20_action_center_title_name);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		// Routes the back press to onClick, which matches on the button's id.
		actionBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_action_menuAndback:
			// Returns to the previous fragment on the back stack.
			ftm.popBackStack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		isPlay = false;
		// Stops audio output while the fragment is not visible; the track stays allocated until
		// onDestroyView.
		audioTrack.stop();
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	/**
	 * Unlike the title bar alone, this also hides the main bottom bar in landscape and shows it in
	 * portrait.
	 */
	private void changeLayout(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			hideActionTitle();
			hideMainBottom();
			WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(attrs);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			showActionTitle();
			showMainBottom();
			WindowManager.LayoutParams attrs = getActivity()
					.getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setAttributes(attrs);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		initVideoWindowLayout();
	}

	/**
	 * In portrait the box is full width with a 16:9 height, e.g. 720 px wide gives 720 * 720 /
	 * 1280 = 405; in landscape it fills the display.
	 */
	private void initVideoWindowLayout() {
		WindowManager wm = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();

		if (wmHeight > wmWidth) {
			mAViewHeight = wmWidth * 720 / 1280;
			mAViewWidth = wmWidth;
		} else {
			mAViewHeight = wmHeight;
			mAViewWidth = wmWidth;
		}
		setAView(mAViewWidth, mAViewHeight);
	}

	/**
	 * Assumes videoFullView's parent is a RelativeLayout, or the cast throws ClassCastException.
	 */
	private void setAView(int w, int h) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoFullView
				.getLayoutParams();
		params.height = h;
		params.width = w;
		videoFullView.setLayoutParams(params);
	}

	public void onEvent(RecvIOCtrlRESP event) {

	}

	@Override
	public void onDestroyView() {
		// Frees the native audio resources before the view goes away; onCreateView builds a new
		// track if the view is recreated.
		audioTrack.release();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
