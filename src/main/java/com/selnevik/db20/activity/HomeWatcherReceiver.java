/*
 * Turns the system broadcast that closes system dialogs into an app-wide event, but only when its
 * "reason" extra names the Home key.
 */
package com.selnevik.db20.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.base.event.OnHomeKeyDownEvent;
import com.base.utils.EventBusFactory;

/**
 * Receives ACTION_CLOSE_SYSTEM_DIALOGS and posts OnHomeKeyDownEvent when the Home key closed them.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Putting the constant first keeps a missing action or reason extra from throwing.
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
			EventBusFactory.postEvent(new OnHomeKeyDownEvent());
		}
	}
}
