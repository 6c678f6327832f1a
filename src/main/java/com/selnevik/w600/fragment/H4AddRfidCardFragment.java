/*
 * Runs one RFID card enrolment round. Tapping the next button calls sendAddRFIDCard, opens a
 * progress dialog and starts a 15-second background wait. Replies arrive as ResponseMessageEvent
 * on the event bus and are matched by substring: a card list closes the dialog, shows success and
 * pops the fragment, and other outcomes swap in a result dialog. The build field holds whichever
 * dialog is current, so progress, result and timeout code all act on one object, while the static
 * thread field keeps timeouts from overlapping.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

public class H4AddRfidCardFragment extends H4BaseFragment implements OnClickListener {
	
	private static final Log LOG = Log.getLog();
	private View view;
	private Button addRfidCardBtn;
	/**
	 * The current dialog: the progress dialog from showBuild or a result dialog from
	 * showAddResult. closeDialog and the timeout read it.
	 */
	private Dialog build;
	
	/**
	 * Static, so one pending timeout task is shared by every instance; showResultThread starts
	 * none while this is non-null, and closeDialog and onStop cancel and clear it.
	 */
	public static AsyncTask<Void, Void, Void> thread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy; onEventMainThread only receives events between the
		// two calls.
		EventBusFactory.getInstance().register(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.aw1_fragment_set_addrfid, null);
		initActionTitle();
		return initView();
	}
    @Override
    public void onResume() {
        super.onResume();
    }
	private void initActionTitle() {
    	((RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt)).setBackgroundColor(getResources().getColor(R.color.h4_left_back));
		ImageButton menuAndback = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		ImageButton right_right = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		TextView center_title_name = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		center_title_name.setVisibility(View.GONE);
		
		menuAndback.setImageResource(R.drawable.aw1c_close);
		menuAndback.setColorFilter(getResources().getColor(R.color.selnevik_text_color));
		right_right.setVisibility(View.GONE);
		menuAndback.setOnClickListener(this);
	}
	private View initView() {
		addRfidCardBtn = (Button) view.findViewById(R.id.btn_add_rfid_next);
		addRfidCardBtn.setOnClickListener(this);
		return view;
	}
	@Override
    public boolean onBack() {
    	getFragmentManager().popBackStack();
        return super.onBack();
    }
	
	@Override
    public void onClick(View view) {
		switch (view.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			getFragmentManager().popBackStack();
			break;
		case R.id.btn_add_rfid_next:
			// Order matters: the timeout starts last so that build already points at the progress
			// dialog when onPostExecute checks build.isShowing().
			sendAddRFIDCard();
    		showBuild(R.string.aw1s_text_trigger_acc);
			showResultThread();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The event bus calls this on the main thread, so dialogs can be touched directly. Only
	 * messages containing ADD_RFID_CARDS are handled, and the checks run in order, so a message
	 * with both RFIDCardsList and failed counts as success.
	 */
	public void onEventMainThread(ResponseMessageEvent event) {
		String msg = event.getMsg();
		LOG.e("-----------------" + msg);
		if (msg.contains("ADD_RFID_CARDS")) {
			if (msg.contains("RFIDCardsList")) {
				closeDialog();
				showAddResult(getString(R.string.aw1s_text_accessory_succ));
				getFragmentManager().popBackStack();
			} else if (msg.contains("result") && msg.contains("failed")) {
				showAddResult(getString(R.string.w120_chaoshi));
			} else if (msg.contains("result") && msg.contains("repeat")) {
				showAddResult(getString(R.string.aw1s_text_accessory_repeat));
			} else if (msg.contains("ADD_CARDS_OVER_COUNT")) {
				showAddResult(getString(R.string.itemevent_fail));
			}
		}
	}
	private void showAddResult(String message) {
		// Dismissing first keeps a single dialog on screen; the OK button goes through
		// closeDialog, which also cancels any pending timeout.
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(mContext, R.style.dialog);
		build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		build.getWindow().setContentView(R.layout.aw1s_dialog_shared_setting);
		build.setCanceledOnTouchOutside(false);
		TextView message_tv = (TextView) build.findViewById(R.id.text_content);
		message_tv.setText(message);
		((Button)build.findViewById(R.id.btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

	}
	// Shows the timeout result if the dialog is still open after 15 seconds.
	private void showResultThread() {
		// A second tap while a wait is pending starts nothing; the earlier wait covers both.
		if (null != thread) {
			return;
		}
    	thread = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// 15000 ms is the 15-second timeout; cancel(true) interrupts this sleep, and a
					// cancelled AsyncTask does not run onPostExecute.
					Thread.sleep(15000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {

				// A dialog still showing after 15 s means no success reply closed it, so the
				// timeout message replaces it.
				if(build.isShowing()){
					if(build.isShowing()){
						build.dismiss();
		    			showAddResult(getString(R.string.w120_chaoshi));
		    			if(null != thread){
		    				thread.cancel(true);
		    				// Resetting thread to null lets a later tap start a new timeout.
		    				thread = null;
		    			}
		    			return ;
					}
				}
				// The wait is over even when no dialog was showing (e.g. the back key closed
				// it), so the guard must not block the next timeout.
				thread = null;
			}
    	}.execute();
    
    }
	private void showBuild(int trigger_acc) {
		build = new Dialog(mContext, R.style.dialog);
		build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		build.getWindow().setContentView(R.layout.aw1s_dialog_progressbar);
		build.setCanceledOnTouchOutside(false);
		TextView message_tv = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
		message_tv.setText(trigger_acc);
		((ProgressBar)build.findViewById(R.id.step3_progressBar)).setVisibility(View.VISIBLE);
		((Button)build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				sendExitAddRFIDCard();
			}
		});
	}
	private void closeDialog() {
		// The timeout is cancelled only when a dialog was actually showing; with nothing showing
		// the task stays pending.
		if(build != null && build.isShowing()){
			build.dismiss();
			if (null != thread) {
				thread.cancel(true);
				thread = null;
			}
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// Cancels whatever the dialog state, so onPostExecute does not run once the fragment is
		// stopped.
		if(null != thread){
			thread.cancel(true);
			thread = null;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs before unregistering, so the dialog and timeout are cleared while this fragment
		// still receives events.
		closeDialog();
		EventBusFactory.getInstance().unregister(this);
	}

}
