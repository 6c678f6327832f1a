/*
 * Backs a ListView of cloud alarm history rows. Each row shows a date, a thumbnail, an event
 * label, an unread comment badge, a selection checkbox and a bookmark icon. Tapping the icon
 * checks the device plan and the event's age. It then either posts a bookmark toggle or opens a
 * dialog that can post a delete. Both responses change the shared dataList and refresh the list.
 * Callers set dataList, isShowCheck and isBookMark first and must trigger the refresh themselves.
 */
package com.cloud.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CM
import com.base.utils.Log
import com.base.utils.StringUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.ICalenderCallback
import com.cloud.mvp.mode.HistoryBean
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.module.cloud.R
import com.view.Builder
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * mAuth set to "general" hides the bookmark icon. devicePlan picks the bookmark rule: "Free"
 * always gets the free-plan dialog, while "Basic" and "Premium" get age windows. calenderCallback
 * is told each time a row's checkbox is tapped.
 */
class HistoryAdapter(var ctx: Context, var mAuth: String, var devicePlan: String, var planType: Int, var calenderCallback: ICalenderCallback) : BaseAdapter() {

    /**
     * Read in getView to show or hide the checkbox area of video rows, so changes appear only
     * after the list redraws.
     */
    private var isShowCheck: Boolean = false
    /**
     * Decides what a successful un-bookmark does: false removes the row from the list, true keeps
     * it and only resets the icon.
     */
    private var isBookMark: Boolean = false

    companion object {
        private val LOG = Log.log
    }

    /**
     * Holds the caller's list by reference, so removals, selected flags and bookmark values
     * written here are visible to the caller too.
     */
    var dataList = mutableListOf<HistoryBean.ListBean>()

