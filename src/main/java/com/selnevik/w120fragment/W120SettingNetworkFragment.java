/*
 * Shows the network settings screen with two rows: one opens the Wi-Fi selection screen and the
 * other opens the Wi-Fi setup screen. Each is swapped into content_frame and pushed on the back
 * stack. The title-bar back arrow and onBack both pop that stack through the FragmentManager saved
 * in onCreateView.
 */
package com.selnevik.w120fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.w120plus.R;

public class W120SettingNetworkFragment extends SelnevikBaseFragment implements
		View.OnClickListener {

	private FragmentManager fm;
	private FragmentTransaction ft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// fm is captured here because onClick and onBack both need it. The transaction begun here
		// is superseded by a new one on each row click.
		fm = getActivity().getSupportFragmentManager();
		ft = fm.beginTransaction();

		View view = inflater.inflate(R.layout.w120_fragment_setting_network,
				null);
		initTitleBarLayout();
		initView(view);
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
		// Sends the shared back arrow's clicks to this fragment's onClick, where they pop the back
		// stack.
		leftImage.setOnClickListener(this);
		TextView text = (TextView) getActivity().findViewById(
				R.id.title_center_text_tile);
		text.setVisibility(View.VISIBLE);
		text.setText(R.string.aw1s_others_network);
	}

	private void initView(View view) {
		RelativeLayout rl_wifiSelect = (RelativeLayout) view
				.findViewById(R.id.rl_wifi_sele);
		RelativeLayout rl_reconfig = (RelativeLayout) view
				.findViewById(R.id.rl_reconfig);

		rl_wifiSelect.setOnClickListener(this);
		rl_reconfig.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_wifi_sele:
			W120SettingWifiFragment wifiFragment = new W120SettingWifiFragment();
			// Each click starts its own transaction, since a committed one cannot be committed
			// again; addToBackStack lets back return to this screen.
			ft = fm.beginTransaction();
			ft.replace(R.id.content_frame, wifiFragment);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.rl_reconfig:
			W120SetupWiFiFragment setFragment = new W120SetupWiFiFragment();
			ft = fm.beginTransaction();
			ft.replace(R.id.content_frame, setFragment);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.title_left_image_back:
			fm.popBackStack();
			break;
		}
	}

	/**
	 * Pops one entry and returns true, whereas the settings menu's onBack returns false.
	 */
	@Override
	public boolean onBack() {
		fm.popBackStack();
		return true;
	}
}
