package com.selnevik.fragment;

import android.support.v4.app.Fragment;

import com.selnevik.OnFragmentBackListener;
import com.selnevik.activity.MainActivity;

/**
 * Base of the fragments shown in MainActivity: the one on screen takes the activity's Back.
 */
public class SelnevikFragment extends Fragment implements OnFragmentBackListener {

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setOnFragmentBackListener(this);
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
