/*
 * Runs an incoming-call screen: it first shows a ringing view with a snapshot image, then, once
 * the call is accepted, switches to live video that NativeAgent renders into a GLSurfaceView. One
 * Handler orders all timed work. While ringing, it requests a snapshot after 1 s and refuses the
 * call after 15 s. While live, it retries play() if no frame arrives within 10 s, and it shows the
 * buffering spinner late, driven by PlayerEvent callbacks. The portrait and landscape button sets
 * share the same talk, speaker, snapshot and hang-up listeners, which pass state through
 * isPlaying, audioIsClick, isMicTalking and isLongPressMode. onResume connects and schedules work,
 * and onStop stops audio, the player and the connection and drops every pending message.
 */
package com.belrazo.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaPlayer
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentTransaction
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.avplayer.GLRenderer
import com.base.data.CM
import com.base.event.CallSnapEvent
import com.base.event.PlayerEvent
import com.base.jninative.NativeAgent
import com.base.utils.EventBusFactory
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.StatusBarUtils
import com.module.wdb80.R
import com.view.ripple.RippleBackground
import com.view.rounded.RoundedImageView
import com.belrazo.mvp.contract.CallContract
import com.belrazo.mvp.presenter.CallPresenter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The presenter class comes from registerPresenter and the layout from getLayoutId. The fragment
 * sits on the event bus from onCreate to onDestroy, so both onEventMainThread overloads can fire
 * even while the fragment is stopped.
 */
class CallFragment : WdbMvpBaseFragment<CallContract.IPresenter>(), CallContract.IView {

    //获取设备gid
    private var gid: String? = null
    /**
     * Holds the "key" argument. onRefuse pops the back stack only when it equals "1"; null or any
     * other value replaces main_frame with a new HomeFragment.
     */
    private var flags: String? = null

    /**
     * Set on the first initData so the two ripple animations start only once per fragment
     * instance, even if initData runs again.
     */
    private var isAlph = false //第一次进入视频呼叫时,设置麦克风动画alph值

    /**
     * True only after two_way_speaker has run following an 800 ms hold. The release branch of
     * mic_onTouchListener checks it to decide whether talk audio must be stopped, and changeLayout
     * clears it when rotating to landscape.
     */
    private var isLongPressMode = false //是否是长按volumeTw模式
    private var firClick = 0L
    private var secClick = 0L
    private var mTempX: Float = 0.toFloat()
    private var mTempY: Float = 0.toFloat()

    private var mTmpX: Float = 0.toFloat()
    private var mTmpY: Float = 0.toFloat()
    private var Translate: Boolean = false
    private var zoom_picture: Boolean = false

    private var isCrossScreen: Boolean = false //是否是横屏
    /**
     * Tracks whether speaker audio counts as on. audio_oClickListener mutes when it is true and
     * unmutes when it is false, then flips it. play() and the end of a long press set it true, and
     * onStop mutes once and clears it.
     */
    private var audioIsClick: Boolean = false
    private var is_mic: Boolean = false

    private var cur_time: Long = 0
    private var isStartRecord: Boolean = false //是否是正在录制
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var t0: Long = 0
    private var recordNum: Int = 0
    private var zoomDis: Int = 0

    //屏幕宽高
    private var wmHeight: Int = 0
    private var wmWidth: Int = 0
    //AView初始宽高
    private var mAViewHeight: Int = 0
    /**
     * Size that initVideoWindowLayout applies to video_rl. In portrait the height keeps a 720/1280
     * ratio of the screen width, for example 1080 * 720 / 1280 = 607 with integer division. In
     * landscape the video area fills the screen.
     */
    private var mAViewWidth: Int = 0

    private var mListView: ListView? = null

    //播放视频
    private var isPlaying: Boolean = false

    //初始化提示音
    //MediaPlayer类:音频播放
    private var mediaPlayer: MediaPlayer? = null


    private val dateFormate = arrayOf("yyyy/MM/dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss")
    private var count = 0

