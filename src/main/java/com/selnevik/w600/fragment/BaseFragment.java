package com.selnevik.w600.fragment;

import android.support.v4.app.Fragment;

import com.selnevik.OnFragmentBackListener;
import com.selnevik.activity.W600MainActivity;

/**
 * Base of the fragments shown in W600MainActivity: the one on screen takes the activity's Back.
 */
public class BaseFragment extends Fragment implements OnFragmentBackListener {

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof W600MainActivity) {
            ((W600MainActivity) getActivity()).setOnFragmentBackListener(this);
        }
    }

    /**
     * Back was handled here (subclasses pop their own screen first).
     */
    @Override
    public boolean onBack() {
        return true;
    }
}
