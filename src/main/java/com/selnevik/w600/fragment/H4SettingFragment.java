/*
 * Shows the settings menu, where each row opens one settings page in the activity's content frame.
 * On creation the fragment registers with the event bus and calls sendGetAllBride. When a response
 * event carrying "return_bridges_info" arrives, onEvent reads the cached bridge text and passes it
 * to updateBridgeInfo. Row clicks go through onClick to switchFragments, which replaces the
 * content frame and pushes a back-stack entry. The title-bar back button and onBack both pop that
 * stack, and since the fragment manager is set in initView, those back paths depend on the view
 * having been built first.
 */
package com.selnevik.w600.fragment;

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

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;
import com.selnevik.w600.hue.H4SettingHueFragment;
import com.selnevik.w600.util.StatusBarUtils;

public class H4SettingFragment extends H4BaseFragment implements View.OnClickListener{
	private static final Log LOG = Log.getLog();
	private View view;
	private ImageButton actionBack;
	private ImageButton actionRightEdit;
	private TextView menuLeftName;

	private RelativeLayout myHub_rl,accessory_rl,push_message_rl,siren_rl,  arm_rl, delay_rl, time_rl,language_rl,others_rl,hue_rl,password_set_rl;
	private RelativeLayout mTitlt_rl;
	/**
	 * Activity-level fragment manager, set in initView and shared by switchFragments and
	 * BackForContent.
	 */
	private FragmentManager ftm;
	private FragmentTransaction ft;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes before the request so that a reply event can reach onEvent; onDestroy
		// undoes it.
		EventBusFactory.getInstance().register(this);
		sendGetAllBride();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// view must be assigned before initView runs, because initView looks up every menu row
		// inside it.
		view = inflater.inflate(R.layout.aw1_setting_fragment, null);
		initView();
		initActionTitle();
		return view;
	}
	private void initActionTitle(){
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);
		// The title bar belongs to the host activity, so its views are found through getActivity()
		// rather than this fragment's view, and they are restyled each time the view is created.
		actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		actionRightEdit = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		TextView tView = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		tView.setVisibility(View.VISIBLE);
		tView.setTextColor(getResources().getColor(com.module.base.R.color.white));
		tView.setText(R.string.action_settings);
		actionBack.setImageResource(R.drawable.w020_h_back);
		actionBack.setColorFilter(getResources().getColor(com.module.base.R.color.white));
		actionRightEdit.setVisibility(View.GONE);
		// Back clicks arrive in onClick under action_menuAndback, since this fragment is the
		// listener.
		actionBack.setOnClickListener(this);
	}
	
	private void initView(){
		ftm =  getActivity().getSupportFragmentManager();
		ft = ftm.beginTransaction();
		myHub_rl = (RelativeLayout) view.findViewById(R.id.my_hub_rl);
		accessory_rl = (RelativeLayout) view.findViewById(R.id.accessory_rl);
		push_message_rl = (RelativeLayout) view.findViewById(R.id.push_message_rl);
		siren_rl = (RelativeLayout) view.findViewById(R.id.siren_rl);
		arm_rl = (RelativeLayout) view.findViewById(R.id.arm_rl);
		delay_rl = (RelativeLayout) view.findViewById(R.id.delay_rl);
		time_rl = (RelativeLayout) view.findViewById(R.id.time_rl);
		others_rl = (RelativeLayout) view.findViewById(R.id.others_rl);
		language_rl = (RelativeLayout) view.findViewById(R.id.language_rl);
		hue_rl = (RelativeLayout) view.findViewById(R.id.hue_rl);
		password_set_rl = (RelativeLayout) view.findViewById(R.id.password_set_rl);
		myHub_rl.setOnClickListener(this);
		push_message_rl.setOnClickListener(this);
		accessory_rl.setOnClickListener(this);
		siren_rl.setOnClickListener(this);
		arm_rl.setOnClickListener(this);
		delay_rl.setOnClickListener(this);
		time_rl.setOnClickListener(this);
		others_rl.setOnClickListener(this);
		language_rl.setOnClickListener(this);
		hue_rl.setOnClickListener(this);
		password_set_rl.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void onEvent(ResponseMessageEvent event) {
		// Only responses whose message contains this text are handled; all other events are
		// ignored.
		if (event.getMsg().contains("return_bridges_info")) {
			// The key is the gid followed by "bridge", so a gid of G1 gives the key G1bridge.
			String bridgeCacheKey = mApp.getCache().getW600Gid() + "bridge";
			String msg = mApp.getMemoryCache().get(bridgeCacheKey);
			// A null or empty cache entry skips the update.
			if(msg!=null&&msg.length()!=0){
				updateBridgeInfo(msg);
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			BackForContent();
			break;
		case R.id.my_hub_rl:
			Fragment mycount = new H4SettingMyHubFragment();
			switchFragments(mycount);
			break;
		case R.id.siren_rl:
			Fragment siren = new H4SettingSirenFragment();
			switchFragments(siren);
			break;
		case R.id.arm_rl:
			Fragment arm = new H4TimedGroupFragment();
			switchFragments(arm);
			break;
		case R.id.delay_rl:
			Fragment delay = new H4SettingDelayFragment();
			switchFragments(delay);
			break;
		case R.id.time_rl:
			Fragment time = new H4SettingTimeFragment();
			switchFragments(time);
			break;
		case R.id.others_rl:
			Fragment hm = new H4SettingOthersFragment();
			switchFragments(hm);
			break;
		case R.id.push_message_rl:
			Fragment push = new H4NotificationsFragment();
			switchFragments(push);
			break;
		case R.id.accessory_rl:
			Fragment accessory = new H4SettingAccessoryFragment();
			switchFragments(accessory);
			break;
		case R.id.language_rl:
			Fragment language = new H4LanguageFragment();
			switchFragments(language);
			break;
		case R.id.hue_rl:
			Fragment hue = new H4SettingHueFragment();
			switchFragments(hue);
			break;
		case R.id.password_set_rl:
			Fragment password_v = new H4PasswordSetFragment();
			switchFragments(password_v);
			break;
		default:
			break;
		}
	}
	
	private void switchFragments(Fragment oneFragment) {
		// A new transaction is begun on every call because a committed transaction cannot be
		// committed again.
		ft = ftm.beginTransaction();
		ft.replace(R.id.content_frame, oneFragment);
		// The back-stack entry lets popBackStack return from the opened page to this menu.
		ft.addToBackStack(null);
		ft.commit();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so that no events are delivered after the
		// fragment is destroyed.
		EventBusFactory.getInstance().unregister(this);
	}

	@Override
	public boolean onBack() {
		// A back press from the host takes the same path as the title-bar back button and pops the
		// last pushed settings page.
		BackForContent();
		return false;
	}

	/**
	 * Pops the most recent back-stack entry; when the stack is empty, popBackStack does nothing.
	 */
	private void BackForContent(){
		ftm.popBackStack();
	}
}
