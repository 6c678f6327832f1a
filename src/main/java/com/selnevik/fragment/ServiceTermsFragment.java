/*
 * "About more" page listing terms and privacy entries. onCreateView inflates the layout, styles
 * the activity title bar, wires the back button and both rows to onClick, and hides the main
 * bottom bar. Each row opens SeviceTermsActivity with a string "isService" extra, "1" for terms
 * and "2" for privacy. Back pops the back stack of this fragment's manager.
 */
package com.selnevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.activity.SeviceTermsActivity;
import com.selnevik.w120plus.R;

/**
 *
 * 功能描述:smanos关于更多
 * 
 */
public class ServiceTermsFragment extends SelnevikBaseFragment  implements View.OnClickListener {

	/**
	 * Kept as a field because initActionTitle finds the two rows in it, so it must be assigned
	 * before initActionTitle runs.
	 */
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_more_serviceterms, null);
		initActionTitle();
		hideMainBottom();
		return view;
	}

	private void initActionTitle() {
		RelativeLayout titleLayout = (RelativeLayout) getActivity().findViewById(R.id.w120_titlebar);
		titleLayout.setBackgroundColor(getResources().getColor(R.color.w120_title));
		ImageButton back = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
		back.setImageResource(R.drawable.w020_h_back);
		// Tints the back icon white to match the title text.
		back.setColorFilter(getResources().getColor(com.module.base.R.color.white));
		back.setOnClickListener(this);
		TextView actionbar_title = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
		actionbar_title.setVisibility(View.VISIBLE);
		actionbar_title.setTextColor(getResources().getColor(com.module.base.R.color.white));
		actionbar_title.setText(R.string.selnevik_main_left_about_more);

		// These rows are looked up in the fragment's own layout, not the activity.
		RelativeLayout rlTermsAndConditions = (RelativeLayout)view.findViewById(R.id.more_terms_and_conditions);
		RelativeLayout rlPrivacyPolicy = (RelativeLayout)view.findViewById(R.id.more_privacy_policy);
		rlTermsAndConditions.setOnClickListener(this);
		rlPrivacyPolicy.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.more_terms_and_conditions:
				intent = new Intent(getActivity(), SeviceTermsActivity.class);
				// The extra is a String, so the receiving activity must read it as a string.
				intent.putExtra("isService", "1");
				startActivity(intent);
				break;
			case R.id.more_privacy_policy:
				intent = new Intent(getActivity(), SeviceTermsActivity.class);
				intent.putExtra("isService", "2");
				startActivity(intent);
				break;

			// The back button is an activity view but shares this switch because it uses the same
			// listener.
			case R.id.title_left_image_back:
				onBack();
				break;
		}

	}

	@Override
	public boolean onBack() {
			// Uses the manager that holds this fragment; siblings use the activity's support
			// manager, which is the same manager when the fragment is added directly to the
			// activity.
			getFragmentManager().popBackStack();
		return super.onBack();
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}
}
