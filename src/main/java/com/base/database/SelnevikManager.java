/*
 * Hands out one shared instance each of the alarm, account and two K1 managers. Each is created on
 * first request and kept in a static field that later calls reuse.
 */
package com.base.database;

import android.content.Context;

public class SelnevikManager {
	private static AlarmManager mDreamcatcher;
	private static AccountManager accountManager;
	private static K1ManagerCtrlSensor mK1Manager;
	private static K1ManagerSensor mK1ManagerSensor;


	public static AlarmManager getAlarmManager(Context context) {
		// The Context is used only when the manager is first created; later calls ignore the one
		// passed and return the existing manager.
		if (null == mDreamcatcher) {
			mDreamcatcher = new AlarmManager(context);
		}
		return mDreamcatcher;
	}

	public static AccountManager getAccountManager() {
		if (null == accountManager) {
			accountManager = new AccountManager();
		}
		return accountManager;
	}

	public static K1ManagerCtrlSensor getK1Manager(Context context) {
		if (null == mK1Manager) {
			mK1Manager = new K1ManagerCtrlSensor(context);
		}
		return mK1Manager;
	}

	public static K1ManagerSensor getK1ManagerSensor(Context context) {
		if (null == mK1ManagerSensor) {
			mK1ManagerSensor = new K1ManagerSensor(context);
		}
		return mK1ManagerSensor;
	}

}