    fun setBookMark(isBookmark: Boolean) {
        this.isBookMark = isBookmark
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the new rows to
     * appear.
     */
    fun setData(accountsList: MutableList<HistoryBean.ListBean>) {
        dataList = accountsList
    }

    fun showCheckbox(){
        isShowCheck = true
    }
    fun hideCheckbox(){
        isShowCheck = false
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    /**
     * The id is just the position, so it shifts when rows are removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun getView(position: Int, converView: View?, parent: ViewGroup?): View {
        var view = converView
        lateinit var holder: ViewHolder
        // Looks up the child views once per inflated row and caches them, so recycled views skip
        // findViewById.
        if (converView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(ctx).inflate(R.layout.cloud_frag_history_adaper_item, parent, false)
            holder.ll_checkbox_item = view.findViewById(R.id.ll_checkbox_item)
            holder.cb_alarm_video_item = view.findViewById(R.id.cb_alarm_video_item)
            holder.ip116_item_rlt = view.findViewById(R.id.ip116_item_rlt)
            holder.cloud_pic_imagv = view.findViewById(R.id.cloud_pic_imagv)
            holder.cloud_pic_imagv_pt180 = view.findViewById(R.id.cloud_pic_imagv_pt180)
            holder.ivMarksStatus = view.findViewById(R.id.ivMarksStatus)

            holder.cloud_msg_rlt = view.findViewById(R.id.cloud_msg_rlt)
            holder.alarm_type = view.findViewById(R.id.alarm_type)
            holder.cloud_msg = view.findViewById(R.id.cloud_msg)
            holder.cloud_msg_count_rlt = view.findViewById(R.id.cloud_msg_count_rlt)
            holder.tvDetectionAlarm = view.findViewById(R.id.tvDetectionAlarm)
            holder.tvDetectionDate = view.findViewById(R.id.tvDetectionDate)
            holder.cloud_msg_count_tv = view.findViewById(R.id.cloud_msg_count_tv)
            view.tag = holder
        } else {
            holder = converView.tag as ViewHolder
        }
        val dataBean = dataList[position]
        holder.tvDetectionDate!!.text = StringUtils.stampToDate(dataBean.timeStamp)
        // A bookmark value of 0 goes straight to a toggle request that sets the bookmark. A
        // bookmarked row (nonzero or null value) is toggled only while the event is young enough
        // for the plan; otherwise Bookmark opens the delete offer.
        holder.ivMarksStatus!!.setOnClickListener {
            if (devicePlan.equals("Free")) {
                BookmarkOnFailure(0)
            } else {
                if (dataBean.video?.bookmark == null || dataBean.video?.bookmark != 0) {
                    val currentTimeMillis = System.currentTimeMillis()
                    val dateTimer = SimpleDateFormat("yyyyMMddHHmmss")
                    var mmDateTimer = dateTimer.format(Date(currentTimeMillis))
                    val dateTimer1 = SimpleDateFormat("yyyyMMddHHmmss")
                    val mDateTimer1 = StringUtils.stampToDate(dataBean.timeStamp)
                    var eventTime = dateTimer1.format(Date(mDateTimer1))
                    // Seconds elapsed since the event
                    var nowS: Long = dateTimer.parse(mmDateTimer).time / 1000 - dateTimer1.parse(eventTime.toString()).time / 1000

                    // 604800 s is 7 days and 2592000 s is 30 days; && binds before ||. For an
                    // event 10 days old (864000 s), Basic goes to Bookmark and Premium toggles. A
                    // plan name other than Basic or Premium also goes to Bookmark.
                    if (nowS < 604800 && devicePlan.equals("Basic") || nowS < 2592000 && devicePlan.equals("Premium")) {
                        voideBookMark(holder.ivMarksStatus!!, position)
                    } else {

                        Bookmark(position)
                    }
                } else {
                    voideBookMark(holder.ivMarksStatus!!, position)
                }
            }
        }
        // Every binding step below this point runs only for rows with a nonzero isVideo.
        if (dataBean.isVideo == 0) {
            holder.ivMarksStatus!!.setVisibility(android.view.View.GONE)
        } else {
            holder.ivMarksStatus!!.visibility = View.VISIBLE
            // Bookmark 0 shows collect01. Bookmark 1, or a missing video, shows collect02.
            if (dataBean.video?.let { it.bookmark } == 0) {
                holder.ivMarksStatus!!.setImageResource(R.drawable.selnevik_collect01)
            } else {
                holder.ivMarksStatus!!.setImageResource(R.drawable.selnevik_collect02)
            }
            // Runs after the icon is made visible, so "general" accounts never see it.
            if (mAuth.equals("general")) {
                holder.ivMarksStatus!!.setVisibility(android.view.View.GONE)
            }
            if (dataBean.video?.imgPath != null) {
                // Both listener methods return false, which lets Glide go on with its own
                // placeholder and error handling.
                Glide.with(ctx).load(dataBean.video?.imgPath)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ):  Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    })
                    .into(holder.cloud_pic_imagv!!)
            } else {
                // Clearing the request stops an earlier row's pending load from landing in this
                // recycled view.
                Glide.with(ctx).clear(holder.cloud_pic_imagv!!)
                holder.cloud_pic_imagv!!.setImageDrawable(null)
            }

            val msgCount = dataBean.comments_count
            val timeStamp = dataBean.timeStamp
            val deviceId = dataBean.deviceID
            // Looked up from the cache by event time, device and comment count. It is nullable
            // when the cache is absent, and is dereferenced only when msgCount is nonzero.
            val isRead = CM.mCache?.getIsRead(timeStamp!!, deviceId!!, msgCount)

            // The badge shows only for a nonzero count that the cache does not mark as read.
            if (msgCount != 0) {
                holder.cloud_msg_count_rlt!!.visibility = View.VISIBLE
                holder.cloud_msg_count_tv!!.text = dataBean.comments_count.toString()
                if (isRead!!) {
                    holder.cloud_msg_count_rlt!!.visibility = View.GONE
                }
            } else {
                holder.cloud_msg_count_rlt!!.visibility = View.GONE
            }
            // Colors and labels are set only for events 36, 35 and 15. Other values clear them so
            // a recycled view shows nothing from an earlier row.
            holder.ip116_item_rlt!!.setBackgroundColor(ctx.resources.getColor(R.color.black))

            if (dataBean.itemEvent == "36") {
                holder.alarm_type!!.setBackgroundColor(Color.parseColor("#FFC000"))
                holder.tvDetectionAlarm!!.setText(R.string.cloud_itemevent_front_doorbell)
            } else if (dataBean.itemEvent == "35") {
                holder.alarm_type!!.setBackgroundColor(Color.parseColor("#2c8fda"))
                holder.tvDetectionAlarm!!.setText(R.string.cloudFragHistory_alarm_pressed)
            } else if (dataBean.itemEvent == "15") {
                holder.alarm_type!!.setBackgroundColor(Color.parseColor("#eb3636"))
                // Strips the "%@ " placeholder from the tamper string instead of filling it in.
                var mTVAlarmType: String? = StringUtils.StringReplaceAll(
                        ctx.resources.getString(R.string.cloud_alarm_event_tamper), "%@ ", "")
                holder.tvDetectionAlarm!!.setText(mTVAlarmType)
            } else {
                holder.alarm_type!!.setBackgroundColor(Color.TRANSPARENT)
                holder.tvDetectionAlarm!!.text = ""
            }

            // Removes any checked-change listener before isChecked is set, so restoring the row's
            // saved state fires no callback.
            holder.cb_alarm_video_item!!.setOnCheckedChangeListener(null)
            holder.cb_alarm_video_item!!.isChecked = dataBean.selected

            // The position captured here indexes dataList when the tap happens. Deselecting calls
            // onCancelAllSel and selecting calls onSelectAll, so the caller re-evaluates its
            // select-all state.
            holder.cb_alarm_video_item!!.setOnClickListener {
                dataList.get(position).selected = !dataList.get(position).selected
                if (!dataList.get(position).selected) {
                    calenderCallback.onCancelAllSel()
                } else {
                    calenderCallback.onSelectAll()
                }
            }
            if (isShowCheck) {
                holder.ll_checkbox_item!!.visibility = View.VISIBLE
            } else {
                holder.ll_checkbox_item!!.visibility = View.GONE
            }
        }
        return view!!
    }

    /**
     * One instance per inflated row, kept in the view's tag. Every field stays null until getView
     * fills it on first inflation.
     */
    class ViewHolder {
        var ll_checkbox_item: LinearLayout? = null
        var cb_alarm_video_item: CheckBox? = null
        var ip116_item_rlt: LinearLayout? = null
        var cloud_pic_imagv: ImageView? = null
        var cloud_pic_imagv_pt180: ImageView? = null
        var ivMarksStatus: ImageView? = null
        var cloud_msg_rlt: RelativeLayout? = null
        var cloud_msg_count_rlt: RelativeLayout? = null
        var alarm_type: View? = null
        var cloud_msg: ImageView? = null
        var tvDetectionAlarm: TextView? = null
        var tvDetectionDate: TextView? = null
        var cloud_msg_count_tv: TextView? = null
    }

    /**
     * Code 106104 shows the bookmark-failure message. Any other code, such as the 0 passed for
     * Free plans, shows the free-plan no-bookmark message. The only button just dismisses.
     */
    fun BookmarkOnFailure(i: Int) {

        var string: String
        string = if (i == 106104) {
            ctx.getString(R.string.cloudFragHistory_bookmark_failure)
        } else {
            ctx.getString(R.string.cloudFragHistory_free_no_bookmark)
        }
        val builder = Builder(ctx)
        builder.setMessage(string)
            .setMessageSize(16f)
            .setPositiveBtnTextColor(R.color.color_939399)
            .setPositiveBtnBackground(R.drawable.cloud_ic_bt_grag_down_left_right)
            .setPositiveButton(R.string.cloud_cancle, { dialog: DialogInterface?, which: Int ->
                dialog?.dismiss()
            })
            .create()
            .show()
    }

    /**
     * Recomputes the event's age the same way getView does, then picks a message explaining the
     * plan's limit. The dialog's cancel button only dismisses; its yes button deletes the alarm.
     */
    private fun Bookmark(i: Int) {
        val currentTimeMillis = System.currentTimeMillis()
        val dateTimer = SimpleDateFormat("yyyyMMddHHmmss")
        var mmDateTimer = dateTimer.format(Date(currentTimeMillis))
        val dateTimer1 = SimpleDateFormat("yyyyMMddHHmmss")
        val mmDateTimer1 = StringUtils.stampToDate(dataList.get(i).timeStamp)
        var eventTime = dateTimer1.format(Date(mmDateTimer1))
        var nowS: Long = dateTimer.parse(mmDateTimer).time / 1000 - dateTimer1.parse(eventTime.toString()).time / 1000
        var msgString = ""
        // These tests use > while getView uses <. An event exactly 604800 s old on Basic therefore
        // reaches this method but matches neither branch, and the dialog message stays empty.
        if (nowS > 604800 && devicePlan.equals("Basic")) {
            msgString = ctx.getString(R.string.cloudFragHistory_free_remove_bookmark)
        } else if (nowS > 2592000 && devicePlan.equals("Premium")) {
            msgString = ctx.getString(R.string.cloudFragHistory_pre_remove_bookmark)
        }

        // Cancel is the positive button and yes is the negative button, so yes is the one that
        // triggers delAlarm.
        val builder = Builder(ctx)
            .setTitle(R.string.cloud_important_note)//设置标题
            .setTitleSize(18f)
        builder.setMessage(msgString).setMessageSize(16f).setPositiveBtnTextColor(
            R.color.color_FFFFFFFF
        ).setPositiveBtnBackground(R.drawable.sc_del_video_left_rounded_corners_shape)
            .setPositiveButton(
                R.string.cloud_cancle
            ) { dialog: DialogInterface?, which: Int ->
                dialog?.dismiss()
            }.setNegativeBtnTextSize(16f).setNegativeBtnBackground(R.drawable.sc_del_video_right_rounded_corners_shape)
            .setNegativeBtnTextColor(R.color.color_939399).setNegativeButton(
                R.string.cloud_yes
            ) { dialog: DialogInterface?, which: Int ->
                dialog?.dismiss()
                delAlarm(i)
            }.create().show()
    }

    /**
     * Posts {"token": …, "alarm_ids": [id]} for the single alarm at index i.
     */
    private fun delAlarm(i: Int) {
        val jsonObject = JSONObject()
        val alarmArray = JSONArray()
        val alarmBean = dataList.get(i)
        val mAlarmID = alarmBean.id
        var Cloud_token = CM.mMemoryCache?.get("Cloud_token")
        jsonObject.put("token", Cloud_token)
        alarmArray.put(mAlarmID)
        jsonObject.put("alarm_ids", alarmArray)

        CM.mMemoryCache?.get("cloud_token")
        // The row itself is captured when the request starts, so a list that shifts before the
        // response arrives still loses the right row.
        CloudAPIURL.cloud_alermDel_URL.httpPost().jsonBody(jsonObject.toString(), Charsets.UTF_8)
            .responseString { request, response, result ->
                val (bytes, error) = result
                // Only a request without error removes the row. A failed request leaves the list
                // unchanged and shows nothing.
                if (error == null) {
                    dataList.remove(alarmBean)
                    this.notifyDataSetChanged()
                }
            }
    }

    /**
     * Asks the server for the opposite of the row's current state: bookmark true when the value is
     * 0, false otherwise. The row object and icon view are captured before the request so the
     * response updates them.
     */
    private fun voideBookMark(ivMarksStatus: ImageView, i: Int) {
        val jsonObject = JSONObject()
        var Cloud_token = CM.mMemoryCache?.get("Cloud_token")
        jsonObject.put("token", Cloud_token)
        if (dataList.get(i).video?.bookmark == 0) {
            jsonObject.put("bookmark", true)
        } else {
            jsonObject.put("bookmark", false)
        }
        val markBean = dataList.get(i)
        jsonObject.put("alarm_id", dataList.get(i).id)
        CloudAPIURL.cloud_alermVideoBookmark_URL.httpPost().jsonBody(jsonObject.toString(), Charsets.UTF_8)
            .responseString { request, response, result ->
                val (bytes, error) = result
                val statusCode = response.statusCode.toString()
                if (error == null) {
                    val jsonObject = JSONObject(bytes.toString())
                    val intStatus = jsonObject.getInt("status")
                    // Status 106104 resets the icon to the unbookmarked image and opens the
                    // failure dialog. Statuses other than 106104 and 200, or request errors,
                    // change nothing.
                    if (intStatus.toString() == "106104") {
                        ivMarksStatus.setImageResource(R.drawable.selnevik_collect01)
                        BookmarkOnFailure(106104)
                    } else if (intStatus.toString() == "200") {
                        // A value of 0 means the row has just been bookmarked, so it moves to 1
                        // with the collect02 icon.
                        if (markBean.video?.bookmark == 0) {
                            ivMarksStatus.setImageResource(R.drawable.selnevik_collect02)
                            markBean.video?.bookmark = 1
                        } else {
                            // In the general history, an un-bookmarked row is removed from the
                            // list. In the bookmark view (isBookMark true), the row stays and
                            // reverts to 0.
                            if (!this.isBookMark) {
                                dataList.remove(markBean)
                                this.notifyDataSetChanged()
                            } else {
                                ivMarksStatus.setImageResource(R.drawable.selnevik_collect01)
                                markBean.video?.bookmark = 0
                            }
                        }
                    }
                }
            }
    }
}
