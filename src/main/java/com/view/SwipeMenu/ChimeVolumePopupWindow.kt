/*
 * Builds a bottom popup holding a vertical RadioGroup of three buttons for the mute, low and high
 * labels, with the button at index checked; an index outside 0..2 checks none. A click on a button
 * passes its displayed label to the matching CallBack method and then dismisses the popup.
 */
package com.view.SwipeMenu

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import com.selnevik.w120plus.R

/**
 * Bottom popup for the chime volume: mute, low or high, opened on the level at index (0..2).
 * Choosing a level reports it with its label through CallBack and closes the popup.
 */
class ChimeVolumePopupWindow(activity: Activity, index: Int) : PopupWindow(activity) {

    interface CallBack {
        fun setMute(content: String)
        fun setLow(content: String)
        fun setHigh(content: String)
    }

    /**
     * Set by setCallBack; while it is null, a click only dismisses the popup.
     */
    private var callBack: CallBack? = null
    private val group = RadioGroup(activity)

    init {
        val labels = intArrayOf(R.string.wdb80ChimeSetting_mute, R.string.wdb80ChimeSetting_low, R.string.wdb80ChimeSetting_high)
        // 16 dp in pixels, used as padding for the group and for each button.
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        group.orientation = LinearLayout.VERTICAL
        group.setBackgroundColor(0xFFFFFFFF.toInt())
        group.setPadding(pad, pad, pad, pad)
        for (i in labels.indices) {
            val button = RadioButton(activity)
            // Each button gets a fresh id so that group.check can select the one at index.
            button.id = View.generateViewId()
            button.setText(labels[i])
            button.setPadding(pad, pad, pad, pad)
            group.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (i == index) group.check(button.id)
            button.setOnClickListener {
                val text = button.text.toString()
                // The button's position picks the method, and its label text is passed along.
                when (i) {
                    0 -> callBack?.setMute(text)
                    1 -> callBack?.setLow(text)
                    else -> callBack?.setHigh(text)
                }
                dismiss()
            }
        }
        contentView = group
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable and touchable outside, so a tap outside the popup or the back key closes it.
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = R.style.AnimBottom
        setBackgroundDrawable(ColorDrawable(activity.resources.getColor(R.color.color_80141519)))
    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    fun showPopupWindow(parent: View) {
        showAtLocation(parent, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }
}
