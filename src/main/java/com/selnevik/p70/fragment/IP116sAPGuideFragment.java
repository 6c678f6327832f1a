/*
 * Walks the user through three pages of device access-point setup, keeping the current page in the
 * static pageCount and redrawing it by hand on each click, back press and resume. On page 3 the
 * next button opens system settings and sets isSetAp, or, once AP is 1, asks the native agent for
 * Wi-Fi data with the phone's time zone and switches to the Wi-Fi fragment. Back from settings,
 * onResume has the handler poll the connected SSID once a second, ending with AP 1 or with AP 2
 * and a failure dialog. The static fields are shared with the failure fragment and reset in
 * onDestroyView.
 */
package com.selnevik.p70.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.p70.IP116sNetConfActivity;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.TimeZone;

@SuppressLint("NewApi")
public class IP116sAPGuideFragment extends IP116sAPBaseFragment implements
		View.OnClickListener {

	private static final Log LOG = Log.getLog();

	private View view;
	private FragmentManager fragmentManager;
	private WifiManager wifiManager;
	private ImageView ip116s_process_page_imgv;
	private ImageView ip116s_process_imgv;
	private TextView ip116s_process_tv;
	private RelativeLayout ip116_process_ly1;
	private RelativeLayout ip116_process_ly2;
	private ProgressBar ip116_ap_connecting_pbar;
	private Button ip116s_next_btn;
	private Button ip116s_back_btn;
	private Button ip116s_next_btn2;
	private Dialog build;
	private TextView ip116s_ap_3g_4g;
	private LinearLayout page_ll;
	private TextView ip116_s_process_tv_3;

	private boolean isAp = false;
	public static int AP = 0; // 0未设置，1设置成功，2设置失败

	/**
	 * Static, so it outlives an instance and is set by the failure fragment; values 1 to 3 decide
	 * which page onResume, onClick and onBack draw.
	 */
	public static int pageCount = 1;

	/**
	 * Number of SSID checks in the current polling run; onResume starts it at 1 and the handler
	 * gives up once it reaches 3.
	 */
	private int count = 0;
	/**
	 * Set just before system settings are opened so the next onResume starts polling. It is
	 * cleared when polling ends, on creation, and when the view is destroyed.
	 */
	public static boolean isSetAp = false;
	/**
	 * Keeps the delayed START_ANIM message to one start per instance; the back paths call
	 * startAnim directly.
	 */
	private boolean haveStartAnim = false;
	private static final int START_ANIM = 0;
	private static final int SET_AP_WIFI = 1;

	/**
	 * Created at field initialisation, so both messages run on the looper of the thread that
	 * builds the fragment, the same thread that changes the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case START_ANIM:
				if (!haveStartAnim) {
					haveStartAnim = true;
					startAnim();
				}
				break;
			case SET_AP_WIFI:
				// Trace: onResume sets count to 1 and posts a check. A failed check raises it to 2
				// and reposts, a second failure raises it to 3 and reposts, and a third gives up,
				// so there are three checks over about three seconds.
				if (CheckCurrentSSID()) {
					AP = 1;
					// Drops any check still queued, so success is handled only once.
					handler.removeMessages(SET_AP_WIFI);
					ip116_ap_connecting_pbar.setVisibility(View.GONE);
					ip116s_next_btn.setVisibility(View.VISIBLE);
					ip116s_back_btn.setVisibility(View.VISIBLE);
					ip116s_next_btn2.setVisibility(View.VISIBLE);
					isSetAp = false;
				} else {
					if (count < 3) {
						count++;
						handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
					} else {
						AP = 2;
						ip116_ap_connecting_pbar.setVisibility(View.GONE);
						ip116s_next_btn.setVisibility(View.VISIBLE);
						ip116s_back_btn.setVisibility(View.VISIBLE);
						ip116s_next_btn2.setVisibility(View.VISIBLE);
						// Shown only after the last check fails; its OK button starts another
						// settings round, as the page-3 next button does.
						showApFailBuild();
						isSetAp = false;
					}
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared on creation so a value left by an earlier instance does not start polling on the
		// first resume.
		isSetAp = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentManager = getActivity().getSupportFragmentManager();
		view = inflater.inflate(R.layout.ip116s_frag_process_guide, null);
		initFindById();
		return view;
	}

	private void initFindById() {
		page_ll = (LinearLayout) view.findViewById(R.id.ip116s_process_page_guide_ll);
		ip116s_process_page_imgv = (ImageView) view.findViewById(R.id.ip116s_process_page_imgv);
		ip116s_process_imgv = (ImageView) view.findViewById(R.id.ip116s_process_imgv);
		ip116s_process_tv = (TextView) view.findViewById(R.id.ip116s_process_tv);
		ip116_process_ly1 = (RelativeLayout) view.findViewById(R.id.ip116_process_ly1);
		ip116_process_ly2 = (RelativeLayout) view.findViewById(R.id.ip116_process_ly2);
		ip116s_next_btn = (Button) view.findViewById(R.id.ip116s_next_btn);
		ip116s_back_btn = (Button) view.findViewById(R.id.ip116s_back_btn);
		ip116s_next_btn2 = (Button) view.findViewById(R.id.ip116s_next_btn2);
		ip116_process_ly1.setVisibility(View.VISIBLE);
		ip116_ap_connecting_pbar = (ProgressBar) view.findViewById(R.id.ip116_ap_connecting_pbar);
		ip116s_ap_3g_4g = (TextView) view.findViewById(R.id.ip116s_ap_3g_4g);
		ip116s_ap_3g_4g.setVisibility(View.VISIBLE);
		ip116_process_ly2.setVisibility(View.GONE);
		ip116s_next_btn.setOnClickListener(this);
		ip116s_back_btn.setOnClickListener(this);
		ip116s_next_btn2.setOnClickListener(this);

		ip116_s_process_tv_3 = (TextView) view.findViewById(R.id.ip116s_process_tv_3);
		ip116_s_process_tv_3.setVisibility(View.GONE);
		handler.sendEmptyMessageDelayed(START_ANIM, 200);
		// dip2px turns 10 dp into pixels for the screen density; page 2 uses 30 dp instead, set in
		// onClick.
		setPageTopLayout(SystemUtility.dip2px(getActivity(), 10.0F));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on return from system settings with isSetAp set; the buttons stay hidden until the
		// handler reports success or failure.
		if (isSetAp) {
			count = 1;
			ip116_ap_connecting_pbar.setVisibility(View.VISIBLE);
			ip116s_next_btn.setVisibility(View.GONE);
			ip116s_next_btn2.setVisibility(View.GONE);
			ip116s_back_btn.setVisibility(View.GONE);
			handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
		}
		// Redraws step 3 because the failure fragment's retry sets pageCount to 3 before switching
		// here, while initFindById builds the step-1 layout.
		if (pageCount == 3) {
			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
			ip116s_process_page_imgv.setBackgroundResource(R.drawable.ip116s_step3);
			ip116s_process_imgv.setBackgroundResource(R.drawable.ip116s_phone);
			ip116s_process_tv.setText(R.string.ip116s_process_step3);
			ip116s_process_tv.setVisibility(View.GONE);
			ip116_s_process_tv_3.setVisibility(View.VISIBLE);
			ip116s_next_btn.setText(getString(R.string.ip116s_process_wifi_list));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ip116s_next_btn:
			// With pageCount 2 this button does nothing; page 3 is reached through next_btn2.
			if (pageCount == 1) {
				ip116s_ap_3g_4g.setVisibility(View.GONE);
				ip116_process_ly1.setVisibility(View.GONE);
				ip116_process_ly2.setVisibility(View.VISIBLE);
				// 改变布局
				ip116s_process_page_imgv.setBackgroundResource(R.drawable.ip116s_step2);
				ip116s_process_imgv.setBackgroundResource(R.drawable.ip116s_ip116_2);
				ip116s_process_tv.setText(R.string.ip116s_process_step2);
				pageCount = 2;
				setPageTopLayout(SystemUtility.dip2px(getActivity(), 30.0F));
			} else if (pageCount == 3) {
				// AP becomes 1 only after a successful SSID check, so the phone must be on the
				// device's network before this page moves on.
				if (AP == 1) {
					String timeZoneName = TimeZone.getDefault().getID();
					NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all", timeZoneName);// 获取wifi和配置时区
					((IP116sNetConfActivity) getActivity()).switchFrag("IP116sAPGetWiFiFragment");

				} else {
					// Reset here, though onResume sets count to 1 again before polling starts.
					count = 0;
					isSetAp = true;
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				}
			}
			break;
		case R.id.ip116s_back_btn:
			// Goes straight to page 1 from any page, restoring the step-1 image, texts, button
			// label and animation.
			pageCount = 1;
			ip116s_ap_3g_4g.setVisibility(View.VISIBLE);
			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
			ip116s_process_page_imgv.setBackgroundResource(R.drawable.ip116s_step1);
			ip116s_process_imgv.setBackgroundResource(R.drawable.ip116s_ip116_1);
			ip116s_process_tv.setText(R.string.ip116s_process_step1);
			ip116s_process_tv.setVisibility(View.VISIBLE);
			ip116_s_process_tv_3.setVisibility(View.GONE);
			ip116s_next_btn.setText(getString(R.string.selnevik_next));
			startAnim();
			break;
		case R.id.ip116s_next_btn2:
			pageCount = 3;
			ip116s_ap_3g_4g.setVisibility(View.GONE);
			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
			ip116s_process_page_imgv.setBackgroundResource(R.drawable.ip116s_step3);
			ip116s_process_imgv.setBackgroundResource(R.drawable.ip116s_phone);
			ip116s_process_tv.setText(R.string.ip116s_process_step3);
			ip116s_next_btn.setText(getString(R.string.ip116s_process_wifi_list));
			ip116s_process_tv.setVisibility(View.GONE);
			ip116_s_process_tv_3.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 检查SSID
	private boolean CheckCurrentSSID() {
		// True only when a network is connected, Wi-Fi is on and the SSID contains "P70". getSSID
		// usually wraps the name in double quotes, which are turned into spaces and trimmed. The
		// match is a case-sensitive substring, and any exception gives false.
		try {
			wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (isNetworkAvailable() && wifiManager.isWifiEnabled()) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String ssid = wifiInfo.getSSID();
				if (ssid != null&& ssid.replace('\"',' ').trim().contains("P70")) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	private void showApFailBuild() {
		// Dismisses a dialog still open so repeated failures do not stack dialogs.
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		// The window is sized and filled after show(), and the buttons are looked up only after
		// the content view is set.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ap_wifi_fail_connection);
		Button ok_btn = (Button) build.findViewById(R.id.prv_dialog_ok);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
				count = 0;
				isSetAp = true;
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
		Button cancel_btn = (Button) build.findViewById(R.id.prv_dialog_cancel);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				build.dismiss();
			}
		});
	}

	// 启动动画
	private void startAnim() {
		// Resets the top margin to the page-1 value before setting the animated background; the
		// cast requires that drawable to be an animation list.
		setPageTopLayout(SystemUtility.dip2px(getActivity(), 10.0F));
		ip116s_process_imgv
				.setBackgroundResource(R.drawable.ip116_ap_wifi_anim);
		AnimationDrawable ad = (AnimationDrawable) ip116s_process_imgv
				.getBackground();
		ad.start();
	}

	private void setPageTopLayout(int value) {
		// The cast requires page_ll's parent to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) page_ll.getLayoutParams();
		layoutParams.topMargin = value;
		page_ll.setLayoutParams(layoutParams);
	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connManger;
		NetworkInfo info;
		try {
			connManger = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			info = connManger.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean onBack() {
		if (pageCount == 3) {
			ip116s_ap_3g_4g.setVisibility(View.GONE);
			ip116_process_ly1.setVisibility(View.GONE);
			ip116_process_ly2.setVisibility(View.VISIBLE);
			ip116s_process_page_imgv.setBackgroundResource(R.drawable.ip116s_step2);
			ip116s_process_imgv.setBackgroundResource(R.drawable.ip116s_ip116_2);
			ip116s_process_tv.setText(R.string.ip116s_process_step2);
			ip116s_process_tv.setVisibility(View.VISIBLE);
			ip116_s_process_tv_3.setVisibility(View.GONE);
			pageCount = 2;
		} else if (pageCount == 2) {
			pageCount = 1;
			ip116s_ap_3g_4g.setVisibility(View.VISIBLE);
			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
			ip116s_process_page_imgv.setBackgroundResource(R.drawable.ip116s_step1);
			startAnim();
			ip116s_process_tv.setText(R.string.ip116s_process_step1);
			ip116s_next_btn.setText(getString(R.string.selnevik_next));
		} else if (pageCount == 1) {
			getActivity().finish();
		}
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 释放资源
		handler.removeCallbacksAndMessages(null);
		if (build != null) {
			build.dismiss();
			build = null;
		}
		ip116s_process_imgv.setBackground(null);
		ip116s_process_imgv = null;
		System.gc();
		// Resetting the shared statics makes the next guide instance start on page 1 with no
		// result and no polling.
		AP = 0;
		isSetAp = false;
		pageCount = 1;
	}

}
