/*
 * Forwards every call to the activity stack of com.base.AppManager through one shared instance, so
 * code using either class sees the same activities.
 */
package com.selnevik;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity 管理类：与 com.base.AppManager 共用同一个 Activity 栈。
 */
public class AppManager {
	private static final AppManager instance = new AppManager();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		com.base.AppManager.INSTANCE.addActivity(activity);
	}

	public void removeActivity(Activity activity) {
		com.base.AppManager.INSTANCE.detach(activity);
	}

	public void finishAllActivity() {
		com.base.AppManager.INSTANCE.finishAllActivity();
	}

	/** 结束除 cls 以外的所有 Activity */
	public void finishNotSpecifiedActivity(Class<?> cls) {
		com.base.AppManager.INSTANCE.finishNotSpecifiedActivity(cls);
	}

	/** 结束所有 Activity 并回到登录界面（被迫退出登录时） */
	public void finishLoginAllActivity() {
		// Finishes every tracked activity, then starts the login screen by class name from the
		// application context. It needs FLAG_ACTIVITY_NEW_TASK for that, and the new task clears
		// the old one.
		finishAllActivity();
		Intent intent = new Intent();
		intent.setClassName(MainApplication.mApp.getPackageName(), "com.selnevik.activity.LoginActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		MainApplication.mApp.startActivity(intent);
	}
}
