/*
 * Thin wrappers over android.util.Log. The instance methods, reached through the shared LOG, use
 * the fixed tag; the static methods take the caller's tag.
 */
package com.selnevik.utils;

/**
 * 日志工具：android.util.Log 的简单封装，标签为 "selnevik"。
 */
public class Log {
	private static final String TAG = "selnevik";
	private static final Log LOG = new Log();

	public static Log getLog() {
		return LOG;
	}

	public void v(String msg) {
		// String.valueOf turns a null message into the text "null" before it is logged.
		android.util.Log.v(TAG, String.valueOf(msg));
	}

	public void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public void w(String msg) {
		android.util.Log.w(TAG, String.valueOf(msg));
	}

	public void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
