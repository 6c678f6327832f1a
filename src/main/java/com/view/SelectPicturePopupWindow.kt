/*
 * Builds a full-screen popup anchored at the bottom from an inflated layout with take-photo,
 * pick-photo and cancel buttons, and forwards the first two choices to a registered CallBack. The
 * caller sets the callback and, if wanted, the text through setCallBack and setText, then calls
 * showPopupWindow. The stored text is passed to whichever callback method fires. Every button tap
 * dismisses the window.
 */
package com.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.module.view.R

class SelectPicturePopupWindow(ctx: Context) : PopupWindow(ctx) {

    private var mMenuView: View? = null
    private var btn_take_photo: TextView? = null
    private var btn_pick_photo: TextView? = null
    private var btn_cancel: TextView? = null

    private var callBack: CallBack? = null
    private var text: String = ""

    init {
        init(ctx)
    }

    private fun init(context: Context) {
        val inflater = LayoutInflater.from(context)
        mMenuView = inflater.inflate(R.layout.view_dialog_fragment_headicon, null)

        btn_take_photo = mMenuView!!.findViewById<View>(R.id.btn_take_photo) as TextView
        btn_pick_photo = mMenuView!!.findViewById<View>(R.id.btn_pick_photo) as TextView
        btn_cancel = mMenuView!!.findViewById<View>(R.id.btn_cancel) as TextView

        // Match-parent width and height plus the translucent background drawable make the popup
        // cover the screen as a dimmed overlay, and focusable lets it take input focus.
        this.contentView = mMenuView
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.isFocusable = true
        this.animationStyle = R.style.AnimBottom
        val dw = ColorDrawable(context.resources.getColor(R.color.color_80141519))
        setBackgroundDrawable(dw)

        //拍照
        btn_take_photo?.setOnClickListener {
            // With no callback registered, the tap only dismisses the popup; the text passed is ""
            // unless setText was called.
            if (callBack != null) {
                callBack!!.takePhoto(text)
            }
            dismiss()
        }
        btn_pick_photo?.setOnClickListener {
            if (callBack != null) {
                callBack!!.choosePhoto(text)
            }
            dismiss()
        }
        btn_cancel?.setOnClickListener {
            dismiss()
        }
    }


    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    fun setText(text: String) {
        this.text = text
    }

    fun showPopupWindow(parent: View) {
        // This guard keeps a second call from showing the popup again while it is already visible.
        if (!this.isShowing) {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 300)
        }
    }


    interface CallBack {
        fun choosePhoto(content: String)
        fun takePhoto(content: String)
    }

}
