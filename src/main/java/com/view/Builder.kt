/*
 * Collects dialog settings through chained setters, and in create inflates one fixed layout and
 * turns those settings into a CommonDialog. Each section of the layout is filled only when its
 * setting is present and hidden otherwise, so every setter is optional and they may be called in
 * any order before create. Button clicks are forwarded to the stored DialogInterface listeners
 * together with the dialog built in that create call. create also sizes the window from the
 * display, which is why the builder's context must be an Activity.
 */
package com.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.module.view.R

/**
 * The context is used for inflation, string and colour lookups, and the display size.
 */
class Builder(private val context: Context) {
    private var title: String? = null
    private var message: String? = null
    /**
     * Fractions of the display size applied in create; 0 means the default, which is 77% of the
     * width and an unchanged height.
     */
    private var withOffSize = 0f
    private var heightOffSize = 0f
    private var titleSize = 18f
    private var messageSize = 16f
    /**
     * Zero leaves the layout's own message colour in place.
     */
    private var color = 0
    private var positiveBtnSize = 16f
    private var negativeBtnSize = 16f
    private var imageid = 0
    private var positiveBackgroundId = 0
    private var negativeBackgroundId = 0
    /**
     * Setting an adapter, even a null one, makes create show the list area.
     */
    fun setAdapter(mAdapter: RecyclerView.Adapter<*>?): Builder {
        isListFlag = true
        this.mAdapter = mAdapter
        return this
    }

    /**
     * RecyclerView.Adapter<*>
     */
    private var mAdapter: RecyclerView.Adapter<*>? = null

    /**
     * RecyclerView是否有添加
     */
    private var isListFlag = false

    /**
     * Set the Dialog title from String
     *
     * @param title
     * @return
     */
    fun setTitle(title: String): Builder {
        this.title = title
        return this
    }

    /**
     * Set the Dialog title from resource
     *
     * @param title
     * @return
     */
    fun setTitle(title: Int): Builder {
        this.title = context.getText(title) as String
        return this
    }

    fun setTitleSize(titleSize: Float): Builder {
        this.titleSize = titleSize
        return this
    }

    /**
     * Set the Dialog message from String  内容
     *
     * @param message
     * @return
     */
    fun setMessage(message: String): Builder {
        this.message = message
        return this
    }

    fun setMessageSize(messageSize: Float): Builder {
        this.messageSize = messageSize
        return this
    }

    /**
     * Expects a resolved colour value, not a resource id, because create passes it straight to
     * setTextColor; the button colour setters take resource ids instead.
     */
    fun setMessageColor(color: Int): Builder {
        this.color = color
        return this
    }

    /**
     * 顶部图片id
     *
     * @param imageid
     * @return
     */
    fun setImageHeader(imageid: Int): Builder {
        this.imageid = imageid
        return this
    }

    /**
     * 确认按钮文字大小
     *
     * @param positiveBtnSize
     * @return
     */
    fun setPositiveBtnTextSize(positiveBtnSize: Float): Builder {
        this.positiveBtnSize = positiveBtnSize
        return this
    }

    /**
     * 取消按钮文字大小
     *
     * @param negativeBtnSize
     * @return
     */
    fun setNegativeBtnTextSize(negativeBtnSize: Float): Builder {
        this.negativeBtnSize = negativeBtnSize
        return this
    }

    /**
     * Takes a drawable resource id, which create applies whenever the positive button is shown.
     */
    fun setPositiveBtnBackground(positiveBackgroundId: Int): Builder {
        this.positiveBackgroundId = positiveBackgroundId
        return this
    }

    fun setNegativeBtnBackground(negativeBackgroundId: Int): Builder {
        this.negativeBackgroundId = negativeBackgroundId
        return this
    }

    private var positiveButtonContent: String? = null
    private var negativeButtonContent: String? = null

    /**
     * Set the positive button text and it's listener
     *
     * @param text
     * @return
     */
    fun setPositiveButton(
        text: String,
        listener: DialogInterface.OnClickListener
    ): Builder {
        positiveButtonContent = text
        positiveButtonListener = listener
        return this
    }

