/*
 * Shows firmware update progress for the current gid on a round bar, driven by a "stage" string in
 * the memory cache whose number before "/" counts steps up to 12. onResume seeds the bar from that
 * stage and starts a repeating fade of an image. Each response event, while isCheck holds, raises
 * the target indexMax and starts a worker thread that moves progress up by one per interval toward
 * it. The worker that reaches 100 shows a result dialog whose OK button leaves for the device
 * list. progress, indexMax, isCheck and destroyed are shared between the UI thread and the
 * workers.
 */
package com.selnevik.w600.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.custom.view.RoundProgressBar;
import com.selnevik.w120plus.R;
import com.selnevik.w600.util.StatusBarUtils;

public class H4sUpdateProgressFragment extends H4BaseFragment {
	private View view;
	private int progress = 0;
	private FragmentManager ftm;
	private TextView menu_tv;
	private RelativeLayout group;
	/**
	 * Gates both event handling and the completion dialog. It is set in onResume and cleared by
	 * onStop, by completion, or by a LEARN_Finish message.
	 */
	private boolean isCheck;
	private TextView insta_tv;
	/**
	 * Target that worker threads climb toward; progress only ever increments, so a lower target
	 * leaves the bar where it is.
	 */
	private int indexMax;
	private String mdownloading, minstalling;
	private String currentGid;

	private static final int LEARN_Finish = 6;
	private Dialog build;
	private RoundProgressBar roundProgressBar;
	/**
	 * Worker threads read this to stop stepping after onDestroy.
	 */
	private volatile boolean destroyed;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the screen awake during the update; onDestroy clears the flag.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		view = inflater.inflate(R.layout.aw1_fragment_update_progress, null);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		initView();

