/*
 * Settings-page fragment whose Back pops the top fragment back-stack entry and returns true.
 */
package com.selnevik.p70.fragment;

public class IP116sSettingBaseFragment extends IP116sBaseFragment {

	@Override
	public boolean onBack() {
		// Pops from the manager this fragment is attached to.
		getFragmentManager().popBackStack();
		return true;
	}
}
