package com.belrazo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.base.event.OnHomeKeyDownEvent
import com.base.utils.EventBusFactory

/**
 * Registered for ACTION_CLOSE_SYSTEM_DIALOGS: posts OnHomeKeyDownEvent when the dialogs close because
 * the Home key was pressed.
 */
class HomeWatcherReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == intent.action && "homekey" == intent.getStringExtra("reason")) {
            EventBusFactory.getInstance().post(OnHomeKeyDownEvent())
        }
    }
}
