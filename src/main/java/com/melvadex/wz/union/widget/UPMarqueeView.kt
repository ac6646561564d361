/*
 * A vertical notice ticker built on ViewFlipper. setViews swaps in a new set of item views, each
 * sliding up into place over half a second, and flips every three seconds only when there is more
 * than one item. One listener, read at click time, receives the tapped item's index and view.
 */
package com.melvadex.wz.union.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ViewFlipper

/**
 * 上下滚动的公告栏
 */
class UPMarqueeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {

    private var onItemClickListener: ((position: Int, view: View) -> Unit)? = null

    /**
     * 替换子 view，多于一条时开始滚动
     */
    fun setViews(views: List<View>) {
        // Stops and clears first, so a repeat call leaves no old flip cycling over replaced items.
        stopFlipping()
        removeAllViews()
        setFlipInterval(3000)
        inAnimation = slideAnimation(1f, 0f)
        outAnimation = slideAnimation(0f, -1f)
        for ((index, view) in views.withIndex()) {
            (view.parent as? ViewGroup)?.removeView(view)
            view.setOnClickListener {
                // Reads the listener field on each click, so a listener set after setViews still
                // works. The index is captured separately for each item.
                onItemClickListener?.invoke(index, view)
            }
            addView(view)
        }
        // With one item or none, the flipper stays still rather than sliding one view in and out.
        if (views.size > 1) {
            startFlipping()
        }
    }

    fun setOnItemClickListener(listener: (position: Int, view: View) -> Unit) {
        onItemClickListener = listener
    }

    private fun slideAnimation(fromY: Float, toY: Float): Animation {
        // The offsets are fractions of the view's own height: an item enters from one height below
        // and leaves to one height above.
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY
        )
        animation.duration = 500
        return animation
    }
}
