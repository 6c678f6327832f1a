/*
 * Shows a settings menu with a single general row. onCreateView inflates the share layout,
 * prepares the activity's title and bottom bar, and wires that row to onClick. onClick opens
 * DB20GeneralFragment with an isFromShare argument set to true, which the eight-row menu in
 * DB20SettingFragment does not set. The title bar's back arrow calls DB20Finish, while onBack asks
 * the activity for the live video tab.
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

public class DB20ShareSettingFragment extends DB20BaseFragment implements View.OnClickListener {
	private final static Log LOG = Log.getLog();
	private LinearLayout settingLinearGeneral;
	private FragmentManager ftm;
    
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.db20_frag_share_setting, container, false);
		ftm = getActivity().getSupportFragmentManager();
		showActionTitle();
		initActionTitle();
		showMainBottom();
		settingLinearGeneral = (LinearLayout) v.findViewById(R.id.settingLinearGeneral);
		settingLinearGeneral.setOnClickListener(this);
		return v;
	}
	/**
	 * Sets the same title text and back arrow as DB20SettingFragment, so both menus look alike in
	 * the shared title bar.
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
	 * Back is handled here by asking the activity for the live video tab, and true stops any
	 * further back handling.
	 */
	@Override
	public boolean onBack() {
		((DB20MainActivity) getActivity()).startFragment(DB20MainActivity.ID_DB20_LIVEVIDEO);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only the general row commits the transaction begun here; a click from any other view
		// leaves it uncommitted.
		FragmentTransaction fragmentTransaction=ftm.beginTransaction();
		switch (v.getId()) {
		case R.id.settingLinearGeneral:
			DB20GeneralFragment fragment = new DB20GeneralFragment();
			// The flag travels in the fragment's arguments bundle, which the fragment manager
			// keeps with the fragment when it is recreated, unlike a constructor parameter.
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromShare", true);
			fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.db20_frame, fragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// The back-stack entry lets the general screen come back to this menu when the stack
			// is popped.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		default:
			break;
		}
	}
}
