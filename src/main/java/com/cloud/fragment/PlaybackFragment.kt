/*
 * Plays one cloud alarm video in a SurfaceView and lets the user bookmark, share, delete, comment
 * on and snapshot it. onCreate reads the alarm from the arguments, and initView wires the host
 * activity's toolbar buttons and the local views. The play button either prepares the cached MP4
 * at PackagePath or asks the presenter to download it, after which onSuccess prepares it.
 * onPrepared starts playback and a 200 ms Timer; the timer samples the position off the main
 * thread and posts to handler, which updates the labels. The shared player state (player,
 * current_time, isStop, havePrepare, play_complete) is read and written by the click handlers, the
 * MediaPlayer callbacks, the timer task and onStop, and server replies come back through the IView
 * callbacks.
 */
package com.cloud.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Display
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.base.data.CM
import com.base.utils.FGI
import com.base.utils.FileSizeUtil
import com.base.utils.Log
import com.base.utils.SelnevikDialog
import com.base.utils.StringUtils
import com.base.utils.ToastUtil
import com.cloud.adapter.PlaybackCommitAdapter
import com.cloud.mvp.contract.OnHistoryBackListener
import com.cloud.mvp.contract.PlaybackContract
import com.cloud.mvp.mode.HistoryBean
import com.cloud.mvp.mode.ParamBean
import com.cloud.mvp.mode.PlayBackCommentsBean
import com.cloud.mvp.mode.PlayBackPhone
import com.cloud.mvp.presenter.PlaybackPresenter
import com.lzy.okhttputils.OkHttpUtils
import com.lzy.okhttputils.callback.FileCallback
import com.module.cloud.R
import com.view.Builder

import kotlinx.android.synthetic.main.cloud_frag_playback.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import okhttp3.Call
import okhttp3.Response

/**
 * The fragment registers itself as the SurfaceHolder callback and as the seek, prepared and
 * completion listener of the single video player, so every MediaPlayer event below arrives on this
 * instance and works on the same fields.
 */
