/*
 * Binds a list of cloud history rows to ListView items, each holding a selection checkbox, a video
 * player with a thumbnail and a marker icon. setData replaces the whole list. showCheckbox and
 * hideCheckbox only flip a flag that getView reads, so they take effect when items are bound
 * again. Selection lives in each row's flag, so the state survives view recycling. Checkbox taps
 * and long presses on the player are reported through onCallback.
 */
package com.belrazo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RelativeLayout
import com.base.utils.FGI
import com.base.utils.Log
import com.module.wdb80.R
import com.squareup.picasso.Picasso
import com.view.jcview.JCVideoPlayerStandard
import com.view.jcview.onCallBack
import com.belrazo.mvp.mode.HistoryCloudBean
import java.text.SimpleDateFormat
import java.util.Date

/**
 * width is the full available width in pixels; each player is sized to it minus 50dp.
 */
class HistoryAdapter(var mContext: Context, var width: Int, var onCallback: onCallBack) : BaseAdapter() {

    /**
     * 是否显示选择框
     */
    private var isShowCheck = false

    /**
     * Shared by reference with whatever list setData receives, and the checkbox listeners write
     * their flag toggles into these beans.
     */
    var dataList: List<HistoryCloudBean.RowsBean> = mutableListOf()

    /**
     * 显示选择框
     */
    fun showCheckbox() {
        isShowCheck = true
    }

    /**
     * 隐藏选择框
     */
    fun hideCheckbox() {
        isShowCheck = false
    }

