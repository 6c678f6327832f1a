/*
 * Runs the setup wizard that puts a device on a Wi-Fi network through the device's own hotspot.
 * The GuidePage field and onResume switch between the instruction pages, and page 2 sends the user
 * to system settings to join the hotspot. A Handler then runs the flow with delayed messages: it
 * checks for the hotspot, asks for the network list, the device password and the time zone over a
 * PT180Socket, and sends the chosen network. It then polls until the phone leaves the hotspot and
 * adds the device over HTTPS. Device replies and device-list changes arrive as event-bus events,
 * and success or a 60 s timeout replaces this fragment.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.CGI;
import com.base.database.Account;
import com.base.event.DeviceListEvent;
import com.base.event.GetDeviceList;
import com.base.event.NetworkChangeEvent;
import com.base.event.OnLANMsg;
import com.base.event.ViewUpdatePageEvent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.utils.FragmentTools;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;
import com.selnevik.w600.util.H4Utility;
import com.selnevik.w600.util.PT180Socket;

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

public class H4APGuideFragment extends Fragment {
	private static final Log LOG = Log.getLog();
	/** 引导界面布局 */
	private RelativeLayout ap_guide_page1, ap_guide_page1_2, ap_guide_page2;
	private TextView ap_gsm_tv;
	private ListView mListView_page3;
	/** WiFi列表布局 */
	private View ap_guide_page3;
	private RelativeLayout pbar_rlt_page3;
	private PopupWindow popupWindow;
	private View view;

	private MainApplication mApp;
	private FragmentManager ftm;

	/**
	 * Backs mAdapter and is read by position in the item click listener, so list rows and indices
	 * here stay aligned; updateViewDevice rebuilds it on each aplist reply.
	 */
	private List<wifiBean> wifiBeanList = new ArrayList<wifiBean>();
	private String mWifiName;
	private String mWifiPassword;
	/**
	 * Encryption name sent for a network typed into the Others dialog; the drop-down sets it to
	 * OPEN, WEP, WPA or WPA2.
	 */
	private String securityType = "WEP";

	private Dialog build;

	/**
	 * Gate for both device-list handlers, which check for the device coming online only while this
	 * is true. It is set when a Wi-Fi profile is sent or TIMEOUT_CHECK finds the phone off the
	 * hotspot, and cleared on pages 1 and 1_2, on TIMEOUT and in onDestroy.
	 */
	private boolean Countdown = false;
	/**
	 * Keeps addDevice to one request in flight while WIFI_SUCCESS keeps repeating; it is reset
	 * when the request succeeds or fails.
	 */
	private boolean isAdd = false;
	/**
	 * Eye-toggle state shared by both password dialogs: true means the next tap shows the password
	 * as plain text. Only the list dialog sets it to true; the Others dialog keeps whatever value
	 * was left.
	 */
	private boolean isChecked = false;

	private PT180Socket mSocket;
	/**
	 * Starts as "device" and is used as the gid in outgoing messages until the first aplist reply
	 * replaces it with device_id; the account lookup and addDevice then use that value.
	 */
	private String mGid = "device";
	/** 要加设备的邮箱 */
	private String email;
	/** 获取到的passwd */
	private String passwd_key;

	/**
	 * Page that onResume restores: 1, 11 for page 1_2, 2, and 3 for the list. Value 3 has no
	 * branch in onResume, so coming back to the list leaves the views as they were.
	 */
	private int GuidePage = 1;
	/**
	 * Becomes 1 once the user is sent to system settings; onResume on page 2 then shows the
	 * progress bar and starts the hotspot checks instead of the instructions.
	 */
	private int isAP = 0;
	private LinearLayout ap_layout_page2;
	private ProgressBar ap_pbar_page2;
	/**
	 * 检测AP连接的次数
	 */
	private int count = 0;
	/**
	 * True between onResume and onStop; TIMEOUT acts only while it is true, so a timeout during a
	 * stop does not navigate.
	 */
	private boolean isFrag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Event-bus registration here, with unregistration in onDestroy, keeps the
		// onEventMainThread methods receiving events through the whole lifetime, including while
		// stopped.
		super.onCreate(savedInstanceState);

		EventBusFactory.getInstance().register(this);
		if (mApp == null) {
			mApp = (MainApplication) getActivity().getApplication();
		}

		ftm = getActivity().getSupportFragmentManager();
		GuidePage = 1;
		Countdown = false;
		passwd_key = null;isAdd = false;

		wifiBeanList.clear();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title bar views come from the host activity and the four pages come from this
		// layout. Each navigation button sets GuidePage and shows exactly one page, so onResume
		// can restore the same page later.
		view = inflater.inflate(R.layout.aw1_frag_ap_guide, null);

		ImageView imgLeft = (ImageView) getActivity().findViewById(
				R.id.image_aw1_delete_close);
		TextView titleTxt = (TextView) getActivity().findViewById(
				R.id.text_aw1_netconf_title);
		((RelativeLayout) getActivity().findViewById(R.id.rl_title)).setVisibility(View.VISIBLE);
		imgLeft.setVisibility(View.VISIBLE);
		titleTxt.setVisibility(View.VISIBLE);


		ap_guide_page1 = (RelativeLayout) view.findViewById(R.id.ap_guide_1);

		ap_guide_page1_2 = (RelativeLayout) view.findViewById(R.id.ap_guide_1_2);

		ap_guide_page2 = (RelativeLayout) view.findViewById(R.id.ap_guide_2);
		ap_guide_page3 = (RelativeLayout) view.findViewById(R.id.ap_guide_list_3);
		Button next = (Button) view.findViewById(R.id.btn_aw1_bg_next);

		// 点击关闭
		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops any pending TIMEOUT before finishing the activity.
				handler.removeMessages(TIMEOUT);
				getActivity().finish();
			}
		});


		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuidePage = 11;
				ap_guide_page1.setVisibility(View.GONE);
				ap_guide_page1_2.setVisibility(View.VISIBLE);
				ap_guide_page2.setVisibility(View.GONE);
				ap_guide_page3.setVisibility(View.GONE);

			}
		});
		final Button finish = (Button) view.findViewById(R.id.aw1_ap_one_next_btn);
		Button prev = (Button) view.findViewById(R.id.aw1_ap_one_prev_btn);
		// 上一步
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuidePage = 1;
				ap_guide_page1.setVisibility(View.VISIBLE);
				ap_guide_page1_2.setVisibility(View.GONE);
				ap_guide_page3.setVisibility(View.GONE);
				ap_guide_page2.setVisibility(View.GONE);

			}
		});
		// 下一步
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuidePage = 2;
				ap_guide_page1.setVisibility(View.GONE);
				ap_guide_page1_2.setVisibility(View.GONE);
				ap_guide_page2.setVisibility(View.VISIBLE);
				ap_guide_page3.setVisibility(View.GONE);

			}
		});
		ap_pbar_page2 = (ProgressBar) view.findViewById(R.id.pb_loading);
		ap_layout_page2 = (LinearLayout) view.findViewById(R.id.aw1_ap_layout);
		final Button ap_next = (Button) view.findViewById(R.id.aw1_ap_next_btn);
		Button ap_prev = (Button) view.findViewById(R.id.aw1_ap_prev_btn);
		// 上一步
		ap_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuidePage = 11;
				ap_guide_page1.setVisibility(View.GONE);
				ap_guide_page1_2.setVisibility(View.VISIBLE);
				ap_guide_page3.setVisibility(View.GONE);
				ap_guide_page2.setVisibility(View.GONE);

			}
		});
		// 下一步
		ap_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the user comes back from settings, onResume with GuidePage 2 sees isAP 1
				// and starts the hotspot checks.
				count = 0;
				isAP = 1;
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));

			}
		});
		// Account name used as the owner in addDevice's request.
		email = mApp.getCache().getUsername();
		initView();
		// 下一步 切换到移动网络连接
		ap_gsm_tv = (TextView) view.findViewById(R.id.gsm_ap_tv);
		ap_gsm_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Alternative path: the mobile network setup fragment replaces this one in the
				// same container.
				FragmentTools.startFragment(getActivity(),
						new H4APGSMFragment(), R.id.frame_root_net_config);

			}
		});
		return view;
	}

	@Override
	public void onResume() {
		// Runs on first show and after returning from settings. Example: next on page 2 sets isAP
		// to 1, settings open, back, and here GuidePage 2 shows the spinner and queues
		// CONAPTIMEOUT at 3 s and TIMEOUT_CHECK at 2 s. Both CONAPTIMEOUT branches clear every
		// pending handler message, so anything TIMEOUT_CHECK has queued by then is dropped.
		super.onResume();
		isFrag = true;
		if (GuidePage == 1) {
			Countdown = false;
			isAdd = false;
			ap_guide_page1.setVisibility(View.VISIBLE);
			ap_guide_page1_2.setVisibility(View.GONE);
			ap_guide_page2.setVisibility(View.GONE);
			ap_guide_page3.setVisibility(View.GONE);
		}else if (GuidePage == 11){
			Countdown = false;
			isAdd = false;
			ap_guide_page1.setVisibility(View.GONE);
			ap_guide_page1_2.setVisibility(View.VISIBLE);
			ap_guide_page2.setVisibility(View.GONE);
			ap_guide_page3.setVisibility(View.GONE);
		} else if (GuidePage == 2) {
			count = 0;
			if (isAP == 0) {
				ap_pbar_page2.setVisibility(View.GONE);
				ap_layout_page2.setVisibility(View.VISIBLE);
			} else {
				ap_pbar_page2.setVisibility(View.VISIBLE);
				ap_layout_page2.setVisibility(View.GONE);
				handler.sendEmptyMessageDelayed(CONAPTIMEOUT, 3 * 1000);
				handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 2 * 1000);
			}
		}
	}

	/**
	 * Dialog for when CONAPTIMEOUT finds the phone is not on the device hotspot. Cancel returns
	 * page 2 to its instructions. OK repeats the trip to settings with isAP 1, so the next
	 * onResume checks again.
	 */
	public void showBuild() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window newWindow = build.getWindow();
		newWindow.setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		newWindow.setContentView(R.layout.selnevik_dialog_logout);
		build.setCanceledOnTouchOutside(false);

		// The shared layout has two button bars; this dialog hides prv_background and shows
		// dialog_back.
		LinearLayout prv = (LinearLayout) build.findViewById(R.id.prv_background);
		prv.setVisibility(View.GONE);
		prv = (LinearLayout) build.findViewById(R.id.dialog_back);
		prv.setVisibility(View.VISIBLE);
		Button button_cancle = (Button) build
				.findViewById(R.id.dialog_cancel);
		Button ok = (Button) build.findViewById(R.id.dialog_ok);
		TextView title = (TextView) build.findViewById(com.module.base.R.id.dialog_title);
		TextView content = (TextView) build
				.findViewById(R.id.dialog_content);

		title.setText(getResources().getString(com.selnevik.w120plus.R.string.Reminder));
		content.setText(getResources().getString(
				com.selnevik.w120plus.R.string.h4_ap_conn_wifi_fail));

		button_cancle.setText(com.module.view.R.string.selnevik_cancle);
		button_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
				ap_pbar_page2.setVisibility(View.GONE);
				ap_layout_page2.setVisibility(View.VISIBLE);
			}
		});
		ok.setText(com.selnevik.w120plus.R.string.OK);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				count = 0;
				isAP = 1;
				startActivity(new Intent(
						android.provider.Settings.ACTION_SETTINGS));
				build.dismiss();
			}
		});
	}
	
	private void initView() {

		// The list overlay starts visible and stays until updateViewDevice installs the adapter.
		mListView_page3 = (ListView) view.findViewById(R.id.h4_ap_list);
		pbar_rlt_page3 = (RelativeLayout) view
				.findViewById(R.id.h4_ap_three_rlt);
		pbar_rlt_page3.setVisibility(View.VISIBLE);
		mListView_page3.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Positions map straight into wifiBeanList, the same list the adapter shows.
				final wifiBean wf = wifiBeanList.get(position);
				final String wifiSsid = wf.getWifiSsid();
				final String encrypt = wf.getWifitype();
				if (wifiSsid != null) {

					// Only one dialog is kept in build, so an open one is dismissed before a new
					// one replaces it.
					if (build != null) {
						build.dismiss();
						build = null;
					}
					// A real SSID opens the password dialog with the name fixed. The appended
					// Others... entry opens showBuildOthers, where the name and security type are
					// typed.
					if (wifiSsid != null && !wifiSsid.equals("Others...")) {

						build = new Dialog(getActivity(), R.style.dialog);
						build.show();
						Window newWindow = build.getWindow();
						newWindow.setLayout(LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT);
						newWindow.setContentView(R.layout.pt180_wifi_dialog_login);

						final ImageView eyeBtn = (ImageView) build
								.findViewById(R.id.btn_eye);
						final TextView tv = (TextView) build
								.findViewById(R.id.login_wifi_name);
						final EditText mWifiPwd = (EditText) build
								.findViewById(R.id.login_wifi_pass);
						Button button_cancle = (Button) build
								.findViewById(R.id.wifi_login_dialog_cancel_1);
						Button ok = (Button) build
								.findViewById(R.id.wifi_login_dialog_ok_1);
						ok.setText(com.selnevik.w120plus.R.string.OK);
						tv.setText(wifiSsid);
						isChecked = true;
						mWifiName = wifiSsid;
						tv.setTextColor(Color.BLACK);

						button_cancle.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										build.dismiss();
									}
								});
						ok.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Countdown is set before sending, so device-list events from now
								// on can end the flow.
								Countdown = true;
								mWifiPassword = mWifiPwd.getText()
										.toString();
								// Sends set_wireless_profile with the encrypt_type the device
								// reported for this network, creating the socket to the AP address
								// only if none is left. The list is then disabled, TIMEOUT at 60 s
								// gives up and TIMEOUT_CHECK at 30 s starts polling whether the
								// phone has left the hotspot.
								if (mSocket == null) {
									mSocket = new PT180Socket(CGI.INSTANCE.getAP_DEVICE_IP(), mGid, mApp);
								}
								mSocket.sendLANMsg(sendSetWifi(mWifiName,
										mWifiPassword, encrypt));
								build.dismiss();
								pbar_rlt_page3.setVisibility(View.VISIBLE);
								mListView_page3.setEnabled(false);
								handler.sendEmptyMessageDelayed(TIMEOUT, 60 * 1000);
								handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 30 * 1000);
							}
						});
						eyeBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								String pwd = mWifiPwd.getText().toString();
								// Taps are ignored while the field is empty, so the icon and
								// isChecked change only when there is text.
								if (pwd != null && pwd.length() != 0) {
									if (isChecked) {
										mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT); // 设置编辑框类型为明文
										eyeBtn.setImageResource(R.drawable.h4plus_c_openeye);
										// Changing the input type moves the cursor, so it is put
										// back at the end of the text.
										mWifiPwd.setSelection(mWifiPwd
												.getText().toString().length());
									} else {
										mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT); // 设置编辑框类型为密码型
										eyeBtn.setImageResource(R.drawable.h4plus_c_closeeye);
										mWifiPwd.setSelection(mWifiPwd
												.getText().toString().length());
									}
									isChecked = !isChecked;
								}

							}
						});
						// 自动弹出软键盘的秘密就在这个定时器！
						final Timer timer = new Timer();
						// The keyboard is toggled 300 ms after the dialog shows, from the Timer's
						// thread, and the timer is then cancelled so that thread ends.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
	
								InputMethodManager inputManager = (InputMethodManager) mWifiPwd
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								inputManager.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
								timer.cancel();
	
							}
	
						}, 300);

					} else {
						showBuildOthers();
					}

				}
			}
		});

	}

	/**
	 * Dialog for a network not in the list: the user types the SSID and picks a security type from
	 * a drop-down. OK sends set_wireless_profile with securityType and starts the same 60 s and 30
	 * s timers as the list dialog.
	 */
	private void showBuildOthers() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window newWindow = build.getWindow();
		newWindow.setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		newWindow.setContentView(R.layout.pt180_wifi_dialog_others);

		final EditText mWifiNameedt = (EditText) build.findViewById(R.id.login_wifi_other_name);
		final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_other_pass);
		final TextView type_tv = (TextView) build.findViewById(R.id.type_tv);
		final RelativeLayout type_rlt = (RelativeLayout) build.findViewById(R.id.type_rlt);
		Button button_cancle = (Button) build.findViewById(R.id.wifi_other_dialog_cancel_1);
		Button ok = (Button) build.findViewById(R.id.wifi_other_dialog_ok_1);

		// The drop-down content is inflated once per dialog and reused by every popup the type row
		// opens.
		final View contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_wifi_others_list, null);
		final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);
		eyeBtn.setColorFilter(getResources().getColor(R.color.K1_wifiselection_eye));
		eyeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = mWifiPwd.getText().toString();
				if (pwd != null && pwd.length() != 0) {
					if (isChecked) {
						mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT); // 设置编辑框类型为明文
						eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
						mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
					} else {
						mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT); // 设置编辑框类型为密码型
						eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
						mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
					}
					isChecked = !isChecked;
				}
			}
		});
		type_rlt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is created on each tap and takes the row's current width.
				popupWindow = new PopupWindow(contxtView, type_rlt.getWidth(), LayoutParams.WRAP_CONTENT, true);
				popupWindow.setTouchable(true);
				popupWindow.showAsDropDown(type_rlt, 0, 0);
			}
		});
		final TextView opneTv = (TextView) contxtView.findViewById(R.id.opne_tv);
		final TextView wepTv = (TextView) contxtView.findViewById(R.id.wep_tv);
		final TextView wpa2Tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
		final TextView wpaTv = (TextView) contxtView.findViewById(R.id.wpa_tv);
		opneTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// securityType defaults to "WEP". It keeps the last choice for later dialogs, because it
				// is a field of the fragment.
				securityType = "OPEN";
				type_tv.setText(getString(R.string.wifi_none));
				// OPEN only hides the password field, and OK still reads its text, so anything
				// typed before switching is still sent.
				mWifiPwd.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		wepTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				securityType = "WEP";
				type_tv.setText(getString(R.string.wifi_wep));
				mWifiPwd.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpaTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				securityType = "WPA";
				type_tv.setText(getString(R.string.wifi_wpa));
				mWifiPwd.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpa2Tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				securityType = "WPA2";
				type_tv.setText(getString(R.string.wifi_wpa2));
				mWifiPwd.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});

		button_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mWifiName = mWifiNameedt.getText().toString();
				mWifiPassword = mWifiPwd.getText().toString();
				Countdown = true;
				if (mSocket == null) {
					mSocket = new PT180Socket(CGI.INSTANCE.getAP_DEVICE_IP(), mGid, mApp);
				}
				mSocket.sendLANMsg(sendSetWifi(mWifiName, mWifiPassword,securityType));
				Countdown = true;
				build.dismiss();
				pbar_rlt_page3.setVisibility(View.VISIBLE);
				mListView_page3.setEnabled(false);
				handler.sendEmptyMessageDelayed(TIMEOUT, 60 * 1000);
				handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 30 * 1000);
			}
		});
		// 自动弹出软键盘的秘密就在这个定时器！
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mWifiPwd.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 300);
	}

	/**
	 * Message codes for handler; each what value names one step of the flow.
	 */
	private final static int CONAPTIMEOUT = 1;
	private final static int DEVICE_ONLINE = 2;
	private final static int GET_WIFI_LIST = 3;
	private final static int WIFI_SUCCESS = 4;
	private final static int TIMEOUT = 5;
	private final static int TIMEOUT_CHECK = 11;
	/**
	 * Drives the flow on the main thread with delayed messages. Each step that ends a stage
	 * removes specific messages or all of them, so timers from the previous stage do not fire
	 * later.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CONAPTIMEOUT:
				// The phone is on the device hotspot when the current SSID starts with "W600
				// Alarm". All pending messages are then cleared, page 3 is shown and the site list
				// is requested 1.5 s later.
				if(H4Utility.GetCurrentWifi().startsWith("W600 Alarm")){
					handler.removeCallbacksAndMessages(null);
					ap_guide_page3.setVisibility(View.VISIBLE);
					ap_guide_page1.setVisibility(View.GONE);
					ap_guide_page1_2.setVisibility(View.GONE);
					ap_guide_page2.setVisibility(View.GONE);
					GuidePage = 3;
					if(mSocket == null)
						mSocket = new PT180Socket(CGI.INSTANCE.getAP_DEVICE_IP(), mGid, mApp);
					handler.sendEmptyMessageDelayed(GET_WIFI_LIST, 1500);
					isAdd = false;
				}else{
					if(count >= 0){
						// Otherwise every pending message is cleared and the not-connected dialog
						// is shown; count ends at 1 after the increment below.
						handler.removeCallbacksAndMessages(null);
						showBuild();
						count = 0;
					}
				}
				count++;
				break;
			case DEVICE_ONLINE:
				// Posted by the device-list handlers after 500 ms; cancels the 60 s TIMEOUT and
				// replaces this fragment with the success screen.
				handler.removeMessages(TIMEOUT);
				FragmentTools.startFragment(getActivity(),new H4APSuccFragment(), R.id.frame_root_net_config);
				pbar_rlt_page3.setVisibility(View.GONE);
				break;
			case WIFI_SUCCESS: 
				LOG.e("-----------addDevice---------");
				// Stops the hotspot polling and re-posts itself every 1.5 s, so addDevice is
				// retried until onStop or onDestroy removes the message; isAdd keeps the requests
				// from overlapping.
				handler.removeMessages(TIMEOUT_CHECK);
				handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 1500);
				addDevice(mGid);
				break;
			case GET_WIFI_LIST:
				if(mSocket == null)
					mSocket = new PT180Socket(CGI.INSTANCE.getAP_DEVICE_IP(), mGid, mApp);
				// Asks for the site list; updateViewDevice removes any pending GET_WIFI_LIST once
				// a reply arrives.
				mSocket.sendLANMsg(GetWirelessList());
				break;
			case TIMEOUT_CHECK:
				// Off the hotspot, Countdown is set and WIFI_SUCCESS starts 1 s later; still on
				// it, the check repeats every 5 s.
				if(!H4Utility.GetCurrentWifi().startsWith("W600 Alarm")){
					Countdown = true;
					handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 1 * 1000);
				}else{
					handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 5 * 1000);
				}
				break;
			case TIMEOUT:
				// Fires 60 s after a profile is sent unless DEVICE_ONLINE, the close button or
				// status "468" removed it. It resets the wizard to page 1 and opens the problem
				// fragment, but only while isFrag is true.
				if (isFrag) {
					mListView_page3.setEnabled(true);
					pbar_rlt_page3.setVisibility(View.GONE);
					handler.removeMessages(TIMEOUT);
					handler.removeMessages(TIMEOUT_CHECK);
					GuidePage = 1;
					Countdown = false;isAdd = false;
					FragmentTools.startFragment(getActivity(),
							new H4APProblem(), R.id.frame_root_net_config);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 获取wifi列表
	 */
	public String GetWirelessList() {
		// Builds get_wireless_sitelist through BcpMessage with an empty first argument and the
		// current mGid; the reply contains aplist and is routed to updateViewDevice.
		String gid = mGid;
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_wireless_sitelist");
		return BcpMessage.buildActionMessage("", "android", gid, "settings", bundle);
	}

	public String sendGePassword(String user_account) {
		// Builds passwd_fetch by hand as {message:{subject, request}} with the account and the
		// current time in seconds; the reply contains passwd_resp and is routed to updatePassWord.
		JSONObject request = new JSONObject();
		JSONObject root = new JSONObject();
		try {
			request.put("action", "passwd_fetch");
			request.put("user_account", user_account);
			request.put("utc_sec", System.currentTimeMillis() / 1000L);
			JSONObject msgMessage = new JSONObject();
			msgMessage.put("subject", "settings");
			msgMessage.put("request", request);
			root.put("message", msgMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 设定wifi
	 * 
	 * @param wifiName
	 * @param wifiPassWord
	 * @param encrypt
	 */
	public String sendSetWifi(String wifiName,String wifiPassWord,String encrypt) {
		// Packs SSID, password, encryption name and the logged-in account into
		// set_wireless_profile; the first argument to buildActionMessage is "app" here, unlike the
		// other builders.
		String gid = mGid;
		final String UserAccount = mApp.getCache().getUsername();
		Bundle bundle = new Bundle();
		bundle.putString("action", "set_wireless_profile");
		bundle.putString("SSID", wifiName);
		bundle.putString("Password", wifiPassWord);
		bundle.putString("Encrypt", encrypt);
		bundle.putString("UserAccount", UserAccount);
		return BcpMessage.buildActionMessage("app", "android", gid, "settings", bundle);
	}

	/**
	 * ------------------------------------时区同步-----------------------------------
	 * 
	 */
	public String sendSetTimezone(String location, String timestamp){
		String nickname = mApp.getCache().getUserNickname();
		if (nickname == null || nickname.length() == 0) {
			String username = mApp.getCache().getUsername();
			nickname = username.indexOf("@") > 0 ? username.substring(0, username.indexOf("@")) : username;
		}
		String gid = mGid;
		Bundle bundle = new Bundle();
		bundle.putString("action", "set_timeinfo");
		bundle.putString("location", location);
		bundle.putString("timestamp", timestamp);
		return BcpMessage.buildActionMessage(nickname, "android", gid, "settings", bundle);
	}

	// ---------------------------------------------------------------------------------------------
	//
	// 总线观察部门
	//
	// ---------------------------------------------------------------------------------------------

	/**
	 * 收到WIFI跟密钥消息
	 * 
	 * @param lanMsg
	 */
	public void onEventMainThread(OnLANMsg lanMsg) {
		// Routes device replies by substring: one containing aplist goes to updateViewDevice,
		// otherwise one containing passwd_resp goes to updatePassWord. A reply containing both
		// counts as a list.
		if (mGid == null || mGid.length() == 0) {
			return;
		}
		String resp = lanMsg.getMsg();
		if (resp != null && resp.contains("aplist")) {
			updateViewDevice(resp);
		} else if (resp != null && resp.contains("passwd_resp")) {
			updatePassWord(resp);
		}
	}

	/**
	 * 更新设备列表回调 用来判断设备上线消息
	 * 
	 * @param deviceListEvent
	 */
	public void onEventMainThread(DeviceListEvent deviceListEvent) {
		// Ignored until Countdown is set, so an account that is already online does not end the
		// flow early; online 1 with auth 0 counts as the device having joined.
		if (!Countdown) {
			return;
		}
		if (mGid == null || mGid.length() == 0) {
			return;
		}
		Account account = MainApplication.AccountManager.getAccount(mGid);
		if (account != null) {
			int auth = account.getAuth();
			int online = account.getOnline();
			if (online == 1 && auth == 0) {
				handler.sendEmptyMessageDelayed(DEVICE_ONLINE, 500);
			}
		}
	}

	/**
	 * 更新设备列表回调 用来判断设备上线消息
	 * 
	 * @param ViewUpdatePageEvent
	 */
	public void onEventMainThread(ViewUpdatePageEvent ViewUpdatePageEvent) {
		// Same check as the DeviceListEvent handler, driven by page-update events; the event's own
		// account is only logged, and the lookup uses mGid.
		LOG.e("-------------getAccount------" + ViewUpdatePageEvent.account.getGid() + "/" + ViewUpdatePageEvent.account.getOnline());
		if (!Countdown) {
			return;
		}
		if (mGid == null || mGid.length() == 0) {
			return;
		}
		Account account = MainApplication.getInstance().AccountManager.getAccount(mGid);
		if (account != null) {
			int auth = account.getAuth();
			int online = account.getOnline();
			if (online == 1 && auth == 0) {
				handler.sendEmptyMessageDelayed(DEVICE_ONLINE, 500);
			}
		}
	}

	/**
	 * 处理密钥回复并同步时区
	 * 
	 * @param msg
	 */
	private void updatePassWord(String msg) {
		try {
			// message and response are nested JSON strings, each parsed in turn, and the innermost
			// holds passwd.
			JSONObject json = new JSONObject(msg);
			String message = json.getString("message");
			String response = new JSONObject(message).getString("response");
			JSONObject resp = new JSONObject(response);
			passwd_key = resp.getString("passwd");
			// Example: a key ab/cd is stored as ab_cd.
			if (passwd_key != null && passwd_key.contains("/")) {
				passwd_key = passwd_key.replace("/", "_");
			}
			// The socket is stopped and a new one sends the time-zone message.
			mSocket.socketStop();
			mSocket = null;
			// The time-zone message carries the phone's zone ID and the current time in seconds. A
			// JSON error jumps past all the socket steps, so no time-zone message is sent then.
			TimeZone tz = TimeZone.getDefault();
			String id = tz.getID();
			if (mSocket == null)
				mSocket = new PT180Socket(CGI.INSTANCE.getAP_DEVICE_IP(), mGid, mApp);
			mSocket.sendLANMsg(sendSetTimezone(id,System.currentTimeMillis() / 1000L + ""));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 接收到回消息
	 * 
	 * @param msg
	 */
	private void updateViewDevice(String msg) {
		// message and response are nested JSON strings. response gives device_id, which replaces
		// mGid, and aplist, an array of JSON strings each holding ssid, signal and encrypt_type.
		wifiBeanList.clear();
		try {
			JSONObject json = new JSONObject(msg);
			String message = json.getString("message");
			String response = new JSONObject(message).getString("response");
			mGid = new JSONObject(response).getString("device_id");
			String aplistJson = new JSONObject(response).getString("aplist");
			JSONArray jsonArray = new JSONArray(aplistJson);
			int length = jsonArray.length();

			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = null;
				// Each array element is itself a JSON string and is parsed again.
				String jsonString = jsonArray.getString(i);
				jsonObject = new JSONObject(jsonString);
				Iterator<String> iterator = jsonObject.keys();
				wifiBean bean = new wifiBean();

				while (iterator.hasNext()) {
					String str = iterator.next().toString();
					String strValue = jsonObject.getString(str);
					if (str.equals("ssid")) {
						if (strValue != null && strValue.length() != 0) {
							bean.setWifiSsid(strValue);
						}
					} else if (str.equals("signal")) {
						if (strValue != null && strValue.length() != 0) {
							bean.setWifiSingnal(Integer.valueOf(strValue));
						}
					} else if (str.equals("encrypt_type")) {
						if (strValue != null && strValue.length() != 0) {
							bean.setWifitype(strValue);
						}
					}
				}
				// Entries without an SSID are dropped; a missing signal stays 0 and a missing
				// encrypt_type stays null.
				if (bean.getWifiSsid() != null && bean.wifiSsid.length() != 0) {
					wifiBeanList.add(bean);
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The "Others..." pseudo-entry is always appended, even after a parse error. Its signal of
		// -1 matches no icon range in the adapter. Each aplist reply rebuilds the list from
		// scratch.
		if (wifiBeanList != null) {
			wifiBeanList.add(new wifiBean("Others...", -1, ""));
		}
		if (wifiBeanList != null && wifiBeanList.size() > 0) {
			if (getActivity() != null) {
				// The event callback already runs on the main thread, so runOnUiThread runs this
				// at once.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						handler.removeMessages(GET_WIFI_LIST);
						mListView_page3.setVisibility(View.VISIBLE);
						mListView_page3.setAdapter(new mAdapter());
						mListView_page3.setVisibility(View.VISIBLE);
						mListView_page3.setEnabled(true);
						pbar_rlt_page3.setVisibility(View.GONE);
						// The list socket is closed and a new one asks for the device password for
						// the logged-in account, which leads on to updatePassWord.
						mSocket.socketStop();
						mSocket = new PT180Socket(CGI.INSTANCE.getAP_DEVICE_IP(), mGid, mApp);
						mSocket.sendLANMsg(sendGePassword(mApp.getCache().getUsername()));
					}
				});
			}

		}
	}

	/**
	 * Builds the add URL from email, gid, the zone ID with '/' turned into '-' and an auth
	 * password, and sends it as an HTTPS GET with the app's SSL factory. Example: America/New_York
	 * becomes America-New_York, and with passwd_key ab_cd the auth value is the admin constant, a
	 * colon and ab_cd.
	 */
	private void addDevice(String gid) {
		if (isAdd) {
			return;
		}
		isAdd = true;
		String type = TimeZone.getDefault().getID().replace("/", "-");
		String authPassword = SystemUtility.AM_AUTH_ADMIN;
		if (passwd_key != null && !passwd_key.isEmpty()) {
			authPassword = authPassword + ":" + passwd_key;
		}
		String url = SystemUtility.addDevice2(email, gid, type, authPassword,"", "", "");
		MySSLSocketFactory sslsocketFactory = SystemUtility.getMySSLSocketFactory();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(sslsocketFactory);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] responseHeaders,
					byte[] responseBody) {
				// On success the gid is cached and GetDeviceList is posted; the refreshed list
				// produces the events that can post DEVICE_ONLINE.
				String password = mApp.getCache().getPassword();
				mApp.getCache().setW600Gid(mGid);
				EventBusFactory.postEvent(new GetDeviceList(getActivity(), email,password));
				isAdd = false;
			}
			@Override
			public void onFailure(int statusCode, Header[] responseHeaders,
					byte[] data, Throwable error) {
				isAdd = false;
				if (data == null) {
					return;
				}
				// The failure body is read as JSON. Only status "468" acts, cancelling TIMEOUT and
				// closing the socket; other statuses leave WIFI_SUCCESS retrying.
				String json = new String(data);
				try {
					JSONObject jSONObject = new JSONObject(json);
					String status = jSONObject.getString("status");
					if (status != null && status.length() != 0) {
						if (status.equals("468")) {
							handler.removeMessages(TIMEOUT);
							mSocket.socketStop();
							mSocket = null;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onStop() {
		// Closes the dialog, the pending add retries and success step, and the socket. TIMEOUT and
		// TIMEOUT_CHECK stay queued, and TIMEOUT does nothing while isFrag is false.
		isFrag = false;
		if (build != null) {
			build.dismiss();
			build = null;
		}
		handler.removeMessages(WIFI_SUCCESS);
		handler.removeMessages(DEVICE_ONLINE);

		if (mSocket != null) {
			mSocket.socketStop();
			mSocket = null;
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Clears Countdown and every pending handler message, then unregisters from the event bus.
		super.onDestroy();
		Countdown = false;
		handler.removeCallbacksAndMessages(null);
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * Rows are reused through ViewHolder, so every branch in getView sets each view's visibility
	 * again.
	 */
	class mAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return wifiBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return wifiBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.h4_time_list_item, null);
				holder = new ViewHolder();
				holder.list_itme_rl = (LinearLayout) convertView.findViewById(R.id.list_itme_rl);
				holder.tv_nick = (TextView) convertView.findViewById(R.id.city_tv);
				holder.wifiIv = (ImageView) convertView.findViewById(R.id.wifi);
				holder.wifiLock = (ImageView) convertView.findViewById(R.id.wifi_lock);
				holder.others_rlt_top = (RelativeLayout) convertView.findViewById(R.id.others_rlt_1);
				holder.others_rlt_bottom = (RelativeLayout) convertView.findViewById(R.id.others_rlt_2);
				holder.item_dirved = convertView.findViewById(com.module.wdb80.R.id.view_1_1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final wifiBean wifi = wifiBeanList.get(position);
			holder.wifiIv.setVisibility(View.VISIBLE);
			holder.tv_nick.setText(wifi.getWifiSsid());
			holder.tv_nick.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
			// The lock is hidden only for encrypt_type NONE; a missing type shows it.
			if (wifi.getWifitype() != null && wifi.getWifitype().equals("NONE")) {
				holder.wifiLock.setVisibility(View.GONE);
			} else {
				holder.wifiLock.setVisibility(View.VISIBLE);
			}
			int level = wifi.getWifiSingnal();
			// Signal buckets: 0 to 20 uses aw1c_wifi03, 21 to 70 wifi02, above 70 wifi01; for
			// example 45 uses wifi02. Negative values match no bucket, so a reused row keeps its
			// old icon, which the Others... row hides anyway.
			if (level >= 0 && level <= 20) {
				holder.wifiIv.setImageResource(R.drawable.aw1c_wifi03);
			} else if (level > 20 && level <= 70) {
				holder.wifiIv.setImageResource(R.drawable.aw1c_wifi02);
			} else if (level > 70) {
				holder.wifiIv.setImageResource(R.drawable.aw1c_wifi01);
			}
			// The Others... entry hides the signal and lock icons and shows its own top and bottom
			// bars in place of the divider.
			if (wifi.getWifiSsid().equals("Others...")) {
				holder.wifiIv.setVisibility(View.GONE);
				holder.wifiLock.setVisibility(View.GONE);
				holder.others_rlt_top.setVisibility(View.VISIBLE);
				holder.others_rlt_bottom.setVisibility(View.VISIBLE);
				holder.item_dirved.setVisibility(View.GONE);
			} else {
				holder.others_rlt_top.setVisibility(View.GONE);
				holder.others_rlt_bottom.setVisibility(View.GONE);
				holder.item_dirved.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			LinearLayout list_itme_rl;
			TextView tv_nick;
			ImageView wifiIv, wifiLock;
			View item_dirved;
			RelativeLayout others_rlt_top, others_rlt_bottom;
		}
	}

	/**
	 * One network from the device's list. The Others... entry uses the three-argument constructor
	 * with signal -1 and an empty type, and parsed entries use the setters.
	 */
	public class wifiBean {

		private String wifiSsid;
		private int wifiSingnal;
		private String wifitype;

		public wifiBean() {
			super();
		}

		public wifiBean(String wifiSsid, int wifiSingnal,String wifitype) {
			this.wifiSsid = wifiSsid;
			this.wifiSingnal = wifiSingnal;
			this.wifitype = wifitype;
		}

		public String getWifiSsid() {
			return wifiSsid;
		}

		public void setWifiSsid(String wifiSsid) {
			this.wifiSsid = wifiSsid;
		}

		public int getWifiSingnal() {
			return wifiSingnal;
		}

		public void setWifiSingnal(int wifiSingnal) {
			this.wifiSingnal = wifiSingnal;
		}

		public String getWifitype() {
			return wifitype;
		}

		public void setWifitype(String wifitype) {
			this.wifitype = wifitype;
		}

		@Override
		public String toString() {
			return "wifiBean [wifiSsid=" + wifiSsid + ", wifiSingnal="+ wifiSingnal + "]";
		}
	}

}
