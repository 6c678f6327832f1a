/*
 * Shows the auth home layout and reconfigures the host activity's shared action bar for it: the
 * centre container is shown, the title content and both right buttons are hidden, the bar and
 * status bar get the same colour, and the left button becomes a white menu icon. Both the left
 * button and the back key finish the whole activity instead of popping a fragment.
 */
package com.selnevik.w600.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnevik.w120plus.R;
import com.selnevik.w600.util.StatusBarUtils;

public class H4AuthFragment extends H4BaseFragment implements OnClickListener {
	private View view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.aw1_auth_home, null);
		initActionTitle();
		return view;
	}

	private void initActionTitle() {
		RelativeLayout mActionBarView = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_center2);
		mActionBarView.setVisibility(View.VISIBLE);
		LinearLayout centerTitle = (LinearLayout) getActivity().findViewById(com.module.cloud.R.id.title_conent1);	
		centerTitle.setVisibility(View.GONE);
		((RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt)).setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
		// Uses the same colour as the action bar background so the bar and status bar read as one
		// strip.
		StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);

		ImageButton menuAndback = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		menuAndback.setImageResource(R.drawable.aw1_h_menu);
		menuAndback.setColorFilter(getResources().getColor(com.module.base.R.color.white));
		menuAndback.setOnClickListener(this);
		
		((ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image)).setVisibility(View.GONE);
		((ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_left2_image)).setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == com.module.cloud.R.id.action_menuAndback) {
			getActivity().finish();
		}
		// Runs for every click, after finish for the menu button, so the base class still handles
		// the click.
		super.onClick(view);
	}

	@Override
    public boolean onBack() {
    	// Finishes the activity before delegating to the base handling, so back leaves this screen
    	// entirely.
    	getActivity().finish();
        return super.onBack();
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}

}
