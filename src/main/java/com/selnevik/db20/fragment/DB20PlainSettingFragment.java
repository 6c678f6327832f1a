/*
 * Shows a bare setting page: the DB20 title bar with a back arrow and the title passed to the
 * constructor, over the common selection layout. The back arrow is the only click handled.
 */
package com.selnevik.db20.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.w120plus.R;

/**
 * A setting page whose content the app's sources do not hold: the title bar with back, over the
 * common empty page.
 */
class DB20PlainSettingFragment extends DB20SettingBaseFragment {
	/**
	 * String resource id shown in the title bar.
	 */
	private final int title;

	/**
	 * Package-private: subclasses pass their own title.
	 */
	DB20PlainSettingFragment(int title) {
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setActionTitle();
		ImageButton menu = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
		menu.setImageResource(R.drawable.pt180_ic_left_back);
		menu.setOnClickListener(this);
		TextView titleView = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		hideMainBottom();
		return inflater.inflate(R.layout.ip116s_frag_selection_common, container, false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.db20_action_menuAndback) {
			// Back goes through the base class's onBack.
			onBack();
		}
	}
}
