/*
 * Runs the incoming-call screen for the device whose id is read into gid: a ringing view with
 * pulse animations and a still preview, then a live video view once the user answers. onCreate
 * registers with the event bus, reads the time-zone, dst and timestamp extras, and starts a
 * one-second Timer that drives the on-screen clock through the main-thread handler. onResume
 * connects through NativeAgent, asks for a preview frame and arms a ring timeout; P2PstatusEvent
 * and CallSnapEvent set isConnect, which the accept button needs before it answers and calls
 * play(). Flags such as isActyStart, isLiving, isPlaying and audioIsClick are shared by listeners,
 * handler messages and event callbacks; onStop resets them and onDestroy releases the player,
 * receiver and timer.
 */
package com.belrazo.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.AssetFileDescriptor
import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.base.AppManager
import com.base.avplayer.GLRenderer
import com.base.data.CM
import com.base.database.SelnevikManager
import com.base.event.CallSnapEvent
import com.base.event.MediaMsgEvent
import com.base.event.OnAlarmPushMsgEvent
import com.base.event.OnConnectCallbackDIB
import com.base.event.OnHomeKeyDownEvent
import com.base.event.OnUserMsgEvent
import com.base.event.P2PstatusEvent
import com.base.event.PlayerEvent
import com.base.jninative.NativeAgent
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.base.utils.EventBusFactory
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.ShowDialog
import com.base.utils.StatusBarUtils
import com.module.wdb80.R
import com.view.ripple.RippleBackground
import com.view.rounded.RoundedImageView
import com.belrazo.FxService
import com.belrazo.HomeWatcherReceiver
import com.belrazo.mvp.contract.CallContract
import com.belrazo.mvp.presenter.CallPresenter
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

/**
 * 视频电话
 */
class CallActivity : BaseMvpFragmentActivity<CallContract.IPresenter>(), CallContract.IView {


	companion object {
		private val LOG: Log = Log.log
	}

	override fun getLayoutId(): Int {
		return R.layout.wdb80_frag_call
	}

	override fun registerPresenter(): Class<CallPresenter> {
		return CallPresenter::class.java
	}

	private var mListView: ListView? = null
	private var mAViewHeight = 0
	private var mAViewWidth = 0
	private var wmWidth = 0
	private var wmHeight = 0
	/**
	 * Gates the audio and snapshot listeners; set true by PlayerEvent with buffering 0 and changed
	 * through setPlaying by the buffering messages.
	 */
	private var isPlaying: Boolean = false
	/**
	 * Zoom factor and the two translations below are handed to GLRenderer.zoom in onDestroy while
	 * live, and onStop puts them back to 1 and 0.
	 */
	private var currentRatio = 1.0f // 放大倍率
	private var zoomDis = 0
	private var startTime: Long = 0
	private var endTime: Long = 0
	private var translationX: Float = 0.toFloat() //X方向的移动
	private var translationY: Float = 0.toFloat() //Y方向的移动
	private var zoom_picture = false
	private var isCrossScreen = false
	private var recordNum = 0
	/**
	 * Message codes for the handler below; each code selects one branch of handleMessage.
	 */
	private var SHOW_BUFFERING = 2
	private val HIDE_BUFFERING = 1
	private val LIVE_TIME_OUT = 3
	private val REPLAY = 4
	private val SNAPSHOT = 5
	private val SNAPSHOT_TIME_OUT = 6
	private val HIDE_HOLD_TALK = 7
	private val TITLE_TIME = 8
	/**
	 * Indexed by the cached date_format value in onCreate, so "0" selects year-first, "1"
	 * month-first and "2" day-first.
	 */
	private val dateFormate = arrayOf("yyyy/MM/dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss")
	private var formatter = SimpleDateFormat("MM/dd/yyyy HH:mm:ss")
	private var gid: String? = null
	private var isLiving: Boolean = false //是否正在直播
	private var isAlph: Boolean = false
	private var isConnect: Boolean = false
	private var isActyStart: Boolean = false
	private var bitmap: Bitmap? = null

	private var timeZone: String? = null
	private var dst: String? = null
	private var mTime: String? = null
	/**
	 * Device time in seconds; onCheckTime advances it by one on each timer tick.
	 */
	private var timeStamp: Long = 0
	/**
	 * Keeps the starting value of timeStamp, because timeStamp itself keeps moving, and is sent
	 * with sendSetHaveRead on answer.
	 */
	private var CloudTimeStamp: Long = 0
	/**
	 * Set when the home key is pressed during a live call; while true, onResume and
	 * OnConnectCallbackDIB skip onConnect.
	 */
	private var onHomeKeyDown: Boolean = false

	private var timer: Timer? = null

	/**
	 * Runs on the Timer's own thread, so it only computes mTime and posts TITLE_TIME, leaving the
	 * TextView update to the handler on the main thread.
	 */
	private val mTimerTask = object : TimerTask() {

		override fun run() {
			var times = onCheckTime()
			// onCheckTime returns null until a timestamp above 100000 has been formatted, so no
			// tick is posted when the intent carried none.
			if (!times.isNullOrEmpty()) {
				handler.sendEmptyMessageDelayed(TITLE_TIME, 0)
			}
		}
	}

