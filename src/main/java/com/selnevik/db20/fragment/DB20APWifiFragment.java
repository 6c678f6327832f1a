/*
 * Runs the step where a phone joined to the doorbell's own hotspot picks a home Wi-Fi network for
 * the doorbell, then waits for the doorbell to come online. Scan results and a key arrive as
 * MediaMsgEvent JSON. The parsed list fills the adapter, and the chosen network and password go
 * out through NativeAgent.sendWiFiSet. One Handler drives the rest by message code: TIMEOUT_CHECK
 * polls the phone's SSID, WIFI_SUCCESS registers the device over HTTPS and starts a 100 second
 * MyCountDownTimer, SET_WIFI and SPEED fill the progress bar to 100 and open the success page, and
 * TIMEOUT opens a failure page. The handler, the timer, the event callbacks and the click
 * listeners all share Countdown, num, mGid and the build dialog, and stop() ends the flow when the
 * view goes away.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.GetDeviceList;
import com.base.event.MediaMsgEvent;
import com.base.event.NetworkChangeEvent;
import com.base.event.ViewUpdatePageEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20APWifiFragment extends Fragment {

	private static final Log LOG = Log.getLog();
	/**
	 * Handler message codes. The value of SET_WIFI is also passed as the first argument of
	 * sendWiFiSet.
	 */
	private static final int SET_WIFI = 0;
	private static final int WIFI_SUCCESS = 1;
	private static final int TIMEOUT = 4;
	private static final int SPEED = 5;
	private static final int SUCCESS = 8;
	private static final int TIMEOUT_CHECK = 10;
	private static final int GET_WIFI_LIST = 11;
	
	/**
	 * Gate for the whole flow. It is set true on create and on each OK press, and false only in
	 * stop(). While it is false, most handler cases and the event callbacks return at once.
	 */
	private boolean Countdown;
	private ListView listView;
	private WifiListAdapter wifiListAdapter;
	private String pwd, email, ssid, mip;
	private ProgressBar pbar;
	private DB20APWifiActivity apActivity;

	private MainApplication mApp;
	private String mWifiName;
	private String mWifiPassword;
	private PopupWindow popupWindow;
	/**
	 * Eye-toggle state: true means the next press reveals the password. It is set true when the
	 * scanned-network dialog opens and flips on each press.
	 */
	private boolean isChecked;
	/**
	 * Progress on a 0 to 100 scale. Both MyCountDownTimer ticks and SPEED messages raise it, and
	 * SPEED opens the success page once it reaches 100.
	 */
	private int num;
	/**
	 * The one dialog on screen at a time: password entry, manual entry, progress or reminder. Code
	 * that opens a new dialog dismisses or replaces this reference.
	 */
	private Dialog build;
	/**
	 * Chosen in the manual dialog's dropdown and kept between dialogs. It is sent as the auth mode
	 * for networks typed in by hand.
	 */
	private String securityType = "WEP";
	private TextView buildtitle;
	private Button buildButton;
	private ProgressBar buildProgessBer;
	private ProgressBar buildProgessBer_conn;
	private FragmentManager ftm;
	private RotateAnimation upAnim, downAnim;
	private RelativeLayout listView_other;
	/**
	 * Started by the first WIFI_SUCCESS of a view. stop() cancels it and clears it to null.
	 */
	private MyCountDownTimer mc;
	private String passwd_key = null;// 平台的密匙
	/**
	 * Device id read from the scan reply in parseAPWiFi. It is used to look up the account, to
	 * register the device, and as the success page's deviceId argument.
	 */
	protected String mGid;
	/**
	 * Set by TIMEOUT_CHECK and by NetworkChangeEvent, and read only by TIMEOUT to pick the failure
	 * page.
	 */
	private boolean leftDoorbellWifi = false;
	/**
	 * Rows for the adapter: scanned networks with a non-empty SSID, followed by a final Others...
	 * row that SUCCESS adds.
	 */
	private List<wifiBean> wifiBeanList = new ArrayList<DB20APWifiFragment.wifiBean>();
	private final static String wifi_name2 = "selnevik doorbell";
	private int isShowBuild = 0; //1 判断是否加载buildView,刚进页面
									//2 播放接收到平台消息，正在连接中 
	
	/**
	 * 判断是否改界面添加设备
	 */
	private boolean isAdd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before registering: the doorbell's scan reply (with its id) may arrive before the view is made.
		mGid  = "0000000000";
		// Subscribes to the bus for the onEvent methods below. onDestroy unregisters it.
		EventBusFactory.getInstance().register(this);
		Countdown = true;
		passwd_key = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the screen on while this step runs. onDestroy clears the flag.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View view = inflater.inflate(R.layout.db20_process_5, null);
		apActivity = (DB20APWifiActivity) getActivity();
		if (mApp == null)
			mApp = (MainApplication) getActivity().getApplication();
		ftm = getActivity().getSupportFragmentManager();
		email = mApp.getCache().getUsername();
		pwd = mApp.getCache().getPassword();
		num = 0;

		ImageView backImg = (ImageView) view.findViewById(R.id.db20_process_back_5_imgv);
		listView = (ListView) view.findViewById(R.id.db20_step5_listView);
		listView_other = (RelativeLayout) view.findViewById(R.id.db20_step5_others);
		pbar = (ProgressBar) view.findViewById(R.id.db20_ap_pbar);

		 // Only the spinner shows until SUCCESS reveals the list.
		 listView_other.setVisibility(View.GONE);
		pbar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		wifiListAdapter = new WifiListAdapter();
		listView.setAdapter(wifiListAdapter);

		listView_other.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Tapping a scanned row opens a password dialog for that SSID. The Others... row opens the
		// manual-entry dialog instead.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				final String name = wifiBeanList.get(position).getWifiSsid();
				if (name != null && !name.equals("Others...")) {
					build = new Dialog(getActivity(), R.style.dialog);
					build.show();
					Window window = build.getWindow();
					window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					window.setContentView(R.layout.db20_dialog_wifi_set);
					final ImageView eyeBtn = (ImageView) build.findViewById(R.id.db20_eye_imgv);
					eyeBtn.setColorFilter(getResources().getColor(R.color.K1_wifiselection_eye));
					
					TextView nameTv = (TextView) build.findViewById(R.id.db20_wifi_name_tv);
					 final EditText mWifiPwd = (EditText) build.findViewById(R.id.db20_wifi_pwd_edt);
					final Button cancelButton = (Button) build.findViewById(R.id.db20_wifi_cancel);
					final Button okButton = (Button) build.findViewById(R.id.db20_wifi_ok);
					nameTv.setText(name);
					// The password starts hidden, so the first eye press reveals it.
					isChecked = true;
					mWifiName = name;
					nameTv.setTextColor(Color.BLACK);
					
					cancelButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							build.dismiss();
						}
					});

					// Sends the SSID, the password and the scanned auth mode to the doorbell, then
					// swaps in the progress dialog. The 20 s TIMEOUT_CHECK starts SSID polling,
					// and the 60 s TIMEOUT ends the attempt unless WIFI_SUCCESS removes it first.
					okButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Countdown = true;
							mWifiPassword = mWifiPwd.getText().toString();
							String wifiAuthMode = wifiBeanList.get(position).getWifiAuthMode();
							if (mWifiPassword == null || mWifiPassword.equals("")) {
								mWifiPassword = "";
							}
							String email = mApp.getCache().getUsername();
							NativeAgent.getInstance().sendWiFiSet(SET_WIFI, name, mWifiPassword, wifiAuthMode, email);

							build.dismiss();
							// Lets onResume rebuild the waiting dialog and its timers if the
							// fragment is stopped in the meantime.
							isShowBuild = 1;
							showBuild();
							handler.sendEmptyMessageDelayed(TIMEOUT, 1000 * 60);
							handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 20 * 1000);

						}
					});

					// Does nothing on an empty field. Otherwise it switches between visible and
					// masked text, then puts the cursor back at the end after the input type
					// changes.
					eyeBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String mPwd = mWifiPwd.getText().toString();
							if (mPwd == null || mPwd.length() == 0) {
								return;
							}
							if (isChecked) {
								mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
								eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
								mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
							} else {
								mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
								eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
								mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
							}
							isChecked = !isChecked;
						}
					});
					// After 300 ms, on a Timer thread, toggles the soft keyboard for the password
					// field. The Timer cancels itself after this single run.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							InputMethodManager inputManager = (InputMethodManager) mWifiPwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							timer.cancel();
						}
					}, 300);
				} else {
					showBuildOthers();
				}
			}

		});

		backImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ftm.popBackStack();
			}
		});
		// First scan request after 10 s. GET_WIFI_LIST then repeats itself until results come in.
		handler.sendEmptyMessageDelayed(GET_WIFI_LIST, 10 * 1000);
		upAnim = rotateAnim(0f, 180f);
		downAnim = rotateAnim(180f, 360f);
		return view;

	}

	/**
	 * Builds a 200 ms rotation around the view's centre that holds its end angle. upAnim and
	 * downAnim flip the dropdown arrow open and back.
	 */
	private RotateAnimation rotateAnim(float start, float end) {
		RotateAnimation animation = new RotateAnimation(start, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		return animation;

	}

	/**
	 * Manual-entry dialog for a network that is not in the scan. The user types the SSID and
	 * password and picks a security type from a dropdown that writes securityType.
	 */
	private void showBuildOthers() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_dialog_wifi_others);

		final EditText mWifiNameedt = (EditText) build.findViewById(R.id.db20_other_name_edit);
		final EditText mWifiPwd = (EditText) build.findViewById(R.id.db20_other_pass_edit);
		final TextView type_tv = (TextView) build.findViewById(R.id.db20_type_tv);
		final RelativeLayout layout = (RelativeLayout) build.findViewById(R.id.ip116_wifi_set_type_rl);
		final ImageView typeBtn = (ImageView) build.findViewById(R.id.btn_type);
		final Button cancelButton = (Button) build.findViewById(R.id.db20_other_cancle_btn);
		final Button okButton = (Button) build.findViewById(R.id.db20_other_ok_btn);
		final View contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_wifi_others_list, null);

		final ImageView eyeBtn = (ImageView) build.findViewById(R.id.db20_other_eye_imgv);
		final RelativeLayout edit_rl = (RelativeLayout) build.findViewById(R.id.db20_wifi_other_rl);

		eyeBtn.setColorFilter(getResources().getColor(R.color.K1_wifiselection_eye));
		eyeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String mPwd = mWifiPwd.getText().toString();
				if (mPwd == null || mPwd.length() == 0) {
					return;
				}
				if (isChecked) {
					mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
					mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
				} else {
					mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
					mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
				}
				isChecked = !isChecked;
			}
		});

		// Opens the type list as a focusable dropdown as wide as the type label and turns the
		// arrow up. The arrow turns back down when the list is dismissed.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow = new PopupWindow(contxtView, type_tv.getWidth(), LayoutParams.WRAP_CONTENT, true);
				popupWindow.setTouchable(true);
				popupWindow.showAsDropDown(type_tv, 0, 0);
				typeBtn.startAnimation(upAnim);
				popupWindow.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						Log.e("changewifi", "onDismiss...............");
						typeBtn.startAnimation(downAnim);
					}
				});
			}
		});
		final TextView openTv = (TextView) contxtView.findViewById(R.id.opne_tv);
		final TextView wepTv = (TextView) contxtView.findViewById(R.id.wep_tv);
		final TextView wpa2Tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
		final TextView wpaTv = (TextView) contxtView.findViewById(R.id.wpa_tv);

		openTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// OPEN hides the password row. The other three types show it again.
				securityType = "OPEN";
				type_tv.setText(getString(R.string.wifi_none));
				edit_rl.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});

		wepTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				securityType = "WEP";
				type_tv.setText(getString(R.string.wifi_wep));
				edit_rl.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});

		wpaTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				securityType = "WPA";
				type_tv.setText(getString(R.string.wifi_wpa));
				edit_rl.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});

		wpa2Tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				securityType = "WPA2";
				type_tv.setText(getString(R.string.wifi_wpa2));
				edit_rl.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				build.dismiss();
			}
		});

		// Same sending steps as the scanned-network dialog, but using the typed SSID and
		// securityType instead of a scanned auth mode.
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mWifiName = mWifiNameedt.getText().toString();
				mWifiPassword = mWifiPwd.getText().toString();
				Countdown = true;
				if (mWifiPassword == null || mWifiPassword.equals("")) {
					mWifiPassword = "";
				}
				if (mWifiName == null) {
					mWifiName = "";
				}
				String email = mApp.getCache().getUsername();
				NativeAgent.getInstance().sendWiFiSet(SET_WIFI, mWifiName, mWifiPassword, securityType, email);
				build.dismiss();
				isShowBuild = 1;
				showBuild();
				handler.sendEmptyMessageDelayed(TIMEOUT, 1000 * 60);
				handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 20 * 1000);
			}
		});
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mWifiPwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 300);

	}

	/**
	 * Replaces any open dialog with the waiting dialog. The indeterminate bar shows first. The
	 * determinate bar, scaled 0 to 100 to match num, stays hidden until WIFI_SUCCESS or SPEED
	 * reveals it. Touches outside don't close the dialog, and its cancel button starts hidden.
	 */
	private void showBuild() {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_wifi_dialog_con);
		build.setCanceledOnTouchOutside(false);
		buildtitle = (TextView) build.findViewById(R.id.db20_login_wifi_others);
		buildProgessBer = (ProgressBar) build.findViewById(R.id.db20_step3_progressBar);
		buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.db20_progressBar_conn);
		buildProgessBer.setVisibility(View.VISIBLE);
		buildProgessBer_conn.setVisibility(View.GONE);

		buildProgessBer_conn.setMax(100);
		buildButton = (Button) build.findViewById(R.id.db20_wifi_con_cancel);
		buildButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				build.dismiss();
			}
		});

		buildButton.setVisibility(View.GONE);
	}

	/**
	 * Reads wifiBeanList directly, so callers change the list and then call notifyDataSetChanged.
	 */
	class WifiListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wifiBeanList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return wifiBeanList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			ViewHolder holder = null;
			// Inflates and caches the child views once per recycled row. Later binds reuse them
			// from the tag.
			if (arg1 == null) {
				arg1 = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_ap_wifi, null);
				holder = new ViewHolder();
				holder.apTextName = (TextView) arg1.findViewById(R.id.apTextName);
				holder.apImageLock = (ImageView) arg1.findViewById(R.id.apImageLock);
				holder.apImageLock.setTag(position);
				holder.apImageWifi = (ImageView) arg1.findViewById(R.id.apImageWifi);

				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			wifiBean bean = wifiBeanList.get(position);

			// Visibility is reset on every bind because a recycled view may come from the
			// Others... row, which hides the icons.
			holder.apImageWifi.setVisibility(View.VISIBLE);
			holder.apTextName.setText(bean.getWifiSsid());
			int singnal = bean.getWifiSingnal();
			// Signal buckets: 0 to 33 gives one bar, 34 to 66 two, above 66 three; for example,
			// rssi 50 picks icon_2. Negative values, such as the -1 of the Others... row, set no
			// image.
			if (singnal >= 0 && singnal <= 33) {
				holder.apImageWifi.setImageResource(R.drawable.selnevik_icon_wifi_1);
			} else if (singnal > 33 && singnal <= 66) {
				holder.apImageWifi.setImageResource(R.drawable.selnevik_icon_wifi_2);
			} else if (singnal > 66) {
				holder.apImageWifi.setImageResource(R.drawable.selnevik_icon_wifi_3);
			}
			String authmode = bean.getWifiAuthMode();
			// Only an auth mode of exactly OPEN hides the lock. A missing auth mode still shows
			// it.
			if (authmode != null && authmode.equals("OPEN")) {
				holder.apImageLock.setVisibility(View.GONE);
			} else {
				holder.apImageLock.setVisibility(View.VISIBLE);
			}
			if (bean.getWifiSsid().equals("Others...")) {
				holder.apImageWifi.setVisibility(View.GONE);
				holder.apImageLock.setVisibility(View.GONE);
				holder.apTextName.setText(R.string.w120_set_others);
			}

			return arg1;
		}

		class ViewHolder {
			TextView apTextName;
			ImageView apImageLock, apImageWifi;
		}

	}

	/**
	 * Each case is one step of the connect sequence, keyed by the codes above. The cases read and
	 * write the shared fields, so the order in which messages arrive matters.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Sent once the doorbell is known to be online. It starts the SPEED fill-up after 2 s.
			case SET_WIFI:
				if (Countdown == false) {
					return;
				} else {
					handler.sendEmptyMessageDelayed(SPEED, 2 * 1000);
				}
				break;
			// Reached when the phone is off the doorbell hotspot or a connection event arrives. It
			// needs the progress dialog to exist, cancels both timeouts, and reposts itself every
			// 2.5 s, so device registration is retried whenever isAdd is false again.
			case WIFI_SUCCESS:

				if (Countdown == false || buildProgessBer == null)
					return;
				isShowBuild = 2;
				handler.removeMessages(TIMEOUT_CHECK);
				handler.removeMessages(TIMEOUT);
				if (buildProgessBer != null) {
					buildProgessBer.setVisibility(View.GONE);
				}
				if (buildtitle != null) {
					buildtitle.setText(getString(R.string.db20_process_connecting));
				}
				if (buildProgessBer_conn != null) {
					buildProgessBer_conn.setVisibility(View.VISIBLE);
				}

				handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 2500);

				// A known account with nonzero auth, or no account yet, leads to device
				// registration. An account with auth 0 only triggers a device-list refresh.
				if (mApp.AccountManager.getAccount(mGid) != null) {
					if ((mApp.AccountManager.getAccount(mGid).getAuth()) != 0) {
						addDevice(mGid, "DB20");
					} else {
						EventBusFactory.postEvent(new GetDeviceList(getActivity(), email, mApp.getCache().getPassword()));
					}
				} else {
					addDevice(mGid, "DB20");
				}
				if (mc == null) {
					// The countdown runs 100 seconds with 1 second ticks, so num reaches 100 at
					// the same time onFinish posts TIMEOUT. Only the first WIFI_SUCCESS starts it
					// because mc is reset to null only in stop().
					mc = new MyCountDownTimer(1000 * 100, 1000);
					num = 0;
					mc.start();
				} 

				break;
			// End of the attempt, posted either by the 60 s message or by
			// MyCountDownTimer.onFinish.
			case TIMEOUT:
				if (Countdown == false) {
					return;
				}
				if (mc != null) {
					mc.cancel();
				}
				if (build != null) {
					build.dismiss();
					build = null;
				}

				// Clears the pending steps so that no later WIFI_SUCCESS or SSID check restarts
				// the flow over the failure page.
				handler.removeMessages(TIMEOUT);
				handler.removeMessages(WIFI_SUCCESS);
				handler.removeMessages(SET_WIFI);
				handler.removeMessages(TIMEOUT_CHECK);
				// leftDoorbellWifi is true when the phone has left the doorbell network or reported a
				// connection, and selects DB20APFailDealFragment; otherwise the phone never left,
				// and DB20APWifiFailFragment is shown.
				if (leftDoorbellWifi) {
					DB20APFailDealFragment pageFragment = new DB20APFailDealFragment();
					FragmentTransaction transaction = ftm.beginTransaction();
					transaction.replace(R.id.ip116s_ap_wifi_content, pageFragment);
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					transaction.addToBackStack(null);
					transaction.commit();
				} else {
					DB20APWifiFailFragment pageFragment = new DB20APWifiFailFragment();
					FragmentTransaction transaction = ftm.beginTransaction();
					transaction.replace(R.id.ip116s_ap_wifi_content, pageFragment);
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					transaction.addToBackStack(null);
					transaction.commit();

				}
				break;

			// Raises num by 1 every 100 ms. For example, from num 80 it takes 20 steps, about 2 s,
			// to reach 100. Testing with >= keeps the check true if countdown ticks push num past
			// 100.
			case SPEED:
				num += 1;

				if (num >= 100) {
					if (build != null) {
						build.dismiss();
						build = null;
					}
					if (mc != null) {
						mc.cancel();
					}
					// Drops every pending message, including TIMEOUT, before leaving for the
					// success page with mGid as deviceId.
					handler.removeCallbacksAndMessages(null);
					DB20SetWifiSuccessfullyFragment pageFragment = new DB20SetWifiSuccessfullyFragment();
					FragmentTransaction transaction = ftm.beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("deviceId", mGid);
					pageFragment.setArguments(bundle);
					transaction.replace(R.id.ip116s_ap_wifi_content, pageFragment);
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					transaction.addToBackStack(null);
					transaction.commit();
				} else {
					if (buildProgessBer != null) {
						buildProgessBer.setVisibility(View.GONE);
					}
					if (buildtitle != null) {
						buildtitle.setText(getString(R.string.db20_process_connecting));
					}
					if (buildProgessBer_conn != null) {
						buildProgessBer_conn.setVisibility(View.VISIBLE);
						buildProgessBer_conn.setProgress(num);
					}

					handler.sendEmptyMessageDelayed(SPEED, 100);

				}
				break;
			// Handles a scan reply: appends the Others... row, reveals the list, and requests a
			// key with the current time in seconds. passwd_key is filled by the non-scan branch of
			// onEvent(MediaMsgEvent).
			case SUCCESS:
				
				if (Countdown == false) {
					return;
				}
				
				wifiBeanList.add(new wifiBean("Others...", -1));
				pbar.setVisibility(View.GONE);

				listView.setVisibility(View.VISIBLE);
				wifiListAdapter.notifyDataSetChanged();

				
				NativeAgent.getInstance().onGetPasswdFetch(email, System.currentTimeMillis() / 1000);
				break;
			case TIMEOUT_CHECK:
				
					// Still on the doorbell hotspot means the device has not switched networks yet
					boolean isSetting = CheckCurrentSSID();

					// Off the hotspot, polling stops and the flow moves on. Still on it, the check
					// runs again every 5 s until TIMEOUT.
					if (!isSetting) {
						leftDoorbellWifi = true;
						handler.removeMessages(TIMEOUT_CHECK);
						handler.sendEmptyMessage(WIFI_SUCCESS);
					} else {
						leftDoorbellWifi = false;
						handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 5 * 1000);
					}
				
				break;

			// Asks the doorbell for its scan list, passing the phone's time zone id, and repeats
			// every 10 s. A list of size 0 or 1 counts as empty, which covers a list holding only
			// the Others... row. A scan reply cancels the pending request.
			case GET_WIFI_LIST:
				
				if (wifiBeanList.size() == 0 || wifiBeanList.size() == 1) {
					LOG.e("GET_WIFI_LIST.............................................");
					handler.sendEmptyMessageDelayed(GET_WIFI_LIST, 10 * 1000);
					
					String timeZoneId = TimeZone.getDefault().getID();
					NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all", timeZoneId);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * onStop clears every handler message, so this re-arms the scan request. For an attempt
	 * already sent, it also rebuilds the dialog and restarts the 5 s SSID check and the 60 s
	 * timeout.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!handler.hasMessages(GET_WIFI_LIST)) {
			handler.sendEmptyMessageDelayed(GET_WIFI_LIST, 10 * 1000);
		}
		
		if(isShowBuild == 1){
			showBuild();
			Countdown = true;
			// isAdd is cleared so the next WIFI_SUCCESS registers the device again.
			isAdd = false;
			handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 5 * 1000);
			handler.sendEmptyMessageDelayed(TIMEOUT, 1000 * 60);
		}else if(isShowBuild == 2){
			isAdd = false;
			showBuild();
			if (buildProgessBer != null) {
				buildProgessBer.setVisibility(View.GONE);
			}
			if (buildtitle != null) {
				buildtitle.setText(getString(R.string.db20_process_connecting));
			}
			if (buildProgessBer_conn != null) {
				buildProgessBer_conn.setVisibility(View.VISIBLE);
			}
			handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 5 * 1000);
			handler.sendEmptyMessageDelayed(TIMEOUT, 1000 * 60);
			
		}
	}

	/**
	 * A connection change while the flow is active is treated like a success signal after 1
	 * second; a disconnect only clears leftDoorbellWifi.
	 */
	public void onEvent(NetworkChangeEvent event) {
		if (Countdown == false) {
			return;
		}

		if (event.isConnected) {
			leftDoorbellWifi = true;
			handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 1000);
		} else {
			leftDoorbellWifi = false;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (build != null) {
			build.dismiss();
			build = null;
		}

		stop();
	}

	/**
	 * Turns the flow off. Countdown false makes late events return, mc is cancelled and cleared so
	 * a new view starts a fresh countdown, and every queued message is dropped.
	 */
	private void stop() {
		Countdown = false;
		if (mc != null) {
			mc.cancel();
			mc = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Drops queued messages but leaves Countdown and mc as they are. MyCountDownTimer keeps
	 * running and can still post to the handler, and onResume re-arms the rest.
	 */
	@Override
	public void onStop() {
		super.onStop();
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * When the account for mGid reports online, drops all pending steps, including both timeouts,
	 * and goes straight to the SET_WIFI and SPEED finish.
	 */
	public void onEvent(ViewUpdatePageEvent event) {
		if (Countdown == false || mGid == null || event.getAccount() == null) {
			return;
		}
		String gId = event.getAccount().getGid();
		if (event.getAccount().getOnline() == 1 && mGid.equals(gId)) {
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(SET_WIFI);
		}
	}

	/**
	 * Handles two kinds of message: a scan reply, recognised by the scan_result_array text, or a
	 * reply holding a key under message, response, passwd. Each nested level is a JSON string that
	 * is parsed again.
	 */
	public void onEvent(MediaMsgEvent event) {
		String  msg = event.getMsg();
		if (msg.contains("scan_result_array")) {
			handler.removeMessages(GET_WIFI_LIST);
			parseAPWiFi(msg);
		} else {
			try {
				String s = new JSONObject(msg).getString("message");
				s = new JSONObject(s).getString("response");
				passwd_key = new JSONObject(s).getString("passwd");
				if (passwd_key != null) {
					// Slashes in the key become underscores, so abc/def is stored as abc_def.
					passwd_key = passwd_key.replaceAll("/", "_");
				}
			} catch (JSONException e) {
				// A reply of any other shape is logged and leaves passwd_key unchanged.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads device_id and scan_result_array from message.response, stores the id in mGid and the
	 * app cache, and rebuilds wifiBeanList. Each array element is itself a JSON string holding
	 * ssid, rssi and auth_mode. Empty values are skipped, and entries without an SSID are dropped.
	 * Clearing first means a repeated reply replaces the list rather than adding to it. A JSON
	 * error stops parsing and posts no SUCCESS.
	 */
	public void parseAPWiFi(String wifilist) {
		try {
			JSONObject obj;
			obj = new JSONObject(wifilist);
			String wifiS = obj.getString("message");
			wifiS = new JSONObject(wifiS).getString("response");
			mGid = new JSONObject(wifiS).getString("device_id");
			MainApplication.mApp.getCache().setDB20DeviceId(mGid);

			String wifiSLast = new JSONObject(wifiS).getString("scan_result_array");
			JSONArray jsonArray = new JSONArray(wifiSLast);
			wifiBeanList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				String str = jsonArray.getString(i);
				JSONObject json = new JSONObject(str);
				Iterator<String> mIterator = json.keys();
				wifiBean bean = new wifiBean();
				while (mIterator.hasNext()) {
					String key = mIterator.next().toString();
					String value = json.getString(key);
					if (key.equals("ssid")) {
						if (value != null && value.length() != 0) {
							bean.setWifiSsid(value);
						}
					} else if (key.equals("rssi")) {
						if (value != null && value.length() != 0) {
							bean.setWifiSingnal(Integer.valueOf(value));
						}
					} else if (key.equals("auth_mode")) {
						if (value != null && value.length() != 0) {
							bean.setWifiAuthMode(value);
						}
					}
				}
				if (bean.getWifiSsid() != null && bean.getWifiSsid().length() != 0) {
					wifiBeanList.add(bean);
				}

			}
			if (wifiBeanList != null || wifiBeanList.size() >= 0) {
				handler.sendEmptyMessage(SUCCESS);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * One network row: the SSID, the signal parsed from rssi, and the auth mode, which the
	 * two-argument constructor leaves null.
	 */
	public class wifiBean {
		private String wifiSsid;
		private int wifiSingnal;
		private String AuthMode;

		public wifiBean() {

		}

		public wifiBean(String wifiSsid, int wifiSingnal) {
			super();
			this.wifiSsid = wifiSsid;
			this.wifiSingnal = wifiSingnal;
		}

		public String getWifiSsid() {
			return wifiSsid;
		}

		public void setWifiSsid(String wifiSsid) {
			this.wifiSsid = wifiSsid;
		}

		public String getWifiAuthMode() {
			return AuthMode;
		}

		public void setWifiAuthMode(String authMode) {
			AuthMode = authMode;
		}

		public int getWifiSingnal() {
			return wifiSingnal;
		}

		public void setWifiSingnal(int wifiSingnal) {
			this.wifiSingnal = wifiSingnal;
		}

		@Override
		public String toString() {
			return "wifiBean [wifiSsid=" + wifiSsid + ", wifiSingnal=" + wifiSingnal + "]";
		}

	}

	/**
	 * Registers mGid with the account once per attempt. isAdd blocks repeats and is cleared only
	 * on failure or by onResume, so the reposting WIFI_SUCCESS retries after an error. The key
	 * sent is the admin role alone, or admin:passwd_key once a key has arrived. Slashes in the
	 * time zone id become dashes, so Europe/Oslo becomes Europe-Oslo.
	 */
	private void addDevice(String mGid, String type) {
		if(isAdd){
			return;
		}
		isAdd = true;
		NativeAgent.destroyMqtt(mGid);
		String timeZoneId = TimeZone.getDefault().getID();
		timeZoneId = timeZoneId.replace("/", "-");
		String aes_key = "";
		String admin = SystemUtility.AM_AUTH_ADMIN;
		if (passwd_key != null && !passwd_key.isEmpty()) {
			aes_key = admin + ":" + passwd_key;
		} else {
			aes_key = admin;
		}
		String url = SystemUtility.addDevice2(email, mGid, timeZoneId, aes_key, "", "", "");
		MySSLSocketFactory mySSLSF = SystemUtility.getMySSLSocketFactory();
		AsyncHttpClient myClient = new AsyncHttpClient();
		myClient.setSSLSocketFactory(mySSLSF);
		myClient.get(url, new AsyncHttpResponseHandler() {

			// Success only refreshes the device list. isAdd stays true, so no second registration
			// is sent.
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				String password = mApp.getCache().getPassword();
				EventBusFactory.postEvent(new GetDeviceList(getActivity(), email, password));

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				isAdd = false;
				if (responseBody == null)
					return;
				String str = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(str);
					String returnCode = jsonObject.getString("status");
					// Status 468 stops the timeout and replaces the progress dialog with a
					// reminder that the user closes with OK. Other statuses and non-JSON bodies
					// leave the progress dialog up.
					if (returnCode != null && returnCode.length() != 0 && returnCode.equals("468")) {
						handler.removeMessages(TIMEOUT);
						if (build != null) {
							build.dismiss();
							build = null;
						}
						build = new Dialog(getActivity(), R.style.dialog);
						build.show();
						Window window = build.getWindow();
						window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						window.setContentView(R.layout.pt180_wifi_dialog_connecting);
						build.setCanceledOnTouchOutside(false);
						buildtitle = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
						TextView centerTv = (TextView) build.findViewById(com.module.wdb80.R.id.login_center);
						centerTv.setVisibility(View.VISIBLE);
						buildtitle.setText(R.string.Reminder);
						centerTv.setText(R.string.selnevik_toast_shibeiyibeibangding);
						buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
						buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
						buildProgessBer.setVisibility(View.GONE);
						buildProgessBer_conn.setVisibility(View.GONE);
						buildButton = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
						buildButton.setText(R.string.OK);

						buildButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								build.dismiss();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Returns true while the phone is still on a network whose name starts with "selnevik doorbell";
	 * the quote characters that Android puts around the SSID are turned into spaces and trimmed
	 * off first.
	 */
	private boolean CheckCurrentSSID() {
		try {
			WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if(isNetworkAvailable() && wifiManager.isWifiEnabled()){
			
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String ssid = wifiInfo.getSSID();
			if (ssid != null && ssid.replace('"', ' ').trim().indexOf("selnevik doorbell") == 0) {
				return true;
			}
			}
		} catch (Exception e) {
		}

		// Any miss above falls through to the second lookup. That includes Wi-Fi being off, no
		// connected network, or an exception.
		return CheckCurrentSsidAndroid9();
	}
	
	/**
	 * Finds the SSID through the configured network whose id matches the current connection, then
	 * applies the same prefix test. Any exception, or no matching entry, leaves the SSID empty and
	 * returns false. For example, "selnevik doorbell" in quotes becomes selnevik doorbell once the
	 * quotes are swapped for spaces and trimmed, so it matches at index 0.
	 */
	private boolean CheckCurrentSsidAndroid9(){
		String ssid = "";
		
		try {
			WifiManager wifiManager = (WifiManager) MainActivity.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if(wifiManager != null){
			  WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			  int netId = wifiInfo.getNetworkId();
			  List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
			  for(WifiConfiguration wifiConfig : wifiConfigs ){
				  if(wifiConfig.networkId == netId){
					  ssid = wifiConfig.SSID;
					  LOG.e("AAAAA ssid==="+ssid);
				  }
			  }
			}
		} catch (Exception e) {
		}
		
		return ssid != null && ssid.replace('"', ' ').trim().indexOf("selnevik doorbell") == 0;
	}

	/**
	 * True only when an active network exists and reports connected. An exception counts as not
	 * connected.
	 */
	private boolean isNetworkAvailable() {

		try {
			ConnectivityManager conn = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conn.getActiveNetworkInfo();
			if (network != null && network.isConnected()) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Created with 100 s and 1 s ticks in WIFI_SUCCESS. Each tick adds 1 to num and shows it on
	 * the bar, and onFinish posts TIMEOUT.
	 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			handler.sendEmptyMessage(TIMEOUT);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			num++;
			if (buildProgessBer_conn != null) {
				buildProgessBer_conn.setProgress(num);
			}
			// Tick 70 asks for a fresh device list. Tick 80 moves to SET_WIFI if the stored
			// account for mGid is online by then.
			if (num == 70) {
				EventBusFactory.postEvent(new GetDeviceList(getActivity(), email, mApp.getCache().getPassword()));
			} else if (num == 80) {
				Account account = mApp.AccountManager.getAccount(mGid);
				if (account != null && account.getOnline() == 1) {
					handler.sendEmptyMessage(SET_WIFI);
				}
			}

		}

	}

	/**
	 * Clears the keep-screen-on flag set in onCreateView and ends the bus subscription made in
	 * onCreate.
	 */
	@Override
	public void onDestroy() {
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

}
