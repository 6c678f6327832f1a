/*
 * onCreate registers on the event bus and remembers the cached firmware version. onCreateView
 * keeps the screen on and schedules step. Every STEP ms, step adds one to progress until LAST and
 * shows failure once LAST is reached. Each ResponseMessageEvent containing "1001" rereads the
 * cached version. A non-empty version different from oldFw sets the ring to 100 and shows success.
 * showResult sets finished, which stops both paths, and its OK button pops this fragment.
 * onDestroy stops the steps, clears the screen flag and unregisters.
 */
package com.selnevik.w120fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.view.RoundProgressBar;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.w120plus.R;

/**
 * Progress of a W120 firmware update (the caller has sent the update request): the ring climbs
 * while the hub downloads and installs; the update is complete when the hub reports host
 * parameters (1001) with a firmware version other than the one it had, and failed when none comes
 * before the ring reaches its end.
 */
public class W120UpdateProgressFragment extends SelnevikBaseFragment {
	/** One step of the ring every STEP ms, up to LAST before the hub reports. */
	private static final int STEP = 3000;
	/**
	 * Starting from 0, failure appears after about 288 s: 95 increments plus the final run, each 3
	 * s apart.
	 */
	private static final int LAST = 95;
	/**
	 * Bound to the looper of the thread that builds the fragment; step runs there.
	 */
	private final Handler handler = new Handler();
	private RoundProgressBar roundProgressBar;
	private TextView stateText;
	private String gid;
	private String oldFw;
	private int progress;
	/**
	 * Once set, neither the timer nor a reply can show a second result.
	 */
	private boolean finished;
	private Dialog build;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (finished) {
				return;
			}
			if (progress < LAST) {
				progress++;
				roundProgressBar.setProgress(progress);
				// With integer division LAST / 2 is 47. So progress 1–46 shows downloading and 47
				// onward shows installing.
				stateText.setText(progress < LAST / 2 ? R.string.aw1s_other_update_downloading
						: R.string.aw1s_other_update_installing);
				handler.postDelayed(this, STEP);
			} else {
				showResult(false);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		gid = getCache().getGid();
		// oldFw is read before any reply. If it was never cached it is null, and any non-empty
		// version then counts as new.
		oldFw = mMemoryCache.get(gid + "fw_ver");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The screen stays on while the update runs.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View view = inflater.inflate(R.layout.w120_fragment_update_progress, null);
		initTitleBarGone();
		stateText = (TextView) view.findViewById(R.id.textView3);
		roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
		roundProgressBar.setRoundWidth(16.0f);
		// progress lives in the fragment, so a recreated view shows the current value.
		roundProgressBar.setProgress(progress);
		((TextView) view.findViewById(R.id.textView1)).setText(R.string.aw1s_other_update_progress);
		handler.postDelayed(step, STEP);
		return view;
	}

	public void onEventMainThread(ResponseMessageEvent event) {
		// This is a substring test on the raw message text. The version itself is read from the
		// cache, not from the event.
		if (finished || !event.getMsg().contains("1001")) {
			return;
		}
		String fw = mMemoryCache.get(gid + "fw_ver");
		if (fw != null && fw.length() != 0 && !fw.equals(oldFw)) {
			progress = 100;
			roundProgressBar.setProgress(progress);
			showResult(true);
		}
	}

	private void showResult(boolean complete) {
		finished = true;
		// Removes a pending step so that failure cannot follow success.
		handler.removeCallbacks(step);
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.w120s_dialog_progressbar);
		// Only the OK button closes the result dialog.
		build.setCanceledOnTouchOutside(false);
		((TextView) build.findViewById(R.id.login_wifi_others)).setText(R.string.Reminder);
		build.findViewById(R.id.step3_progressBar).setVisibility(View.GONE);
		TextView result = (TextView) build.findViewById(R.id.login_wifi_others_bottom);
		result.setVisibility(View.VISIBLE);
		result.setText(complete ? R.string.aw1s_other_update_result_complete : R.string.aw1s_other_update_result_failed);
		ImageView image = (ImageView) build.findViewById(R.id.image_result);
		image.setVisibility(View.VISIBLE);
		image.setImageResource(complete ? R.drawable.w020_s_complete : R.drawable.w020_s_failed);
		Button ok = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		ok.setText(R.string.OK);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
				// The page can only be left here, since onBack below does nothing and returns
				// true.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
	}

	/** Back is held while the hub updates. */
	@Override
	public boolean onBack() {
		return true;
	}

	@Override
	public void onDestroy() {
		// Stops pending steps so step does not run on views after the fragment is destroyed.
		handler.removeCallbacks(step);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		EventBusFactory.getInstance().unregister(this);
		super.onDestroy();
	}
}
