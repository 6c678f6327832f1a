/*
 * Shows a static help screen for using the devices with a voice assistant, and fills the
 * activity's shared title bar with a back arrow and this screen's title. Back brings the side menu
 * back through showToggle, then the base class handles it.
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
 * Left menu "Alexa": how to use the devices with Amazon Alexa. Back opens the menu again.
 */
public class AmazonAlexaFragment extends SelnevikBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.selnevik_frag_alexa, null);
		initTitleBarGone();
		ImageButton back = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
		back.setImageResource(R.drawable.w020_h_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.selnevik_main_left_alexa);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_image_back) {
			onBack();
		}
	}

	/**
	 * showToggle runs before the base onBack, so the menu comes back whatever the base class
	 * returns.
	 */
	@Override
	public boolean onBack() {
		showToggle();
		return super.onBack();
	}
}
