/*
 * Shows one full-screen alarm dialog at a time with a message and an OK button, keeping it in a
 * shared field so closeAlarm can dismiss it from elsewhere.
 */
package com.base.utils

import android.app.Dialog
import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.module.base.R

object ShowDialog {
    private var dialog: Dialog? = null
    fun showAlarm(context: Context, name: String) {
        dialog = Dialog(context, R.style.dialog)
        val window = dialog?.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_a0000000))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_dialog_alarm)
        val button = dialog?.findViewById<View>(R.id.dialogOk_btn) as Button
        val msg = dialog?.findViewById<View>(R.id.dialog_msg) as TextView
        msg.text = name
        // The OK handler clears the field only if it still holds this dialog, so a dialog opened
        // by a later showAlarm call stays reachable for closeAlarm.
        dialog?.let { d -> button.setOnClickListener { d.dismiss(); if (dialog === d) dialog = null } }
        dialog?.show()
    }

    fun closeAlarm() {
        dialog?.let {
            it.dismiss()
            dialog = null
        }
    }
}
