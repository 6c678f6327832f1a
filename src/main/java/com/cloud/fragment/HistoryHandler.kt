package com.cloud.fragment

import android.os.Handler
import android.os.Message

/**
 * desc: used to handle messages.
 */
class HistoryHandler : Handler() {
    /**
     * Reads the message code but takes no action, so posted messages have no effect here.
     */
    override fun handleMessage(msg: Message) {
        val what = msg.what
    }
}
