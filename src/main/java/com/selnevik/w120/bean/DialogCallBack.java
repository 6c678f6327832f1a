/*
 * Single no-argument callback for reporting that a dialog action finished.
 */
package com.selnevik.w120.bean;

public interface DialogCallBack {
	public void onCallBack();
}
