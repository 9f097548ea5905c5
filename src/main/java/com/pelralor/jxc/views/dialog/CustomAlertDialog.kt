/*
 * A themed modal dialog whose title, message, button labels and click handlers are collected by
 * the nested Builder and handed to a private constructor. Callers start with create(context),
 * chain setters, call build(), then shown() or show(). The layout is only inflated and filled in
 * onCreate, which runs when the dialog is first shown. Every text is optional: a null or empty
 * value leaves the layout's own text in place.
 */
package com.pelralor.jxc.views.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.pelralor.jxc.R

class CustomAlertDialog private constructor(context: Context,
                                            private val TITLE: String?,
                                            private val MESSAGE: String?,
                                            private val SMESSAGE: SpannableString?,
                                            private val CONFIRMTEXT: String?,
                                            private val CANCELTEXT: String?,
                                            private val ONCONFIRMCLICKLISTENER: onConfirmClickListener?,
                                            private val ONCANCELCLICKLISTENER: onCancelClickListener?)
    : Dialog(context, R.style.MyUsualDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_view)
        setCanceledOnTouchOutside(false)
        // initView must run after setContentView, because findViewById searches the inflated
        // layout and would find no views before it.
        initView()
    }

    private fun initView() {
        val confirmbtn = findViewById<Button>(R.id.btn_confirm)
        val cancelbtn = findViewById<Button>(R.id.btn_cancel)
        val title = findViewById<TextView>(R.id.tv_title)
        val message = findViewById<TextView>(R.id.tv_message)
        if (!TextUtils.isEmpty(TITLE)) {
            title!!.text = TITLE
        }
        if (!TextUtils.isEmpty(MESSAGE)) {
            message!!.text = MESSAGE
        }
        // The spannable message is applied after the plain one, so it wins when both are set.
        // LinkMovementMethod lets clickable spans in it respond to taps.
        if (SMESSAGE != null) {
            message!!.movementMethod = LinkMovementMethod.getInstance()
            message!!.text = SMESSAGE
        }
        if (!TextUtils.isEmpty(CONFIRMTEXT)) {
            confirmbtn!!.text = CONFIRMTEXT
        }
        if (!TextUtils.isEmpty(CANCELTEXT)) {
            cancelbtn!!.text = CANCELTEXT
        }
        // A button with a listener never dismisses the dialog here; the listener must call
        // dismiss() itself, or the dialog stays open.
        confirmbtn!!.setOnClickListener { v ->
            if (ONCONFIRMCLICKLISTENER == null) {
                // A button whose listener was never supplied just closes the dialog.
                dismiss()
            }else
                ONCONFIRMCLICKLISTENER.onClick(v)
        }
        // The cancel button follows the same rule as confirm: with no cancel listener, a tap only
        // closes the dialog.
        cancelbtn!!.setOnClickListener { v ->
            if (ONCANCELCLICKLISTENER == null) {
                dismiss()
            }else
                ONCANCELCLICKLISTENER.onClick(v)
        }
    }

    interface onConfirmClickListener {
        fun onClick(confirmClick: View)
    }

    interface onCancelClickListener {
        fun onClick(cancelClick: View)
    }

    /**
     * show() returns nothing, so this wrapper lets a chain such as create(ctx).build().shown()
     * still end with the dialog in hand for a later dismiss().
     */
    fun shown(): CustomAlertDialog {
        show()
        return this
    }

    class Builder(private val mContext: Context) {
        private var mTitle: String? = null
        private var mMessage: String? = null
        private var mSMessage: SpannableString? = null
        private var mConfirmText: String? = null
        private var mCancelText: String? = null
        private var mOnConfirmClickListener: onConfirmClickListener? = null
        private var mOnCancelClickListener: onCancelClickListener? = null

        fun setTitle(title: String?): Builder {
            this.mTitle = title
            return this
        }

        fun setMessage(message: String?): Builder {
            this.mMessage = message
            return this
        }

        fun setSMessage(message: SpannableString?): Builder {
            this.mSMessage = message
            return this
        }

        /**
         * The label and listener are set together. A label with a null listener renames the button
         * but keeps the default dismiss-on-tap.
         */
        fun setOnConfirmClickListener(confirmText: String?, confirmclickListener: onConfirmClickListener?): Builder {
            this.mConfirmText = confirmText
            this.mOnConfirmClickListener = confirmclickListener
            return this
        }

        fun setOnCancelClickListener(cancelText: String?, onCancelclickListener: onCancelClickListener?): Builder {
            this.mCancelText = cancelText
            this.mOnCancelClickListener = onCancelclickListener
            return this
        }

        /**
         * Each call creates a new dialog from the current settings. Setter calls made after
         * build() don't change dialogs already built.
         */
        fun build(): CustomAlertDialog {
            return CustomAlertDialog(this.mContext, this.mTitle, this.mMessage, this.mSMessage, this.mConfirmText, this.mCancelText, this.mOnConfirmClickListener, this.mOnCancelClickListener)
        }
    }

    companion object {
        /**
         * The entry point for callers; it is the same as calling Builder(context) directly.
         */
        fun create(context: Context): Builder {
            return Builder(context)
        }
    }
}
