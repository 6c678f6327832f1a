/*
 * Shows and edits a device's do-not-disturb schedule: an on/off switch, a start and end time, and
 * a set of weekdays. Saved values are read from CM.mMemoryCache under keys that start with the gid
 * taken in onCreate, and are pushed into the switch, the time labels and the day checkboxes. Times
 * are kept as HHMM strings such as "0905", and days as a bitmask in chimeWeek running from Sunday
 * 0x01 to Saturday 0x40. Picked times come back through onBirthCallBack, and leaving through
 * onBack sends the state, day mask, start and end to the presenter's setChimeTimeSwitch before
 * popping the back stack.
 */
package com.belrazo.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CM
import com.base.utils.EventBusFactory
import com.base.utils.Log
import com.module.wdb80.R
import com.view.IGroupTimeCallback
import com.view.SetGroupTimeWheelPopupWindow
import com.view.SwitchButton
import com.belrazo.mvp.contract.DoNotDisturbContract
import com.belrazo.mvp.presenter.DoNotDisturbPresenter
import kotlinx.android.synthetic.main.wdb80_frag_device_setting_donotdisturb.*

/**
 * description：do not disturb设置
 */
class DoNotDisturbFragment : SettingsMvpBaseFragment<DoNotDisturbContract.IPresenter>(), DoNotDisturbContract.IView, IGroupTimeCallback {

