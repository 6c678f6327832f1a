package com.selnevik.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selnevik.w120plus.R;
import com.selnevik.w600.fragment.H4APGuideFragment;

/**
 * Network set-up of an H4 hub: the H4AP* screens take turns in frame_root_net_config, starting
 * with the AP guide; each screen sets up the title row (rl_title) itself.
 */
public class H4NetConfActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h4_activity_net_config);
		// On recreation the fragment manager restores the screen that was showing.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_root_net_config, new H4APGuideFragment()).commit();
		}
	}
}
