package com.selnevik.db20.fragment;

import android.support.v4.app.Fragment;

import com.selnevik.OnFragmentBackListener;
import com.selnevik.activity.DB20MainActivity;

/**
 * Root of the DB20 screens: the resumed screen holds the host's back key.
 */
public class DB20Fragment extends Fragment implements OnFragmentBackListener {

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof DB20MainActivity) {
			((DB20MainActivity) getActivity()).setOnFragmentBackListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() instanceof DB20MainActivity) {
			((DB20MainActivity) getActivity()).setOnFragmentBackListener(null);
		}
	}

	/** Not handled: the host moves its task to the back. */
	@Override
	public boolean onBack() {
		return false;
	}
}
