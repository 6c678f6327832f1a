/*
 * Shows the top-level settings menu and turns each tapped row into a sub-settings screen.
 * onCreateView inflates the menu layout, restyles the activity's shared title bar, then wires
 * eight rows and the title-bar back arrow to this fragment's onClick. Each row click builds a new
 * screen fragment and swaps it into content_frame on the back stack, so going back returns here.
 * The back arrow and onBack both pop that stack through the FragmentManager kept in ftm.
 */
package com.selnevik.w120fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

public class W120SettingFragment extends SelnevikBaseFragment implements View.OnClickListener{

	private static final Log LOG = Log.getLog();
	private View view;
	private RelativeLayout myHub_rl;
	private RelativeLayout accessory_rl;
	private RelativeLayout siren_rl;
	private RelativeLayout arm_rl;
	private RelativeLayout delay_rl;
	private RelativeLayout time_rl;
	private RelativeLayout others_rl;
	private RelativeLayout mTitlt_rl;
	private RelativeLayout push_message_rl;

	private FragmentTransaction ft;
	private FragmentManager ftm;
	private TextView menuLeftName;
	private ImageButton actionBack;
	private ImageButton actionRightEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// The layout is inflated without a parent, so the root's XML layout parameters are not
		// applied. view is kept in a field because initView looks the rows up in it.
		view = inflater.inflate(R.layout.w120_frag_setting, null);
		hideActionTitle();
		// Title-bar setup reads views from the activity, not from view, so it needs the fragment
		// to be attached when onCreateView runs.
		initTitleBarLayout();

		initView();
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
		// The back arrow is an activity view; pointing it here makes its clicks reach the
		// title_left_image_back case in onClick.
		leftImage.setOnClickListener(this);
		TextView text = (TextView) getActivity().findViewById(
				R.id.title_center_text_tile);
		text.setVisibility(View.VISIBLE);
		text.setText(R.string.action_settings);
		ImageButton RightImage = (ImageButton) getActivity().findViewById(
				R.id.title_right_image);

		RightImage.setImageResource(R.drawable.w020_h_add02);
		// The add icon is set but kept INVISIBLE, which hides it while still reserving its space
		// in the title bar.
		RightImage.setVisibility(View.INVISIBLE);
	}

	private void initView(){
		// ftm must be set before any click, since switchFragments and both back paths use it. The
		// transaction begun here is replaced by switchFragments before any commit.
		ftm = getActivity().getSupportFragmentManager();
		ft = ftm.beginTransaction();

		myHub_rl = (RelativeLayout)view.findViewById(R.id.my_hub_rl);
		accessory_rl = (RelativeLayout)view.findViewById(R.id.accessory_rl);
		siren_rl = (RelativeLayout)view.findViewById(R.id.siren_rl);
		arm_rl = (RelativeLayout)view.findViewById(R.id.arm_rl);
		delay_rl = (RelativeLayout)view.findViewById(R.id.delay_rl);
		time_rl = (RelativeLayout)view.findViewById(R.id.time_rl);
		others_rl = (RelativeLayout)view.findViewById(R.id.others_rl);
		push_message_rl = (RelativeLayout)view.findViewById(R.id.message_rl);


		push_message_rl.setOnClickListener(this);
		myHub_rl.setOnClickListener(this);
		accessory_rl.setOnClickListener(this);
		siren_rl.setOnClickListener(this);
		arm_rl.setOnClickListener(this);
		delay_rl.setOnClickListener(this);
		time_rl.setOnClickListener(this);
		others_rl.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		// Each row id maps to one screen class; for example, the arm row opens
		// W120TimedGroupFragment. Any other id falls to default and does nothing.
		switch(v.getId()){
		case R.id.my_hub_rl:
			W120SettingMyHubFragment hub = new W120SettingMyHubFragment();
			switchFragments(hub);
			break;
		case R.id.accessory_rl:
			W120SettingAccessoryFragment access = new W120SettingAccessoryFragment();
			switchFragments(access);
			break;
		case R.id.siren_rl:
			W120SettingSirenFragment siren_setting = new W120SettingSirenFragment();
			switchFragments(siren_setting);
			break;
		case R.id.arm_rl:
			W120TimedGroupFragment arm_setting = new W120TimedGroupFragment();
			switchFragments(arm_setting);
			break;
		case R.id.delay_rl:
			W120SettingDelayFragment delay_setting = new W120SettingDelayFragment();
			switchFragments(delay_setting);
			break;
		case R.id.time_rl:
			W120SettingTimeFragment time_setting = new W120SettingTimeFragment();
			switchFragments(time_setting);
			break;
		case R.id.message_rl:
			W120PushMessFragment push_setting = new W120PushMessFragment();
			switchFragments(push_setting);
			break;
		case R.id.others_rl:
			W120SettingOthersFragment others_setting = new W120SettingOthersFragment();
			switchFragments(others_setting);
			break;
		case R.id.title_left_image_back:
			ftm.popBackStack();
			break;
		default: break;
		}
	}
	
	/**
	 * Every switch needs a fresh transaction, because a committed FragmentTransaction cannot be
	 * committed again. addToBackStack(null) records the replace, so popping restores this menu.
	 */
	private void switchFragments(Fragment fragment){
		ft = ftm.beginTransaction();
		ft.replace(R.id.content_frame, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Pops the top back-stack entry and reports false to the base class's back handling.
	 */
	@Override
	public boolean onBack() {
		ftm.popBackStack();
		return false;
	}
}
