/*
 * Shows the help screen, whose user-manual row opens a PDF kept in external storage and downloads
 * it first if it is not there yet. initData must run before the row is tapped, because it sets
 * pdfDir. A download writes to a ".part" file while a progress dialog is shown. On success the
 * file is renamed to the final name and opened in a PDF viewer. The click handler, the dialog's
 * cancel button and the download callback all share the file field and the dialog fields.
 */
package com.belrazo.fragment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CGI
import com.base.utils.FGI
import com.login.mvp.contract.HelpContract
import com.login.mvp.presenter.HelpPresenter
import com.lzy.okhttputils.OkHttpUtils
import com.lzy.okhttputils.callback.FileCallback
import com.module.wdb80.R
import okhttp3.Call
import okhttp3.Response
import java.io.File

class HelpFragment : WdbMvpBaseFragment<HelpContract.IPresenter>(), HelpContract.IView {

    /**
     * Built from the CGI.HELP_WDB_IP prefix plus a fixed path, and fetched with a plain GET.
     */
    private val pdfURL :String = CGI.HELP_WDB_IP + "/download/WDB-70-UM-EN-V1.0.pdf"
    /**
     * Null until initData runs. The download branch reads it with !!, so a tap before initData
     * would throw.
     */
    private var pdfDir :String? = null
    /**
     * The PDF at its final name. It is reassigned on every tap and then read by display, by the
     * cancel button and by the download callback.
     */
    private var file: File? = null

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_left_more_help
    }

    override fun registerPresenter(): Class<HelpPresenter> {
        return HelpPresenter::class.java
    }

    override fun initData() {
        super.initData()
        initTitle()
        // The directory that holds both the final PDF and its ".part" download file.
        pdfDir = Environment.getExternalStorageDirectory().path + "/Smart Doorbell"
    }

    override fun initView() {
        super.initView()
        view!!.findViewById<RelativeLayout>(R.id.helpInstalltion_rl).setOnClickListener {
        }

        view!!.findViewById<RelativeLayout>(R.id.helpUserManual_rl).setOnClickListener {
            file = File(pdfDir, "WDB80.pdf")
            // An existing file is opened straight away; downloads are written under a temporary
            // name and only take the final name once complete.
            if(file!!.exists()){
                display()
            }else{
                // Tagging the request with this fragment lets the dialog's cancel button and
                // onDestroy stop it with cancelTag.
                OkHttpUtils.get(pdfURL)
                    .tag(this)
                    .execute(DownloadFileCallBack(pdfDir!!, "WDB80.pdf.part"))
            }
        }

        activity?.findViewById<ImageView>(R.id.actionBack_ibtn)?.let {
            it.setOnClickListener{
                onBack()
            }
        }

    }

    /**
     * These are filled by showBuild when a download starts. Before the first download they stay
     * null, so the progress updates below are skipped.
     */
    private var build : Dialog?= null
    private var progressText :TextView ?= null
    private var progressBar : ProgressBar ?= null
    /**
     * Each call creates a new full-screen dialog and overwrites the three fields, so later updates
     * reach only the newest dialog.
     */
    private fun showBuild(){
        build = Dialog(activity,R.style.dialog)
        build?.show()
        build?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        build?.window!!.setContentView(R.layout.wdb80_frag_left_more_help_dialog)
        // Touches outside the dialog do not close it. It closes on cancel, on download success or
        // error, or in onDestroy.
        build?.setCanceledOnTouchOutside(false)

        // The `as` casts throw if the dialog layout lacks these ids.
        val cancel: Button = build?.findViewById<View>(R.id.dialogCancel_btn) as Button
        progressText = build?.findViewById<View>(R.id.center_tv) as TextView
        progressBar = build?.findViewById<View>(R.id.connecting_pb) as ProgressBar

        cancel.setOnClickListener {
            // Cancels requests tagged with this fragment, which includes the download.
            OkHttpUtils.getInstance().cancelTag(this)
            // Removes any file at the final name so the next tap does not treat it as a finished
            // download and open it.
            file?.delete()
            build?.dismiss()
        }

    }

    /**
     * Checks again that the file exists, because after a download a failed rename leaves nothing
     * at the final name and then nothing is opened.
     */
    private fun display(){
        if (file!!.exists())
        {
            OpenPDFFile(file!!)
        }
    }



    /**
     * On API 23 and above the file is shared as a content URI through FileProvider with the given
     * authority; below that a plain file URI is used.
     */
    private fun OpenPDFFile(pdfFile: File) {
        var uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(activity!!, "com.selnevik.selnevik.fileprovider", pdfFile)
        } else {
            uri = Uri.fromFile(pdfFile)
        }
        var intent = Intent(Intent.ACTION_VIEW)
        // setFlags replaces all flags, so it must come before addFlags; swapping them would drop
        // FLAG_ACTIVITY_CLEAR_TOP. The read grant lets the viewer app open the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, "application/pdf")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }



    /**
     * Shows the activity's shared title bar and labels it for this screen; onBack hides it again.
     */
    private fun initTitle(){
        activity?.findViewById<View>(R.id.actionTitle_incl)?.let {
            it.visibility = View.VISIBLE
        }
        activity?.findViewById<TextView>(R.id.actionLeft_tv)?.let {
            it.text = resources.getString(R.string.wdb80FragLeftMore_help)
        }


    }


    /**
     * Hides the title bar this screen showed and pops this fragment's back-stack entry. It returns
     * true in every case.
     */
    override fun onBack(): Boolean {
        activity?.findViewById<View>(R.id.actionTitle_incl)?.let {
            it.visibility = View.GONE
        }

        activity?.supportFragmentManager?.let {
            it.popBackStack()
        }
        return true
    }



    override fun onResume() {
        super.onResume()
    //恢复到连接wifi的状态
        FGI.setApWifiFlag(false)
    }

    /**
     * Stops the tagged download and closes its dialog before the fragment is destroyed.
     */
    override fun onDestroy() {
        OkHttpUtils.getInstance().cancelTag(this)
        build?.dismiss()
        super.onDestroy()
    }

    override fun onSuccess() {

    }



    override fun onError(errorMsg: String?) {

    }

    /**
     * Writes the download into pdfDir under the ".part" name. The constructor opens the progress
     * dialog as soon as the callback is created, before any data arrives.
     */
    private inner class DownloadFileCallBack : FileCallback{
        constructor(destFileDir: String, destFileName: String) : super(destFileDir, destFileName){
            showBuild()
        }

        /**
         * For example, progress 0.12345 gives round(1234.5) = 1235, then 12.35, shown as "12.35%";
         * the bar gets 12, the same number cut to a whole value.
         */
        override fun downloadProgress(currentSize: Long, totalSize: Long, progress: Float, networkSpeed: Long) {

                progressText?.let {
                    it.text = (Math.round(progress * 10000) * 1.0f / 100).toString() + "%"
                }

                progressBar?.let {
                    it.progress = (Math.round(progress * 10000) * 1.0f / 100).toInt()
                }
        }

        /**
         * On failure this deletes whatever is at the final name and closes the dialog.
         */
        override fun onError(call: Call?, response: Response?, e: Exception?) {
            file?.delete()
            build?.dismiss()
        }

        /**
         * renameTo returns false instead of throwing, so display below only opens the file if the
         * rename worked.
         */
        override fun onSuccess(downloadedFile: File?, call: Call?, response: Response?) {
            downloadedFile?.renameTo(file)
            display()
            build?.dismiss()
        }

    }


}