    /**
     * Set the positive button resourceId and it's listener
     *
     * @param textId
     * @return
     */
    fun setPositiveButton(
        textId: Int, listener: DialogInterface.OnClickListener
    ): Builder {
        positiveButtonContent = context.getText(textId) as String
        positiveButtonListener = listener
        return this
    }

    private var positiveBtnTextColor = 0
    private var negativeBtnTextColor = 0

    /**
     * Takes a colour resource id that create resolves through ContextCompat; zero keeps the
     * layout's colour.
     */
    fun setNegativeBtnTextColor(negativeBtnTextColor: Int): Builder {
        this.negativeBtnTextColor = negativeBtnTextColor
        return this
    }

    fun setPositiveBtnTextColor(positiveBtnTextColor: Int): Builder {
        this.positiveBtnTextColor = positiveBtnTextColor
        return this
    }

    /**
     * Set the negative button text and it's listener
     *
     * @param text
     * @return
     */
    fun setNegativeButton(
        text: String,
        listener: DialogInterface.OnClickListener
    ): Builder {
        negativeButtonContent = text
        negativeButtonListener = listener
        return this
    }

    /**
     * Set the negative button resourceId and it's listener
     *
     * @param textId
     * @return
     */
    fun setNegativeButton(
        textId: Int, listener: DialogInterface.OnClickListener
    ): Builder {
        negativeButtonContent = context.getText(textId) as String
        negativeButtonListener = listener
        return this
    }

    private var positiveButtonListener: DialogInterface.OnClickListener? = null
    private var negativeButtonListener: DialogInterface.OnClickListener? = null


    /**
     * Set the content view shown when no message is set.
     *
     * @param v
     */
    fun setContentView(v: View): Builder {
        // Used only when no message is set, and it replaces whatever the content container already
        // held.
        contentView = v
        return this
    }

    /**
     * 宽
     *
     * @param v
     */
    fun setWith(v: Float): Builder {
        withOffSize = v
        return this
    }

    /**
     * 高
     *
     * @param v
     */
    fun setHeight(v: Float): Builder {
        heightOffSize = v
        return this
    }

    private var contentView: View? = null

