/*
 * Fragment that only inflates the common selection layout and returns it, without binding views,
 * handlers or state.
 */
package com.selnevik.p70.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnevik.w120plus.R;

public class IP116sCommonUIFragment extends Fragment {
	public IP116sCommonUIFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.ip116s_frag_selection_common, container, false);
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
