/*
 * Builds a progress dialog entirely in code. The Builder collects the message and the cancel
 * flags, and create() lays out a rounded dark panel with a spinner and an optional text line, then
 * applies the flags to a new LoadingDialog. Each dialog keeps a reference to the builder that made
 * it. With the defaults, neither back nor an outside tap closes it, and the text line is hidden.
 */
package com.custom.baselib.weight

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 加载中对话框：转圈 + 提示文字，布局用代码创建
 */
class LoadingDialog private constructor(context: Context, val builder: Builder) : Dialog(context) {

    class Builder(private val context: Context) {
        private var message: String = ""
        /**
         * The text shows only when this is true and the message is not empty, so the default empty
         * message keeps it hidden.
         */
        private var isShowMessage = true
        /**
         * Both cancel flags default to false, so the dialog stays up until code dismisses it.
         */
        private var isCancelable = false
        private var isCancelOutside = false

        fun setMessage(message: String) = apply { this.message = message }

        fun setShowMessage(isShowMessage: Boolean) = apply { this.isShowMessage = isShowMessage }

        fun setCancelable(isCancelable: Boolean) = apply { this.isCancelable = isCancelable }

        fun setCancelOutside(isCancelOutside: Boolean) = apply { this.isCancelOutside = isCancelOutside }

        fun create(): LoadingDialog {
            // Every size below is a dp value scaled by density. At density 3, for example, the
            // padding is 60 px and the spinner 120 px square.
            val density = context.resources.displayMetrics.density
            val padding = (20 * density).toInt()

            val content = LinearLayout(context)
            content.orientation = LinearLayout.VERTICAL
            content.gravity = Gravity.CENTER
            content.minimumWidth = (100 * density).toInt()
            content.setPadding(padding, padding, padding, padding)
            content.background = GradientDrawable().apply {
                setColor(Color.parseColor("#B3000000"))
                cornerRadius = 8 * density
            }

            val progressBar = ProgressBar(context)
            content.addView(progressBar, LinearLayout.LayoutParams(
                (40 * density).toInt(), (40 * density).toInt()))

            val messageTv = TextView(context)
            messageTv.setTextColor(Color.WHITE)
            messageTv.textSize = 14f
            messageTv.text = message
            // GONE rather than INVISIBLE, so a hidden message takes no space and its top margin
            // adds no gap under the spinner.
            messageTv.visibility = if (isShowMessage && message.isNotEmpty()) View.VISIBLE else View.GONE
            val tvParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            tvParams.topMargin = (10 * density).toInt()
            content.addView(messageTv, tvParams)

            val dialog = LoadingDialog(context, this)
            // Must come before setContentView, because the platform rejects window features
            // requested once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(content)
            // Clears the default window background so only the rounded panel is drawn.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(isCancelable)
            dialog.setCanceledOnTouchOutside(isCancelOutside)
            return dialog
        }
    }
}
