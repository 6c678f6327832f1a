/*
 * Hosts one LostMobileFragment in content_frame and closes once it leaves. The fragment is pushed
 * on the back stack when first created, so a back press goes first to the fragment's onBack and,
 * when that returns false, pops the entry. The back-stack listener then sees zero entries and
 * finishes the activity.
 */
package com.selnevik.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Window;

import com.selnevik.AppManager;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.LostMobileFragment;
import com.selnevik.w120plus.R;

/**
 * "Lost mobile" from the login screen: shows LostMobileFragment (the lost-phone web page) and closes
 * when the fragment leaves.
 */
public class LostMobileActivity extends Activity {
	private LostMobileFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_activity_lost_mobile);
		AppManager.getAppManager().addActivity(this);
		if (savedInstanceState == null) {
			fragment = new LostMobileFragment();
			getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
					.addToBackStack(null).commit();
		} else {
			// After recreation the restored fragment is looked up instead of adding a second one.
			fragment = (LostMobileFragment) getFragmentManager().findFragmentById(R.id.content_frame);
		}
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (getFragmentManager().getBackStackEntryCount() == 0) {
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemUtility.activity = this;
	}

	@Override
	public void onBackPressed() {
		if (!fragment.onBack()) {
			super.onBackPressed();
		}
	}
}
