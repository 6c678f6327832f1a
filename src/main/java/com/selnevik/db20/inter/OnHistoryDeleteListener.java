/*
 * One no-argument callback, invoked on success, that carries no result data.
 */
package com.selnevik.db20.inter;

public interface OnHistoryDeleteListener {
	public void onSuccess();
}
