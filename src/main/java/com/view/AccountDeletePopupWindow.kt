/*
 * Full-screen popup asking to confirm an account deletion, which reports each button tap to a
 * CallBack along with the string last passed to setText. The constructor inflates the layout and
 * wires both buttons, so setCallBack and setText only need to be called before the taps happen.
 * Cancel closes the popup itself, while continue leaves closing it to the caller.
 */
package com.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow

import com.module.view.R

class AccountDeletePopupWindow(ctx: Context) : PopupWindow(ctx) {
    private var mMenuView: View? = null
    private var inflater: LayoutInflater? = null
    private var callBack: CallBack? = null
    private var cancelBtn // 取消按钮
            : Button? = null
    private var continueBtn // 继续按钮
            : Button? = null
    /**
     * Passed unchanged to both callbacks; it stays empty if setText is never called.
     */
    private var text = ""

    init {
        init(ctx)
    }


    private fun init(context: Context) {
        inflater = LayoutInflater.from(context)
        mMenuView = inflater!!.inflate(R.layout.view_dialog_account_delete, null)
        cancelBtn = mMenuView!!.findViewById<View>(R.id.accountDeleteCancel_btn) as Button
        continueBtn = mMenuView!!.findViewById<View>(R.id.accountDeleteContinue_btn) as Button
        contentView = mMenuView
        // Both dimensions fill the parent, so the background drawable set below covers everything
        // behind the buttons.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // Focusable so that the popup, not the window beneath it, receives key input such as back.
        isFocusable = true
        animationStyle = R.style.AnimBottom
        setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.color_80141519)))

        cancelBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                callBack?.cancelBtn(text)
                dismiss()
            }
        })

        continueBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                callBack?.continueBtn(text)
            }
        })


    }

    /**
     * 设置回调监听
     * @param callBack
     */
    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    fun setText(text:String){
        this.text=text
    }


    /**
     * 显示popWindow
     * @param parent
     */
    fun showPopupWindow(parent: View) {
        // Repeated calls while the popup is shown do nothing; it is anchored to the bottom of the
        // parent's window with no offset.
        if (!this.isShowing) {
            // 在底部显示popupwindow
            showAtLocation(
                parent,
                Gravity.BOTTOM,
                0,
                0
            )
        }
    }

    /**
     * 用户操作内容回调接口
     */
    interface CallBack {
        /**
         * 确认操作
         */
        fun continueBtn(content:String)

        fun cancelBtn(content: String)
    }


}