		return view;
	}

	private void initActionTitle() {
		RelativeLayout mActionBarT = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
		mActionBarT.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
		StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);

		actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		ImageButton actionok=(ImageButton) getActivity().findViewById(R.id.action_right_right_image);

		TextView tv = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		tv.setVisibility(View.GONE);

		actionBack.setImageResource(R.drawable.w020_h_back);
		actionok.setVisibility(View.GONE);
		actionBack.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		mdownloading = getResources().getString(R.string.aw1s_other_update_downloading);
		minstalling = getResources().getString(R.string.aw1s_other_update_installing);

		isCheck = true;
		currentGid = getCache().getW600Gid();
		String stage = mMemoryCache.get(currentGid + "stage");
		if (stage != null && stage.length() != 0) {
			int currentStage = Integer.valueOf(stage.substring(0, stage.indexOf("/")));
			insta_tv.setText(mdownloading + "...");
			// The resume scale is five per stage, so "7/12" gives 35 and stage 12 jumps straight
			// to 100; a later event target of 7*3=21 then leaves the bar at 35.
			indexMax = currentStage * 5;
			progress = indexMax;
			if (currentStage == 12) {
				indexMax = 100;
				progress = indexMax;
			}
			roundProgressBar.setProgress(progress);
		}
		// Cancels a fade loop posted by an earlier resume so that loops don't stack.
		handler.removeCallbacks(runnable);
		handler=new Handler();
		handler.postDelayed(runnable, 1000);
	}

	private void initView() {
		LinearLayout rootView = (LinearLayout) view
				.findViewById(R.id.root_ll);
		rootView.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
		progress = 0;
		indexMax = progress;
		insta_tv = (TextView) view.findViewById(R.id.textView3);
		roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
		roundProgressBar.setOnClickListener(this);
		roundProgressBar.setProgress(progress);
		roundProgressBar.setRoundWidth(16.0f);
		insta_tv.setText("Connecting...");

		((TextView) view.findViewById(R.id.textView1)).setText(getResources().getString(R.string.aw1s_other_update_progress));
	}

	public void onEventMainThread(ResponseMessageEvent event) {
		if (isCheck) {
			updateViewDevice();
		}
	}

	/**
	 * Example: "5/12" sets target 15, stepping every 4 s; stage 12 sets 95, stepping every 5 s.
	 * Only an online account with exactly "12/12" pushes the target to 100, stepping every second.
	 */
	private void updateViewDevice() {
		String stage = mMemoryCache.get(currentGid + "stage");
		if (stage != null && stage.length() != 0) {
			int currentStage = Integer.valueOf(stage.substring(0, stage.indexOf("/")));
			if (currentStage < 12) {
				insta_tv.setText(mdownloading + "...");
				indexMax = currentStage * 3;
				updateProgress(4000);
			}
			if (currentStage == 12) {
				insta_tv.setText(minstalling + "...");
				indexMax = 95;
				updateProgress(5000);
			}
		}
		int online = MainApplication.AccountManager.getAccount(currentGid).getOnline();
		if (online == 1 && "12/12".equals(stage)) {
			indexMax = 100;
			updateProgress(1000);
		}
	}

	/**
	 * Each call starts another thread, so several may run at once over the same progress. Raising
	 * indexMax lets any running loop keep climbing.
	 */
	private void updateProgress(final int time) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (progress < indexMax && !destroyed) {
					progress++;
					roundProgressBar.setProgress(progress);
					try {
						Thread.sleep(time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Clearing isCheck stops later events from calling updateViewDevice and skips this
				// block in threads that check it afterwards.
				if (progress >= 100 && isCheck) {
					isCheck = false;
					roundProgressBar.setProgress(100);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String msg = null;
							int result = 0;
							// Only the presence of the "<gid>ota_up" entry decides complete versus
							// failed; its value is not read.
							String ota = mApp.getMemoryCache().get(mApp.getCache().getW600Gid() + "ota_up");
							if (ota != null) {
								msg = getString(R.string.aw1s_other_update_result_complete);
								result = 1;
							} else {
								msg = getString(R.string.aw1s_other_update_result_failed);
								result = 0;
							}
							showBuild(msg, result);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * A LEARN_Finish message ends event handling by clearing isCheck.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (message.what == LEARN_Finish) {
				isCheck = false;
			}
		}
	};
	// Fades the update image out and in every three seconds
	Runnable runnable=new Runnable(){
		@Override
		public void run(){
			// The image is looked up on every tick, and the loop reposts itself until
			// removeCallbacks runs in onResume or onDestroy.
			mImageView = (ImageView) view.findViewById(R.id.imageView1);
			ObjectAnimator animation = ObjectAnimator.ofFloat(mImageView, "alpha", 1.0f, 0.0f,1.0f);
			animation.setDuration(3000);
			animation.start();
			handler.postDelayed(this,3000);
		}
	};
	private ImageView mImageView;
	private ImageButton actionok;
	ImageButton actionBack;

	/**
	 * Any earlier dialog is dismissed first so only one is on screen; touches outside it don't
	 * close it, and result 0 or 1 picks the failed or complete image.
	 */
	private void showBuild(String msg, final int result) {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();

		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.w120s_dialog_progressbar);
		build.setCanceledOnTouchOutside(false);

		TextView tv = (TextView) build.findViewById(R.id.login_wifi_others);
		tv.setText(R.string.Reminder);
		tv.getPaint().setFakeBoldText(true);
		ProgressBar probar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		TextView tv_show = (TextView) build.findViewById(R.id.login_wifi_others_bottom);
		ImageView image_result = (ImageView) build.findViewById(R.id.image_result);
		probar.setVisibility(View.GONE);
		tv_show.setVisibility(View.VISIBLE);
		image_result.setVisibility(View.VISIBLE);
		tv_show.setText(msg);
		tv_show.setTextColor( getResources().getColor(R.color.black));
		if (result == 0) {
			image_result.setImageResource(R.drawable.w020_s_failed);
		} else if (result == 1) {
			image_result.setImageResource(R.drawable.w020_s_complete);
		}
		Button cancel = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		cancel.setText(R.string.OK);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores the back button hidden in initActionTitle, removes this screen and
				// opens the device list.
				build.dismiss();
				actionBack.setVisibility(View.VISIBLE);
				ftm.popBackStack();
				startDevicesListFragment();
			}
		});
	}

	public void onEvent(EventMessage event) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Events arriving while stopped are ignored until onResume sets isCheck again.
		isCheck = false;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		// Workers see this at their next loop check, so one may still sleep for up to its
		// interval.
		destroyed = true;
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		EventBusFactory.getInstance().unregister(this);
		super.onDestroy();
	}
}
