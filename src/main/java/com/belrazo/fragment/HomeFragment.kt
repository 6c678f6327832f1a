/*
 * Shows the cloud history list for the device whose gid is cached in CM.mCache, under a header
 * with the device name, its online or sleep state and its battery level. History requests go
 * through presenter.sendGetHistroy from initData, onResume, onChangeDevice, the cloud token event,
 * both pull gestures and a finished delete. Each response lands in onListSuccess, which replaces
 * or appends rowsList, and onCheckisMissUpdateAdapter then filters it into the "all" or "missed"
 * view and binds it to HistoryAdapter. A delete mode, entered by onCheckDelItem and tracked by
 * isNoCheckIteam, shows row checkboxes, turns off pulling and makes onListSuccess leave rowsList
 * alone until the user cancels or confirms a delete. The event bus is registered in onCreate and
 * unregistered in onDestroy, and the accelerometer listener is registered in onResume and
 * unregistered in onStop.
 */
package com.belrazo.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.MediaPlayer
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.util.DisplayMetrics
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.base.data.CM
import com.base.event.CloudTokenEvent
import com.base.event.OnlineEvent
import com.base.utils.EventBusFactory
import com.base.utils.Log
import com.base.utils.StatusBarUtils
import com.base.utils.ToastUtil
import com.login.mvp.contract.HomeContract
import com.login.mvp.presenter.HomePresenter
import com.module.wdb80.R
import com.view.jcview.JCVideoPlayer
import com.view.jcview.onCallBack
import com.view.pulltorefresh.PullToRefreshBase
import com.view.pulltorefresh.PullToRefreshListView
import com.belrazo.activity.AddDeviceActivity
import com.belrazo.adapter.HistoryAdapter
import com.belrazo.mvp.mode.HistoryCloudBean

import java.io.File
import java.io.IOException
import java.util.ArrayList

/**
 * Besides the HomeContract.IView callbacks for HomePresenter, it takes SurfaceHolder and
 * MediaPlayer callbacks. It passes itself to HistoryAdapter, and row-level callbacks such as
 * onCheckDelItem, onSelectAll, onCancelAllSel and onShareVideo arrive through the interfaces it
 * implements.
 */