    // HHMM as a string; it is parsed with toInt, so leading zeros are optional ("905" and "0905"
    // are both 9:05).
    private var chimeStartTime = "0000" // 开始时间--全天
    private var chimeEndTime = "2359" // 结束时间--全天
    // Holds "1" or "0" once known; it stays null when the cache has no enable flag and the switch
    // has not been tapped, and then nothing is sent on back.
    private var chimeTimeState: String? = null // 门铃播放时间开关
    // Day bitmask: Sunday 0x01, Monday 0x02, Tuesday 0x04, Wednesday 0x08, Thursday 0x10, Friday
    // 0x20, Saturday 0x40.
    private var chimeWeek = 0
    private var timeWheelWindow: SetGroupTimeWheelPopupWindow? = null
    // START and END are stored as the popup's tag so that onBirthCallBack knows which time was
    // picked.
    private val START = 1 //开始时间
    private val END = 2 //结束时间
    // Prefix for every cache key this class reads and writes; it is set in onCreate, before any
    // cache access.
    private var gid: String?= null
    private var start = 0
    private var end = 0
    private var state = 0


    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_device_setting_donotdisturb
    }

    override fun registerPresenter(): Class<DoNotDisturbPresenter> {
        return DoNotDisturbPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null cache leaves gid null, and the keys then begin with the text "null".
        gid = CM.mCache?.dB30Gid
    }

    override fun initData() {
        super.initData()
        getChimeTimeState()
    }

    override fun initView() {
        super.initView()

        // Loads the saved day mask into the checkboxes before their listeners are attached.
        getChimeTimeDay()

        // By the time the listener runs, isChecked already holds the toggled value; recording "1"
        // or "0" here makes sendChimeTimeIfSet send on back even when the cache had no state.
        chimeTiming_sb.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (chimeTiming_sb.isChecked) {
                    chimeTimeState = "1"
                    chime_week_time_start.visibility = View.VISIBLE
                    chime_week_time_end.visibility = View.VISIBLE
                    chime_timing_rl.visibility = View.VISIBLE

                } else {
                    chimeTimeState = "0"
                    chime_week_time_start.visibility = View.GONE
                    chime_week_time_end.visibility = View.GONE
                    chime_timing_rl.visibility = View.GONE
                }
            }
        })

        chime_week_time_start.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                showPopWindow(chimeStartTime, START)
            }
        })

        chime_week_time_end.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                showPopWindow(chimeEndTime, END)
            }
        })


        // The back button belongs to the host activity's layout, so it is looked up there and
        // routed to onBack so that the schedule is sent.
        activity?.findViewById<RelativeLayout>(R.id.settingsBack_rl)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                onBack()
            }
        })


        // Each day checkbox only recolours its label; its checked state is read into the mask
        // later, in sendChimeTime.
        db30_chime_checkbox_sun.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                setCheckTextColor(db30_chime_checkbox_sun_tv, isChecked)
            }

        })

        db30_chime_checkbox_mon.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                setCheckTextColor(db30_chime_checkbox_mon_tv, isChecked)
            }

        })

        db30_chime_checkbox_tue.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                setCheckTextColor(db30_chime_checkbox_tue_tv, isChecked)
            }

        })

        db30_chime_checkbox_wed.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                setCheckTextColor(db30_chime_checkbox_wed_tv, isChecked)
            }

        })

        db30_chime_checkbox_thu.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                setCheckTextColor(db30_chime_checkbox_thu_tv, isChecked)
            }

        })

        db30_chime_checkbox_fri.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                setCheckTextColor(db30_chime_checkbox_fri_tv, isChecked)
            }

        })

        db30_chime_checkbox_sta.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                setCheckTextColor(db30_chime_checkbox_sta_tv, isChecked)
            }

        })

    }

    // Checked labels are drawn white (color_FFFFFFFF) and unchecked ones grey (color_A4ABB3).
    private fun setCheckTextColor(textView: TextView, isChecked: Boolean){
        if (isChecked) {
            textView.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
        }else{
            textView.setTextColor(resources.getColor(R.color.color_A4ABB3))
        }
    }


    // The popup reports back through this callback. timeWheelWindow.tag tells whether the start or
    // the end time was being picked.
    override fun onBirthCallBack(hour: String?, minute: String?) {
        val i = timeWheelWindow?.tag
        LOG.e("hour = $hour,,,,,minute = $minute========$i")
        if (i != null && i == START) {
            // hour*100+minute gives an HHMM number without zero padding, e.g. hour "9" and minute
            // "5" give 905, which is stored as "905".
            chimeStartTime = (Integer.valueOf(hour)*100+Integer.valueOf(minute)).toString()
            chime_time_start_tv.text = minute2Time(chimeStartTime)
            // The picked time is also written to the cache under gid+"chimeStartTime".
            CM.mMemoryCache?.set(gid+"chimeStartTime", chimeStartTime)
        }else if (i != null && i == END) {
            chimeEndTime = (Integer.valueOf(hour)*100+Integer.valueOf(minute)).toString()
            chime_time_end_tv.text = minute2Time(chimeEndTime)
            CM.mMemoryCache?.set(gid+"chimeEndTime", chimeEndTime)
        }
    }


    /**
     * 显示时间选择框
     */
    private fun showPopWindow(time: String, tag: Int) {
        // Normalises the stored HHMM to "HH:MM" and splits at the colon to seed the wheel, e.g.
        // "905" becomes "09:05", giving hours "09" and minutes "05".
        var time = time
        time= minute2Time(time)
        var hours = time.substring(0, time.indexOf(":"))
        var minutes = time.substring(time.indexOf(":") + 1, time.length)
        // Keeps the wheel in range: an hour of 24 or more is shown as 23 and a minute above 59 as
        // 59, so "2460" opens at 23:59.
        if(hours.toInt() >= 24) {
            hours ="23"
        }
        if(minutes.toInt() > 59) {
            minutes="59"
        }
        timeWheelWindow = SetGroupTimeWheelPopupWindow(activity!!, this, hours.toInt(), minutes.toInt())
        timeWheelWindow?.showAtLocation(doNotDisturb_ll, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        // The tag is set after showing the popup; it is read only when the user confirms in
        // onBirthCallBack.
        timeWheelWindow?.tag = tag
    }

    /**
     * 将0905这样的时间转换为09:05的形式
     */
    private fun minute2Time(time: String): String {
        // Splits HHMM arithmetically: 905 / 100 = 9 and 905 % 100 = 5, giving "09:05".
        val itime = time.toInt()
        val hours = itime / 100
        val minutes = itime % 100
        return "${formatNumber(hours)}:${formatNumber(minutes)}"
    }

    // Pads to two digits: 0 becomes "00", 7 becomes "07", and 10 or more is left as it is.
    private fun formatNumber(number: Int): String {
        return if (number == 0) {
            "00"
        } else if (number < 10) {
            "0$number"
        } else {
            number.toString()
        }
    }

    private fun sendChimeTimeIfSet(){
        if (TextUtils.isEmpty(chimeTimeState)) {
            return
        }
        sendChimeTime()

    }



    private fun sendChimeTime() {
        // The mask is rebuilt from the checkboxes only while the switch is on; when it is off,
        // chimeWeek keeps the value last loaded by getChimeTimeDay, or 0.
        if (chimeTiming_sb.isChecked) {
            chimeWeek = 0

            // Each checked day adds its bit; for example, Monday, Wednesday and Sunday give 0x02 +
            // 0x08 + 0x01 = 11.
            chimeWeek += if (db30_chime_checkbox_mon.isChecked) {
                0x02 * 1
            } else {
                0x02 * 0
            }

            chimeWeek += if (db30_chime_checkbox_tue.isChecked) {
                0x02 * 2
            } else {
                0x02 * 0
            }

            chimeWeek += if (db30_chime_checkbox_wed.isChecked) {
                0x02 * 4
            } else {
                0x02 * 0
            }

            chimeWeek += if (db30_chime_checkbox_thu.isChecked) {
                0x02 * 8
            } else {
                0x02 * 0
            }

            chimeWeek += if (db30_chime_checkbox_fri.isChecked) {
                0x02 * 16
            } else {
                0x02 * 0
            }

            chimeWeek += if (db30_chime_checkbox_sta.isChecked) {
                0x02 * 32
            } else {
                0x02 * 0
            }

            // Sunday takes the lowest bit, 0x01, matching the decode in getChimeTimeDay.
            chimeWeek += if (db30_chime_checkbox_sun.isChecked) {
                0x01
            } else {
                0x02 * 0
            }

        }

        start = chimeStartTime.toInt()
        end = chimeEndTime.toInt()
        // This cannot be null, because sendChimeTimeIfSet has already returned when chimeTimeState is
        // empty.
        state = chimeTimeState!!.toInt()

        // Times go to the presenter as plain integers, e.g. "0000" becomes 0 and "2359" becomes
        // 2359.
        presenter!!.setChimeTimeSwitch(state, chimeWeek, start, end)

    }


    /**
     * 获取门铃播放时间开关
     */
    private fun getChimeTimeState() {
        // The enable flag decides everything else: when it is missing or empty, the defaults
        // "0000"/"2359" and the current view state are kept.
        chimeTimeState = CM.mMemoryCache?.get(gid + "ext_dr_dndst_en")
        if (TextUtils.isEmpty(chimeTimeState)) {
            return
        }
        // When the enable flag is present, the begin and end keys must also be present, because !!
        // throws on null.
        chimeStartTime = CM.mMemoryCache?.get(gid + "ext_dr_dndst_begin")!!
        chimeEndTime = CM.mMemoryCache?.get(gid + "ext_dr_dndst_end")!!
        // Once the empty case has returned, "0".endsWith(state) is true only for "0", so "0" means
        // off and any other value means on.
        if ("0".endsWith(chimeTimeState!!)) {
            chimeTiming_sb.isChecked = false
            chime_week_time_start.visibility = View.GONE
            chime_week_time_end.visibility = View.GONE
            chime_timing_rl.visibility = View.GONE
        } else {
            // The day mask is re-read here so that the checkboxes match the cache whenever the
            // schedule is on.
            getChimeTimeDay()
            chimeTiming_sb.isChecked = true
            chime_week_time_start.visibility = View.VISIBLE
            chime_week_time_end.visibility = View.VISIBLE
            chime_timing_rl.visibility = View.VISIBLE
        }
        // Labels are refreshed in both branches, so the times show even while the panel is hidden.
        chime_time_start_tv.text = minute2Time(chimeStartTime)
        chime_time_end_tv.text = minute2Time(chimeEndTime)
    }

    /**
     * 获取门铃每周选中的天
     */
    private fun getChimeTimeDay() {
        // Integer.valueOf throws on a null or non-numeric value before chimeWeek is assigned; the
        // catch then returns and leaves chimeWeek and every checkbox unchanged.
        val chimeTimeDay = CM.mMemoryCache?.get(gid + "ext_dr_dndst_week")
        try {
            chimeWeek = Integer.valueOf(chimeTimeDay)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // Each bit sets one checkbox and its label colour, e.g. a mask of 11 (0x0B) checks Sunday,
        // Monday and Wednesday.
        if (chimeWeek and 0x01 != 0) {
            db30_chime_checkbox_sun.isChecked = true
            db30_chime_checkbox_sun_tv.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
        } else {
            db30_chime_checkbox_sun.isChecked = false
            db30_chime_checkbox_sun_tv.setTextColor(resources.getColor(R.color.color_A4ABB3))
        }
        if (chimeWeek and 0x02 != 0) {
            db30_chime_checkbox_mon.isChecked = true
            db30_chime_checkbox_mon_tv.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
        } else {
            db30_chime_checkbox_mon.isChecked = false
            db30_chime_checkbox_mon_tv.setTextColor(resources.getColor(R.color.color_A4ABB3))
        }
        if (chimeWeek and 0x04 != 0) {
            db30_chime_checkbox_tue.isChecked = true
            db30_chime_checkbox_tue_tv.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
        } else {
            db30_chime_checkbox_tue.isChecked = false
            db30_chime_checkbox_tue_tv.setTextColor(resources.getColor(R.color.color_A4ABB3))
        }
        if (chimeWeek and 0x08 != 0) {
            db30_chime_checkbox_wed.isChecked = true
            db30_chime_checkbox_wed_tv.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
        } else {
            db30_chime_checkbox_wed.isChecked = false
            db30_chime_checkbox_wed_tv.setTextColor(resources.getColor(R.color.color_A4ABB3))
        }
        if (chimeWeek and 0x10 != 0) {
            db30_chime_checkbox_thu.isChecked = true
            db30_chime_checkbox_thu_tv.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
        } else {
            db30_chime_checkbox_thu.isChecked = false
            db30_chime_checkbox_thu_tv.setTextColor(resources.getColor(R.color.color_A4ABB3))
        }
        if (chimeWeek and 0x20 != 0) {
            db30_chime_checkbox_fri.isChecked = true
            db30_chime_checkbox_fri_tv.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
        } else {
            db30_chime_checkbox_fri.isChecked = false
            db30_chime_checkbox_fri_tv.setTextColor(resources.getColor(R.color.color_A4ABB3))
        }
        if (chimeWeek and 0x40 != 0) {
            db30_chime_checkbox_sta.isChecked = true
            db30_chime_checkbox_sta_tv.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
        } else {
            db30_chime_checkbox_sta.isChecked = false
            db30_chime_checkbox_sta_tv.setTextColor(resources.getColor(R.color.color_A4ABB3))
        }
        LOG.e("getChimeDay----week=$chimeTimeDay en=$chimeTimeState  start=${chimeStartTime}end+= $chimeEndTime")

    }


    override fun onSuccess() {
        TODO("not implemented")
    }

    override fun onError(errorMsg: String?) {
        TODO("not implemented")
    }


    // Sends the schedule first, while the views can still be read, then hides the timing panel and
    // pops this fragment; it returns true to report the back press as handled.
    override fun onBack() : Boolean {
        sendChimeTimeIfSet()
        chime_timing_rl.visibility = View.GONE
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    override fun onResume() {
        super.onResume()
        // The title lives in the host activity and is set on every resume, so it is restored after
        // returning from another screen.
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)?.text = resources.getString(R.string.wdb80DeviceSettingChimeFrag_doNotDisturb)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregisters this fragment from the shared EventBus instance.
        EventBusFactory.getInstance().unregister(this)
    }

    companion object {
        private val LOG = Log.getLog()
    }

}
