// Stand-in for XPopup's ConfirmPopupView (com.lxj.xpopup.impl), written for this project: called
// members only. Title, content, cancel and confirm are TextViews built in code.
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

class ConfirmPopupView(context: Context) : BasePopupView(context) {

    private val titleView = titleView()
    private val contentView = TextView(context)
    private val cancelView = TextView(context)
    private val confirmView = TextView(context)
    private var confirmListener: OnConfirmListener? = null
    private var cancelListener: OnCancelListener? = null

    /**
     * XPopup inflates these views from its own layout; this stub builds them in code with fixed
     * sizes, colours and padding.
     */
    init {
        titleView.setPadding(dp(20), dp(20), dp(20), 0)
        contentView.apply {
            textSize = 15f
            setTextColor(Color.parseColor("#666666"))
            setPadding(dp(20), dp(14), dp(20), dp(6))
        }
        cancelView.apply {
            textSize = 16f
            setTextColor(Color.parseColor("#999999"))
            setPadding(dp(16), dp(14), dp(16), dp(14))
            setOnClickListener {
                cancelListener?.onCancel()
                dismiss()
            }
        }
        confirmView.apply {
            textSize = 16f
            setTextColor(XPopup.primary)
            setPadding(dp(16), dp(14), dp(16), dp(14))
            // Callers usually dismiss inside the listener (dismissWith); dismissing twice is harmless.
            setOnClickListener {
                confirmListener?.onConfirm()
                // Cancel dismisses in XPopup too, but there confirm dismisses after onConfirm only
                // when autoDismiss is on; this stub always dismisses.
                dismiss()
            }
        }
        val buttons = LinearLayout(context).apply {
            gravity = Gravity.END
            setPadding(0, 0, dp(8), 0)
            addView(cancelView)
            addView(confirmView)
        }
        addView(card().apply {
            addView(titleView)
            addView(contentView)
            addView(buttons, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    internal fun setTexts(
        title: CharSequence?,
        content: CharSequence?,
        cancelText: CharSequence?,
        confirmText: CharSequence?,
        isHideCancel: Boolean
    ) {
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        contentView.text = content
        contentView.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
        cancelView.text = cancelText ?: "取消"
        cancelView.visibility = if (isHideCancel) View.GONE else View.VISIBLE
        confirmView.text = confirmText ?: "确定"
    }

    fun setListener(confirmListener: OnConfirmListener?, cancelListener: OnCancelListener?): ConfirmPopupView {
        this.confirmListener = confirmListener
        this.cancelListener = cancelListener
        return this
    }
}
