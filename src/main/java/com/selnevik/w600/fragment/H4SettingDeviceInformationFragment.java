/*
 * Shows a device's information page with firmware version, Wi-Fi and GSM signal icons and IMEI,
 * and offers a firmware upgrade when the server reports a newer version. onCreateView reads the
 * current version from the in-memory cache under the device gid, then getLatestfw asks the
 * firmware server asynchronously. Its callback fills latest_Fw and latest_url and sets isUpgrade,
 * which decides whether a tap on the firmware row opens the confirm dialog. Confirming checks the
 * cached AC power flag, then either swaps in H4sUpdateProgressFragment and calls sendUpdate with
 * latest_url, or shows a power reminder dialog. The fragment registers with the event bus in
 * onCreate and unregisters in onDestroy.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120plus.R;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingDeviceInformationFragment extends H4BaseFragment implements View.OnClickListener {

	private static final Log LOG = Log.getLog();

	/**
	 * Begun in onCreateView; switchFragments starts a fresh one per switch because a committed
	 * transaction can't be committed again.
	 */
	private FragmentTransaction ft;
	private FragmentManager fm;

	private TextView updateFlag_tv;

	private TextView versionText;
	private TextView imeiNumber;

	private String current_Fw;
	/**
	 * Filled only by the getLatestfw callback, so it stays null until the server answers with a
	 * "fwVer" key.
	 */
	protected String latest_Fw;
	private String currentGid;
	private String fw_url;
	/**
	 * Stays null until the response carries a "url" key; both upgrade dialogs pass it to
	 * sendUpdate as it is.
	 */
	protected String latest_url;
	/**
	 * Set true only when compareVer finds the server version newer; until then a tap on the
	 * firmware row does nothing.
	 */
	private boolean isUpgrade = false;
	/**
	 * Wi-Fi level from the arguments; with no arguments it stays 0, which falls in the 0–20 band.
	 */
	private int value;
	/**
	 * 0 hides the GSM icon and 1 to 5 each pick an icon; any other value keeps the layout's
	 * default image.
	 */
	private int gsmSignal;
	private String imei;

	private ImageView wifiSignal;
	private ImageView gsm_signal;

	private Dialog mUpdateDialog;
	private Dialog build;

	private Button buildButton;
	private TextView buildContent;
	private View buildProgessBer;
	private View resultImage;
	private TextView buildtitle;
	/**
	 * Static, so each showBuild call overwrites it, whatever instance ran before; closeDialog and
	 * the timer cancel whatever task is stored here.
	 */
	public static AsyncTask<Void, Void, Void> thread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses the activity's manager, so every transaction here acts on the activity's
		// content_frame container.
		fm = getActivity().getSupportFragmentManager();
		ft = fm.beginTransaction();
		View root = inflater.inflate(R.layout.aw1_fragment_setting_information, null);
		initView(root);
		// Must follow initView, since it writes into the views that initView looked up.
		getDeviceInfo();
		showActionTitle();
		// The title bar belongs to the activity, so this page resets its title, back arrow and
		// right button each time its view is created.
		initActionTitle();
		return root;
	}

	private void initActionTitle() {
		ImageButton btnLeft = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		ImageButton btnRight = (ImageButton) getActivity().findViewById(
				R.id.action_right_right_image);
		TextView mTitleView_left = (TextView) getActivity().findViewById(
				R.id.action_center_title_name);
		mTitleView_left.setVisibility(View.VISIBLE);
		mTitleView_left.setTextColor(getResources().getColor(R.color.white));
		mTitleView_left.setText(R.string.w600_set_other_device_information);
		btnLeft.setImageResource(R.drawable.w020_h_back);
		btnLeft.setColorFilter(getResources().getColor(R.color.white));
		btnRight.setVisibility(View.GONE);
		btnLeft.setOnClickListener(this);
	}

	private void initView(View root) {
		RelativeLayout rl_firmware_update = (RelativeLayout) root.findViewById(R.id.rl_firmware_update);
		rl_firmware_update.setOnClickListener(this);
        RelativeLayout rl_information = (RelativeLayout) root.findViewById(R.id.rl_information);
		rl_information.setOnClickListener(this);
		updateFlag_tv = (TextView) root.findViewById(R.id.text_update_flag);
		updateFlag_tv.setVisibility(View.GONE);
		versionText = (TextView) root.findViewById(R.id.text_version);
		// The gid is the key prefix for this device's cached system info and power flag.
		currentGid = getCache().getW600Gid();
		wifiSignal = (ImageView) root.findViewById(R.id.information_wifisignal);
		gsm_signal=(ImageView)root.findViewById(R.id.gsm_signal);
		imeiNumber=(TextView)root.findViewById(R.id.text_number);
		
		String systemInfo;
		try {
			// The cached value is JSON text and only fw_version is read; a missing key throws
			// JSONException and leaves current_Fw null for the fallback below.
			systemInfo = mApp.getMemoryCache().get(currentGid + "system_info");
			if (systemInfo != null) {
				JSONObject o = new JSONObject(systemInfo);
				current_Fw = o.getString("fw_version");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Fallback keeps compareVer from failing on null: "v0.01.0" is 0.1.0, so almost any
		// server version counts as newer.
		if (TextUtils.equals(current_Fw, "") || current_Fw == null) {
			current_Fw = "v0.01.0";
		}
		// Has to run after the fallback, because the request URL is built from current_Fw.
		getLatestfw();
		// Only the local version is shown; the server's answer never changes this text.
		versionText.setText(current_Fw);
	}

	public void getDeviceInfo(){
		if(getArguments()!=null){
			value = this.getArguments().getInt("value");
			gsmSignal = this.getArguments().getInt("gsmsignal");
			imei = this.getArguments().getString("imei");
		}
		
		// Bands are 0–20, 21–70 and above 70, so a value of 45 picks aw1c_wifi02; a negative value
		// matches none and keeps the layout image.
		if (0 <= value && value <= 20) {
			wifiSignal.setImageResource(R.drawable.aw1c_wifi03);
		} else if (20 < value && value <= 70) {
			wifiSignal.setImageResource(R.drawable.aw1c_wifi02);
		} else if (70 < value) {
			wifiSignal.setImageResource(R.drawable.aw1c_wifi01);
		}
		if(gsmSignal==0){
			gsm_signal.setVisibility(View.GONE);
		}else if (gsmSignal == 1) {
			gsm_signal.setImageResource(R.drawable.aw1s_signal01);
		}else if (gsmSignal == 2) {
			gsm_signal.setImageResource(R.drawable.aw1s_signal02);
		}else if (gsmSignal == 3) {
			gsm_signal.setImageResource(R.drawable.aw1s_signal03);
		}else if (gsmSignal == 4) {
			gsm_signal.setImageResource(R.drawable.aw1s_signal04);
		}else if (gsmSignal == 5) {
			gsm_signal.setImageResource(R.drawable.aw1s_signal05);
		}
		// A null IMEI leaves the layout's placeholder text in place.
		if(imei != null){
			imeiNumber.setText(imei);
		}
		

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			fm.popBackStack();
			break;
		case R.id.rl_firmware_update:
			// No newer version known yet (or the request failed), so the tap is ignored.
			if (!isUpgrade) {
				return;
			}
			showUpdateDialog();
			break;
		}
	}

	/**
	 * 跳转fragment方法
	 * @param to
	 */
	private void switchFragments(Fragment to) {
		ft = fm.beginTransaction();
		ft.replace(R.id.content_frame, to);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * 提供升级的弹窗提示
	 */
	private void showUpdateDialog() {
		// Dismisses any earlier confirm dialog so two never stack.
		if (mUpdateDialog != null) {
			mUpdateDialog.dismiss();
		}
		mUpdateDialog = new Dialog(getActivity(), R.style.dialog);
		mUpdateDialog.show();
		Window dialogWindow = mUpdateDialog.getWindow();
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The content must be set before the findViewById calls below, or they return null.
		dialogWindow.setContentView(R.layout.aw1s_dialog_format);
		mUpdateDialog.setCanceledOnTouchOutside(false);
		Button mCancle = (Button) mUpdateDialog.findViewById(R.id.btn_left);
		Button mOk = (Button) mUpdateDialog.findViewById(R.id.btn_right);
		TextView title = (TextView) mUpdateDialog.findViewById(R.id.text_title);
		TextView content = (TextView) mUpdateDialog.findViewById(R.id.text_content);
		title.setText(getString(R.string.aw1s_others_firmware_update));
		content.setText(R.string.aw1s_others_update_content);

		mCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mUpdateDialog.dismiss();
			}
		});
		mOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is cached under gid + "ac_power_connected"; a missing or empty value
				// counts as "1", so only an explicit other value such as "0" leads to the power
				// reminder.
				String power = mApp.getMemoryCache().get(mApp.getCache().getW600Gid()+"ac_power_connected");
				if (null == power || power.length() == 0) {
					power = "1";
				}
				if  (null != power && power.equals("1")) {
				mUpdateDialog.dismiss();
				// Local transaction shadows the field ft.
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.content_frame, new H4sUpdateProgressFragment());
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
				// commit only schedules the swap, so the update request may start before the
				// progress fragment is attached.
				sendUpdate(latest_url);
				}else {
					connectedPword();
				}

			}
		});
	}
	
	/**
	 * Closes the confirm dialog and any earlier reminder before building a new one in build, so
	 * only one is ever shown.
	 */
	private void connectedPword() {
		if (mUpdateDialog != null) {
			mUpdateDialog.dismiss();
		}
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window dialogWindow = build.getWindow();
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialogWindow.setContentView(R.layout.selnevik_formatsd_dialog);
		build.setCanceledOnTouchOutside(false);
		// The layout's cancel-id button is relabelled "connected" and starts the update; the ok-id
		// button is relabelled cancel and only closes.
		Button updateButton = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
		Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView title = (TextView) build.findViewById(R.id.prv_warning);
		TextView content = (TextView) build.findViewById(R.id.dialog_tv);
		updateButton.setText(getString(R.string.selnevik_connected));
		cancelButton.setText(getString(R.string.selnevik_cancle));
		title.setText(getString(R.string.Reminder));
		content.setText(getString(R.string.selnevik_main_update_power));


		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				build.dismiss();
			}
		});
		updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Rechecks the cached flag on each press; if it is still not "1", connectedPword
				// rebuilds this dialog, dismissing the current one first.
				String power = mApp.getMemoryCache().get(mApp.getCache().getW600Gid()+"ac_power_connected");
				if (null == power || power.length() == 0) {
					power = "1";
				}
				if  (null != power && power.equals("1")) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.content_frame, new H4sUpdateProgressFragment());
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
				sendUpdate(latest_url);
				build.dismiss();
				}else {
					
					connectedPword();
				}
			}
		});

	}
	
	private final int TIME_OUT = 1;
	/**
	 * Created without a looper argument, so it runs on the thread that builds the fragment; onStop
	 * drops any pending TIME_OUT.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TIME_OUT) {
				mTestModeDialog.dismiss();
				if (mUpdateDialog != null) {
					mUpdateDialog.dismiss();
				}
			}
		}

	};
    private Dialog mTestModeDialog;
	private TextView mSensorText;
	private ImageView mSingleImage;
	private LinearLayout mTestLL;
	private LinearLayout mTestPreLL;
	/**
	 * Starts a 60-second wait before the progress dialog is built; build is assigned right after
	 * execute, and onPostExecute only runs once the wait ends, by which time build is set.
	 */
	private void showBuild() {
		/* 超时后关闭进度条 */
		thread = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				try {
					// 1000 * 60 = 60,000 ms.
					Thread.sleep(1000 * 60);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// onPostExecute runs on the main thread; if the progress dialog is still up after
				// the wait, it closes and the timeout message is shown.
				if (build.isShowing()) {
					if (build.isShowing()) {
						build.dismiss();
						SelnevikDialog.showMessageDialog(R.string.chaoshi);
						if (thread != null) {
							thread.cancel(true);
						}
					}
				}
			}
		};
		thread.execute();
		
		// progress方法
		build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window dialogWindow = build.getWindow();
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialogWindow.setContentView(R.layout.aw1s_dialog_progressbar);
		build.setCanceledOnTouchOutside(false);
		buildtitle = (TextView) build.findViewById(R.id.login_wifi_others);
		buildtitle.setText("Updating...");
		buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		resultImage = (ImageView) build.findViewById(R.id.image_result);
		buildContent = (TextView) build.findViewById(R.id.login_wifi_others_bottom);
		buildContent.setText("Updating...");
		buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		// At first only the progress bar and "Updating..." text show; title, result image and
		// button are hidden.
		buildtitle.setVisibility(View.GONE);
		buildProgessBer.setVisibility(View.VISIBLE);
		resultImage.setVisibility(View.GONE);
		buildContent.setVisibility(View.VISIBLE);
		buildButton.setVisibility(View.GONE);
		buildButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
	}
	private String result;
	public void getLatestfw() {
		// The request URL is built from the device gid and the current version read in initView.
		fw_url = SystemUtility.getfwInfo(getCache().getW600Gid(), current_Fw);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(fw_url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				// Closes the shared uploading progress from SelnevikDialog; on failure it is
				// closed only when a response body came back.
				SelnevikDialog.showUploading.close(); // 关闭进度条
				JSONObject responseObject = null;
				JSONObject j = null;
				try {
					responseObject = new JSONObject(result);
					// The "mcuFW" value is read as text and parsed a second time as an object
					// holding fwVer, url, summary and forceUpdate.
					result = responseObject.getString("mcuFW");
					j = new JSONObject(result);
					Iterator it = j.keys();
					// Key order is not fixed, so latest_url may be set before or after the version
					// check; isUpgrade depends only on fwVer.
					while (it.hasNext()) {
						String key = it.next().toString();
						if (key.equals("fwVer")) {
							latest_Fw = j.getString(key);
							Log.e("latest_fw", latest_Fw);
							// With the fallback "v0.01.0" and a server "v1.0.0", compareVersion is
							// negative, so the update flag appears and isUpgrade turns true.
							if (compareVer(current_Fw, latest_Fw)) {
								updateFlag_tv.setVisibility(View.VISIBLE);
								isUpgrade = true;
							}
						} else if (key.equals("summary")) {
							String summary_info = j.getString(key);
						} else if (key.equals("forceUpdate")) {
							String forceUpdate = j.getString(key);
						} else if (key.equals("url")) {
							latest_url = j.getString(key);
							
						}
					}
				} catch (JSONException e) {}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable e) {
				if (responseBody != null) {
					SelnevikDialog.showUploading.close();
				}
			}
		});
	}

	/**
	 * Compares versions part by part (SystemUtility.compareVersion, digits of each part): "v1.2.10"
	 * against "v1.3.1" is true, since 3 is above 2. An empty latest version reads as 0, so it never
	 * counts as newer.
	 */
	public boolean compareVer(String ver1, String ver2) {
		// Any negative result means ver1 is older than ver2.
		return SystemUtility.compareVersion(ver1, ver2) <= -1;
	}
	
	/**
	 * Dismisses only a showing dialog, and then cancels the timer so the timeout message can't
	 * follow a closed dialog.
	 */
	private void closeDialog() {
		if (build != null) {
			if (build.isShowing()) {
				build.dismiss();
				if (thread != null)
					thread.cancel(true);
			}
		}
	}
	public void onEvent(EventMessage em) {}

	@Override
	public void onStop() {
		super.onStop();
		// Drops a pending TIME_OUT so its dismissals don't run after the page stops.
		handler.removeMessages(TIME_OUT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);

	}
	@Override
	public boolean onBack() {
		// Pops this page, then leaves the return value to the base class.
		fm.popBackStack();
		return super.onBack();
	}

}
