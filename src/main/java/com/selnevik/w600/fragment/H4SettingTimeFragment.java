/*
 * Shows the device's date display format and lets the user change it or push the phone's time zone
 * and clock to the device. The format is an index (1 month/day/year, 2 day/month/year, anything
 * else year/month/day). The index is kept in the app cache and in the index field. initView
 * renders the cached index, and replies carrying DateFormat overwrite it. A choice passed to
 * onBirthCallBack is rendered, sent with sendSetTimeFormat and cached. The sync row opens a
 * confirmation dialog; YES sends the zone and epoch seconds, and the set_timeinfo reply shows a
 * result dialog.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;
import com.selnevik.w600.view.H4DeviceTimeWheelPopupWindow;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingTimeFragment extends H4BaseFragment implements
		View.OnClickListener {

	private RelativeLayout mTitlt_rl;
	private FragmentManager fm;

	private RelativeLayout mSyncTimeRl, mDateFormatRl;
	private TextView mSyncTime, mDateFormat;

	private H4DeviceTimeWheelPopupWindow DeviceWindow;

	private String timeZoneID;

	private String dataFormat = "yyyy/MM/dd";

	private int index;// selected date format index
	private String currentGid;

	private String tm_fm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		View view = inflater.inflate(R.layout.aw1_fragment_setting_time, null);
		sendGetTimeFormat();
		currentGid = getCache().getW600Gid();
		initView(view);
		initActionTitle();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Here "message" and "response" must be nested JSON objects. A set_timeinfo reply carrying a
	 * status shows success only for "ok" and returns early, so it never changes the format. Any
	 * other reply is checked for DateFormat.
	 */
	public void onEventMainThread(ResponseMessageEvent event) {
		String message = event.getMsg();

		try {
			JSONObject messageObject = new JSONObject(message)
					.getJSONObject("message").getJSONObject("response");
			if ("set_timeinfo".equals(messageObject.getString("action"))
					&& messageObject.has("status")) {
				if ("ok".equals(messageObject.getString("status"))) {
					showResultDialog(R.string.ip116_time_set_success);
				} else {
					showResultDialog(R.string.ip116_time_set_fail);
				}
				return;
			}
			if (messageObject.has("DateFormat")) {
				String json = messageObject.getString("DateFormat");
				Log.e("json", json);
				// A null or empty DateFormat falls back to index 0, which renders as
				// year/month/day; "2", for example, gives index 2 and day/month/year.
				if (json != null && !TextUtils.equals(json, "")) {
					index = Integer.valueOf(json);
				} else {
					index = 0;
				}
				// Stored as text, for example index 1 becomes "1"; initView later reads it back
				// through getDeviceTime as an int.
				mApp.getCache().setDeviceTime(index + "");
				getDate(index, dataFormat);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A full-screen dialog whose single button only dismisses it; resId picks the success or
	 * failure text.
	 */
	private void showResultDialog(int resId) {
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.w120s_dialog_shared_setting);
		TextView textError = (TextView) dialog
				.findViewById(R.id.text_content);
		textError.setText(resId);
		Button btn = (Button) dialog.findViewById(R.id.btn);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

			}
		});
	}

	private void initActionTitle() {
		ImageButton actionBack = ((ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback));
		ImageButton actionRightEdit = ((ImageButton) getActivity()
				.findViewById(com.module.cloud.R.id.action_right_right_image));
		TextView tvActionTitle = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		tvActionTitle.setVisibility(View.VISIBLE);
		tvActionTitle.setTextColor(getResources().getColor(
				com.module.base.R.color.white));
		tvActionTitle.setText(R.string.w120_set_time);
		actionBack.setImageResource(R.drawable.w020_h_back);
		actionBack.setColorFilter(getResources().getColor(
				com.module.base.R.color.white));
		actionRightEdit.setImageResource(R.drawable.aw1s_sure);
		actionRightEdit.setVisibility(View.GONE);

		actionBack.setOnClickListener(this);
		actionRightEdit.setOnClickListener(this);

	}

	private void initView(View view) {
		mSyncTimeRl = (RelativeLayout) view.findViewById(R.id.rl_sync_time);
		mSyncTimeRl.setOnClickListener(this);

		mSyncTime = (TextView) view.findViewById(R.id.text_sync_time_value);

		mDateFormatRl = (RelativeLayout) view.findViewById(R.id.rl_date_format);
		mDateFormatRl.setOnClickListener(this);

		mDateFormat = (TextView) view.findViewById(R.id.text_date_format_value);
		// Starts from the cached index so the screen shows a format before the device replies.
		index = mApp.getCache().getDeviceTime();
		Log.e("-----index-->", index + "");
		getDate(index, dataFormat);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			// Both title-bar buttons cache the current index before popping. The confirm button is
			// hidden in initActionTitle.
			mApp.getCache().setDeviceTime(index + "");
			fm.popBackStack();
			break;
		case com.module.cloud.R.id.action_right_right_image:
			mApp.getCache().setDeviceTime(index + "");

			fm.popBackStack();
			break;
		case R.id.rl_sync_time:

			sendTimeZone();

			break;
		case R.id.rl_date_format:
			// The popup receives this fragment and the current index, so the wheel can start at
			// the format already shown.
			DeviceWindow = new H4DeviceTimeWheelPopupWindow(getActivity(),
					this, index);
			DeviceWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			DeviceWindow.showAtLocation(
					(View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Only builds the confirmation dialog; nothing goes to the device unless YES is tapped.
	 */
	private void sendTimeZone() {
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.aw1s_dialog_format);

		LinearLayout back_rlPRV = (LinearLayout) dialog
				.findViewById(R.id.prv_background);
		back_rlPRV.setVisibility(View.VISIBLE);

		LinearLayout back_rl = (LinearLayout) dialog
				.findViewById(R.id.dialog_back);
		back_rl.setVisibility(View.GONE);

		Button cancel = (Button) dialog.findViewById(R.id.btn_left);
		Button submit = (Button) dialog.findViewById(R.id.btn_right);
		TextView title = (TextView) dialog.findViewById(R.id.text_title);
		TextView content = (TextView) dialog.findViewById(R.id.text_content);
		submit.setText(R.string.YES);
		cancel.setText(R.string.NO);
		title.setText(R.string.Reminder);
		content.setText(R.string.aw1s_time_dialog_content);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the phone's default time zone ID, read when YES is tapped rather than when
				// the dialog opens.
				TimeZone timeZone = TimeZone.getDefault();
				timeZoneID = timeZone.getID();

				// Whole seconds since the epoch, with milliseconds dropped by integer division:
				// 1700000000123 ms becomes "1700000000".
				long time = System.currentTimeMillis() / 1000;
				sendSetTimezone(timeZoneID, time + "");

				dialog.dismiss();

			}
		});
	}

	/**
	 * Builds a pattern from the localized year, month and day words, not an actual date. Index 1
	 * gives month/day/year, 2 gives day/month/year, and 0 or any other value gives year/month/day.
	 */
	public void getDate(int index, String format) {

		String year = getString(R.string.selnevik_year);
		String month = getString(R.string.selnevik_month);
		String day = getString(R.string.selnevik_day);
		String date;
		if (index == 1) {
			date = month + "/" + day + "/" + year;
		} else if (index == 2) {
			date = day + "/" + month + "/" + year;
		} else {
			date = year + "/" + month + "/" + day;
		}
		mDateFormat.setText(date);
	}

	/**
	 * The order is: store the new index, redraw the label, send it to the device, then cache it so
	 * a reopened screen starts from it.
	 */
	public void onBirthCallBack(int timeIndex, String format) {
		this.index = timeIndex;
		getDate(index, dataFormat);
		sendSetTimeFormat(index + "");
		mApp.getCache().setDeviceTime(index + "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	/*
	 * back
	 */
	@Override
	public boolean onBack() {
		// Pops without touching the cache, which each format change has already updated.
		fm.popBackStack();
		return super.onBack();
	}
}
