/*
 * Shows and edits the chime settings. On start it reads the stored volume level and light flag
 * from CM.mMemoryCache, using keys built from the gid, and shows them in a label and a
 * SwitchButton. Tapping the volume row opens a ChimeVolumePopupWindow. Its callbacks store the
 * chosen level in index, send it through the presenter and rewrite the label. The light switch
 * sends 1 or 0 the same way. The tone and do-not-disturb rows swap in child fragments on the back
 * stack, which onBack pops.
 */
package com.belrazo.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CM
import com.base.utils.Log
import com.module.wdb80.R
import com.view.SwipeMenu.ChimeVolumePopupWindow
import com.view.SwitchButton
import com.belrazo.mvp.contract.ChimeSettingContract
import com.belrazo.mvp.presenter.ChimeSettingPresenter

class ChimeSettingFragment :SettingsMvpBaseFragment<ChimeSettingContract.IPresenter>(),ChimeSettingContract.IView{
    companion object {
        private val LOG = Log.log
    }
    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_device_setting_chime
    }
    private var volumePopWindow : ChimeVolumePopupWindow ?=null
    private var chimeVolume: String?=null
    /**
     * Volume level that is shown and sent: 0 is mute, 1 is low and 2 is high. It is seeded from
     * the cache and updated by the popup callbacks.
     */
    private var index = 0
    /**
     * Light flag in the form the cache stores it. "1" means on, and the flag stays "1" when the
     * cache has no value.
     */
    private var chimeLightEn = "1"
    /**
     * Set by getChimeVolume and reused by updateLigh to build its cache key.
     */
    private var gid : String?=null
    override fun registerPresenter(): Class<ChimeSettingPresenter> {
        return ChimeSettingPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initData() {
        super.initData()
        // getChimeVolume must run first because it fills gid, which updateLigh needs for its key.
        getChimeVolume()
        updateLigh()
    }
    override fun initView() {
        super.initView()
        view!!.findViewById<RelativeLayout>(R.id.chimeTones_rl).setOnClickListener{
            startFragment(ChimeTonesFragment())
        }

        view!!.findViewById<RelativeLayout>(R.id.chimeVolume_rl).setOnClickListener {
            showChimeVolumeDialog()
        }

        view!!.findViewById<SwitchButton>(R.id.chimeLightBtn).setOnClickListener {
            // The listener reads isChecked after the switch has toggled. A tap that turns it on
            // sends 1, and a tap that turns it off sends 0.
            val chimeLightBtn = view!!.findViewById<SwitchButton>(R.id.chimeLightBtn)
            if(chimeLightBtn.isChecked)
                presenter!!.sendChimeLight(1)
            else
                presenter!!.sendChimeLight(0)
        }
        view!!.findViewById<RelativeLayout>(R.id.doNotDisturb_rl).setOnClickListener {
            startFragment(DoNotDisturbFragment())
        }
        //返回
        activity?.findViewById<RelativeLayout>(R.id.settingsBack_rl)?.setOnClickListener { onBack() }
    }

    private fun updateLigh() {
        // A null gid still builds a key, with the text "null" as its prefix, through Kotlin's
        // nullable string concatenation.
        val lightAlert = CM.mMemoryCache?.get(gid + "ext_dr_light_alert")
        if(!TextUtils.isEmpty(lightAlert)){
            chimeLightEn = lightAlert!!
        }
        // Any non-empty cached value other than "1", such as "0", leaves the switch off.
        if("1" == chimeLightEn){
            view!!.findViewById<SwitchButton>(R.id.chimeLightBtn).isChecked = true
        }else{
            view!!.findViewById<SwitchButton>(R.id.chimeLightBtn).isChecked = false
        }
    }

    private fun showChimeVolumeDialog(){

        // The popup is built once and then reused, so it gets the index current at its first
        // opening. Later choices reach it only through its own callbacks.
        if(volumePopWindow == null)
            initPopWindow()
        volumePopWindow?.showPopupWindow(view!!)
        
    }
    private fun initPopWindow() {
        this.volumePopWindow = ChimeVolumePopupWindow(activity!!,index)
        if(volumePopWindow!=null){
            this.volumePopWindow!!.setCallBack(object : ChimeVolumePopupWindow.CallBack{
                override fun setMute(content: String) {
                    // Each callback keeps index, the command sent and the label text in step for
                    // one level.
                    index = 0
                    //发送指令
                    presenter!!.sendChimeVolume(0)
                    view!!.findViewById<TextView>(R.id.chimeVolume_tv).setText(R.string.wdb80ChimeSetting_mute)
                }

                override fun setLow(content: String) {
                    index = 1
                    //发送指令
                    presenter!!.sendChimeVolume(1)
                    view!!.findViewById<TextView>(R.id.chimeVolume_tv).setText(R.string.wdb80ChimeSetting_low)
                }

                override fun setHigh(content: String) {
                    index = 2
                    //发送指令
                    presenter!!.sendChimeVolume(2)
                    view!!.findViewById<TextView>(R.id.chimeVolume_tv).setText(R.string.wdb80ChimeSetting_high)
                }

            })
        }
        // Refreshes the label from index once the popup has been set up.
        setChimeVolumeValue()
    }
    /**
     * 获取chime响铃音量
     */
    private fun getChimeVolume(){
        gid = CM.mCache?.getDB30Gid()
        // Example: a cached "2" gives index 2 and the High label, while an empty or missing value
        // falls back to "0", which is Mute. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        chimeVolume = CM.mMemoryCache?.get(gid + "ext_dr_vol")
        if (TextUtils.isEmpty(chimeVolume)){
            chimeVolume ="0"
        }
        LOG.e("chime_volume ============= "+chimeVolume)
        index = Integer.valueOf(chimeVolume!!)
        setChimeVolumeValue()
    }
    /**
     * 显示chime响铃音量
     */
    private fun setChimeVolumeValue(){
        // Values outside 0..2 match no branch and leave the label unchanged.
        when(index){
            0-> view!!.findViewById<TextView>(R.id.chimeVolume_tv).setText(R.string.wdb80ChimeSetting_mute)
            1-> view!!.findViewById<TextView>(R.id.chimeVolume_tv).setText(R.string.wdb80ChimeSetting_low)
            2->view!!.findViewById<TextView>(R.id.chimeVolume_tv).setText(R.string.wdb80ChimeSetting_high)
        }
    }
    private fun startFragment(fragment: Fragment){
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        transaction?.replace(R.id.settingsMain_frame,fragment)
        transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        // Putting the transaction on the back stack lets onBack's popBackStack return from the
        // child fragment to this screen.
        transaction?.addToBackStack(null)
        transaction?.commit()
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so this screen's title is set again after returning from a child
        // fragment.
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)?.setText(resources.getString(R.string.wdb80DeviceSettingChimeFrag_chimeSettings))
    }
    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    override fun onSuccess() {
    }

    override fun onError(errorMsg: String?) {
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
