package com.selnevik.w120fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnevik.w120plus.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The records of the days picked on the calendar (arguments "TimeDate" for the title, "startTime"
 * and "endTime" in epoch seconds, "mAlarmType" all or alarm): the records list, its pages asked
 * for within that period.
 */
public class W120ScreenRecordsFragment extends W120RecordsFragment {
	private int startTime;
	private int endTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = getArguments().getInt("startTime");
		endTime = getArguments().getInt("endTime");
		mAlarmType = getArguments().getString("mAlarmType", "all");
	}

	/** One page of the period, as W120RecordsFragment asks for the first one. */
	@Override
	protected void getHistoryInfo(String ala_type, int page) {
		JSONObject period = new JSONObject();
		try {
			// A single day is sent as its start on both ends, one day back.
			period.put("start", startTime == endTime ? endTime - 86400 : startTime);
			period.put("end", startTime == endTime ? endTime - 86400 : endTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		seq = (int) (Math.random() * 100);
		getCalendarHistoryInfo(seq, System.currentTimeMillis(), "period", period, ala_type, page);
	}

	/** The records title bar, with the period as title instead of the calendar and the tabs. */
	@Override
	protected void initTitleBarLayout() {
		super.initTitleBarLayout();
		getActivity().findViewById(R.id.title_right_image).setVisibility(View.GONE);
		getActivity().findViewById(com.module.cloud.R.id.title_conent1).setVisibility(View.GONE);
		TextView title = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
		title.setVisibility(View.VISIBLE);
		title.setText(getArguments().getString("TimeDate"));
	}
}
