/*
 * Runs the "more" settings screen, which opens network settings, drives a device test mode through
 * dialogs, and offers a firmware upgrade when a newer version is found. initView reads the cached
 * firmware version for the current gid and calls getLatestfw. The HTTP response to that call sets
 * latest_url and isUpgrade, and the upgrade row does nothing until isUpgrade is true. Test mode
 * starts from a click. Device replies arrive as ResponseMessageEvent on onEventMainThread, which
 * swaps the waiting dialog for a sensor-signal dialog, and a Handler message ends test mode after
 * ten minutes. The fragment registers with the event bus in onCreate and unregisters in onDestroy.
 */
package com.selnevik.w120fragment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120plus.R;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class W120SettingOthersFragment extends SelnevikBaseFragment implements
		View.OnClickListener {

	public static AsyncTask<Void, Void, Void> thread;
	private View mUpdateView;
	private View mTestModeView;
	private Dialog mUpdateDialog;
	private Dialog mTestModeDialog;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private ImageView mSingleImage;
	private TextView mSensorText;
	private LinearLayout mTestLL;
	private TextView versionText;
	private Dialog build;
	private Button buildButton;
	private View buildProgessBer;
	private TextView buildContent;
	private Dialog pushMsgBuild;
	private TextView buildtitle;
	private String result;
	private View resultImage;

	private String current_Fw;

	private String currentGid;
	protected String latest_Fw;
	protected String latest_url;
	/**
	 * Set only by getLatestfw when the server version is newer; it gates the firmware-update row
	 * in onClick.
	 */
	private boolean isUpgrade = false;
	private TextView updateFlag_tv;

	private String fw_url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		fm = getActivity().getSupportFragmentManager();
		// The upgrade dialogs commit this ft, begun here, while switchFragments begins its own
		// transaction each time.
		ft = fm.beginTransaction();

		View view = inflater.inflate(R.layout.w120_fragment_setting_others,
				null);
		initTitleBarLayout();
		initView(view);
		return view;
	}

	protected void initTitleBarLayout() {
		initTitleBarGone();
		RelativeLayout mainView = (RelativeLayout) getActivity()
				.findViewById(R.id.w120_titlebar);
		mainView.setBackgroundColor(getResources()
				.getColor(R.color.w120_title));
		ImageButton leftImage = (ImageButton) getActivity().findViewById(
				R.id.title_left_image_back);
		leftImage.setImageResource(R.drawable.w020_h_back);
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setOnClickListener(this);
		TextView text = (TextView) getActivity().findViewById(
				R.id.title_center_text_tile);
		text.setVisibility(View.VISIBLE);
		text.setText(R.string.db20_more);
		ImageButton RightImage = (ImageButton) getActivity().findViewById(
				R.id.title_right_image);

		RightImage.setImageResource(R.drawable.w020_h_add02);
		RightImage.setVisibility(View.INVISIBLE);
	}

	private void initView(View view) {
		RelativeLayout rl_test_mode = (RelativeLayout) view
				.findViewById(R.id.rl_test_mode);
		RelativeLayout rl_networkDia = (RelativeLayout) view
				.findViewById(R.id.rl_network_dia);
		RelativeLayout rl_firmware_update = (RelativeLayout) view
				.findViewById(R.id.rl_firmware_update);
		rl_test_mode.setOnClickListener(this);
		rl_networkDia.setOnClickListener(this);
		rl_firmware_update.setOnClickListener(this);
		updateFlag_tv = (TextView) view.findViewById(R.id.text_update_flag);
		updateFlag_tv.setVisibility(View.GONE);

		versionText = (TextView) view.findViewById(R.id.text_version);

		currentGid = getCache().getGid();
		current_Fw = mMemoryCache.get(currentGid + "fw_ver");
		// A missing or empty cached version falls back to "v0.01.0", which compareVer reads as 10.
		// Any server version that reads higher then shows the update flag.
		if (TextUtils.equals(current_Fw, "") || current_Fw == null) {
			current_Fw = "v0.01.0";
		}
		// getLatestfw builds its request from current_Fw, so the fallback above must be applied
		// first. Its answer arrives later and may reveal updateFlag_tv.
		getLatestfw();
		versionText.setText(current_Fw);
	}

	/**
	 * Shows the test-mode waiting dialog, cancelling any earlier one first so pushMsgBuild holds
	 * only one. The data text goes into a view that is then hidden, so only message is visible.
	 * The quit button sends test mode 0 and closes the dialog.
	 */
	private void showBuild(String data, String message) {
		if (pushMsgBuild != null) {
			pushMsgBuild.cancel();
			pushMsgBuild = null;
		}
		pushMsgBuild = new Dialog(getActivity(), R.style.dialog);
		pushMsgBuild.show();
		Window window = pushMsgBuild.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(com.module.cloud.R.layout.selnevik_pushmsg_dialog);
		pushMsgBuild.setCanceledOnTouchOutside(false);
		TextView pushmsg_name = (TextView) pushMsgBuild
				.findViewById(com.module.cloud.R.id.pushmsg_name);
		TextView pushmsg_time = (TextView) pushMsgBuild
				.findViewById(com.module.cloud.R.id.pushmsg_time);
		TextView titleText = (TextView) pushMsgBuild.findViewById(R.id.text_title);
		titleText.setText(getString(R.string.aw1s_others_test_mode));
		pushmsg_name.setText(message);
		pushmsg_time.setText(data);
		pushmsg_time.setVisibility(View.GONE);
		Button quitButton = (Button) pushMsgBuild
				.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		quitButton.setText(R.string.aw1s_others_btn_quit);

		quitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendSetAW1Testmod(0);
				pushMsgBuild.dismiss();
			}
		});

	}

	/**
	 * Builds the sensor-result dialog and stores its row, name and signal views in fields for
	 * onEventMainThread to fill. Both buttons route to this fragment's onClick.
	 */
	private void showTestBuild(String data, String message) {
		if (mTestModeDialog != null) {
			mTestModeDialog.cancel();
			mTestModeDialog = null;
		}
		mTestModeDialog = new Dialog(getActivity(), R.style.dialog);
		mTestModeDialog.show();
		Window window = mTestModeDialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.w120_dialog_test_mode);
		mTestModeDialog.setCanceledOnTouchOutside(false);

		mTestLL = (LinearLayout) mTestModeDialog.findViewById(R.id.ll_2);
		mSensorText = (TextView) mTestModeDialog
				.findViewById(R.id.text_sensor_title);
		mSingleImage = (ImageView) mTestModeDialog
				.findViewById(R.id.image_sensor_singal);

		Button btn_quit = (Button) mTestModeDialog.findViewById(R.id.btn_quit);
		Button btn_reset = (Button) mTestModeDialog
				.findViewById(R.id.btn_reset);

		btn_quit.setOnClickListener(this);
		btn_reset.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_network_dia:
			W120SettingNetworkFragment networkFragment = new W120SettingNetworkFragment();
			switchFragments(networkFragment);
			break;
		case R.id.rl_test_mode:
			showBuild("",
					getString(R.string.aw1s_others_test_mode_content_1));
			sendSetAW1Testmod(1);
			// Starts test mode and schedules TIME_OUT after 600000 ms, which is ten minutes. The
			// btn_quit and btn_one_quit cases remove this pending message.
			handler.sendEmptyMessageDelayed(TIME_OUT, 600000);
			break;
		case R.id.rl_firmware_update:
			// Returns without a dialog until getLatestfw has found a newer version.
			if (!isUpgrade) {
				return;
			}
			showUpdateDialog();

			break;
		case R.id.btn_one_quit:
			sendSetAW1Testmod(0);
			mTestModeDialog.dismiss();
			handler.removeMessages(TIME_OUT);
			break;

		case R.id.btn_quit:
			sendSetAW1Testmod(0);
			mTestModeDialog.dismiss();
			handler.removeMessages(TIME_OUT);
			break;
		// Reset closes the result dialog, reopens the waiting dialog and sends test mode 1 again.
		case R.id.btn_reset:
			mTestModeDialog.dismiss();
			showBuild("",
					getString(R.string.aw1s_others_test_mode_content_1));
			sendSetAW1Testmod(1);
			break;
		case R.id.title_left_image_back:
			fm.popBackStack();
			break;
		}
	}

	/**
	 * Opens a fresh transaction for each switch, because a committed one cannot be committed
	 * again.
	 */
	private void switchFragments(Fragment fragment) {
		ft = fm.beginTransaction();
		ft.replace(R.id.content_frame, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Asks for confirmation of the upgrade in a yes/no dialog. Yes checks the cached power type
	 * for currentGid before starting.
	 */
	private void showUpdateDialog() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_formatsd_dialog);

		Button button = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		Button formatButton = (Button) build
				.findViewById(R.id.custom_dialog_ok_1);
		TextView formatText = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
		formatButton.setText(R.string.YES);
		button.setText(R.string.NO);
		formatText.setText(R.string.aw1s_others_firmware_update);
		dialog_tv.setText(R.string.aw1s_others_update_content);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				build.dismiss();

			}
		});
		formatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String powerType = mApp.getMemoryCache()
						.get(currentGid + "power_type");
				// A missing or empty power type counts as "ac", so the power reminder appears only
				// when the cache holds some other value.
				if (powerType == null || powerType.length() == 0) {
					powerType = "ac";
				}
				if (powerType != null && powerType.equals("ac")) {

					// On AC power, this shows the progress screen through the ft begun in
					// onCreateView. It then sends the upgrade request with latest_url and closes
					// the dialog.
					W120UpdateProgressFragment t = new W120UpdateProgressFragment();
					ft.replace(R.id.content_frame, t);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
					sendGetAW1fw_up(1, latest_url);
					build.dismiss();
				} else {
					connectedPword();
				}

			}
		});

	}

	/**
	 * Shows a power reminder before upgrading. The previous dialog in build is dismissed first
	 * because the field is reused.
	 */
	private void connectedPword() {
		if (build != null) {
			build.dismiss();
		}

		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_formatsd_dialog);
		build.setCanceledOnTouchOutside(false);
		Button button = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		Button formatButton = (Button) build
				.findViewById(R.id.custom_dialog_ok_1);
		TextView formatText = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
		formatButton.setText(getString(R.string.selnevik_connected));
		button.setText(getString(com.module.view.R.string.selnevik_cancle));
		formatText.setText(getString(R.string.Reminder));
		dialog_tv.setText(getString(R.string.selnevik_main_update_power));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				build.dismiss();

			}
		});

		formatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String powerType = mApp.getMemoryCache()
						.get(currentGid + "power_type");
				// Unlike showUpdateDialog, this check does not treat a missing power type as "ac".
				// Any value other than "ac" rebuilds this same reminder, so the user is asked
				// again until the cache reports "ac" or they cancel.
				if (powerType != null && powerType.equals("ac")) {

					W120UpdateProgressFragment t = new W120UpdateProgressFragment();
					ft.replace(R.id.content_frame, t);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
					sendGetAW1fw_up(1, latest_url);
					build.dismiss();
				} else {
					connectedPword();
				}
			}
		});
	}

	/**
	 * 测试模式的倒计时
	 */
	private final int TIME_OUT = 1;
	/**
	 * TIME_OUT closes the waiting dialog and ends test mode on the device.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_OUT:
				if (pushMsgBuild != null) {
					pushMsgBuild.dismiss();
				}
				sendSetAW1Testmod(0);
				break;

			}

		}
	};

	/**
	 * Receives ResponseMessageEvent on the main thread while the fragment is registered. Each
	 * message is JSON with an integer cmd and an object msg. Malformed JSON or a missing key is
	 * printed and otherwise ignored.
	 */
	public void onEventMainThread(ResponseMessageEvent event) {
		String msg = event.getMsg();
		try {
			try {
				JSONObject object = new JSONObject(msg);
				int cmd = object.getInt("cmd");
				JSONObject msgJson = (JSONObject) object
						.get("msg");

				switch (cmd) {
				// 1010 carries a test result: the waiting dialog is replaced by the sensor dialog
				// with the sensor name and a signal icon. For example, signal 3 shows
				// aw1s_signal03 and 0 hides the icon. Values outside 0 to 5 leave the layout's own
				// image showing.
				case 1010:
					JSONObject jsonObject = msgJson.getJSONObject("test_msg");
					String name = jsonObject.getString("name");
					int signal = jsonObject.getInt("signal");
					pushMsgBuild.dismiss();
					showTestBuild("", "");
					mTestModeDialog.show();
					mTestLL.setVisibility(View.VISIBLE);

					mSensorText.setText(name);
					mSingleImage.setVisibility(View.VISIBLE);
					switch (signal) {
					case 0:
						mSingleImage.setVisibility(View.GONE);
						break;
					case 1:
						mSingleImage.setImageResource(R.drawable.aw1s_signal01);
						break;
					case 2:
						mSingleImage.setImageResource(R.drawable.aw1s_signal02);
						break;
					case 3:
						mSingleImage.setImageResource(R.drawable.aw1s_signal03);
						break;
					case 4:
						mSingleImage.setImageResource(R.drawable.aw1s_signal04);
						break;
					case 5:
						mSingleImage.setImageResource(R.drawable.aw1s_signal05);
						break;
					default:
						break;
					}

					break;

				// 2002 closes the test-mode dialog. Its result key must be present, otherwise
				// getString throws and the dialog stays open.
				case 2002:
					msgJson.getString("result");
					if (mTestModeDialog != null) {
						mTestModeDialog.dismiss();
						mTestModeDialog = null;
					}
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
		}
	}

	/**
	 * Asks the server for firmware information for the current gid and version. The response's
	 * mcuFW value is itself a JSON string, so it is parsed again and scanned by key. fwVer is
	 * compared with current_Fw and, when newer, shows the update flag and sets isUpgrade; url
	 * becomes latest_url. A JSON error leaves both unchanged.
	 */
	public void getLatestfw() {

		fw_url = SystemUtility
				.getNewfwInfo(getCache().getGid(), current_Fw);

		AsyncHttpClient client = new AsyncHttpClient();
		// The client uses the socket factory from SystemUtility for its HTTPS connection.
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(fw_url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = new String(responseBody);
				// The shared uploading indicator is closed on success, but on failure only when a
				// response body came back.
				SelnevikDialog.showUploading.close();
				try {
					JSONObject jsonObject = new JSONObject(response);
					String str = jsonObject.getString("mcuFW");

					JSONObject json = new JSONObject(str);
					// Keys are visited in whatever order the object yields them, so latest_url may
					// be set before or after the version check. Both only matter once the user
					// taps update.
					for (Iterator iterator = json.keys(); iterator.hasNext();) {
						String key = iterator.next().toString();
						if (key.equals("fwVer")) {
							latest_Fw = json.getString(key);
							if (compareVer(current_Fw, latest_Fw)) {
								updateFlag_tv.setVisibility(View.VISIBLE);
								isUpgrade = true;
							}
						} else if (key.equals("summary")) {
							json.getString(key);
						} else if (key.equals("forceUpdate")) {
							json.getString(key);
						} else if (key.equals("url")) {
							latest_url = json.getString(key);
						}
					}

				} catch (JSONException e) {
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					SelnevikDialog.showUploading.close();
				}
			}
		});
	}

	/**
	 * Compares versions by removing every "v" and "." and reading the rest as one integer. For
	 * example, "v0.01.0" becomes 10 and "v0.02.1" becomes 21, so 21 > 10 gives true. An empty
	 * latest counts as 0. Text with any other character left makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public boolean compareVer(String current, String latest) {
		if ("".equals(latest)) {
			latest = "0";
		}
      
		current = current.replace("v", "");
		current = current.replace(".", "");
		int icurrent = Integer.valueOf(current);
		
		latest = latest.replace("v", "");
		latest = latest.replace(".", "");
		int ilatest = Integer.valueOf(latest);
		return (ilatest > icurrent) ? true : false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This matches the register in onCreate, so no events reach a destroyed fragment.
		EventBusFactory.getInstance().unregister(this);
	}
	

	@Override
	public boolean onBack() {
		// Pops the back stack itself, then returns whatever the base class's onBack returns.
		getActivity().getSupportFragmentManager().popBackStack();
		return super.onBack();
	}
}
