package com.cloud.fragment

import android.content.DialogInterface

/**
 * Stateless, so one shared instance serves any dialog; null dialogs are ignored.
 */
internal object DelVideoDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }

}
