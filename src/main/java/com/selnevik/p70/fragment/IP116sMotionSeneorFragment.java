/*
 * Shows and edits a device's motion sensor settings: an on/off switch, a timed-schedule switch
 * with start and end times, and a sensitivity index. Values are read from mMemoryCache under keys
 * made of the device id plus a suffix, on resume and on each ResponseMessageEvent from the event
 * bus, then pushed into the switches and time labels. Start and end times are picked in a wheel
 * popup tagged START or END, whose choice comes back through onBirthCallBack. When the fragment
 * stops, the switches, both labels and indexDistance are packed into integers and passed to
 * sendSetInternalPirMode_H.
 */
package com.selnevik.p70.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.view.SetPirDistanceWindow;
import com.selnevik.custom.view.SetPirTimingWheelPopupWindow;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

/**
 * Stays registered with the event bus from onCreate until onDestroy, a span wider than the life of
 * its view.
 */
public class IP116sMotionSeneorFragment extends IP116sSettingBaseFragment {

	private View view;

	private FragmentManager ftm;

	private SetPirDistanceWindow menuWindowSelectPic;

	private LinearLayout pir_time, pir_time_set;
	private LinearLayout pir_set_star, pir_set_end;
	private TextView pir_set_star_tv, pir_set_end_tv;
	private RelativeLayout Distance_rl;
	private TextView distance_tv,time_tv;

	private SwitchButton mMotionTimingSwitchBtn, mNightvisionSwitchBtn;


	/**
	 * Hold "0" or "1" strings: filled from the cache in updateViewDevice and overwritten from the
	 * switches in setPirPT180H.
	 */
	private String pirMode_status, pirTime_status, pirstrength_status;
	/**
	 * Two-character hour and minute strings for the current start and end times; they seed the
	 * wheel popup. pirStart is only scratch space for reading the labels.
	 */
	private String pirStart, hour_start, minute_start;
	private String hour_end, minute_end;
	/**
	 * indexDistance is 0, 1 or 2 (low, medium, high) and is sent as the last argument of the
	 * setting.
	 */
	private int indexDistance, hourint, minint;
	// Set once the user picks a distance, so later replies no longer replace the pick.
	private boolean distancePicked;

	/**
	 * HH:MM text decoded from the cache; each keeps its previous value when the cache has no
	 * entry.
	 */
	private String pir_start_tm, pir_end_tm;

	private String gid;

	/**
	 * Latest wheel popup; its tag tells onBirthCallBack which label the picked time belongs to.
	 */
	private SetPirTimingWheelPopupWindow DeviceWindow;


	private static final String START = "START";
	private static final String END = "END";

