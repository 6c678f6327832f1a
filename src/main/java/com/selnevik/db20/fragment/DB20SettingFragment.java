/*
 * Shows a settings menu and sends each of its eight rows to its own detail fragment. onCreateView
 * inflates the layout, prepares the activity's title and bottom bar through base-class helpers,
 * and makes this fragment the click listener of every row. onClick then swaps the matching
 * fragment into the activity's db20_frame container with a fade and a back-stack entry, so popping
 * the stack brings this menu back. The title bar's back arrow calls DB20Finish, while the onBack
 * override asks the activity for the live video tab.
 */
package com.selnevik.db20.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.activity.DB20MainActivity;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

/**
 * Implements View.OnClickListener itself, so one onClick handles all eight rows and tells them
 * apart by view id.
 */
public class DB20SettingFragment extends DB20BaseFragment implements View.OnClickListener {
	private final static Log LOG = Log.getLog();
	private LinearLayout settingLinearGeneral;
	private LinearLayout settingLinearVoiceMessage;
	private LinearLayout settingLinearRingtone;
    private LinearLayout settingLinearPIR;
	private LinearLayout settingLinearNetwork;
	private LinearLayout settingLinearTimesyn;
	private LinearLayout settingLinearOthers;
	private LinearLayout setting_notification;
	/**
	 * Support fragment manager of the host activity, cached in onCreateView and used by onClick to
	 * begin each transaction.
	 */
	private FragmentManager ftm;
    
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		
		View v = inflater.inflate(R.layout.db20_frag_setting, container, false);
		ftm = getActivity().getSupportFragmentManager();
		// The title views are looked up on the activity, not on v, so they are prepared through
		// base-class helpers; initActionTitle then relabels that shared title.
		showActionTitle();
		initActionTitle();
		showMainBottom();
		settingLinearGeneral = (LinearLayout) v.findViewById(R.id.settingLinearGeneral);
		settingLinearVoiceMessage = (LinearLayout) v.findViewById(R.id.settingLinearVoiceMessage);
		settingLinearRingtone= (LinearLayout) v.findViewById(R.id.settingLinearRingtone);
		settingLinearPIR= (LinearLayout) v.findViewById(R.id.settingLinearPIR);
		settingLinearNetwork = (LinearLayout) v.findViewById(R.id.settingLinearNetwork);
		settingLinearTimesyn = (LinearLayout) v.findViewById(R.id.settingLinearTimesyn);
		settingLinearOthers = (LinearLayout) v.findViewById(R.id.settingLinearOthers);
		setting_notification = (LinearLayout) v.findViewById(R.id.setting_notification);
		// Every row reports to this fragment's onClick; a row given no listener here would do
		// nothing when tapped.
		settingLinearGeneral.setOnClickListener(this);
		settingLinearVoiceMessage.setOnClickListener(this);
		settingLinearNetwork.setOnClickListener(this);
		settingLinearRingtone.setOnClickListener(this);
		settingLinearPIR.setOnClickListener(this);
		settingLinearTimesyn.setOnClickListener(this);
		settingLinearOthers.setOnClickListener(this);
		setting_notification.setOnClickListener(this);
		return v;
	}
	/**
	 * Restyles the activity's shared title bar: the center text becomes the settings label and the
	 * left button shows a back arrow that calls DB20Finish. The other fragments here overwrite the
	 * same views with their own titles, so this must run each time the view is created.
	 */
	private void initActionTitle() {
		setActionTitle();
		RelativeLayout db20_action_title_background = (RelativeLayout) getActivity().findViewById(
				R.id.db20_action_title_background);		
		ImageButton action_menu = (ImageButton) getActivity().findViewById(
				R.id.db20_action_menuAndback);
		TextView db20_action_center_title_name = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
		db20_action_center_title_name.setText(R.string.db20_setting);
		db20_action_center_title_name.setVisibility(View.VISIBLE);
		
		action_menu.setImageResource(R.drawable.pt180_ic_left_back);
		action_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DB20Finish();
			}
		});

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	View.OnClickListener onclick1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	

	/**
	 * Returning true means this fragment has handled back itself. It asks the activity for
	 * the live video tab instead of popping the back stack.
	 */
	@Override
	public boolean onBack() {
		((DB20MainActivity) getActivity()).startFragment(DB20MainActivity.ID_DB20_LIVEVIDEO);
		return true;
	}

	@Override
	public void onClick(View v) {
		// The transaction is begun before the id is known, and only the eight matching cases
		// commit it, so a click from any other view changes nothing.
		FragmentTransaction fragmentTransaction=ftm.beginTransaction();
		switch (v.getId()) {
		// Each case takes the same steps: replace the content of db20_frame with a fresh
		// sub-fragment, fade, then addToBackStack(null) so the sub-fragment can pop the stack to
		// return here.
		case R.id.settingLinearGeneral:
			fragmentTransaction.replace(R.id.db20_frame, new DB20GeneralFragment());
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.settingLinearVoiceMessage:
			fragmentTransaction.replace(R.id.db20_frame, new DB20VoiceMessageFragment());
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.settingLinearRingtone:
			fragmentTransaction.replace(R.id.db20_frame, new DB20RingtongFragment());
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		// The PIR row opens DB20MotionSensorFragment and the network row opens
		// DB20WifiselectionFragment, so match on the case label, not the fragment name, when
		// changing rows.
		case R.id.settingLinearPIR:
			fragmentTransaction.replace(R.id.db20_frame, new DB20MotionSensorFragment());
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.settingLinearNetwork:
			fragmentTransaction.replace(R.id.db20_frame, new DB20WifiselectionFragment());
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.settingLinearTimesyn:
			fragmentTransaction.replace(R.id.db20_frame, new DB20TimeFragment());
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.settingLinearOthers:
			fragmentTransaction.replace(R.id.db20_frame, new DB20OtherFragment());
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.setting_notification:
			fragmentTransaction.replace(R.id.db20_frame, new DB20NotificationFragment());
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		default:
			break;
		}

	}
}
