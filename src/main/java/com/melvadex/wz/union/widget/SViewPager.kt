/*
 * A ViewPager whose swiping is switched off while canScroll is false. Both touch hooks then return
 * false, so drags are neither intercepted nor consumed by the pager and reach the child pages.
 */
package com.melvadex.wz.union.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class SViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    /**
     * 是否可以滑动
     */
    private var canScroll = false
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // An IllegalArgumentException from the parent's intercept logic is printed and treated as
        // not intercepting.
        return  try {
                if (canScroll) {
                    super.onInterceptTouchEvent(ev)
                } else {
                    false

                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                false
            }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (canScroll) {
            super.onTouchEvent(ev)
        } else {
            false
        }

    }




}