	/**
	 * Dismisses the distance window, then maps its three buttons to indices 0, 1 and 2 with
	 * matching label text. Any click, even on another id, sets distancePicked.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindowSelectPic.dismiss();
			distancePicked = true;
			switch (v.getId()) {
				case R.id.btn_take_photo:
					indexDistance = 0;
					distance_tv.setText(R.string.low);
					break;
				case R.id.btn_pick_photo:
					indexDistance = 1;
					distance_tv.setText(R.string.medium);
					break;
				case R.id.btn_cancel:
					indexDistance =2;
					distance_tv.setText(R.string.high);
					break;
				default:
					break;
			}
		}
	};
	private static final Log LOG = Log.getLog();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_motion_senesor, null);
		// The device id is the prefix of every cache key read in updateViewDevice.
		gid = getCache().getIP116DeviceId();
		ftm = getActivity().getSupportFragmentManager();

		initActionTitle();
		initView();
		return view;
	}

	private void initActionTitle() {

		setActionTitle();
		// The title bar views belong to the hosting activity, so this screen rewrites its title
		// and back button each time its view is created.
		final ImageButton ib = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		TextView tv = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
	    tv.setText(R.string.ip116_frag_motion_detecton);
		ib.setImageResource(R.drawable.w020_h_back);
		tv.setVisibility(View.VISIBLE);
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ftm.popBackStack();
			}
		});
	}

	private void initView() {
		pir_time_set = (LinearLayout) view.findViewById(R.id.pir_time_set);
		pir_time_set.setVisibility(View.GONE);

		pir_set_star = (LinearLayout) view.findViewById(R.id.pir_set_star);
		pir_set_star.setOnClickListener(this);
		pir_set_end = (LinearLayout) view.findViewById(R.id.pir_set_end);
		pir_set_end.setOnClickListener(this);
		pir_set_star_tv = (TextView) view.findViewById(R.id.pir_set_star_tv);
		pir_set_end_tv = (TextView) view.findViewById(R.id.pir_set_end_tv);
		pir_time = (LinearLayout) view.findViewById(R.id.pir_time);

		distance_tv = (TextView) view.findViewById(R.id.distance_tv);
		Distance_rl = (RelativeLayout) view.findViewById(R.id.Distance_rl);
		Distance_rl.setOnClickListener(this);

		mMotionTimingSwitchBtn = (SwitchButton) view.findViewById(R.id.MotionTimingSwitchBtn);
		mNightvisionSwitchBtn = (SwitchButton) view.findViewById(R.id.NightVisionSwitchBtn);

		// Only changes visibility; the checked state itself is read back from isChecked in
		// setPirPT180H.
		mNightvisionSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pir_time.setVisibility(View.VISIBLE);
					Distance_rl.setVisibility(View.VISIBLE);
				} else {
					pir_time.setVisibility(View.GONE);
					Distance_rl.setVisibility(View.GONE);
				}
			}
		});
		mMotionTimingSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pir_time_set.setVisibility(View.VISIBLE);
				} else {
					pir_time_set.setVisibility(View.GONE);
				}
			}
		});
		// Seeds the times from the labels' layout text: the first two characters are the hour and
		// the last two the minute, so "08:30" gives "08" and "30".
		pirStart = pir_set_star_tv.getText().toString();
		hour_start = pirStart.substring(0, 2);
		minute_start = pirStart.substring(pirStart.length() - 2, pirStart.length());

		pirStart = pir_set_end_tv.getText().toString();
		hour_end = pirStart.substring(0, 2);
		minute_end = pirStart.substring(pirStart.length() - 2, pirStart.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Replacing this fragment stops it, which runs onStop and sends the current settings
			// before the zone screen opens; the back stack entry lets back return here.
			case R.id.Distance_rl:
				FragmentTransaction tx = ftm.beginTransaction();
				tx.replace(R.id.content_frame, new IP116sMotionZoneFragment());
				tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				tx.addToBackStack(null);
				tx.commit();
				break;
			case R.id.pir_set_star:
				time_tv=pir_set_star_tv;
				// A stored hour of 24 or more is clamped to 23:59 before the wheel opens, so a
				// value like 2400 still opens at a valid time.
				hourint = Integer.valueOf(hour_start);
				minint = Integer.valueOf(minute_start);
				if (hourint >= 24) {
					hourint = 23;
					minint = 59;
				}
				DeviceWindow = new SetPirTimingWheelPopupWindow(getActivity(), this, hourint, minint);
				DeviceWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.CENTER | Gravity.BOTTOM,
						0, 0);
				// The tag is what onBirthCallBack later checks to route the picked time to the
				// start label.
				DeviceWindow.setTag(START);
				break;
			case R.id.pir_set_end:
				time_tv=pir_set_end_tv;
				hourint = Integer.valueOf(hour_end);
				minint = Integer.valueOf(minute_end);
				if (hourint >= 24) {
					hourint = 23;
					minint = 59;
				}
				DeviceWindow = new SetPirTimingWheelPopupWindow(getActivity(), this, hourint, minint);
				DeviceWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.CENTER | Gravity.BOTTOM,
						0, 0);
				DeviceWindow.setTag(END);
				break;
			default:
				break;
		}
	}


	/**
	 * Converts each switch to 0 or 1 and each label to an HHMM integer, then sends everything in
	 * one call.
	 */
	private void setPirPT180H() {
		if (mNightvisionSwitchBtn.isChecked()) {
			pirMode_status = "1";
		} else {
			pirMode_status = "0";
		}
		if (mMotionTimingSwitchBtn.isChecked()) {
			pirTime_status = "1";
		} else {
			pirTime_status = "0";
		}

		int modevalue = Integer.valueOf(pirMode_status);
		int timevalue = Integer.valueOf(pirTime_status);


		String start = pir_set_star_tv.getText().toString();
		String end = pir_set_end_tv.getText().toString();
		int start_value = 0, end_value = 0;
		if (start != null && end != null) {
			String start_hour = start.substring(0, 2);
			String start_minute = start.substring(3, 5);
			// Expects labels in "HH:MM" form: "07:30" gives 7 * 100 + 30 = 730.
			start_value = (Integer.valueOf(start_hour) * 100 + Integer.valueOf(start_minute));
			String end_hour = end.substring(0, 2);
			String end_minute = end.substring(3, 5);
			end_value = (Integer.valueOf(end_hour) * 100 + Integer.valueOf(end_minute));
		}

		sendSetInternalPirMode_H(modevalue, timevalue, start_value, end_value, indexDistance);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateViewDevice();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Runs on every stop, so leaving the screen by any route pushes the displayed settings to
		// the device.
		setPirPT180H();
	}

	public void onEvent(EventMessage event) {

	}

	/**
	 * Each reply re-reads the cache, so values arriving while the screen is open replace what is
	 * shown.
	 */
	public void onEventMainThread(ResponseMessageEvent event) {
		updateViewDevice();
	}

