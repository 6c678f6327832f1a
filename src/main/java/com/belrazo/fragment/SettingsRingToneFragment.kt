/*
 * Lets the user pick one of three notification tones, plays a preview of each pick, and sends the
 * chosen tone with the device ID and email flag when the user leaves. onCreate reads the three
 * values from the arguments, initData shows the check mark for the current tone, and each row
 * click in initView moves the mark, sets pushTone and promptIndex, then calls playMusic. playMusic
 * discards any earlier player before initBeepSound builds and starts a new one, and onDestroy
 * releases whatever player is left. playBeep records whether the ringer mode allowed sound at the
 * last attempt.
 */
package com.belrazo.fragment

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.utils.Log
import com.module.wdb80.R
import com.belrazo.mvp.contract.SettingsRingToneContract
import com.belrazo.mvp.presenter.SettingsRingTonePresenter
import java.io.IOException

class SettingsRingToneFragment : SettingsMvpBaseFragment<SettingsRingToneContract.IPresenter>(),
    SettingsRingToneContract.IView {

    /**
     * Current preview player; null before the first pick, after a release, or when loading the
     * sound threw IOException.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * True only if the ringer mode was normal at the last initBeepSound call; it gates both stop
     * and start.
     */
    private var playBeep = false
    /**
     * Channel gain passed to setVolume, on a 0 to 1 scale relative to the stream volume.
     */
    private val BEEP_VOLUME = 0.10f
    /**
     * Index into sound, from 0 to 2, set by the row clicked and read by playMusic.
     */
    private var promptIndex = 0
    var deviceID: String? = null
    var emailEn: String? = null
    /**
     * Tone name compared against "Ringtone 1" to "Ringtone 3"; it is rewritten on each row click
     * and sent from onBack.
     */
    var pushTone: String? = null
    /**
     * Order matches promptIndex, so the first row (index 0) plays the first entry.
     */
    private val sound = arrayOf(R.raw.sound1, R.raw.sound2, R.raw.sound3)

    override fun onSuccess(successMsg: String?) {
    }

    override fun onError(errorMsg: String?) {
    }

    override fun registerPresenter(): Class<SettingsRingTonePresenter> {
        return SettingsRingTonePresenter::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_device_setting_notification_ring_tone
    }

    /**
     * Sends the settings only when a device ID was passed in. Returning true tells the caller that
     * the back press was handled after the back stack is popped.
     */
    override fun onBack(): Boolean {
        if (deviceID != null) {
            getPresenter().sendPushEmailInfo(deviceID!!, pushTone!!, emailEn!!)
        }
        activity?.apply {
            supportFragmentManager?.popBackStack()
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            deviceID = getString("deviceID")
            emailEn = getString("emailEn")
            pushTone = getString("pushTone")
        }
    }

    /**
     * The player is stopped before it is released, and the field is cleared so no later call
     * touches a released player.
     */
    override fun onDestroy() {
        stopSoundAndVibrate()
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }

    override fun initData() {
        super.initData()
        initTitle()
        // A pushTone that matches none of the three names leaves all three marks hidden.
        if (pushTone == "Ringtone 1") {
            requireView().findViewById<ImageView>(R.id.ringTone1_iv).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.ringTone1_iv).visibility = View.INVISIBLE
        }
        if (pushTone == "Ringtone 2") {
            requireView().findViewById<ImageView>(R.id.ringTone2_iv).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.ringTone2_iv).visibility = View.INVISIBLE
        }
        if (pushTone == "Ringtone 3") {
            requireView().findViewById<ImageView>(R.id.ringTone3_iv).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.ringTone3_iv).visibility = View.INVISIBLE
        }
    }

    override fun initView() {
        super.initView()
        activity?.apply {
            // The back button belongs to the activity's layout, not to this fragment's view, so it
            // is looked up through the activity and may be absent.
            findViewById<RelativeLayout>(R.id.settingsBack_rl)?.setOnClickListener {
                onBack()
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.ringTone1_rl).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ringTone1_iv).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ringTone2_iv).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.ringTone3_iv).visibility = View.INVISIBLE
            pushTone = "Ringtone 1"
            // This must be set before playMusic, because initBeepSound picks the sound by
            // promptIndex.
            promptIndex = 0
            playMusic()
        }
        requireView().findViewById<RelativeLayout>(R.id.ringTone2_rl).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ringTone2_iv).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ringTone1_iv).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.ringTone3_iv).visibility = View.INVISIBLE
            pushTone = "Ringtone 2"
            promptIndex = 1
            playMusic()
        }
        requireView().findViewById<RelativeLayout>(R.id.ringTone3_rl).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ringTone3_iv).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ringTone2_iv).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.ringTone1_iv).visibility = View.INVISIBLE
            pushTone = "Ringtone 3"
            promptIndex = 2
            playMusic()
        }
    }

    private fun playMusic() {
        // The old player must go, because initBeepSound builds a player only when the field is
        // null and would otherwise restart the previous tone.
        if (mediaPlayer != null) {
            stopSoundAndVibrate()
            mediaPlayer?.release()
            mediaPlayer = null
        }
        initBeepSound(promptIndex)
    }

    private fun stopSoundAndVibrate() {
        if (playBeep) {
            if (mediaPlayer != null) {
                mediaPlayer?.stop()
            }
        }
    }

    /**
     * Example: with the phone on silent or vibrate, playBeep becomes false, so no player is built
     * and nothing plays.
     */
    private fun initBeepSound(type: Int) {
        playBeep = true
        val audioService = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (audioService.ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false
        }
        if (playBeep && mediaPlayer == null) {
            activity?.apply {
                // While this screen is showing, the volume keys adjust the music stream that the
                // preview uses.
                volumeControlStream = AudioManager.STREAM_MUSIC
            }
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer?.setOnCompletionListener(beepListener)
            try {
                // A raw resource sits at an offset inside the package file, so the offset and
                // length select exactly that sound.
                val file = resources.openRawResourceFd(sound[type])
                mediaPlayer?.setDataSource(
                    file.fileDescriptor, file.startOffset,
                    file.length
                )
                file.close()
                mediaPlayer?.setVolume(BEEP_VOLUME, BEEP_VOLUME)
                mediaPlayer?.setLooping(false)
                // prepare runs synchronously, so the start below can begin playback at once.
                mediaPlayer?.prepare()
            } catch (e: IOException) {
                mediaPlayer = null
            }
        }
        if (playBeep && mediaPlayer != null) {
            mediaPlayer?.start()
        }
    }

    /**
     * Rewinds to the beginning when playback ends; with looping off, each pick plays the sound
     * once.
     */
    private val beepListener = MediaPlayer.OnCompletionListener { mediaPlayer -> mediaPlayer.seekTo(0) }

    private fun initTitle() {
        activity?.apply {
            findViewById<TextView>(R.id.settingsTitle_tv)?.text = this@SettingsRingToneFragment.resources.getString(R.string.wdb80FragSetting_Notification_RingTone)
        }
    }

    companion object {
        private val LOG = Log.log
    }
}