    private var isSvisible: Boolean = true


    /**
     * Square centre crop of the latest CallSnapEvent image, shown in head_ri.
     */
    private var bitmap: Bitmap? = null

    /**
     * True once the call is accepted and cleared by onRefuse. onResume uses it to choose between
     * replaying live video and requesting a ringing snapshot.
     */
    private var isLiving = false
    private val SCALE_MAX = 10.0f
    private val SCALE_MID = 1.0f
    private val START_CLICK = 6
    private val STOP_CLICK = 7
    private val lock = ByteArray(0)
    /**
     * This monitor is held only while the snapshot thread is created and started. The native
     * snapshot call itself runs on the new thread outside the lock.
     */
    private val lockShoot = ByteArray(100)
    private var isStarTalk = true

    override fun registerPresenter(): Class<CallPresenter> {
        return CallPresenter::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_call
    }

    /**
     * Registers before super.onCreate, so events are delivered for the whole time until onDestroy
     * unregisters. initSnapSound needs an attached activity, which onCreate has.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        EventBusFactory.getInstance().register(this)
        super.onCreate(savedInstanceState)
        initSnapSound()
        // arguments!! throws if the fragment was created without a Bundle. A missing "key" yields
        // null, which onRefuse treats as not "1".
        flags = arguments!!.getString("key")
        gid = CM.mCache?.getDB30Gid()
    }

    override fun initView() {
        super.initView()

        StatusBarUtils.setTransparent(activity!!)
        StatusBarUtils.setWindowStatusBarColor(activity!!, R.color.color_FFFFFFFF)
        StatusBarUtils.setStatusBar(activity!!, StatusBarUtils.LIGHT_BACKGROUND)
        activity?.findViewById<View>(R.id.actionTitle_incl)?.visibility = View.GONE
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.text = "Smart Doorbell"

        isLiving = false
        // Refusing while ringing sends onAnswer(0), then navigates away through onRefuse and
        // restores the title and status bar.
        requireView().findViewById<ImageView>(R.id.callRefuse_iv).setOnClickListener {
            NativeAgent.getInstance().onAnswer(0)
            onRefuse()
            activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.visibility = View.GONE
            StatusBarUtils.setStatusBar(activity!!, 444451)
        }
        // Accepting swaps call_rl for live_rl and sends onAnswer(1). It then clears every pending
        // message, including SNAPSHOT and the 15 s SNAPSHOT_TIME_OUT, so the live call is not
        // auto-refused, before play() arms its own timeout.
        requireView().findViewById<ImageView>(R.id.callAccept_iv).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.live_rl).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.call_rl).visibility = View.GONE
            NativeAgent.getInstance().onAnswer(1)
            handler.removeCallbacksAndMessages(null)
            isLiving = true
            play()
        }
        requireView().findViewById<ImageView>(R.id.liveRefuse_iv).setOnClickListener(stopLive_oClickListener)

        requireView().findViewById<ImageView>(R.id.talk_iv).setOnTouchListener(mic_onTouchListener)
        requireView().findViewById<ImageView>(R.id.audio_iv).setOnClickListener(audio_oClickListener)
        requireView().findViewById<ImageView>(R.id.camera_iv).setOnClickListener(snapshot_oClickListener)

        requireView().findViewById<ImageView>(R.id.talkCross_iv).setOnTouchListener(mic_onTouchListener)
        requireView().findViewById<ImageView>(R.id.audioCross_iv).setOnClickListener(audio_oClickListener)
        requireView().findViewById<ImageView>(R.id.cameraCross_iv).setOnClickListener(snapshot_oClickListener)
        requireView().findViewById<ImageView>(R.id.stopCross_iv).setOnClickListener(stopLive_oClickListener)

        // Applies the current orientation at once, because onConfigurationChanged only reports
        // later changes. This also sizes video_rl before the native view is bound.
        val cf = this.getResources().getConfiguration()
        changeLayout(cf)

        // 初始化视频
        NativeAgent.getInstance().initOneABView(gid, requireView().findViewById<GLSurfaceView>(R.id.video_glsv))

        // Enters full screen. It shows the landscape control set, hides the portrait bottom bar,
        // and requests landscape only when in portrait; the rotation that follows runs
        // changeLayout.
        requireView().findViewById<ImageView>(R.id.videoVerScreen_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireView().findViewById<RelativeLayout>(R.id.crossScreen_rl).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.videoVerScreen_iv).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.live_bottom_rl).visibility = View.GONE
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        })

        // Leaves full screen, the reverse of the button above. It restores the portrait controls
        // and requests portrait only when in landscape.
        requireView().findViewById<ImageView>(R.id.fullCross_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireView().findViewById<RelativeLayout>(R.id.crossScreen_rl).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.videoVerScreen_iv).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.live_bottom_rl).visibility = View.VISIBLE
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        })
    }

    /**
     * 挂断操作
     */
    internal var stopLive_oClickListener: View.OnClickListener = object : View.OnClickListener {
        // Hangs up during live video. Navigation goes through onRefuse, whose transaction commit
        // is asynchronous, and then portrait is forced if the screen is in landscape.
        override fun onClick(v: View) {
            onRefuse()
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Reconnects on every resume because onStop disconnects, and resets the talk icons. A live
     * call shows the spinner and replays after 1 s. A ringing call requests a snapshot after 1 s
     * and arms a 15 s timeout that refuses the call unless the accept button clears it first.
     */
    override fun onResume() {
        super.onResume()
        gid = CM.mCache?.getDB30Gid()
        NativeAgent.getInstance().onConnect(gid, 0)
        //重置麦克风按钮图片
        requireView().findViewById<RelativeLayout>(R.id.micAnim_rl).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.talk_iv).setImageResource(R.drawable.wdb80_home_grey_talk)
        requireView().findViewById<ImageView>(R.id.talkCross_iv).setImageResource(R.drawable.wdb80_home_white_alk)

        if (isLiving) {
            requireView().findViewById<ProgressBar>(R.id.videoBuffing_pBar).visibility = View.VISIBLE
            handler.sendEmptyMessageDelayed(REPLAY, 1000)
        } else {
            handler.sendEmptyMessageDelayed(SNAPSHOT, 1000)
            handler.sendEmptyMessageDelayed(SNAPSHOT_TIME_OUT, 15000)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        changeLayout(newConfig)
    }

    //获取头图推送
    fun onEventMainThread(event: CallSnapEvent) {
        // Crops a centred square whose side is the image height. For a 1280x720 image the x offset
        // is (1280 - 720) / 2 = 280, which gives a 720x720 region. This requires width >= height,
        // or createBitmap throws IllegalArgumentException.
        val bitmap1 = event.bmp
        if (bitmap1 != null && requireView().findViewById<RoundedImageView>(R.id.head_ri) != null) {
            val side = bitmap1.height
            bitmap = Bitmap.createBitmap(bitmap1, (bitmap1.width - side) / 2, 0, side,
                    side)
            requireView().findViewById<RoundedImageView>(R.id.head_ri).setImageBitmap(bitmap)
            val icon_iv = requireView().findViewById<ImageView>(R.id.icon_iv)
            // Hides the placeholder icon once a real image is shown.
            icon_iv.visibility = View.GONE
        }
    }

    //启动播放
    internal fun play() {
        // Arms a 10 s live-start timeout. HIDE_BUFFERING cancels it when playback succeeds.
        // Otherwise the handler reconnects and calls play() 1 s later, which re-arms the timeout,
        // so retries repeat about every 11 s until a frame arrives.
        handler.sendEmptyMessageDelayed(LIVE_TIME_OUT, 10000)
        NativeAgent.getInstance().startPlayer()
        // setAudioMute(0) goes with the "audio on" icons, and audioIsClick = true keeps
        // audio_oClickListener's toggle in step with that state.
        NativeAgent.getInstance().setAudioMute(0)
        requireView().findViewById<ImageView>(R.id.audio_iv).setImageResource(R.drawable.wdb80_home_grey_audio_on)
        requireView().findViewById<ImageView>(R.id.audioCross_iv).setImageResource(R.drawable.wdb80_home_white_audio_on)
        val pBar = requireView().findViewById<ProgressBar>(R.id.videoBuffing_pBar)
        pBar.visibility = View.VISIBLE
        audioIsClick = true
    }

    /**
     * In landscape it adds FLAG_FULLSCREEN through the window attributes plus
     * FLAG_LAYOUT_NO_LIMITS, and in portrait it removes both. Other orientation values skip
     * straight to resizing the video area.
     */
    private fun changeLayout(newConfig: Configuration) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requireView().findViewById<LinearLayout>(R.id.liveBattery_llt).visibility = View.GONE
            isCrossScreen = true
            if (isLongPressMode) {
                isLongPressMode = false
            }
            val attrs = activity?.window?.attributes
            // attrs!! throws if the activity or window is null. The portrait branch checks for
            // null instead.
            attrs!!.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            activity?.window?.attributes = attrs
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            requireView().findViewById<LinearLayout>(R.id.liveBattery_llt).visibility = View.VISIBLE
            isCrossScreen = false
            val attrs = activity?.window?.attributes
            if (attrs != null) {
                attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            }
            activity?.window?.attributes = attrs
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
        initVideoWindowLayout()
    }

    private fun initVideoWindowLayout() {
        // Reads the display size after any rotation and chooses portrait or landscape by comparing
        // height with width, not by the configuration. liveBattery_llt visibility is set again
        // here to match.
        val wm = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wmHeight = wm.defaultDisplay.height
        wmWidth = wm.defaultDisplay.width
        if (wmHeight > wmWidth) {
            mAViewHeight = wmWidth * 720 / 1280
            mAViewWidth = wmWidth
            requireView().findViewById<LinearLayout>(R.id.liveBattery_llt).visibility = View.VISIBLE
        } else {//横屏下调整
            mAViewHeight = wmHeight
            mAViewWidth = wmWidth
            requireView().findViewById<LinearLayout>(R.id.liveBattery_llt).visibility = View.GONE
        }
        val layoutParams1 = requireView().findViewById<RelativeLayout>(R.id.video_rl).layoutParams
        val layoutParams = layoutParams1 as RelativeLayout.LayoutParams
        layoutParams.height = mAViewHeight
        layoutParams.width = mAViewWidth
        requireView().findViewById<RelativeLayout>(R.id.video_rl).layoutParams = layoutParams
    }

    //回调播放状态
    fun onEventMainThread(event: PlayerEvent) {
        val IsBuffer = event.buffering
        if (IsBuffer == 0) { // 播放成功回调

            // 取消延迟显示的缓冲动画
            handler.removeMessages(SHOW_BUFFERING)
            // 隐藏缓冲动画
            handler.sendEmptyMessage(HIDE_BUFFERING)
            isPlaying = true
            requireView().findViewById<ImageView>(R.id.video_iv).visibility = View.GONE
        } else if (IsBuffer == 1) {
            // 如果缓冲时间超过1秒,就有明显的缓冲动画
            handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 1000)
        }
    }

