/*
 * Shows a static contact screen and puts a back arrow and its title into the activity's title bar.
 * Back pops this fragment off the activity's back stack, returning to the screen it was opened
 * from, and then the base class handles it.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.w120plus.R;

/**
 * Account "Contact us": how to reach the service. Back returns to the account screen.
 */
public class ContactUsFragment extends SelnevikBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sc_contact_us_fragment, null);
		initTitleBarGone();
		// The arrow and title are the activity's views, found through getActivity(), and clicks on
		// the arrow come to this fragment's onClick.
		ImageButton back = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
		back.setImageResource(R.drawable.w020_h_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.selnevik_contact_us);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_image_back) {
			onBack();
		}
	}

	@Override
	public boolean onBack() {
		getActivity().getSupportFragmentManager().popBackStack();
		return super.onBack();
	}
}