	private var mHomeKeyReceiver: HomeWatcherReceiver? = null
	private var count = 0
	private var isSvisible = true
	private var isStartRecord: Boolean = false

	/** 音频  */
	private var audioIsClick: Boolean = false

	/** 双工对讲  */
	private var isLongPressMode: Boolean = false

	//最大缩放比例
	private val SCALE_MAX: Float = 10f

	//中间缩放比例
	private val SCALE_MID: Float = 1f
	private val START_CLICK: Int = 6

	private val STOP_CLICK: Int = 7
	private var t0: Long = 0
	private var firClick: Long = 0
	private var secClick: Long = 0
	private val lock = ByteArray(0)
	// snapshot
	private val lockShoot = ByteArray(100)

	private var mediaPlayer: MediaPlayer? = null

	private var isMicTalking: Boolean = false
	private var mTempX: Float = 0.toFloat()
	private var mTempY: Float = 0.toFloat()
	private var mTmpX: Float = 0.toFloat()
	private var mTmpY: Float = 0.toFloat()
	private var Translate = false
	private var is_mic = false
	private var cur_time:Long = 0

	/**
	 * Posted 800 ms after a talk button is pressed; if it runs, the finger is still down, so it
	 * enters hold-to-talk: playback is muted with setAudioMute(1) and the microphone is started.
	 */
	private val two_way_speaker = Runnable {
		isLongPressMode = true
		audioIsClick = true
		isMicTalking = true
		// The press set isCrossTalk to true; clearing it here means the release toggle in the
		// touch listener leaves it true after a long press.
		if (isCrossTalk) {
			isCrossTalk = false
			findViewById<ImageView>(R.id.audioCross_iv).setImageResource(R.drawable.wdb80_home_white_audio_off)
			findViewById<ImageView>(R.id.talkCross_iv).setImageResource(R.drawable.wdb80_home_white_talk02)
		}
		findViewById<ImageView>(R.id.audio_iv).setImageResource(R.drawable.wdb80_home_grey_audio_off)
		findViewById<ImageView>(R.id.talk_iv).setImageResource(R.drawable.wdb80_home_grey_talk_press)
		val rlAnim = findViewById<View>(R.id.micAnim_rl) as RelativeLayout
		rlAnim.visibility = View.GONE
		NativeAgent.getInstance().setAudioMute(1)
		NativeAgent.getInstance().onStartAudio()
	}

	private var isCrossTalk: Boolean = false

