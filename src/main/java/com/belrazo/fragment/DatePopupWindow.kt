/*
 * Bottom popup for picking one of three date orders. The constructor inflates the menu layout,
 * makes the window full-screen, focusable and translucent, and highlights the option that matches
 * formatType. It also wires every option so that a click passes the stored text to the matching
 * CallBack method and then dismisses; cancel only dismisses. The callback and text are read at
 * click time, so setCallBack and setText may be called at any time before the user taps.
 */
package com.belrazo.fragment

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.module.wdb80.R

class DatePopupWindow(ctx: Context, formatType: String) : PopupWindow(ctx) {
    private var mMenuView: View? = null
    private var ddmmyy_tv: TextView? = null
    private var mmddyy_tv: TextView? = null
    private var yymmdd_tv: TextView? = null
    private var cancel_tv: TextView? = null
    /**
     * Value forwarded to whichever CallBack method fires; replaced through setText.
     */
    private var text = ""
    /**
     * When null, option clicks still dismiss the popup but report nothing.
     */
    private var callBack: CallBack? = null

    init {
        init(ctx, formatType)
    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    private fun init(context: Context, formatType: String) {
        val inflater = LayoutInflater.from(context)
        mMenuView = inflater.inflate(R.layout.wdb80_frag_date_ppwind, null)
        ddmmyy_tv = mMenuView!!.findViewById<View>(R.id.ddmmyy_tv) as TextView
        mmddyy_tv = mMenuView!!.findViewById<View>(R.id.mmddyy_tv) as TextView
        yymmdd_tv = mMenuView!!.findViewById<View>(R.id.yymmdd_tv) as TextView
        cancel_tv = mMenuView!!.findViewById<View>(R.id.cancel_tv) as TextView

        // 设置弹出窗体的View
        this.contentView = mMenuView
        // Both dimensions fill the screen, so the translucent background dims everything behind
        // the options.
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.isFocusable = true
        // 设置弹出窗体动画效果
        this.animationStyle = R.style.AnimBottom
        // 实例化一个ColorDrawable颜色为半透明
        val dw = ColorDrawable(context.resources.getColor(R.color.color_80141519))
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw)
        val NowIndex =formatType
        // Only "2", "1" and "0" highlight ddmmyy_tv, mmddyy_tv and yymmdd_tv respectively. Any
        // other value leaves every option in its layout colour.
        if (NowIndex != null && NowIndex.isNotEmpty()) {
            if (NowIndex == "2") {
                ddmmyy_tv!!.setTextColor(context.resources.getColor(R.color.color_4A90E2))
            } else if (NowIndex == "1") {
                mmddyy_tv!!.setTextColor(context.resources.getColor(R.color.color_4A90E2))
            } else if (NowIndex == "0") {
                yymmdd_tv!!.setTextColor(context.resources.getColor(R.color.color_4A90E2))
            }
        }

        ddmmyy_tv?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                if (callBack != null) {
                    callBack!!.onDDMMYY(text)
                }
                dismiss()
            }
        })
        mmddyy_tv?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                if (callBack != null) {
                    callBack!!.onMMDDYY(text)
                }
                dismiss()
            }
        })
        yymmdd_tv?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                if (callBack != null) {
                    callBack!!.onYYMMDD(text)
                }
                dismiss()
            }
        })
        cancel_tv?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    fun showPopupWindow(parent: View) {
        if (!this.isShowing) {
            // Does nothing while already showing. Otherwise it shows at the bottom of parent's
            // window, raised by a y offset of 300 pixels.
            showAtLocation(parent, Gravity.BOTTOM, 0, 300) // 设置layout在PopupWindow中显示的位置
        }
    }

    fun setText(text: String) {
        this.text = text
    }

    /**
     * Exactly one method is called per option click, with the text last given to setText.
     */
    interface CallBack {
        fun onDDMMYY(index: String)
        fun onMMDDYY(index: String)
        fun onYYMMDD(index: String)
    }

}
