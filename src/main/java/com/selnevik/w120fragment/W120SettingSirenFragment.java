/*
 * Edits a hub's siren: whether the tone is on, and how long it sounds, chosen from 1 to 5 minutes
 * in a picker row. Current values are read on each resume from a memory-cache JSON entry keyed by
 * the gid plus "WSiren". The confirm button sends both values back through sendSet and then pops
 * the screen. Tapping the picker's row shows and hides it, and the label beside it is refreshed
 * from the picker's state when it closes.
 */
package com.selnevik.w120fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.custom.view.StatePealLenghtView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.w120plus.R;

import org.json.JSONException;
import org.json.JSONObject;

public class W120SettingSirenFragment extends SelnevikBaseFragment  implements View.OnClickListener {

	private FragmentManager fm;

	private ImageButton actionRightEdit;
	private ImageButton actionBack;

	private RelativeLayout mTitlt_rl;
	private SwitchButton volume_switchBtn;
	RelativeLayout peallenthRl,peallenthStateRl;
	TextView mPealStateText;
	StatePealLenghtView mPealLengthStateView;
	/**
	 * Number of picker entries. It must match the lengths of the two arrays below, which
	 * showPealLength indexes in step.
	 */
	private int mPealStateNum = 5;
	boolean isPealHide = true;
	private String mPealStateStrs[] = { "1 min", "2 min", "3 min",
			"4 min", "5 min" };
	private int mPealStates[] = { 1, 2, 3, 4, 5 };
	/**
	 * Stays -1 until a tone is loaded or the switch is toggled; while it is -1, the confirm button
	 * sends nothing.
	 */
	private int vol = -1; //(0, 1), 0：关闭；1：打开

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();

		View view = inflater
				.inflate(R.layout.w120_fragment_setting_siren, null);
		initTitleBarLayout();
		initView(view);
		return view;
	}

	protected void initTitleBarLayout() {
		initTitleBarGone();
		RelativeLayout mTitlt_rl = (RelativeLayout)getActivity().findViewById(R.id.w120_titlebar);
		mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.w120_title));

		actionBack = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
		actionBack.setImageResource(R.drawable.w020_h_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);

		TextView actionTitle = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
		actionTitle.setVisibility(View.VISIBLE);
		actionTitle.setText(R.string.w120_set_siren);

		actionRightEdit = (ImageButton) getActivity().findViewById(R.id.title_right_image);
		actionRightEdit.setImageResource(R.drawable.w020_h_sure);
		actionRightEdit.setVisibility(View.VISIBLE);
		actionRightEdit.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		showSirenSettings();
		super.onResume();

	}

	/**
	 * Does nothing if no cache entry exists. "tone" is required and read first, so if it is
	 * missing none of the controls change. "time" is optional and falls back to the picker's
	 * current state.
	 */
	private void showSirenSettings() {
		String gid = mApp.getCache().getGid();
		String cacheValue = mApp.getMemoryCache().get(gid + "WSiren");
		if (cacheValue == null) {
			return;
		}
		try {
			JSONObject object = new JSONObject(cacheValue);
			vol = object.getInt("tone");
			mPealLengthStateView.setPealState(object.optInt("time", mPealLengthStateView.getPealState()));
			showPealLength();
			if (vol == 1){
				volume_switchBtn.setChecked(true);
			}else {
				volume_switchBtn.setChecked(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView(View view) {
		volume_switchBtn = (SwitchButton) view.findViewById(R.id.switch_volume);
		peallenthRl = (RelativeLayout) view
				.findViewById(R.id.rl_set_peal_length);
		peallenthRl.setOnClickListener(this);
		mPealStateText = (TextView) view
				.findViewById(R.id.text_peal_length_value);
		peallenthStateRl = (RelativeLayout) view
				.findViewById(R.id.rl_peal_length_state);
		mPealLengthStateView = (StatePealLenghtView) view
				.findViewById(R.id.image_peal_lenght_state);
		mPealLengthStateView.setStateNum(mPealStateNum);
		mPealLengthStateView.setStateStrs(mPealStateStrs);
		mPealLengthStateView.setStates(mPealStates);

		volume_switchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					volume_switchBtn.setChecked(true);
					vol = 1;
				}else {
					volume_switchBtn.setChecked(false);
					vol = 0;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left_image_back:
			fm.popBackStack();
			break;
		case R.id.title_right_image:
			JSONObject object = new JSONObject();
			try {
				object.put("time",mPealLengthStateView.getPealState());
				object.put("tone",vol);  // 0 关闭，1 打开
				// Seconds since the epoch, truncated to int, used as the request's sequence id.
				int seqId = (int) (System.currentTimeMillis() / 1000);
				String tzCur = DateUtils.getCurrentTimeZone();
				// Skips the send when no tone value is known, but the screen still closes below.
				if (vol >= 0) {
					sendSet(seqId,tzCur, "WSiren", object);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fm.popBackStack();
			break;
		case R.id.rl_set_peal_length:
			// The first tap opens the picker and blanks the label; the next tap closes it and
			// writes the chosen length back to the label.
			if (isPealHide) {
				peallenthStateRl.setVisibility(View.VISIBLE);
				mPealStateText.setText("");
				isPealHide = false;
			} else {
				peallenthStateRl.setVisibility(View.GONE);
				isPealHide = true;
				showPealLength();
			}
			break;
		}

	}

	/**
	 * Finds the label for the picker's state by scanning the value array; for example, state 3
	 * matches index 2 and shows "3 min". A state not in the array leaves the label as it was.
	 */
	private void showPealLength() {
		for (int i = 0; i < mPealStateNum; i++) {
			if (mPealLengthStateView.getPealState() == mPealStates[i]) {
				mPealStateText.setText(mPealStateStrs[i]);
			}
		}
	}


	/**
	 * Pops the back stack without sending, so unconfirmed changes are dropped, then returns the
	 * base class's result.
	 */
	@Override
	public boolean onBack() {
		getActivity().getSupportFragmentManager().popBackStack();
		return super.onBack();
	}

}
