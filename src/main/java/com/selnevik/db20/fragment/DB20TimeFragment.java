/*
 * Shows and changes two device time settings: the date display format and the time zone. findViews
 * reads the cached zone name and format index for the current gid from mMemoryCache and shows the
 * format as one of three localized orders. onBirthCallBack takes a chosen format position, caches
 * it and sends it to the device. Confirming the zone dialog sends the phone's default zone ID, and
 * that zone is cached only after a TimeSynchronizeEvent reports OK.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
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

import com.base.event.RecvIOCtrlRESP;
import com.base.event.TimeSynchronizeEvent;
import com.selnevik.db20.view.DB20TimeWheel;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DB20TimeFragment extends DB20SettingBaseFragment {
	private View view; // 主管控设置的主对象
	private static final Log LOG = Log.getLog();
	private FragmentManager ftm;
	private TextView timeTextFormat;
	private LinearLayout timeLinearDate,timeZoneLinear;
	/**
	 * Zone ID last read from the cache or last sent to the device; the TimeSynchronizeEvent
	 * handler caches whatever this holds when the reply arrives.
	 */
	private String timeZoneID;
	private List<String> dateList = new ArrayList<String>();
	/**
	 * Chosen date format as a decimal string index into dateList, 0 to 2; every use parses it with
	 * Integer.valueOf.
	 */
	private String formatType = "0";
	private static final String TIMEZONE = "timezone";
	private ImageView totimezone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout params on the layout's root are not resolved
		// against the container.
		view = inflater.inflate(R.layout.db20_frag_timezone, null);
		ftm = getActivity().getSupportFragmentManager();
		showActionTitle();
		initActionTitle();
		hideMainBottom();
		findViews();
		return view;
	}

	/**
	 * 查找view对象(时区,设备时间,同步时间)
	 */
	private void findViews() {
		timeZoneLinear = (LinearLayout) view.findViewById(R.id.timeLinearZone);
		timeLinearDate = (LinearLayout) view.findViewById(R.id.timeLinearFormat);
		timeTextFormat = (TextView) view.findViewById(R.id.timeTextFormat);
		totimezone= (ImageView) view.findViewById(R.id.totimezone);
		timeZoneID = mMemoryCache.get(gid + "tz_name");
		
		timeZoneLinear.setOnClickListener(this);
		timeLinearDate.setOnClickListener(this);
		String strYear=getResources().getString(R.string.selnevik_year);
		String strMonth=getResources().getString(R.string.selnevik_month);
		String strDay=getResources().getString(R.string.selnevik_day);
		// Index 0 is year/month/day, 1 is month/day/year and 2 is day/month/year, each built from
		// localized words; the cache and sendSetDeviceTimeFormat use these same indices.
		dateList.add(strYear + " / " + strMonth + " / " + strDay);
		dateList.add(strMonth + " / " + strDay + " / " + strYear);
		dateList.add(strDay + " / " + strMonth + " / " + strYear);
		timeTextFormat.setText(dateList.get(2));
		formatType = mMemoryCache.get(gid + "date_format");
		// The cached value replaces the default of index 2; a value other than "0", "1" or "2"
		// makes Integer.valueOf or dateList.get throw. Example: "1" shows the month / day / year
		// label.
		timeTextFormat.setText(dateList.get(Integer.valueOf(formatType)));
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 顶部标题的初始化方法
	 */
	private void initActionTitle() {
		setActionTitle();
		ImageButton action_menu = (ImageButton) getActivity().findViewById(
				R.id.db20_action_menuAndback);
		RelativeLayout db20_action_title_background = (RelativeLayout) getActivity().findViewById(
				R.id.db20_action_title_background);		
		
		action_menu.setImageResource(R.drawable.pt180_ic_left_back);
		TextView db20_action_center_title_name = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
		db20_action_center_title_name.setText(R.string.db20_timesetting);
		db20_action_center_title_name.setVisibility(View.VISIBLE);
		action_menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_action_menuAndback:// 点返回操作
			ftm.popBackStack();
			break;
		case R.id.timeLinearFormat:// 日期格式
			// The wheel gets this fragment and starts at the current format index, so it opens on
			// the format now shown.
			DB20TimeWheel dialog=new DB20TimeWheel(getActivity(),DB20TimeFragment.this);
			dialog.setSelection(Integer.valueOf(formatType));
			dialog.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.timeLinearZone:// 发送时区
			sendTimeZone();
			break;
		}
	}

	/**
	 * 时区
	 */
	private void getTimeZone() {
	}

	/**
	 * 发送时区数据
	 */
	private void sendTimeZone() {
		// Nothing is sent until the OK button is pressed; cancel only closes the dialog.
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();

		// The dialog window fills the screen in both directions.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		window.setContentView(R.layout.db20_dialog_custom);
		RelativeLayout background = (RelativeLayout) dialog
				.findViewById(com.module.view.R.id.dialog_background);
		TextView remind_text = (TextView) dialog.findViewById(R.id.remind_text);
		TextView dialog_message = (TextView) dialog.findViewById(R.id.content_text);
		dialog_message.setText(R.string.db20_set_synchronize_msg);
		remind_text.setText(R.string.Reminder);
		Button cancel_button = (Button) dialog.findViewById(R.id.custom_dialog_cancel);
		Button ok_button = (Button) dialog.findViewById(R.id.custom_dialog_ok);
		cancel_button.setBackgroundResource(R.drawable.db20_bt_left_gray_selector);
		cancel_button.setTextColor(getResources().getColor(R.color.db20_gray));
		ok_button.setBackgroundResource(com.module.cloud.R.drawable.db20_bt_right_blue_selector);
		ok_button.setTextColor(getResources().getColor(com.module.base.R.color.white));

		cancel_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				TimeZone tzDefault = TimeZone.getDefault();
				// The device gets the phone's current default zone, not one picked on this screen,
				// and timeZoneID is overwritten before sending, so the success handler caches that
				// same ID.
				timeZoneID = tzDefault.getID();
				TimeZone tz = TimeZone.getTimeZone(timeZoneID);
				String rawOffset = tz.getDisplayName(false, TimeZone.SHORT);
				sendSetTimezone(timeZoneID);
			}
		});
	}
	
	/**
	 * 时间格式的回调方法
	 */
	public void onBirthCallBack(int postion, String birthDay) {
		timeTextFormat.setText(birthDay);
		formatType  = postion +"";
		// formatType and the cache change at once, without waiting for a device reply. Example:
		// position 2 stores "2" and sends 2.
		mMemoryCache.set(gid + "date_format", postion + "");
		sendSetDeviceTimeFormat(Integer.valueOf(formatType));
	}

	@Override
	public void onEventMainThread(RecvIOCtrlRESP base) {
	}
	public void onEventMainThread(TimeSynchronizeEvent event) {
		String msg = event.msg;
		// A null or empty message is ignored and shows no toast.
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		// Any message containing OK counts as success, and only then is the zone cached under gid
		// + "tz_name".
		if (msg.contains("OK")) {
			mMemoryCache.set(gid + "tz_name", timeZoneID);
			ToastUtil.showToast(R.string.db20_time_set_success);
		}else{
			ToastUtil.showToast(R.string.db20_time_set_fail);
		}
	}

}