    fun setData(rows: List<HistoryCloudBean.RowsBean>) {
        this.dataList = rows
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    /**
     * The id is simply the position, so ids are not stable across data changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun getView(position: Int, converView: View?, parent: ViewGroup?): View {
        val holder: HistoryAdapter.ViewHolder
        val cview: View
        // A recycled view carries its holder in its tag, so lookups happen only once per inflated
        // view.
        if (converView == null) {
            holder = HistoryAdapter.ViewHolder()
            cview = LayoutInflater.from(mContext).inflate(R.layout.wdb80_frag_history_adaper_item, parent, false)
            holder.videoRl = cview.findViewById<View>(R.id.wdb80_video_rl) as RelativeLayout
            holder.checkBox = cview.findViewById<View>(R.id.cb_alarm_video_item) as CheckBox
            holder.hScrollView = cview.findViewById<View>(R.id.history_hs) as HorizontalScrollView
            holder.jcVideoPlayer = cview.findViewById<View>(R.id.videoplayer) as JCVideoPlayerStandard
            holder.missedIv = cview.findViewById<View>(R.id.missed_iv) as ImageView

            cview.tag = holder
        } else {
            cview = converView
            holder = cview.tag as HistoryAdapter.ViewHolder
        }

        // Example: width 1080 at density 3.0 gives dip2px 150, so the player is 930px wide.
        val videoLp = RelativeLayout.LayoutParams(width - dip2px(mContext, 50.0f), ViewGroup.LayoutParams.WRAP_CONTENT)
        holder.jcVideoPlayer!!.layoutParams = videoLp

        if (isShowCheck) {
            holder.checkBox?.visibility = View.VISIBLE
        } else {
            holder.checkBox?.visibility = View.GONE
        }
        // Restored from the bean on every bind because a recycled checkbox may still show another
        // row's state.
        holder.checkBox?.isChecked = dataList[position].flag

        // The listener captures this bind's position and replaces the previous one. A toggle to
        // false calls onCancelAllSel, and a toggle to true calls onSelectAll.
        holder.checkBox?.setOnClickListener {
            dataList[position].flag = !dataList[position].flag
            if (!dataList[position].flag) {
                onCallback.onCancelAllSel()
            } else {
                onCallback.onSelectAll()
            }
        }

        var imgUrl = dataList[position].imgUrl
        val videoUrl = dataList[position].videoUrl
        dataList[position].updateTime()
        val isanswer = dataList[position].is_answer
        val itemEvent = dataList[position].itemEvent
        val dst = dataList[position].dst
        val timeZone = dataList[position].timeZone

        // An is_answer value of 1 hides the marker, and any other value shows it.
        if (isanswer == 1) {
            holder.missedIv!!.visibility = View.GONE
        } else {
            holder.missedIv!!.visibility = View.VISIBLE
        }

        // Event "15" gets the yellow marker, and every other event gets the red one.
        if (itemEvent == "15") {
            holder.missedIv!!.setImageDrawable(mContext.getDrawable(R.drawable.ic_wdb80_shape_yellow))
        } else {
            holder.missedIv!!.setImageDrawable(mContext.getDrawable(R.drawable.ic_wdb80_shape_red))

        }
        //低电量事件：禁用缩略图并显示低电量提示
        if (itemEvent == "16" && isanswer != 1) {
            holder.missedIv!!.visibility = View.GONE
            holder.jcVideoPlayer!!.thumbImageView.isEnabled = false
            holder.jcVideoPlayer?.lowBattery_tv?.visibility = View.VISIBLE
        } else {
            // Re-enabled explicitly because a recycled view may still be disabled from a
            // low-battery row.
            holder.jcVideoPlayer!!.thumbImageView.isEnabled = true
            holder.jcVideoPlayer?.lowBattery_tv?.visibility = View.GONE
        }

        val time = dataList[position].alarmTime
        var alarmDay = dataList[position].alarmDay
        // dateView 1 blanks the day label, 2 replaces it with the localized yesterday text, and
        // any other value keeps alarmDay.
        if (dataList[position].dateView == 1) {
            alarmDay = ""
        } else if (dataList[position].dateView == 2) {
            alarmDay = mContext.getString(R.string.wdb80FragHome_historyItemYesterday)
        }
        val timeStamp = dataList[position].timeStamp
        val fileRoot = FGI.externalStoragePath + "/selnevikOne/cloud"
        // The local copy path is fileRoot plus "/" plus a name derived from the row's timestamp.
        val fileName = returnThisName(timeStamp)
        val localUrl = FGI.externalStoragePath + "/selnevikOne/cloud/" + fileName
        // An empty or null image URL is replaced with a fixed address, so Picasso and the player
        // always receive a non-empty string.
        if (imgUrl.isNullOrEmpty()) {
            imgUrl = "http://wwww.xxxx.jpg"
        }
        val videoPath = if (videoUrl.isNullOrEmpty()) "http://wwww.xxxx.mp4" else videoUrl
        holder.jcVideoPlayer?.setUp(
            onCallback, localUrl, fileRoot, fileName, videoPath,
            time, alarmDay, timeStamp, timeZone, dst, itemEvent, 1, dataList[position].sdfIndex, "")
        val builder = Picasso.with(mContext).load(imgUrl)
        builder.into(holder.jcVideoPlayer?.thumbImageView)


        // Returning false leaves the long press unconsumed after the delete callback runs.
        holder.jcVideoPlayer?.setOnLongClickListener {
            onCallback.onCheckDelItem()
            false
        }


        //禁止单个item左右滑动
        holder.hScrollView?.setOnTouchListener { v, event -> true }

        return cview


    }

    /**
     * Rounds to the nearest pixel. Example: 50dp at density 2.75 gives 137.5 + 0.5 = 138.
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


    /**
     * Filled once when the item is inflated and reused for every later bind of that view.
     */
    class ViewHolder {
        var videoRl: RelativeLayout? = null
        var checkBox: CheckBox? = null
        var hScrollView: HorizontalScrollView? = null
        var jcVideoPlayer: JCVideoPlayerStandard? = null
        var missedIv: ImageView? = null
    }

    /**
     * 根据时间戳生成视频文件名称
     */
    private fun returnThisName(timeStamp: String?): String {
        // timeStamp is in seconds and is converted to milliseconds, then formatted in the device's
        // default time zone. A null value fails at the !! operator, and non-numeric text fails in
        // toLong.
        val formatter = SimpleDateFormat("yyyyMMdd_HHmmss")
        val curDate = Date(timeStamp!!.toLong() * 1000)
        val curDateAfterFormat = formatter.format(curDate)
        return "DB30_$curDateAfterFormat.mp4"
    }

    companion object {
        private val LOG = Log.log
    }
}
