/*
 * Shows the network settings screen inside the activity's content_frame and restyles the
 * activity's shared action bar for it. onCreateView inflates the layout and routes both rows and
 * the back button to onClick. onClick then pops the back stack, pushes the Wi-Fi settings
 * fragment, or sets MainApplication.isSetWifiFromSetting and starts H4NetConfActivity.
 */
package com.selnevik.w600.fragment;

import android.content.Intent;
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

import com.selnevik.MainApplication;
import com.selnevik.activity.H4NetConfActivity;
import com.selnevik.w120plus.R;
import com.selnevik.w600.util.StatusBarUtils;

public class H4SettingNetworkFragment extends H4BaseFragment implements View.OnClickListener{
    private FragmentManager fm;
    private FragmentTransaction ft;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's fragment manager is kept so onClick and onBack can push and pop screens
        // in the activity's container; the transaction begun here is replaced by a new one before
        // onClick commits anything.
        fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        View view = inflater.inflate(R.layout.aw1_fragment_setting_network, null);
        initView(view);
        initActionTitle();
        return view;
	}

    /**
     * The title views belong to the activity, not to this layout, so each screen that shares the
     * bar must set them again. Here the bar and the status bar take h4_main_live_bg, the title
     * turns white, and the right image is hidden.
     */
    private void initActionTitle() {
    	((RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt)).setBackgroundColor(
				getResources().getColor(R.color.h4_main_live_bg));
		StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);
        ImageButton title_menu = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton title_heat = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        TextView title_name = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        title_name.setVisibility(View.VISIBLE);
        title_name.setTextColor(getResources().getColor(R.color.white));
		title_name.setText(R.string.aw1s_others_network);
        title_menu.setImageResource(R.drawable.w020_h_back);
        title_menu.setColorFilter(getResources().getColor(R.color.white));
        title_heat.setVisibility(View.GONE);
        title_menu.setOnClickListener(this);
    }
    
    private void initView(View view) {
        ((RelativeLayout) view.findViewById(R.id.rl_wifi_sele)).setOnClickListener(this);
        ((RelativeLayout) view.findViewById(R.id.rl_reconfig)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.action_menuAndback) {
            fm.popBackStack();
        } else if (i == R.id.rl_wifi_sele) {
            Fragment fragment = new H4SettingWifiFragment();
            // Each replace needs a fresh transaction because a committed FragmentTransaction
            // cannot be committed again; addToBackStack lets back return to this screen.
            ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.addToBackStack(null);
            ft.commit();
        } else if (i == R.id.rl_reconfig) {
            // The static flag is set before startActivity, so it is already true when the new
            // activity is created.
            MainApplication.isSetWifiFromSetting = true;
            startActivity(new Intent(getActivity(), H4NetConfActivity.class));
        }
    }
    
    @Override
    public boolean onBack() {
        fm.popBackStack();
        return super.onBack();
    }
}
