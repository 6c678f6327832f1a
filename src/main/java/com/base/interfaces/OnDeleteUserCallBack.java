/*
 * Declares one no-argument callback that signals a successful user deletion.
 */
package com.base.interfaces;

public interface OnDeleteUserCallBack {
void onDeleteUserOkCallBack();
}
