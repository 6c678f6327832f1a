/*
 * Keeps two app-wide loading dialogs in a singleton: a full-screen one with an automatic timeout,
 * and a smaller spinner that closes only on request. showProgressBar pairs the full-screen dialog
 * with a background task that sleeps for the given time and then calls showDialogDismiss on the
 * main thread. showDialogDismiss closes the dialog and cancels that task; cancelling interrupts
 * the sleep, and a cancelled AsyncTask skips onPostExecute, so no late dismissal runs.
 */
package com.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.view.Window

import com.module.view.R

object LoadingProgressBar {
    private var loadingDialog: Dialog? = null
    private var spinnerDialog: AlertDialog? = null

    /**
     * 显示
     */
    fun showProgressBar(context: Context, time: Long) {
        // Each call creates a new dialog and replaces the reference, so a dialog still showing
        // from an earlier call is dismissed first.
        loadingDialog?.dismiss()
        loadingDialog = Dialog(context, R.style.dialog)
        val window: Window = loadingDialog?.getWindow()!!
        window.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.color_a0000000
            )
        )
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.view_dialog_progressbar)
        // Not cancelable, so back cannot close it; only showDialogDismiss or the timer can.
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
        // Cancelling the previous task stops its timer from closing the new dialog. Example: two
        // calls with 5000 made two seconds apart close the dialog five seconds after the second
        // call.
        if (myAsyncTask != null) {
            myAsyncTask!!.cancel(true)
            myAsyncTask = null
        }
        myAsyncTask = MyAsyncTask()
        myAsyncTask!!.time = time
        myAsyncTask!!.execute()
    }
    /**
     * 隐藏
     */
    fun showDialogDismiss() {
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
        if (myAsyncTask != null) {
            myAsyncTask!!.cancel(true)
        }
    }

    // 圆盘
    fun showProgressBarBlue(context: Context) {
        // Unlike the full-screen dialog, this one has no timer and keeps AlertDialog's default
        // cancelable behaviour.
        spinnerDialog = AlertDialog.Builder(context).create()
        val window: Window = spinnerDialog?.getWindow()!!
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setContentView(R.layout.view_dialog_progressbar_blue)
        spinnerDialog?.show()
    }

    fun dismissSpinnerDialog() {
        spinnerDialog?.dismiss()
        spinnerDialog = null
    }

    var myAsyncTask: MyAsyncTask? = null

    class MyAsyncTask : AsyncTask<String, Int, String>() {
        /**
         * Milliseconds to sleep; showProgressBar always overwrites this default before execute.
         */
        var time = 30000L

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg voids: String): String {
            Thread.sleep(time)
            return "js"
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
        }

        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            // When the timer runs out, it dismisses whichever dialog loadingDialog currently points to.
            showDialogDismiss()
        }
    }
}
