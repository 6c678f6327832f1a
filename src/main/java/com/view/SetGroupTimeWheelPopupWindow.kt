/*
 * Shows a full-screen popup with two wheel pickers for hour and minute. The wheels are backed by
 * zero-padded string lists, "00".."23" and "00".."59", built in the constructor. Two inner
 * BaseAdapters render those lists as fixed-height, centered TextViews, and the wheels start on the
 * clamped hourIndex and minuteIndex. Confirming reads each wheel's selected position, maps it back
 * through the same list the adapter shows, hands the two strings to the IGroupTimeCallback and
 * dismisses; cancelling only dismisses. The lists are filled before the adapters are attached, so
 * getCount sees their full sizes.
 */
package com.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.PopupWindow
import android.widget.TextView
import com.module.view.R
import java.util.ArrayList

/**
 * 选择时间的CenterPopupwindow
 *
 */
class SetGroupTimeWheelPopupWindow(private val context: Context, callback: IGroupTimeCallback, hourIndex: Int, minuteIndex: Int) : PopupWindow(context) {
    private val mMenuView: View
    private val mCancel: TextView
    private val mSubmit: TextView
    internal var hourWheel: WheelView? = null
    internal var minuteWheel: WheelView? = null
    internal var mStart: Boolean = false
    internal var mDecorView: View? = null
    /**
     * Row labels for the hour wheel; a wheel position equals the list index, which the submit
     * handler relies on.
     */
    private val hourShowViewList: ArrayList<String>
    private val yearMonthShowViewList: ArrayList<String>
    /**
     * Row labels for the minute wheel, indexed the same way as the hour labels.
     */
    private val minuteShowViewList: ArrayList<String>
    private var dayTime: String? = null
    var tag: Int = 0

    /**
     * Converts dp to pixels: 50 at density 3.0 gives 150.
     */
    fun dpToPixel(context: Context, value: Float): Float {
        val r = context.resources
        return value * r.displayMetrics.density
    }

    init {
        hourShowViewList = ArrayList()
        yearMonthShowViewList = ArrayList()
        minuteShowViewList = ArrayList()
        val mLayoutInflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mMenuView = mLayoutInflater.inflate(R.layout.view_chime_setting_timing, null)
        mCancel = mMenuView.findViewById<View>(R.id.sd_device_cancel) as TextView
        mSubmit = mMenuView.findViewById<View>(R.id.sd_device_submit) as TextView
        mSubmit.setTextColor(this.context.resources.getColor(R.color.color_4A90E2))
        yearMonthShowViewList.clear()
        // Builds 24 two-character labels: 7 becomes "07" and 15 stays "15".
        var i = 0
        while (i <= 23) {
            if (i < 10) {
                hourShowViewList.add("0$i")
            } else
                hourShowViewList.add("" + i)
            i++
        }

        minuteShowViewList.clear()
        // Applies the same padding to 60 minute labels, 0 through 59.
        var i2 = 0
        while (i2 <= 59) {
            if (i2 < 10) {
                minuteShowViewList.add("0$i2")
            } else
                minuteShowViewList.add("" + i2)
            i2++
        }

        this.contentView = mMenuView
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.isFocusable = true
        this.animationStyle = R.style.AnimBottom
        this.setBackgroundDrawable(ColorDrawable(this.context.resources.getColor(R.color.color_80141519)))
        hourWheel = mMenuView.findViewById<View>(R.id.format_day) as WheelView
        minuteWheel = mMenuView.findViewById<View>(R.id.format_Math) as WheelView

        minuteWheel!!.visibility = View.VISIBLE
        hourWheel!!.isScrollCycle = false
        hourWheel!!.adapter = hourAdapter()
        minuteWheel!!.isScrollCycle = false
        minuteWheel!!.adapter = minuteAdapter()

        mCancel.setOnClickListener { dismiss() }
        // The selected positions index the same lists the adapters display, so the strings sent
        // match what the user saw; for example, positions 8 and 5 give "08" and "05".
        mSubmit.setOnClickListener {//确定
            var hourStr: String? = null
            var minuteStr: String? = null
            val hourPos = hourWheel!!.selectedItemPosition
            hourStr = hourShowViewList.get(hourPos)
            val minutePos = minuteWheel!!.selectedItemPosition

            minuteStr = minuteShowViewList.get(minutePos)
            callback.onBirthCallBack(hourStr!!, minuteStr!!)
            dismiss()
        }

        // An index past the end is pulled back to the last entry, so hourIndex 30 selects "23" and
        // minuteIndex 75 selects "59".
        var hour = hourIndex
        var minute = minuteIndex
        if (hour >= 24) {
            hour = 23
        }
        if (minute >= 60) {
            minute = 59
        }
        // The selection is set after the adapters are attached, so the positions refer to lists
        // that are already filled.
        hourWheel!!.setSelection(hour)
        minuteWheel!!.setSelection(minute)
    }


    /**
     * Supplies hour rows: each item is a string from hourShowViewList, and every item id is 0.
     */
    private inner class hourAdapter : BaseAdapter() {
        internal var mHeight = 50

        init {
            // Row height is 50 dp converted to pixels and truncated by toInt, for example 100 px
            // at density 2.0.
            mHeight = dpToPixel(this@SetGroupTimeWheelPopupWindow.context, mHeight.toFloat()).toInt()
        }

        override fun getCount(): Int {
            return hourShowViewList.size
        }

        override fun getItem(arg0: Int): Any {
            return hourShowViewList.get(arg0)
        }

        /**
         * A recycled convertView is reused as the TextView and only its text is replaced. A new
         * TextView is created, with the row layout params and 16 dp black centered text, only when
         * no view is passed in.
         */
        override fun getView(pos: Int, cvertView: View?, arg2: ViewGroup): View {
            var view: View? = cvertView
            var txt: TextView? = cvertView as TextView?
            when {
                view == null -> {
                    txt = TextView(this@SetGroupTimeWheelPopupWindow.context)
                    view = txt
                    val l = TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight)
                    view.setLayoutParams(l)
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    txt.setTextColor(Color.BLACK)
                    txt.setGravity(Gravity.CENTER)
                }
            }
            var text: String? = null
            text = hourShowViewList.get(pos)
            txt!!.setText(text)
            return view!!
        }

        override fun getItemId(arg0: Int): Long {
            return 0
        }
    }

    /**
     * Mirrors hourAdapter over minuteShowViewList, with the same 50 dp row height and the same row
     * styling.
     */
    private inner class minuteAdapter : BaseAdapter() {
        internal var mHeight = 50


        init {
            mHeight = dpToPixel(this@SetGroupTimeWheelPopupWindow.context, mHeight.toFloat()).toInt()
        }

        override fun getCount(): Int {
            return minuteShowViewList.size
        }

        override fun getItem(arg0: Int): Any {
            return minuteShowViewList.get(arg0)
        }

        override fun getView(pos: Int, cvertView: View?, arg2: ViewGroup): View {
            var view: View? = cvertView
            var txt: TextView? = cvertView as TextView?
            when {
                view == null -> {
                    txt = TextView(this@SetGroupTimeWheelPopupWindow.context)
                    view = txt
                    val l = TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight)
                    view.setLayoutParams(l)
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    txt.setTextColor(Color.BLACK)
                    txt.setGravity(Gravity.CENTER)
                }
            }
            var text: String? = null
            text = minuteShowViewList.get(pos)
            txt!!.setText(text)
            return view!!
        }

        override fun getItemId(arg0: Int): Long {
            return 0
        }

    }
}