	/**
	 * Shared by the portrait and landscape talk buttons; returning true consumes every event, so
	 * the views never see a click.
	 */
	internal var mic_onTouchListener: View.OnTouchListener = View.OnTouchListener { view, event ->

		if (event.action == MotionEvent.ACTION_DOWN) {
			isCrossTalk = true
			// 800 ms is the line between a tap and a hold.
			handler.postDelayed(two_way_speaker, 800)
		} else {
			if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
				// Removing the pending runnable means a release before 800 ms never starts the
				// microphone.
				handler.removeCallbacks(two_way_speaker)
				isCrossTalk = !isCrossTalk

				// Ending a hold: the microphone stops and playback is unmuted (0 unmutes, as in
				// play), which matches the audio-on icons set here.
				if (isLongPressMode) {
					isLongPressMode = false
					audioIsClick = true
					isMicTalking = false
					findViewById<ImageView>(R.id.audio_iv).setImageResource(R.drawable.wdb80_home_grey_audio_on)
					findViewById<ImageView>(R.id.audioCross_iv).setImageResource(R.drawable.wdb80_home_white_audio_on)
					NativeAgent.getInstance().onStopAudio()
					NativeAgent.getInstance().setAudioMute(0)
				} else {
					// A short tap only shows the hold hint; removing any earlier HIDE_HOLD_TALK
					// restarts the one-second window on repeated taps.
					val tvLive = findViewById<View>(R.id.micShow_tv) as TextView
					tvLive.visibility = View.VISIBLE
					val micShowCross_tv = findViewById<View>(R.id.micShowCross_tv) as TextView
					micShowCross_tv.visibility = View.VISIBLE
					handler.removeMessages(HIDE_HOLD_TALK)
					handler.sendEmptyMessageDelayed(HIDE_HOLD_TALK, 1000)
				}
				val rlAnim = findViewById<View>(R.id.micAnim_rl) as RelativeLayout
				rlAnim.visibility = View.VISIBLE
				findViewById<ImageView>(R.id.talk_iv).setImageResource(R.drawable.wdb80_home_grey_talk)
				findViewById<ImageView>(R.id.talkCross_iv).setImageResource(R.drawable.wdb80_home_white_talk01)
			}
		}
		true
	}

	/**
	 * Created while the activity is constructed, so it uses the main thread's looper and can touch
	 * views; each message code maps to one UI or NativeAgent step.
	 */
	@SuppressLint("HandlerLeak") private val handler = object : Handler() {

		override fun handleMessage(msg: Message) {
			super.handleMessage(msg)
			val what = msg.what
			when (what) {
				SHOW_BUFFERING -> {
					// Buffering disables both snapshot buttons through setPlaying.
					setPlaying(false)
					val progressBar = findViewById<View>(R.id.videoBuffing_pBar) as ProgressBar
					progressBar.visibility = View.VISIBLE
				}

				HIDE_BUFFERING -> {
					this.removeMessages(LIVE_TIME_OUT)
					val pBar = findViewById<View>(R.id.videoBuffing_pBar) as ProgressBar
					pBar.visibility = View.GONE
					setPlaying(true)
				}

				SNAPSHOT -> {
					// Asks the native layer for a frame; the result comes back as CallSnapEvent.
					NativeAgent.getInstance().onSnapshot()
				}

				REPLAY -> {
					play()
				}

				SNAPSHOT_TIME_OUT -> {
					// Ring timeout: armed 39 s after onResume when not live, it rejects with
					// onAnswer(0) and closes the screen. Answering removes it first.
					NativeAgent.getInstance().onAnswer(0)
					AppManager.finishActivity(CallActivity::class.java)
					finish()
				}

				HIDE_HOLD_TALK -> {
					val tvLive = findViewById<View>(R.id.micShow_tv) as TextView
					tvLive.visibility = View.GONE
					val micShowCross_tv = findViewById<View>(R.id.micShowCross_tv) as TextView
					micShowCross_tv.visibility = View.GONE
				}
				TITLE_TIME -> {
					var tvLiveTime: TextView = findViewById(R.id.liveTime_tv)
					tvLiveTime.setText(mTime)
				}
			}
		}
	}

	/**
	 * audioIsClick true means sound is on. After play() it is true, so the first click mutes with
	 * setAudioMute(1) and flips it to false; ignored until video is playing.
	 */
	internal var audio_oClickListener: View.OnClickListener = View.OnClickListener { view ->
		if (!isPlaying) return@OnClickListener

		if (audioIsClick) {
			findViewById<ImageView>(R.id.audio_iv).setImageResource(R.drawable.wdb80_home_grey_audio_off)
			findViewById<ImageView>(R.id.audioCross_iv).setImageResource(R.drawable.wdb80_home_white_audio_off)
			NativeAgent.getInstance().setAudioMute(1)
		} else {
			findViewById<ImageView>(R.id.audio_iv).setImageResource(R.drawable.wdb80_home_grey_audio_on)
			findViewById<ImageView>(R.id.audioCross_iv).setImageResource(R.drawable.wdb80_home_white_audio_on)
			NativeAgent.getInstance().setAudioMute(0)
		}
		audioIsClick = !audioIsClick
	}

	internal var stopLive_oClickListener: View.OnClickListener = View.OnClickListener { view ->
		this@CallActivity.onRefuse()
		//直播结束后直接切换为竖屏
		val config = resources.configuration
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		}
	}

	internal var snapshot_oClickListener: View.OnClickListener = View.OnClickListener { view ->
		if (!isPlaying) return@OnClickListener
		// The lock covers creating and starting the worker thread; the native snapshot, file
		// naming and media-scan broadcast run on that thread.
		synchronized(lockShoot) {
			Thread(java.lang.Runnable {
				val currentTime = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
				// The name is the FGI prefix plus a yyyyMMdd_HHmmss stamp in US locale plus
				// ".png", written under DCIM/Camera on external storage.
				val photoName = FGI.getPIC_FILE_NAME() + currentTime + ".png"
				val camera = Environment.getExternalStorageDirectory().path + "/DCIM/Camera"
				NativeAgent.getInstance().snapshot(camera, photoName)
				val intent = Intent()
				val file = File(camera, photoName)
				intent.action = Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
				intent.data = Uri.fromFile(file)
				// The media-scanner broadcast makes the new file visible to gallery apps.
				sendBroadcast(intent)
			}).start()
		}
		// A 300 ms flash from alpha 0.3 to 0 on the overlay, plus the shutter sound from Capture,
		// gives feedback without waiting for the thread.
		val anim = ObjectAnimator.ofFloat(findViewById<View>(R.id.videoClickback_v), "alpha", 0.3f, 0f)
		anim.duration = 300
		anim.start()
		this@CallActivity.Capture()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Registered before the base onCreate and unregistered first thing in onDestroy.
		EventBusFactory.getInstance().register(this)

		super.onCreate(savedInstanceState)
		AppManager.addActivity(this)
		initSnapSound()
		gid = CM.mCache?.getDB30Gid()
		registerHomeKeyReceiver(this)
		timeZone = intent.getStringExtra("timeZone")
		if (timeZone != null) {
			// Bare offsets become GMT offsets, so "+8" turns into "GMT+8", a form
			// TimeZone.getTimeZone accepts; an ID it cannot parse yields GMT.
			if (!timeZone!!.contains("GMT")) {
				timeZone = "GMT" + timeZone!!
			}
		}
		dst = intent.getStringExtra("dst")
		timeStamp = intent.getLongExtra("timeStamp", 0)
		CloudTimeStamp = timeStamp
		// The format index is looked up in the memory cache under gid + "date_format" and, failing
		// that, in the persisted device time; it must parse as 0, 1 or 2 to index dateFormate.
		var date_format = CM.mMemoryCache?.get(gid + "date_format")
		if (date_format.isNullOrEmpty()) {
			date_format = CM.mCache!!.getDeviceTime(gid)
		}
		if (!date_format.isNullOrEmpty()) {
			var n = date_format!!.toInt()
			formatter = SimpleDateFormat(dateFormate[n], Locale.US)
			CM.mCache!!.setDeviceTime(date_format)
		}

		// First tick after one second, then every second; onDestroy cancels the timer.
		if (null == timer) {
			timer = Timer()
			timer!!.schedule(mTimerTask, 1000, 1000)
		}
	}

	override fun initView() {
		super.initView()
		StatusBarUtils.setTransparent(this@CallActivity)
		StatusBarUtils.setWindowStatusBarColor(
			this@CallActivity,
			R.color.color_3543BD
		)
		StatusBarUtils.setStatusBar(this@CallActivity, 444451)
		/** 挂断相机  */
		findViewById<View>(R.id.callRefuse_iv).setOnClickListener {
			// Reject: onAnswer(0), then the activity is finished both through AppManager and
			// directly.
			NativeAgent.getInstance().onAnswer(0)
			isLiving = false
			AppManager.finishActivity(CallActivity::class.java)
			finish()
		}
		/** 接通相机  */
		findViewById<View>(R.id.callAccept_iv).setOnClickListener {
			// Answering is ignored until a P2P status or preview frame has set isConnect. The read
			// mark uses the starting timestamp, the call layout is swapped for the live one, and
			// pending SNAPSHOT and SNAPSHOT_TIME_OUT messages are removed so the ring timeout
			// cannot end an answered call.
			if (isConnect) {
				presenter.sendSetHaveRead(gid!!, "35", CloudTimeStamp.toString())
				val rlLive = findViewById<View>(R.id.live_rl) as RelativeLayout
				rlLive.visibility = View.VISIBLE
				val rlCall = findViewById<View>(R.id.call_rl) as RelativeLayout
				rlCall.visibility = View.GONE
				NativeAgent.getInstance().onAnswer(1)
				handler.removeMessages(SNAPSHOT)
				handler.removeMessages(SNAPSHOT_TIME_OUT)
				isLiving = true
				val progressBar = findViewById<View>(R.id.videoBuffing_pBar) as ProgressBar
				progressBar.visibility = View.VISIBLE
				play()
			}
		}
		gid = CM.mCache?.getDB30Gid()
		// gid must be non-null here or the !! throws.
		var account = SelnevikManager.getAccountManager().getAccount(gid!!)
		if (account != null) {
			var nickName = account.nickName
			if (!nickName.isNullOrEmpty()) {
				val name_tv = this.findViewById<View>(R.id.name_tv) as TextView
				name_tv.text = nickName
			}
		}
		findViewById<View>(R.id.liveRefuse_iv).setOnClickListener(stopLive_oClickListener)
		findViewById<View>(R.id.talk_iv).setOnTouchListener(mic_onTouchListener)
		findViewById<View>(R.id.audio_iv).setOnClickListener(audio_oClickListener)
		findViewById<View>(R.id.camera_iv).setOnClickListener(snapshot_oClickListener)
		//横屏
		findViewById<View>(R.id.talkCross_iv).setOnTouchListener(mic_onTouchListener)
		findViewById<View>(R.id.audioCross_iv).setOnClickListener(audio_oClickListener)
		findViewById<View>(R.id.cameraCross_iv).setOnClickListener(snapshot_oClickListener)
		findViewById<View>(R.id.stopCross_iv).setOnClickListener(stopLive_oClickListener)
		val configuration = resources.configuration
		// Sizes the video area for the current orientation before NativeAgent binds its renderer
		// to the GLSurfaceView.
		this@CallActivity.changeLayout(configuration)
		NativeAgent.getInstance().initOneABView(gid, findViewById<View>(R.id.video_glsv) as GLSurfaceView)
		/** 切换全屏  */
		findViewById<View>(R.id.videoVerScreen_iv).setOnClickListener {
			// Switches to landscape with the overlay controls shown and the portrait ones hidden;
			// the rotation reaches onConfigurationChanged, which calls changeLayout.
			val crossScreenRl = findViewById<RelativeLayout>(R.id.crossScreen_rl)
			crossScreenRl.visibility = View.VISIBLE
			val videoVerScreenIv = findViewById<ImageView>(R.id.videoVerScreen_iv)
			videoVerScreenIv.visibility = View.GONE
			val bottomRl = findViewById<RelativeLayout>(R.id.live_bottom_rl)
			bottomRl.visibility = View.GONE
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
		}

		// Reverse of the button above: portrait controls back, overlay hidden, portrait forced.
		findViewById<View>(R.id.fullCross_iv).setOnClickListener {
			val crossScreenRl = findViewById<View>(R.id.crossScreen_rl) as RelativeLayout
			crossScreenRl.visibility = View.GONE
			val videoVerScreenIv = findViewById<View>(R.id.videoVerScreen_iv) as ImageView
			videoVerScreenIv.visibility = View.VISIBLE
			val bottomRl = findViewById<View>(R.id.live_bottom_rl) as RelativeLayout
			bottomRl.visibility = View.VISIBLE
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		}
		// In landscape a tap on the video toggles the overlay controls; in portrait the tap does
		// nothing.
		findViewById<View>(R.id.video_glsv).setOnClickListener(View.OnClickListener {
			val config: Configuration = resources.configuration
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				val crossScreenRl = findViewById<View>(R.id.crossScreen_rl) as RelativeLayout
				if (crossScreenRl.visibility == View.GONE) {
					val crossScreenRl = findViewById<View>(R.id.crossScreen_rl) as RelativeLayout
					crossScreenRl.visibility = View.VISIBLE
				} else {
					val crossScreenRl = findViewById<View>(R.id.crossScreen_rl) as RelativeLayout
					crossScreenRl.visibility = View.GONE
				}
			}
		})
		//直播中点击进入设置
		findViewById<View>(R.id.callMenuSetting_iv).setOnClickListener(View.OnClickListener {
			val gid = CM.mCache?.getDB30Gid()
			var account = SelnevikManager.getAccountManager().getAccount(gid!!)
			if (account != null) {
				// Settings opens only when the account exists, reports online as 1 and the device
				// is connected.
				if (account.online != 1 || !isConnect) return@OnClickListener
				presenter.enterSetting()
				val intent = Intent(this@CallActivity, SettingsActivity::class.java)
				this@CallActivity.startActivity(intent)
			}
		})
	}

	private fun showToast() {
		val toast = Toast(this)
		val view = LayoutInflater.from(this).inflate(R.layout.wdb80_frag_setting_wakeup_tips, null)
		toast.setView(view)
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100)
		toast.show()
	}

	override fun initData() {
		super.initData()
		findViewById<RippleBackground>(R.id.call_rb).startRippleAnimation()
		// isAlph makes the two pulse animations start once per activity instance even if initData
		// runs again.
		if (!isAlph) {
			isAlph = true
			setAnim1()
			setAnim2()
		}
		onCheckBattery()
	}

	fun onEvent(e: MediaMsgEvent) {
		// The payload is JSON whose "message" and then "response" fields are themselves JSON
		// strings, each parsed again to reach dev_sec, which is cached under gid + "dev_sec".
		// Malformed input throws JSONException.
		var msg = e.msg
		var json = JSONObject(msg)
		if (msg.contains("dev_sec")) {
			var data = json.getString("message")
			var response = JSONObject(data).getString("response")
			var stamp = JSONObject(response).getString("dev_sec")
			CM.mMemoryCache?.set(gid + "dev_sec", stamp)
		}

	}

	fun onCheckTime(): String? {
		// Runs on the timer thread. Example: timeStamp 1000 with dst "1" formats Date(4600 * 1000)
		// in the configured zone, then timeStamp becomes 1001; the dst hour is added only for
		// display.
		if (timeStamp > 100000) {
			if (null != timeZone) {
				formatter.timeZone = TimeZone.getTimeZone(timeZone)
			}

			// 夏令时只在显示时加一小时，不累加到时间戳
			var displayStamp = timeStamp
			if ("1" == dst) {
				displayStamp += (3600)
			}

			val date = Date(displayStamp * 1000)
			mTime = formatter.format(date)
			timeStamp += (1)
		}
		return mTime
	}

	/**
	 * 监听电池电量
	 */
	fun onCheckBattery() {
		// Cached percentage under gid + "power_value" picks an icon by band: 10 or less, 11 to 24,
		// 25 to 49, 50 to 74, 75 and up; 30 selects battery03. A non-numeric value throws
		// NumberFormatException.
		var value = CM.mMemoryCache?.get(gid + "power_value")
		if (!value.isNullOrEmpty()) {
			var n = Integer.parseInt(value)
			if (n <= 10) {
				findViewById<ImageView>(R.id.liveBattery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery04)
			} else if (11 <= n && 24 >= n) {
				findViewById<ImageView>(R.id.liveBattery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery05)
			} else if (25 <= n && 49 >= n) {
				findViewById<ImageView>(R.id.liveBattery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery03)
			} else if (50 <= n && 74 >= n) {
				findViewById<ImageView>(R.id.liveBattery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery02)
			} else if (75 <= n) {
				findViewById<ImageView>(R.id.liveBattery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery01)
			}
		}
	}

	private fun setAnim1() {
		// Inner ring of the microphone pulse: scales 1 to 1.4 about its centre and fades 1 to 0.5
		// over 800 ms, repeating without end.
		val animationSet = AnimationSet(true)
		val scanAnimation = ScaleAnimation(
			1f, 1.4f, 1f, 1.4f,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
		)
		val alphaAnimation = AlphaAnimation(1f, 0.5f)

		scanAnimation.duration = 800
		scanAnimation.repeatCount = -1
		alphaAnimation.repeatCount = -1
		animationSet.duration = 800
		animationSet.addAnimation(scanAnimation)
		animationSet.addAnimation(alphaAnimation)
		findViewById<ImageView>(R.id.micAnim_iv1).startAnimation(animationSet)
	}

	private fun setAnim2() {
		// Outer ring continues where the inner one stops, 1.4 to 1.8 and alpha 0.5 to 0.1, so the
		// two images read as one expanding pulse.
		val animationSet = AnimationSet(true)
		val scanAnimation = ScaleAnimation(
			1.4f, 1.8f, 1.4f, 1.8f,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
		)
		val alphaAnimation = AlphaAnimation(0.5f, 0.1f)
		scanAnimation.duration = 800
		scanAnimation.repeatCount = -1
		alphaAnimation.repeatCount = -1
		animationSet.duration = 800
		animationSet.addAnimation(scanAnimation)
		animationSet.addAnimation(alphaAnimation)
		findViewById<ImageView>(R.id.micAnim_iv2).startAnimation(animationSet)
	}

	override fun onResume() {
		super.onResume()
		// isActyStart lets the event callbacks act only between onResume and onStop.
		isActyStart = true
		gid = CM.mCache?.getDB30Gid()
		if (!onHomeKeyDown) NativeAgent.getInstance().onConnect(gid, 0)
		// First preview request 2 s after resume; onStop removes it if the screen leaves first.
		handler.sendEmptyMessageDelayed(SNAPSHOT, 2000)

		findViewById<View>(R.id.micAnim_rl).setVisibility(View.VISIBLE)
		findViewById<ImageView>(R.id.talk_iv).setImageResource(R.drawable.wdb80_home_grey_talk)
		findViewById<ImageView>(R.id.talkCross_iv).setImageResource(R.drawable.wdb80_home_white_talk01)

		// Returning to a live call restarts playback, replays through REPLAY a second later and
		// stops the floating FxService started on home key; otherwise the 39 s ring timeout is
		// armed.
		if (isLiving) {
			NativeAgent.getInstance().startPlay()
			handler.sendEmptyMessageDelayed(REPLAY, 1000)
			stopService(Intent(this, FxService::class.java))
		} else {
			handler.sendEmptyMessageDelayed(SNAPSHOT_TIME_OUT, 39000)
		}
	}

	fun onEventMainThread(e: OnConnectCallbackDIB) {
		// Status 1 for this device triggers a fresh onConnect unless the user left with the home
		// key.
		if (!isActyStart) return

		var deviceId = e.gid
		var status = e.status
		LOG.e("FFFFF====OnConnectCallbackDIB deviceId = $deviceId");
		LOG.e("FFFFF====OnConnectCallbackDIB status = $status");
		if (deviceId == this.gid && status == 1) {
			if (!onHomeKeyDown) NativeAgent.getInstance().onConnect(this.gid, 0)
		}
	}

	fun onEventMainThread(e: P2PstatusEvent) {
		if (!isActyStart) return

		var deviceId = e.gid
		var status = e.status
		LOG.e("FFFFF====P2PstatusEvent deviceId = $deviceId");
		LOG.e("FFFFF====P2PstatusEvent status = $status");
		// Status 20 for this device before answering asks for a preview in one second and enables
		// the accept and settings buttons by setting isConnect.
		if (deviceId == this.gid && status == 20) {
			if (!isLiving) {
				handler.sendEmptyMessageDelayed(SNAPSHOT, 1000)
				val ivAnswer = findViewById<View>(R.id.callAccept_iv) as ImageView
				ivAnswer.setImageDrawable(resources.getDrawable(R.drawable.wdb80_home_accept))
				val ibtn_setting = findViewById<View>(R.id.callMenuSetting_iv) as ImageButton
				ibtn_setting.setImageDrawable(resources.getDrawable(R.drawable.ic_wdb80_home_settings_on))
				isConnect = true
			}
		}
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		changeLayout(newConfig)
	}

	fun onEventMainThread(e: CallSnapEvent) {
		if (!isActyStart) return

		val bmp = e.bmp
		// A non-null frame also cancels any pending SNAPSHOT request before the preview is shown.
		if (bmp != null) {
			if (findViewById<View>(R.id.head_ri) != null) {
				val width = bmp.width
				val height = bmp.height
				handler.removeMessages(SNAPSHOT)

				// Centre-crops a square from a landscape frame: 1280 x 720 gives x offset (1280 -
				// 720) / 2 = 280 and a 720 x 720 crop. The frame must be at least as wide as it is
				// tall.
				bitmap = Bitmap.createBitmap(bmp, (width - height) / 2, 0, height, height)
				(findViewById<View>(R.id.head_ri) as RoundedImageView).setImageBitmap(bitmap)

				findViewById<View>(R.id.icon_iv).visibility = View.GONE

				val ivAnswer = findViewById<View>(R.id.callAccept_iv) as ImageView
				ivAnswer.setImageDrawable(resources.getDrawable(R.drawable.wdb80_home_accept))
				val ibtn_setting = findViewById<View>(R.id.callMenuSetting_iv) as ImageButton
				ibtn_setting.setImageDrawable(resources.getDrawable(R.drawable.ic_wdb80_home_settings_on))
				isConnect = true
			}
		}

	}

	private fun play() {
		// Unmutes on start and sets audioIsClick to true, so the audio button begins in the
		// sound-on state.
		NativeAgent.getInstance().startPlayer()
		NativeAgent.getInstance().setAudioMute(0) //静音为1 取消静音为0

		findViewById<ImageView>(R.id.audio_iv).setImageResource(R.drawable.wdb80_home_grey_audio_on)
		findViewById<ImageView>(R.id.audioCross_iv).setImageResource(R.drawable.wdb80_home_white_audio_on)
		audioIsClick = true
	}

	private fun changeLayout(newConfig: Configuration) {
		var params: WindowManager.LayoutParams? = null
		// Landscape adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS and hides the battery row; it
		// also drops the hold-to-talk flag. Portrait clears both flags again.
		if (newConfig.orientation === Configuration.ORIENTATION_LANDSCAPE) {
			var liveBatteryLlt = findViewById<View>(R.id.liveBattery_llt) as LinearLayout
			liveBatteryLlt.visibility = View.GONE
			isCrossScreen = true

			if (isLongPressMode) {
				isLongPressMode = false
			}
			var window: Window? = getWindow()
			if (window != null) {
				params = window!!.attributes
			}
			params!!.flags = params!!.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
			getWindow()?.setAttributes(params)
			getWindow()?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else if (newConfig.orientation === Configuration.ORIENTATION_PORTRAIT) {
			var liveBatteryLlt = findViewById<View>(R.id.liveBattery_llt) as LinearLayout
			liveBatteryLlt.visibility = View.VISIBLE
			isCrossScreen = false
			var window: Window? = getWindow()
			if (window != null) {
				params = window!!.attributes
			}
			if(params != null){
				params!!.flags = params!!.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
			}
			getWindow()?.setAttributes(params)
			getWindow()?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		// Runs for both orientations so the video size follows the new screen size.
		initVideoWindowLayout()
	}

	private fun initVideoWindowLayout() {
		val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
		// Display size in the current orientation decides the layout: taller than wide means
		// portrait.
		wmHeight = wm.defaultDisplay.height
		wmWidth = wm.defaultDisplay.width
		if (wmHeight > wmWidth) {
			// Portrait keeps 16:9 by integer arithmetic: 1080 px wide gives 1080 * 720 / 1280 =
			// 607 px high. Landscape fills the whole display.
			mAViewHeight = wmWidth * 720 / 1280
			mAViewWidth = wmWidth
			var liveBatteryLlt = findViewById<View>(R.id.liveBattery_llt) as LinearLayout
			liveBatteryLlt.visibility = View.VISIBLE
		} else {
			mAViewHeight = wmHeight
			mAViewWidth = wmWidth
			var liveBatteryLlt = findViewById<View>(R.id.liveBattery_llt) as LinearLayout
			liveBatteryLlt.visibility = View.GONE
		}
		val params = findViewById<View>(R.id.video_rl).layoutParams as RelativeLayout.LayoutParams
		params.height = mAViewHeight
		params.width = mAViewWidth
		findViewById<View>(R.id.video_rl).layoutParams = params
	}

	fun onEventMainThread(e: PlayerEvent) {
		if (!isActyStart) return

		val buffering = e.buffering
		// Buffering 0 cancels a pending spinner and hides it at once; buffering 1 shows it only
		// after a second, so a 0 arriving within that second keeps it hidden.
		if (buffering == 0) {
			handler.removeMessages(SHOW_BUFFERING)
			handler.sendEmptyMessage(HIDE_BUFFERING)
			isPlaying = true

			findViewById<View>(R.id.video_iv).visibility = View.GONE
		} else if (buffering == 1) {
			handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 1000)
		}
	}


	private fun setPlaying(playing: Boolean) {
		isPlaying = playing
		// The null check covers the layout lacking camera_iv; both snapshot buttons follow
		// playback.
		if (findViewById<View>(R.id.camera_iv) != null) {
			findViewById<View>(R.id.camera_iv).isEnabled = playing
			findViewById<View>(R.id.cameraCross_iv).isEnabled = playing
		}
	}

	fun onRefuse() {
		// Hang-up during live: stops the microphone, mutes, stops the player, shuts the presenter
		// down and finishes.
		NativeAgent.getInstance().onStopAudio()
		NativeAgent.getInstance().setAudioMute(1)
		NativeAgent.onStopPlayer()
		presenter.shutDown()
		AppManager.finishActivity(CallActivity::class.java)
		finish()
	}

	override fun onSuccess() {

	}

	override fun onStop() {
		super.onStop()
		// Resets view state and removes every pending handler message, including the ring timeout
		// and preview requests; onResume schedules them again.
		isActyStart = false
		currentRatio = 1.0f
		translationX = 0f
		translationY = 0f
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
		mTempY = 0f
		mTempX = 0f
		recordNum = 0
		count = 0
		handler.removeCallbacksAndMessages(null)
		findViewById<View>(R.id.micAnim_rl).visibility = View.VISIBLE
		findViewById<ImageView>(R.id.talk_iv).setImageResource(R.drawable.wdb80_home_grey_talk)
		findViewById<ImageView>(R.id.talkCross_iv).setImageResource(R.drawable.wdb80_home_white_talk01)
		findViewById<ImageView>(R.id.audio_iv).setImageResource(R.drawable.wdb80_home_grey_audio_off)
		findViewById<ImageView>(R.id.audioCross_iv).setImageResource(R.drawable.wdb80_home_white_audio_off)
		setPlaying(false)
		// Only the player is stopped here; disconnect is left to onDestroy.
		NativeAgent.getInstance().stopPlayerOnly()
	}

	override fun onDestroy() {
		EventBusFactory.getInstance().unregister(this)

		super.onDestroy()
		// While live, the microphone and audio are stopped only if active, the current zoom is
		// passed to GLRenderer, and saving and playback stop.
		if (isLiving) {
			if (isMicTalking) {
				NativeAgent.getInstance().onStopAudio()
				isMicTalking = false
			}
			if (audioIsClick) {
				NativeAgent.getInstance().setAudioMute(1)
				audioIsClick = false
			}
			GLRenderer.zoom(currentRatio, translationX, translationY)
			NativeAgent.getInstance().stopSave()
			NativeAgent.getInstance().stopPlayer()
			val tvLive = findViewById<View>(R.id.micShow_tv) as TextView
			tvLive.visibility = View.GONE
			val micShowCross_tv = findViewById<View>(R.id.micShowCross_tv) as TextView
			micShowCross_tv.visibility = View.GONE
		}
		// Runs whether or not the call was answered: releases the shutter sound, disconnects,
		// drops the home receiver and cancels the clock timer.
		releaseMedia()
		NativeAgent.getInstance().onDisConnect()
		unregisterHomeKeyReceiver(this)

		if (timer != null) {
			timer!!.cancel()
			timer = null;
		}
	}

	/**
	 * Tracks registration so the receiver is registered once and unregistered once;
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
	 */
	private var mReceiveTag = false
	/**
	 * 注册Home键监听广播
	 */
	private fun registerHomeKeyReceiver(context: Context?) {
		if (!mReceiveTag) {
			mReceiveTag = true
			mHomeKeyReceiver = HomeWatcherReceiver()
			// Home presses arrive as ACTION_CLOSE_SYSTEM_DIALOGS broadcasts; HomeWatcherReceiver
			// receives them here.
			val homeFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
			registerReceiver(mHomeKeyReceiver, homeFilter)
		}
	}

	/**
	 * 注销Home键监听广播
	 */
	private fun unregisterHomeKeyReceiver(context: Context?) {
		if (mReceiveTag) {
			mReceiveTag = false
			if (null != mHomeKeyReceiver) {
				unregisterReceiver(mHomeKeyReceiver)
				mHomeKeyReceiver = null
			}
		}
	}

	//播放拍照音效
	fun Capture() {
		// Does nothing when the sound failed to load in initSnapSound.
		if (mediaPlayer != null) {
			mediaPlayer!!.start()
		}
	}

	fun initSnapSound() {
		val mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
		mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)

		// Loads the raw camera sound once and prepares it synchronously. Volume is 0 on the left
		// channel and 0.6 on the right; an IOException leaves mediaPlayer null.
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer()
			mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
			val file: AssetFileDescriptor? = resources.openRawResourceFd(R.raw.camera)
			try {
				mediaPlayer?.setDataSource(file!!.fileDescriptor, file!!.startOffset, file!!.length)
				file!!.close()
				mediaPlayer!!.setVolume(0f, 0.6f)
				mediaPlayer!!.prepare()
			} catch (e: IOException) {
				mediaPlayer = null
			}
		}
	}

	fun releaseMedia() {
		// Stops, releases and clears the player so a later Capture is a no-op.
		if (mediaPlayer != null) {
			mediaPlayer!!.stop()
			mediaPlayer!!.release()
			mediaPlayer = null
		}
	}

	fun onEventMainThread(event: OnAlarmPushMsgEvent) {
		if (!isActyStart) return

		val time = event.time
		val deviceName = event.name
		val deviceId = event.deviceId
		val itemEvent = event.itemEvent
		val timeStamp = event.db20TimeStamp
		// Only item events "15" and "16" open the alarm dialog, titled with the event name; others
		// are ignored.
		if (!TextUtils.isEmpty(itemEvent)) {
			if ("15" == itemEvent) {
				ShowDialog.showAlarm(this, event.name)
			} else if ("16" == itemEvent) {
				ShowDialog.showAlarm(this, event.name)
			}
		}
	}

	/** 弹窗加推用msg字段  */
	fun onEventMainThread(event: OnUserMsgEvent) {
		// Closes any open alarm dialog before showing the new message, so only one is visible.
		if (!isActyStart) return

		ShowDialog.closeAlarm()
		val toastMsg = event.msg
		ShowDialog.showAlarm(this, toastMsg)
	}

	/**
	 * 监听home键
	 *
	 * @param e home键事件
	 */
	fun onEventMainThread(e: OnHomeKeyDownEvent) {
		LOG.e("onHomeKeyDown");
		// Only during a live call: marks onHomeKeyDown and starts FxService, on Android M and
		// later only with overlay permission, and from O on as a foreground service.
		if (isLiving) {
			onHomeKeyDown = true

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.canDrawOverlays(this)) {
					//启动FxService
					var service = Intent(this, FxService::class.java)
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						startForegroundService(service)
					} else {
						startService(service)
					}
				}
			} else {
				//启动FxService
				startService(Intent(this, FxService::class.java))
			}
		}
	}

}