    /**
     * Create the CommonDialog
     *
     * @return
     */
    fun create(): CommonDialog {
        // The dialog is created first so that the button listeners below can capture it.
        val dialog = CommonDialog(this.context, R.style.dialog)
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout: View = inflater.inflate(R.layout.view_dialog_custom, null)

        // The layout is attached here, and setContentView near the end sets it again as the
        // dialog's only content.
        dialog.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))


        // set the dialog title
        if (!TextUtils.isEmpty(title)) {
            val title_tv: TextView = layout
                .findViewById<View>(R.id.tv_dialog_title) as TextView
            title_tv.text = title
            title_tv.textSize = titleSize
        } else {
            (layout.findViewById<View>(R.id.tv_dialog_title) as TextView).visibility = View.GONE
        }
        // A nonzero colour also applies messageSize, so the size takes effect even when the text
        // comes from the layout; when a message is set, its block applies the size again.
        if (color != 0) {
            val dialog_content = layout.findViewById<View>(R.id.dialog_content) as TextView
            dialog_content.setTextColor(color)
            dialog_content.textSize = messageSize
        }
        // set the message
        if (!TextUtils.isEmpty(message)) {
            val dialog_content = layout.findViewById<View>(R.id.dialog_content) as TextView
            dialog_content.text = message
            dialog_content.textSize = messageSize
            // Lets the text view scroll when the message is longer than the space the layout gives
            // it.
            dialog_content.movementMethod = ScrollingMovementMethod.getInstance()
        } else if (contentView != null) {
            // if no message set
            // add the contentView to the dialog body

            (layout.findViewById<View>(R.id.dialog_llyout_content) as LinearLayout).removeAllViews()
            (layout.findViewById<View>(R.id.dialog_llyout_content) as LinearLayout).addView(
                contentView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        } else {
            (layout.findViewById<View>(R.id.dialog_content) as TextView).visibility = View.INVISIBLE
        }

        // The positive text and listener go to the view with id custom_dialog_cancel, and the
        // negative ones go to custom_dialog_ok further down.
        if (!TextUtils.isEmpty(positiveButtonContent)) {
            val positiveButton: TextView =
                layout.findViewById<View>(R.id.custom_dialog_cancel) as TextView
            positiveButton.text = positiveButtonContent
            positiveButton.textSize = positiveBtnSize
            // A zero background id is passed as it is; a zero text-colour id keeps the layout's
            // colour.
            positiveButton.setBackgroundResource(positiveBackgroundId)
            if (positiveBtnTextColor != 0) positiveButton.setTextColor(
                ContextCompat.getColor(
                    context,
                    positiveBtnTextColor
                )
            )
            if (positiveButtonListener != null) {
                // The click only reports BUTTON_POSITIVE together with this dialog and does not
                // dismiss it, so the listener must close the dialog if that is wanted.
                positiveButton.setOnClickListener { positiveButtonListener!!.onClick(dialog, DialogInterface.BUTTON_POSITIVE) }
            }
        } else {
            // if no cancel montent, cancel button invisible
            (layout.findViewById<View>(R.id.custom_dialog_cancel) as TextView).visibility =
                View.GONE
        }

        if (isListFlag) {
            val rv: RecyclerView =
                layout.findViewById<View>(R.id.list_rv) as RecyclerView
            //首先设置RecyclerView.LayoutManager不设置无法显示
            rv.layoutManager = LinearLayoutManager(this.context)
            rv.visibility = View.VISIBLE
            // The adapter is null when setAdapter was called with null; the list is then visible
            // but empty.
            rv.adapter = mAdapter
        } else {
            // if no setAdapter, list_rv invisible
            (layout.findViewById<View>(R.id.list_rv) as RecyclerView).visibility = View.GONE
        }


        if (!TextUtils.isEmpty(negativeButtonContent)) {
            val negativeButton = layout
                .findViewById<View>(R.id.custom_dialog_ok) as TextView
            negativeButton.text = negativeButtonContent
            negativeButton.textSize = negativeBtnSize
            negativeButton.setBackgroundResource(negativeBackgroundId)
            if (negativeBtnTextColor != 0) negativeButton.setTextColor(
                ContextCompat.getColor(
                    context,
                    negativeBtnTextColor
                )
            )
            if (negativeButtonListener != null) {
                // As with the positive button, the dialog is not dismissed here.
                negativeButton.setOnClickListener { negativeButtonListener!!.onClick(dialog, DialogInterface.BUTTON_NEGATIVE) }
            }
        } else {
            // if no confirm button just set the visibility to GONE
            (layout.findViewById<View>(R.id.custom_dialog_ok) as TextView).visibility =
                View.GONE
        }
        // set the custom_common_dialog layout
        dialog.setContentView(layout)
        // Touches outside do not close the dialog, but back still can, since cancelable is left at
        // Dialog's default.
        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window
        // Throws ClassCastException unless the builder was constructed with an Activity context.
        val windowManager = (context as Activity).windowManager
        val display = windowManager.defaultDisplay
        val attributes = window!!.attributes
        //宽度
        if (withOffSize != 0f) {
            // Example: a 1080-pixel-wide display with setWith(0.9f) gives 972; without setWith,
            // 1080 * 0.77 = 831.6 truncates to 831.
            attributes.width = (display.width * withOffSize).toInt()
        } else {
            attributes.width = (display.width * 0.77).toInt()
        }
        //高度   去掉则默认高度自适应
        if (heightOffSize != 0f) {
            // Example: setHeight(0.5f) on a 1920-pixel-tall display gives 960.
            attributes.height = (display.height * heightOffSize).toInt()
        }
        // The attributes must be assigned back before the changed width and height reach the
        // window.
        window.attributes = attributes

        return dialog
    }


    /**
     * Plain Dialog subclass; a null context fails at once with a NullPointerException from the
     * non-null assertion.
     */
    class CommonDialog(context: Context?, themeResId: Int) :
        Dialog(context!!, themeResId)
}
