/*
 * Lets the user pick one of five chime tones. Each row shows a check image, plays a short preview
 * of the matching raw sound and sends its position through the presenter. ivList, the sound array
 * and the sendChimeRingTones arguments all share the same 0..4 order. On resume the tone stored in
 * CM.mMemoryCache is read and its image is shown. A single MediaPlayer field plays previews: each
 * selection releases the previous player and builds a new one, and onStop releases whatever is
 * left.
 */
package com.belrazo.fragment

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CM
import com.base.utils.Log
import com.module.wdb80.R
import com.belrazo.mvp.contract.ChimeTonesContract
import com.belrazo.mvp.presenter.ChimeTonesPresenter
import java.io.IOException

class ChimeTonesFragment : SettingsMvpBaseFragment<ChimeTonesContract.IPresenter>(),ChimeTonesContract.IView{
    companion object {
        private val LOG = Log.log
    }
    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_device_setting_chime_tones
    }

    override fun registerPresenter(): Class<ChimeTonesPresenter> {
        return ChimeTonesPresenter::class.java
    }
    private var chimeTone:String?=null
    var gid : String?=null
    private var index = 0
    /**
     * Check images in tone order. The list is filled in initView, and showImageByPosition needs it
     * filled before it can show any selection.
     */
    private val ivList = ArrayList<ImageView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun initData() {
        super.initData()
        initTitle()
    }

    override fun initView() {
        super.initView()
        ivList.add(view!!.findViewById<ImageView>(R.id.chimeTone01_iv))
        ivList.add(view!!.findViewById<ImageView>(R.id.chimeTone02_iv))
        ivList.add(view!!.findViewById<ImageView>(R.id.chimeTone03_iv))
        ivList.add(view!!.findViewById<ImageView>(R.id.chimeTone04_iv))
        ivList.add(view!!.findViewById<ImageView>(R.id.chimeTone05_iv))
        view!!.findViewById<RelativeLayout>(R.id.chimeTone01_rl).setOnClickListener {
            // showImageByPosition runs before playMusic because it sets promptIndex, which picks
            // the sound to play.
            showImageByPosition(0)
            playMusic()
            presenter!!.sendChimeRingTones(0)
        }
        view!!.findViewById<RelativeLayout>(R.id.chimeTone02_rl).setOnClickListener {
            showImageByPosition(1)
            playMusic()
            presenter!!.sendChimeRingTones(1)
        }
        view!!.findViewById<RelativeLayout>(R.id.chimeTone03_rl).setOnClickListener {
            showImageByPosition(2)
            playMusic()
            presenter!!.sendChimeRingTones(2)
        }
        view!!.findViewById<RelativeLayout>(R.id.chimeTone04_rl).setOnClickListener {
            showImageByPosition(3)
            playMusic()
            presenter!!.sendChimeRingTones(3)
        }
        view!!.findViewById<RelativeLayout>(R.id.chimeTone05_rl).setOnClickListener {
            showImageByPosition(4)
            playMusic()
            presenter!!.sendChimeRingTones(4)
        }
        //返回
        activity?.findViewById<RelativeLayout>(R.id.settingsBack_rl)?.setOnClickListener { onBack() }
    }
    //根据按钮的选项，替换ImageView的显示内容
    private fun showImageByPosition(position: Int) :Int{
        // position must be in 0..4; any other value makes ivList.get throw
        // IndexOutOfBoundsException.
        promptIndex = position
        // Hiding every image first ensures that only one check mark is visible.
        for (i in ivList.indices) {
            ivList.get(i).visibility = View.INVISIBLE
        }
        var element = ivList.get(position)
        element.visibility = View.VISIBLE
        return position
    }

    //播放音频
    private fun playMusic() {
        // Releasing the old player means initBeepSound always finds mediaPlayer null and builds a
        // fresh player for the new tone.
        if (mediaPlayer != null){
            stopSoundAndVibrate()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        initBeepSound(promptIndex)
    }

    //停止播放的方法
    private fun stopSoundAndVibrate() {
        // stop is called only while playBeep is true, so a player that was started for a preview
        // is stopped before it is released.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer!!.stop()
        }
    }

    /**
     * 准备音频
     * @param type 音频的顺序
     */
    private fun initBeepSound(type: Int) {
        playBeep = true
        val audioService = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A silent or vibrate ringer mode turns playBeep off, so no preview is built or started.
        if (audioService.ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false
        }
        if (playBeep && mediaPlayer == null) {
            // play on the music stream
            activity?.setVolumeControlStream(AudioManager.STREAM_MUSIC)
            // The volume keys were just pointed at the music stream, which is the stream this
            // player uses.
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer!!.setOnCompletionListener(beepListener)

            try {
                // Example: type 2 selects R.raw.chimetone03.
                var file = sound[type]
                val fd = resources.openRawResourceFd(file)
                mediaPlayer!!.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                // The descriptor is closed once setDataSource has taken it. prepare then loads the
                // data synchronously.
                fd.close()
                // Plays at a tenth of full volume on both channels.
                mediaPlayer!!.setVolume(BEEP_VOLUME, BEEP_VOLUME)
                mediaPlayer!!.isLooping = false
                mediaPlayer!!.prepare()
            } catch (e: IOException) {
                // If reading fails, the player is dropped, so the start check below is skipped and
                // nothing plays.
                mediaPlayer = null
            }

        }
        if (playBeep && mediaPlayer != null) {
            mediaPlayer!!.start()
        }
    }
    /**
     * Rewinds to the start when a preview finishes, since looping is turned off.
     */
    private val beepListener = MediaPlayer.OnCompletionListener { mediaPlayer ->
        mediaPlayer.seekTo(0)
    }
    /**
     * Owned by this fragment. It is created for each preview in initBeepSound and released in
     * playMusic or onStop.
     */
    private var mediaPlayer: MediaPlayer? = null

    //音频顺序的值
    private var promptIndex = 0

    //是否播放
    private var playBeep: Boolean = false
    /**
     * Applied to both the left and right channels in initBeepSound.
     */
    private val BEEP_VOLUME = 0.10f

    //音频数组
    private val sound = arrayOf(
            R.raw.chimetone01, R.raw.chimetone02, R.raw.chimetone03,
            R.raw.chimetone04, R.raw.chimetone05
    )

    /**
     * 获取chime响铃铃声
     */
    private fun setChimeTone(){
        // Reads the stored tone using a gid-prefixed key, like the volume key on the chime
        // settings screen. An empty value falls back to "0", the first tone.
        gid = CM.mCache?.getDB30Gid()
        chimeTone = CM.mMemoryCache?.get(gid + "ext_dr_tone")
        if(TextUtils.isEmpty(chimeTone)){
            chimeTone = "0"
        }
        LOG.e("chime_tone ============= "+chimeTone)
        // A non-numeric cached value makes Integer.valueOf throw. A number outside 0..4 fails
        // later, in showImageByPosition.
        index = Integer.valueOf(chimeTone!!)
        setChimeToneValue()
    }

    //初始化标题
    private fun initTitle() {
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)?.setText(resources.getString(R.string.wdb80DeviceSettingChimeFrag_chimeTones))
    }
    /**
     * 显示chime响铃铃声
     */
    private fun setChimeToneValue(){
        // Shows the stored tone's check mark and sets promptIndex to it. The when below then makes
        // the same image visible again.
        showImageByPosition(index)
        when(index){
            0-> view!!.findViewById<ImageView>(R.id.chimeTone01_iv).visibility=View.VISIBLE
            1->view!!.findViewById<ImageView>(R.id.chimeTone02_iv).visibility=View.VISIBLE
            2->view!!.findViewById<ImageView>(R.id.chimeTone03_iv).visibility=View.VISIBLE
            3->view!!.findViewById<ImageView>(R.id.chimeTone04_iv).visibility=View.VISIBLE
            4->view!!.findViewById<ImageView>(R.id.chimeTone05_iv).visibility=View.VISIBLE
        }
    }

    override fun onSuccess() {
        TODO("not implemented")
    }

    override fun onError(errorMsg: String?) {
        TODO("not implemented")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the check mark matches the cached tone each time this screen
        // comes back into view.
        setChimeTone()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    override fun onStop() {
        super.onStop()
        // Releasing here frees the player once the screen stops, whether or not a preview is still
        // playing.
        if (mediaPlayer != null){
            stopSoundAndVibrate()
            mediaPlayer!!.release()
            mediaPlayer = null
        }

    }
}
