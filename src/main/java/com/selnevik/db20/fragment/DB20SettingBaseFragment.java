/*
 * Base for DB20 setting screens; back pops the fragment back stack.
 */
package com.selnevik.db20.fragment;

public class DB20SettingBaseFragment extends DB20BaseFragment {
	
	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return true;
	}
}
