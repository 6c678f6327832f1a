/*
 * Edits the APN, user name and password of the hub's access point. onCreateView fills three fields
 * from the arguments, and the tick button in the activity's action bar sends the edited values.
 * Because that bar belongs to the activity, this screen sets its own title and tick there and
 * hides the tick again when it leaves.
 */
package com.selnevik.w600.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.w120plus.R;

/**
 * The access point (APN, user name, password) the hub's GPRS uses; the current values come as
 * arguments (apnApn, apnName, apnPwd) and the confirm button sends the edited ones.
 */
public class H4SettingApnFragment extends H4BaseFragment implements View.OnClickListener {
	private FragmentManager fm;
	private EditText apnEdit, nameEdit, pwdEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		View view = inflater.inflate(R.layout.h4_fragment_setting_apn, null);
		apnEdit = (EditText) view.findViewById(R.id.edit_apn);
		nameEdit = (EditText) view.findViewById(R.id.edit_apn_name);
		pwdEdit = (EditText) view.findViewById(R.id.edit_apn_pwd);
		Bundle args = getArguments();
		// Without arguments, all three fields start empty.
		if (args != null) {
			apnEdit.setText(args.getString("apnApn"));
			nameEdit.setText(args.getString("apnName"));
			pwdEdit.setText(args.getString("apnPwd"));
		}
		initActionTitle();
		return view;
	}

	private void initActionTitle() {
		// These views belong to the activity's layout, not to this fragment's inflated view.
		ImageButton actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		ImageButton actionSure = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		TextView title = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(com.module.base.R.color.white));
		title.setText(R.string.h4_set_apn);
		actionBack.setImageResource(R.drawable.w020_h_back);
		actionBack.setColorFilter(getResources().getColor(com.module.base.R.color.white));
		// Both bar buttons route to onClick here, replacing whatever listener the bar had before.
		actionBack.setOnClickListener(this);
		actionSure.setImageResource(R.drawable.aw1s_sure);
		actionSure.setVisibility(View.VISIBLE);
		actionSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_right_right_image:
			// APN and name are trimmed; the password is sent as typed, keeping any spaces. The
			// screen closes right after sending, without waiting for a reply.
			sendSetApn(apnEdit.getText().toString().trim(), nameEdit.getText().toString().trim(),
					pwdEdit.getText().toString());
			hideSoftKeyboard();
			onBack();
			break;
		case com.module.cloud.R.id.action_menuAndback:
			hideSoftKeyboard();
			onBack();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBack() {
		// The tick is hidden before popping; it lives in the activity and would otherwise stay
		// visible on the previous screen.
		getActivity().findViewById(com.module.cloud.R.id.action_right_right_image).setVisibility(View.GONE);
		fm.popBackStack();
		return super.onBack();
	}
}