class PlaybackFragment : MvpBaseCloudFragment<PlaybackContract.IPresenter>(), PlaybackContract.IView, SurfaceHolder.Callback,
    MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    override fun registerPresenter(): Class<PlaybackPresenter> = PlaybackPresenter::class.java
    override fun getLayoutId(): Int = R.layout.cloud_frag_playback
    private val SET_DELETE = "set_rm"
    /**
     * Read only by setFullView and setAView, which resize the player container when
     * FGI.isDB30Device accepts it.
     */
    private var device_id: String? = null
    private var itemEvent: String? = null
    /**
     * Alarm time, used for the title's time label, the age check before removing a bookmark, and
     * the comment parameters.
     */
    private var timeStamp: String? = null
    private var date: String? = null
    /**
     * Ids of the four phone entries. dealResponse fills them and passes them to
     * TelephoneNumbersFragment when the user chooses to change numbers.
     */
    internal var familyID: Int = 0
    internal var policeID: Int = 0
    internal var fireAlarmID: Int = 0
    internal var hospitalID: Int = 0
    /**
     * Never assigned, so it stays 0 and is used only as a message code; handler returns at once
     * for messages whose what equals it.
     */
    private var TIME_OUT: Int = 0
    private var wm: WindowManager? = null
    private var thingName: String? = null
    /**
     * Plan name compared with "Free", "Basic" and "Premium". A null plan takes the paid paths of
     * both the share and the bookmark buttons.
     */
    private var DevicePlan: String? = null
    private var PlanType: Int = 0
    /**
     * Role string. A non-null value other than "admin" or "advance" hides the share, bookmark,
     * delete and telephone controls in initView; null keeps them.
     */
    private var Auth: String? = null
    private var gid: String? = null
    private var downloadDialog: Dialog? = null
    private var alarm_id: String? = null
    /**
     * 0 means not bookmarked. onCallBack flips it between 0 and 1 after a successful bookmark
     * request, and the toolbar icon follows it.
     */
    private var bookmark: Int = 0
    private var roundProgressBar: ProgressBar? = null
    private var btnCancel: Button? = null
    private var mAdapter: PlaybackCommitAdapter? = null
    private var onHistoryBackListener: OnHistoryBackListener? = null
    /**
     * Display size, refreshed by every initVideoWindowLayout call.
     */
    private var wmHeight: Int = 0
    private var wmWidth: Int = 0

    /**
     * Player container size computed by initVideoWindowLayout and applied by setAView.
     */
    private var mAViewWidth: Int = 0
    private var mAViewHeight: Int = 0
    private var holder: SurfaceHolder? = null
    /**
     * Video player created in initPlay and released and nulled in onDestroy; the timer task, the
     * seek bar and the play button all dereference it with !!.
     */
    private var player: MediaPlayer? = null
    /**
     * Created once, on the first onPrepared, and cancelled in onDestroy.
     */
    private var mTimer: Timer? = null
    /**
     * Last sampled playback position in milliseconds. onPrepared seeks back to it after a stop,
     * and the snapshot button uses it as the frame time.
     */
    private var current_time: Int = 0
    // 见上，中间变量保存 当前进度
    private var max: Int = 0
    // 见上，中间变量保存 视屏最大进度
    private var havePrepare: Boolean = false
    // 見上。中间变量保存 是否已经准备好
    private var isStop: Boolean = false
    // ;见上，中间变量保存 是否已经stop
    private var play_complete: Boolean = false
    private var currDisplay: Display? = null
    private var bWidth: Int = 0
    private var bHeight: Int = 0
    /**
     * Set once a usable local copy exists. It lets the thumbnail check in initView and the share
     * dialog's size check pass without the size test.
     */
    private var isDown: Boolean = false
    private var videoFile: File? = null
    /**
     * Leading number of the size string from FileSizeUtil, parsed by checkString and compared with
     * 98 in initView.
     */
    private var videoSize: Double = 0.0
    private var file: String? = null
    /**
     * Absolute path of the local MP4 copy. Playback, download, sharing, thumbnails and deletion
     * all work on this one file.
     */
    private var PackagePath: String? = null
    private var isEdit: Boolean = false
    private var commentList: MutableList<PlayBackCommentsBean.ListBean> = ArrayList()

    private var ftm: FragmentManager? = null
    private var alertDialog: Dialog? = null
    private var url: String? = null

    /**
     * True while the player container is shown; the enlarge button clears it and the narrow button
     * sets it again.
     */
    private var isFullScreen = true
    private val CALL_PHONE_REQUEST_CODE = 1001
    private var PhoneNumber: String? = null

    /**
     * Message codes sent to handler. The timer sends UPDATE_TIME, onCompletion sends PLAY_END and
     * initView sends CHANGE_LAYOUT; nothing sends HIDE_BOTTOM here.
     */
    private val UPDATE_TIME = 1
    private val PLAY_END = 2
    private val HIDE_BOTTOM = 3
    private val CHANGE_LAYOUT = 4
    /**
     * Makes onBack alternate: the first call pops the back stack, and the next notifies
     * onHistoryBackListener.
     */
    private var isBack = true
    /**
     * Source path for snapshot frames. It stays null until a local file has been set as the
     * player's data source.
     */
    private var filePath: String? = null
    /**
     * True while the user drags the seek bar, so the timer task does not pull the thumb back to
     * the playing position.
     */
    private var isSeeking: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must hold a HistoryBean.ListBean under "ListBean" with non-null id and
        // video, because both are dereferenced with !!. A missing bean or missing fields throw
        // here.
        val listBean = arguments?.getSerializable("ListBean") as HistoryBean.ListBean?
        url = listBean?.video?.videoPath
        itemEvent = listBean?.itemEvent
        timeStamp = listBean?.timeStamp
        alarm_id = listBean!!.id!!.toString()
        bookmark = listBean.video!!.bookmark
        device_id = listBean.deviceID
        // The other keys may be absent. A missing key gives null, 0 or false, but arguments itself
        // must exist because of the !! calls.
        thingName = arguments?.getString("thingName")
        DevicePlan = arguments?.getString("devicePlan")
        PlanType = arguments!!.getInt("PlanType")
        Auth = arguments!!.getString("Auth")
        isEdit = arguments!!.getBoolean("isEdit")
        gid = arguments!!.getString("gid")
    }

    override fun initView() {
        super.initView()
        if (activity != null) {
            val actionTitleName_tv = activity!!.findViewById<View>(R.id.actionTitleName_tv) as TextView?
            actionTitleName_tv?.visibility = View.GONE
        }
        // Loads the shutter sound before the snapshot button can be tapped.
        initSnapSound()
        // One local file per thing name; HistoryFragment builds the thing name from the event
        // time, so each alarm video has its own path.
        PackagePath = FGI.externalStoragePath + "/selnevikOne/cloud/" + thingName + ".mp4"
        // Kept for the telephone transactions started from onTelephoneSuccess and dealResponse.
        ftm = activity!!.supportFragmentManager
        wm = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        initTitle()
        if (activity != null) {
            val actionBack_ibtn = activity!!.findViewById<View>(R.id.actionBack_ibtn) as ImageButton?
            actionBack_ibtn?.setOnClickListener { onBack() }
        }
        // Before the first preparation, a usable cached file is prepared locally; otherwise the
        // presenter downloads url into PackagePath and onSuccess prepares it. After preparation, a
        // player stopped by onStop must be reset and prepared again, because MediaPlayer cannot
        // start from the Stopped state. In any other non-playing state, start() resumes, or
        // replays from the beginning after completion.
        cloud_alarm_play.setOnClickListener {
            cloud_alarm_play.visibility = View.GONE
            ivCloudVideoThumbnail.visibility = View.GONE
            if (!havePrepare) {
                // When the file is usable, isCheckFileExists has already called prepareAsync, so
                // the download is skipped.
                if (isCheckFileExists()) {
                    return@setOnClickListener
                }
                presenter.play(url, PackagePath)
                // The spinner stays until onPrepared hides it.
                cloud_history_play_pb.visibility = View.VISIBLE
            } else {
                if (player != null) {
                    if (!player!!.isPlaying) {
                        if (isStop) {
                            player!!.reset()
                            player!!.setDataSource(PackagePath)
                            player!!.prepareAsync()
                        } else {
                            player!!.start()
                        }
                    }
                }
            }
        }
        cloud_msg_ed.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {

                // The send button's color only signals whether the input has text; send_btn also
                // ignores taps on empty input.
                if (editable.isNotEmpty()) {
                    send_btn.setTextColor(Color.parseColor("#2c8fda"))
                } else {
                    send_btn.setTextColor(Color.parseColor("#d6d9e1"))
                }
            }
        })
        // Reloads the comments; onCommentSuccess hides the spinner again.
        ivSelnevikRefresh.setOnClickListener {
            cloud_progress.visibility = View.VISIBLE
            presenter.getCommentsList(alarm_id)
        }
        // The controls bar stays hidden until onPrepared shows it.
        cloud_video_buttom.visibility = View.GONE
        if (bookmark == 0) {
            if (activity != null) {
                val actionRightLeft_ibtn = activity!!.findViewById<View>(R.id.actionRightLeft_ibtn) as ImageButton?
                actionRightLeft_ibtn?.setImageResource(R.drawable.sc_selnevik_collect01)
            }
        } else {
            if (activity != null) {
                val actionRightLeft_ibtn = activity!!.findViewById<View>(R.id.actionRightLeft_ibtn) as ImageButton?
                actionRightLeft_ibtn?.setImageResource(R.drawable.sc_selnevik_collect02)
            }
        }
        // Roles other than admin and advance lose sharing, bookmarking, deleting and the phone
        // list. A null Auth takes the else branch and keeps them.
        if (Auth != null && Auth != "admin" && Auth != "advance") {
            if (activity != null) {
                val actionRightRight_ibtn = activity!!.findViewById<View>(R.id.actionRightRight_ibtn) as ImageButton?
                actionRightRight_ibtn?.visibility = View.GONE
            }
            if (activity != null) {
                val actionRightLeft_ibtn = activity!!.findViewById<View>(R.id.actionRightLeft_ibtn) as ImageButton?
                actionRightLeft_ibtn?.visibility = View.GONE
            }
            if (activity != null) {
                val actionRightLeftLeft_ibtn = activity!!.findViewById<View>(R.id.actionRightLeftLeft_ibtn) as ImageButton?
                actionRightLeftLeft_ibtn?.visibility = View.GONE
            }
            ivTelephone.visibility = View.GONE
        } else {
            if (activity != null) {
                val actionRightLeftLeft_ibtn = activity!!.findViewById<View>(R.id.actionRightLeftLeft_ibtn) as ImageButton?
                actionRightLeftLeft_ibtn?.visibility = View.VISIBLE
            }
            if (activity != null) {
                val actionRightRight_ibtn = activity!!.findViewById<View>(R.id.actionRightRight_ibtn) as ImageButton?
                actionRightRight_ibtn?.setImageResource(R.drawable.selnevik_share03)
            }
            if (activity != null) {
                val actionRightLeftLeft_ibtn = activity!!.findViewById<View>(R.id.actionRightLeftLeft_ibtn) as ImageButton?
                actionRightLeftLeft_ibtn?.setImageResource(R.drawable.selnevik_delete)
            }
        }
        // The first tap hides the player container and swaps to the narrow icon. Because the flag
        // is toggled even when the branch is skipped, tapping while it is already false sets it
        // back to true.
        ivSelnevikEnlarge.setOnClickListener {
            if (isFullScreen) {
                cloud_alarm_history_play_rlt.visibility = View.GONE
                ivSelnevikNarrow.visibility = View.VISIBLE
                ivSelnevikEnlarge.visibility = View.GONE
            }
            isFullScreen = !isFullScreen
        }
        // Restores the container and icons, and always leaves isFullScreen true.
        ivSelnevikNarrow.setOnClickListener {
            if (!isFullScreen) {
                cloud_alarm_history_play_rlt.visibility = View.VISIBLE
                ivSelnevikNarrow.visibility = View.GONE
                ivSelnevikEnlarge.visibility = View.VISIBLE
            }
            isFullScreen = true
        }
        // The uploading dialog opened here is closed in onTelephoneSuccess.
        ivTelephone.setOnClickListener {
            SelnevikDialog.showUploading.show()
            presenter.getSelnevikCloudTelephone()
        }
        if (activity != null) {
            val actionRightRight_ibtn = activity!!.findViewById<View>(R.id.actionRightRight_ibtn) as ImageButton?

            actionRightRight_ibtn?.setOnClickListener {
                // Free-plan users get the share-unavailable dialog; every other plan, null
                // included, goes to download or share.
                if (DevicePlan == "Free") {
                    videoShare()
                } else {
                    openOrDownload()
                }
            }
        }
        if (activity != null) {
            val actionRightLeft_ibtn = activity!!.findViewById<View>(R.id.actionRightLeft_ibtn) as ImageButton?

            actionRightLeft_ibtn?.setOnClickListener {
                // On a paid plan, removing an existing bookmark is allowed only while the alarm is
                // younger than the plan window: 604800 s (7 × 86400) for Basic and 2592000 s (30 ×
                // 86400) for Premium. Example: a Basic alarm from 3 days ago gives result 259200,
                // below 604800, so the request is sent; at 10 days the Bookmark dialog is shown
                // instead.
                if (DevicePlan == null || DevicePlan != "Free") {
                    if (bookmark != 0) {
                        // Both times are formatted and parsed back with the same pattern, so
                        // result is whole seconds between now and the alarm. If parsing fails,
                        // that side stays 0.
                        val sf = SimpleDateFormat("yyyyMMddhhmmss")
                        val d = Date(System.currentTimeMillis())
                        val currentday = sf.format(d)
                        val d1 = Date(StringUtils.stampToDate(timeStamp))
                        val timeday = sf.format(d1)
                        var currents = 0L
                        var historys = 0L
                        try {
                            currents = sf.parse(currentday).time / 1000
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }

                        try {
                            historys = sf.parse(timeday).time / 1000
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }

                        val result = currents - historys
                        if ((result < 604800 && DevicePlan == "Basic") || (result < 2592000 && DevicePlan == "Premium")) {
                            presenter.voideBookMark(bookmark, alarm_id!!)

                        } else {
                            Bookmark()
                        }
                    } else {
                        // Adding a bookmark has no age check.
                        presenter.voideBookMark(bookmark, alarm_id!!)
                    }
                } else {
                    // The Free plan never sends a request; type 0 makes BookmarkOnFailure show the
                    // no-bookmark text without the upgrade button.
                    BookmarkOnFailure(0)
                }
            }
        }
        if (activity != null) {
            val actionRightLeftLeft_ibtn = activity!!.findViewById<View>(R.id.actionRightLeftLeft_ibtn) as ImageButton?

            actionRightLeftLeft_ibtn?.setOnClickListener { delVideo() }
        }
        // The adapter is given commentList, which the send button appends to and onCommentSuccess
        // replaces.
        mAdapter = PlaybackCommitAdapter(activity!!)
        cloud_msg_lv.layoutManager = LinearLayoutManager(activity!!)
        cloud_msg_lv.adapter = mAdapter
        mAdapter?.setData(commentList)
        // The input is cleared before the request is sent. The comment is appended locally with
        // the current time in milliseconds, so it shows before the server list is reloaded.
        send_btn.setOnClickListener {
            val content = cloud_msg_ed.text.toString()
            if ( content.isEmpty()) return@setOnClickListener
            val list = ArrayList<ParamBean>()
            val param_1 = ParamBean()
            param_1.setE("A0")
            param_1.setT(timeStamp)
            param_1.setU(CM.mCache?.username)
            param_1.setC(content)
            list.add(param_1)
            cloud_msg_ed.setText("")
            // CM.mMemoryCache must be non-null here because of the !!; the id and email lookups
            // tolerate a null cache.
            val token = CM.mMemoryCache!!.get("Cloud_token")
            val Cloud_id = CM.mMemoryCache?.get("Cloud_id")
            val hid = alarm_id!!
            val Cloud_email = CM.mMemoryCache?.get("Cloud_email")
            presenter.setSelnevikCloudAlarmImfoComment(token, content,Cloud_id, hid, Cloud_email)
            val bean = PlayBackCommentsBean.ListBean()
            bean.user_email = CM.mCache?.username
            bean.timeStamp = System.currentTimeMillis().toString() + ""
            bean.content = content
            commentList.add(bean)
            mAdapter!!.notifyDataSetChanged()
        }
        // initPlay must run before the configuration pass and before any play tap, because it
        // creates player and attaches the surface callback.
        initPlay()
        // Applies the layout for the current orientation at once instead of waiting for a
        // configuration change.
        onConfigurationChanged(resources.configuration)

        // After one second, orientation choice is handed back to the system through the
        // CHANGE_LAYOUT case in handler.
        handler.sendEmptyMessageDelayed(CHANGE_LAYOUT,1000)

        val file = File(PackagePath!!)
        // checkString must run before the test below, which reads videoSize.
        checkString()
        // Shows the first frame of an existing local copy as the thumbnail. Example: a size string
        // "120" passes, while "12,5" becomes 12.0 and fails unless isDown is already set.
        if ((videoSize >= 98 || isDown) && file.exists()) {
            val mmr = MediaMetadataRetriever()

            mmr.setDataSource(PackagePath)
            val mBitmap = mmr.frameAtTime
            mmr.release()

            if (mBitmap != null) {
                ivCloudVideoThumbnail.setImageBitmap(mBitmap)
            }
        }

        // Plays the shutter sound, then saves the frame at the last sampled position.
        cloud_snq.setOnClickListener{
            Capture()
            Screenshot(current_time,true)
        }
    }
    /**
     * 判断SD酷下得文件是否为下载条件所需文件
     */
    private fun isCheckFileExists():Boolean{
        // Returns true only when the file exists and yields a thumbnail; it first sets the file as
        // the player's source and starts prepareAsync, so onPrepared begins playback. A file that
        // yields no thumbnail is deleted and false is returned so the caller downloads a fresh
        // copy. A missing file also returns false.
        val videoFile = File(PackagePath!!)
        if (videoFile.exists()){
            val mBitmap = ThumbnailUtils.createVideoThumbnail(PackagePath, MediaStore.Video.Thumbnails.MINI_KIND)
            if (mBitmap == null){
                videoFile.delete()
                return false
            }
            try {
                if (player != null){
                    player!!.setDataSource(PackagePath)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            filePath = PackagePath
            if (player != null){
                player!!.prepareAsync()
            }
            // The thumbnail's size becomes the surface buffer size, so the video is drawn at its
            // own dimensions.
            bWidth = mBitmap.width
            bHeight = mBitmap.height
            if (holder != null) {
                holder!!.setFixedSize(bWidth, bHeight)
            }
            isDown = true
            return  true
        }
        return  false
    }

    private fun checkString() {
        val str = FileSizeUtil.getAutoFileOrFilesSize(PackagePath)
        // Keeps only the text before the first comma. For example, "98,3" becomes 98.0 and "150"
        // becomes 150.0; any other non-numeric text makes parseDouble throw NumberFormatException.
        if (str.contains(",") && str.length > 1) {
            val index = str.indexOf(",")
            val position = str.substring(0, index)
            videoSize = java.lang.Double.parseDouble(position)
        } else {
            videoSize = java.lang.Double.parseDouble(str)
        }
    }

    private fun initTitle() {
        if (activity != null) {
            // Makes the share and bookmark buttons visible, hides the right-hand text and sets the
            // back icon; initView may hide the buttons again by role.
            val actionRightRight_ibtn = activity!!.findViewById<View>(R.id.actionRightRight_ibtn) as ImageButton?

            actionRightRight_ibtn?.visibility = View.VISIBLE
        }
        if (activity != null) {
            val actionRightLeft_ibtn = activity!!.findViewById<View>(R.id.actionRightLeft_ibtn) as ImageButton?

            actionRightLeft_ibtn?.visibility = View.VISIBLE
        }
        if (activity != null) {
            val actionRightRight_tv = activity!!.findViewById<View>(R.id.actionRightRight_tv) as TextView?

            actionRightRight_tv?.visibility = View.GONE
        }
        if (activity != null) {
            val actionBack_ibtn = activity!!.findViewById<View>(R.id.actionBack_ibtn) as ImageButton?

            actionBack_ibtn?.setImageResource(R.drawable.ic_cloud_back)
        }
        // The title comes from itemEvent. For "36" and "A1" it also depends on the FGI checks on
        // gid, and it stays as in the layout when nothing matches. The time label is set only when
        // itemEvent is non-null.
        if (itemEvent != null) {
            if ((itemEvent == "36") || (itemEvent == "A1")) {
                if (FGI.isDB20Device(gid)) {
                    tvAlarmVideoName.setText(R.string.cloud_itemevent_front_doorbell)
                } else if (FGI.isP70Device(gid)) {
                    tvAlarmVideoName.setText(R.string.cloudFragHistory_alarm_sensor)
                }
            } else if (itemEvent == "35") {
                tvAlarmVideoName.setText(R.string.cloudFragHistory_alarm_pressed)
            } else if (itemEvent == "15") {

                var event = getResources().getString(R.string.cloud_alarm_event_tamper)
                // Drops the "%@ " placeholder from the resource string before showing it.
                event = StringUtils.StringReplaceAll(event, "%@ ", "")
                tvAlarmVideoName.setText(event)
            }
            tvAlarmVideoTime.text = StringUtils.stampToDate(timeStamp)

        }

    }

    /**
     * Handles replies to both bookmark and delete requests, and isBookmark selects which. "106104"
     * shows the failure dialog. "200" either flips bookmark and its icon, or, for a delete, hides
     * the delete button, pops this fragment and shows a toast. Any other status only closes the
     * progress dialog.
     */
    override fun onCallBack(status: String, isBookmark: Boolean) {
        SelnevikDialog.showUploading.close()
        if (status == "106104") {
            BookmarkOnFailure(106104)
        } else if (status == "200") {
            if (isBookmark) {
                if (bookmark == 0) {
                    bookmark = 1
                    if (activity != null) {
                        val actionRightLeft_ibtn = activity!!.findViewById<View>(R.id.actionRightLeft_ibtn) as ImageButton?

                        actionRightLeft_ibtn?.setImageResource(R.drawable.selnevik_collect02)
                    }
                } else {
                    bookmark = 0
                    if (activity != null) {
                        val actionRightLeft_ibtn = activity!!.findViewById<View>(R.id.actionRightLeft_ibtn) as ImageButton?

                        actionRightLeft_ibtn?.setImageResource(R.drawable.selnevik_collect01)
                    }
                }
            } else {
                if (activity != null) {
                    val actionRightLeftLeft_ibtn = activity!!.findViewById<View>(R.id.actionRightLeftLeft_ibtn) as ImageButton?

                    actionRightLeftLeft_ibtn?.visibility = View.GONE
                }
                if (activity != null) {
                    activity!!.supportFragmentManager?.popBackStack()
                }
                ToastUtil.showToast(activity!!, getString(R.string.cloud_delete_video_success))
            }

        }

    }

    fun openOrDownload() {

        // An existing local copy goes straight to the share prompt. Otherwise url is downloaded
        // into the same directory and file name that make up PackagePath.
        videoFile = File(PackagePath!!)

        if (videoFile!!.exists()) {
            showDownloadVideoCompletedDialog()
        } else {
            // The request is tagged with this fragment so the dialog's cancel button can cancel it
            // by tag. Constructing DownloadFileCallBack opens that progress dialog.
            OkHttpUtils.get(url).tag(this)
                .execute(DownloadFileCallBack(FGI.externalStoragePath + "/selnevikOne/cloud", "$thingName.mp4"))
        }

    }

    private fun showDownLoadVideoDialog() {
        // A full-screen progress dialog that a touch outside cannot dismiss. downloadProgress
        // fills roundProgressBar, and DownloadFileCallBack.onSuccess dismisses it.
        downloadDialog = Dialog(activity!!, R.style.dialog)
        downloadDialog!!.show()
        val window = downloadDialog!!.window!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.sc_download_video_dialog)
        downloadDialog!!.setCanceledOnTouchOutside(false)
        roundProgressBar = downloadDialog!!.findViewById(R.id.roundProgressBar) as ProgressBar?
        btnCancel = downloadDialog!!.findViewById(R.id.btnCancel) as Button?

        btnCancel?.setOnClickListener {

            // Cancels every request tagged with this fragment, then removes the partly written
            // file so a later tap does not treat it as a finished download.
            OkHttpUtils.getInstance().cancelTag(this@PlaybackFragment)

            if (videoFile != null) {
                videoFile!!.delete()
            }
            downloadDialog?.dismiss()
        }
    }

    /**
     * A separate player for the shutter sound, kept apart from the video player.
     */
    private var mediaPlayer: MediaPlayer? = null

    fun Capture() {
        // Does nothing when the sound failed to load, or after releaseMedia in onStop, until
        // initSnapSound runs again.
        if (mediaPlayer != null) {
            mediaPlayer!!.start()
        }
    }

    fun initSnapSound() {
        if (activity == null) return
        val mAudioManager = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            val descriptor = activity?.resources?.openRawResourceFd(R.raw.camera)
            try {
                if (mediaPlayer != null) {
                    // The raw resource is read through its asset descriptor, so offset and length
                    // pick the sound out of the packaged file. The descriptor can be closed once
                    // the source is set.
                    mediaPlayer!!.setDataSource(descriptor!!.fileDescriptor, descriptor.startOffset, descriptor.length)
                }
                descriptor?.close()
                // The left channel is silent and the right one plays at 0.6.
                mediaPlayer?.setVolume(0f, 0.6f)
                // Prepared synchronously, so Capture can call start without waiting for a
                // callback.
                mediaPlayer?.prepare()
            } catch (e: IOException) {
                // On failure the field is nulled, which turns Capture into a no-op.
                mediaPlayer = null
            }
        }
    }

    fun releaseMedia() {
        // Called from onStop, so the shutter player does not outlive the visible screen.
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    override fun initData() {
        super.initData()
        // Sizes the player container before the first comment load.
        initVideoWindowLayout()
        setFullView()
        cloud_progress.visibility = View.VISIBLE
        presenter.getCommentsList(alarm_id)
    }

    /**
     * Landscape goes full screen, hides the comments, info and controls row, and shows only the
     * player container. Portrait undoes this and restores the DB30 size. Both then recompute the
     * container size for the new display.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            // The flags are changed on the current attributes object and then assigned back,
            // because the window applies attribute changes through that setter.
            activity!!.window.attributes.flags = activity!!.window.attributes.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            activity!!.window.attributes = activity!!.window.attributes
            activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            isCrossBottomVisible = true
            cloud_set_llt.visibility = View.GONE
            cloud_msg_v0.visibility = View.GONE
            cloud_msg_lv.visibility = View.GONE
            rlAlarmVideoInfo.visibility = View.GONE
            // Makes the container visible even if the enlarge button had hidden it.
            cloud_alarm_history_play_rlt.visibility = View.VISIBLE
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            activity!!.window.attributes.flags = activity!!.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            activity!!.window.attributes = activity!!.window.attributes
            activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            isCrossBottomVisible = false
            cloud_set_llt.visibility = View.VISIBLE
            cloud_msg_v0.visibility = View.VISIBLE
            cloud_msg_lv.visibility = View.VISIBLE
            rlAlarmVideoInfo.visibility = View.VISIBLE
            setFullView()
        }
        // 这里重新设置播放窗口的width和height
        initVideoWindowLayout()
    }

    /**
     * Handles what the timer thread and the completion callback post, because views can only be
     * touched on the thread this handler belongs to.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == TIME_OUT) {
                return
            } else if (msg.what == UPDATE_TIME) {
                // Updates past the video's duration are dropped.
                if (current_time > max) {
                    // An existing comment above states the rule, and the dropped update leaves the
                    // label at its last value.
                    return
                }
                // The synthetic view reference can be null once the fragment's view is gone, so
                // the update is skipped then.
                if (cloud_current_time == null) return
                cloud_current_time.text = time2String(current_time)
            } else if (msg.what == PLAY_END) {
                cloud_alarm_play.visibility = View.VISIBLE

                if (player == null) return
                // Both labels show the full duration, so the display reads as finished, and the
                // play button comes back for a replay.
                max = player!!.duration
                val time = time2String(max)

                cloud_max_time.text = time
                cloud_current_time.text = time
            }else if(msg.what == HIDE_BOTTOM){
            }else if(msg.what == CHANGE_LAYOUT){
                if(activity == null) return
                // Undoes any orientation lock so the system chooses the orientation again.
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
    }

    private var isCrossBottomVisible: Boolean = false

    // 初始化播放View内容
    private fun initVideoWindowLayout() {
        // In portrait (height greater than width), the container is a 16:9 box at full width: a
        // 1080 × 1920 display gives 1080 × 607, from 1080 × 720 / 1280 with integer division. In
        // landscape, the container fills the display. setAView applies the size only for DB30
        // devices.
        val wm = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wmHeight = wm.defaultDisplay.height   //屏幕高
        wmWidth = wm.defaultDisplay.width

        if (wmHeight > wmWidth) {
            mAViewHeight = wmWidth * 720 / 1280
            mAViewWidth = wmWidth
        } else {
            mAViewHeight = wmHeight
            mAViewWidth = wmWidth
        }
        setAView(mAViewWidth, mAViewHeight)
    }

    private fun setFullView() {
        // Only for DB30 devices, the container gets the screen width and a height of 202.5 dp
        // converted to pixels. Other devices keep the layout's size.
        if (FGI.isDB30Device(device_id)) {
            val screenWidth = wm!!.defaultDisplay.width
            val viewHeight: Int = FGI.dip2px(activity!!, 202.5f)
            val layoutParams = cloud_alarm_history_play_rlt.layoutParams as RelativeLayout.LayoutParams

            layoutParams.width = screenWidth
            layoutParams.height = viewHeight
            cloud_alarm_history_play_rlt.layoutParams = layoutParams
        }
    }

    private fun setAView(aViewWidth: Int, aViewHeight: Int) {
        // Same device check as setFullView. It writes the size computed by initVideoWindowLayout
        // onto the container.
        if (FGI.isDB30Device(device_id)) {
            val layoutParams = cloud_alarm_history_play_rlt.layoutParams as RelativeLayout.LayoutParams
            layoutParams.width = aViewWidth
            layoutParams.height = aViewHeight
            cloud_alarm_history_play_rlt.layoutParams = layoutParams
        }
    }

    private fun BookmarkOnFailure(type: Int) {
        // Type 106104 shows the failure text with the upgrade button. Any other value, such as 0
        // for the Free plan, shows the no-bookmark text with the button hidden. The button is also
        // hidden for the general and advance roles. Only the cancel button has a dismiss listener.
        val dlgbkopen = Dialog(activity!!, R.style.dialog)
        dlgbkopen.show()
        val dlgwindow = dlgbkopen.window!!
        dlgwindow.setLayout(-1, -1)
        dlgwindow.setContentView(R.layout.cloud_dialog_bookmark)
        dlgbkopen.setCanceledOnTouchOutside(false)
        val tv_content = dlgbkopen.findViewById(R.id.tv_content) as TextView
        val btnCancel = dlgbkopen.findViewById(R.id.btnCancel) as Button
        val btnOk = dlgbkopen.findViewById(R.id.btnOk) as Button
        if (type == 106104) {
            tv_content.setText(R.string.cloudFragHistory_bookmark_failure)
        } else {
            tv_content.setText(R.string.cloudFragHistory_free_no_bookmark)
            btnOk.visibility = View.GONE
        }
        btnCancel?.setText(R.string.cloudFragPlayback_cancel)
        btnCancel?.setTextColor(resources.getColor(R.color.color_7F7F7F))
        btnOk.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
        btnCancel?.setBackgroundResource(R.drawable.cloud_ic_bt_grag_down_left_right)
        btnOk.setText(R.string.cloud_upgrade)
        btnOk.setBackgroundResource(R.drawable.sc_right_down_rounded_corners_shape)
        if (Auth != null && (Auth == "general" || Auth == "advance")) {
            btnOk.visibility = View.GONE
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener { dlgbkopen.dismiss() }
        }

    }

    private fun videoShare() {
        // Reuses the bookmark dialog layout to say that sharing is unavailable. btnOk is set to
        // GONE, so cancel is the visible way out.
        val dlgbkopen = Dialog(activity!!, R.style.dialog)
        dlgbkopen.show()
        val dlgwindow = dlgbkopen.window!!
        dlgwindow.setLayout(-1, -1)
        dlgwindow.setContentView(R.layout.cloud_dialog_bookmark)
        dlgbkopen.setCanceledOnTouchOutside(false)
        val tv_content = dlgbkopen.findViewById(R.id.tv_content) as TextView
        val btnOk = dlgbkopen.findViewById(R.id.btnOk) as Button
        val btnCancel = dlgbkopen.findViewById(R.id.btnCancel) as Button
        tv_content.setText(R.string.cloudFragPlayback_video_share)
        btnCancel?.setText(R.string.cloudFragPlayback_cancel)
        btnCancel?.setTextColor(resources.getColor(R.color.color_7F7F7F))
        btnCancel?.setBackgroundResource(R.drawable.cloud_ic_bt_grag_down_left_right)
        btnOk.setText(R.string.cloud_upgrade)
        btnOk.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
        btnOk.setBackgroundResource(R.drawable.sc_right_down_rounded_corners_shape)
        btnOk.visibility = View.GONE
        if (btnCancel != null) {
            btnCancel.setOnClickListener { dlgbkopen.dismiss() }
        }
        btnOk.setOnClickListener {
            // Replaces cloud_frame with PlanSubscritionFragment, with an empty argument bundle,
            // and puts the change on the back stack.
            val planFragment = PlanSubscritionFragment()
            val ftm = activity?.supportFragmentManager
            val ft = ftm?.beginTransaction()
            val bundle = Bundle()
            planFragment.arguments = bundle
            ft?.replace(R.id.cloud_frame, planFragment)
            ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ft?.addToBackStack(null)
            ft?.commit()
            dlgbkopen.dismiss()
        }

    }

    private fun Bookmark() {
        // Tells the user that the bookmark cannot be removed because the alarm is older than its
        // plan window. It recomputes the same seconds difference as the bookmark button. When
        // neither threshold is exceeded the text stays as in the layout, and both buttons only
        // dismiss.
        val dlgbkopen = Dialog(activity!!, R.style.dialog)
        dlgbkopen.show()
        val dlgwindow = dlgbkopen.window!!
        dlgwindow.setLayout(-1, -1)
        dlgwindow.setContentView(R.layout.cloud_dialog_bookmark)
        dlgbkopen.setCanceledOnTouchOutside(false)
        val tv_content = dlgbkopen.findViewById(R.id.tv_content) as TextView
        val btnCancel = dlgbkopen.findViewById(R.id.btnCancel) as Button
        val btnOk = dlgbkopen.findViewById(R.id.btnOk) as Button
        val sf = SimpleDateFormat("yyyyMMddhhmmss")
        val d = Date(System.currentTimeMillis())
        val currentday = sf.format(d)
        val d1 = Date(StringUtils.stampToDate(timeStamp))
        val timeday = sf.format(d1)
        var currents = 0L
        var historys = 0L
        try {
            currents = sf.parse(currentday).time / 1000
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        try {
            historys = sf.parse(timeday).time / 1000
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val result = currents - historys
        if ((result > 604800 && DevicePlan == "Basic")) {
            tv_content.setText(R.string.cloudFragHistory_free_remove_bookmark)
        } else if (result > 2592000 && DevicePlan == "Premium") {
            Log.e("------", result.toString() + " premium " + DevicePlan)
            tv_content.setText(R.string.cloudFragHistory_pre_remove_bookmark)
        }
        btnCancel?.setText(R.string.cloudFragPlayback_cancel)
        btnOk.setText(R.string.cloud_yes)
        if (btnCancel != null) {
            btnCancel.setOnClickListener { dlgbkopen.dismiss() }
        }
        btnOk.setOnClickListener { dlgbkopen.dismiss() }

    }

    private fun initPlay() {
        // Registers the callback so that surfaceCreated and surfaceChanged can bind the surface to
        // the player once it exists. The player is created here with this fragment as its
        // listener.
        holder = cloud_history_play_sv.holder
        holder!!.addCallback(this)
        holder!!.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

        player = MediaPlayer()
        player!!.setOnSeekCompleteListener(this)
        player!!.setOnPreparedListener(this)
        player!!.setOnCompletionListener(this)
        cloud_seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener)
        currDisplay = activity!!.windowManager.defaultDisplay

    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Binds the player again whenever the surface changes, for example after setFixedSize or a
        // layout change.
        if (player != null) {
            player!!.setDisplay(holder)
        }

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {

    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Binding here lets a player prepared before the surface existed start drawing as soon as
        // the surface appears.
        if (player != null) {
            player!!.setDisplay(holder)
        }

    }

    override fun onSeekComplete(mp: MediaPlayer) {
        // A finished seek always hides the play button; the seek-bar release starts playback
        // itself.
        cloud_alarm_play.visibility = View.GONE
    }

    private fun time2String(time: Int): String {
        // Milliseconds to mm:ss. Example: 125000 gives fen = 2 and miao = (125000 - 120000) / 1000
        // = 5, so the result is "02:05"; minutes are not wrapped at 60.
        val fen = time / 1000 / 60
        val miao = (time - fen * 60 * 1000) / 1000
        return num2String(fen) + ":" + num2String(miao)
    }

    private fun num2String(num: Int): String {
        // Pads values below 10 with a leading zero, so 5 becomes "05" and 12 stays "12".
        var str = "" + num
        if (num < 10) {
            str = "0$num"
        }
        return str
    }

    override fun onPrepared(mp: MediaPlayer) {
        // Runs after prepareAsync from isCheckFileExists, onSuccess or the replay path. A non-zero
        // current_time means playback is resuming after onStop, so the player seeks back there
        // before starting.
        if (current_time != 0) {
            player!!.seekTo(current_time)
        }
        max = player!!.duration
        val maxTime = time2String(max)
        cloud_max_time.text = maxTime
        // The seek bar counts in milliseconds, so its progress and the player position share one
        // scale.
        cloud_seekbar.max = max
        isStop = false
        havePrepare = true
        cloud_video_buttom.visibility = View.VISIBLE
        cloud_history_play_pb.visibility = View.GONE

        player!!.start()
        // The timer is created only once; later preparations reuse it, and its task skips ticks
        // while isStop is true.
        if (mTimer == null) {
            mTimer = Timer()
            // The first tick runs at once, then one runs every 200 ms.
            mTimer!!.schedule(mTimerTask, 0, 200) // 每0.2秒

        }
    }
    private fun Screenshot(time: Int, b: Boolean) {

        var path: String? = null

        val mmr = MediaMetadataRetriever()
        try {

            //根据文件路径获取缩略图

            mmr.setDataSource(filePath)

            // The retriever takes microseconds, hence time × 1000. If no frame exists at that
            // point, nothing is written.
            val bitmap: Bitmap? = mmr.getFrameAtTime(time.toLong() * 1000)
            if(bitmap == null) return
            val sDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss",Locale.US)

            // The file name is FGI.getPIC_FILE_NAME() followed by the current time as
            // yyyyMMdd_HHmmss and ".png", inside the snapshot folder for gid, which must be
            // non-null.
            date = sDateFormat.format(java.util.Date())
            path = FGI.getSnapshotPath(gid!!) + "/" + FGI.getPIC_FILE_NAME() + date + ".png"


            var vFile = File(path!!)

            // Creates the snapshot folder when it is missing.
            if (!vFile.getParentFile().exists()) {

                vFile.getParentFile().mkdirs()

                vFile = File(path)

                try {

                    vFile.createNewFile()

                } catch (e: IOException) {

                }

            }

            var fos: FileOutputStream? = null

            try {

                fos = FileOutputStream(vFile)

                //指定图片格式

                bitmap.compress(Bitmap.CompressFormat.PNG, 60, fos)

                fos.flush()

            } catch (e: Exception) {

                e.printStackTrace()

            } finally {

                if (fos != null) {

                    try {

                        fos.close()

                    } catch (e: IOException) {

                    }

                }

            }

        } catch (e: RuntimeException) {

        }

    }
    override fun onStop() {

        // Stopping moves the player into the Stopped state. isStop makes the next play tap reset
        // and re-prepare it, and it makes the timer stop sampling. The shutter-sound player is
        // released as well.
        if (player != null && havePrepare) {
            player!!.stop()
            cloud_alarm_play.visibility = View.VISIBLE
            isStop = true
        }
        releaseMedia()
        super.onStop()
    }

    override fun onDestroy() {
        // The timer is cancelled before the player is released and nulled, because its task
        // dereferences player with !!.
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
        if (player != null) {
            player!!.release()
            player = null
        }
        super.onDestroy()
    }

    private val onSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            isSeeking = true
        }

        // A paused or completed player is started before the seek, so letting go of the thumb
        // always resumes playback at the chosen millisecond.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            isSeeking = false
            if (player!!.isPlaying) {
                player!!.seekTo(seekBar.progress)
            } else {
                player!!.start()
                player!!.seekTo(seekBar.progress)
            }
            cloud_alarm_play.visibility = View.GONE
        }
    }
    private val mTimerTask = object : TimerTask() {
        override fun run() {
            // Runs on the Timer's own thread. It skips sampling while stopped or dragging, because
            // the stopped player's position no longer matters and the drag owns the thumb.
            if (isStop) {
                return
            }
           if (isSeeking){
               return
           }
            current_time = player!!.currentPosition
            cloud_seekbar.progress = current_time
            // After onCompletion sets play_complete, label updates stop until the player is
            // playing again, which keeps the end time shown by PLAY_END.
            if (player!!.isPlaying) {
                play_complete = false
            }
            if (!play_complete) {
                handler.sendEmptyMessage(UPDATE_TIME)
                cloud_seekbar.progress = current_time
            }
        }
    }

    override fun onCompletion(mp: MediaPlayer) {
        // play_complete is set first so the next timer tick stops posting time updates; the
        // PLAY_END message follows 300 ms later.
        play_complete = true
        handler.sendEmptyMessageDelayed(PLAY_END, 300)

    }

    /**
     * Downloads into the given directory and file name. The init block opens the progress dialog,
     * so the dialog appears as soon as openOrDownload builds the callback.
     */
    private inner class DownloadFileCallBack(destFileDir: String, destFileName: String) : FileCallback(destFileDir, destFileName) {

        init {
            showDownLoadVideoDialog()
        }

        override fun downloadProgress(currentSize: Long, totalSize: Long, progress: Float, networkSpeed: Long) {

            if (roundProgressBar != null) {
                // Converts the progress fraction to a whole percent. Example: 0.4567 gives
                // round(4567.0) = 4567, then 45.67, then 45.
                roundProgressBar!!.progress = (Math.round(progress * 10000) * 1.0f / 100).toInt()
            }

        }

        fun onError(isFromCache: Boolean, call: Call, response: Response?, e: Exception?) {
            if (videoFile != null) {
                videoFile!!.delete()
            }

        }

        override fun onSuccess(arg0: File, arg1: Call, arg2: Response) {
            // isDown is set before the share prompt so its size check passes for this download.
            isDown = true
            showDownloadVideoCompletedDialog()
            if (downloadDialog != null) {
                downloadDialog!!.dismiss()
            }

        }

    }

    /**
     * 视频下载完成弹出框
     */
    private fun showDownloadVideoCompletedDialog() {
        if (FileSizeUtil.getAutoFileOrFilesSize(PackagePath).toDouble() >= 98 || isDown) {
            val downloadedDialog = Dialog(activity!!, R.style.dialog)
            downloadedDialog.show()
            val window = downloadedDialog.window!!
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setContentView(R.layout.sc_downlaod_video_success_dialog)
            val ivShareVideoImage = downloadedDialog.findViewById(R.id.ivShareVideoImage) as ImageView
            downloadedDialog.setCanceledOnTouchOutside(false)
            val btnNotNow = downloadedDialog.findViewById<View>(R.id.btnNotNow)
            btnNotNow.setOnClickListener { downloadedDialog.dismiss() }
            val btnShare = downloadedDialog.findViewById<View>(R.id.btnShare)
            btnShare.setOnClickListener{
                // Opens the share chooser, then closes the prompt.
                shareMultipleHistory()
                downloadedDialog.dismiss()
            }

            val mmr = MediaMetadataRetriever()
            mmr.setDataSource(PackagePath)
            val mBitmap = mmr.frameAtTime
            mmr.release()
            ivShareVideoImage.setImageBitmap(mBitmap)

        } else {
            File(PackagePath!!).delete()
        }

    }

    fun shareMultipleHistory() {

        // 由文件得到uri
        var imageUri: Uri? = null
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(activity!!, "com.selnevik.w120plus.fileprovider", File(PackagePath!!))

        } else {
            imageUri = Uri.fromFile(File(PackagePath!!))
        }
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        shareIntent.type = "video/*"
        startActivity(Intent.createChooser(shareIntent, ""))

        val uri = Uri.fromFile(File(PackagePath!!))
        // Asks the media scanner to index the file so it appears in the device's media library.
        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
        if(activity != null) {
            activity!!.sendBroadcast(scanIntent)
        }
    }

    private fun delVideo() {
        // The positive button carries the cancel label and only dismisses. The negative button,
        // labelled delete, shows the progress dialog and asks the presenter to delete alarm_id,
        // and the reply arrives in onCallBack.
        Builder(activity!!)
            .setTitle(R.string.cloud_important_note)
            .setTitleSize(18f)
            .setMessage(resources.getString(R.string.cloud_delete_video_single))
            .setMessageSize(16f)
            .setPositiveBtnTextColor(R.color.color_FFFFFFFF)
            .setPositiveBtnBackground(R.drawable.sc_del_video_left_rounded_corners_shape)
            .setPositiveButton(R.string.cloudFragPlayback_cancel, DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
            })
            .setNegativeBtnTextSize(16f)
            .setNegativeBtnBackground(R.drawable.sc_del_video_right_rounded_corners_shape)
            .setNegativeBtnTextColor(R.color.color_939399)
            .setNegativeButton(R.string.cloudFragHistory_delete, DialogInterface.OnClickListener { dialog, which ->

                dialog?.dismiss()
                SelnevikDialog.showUploading.show()
                presenter.delSelnevikCloudAlarm(alarm_id)
            })
            .create().show()
    }

    override fun onCommentSuccess(list: MutableList<PlayBackCommentsBean.ListBean>) {
        cloud_progress.visibility = View.GONE
        // Replaces the whole list, so comments appended locally by the send button give way to the
        // server's list.
        commentList = list
        mAdapter?.setData(commentList)
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Reply to presenter.play once the file is at PackagePath. It sets the file as the source,
     * records it for snapshots and prepares asynchronously, so onPrepared starts playback. If no
     * thumbnail can be built, the method returns before isDown is set and before the media scan is
     * sent.
     */
    override fun onSuccess() {
        if (player != null) {
            cloud_history_play_pb.visibility = View.GONE
            player!!.setDataSource(PackagePath)
            filePath = PackagePath
            player!!.prepareAsync()
            val mBitmap = ThumbnailUtils.createVideoThumbnail(PackagePath, MediaStore.Video.Thumbnails.MINI_KIND) ?: return
            bWidth = mBitmap.width
            bHeight = mBitmap.height

            if (holder != null) {
                holder!!.setFixedSize(bWidth, bHeight)
            }
        }
        isDown = true
        val uri = Uri.fromFile(File(PackagePath!!))
        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
        if(activity != null) {
            activity!!.sendBroadcast(scanIntent)
        }


    }

    override fun onTelephoneSuccess(data:PlayBackPhone?) {
        SelnevikDialog.showUploading.close()

        // 110102 opens TelephoneNumbersFragment without arguments, and 200 shows the number
        // dialog. For a null reply or any other status, only the uploading dialog is closed.
        if (data != null && data.status == 110102) {
            var transaction: FragmentTransaction?= null
            if(ftm != null){
                transaction = ftm!!.beginTransaction()
            }
            transaction?.replace(R.id.cloud_frame, TelephoneNumbersFragment())
            transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            transaction?.addToBackStack(null)
            transaction?.commit()
        } else if (data != null && data.status == 200) {
            dealResponse(data)
        }

    }

    private fun dealResponse(data :PlayBackPhone) {
        // Each row's listener reads its TextView when tapped, so it dials the number the loop
        // below filled in; rows with no number are ignored. The change button passes all four
        // numbers and their ids to TelephoneNumbersFragment.
        alertDialog = Dialog(activity!!, R.style.dialog)
        alertDialog!!.show()
        val window = alertDialog!!.window!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setContentView(R.layout.sc_telephone_number_dialog)
        alertDialog!!.setCanceledOnTouchOutside(false)
        val tvPoliceDepartmentNumber = alertDialog!!.findViewById(R.id.tvPoliceDepartmentNumber) as TextView
        val tvDemandingTelephoneNumber = alertDialog!!.findViewById(R.id.tvDemandingTelephoneNumber) as TextView
        val tvFirePhoneNumber = alertDialog!!.findViewById(R.id.tvFirePhoneNumber) as TextView
        val tvFamilyPhoneNumber = alertDialog!!.findViewById(R.id.tvFamilyPhoneNumber) as TextView
        val llPliceNumber = alertDialog!!.findViewById(R.id.llPliceNumber) as LinearLayout
        val llDemandingNumber = alertDialog!!.findViewById(R.id.llDemandingNumber) as LinearLayout
        val llFireNumber = alertDialog!!.findViewById(R.id.llFireNumber) as LinearLayout
        val llFamilyNumber = alertDialog!!.findViewById(R.id.llFamilyNumber) as LinearLayout
        llPliceNumber.setOnClickListener(View.OnClickListener { v ->
            val number = tvPoliceDepartmentNumber.getText().toString().trim({ it <= ' ' })
            if (number.length == 0) return@OnClickListener
            callPhone(number)
        })
        llDemandingNumber.setOnClickListener(View.OnClickListener { v ->
            val number = tvDemandingTelephoneNumber.getText().toString().trim({ it <= ' ' })
            if (number.length == 0) return@OnClickListener
            callPhone(number)
        })
        llFireNumber.setOnClickListener(View.OnClickListener { v ->
            val number = tvFirePhoneNumber.getText().toString().trim({ it <= ' ' })
            if (number.length == 0) return@OnClickListener
            callPhone(number)
        })
        llFamilyNumber.setOnClickListener(View.OnClickListener { v ->
            val number = tvFamilyPhoneNumber.getText().toString().trim({ it <= ' ' })
            if (number.length == 0) return@OnClickListener
            callPhone(number)
        })
        val btnNo = alertDialog!!.findViewById(R.id.btnNo) as TextView
        val btnYes = alertDialog!!.findViewById(R.id.btnYes) as TextView
        btnNo.text = resources.getString(R.string.cloud_cancle)
        btnYes.text = resources.getString(R.string.cloudFragPlayback_change_number)
        alertDialog!!.findViewById<View>(R.id.btnNo).setOnClickListener(View.OnClickListener { alertDialog!!.dismiss() })
        alertDialog!!.findViewById<View>(R.id.btnYes).setOnClickListener(View.OnClickListener {
            var transaction: FragmentTransaction?= null
            if(ftm != null){
                transaction = ftm!!.beginTransaction()
            }

            val bundle = Bundle()

            bundle.putString("Police", tvPoliceDepartmentNumber.getText().toString())
            bundle.putString("Hospital", tvDemandingTelephoneNumber.getText().toString())
            bundle.putString("FireAlarm", tvFirePhoneNumber.getText().toString())
            bundle.putString("Family", tvFamilyPhoneNumber.getText().toString())
            bundle.putInt("PoliceNumber",policeID)
            bundle.putInt("HospitalNumber",hospitalID)
            bundle.putInt("FireAlarmNumber",fireAlarmID)
            bundle.putInt("FamilyNumber",familyID)
            val fragment = TelephoneNumbersFragment()
            fragment.arguments = bundle
            transaction?.replace(R.id.cloud_frame, fragment)
            transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            transaction?.addToBackStack(null)
            transaction?.commit()
            alertDialog!!.dismiss()
        })
        val phoneList = data?.phoneList
        // phoneList must be non-null. Type "1" fills the police row, "2" the Demanding row with
        // hospitalID, "3" the fire row and "4" the family row. Null and other types are skipped,
        // and a later entry of the same type overwrites an earlier one.
        for (i in phoneList!!.indices) {
            val type = phoneList[i].type
            val number = phoneList[i].phone
            val id = phoneList[i].id
            if (type != null) {
                when (type) {
                    "1" -> {
                        tvPoliceDepartmentNumber.text = number
                        policeID = id
                    }
                    "2" -> {
                        tvDemandingTelephoneNumber.text = number
                        hospitalID = id
                    }
                    "3" -> {
                        tvFirePhoneNumber.text = number
                        fireAlarmID = id
                    }
                    "4" -> {
                        tvFamilyPhoneNumber.text = number
                        familyID = id
                    }
                    else -> {
                    }
                }
            }
        }
    }
    fun callPhone(phoneNum: String) {
        PhoneNumber = phoneNum
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed.
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }

    /**
     * The listener is used by onBack on every second call.
     */
    fun setOnHistoryBackListener(onHistoryBackListener: OnHistoryBackListener) {
        this.onHistoryBackListener = onHistoryBackListener
    }

    override fun onBack(): Boolean {
        // The first call pops this fragment and hides the delete button. The next call only
        // notifies the listener. Either way the method returns false.
        if (isBack) {
            isBack = false
            if(activity != null){
                activity!!.supportFragmentManager?.popBackStack()
            }
            if (activity != null) {
                val actionRightLeftLeft_ibtn = activity!!.findViewById<View>(R.id.actionRightLeftLeft_ibtn) as ImageButton?

                actionRightLeftLeft_ibtn?.visibility = View.GONE
            }
        } else {
            isBack = true
            onHistoryBackListener?.onBackPlayBackFragment()
        }
        return false
    }

    companion object {
        val LOG = Log.log
    }
}
