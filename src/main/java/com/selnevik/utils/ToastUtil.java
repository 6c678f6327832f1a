/*
 * Shows toasts through two reused Toast objects created on the application context, one at the
 * default position and one centered. Each call changes the text and duration of the existing toast
 * and shows it again rather than creating a new toast. The methods are synchronized, and any
 * exception is printed and swallowed instead of reaching the caller.
 */
package com.selnevik.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.selnevik.MainApplication;

public class ToastUtil {

	/**
	 * Shared by every default-position method; it is created on first use and reused afterwards.
	 */
	public static Toast toast;
	public static final String TAG = "ToastUtil";

	public static void showToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	public static void showToastCenter(String text){
		showToastCenter(text, Toast.LENGTH_SHORT);
	}
	public static void showToast(int resId) {
		showToast(resId, Toast.LENGTH_SHORT);
	}

	/**
	 * synchronized so that two threads cannot both find toast null and create separate instances.
	 */
	public static synchronized void showToast(String text, int duration) {
		try {
			if (toast != null) {
				toast.setText(text);
				toast.setDuration(duration);
			} else {
				toast = Toast.makeText(MainApplication.getInstance(), text,duration);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private static Toast centerToast;

	public static synchronized void showToastCenter(String text, int duration) {
		try {
			if (centerToast != null) {
				centerToast.setText(text);
				centerToast.setDuration(duration);
			} else {
				centerToast = Toast.makeText(MainApplication.getInstance(), text,
						duration);
			}
			// Gravity is set on a separate centered toast, so plain showToast calls keep the
			// default position.
			centerToast.setGravity(Gravity.CENTER, 0, 0);
			centerToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Same as the String version, except that setText and makeText resolve the text from a string
	 * resource id.
	 */
	public static synchronized void showToast(int resId, int duration) {
		try {
			if (toast != null) {
				toast.setText(resId);
				toast.setDuration(duration);
			} else {
				toast = Toast.makeText(MainApplication.getInstance(), resId,
						duration);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
