package com.selnevik.w120fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.w120plus.R;

/**
 * The W120 settings pages added here: their title bar (back arrow, title and, where the page
 * confirms, the sure button), clicks going to the page.
 */
abstract class W120SettingPage extends SelnevikBaseFragment implements View.OnClickListener {

	protected void initSettingTitle(int title, boolean sure) {
		initTitleBarGone();
		ImageButton back = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
		back.setImageResource(R.drawable.w020_h_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView titleView = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		if (sure) {
			ImageButton right = (ImageButton) getActivity().findViewById(R.id.title_right_image);
			right.setImageResource(R.drawable.w020_h_sure);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(this);
		}
	}

	@Override
	public boolean onBack() {
		getActivity().getSupportFragmentManager().popBackStack();
		return super.onBack();
	}
}
