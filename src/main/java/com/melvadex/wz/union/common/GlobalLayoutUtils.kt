/*
 * Keeps the first child of the activity's content frame as tall as the window's visible area,
 * which shrinks when the soft keyboard opens. A global-layout listener, added once in the
 * constructor, recomputes that height after each layout pass. It writes the layout params and
 * requests a new layout only when the value has changed, which stops the listener from
 * retriggering itself forever.
 */
package com.melvadex.wz.union.common

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * 软键盘弹出时，把内容区高度改为可见区域高度，使网页不被键盘遮挡。
 * isImmersive 为 true（沉浸式状态栏）时再加上状态栏高度。
 */
class GlobalLayoutUtils(activity: Activity, private val isImmersive: Boolean) {
    private val childView: View = activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0)
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private var usableHeightPrevious = 0

    init {
        childView.viewTreeObserver.addOnGlobalLayoutListener {
            possiblyResizeChildOfContent()
        }
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            childView.layoutParams.height = usableHeightNow
            childView.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        childView.getWindowVisibleDisplayFrame(r)
        val height = r.bottom - r.top
        // For example, a visible frame of 1800 px plus a 72 px status bar gives 1872 on an
        // immersive screen.
        return if (isImmersive) height + getStatusBarHeight() else height
    }

    private fun getStatusBarHeight(): Int {
        val res = childView.resources
        val resourceId = res.getIdentifier("status_bar_height", "dimen", "android")
        // Falls back to 0 when the platform dimension is not found.
        return if (resourceId > 0) res.getDimensionPixelSize(resourceId) else 0
    }
}
