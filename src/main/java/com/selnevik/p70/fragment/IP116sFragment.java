package com.selnevik.p70.fragment;

import android.support.v4.app.Fragment;

import com.selnevik.OnFragmentBackListener;
import com.selnevik.p70.IP116sMainActivity;
import com.selnevik.p70.IP116sNetConfActivity;

/**
 * Root of the camera screens: the resumed screen holds the back key of its host, the camera's
 * main screen or its network set-up.
 */
public class IP116sFragment extends Fragment implements OnFragmentBackListener {

	@Override
	public void onResume() {
		super.onResume();
		setBackListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		setBackListener(null);
	}

	private void setBackListener(OnFragmentBackListener listener) {
		if (getActivity() instanceof IP116sMainActivity) {
			((IP116sMainActivity) getActivity()).setOnFragmentBackListener(listener);
		} else if (getActivity() instanceof IP116sNetConfActivity) {
			((IP116sNetConfActivity) getActivity()).setOnFragmentBackListener(listener);
		}
	}

	/** Not handled: the host moves its task to the back. */
	@Override
	public boolean onBack() {
		return false;
	}
}
