/*
 * Shows the failure screen of the access-point setup: a looping animation, a row that toggles
 * extra help, a row that moves on to the success screen, and back and retry buttons. Retry writes
 * the guide fragment's static fields before switching to it, so that the guide reopens on step 3
 * with no SSID check pending. It first pops two back-stack entries when there are more than two.
 */
package com.selnevik.p70.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.p70.IP116sNetConfActivity;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

public class IP116sAPFailedFragment extends Fragment implements View.OnClickListener {

	private static final Log LOG = Log.getLog();

	private View view;
	private FragmentManager ftm;
	private ImageView ip116s_ap_back_imgv;
	private ImageView anim_iv;
	private LinearLayout process_llt;
	private RelativeLayout fail_bflash_rlt;
	private RelativeLayout fail_constant_rlt;
	private TextView failed_tv;
	private Button fail_back_btn;
	private Button fail_retry_btn;
	/**
	 * True once initView has run, so the next blinking-row tap expands the help; each of those
	 * taps flips it.
	 */
	private boolean isCheck = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ftm = getActivity().getSupportFragmentManager();
		view = inflater.inflate(R.layout.ip116s_frag_process_failed, null);
		// Found in the activity's layout rather than this fragment's view, so hiding it changes
		// the host screen, and nothing here shows it again.
		ip116s_ap_back_imgv = (ImageView) getActivity().findViewById(R.id.ip116s_ap_back_imgv);
		ip116s_ap_back_imgv.setVisibility(View.GONE);
		initView();
		return view;
	}

	private void initView() {
		anim_iv = (ImageView) view.findViewById(R.id.ip116s_process_failed_imgv);
		fail_bflash_rlt = (RelativeLayout) view.findViewById(R.id.aw1_fail_bflash_rlt);
		fail_constant_rlt = (RelativeLayout) view.findViewById(R.id.aw1_fail_constant_rlt);
		process_llt = (LinearLayout) view.findViewById(R.id.ip116_process_llt);
		failed_tv = (TextView) view.findViewById(R.id.ip116s_process_failed_tv);
		fail_back_btn = (Button) view.findViewById(R.id.ip116s_fail_back_btn);
		fail_retry_btn = (Button) view.findViewById(R.id.ip116s_fail_retry_btn);

		fail_bflash_rlt.setOnClickListener(this);
		fail_constant_rlt.setOnClickListener(this);
		fail_retry_btn.setOnClickListener(this);
		fail_back_btn.setOnClickListener(this);
		isCheck = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The image is set again on every resume so a fresh drawable starts from its first frame;
		// the cast requires the resource to be an animation list.
		anim_iv.setImageResource(R.drawable.ip116s_ap_fail_anim);
		AnimationDrawable ad = (AnimationDrawable) anim_iv.getDrawable();
		ad.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.aw1_fail_bflash_rlt:
			// Example: after initView isCheck is true, so the first tap shows the text and process
			// list and hides the constant row. isCheck then becomes false, and the second tap
			// reverses this.
			if (isCheck) {
				failed_tv.setVisibility(View.VISIBLE);
				process_llt.setVisibility(View.VISIBLE);
				fail_constant_rlt.setVisibility(View.GONE);
			}else {
				failed_tv.setVisibility(View.GONE);
				process_llt.setVisibility(View.GONE);
				fail_constant_rlt.setVisibility(View.VISIBLE);
			}
			isCheck = !isCheck;
			break;
		case R.id.aw1_fail_constant_rlt:
			((IP116sNetConfActivity) getActivity()).switchFrag("IP116sAPSuccessfullyFragment");
			break;
		// Collapses to the same state as the second blinking-row tap. It sets isCheck to true, so the
		// next blinking-row tap expands again.
		case R.id.ip116s_fail_back_btn:
			failed_tv.setVisibility(View.GONE);
			process_llt.setVisibility(View.GONE);
			fail_constant_rlt.setVisibility(View.VISIBLE);
			isCheck = true;
			break;
		case R.id.ip116s_fail_retry_btn:
			// pageCount 3 makes the guide's onResume draw step 3. isSetAp false keeps it from
			// polling the SSID, and AP 0 makes its next button open system settings instead of
			// moving on.
			IP116sAPGuideFragment.pageCount = 3;
			IP116sAPGuideFragment.isSetAp = false;
			IP116sAPGuideFragment.AP = 0;
			// With three back-stack entries two are popped; with two or fewer none are popped.
			if (ftm.getBackStackEntryCount() > 2) {
				for (int i = 0; i < 2; i++) {
					ftm.popBackStack();
				}
			}
			((IP116sNetConfActivity) getActivity()).switchFrag("IP116sAPGuideFragment");
			break;
		}
	}
}
