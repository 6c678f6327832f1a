/*
 * Shows the community rules page from a static layout. onCreateView inflates it, turns the
 * activity's menu button into a back arrow and hides the main bottom bar. Each onResume calls
 * setTouchModeAboveNone, and a tap on the button calls showToggle instead of popping the back
 * stack.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.selnevik.w120plus.R;

/**
 *
 * 功能描述:smanos社区规则
 * 
 */
public class RulesFragment extends SelnevikBaseFragment {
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
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.selnevik_frag_rules, null);
		initActionTitle();
		hideMainBottom();
		return view;
	}

	private void initActionTitle() {
		// The button is found on the activity, so its id must exist there; passing this as
		// listener requires the base class to implement View.OnClickListener.
		ImageButton action_menuAndback = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		action_menuAndback.setImageResource(R.drawable.selnevik_ic_left_back);
		action_menuAndback.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == com.module.cloud.R.id.action_menuAndback) {
			showToggle();
		}

	}

}
