/*
 * Dismisses the dialog handed to the constructor each time the attached view is clicked.
 */
package com.cloud.fragment

import android.app.Dialog
import android.view.View

internal class VideoShareCancelListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        this.dialog.dismiss()
    }
}
