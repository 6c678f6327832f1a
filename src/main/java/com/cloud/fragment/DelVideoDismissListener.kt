package com.cloud.fragment

import android.content.DialogInterface

/**
 * Stateless singleton, so one instance can serve every dialog's button; null dialogs are ignored.
 */
internal object DelVideoDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