	private void updateViewDevice() {

		pirMode_status = mMemoryCache.get(gid + "pir_sn_mode");
		pirstrength_status = mMemoryCache.get(gid + "pir_sensitivity");
		// A cached sensitivity applies only until the user picks a distance, and an empty string
		// is skipped so Integer.valueOf is never given "".
		if (!distancePicked && pirstrength_status != null && pirstrength_status.length() != 0) {
			indexDistance = Integer.valueOf(pirstrength_status);
		}
		pirTime_status = mMemoryCache.get(gid + "pir_tm_state");

		String pir_start_tm_s = mMemoryCache.get(gid + "pir_start_tm");
		String pir_end_tm_s = mMemoryCache.get(gid + "pir_end_tm");

		if (pir_start_tm_s != null) {
			// The cache stores HHMM as one number: 730 gives hour 7 and minute 30, shown as
			// "07:30"; 2405 has hour 24 and becomes "23:59".
			int value = Integer.valueOf(pir_start_tm_s);
			int hour = value / 100;
			int minute = value % 100;
			String hour_s, minute_s;
			if (hour < 10) {
				hour_s = "0" + hour;
			} else {
				hour_s = "" + hour;
			}
			if (minute < 10) {
				minute_s = "0" + minute;
			} else {
				minute_s = "" + minute;
			}
			if (hour >= 24) {
				hour_s = "23";
				minute_s = "59";
			}
			pir_start_tm = hour_s + ":" + minute_s;
		}
		if (pir_end_tm_s != null) {
			// Same decoding as the start time, e.g. 1805 becomes "18:05".
			int value = Integer.valueOf(pir_end_tm_s);
			int hour = value / 100;
			int minute = value % 100;
			String hour_s, minute_s;
			if (hour < 10) {
				hour_s = "0" + hour;
			} else {
				hour_s = "" + hour;
			}
			if (minute < 10) {
				minute_s = "0" + minute;
			} else {
				minute_s = "" + minute;
			}
			if (hour >= 24) {
				hour_s = "23";
				minute_s = "59";
			}
			pir_end_tm = hour_s + ":" + minute_s;
		}

		LOG.i("pirMode==" + pirMode_status);

		// With no mode cached, both rows are hidden and the labels and switches keep their current
		// state.
		if (pirMode_status == null || pirMode_status.length() == 0) {

			pir_time.setVisibility(View.GONE);
			Distance_rl.setVisibility(View.GONE);
			return;

		}
		if (pir_start_tm != null && pir_start_tm.length() != 0) {
			pir_set_star_tv.setText(pir_start_tm);
		}
		if (pir_end_tm != null && pir_end_tm.length() != 0) {
			pir_set_end_tv.setText(pir_end_tm);
		}

		LOG.i("pirstrength_status==" + pirstrength_status);
		LOG.i("pirTime_status==" + pirTime_status);

		// Values other than "0" or "1" leave the switch and rows as they are.
		if (pirMode_status.equals("0")) {
			mNightvisionSwitchBtn.setChecked(false);
			pir_time.setVisibility(View.GONE);
			Distance_rl.setVisibility(View.GONE);
		} else if (pirMode_status.equals("1")) {
			mNightvisionSwitchBtn.setChecked(true);
			pir_time.setVisibility(View.VISIBLE);
			Distance_rl.setVisibility(View.VISIBLE);
		}

		if (pirTime_status.equals("0")) {
			mMotionTimingSwitchBtn.setChecked(false);
			pir_time_set.setVisibility(View.GONE);
		} else if (pirTime_status.equals("1")) {
			mMotionTimingSwitchBtn.setChecked(true);
			pir_time_set.setVisibility(View.VISIBLE);
		}
		// Re-reads the labels so the next wheel popup opens at the time now displayed.
		pirStart = pir_set_star_tv.getText().toString();
		hour_start = pirStart.substring(0, 2);
		minute_start = pirStart.substring(pirStart.length() - 2, pirStart.length());
		pirStart = pir_set_end_tv.getText().toString();
		hour_end = pirStart.substring(0, 2);
		minute_end = pirStart.substring(pirStart.length() - 2, pirStart.length());

	}

	/**
	 * Builds a tip dialog showing the given string resource id, closed by its button or a touch
	 * outside.
	 */
	private void showBuild(int id) {
		final Dialog dialog_build = new Dialog(mContext, R.style.dialog);
		dialog_build.show();
		Window window = dialog_build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_tips);
		dialog_build.setCanceledOnTouchOutside(true);

		TextView msg_textView=(TextView)dialog_build.findViewById(com.module.cloud.R.id.tips_tv);
		msg_textView.setText(id);

		Button button = (Button) dialog_build.findViewById(R.id.selnevik_tips_btn);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_build.dismiss();
			}
		});
	}

	/**
	 * Anything not tagged START is treated as the end time. The label becomes hour + ":" + minute,
	 * so the "HH:MM" parsing in setPirPT180H relies on the popup giving two-character strings.
	 */
	public void onBirthCallBack(String hour, String minute) {
		if (START.equals(DeviceWindow.getTag())) {
			hour_start = hour;
			minute_start = minute;
			pir_set_star_tv.setText(hour+":"+minute);
		} else {
			hour_end = hour;
			minute_end = minute;
			pir_set_end_tv.setText(hour+":"+minute);
		}
	}
	/**
	 * Drops one leading zero from the hour and concatenates the minute: "07" and "30" give 730,
	 * "12" and "05" give 1205.
	 */
	private int time2Num(String hour,String minute){
		String time = "";
		if(hour.startsWith("0")){
			hour = hour.substring(1);
		}
		time = hour +minute;
		return Integer.valueOf(time);
	}

	@Override
	public boolean onBack() {
		ftm.popBackStack();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBusFactory.getInstance().unregister(this);
	}
}
