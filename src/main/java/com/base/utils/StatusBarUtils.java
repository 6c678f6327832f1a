/*
 * Static helpers that change the status bar. Each one edits window flags or the decor view's
 * system UI visibility, so for any given flag the last call wins. setTransparent makes the top of
 * the layout draw under the bar.
 */
package com.base.utils;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具：透明、着色，以及按背景深浅切换状态栏图标颜色。
 */
public class StatusBarUtils {

	/** setStatusBar 的标志：白色背景，状态栏图标用深色 */
	public static final int LIGHT_BACKGROUND = 255255255;

	/** 内容延伸到状态栏下，状态栏透明 */
	public static void setTransparent(Activity activity) {
		Window window = activity.getWindow();
		// Translucent status overrides the bar color set below, so it is cleared first.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Required for setStatusBarColor to take effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		View decor = window.getDecorView();
		// OR-ing keeps the visibility flags already set.
		decor.setSystemUiVisibility(decor.getSystemUiVisibility()
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		window.setStatusBarColor(Color.TRANSPARENT);
	}

	/** colorRes 为颜色资源 id */
	public static void setWindowStatusBarColor(Activity activity, int colorRes) {
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
	}

	/** flag 为 LIGHT_BACKGROUND（255255255）时图标用深色，其他值（如 444451，深色背景）用浅色 */
	public static void setStatusBar(Activity activity, int flag) {
		View decor = activity.getWindow().getDecorView();
		// Only the light-status-bar bit is toggled; all other visibility bits are kept.
		int vis = decor.getSystemUiVisibility();
		if (flag == LIGHT_BACKGROUND) {
			vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decor.setSystemUiVisibility(vis);
	}
}
