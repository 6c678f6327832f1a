/*
 * Replaces the fragment in containerId and adds the transaction to the back stack. It does nothing
 * when the activity is null or finishing.
 */
package com.selnevik.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * 打开下一级界面：替换容器里的 Fragment，并放入返回栈，返回键回到上一级。
 */
public class FragmentTools {

	public static void startFragment(FragmentActivity activity, Fragment fragment, int containerId) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		activity.getSupportFragmentManager().beginTransaction()
				.replace(containerId, fragment).addToBackStack(null).commit();
	}
}