class HomeFragment : WdbMvpBaseFragment<HomeContract.IPresenter>(), HomeContract.IView,
    SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, onCallBack {

    companion object {
        private val LOG = Log.getLog()
    }

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_home
    }

    override fun registerPresenter(): Class<HomePresenter> {
        return HomePresenter::class.java
    }

    /**
     * Registering here lets onEventMainThread and onEvent receive bus events for the fragment's
     * whole life. onDestroy unregisters it, so the two calls stay paired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        EventBusFactory.getInstance().register(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Cloud token read from the memory cache under "Cloud_token". Most history requests are sent
     * only while it is non-empty.
     */
    private var token: String? = null

    private var deviceName: String?=null

    /**
     * gid of the selected device, copied from CM.mCache.dB30Gid. It is also the prefix of
     * memory-cache keys, so gid "A1" reads "A1sleep" and "A1power_value". A null gid gives
     * "nullsleep".
     */
    private var gid: String?=null

    /**
     * Cached sleep flag for gid. The value "0" shows the offline text, and any other value, null
     * included, shows the deep-dormancy text.
     */
    private var sleepStatus: String?=null

    private var historyAdapter: HistoryAdapter?=null

    private var isStartFrag = false

    private var holder: SurfaceHolder? = null

    /**
     * Created only by initPlay. onStop stops it and onDestroy releases it and sets it to null, and
     * the null-safe calls elsewhere cover a player that was never created.
     */
    private var player: MediaPlayer? = null

    private var isStop: Boolean = false

    private var PackagePath: String? = null

    private var sensorManager: SensorManager? = null

    /**
     * Runs the delayed runnables that close the pull-to-refresh indicator. onStop removes all of
     * its pending callbacks.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val what = msg.what
        }
    }

    /**
     * Auto-fullscreen listener for the video player. It is registered on the accelerometer in
     * onResume and unregistered in onStop.
     */
    private var sensorEventListener: JCVideoPlayer.JCAutoFullscreenListener? =
        null


    /**
     * Time arguments for sendGetHistroy. Before a load-more, startTime is set to 0 and the end
     * bound comes from the last row instead of endTime.
     */
    private var cur_time: Long = 0

    private var startTime: Long = 0

    private var endTime: Long = 0

    private var mListView: ListView?= null

    /**
     * Full fetched history. A pull-down or a reload replaces it, and a load-more appends to it.
     * Each row's flag marks it as selected for deletion.
     */
    private var rowsList: MutableList<HistoryCloudBean.RowsBean>? = arrayListOf()

    /**
     * true when the "missed" radio button is selected. onCheckisMissUpdateAdapter then shows only
     * unanswered rows.
     */
    private var isMissFlags:Boolean=false

    /**
     * Shared by showDeviceOfflineTips and showDownLoadVideoTips, and each call overwrites it with
     * a new Dialog.
     */
    private var build: Dialog? = null
    override fun initView() {
        super.initView()

        //透明状态栏
        StatusBarUtils.setTransparent(activity!!)
        StatusBarUtils.setWindowStatusBarColor(activity!!, R.color.color_3543BD);
        // Only the screen width is used: it is passed to HistoryAdapter below.
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        val screenWidth = metrics.widthPixels
        val screenHeigh = metrics.heightPixels


        //隐藏默认的titlebar
        val actionTitle_incl: View = activity?.findViewById<View>(R.id.actionTitle_incl)!!
        actionTitle_incl.visibility = View.GONE

        // With no accounts the empty-device layout replaces the title bar. onResume repeats this
        // check because accounts may change while the fragment is hidden.
        if (accountManager.getAccountList().size == 0) {
            requireView().findViewById<View>(R.id.noDdeviceLayout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.db30_title_background).visibility =
                View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.db30_title_background).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.noDdeviceLayout).visibility = View.GONE
        }
        historyAdapter = HistoryAdapter(activity!!, screenWidth, this)

        // Starts in normal mode, so list responses are accepted.
        isNoCheckIteam = true
        //back事件处理
        requireView().findViewById<ImageButton>(R.id.homeBack_iBtn).setOnClickListener(object : View.OnClickListener {
            // Stops any playing JCVideoPlayer before leaving. onBack then finishes the host
            // activity.
            override fun onClick(v: View?) {
                JCVideoPlayer.backPress()
                onBack()
            }
        })
        //我的设备
        requireView().findViewById<ImageView>(R.id.leftMenu_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBack()
            }
        })
        //添加设备
        requireView().findViewById<ImageView>(R.id.addDeviceBtn_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity!!, AddDeviceActivity::class.java))
            }
        })

        //删除控件

        requireView().findViewById<CheckBox>(R.id.selAll_cb)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                // The isCancelAllSel guard makes this listener ignore checkbox changes made in
                // code by onSelectAll and onCancelAllSel. For example, with every row selected the
                // user unticks one row: onCancelAllSel sets the guard, calls setChecked(false),
                // and this listener returns early. Without the guard it would clear the flag on
                // every other row.
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isCancelAllSel) {
                        isCancelAllSel = false
                        return
                    }
                    if (isChecked) {
                        val size = rowsList!!.size
                        for (i in 0 until size) {
                            rowsList!![i].flag = true
                        }
                        requireView().findViewById<TextView>(R.id.allSet_tv).setText(R.string.wdb80FragHome_UnselectAll)
                    } else {
                        val size = rowsList!!.size
                        for (i in 0 until size) {
                            rowsList!![i].flag = false
                        }
                        requireView().findViewById<TextView>(R.id.allSet_tv).setText(R.string.wdb80FragHome_selectAll)
                    }
                    // Rebinds the adapter to the full rowsList after every flag has been changed.
                    historyAdapter?.setData(rowsList!!)
                    historyAdapter?.notifyDataSetChanged()
                }


            })

        requireView().findViewById<ImageButton>(R.id.selDel_IBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Collects the ids of all flagged rows. The confirmation dialog opens only when at
                // least one row is flagged, so a click with nothing selected does nothing.
                val alarmList : ArrayList<Int> = ArrayList()
                for (i in 0 until (rowsList!!.size)){
                    if(rowsList!![i].flag){
                        alarmList.add(rowsList!![i].id)
                    }
                }
                if (alarmList.size > 0) deleteVideoDialog(alarmList)

            }

        })


        //点击取消
        requireView().findViewById<TextView>(R.id.cancel_tv).setOnClickListener(object : View.OnClickListener{
            // Leaves delete mode without deleting: clears every flag, hides the checkboxes and the
            // selection bars, and turns pulling in both directions back on.
            override fun onClick(v: View?) {
                val size = rowsList!!.size
                for (i in 0 until size){
                    rowsList!![i].flag = false
                }
                requireView().findViewById<TextView>(R.id.allSet_tv).setText(R.string.wdb80FragHome_selectAll)
                //更新adapter
                historyAdapter?.hideCheckbox()
                historyAdapter?.notifyDataSetChanged()
                // The flags are already false here, so if this call fires the select-all listener,
                // clearing them again changes nothing.
                requireView().findViewById<CheckBox>(R.id.selAll_cb).setChecked(false)

                requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).setMode(PullToRefreshBase.Mode.BOTH)
                requireView().findViewById<RelativeLayout>(R.id.sel_rt).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.sel2_rt).visibility = View.GONE
                // Back in normal mode, so the next onListSuccess updates rowsList again.
                isNoCheckIteam =true

            }
        })

        requireView().findViewById<RadioGroup>(R.id.allCheck_rg).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Both buttons only switch isMissFlags and re-filter the rows already loaded. No
                // new request is sent.
                when (group!!.checkedRadioButtonId) {
                    R.id.titleAllRadioBtn -> {
                        isMissFlags = false
                        onCheckisMissUpdateAdapter()
                    }
                    R.id.titleMissedRadioBtn -> {
                        isMissFlags = true
                        onCheckisMissUpdateAdapter()
                    }
                }
            }
        })


        //listview处理
        mListView = requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).refreshableView
        // The PullToRefreshListView wraps this inner ListView, and that is where the adapter gets
        // set.
        mListView?.isClickable =false
        mListView?.setDivider(null)
        mListView?.dividerHeight = 0
        requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).mode =
            PullToRefreshBase.Mode.BOTH
        //PullToRefresh_lv下拉刷新事件
        requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).setOnRefreshListener(object: PullToRefreshBase.OnRefreshListener2<ListView>{
            // Load-more. The end bound is the last row's timeStamp minus 1, so that row is not
            // fetched again: a last timeStamp of 5000 asks for rows up to 4999. timeStamp must be
            // a non-null numeric string, or toLong throws. With an empty list no request is sent,
            // but the indicator is still closed after the delay.
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                // Makes onListSuccess append the response instead of replacing rowsList.
                isUpRefresh = true
                val size = rowsList!!.size
                if(size > 0){
                    val lastTimeStamp = rowsList!!.get(size-1).timeStamp!!.toLong()

                    startTime = 0

                    presenter.sendGetHistroy(cur_time,startTime,lastTimeStamp - 1,gid,true)
                }
                // Closes the indicator after 3000 ms whether or not a response has arrived. onStop
                // removes this runnable if it is still pending.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).onRefreshComplete();
                    }
                }, 3000);
            }

            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                // isPulltoRefresh blocks a second pull-down while one is still in flight.
                // onListSuccess clears it outside delete mode, and the delayed close below or
                // onStop clears it in any case.
                if (isPulltoRefresh){
                    return
                }
                isUpRefresh = false
                isPulltoRefresh = true

                // Reloads with the stored time bounds. isUpRefresh is false, so the response
                // replaces rowsList.
                presenter.sendGetHistroy(cur_time,startTime,endTime,gid,false)

                handler.postDelayed(object : Runnable {
                    override fun run() {
                        isPulltoRefresh = false
                        requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).onRefreshComplete();
                    }
                }, 3000);
            }
        })

        // Stays null if there is no activity. onResume dereferences it with !!, so it depends on
        // this method having run first.
        sensorManager = activity?.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        sensorEventListener = JCVideoPlayer.JCAutoFullscreenListener()
        // Overrides the BOTH mode set above, so only pull-down works until
        // onCheckisMissUpdateAdapter finds more than 2 rows.
        requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).mode =  PullToRefreshBase.Mode.PULL_FROM_START
    }

    private fun deleteVideoDialog(alarmList : ArrayList<Int>) {
        // Picks the singular or plural confirmation text: one id uses delOne, and two or more use
        // delall.
        val delText = if(alarmList.size == 1){
           R.string.wdb80FragHome_delOne
        }else{
            R.string.wdb80FragHome_delall
        }

        // Full-window dialog with a translucent background, reusing the account-deletion layout
        // with this screen's texts.
        val builder = Dialog(activity, R.style.dialog)
        val window = builder.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        //设置背景为透明色
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_account_delete_account_dialog)
        // Only the two buttons can close it.
        builder.setCanceledOnTouchOutside(false)
        val deleteAccountContinue_btn = builder.findViewById<View>(R.id.deleteAccountContinue_btn) as Button
        val deleteAccountCancel_btn = builder.findViewById<View>(R.id.deleteAccountCancel_btn) as Button
        val deleteAccountContent_tv = builder.findViewById<View>(R.id.deleteAccountContent_tv) as TextView
        val deleteAccountReminder_tv = builder.findViewById<View>(R.id.deleteAccountReminder_tv) as TextView
        deleteAccountReminder_tv.text = getString(R.string.wdb80FragHome_ImporNoti)
        deleteAccountContent_tv.text = getString(delText)
        deleteAccountCancel_btn.text = getString(R.string.wdb80FragHome_cancel)
        deleteAccountContinue_btn.text = getString(R.string.wdb80FragHome_del)
        // Sends the delete and leaves delete mode straight away. The list is reloaded only when
        // onDelAlarmSuccess arrives.
        deleteAccountContinue_btn.setOnClickListener{
            presenter.delCloudAlarm(alarmList)
            //更新hidecheckbox
            val size = rowsList!!.size
            for (i in 0 until size){
                if(rowsList!![i].flag) {
                    rowsList!![i].flag = false
                }
            }
            historyAdapter?.hideCheckbox()
            historyAdapter?.notifyDataSetChanged()
            requireView().findViewById<RelativeLayout>(R.id.sel_rt).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.sel2_rt).visibility = View.GONE
            requireView().findViewById<CheckBox>(R.id.selAll_cb).setChecked(false)
            // Re-filtering also sets the pull mode from the row count again, which ends the
            // DISABLED mode set by onCheckDelItem.
            onCheckisMissUpdateAdapter()
            // Set back to normal mode before the reload after the delete, so onListSuccess accepts
            // that response.
            isNoCheckIteam = true
            builder.dismiss()
            alarmList.clear()
        }

        deleteAccountCancel_btn.setOnClickListener {
            builder.dismiss()
            alarmList.clear()
        }
        builder.show()
    }

    //设备离线提示框
    private fun showDeviceOfflineTips() {
        // Uses the same hint layout as showDownLoadVideoTips. The extra account line is hidden and
        // only a title, a message and one dismiss button are shown.
        build = Dialog(activity!!, R.style.dialog)
        val window = build?.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        //设置背景为透明色
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_left_account_showhint_dialog)
        val account_btn = build?.findViewById<View>(R.id.account_btn) as Button
        val account_tv = build?.findViewById<View>(R.id.account_tv) as TextView
        val content_tv = build?.findViewById<View>(R.id.content_tv) as TextView
        val title_tv = build?.findViewById<View>(R.id.title_tv) as TextView
        title_tv.text = resources.getString(R.string.wdb80FragDialog_reminder)
        account_tv.visibility = View.GONE
        content_tv.text = resources.getString(R.string.wdb80FragHome_deviceOfflineTips)
        account_btn.setOnClickListener{
            build?.dismiss()
        }
        build?.show()
    }

    /**
     * Connects a SurfaceView to a new MediaPlayer. The holder callback lets surfaceCreated and
     * surfaceChanged hand the surface to the player, and the player reports seek, prepare and
     * completion events back to this fragment.
     */
    private fun initPlay(mSurfaceView: SurfaceView) {
        holder = mSurfaceView.holder
        holder!!.addCallback(this)
        // setType is deprecated and has no effect on newer platform versions, where the surface
        // type is set automatically.
        holder!!.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

        player = MediaPlayer()
        player!!.setOnSeekCompleteListener(this)
        player!!.setOnPreparedListener(this)
        player!!.setOnCompletionListener(this)
    }

    /**
     * A surface can be created after the player already exists, so the display is attached here.
     * surfaceChanged attaches it again.
     */
    override fun surfaceCreated(holder: SurfaceHolder?) {
        player?.setDisplay(holder) // 指定用于播放视频的 holder 的方法
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        player?.setDisplay(holder)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
    }

    override fun onCompletion(mp: MediaPlayer?) {
    }

    override fun onError(errorMsg: String?) {
    }

    override fun onPrepared(mp: MediaPlayer?) {
    }

    override fun onSeekComplete(mp: MediaPlayer?) {
    }

    /**
     * Removing the pending runnables also removes the one that would reset isPulltoRefresh, so the
     * flag is cleared directly here. Otherwise a later pull-down would be blocked.
     */
    override fun onStop() {
        handler.removeCallbacksAndMessages(null)
        isPulltoRefresh = false

        // Stops the player only if initPlay created it. Release happens later, in onDestroy.
        player?.let {
            player!!.stop()
            isStop = true
        }
        sensorManager?.unregisterListener(sensorEventListener)
        JCVideoPlayer.releaseAllVideos()
        super.onStop()
    }

    /**
     * Plays the file at PackagePath on the player, if there is one. Preparation is asynchronous
     * and onPrepared ends it. The surface is sized from a MINI_KIND thumbnail of the file. If that
     * thumbnail is null the method returns early, and the media-scan broadcast below is not sent.
     */
    @Throws(IOException::class)
    override fun onSuccess() {
        this.player?.let {
            it.setDataSource(PackagePath)
            it.prepareAsync()

            val bitmap = ThumbnailUtils.createVideoThumbnail(PackagePath, MediaStore.Images.Thumbnails.MINI_KIND)
                ?: return
            val videoWidth = bitmap.width
            val videoHeight = bitmap.height
            this.holder?.setFixedSize(videoWidth, videoHeight)
        }

        // Asks the media scanner to index PackagePath with a scan-file broadcast.
        val uri = Uri.parse(PackagePath)
        val broadc= Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        broadc.data =uri
        //发送广播
        activity?.sendBroadcast(broadc)
    }

    /**
     * Bus handler for online-state changes. It changes the header only when the event's account is
     * the selected device. Offline shows the sleep text and dims the name and icon to 0.3 alpha,
     * and online shows the battery icon at full alpha. onCheckBattery applies the same rules on
     * resume.
     */
    fun onEventMainThread(mEvent: OnlineEvent) {
        val mMemoryCache = CM.mMemoryCache
        // The sleep flag is read with this.gid, the selected device, not the gid in the event.
        sleepStatus = mMemoryCache?.get(this.gid + "sleep")
        if (mEvent.account.gid == CM.mCache?.dB30Gid) {
            if (mEvent.account.online != 1) {
                requireView().findViewById<TextView>(R.id.sleepStatus_tv).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.battery_iv).visibility = View.GONE
                if (sleepStatus == "0") {
                    requireView().findViewById<TextView>(R.id.sleepStatus_tv).text = getString(R.string.wdb80FragHome_offline)
                    requireView().findViewById<TextView>(R.id.action_Name).alpha = 0.3f
                    requireView().findViewById<ImageView>(R.id.device_icon).alpha = 0.3f
                } else {
                    requireView().findViewById<TextView>(R.id.sleepStatus_tv).text =
                        getString(R.string.wdb80FragHome_deepDormancy)
                    requireView().findViewById<TextView>(R.id.action_Name).alpha = 0.3f
                    requireView().findViewById<ImageView>(R.id.device_icon).alpha = 0.3f
                }
            } else {
                requireView().findViewById<ImageView>(R.id.battery_iv).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.sleepStatus_tv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.action_Name).alpha = 1f
                requireView().findViewById<ImageView>(R.id.device_icon).alpha = 1f
            }
        }
    }

    /**
     * Last argument of most sendGetHistroy calls. It is private and never reassigned, so those
     * calls pass false.
     */
    private var isCheckTime: Boolean = false
    /**
     * Reads the selected device again on every resume, since it may have changed while the
     * fragment was hidden. It then requests history if a token exists, refreshes the header and
     * starts the auto-fullscreen sensor.
     */
    override fun onResume() {
        super.onResume()
        gid = CM.mCache?.dB30Gid
        // With no device selected it returns before the sensor registration and all header
        // updates.
        if (gid.isNullOrEmpty()){
            return
        }
        token = CM.mMemoryCache?.get("Cloud_token")
        // Makes the resume reload replace rowsList rather than append to it.
        isUpRefresh = false
        if (!token.isNullOrEmpty()) presenter.sendGetHistroy(cur_time, startTime, endTime, gid,isCheckTime)
        // This requires the account for gid to exist in accountManager, otherwise the double-bang throws.
        deviceName = accountManager.getAccount(gid!!)!!.nickName
        // Called after deviceName is set. It needs gid to be non-null, which the early return
        // above ensures.
        onCheckBattery()  //记得释放注销


        // The listener registered here is removed in onStop, so each resume registers it again.
        val sensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorManager!!.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)

        if (accountManager.getAccountList().size == 0) {
            requireView().findViewById<View>(R.id.noDdeviceLayout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.db30_title_background).visibility =
                View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.db30_title_background).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.noDdeviceLayout).visibility = View.GONE
        }

        // Falls back to the default device name when the account has no nickname.
        if (deviceName.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.action_Name).text =
                resources.getString(R.string.wdb80DeviceSettingFrag_defaultDeviceName)
        } else {
            requireView().findViewById<TextView>(R.id.action_Name).text = deviceName
        }
        isStartFrag = true
    }

    /**
     * Runs on first setup. It uses endTime for both time bounds, while the other calls pass
     * startTime first, and both fields start at 0. onResume may send a second request right after
     * this one.
     */
    override fun initData() {
        super.initData()
        gid = CM.mCache?.dB30Gid
        token = CM.mMemoryCache?.get("Cloud_token")
        if (!token.isNullOrEmpty()) presenter.sendGetHistroy(cur_time, endTime, endTime, gid,isCheckTime)
    }




    /**
     * Updates the header in two steps. First it sets the online or sleep state, as
     * onEventMainThread does. Then it picks a battery icon from the cached "power_value".
     */
    fun onCheckBattery() {
        sleepStatus = CM.mMemoryCache?.get(this.gid + "sleep")

        // The state step runs only when the account found for gid has this cached selected gid.
        // gid is normally read from the same field, so after a device switch the two match.
        val selectedGid = CM.mCache?.run {
            this.dB30Gid
        }
        // gid!! throws if gid is null. The callers onResume and onChangeDevice read gid just
        // before calling this method.
        val account = accountManager.getAccount(gid!!)
        if (account?.gid == selectedGid) {
            if (account == null || account.online != 1) {
                requireView().findViewById<TextView>(R.id.sleepStatus_tv).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.battery_iv).visibility = View.GONE
                if (sleepStatus == "0") {
                    requireView().findViewById<TextView>(R.id.sleepStatus_tv).text =
                        getString(R.string.wdb80FragHome_offline)

                    requireView().findViewById<TextView>(R.id.action_Name).alpha = 0.3f
                    requireView().findViewById<ImageView>(R.id.device_icon).alpha = 0.3f

                } else {
                    requireView().findViewById<TextView>(R.id.sleepStatus_tv).text =
                        getString(R.string.wdb80FragHome_deepDormancy)

                    requireView().findViewById<TextView>(R.id.action_Name).alpha = 0.3f
                    requireView().findViewById<ImageView>(R.id.device_icon).alpha = 0.3f
                }
            } else {
                requireView().findViewById<ImageView>(R.id.battery_iv).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.sleepStatus_tv).visibility = View.GONE


                requireView().findViewById<TextView>(R.id.action_Name).alpha = 1f
                requireView().findViewById<ImageView>(R.id.device_icon).alpha = 1f
            }
        }
        // No cached value means the battery icon is left as it is.
        val battery = CM.mMemoryCache?.get(this.gid + "power_value")
        if (battery.isNullOrEmpty()) return
        // A non-numeric cached value makes toInt throw NumberFormatException.
        val powerValue = battery!!.toInt()
       // Battery ranges: at most 10 uses battery04, 11 to 24 uses battery05, 25 to 49 uses
       // battery03, 50 to 74 uses battery02, and 75 or more uses battery01. For example, 30 shows
       // battery03, and a negative value falls into the first range.
       if(powerValue <= 10){
           requireView().findViewById<ImageView>(R.id.battery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery04)
       }else if((11 <= powerValue && 24 >= powerValue)){
           requireView().findViewById<ImageView>(R.id.battery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery05)
       }else if((25 <= powerValue && 49 >= powerValue)){
           requireView().findViewById<ImageView>(R.id.battery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery03)
       }else if((50 <= powerValue && 74 >= powerValue)){
           requireView().findViewById<ImageView>(R.id.battery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery02)
       }else if (powerValue>=75){
           requireView().findViewById<ImageView>(R.id.battery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery01)
       }
    }

    /**
     * Switches the screen to the device now cached as selected. It reloads gid and token, updates
     * the name, requests that device's history, and clears the old rows at once so they are not
     * shown while the request is pending.
     */
    fun onChangeDevice() {
        gid = CM.mCache?.dB30Gid
        token = CM.mMemoryCache?.get("Cloud_token")
        // If no account exists for the new gid, deviceName keeps the previous device's nickname.
        var account = accountManager.getAccount(gid!!)
        if (account != null) {
            this.deviceName = account.nickName
        }
        if (deviceName.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.action_Name).text =
                resources.getString(R.string.wdb80DeviceSettingFrag_defaultDeviceName)
        } else {
            requireView().findViewById<TextView>(R.id.action_Name).text = deviceName
        }
        // The request is sent before rowsList is cleared, but the response is handled on a later
        // callback, so it fills the cleared list afterwards.
        if (!token.isNullOrEmpty()) presenter.sendGetHistroy(cur_time, startTime, endTime, gid,isCheckTime)
        //更新视图！！！
        requireView().findViewById<ImageView>(R.id.noReconds_iv).visibility = View.VISIBLE
        rowsList?.clear()
        onCheckisMissUpdateAdapter()

        onCheckBattery()
    }

    //更换订阅token
    fun onEvent(mEvent: CloudTokenEvent) {
        // Reacts only while no token is held, so the first token to arrive starts the first
        // history load. Later token events are ignored. The token is read from the memory cache,
        // not from the event, and the request is sent even if the cache is still empty.
        if (token.isNullOrEmpty()) {
            token = CM.mMemoryCache?.get("Cloud_token")
            presenter.sendGetHistroy(cur_time, startTime, endTime, gid,isCheckTime)
        }
    }

    /**
     * Handles a history response. data!! throws on a null response.
     */
    override fun onListSuccess(data: HistoryCloudBean?) {
        //更新adapter
        val size = data!!.rows.size


        // In delete mode the response is dropped, so checkbox selections on rowsList are not lost.
        // Only the refresh indicator below is closed.
        if (isNoCheckIteam) {
            isPulltoRefresh = false
            // A load-more appends the new rows. Any other response replaces the list with the
            // response's own rows object.
            if (isUpRefresh) {
                val size2 = data!!.rows!!.size
                for (i in 0 until size2){
                    rowsList!!.add(data!!.rows.get(i))
                }
            }else{
                this.rowsList = data!!.rows
            }

            onCheckisMissUpdateAdapter()
        }

        // Closes the pull indicator for every response, including ones dropped in delete mode.
        requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).onRefreshComplete();

    }
    /**
     * Rebuilds what the list shows. With the missed filter on, a row is kept only if is_answer is
     * 0 and itemEvent is neither "15" nor "16". For example, is_answer 0 with "3" is kept,
     * is_answer 0 with "15" is dropped, and is_answer 1 is always dropped. It then sets the
     * adapter, the "no records" image and the pull mode.
     */
    fun onCheckisMissUpdateAdapter(){

        // rowsList can be null only if a response's rows object was null. In that case nothing is
        // redrawn.
        if(rowsList == null) return
        if (this.isMissFlags) {
            rowsListMissed!!.clear()
            val size = rowsList!!.size
            for (i in 0 until size) {
                var is_answer = rowsList!![i].is_answer
                var itemEvent = rowsList!![i].itemEvent
                // rowsListMissed is cleared and rebuilt on every call, so it always matches the
                // current rowsList.
                if (is_answer == 0 && itemEvent != "15" && itemEvent != "16") {
                    rowsListMissed?.add(rowsList!![i])
                }
            }
            if (historyAdapter != null && rowsListMissed != null) {
                historyAdapter!!.setData(rowsListMissed!!)
                mListView?.adapter = historyAdapter
                historyAdapter?.notifyDataSetChanged()
                if (rowsListMissed!!.size == 0) {
                    requireView().findViewById<ImageView>(R.id.noReconds_iv).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.noReconds_iv).visibility = View.GONE
                }
            }

            // Pulling up to load more is allowed only when more than 2 rows are shown: 3 rows
            // allow BOTH, and 2 or fewer allow only pull-down.
            if(rowsListMissed!!.size > 2){
                requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).setMode(PullToRefreshBase.Mode.BOTH)
            }else{
                requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).setMode(PullToRefreshBase.Mode.PULL_FROM_START)
            }
        } else {
            // 所有
            if (historyAdapter != null && rowsList != null) {
                // The adapter is set on the ListView again on every call, not just once.
                historyAdapter!!.setData(rowsList!!)
                mListView?.adapter = historyAdapter
                historyAdapter?.notifyDataSetChanged()
                if (rowsList!!.size == 0) {
                    requireView().findViewById<ImageView>(R.id.noReconds_iv).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.noReconds_iv).visibility = View.GONE
                }
            }
            // Same rule as the missed branch: BOTH only when there are more than 2 rows.
            if(rowsList!!.size > 2){
                requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).setMode(PullToRefreshBase.Mode.BOTH)
            }else{
                requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).setMode(PullToRefreshBase.Mode.PULL_FROM_START)
            }
        }
    }

    /**
     * After a delete, reloads the whole list from the stored bounds. isUpRefresh is false, so the
     * deleted rows disappear when the list is replaced.
     */
    override fun onDelAlarmSuccess() {
        ToastUtil.showToast(activity!!, R.string.wdb80FragHome_deleted)
        isUpRefresh = false
        presenter.sendGetHistroy(cur_time, startTime, endTime, gid,isCheckTime)
    }

    /**
     * Row callback for sharing a video. It forwards the local file path to shareMultipleHistory.
     */
    override fun onShareVideo(url: String, fileVideoUrl: String) {
        shareMultipleHistory(url, fileVideoUrl)
    }

    //分享视频
    fun shareMultipleHistory(url: String, fileVideoUrl: String) {

        // Shares a video that has already been downloaded to fileVideoUrl through the system
        // chooser. If there is no local file it only shows the download hint.
        var uri: Uri? = null

        val file = File(fileVideoUrl)
        // The file must already exist locally. Otherwise the user is asked to download it first
        // and nothing is shared.
        if (!file.exists()) {
            //弹框显示下载到本地
            showDownLoadVideoTips()
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                activity!!,
                "com.selnevik.w120plus.fileprovider",
                File(fileVideoUrl)
            )
        } else {
            uri = Uri.fromFile(File(fileVideoUrl))
        }
        val intent = Intent()
        intent.action = Intent.ACTION_SEND//指定行为为发送
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = "video/*"//指定文件类型


        // Opens a chooser with an empty title for any app that takes a video stream.
        startActivity(Intent.createChooser(intent, ""))


        uri = Uri.fromFile(file)
        LOG.e("CloudvideoNamePath : $fileVideoUrl")
        val intent4 = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent4.data = uri
        activity!!.sendBroadcast(intent4)
    }

    /**
     * Same dialog setup as showDeviceOfflineTips, with the download message. It overwrites the
     * shared build field.
     */
    private fun showDownLoadVideoTips() {
        build = Dialog(activity!!, R.style.dialog)
        val window = build?.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        //设置背景为透明色
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_left_account_showhint_dialog)
        val account_btn = build?.findViewById<View>(R.id.account_btn) as Button
        val account_tv = build?.findViewById<View>(R.id.account_tv) as TextView
        val content_tv = build?.findViewById<View>(R.id.content_tv) as TextView
        val title_tv = build?.findViewById<View>(R.id.title_tv) as TextView
        title_tv.text = resources.getString(R.string.wdb80FragDialog_reminder)
        account_tv.visibility = View.GONE
        content_tv.text = resources.getString(R.string.wdb80FragHome_downLoadVideoTips)
        account_btn.setOnClickListener{
            build?.dismiss()
        }
        build?.show()
    }


    /**
     * true in normal mode, false while delete checkboxes are shown. onListSuccess checks it before
     * changing rowsList.
     */
    private var isNoCheckIteam = true

    /**
     * Enters delete mode. While already in it, repeated calls do nothing.
     */
    override fun onCheckDelItem() {
        if (isNoCheckIteam) {
            historyAdapter?.showCheckbox()
            historyAdapter?.notifyDataSetChanged()
            // Pulling is off in delete mode, so no refresh can change the rows while they are
            // being selected.
            requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).mode = PullToRefreshBase.Mode.DISABLED
            requireView().findViewById<RelativeLayout>(R.id.sel_rt).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.sel2_rt).visibility = View.VISIBLE
            isNoCheckIteam = false
        }
    }

    /**
     * Resets the select-all box and its label. Unlike onSelectAll and onCancelAllSel it does not
     * set isCancelAllSel, so if the box was checked its listener runs and sets every row's flag to
     * false.
     */
    override fun onCheckSelectItem() {
        isSelectFlags =  true
        requireView().findViewById<TextView>(R.id.allSet_tv).setText(R.string.wdb80FragHome_selectAll)
        requireView().findViewById<CheckBox>(R.id.selAll_cb).setChecked(false)

    }


    /**
     * Set by onCheckSelectItem only.
     */
    private var isSelectFlags = false
    /**
     * Guard that stays true while select-all changes are made in code. The select-all listener
     * checks it and resets it.
     */
    private var isCancelAllSel = false

    /**
     * Blocks a second pull-down while one is running.
     */
    private var isPulltoRefresh = false
    private var isUpRefresh = false//true 上拉刷新  false 下拉刷新

    /**
     * Missed-call subset of rowsList, rebuilt by onCheckisMissUpdateAdapter whenever the missed
     * filter is on.
     */
    private var rowsListMissed: MutableList<HistoryCloudBean.RowsBean>? = arrayListOf()
    /**
     * Finishes the host activity before the base class's back handling runs.
     */
    override fun onBack(): Boolean {
        activity?.finish()
        return super.onBack()

    }

    /**
     * Resets the select-all checkbox and label when a row is left unflagged. The guard keeps the
     * resulting listener call from clearing every other row's flag, and it is reset at the end in
     * case setChecked fired no callback.
     */
    override fun onCancelAllSel() {
        isCancelAllSel = true
        // The loop repeats the same reset for each unflagged row. Only the first setChecked call
        // can change the state.
        val size = rowsList!!.size
        for (i in 0 until size) {
            if (rowsList!![i].flag == false) {
                requireView().findViewById<TextView>(R.id.allSet_tv).setText(R.string.wdb80FragHome_selectAll)
                requireView().findViewById<CheckBox>(R.id.selAll_cb).setChecked(false)
            }

        }
        isCancelAllSel = false

    }

    /**
     * Syncs the select-all box with the rows: checked with the "unselect all" label only if every
     * row is flagged. An empty list counts as all selected. The guard keeps setChecked from making
     * the listener flag or unflag every row.
     */
    override fun onSelectAll() {
        isCancelAllSel = true

        val size = rowsList!!.size
        // Starts true and becomes false at the first unflagged row, where the loop stops.
        var isSelectAll = true
        for (i in 0 until size){
            if (rowsList!![i].flag == false){
                isSelectAll = false
                break
            }
        }

        if(isSelectAll){
            requireView().findViewById<TextView>(R.id.allSet_tv).setText(R.string.wdb80FragHome_UnselectAll)
            requireView().findViewById<CheckBox>(R.id.selAll_cb).setChecked(true)
        }else{
            requireView().findViewById<TextView>(R.id.allSet_tv).setText(R.string.wdb80FragHome_selectAll)
            requireView().findViewById<CheckBox>(R.id.selAll_cb).setChecked(false)
        }
        isCancelAllSel = false
    }





    /**
     * Frees the player's native resources and sets the field to null so no later call uses a
     * released player. The bus unregister matches the register in onCreate.
     */
    override fun onDestroy() {
        if (player != null) {
            player!!.release()
            player = null
        }
        EventBusFactory.getInstance().unregister(this)
        super.onDestroy()
    }


}