    //挂断处理
    fun onStopPlay() {
        // Resets zoom to 1.0 with no translation and pushes that to GLRenderer, then stops talk
        // audio and the player. It drops every pending message and returns the icons and flags to
        // the state before a call.
        currentRatio = 1.0f
        translationX = 0.0f
        translationY = 0.0f
        requireView().findViewById<RelativeLayout>(R.id.micAnim_rl).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.talk_iv).setImageResource(R.drawable.wdb80_home_grey_talk)
        requireView().findViewById<ImageView>(R.id.talkCross_iv).setImageResource(R.drawable.wdb80_home_white_alk)
        requireView().findViewById<ImageView>(R.id.audio_iv).setImageResource(R.drawable.wdb80_home_grey_audio_off)
        requireView().findViewById<ImageView>(R.id.audioCross_iv).setImageResource(R.drawable.wdb80_home_white_audio_off)
        GLRenderer.zoom(currentRatio, translationX, translationY)
        NativeAgent.getInstance().onStopAudio()
        setPlaying(false)
        NativeAgent.getInstance().stopPlayer()
        handler.removeCallbacksAndMessages(null)
        zoom_picture = false
        isCrossScreen = false
        isSvisible = true
        isStartRecord = false
        audioIsClick = false
        isLongPressMode = false
        Translate = false
        is_mic = false
        mTmpX = 0f
        mTmpY = 0f
        // Both touch coordinates end at 0f, because mTmpY was set to 0f just above.
        mTempX = mTmpY
        mTempY = mTempX
        recordNum = 0
        count = 0

    }

    //设置播放状态
    internal fun setPlaying(state: Boolean) {
        // Snapshot buttons are enabled only while playing. SHOW_BUFFERING disables them and
        // HIDE_BUFFERING re-enables them.
        isPlaying = state
        if (requireView().findViewById<ImageView>(R.id.camera_iv) != null) {
            requireView().findViewById<ImageView>(R.id.camera_iv).isEnabled = state
            requireView().findViewById<ImageView>(R.id.cameraCross_iv).isEnabled = state
        }
    }

    // 描述:关闭视频画面页面(包括逻辑处理和页面跳转)
    fun onRefuse() {
        // Stops talk audio and calls setAudioMute(0), the value paired with the audio-on icons
        // elsewhere, before leaving the screen.
        NativeAgent.getInstance().onStopAudio()
        NativeAgent.getInstance().setAudioMute(0)
        isLiving = false
        // When flags is "1", this pops back to the previous fragment. Otherwise it replaces
        // main_frame with a new HomeFragment using a fade transition and adds the change to the
        // back stack.
        if (!flags.isNullOrEmpty() && flags == "1") {
            activity?.supportFragmentManager?.popBackStack()
        } else {
            val fragment = HomeFragment()
            val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
            fragmentTransaction?.replace(R.id.main_frame, fragment)
            fragmentTransaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            fragmentTransaction?.addToBackStack(null)
            fragmentTransaction?.commit()
        }
    }

    /**
     * Starts the call ripple, starts the mic ripples once, stamps the current time as HH:mm:ss in
     * the default locale, and updates the battery icon.
     */
    override fun initData() {
        super.initData()
        requireView().findViewById<RippleBackground>(R.id.call_rb).startRippleAnimation()
        if (!isAlph) {
            isAlph = true
            setAnim1()
            setAnim2()
        }
        val f = SimpleDateFormat("HH:mm:ss")
        val date = Date(System.currentTimeMillis())
        requireView().findViewById<TextView>(R.id.liveTime_tv).text = f.format(date)
        onCheckBattery()
    }

    fun onCheckBattery() {
        // The cache key is gid followed by "power_value". A non-numeric value makes parseInt throw
        // NumberFormatException.
        val powerValue = CM.mMemoryCache?.get(gid + "power_value")
        //电池图标设置
        if (!powerValue.isNullOrEmpty()) {
            val value = Integer.parseInt(powerValue!!)
            // Every integer falls into exactly one bucket: <=10 gives battery04, 11-24 battery05,
            // 25-49 battery03, 50-74 battery02 and >=75 battery01. For example, 30 selects
            // battery03.
            if (value <= 10)
                requireView().findViewById<ImageView>(R.id.liveBattery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery04)
            else if (11 <= value && 24 >= value)
                requireView().findViewById<ImageView>(R.id.liveBattery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery05)
            else if (25 <= value && 49 >= value)
                requireView().findViewById<ImageView>(R.id.liveBattery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery03)
            else if (50 <= value && 74 >= value)
                requireView().findViewById<ImageView>(R.id.liveBattery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery02)
            else if (value >= 75)
                requireView().findViewById<ImageView>(R.id.liveBattery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery01)
        }
    }


    override fun onSuccess() {
    }

    //设置麦克风按钮随对应下半透明扩散点运动动画,第一层扩散动画
    private fun setAnim1() {
        // The inner ring grows from 1.0 to 1.4 around its centre while fading from 1.0 to 0.5,
        // over 800 ms, repeating without end. setAnim2 continues from 1.4 to 1.8 and from 0.5 to
        // 0.1 on the same period.
        val set = AnimationSet(true)
        val animation = ScaleAnimation(1f, 1.4f, 1f, 1.4f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
        val animationAlph = AlphaAnimation(1.0f, 0.5f)
        animation.duration = 800
        animation.repeatCount = -1
        animationAlph.repeatCount = -1
        set.duration = 800

        set.addAnimation(animation)
        set.addAnimation(animationAlph)
        requireView().findViewById<ImageView>(R.id.micAnim_iv1).startAnimation(set)
    }

    //设置麦克风按钮随对应下半透明扩散点运动动画,第二层扩散动画
    private fun setAnim2() {
        val set = AnimationSet(true)
        val animation = ScaleAnimation(1.4f, 1.8f, 1.4f, 1.8f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
        val animationAlph = AlphaAnimation(0.5f, 0.1f)
        animation.duration = 800
        animation.repeatCount = -1
        animationAlph.repeatCount = -1
        set.duration = 800

        set.addAnimation(animation)
        set.addAnimation(animationAlph)
        requireView().findViewById<ImageView>(R.id.micAnim_iv2).startAnimation(set)
    }

    //手指按下对讲按钮
    private val two_way_speaker = Runnable {
        // Runs only if the finger is still down 800 ms after ACTION_DOWN. It switches the speaker
        // icons to off and the talk icons to pressed, hides the mic ripple, then calls
        // setAudioMute(1) before onStartAudio.
        isLongPressMode = true
        audioIsClick = true
        isMicTalking = true
        val audio_iv = requireView().findViewById<ImageView>(R.id.audio_iv)
        audio_iv.setImageResource(R.drawable.wdb80_home_grey_audio_off)
        val audioCross_iv = requireView().findViewById<ImageView>(R.id.audioCross_iv)
        audioCross_iv.setImageResource(R.drawable.wdb80_home_white_audio_off)
        val talk_iv = requireView().findViewById<ImageView>(R.id.talk_iv)
        talk_iv.setImageResource(R.drawable.wdb80_home_grey_talk_press)
        val talkCross_iv = requireView().findViewById<ImageView>(R.id.talkCross_iv)
        talkCross_iv.setImageResource(R.drawable.wdb80_home_grey_talk_press)
        val micAnim_rl = requireView().findViewById<RelativeLayout>(R.id.micAnim_rl)
        micAnim_rl.visibility = View.GONE
        // 说话
        NativeAgent.getInstance().setAudioMute(1)
        NativeAgent.getInstance().onStartAudio()

    }
    /**
     * True from the start of push-to-talk audio until release. onStop calls onStopAudio only when
     * it is set.
     */
    private var isMicTalking = false
    internal var mic_onTouchListener: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // ACTION_DOWN schedules talk mode. A tap shorter than 800 ms removes the runnable
            // before it runs, so no audio starts. Returning true for every event keeps the UP and
            // CANCEL events coming to this listener.
            if (event.action == MotionEvent.ACTION_DOWN) {
                handler.postDelayed(two_way_speaker, 800)
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(two_way_speaker)
                // Only a real long press restores the speaker-on icons, stops talk audio and
                // unmutes. Every release, short or long, restores the talk icons and the mic
                // ripple.
                if (isLongPressMode) {
                    isLongPressMode = false
                    audioIsClick = true
                    isMicTalking = false
                    val audio_iv = requireView().findViewById<ImageView>(R.id.audio_iv)
                    audio_iv.setImageResource(R.drawable.wdb80_home_grey_audio_on)
                    val audioCross_iv = requireView().findViewById<ImageView>(R.id.audioCross_iv)
                    audioCross_iv.setImageResource(R.drawable.wdb80_home_white_audio_on)
                    // 结束说话
                    NativeAgent.getInstance().onStopAudio()
                    NativeAgent.getInstance().setAudioMute(0)

                }
                requireView().findViewById<RelativeLayout>(R.id.micAnim_rl).visibility = View.VISIBLE
                val talk_iv = requireView().findViewById<ImageView>(R.id.talk_iv)
                talk_iv.setImageResource(R.drawable.wdb80_home_grey_talk)
                val talkCross_iv = requireView().findViewById<ImageView>(R.id.talkCross_iv)
                talkCross_iv.setImageResource(R.drawable.wdb80_home_white_alk)
            }
            return true
        }
    }

    // 回调设置
    internal var audio_oClickListener: View.OnClickListener = object : View.OnClickListener {
        // Ignored until playback has started. With audioIsClick true it shows the off icons, calls
        // setAudioMute(1) and flips the flag to false; the next tap does the reverse.
        override fun onClick(v: View) {
            if (!isPlaying) {
                return
            }
            if (audioIsClick) {
                //speaker off
                val audio_iv = requireView().findViewById<ImageView>(R.id.audio_iv)
                audio_iv.setImageResource(R.drawable.wdb80_home_grey_audio_off)
                val audioCross_iv = requireView().findViewById<ImageView>(R.id.audioCross_iv)
                audioCross_iv.setImageResource(R.drawable.wdb80_home_white_audio_off)
                NativeAgent.getInstance().setAudioMute(1)
            } else {
                //speaker on
                val audio_iv = requireView().findViewById<ImageView>(R.id.audio_iv)
                audio_iv.setImageResource(R.drawable.wdb80_home_grey_audio_on)
                val audioCross_iv = requireView().findViewById<ImageView>(R.id.audioCross_iv)
                audioCross_iv.setImageResource(R.drawable.wdb80_home_white_audio_on)

                NativeAgent.getInstance().setAudioMute(0)
            }

            audioIsClick = !audioIsClick
        }
    }

    /**
     * Message codes for the handler: HIDE 1, SHOW 2, LIVE_TIME_OUT 3, REPLAY 4, SNAPSHOT 5 and
     * SNAPSHOT_TIME_OUT 6. They must stay distinct, because removeMessages and the dispatch below
     * match on them.
     */
    internal var SHOW_BUFFERING = 2
    internal val HIDE_BUFFERING = 1
    internal val LIVE_TIME_OUT = 3
    internal val SNAPSHOT_TIME_OUT = 6
    /**
     * Created without a Looper argument, so it uses the Looper of the thread constructing the
     * fragment. All UI work in handleMessage relies on that being the main thread.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SHOW_BUFFERING ->    // 缓冲开始--显示动画
                {
                    // Buffering disables the snapshot buttons through setPlaying(false) and shows
                    // the spinner.
                    setPlaying(false)
                    val progressBar2 = requireView().findViewById<ProgressBar>(R.id.videoBuffing_pBar)
                    progressBar2.visibility = View.VISIBLE
                }
                HIDE_BUFFERING ->    // 缓冲结束--隐藏动画
                {
                    // 取消超时重连
                    removeMessages(LIVE_TIME_OUT)
                    val buffPrc = requireView().findViewById<ProgressBar>(R.id.videoBuffing_pBar)
                    //隐藏加载进度条
                    buffPrc.visibility = View.GONE
                    setPlaying(true)
                }
                LIVE_TIME_OUT ->    //请求视频超时
                {
                    // Reconnects, then retries play() 1 s later; play() re-arms this timeout.
                    NativeAgent.getInstance().onConnect(gid, 0)
                    postDelayed({ play() }, 1000)
                }
                SNAPSHOT ->    //发送获取图像命令
                    NativeAgent.getInstance().onSnapshot()
                REPLAY -> play()
                // No answer within 15 s has the same effect as the refuse button.
                SNAPSHOT_TIME_OUT -> {
                    NativeAgent.getInstance().onAnswer(0)
                    onRefuse()
                    activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.visibility = View.GONE
                    StatusBarUtils.setStatusBar(activity!!, 444451)
                }
            }
        }
    }
    /**
     * Declared after the handler, but these values are only read when messages arrive, by which
     * time the fragment is fully constructed.
     */
    internal val REPLAY = 4
    internal val SNAPSHOT = 5

    // 抓拍
    internal var snapshot_oClickListener: View.OnClickListener = object : View.OnClickListener {
        // Does nothing until playback has started. The file name is the FGI.getPIC_FILE_NAME()
        // prefix, a yyyyMMdd_HHmmss timestamp in Locale.US, and ".png". gid!! throws on the worker
        // thread if gid is null.
        override fun onClick(v: View) {
            if (!isPlaying) {
                return
            }
            synchronized(lockShoot) {
                object : Thread() {
                    override fun run() {
                        val time = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                        val filename = FGI.getPIC_FILE_NAME() + time + ".png"
                        val path = FGI.getSnapshotPath(gid!!)
                        NativeAgent.getInstance().snapshot(path, filename)
                    }
                }.start()
            }

            // Flashes videoClickback_v from alpha 0.3 to 0 over 300 ms, then plays the shutter
            // sound.
            val anim = ObjectAnimator.ofFloat(requireView().findViewById<View>(R.id.videoClickback_v), "alpha", 0.3f, 0.0f)
            anim.duration = 300
            anim.start()
            Capture()
        }
    }

    private var currentRatio = 1.0f
    private var translationX = 0.0f
    private var translationY = 0.0f

    /**
     * Prepares the shutter sound once from the raw camera resource, with the left volume at 0 and
     * the right at 0.6. If preparation throws IOException, mediaPlayer stays null and Capture
     * plays nothing.
     */
    fun initSnapSound() {
        if (activity == null) {
            return
        }
        val audioService = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioService.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            val resources = activity!!.resources
            val afd = resources.openRawResourceFd(R.raw.camera)
            try {
                mediaPlayer!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                afd.close()
                mediaPlayer!!.setVolume(0f, 0.6f)
                mediaPlayer!!.prepare()
            } catch (e: IOException) {
                mediaPlayer = null
            }

        }
    }

    /**
     * Called from onDestroy. Setting the field to null makes repeated calls do nothing.
     */
    fun releaseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    /**
     * Starts the prepared player. After playback completes, a new start plays the sound again from
     * the beginning.
     */
    fun Capture() {
        if (mediaPlayer != null) {
            mediaPlayer!!.start()
        }
    }

    /**
     * Resets the zoom fields without pushing them to GLRenderer. It stops talk audio and mutes
     * only when those states are active, then stops saving and the player, drops all messages and
     * disconnects. isLiving is kept, so onResume replays the live call.
     */
    override fun onStop() {
        super.onStop()
        currentRatio = 1.0f
        translationX = 0.0f
        translationY = 0.0f

        if (isMicTalking) {
            NativeAgent.getInstance().onStopAudio()
            isMicTalking = false
        }
        if (audioIsClick) {
            //说话停止
            NativeAgent.getInstance().setAudioMute(1)
            audioIsClick = false
        }


        NativeAgent.getInstance().stopSave()
        NativeAgent.getInstance().stopPlayer()
        handler.removeCallbacksAndMessages(null)
        NativeAgent.getInstance().onDisConnect()
    }

    companion object {
        private val LOG = Log.getLog()
    }

    /**
     * Unregisters before releasing the sound player, so no event handler runs after the fragment
     * is destroyed.
     */
    override fun onDestroy() {
        EventBusFactory.getInstance().unregister(this)
        releaseMedia()
        super.onDestroy()
    }

}
