/*
 * Shows and edits a list of timed schedule entries and writes them back as JSON. Each entry has an
 * on/off flag, a time, an action and a seven-day repeat mask. On resume, updateTimeGroup parses
 * the cached JSON array into TimeGroup objects, and initLayout inflates one row per entry, tagging
 * each row's views with its list index. Row listeners copy that index into groupIndex, which the
 * popup handlers itemsOnClick and onBirthCallBack then use to find both the TimeGroup and its row,
 * so rows must stay in list order. The confirm button calls sendSetSeneTime, which serializes the
 * list only when isCheck shows a user edit.
 */
package com.selnevik.w120fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.custom.view.SelectModePopupWindow;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.aw1SetGroupTimeWheelPopupWindow;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W120TimedGroupFragment extends SelnevikBaseFragment implements OnClickListener {

	private LinearLayout group_ll;
	/**
	 * Six row labels filled in initView; initLayout reads one per row, so the cached list may hold
	 * at most six entries.
	 */
	private String[] groupList;
	private RelativeLayout mTitlt_rl;
	private ImageButton actionBack;
	private TextView menuLeftName;
	/**
	 * One TimeGroup per cached entry, in the same order as the rows in group_ll; cleared and
	 * refilled on every resume.
	 */
	private List<TimeGroup> mTimeGroupList = new ArrayList<TimeGroup>();
	private SelectModePopupWindow selectModeWindow;
	/**
	 * Set by user edits; sendSetSeneTime sends nothing while it is false.
	 */
	private boolean isCheck;
	private View view;
	private static final Log LOG = Log.getLog();
	/**
	 * Index of the row last touched. Row listeners set it, and the popup handlers read it because
	 * they have no row of their own.
	 */
	private int groupIndex = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The list and rows are cleared before reloading so that repeated resumes do not append
		// duplicate rows, and the screen starts unedited.
		mTimeGroupList.clear();
		group_ll.removeAllViews();
		updateTimeGroup();
		isCheck = false;
	}

	/**
	 * Reads the cached JSON array stored for the current gid plus "timer"; a missing or empty
	 * value leaves the screen with no rows. Each element is a JSON object whose time, en and
	 * action values are kept as strings and cycle as an Integer; other keys are ignored. A
	 * JSONException stops parsing and skips initLayout, so entries parsed before the failure stay
	 * in the list without rows.
	 */
	private void updateTimeGroup() {
		String uid = getCache().getGid();
		String cacehMsg = mMemoryCache.get(uid + "timer");
		System.out.println("respons:" + cacehMsg);
		if (cacehMsg == null || cacehMsg.length() == 0) {
			return;
		}
		try {
			JSONArray jsonArr = new JSONArray(cacehMsg);
			int len = jsonArr.length();
			for (int i = 0; i < len; i++) {

				String jsonObjStr = jsonArr.getString(i);
				JSONObject jsonObj = new JSONObject(jsonObjStr);

				Iterator<?> iterator = jsonObj.keys();

				TimeGroup gt = new TimeGroup();

				// The element's position in the array serves as its id.
				gt.setSTMId(i + "");
				while (iterator.hasNext()) {
					String val = iterator.next().toString();
					Object o = jsonObj.get(val);
					if (val.equals("time")) {
						gt.setSTMTime(o + "");
					} else if (val.equals("en")) {
						gt.setSTMTm_En(o + "");
					} else if (val.equals("action")) {
						gt.setSTMAction(o + "");
					} else if (val.equals("cycle")) {
						// This cast needs cycle to arrive as a JSON integer.
						gt.setSTMCycle((Integer) o);
					}
				}
				mTimeGroupList.add(gt);
				System.out.println(i + ":" + gt.toString());
			}

			initLayout();
		} catch (JSONException e1) {
			e1.printStackTrace();

		}
	}

	/**
	 * Builds one row per TimeGroup and wires its listeners. Views that a listener reads back are
	 * tagged with the row index i, because the listeners and popups work through groupIndex rather
	 * than the loop variable.
	 */
	private void initLayout() {
		int size = mTimeGroupList.size();
		LOG.e("size-------------===--------" + size);
		for (int i = 0; i < size; i++) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.w120_fragment_set_timed_group, null);
			final SwitchButton switchBtn = (SwitchButton) v.findViewById(R.id.group_switvhBtn_01);
			final ImageView modeImageView = (ImageView) v.findViewById(R.id.group_mode_iv_01);
			final TextView modeTextView = (TextView) v.findViewById(R.id.group_mode_name_01);
			modeTextView.setTag(i);
			final TextView modeTimeTv = (TextView) v.findViewById(R.id.group_mode_time_01);
			modeTimeTv.setTag(i);
			final LinearLayout group_mode_ly = (LinearLayout) v.findViewById(R.id.group_time_ly_01);
			group_mode_ly.setTag(i);
			final RelativeLayout group_mode_rl = (RelativeLayout) v.findViewById(R.id.group_mode_01);
			group_mode_rl.setTag(i);
			final RelativeLayout modes_rl = (RelativeLayout) v.findViewById(R.id.modes_itme_rl);
			modes_rl.setTag(i);

			final CheckBox sunCheckBox = (CheckBox) v.findViewById(R.id.sun_checkBox);
			sunCheckBox.setTag(i);
			final CheckBox monCheckBox = (CheckBox) v.findViewById(R.id.mon_checkBox);
			monCheckBox.setTag(i);
			final CheckBox tueCheckBox = (CheckBox) v.findViewById(R.id.tue_checkBox);
			tueCheckBox.setTag(i);
			final CheckBox wedCheckBox = (CheckBox) v.findViewById(R.id.wed_checkBox);
			wedCheckBox.setTag(i);
			final CheckBox thuCheckBox = (CheckBox) v.findViewById(R.id.thu_checkBox);
			thuCheckBox.setTag(i);
			final CheckBox friCheckBox = (CheckBox) v.findViewById(R.id.fri_checkBox);
			friCheckBox.setTag(i);
			final CheckBox satCheckBox = (CheckBox) v.findViewById(R.id.sat_checkBox);
			satCheckBox.setTag(i);

			final TextView sun = (TextView) v.findViewById(R.id.sun_tv);
			sun.setTag(i);
			final TextView mon = (TextView) v.findViewById(R.id.mon_tv);
			mon.setTag(i);
			final TextView tue = (TextView) v.findViewById(R.id.tue_tv);
			tue.setTag(i);
			final TextView wed = (TextView) v.findViewById(R.id.wed_tv);
			wed.setTag(i);
			final TextView thu = (TextView) v.findViewById(R.id.thu_tv);
			thu.setTag(i);
			final TextView fri = (TextView) v.findViewById(R.id.fri_tv);
			fri.setTag(i);
			final TextView sat = (TextView) v.findViewById(R.id.sat_tv);
			sat.setTag(i);
			
			final TextView groupTv = (TextView) v.findViewById(R.id.group);
			groupTv.setTag(i);
			
			// Rows are added in list order, so a child's index in group_ll equals the list index
			// used by onBirthCallBack and itemsOnClick.
			group_ll.addView(v);

			final TimeGroup timeGroup = mTimeGroupList.get(i);
			groupTv.setText(groupList[i]);
			if (timeGroup == null) {
				switchBtn.setChecked(false);
				group_mode_ly.setVisibility(View.GONE);
				group_mode_rl.setVisibility(View.GONE);
				return;
			}
			String stm_En = timeGroup.getSTMTm_En();
			int STMCycle = timeGroup.getSTMCycle();
			String STMTime = timeGroup.getSTMTime();
			System.out.println(i + ".time:" + STMTime);
			String STMAction = timeGroup.getSTMAction();
			System.out.println(i + "--state:" + stm_En);
			// Only the exact string "1" counts as enabled; null or any other value shows the
			// switch off with the time and mode views hidden.
			if (stm_En != null && stm_En.equals("1")) {
				switchBtn.setChecked(true);
				group_mode_ly.setVisibility(View.VISIBLE);
			} else {
				switchBtn.setChecked(false);
				group_mode_ly.setVisibility(View.GONE);
				group_mode_rl.setVisibility(View.GONE);
			}
			final CheckBox[] checkBoxs;
			// The order runs Saturday to Sunday so that position j matches character j of the
			// seven-bit string: the highest bit (64) is Saturday and the lowest (1) is Sunday.
			checkBoxs = new CheckBox[] { satCheckBox, friCheckBox, thuCheckBox, wedCheckBox, tueCheckBox, monCheckBox,
					sunCheckBox };

			final TextView[] tvs = new TextView[] { sat, fri, thu, wed, tue, mon, sun };
			// For example, cycle 5 gives "0000101", which checks Tuesday (j 4) and Sunday (j 6). A
			// cycle of 128 or more, or a negative one, gives an empty string, so no boxes change
			// and the stored cycle is kept.
			String string = tenTotwo(STMCycle);

			// These setChecked calls run before any listener is attached, so loading does not mark
			// the screen as edited.
			for (int j = 0; j < string.length(); j++) {
				String s = "" + string.charAt(j);

				if (!TextUtils.equals(s, "1")) {
					checkBoxs[j].setChecked(false);
					tvs[j].setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
					// setCheckResult rebuilds STMCycle from the bits after each step, so after the
					// loop the cycle equals the mask shown.
					timeGroup.setCheckResult(j, false);
				} else {
					checkBoxs[j].setChecked(true);
					tvs[j].setTextColor(getResources().getColor(com.module.base.R.color.white));
					timeGroup.setCheckResult(j, true);
				}

			}
			final CheckBox sunChBox = sunCheckBox;
			final CheckBox friChBox = friCheckBox;
			final CheckBox monChBox = monCheckBox;
			final CheckBox tueChBox = tueCheckBox;
			final CheckBox wedChBox = wedCheckBox;
			final CheckBox thuChBox = thuCheckBox;
			final CheckBox satChBox = satCheckBox;
			final TextView modeTime = modeTimeTv;

			// Normalizes the raw time to HH:mm, shows it, and caches it on the TimeGroup so the
			// time picker can start from it.
			setTimeFormat(modeTime, timeGroup, STMTime);
			if( STMAction != null )
			{
				// An action other than arm, home or disarm leaves the layout's default icon and
				// label.
				group_mode_rl.setVisibility(View.GONE);
				switch (STMAction) {
				
				case "arm":
					modeImageView.setImageResource(R.drawable.w020_s_arm);
					modeTextView.setText(getString(R.string.aw1s_timed_group_arm));
					break;
				case "home":
					modeImageView.setImageResource(R.drawable.w020_s_home);
					modeTextView.setText(getString(R.string.aw1s_timed_group_home_arm));
					break;
				case "disarm":
					modeImageView.setImageResource(R.drawable.w020_s_disarm);
					modeTextView.setText(getString(R.string.aw1s_timed_group_disarm));
					break;
				default:
					break;
				}
			}
			modeTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					// The picker starts from the cached HH:mm text with hours clamped to 23 and
					// minutes to 59, or at 12:00 when nothing is cached. The fragment itself is
					// handed to the popup as its owner.
					groupIndex = (Integer) (modeTime.getTag());
					isCheck = true;
					String hour = "12";
					String min = "00";
					String formatTime = timeGroup.getSTMFormatTime();

					if (formatTime != null && formatTime.length() != 0) {
						// For "07:45" this gives hour "07" and min "45".
						hour = formatTime.substring(0, formatTime.indexOf(":"));
						min = formatTime.substring(formatTime.indexOf(":") + 1, formatTime.length());

						if (Integer.valueOf(hour) > 23) {
							hour = "23";
						}
						if (Integer.valueOf(min) > 59) {
							min = "59";
						}
					}

					aw1SetGroupTimeWheelPopupWindow timeWheelWindow = new aw1SetGroupTimeWheelPopupWindow( getActivity(), W120TimedGroupFragment.this, Integer.valueOf(hour), Integer.valueOf(min));

					timeWheelWindow.showAtLocation( (View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				}
			});
			
			modes_rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					groupIndex = (Integer) (modes_rl.getTag());
					isCheck = true;
					// The popup gets this row's current action and itemsOnClick as its button
					// handler.
					selectModeWindow = new SelectModePopupWindow(getActivity(), itemsOnClick, mTimeGroupList.get(groupIndex).getSTMAction());
					selectModeWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
				}
			});

			// Opens the same mode popup as the item above; initLayout and the switch listener keep
			// this view hidden.
			group_mode_rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					groupIndex = (Integer) (group_mode_rl.getTag());
					isCheck = true;
					selectModeWindow = new SelectModePopupWindow(getActivity(), itemsOnClick, mTimeGroupList.get(groupIndex).getSTMAction());
					selectModeWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				}
			});

			switchBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the enable flag as a string. "1" becomes "0", and any other value,
					// including null, becomes "1", matching how the switch was first shown.
					if (!"1".equals(timeGroup.getSTMTm_En())) {
						timeGroup.setSTMTm_En("1");
					} else {
						timeGroup.setSTMTm_En("0");
					}
				}
			});

			// Only changes visibility and marks the edit; the stored en flag is changed by the
			// click listener above. Turning the switch on shows the time row and keeps the mode
			// row hidden.
			switchBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isCheck = true;

					if (isChecked == false) {
						group_mode_ly.setVisibility(View.GONE);
						group_mode_rl.setVisibility(View.GONE);
					} else {
						group_mode_rl.setVisibility(View.VISIBLE);
						group_mode_ly.setVisibility(View.VISIBLE);
						group_mode_rl.setVisibility(View.GONE);
					}
				}
			});

			// A CheckBox toggles its state before its click listener runs, so isChecked here is
			// the new state. Sunday is position 6 in the Saturday-first order, bit value 1.
			sunChBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					groupIndex = (Integer) (sunChBox.getTag());
					boolean checked = sunChBox.isChecked();
					UpdateWeekList(6, checked);
				}
			});
			// Recolors the day label and marks the edit. setChecked with the state the box already
			// holds does not notify again, so the calls inside do not loop.
			sunChBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isCheck = true;
					groupIndex = (Integer) (sunChBox.getTag());
					if (isChecked == true) {
						sunChBox.setChecked(true);
						sun.setTextColor(getResources().getColor(com.module.base.R.color.white));
					} else {
						sunChBox.setChecked(false);
						sun.setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
					}
				}
			});

			// Monday is position 5, bit value 2.
			monChBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					groupIndex = (Integer) (monChBox.getTag());
					boolean checked = monChBox.isChecked();
					UpdateWeekList(5, checked);
				}
			});
			monChBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					groupIndex = (Integer) (monChBox.getTag());
					isCheck = true;
					if (isChecked == true) {

						monChBox.setChecked(true);
						mon.setTextColor(getResources().getColor(com.module.base.R.color.white));
					} else {
						monChBox.setChecked(false);
						mon.setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
					}
				}
			});

			// Tuesday is position 4, bit value 4.
			tueChBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					groupIndex = (Integer) (tueChBox.getTag());
					boolean checked = tueChBox.isChecked();
					UpdateWeekList(4, checked);
				}
			});
			tueChBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isCheck = true;
					if (isChecked == true) {

						tueChBox.setChecked(true);
						tue.setTextColor(getResources().getColor(com.module.base.R.color.white));
					} else {
						tueChBox.setChecked(false);
						tue.setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
					}
				}
			});
			// Wednesday is position 3, bit value 8.
			wedChBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					groupIndex = (Integer) (wedChBox.getTag());
					boolean checked = wedChBox.isChecked();
					UpdateWeekList(3, checked);
				}
			});
			wedChBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isCheck = true;
					if (isChecked == true) {
						wedChBox.setChecked(true);
						wed.setTextColor(getResources().getColor(com.module.base.R.color.white));
					} else {

						wedChBox.setChecked(false);
						wed.setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
					}
				}
			});
			// Thursday is position 2, bit value 16.
			thuChBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					groupIndex = (Integer) (thuChBox.getTag());
					boolean checked = thuChBox.isChecked();
					UpdateWeekList(2, checked);
				}
			});
			thuChBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isCheck = true;
					if (isChecked == true) {
						thuChBox.setChecked(true);
						thu.setTextColor(getResources().getColor(com.module.base.R.color.white));
					} else {
						thuChBox.setChecked(false);
						thu.setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
					}
				}
			});
			// Friday is position 1, bit value 32.
			friChBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					groupIndex = (Integer) (friChBox.getTag());
					boolean checked = friChBox.isChecked();
					UpdateWeekList(1, checked);
				}
			});
			friChBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isCheck = true;
					if (isChecked == true) {
						friChBox.setChecked(true);
						fri.setTextColor(getResources().getColor(com.module.base.R.color.white));
					} else {
						friChBox.setChecked(false);
						fri.setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
					}
				}
			});
			// Saturday is position 0, bit value 64.
			satChBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					groupIndex = (Integer) (satChBox.getTag());
					boolean checked = satChBox.isChecked();
					UpdateWeekList(0, checked);
				}
			});
			satChBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isCheck = true;
					if (isChecked == true) {
						satChBox.setChecked(true);
						sat.setTextColor(getResources().getColor(com.module.base.R.color.white));
					} else {

						satChBox.setChecked(false);
						sat.setTextColor(getResources().getColor(R.color.aw1s_set_group_week));
					}
				}
			});
		}
	}

	/**
	 * Left-pads the raw time to four digits, takes the first two as hours and the rest as minutes,
	 * and clamps hours above 23 to 23 and minutes above 59 to 59. For example, "930" becomes
	 * "0930" and shows 09:30, null shows 00:00, and "12345" splits into 12 and 345 and shows
	 * 12:59. The result is also cached as STMFormatTime for the picker.
	 */
	private void setTimeFormat(final TextView modeTime, TimeGroup timeGroup, String STMTime) {
		if (STMTime == null) {
			STMTime = "0";
		}
		String m = "";
		for (int j = 0; j < 4 - STMTime.length(); j++) {
			String s = "0";
			m += s;
		}
		String t = m + STMTime;
		String hours = t.substring(0, 2);

		String minutes = t.substring(2, t.length());

		// t is at least four characters long here, so hours always has two characters.
		if (hours.length() == 0 || Integer.valueOf(hours) > 23 || hours.length() <= 1) {
			hours = "23";
		}
		if (minutes.length() == 0 || Integer.valueOf(minutes) > 59 || minutes.length() <= 1) {
			minutes = "59";
		}
		String sMin = hours + ":" + minutes;
		modeTime.setText(sMin);
		timeGroup.setSTMFormatTime(sMin);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * group_ll and groupList are set here, before onResume reads them.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.w120_timegroup_fragment, null);
		initTitleBarLayout();
		initView();
		return view;

	}

	/**
	 * Configures the host activity's shared title bar: back pops this fragment, and the right
	 * button saves and then pops; both go through onClick.
	 */
	protected void initTitleBarLayout() {
		initTitleBarGone();
		RelativeLayout t = (RelativeLayout) getActivity().findViewById(R.id.w120_titlebar);
		t.setBackgroundColor(getResources().getColor(R.color.w120_title));

		ImageButton ib = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
		ib.setImageResource(R.drawable.w020_h_back);
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(this);
		TextView tv = (TextView) getActivity().findViewById(R.id.title_center_text_tile);

		tv.setVisibility(View.VISIBLE);
		tv.setText(R.string.w120_set_arm);
		ImageButton ibRight = (ImageButton) getActivity().findViewById(R.id.title_right_image);
		ibRight.setImageResource(R.drawable.w020_h_sure);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setOnClickListener(this);
	}

	private void initView() {

		groupList = new String[] { getString(R.string.aw1_set_timed_group1), getString(R.string.aw1_set_timed_group2),
				getString(R.string.aw1_set_timed_group3), getString(R.string.aw1_set_timed_group4), getString(R.string.aw1_set_timed_group5),
				getString(R.string.aw1_set_timed_group6), };

		group_ll = (LinearLayout) view.findViewById(R.id.time_group_ll);
		group_ll.setBackgroundColor(getResources().getColor(R.color.k1_set_bg));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId() )
		{
		case R.id.title_left_image_back:
			getFragmentManager().popBackStack();
			break;
		// Saving runs before popping, while mTimeGroupList still holds the edits.
		case R.id.title_right_image:
			sendSetSeneTime();
			getFragmentManager().popBackStack();
			break;

		}
		return;
	}

	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return super.onBack();
	}

	/**
	 * Serializes each entry in list order, with time, en and cycle as numbers and action as text.
	 * A missing time or flag defaults to 0 and a missing action to disarm. The array goes to the
	 * base class's sendSetTimed under the key "timer", and a JSONException abandons the send.
	 */
	private void sendSetSeneTime() {
		if (isCheck == false) {
			return;
		}

		JSONArray jArray = new JSONArray();

		try {
			for (int i = 0; i < mTimeGroupList.size(); i++) {
				JSONObject jsonObj = new JSONObject();
				TimeGroup t = mTimeGroupList.get(i);
				String STMTime = t.getSTMTime();
				String STMTm_En = t.getSTMTm_En();
				String STMAction = t.getSTMAction();
				int STMCycle = t.getSTMCycle();
				if (STMTime == null) {
					STMTime = "0";
				}
				if (STMTm_En == null) {
					STMTm_En = "0";
				}
				if (STMAction == null) {
					STMAction = "disarm";
				}

				// Integer.valueOf drops leading zeros, so a stored "0805" is sent as 805.
				jsonObj.put("time", Integer.valueOf(STMTime));

				jsonObj.put("cycle", Integer.valueOf(STMCycle));

				jsonObj.put("action", STMAction);

				jsonObj.put("en", Integer.valueOf(STMTm_En));
				jArray.put(jsonObj);
			}

			// The first argument is the current time in epoch seconds.
			sendSetTimed((int) (System.currentTimeMillis() / 1000), DateUtils.getCurrentTimeZone(), "timer", jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both branches store the same value. The effect is to set bit position index of the row at
	 * groupIndex and recompute that entry's cycle.
	 */
	private void UpdateWeekList(int index, boolean check) {
		if (check == true) {
			mTimeGroupList.get(groupIndex).setCheckResult(index, check);
		} else {
			mTimeGroupList.get(groupIndex).setCheckResult(index, check);
		}
	}

	/**
	 * Applies a picked time to the row at groupIndex. STMTime stores the hour and minute text
	 * joined, so "08" and "05" become "0805"; sendSetSeneTime sends that as 805, and setTimeFormat
	 * would show it again as 08:05.
	 */
	public void onBirthCallBack(String hour, String min) {
		TextView textView = (TextView) group_ll.getChildAt(groupIndex).findViewById(R.id.group_mode_time_01);
		textView.setText(hour + ":" + min);
		mTimeGroupList.get(groupIndex).setSTMTime(hour + min);
		mTimeGroupList.get(groupIndex).setSTMFormatTime(hour + ":" + min);
	}

	/**
	 * Handles the mode popup buttons for the row at groupIndex. Each known button writes the
	 * action string that sendSetSeneTime sends and updates that row's icon and label; any other id
	 * only dismisses the popup.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 隐藏弹出窗口
			selectModeWindow.dismiss();

			View viewItem = group_ll.getChildAt(groupIndex);
			final ImageView iv = (ImageView) viewItem.findViewById(R.id.group_mode_iv_01);
			final TextView modeTextView = (TextView) viewItem.findViewById(R.id.group_mode_name_01);

			switch (v.getId()) {

			case R.id.btn_arm:
				mTimeGroupList.get(groupIndex).setSTMAction("arm");
				iv.setImageResource(R.drawable.w020_s_arm);
				modeTextView.setText(getString(R.string.aw1s_timed_group_arm));
				break;
			case R.id.btn_disarm:
				mTimeGroupList.get(groupIndex).setSTMAction("disarm");
				iv.setImageResource(R.drawable.w020_s_disarm);
				modeTextView.setText(getString(R.string.aw1s_timed_group_disarm));
				break;
			case R.id.btn_homearm:
				mTimeGroupList.get(groupIndex).setSTMAction("home");
				iv.setImageResource(R.drawable.w020_s_home);
				modeTextView.setText(getString(R.string.aw1s_timed_group_home_arm));
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Holds one entry. checkResult keeps one 0/1 per day in Saturday-first order, and STMCycle
	 * mirrors it as a number. setCheckResult keeps the two in step, while setSTMCycle sets the
	 * number alone.
	 */
	class TimeGroup {
		private int[] checkResult = new int[7];
		private String STMId;
		private String STMTime;
		private String STMAction;
		private String STMFormatTime;

		public String getSTMFormatTime() {
			return STMFormatTime;
		}

		public void setSTMFormatTime(String sTMFormatTime) {
			STMFormatTime = sTMFormatTime;
		}

		/**
		 * Example: with Tuesday and Sunday set, checkResult is {0,0,0,0,1,0,1}, the string is
		 * "0000101", and STMCycle becomes 5.
		 */
		public void setCheckResult(int i, boolean b) {
			if (b == true) {
				checkResult[i] = 1;
			} else {
				checkResult[i] = 0;
			}
			
			String result = arrayTwoStr(checkResult);
			int a = twoToTen(result);
			STMCycle = a;
		}

		public int[] getCheckResult() {
			return checkResult;
		}

		private int STMCycle;
		private String STMTm_En;

		public String getSTMId() {
			return STMId;
		}

		public void setSTMId(String sTMId) {
			STMId = sTMId;
		}

		public String getSTMTime() {
			return STMTime;
		}

		public void setSTMTime(String sTMTime) {
			STMTime = sTMTime;
		}

		public String getSTMAction() {
			return STMAction;
		}

		public void setSTMAction(String sTMAction) {
			STMAction = sTMAction;
		}

		public int getSTMCycle() {
			return STMCycle;
		}

		public void setSTMCycle(int sTMCycle) {
			STMCycle = sTMCycle;
		}

		public String getSTMTm_En() {
			return STMTm_En;
		}

		public void setSTMTm_En(String sTMTm_En) {
			STMTm_En = sTMTm_En;
		}

		@Override
		public String toString() {
			return "TimeGroup [STMId=" + STMId + ", STMTime=" + STMTime + ", STMAction=" + STMAction + ", STMCycle=" + STMCycle + "]";
		}

	}

	/**
	 * Joins each int's decimal text in order; with 0/1 entries the result is a binary digit
	 * string.
	 */
	public String arrayTwoStr(int[] is) {
		String s = "";
		for (int i = 0; i < is.length; i++) {

			s += is[i];
		}

		return s;
	}

	private String tenTotwo(int i) {
		String two = "";
		// 调用十进制转换为二进制的方法
		String s = Integer.toBinaryString(i);
		// 左侧补零到七位，每一位对应一周中的一天
		if (s.length() < 8) {
			// len is seven minus the digit count, so 64 ("1000000") gets no padding while 3 ("11")
			// gets five zeros. A string of eight or more digits skips this block, and the method
			// returns empty.
			int len = 8 - 1 - s.length();
			String end = "";
			for (int j = 0; j < len; j++) {
				String z = "0";
				end += z;
			}

			two = end + s;

		}
		return two;
	}

	/**
	 * The seven-digit strings built from checkResult range from 0 to 127, well within an int.
	 */
	private int twoToTen(String s) {
		return Integer.valueOf(s, 2);

	}

}
