// Stand-in for XPopup's BasePopupView (com.lxj.xpopup.core), written for this project: called
// members only. The popup is a FrameLayout shown as the content of a title-less android.app.Dialog.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

open class BasePopupView(context: Context) : FrameLayout(context) {

    internal var dismissOnBackPressed = true
    internal var dismissOnTouchOutside = true
    /** Height cap in px; 0 means none. */
    internal var maxHeight = 0

    private var dialog: Dialog? = null

    /** Layout inflated into this view on the first show; 0 means the views are built in code. */
    protected open fun getImplLayoutId(): Int = 0

    /** Runs once, on the first show, after the layout has been inflated. */
    protected open fun onCreate() {}

    /** A vertical white card with rounded corners, for the popups built in code. */
    internal fun card(): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = 10 * resources.displayMetrics.density
        }
    }

    /** A bold centred title, as both built-in popups show it. */
    internal fun titleView(): TextView = TextView(context).apply {
        textSize = 18f
        setTypeface(typeface, Typeface.BOLD)
        setTextColor(Color.parseColor("#333333"))
        gravity = Gravity.CENTER
    }

    internal fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /** Centres the window at four fifths of the screen width. */
    internal open fun placeWindow(window: Window) {
        window.setLayout((resources.displayMetrics.widthPixels * 0.8f).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
    }

    open fun show(): BasePopupView {
        val shown = dialog ?: object : Dialog(context) {
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                if (dismissOnBackPressed) super.onBackPressed()
            }
        }.also {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            if (getImplLayoutId() != 0) LayoutInflater.from(context).inflate(getImplLayoutId(), this, true)
            onCreate()
            it.setContentView(this)
            it.window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                placeWindow(window)
            }
            dialog = it
        }
        shown.setCanceledOnTouchOutside(dismissOnTouchOutside)
        shown.show()
        return this
    }

    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    /** Dismisses, then runs [runnable]. */
    fun dismissWith(runnable: Runnable?) {
        dismiss()
        // The runnable runs at once in this stub; XPopup runs it only after the dismiss animation
        // has finished.
        runnable?.run()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (maxHeight > 0) {
            val size = MeasureSpec.getSize(heightSpec)
            val cap = if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) maxHeight else minOf(size, maxHeight)
            heightSpec = MeasureSpec.makeMeasureSpec(cap, MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
